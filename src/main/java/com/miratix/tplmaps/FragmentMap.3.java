package com.miratix.tplmaps;

import android.content.Intent;
import android.graphics.PointF;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import com.telvino.CameraPosition;
import com.telvino.FeaturePickListener;
import com.telvino.LabelPickListener;
import com.telvino.LabelPickResult;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapRenderer;
import com.telvino.MapView;
import com.telvino.ShapePickListener;
import com.telvino.ShapePickResult;
import com.telvino.TouchInput;

import java.io.File;
import java.util.Map;

import lordario.callback.LocationSharingCallback;
import lordario.constants.OfflineMapConstants;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.handler.TangramHttpHandler;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.layers.TangramLayerIftarPoints;
import lordario.libPackages.tangram.layers.TangramLayerLiveTraffic;
import lordario.libPackages.tangram.layers.TangramLayerLocationMarker;
import lordario.libPackages.tangram.layers.TangramLayerNavigationMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.LiveLocationSharingManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.FileUtils;
import lordario.utils.StringUtils;

/**
 * Main map screen. The managers and layers that need a MapController are only built in
 * initMapData, so they stay null until the map is ready.
 */
public class FragmentMap extends BaseFragment implements View.OnClickListener,
                                                         CompoundButton.OnCheckedChangeListener,
                                                         MapView.MapReadyCallback,
                                                         ClassILocationUpdates.ILocationUpdates,
                                                         MapSearchManager.ILoadSearchControls,
                                                         IMapUpdateCurrentLocationButtonState,
                                                        MapRouteOverviewManager.ILoadRouteOverviewControls,
                                                        ClassIMapRotate.IMapRotate,
                                                        ClassIStreetView.IStreetView,IFavourite,
                                                        LocationSharingCallback, SensorEventListener {

    public static final String TAG = FragmentMap.class.getSimpleName();
    private final Handler handler;
    public ImageView fabMapNavigate;
    public RelativeLayout rl_fit_screen;
    /**
     * Screen position of the last single tap, recorded only outside drop-pin mode, while not
     * navigating, with no top activity and not on the CNG result list.
     */
    public float tapx, tapy;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;
    public TangramLayerNavigationMarker tangramLayerNavigationMarker;
    TangramLayerIftarPoints tangramLayerIftarPoints;
    private LayoutInflater mInflater;
    /**
     * Set to true only by initMapData when it gets a non-null controller.
     */
    private boolean isMapReady;
    private MapController mapController;
    private boolean isRotate = false;
    private MapView mMapView;
    private TangramLayerLocationMarker tangramLayerMarkerLocator;
    private MapSearchManager mapSearchManager;
    private MapRouteOverviewManager mapRouteOverviewManager;
    private IMapNavigation iMapNavigation;
    private MapDropPinManager mapDropPinManager;
    private IMapDropPin iMapDropPin;
    private AppCompatImageView ivCNGPakDropPin;
    /**
     * Zero means no zoom has been recorded yet; the first camera change fills it in.
     */
    private float preCameraChangeZoom;
    private TangramLayerFavouriteMarker tangramLayerFavouriteMarker;
    private TangramLayerLiveTraffic tangramLayerLiveTraffic;
    /**
     * While true, a pan hides the CNG views and a confirmed tap shows them again.
     */
    private boolean isCNGPakWindowActive;
    private boolean isAddMissingPlaceWindowActive;

    /**
     * Method to setup MapController
     *
     * @param mapController MapController
     */
    private void initMapData(MapController mapController) {
        // A null controller only logs, so isMapReady stays false and no manager, layer or listener
        // is created.
        if (mapController != null) {
            isMapReady = true;

            // Each step of the navigator chain can be null; the live traffic manager gets the
            // controller only when the whole chain exists.
            if (ActivityMain.getUserActivityNavigator() != null &&
                    ActivityMain.getUserActivityNavigator().getMyFragmentNavigator() != null &&
                    ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getLiveTrafficManager() != null) {
                ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getLiveTrafficManager().setTangramMapController(mMapView, mapController);
            }

            //Create Marker Locator Layer
            tangramLayerMarkerLocator = new TangramLayerLocationMarker(mapController);

            //Create Navigation Locator Layer
            tangramLayerNavigationMarker = new TangramLayerNavigationMarker(mapController);

            //Create MapSearchManager
            mapSearchManager = new MapSearchManager(requireContext(), mMapView, mapController);
            // The search manager is built before the route overview manager because it is passed
            // into it.
            mapSearchManager.setOnLoadSearchControlsListener(FragmentMap.this);

            //Create MapRouteOverviewManager
            mapRouteOverviewManager = new MapRouteOverviewManager(requireContext(), FragmentMap.this,
                    mMapView,mapController,mapSearchManager,iMapNavigation);
            mapRouteOverviewManager.setOnLoadRouteOverviewControlsListener(FragmentMap.this);
            mapRouteOverviewManager.setMapUpdateCurrentLocationButtonState(FragmentMap.this);

            //Create MapTurnByTurnNavigationManager
            mapTurnByTurnNavigationManager = new MapTurnByTurnNavigationManager(requireContext(),
                    FragmentMap.this,
                    getView(),mapController, mapRouteOverviewManager,mInflater,iMapNavigation);

            //Create MapDropPinManager
            mapDropPinManager = new MapDropPinManager(requireActivity(), getView(),mapController,iMapDropPin);

            tangramLayerLiveTraffic = new TangramLayerLiveTraffic(mMapView, mapController);

            tangramLayerIftarPoints = new TangramLayerIftarPoints(mMapView,mapController);
            tangramLayerFavouriteMarker = new TangramLayerFavouriteMarker(this.mapController);
            // Runs after the favourite layer is built, which needs the controller.
            initFavouriteMarkerData();
            mMapView.setTag("map_main");

            getBundle();

            //Set Map View to current position
            if (AppPreferences.getInstance(getContext()).getBottomLeftLat().equals("0") && AppPreferences.getInstance(getContext()).getBottomLeftLng().equals("0")) {
                zoomToCurrentLocationIfNotAlready();
            }

            performCurrentLocationUpdateTasks(LocationService.mLocation, false);

            //Tangram Rotation Listener
            mapController.setOnMapRotateListener(new TouchInput.RotateResponder() {
                @Override
                public boolean onRotate(float v, float v1, float v2) {
                    // The controller gives rotation in radians. For example, 1.5708 becomes about
                    // 90 degrees, and the int cast truncates, so 89.9 becomes 89.
                    double mRotate = Math.toDegrees(mapController.getRotation());
                    setCompassOrientation((int) mRotate);

                    updateButtonCurrentLocationState(getString(R.string.button_current_location_state_compass));
                    fabMapNavigate.setImageResource(R.drawable.map_compass);
                    isRotate = false;
                    CommonUtilities.rotateImageView(fabMapNavigate, R.drawable.map_compass, (float) mRotate, getContext(), getActivity());
                    // Returns false so the rotate gesture is not reported as consumed.
                    return false;
                }

                @Override
                public boolean onRotateBegin() {
                    return false;
                }

                @Override
                public boolean onRotateEnd() {
                    return false;
                }
            });

            //Tangram Tap Listener
            mapController.setTapResponder(new TouchInput.TapResponder() {
                @Override
                public boolean onSingleTapConfirmed(float x, float y) {
                    // All three picks are requested for every confirmed tap, and their results
                    // arrive in the feature, label and shape pick listeners below.
                    mapController.pickFeature(x, y);
                    mapController.pickLabel(x, y);
                    mapController.pickShape(x, y);

                    // Every confirmed tap closes the waypoint popup. The shape pick handler adds
                    // it back when the tap hit a waypoint marker.
                    MapRouteOverviewManager.layerMultiWayPopUpLayer.removeWayPointMarkerPopUp();
                    if (isCNGPakWindowActive) {
                        showHideCNGPakViewsOnPan(false);
                    }

                    if (isAddMissingPlaceWindowActive) {
                        showHideAddMissingPlaceViewsOnPan(false);
                    }

                    return true;
                }

                @Override
                public boolean onSingleTapUp(float x, float y) {
                    // In drop-pin mode a tap drops the pin at the tapped point, unless the
                    // add-missing-place window is open.
                    if(mapDropPinManager != null && ActivityMain.getUserActivityNavigator().getLastUserActivity()instanceof UserDropPinActivity && !isAddMissingPlaceWindowActive) {
                        LngLat mPressedPosition = mapController.screenPositionToLngLat(new PointF(x,y));

                        // The screen-to-map conversion can give null, and then no pin is dropped.
                        if (mPressedPosition != null) {
                            Location mPressedLocation = new Location("Pressed Location");
                            mPressedLocation.setLatitude(mPressedPosition.latitude);
                            mPressedLocation.setLongitude(mPressedPosition.longitude);

                            mapDropPinManager.performDroppedPinTasks(mPressedLocation, true);
                        }
                    } else if (!getMapTurnByTurnNavigationManager().isStartGPSNavigation() && noTopActivity() && !(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity)) {
                        FragmentMap.this.tapx = x;
                        FragmentMap.this.tapy = y;
                    }
                    return false;
                }
            });

            //Tangram Pan Listener
            mapController.setOnMapPanListener(new TouchInput.PanResponder() {
                @Override
                public boolean onFling(float startX, float startY, float velocityX, float velocityY) {

                    // During GPS navigation any fling brings back the fit-screen control.
                    if (mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                        rl_fit_screen.setVisibility(View.VISIBLE);
                    }
                    changeCurrentLocationButtonState();
                    return false;
                }


                @Override
                public boolean onPan(float start_x, float start_y, float end_x, float end_y) {

                    if (getMapTurnByTurnNavigationManager() != null) {
                        // Only a pan made while navigating, with isUserGestureToChangeState()
                        // false, shows the fit-screen control.
                        if (getMapTurnByTurnNavigationManager().isStartGPSNavigation() && !MapTurnByTurnNavigationManager.isUserGestureToChangeState()) {
                            rl_fit_screen.setVisibility(View.VISIBLE);
                            changeCurrentLocationButtonState();

                        }
                    }
                    return false;
                }

                @Override
                public boolean onPanBegin() {
                    // Any pan drops the current-location button back to its normal, unfilled
                    // state.
                    updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
                    fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new_unfill);
                    if (isCNGPakWindowActive) {
                        showHideCNGPakViewsOnPan(true);
                    }

                    if (isAddMissingPlaceWindowActive) {
                        showHideAddMissingPlaceViewsOnPan(true);
                    }

                    // The floating pin image is shown only in drop-pin mode while the map moves.
                    if(mapDropPinManager != null && ActivityMain.getUserActivityNavigator().getLastUserActivity()instanceof UserDropPinActivity){
                        ivCNGPakDropPin.setVisibility(View.VISIBLE);
                    }else{
                        ivCNGPakDropPin.setVisibility(View.GONE);
                    }
                    return true;
                }

                @Override
                public boolean onPanEnd() {
                    // The 800 ms delay lets the camera settle before its centre is read. The state
                    // is checked again when the runnable runs, because the user activity may have
                    // changed by then. Each pan end posts its own runnable.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Drop the pin at the camera centre once panning has settled
                            if (mapDropPinManager != null && ActivityMain.getUserActivityNavigator().getLastUserActivity()instanceof UserDropPinActivity && mapController.getCameraPosition()!= null) {

                                Location mPressedLocation = new Location("Pressed Location");
                                mPressedLocation.setLatitude(mapController.getCameraPosition().latitude);
                                mPressedLocation.setLongitude(mapController.getCameraPosition().longitude);
                                mapDropPinManager.performDroppedPinTasks(mPressedLocation, true);
                                ivCNGPakDropPin.setVisibility(View.GONE);
                            }
                        }
                    }, 800);

                    return true;
                }

                @Override
                public boolean onCancelFling() {
                    return false;
                }
            });

            //Tangram Scale Listener
            mapController.setOnMapScaleListener(new TouchInput.ScaleResponder() {

                @Override
                public boolean onScale(float x, float y, float scale, float velocity) {
                    if (mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                        rl_fit_screen.setVisibility(View.VISIBLE);
                    }
                    changeCurrentLocationButtonState();
                    return false;

                }

                @Override
                public boolean onScaleBegin() {
                    return false;
                }

                @Override
                public boolean onScaleEnd() {
                    return false;
                }
            });

            //Tangram Shove Listener
            mapController.setShoveResponder(new TouchInput.ShoveResponder() {

                @Override
                public boolean onShove(float distance) {
                    // Only a tilt value above 1 is eased back to a tilt of 1 over 1000 ms, keeping
                    // position, zoom and rotation.
                    if (mapController.getTilt() > 1) {
                        CameraPosition cameraPosition = mapController.getCameraPosition();
                        TangramMapViewUtils.setCameraPositionEased(mapController,
                                cameraPosition.getPosition(),
                                cameraPosition.getZoom(), 1,
                                cameraPosition.getRotation(), 1000, null);
                    }
                    return false;
                }


                @Override
                public boolean onShoveBegin() {
                    return false;
                }

                @Override
                public boolean onShoveEnd() {
                    return false;
                }
            });

            //Tangram Feature Pick Listener
            mapController.setFeaturePickListener(new FeaturePickListener() {

                @Override
                public void onFeaturePick(Map<String, String> properties, float positionX, float positionY) {

                    // Null properties mean no feature was hit, so nothing happens.
                    if (properties == null) {
                        return;
                    }

                    // Feature picks are ignored while the CNG result list is showing.
                    if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity) {
                        return;
                    }

                    // The result is handled on the UI thread because it shows views and starts
                    // activities.
                    FragmentMap.this.requireActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            // A favourite pin needs both "fname" and "fav_tag". Navigation or a
                            // top activity blocks the detail panel.
                            if (properties.containsKey("fname") && properties.containsKey("fav_tag")) {
                                if (!getMapTurnByTurnNavigationManager().isStartGPSNavigation() && noTopActivity()) {
                                    if (properties.get("fav_tag").equalsIgnoreCase("fav_pins")) {
                                        String id = properties.get("id");
                                        String name = properties.get("fname");
                                        // "lat" and "lng" must be present and numeric, because
                                        // Double.parseDouble throws on null or non-numeric text.
                                        double latitude = Double.parseDouble(properties.get("lat"));
                                        double longitude = Double.parseDouble(properties.get("lng"));
                                        String fav_id = properties.get("fav_id");
                                        String type = properties.get("type");
                                        String fav_tag = properties.get("fav_tag");
                                        String date_created = properties.get("date_created");
                                        String date_modified = properties.get("date_modified");

                                        Place place = new Place();
                                        place.setId(id);
                                        place.setName(name);
                                        // X holds longitude and Y holds latitude.
                                        place.setX(longitude);
                                        place.setY(latitude);
                                        place.setType(type);
                                        place.setFavoriteTypeTag(fav_tag);
                                        place.setFavouriteId(fav_id);
                                        place.setIsFavourite(true);
                                        place.setDateCreated(date_created);
                                        place.setDateModified(date_modified);

                                        showSlidingPanelDetail(place);

                                    } else {
                                        // Other tagged features are looked up by id among the
                                        // current search results. If none matches, no panel opens.
                                        String id = properties.get("id");
                                        Place place = ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager().getPlaceForId(id);

                                        if (place != null) {
                                            showSlidingPanelDetail(place);
                                        }
                                    }
                                }
                            } else if (properties.containsKey("featureType")) {

                                // A route line pick needs a "routeIndex" that parses as an int,
                                // and selects that route.
                                if (properties.get("featureType").equalsIgnoreCase("featureTypeRouteLayer") && properties.containsKey("routeIndex")) {
                                    String routeIndex = properties.get("routeIndex");

                                    if (StringUtils.isValidString(routeIndex)) {
                                        if (mapRouteOverviewManager != null) {
                                            mapRouteOverviewManager.selectRoute(Integer.parseInt(routeIndex), false);
                                        }
                                    }

                                }

                            } else {

                                // Street view opens only when offline mode is off, the last
                                // activity is not a search screen, the activity exists, the switch
                                // is on and "streetview" is "YES" (trimmed, any case).
                                boolean isOfflineModeEnabled = AppPreferences.getInstance(requireContext()).isOfflineModeEnabled();
                                boolean isComingFromSearchScreen = ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultListActivity || ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultDetailActivity;

                                if (!isOfflineModeEnabled && !isComingFromSearchScreen && getActivityMain() != null) {

                                    if (getActivityMain().getSwitchStreetView().isChecked()) {
                                        if (properties.containsKey("streetview") && properties.get("streetview").trim().equalsIgnoreCase("YES")) {

                                            // The coordinates come from the tap position, not from
                                            // the feature's properties.
                                            LngLat placeCoordinates = mapController.screenPositionToLngLat(new PointF(positionX, positionY));
                                            Intent intentStreetView = new Intent(requireContext(), ActivityStreetView.class)
                                                    .putExtra("key_latitude", placeCoordinates.latitude)
                                                    .putExtra("key_longitude", placeCoordinates.longitude)
                                                    .putExtra("key_type_sv_navigate", "key_sv_navigate_via_normal");

                                            ((ActivityMain) requireContext()).startActivityForResult(intentStreetView, 10002);
                                            MyApplication.sendActionEvent("StreetVision layer clicked", "StreetVision_Feature");

                                        }
                                    }

                                }


                            }


                        }

                    });
                }
            });

            //Tangram Label Pick Listener
            mapController.setLabelPickListener(new LabelPickListener() {

                @Override
                public void onLabelPick(LabelPickResult labelPickResult, float positionX, float positionY) {
                    // A null result means no label was hit.
                    if (labelPickResult == null) {
                        return;
                    }

                    if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity) {
                        return;
                    }

                    FragmentMap.this.requireActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            if (!getMapTurnByTurnNavigationManager().isStartGPSNavigation() && noTopActivity()) {
                                Map<String, String> marker_properties = labelPickResult.getProperties();

                                String id = marker_properties.get("id");
                                String name = marker_properties.get("name");
                                String longitude = marker_properties.get("lat");
                                String latitude = marker_properties.get("lon");
                                String fav_tag = marker_properties.get("fav_tag");
                                String icon = marker_properties.get("icon");
                                String scalerank = marker_properties.get("scalerank");

                                // Both "lat" and "lon" must parse as numbers even when the fav_tag
                                // branch is not taken, since parsing happens first.
                                double lat = Double.parseDouble(latitude);
                                double lng = Double.parseDouble(longitude);

                                String fname = marker_properties.get("fname");
                                // A label with a valid fav_tag becomes a place built from its own
                                // properties. Any other label is resolved from the screen
                                // position.
                                if(StringUtils.isValidString(fav_tag)){
                                    Place place = new Place();
                                    place.setId(id);
                                    place.setName(fname);
                                    place.setX(lng);
                                    place.setY(lat);
                                    place.setType(fav_tag);
                                    place.setFavoriteTypeTag(fav_tag);
                                    place.setScalerank(scalerank);

                                    showSlidingPanelDetail(place);
                                }else {
                                    initPlaceObjectAndInflateBottomSheet(positionX, positionY, mapController, true, null, true, null);
                                }
                            }


                        }

                    });
                }
            });

            //Tangram Shape Pick Listener
            mapController.setShapePickListener(new ShapePickListener() {
                @Override
                public void onShapePick(final ShapePickResult shapePickResult, final float positionX, final float positionY) {
                    FragmentMap.this.requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //Get the tapped marker on the map
                            if (!getMapTurnByTurnNavigationManager().isStartGPSNavigation() && noTopActivity()) {
                                if (shapePickResult == null) {
                                    return;
                                }

                                // Only the location marker opens the bottom sheet.
                                long markerId = shapePickResult.getShape().getShapeId();
                                if (tangramLayerMarkerLocator != null && tangramLayerMarkerLocator.getMarkerId() == markerId) {
                                    initPlaceObjectAndInflateBottomSheet(positionX, positionY, mapController, true, shapePickResult, false, null);
                                }
                            }
                            try {
                                if (LiveLocationSharingManager.getLocationMarkerHashMap() != null) {
                                    if (shapePickResult != null) {
                                        long markerId = shapePickResult.getShape().getShapeId();
                                        for (LiveLocationSharingData locationSharingData : MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData()) {
                                            if (LiveLocationSharingManager.getLocationMarkerHashMap().containsKey(locationSharingData.getSharerId())) {
                                                long marker_id = LiveLocationSharingManager.getLocationMarkerHashMap().get(locationSharingData.getSharerId()).getMarkerId();
                                            }
                                        }
                                    }
                                }

                                // Waypoint ids are checked in waypointArray but the details are
                                // keyed by the id as a string. For example, marker 42 uses key
                                // "42", and the popup text is the address with the id added to the
                                // end.
                                if (MapRouteOverviewManager.waypointArray.contains(shapePickResult.getShape().getShapeId())) {
                                    long marker = shapePickResult.getShape().getShapeId();
                                    Double wayPointX = MapRouteOverviewManager.waypointHashMap.get("" + marker).getX();
                                    Double wayPointY = MapRouteOverviewManager.waypointHashMap.get("" + marker).getY();
                                    String address = MapRouteOverviewManager.waypointHashMap.get("" + marker).getAddress();

                                    LngLat position = new LngLat(wayPointX, wayPointY);
                                    MapRouteOverviewManager.layerMultiWayPopUpLayer.addWayPointMarkerPopUp(requireContext(), position, address + marker);
                                } else {
                                    // Any other shape closes the waypoint popup.
                                    MapRouteOverviewManager.layerMultiWayPopUpLayer.removeWayPointMarkerPopUp();

                                }
                            } catch (Exception e) {
                                // Errors in shape handling are printed and not rethrown.
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });

            //Tangram long Press Listener
            mapController.setOnMapLongClickListener(new TouchInput.LongPressResponder() {

                @Override
                public void onLongPress(float x, float y) {

                    // A long press opens the bottom sheet for the pressed point unless navigating,
                    // a top activity is showing or the CNG result list is active.
                    if (!getMapTurnByTurnNavigationManager().isStartGPSNavigation() && noTopActivity() &&
                            !(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity)) {
                        initPlaceObjectAndInflateBottomSheet(x, y, mapController, false, null, false, null);
                    }
                }
            });

            //Tangram Camera Change Started Listener
            mapController.getMapRenderer().setOnCameraChangeStartedListener(new MapRenderer.OnCameraChangeStartedListener() {
                @Override
                public void onCameraChangeStarted(CameraPosition cameraPosition) {
                }
            });

            //Tangram Camera Change Listener
            mapController.getMapRenderer().setOnCameraChangeListener(new MapRenderer.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The zoom is captured only while the field is 0. A later change keeps the
                    // first value, and a real zoom of 0 would be captured again.
                    if (preCameraChangeZoom == 0) {
                        preCameraChangeZoom = mapController.getCameraPosition().getZoom();
                    }
                    // The scale is refreshed on every camera change, not just at the end.
                    updateMapScale();
                }
            });

            //Tangram Camera Change End Listener
            mapController.getMapRenderer().setOnCameraChangeEndListener(new MapRenderer.OnCameraChangeEndListener() {
                @Override
                public void onCameraChangeEnd(CameraPosition c) {
                    // Bounds are saved only when the activity exists and its location settings are
                    // satisfied.
                    checkToResetTilt();
                    if (getActivityMain() != null && getActivityMain().isLocationSettingsSatisfied()) {
                        ((ActivityMain) requireContext()).saveBounds();
                    }
                }
            });

            // The HTTP handler is set on the controller before offline maps are configured.
            TangramHttpHandler tangramHttpHandler = new TangramHttpHandler(requireActivity());
            tangramHttpHandler.createHttpHandler();
            mapController.setHttpHandler(tangramHttpHandler.getHttpHandler());

            // The offline data directory is passed with a trailing separator, and offline mode is
            // switched on only after it is configured.
            mapController.configureOfflineMap(FileUtils.getOfflineMapsDataDirectory(requireContext())
                            .getAbsolutePath() + File.separator,
                    OfflineMapConstants.getInstance(requireContext()).getOfflineMapKey());
            mapController.setOfflineMode(AppPreferences.getInstance(requireContext()).isOfflineModeEnabled());
        } else {
            CommonUtilities.log_e(TAG, "onMapReady(): MapController null");
        }
    }

}
