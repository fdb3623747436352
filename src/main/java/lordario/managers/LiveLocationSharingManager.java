/*
 * Follows other users' live locations. A received share id is validated with a POST that carries
 * this device's position. On success the sharer is stored or re-selected in the local database,
 * and startLocationSharing joins every unexpired sharer id into one comma-separated static string
 * before polling. The poll is a handler runnable that first runs after one second and reposts
 * itself every 60 seconds; each reply updates database rows, a stationary-poll counter and a
 * per-sharer map marker. A server error, an empty data object or a network failure sets a stop
 * flag, clears the ids and removes markers.
 */
package lordario.managers;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.MyApplication;
import com.telvino.LngLat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.tangram.layers.TangramLayerLiveLocationMarker;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.LiveLocationSharingData;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceInfo;

/**
 * Each instance keeps its own handler, stop flag, counter and last positions, while the share ids,
 * the marker map and firstTime are static and so shared by every instance.
 */
public class LiveLocationSharingManager {

    /**
     * Keyed by sharer id. A marker layer is created only while the map fragment is ready, so a
     * sharer can have a database row but no entry here. Entries are never removed from this map in
     * this class; only their markers are cleared from the layer.
     */
    private final static HashMap<String, TangramLayerLiveLocationMarker> locationMarkerHashMap = new HashMap<>();

    /**
     * Set to false after the first poll reply with status 1, and while it is true the stationary
     * counter is not updated. Being static, it stays false for every later instance in the
     * process.
     */
    public static boolean firstTime=true;
    private static final String SERVICE_REQ_TAG_VALIDATE = "request_server_validate";
    private static final String SERVICE_REQ_TAG_PULL = "request_server_pull";
    /**
     * Filled from the URL manager just before each request, so these hold only the last URL used.
     */
    private static String SERVICE_URL_VALIDATE = null;
    private static String SERVICE_URL_PULL = null;
    /**
     * Comma-separated sharer ids sent as share_ids, e.g. "a,b". It is null until
     * startLocationSharing first finds an unexpired row, and it is set to "" whenever polling is
     * stopped.
     */
    private static String ShareIds;
    /**
     * Reference to the marker layer most recently created; later code reads the layer from the map
     * entry instead.
     */
    private TangramLayerLiveLocationMarker tangramLayerLiveLocationMarker;
    private Context context = null;
    private final String TAG = getClass().getSimpleName();
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the manager,
     * and the poll runs on that thread.
     */
    private final Handler pullLocationHandler = new Handler();
    /**
     * Only ever set to true in this class. Once set, startLocationSharing no longer starts polling
     * for this instance, and the running poll stops reposting itself.
     */
    private Boolean stopHandlerCheck = false;
    /**
     * Passed to addCurrentLocationMarker. startLocationSharing clears it, so the first marker
     * added after that call gets false and every later one gets true.
     */
    private boolean isZoomLevelChecked = true;
    public LiveLocationSharingData sharingpreviousDatas=null;
    public List<LiveLocationSharingData> sharingpreviousDatasarray=new ArrayList<>();
    public static HashMap<String, TangramLayerLiveLocationMarker> getLocationMarkerHashMap() {
        return locationMarkerHashMap;
    }

    private static String getShareIds() {
        return ShareIds;
    }

    private Boolean getStopHandlerCheck() {
        return stopHandlerCheck;
    }

