package com.miratix.tplmaps;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.constants.AppConstants;
import lordario.dialogs.BottomSheetDialogFragmentMapLayer;
import lordario.dialogs.CustomEditText;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.managers.ToolbarManager;
import lordario.navigators.UserActivityNavigator;
import lordario.preferences.AppPreferences;
import lordario.receiver.NetworkReceiver;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapCNGPakActivity;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.DialogUtils;
import lordario.utils.HardwareUtils;
import lordario.utils.PermissionUtils;

public class FragmentMap extends BaseFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        MapView.MapReadyCallback,
        ClassILocationUpdates.ILocationUpdates,
        MapSearchManager.ILoadSearchControls,
        IMapUpdateCurrentLocationButtonState,
        MapRouteOverviewManager.ILoadRouteOverviewControls,
        ClassIMapRotate.IMapRotate,
        ClassIStreetView.IStreetView,
        IFavourite,
        LocationSharingCallback,
        SensorEventListener {

    public static final String TAG = FragmentMap.class.getSimpleName();

    /**
     * Static, so the value is shared by every instance and survives until onDestroy resets it.
     */
    public static boolean isZoomedOnCurrentLocation = false;

    private boolean isMapReady;
    private LayoutInflater mInflater;

    private ViewGroup container;

    public boolean showdroppin, droppinshow, comefromanotherfragment;

    public BottomSheetDialogFragmentMapLayer bottomSheetMapLayer;

    public ImageView iv_cross, iv_menu_icon;

    public EditText LL_searchbar;

    public CustomEditText drop_edittext_label;

    public LinearLayout drop_pin_layout;

    public RelativeLayout iv_map_layer_icon, rl_loc, layout_bottom_view_;

    public ImageView fabMapNavigate;
    public FloatingActionButton fabMapCurrentLocation;

    private Place droppinPlace;
    private IMapNavigation iMapNavigation;
    private MapView mMapView;
    public TangramLayerMarker mTangramLayerMarker;
    private MapController mapController;
    private MapDropPinManager mapDropPinManager;
    private MapRouteOverviewManager mapRouteOverviewManager;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;
    private NetworkReceiver networkReceiver;
    private long mLastClickTime;

    /**
     * Static and reassigned on every onCreateView, so the latest view creation decides which
     * instance all taps track with.
     */
    public static MixpanelAPI mMixpanel;
    /**
     * Every tap puts its key into this one shared props object before tracking, so a later track
     * call also carries keys set by earlier taps.
     */
    public JSONObject props;

    public enum MapState {
        Default,
        Normal,
        Follow,
        Tilt,
        Navigation,
        Compass
    }

    @Override
    public void onClick(View view) {
        int sdk = Build.VERSION.SDK_INT;
        switch (view.getId()) {

            // Search starts with no from, to or stop place, so no earlier route carries into it.
            case R.id.LL_searchbar:
                try {
                    props.put("Landing_Input_Search", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);

                MyApplication.sendActionEvent("Input_Search","Input_Search");
                AppConstants.mPlaceFrom = null;
                AppConstants.mPlaceTo = null;
                AppConstants.mPlaceStop = null;
                AppConstants.IS_CURRENT_LOC_CHANGE = false;
                searchMenuClicked();
                getActivityMainFromContext().routeQueryTextSubmitTasks("Saddar");
                droppinshow = true;
                break;

            case R.id.iv_map_compass:
                // Both checks are needed because the current camera position is read from
                // mapController.
                if (mMapView != null && isMapReady)
                    onMapRotate(0, mapController.getCameraPosition(), 0);
                break;

            case R.id.iv_menu:
                MyApplication.sendActionEvent("Button_Sidemenu","Button_Sidemenu");
                getActivityMainFromContext().getDrawerLayout().openDrawer(GravityCompat.START);
                try {
                    props.put("Landing_Button_Hamburger", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);

                break;

            case R.id.iv_cross:
                CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), drop_edittext_label, true);
                updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
                layout_bottom_view_.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams()).setMargins(0, 0, (int)(35),
                        (int)(10));
                // Stop state is cleared only while stops are being added and nothing is stacked on
                // the navigator; otherwise the route endpoints stay for the stacked screen.
                if (AppConstants.ADD_STOPS && AppConstants.mPlaceStop != null && ActivityMain.mUserActivityNavigator.getCount() == 0)
                {
                    AppConstants.ADD_STOPS = false;
                    AppConstants.IS_CURRENT_LOC_CHANGE = false;
                    AppConstants.mPlaceTo = null;
                    AppConstants.mPlaceStop = null;
                    AppConstants.mPlaceFrom = null;
                }

                mTangramLayerMarker.removeAllMarkersFromLayer();
                getMapSearchManager().clearMapSearchResultsProcess();
                iv_map_layer_icon.setVisibility(View.VISIBLE);
                rl_loc.setVisibility(View.VISIBLE);
                if (!AppConstants.home_work)
                    iv_menu_icon.setVisibility(View.VISIBLE);
                drop_pin_layout.setVisibility(View.GONE);
                iv_cross.setVisibility(View.GONE);
                LL_searchbar.setVisibility(View.VISIBLE);
                AppConstants.IS_NAVIGATION = false;
                // The camera eases over 1000 ms back to zoom 15 with no tilt or rotation, keeping
                // the current centre.
                if (isMapReady)
                    TangramMapViewUtils.setCameraPositionEased(mapController,
                            new LngLat(mapController.getCameraPosition().longitude,
                                    mapController.getCameraPosition().latitude),
                            15.0f, // zoom 15
                            0.0f, // tilt 0
                            0.0f, // rotate 0
                            1000,
                            null);
                else
                    CommonUtilities.log_i(TAG, "Map Not Initialized");
                // Any exception here, including a null navigator or a null last activity at the
                // class check below, is swallowed, so the landing reset after this block still
                // runs.
                try {
                    UserActivityNavigator mUserActivityNavigator = ActivityMain.mUserActivityNavigator;
                    if (mUserActivityNavigator != null && mUserActivityNavigator.getLastUserActivity() instanceof UserFragmentActivity && ((UserFragmentActivity)ActivityMain.mUserActivityNavigator.getLastUserActivity())
                            .getFragmentTag().equals(FragmentSearch.TAG))
                    {
                        // From search with home_work set, the bundle, resume and map-ready steps
                        // run again to rebuild the map screen in place.
                        if (AppConstants.home_work)
                        {
                            getBundle();
                            onResume();
                            onMapReady(mapController);
                        }
                    }

                    if (ActivityMain.mUserActivityNavigator.getLastUserActivity().getClass().equals(UserDropPinActivity.class))
                    {
                        if(((UserDropPinActivity)ActivityMain.mUserActivityNavigator.getLastUserActivity()).getDropPinType().equalsIgnoreCase("FragmentSearch"))
                        {
                            MyApplication.sendActionEvent("Input_Search","Input_Search");
                            AppConstants.mPlaceFrom = null;
                            AppConstants.mPlaceTo = null;
                            AppConstants.mPlaceStop = null;
                            AppConstants.IS_CURRENT_LOC_CHANGE = false;
                            searchMenuClicked();
                            getActivityMainFromContext().routeQueryTextSubmitTasks("Saddar");
                            // Returning here skips hideAndShowBottomBehaviour and the flag reset
                            // below, so showdroppin, droppinshow, comefromanotherfragment and
                            // home_work keep their values for the search that was just reopened.
                            return;
                        } else {
                            // Any other drop pin type is popped before the landing reset
                            // continues.
                            ActivityMain.popUserActivity();
                        }

                    }
                } catch (Exception e)
                {

                }

                hideAndShowBottomBehaviour();
                showdroppin = false;
                droppinshow = false;
                comefromanotherfragment = false;
                AppConstants.home_work = false;
                break;

            case R.id.iv_map_layer_icon:
                try {
                    props.put("Landing_Button_MapMode", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);
                MyApplication.sendActionEvent("Button_Maplayers","Button_Maplayers");
                // A new sheet is built on every tap and the field holds only the latest one.
                bottomSheetMapLayer = new BottomSheetDialogFragmentMapLayer(this);
                bottomSheetMapLayer.show(getActivity().getSupportFragmentManager(),
                        "ModalBottomSheet");
                iv_cross.setVisibility(View.VISIBLE);
                iv_menu_icon.setVisibility(View.GONE);
                break;

            case R.id.iv_nav:
                try {
                    props.put("Landing_Button_Saved", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);
                ActivityMain.hideBottomBar();
                MyApplication.sendActionEvent("Button_Direction","Button_Direction");
                AppConstants.mPlaceFrom = null;
                // Route endpoints are cleared before the saved places screen opens, so a pick
                // there starts a fresh route.
                AppConstants.mPlaceTo = null;
                AppConstants.mPlaceStop = null;
                AppConstants.IS_CURRENT_LOC_CHANGE = false;
                Fragment fragment = new FragmentUserPlaces();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "action_favorite_places");
                fragment.setArguments(bundle);
                ActivityMain.addUserFragmentActivity(fragment, FragmentUserPlaces.class.getSimpleName());
                AppConstants.searchMenuClicked = false;
                break;

            case R.id.fab_map_current_location:
                fabMapCurrentLocation.setImageResource(R.drawable.ic_icon_current_loc);
                // From API 23 (M) location is a runtime permission, so the tap only requests it
                // and returns; the current-location tasks run on a later tap once it is granted.
                if (sdk >= Build.VERSION_CODES.M && requireContext() instanceof ActivityMain
                        && !PermissionUtils.isLocationPermissionGranted((ActivityMain) requireContext())) {
                    PermissionUtils.requestLocationPermission((ActivityMain) requireContext());
                    return;
                }
                if (isMapReady)
                    performCurrentLocationButtonTasks();
                else
                    CommonUtilities.log_i(TAG, "Map Not Initialized");
                break;

            case R.id.fab_map_navigate:
                try {
                    props.put("Landing_Button_Locateme", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);
                fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new);
                // Same permission gate as the current-location button, and both buttons end in the
                // same task.
                if (sdk >= Build.VERSION_CODES.M && requireContext() instanceof ActivityMain
                        && !PermissionUtils.isLocationPermissionGranted((ActivityMain) requireContext())) {
                    PermissionUtils.requestLocationPermission((ActivityMain) requireContext());
                    return;
                }
                if (isMapReady)
                    performCurrentLocationButtonTasks();
                else
                    CommonUtilities.log_i(TAG, "Map Not Initialized");
                break;

            case R.id.fab_map_route_pause:
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                stopRouteRecording();
                break;

            case R.id.fab_map_resume:
                // The navigation marker is re-locked only once GPS navigation has started, but the
                // map state goes to Navigation either way.
                if (mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                    TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController, requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                    // Turns slider and highlighted segment return to the segment the user is on,
                    // undoing any manual browsing.
                    mapTurnByTurnNavigationManager.updateTurnsSliderAndSelectedSegmentForPosition(mapTurnByTurnNavigationManager.userSegmentIndex);
                    MapTurnByTurnNavigationManager.setIsUserGestureToChangeState(false);
                }
                setMapState(LocationService.mLocation, MapState.Navigation);
                break;

            case R.id.iv_route_overview_start_navigation:
                if (ActivityMain.getUserActivityNavigator() != null) {
                    BaseUserActivity baseUserActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
                    if (baseUserActivity != null && baseUserActivity instanceof UserMapRoutingOverviewActivity) {
                        iMapNavigation.onMapTBTNavigation((UserMapRoutingOverviewActivity) baseUserActivity, false);
                    }
                }
                break;

            case R.id.iv_map_zoom_in:
                if (isMapReady) {
                    MyApplication.sendActionEvent("Button_Zoomin","Button_Zoomin");
                    MyApplication.sendActionEvent("Map Zoom In Button", "View Button Click");
                    CameraPosition position = mapController.getCameraPosition();
                    // Zoom changes by one level over 500 ms while position, tilt and rotation
                    // stay, so 14.0 becomes 15.0.
                    TangramMapViewUtils.setCameraPositionEased(mapController,
                            position.getPosition(),
                            mapController.getCameraPosition().getZoom() + 1.0f,
                            position.getTilt(),
                            position.getRotation(),
                            500,
                            null);
                } else
                    CommonUtilities.log_i(TAG, "Map Not Initialized");
                break;

            case R.id.iv_map_zoom_out:
                if (isMapReady) {
                    MyApplication.sendActionEvent("Button_Zoomout","Button_Zoomout");
                    CameraPosition position = mapController.getCameraPosition();
                    // Zoom out mirrors zoom in, so 15.0 becomes 14.0 over 500 ms.
                    TangramMapViewUtils.setCameraPositionEased(mapController,
                            position.getPosition(),
                            mapController.getCameraPosition().getZoom() - 1.0f,
                            position.getTilt(),
                            position.getRotation(),
                            500,
                            null);
                } else
                    CommonUtilities.log_i(TAG, "Map Not Initialized");
                break;

            case R.id.fab_viewlist:
                // Bring a hidden search result list back to its collapsed state
                if(ActivityMain.getUserActivityNavigator() != null){
                    if(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultListActivity)
                        if(ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager()!=null){
                            // Only a hidden sheet is collapsed; an expanded or collapsed sheet is
                            // left as it is.
                            if(ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager().getBottomSheetState()==BottomSheetBehavior.STATE_HIDDEN)
                                ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager().setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                }
                break;

            case R.id.btn_addmissingplace_next:
                showHideAddMissingPlaceViews(false);
                // The dropped pin goes at the camera centre, not at the user's location.
                LngLat lngLat = mapController.getCameraPosition().getPosition();
                Location location = new Location("");
                location.setLatitude(lngLat.latitude);
                location.setLongitude(lngLat.longitude);
                mapDropPinManager.performDroppedPinTasks(location, true);
                break;

            case R.id.fab_map_cng_pak:
                MyApplication.sendActionEvent("CnGPak feature clicked","CnG_Feature");
                // This debounce uses the activity-wide timestamp, unlike the pause button's own
                // field, and the analytics event above is sent even for taps it rejects.
                if (SystemClock.elapsedRealtime() - ActivityMain.mLastClickTime < 1000) {
                    return;
                }

                ActivityMain.mLastClickTime = SystemClock.elapsedRealtime();

                // The permission or GPS prompt does not stop the flow; the CNG screen or sign-in
                // dialog below still opens in the same tap.
                if (!PermissionUtils.isLocationPermissionGranted(requireActivity())) {
                    PermissionUtils.requestLocationPermission(requireActivity());
                } else if (!HardwareUtils.isGPSProviderEnabled(requireContext())) {
                    ((ActivityMain) requireContext()).checkLocationSettings();
                }

                // The CNG screen is pushed only for a logged-in user; anyone else gets the sign-in
                // dialog.
                if (AppPreferences.getInstance(requireActivity()).isUserLoggedIn()) {
                    UserMapCNGPakActivity userMapCNGPakActivity = new UserMapCNGPakActivity();
                    userMapCNGPakActivity.setDropPinType(TAG);
                    userMapCNGPakActivity.setToolbar(new ToolbarProperties()
                            .setToolbarTitle(getString(R.string.str_clean_green))
                            .setDrawerIcon(false)
                            .setToolbarState(ToolbarManager.ToolBarMapState.NONE));

                    ActivityMain.getUserActivityNavigator().pushUserActivity(userMapCNGPakActivity);
                } else {
                    DialogUtils.showSignInDialog(requireActivity());
                }
                break;
            case R.id.btn_cngpak_next:
                // There are three outcomes: a known location inside the CNG area starts the flow,
                // a known location outside it shows the restriction alert, and no location at all
                // starts the flow anyway.
                if (LocationService.mLocation != null && isValidPointForCNG(LocationService.mLocation)){
                    startCNGPAkActivity();
                }else if(LocationService.mLocation != null)
                    DialogUtils.createAlertDialog(requireActivity(), 0, "", getString(R.string.str_cng_loc_restriction), true, true,
                            new String[]{getString(R.string.ok)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button dismisses the dialog.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                else
                    startCNGPAkActivity();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Views are bound again for the new configuration before the button state is restored onto
        // them.
        initViews(getView(), configuration);
        restoreCurrentLocationButtonState();
        if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserFragmentActivity && ActivityMain.getUserActivityNavigator().getCount() == 1){}
        // On the CNG result list or turn-by-turn overview, the CNG and navigation buttons stay
        // hidden after rotation.
        if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity ||
                ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
            showHideCNGPakButton(false);
            showHideFABNavigation(false);
        }

        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Markers are rebuilt after every orientation change.
                if (mapController != null) {
                    mapController.rebuildAllMarker();
                }
                adjustMapButtons(false);
                // Portrait passes false to the slider and marker lock; landscape passes true.
                if (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
                    mapTurnByTurnNavigationManager.adjustTurnSliderPagerPosition(false);
                    TangramMapViewUtils.enableTBTNavigationMarkerLocking(mapController, true, false);
                } else if (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapRoutingOverviewActivity.class)) {
                    // The route overview peek height comes from a per-orientation dimension.
                    mapRouteOverviewManager.setBottomSheetHeaderLayoutHeight(requireContext().getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height));
                } else if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultDetailActivity) {
                    setBottomSheetForConfig(configuration);
                    // Only a dropped pin shows the place detail view again after rotation.
                    if(droppinPlace!=null && droppinPlace.getType().equals("drop_pin")){
                        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showBottomView(true, droppinPlace,false);
                    }
                }
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                if (mapController != null)
                    mapController.rebuildAllMarker();
                adjustMapButtons(true);
                if (ActivityMain.getUserActivityNavigator() != null) {
                    if (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
                        mapTurnByTurnNavigationManager.adjustTurnSliderPagerPosition(true);
                        TangramMapViewUtils.enableTBTNavigationMarkerLocking(mapController, true, true);
                    } else if (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapRoutingOverviewActivity.class)) {
                        mapRouteOverviewManager.setBottomSheetHeaderLayoutHeight(requireContext().getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height_land));
                    } else if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultDetailActivity) {
                        setBottomSheetForConfig(configuration);
                        if(droppinPlace!=null && droppinPlace.getType().equals("drop_pin")){
                            ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showBottomView(true, droppinPlace,false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        this.container = container;
        // ADJUST_PAN pans the window when the keyboard opens, so the map is not resized.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN",false);
        return inflater.inflate(R.layout.fragment_map, container, false);
    }


    /**
     * Each teardown step is null-checked, yet one shared catch covers them all, so a throw in one
     * step skips every step after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mMapView != null)
                mMapView.onDestroy();
            if (mapDropPinManager != null)
                mapDropPinManager.onDestroy();
            if (networkReceiver != null)
                requireContext().unregisterReceiver(networkReceiver);
            ClassIStreetView.clearAll();

            // Reset last because the flag is static and outlives this instance, but an exception
            // in any earlier teardown step skips it.
            isZoomedOnCurrentLocation = false;
        } catch (Exception ex) {
        }
    }
}
