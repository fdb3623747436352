/*
 * Asks the server for the place name at a location and writes it on the route being recorded, as
 * its start name or as its end name. Writing the end name also closes the route: its status is set
 * to 0 and the recording session in preferences is stopped. For an end lookup the same close-out
 * also runs on a network error, on a server error status and on a reply that cannot be parsed.
 */
package lordario.managers;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;

/*
 * - File : "RecordedRouteManager" -> Manage the route recorder.
 */

public class RecordedRouteManager {

    // The current context
    private final Context mContext;

    public RecordedRouteManager(Context con) {
        this.mContext = con;
    }

    // This function is invoked to fetch the place name from the server by using the current lat/Lng
    public void fetchSearchPlaceNameFromServer(Location loc, final boolean isFromAddress) {
        // The route name is read before the request and captured by the callbacks, so the updates
        // go to the route that was current when the lookup began, even if the preference changes
        // in the meantime.
        final String newRouteName = AppPreferences.getInstance(mContext).getNewRouteName();

        // With no connection nothing is sent, and for an end lookup the route is not closed by
        // this method.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        // The coordinates and the access token go both in the query string and in the POST params
        // built below.
        String url = URLManager.getInstance(mContext).getServiceUrlGetPlaceInfo()
                + "?lat=" + loc.getLatitude()
                + "&lng=" + loc.getLongitude()
                + "&access_token=" + AppPreferences.getInstance(mContext).getUserAccessToken();

        // Drops any requests still queued under this tag before the new lookup is sent.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll("request_server_for_geocode_road_name");

        Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(loc.getLatitude()));
        params.put("lng", String.valueOf(loc.getLongitude()));
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlGetPlaceInfo(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // A failed start lookup leaves the route unchanged; a failed end lookup still
                // closes it.
                if (!isFromAddress) {
                    DatabaseHandler.getInstance(mContext).updateRecorderRouteStatus(0, newRouteName);
                    AppPreferences.getInstance(mContext).stopRecordRouteSession();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CommonUtilities.log_i("RecordedRouteManager - Fetched", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply counts as success only when its status field is the string "1"; the
                    // name is then read from data.name and trimmed.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        if (isFromAddress) {
                            DatabaseHandler.getInstance(mContext).updateRecordedRouteFromLocationName(jsonObjectData.getString("name").trim(), newRouteName);
                        } else {
                            DatabaseHandler.getInstance(mContext).updateRecordedRouteToLocationName(jsonObjectData.getString("name").trim(), newRouteName);
                            DatabaseHandler.getInstance(mContext).updateRecorderRouteStatus(0, newRouteName);
                            AppPreferences.getInstance(mContext).stopRecordRouteSession();
                        }
                    } else {
                        // For any other status, the server's error text is shown to the user in a
                        // short toast.
                        CommonUtilities.toastShort(mContext, jsonObject.getString("error"));
                        if (!isFromAddress) {
                            DatabaseHandler.getInstance(mContext).updateRecorderRouteStatus(0, newRouteName);
                            AppPreferences.getInstance(mContext).stopRecordRouteSession();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Catches a missing field or malformed JSON in a reply and asks the user to
                    // try again with a short toast.
                    CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_droppin_again));
                    if (!isFromAddress) {
                        DatabaseHandler.getInstance(mContext).updateRecorderRouteStatus(0, newRouteName);
                        AppPreferences.getInstance(mContext).stopRecordRouteSession();
                    }
                }
            }
        });
    }
}
