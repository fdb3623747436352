// Stand-in for Firebase Analytics' FirebaseAnalytics: it needs Google Play services and a
// configured Firebase project, neither of which is here, so events are only written to the log
// and nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs analytics events of the app.
 */
public final class FirebaseAnalytics {
    private static final String TAG = FirebaseAnalytics.class.getSimpleName();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * Returns the one analytics instance of the app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs an event with its parameters. Nothing is sent.
     *
     * @param name   the event name
     * @param params the event parameters, or null
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent(): " + name + " " + params);
    }
}
