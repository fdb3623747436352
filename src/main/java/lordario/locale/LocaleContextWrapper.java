/*
 * Builds a Context whose resources use English, or Urdu when the stored preference enables it, for
 * wrapping an activity's base context. getSystemLanguage separately reports the language of the
 * device's first system locale.
 */
package lordario.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import lordario.preferences.AppPreferences;

public class LocaleContextWrapper {

    public static String getSystemLanguage() {
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
    }

    public static ContextWrapper wrap(Context context) {
        String language = "en";
        if (AppPreferences.getInstance(context).isUrduEnabled()) {
            language = "ur";
        }

        // The Configuration object is taken from the given context's resources and changed
        // directly before a new context is created from it.
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = new Locale(language);
        // On API 24 and later, the chosen locale also becomes the process-wide default LocaleList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(sysLocale);

            LocaleList localeList = new LocaleList(sysLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            // The layout direction is set from the English locale, so layout stays left-to-right
            // even when Urdu is selected.
            config.setLayoutDirection(Locale.ENGLISH);
            context = context.createConfigurationContext(config);
        } else {
            config.setLayoutDirection(Locale.ENGLISH);
            config.setLocale(sysLocale);
            context = context.createConfigurationContext(config);
        }
        return new ContextWrapper(context);
    }
}
