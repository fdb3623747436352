// Stand-in for the panorama viewer's PLLog: writes its errors to the Android log.
package com.tortelio.utils;

import android.util.Log;

/**
 * Logging of the panorama viewer.
 */
public final class PLLog {
    private static final String TAG = "PLLog";

    private PLLog() {
    }

    /**
     * Logs an error with the place it came from, e.g. "PLMultiResPanorama::bindTextureByIndex".
     */
    public static void error(String tag, Throwable error) {
        Log.e(TAG, tag, error);
    }
}
