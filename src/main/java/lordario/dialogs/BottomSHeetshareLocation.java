/*
 * Bottom sheet that lists the devices following this device's live location share (followers) and
 * the people sharing their location with it (sharers), and lets the user start a new share.
 * onCreateView binds the views, then startPullLocationSharing removes expired sharers from the
 * local database and Update_Bottomsheet_item polls that database once a minute. Each poll fetches
 * a distance and an address for each sharer, one request at a time, into sharersList.
 * getFollowerDetails loads the members and guests of the current share, and
 * fetchLiveDataFromServer fills in each follower's row by its list position. The share buttons
 * request a share link, hand it to a text intent and start a once-a-minute loop that posts this
 * device's position; static fields keep the temporary token, share ID, joined sharer IDs and push
 * flag across instances.
 */
package lordario.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.ActivityLocationSharing;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentLSFollowerInfo;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;
import com.telvino.LngLat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.LSFollowersAdapter;
import lordario.adapters.LSSharerAdapter;
import lordario.callback.LocatioDeleteCallbacks;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.tangram.layers.TangramLayerLiveLocationMarker;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.LiveLocationSharingManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.LSFollower;
import lordario.structures.app.LSSharer;
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.Timeline;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceInfo;
import lordario.utils.DialogUtils;

/**
 * The adapters receive this fragment as their LocatioDeleteCallbacks, so row taps come back to
 * onItemClickListener (sharers) and onItemDeleteListener (followers).
 */
public class BottomSHeetshareLocation extends BottomSheetDialogFragment implements LocatioDeleteCallbacks {

    /**
     * Action string for the local broadcast that fetchLocationSharingURL sends after a share is
     * created; onCreateView registers mMessageReceiver for the same action.
     */
    private static final String SEND_FOLLOWER_DATA_BROADCAST = "send_follower_data";
    /**
     * Extra keys for that broadcast, carrying the new share's access token and share ID.
     */
    private static final String SEND_ACCESS_TOKEN = "send_access_token";
    private static final String SEND_SHARE_ID = "send_share _id";
    /**
     * Comma-joined IDs of the sharers that have not expired, built by startLocationSharing and
     * sent as "share_ids" by pullLocationSharing. It is static, so the list outlives this sheet
     * and carries into later instances.
     */
    private static String ShareIds;
    private static final String SERVICE_REQ_TAG_GET_FOLLOWERS_DATA = "request_server_get_followers_data";
    /**
     * The service URL fields are static and are reassigned from URLManager just before each
     * request that uses them.
     */
    private static String SERVICE_URL_GET_FOLLOWERS_DATA = null;
    private RecyclerView followersRecyclerView;
    private String sharerid;
    private ImageView noshareimg;
    private RelativeLayout sheet_header;
    private MaterialDialog mProgressDialog;
    /**
     * Rows for the follower list. fetchLiveDataFromServer later updates a row by its index, so
     * rows must keep the order in which they were added.
     */
    private final List<LSFollower> followersList = new ArrayList<>();
    private LSFollowersAdapter mFollowersAdapter;
    private LSSharerAdapter lsSharerAdapter;
    /**
     * Index of the next sharer in the fetch chain, bounded by sharerCount and reset to 0 each
     * poll cycle.
     */
    private int sharerIndex = 0;
    /**
     * Rows for the sharer list. Each poll cycle clears it, and each successful reply in the sharer
     * chain appends one row through prepareUserData.
     */
    private final List<LSSharer> sharersList = new ArrayList<>();
    private static final String SERVICE_REQ_TAG_ADD_SHARE = "request_server_add_share";
    private static String SERVICE_URL_ADD_SHARE = null;
    public ImageView add;
    public Button btn_share;
    private static String SERVICE_URL_SEND_LOCATION = null;
    /**
     * Static minutes counter. pullLocationSharing sets it to 0 whenever a sharer's position
     * changes and writes it to the database row, where it later becomes the "Now" label.
     */
    public static int counter;
    /**
     * Main-thread handler that drives the push loop in pushLocationRunnable. It is separate from
     * pullLocationHandler, so either loop can stop without touching the other.
     */
    private final Handler PostPushLocationHandler = new Handler();
    /**
     * Static pair that pullLocationSharing uses to compare a sharer's position. lngLat_old is
     * filled from the server reply only while it is null, and lngLat_new is filled from the stored
     * database row.
     */
    public static LngLat lngLat_old = null;
    public static LngLat lngLat_new = null;
    private TangramLayerLiveLocationMarker tangramLayerLiveLocationMarker;
    private static final HashMap<String, TangramLayerLiveLocationMarker> locationMarkerHashMap = new HashMap<>();
    private RecyclerView sharersRecyclerView;
    /**
     * Sizes of the member and guest arrays in the last follower reply. The guest count and the
     * total come from the server's "total_guests" field, not from the guest array length.
     */
    private int memberListSize, guestListSize;
    private int totalCount, guestCount;
    private boolean isZoomLevelChecked = true;

    private static final String SERVICE_REQ_TAG_SEND_LOCATION = "request_server_send_location";
    private static final String SERVICE_REQ_TAG_PULL = "request_server_pull";
    private static String SERVICE_URL_PULL = null;
    /**
     * Drives the poll loop in Update_Bottomsheet_item. The loop reposts itself only while
     * stopHandlerCheck is false.
     */
    private final Handler pullLocationHandler = new Handler();
    /**
     * Set to true when there are no sharers to poll or when the sheet is dismissed. Once set,
     * nothing in this class sets it back to false, so polling stays off for this instance.
     */
    private Boolean stopHandlerCheck = false;

    /**
     * Scratch fields that the follower parsing loop overwrites for every entry; after the loop
     * they hold the values of the last entry parsed.
     */
    private String long_string, lat_string, profileimg, udid, name;

