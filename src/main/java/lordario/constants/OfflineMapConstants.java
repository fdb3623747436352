/*
 * Keeps one lazily created instance, which returns a stored key string after passing it through
 * CipherUtils.decrypt with the kept Context.
 */
package lordario.constants;

import android.content.Context;

import lordario.security.utils.CipherUtils;

public class OfflineMapConstants {

    private static OfflineMapConstants mInstance;
    private final Context mContext;

    private final String offlineMapKey = "";

    private OfflineMapConstants(Context context) {
        mContext = context;
    }

    public static OfflineMapConstants getInstance(Context context) {
        // Only the first call stores its Context; later calls return that same instance and ignore
        // the Context they pass.
        if (mInstance == null) {
            mInstance = new OfflineMapConstants(context);
        }
        return mInstance;
    }

    public String getOfflineMapKey() {
        return CipherUtils.decrypt(mContext, offlineMapKey);
    }

}
