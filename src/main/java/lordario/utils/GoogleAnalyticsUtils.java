/*
 * A single lazily created instance wraps the application's default analytics Tracker, and every
 * method sends one hit through it. The tracker is fetched when that instance is first built, so
 * MyApplication must be initialised before the first getInstance call.
 */
package lordario.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.miratix.tplmaps.MyApplication;

/**
 * Centralized Google Analytics tracking class
 */

public class GoogleAnalyticsUtils {
    private static final String TAG="GoogleAnalyticsUtils";
    private static GoogleAnalyticsUtils mInstance;
    /**
     * Fetched once, at construction, and reused for every hit after that.
     */
    private final Tracker mTracker = MyApplication.getInstance().getDefaultTracker();

    private GoogleAnalyticsUtils() {
    }

    public static GoogleAnalyticsUtils getInstance() {
        if(mInstance ==null) {
            mInstance = new GoogleAnalyticsUtils();
        }
        return mInstance;
    }

    /**
     * Send a click event with only a category
     */
    public void sendActionEvent(String categoryLabel){
        // Action and label are fixed values. The two- and three-argument overloads replace them
        // with caller values.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryLabel)
                .setAction("Click Event")
                .setLabel("Atlas Navigator")
                .build());
    }

    /**
     * Send an event with a user defined action
     */
    public void sendActionEvent(String categoryLabel, String actionLabel){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryLabel)
                .setAction(actionLabel)
                .setLabel("Atlas Navigator")
                .build());
    }

    /**
     * Send an event
     */
    public void sendActionEvent(String categoryLabel, String actionLabel, String label){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryLabel)
                .setAction(actionLabel)
                .setLabel(label)
                .build());
    }

    /**
     * Register the screen the user is currently viewing
     */
    public void sendScreenViewedName(String screenName){
        CommonUtilities.log_i(TAG, "Setting screen name: " + screenName);
        // setScreenName stays on the tracker, so later hits also carry this name until it is set
        // again. It must come before the screen-view hit for that hit to carry the name.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
