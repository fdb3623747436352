package lordario.constants;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.miratix.tplmaps.BuildConfig;

import lordario.utils.CommonUtilities;

/**
 * This class gives the installed app version.
 */
public class VersionConstants {

    private static final String TAG = VersionConstants.class.getSimpleName();

    /**
     * @return version code of the installed package, or the build's own version code when the
     * package manager cannot report it.
     */
    public static int getAppVersion(Context context) {
        try {
            // The lower 32 bits of the long version code are the version code.
            return (int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtilities.log_e(TAG, "getAppVersion(): " + e.getMessage());
        }
        return BuildConfig.VERSION_CODE;
    }
}
