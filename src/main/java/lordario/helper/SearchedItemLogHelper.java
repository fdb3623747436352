/*
 * Reports a tapped search result to the server's tap-log endpoint as a POST, sending the query and
 * the device ID, plus the user and the last location when they are known. Both the response and
 * any error are only written to the log.
 */
package lordario.helper;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceUtils;

public class SearchedItemLogHelper {

    private static final String REQ_TAG_SEARCHED_ITEM_LOG = "request_tag_searched_item_log";

    private final String TAG = getClass().getSimpleName();
    private final Context context;

    public SearchedItemLogHelper(Context context) {
        this.context = context;
    }

    public void requestServerForSearchedItemLog(String id, String queryText) {
        if (!ConnectionUtils.isInternetConnectionAvailable(context, true))
            return;

        String url = URLManager.getInstance(context).getServiceUrlSearchTapLog();
        CommonUtilities.log_i(TAG, "requestServerForSearchedItemLog(): URL: " + url);

        // Cancels any queued Volley requests that still carry this tag before a new log entry is
        // sent.
        RequestManager.getInstance(context).getRequestQueue().cancelAll(REQ_TAG_SEARCHED_ITEM_LOG);

        DeviceUtils deviceUtils = new DeviceUtils(context);
        String deviceId = deviceUtils.getDeviceAndroidID();

        boolean isLoggedIn = AppPreferences.getInstance(context).isUserLoggedIn();
        // Logged-out users are sent with an empty userid; the device ID still identifies the
        // device.
        String userId = isLoggedIn ? AppPreferences.getInstance(context).getUserId() : "";

        String lat = "";
        String lng = "";

        // With no last known location from LocationService, lat and lng are sent as empty strings.
        if (LocationService.mLocation != null) {
            lat = "" + LocationService.mLocation.getLatitude();
            lng = "" + LocationService.mLocation.getLongitude();
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("text", queryText);
        params.put("device_id", deviceId);
        params.put("device_type", "a");
        params.put("userid", userId);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("access_token", AppPreferences.getInstance(context).getUserAccessToken());

        NetworkCallsHandler.getInstance(context).getServiceUrlSearchTapLog(Request.Method.POST, url, params,
                30000, new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onError(Exception ex) {
                        ex.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String callBackTag) {
                        CommonUtilities.log_i(TAG, "requestServerForSearchedItemLog(): Response: " + callBackTag);
                    }
                });
    }

}
