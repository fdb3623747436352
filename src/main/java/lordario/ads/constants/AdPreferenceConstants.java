/*
 * Preference file name made from ActivityMain's package name plus "_ads_pref", and a key for the
 * last ads fetch time.
 */
package lordario.ads.constants;

import com.miratix.tplmaps.ActivityMain;

public class AdPreferenceConstants {
    public static final String PREFERENCE_NAME = ActivityMain.class.getPackage().getName() + "_ads_pref";
    public static final String KEY_ADS_LAST_FETCHED_DATETIME = "key_ads_last_fetched_datetime";
}
