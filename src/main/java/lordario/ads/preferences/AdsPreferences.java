/*
 * Keeps the ads feature's settings in one encrypted preferences store shared through a single
 * lazily created instance. The only value it reads and writes is the time ads were last fetched.
 */
package lordario.ads.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

import lordario.ads.constants.AdPreferenceConstants;
import lordario.utils.KeyHashUtils;

public class AdsPreferences {

    private final SharedPreferences mPreference;
    private final SharedPreferences.Editor mEditor;
    private static AdsPreferences mInstance = null;

    /**
     * Private so that instances come only from getInstance. The store is encrypted with a key
     * derived from the app's key hash. One editor is created here and reused by every setter.
     */
    private AdsPreferences(Context context){
        /*
            Add Encryption to Shared Preferences.
         */
        mPreference = new SecurePreferences(context, KeyHashUtils.getKeyHashBase64(context), AdPreferenceConstants.PREFERENCE_NAME);
        mEditor = mPreference.edit();
        mEditor.apply();
    }

    /**
     * The first caller's context builds the shared instance. Contexts passed on later calls are
     * ignored.
     */
    public static AdsPreferences getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new AdsPreferences(context);
        }
        return mInstance;
    }

    public void setLastAdsFetchedDateTime(String lastDate){
        mEditor.putString("key_ads_last_fetched_datetime", lastDate);
        // commit writes to storage before returning, so a getLastAdsFetchTime call right after
        // this sees the new value.
        mEditor.commit();
    }

    public String getLastAdsFetchTime() {
        // If no fetch time has been saved yet, this returns the empty default rather than null.
        return mPreference.getString("key_ads_last_fetched_datetime", "");
    }
}
