/*
 * Probes a server status endpoint with an uncached request and sets the shared MapConstants.apiSet
 * value, which selects the map API set, from the outcome. A successful reply always sets the value
 * to 1. A connection failure moves it from 0 to 1 and leaves any other value unchanged. Any other
 * failure moves 0 or 1 to 2. The caller's response listener is not invoked, so the result is seen
 * only through MapConstants.apiSet.
 */
package lordario.handler;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvino.MapConstants;

import lordario.libPackages.volley.RequestManager;

public class FallbackRequestHandler {

    /**
     * Tag under which the status request is queued, so it can be cancelled by that tag.
     */
    public String REQUEST_TAG_SERVER_STATUS_SERVICE = "MAPS_SERVICES";

    // checks the server status and picks the map API set to use accordingly
    public void executeFallbackMechanism(final Context context, int requestMethod, Response.Listener<String> responseListener) {

        StringRequest stringRequest =
                new StringRequest(requestMethod, "https://api1.mapservice.example:8888/haproxy_status", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                MapConstants.apiSet = 1;
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                                if (volleyError instanceof NoConnectionError) {
                                    // With no connection at all, only an unset value of 0 is
                                    // raised to 1; a value already at 2 stays there.
                                    if (MapConstants.apiSet == 0) {
                                        MapConstants.apiSet = 1;
                                    }

                                } else if (MapConstants.apiSet == 0 || MapConstants.apiSet == 1) {
                                    // Failures other than a missing connection move 0 or 1 to 2,
                                    // while larger values are kept.
                                    MapConstants.apiSet = 2;
                                }


                                String status = String.valueOf(MapConstants.apiSet);

                            }
                        });

        // Disabling the cache makes every check reach the server rather than reuse an earlier
        // status reply.
        stringRequest.setShouldCache(false);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, REQUEST_TAG_SERVER_STATUS_SERVICE);

    }
}