    /**
     * Sharer rows loaded from the local database. Each poll reloads the list, and the sharer chain
     * and pullLocationSharing read from it by index and by sharer ID.
     */
    public List<LiveLocationSharingData> sharingDatas = new ArrayList<>();
    public List<LiveLocationSharingData> sharingpreviousDatas = new ArrayList<>();
    public String endlocationaddress;
    public String Distance;
    /**
     * Static copies of the access token and share ID from the last successful share request. They
     * stay readable through the public getters after this sheet is gone.
     */
    private static String tempAccessToken;
    private static String tempShareId;
    /**
     * Static flag that keeps only one push loop running at a time. It is set after the loop is
     * started and cleared by any failed push.
     */
    private static Boolean isPushingLocation = false;
    /**
     * Number of sharers in the current poll cycle. It bounds sharerIndex, so the chain stops after
     * the last database row.
     */
    private int sharerCount;
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Asks the server to remove the given follower from the given share and closes the sheet on a
     * successful reply. A failed request does nothing, so the sheet stays open.
     */
    private void deleteLiveDataFromServer(String follower_device_id, String share_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("follower_device_id", follower_device_id);
            jsonObject.put("share_id", share_id);
            // Sent as the string "false", not as a boolean, so the body matches the other
            // string-valued fields.
            jsonObject.put("logout", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppServices.delete_data(BottomSHeetshareLocation.class.getSimpleName(), jsonObject, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void error(JSONObject errorObj) {
            }


            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // The value itself is not used. If the reply has no "success" key, getString
                    // throws and dismiss() is skipped.
                    String data = jsonObject.getString("success");
                    dismiss();
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }


        });
    }

    /**
     * Adds one sharer row that pairs the name, ID and image at sharerIndex with the distance and
     * address text passed in. It is only called from the sharer chain, before the index moves on.
     */
    private void feedData(String distance, String address) {
        try {
            if (sharingDatas != null) {

                // Uses the sharer at index sharerIndex. An out-of-range index throws and is
                // caught here, so that sharer gets no row.
                prepareUserData(sharingDatas.get(sharerIndex).getSharerName(), "", sharingDatas.get(sharerIndex).getSharerId(), distance, address, sharingDatas.get(sharerIndex).getImageUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests the route data from this device's position to one follower's position. When the
     * reply arrives it updates followersList at index pos, so pos must still point at the same
     * follower when the reply is handled.
     */
    private void fetchLiveDataFromServer(String start_location, String end_location, String isguest, final int pos) {

        String service_name = BottomSHeetshareLocation.class.getSimpleName();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_location", start_location);
            jsonObject.put("end_location", end_location);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppServices.GetLiveData(service_name, jsonObject, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void error(JSONObject errorObj) {
                // A failed request only hides the progress dialog, so that follower keeps the
                // blank distance and address it was created with.
                CommonUtilities.showProgressDialogMain(getActivity(), false);
            }


            @Override
            public void success(JSONObject jsonObject) {
                try {
                    JSONObject endlocation = jsonObject.getJSONObject("end_location");
                    Distance = jsonObject.getString("distance");
                    // The server distance is divided by 1000, which turns metres into kilometres
                    // if that is its unit, then formatted with at most two decimals: "1534"
                    // becomes 1.534 and then "1.53", and "2000" becomes "2".
                    Distance = String.valueOf(Double.parseDouble(Distance) / 1000);
                    DecimalFormat df = new DecimalFormat("#.##");

                    Distance = String.valueOf(df.format(Double.parseDouble(Distance)));

                    // Distance and address are written before the member check, so a member row
                    // gets the same values twice and a guest row has them overwritten below.
                    followersList.get(pos).setDistance(Distance);
                    followersList.get(pos).setAddress(endlocation.getString("compound_address_parents"));

                    mFollowersAdapter.notifyDataSetChanged();
                    if (isguest.equalsIgnoreCase("member")) {

                        followersList.get(pos).setDistance(Distance);
                        followersList.get(pos).setAddress(endlocation.getString("compound_address_parents"));

                        mFollowersAdapter.notifyDataSetChanged();
                    } else {
                        // Any value other than "member" (case-insensitive) is treated as a guest:
                        // the name is hidden, the address becomes a fixed phrase and the distance
                        // is blanked.
                        followersList.get(pos).setFollowerName("Anonymous");
                        followersList.get(pos).setAddress("Can see your location");
                        followersList.get(pos).setDistance("");
                        mFollowersAdapter.notifyDataSetChanged();
                    }

                    CommonUtilities.showProgressDialogMain(getActivity(), false);
                } catch (JSONException err) {
                    err.printStackTrace();

                    CommonUtilities.showProgressDialogMain(getActivity(), false);
                }
            }


        });
    }

    /**
     * One link in the sharer chain. It shows the progress dialog, requests the route data from a
     * sharer's "lat;lng" to this device, and on success adds that sharer's row and starts the
     * request for the next one. prepareUserData hides the dialog again.
     */
    private void fetchSharerLiveDataFromServer(String start_location, String end_location, String timeLabel) {
        CommonUtilities.showProgressDialogMain(getActivity(), true);
        String service_name = BottomSHeetshareLocation.class.getSimpleName();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_location", start_location);
            jsonObject.put("end_location", end_location);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppServices.GetLiveData(service_name, jsonObject, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void error(JSONObject errorObj) {

            }


            @Override
            public void success(JSONObject jsonObject) {
                try {
                    JSONObject startlocation = jsonObject.getJSONObject("start_location");
                    // The request starts at the sharer's position, so the "start_location" address
                    // here is where the sharer is; it is stored in the public endlocationaddress
                    // field.
                    endlocationaddress = startlocation.getString("compound_address_parents");
                    Distance = jsonObject.getString("distance");
                    Distance = String.valueOf(Double.parseDouble(Distance) / 1000);
                    DecimalFormat df = new DecimalFormat("#.##");

                    Distance = String.valueOf(df.format(Double.parseDouble(Distance)));
                    // Each successful reply feeds the sharer at index sharerIndex and then
                    // requests the next one, so sharers are fetched one at a time in database
                    // order. The chain ends when sharerIndex reaches sharerCount, or at the
                    // first failed request, since error() does not continue it.
                    if (sharerIndex < sharerCount) {
                        // With a distance of "1.53" and the label "• Now", the row shows "1.53 Km"
                        // and "<address> • Now".
                        feedData(Distance + " " + "Km", endlocationaddress + " " + timeLabel);
                        sharerIndex++;
                        // Stop once every sharer has been fed
                        if (sharerIndex < sharerCount) {
                            // The next request is built the same way as the first one in
                            // Update_Bottomsheet_item: from the next sharer's position to this
                            // device's current position in LocationService.mLocation.
                            String sharerLocation = sharingDatas.get(sharerIndex).getLat()+";"+sharingDatas.get(sharerIndex).getLng();
                            String ownLocation = LocationService.mLocation.getLatitude() + ";" + LocationService.mLocation.getLongitude();
                            String nextTimeLabel = "";
                            // The time label for every link is taken from the counter of the entry
                            // at index 0, not from the sharer at sharerIndex: a counter of 0 gives
                            // "• Now", and 4 gives "• 4 minutes ago".
                            if (sharingDatas.get(0).getCounter() == 0) {
                                nextTimeLabel = "\u2022 Now";
                                fetchSharerLiveDataFromServer(sharerLocation, ownLocation, nextTimeLabel);
                            }else{
                                nextTimeLabel = "\u2022 "+sharingDatas.get(0).getCounter()+" minutes ago";
                                fetchSharerLiveDataFromServer(sharerLocation, ownLocation, nextTimeLabel);
                            }
                        }

                    }
                } catch (JSONException err) {
                    err.printStackTrace();

                }
            }


        });
    }

    /**
     * Creates a new live share on the server for this device at the given coordinates. On success
     * it stores the share, announces it, hands the share URL to the platform, starts the push loop
     * and records a timeline entry. Nothing is sent without a connection.
     */
    private void fetchLocationSharingURL(final String user_id, final String device_id, final String access_token, double lat, double lon) {

        if (ConnectionUtils.isInternetConnectionAvailable(getActivity(), true)) {
            try {
                URLManager urlManager = URLManager.getInstance(getActivity());
                // If URLManager throws, the exception is only logged and the request below goes
                // out with whatever URL the static field already holds.
                SERVICE_URL_ADD_SHARE = urlManager.getLiveShare();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // This progress dialog is closed in both onSuccess and onError; the null checks cover
            // the case where creating it returned null.
            mProgressDialog = DialogUtils.createProgressDialog(getActivity(), null, getString(R.string.dialog_please_wait), false, true);
            // Cancels any Volley request still queued under the add-share tag before the new
            // request is made.
            RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ADD_SHARE);

            final Map<String, String> params = new HashMap<>();
            params.put("udid", device_id);
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lon));

            // When logged out, the user ID and token are sent as empty strings; the two button
            // handlers in this class only call this method when the user is logged in.
            if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                params.put("user_id", user_id);
                params.put("access_token", access_token);
            } else {
                params.put("user_id", "");
                params.put("access_token", "");
            }
            final int timeout_msec = 30000;

            NetworkCallsHandler.getInstance(getActivity()).getLiveShareURLToRequestServer(Request.Method.POST, SERVICE_URL_ADD_SHARE, params, timeout_msec, new NetworkCallsProvider.NetworkCallBacks() {

                @Override
                public void onSuccess(String response) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    try {
                        // A reply without "{" is ignored entirely, so no dialog, toast or state
                        // change follows it.
                        if (response.contains("{")) {
                            JSONObject jsonObject = new JSONObject(response);
                            CommonUtilities.log_i("fetchLocationSharingURL", response);

                            String service_status = jsonObject.getString("status");

                            // Status "1" means the share was created. The "share" object must
                            // contain all five keys, or getString/getInt throws and none of the
                            // steps below run.
                            if (service_status.equals("1")) {
                                JSONObject object = jsonObject.getJSONObject("share");
                                String share_id = object.getString("share_id");
                                String expiry = object.getString("expiry");
                                String access_token = object.getString("access_token");
                                String share_url = object.getString("share_url");
                                int poll_time = object.getInt("poll_time");

                                // The token and share ID go into the static fields for the
                                // getters; the share ID is also saved in preferences, where
                                // getFollowerDetails reads it back as "share_id".
                                setTempAccessToken(access_token);
                                setTempShareId(share_id);


                                AppPreferences.getInstance(getActivity()).saveTempSelfShareId(share_id);

                                // Announces the new share within the app through
                                // LocalBroadcastManager, with the token and share ID as extras.
                                Intent intent = new Intent(SEND_FOLLOWER_DATA_BROADCAST);
                                intent.putExtra(SEND_ACCESS_TOKEN, access_token);
                                intent.putExtra(SEND_SHARE_ID, share_id);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                // Only a non-empty URL opens the send intent, turns on the sharing
                                // switch state and may start pushing; an empty URL still saves the
                                // share and adds a timeline entry.
                                if (!share_url.isEmpty()) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.live_location_share));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_url);
                                    startActivity(shareIntent);


                                    AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(true);
                                    // The static flag stops a second tap from starting a second
                                    // push loop while one is already running.
                                    if (!getIsPushingLocation()) {
                                        pushLocationRunnable(user_id, device_id, poll_time, access_token, share_id, expiry);
                                        setIsPushingLocation(true);
                                    }

                                    if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        MyApplication.sendActionEvent("LiveLocation share by registered user", "Live Location_Feature");
                                    } else {
                                        MyApplication.sendActionEvent("LiveLocation share by unregistered user", "Live Location_Feature");
                                    }
                                }

                                // The timeline entry is written for every status "1" reply, using
                                // the share URL and the current timestamp under the
                                // LIVE_LOCATION_SHARE type.
                                String user_id_ = AppPreferences.getInstance(getActivity()).getUserId();
                                int type_ = Timeline.TimelineDataType.LIVE_LOCATION_SHARE.ordinal();
                                String timestamp_ = DateTimeUtils.getCurrentTimeStamp();
                                Timeline timeline_ = new Timeline(user_id_, share_url, type_, timestamp_);
                                MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline_);
                            } else if (service_status.equals("0")) {
                                String error = jsonObject.getString("error");
                                CommonUtilities.toastShort(FacebookSdk.getApplicationContext(), error);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(Exception error) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Loads the followers of the share whose ID is saved in preferences and adds one row for each
     * member and each guest. It then starts one distance request per row and switches between the
     * empty state and the list header. The accessToken argument is not read; the token comes from
     * preferences or from ActivityLocationSharing.
     */
    private void getFollowerDetails(String accessToken, Boolean show) {
        Boolean showToast = show;

        if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {

            try {
                URLManager urlManager = URLManager.getInstance(requireContext());

                SERVICE_URL_GET_FOLLOWERS_DATA = urlManager.getLiveLocationGetFollowers();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The share ID is only logged here; it is sent below even when it is null.
            if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId() != null) {
                CommonUtilities.log_v(getClass().getSimpleName() + " SharerID Follower List", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId());
            }

            RequestManager.getInstance(FacebookSdk.getApplicationContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_GET_FOLLOWERS_DATA);

            final Map<String, String> params = new HashMap<>();
            params.put("udid", DeviceInfo.getDeviceId(FacebookSdk.getApplicationContext()));
            params.put("share_id", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId());

            if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isUserLoggedIn()) {
                params.put("user_id", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getUserId());
                params.put("access_token", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getUserAccessToken());
            } else {
                params.put("user_id", "");
                // A logged-out user authenticates with the temporary token held by
                // ActivityLocationSharing rather than with one from preferences.
                params.put("access_token", ActivityLocationSharing.getTempAccessToken());
            }
            final int timeout_msec = 30000;

            NetworkCallsHandler.getInstance(requireContext()).getLiveShareFollowerData(Request.Method.POST, SERVICE_URL_GET_FOLLOWERS_DATA, params, timeout_msec, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (response.contains("{")) {

                            JSONObject jsonObject = new JSONObject(response);
                            CommonUtilities.log_v("USER DATA", response);

                            String status = jsonObject.getString("status");
                            // On status "1" the reply must contain "members", "guests" and "host",
                            // or getJSONArray/getJSONObject throws and the outer catch hides the
                            // dialog.
                            if (status.equals("1")) {
                                JSONArray member_list = jsonObject.getJSONArray("members");
                                JSONArray guest_list = jsonObject.getJSONArray("guests");
                                JSONObject host = jsonObject.getJSONObject("host");
                                // Stored before any rows are built, because prepareFollowerData
                                // copies sharerid into each LSFollower; onItemDeleteListener later
                                // sends it as the share ID.
                                sharerid = host.getString("share_id");
                                try {
                                    String guest = jsonObject.getString("total_guests");
                                    guestCount = Integer.parseInt(guest);


                                    memberListSize = member_list.length();
                                    guestListSize = guest_list.length();
                                    // The total is the member count plus the parsed "total_guests"
                                    // value: two members and "3" give 5. A non-numeric
                                    // "total_guests" throws NumberFormatException and skips every
                                    // row below.
                                    int total = memberListSize + Integer.parseInt(jsonObject.getString("total_guests"));
                                    String totalText = total + "";
                                    totalCount = Integer.parseInt(totalText);


                                    // Each member brings a name, an image URL, a device ID and a
                                    // position, and becomes a row tagged "member".
                                    for (int i = 0; i < memberListSize; i++) {

                                        JSONObject jComments = member_list.getJSONObject(i);
                                        name = jComments.getString("name");
                                        profileimg = jComments.getString("profile_image_url");
                                        udid = jComments.getString("udid");
                                        lat_string = jComments.getString("lat");
                                        long_string = jComments.getString("lng");
                                        prepareFollowerData(name, "", "", udid, profileimg, lat_string, long_string, "member");

                                    }
                                    // Guest entries carry only a device ID and a position. They
                                    // get no image and the tag "guest", and
                                    // fetchLiveDataFromServer replaces their displayed name.
                                    for (int i = 0; i < guestListSize; i++) {
                                        JSONObject jComments = guest_list.getJSONObject(i);
                                        udid = jComments.getString("udid");
                                        lat_string = jComments.getString("lat");
                                        long_string = jComments.getString("lng");
                                        prepareFollowerData(name, "", "", udid, "", lat_string, long_string, "guest");
                                    }
                                    // Starts one request per row and passes the row's index, so
                                    // the replies, in whatever order they arrive, update the
                                    // matching rows.
                                    for (int i = 0; i < followersList.size(); i++) {
                                        String ownLocation = LocationService.mLocation.getLatitude() + ";" + LocationService.mLocation.getLongitude();
                                        String followerLocation = followersList.get(i).getLat_() + ";" + followersList.get(i).getLng_();
                                        fetchLiveDataFromServer(ownLocation, followerLocation, followersList.get(i).getIsguest(),i);
                                    }
                                    // A total of "0" shows the empty-share image and the share
                                    // button and hides the header; any other total does the
                                    // reverse.
                                    if (totalText.equalsIgnoreCase("0")) {
                                        noshareimg.setVisibility(View.VISIBLE);
                                        btn_share.setVisibility(View.VISIBLE);
                                        sheet_header.setVisibility(View.GONE);

                                    } else {
                                        noshareimg.setVisibility(View.GONE);
                                        btn_share.setVisibility(View.GONE);
                                        sheet_header.setVisibility(View.VISIBLE);

                                    }
                                    mFollowersAdapter.notifyDataSetChanged();
                                } catch (NumberFormatException err) {
                                    err.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                                CommonUtilities.showProgressDialogMain(getActivity(), false);
                            } else if (status.equals("0")) {
                                String error = jsonObject.getString("error");
                                CommonUtilities.showProgressDialogMain(getActivity(), false);
                                if (showToast) {
                                    CommonUtilities.toastLong(FacebookSdk.getApplicationContext(), error);
                                    CommonUtilities.showProgressDialogMain(getActivity(), false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.showProgressDialogMain(getActivity(), false);
                    }
                }

                @Override
                public void onError(Exception error) {
                    CommonUtilities.showProgressDialogMain(getActivity(), false);
                    if (requireActivity() != null) {
                        if (isAdded()) {
                            if (!followersList.isEmpty() || followersList != null) {
                                followersList.clear();
                            }
                        }
                    }
                }
            });
        } else {
            try {
                followersList.clear();
                mFollowersAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Exposes the static marker map to other classes; it is the same map object for every
     * instance.
     */
    public static HashMap<String, TangramLayerLiveLocationMarker> getLocationMarkerHashMap() {
        return locationMarkerHashMap;
    }

    private static String getShareIds() {
        return ShareIds;
    }

    /**
     * Public so other code can seed or replace the comma-joined sharer IDs that
     * pullLocationSharing sends.
     */
    public static void setShareIds(String shareIds) {
        ShareIds = shareIds;
    }

    public static String getTempAccessToken() {
        return tempAccessToken;
    }

    private static void setTempAccessToken(String tempAccessToken) {
        BottomSHeetshareLocation.tempAccessToken = tempAccessToken;
    }

    public static String getTempShareId() {
        return tempShareId;
    }

    private static void setTempShareId(String tempShareId) {
        BottomSHeetshareLocation.tempShareId = tempShareId;
    }

    private static Boolean getIsPushingLocation() {
        return isPushingLocation;
    }

    private static void setIsPushingLocation(Boolean isPushingLocation) {
        BottomSHeetshareLocation.isPushingLocation = isPushingLocation;
    }

    /**
     * Appends one sharer row, then builds a new LSSharerAdapter over the whole list and attaches
     * it, so the list redraws with every row added so far. It also shows the header and hides the
     * empty state and the progress dialog.
     */
    private void prepareUserData(String name, String status, String shareid, String distance, String address, String imgurl) {

        try {
            LSSharer myListData = new LSSharer(name, status, shareid, distance, address, "", imgurl);
            sharersList.add(myListData);
            lsSharerAdapter = new LSSharerAdapter(sharersList, this);
            sharersRecyclerView.setAdapter(lsSharerAdapter);
            lsSharerAdapter.notifyDataSetChanged();
            noshareimg.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            sheet_header.setVisibility(View.VISIBLE);

            CommonUtilities.showProgressDialogMain(getActivity(), false);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Appends one follower row while a connection is available. If the connection drops partway
     * through parsing, the list is cleared instead, so the rows added earlier in that reply are
     * lost.
     */
    private void prepareFollowerData(String name, String status, String shareid, String udid, String profileimg, String latitude, String longitude, String isguest) {
        try {
            if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {
                LSFollower myListData = new LSFollower(name, status, shareid, udid, sharerid, profileimg, latitude, longitude, isguest);
                followersList.add(myListData);
                mFollowersAdapter.notifyDataSetChanged();
                CommonUtilities.showProgressDialogMain(getActivity(), false);
            } else {
                if (!followersList.isEmpty() || followersList != null) {
                    followersList.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Asks the server for the latest position of every sharer in ShareIds. Any sharer whose server
     * position differs from its stored row gets its row updated with that position and a counter
     * of 0. All exceptions are caught and logged, so a failure leaves the database as it was.
     */
    private void pullLocationSharing() {

        CommonUtilities.log_v(ActivityMain.TAG, "Recieved Share ID 3" + " " + ShareIds);
        try {
            if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
                URLManager urlManager = URLManager.getInstance(requireContext());
                SERVICE_URL_PULL = urlManager.getLiveShareGetLocation();
                CommonUtilities.log_v(ActivityMain.TAG, SERVICE_URL_PULL);
                final Map<String, String> params = new HashMap<>();
                params.put("udid", DeviceInfo.getDeviceId(requireContext()));
                // Sent exactly as ShareIds holds it, for example "a,b"; if ShareIds is null, the
                // value put is null.
                params.put("share_ids", getShareIds());

                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    params.put("user_id", AppPreferences.getInstance(requireContext()).getUserId());
                    params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());
                } else {
                    params.put("user_id", "");
                    params.put("access_token", "");
                }

                RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_PULL);


                NetworkCallsHandler.getInstance(getActivity()).pullLiveShareSendLocationURL(Request.Method.POST, SERVICE_URL_PULL, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                    @Override
                    public void onError(Exception error) {
                        // On a failed request the saved users data in preferences is reset to
                        // null.
                        AppPreferences.getInstance(requireContext()).saveUsersData(null);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (response.contains("{")) {

                                JSONObject jsonObject = new JSONObject(response);
                                CommonUtilities.log_v(ActivityMain.TAG + " :: PULL LOCATION", response);
                                String status = jsonObject.getString("status");
                                // The "data" value is parsed as a JSON object keyed by sharer ID,
                                // with "lat" and "lng" under each key.
                                if (status.equals("1")) {
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonObjectData = new JSONObject(data);

                                    for (LiveLocationSharingData liveLocationSharingData : sharingDatas) {

                                        try {

                                            // A sharer whose ID is missing from the reply throws
                                            // here; the inner catch skips only that sharer, and
                                            // the loop moves on.
                                            String sharerData = jsonObjectData.getString(liveLocationSharingData.getSharerId());


                                            JSONObject obj = new JSONObject(sharerData);
                                            String lat = obj.getString("lat");
                                            String lng = obj.getString("lng");

                                            double xCord_old, yCord_old;
                                            // lngLat_old is taken from the server reply, with
                                            // longitude first, and only while it is null. It is
                                            // cleared again after an update, so the next changed
                                            // sharer starts fresh.
                                            if (lngLat_old == null) {
                                                xCord_old = Double.parseDouble(lng);
                                                yCord_old = Double.parseDouble(lat);
                                                lngLat_old = new LngLat(xCord_old, yCord_old);
                                            }

                                            // lngLat_new is built from the row stored in the
                                            // database, with longitude as x and latitude as y,
                                            // matching the order used for lngLat_old.
                                            lngLat_new = new LngLat(Double.parseDouble(liveLocationSharingData.getLng()), Double.parseDouble(liveLocationSharingData.getLat()));
                                            //check for same old & new Coordinate

                                            for (int ii = 0; ii < sharingDatas.size(); ii++) {
                                                if (liveLocationSharingData.getSharerId().equals(sharingDatas.get(ii).getSharerId())) {

                                                    if (lngLat_old.equals(lngLat_new)) {
                                                        // Position unchanged, nothing to update
                                                    } else {
                                                        // On a change the row is rewritten with the server's
                                                        // coordinates and a counter of 0, which makes the
                                                        // next poll label it "• Now".
                                                        counter = 0;
                                                        MyApplication.getInstance().getDatabaseHandler()
                                                                .updateLiveLocationSharingData(liveLocationSharingData.getSharerId(),
                                                                        updateNameAndIsExpired(liveLocationSharingData.getSharerName(),
                                                                                liveLocationSharingData.getIsExpired(), lat, lng, counter));
                                                        lngLat_old = null;
                                                    }
                                                }
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the column values for a sharer row update. Latitude goes to "y" and longitude to "x",
     * so callers must pass the coordinates in that order.
     */
    private ContentValues updateNameAndIsExpired(String newName, String isExpired, String latitude, String longitude, int counter) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", newName);
        initialValues.put("is_expired", isExpired);
        initialValues.put("y", latitude);
        initialValues.put("x", longitude);
        initialValues.put("COL_Counter", counter);
        return initialValues;
    }

    /**
     * Posts this device's position for the given share, first after one second and then once a
     * minute while the static push flag is set. The position is read from
     * LocationService.mLocation at each run, not from the values at the time the loop started.
     */
    private void pushLocationRunnable(final String user_id, final String device_id, int poll_time, String access_token, String share_id, String expiry) {

        try {
            PostPushLocationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {
                        try {
                            URLManager urlManager = URLManager.getInstance(FacebookSdk.getApplicationContext());
                            SERVICE_URL_SEND_LOCATION = urlManager.getLiveShareSendLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        final Map<String, String> params = new HashMap<>();
                        params.put("udid", device_id);
                        params.put("share_id", share_id);
                        // Reads LocationService.mLocation at send time, so each push carries the
                        // position from that moment.
                        params.put("lat", String.valueOf(LocationService.mLocation.getLatitude()));
                        params.put("lng", String.valueOf(LocationService.mLocation.getLongitude()));

                        // A logged-in user sends the current token from preferences; a logged-out
                        // user sends the share token passed in when the loop started.
                        if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isUserLoggedIn()) {
                            params.put("user_id", user_id);
                            params.put("access_token", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getUserAccessToken());
                        } else {
                            params.put("access_token", access_token);
                            params.put("user_id", "");
                        }

                        final int timeout_msec = 30000;

                        // Cancels any Volley request still queued under the send-location tag
                        // before the new push is made.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_SEND_LOCATION);

                        NetworkCallsHandler.getInstance(getActivity()).getLiveShareSendLocationURLToRequestServer(Request.Method.POST, SERVICE_URL_SEND_LOCATION, params, timeout_msec, new NetworkCallsProvider.NetworkCallBacks() {

                            @Override
                            public void onSuccess(String response) {
                                CommonUtilities.log_i("pushLocation :: ", response);
                                try {
                                    if (response.contains("{")) {
                                        JSONObject jsonobject = new JSONObject(response);
                                        String status = jsonobject.getString("status");
                                        // Status "0" ends the share on this side: the sharing
                                        // switch state is turned off, the push flag is cleared and
                                        // the follower info is cleared. Other statuses leave the
                                        // loop running.
                                        if (status.equals("0")) {
                                            String error = jsonobject.getString("error");

                                            AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                            setIsPushingLocation(false);
                                            FragmentLSFollowerInfo.clearData();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                    setIsPushingLocation(false);
                                    FragmentLSFollowerInfo.clearData();
                                }
                            }

                            @Override
                            public void onError(Exception error) {
                                AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                setIsPushingLocation(false);
                                FragmentLSFollowerInfo.clearData();
                                CommonUtilities.log_v(getClass().getSimpleName() + " VolleyError: ", "" + error);
                            }
                        });
                    }

                    // The flag is read only after the request has been sent, so a run already
                    // posted when a failure clears the flag still sends once and then stops
                    // reposting.
                    if (getIsPushingLocation()) {
                        PostPushLocationHandler.postDelayed(this, 1 * 60 * 1000);
                    }
                }
            }, 1 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the poll loop for the sharer list, first after one second and then every minute until
     * stopHandlerCheck is set. Each run reloads the sharers from the database, starts the sharer
     * chain at the first sharer and resets the chain state.
     */
    public void Update_Bottomsheet_item() {

        try {

            final Runnable r = new Runnable() {
                public void run() {
                    DatabaseHandler mDatabaseHandler = MyApplication.getInstance().getDatabaseHandler();
                    // Replaces sharingDatas with a fresh read on every run, so rows deleted or
                    // updated since the last run are reflected in the chain.
                    sharingDatas = mDatabaseHandler.getLiveLocationSharingData();


                    try {
                        // Only the first sharer is requested here, from the sharer's "lat;lng" to
                        // this device's. fetchSharerLiveDataFromServer walks the rest.
                        if (sharingDatas != null && sharingDatas.size() > 0) {
                            sharerCount = sharingDatas.size();
                            String sharerLocation = sharingDatas.get(0).getLat()+";"+sharingDatas.get(0).getLng();
                            String ownLocation = LocationService.mLocation.getLatitude() + ";" + LocationService.mLocation.getLongitude();
                            String timeLabel = "";
                            if (sharingDatas.get(0).getCounter() == 0) {
                                timeLabel = "\u2022 Now";
                                fetchSharerLiveDataFromServer(sharerLocation, ownLocation, timeLabel);
                            }else{
                                timeLabel = "\u2022 "+sharingDatas.get(0).getCounter()+" minutes ago";
                                fetchSharerLiveDataFromServer(sharerLocation, ownLocation, timeLabel);
                            }


                        } else {
                            // With no sharers the stop flag is set, so this run is the last one.
                            setStopHandlerCheck(true);
                        }
                        // The index reset and list clear run right after the first request is
                        // issued; they prepare the chain state that the reply will use.
                        sharerIndex = 0;
                        sharersList.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The stop flag is checked after each run, so setting it (for example in
                    // onDismiss) lets the current run finish but prevents the next one.
                    if (getStopHandlerCheck() == false) {
                        pullLocationHandler.postDelayed(this, 1 * 60 * 1000); // One Minute
                    }
                }
            };

            // Start the initial runnable task by posting through the handler
            pullLocationHandler.postDelayed(r, 1 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes expired sharers from the database and joins the IDs of the rest into ShareIds. It
     * then pulls their latest positions once, unless polling has been stopped.
     */
    public void startLocationSharing() {

        DatabaseHandler mDatabaseHandler = DatabaseHandler.getInstance(requireContext());

        // The flag is only cleared here and is not read anywhere else in this class.
        if (isZoomLevelChecked) {
            isZoomLevelChecked = false;
        }


        for (LiveLocationSharingData data : mDatabaseHandler.getLiveLocationSharingData()) {

            CommonUtilities.log_v(ActivityMain.TAG + " All DataSharer", data.getSharerId() + " " + data.getSharerName() + " " + data.getIsExpired() + " " + data.getExpiry() + " " + data.getImageUrl() + " " + data.getIsSelected());

            // Expiry is read as a number of seconds and compared with the current time in seconds:
            // an expiry 600 s in the future leaves 600 and keeps the sharer, while 0 or less
            // deletes it.
            long timeExpiry = Long.parseLong(data.getExpiry()) - (System.currentTimeMillis() / 1000L);
            if (timeExpiry > 0) {
                CommonUtilities.log_v(ActivityMain.TAG + " Not Expired DataSharers", data.getSharerId() + " " + data.getSharerName() + " " + data.getIsExpired() + " " + data.getExpiry() + " " + data.getImageUrl() + " " + data.getIsSelected());

                // An ID is appended only when the current string does not already contain it: "a",
                // then "b", then "a" gives "a,b".
                if (ShareIds != null) {
                    if (!ShareIds.contains(data.getSharerId())) {
                        ShareIds = ShareIds + "," + data.getSharerId();
                    }
                } else {
                    ShareIds = data.getSharerId();
                }

                setShareIds(ShareIds);
            } else {
                // Expired rows are removed from the database but are not taken out of ShareIds.
                mDatabaseHandler.deleteLiveLocationSharerData(data.getSharerId());
            }
        }

        // Pulls only when at least one sharer has been recorded and polling has not been stopped.
        if (getShareIds() != null) {
            CommonUtilities.log_v(ActivityMain.TAG + " SharerIdsAll", getShareIds());
            if (getStopHandlerCheck() == false) {
                pullLocationSharing();
            }
        }

    }

    private void setFollowersRecyclerView(RecyclerView followersRecyclerView) {
        this.followersRecyclerView = followersRecyclerView;
    }

    private Boolean getStopHandlerCheck() {
        return stopHandlerCheck;
    }

    private void setStopHandlerCheck(Boolean stopHandlerCheck) {
        this.stopHandlerCheck = stopHandlerCheck;
    }


    private void setSharersRecyclerView(RecyclerView sharersRecyclerView) {
        this.sharersRecyclerView = sharersRecyclerView;
    }

    /**
     * Builds the sheet. It binds the views, registers the broadcast receiver, wires both share
     * buttons, starts the sharer poll and the follower load, then attaches adapters, dividers and
     * animators to both lists. The progress dialog shown here is hidden by the network callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.share_sheet, container, false);
        CommonUtilities.showProgressDialogMain(getActivity(), true);
        noshareimg = (ImageView) view.findViewById(R.id.noshareimg);
        sheet_header = (RelativeLayout) view.findViewById(R.id.sheet_header);
        btn_share = (Button) view.findViewById(R.id.btn_share);
        followersRecyclerView = (RecyclerView) view.findViewById(R.id.follower_list_view);
        add = (ImageView) view.findViewById(com.facebook.R.id.add);
        // The header stays hidden until a follower total above zero or a sharer row arrives.
        sheet_header.setVisibility(View.GONE);
        sharersRecyclerView = (RecyclerView) view.findViewById(R.id.sharer_list_view);

        // Registered on the application context with LocalBroadcastManager, matching the action
        // that fetchLocationSharingURL broadcasts.
        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(SEND_FOLLOWER_DATA_BROADCAST));


        // Logs the tap to analytics. A logged-out user gets the sign-in dialog with a transparent
        // window background. A logged-in user with a known location gets a new share request;
        // without a location the tap does nothing more.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                JSONObject properties = new JSONObject();
                try {
                    properties.put("Button_Sharelocation", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Location Sharing", properties);


                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                    Dialog  dialog = new Signin_dialog(getActivity());

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                else {
                    if (LocationService.mLocation != null) {
                        fetchLocationSharingURL(
                                AppPreferences.getInstance(getContext()).getUserId(),
                                DeviceInfo.getDeviceId(getContext()),
                                AppPreferences.getInstance(getContext()).getUserAccessToken(),
                                LocationService.mLocation.getLatitude(),
                                LocationService.mLocation.getLongitude());
                    }
                }
            }
        });

        // Behaves exactly like the share button, with a different analytics property name.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject properties = new JSONObject();
                try {
                    properties.put("Button_LocationAddpeople", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Location Sharing", properties);

                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                    Dialog  dialog = new Signin_dialog(getActivity());

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                else {
                    if (LocationService.mLocation != null) {
                        fetchLocationSharingURL(
                                AppPreferences.getInstance(getContext()).getUserId(),
                                DeviceInfo.getDeviceId(getContext()),
                                AppPreferences.getInstance(getContext()).getUserAccessToken(),
                                LocationService.mLocation.getLatitude(),
                                LocationService.mLocation.getLongitude());
                    }
                }
            }
        });


        // The sharer poll starts before the adapters are created below; its first run is posted
        // one second later.
        startPullLocationSharing();

        // The stored token is passed in, but getFollowerDetails chooses its own token, so this
        // argument has no effect on the request.
        getFollowerDetails(ActivityLocationSharing.getTempAccessToken(), false);
        mFollowersAdapter = new LSFollowersAdapter(followersList, this);
        lsSharerAdapter = new LSSharerAdapter(sharersList, this);
        sharersRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        sharersRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration_ = new DividerItemDecoration(FacebookSdk.getApplicationContext(),
                DividerItemDecoration.VERTICAL);
        sharersRecyclerView.addItemDecoration(dividerItemDecoration_);
        RecyclerView.ItemAnimator itemAnimator_ = new DefaultItemAnimator();
        sharersRecyclerView.setItemAnimator(itemAnimator_);
        sharersRecyclerView.setAdapter(lsSharerAdapter);
        setSharersRecyclerView(sharersRecyclerView);

        followersRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        followersRecyclerView.setLayoutManager(mLayoutManager2);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(FacebookSdk.getApplicationContext(),
                DividerItemDecoration.VERTICAL);

        followersRecyclerView.addItemDecoration(dividerItemDecoration);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        followersRecyclerView.setItemAnimator(itemAnimator);
        followersRecyclerView.setAdapter(mFollowersAdapter);
        setFollowersRecyclerView(followersRecyclerView);
        // Each list also gets a horizontal divider on top of the vertical one added above.
        followersRecyclerView.addItemDecoration(
                new DividerItemDecoration(FacebookSdk.getApplicationContext(), DividerItemDecoration.HORIZONTAL));
        sharersRecyclerView.addItemDecoration(
                new DividerItemDecoration(FacebookSdk.getApplicationContext(), DividerItemDecoration.HORIZONTAL));
        return view;

    }

    /**
     * Stops the sharer poll from repeating and, on dismissal, restores the map screen's menu icon
     * and hides its back icon. It then logs the exit to analytics. If the map fragment cannot be
     * found or cast, the exception is swallowed and only the analytics event is sent.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        try {
            // Only the poll loop is stopped here; the push loop keeps running as long as the
            // static push flag is set.
            setStopHandlerCheck(true);

            FragmentMap navigator = (FragmentMap) ActivityMain.getUserActivityNavigator()
                    .getMyFragmentNavigator()
                    .getFragmentForTag(FragmentMap.TAG);

            navigator.iv_back_loc.setVisibility(View.GONE);
            navigator.iv_menu_icon.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("Tap_Locationsharing_Exit", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentMap.mMixpanel.track("Location Sharing", properties);

    }

    /**
     * Deletes sharer rows whose expired flag is the string "true", then starts the poll loop. The
     * list held in sharingDatas still contains the deleted rows, but the loop reloads it from the
     * database before using it.
     */
    public void startPullLocationSharing() {

        sharingDatas = MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData();
        try {
            for (LiveLocationSharingData data : sharingDatas) {
                if (data.getIsExpired() != null) {
                    if (data.getIsExpired().equals("true")) {
                        MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(data.getSharerId());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null list sets the stop flag instead of starting the poll loop.
        if (sharingDatas != null) {
            Update_Bottomsheet_item();
        } else {
            setStopHandlerCheck(true);
        }
    }

    /**
     * Called when a sharer row is tapped. It deletes that sharer from the database, removes its
     * marker from the map and closes the sheet.
     */
    @Override
    public void onItemClickListener(LSSharer info) {
        MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(info.getSharerId());

        // The marker is looked up in LiveLocationSharingManager's map, not in this class's
        // locationMarkerHashMap.
        TangramLayerLiveLocationMarker liveLocationMarker = LiveLocationSharingManager.getLocationMarkerHashMap().get(info.getSharerId());
        liveLocationMarker.removeCurrentLocationMarkerFromLayer();
        dismiss();
    }

    /**
     * Called when a follower row is deleted. It logs the unlink to analytics and asks the server
     * to remove that follower's device from the share stored on the row.
     */
    @Override
    public void onItemDeleteListener(LSFollower followerInfo) {

        JSONObject properties = new JSONObject();
        try {
            properties.put("Button_LocationUnlink", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentMap.mMixpanel.track("Location Sharing", properties);
        deleteLiveDataFromServer(followerInfo.getUdid(), followerInfo.getSharerId());
    }
}