    /**
     * Schedules the first run after 1000 ms. Each run enqueues a pull request, then checks the
     * stop flag as it stands at that moment to decide whether to post itself again 60 seconds
     * later.
     */
    private void pullLocationSharing(int pollTime) {

        CommonUtilities.log_v(TAG, "Recieved Share ID 3 " + ShareIds);
        try {
            pullLocationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without a connection the run neither sends a request nor reposts itself, so
                    // polling ends until startLocationSharing is called again.
                    if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {

                        SERVICE_URL_PULL = URLManager.getInstance(requireContext()).getLiveShareGetLocation();

                        CommonUtilities.log_v(TAG, SERVICE_URL_PULL);

                        Map<String, String> params = new HashMap<>();
                        params.put("udid", DeviceInfo.getDeviceId(requireContext()));
                        // May be null or "" here. The value is whatever the static field holds
                        // when the runnable fires, not what it held when the run was scheduled.
                        params.put("share_ids", getShareIds());

                        // Logged-out devices still send the user_id and access_token keys, with
                        // empty values.
                        if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                            params.put("user_id", AppPreferences.getInstance(requireContext()).getUserId());
                            params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());
                        } else {
                            params.put("user_id", "");
                            params.put("access_token", "");
                        }

                        // Cancels any request still queued under the pull tag before a new one is
                        // sent.
                        RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_PULL);
                        // The reply arrives later on the callback. Anything it changes, such as
                        // the stop flag or the ids, is therefore seen only by the next run of this
                        // runnable.
                        NetworkCallsHandler.getInstance(context).pullLiveShareSendLocationURL(Request.Method.POST, SERVICE_URL_PULL, params,
                                30000, new NetworkCallsProvider.NetworkCallBacks() {

                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            // Replies without a brace are ignored, leaving the
                                            // database and markers unchanged.
                                            if (response.contains("{")) {
                                                JSONObject jsonObject = new JSONObject(response);
                                                CommonUtilities.log_v(TAG + " :: PULL LOCATION", response);

                                                String status = jsonObject.getString("status");

                                                // Status "1" carries positions in data, keyed by
                                                // sharer id. Status "0" carries an error message and
                                                // ends sharing.
                                                if (status.equals("1")) {

                                                    String dataString = jsonObject.getString("data");
                                                    // Stores the ids just polled in preferences.
                                                    AppPreferences.getInstance(context).saveTemppullShareId(getShareIds());
                                                    // An empty data object means no sharer is active.
                                                    // Every row with a marker entry has its marker
                                                    // cleared and its row deleted, and polling is told
                                                    // to stop. The code below still runs on the empty
                                                    // object; each sharer lookup then throws and is
                                                    // caught per sharer.
                                                    if (dataString.equals("{}")) {
                                                        for (LiveLocationSharingData eachData : MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData()) {
                                                            if (getLocationMarkerHashMap() != null) {
                                                                if (getLocationMarkerHashMap().containsKey(eachData.getSharerId())) {
                                                                    getLocationMarkerHashMap().get(eachData.getSharerId()).removeCurrentLocationMarkerFromLayer();
                                                                    MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(eachData.getSharerId());
                                                                }
                                                            }
                                                        }
                                                        setStopHandlerCheck(true);
                                                        setShareIds("");
                                                    }
                                                    JSONObject dataJsonObject = new JSONObject(dataString);

                                                    DatabaseHandler databaseHandler = MyApplication.getInstance().getDatabaseHandler();

                                                    // Reloads rows from the database, so rows deleted
                                                    // just above are not visited.
                                                    sharingDataList = databaseHandler.getLiveLocationSharingData();
                                                    for (LiveLocationSharingData eachData : sharingDataList) {
                                                        // Expiry is in epoch seconds, and a row is handled
                                                        // only while that time is strictly in the future.
                                                        // For expiry 1000 and a clock of 999.9 s, 1000 - 999
                                                        // = 1 > 0, so the row is kept. At 1000.0 s the
                                                        // result is 0, and the row is skipped but not
                                                        // deleted.
                                                        if(Long.parseLong(eachData.getExpiry()) - (System.currentTimeMillis() / 1000L) > 0) {
                                                            try {
                                                                // getString throws when the reply has no entry for
                                                                // this sharer; the catch below then skips just that
                                                                // sharer.
                                                                String userjson = dataJsonObject.getString(eachData.getSharerId());
                                                                JSONObject userJsonObject = new JSONObject(userjson);

                                                                String sharerName = userJsonObject.getString("user_name");
                                                                String lat = userJsonObject.getString("lat");
                                                                String lng = userJsonObject.getString("lng");
                                                                int expiredBoolean = userJsonObject.getInt("expired");


                                                                // The map fragment may be absent or not ready. The
                                                                // database and counter updates still happen; only
                                                                // the marker work is skipped.
                                                                FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

                                                                if (fragmentMap != null && fragmentMap.isMapReady()) {

                                                                    // A marker layer is made once per sharer and reused
                                                                    // on every later poll.
                                                                    if (!locationMarkerHashMap.containsKey(eachData.getSharerId())) {

                                                                        tangramLayerLiveLocationMarker = new TangramLayerLiveLocationMarker(fragmentMap.getMapController());
                                                                        locationMarkerHashMap.put(eachData.getSharerId(), tangramLayerLiveLocationMarker);
                                                                    }
                                                                }
                                                                // An expired value of 0 becomes "false" and any
                                                                // other integer becomes "true", stored as text in
                                                                // is_expired.
                                                                String isExpired = "";
                                                                if (expiredBoolean == 0) {
                                                                    isExpired = "false";
                                                                } else {
                                                                    isExpired = "true";
                                                                }
                                                                // Starts from the counter stored in this sharer's
                                                                // row. The shared field is overwritten for each
                                                                // sharer in the loop.
                                                                counter=eachData.getCounter();

                                                                // Holds this sharer's position from its previous
                                                                // poll, or null when none has been seen yet.
                                                                lngLat_old = lastPositionHashMap.get(eachData.getSharerId());
                                                                // The row is written once here with the new name,
                                                                // flag, position and the stored counter, and again
                                                                // below if the counter changes.
                                                                databaseHandler.updateLiveLocationSharingData(eachData.getSharerId(), updateNameAndIsExpired(sharerName, isExpired, lat, lng,counter));
                                                                // A lat or lng that does not parse as a double
                                                                // throws and skips this sharer through the catch.
                                                                // The row has already been updated by then.
                                                                LngLat lngLat = new LngLat(Double.parseDouble(lng), Double.parseDouble(lat));
                                                                lngLat_new = new LngLat(Double.parseDouble(lng), Double.parseDouble(lat));
                                                                // Count consecutive polls in which the sharer's position did not change
                                                                if(!firstTime && lngLat_old != null) {
                                                                    if (lngLat_old.equals(lngLat_new)) {

                                                                        // Example: a stored counter of 2 and an equal
                                                                        // position give 3, which is written back to the row.
                                                                        counter = counter + 1;
                                                                        databaseHandler.updateLiveLocationSharingData(eachData.getSharerId(), updateNameAndIsExpired(sharerName, isExpired, lat, lng,counter));
                                                                        CommonUtilities.log_v(TAG + " :: Counter", counter + "");
                                                                    } else {

                                                                        // Any movement resets the count to 0.
                                                                        counter = 0;
                                                                        databaseHandler.updateLiveLocationSharingData(eachData.getSharerId(), updateNameAndIsExpired(sharerName, isExpired, lat, lng,counter));
                                                                        String counterCheck3 = TAG + "COUNTERCHECK3else";
                                                                        counterCheck3 = String.valueOf(counter);
                                                                    }
                                                                }
                                                                // Remembered for the next poll's comparison. It
                                                                // lives only in this instance, so a new manager
                                                                // starts with no previous positions.
                                                                lastPositionHashMap.put(eachData.getSharerId(), lngLat_new);
                                                                if (fragmentMap != null && fragmentMap.isMapReady()) {
                                                                    CommonUtilities.log_v(TAG + " Images", eachData.getImageUrl() + "");

                                                                    // A selected, unexpired sharer gets a marker at the
                                                                    // new position. An unselected or expired sharer has
                                                                    // its marker removed.
                                                                    if (expiredBoolean == 0 && eachData.getIsSelected().equals("true")) {
                                                                        locationMarkerHashMap.get(eachData.getSharerId()).addCurrentLocationMarker(requireContext(), lngLat, sharerName, eachData.getImageUrl(), isZoomLevelChecked);
                                                                        isZoomLevelChecked = true;

                                                                    } else if (expiredBoolean == 0 && eachData.getIsSelected().equals("false")) {

                                                                        locationMarkerHashMap.get(eachData.getSharerId()).removeCurrentLocationMarkerFromLayer();

                                                                    } else {

                                                                        locationMarkerHashMap.get(eachData.getSharerId()).removeCurrentLocationMarkerFromLayer();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    // Set after any status-1 reply, including the
                                                    // empty-data case, so the stationary counter starts
                                                    // counting from the next poll.
                                                    firstTime=false;
                                                } else if (status.equals("0")) {

                                                    // An error status stops polling and clears the ids.
                                                    // It also stores null as the users data and deletes
                                                    // every sharer that has a marker entry, removing its
                                                    // marker and its row.
                                                    String errorString = jsonObject.getString("error");
                                                    CommonUtilities.log_v(TAG + " :: PULL LOCATION ", errorString);
                                                    setStopHandlerCheck(true);
                                                    setShareIds("");
                                                    AppPreferences.getInstance(requireContext()).saveUsersData(null);

                                                    for (LiveLocationSharingData eachData : MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData()) {
                                                        if (getLocationMarkerHashMap() != null) {
                                                            if (getLocationMarkerHashMap().containsKey(eachData.getSharerId())) {
                                                                getLocationMarkerHashMap().get(eachData.getSharerId()).removeCurrentLocationMarkerFromLayer();
                                                                MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(eachData.getSharerId());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A failed request ends sharing the same way as an error
                                    // status, removing marked sharers from the map and the
                                    // database.
                                    @Override
                                    public void onError(Exception e) {
                                        for (LiveLocationSharingData eachData : MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData()) {
                                            if (getLocationMarkerHashMap() != null) {
                                                if (getLocationMarkerHashMap().containsKey(eachData.getSharerId())) {
                                                    getLocationMarkerHashMap().get(eachData.getSharerId()).removeCurrentLocationMarkerFromLayer();
                                                    MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(eachData.getSharerId());
                                                }
                                            }
                                        }
                                        setStopHandlerCheck(true);
                                        setShareIds("");
                                        AppPreferences.getInstance(requireContext()).saveUsersData(null);
                                    }
                                });
                        // Here this is the runnable itself, so it reposts every 60000 ms while the
                        // flag is false. Once the flag is true, the run instead clears the markers
                        // of all stored sharers without deleting their rows.
                        if (!getStopHandlerCheck())
                            pullLocationHandler.postDelayed(this, 60000);
                        else {
                            for (LiveLocationSharingData eachData : MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData()) {
                                if (getLocationMarkerHashMap() != null) {
                                    if (getLocationMarkerHashMap().containsKey(eachData.getSharerId())) {
                                        getLocationMarkerHashMap().get(eachData.getSharerId()).removeCurrentLocationMarkerFromLayer();
                                    }
                                }
                            }
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the row update used by every poll write. Latitude goes to column y, longitude to
     * column x and the counter to COL_Counter.
     */
    private ContentValues updateNameAndIsExpired(String sharerName, String isTimeExpired, String lat, String lng,int counter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", sharerName);
        contentValues.put("is_expired", isTimeExpired);
        contentValues.put("y", lat);
        contentValues.put("x", lng);
        contentValues.put("COL_Counter", counter);

        return contentValues;
    }
    /**
     * Hold the previous and new position of the sharer being processed; each loop iteration
     * overwrites both.
     */
    public LngLat lngLat_old=null;
    public LngLat lngLat_new=null;
    /**
     * Last reported position per sharer id, used to detect a sharer that has not moved.
     */
    private final HashMap<String, LngLat> lastPositionHashMap = new HashMap<>();

    /**
     * Holds the rows read at the start of the latest status-1 reply.
     */
    public List<LiveLocationSharingData> sharingDataList=new ArrayList<>();
    public int counter=0;
    /**
     * Builds a GET-style validation URL by appending user_id, udid, access_token and share_id as
     * query parameters. Logged-out users get empty user_id and access_token values. If building
     * throws, the exception is printed and the base URL is returned unchanged.
     */
    private String validateLiveShareSendLocationURL(String shareId) {
        String validateUrl = URLManager.getInstance(requireContext()).getLiveShareValidateShare();

        try {
            if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                validateUrl += "?user_id=" + AppPreferences.getInstance(requireContext()).getUserId() +
                        "&udid=" + DeviceInfo.getDeviceId(requireContext()) +
                        "&access_token=" + AppPreferences.getInstance(requireContext()).getUserAccessToken() +
                        "&share_id=" + shareId;
            } else {
                validateUrl += "?user_id=" +
                        "&udid=" + DeviceInfo.getDeviceId(requireContext()) +
                        "&access_token=" +
                        "&share_id=" + shareId;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return validateUrl;
    }

    /**
     * Sends the device's current position along with the share id. Only a status-1 reply stores
     * the sharer and starts sharing.
     */
    private void validateLocationSharing(final String recievedShareId) {

        // With no connection, nothing is sent and nothing is reported.
        if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {

            try {
                SERVICE_URL_VALIDATE = URLManager.getInstance(requireContext()).getLiveShareValidateShare();
                CommonUtilities.log_v(TAG + " :: VALIDATE SHARE", SERVICE_URL_VALIDATE);

                Map<String, String> params = new HashMap<>();
                //user_id, udid, access_token, share_id, lat , lng
                params.put("udid", DeviceInfo.getDeviceId(requireContext()));
                params.put("share_id", recievedShareId);
                // Reads the static last location. If it is null, the call throws, the outer catch
                // prints the error, and no request is sent.
                params.put("lat", String.valueOf(LocationService.mLocation.getLatitude()));
                params.put("lng", String.valueOf(LocationService.mLocation.getLongitude()));

                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    params.put("user_id", AppPreferences.getInstance(requireContext()).getUserId());
                    params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());
                } else {
                    params.put("user_id", "");
                    params.put("access_token", "");
                }

                RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_VALIDATE);
                NetworkCallsHandler.getInstance(context).validateLiveShareSendLocationURL(Request.Method.POST, SERVICE_URL_VALIDATE, params,
                        30000, new NetworkCallsProvider.NetworkCallBacks() {

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    if (response.contains("{")) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        CommonUtilities.log_v("VALIDATE SHARE", response);

                                        String status = jsonObject.getString("status");
                                        if (status.equals("1")) {
                                            JSONObject validateObject = jsonObject.getJSONObject("data");
                                            int pollTime = validateObject.getInt("poll_time");
                                            // The expiry is kept as the string stored in the row
                                            // and is later parsed as epoch seconds.
                                            String timestamp = validateObject.getString("expiry");
                                            String imgpath = validateObject.getString("user_image_32");
                                            CommonUtilities.log_v(TAG, "Recieved Share ID 2 " + recievedShareId);
                                            // A sharer already stored is re-selected if its follow
                                            // flag is "false", so a repeated share turns its
                                            // marker back on. A new sharer is inserted from the
                                            // share id, the image path and the expiry.
                                            if (MyApplication.getInstance().getDatabaseHandler().checkLiveLocationSharingData(recievedShareId)) {
                                                CommonUtilities.log_v(TAG + " DB DATA", " Present");
                                                if (MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingFollowData(recievedShareId).equals("false")) {
                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("is_selected", "true");
                                                    MyApplication.getInstance().getDatabaseHandler().updateLiveLocationSharingData(recievedShareId, contentValues);
                                                }

                                                // Both branches call startLocationSharing, which
                                                // picks up this sharer along with every other
                                                // unexpired row.
                                                startLocationSharing(pollTime);
                                            } else {
                                                CommonUtilities.log_v(TAG + " DB DATA", " NOT Present");
                                                MyApplication.getInstance().getDatabaseHandler().insertLiveLocationSharingConstraints(new LiveLocationSharingData(recievedShareId, "", "", "true", imgpath, timestamp, "", "",0));
                                                CommonUtilities.log_v(TAG, MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData().toString());
                                                startLocationSharing(pollTime);
                                            }
                                        } else if (status.equals("0")) {
                                            String info = jsonObject.getString("error");
                                            CommonUtilities.toastLong(requireContext(), info);
                                            CommonUtilities.log_v(TAG, "VALIDATE SHARE " + info);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Network failures during validation are ignored, leaving state as it
                            // was.
                            @Override
                            public void onError(Exception e) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for a share id received from outside; everything else follows from validation.
     */
    public void recievedShareId(String recievedShareId) {
        validateLocationSharing(recievedShareId);
    }

    /**
     * Walks every stored row. Expired rows are deleted, unexpired sharer ids are appended to
     * ShareIds once each, and polling starts if ids exist and the stop flag is clear. Any
     * exception is swallowed without logging.
     */
    public void startLocationSharing(int pollTime) {

        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(requireContext());
            if (isZoomLevelChecked) {
                isZoomLevelChecked = false;
            }

            for (LiveLocationSharingData eachData : databaseHandler.getLiveLocationSharingData()) {

                String allDataString = eachData.getSharerId() + "" +
                        " " + eachData.getSharerName() + "" +
                        " " + eachData.getIsExpired() + "" +
                        " " + eachData.getExpiry() + "" +
                        " " + eachData.getImageUrl() + "" +
                        " " + eachData.getIsSelected();

                CommonUtilities.log_v(TAG + " All DataSharer", allDataString);
                // Uses the same strictly-future test as the poll, but rows that fail it are
                // deleted here rather than skipped.
                if(Long.parseLong(eachData.getExpiry()) - (System.currentTimeMillis() / 1000L) > 0) {

                    String notExpiredDataString = eachData.getSharerId() + "" +
                            " " + eachData.getSharerName() + "" +
                            " " + eachData.getIsExpired() + "" +
                            " " + eachData.getExpiry() + "" +
                            " " + eachData.getImageUrl() + "" +
                            " " + eachData.getIsSelected();

                    CommonUtilities.log_v(TAG + " Not Expired DataSharers", notExpiredDataString);

                    // Example: ShareIds "a" and rows a and b give "a,b". An id already in the
                    // list, checked by splitting on commas, is not added again.
                    if (ShareIds != null) {
                        if (!Arrays.asList(ShareIds.split(",")).contains(eachData.getSharerId()))
                            ShareIds += "," + eachData.getSharerId();
                    } else {
                        ShareIds = eachData.getSharerId();
                    }
                    setShareIds(ShareIds);
                }else{
                    databaseHandler.deleteLiveLocationSharerData(eachData.getSharerId());
                }
            }

            // Null only when no unexpired row has been found since the class was loaded.
            if (getShareIds() != null) {
                CommonUtilities.log_v(TAG + " SharerIdsAll", getShareIds());
                if (!getStopHandlerCheck())
                    pullLocationSharing(pollTime);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Public and static, so any code can replace the ids the next poll will send.
     */
    public static void setShareIds(String shareIds) {
        ShareIds = shareIds;
    }

    private void setStopHandlerCheck(Boolean stopHandlerCheck) {
        this.stopHandlerCheck = stopHandlerCheck;
    }

    /**
     * Returns the context given to the constructor, which may be null. The network and preference
     * calls in this class all depend on it.
     */
    private Context requireContext() {
        return context;
    }

    /**
     * The context is kept for the manager's lifetime and used by the network, preference and
     * connection checks.
     */
    public LiveLocationSharingManager(Context context) {
        this.context = context;
    }
}
