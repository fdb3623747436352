package com.miratix.tplmaps;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.constants.AppConstants;
import lordario.constants.URLManager;
import lordario.helper.FavouritesSyncManager;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.Timeline;
import lordario.utils.AnimateUtils;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.IntentUtils;
import lordario.utils.StringUtils;
import lordario.utils.TypeFaceUtils;

/**
 * This class provides functionality of main <i>Map</i> screen
 */
public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState,
        MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback, SensorEventListener {


    /**
     * Initialize logging variable with respect to current class
     */
    public static final String TAG = FragmentMap.class.getSimpleName();
    private static Boolean isPushingLocation;
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Static, so this state is shared across instances of the fragment.
     */
    public static boolean isZoomedOnCurrentLocation = false;

    private static SwitchCompat swLocationSharing;

    private RelativeLayout rlBody;

    private String mBundleAction, mWayPointTag;

    private ViewGroup container;
    /**
     * Pixel coordinates of the scale bar, used to measure the on-screen distance for the map scale
     * label.
     */
    private int containerMapScaleEndX, containerMapScaleStartX, containerMapScaleY;

    private LayoutInflater mInflater;

    /**
     * Static, so the share values outlive this fragment instance and are shared by all of them.
     */
    private static String tempShareId;
    private static String tempAccessToken;
    private static String SERVICE_URL_ADD_SHARE;

    public FloatingActionButton fabMapCurrentLocation;
    private MapController mapController;
    private MapDropPinManager mapDropPinManager;


    public LinearLayout drop_pin_layout, ll_bottom;
    public TextView tv_home, tv_shopping;
    public ImageView iv_cross, iv_menu_icon;


    private void favoriteCheckedTasks(final Place place) {
        place.setIsFavourite(true);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
        place.setDateCreated(DateTimeUtils.getCurrentTimeStamp());
        long id;
        // The offline path only stores the favourite locally. The online path also writes a
        // timeline entry and starts a sync.
        if (!ConnectionUtils.isInternetConnectionAvailable(getActivity(), false)) {
            id = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
        } else {
            CommonUtilities.log_i(TAG, "Insert favorite timeline item");
            id = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
            String user_session_id = AppPreferences.getInstance(getActivity()).getUserId();
            // The timeline refers to the place by its new local row id.
            String placeId = String.valueOf(id);
            int dataType = Integer.MAX_VALUE;
            // Compared ignoring case, so any "poi" spelling becomes FAV_POI and every other type
            // becomes FAV_DROP_PIN.
            if (place.getType().equalsIgnoreCase("poi")) {
                dataType = Timeline.TimelineDataType.FAV_POI.ordinal();
            } else
                dataType = Timeline.TimelineDataType.FAV_DROP_PIN.ordinal();
            String timeStamp = DateTimeUtils.getCurrentTimeStamp();
            // Always true here because the place was marked favourite at the start of this method.
            if (place.isFavourite()) {
                Timeline timeline = new Timeline(user_session_id, placeId, dataType, timeStamp);
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline);
            }

            final boolean isHomeWork = (!place.getType().equals("poi"));
            FavouritesSyncManager.getInstance(getActivity()).syncFavouritePlaces(place, isHomeWork);
        }

        // The user places screen is updated in both the online and offline cases, but only if it
        // is currently held by the navigator.
        FragmentUserPlaces fragmentUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
        if (fragmentUserPlaces != null) {
            fragmentUserPlaces.onFavouriteAdded(place);
        }
    }

    /**
     * Requests a live location share link from the server and offers to share it
     */
    private void fetchLocationSharingURL(String userId, String udid, String userAccessToken, double latitude, double longitude) {
        // Does nothing when there is no connection.
        if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {
            try {
                // If the lookup throws, the static URL keeps whatever value it held before, which
                // is null on the first call.
                SERVICE_URL_ADD_SHARE = URLManager.getInstance(FacebookSdk.getApplicationContext()).getLiveShare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops any queued request carrying this tag before a new one is sent.
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).getRequestQueue().cancelAll("request_server_add_share");

            Map<String, String> params = new HashMap<>();
            params.put("udid", udid);
            params.put("lat", String.valueOf(latitude));
            params.put("lng", String.valueOf(longitude));
            // Users who are not logged in send empty user_id and access_token values instead of
            // omitting the keys.
            if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isUserLoggedIn()) {
                params.put("user_id", userId);
                params.put("access_token", userAccessToken);
            } else {
                params.put("user_id", "");
                params.put("access_token", "");
            }

            // Uses a 30000 ms timeout. Failures reach onError, which ignores them.
            NetworkCallsHandler.getInstance(FacebookSdk.getApplicationContext()).getLiveShareURLToRequestServer(1, SERVICE_URL_ADD_SHARE, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Responses with no "{" are ignored without any message to the user.
                        if (response.contains("{")) {
                            JSONObject jsonResponse = new JSONObject(response);
                            CommonUtilities.log_i("fetchLocationSharingURL", response);
                            String status = jsonResponse.getString("status");
                            // Status "1" is handled as success and "0" shows the server's error
                            // text. Any other status does nothing.
                            if (status.equals("1")) {
                                JSONObject share = jsonResponse.getJSONObject("share");
                                String shareId = share.getString("share_id");
                                String expiry = share.getString("expiry");
                                String accessToken = share.getString("access_token");
                                String shareUrl = share.getString("share_url");
                                int pollTime = share.getInt("poll_time");
                                // Kept in static fields so they can be read through the static
                                // getters after this request finishes.
                                FragmentMap.setTempAccessToken(accessToken);
                                FragmentMap.setTempShareId(shareId);

                                Intent followerIntent = new Intent("send_follower_data");
                                followerIntent.putExtra("send_access_token", accessToken);
                                // The extra key contains a space ("send_share _id"), so receivers
                                // must use exactly this string to read the share id.
                                followerIntent.putExtra("send_share _id", shareId);
                                LocalBroadcastManager.getInstance(FragmentMap.this.getActivity()).sendBroadcast(followerIntent);

                                // The share dialog appears only for a non-empty URL, but the
                                // timeline entry below is written in every success case, even if
                                // the user later cancels.
                                if (!shareUrl.isEmpty()) {
                                    DialogUtils.createAlertDialog(FragmentMap.this.getActivity(), 0, FragmentMap.this.getString(R.string.share),
                                            FragmentMap.this.getString(R.string.do_you_want_to_share) + "(" + shareUrl + ") " + FragmentMap.this.getString(R.string.question_mark),
                                            false, true, new String[]{FragmentMap.this.getString(R.string.ok), FragmentMap.this.getString(R.string.cancel)},
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancelling the dialog stores the sharing switch as
                                                    // off. Starting the share stores it as on.
                                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                        AppPreferences.getInstance(FragmentMap.this.getActivity()).saveLocationSharingSwitchState(Boolean.FALSE);
                                                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        Intent shareIntent = new Intent();
                                                        shareIntent.setAction(Intent.ACTION_SEND);
                                                        shareIntent.setType("text/plain");
                                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, FragmentMap.this.getString(R.string.live_location_share));
                                                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                                                        FragmentMap.this.startActivity(shareIntent);

                                                        AppPreferences appPreferences = AppPreferences.getInstance(FragmentMap.this.getActivity());
                                                        appPreferences.saveLocationSharingSwitchState(Boolean.TRUE);
                                                        CommonUtilities.toastShort(FragmentMap.this.getActivity(), FragmentMap.this.getString(R.string.location_sharing_started));
                                                        // Guarded by the static flag so one share response
                                                        // cannot start a second push while one is already
                                                        // running.
                                                        if (!FragmentMap.getIsPushingLocation()) {
                                                            FragmentMap.this.pushLocation(userId, udid, pollTime, accessToken, shareId, expiry);
                                                            FragmentMap.setIsPushingLocation(Boolean.TRUE);
                                                        }
                                                        if (AppPreferences.getInstance(FragmentMap.this.getActivity()).isUserLoggedIn())
                                                            MyApplication.sendActionEvent("LiveLocation share by registered user", "Live Location_Feature");
                                                        else
                                                            MyApplication.sendActionEvent("LiveLocation share by unregistered user", "Live Location_Feature");
                                                    }
                                                }
                                            });
                                }

                                String sessionUserId = AppPreferences.getInstance(FragmentMap.this.getActivity()).getUserId();
                                int dataType = Timeline.TimelineDataType.LIVE_LOCATION_SHARE.ordinal();
                                String timeStamp = DateTimeUtils.getCurrentTimeStamp();
                                MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(sessionUserId, shareUrl, dataType, timeStamp));
                            } else if (status.equals("0")) {
                                String error = jsonResponse.getString("error");
                                CommonUtilities.toastShort(FragmentMap.this.getActivity(), error);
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
    }

    private void recenterOnCurrentLocation() {
        // The flag is cleared before the update so that the current location is handled as not yet
        // zoomed on.
        isZoomedOnCurrentLocation = false;
        onLocationUpdate(LocationService.mLocation);
    }

    private ActivityMain getActivityMain() {
        // requireContext throws IllegalStateException when the fragment is not attached. A host
        // other than ActivityMain yields null.
        Context activity = requireContext();
        if (activity instanceof ActivityMain) {
            return ((ActivityMain) activity);
        }
        return null;
    }


    private ActivityMain getActivityMainFromContext() {
        Context context = requireContext();
        if (context instanceof ActivityMain)
            return ((ActivityMain) context);
        return null;
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("key_action"))
            mBundleAction = bundle.getString("key_action");
        // If the bundle has no "key_action", the value from an earlier call is kept and handled
        // again.
        if (mBundleAction != null) {
            switch (mBundleAction) {
                case "action_map_search":
                    onLoadSearchControls(false);
                    break;
                case "action_map_search_results":
                    onLoadSearchControls(true);
                    break;
            }
        }
        try {
            // A null bundle or a missing "FromSaved" key throws here and is swallowed, which
            // simply skips the drop-pin setup.
            if (bundle.getString("FromSaved").equals("true")) {
                buttonDropPinTasks();
                if (bundle != null && bundle.containsKey("key_action"))
                    mBundleAction = bundle.getString("key_action");
                if (mBundleAction != null) {
                    mWayPointTag = mBundleAction;
                    // Only the office tag selects "office". Any other action, including the home
                    // tag, selects "home".
                    if (mBundleAction.equals(requireActivity().getString(R.string.tag_favorite_office)))
                        mapDropPinManager.setDropPinType("office");
                    else
                        mapDropPinManager.setDropPinType("home");
                }
                reloadMapForCurrentLocationOnMap();
            }
        } catch (Exception e) {

        }
        try {
            // A missing "FromSearch" key is skipped in the same way.
            if (bundle.getString("FromSearch").equals("true")) {
                buttonDropPinTasks1();
                reloadMapForCurrentLocationOnMap();
            }
        } catch (Exception e) {

        }
    }


    private ImageView getButtonCurrentLocation() {
        return fabMapCurrentLocation;
    }


    /**
     * Returns null for any value other than "Follow" or "UnFollow". A null argument throws from
     * the switch.
     */
    private ContentValues getContentValues(String is_selected) {
        ContentValues values = new ContentValues();
        switch (is_selected) {
            case "Follow":
                values.put("is_selected", "true");
                return values;
            case "UnFollow":
                values.put("is_selected", "false");
                return values;
        }
        return null;
    }


    private String getDistance(List<RecordedRouteData> latLongsList) {

        float distance = 0;
        float distance2 = 0;
        for (int i = 0; i < latLongsList.size(); i++) {
            if (i != latLongsList.size() - 1) {
                Location locationA = new Location("from");
                locationA.setLatitude(Double.parseDouble(latLongsList.get(i).getRouteLat()));
                locationA.setLongitude(Double.parseDouble(latLongsList.get(i).getRouteLng()));

                Location locationB = new Location("to");
                locationB.setLatitude(Double.parseDouble(latLongsList.get(i + 1).getRouteLat()));
                locationB.setLongitude(Double.parseDouble(latLongsList.get(i + 1).getRouteLng()));

                // Segment lengths are converted from metres to kilometres and summed over size - 1
                // consecutive pairs. An empty or one-point list sums to 0 and is formatted as "0".
                // A non-numeric latitude or longitude throws NumberFormatException from
                // parseDouble.
                distance2 = locationA.distanceTo(locationB) / 1000;

                distance = distance + distance2;
            }
        }
        // Rounds to at most two decimals using the default locale's separator, for example 1.2349
        // becomes "1.23" and 3.0 becomes "3".
        DecimalFormat df2 = new DecimalFormat("#.##");
        String finalDistance = df2.format(distance);
        return finalDistance;
    }

    /**
     * Returns eased value for smooth application of change in map scene (e.g. transitions between zoom levels)
     */
    private int getEasedValue() {
        // Duration scales with distance from zoom 15, for example zoom 10 gives 5 / 4.75 * 1000 =
        // 1052 ms and zoom 20 gives the same. Zoom 13 gives 421, which is at or below 500 and so
        // becomes 750. Zoom 15 gives 0 and also becomes 750. Results from 501 to 749 pass through
        // unchanged.
        int easedValue = (int) (Math.abs(15 - mapController.getCameraPosition().getZoom()) / 4.75 * 1000.0);
        if (easedValue <= 500) {
            easedValue = 750;
        }
        return easedValue;
    }

    private static Boolean getIsPushingLocation() {
        return isPushingLocation;
    }


    /**
     * Returns map scale string value
     */
    private String getMapScaleValueInMeters() {
        // getString below needs an attached fragment, so a detached fragment gets an empty label
        // instead.
        if (!isAdded())
            return "";

        // Both endpoints share one Y, so the distance is measured along a horizontal screen line
        // between the scale container's start and end X.
        PointF startPoint = new PointF(containerMapScaleStartX, containerMapScaleY);
        LngLat startLngLat = mapController.screenPositionToLngLat(startPoint);

        PointF endPoint = new PointF(containerMapScaleEndX, containerMapScaleY);
        LngLat endLngLat = mapController.screenPositionToLngLat(endPoint);

        // If either screen point cannot be converted, the label is empty rather than a partial
        // distance.
        if (startLngLat == null || endLngLat == null) {
            return "";
        }

        Location startLocation = new Location("start");
        startLocation.setLongitude(startLngLat.longitude);
        startLocation.setLatitude(startLngLat.latitude);

        Location endLocation = new Location("end");
        endLocation.setLongitude(endLngLat.longitude);
        endLocation.setLatitude(endLngLat.latitude);

        float mapScaleValue = startLocation.distanceTo(endLocation);
        String unit;
        // Under one kilometre the label is whole metres, for example 742.6 becomes "743" plus the
        // metre unit. From 1000 up it is kilometres with one decimal, for example 1530 becomes
        // "1.5" plus the kilometre unit.
        if (mapScaleValue < 1000) {
            unit = getString(R.string.meter_short);

            return (String.valueOf(Math.round(mapScaleValue)) + " " + unit);
        } else {
            mapScaleValue = mapScaleValue / 1000;
            DecimalFormat df1 = new DecimalFormat("#.#");
            unit = getString(R.string.kilometer_short);

            return (df1.format(mapScaleValue) + " " + unit);
        }
    }

    /**
     * Returns {@link SceneUpdate} for specified map style
     */
    private List<SceneUpdate> getMapStyleSceneUpdates(String style) {
        final List<SceneUpdate> sceneUpdates = new ArrayList<>();
        // Live traffic updates are placed before the style updates in the list. An unknown style
        // returns only the traffic updates, or an empty list.
        if (ActivityMain.getSwitchLiveTraffic().isChecked())
            sceneUpdates.addAll(ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getLiveTrafficManager().getTrafficOnSceneUpdate());
        switch (style) {
            case "day":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#fbf8f3'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.55"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "dark":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#0A395A'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.25"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "night":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#242f3e'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.25"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "vibrant":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#fffbf5'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.55"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "walkabout":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#FFFCF7'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.55"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
        }

        return sceneUpdates;
    }

    private MaterialSearchView getMaterialSearchView() {
        Context context = requireContext();
        if (context instanceof ActivityMain)
            return (((ActivityMain) context).getMaterialSearchView());
        return null;
    }

    /**
     * Returns {@link #swLocationSharing}
     */
    public static SwitchCompat getSwLocationSharing() {
        return swLocationSharing;
    }

    /**
     * Returns {@link #tempAccessToken} value
     */
    public static String getTempAccessToken() {
        return tempAccessToken;
    }

    /**
     * Returns {@link #tempShareId} value
     */
    public static String getTempShareId() {
        return tempShareId;
    }

    private void hideAndShowBottomBehaviour() {
        // Views that are not yet bound throw here, and the exception is ignored.
        try {
            ll_bottom.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            drop_pin_layout.setVisibility(View.GONE);
            iv_cross.setVisibility(View.GONE);
            if (!AppConstants.home_work)
                iv_menu_icon.setVisibility(View.VISIBLE);
            // Pops only when more than one user activity is stacked, so the last one is never
            // removed.
            if (ActivityMain.mUserActivityNavigator.getCount() > 1)
                ActivityMain.mUserActivityNavigator.popUserActivity();
        } catch (Exception ignored) {

        }
    }

    private void inflateMapButtons() {
        try {
            // Old buttons are cleared first so repeated calls do not stack layouts.
            rlBody.removeAllViews();
            View inflatedView = mInflater.inflate(R.layout.map_buttons, container, false);

            rlBody.addView(inflatedView);
            rlBody.invalidate();

            // Waits for the first layout pass so the buttons are adjusted with measured sizes. The
            // listener removes itself, so it runs once per inflation.
            rlBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (requireActivity().getResources() != null) {
                        int orientation = requireActivity().getResources().getConfiguration().orientation;
                        adjustMapButtons(orientation == Configuration.ORIENTATION_LANDSCAPE);
                    }

                    rlBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }catch (Exception ignored){

        }
    }

    private void initDialogIftarDetailViews(View view, AlertDialog dialog, String id, String name, String phone, String donation) {
        EditText etName = view.findViewById(R.id.et_iftar_point_details_name);
        EditText etPhone = view.findViewById(R.id.et_iftar_point_details_phone);
        EditText etDonation = view.findViewById(R.id.et_iftar_point_details_donation);
        Button btnCancel = view.findViewById(R.id.btn_iftar_point_details_cancel);
        Button btnReport = view.findViewById(R.id.btn_iftar_point_details_report);

        if (!StringUtils.isValidString(name))
            name = getString(R.string.not_available);
        // A phone value of "0" is shown as not available.
        if (!StringUtils.isValidString(phone) || phone.trim().equals("0"))
            phone = getString(R.string.not_available);
        // The stored donation is an index, turned into display text by AppUtils.
        if (StringUtils.isValidString(donation))
            donation = AppUtils.getDonationValueByIndex(requireContext(), donation);
        else
            donation = getString(R.string.not_available);

        etName.setText(name);
        etPhone.setText(phone);
        etDonation.setText(donation);

        String finalId = id;
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.sendEmail(requireContext(), "support@mapsapp.example", "[Report] Free Iftar Point (ID:" + finalId + ")", "Dear Support Team,\n\n\n\nRegards,\nApp User", "Report");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void initFonts() {
        TypeFaceUtils typeFaceUtils = new TypeFaceUtils(getActivity());
        typeFaceUtils.setPoppinsRegular400(tv_home);
        typeFaceUtils.setPoppinsRegular400(tv_shopping);
    }

    private void initListener() {
        // Registers this fragment with the shared rotate, location-update and street-view listener
        // holders.
        ClassIMapRotate.getInstance().setListener(this);
        ClassILocationUpdates.getInstance().setListener(this);
        ClassIStreetView.getInstance().setListener(this);

        new AnimateUtils(requireActivity().getApplicationContext());
    }

}
