// Stand-in for Google Analytics' Tracker (play-services-analytics 8.4.0 fails beside the current
// Play services, and the service is shut down): adds its screen name to each hit and writes the
// hit to the Android log; nothing is sent to any server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits, here only to the log.
 */
public class Tracker {
    private static final String TAG = Tracker.class.getSimpleName();
    private final String mConfigName;
    private String mScreenName;

    Tracker(String configName) {
        mConfigName = configName;
    }

    /**
     * The screen that later hits are counted on.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Logs the hit, with the tracker's screen name when the hit has none.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (mScreenName != null && !params.containsKey(HitBuilders.KEY_SCREEN_NAME)) {
            params.put(HitBuilders.KEY_SCREEN_NAME, mScreenName);
        }
        Log.v(TAG, mConfigName + " hit (not sent): " + params);
    }
}
