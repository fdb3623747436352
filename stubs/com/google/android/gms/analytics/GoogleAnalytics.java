// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics 8.4.0 fails beside the
// current Play services, and the service is shut down): hands out Trackers that send nothing to
// any server.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;

/**
 * Entry point of analytics.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    /**
     * A tracker for the given XML configuration resource, named after it in the log.
     */
    public Tracker newTracker(int configResId) {
        String name;
        try {
            name = mContext.getResources().getResourceEntryName(configResId);
        } catch (Resources.NotFoundException e) {
            name = String.valueOf(configResId);
        }
        return new Tracker(name);
    }
}
