// Stand-in for Mixpanel's MixpanelAPI: the app's project token is a placeholder and no analytics
// server is reachable here, so events and profile properties are only written to the log and
// never sent.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks events of the app for one project token.
 */
public class MixpanelAPI {
    private static final String TAG = MixpanelAPI.class.getSimpleName();

    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final String token;
    private final boolean optOutTracking;
    private final People people = new People();
    private String distinctId;

    private MixpanelAPI(String token, boolean optOutTracking) {
        this.token = token;
        this.optOutTracking = optOutTracking;
    }

    /**
     * Returns the one instance for the given project token.
     *
     * @param context                any context of the app
     * @param token                  the project token
     * @param optOutTrackingDefault  true if nothing is tracked until the user opts in
     */
    public static MixpanelAPI getInstance(Context context, String token, boolean optOutTrackingDefault) {
        synchronized (instances) {
            MixpanelAPI instance = instances.get(token);
            if (instance == null) {
                instance = new MixpanelAPI(token, optOutTrackingDefault);
                instances.put(token, instance);
            }
            return instance;
        }
    }

    /**
     * Tracks an event with its properties. Nothing is sent.
     */
    public void track(String eventName, JSONObject properties) {
        if (optOutTracking) {
            return;
        }
        Log.i(TAG, "track(): " + token + " " + distinctId + " " + eventName + " " + properties);
    }

    /**
     * Sets the id under which the next events are tracked.
     */
    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    /**
     * Returns the people profile of this instance.
     */
    public People getPeople() {
        return people;
    }

    /**
     * The profile of one user. Nothing is sent.
     */
    public class People {
        private String profileId;

        /**
         * Sets the id of the profile that the next properties belong to.
         */
        public void identify(String distinctId) {
            profileId = distinctId;
        }

        /**
         * Sets a property of the profile. Only its name is logged; nothing is sent.
         */
        public void set(String propertyName, Object value) {
            if (optOutTracking) {
                return;
            }
            Log.i(TAG, "People.set(): " + token + " " + profileId + " " + propertyName);
        }
    }
}
