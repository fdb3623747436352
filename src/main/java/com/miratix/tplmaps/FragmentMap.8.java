package com.miratix.tplmaps;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.facebook.FacebookSdk;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvino.MapController;
import com.telvino.MapView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.helper.AddStopHelper;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.interfaces.ISearchRouteWayPoint;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.BottomSheetNavigationManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceInfo;

/**
 * Map screen fragment. onAttach expects the host context to implement IMapNavigation, IMapDropPin
 * and ISearchRouteWayPoint.
 */
public class FragmentMap extends BaseFragment implements ClassIMapRotate.IMapRotate, ClassILocationUpdates.ILocationUpdates, IMapUpdateCurrentLocationButtonState,
        MapSearchManager.ILoadSearchControls, ClassIStreetView.IStreetView, View.OnClickListener, IFavourite,
        MapRouteOverviewManager.ILoadRouteOverviewControls, SensorEventListener,
        CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, LocationSharingCallback {

    public Context context;
    private IMapNavigation iMapNavigation;

    private String mWayPointTag;


    private boolean isLoading;
    public ImageView iv_stop_nav;
    private MapRouteOverviewManager mapRouteOverviewManager;


    private boolean isMapReady;

    private ISearchRouteWayPoint iSearchRouteWayPoint;
    private MapController mapController;
    private IMapDropPin iMapDropPin;
    public LinearLayout ll_route_nav;
    public TopSheetBehavior topSheetBehavior;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;

    private TangramLayerFavouriteMarker tangramLayerFavouriteMarker;
    public BottomSheetNavigationManager bottomSheetNavigationDetails;
    public FrameLayout top_sheet_turnnav;
    public RelativeLayout layout_bottom_view_;
    public LinearLayout route_nav_bottom_card;
    public TopSheetBehavior topSheetBehavior1;
    public FrameLayout top_sheet;

    public RelativeLayout iv_map_layer_icon;

    public RelativeLayout rl_loc, rl_fit_screen;
    public RelativeLayout rl_volume;

    public ImageView iv_cross;
    public JSONObject props;
    public static MixpanelAPI mMixpanel;


    public boolean isMapReady() {
        return isMapReady;
    }

    public boolean isLoadingPerformed() {
        // Returns the isLoading flag as it stands.
        return isLoading;
    }

    public void loadSceneFile(String fileName) {
        // With no map controller there is nothing to load the scene into, so the call does
        // nothing.
        if (mapController == null) {
            return;
        }

        // The scene loads on a new thread, so this method returns before loading finishes, and
        // every call starts another thread.
        new Thread(() -> loadSceneFromStyle(fileName)).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every step sits in one catch-all block, so if a cast or call throws, the remaining steps
        // are skipped. iSearchRouteWayPoint is assigned last and stays null in that case.
        try {
            iMapNavigation = (IMapNavigation) context;
            iMapDropPin = (IMapDropPin) context;
            this.context = getActivity();
            // Add required Scene Updates for map before loading
            List sceneUpdates = new ArrayList<>(loadSceneUpdatesForUserSettings());
            sceneUpdates.add(setSDKVersion());
            sceneUpdates.addAll(setUrduLocaleForMap());
            if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), false)) {
                // No connection: tell the user whether offline mode is enabled
                if (AppPreferences.getInstance(requireContext()).isOfflineModeEnabled()) {
                    CommonUtilities.toastShort(requireContext(), getString(R.string.unable_to_get_internet_connection_offline_maps_exist));

                } else {
                    ConnectionUtils.isInternetConnectionAvailable(requireContext(), true);
                }
            }
            // Register network connectivity change broadcast receiver
            registerNetworkReceiver();
            // Load scene file (base map with sceneUpdates)
            TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, sceneUpdates);
            // Pending deep link request
            performPendingDeepLinkTask(context != null, mapController != null);
            // A location push starts only when a temporary share id is stored and is not empty.
            if (AppPreferences.getInstance(getContext()).getTempShareId() != null &&
                    !AppPreferences.getInstance(getContext()).getTempShareId().equalsIgnoreCase("")) {
                pushLocationRunnable(AppPreferences.getInstance(getContext()).getUserId(),
                        DeviceInfo.getDeviceId(getContext()), 0,
                        getTempAccessToken(), AppPreferences.getInstance(getContext()).getTempShareId(), "");
            }
            iSearchRouteWayPoint = (ISearchRouteWayPoint) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When request is from CNG form
        if (requestCode == 1218 && resultCode == Activity.RESULT_OK) {
            performCngRecentContribution(data.getParcelableArrayListExtra("list"));
        } else {
            HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void loadGPSNavigationControls() {

        {
            mapTurnByTurnNavigationManager.rlNavigationTurnsSliderLayout.setVisibility(View.VISIBLE);
            mapTurnByTurnNavigationManager.viewPagerNavigationSlider.setVisibility(View.VISIBLE);
        }

        {
            topSheetBehavior1 = TopSheetBehavior.from(top_sheet);

            topSheetBehavior1.setPeekHeight(0);
            topSheetBehavior1.setHideable(false);
            topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
            ll_route_nav.setVisibility(View.GONE);

            topSheetBehavior = TopSheetBehavior.from(top_sheet_turnnav);
            // The turn-by-turn sheet keeps a 500 px peek, while the route top sheet above uses a
            // peek of 0.
            topSheetBehavior.setPeekHeight(500);
            topSheetBehavior.setHideable(false);
            topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);

            // The bottom sheet is created once and then reloaded on later calls. The stop handler
            // sets it back to null so the next navigation builds a fresh one.
            if (bottomSheetNavigationDetails == null) {
                bottomSheetNavigationDetails = new BottomSheetNavigationManager(getActivity());
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorlayout);
                bottomSheetNavigationDetails.createAndShowBottomSheet(coordinatorLayout, mapRouteOverviewManager.mUserMapRoutingOverviewActivity, true,
                        mapRouteOverviewManager, this);
            } else {

                bottomSheetNavigationDetails.reloadBottomSheetNavigation(
                        mapRouteOverviewManager.mUserMapRoutingOverviewActivity);
            }

            layout_bottom_view_.setVisibility(View.VISIBLE);
            rl_loc.setVisibility(View.VISIBLE);
            iv_map_layer_icon.setVisibility(View.GONE);
            rl_fit_screen.setVisibility(View.GONE);
            rl_loc.setVisibility(View.GONE);
            rl_volume.setVisibility(View.VISIBLE);
            iv_cross.setVisibility(View.GONE);

            iv_stop_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // props and the static mMixpanel must be set before this handler runs.
                        props.put("Button_Nav_Stop", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mMixpanel.track("Navigation Screen", props);
                    AddStopHelper.setAddStops(false);

                    rl_fit_screen.setVisibility(View.GONE);
                    rl_volume.setVisibility(View.GONE);
                    iv_map_layer_icon.setVisibility(View.VISIBLE);
                    layout_bottom_view_.setVisibility(View.VISIBLE);
                    route_nav_bottom_card.setVisibility(View.GONE);
                    route_nav_bottom_card.setVisibility(View.GONE);
                    ActivityMain.mUserActivityNavigator.popUserActivity();
                    // The sheet is removed before the field is cleared, since clearing it first
                    // would leave no reference to remove it through.
                    bottomSheetNavigationDetails.removeBottomSheet();
                    ll_route_nav.setVisibility(View.VISIBLE);
                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                    iv_cross.setVisibility(View.GONE);
                    bottomSheetNavigationDetails = null;

                }
            });
        }
    }

    @
            Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the mute toggle is tracked and handled here. Changes from other buttons are
        // ignored.
        if (buttonView.getId() == R.id.tb_map_mute_voice) {
            try {
                props.put("Button_Nav_MuteSpeaker", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mMixpanel.track("Navigation Screen", props);
            buttonMuteVoiceTasks(isChecked);
        }
    }


    public void invokeRouteSearchResultInterface(Place place) {
        // Uses whichever waypoint tag was set last, so it can be null if none was set.
        dispatchSelectedLocation(place, mWayPointTag);
    }


    // Render new Map Style By checking current Map is Satellite or not
    @Override
    public void mapType(int id) {
        AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveMapType(String.valueOf(id));
        // Only ids 10 to 14 restyle the map and save the map mode. Any other id only updates the
        // saved map type.
        if (id == 10) {
            updateMapStyleByCheckingSatellite(true, String.valueOf(10));
            AppPreferences.getInstance(getActivity()).saveMapMode(String.valueOf(10));
        } else if (id == 11) {
            updateMapStyleByCheckingSatellite(true, String.valueOf(11));
            AppPreferences.getInstance(getActivity()).saveMapMode(String.valueOf(11));
        } else if (id == 12) {
            updateMapStyleByCheckingSatellite(true, String.valueOf(12));
            AppPreferences.getInstance(getActivity()).saveMapMode(String.valueOf(12));
        } else if (id == 13) {
            updateMapStyleByCheckingSatellite(true, String.valueOf(13));
            AppPreferences.getInstance(getActivity()).saveMapMode(String.valueOf(13));
        } else if (id == 14) {
            updateMapStyleByCheckingSatellite(true, String.valueOf(14));
            AppPreferences.getInstance(getActivity()).saveMapMode(String.valueOf(14));
        }
    }

    public void initFavouriteMarkerData() {
        // Logged-out users get no favourite markers, and the marker layer is left unchanged.
        if (!AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
            return;
        }
        ArrayList<Place> favoritePlaces = new ArrayList<>();
        ArrayList<Place> favoritePlaces_ = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0, true);
        // Home and office are appended after the regular favourites, and only when each is stored.
        if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home)) != null)
            favoritePlaces_.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home)));
        if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office)) != null)
            favoritePlaces_.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office)));


        tangramLayerFavouriteMarker.addFavouriteMarkers(favoritePlaces_);
    }
}
