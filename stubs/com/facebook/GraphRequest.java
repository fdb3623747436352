// Stand-in for the Facebook SDK's GraphRequest: the app id is hidden and no Facebook service is
// reachable here, so a request sends nothing and answers its callback with no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * A request to the Facebook Graph service.
 */
public class GraphRequest {
    private static final String TAG = GraphRequest.class.getSimpleName();

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    /**
     * Receives the JSON object that a request answers with.
     */
    public interface GraphJSONObjectCallback {

        /**
         * Called with the answer of the request.
         *
         * @param object   the object asked for, or null if there is none
         * @param response the response of the request
         */
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns a request for the profile of the account that the token belongs to.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Sets the parameters of the request, such as the fields asked for.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * Runs the request in the background. Nothing is sent: the callback gets no object on the
     * main thread.
     */
    public void executeAsync() {
        Log.i(TAG, "executeAsync(): no Graph service is reachable, nothing sent for "
                + parameters.getString("fields"));
        if (callback == null) {
            return;
        }
        final GraphResponse response = new GraphResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, response);
            }
        });
    }
}
