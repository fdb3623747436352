package com.miratix.tplmaps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import lordario.callback.LocationSharingCallback;
import lordario.constants.URLManager;
import lordario.dialogs.BottomSheetDialogFragmentMapLayer;
import lordario.dialogs.BottomSheetDialogLocationSharing;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.layers.TangramLayerLocationMarker;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.layers.TangramLayerNavigationMarker;
import lordario.libPackages.tangram.layers.TangramLayerSearchMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.managers.ToolbarManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.security.SecurityConstants;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.BaseUserMapActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.AnimateUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;

public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState, MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback, SensorEventListener {

    public static final String TAG = FragmentMap.class.getSimpleName();
    public Context context;
    public ImageView iv_cross, iv_menu_icon, fabMapNavigate;
    public TangramLayerSearchMarker tangramLayerMarkerMapSearchResults;
    public TangramLayerNavigationMarker tangramLayerNavigationMarker;
    public ArrayList<Place> places;

    public FloatingActionButton fabRoutePause, fabMapResumeNavigation, fabMapCurrentLocation;
    public ExtendedFloatingActionButton fabList;
    public TextView txt_time;
    public RelativeLayout rl_fit_screen;
    public BottomSheetDialogFragmentMapLayer bottomSheetMapLayer;
    public BottomSheetDialogLocationSharing locationSharingBottom;
    public TangramLayerMarker mTangramLayerMarker;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;
    private ToggleButton tbMapMuteVoice;
    private TangramLayerFavouriteMarker tangramLayerFavouriteMarker;
    private LinearLayout containerMapScale;
    private float preCameraChangeZoom;
    private CountDownTimer scaleTimer;
    private AppCompatImageView ivPlaceDropPin;
    private boolean isScaleTimerRunning, isRotate;
    private ArrayList<Place> favouritePlacesList;
    private static AnimateUtils animateUtils;
    private TangramLayerLocationMarker tangramLayerMarkerLocator;
    private AlertDialog mDialogIftarDetails;

    private MapView mMapView;
    private MapController mapController;
    private RelativeLayout rlMapContentBody;
    private MapRouteOverviewManager mapRouteOverviewManager;
    private MapSearchManager mapSearchManager;
    private MapDropPinManager mapDropPinManager;

    private CurrentLocationButtonStateType currentLocationButtonStateType;

    public enum CurrentLocationButtonStateType {
        eNormal, eFollow, eTilt, eCompass
    }

    /**
     * Any earlier details dialog is dismissed first, so mDialogIftarDetails only ever holds the
     * dialog currently shown.
     */
    final void showDialogIftarDetails(String serviceID, String name, String desc, String distance) {
        dismissDialogIftarDetails();

        // Padding is given in dp and converted to pixels; the casts truncate. At density 2.0, 19
        // dp becomes 38 px and 5 dp becomes 10 px.
        final float scale = getResources().getDisplayMetrics().density;
        final int context_padding_start = (int) (19 * scale);
        final int context_padding_top = (int) (16 * scale);
        final int context_padding_end = (int) (14 * scale);
        final int context_padding_bottom = (int) (5 * scale);

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params on the layout's root are ignored; the dialog
        // supplies the parent when setView attaches it.
        @SuppressLint("InflateParams") View dialog = inflater.inflate(R.layout.layout_dialog_iftar_point_details, null);
        dialog.setPadding(context_padding_start, context_padding_top, context_padding_end, context_padding_bottom);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(true);
        builder.setView(dialog);
        mDialogIftarDetails = builder.create();

        initDialogIftarDetailViews(dialog, mDialogIftarDetails, serviceID, name, desc, distance);

        mDialogIftarDetails.show();
    }

    private void showHideAddMissingPlaceViewsOnPan(boolean visible) {
        // Only hides the drop-pin view; false does nothing.
        if (visible) {
            // Hide add missing places image views here.
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.hide(ivPlaceDropPin);
        }
    }

    private void showHideCNGPakViewsOnPan(boolean hide) {
        ImageView ivPickCnGPak = requireView().findViewById(R.id.iv_cngpak_pick_loc);
        if (hide) {
            // Hide add cng pak image views here.
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.hide(ivPickCnGPak);
        } else {
            // Show add cng pak image views here.
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.show(ivPickCnGPak);
        }
    }

    private void showHideMapButtons() {
        if (ActivityMain.getUserActivityNavigator() == null) return;
        BaseUserActivity currentUserActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
        if (currentUserActivity == null) return;
        // Classes are compared exactly, so a subclass of these user activities matches no branch.
        // Any other activity leaves every button's visibility as it was.
        if (currentUserActivity.getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
            tbMapMuteVoice.setVisibility(View.VISIBLE);
            fabMapNavigate.setVisibility(View.VISIBLE);
            fabMapCurrentLocation.setVisibility(View.INVISIBLE);
            rl_fit_screen.setVisibility(View.VISIBLE);
        } else if (currentUserActivity.getClass().equals(UserMapSearchResultDetailActivity.class)
                || currentUserActivity.getClass().equals(UserMapSearchResultListActivity.class)
                || currentUserActivity.getClass().equals(UserMapRoutingOverviewActivity.class)
                || currentUserActivity.getClass().equals(UserDropPinActivity.class)) {
            tbMapMuteVoice.setVisibility(View.INVISIBLE);
            rl_fit_screen.setVisibility(View.GONE);
            fabMapNavigate.setVisibility(View.VISIBLE);
            fabMapCurrentLocation.setVisibility(View.GONE);
            fabList.setVisibility(View.GONE);
            fabMapResumeNavigation.hide();
        }
    }

    private void showHideStreetViewLayer(boolean flag) {
        if (mapController == null) {
            CommonUtilities.log_e(TAG, "showHideStreetViewLayer: mapController instance is null");
            return;
        }
        // The progress dialog is not tied to the scene load. The timer dismisses it after 3500 ms
        // whether or not loading has finished.
        MaterialDialog progress = DialogUtils.createProgressDialog(
                requireContext(),
                null,
                getString(R.string.dialog_please_wait),
                false, true);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }, 3500);

        // Both branches write the same three scene keys, so toggling always fully overrides the
        // previous state. Off means alpha 0.0 and the literal string "null" as the source type.
        List<SceneUpdate> updates = new ArrayList<>();
        if (flag) {
            updates.add(new SceneUpdate("global.svStatus", "true"));
            updates.add(new SceneUpdate("styles.streetview.shaders.uniforms.alpha", "0.3"));
            updates.add(new SceneUpdate("sources.local_sv.type", "MVT"));
        } else {
            updates.add(new SceneUpdate("global.svStatus", "false"));
            updates.add(new SceneUpdate("styles.streetview.shaders.uniforms.alpha", "0.0"));
            updates.add(new SceneUpdate("sources.local_sv.type", "null"));
        }
        TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, updates);
    }

    public static void showStopNavDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_user_limit, null);
        androidx.appcompat.app.AlertDialog alertDialog =
                new androidx.appcompat.app.AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setView(layout);
        // The user-limit flag is saved before the dialog appears. The dialog cannot be cancelled
        // by back or outside touch.
        AppPreferences.getInstance(context).saveUserLimit(true);
        alertDialog.show();
    }

    private void startCNGPAkActivity() {
        // The location is the camera centre, not the device's GPS fix. It travels as one Location
        // extra under "key_longitude", which carries latitude too.
        Location location = new Location("");
        location.setLatitude(mapController.getCameraPosition().getPosition().latitude);
        location.setLongitude(mapController.getCameraPosition().getPosition().longitude);

        // The user-activity stack and toolbars are reset before the helper activity starts. The
        // result comes back under request code 1218.
        ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
        ActivityMain.mToolbarManager.hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

        Intent intent = new Intent(requireContext(), ActivityCNGPakHelper.class);
        intent.putExtra("key_longitude", location);
        startActivityForResult(intent, 1218);
    }

    /**
     * Shows the map scale and starts the timer that hides it again.
     */
    private void startTimerToHideShowMapScale() {
        // A restart while running only cancels the old timer; the scale is already visible, so it
        // is not faded in again. On a first start it is shown only when a turn-by-turn manager
        // exists and GPS navigation has not started.
        if (isScaleTimerRunning) {
            scaleTimer.cancel();
        } else {
            if (mapTurnByTurnNavigationManager != null) {
                if (!mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                    animateUtils.fadeIn(containerMapScale);
                    containerMapScale.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only onFinish matters; the 500 ms ticks do nothing. The scale is hidden 2000 ms after
        // the last restart.
        scaleTimer = new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mapTurnByTurnNavigationManager != null) {
                    if (!mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                        animateUtils.fadeOut(containerMapScale);
                        containerMapScale.setVisibility(View.GONE);
                    }
                }
                isScaleTimerRunning = false;
            }
        }.start();
        // Set after start(); onFinish runs later on the main looper and clears it, so the order is
        // kept.
        isScaleTimerRunning = true;
    }

    /**
     * Stops route recording without saving it and pops the current user activity.
     */
    private void stopRouteRecordWithoutSaving() {
        // The order is: hide the pause button, flush recorded data, then pop the user activity.
        fabRoutePause.setVisibility(View.GONE);
        checkAndFlushRecordedData();
        ActivityMain.getUserActivityNavigator().popUserActivity();
    }

    private void testFav(ArrayList<Place> place) {
        // Each call builds a new layer and replaces the field, dropping the reference to the
        // previous layer.
        tangramLayerMarkerMapSearchResults = new TangramLayerSearchMarker(mMapView, mapController);
        tangramLayerMarkerMapSearchResults.showSearchResultsOnMap(getActivity(), place);
    }

    private void updateButtonCurrentLocationState(String state) {

        // The button's tag holds the state string, and changeCurrentLocationButtonState compares
        // against it. A string that matches no state changes nothing.
        if (state.equals(getString(R.string.button_current_location_state_normal))) {
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new_unfill);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eNormal;
        } else if (state.equals(getString(R.string.button_current_location_state_follow))) {
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eFollow;
        } else if (state.equals(getString(R.string.button_current_location_state_tilt))) {
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.ic_locate_me_north);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eTilt;
        } else if (state.equals(getString(R.string.button_current_location_state_compass))) {
            // isRotate is only ever set here, in the compass branch; this method never clears it.
            isRotate = true;
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.map_compass);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eCompass;
        }
    }

    private void updateMapScale() {
        ((Activity) requireContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvScale = containerMapScale.findViewById(R.id.tv_map_scale_meter);
                tvScale.setText(getMapScaleValueInMeters());

                // The scale text is refreshed on every call. The hide timer restarts only when the
                // zoom differs exactly from the last recorded value.
                if (preCameraChangeZoom == mapController.getCameraPosition().getZoom()) return;
                preCameraChangeZoom = mapController.getCameraPosition().getZoom();
                startTimerToHideShowMapScale();
            }
        });
    }

    private void updateSceneForRecentContribution(String id) {
        List<SceneUpdate> updates = new ArrayList<>();
        // Passes the id into the scene as global.poiID and reloads the scene asynchronously.
        updates.add(new SceneUpdate("global.poiID", id));
        TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, updates);
    }


    public void addLabelDialog(Place place) {
        DialogUtils.createAddLabelDialog(getActivity(), getActivity().getString(R.string.str_add_label), place.getName(), label -> saveFavouriteLabel(place, label));
    }

    public void addNavigationMarkerOnMap() {
        if (mapController != null) {
            // The current-location marker is removed before the navigation marker is added, so
            // only one locator marker is drawn. The lock's flag is true in landscape.
            tangramLayerMarkerLocator.removeCurrentLocationMarkerFromLayer();
            tangramLayerNavigationMarker.addNavigationMarker();
            updateCurrentLocationMarker(LocationService.mLocation, true);
            TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController,requireActivity().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public void callFragmentPOIEdit(boolean isEdit, Place place) {

        // Finds the fragment by TAG instead of using this. The cast fails if another fragment
        // holds that tag.
        FragmentMap myFrag = (FragmentMap)
                ((ActivityMain) getActivity())
                        .getSupportFragmentManager()
                        .findFragmentByTag(FragmentMap.TAG);

        MapSearchManager mapSearchManager1 = myFrag.getMapSearchManager();
        mapSearchManager1.removeAllSearchedGraphicsFromMap();

        Fragment addMapFragment = new FragmentAddEditPOI();
        Bundle bundle = new Bundle();
        if (isEdit) {
            if (place != null) {
                // In edit mode the caller's Place is changed in place: its id moves to
                // contributedPOILiveID and the id becomes "-1". In add mode place may be null, and
                // a null parcelable is stored.
                place.setContributedPOILiveID(place.getId());
                place.setId("-1");
            }
            bundle.putString("key_action", "action_poi_edit");
        } else {
            bundle.putString("key_action", "action_poi_add");
        }
        bundle.putParcelable("key_parcelable_data_obj", place);
        addMapFragment.setArguments(bundle);
        ActivityMain.addUserFragmentActivity(addMapFragment, FragmentAddEditPOI.class.getSimpleName());
    }

    public void changeCurrentLocationButtonState() {
        // During GPS navigation, any tap counts as a user gesture before the state changes.
        if (getMapTurnByTurnNavigationManager().isStartGPSNavigation())
            MapTurnByTurnNavigationManager.setIsUserGestureToChangeState(true);

        // Follow or tilt drops to normal. Normal stays normal but still unlocks the marker while
        // navigating. Compass is left unchanged.
        if (getButtonCurrentLocation().getTag().equals(getString(R.string.button_current_location_state_follow)) || getButtonCurrentLocation().getTag().equals(getString(R.string.button_current_location_state_tilt))) {
            if (getMapTurnByTurnNavigationManager().isStartGPSNavigation())
                TangramMapViewUtils.unlockTBTNavigationMarkerWithVP(mapController);
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
        } else if (getButtonCurrentLocation().getTag().equals(getString(R.string.button_current_location_state_normal))) {
            if (getMapTurnByTurnNavigationManager().isStartGPSNavigation())
                TangramMapViewUtils.unlockTBTNavigationMarkerWithVP(mapController);
        }
    }

    public void clearData() {
        try {
            // At most 10 recent searches are loaded. On any error other than a corrupt database
            // file, places keeps its previous value.
            places = MyApplication.getInstance().getDatabaseHandler().getRecentSearches(10);
        } catch (Exception e) {
            e.toString();
            // A corrupt database wipes app data and logs the user out, both locally and from the
            // Facebook login.
            if (e.toString().contains("file is not a database")) {
                try {
                    MyApplication.getInstance().clearApplicationData();
                    AppPreferences.getInstance(getActivity()).logoutUser();
                    LoginManager.getInstance().logOut();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void clearMap() {
        if (mapSearchManager != null) {
            if (mapSearchManager.getTangramLayerMarkerMapSearchResults() != null)
                mapSearchManager.getTangramLayerMarkerMapSearchResults().removeAllMarkersFromLayer();
        }
        if (mapRouteOverviewManager != null)
            mapRouteOverviewManager.clearAllRouteLayersFromMap();
    }

    public void clearUserFavouriteOnLogOut() {
        if (tangramLayerFavouriteMarker != null) {
            tangramLayerFavouriteMarker.removeAllMarkerFromLayer();
            if (favouritePlacesList != null)
                favouritePlacesList.clear();
        }
    }

    @Override
    public void closeSheet() {
        // Any exception is swallowed. If the first dismiss throws, the location-sharing sheet
        // stays open.
        try {
            iv_cross.setVisibility(View.GONE);
            iv_menu_icon.setVisibility(View.VISIBLE);

            bottomSheetMapLayer.dismiss();
            locationSharingBottom.dismiss();
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * The two buttons are yes then no; the same listener handles both and must check which was
     * pressed.
     */
    public void dialogCancelActivity(String msg, final DialogInterface.OnClickListener dialogClickListener) {
        DialogUtils.createAlertDialog(
                requireActivity(),
                0,
                null,
                msg,
                false,
                true,
                new String[]{getString(R.string.yes), getString(R.string.no)},
                dialogClickListener
        );
    }

    public void fetchDistanceMatrixFromServer(String latitude, String longitude) {
        // A current location is required as the origin; without one, no request is made.
        if (getActivity() == null || LocationService.mLocation == null) return;

        // Exactly one origin and one destination, so elementCount is 1. Latitude and longitude are
        // appended unencoded.
        String matrixRequestUrl = URLManager.getInstance(getActivity()).getMatrixDistance()
                + "?origins=" + LocationService.mLocation.getLatitude() + "," + LocationService.mLocation.getLongitude()
                + "&destinations=" + latitude + "," + longitude
                + "&elementCount=1"
                + "&apiKey=" + SecurityConstants.getLBSApiKey(getActivity());
        HashMap<String, String> requestParams = new HashMap<>();
        String tmpTag = "request_server_for_recent_contribution";
        // Pending requests with this tag are cancelled first, so only the newest distance request
        // updates txt_time.
        RequestManager.getInstance(getActivity()).cancelAllRequestsForTag(tmpTag);
        NetworkCallsHandler.getInstance(getActivity()).getServiceRecentContributions(
                0,
                matrixRequestUrl,
                requestParams,
                30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonGeometryObj;
                        try {
                            // Only a top-level JSON array is used; any other value returns without
                            // changing the view. An empty array makes getJSONObject(0) throw, and
                            // that is caught below.
                            Object json = new JSONTokener(result).nextValue();

                            if (!(json instanceof JSONArray)) {
                                return;
                            }

                            jsonGeometryObj = ((JSONArray) json).getJSONObject(0);

                            try {
                                // Only the first element's timeCost is read. If it is missing or
                                // not numeric, the time label is hidden rather than left stale.
                                txt_time.setText(
                                        DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(
                                                context,
                                                Double.parseDouble(jsonGeometryObj.getString("timeCost"))
                                        )
                                );
                            } catch (Exception e) {
                                txt_time.setVisibility(View.GONE);
                            }
                        } catch (JSONException exception) {
                            String.valueOf(exception);
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        String.valueOf(error);
                        error.printStackTrace();
                    }
                });
    }

    public CardView getBottomViewLayout() {
        return getView().findViewById(R.id.layout_bottom_view);
    }

    public View getMapContentBodyView() {
        return rlMapContentBody;
    }

    public MapController getMapController() {
        return mapController;
    }

    public MapDropPinManager getMapDropPinManager() {
        return mapDropPinManager;
    }

    public MapRouteOverviewManager getMapRouteOverviewManager() {
        return mapRouteOverviewManager;
    }

    public MapSearchManager getMapSearchManager() {
        return mapSearchManager;
    }

    public MapTurnByTurnNavigationManager getMapTurnByTurnNavigationManager() {
        return mapTurnByTurnNavigationManager;
    }

    public MapView getMapView() {
        return mMapView;
    }
    public TangramLayerNavigationMarker getTangramLayerNavigationMarker() {
        return tangramLayerNavigationMarker;
    }

    public TangramLayerMarker getTangramMarkerLayer() {
        return mTangramLayerMarker;
    }

    public BaseUserMapActivity getUserMapActivityState() {
        // Returns null until both the map view and the controller exist; callers must handle null.
        BaseUserMapActivity userMapActivity = null;

        if (mMapView != null && mapController != null) {
            userMapActivity = new BaseUserMapActivity();
            userMapActivity.setMapZoomLevel(mapController.getCameraPosition().getZoom());
            userMapActivity.setMapOrientation(mapController.getRotation());
        }

        return userMapActivity;
    }

    public void hideMapScale() {
        // Null-safe before the views are bound. The hide timer is not cancelled here, so a running
        // timer still fires onFinish later.
        if (containerMapScale != null)
            containerMapScale.setVisibility(View.GONE);
    }

}
