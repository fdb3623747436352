package lordario.helper;

import android.content.Context;

import com.android.volley.Request;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.AdNotification;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * <h1>AdNotificationHelper</h1>
 * <p>
 * Fetching new ads from server and removes the ones the server marks as removed. It also
 * syncs the fetched ad notifications data with the server to log it for useful analytics.
 */

public class AdNotificationsHelper {

    private static final String SERVICE_REQ_TAG_AD_STATUS_SYNC = "req_tag_ad_status_sync";
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so one listener is shared by all instances and stays referenced until it is
     * replaced.
     */
    private static IAdsFetched mListener;
    private final Context mContext;

    public AdNotificationsHelper(Context context) {
        this.mContext = context;
    }

    public static void setListener(IAdsFetched mListener) {
        AdNotificationsHelper.mListener = mListener;
    }

    /**
     * inserts fetched new ads received after a server request into the local database
     *
     * @param aJsonArray list of ads new for the logged in user
     */
    private void insertAds(JSONArray aJsonArray) {
        try {

            // Walks the array from last to first, so ads are inserted in the reverse of server
            // order.
            for (int a = aJsonArray.length() - 1; a >= 0; a--) {

                // Every key read here is required. The first entry missing one ends the loop: ads
                // already inserted stay, and the rest are skipped.
                JSONObject object = aJsonArray.getJSONObject(a);
                AdNotification notification = new AdNotification();
                notification.setAdId(object.getString("id"));
                notification.setTitle(object.getString("title"));
                notification.setDescription(object.getString("description"));
                notification.setUrl(object.getString("url"));
                notification.setDateTimeStarted(object.getString("date_started"));
                notification.setDateTimeEnded(object.getString("date_ended"));
                // location longitude where the notification is served
                notification.setLongitude(object.getString("lng"));
                // location latitude where the notification is served
                notification.setLatitude(object.getString("lat"));
                // radius in which offset the notification is broadcast
                notification.setRadiusOffset(object.getString("radius"));
                notification.setDateCreated(object.getString("date_created"));
                // New ads start with an empty status and are not marked for removal.
                notification.setStatus("");
                // appropriate status of the ad set for removal, which can be none
                notification.setStatusDeleted(mContext.getString(R.string.status_none));
                DatabaseHandler dbHandler = MyApplication.getInstance().getDatabaseHandler();
                // inserts or updates the notification in the database
                dbHandler.insertOrUpdateAdNotification(notification);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * removes the specific ad for an ad id from the local database if it exists
     *
     * @param aJsonArray list of remove ad ids
     */
    private void removeAds(JSONArray aJsonArray) {
        try {

            // A bad entry stops the loop, and ids before it have already been removed.
            for (int a = 0; a < aJsonArray.length(); a++) {

                JSONObject object = aJsonArray.getJSONObject(a);
                String adId = object.getString("id");
                // removes the ad from the database based on the id
                MyApplication.getInstance().getDatabaseHandler().removeAdNotification(adId);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * fetches the new ad notifications from the server
     */
    public void fetchNotificationAdsFromServer() {

        // Cancels an earlier fetch first, even when the connection check below then returns, so an
        // older request's reply is not delivered.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll("req_tag_ad_notif");

        // checks whether internet connection exists or not
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            // network unavailable, returning with no ads
            return;
        }

        // set the params for the service
        String baseUrl = URLManager.getInstance(mContext).getServiceUrlLocationBasedAds();
        Map<String, String> postParams = new HashMap<>();
        // location based ads since last fetch
        postParams.put("timestamp", AppPreferences.getInstance(mContext).getAppAdNotificationTimestamp());
        postParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlLocationBasedAds(
                Request.Method.POST,
                baseUrl,
                postParams,
                60000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        CommonUtilities.log_i(TAG, "fetchNotificationAdsFromServer() Response: " + response);
                        // parsing JSON response
                        try {

                            // Converting to JSON if response is JSON
                            if (response.contains("{")) {
                                // JSON object parsing to get data
                                JSONObject responseObject = new JSONObject(response);

                                // negative response return with no ads available
                                if (!responseObject.getString("status").equals("1")) {
                                    // Returns before the timestamp is updated, so the next fetch
                                    // asks from the same point.
                                    return;
                                }

                                // updates timestamp received from server
                                AppPreferences.getInstance(mContext).setAppAdNotificationTimestamp(responseObject.getString("timestamp"));

                                // stores new ads to local database
                                insertAds(responseObject.getJSONArray("data"));

                                // if any removal of ads are needed
                                removeAds(responseObject.getJSONArray("removed_ids"));

                                // notify ads are fetched
                                if (mListener != null) {
                                    // Fires even if an insert or removal loop stopped early on a
                                    // bad entry. If the "data" or "removed_ids" array is missing,
                                    // the JSONException skips the later steps and this call.
                                    mListener.onNewAdsFetched();
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * posts the notification stats in one go in a bulk to the server for analytics purpose
     *
     * @param notifications list of status-ed ad notifications to be log
     */
    public void postNotificationStatDataToSync(final List<AdNotification> notifications) {

        // Both early returns are silent, and nothing is queued for later.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            // no internet, so can't log at this time
            return;
        }

        if (notifications == null || notifications.size() == 0) {
            // no notification list, so no logging
            return;
        }

        // Null marks a failed build; any JSONException discards the whole batch instead of sending
        // part of it.
        JSONArray data = null;
        try {
            data = new JSONArray();
            for (int i = 0; i < notifications.size(); i++) {
                AdNotification adObject = notifications.get(i);
                JSONObject adStatObject = new JSONObject();
                // The same device id is repeated in every entry.
                adStatObject.put("device_id",
                        DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
                adStatObject.put("ad_id", adObject.getAdId());
                adStatObject.put("status", adObject.getStatus());
                adStatObject.put("delivered_time", adObject.getDateTimeDelivered());

                data.put(adStatObject);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            data = null;
        }

        // validates if the json array stats is a valid one or not
        if (data != null && StringUtils.isValidString(data.toString())) {

            final String stats = data.toString();

            // Cancels a pending stats post, so only this batch stays queued; the cancelled batch's
            // rows are not marked posted by that request.
            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_AD_STATUS_SYNC);

            String baseUrl = URLManager.getInstance(mContext).getAdsNotificationStatSyncUrl();

            Map<String, String> postParams = new HashMap<>();
            postParams.put("stats", stats);
            postParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

            NetworkCallsHandler.getInstance(mContext).getAdsNotificationStatSyncUrl(
                    Request.Method.POST,
                    baseUrl,
                    postParams,
                    60000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            CommonUtilities.log_i(TAG, "onResponse(): " + response);

                            try {

                                // Converting to JSON if response is JSON
                                if (response.contains("{")) {

                                    JSONObject resObject = new JSONObject(response);
                                    // This service reports success as "200", unlike the "1" that
                                    // the ad fetch checks.
                                    if (resObject.getString("status").equals("200")) {

                                        // updates the last sync time stamp
                                        AppPreferences.getInstance(mContext).setAdNotificationStatSyncTimeStamp(
                                                DateTimeUtils.getCurrentTimeStamp());

                                        // updates the local database with successfully posted message
                                        for (AdNotification adObject : notifications) {
                                            // Every notification in the batch is marked posted
                                            // with the current time, because the reply carries no
                                            // per-ad result.
                                            DatabaseHandler.getInstance(mContext).updateAdNotificationDeletedStatus(adObject.getAdId(),
                                                    mContext.getString(R.string.status_posted),
                                                    DateTimeUtils.getCurrentTimeStamp());
                                        }

                                    } else {
                                        // if some error occurs
                                        CommonUtilities.log_e(TAG, resObject.getString("message"));
                                    }

                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }

    }

    /**
     * Called after a successful fetch has stored new ads and removed the ones the server listed.
     */
    public interface IAdsFetched {
        void onNewAdsFetched();
    }
}
