// Stand-in for the Facebook SDK's AppEventsLogger: the app id is hidden and no Facebook service is
// reachable here, so app activation is neither recorded nor sent.
package com.facebook.appevents;

import android.app.Application;

/**
 * Logs app events to Facebook.
 */
public class AppEventsLogger {

    /**
     * Marks the app as activated. Records nothing here.
     */
    public static void activateApp(Application application) {
    }
}
