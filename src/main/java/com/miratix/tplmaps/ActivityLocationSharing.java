/*
 * Runs the screen that shares the device's live position with followers and shows two tabs of
 * follower and sharer details. The floating button asks the server for a new share. On success,
 * the share id and token are saved and broadcast to the tabs, and the user is offered a link to
 * send. Confirming starts a repeating Handler loop that posts LocationService's latest fix every
 * poll_time seconds. The loop runs until the toolbar switch is unchecked, the server refuses, or
 * the network is gone. Static fields (the switch, the temporary token and share id, and the push
 * flag) are shared between these callbacks and outlive any one activity instance.
 */
package com.miratix.tplmaps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.dialogs.Signin_dialog;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Timeline;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceInfo;
import lordario.utils.DialogUtils;

/**
 * Activity to share live current latitude and longitude to followers
 */
public class ActivityLocationSharing extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, FragmentLSFollowerInfo.OnFragmentInteractionListener, FragmentLSSharerInfo.OnFragmentInteractionListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * Request code matched in onActivityResult to read back a picked contact.
     */
    private static final int PICK_CONTACT = 1000;
    /**
     * Action of the local broadcast that carries the new share's token and id. A receiver must
     * register for this exact string to get them.
     */
    private static final String SEND_FOLLOWER_DATA_BROADCAST = "send_follower_data";
    /**
     * Tag passed to cancelAll before each add-share request so that queued requests carrying it
     * are dropped.
     */
    private static final String SERVICE_REQ_TAG_ADD_SHARE = "request_server_add_share";
    /**
     * Tag cancelled before every tick of the push loop.
     */
    private static final String SERVICE_REQ_TAG_SEND_LOCATION = "request_server_send_location";
    /**
     * Tag cancelled before each stop-sharing request.
     */
    private static final String SERVICE_REQ_TAG_STOP_SEND_LOCATION = "request_server_stop_send_location";
    /**
     * Extra key under which the share's access token travels in the broadcast.
     */
    private static final String SEND_ACCESS_TOKEN = "send_access_token";
    /**
     * Extra key under which the share id travels in the broadcast. A receiver must use this exact
     * string.
     */
    private static final String SEND_SHARE_ID = "send_share _id";
    /**
     * Looked up from URLManager just before each add-share request. It keeps its previous value,
     * or null, if the lookup throws.
     */
    private static String SERVICE_URL_ADD_SHARE = null;
    /**
     * Refreshed from URLManager on every tick of the push loop.
     */
    private static String SERVICE_URL_SEND_LOCATION = null;
    /**
     * Refreshed from URLManager before each stop request.
     */
    private static String SERVICE_URL_STOP_SEND_LOCATION = null;
    /**
     * Static, so callbacks from an older instance reach the newest switch. It is assigned in
     * onCreateOptionsMenu and is null before the menu is first built.
     */
    private static SwitchCompat swLocationSharing;
    /**
     * Share token kept for logged-out users. It is set only when the user confirms a share and is
     * read by stopLocationSharing.
     */
    private static String tempAccessToken;
    /**
     * Share id set on confirmation. It identifies which share stopLocationSharing asks the server
     * to end.
     */
    private static String tempShareId;
    private static Boolean isPushingLocation = false;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Filled from the picked contact in onActivityResult.
     */
    private String number = null;
    private String name = null;
    /**
     * Progress dialog for the add-share request. Both network callbacks dismiss it.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Supplies the two tab fragments to the ViewPager.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Method invokes the web service to add the Live location sharing.
     *
     * @param pUserId        - the user id
     * @param pUdid          - the udid of device
     * @param pAccessToken   the access token
     * @param pCurrentLat    - the current latitude
     * @param pCurrentLongit - the current longitude
     */
    private void fetchLocationSharingURL(final String pUserId, final String pUdid, final String pAccessToken, double pCurrentLat, double pCurrentLongit) {

        // Without a connection the method returns before any dialog or request, so the user sees
        // no progress indicator.
        if (!ConnectionUtils.isInternetConnectionAvailable(ActivityLocationSharing.this, true)) return;

        try {
            // If the lookup throws, only the stack trace is printed and the request goes to
            // whatever URL the static field held before, which is null on the first call.
            SERVICE_URL_ADD_SHARE = URLManager.getInstance(ActivityLocationSharing.this).getLiveShare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a field so the success and error callbacks below can dismiss it.
        mProgressDialog = DialogUtils.createProgressDialog(ActivityLocationSharing.this, null, getString(R.string.dialog_please_wait), false, true);

        // Tag used to cancel the request
        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ADD_SHARE);

        // Form fields of the POST. Every key is always present, even when its value is empty.
        Map<String, String> datas = new HashMap<>();

        datas.put("udid", pUdid);
        // String.valueOf on a double gives plain digits for ordinary values, for example 24.8607
        // gives "24.8607". Magnitudes below 0.001 switch to scientific form, for example 0.0001
        // gives "1.0E-4".
        datas.put("lat", String.valueOf(pCurrentLat));
        datas.put("lng", String.valueOf(pCurrentLongit));

        // Logged-out users send empty user_id and access_token, so the server still receives both
        // keys.
        if (AppPreferences.getInstance(this).isUserLoggedIn()) {
            datas.put("user_id", pUserId);
            datas.put("access_token", pAccessToken);
        } else {
            datas.put("user_id", "");
            datas.put("access_token", "");
        }

        // POST with a timeout of 30 * 1000 = 30,000 ms.
        NetworkCallsHandler.getInstance(this).getLiveShareURLToRequestServer(Request.Method.POST, SERVICE_URL_ADD_SHARE, datas, 30 * 1000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so the dialog goes away even if the body turns out to
                // be malformed.
                if (mProgressDialog != null) mProgressDialog.dismiss();

                try {
                    // A body without "{" is ignored without any message. Malformed JSON is caught
                    // below.
                    if (response.contains("{")) {
                        JSONObject jsonObject = new JSONObject(response);
                        CommonUtilities.log_i("fetchLocationSharingURL", response);
                        String status = jsonObject.getString("status");

                        // Status "1" is success and "0" carries an error text. Any other value
                        // leaves the screen unchanged.
                        if (status.equals("1")) {

                            JSONObject share_info = jsonObject.getJSONObject("share");

                            final String share_id = share_info.getString("share_id");
                            final String expiry = share_info.getString("expiry");
                            final String access_token = share_info.getString("access_token");
                            final String share_url = share_info.getString("share_url");
                            // poll_time is taken as seconds; pushLocation multiplies it by 1000
                            // for the Handler delay.
                            final int poll_time = share_info.getInt("poll_time");

                            // Saved to preferences at once, before the user answers the share
                            // dialog below.
                            AppPreferences.getInstance(ActivityLocationSharing.this).saveTempSelfShareId(share_id);

                            //broadcast to fragment location sharing
                            Intent intent = new Intent(SEND_FOLLOWER_DATA_BROADCAST);
                            intent.putExtra(SEND_ACCESS_TOKEN, access_token);
                            intent.putExtra(SEND_SHARE_ID, share_id);
                            // LocalBroadcastManager delivers only inside this process, to
                            // receivers registered for SEND_FOLLOWER_DATA_BROADCAST.
                            LocalBroadcastManager.getInstance(ActivityLocationSharing.this).sendBroadcast(intent);

                            // With an empty share_url no dialog is shown, so no push loop starts,
                            // yet the timeline entry below is still written.
                            if (!share_url.isEmpty()) {
                                DialogUtils.createAlertDialog(ActivityLocationSharing.this,
                                        0,
                                        getString(R.string.share),
                                        getString(R.string.do_you_want_to_share) + "(" + share_url + ") " + getString(R.string.question_mark),
                                        false,
                                        true,
                                        new String[]{getString(R.string.ok), getString(R.string.cancel)},
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // which is DialogInterface.BUTTON_POSITIVE for OK
                                                // and BUTTON_NEGATIVE for Cancel. Any other value
                                                // does nothing.
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        // Stored only on OK. stopLocationSharing later uses
                                                        // these values to end this exact share for a
                                                        // logged-out user.
                                                        setTempAccessToken(access_token);
                                                        setTempShareId(share_id);
                                                        Intent sendIntent = new Intent();
                                                        sendIntent.setAction(Intent.ACTION_SEND);
                                                        sendIntent.setType("text/plain");
                                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.live_location_share));
                                                        sendIntent.putExtra(Intent.EXTRA_TEXT, share_url);

                                                        // Hands the link as plain text to whatever app the
                                                        // user picks to send it.
                                                        startActivity(sendIntent);

                                                        // setChecked fires onCheckedChanged when the state
                                                        // actually changes. Turning it on there only saves
                                                        // the switch state as true.
                                                        getSwLocationSharing().setChecked(true);
                                                        getSwLocationSharing().setEnabled(true);

                                                        AppPreferences.getInstance(ActivityLocationSharing.this).saveLocationSharingSwitchState(true);

                                                        CommonUtilities.toastShort(getApplicationContext(), getString(R.string.location_sharing_started));


                                                        // isPushingLocation is static, so only one push loop
                                                        // runs per process, even if the share is confirmed
                                                        // again or the activity is recreated. Switching
                                                        // sharing off and the end of the loop reset it.
                                                        if (!getIsPushingLocation()) {

                                                            getSwLocationSharing().setChecked(true);
                                                            getSwLocationSharing().setEnabled(true);

                                                            // First tick runs 1000 ms later on this thread, so
                                                            // setting the flag right after scheduling still
                                                            // happens before any tick.
                                                            pushLocation(pUserId, pUdid, poll_time, access_token, share_id, expiry);

                                                            setIsPushingLocation(true);
                                                        }

                                                        // Separate analytics events count shares by
                                                        // logged-in and logged-out users.
                                                        if (AppPreferences.getInstance(ActivityLocationSharing.this).isUserLoggedIn()) {
                                                            MyApplication.sendActionEvent("LiveLocation share by registered user", "Live Location_Feature");
                                                        } else {
                                                            MyApplication.sendActionEvent("LiveLocation share by unregistered user", "Live Location_Feature");

                                                        }

                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If the switch was checked, setChecked(false) fires
                                                        // onCheckedChanged, which also sends a stop request
                                                        // for the share id held in tempShareId.
                                                        AppPreferences.getInstance(getApplicationContext()).saveLocationSharingSwitchState(false);
                                                        getSwLocationSharing().setChecked(false);
                                                        // The switch stays disabled until a later share is
                                                        // confirmed or the menu is rebuilt with a saved true
                                                        // state.
                                                        getSwLocationSharing().setEnabled(false);
                                                        break;
                                                }
                                            }
                                        });
                            }

                            // Runs on every status "1", immediately and whether or not the user
                            // later confirms the dialog.
                            final String user_id = AppPreferences.getInstance(ActivityLocationSharing.this).getUserId();
                            // The type is stored as the enum's ordinal, so reordering
                            // TimelineDataType changes how existing rows are read.
                            final int type = Timeline.TimelineDataType.LIVE_LOCATION_SHARE.ordinal();
                            final String timeStamp = DateTimeUtils.getCurrentTimeStamp();

                            MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(user_id, share_url, type, timeStamp));

                        } else if (status.equals("0")) {

                            // The server's error text is shown to the user as is.
                            final String error = jsonObject.getString("error");
                            CommonUtilities.toastShort(getApplicationContext(), error);
                        }
                    }

                } catch (JSONException e) {
                    // Only printed. The progress dialog was already dismissed above.
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Exception e) {
                // A network failure only closes the progress dialog; no message is shown and no
                // state changes.
                if (mProgressDialog != null) mProgressDialog.dismiss();
            }
        });
    }

    /**
     * The flag is static, so every instance of this activity reads the same value.
     */
    private static Boolean getIsPushingLocation() {
        return isPushingLocation;
    }

    /**
     * Builds the live share URL with the follower details as query parameters.
     */
    private String getLiveShareURLToRequestServer(String userId, String udid, String accessToken, String followerEmail, String followerPhone, double mCurrentLat, double mCurrentLongit) {
        String liveShare = URLManager.getInstance(this).getLiveShare();

        followerPhone = followerPhone.replace(" ", "");

        try {
            if (AppPreferences.getInstance(this).isUserLoggedIn()) {
                liveShare = liveShare + "?user_id=" + userId +
                        "&udid=" + udid +
                        "&access_token=" + accessToken +
                        "&follower_email=" + followerEmail +
                        "&follower_phone=" + followerPhone +
                        "&lat=" + mCurrentLat +
                        "&lng=" + mCurrentLongit;
            } else {
                liveShare = liveShare + "?user_id=" +
                        "&udid=" + udid +
                        "&access_token=" +
                        "&follower_email=" + followerEmail +
                        "&follower_phone=" + followerPhone +
                        "&lat=" + mCurrentLat +
                        "&lng=" + mCurrentLongit;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveShare;
    }

    /**
     * Public and static, so other classes can read the switch. It returns null until
     * onCreateOptionsMenu has run once.
     */
    public static SwitchCompat getSwLocationSharing() {
        return swLocationSharing;
    }

    /**
     * Token of the last share confirmed in this process, or null if none was confirmed.
     */
    public static String getTempAccessToken() {
        return tempAccessToken;
    }

    /**
     * Id of the last share confirmed in this process, or null if none was confirmed.
     */
    public static String getTempShareId() {
        return tempShareId;
    }

    /**
     * Method to initialize the view and it hierarchy
     */
    private void init() {
        // The toolbar becomes the action bar, so the options menu and its switch appear in it.
        final Toolbar mToolbar = findViewById(R.id.toolbar_location_sharing);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.location_sharing));
            // The Up arrow is handled in onOptionsItemSelected through onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The adapter reports two pages: follower info at position 0 and sharer info at position
        // 1.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);

        // Tabs take their labels from the adapter's getPageTitle and stay in sync with swipes.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button is one way to request a new share.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user gets the sign-in dialog and no request is sent.
                if (!AppPreferences.getInstance(ActivityLocationSharing.this).isUserLoggedIn()) {
                    Dialog dialog = new Signin_dialog(ActivityLocationSharing.this);
                    // A transparent window background leaves only the dialog layout's own
                    // background visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                } else if (LocationService.mLocation != null) {
                    fetchLocationSharingURL(AppPreferences.getInstance(getBaseContext()).getUserId(), DeviceInfo.getDeviceId(getBaseContext()), AppPreferences.getInstance(getBaseContext()).getUserAccessToken(), LocationService.mLocation.getLatitude(), LocationService.mLocation.getLongitude());
                }
            }
        });

        // When the screen opens offline, the sharer tab's static data is cleared.
        if (!ConnectionUtils.isInternetConnectionAvailable(getApplicationContext(), true)) {
            FragmentLSSharerInfo.clearData();
        }
    }

    /**
     * Method invokes the web service to push the current latitude and longitude to the live location sharing server
     *
     * @param userId      - the user id
     * @param udid        - the udid of the device
     * @param pollingTime - the polling time
     * @param accessToken - the access token
     * @param shareId     - the share id
     */
    private void pushLocation(final String userId, final String udid, int pollingTime, final String accessToken, final String shareId, final String expiry) {
        // A Handler built with no arguments uses the calling thread's Looper. It is called from a
        // dialog click on the main thread, so every tick runs on the main thread and may touch
        // views.
        Handler handler = new Handler();
        try {
            // The Runnable reposts itself through this, forming the loop; each tick sends one
            // position.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When a tick finds no connection, the loop ends without reposting. It clears
                    // the flag so a later confirmation can start a fresh loop.
                    if (ConnectionUtils.isInternetConnectionAvailable(getApplicationContext(), true)) {
                        try {
                            // The URL is looked up again on every tick.
                            SERVICE_URL_SEND_LOCATION = URLManager.getInstance(ActivityLocationSharing.this.getApplicationContext()).getLiveShareSendLocation();
                            getClass().getSimpleName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Map<String, String> datas = new HashMap<>();

                        datas.put("udid", udid);
                        datas.put("share_id", shareId);
                        // The position is read fresh from LocationService.mLocation on each tick,
                        // so followers get the latest fix.
                        datas.put("lat", String.valueOf(LocationService.mLocation.getLatitude()));
                        datas.put("lng", String.valueOf(LocationService.mLocation.getLongitude()));

                        // A logged-in user sends the user token stored in preferences, re-read
                        // each tick. A logged-out user sends the share's own token.
                        if (AppPreferences.getInstance(ActivityLocationSharing.this.getApplicationContext()).isUserLoggedIn()) {
                            datas.put("user_id", userId);
                            datas.put("access_token", AppPreferences.getInstance(ActivityLocationSharing.this.getApplicationContext()).getUserAccessToken());
                        } else {
                            datas.put("access_token", accessToken);
                            datas.put("user_id", "");
                        }

                        // Tag used to cancel the request
                        RequestManager.getInstance(ActivityLocationSharing.this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_SEND_LOCATION);

                        // Each push has a 30,000 ms timeout.
                        NetworkCallsHandler.getInstance(ActivityLocationSharing.this).getLiveShareSendLocationURLToRequestServer(Request.Method.POST, SERVICE_URL_SEND_LOCATION, datas, 30 * 1000, new NetworkCallsProvider.NetworkCallBacks() {
                            @Override
                            public void onSuccess(String response) {

                                // This value stays false, so every failure branch below uses it to
                                // turn sharing off.
                                Boolean CAN_SENT_LOCATION = false;

                                CommonUtilities.log_i("pushLocation", response);

                                try {
                                    if (response.contains("{")) {

                                        JSONObject jsonObject = new JSONObject(response);

                                        String status = jsonObject.getString("status");

                                        // Status "0" means the server refused the push. Unchecking
                                        // the switch fires onCheckedChanged, which also asks the
                                        // server to stop the share.
                                        if (status.equals("0")) {
                                            final String error = jsonObject.getString("error");
                                            CommonUtilities.toastShort(getApplicationContext(), error);
                                            getSwLocationSharing().setChecked(CAN_SENT_LOCATION);
                                            getSwLocationSharing().setEnabled(CAN_SENT_LOCATION);

                                            // Saving false means the next onCreateOptionsMenu
                                            // shows the switch off and disabled.
                                            AppPreferences.getInstance(ActivityLocationSharing.this).saveLocationSharingSwitchState(CAN_SENT_LOCATION);

                                            setIsPushingLocation(CAN_SENT_LOCATION);

                                            // Clears the follower tab's static data so it no
                                            // longer shows the ended share.
                                            FragmentLSFollowerInfo.clearData();

                                        }

                                    }
                                } catch (JSONException e) {
                                    // An unparsable body is treated like a refusal and turns
                                    // sharing off the same way.
                                    e.printStackTrace();

                                    getSwLocationSharing().setChecked(CAN_SENT_LOCATION);
                                    getSwLocationSharing().setEnabled(CAN_SENT_LOCATION);

                                    AppPreferences.getInstance(ActivityLocationSharing.this).saveLocationSharingSwitchState(CAN_SENT_LOCATION);

                                    setIsPushingLocation(CAN_SENT_LOCATION);

                                    FragmentLSFollowerInfo.clearData();

                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // A network error ends sharing the same way: switch off and
                                // disabled, state saved, flag cleared, follower data cleared.
                                getSwLocationSharing().setChecked(false);
                                getSwLocationSharing().setEnabled(false);

                                AppPreferences.getInstance(ActivityLocationSharing.this).saveLocationSharingSwitchState(false);

                                setIsPushingLocation(false);

                                FragmentLSFollowerInfo.clearData();

                                // Logs the failure with the callback's class name.
                                CommonUtilities.log_v(getClass().getSimpleName() + " VolleyError: ", "" + e);
                            }
                        });

                        // Schedule the next push while sharing is still switched on
                        if (getSwLocationSharing().isChecked()) {
                            // For example, poll_time 15 reposts after 15,000 ms. The switch is
                            // read when this tick runs, before its own response arrives, so a
                            // response that unchecks the switch takes effect at the next tick's
                            // check.
                            handler.postDelayed(this, pollingTime * 1000);
                        }
                    } else {
                        // Resets the flag so a later confirmation can start a new loop.
                        setIsPushingLocation(false);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            // An exception while posting is only printed; no tick is then scheduled.
            e.printStackTrace();
        }
    }

    private void requestPermissions() {
        // Runtime permission requests exist from API 23 (M) on. Earlier versions grant
        // READ_CONTACTS at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is sent only while the permission is not yet held.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    private static void setIsPushingLocation(Boolean isPushingLocation) {
        // Writes the static field, so the flag is shared by all instances.
        ActivityLocationSharing.isPushingLocation = isPushingLocation;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setNumber(String number) {
        this.number = number;
    }

    private static void setTempAccessToken(String tempAccessToken) {
        // Static, so the value survives recreation of the activity.
        ActivityLocationSharing.tempAccessToken = tempAccessToken;
    }

    private static void setTempShareId(String tempShareId) {
        // Static, so stopLocationSharing on a new instance still finds the share id.
        ActivityLocationSharing.tempShareId = tempShareId;
    }

    private String stopLiveShareSendLocationURL() {
        String liveShare = URLManager.getInstance(ActivityLocationSharing.this).getLiveShareStopSharing();

        try {
            if (AppPreferences.getInstance(this).isUserLoggedIn()) {

                liveShare = liveShare + "?user_id=" + AppPreferences.getInstance(this).getUserId() +
                        "&udid=" + DeviceInfo.getDeviceId(this) +
                        "&access_token=" + AppPreferences.getInstance(this).getUserAccessToken() +
                        "&share_id=" + getTempShareId();
            } else {
                liveShare = liveShare + "?user_id=" + AppPreferences.getInstance(this).getUserId() +
                        "&udid=" + DeviceInfo.getDeviceId(this) +
                        "&access_token=" + getTempAccessToken() +
                        "&share_id=" + getTempShareId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveShare;
    }

    private void stopLocationSharing() {
        // Offline, the server is not told; onCheckedChanged still resets the local state after
        // this returns.
        if (!ConnectionUtils.isInternetConnectionAvailable(this, true)) return;

        try {
            // If the lookup throws, the request uses the previous static URL, which is null on the
            // first call.
            SERVICE_URL_STOP_SEND_LOCATION = URLManager.getInstance(ActivityLocationSharing.this).getLiveShareStopSharing();
            getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> datas = new HashMap<>();

        datas.put("udid", DeviceInfo.getDeviceId(this));
        // The share id comes from tempShareId, which is set only when a share was confirmed in
        // this process.
        datas.put("share_id", getTempShareId());

        // A logged-in user authenticates with the stored user token. A logged-out user uses the
        // share's temporary token.
        if (AppPreferences.getInstance(getApplicationContext()).isUserLoggedIn()) {
            datas.put("user_id", AppPreferences.getInstance(this).getUserId());
            datas.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());
        } else {
            datas.put("user_id", "");
            datas.put("access_token", getTempAccessToken());
        }

        // Tag used to cancel the request
        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_STOP_SEND_LOCATION);

        // The stop request uses the same 30,000 ms timeout as the other calls.
        NetworkCallsHandler.getInstance(this).stopLiveShareSendLocationURL(Request.Method.POST, SERVICE_URL_STOP_SEND_LOCATION, datas, 30 * 1000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response.contains("{")) {
                        CommonUtilities.log_v("STOP SHARE", response);
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // Only status "0" is acted on: the error is shown and the saved self share
                        // id is cleared. A success body changes nothing here.
                        if (status.equals("0")) {
                            final String error = jsonObject.getString("error");
                            CommonUtilities.toastLong(getApplicationContext(), error);
                            // Clears the id saved by fetchLocationSharingURL so it is no longer
                            // kept in preferences.
                            AppPreferences.getInstance(getApplicationContext()).saveTempSelfShareId(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class call comes first so it still sees every result.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Only a successful pick with a non-null content Uri is read.
            case (PICK_CONTACT):

                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();
                    if (contactData != null) {
                        // A null projection returns all columns; only the first row is used.
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        try {
                            if (c != null) {
                                if (c.moveToFirst()) {

                                    // Display name and number are read from the same row of the
                                    // Phone data.
                                    String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    setNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    setName(name);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the cursor even when reading a column
                            // throws.
                            if (c != null) {
                                c.close();
                            }
                        }

                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity before the bar is shown again.
        super.onBackPressed();
        // Show the hidden bottom navigation bar again
        ActivityMain.showBottomBar();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Branches on the id of the view that fired, since this listener is attached by id.
        switch (buttonView.getId()) {

            case R.id.menu_item_switch_location_share: {
                // A view with the menu item's id starts a new share request, but only when a
                // location fix exists.
                if (LocationService.mLocation != null) {
                    fetchLocationSharingURL(AppPreferences.getInstance(getBaseContext()).getUserId(), DeviceInfo.getDeviceId(getBaseContext()), AppPreferences.getInstance(getBaseContext()).getUserAccessToken(), LocationService.mLocation.getLatitude(), LocationService.mLocation.getLongitude());
                }
            }
            break;

            case R.id.switch_location_sharing: {
                // Unchecking tells the server to stop, clears the push flag so the loop stops
                // reposting, disables the switch, saves the off state and clears follower data.
                if (!isChecked) {
                    stopLocationSharing();
                    setIsPushingLocation(false);

                    // The switch stays disabled until a share is confirmed again or the menu is
                    // rebuilt with a saved true state.
                    swLocationSharing.setEnabled(false);
                    AppPreferences.getInstance(this).saveLocationSharingSwitchState(false);

                    FragmentLSFollowerInfo.clearData();


                } else {
                    // Checking only saves the state; the push loop is started by the share
                    // dialog's OK button.
                    AppPreferences.getInstance(this).saveLocationSharingSwitchState(true);
                }
            }
            break;

            default:
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout first, because init finds its views inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_sharing);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_location_sharing, menu);

        // Swaps the menu item's action view for the switch layout, which is then looked up inside
        // it.
        menu.findItem(R.id.menu_item_switch_location_share).setActionView(R.layout.location_sharing_switch_layout);

        View actionView = menu.findItem(R.id.menu_item_switch_location_share).getActionView();

        // Static assignment, so callbacks from earlier instances reach this newest switch.
        swLocationSharing = actionView.findViewById(R.id.switch_location_sharing);
        // The listener is attached before the state is restored, so restoring a saved true fires
        // onCheckedChanged, which just saves true again.
        swLocationSharing.setOnCheckedChangeListener(this);

        // setChecked runs only when a state has been saved.
        if (AppPreferences.getInstance(this).getLocationSharingSwitchState() != null) {
            getSwLocationSharing().setChecked(AppPreferences.getInstance(this).getLocationSharingSwitchState());
        }
        // Enabled mirrors the saved state, so a switch saved as off is also disabled.
        getSwLocationSharing().setEnabled(AppPreferences.getInstance(this).getLocationSharingSwitchState());

        // Offline forces the switch off and disabled. If it was checked, the listener fires,
        // stopLocationSharing returns early, and the local state is reset.
        if (!ConnectionUtils.isInternetConnectionAvailable(getApplicationContext(), true)) {
            swLocationSharing.setChecked(false);
            swLocationSharing.setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: //respond to the action bar's Up/Home button
                // Home calls onBackPressed, so the bottom bar is shown again here too.
                onBackPressed();
                break;
        }
        // Returns the base class result for all items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen is marked as not running in preferences while paused; onResume sets it back.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class call is made before this class reads the results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the contacts request code is handled; other codes are ignored.
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                //permission was granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, requestPermissions finds the permission held and sends no new
                    // request.
                    requestPermissions();
                } else {
                    //permission denied
                    CommonUtilities.toastShort(this, "Until you grant the permission, we cannot display the contact list");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as running again in preferences when the screen returns to the foreground.
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }

    /**
     * Creates the tab fragments by position and supplies their titles.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragment manager passed in is the activity's own support fragment manager.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Pages beyond the first two get a PlaceholderFragment (defined as a static inner class below).

            switch (position) {
                case 0:
                    // Position 0 is the follower info tab.
                    return new FragmentLSFollowerInfo();
                case 1:
                    // Position 1 is the sharer info tab.
                    return new FragmentLSSharerInfo();
                default:
                    return PlaceholderFragment.newInstance(position + 1);
            }
        }

        /**
         * Only positions 0 and 1 are ever requested, because the count is fixed at 2.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as getItem. Any other position has no title.
            switch (position) {
                case 0:
                    return getString(R.string.sharing_with_others);
                case 1:
                    return getString(R.string.sharing_with_you);
                default:
                    return null;
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * A public no-argument constructor lets the framework recreate the fragment after state
         * loss.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is passed through the argument bundle so it survives recreation.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the ViewPager adds the returned view itself.
            return inflater.inflate(R.layout.fragment_activity_location_sharing, container, false);
        }
    }
}
