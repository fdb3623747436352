// Stand-in for Google Analytics' HitBuilders (play-services-analytics 8.4.0 fails beside the
// current Play services, and the service is shut down): builds event and screen view hits as
// parameter maps for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits.
 */
public class HitBuilders {
    static final String KEY_HIT_TYPE = "&t";
    static final String KEY_SCREEN_NAME = "&cd";
    static final String KEY_CATEGORY = "&ec";
    static final String KEY_ACTION = "&ea";
    static final String KEY_LABEL = "&el";

    /**
     * Hit for a user action.
     */
    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put(KEY_HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put(KEY_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    /**
     * Hit for a screen being shown; the tracker adds its screen name.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_HIT_TYPE, "screenview");
            return params;
        }
    }
}
