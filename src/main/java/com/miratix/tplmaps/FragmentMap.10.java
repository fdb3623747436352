package com.miratix.tplmaps;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lordario.callback.LocationSharingCallback;
import lordario.constants.AppConstants;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.layers.TangramLayerIftarPoints;
import lordario.libPackages.tangram.layers.TangramLayerLiveTraffic;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.layers.TangramLayerMultiWayPopUpLayer;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.DeviceInfoUpdateManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.IftarPoint;
import lordario.structures.app.LiveTrafficSegment;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.DateTimeUtils;

public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState, MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback, SensorEventListener {
    public static final String TAG = FragmentMap.class.getSimpleName();
    /**
     * Static, so the flag is shared by every FragmentMap instance and survives view recreation.
     */
    public static boolean isZoomedOnCurrentLocation = false;
    public FloatingActionButton fabMapCurrentLocation;
    private MapView mMapView;
    private MapController mapController;

    private CurrentLocationButtonStateType currentLocationButtonStateType;
    private boolean isRotate;
    public boolean droppinshow;
    private float[] rotationMatrix;
    private IMapDropPin iMapDropPin;
    private IMapNavigation iMapNavigation;
    private MapSearchManager mapSearchManager;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;
    private MapDropPinManager mapDropPinManager;
    private MapRouteOverviewManager mapRouteOverviewManager;
    private AppCompatImageView ivCNGPakDropPinSmall;
    private ArrayList<Place> favouritePlacesList;
    private TangramLayerFavouriteMarker tangramLayerFavouriteMarker; // Tangram layer for favourite markers
    public TangramLayerMarker mTangramLayerMarker;
    private TangramLayerLiveTraffic tangramLayerLiveTraffic;
    TangramLayerIftarPoints tangramLayerIftarPoints;
    private boolean isMapReady;
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private GeomagneticField mDeclination;

    public ImageView iv_cross;
    public LinearLayout ll_bottom;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HImagePicker.getInstance().onDestroy();
        dismissDialogIftarDetails();
        if (mTangramLayerMarker != null) {
            mTangramLayerMarker = null;
        }

        // The navigation progress dialog is closed with the view so it does not outlive its
        // window.
        if (mapTurnByTurnNavigationManager != null && mapTurnByTurnNavigationManager.progressDialog != null && mapTurnByTurnNavigationManager.progressDialog.isShowing()) {
            mapTurnByTurnNavigationManager.progressDialog.dismiss();
        }
        // Location updates stop reaching this fragment once its view is gone.
        ClassILocationUpdates.getInstance().setListener(null);

        if (mapTurnByTurnNavigationManager != null) {
            mapTurnByTurnNavigationManager.setGoogleApiClientConnectionGPSNavigation(false);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        iMapNavigation = null;
        iMapDropPin = null;
    }

    @Override
    public void onFavouriteAdded(Place objectPlaceToBeAdd) {
        // The list is created lazily; the new marker is added to the layer without rebuilding it.
        if (favouritePlacesList == null) {
            favouritePlacesList = new ArrayList<>();
        }
        favouritePlacesList.add(objectPlaceToBeAdd);
        tangramLayerFavouriteMarker.addFavouriteMarker(objectPlaceToBeAdd);
    }


    @Override
    public void onFavouriteLabelUpdate(Place objectPlaceToBeUpdate) {

        // Same matching rule as onFavouriteRemoved: type ignoring case, coordinates truncated to
        // six decimals; only the first match is renamed.
        DecimalFormat decimalFormat = new DecimalFormat("#0.000000");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String stringObjectPlaceLat = decimalFormat.format(objectPlaceToBeUpdate.getY());
        String stringObjectPlaceLong = decimalFormat.format(objectPlaceToBeUpdate.getX());

        // favouritePlacesList must already be set here; only onFavouriteAdded creates it when
        // null.
        for (int index = 0; index < favouritePlacesList.size(); index++) {
            Place objectCurrentPlace = favouritePlacesList.get(index);
            String stringTempPlaceLat = decimalFormat.format(objectCurrentPlace.getY());
            String stringTempPlaceLong = decimalFormat.format(objectCurrentPlace.getX());
            if (objectPlaceToBeUpdate.getType().equalsIgnoreCase(objectCurrentPlace.getType())) {
                if (stringObjectPlaceLat.equalsIgnoreCase(stringTempPlaceLat)) {
                    if (stringObjectPlaceLong.equalsIgnoreCase(stringTempPlaceLong)) {
                        favouritePlacesList.get(index).setName(objectPlaceToBeUpdate.getName());
                        break;
                    }
                }
            }
        }
        // The whole layer is rebuilt so the changed label is drawn.
        tangramLayerFavouriteMarker.removeAllMarkerFromLayer();
        tangramLayerFavouriteMarker.addFavouriteMarkers(favouritePlacesList);
    }

    @Override
    public void onFavouriteRemoved(Place objectPlaceToBeRemove) {

        // Places match on type, ignoring case, and on coordinates truncated, not rounded, to six
        // decimals, e.g. 33.6844179 and 33.6844171 both format as "33.684417".
        DecimalFormat decimalFormat = new DecimalFormat("#0.000000");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String stringObjectPlaceLat = decimalFormat.format(objectPlaceToBeRemove.getY());
        String stringObjectPlaceLong = decimalFormat.format(objectPlaceToBeRemove.getX());
        favouritePlacesList = new ArrayList<>();
        favouritePlacesList.add(objectPlaceToBeRemove);
        int i = favouritePlacesList.size();
        for (int index = 0; index < favouritePlacesList.size(); index++) {
            Place objectCurrentPlace = favouritePlacesList.get(index);
            String stringTempPlaceLat = decimalFormat.format(objectCurrentPlace.getY());
            String stringTempPlaceLong = decimalFormat.format(objectCurrentPlace.getX());
            if (objectPlaceToBeRemove.getType().equalsIgnoreCase(objectCurrentPlace.getType())) {
                if (stringObjectPlaceLat.equalsIgnoreCase(stringTempPlaceLat)) {
                    if (stringObjectPlaceLong.equalsIgnoreCase(stringTempPlaceLong)) {
                        favouritePlacesList.remove(index);
                        break;
                    }
                }
            }
        }

        if (favouritePlacesList != null && favouritePlacesList.size() > 0) {

            favouritePlacesList = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(Integer.parseInt("0"), true);
            tangramLayerFavouriteMarker.addFavouriteMarkers(favouritePlacesList);
        }
    }

    public void onForceSwitchingStreetVision(boolean hard) {
        // A hard call restores the state saved by the last soft call.
        if (hard) {
            if (ActivityMain.getSwitchStreetView().isChecked() != AppPreferences.getInstance(requireContext()).getStreetViewActivityBeforeForceSwitchOff()) {
                ActivityMain.getSwitchStreetView().setChecked(AppPreferences.getInstance(requireContext()).getStreetViewActivityBeforeForceSwitchOff());
            }
        } else {
            // The switch state is saved before it is turned off so a later hard call can restore
            // it.
            AppPreferences.getInstance(requireContext()).setStreetViewActivityBeforeForceSwitchOff(ActivityMain.getSwitchStreetView().isChecked());
            if (ActivityMain.getSwitchStreetView().isChecked()) {
                ActivityMain.getSwitchStreetView().setChecked(false);
            }
        }
    }

    public void onIftarPointsDataUpdate(ArrayList<IftarPoint> alIftarPoints) {

        if (tangramLayerIftarPoints == null) {
            return;
        }

        // Old points are removed first, so an empty list clears the layer; nothing happens while
        // the layer is null.
        removeLayerIftarPoints();

        if (alIftarPoints.size() > 0) {
            tangramLayerIftarPoints.addSegmentList(alIftarPoints);
        }
    }

    public void onLiveTrafficDataUpdate(ArrayList<LiveTrafficSegment> alLiveTrafficSegments) {

        if (tangramLayerLiveTraffic == null) {
            return;
        }

        // Old segments are removed first, so an empty list clears the layer; nothing happens while
        // the layer is null.
        removeLayerLiveTraffic();

        if (alLiveTrafficSegments.size() > 0) {
            tangramLayerLiveTraffic.addSegmentList(alLiveTrafficSegments);
        }
    }

    public void onLiveTrafficStatusChanged(boolean isLiveTrafficEnabled, boolean isTypicalTrafficPreferred) {

        if (tangramLayerLiveTraffic == null) {
            return;
        }

        if (ActivityMain.getUserActivityNavigator() != null) {
            // The controller passed on is the one of whichever FragmentMap the navigator holds
            // under TAG.
            Fragment fragment = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(TAG);
            if (fragment != null && fragment instanceof FragmentMap) {
                ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getLiveTrafficManager().showHideTypicalTrafficLayer(((FragmentMap) fragment).getMapController(), isLiveTrafficEnabled, isTypicalTrafficPreferred);
            }
        }

        // Disabling clears live segments; enabling leaves the layer empty until the next
        // onLiveTrafficDataUpdate.
        if (!isLiveTrafficEnabled) {
            removeLayerLiveTraffic();
        }
    }

    @Override
    public void onLoadRouteOverviewControls() {

        mapTurnByTurnNavigationManager.rlNavigationTurnsSliderLayout.setVisibility(View.GONE);

    }

    @Override
    public void onLoadSearchControls(boolean isResultShown) {
        mapTurnByTurnNavigationManager.rlNavigationTurnsSliderLayout.setVisibility(View.GONE);

    }

    @Override
    public void onLocationUpdate(Location location) {
        DeviceInfoUpdateManager.getInstance(getContext()).updateDeviceLocation(location);
        if (mapController != null && ActivityMain.getUserActivityNavigator() != null) {
            BaseUserActivity objectLastActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
            if (objectLastActivity != null && !objectLastActivity.equals(UserMapRoutingOverviewActivity.class) && !objectLastActivity.equals(UserMapTBTNavigationOverviewActivity.class) && !mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                if (!isZoomedOnCurrentLocation) {
                    zoomToPreviousState();
                    // Saved bottom-left bounds stored as "0" mean no previous viewport exists, so
                    // the camera falls back to the current location after zoomToPreviousState.
                    if (AppPreferences.getInstance(getContext()).getBottomLeftLat().equals("0") && AppPreferences.getInstance(getContext()).getBottomLeftLng().equals("0")) {
                        zoomToCurrentLocationIfNotAlready();
                    }
                }
                performCurrentLocationUpdateTasks(location, false);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(final MapController mapController) {
        // Initializing MapController...
        this.mapController = mapController;

        // Every scene update must be in this list before loadSceneFileAsync, because the scene is
        // loaded once with the whole list: user settings, SDK version, then Urdu locale.
        List<SceneUpdate> sceneUpdates = new ArrayList<>();

        try {
            sceneUpdates.addAll(loadSceneUpdatesForUserSettings());

            MapRouteOverviewManager.layerMultiWayPopUpLayer = new TangramLayerMultiWayPopUpLayer(this.mapController);
            this.mapController.setPickRadius(20);

            sceneUpdates.add(setSDKVersion());
            sceneUpdates.addAll(setUrduLocaleForMap());

            // Loading scene...
            TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, sceneUpdates);

            initMapScaleVarialbles(); // Loading scale...

            initMapData(this.mapController);

            mapController.setMaxTilt(75f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Performing pending activities (if there)...
        performPendingDeepLinkTask((getContext() != null), (this.mapController != null));

        try {
            Place objPlace = getArguments().getParcelable("place");
            if (!AppConstants.home_work) {
                showSlidingPanelDetail(objPlace);
            }
        } catch (Exception e) {
        }

        // The marker layer needs the controller, so it is created only once the map is ready.
        mTangramLayerMarker = new TangramLayerMarker(this.mapController);

        // The loading flag is cleared only after scene load has started and pending deep links
        // have run.
        AppConstants.IS_MAP_LOADING = false;
        if (!AppPreferences.getInstance(getActivity()).getUserLimit()) {
            requestLimitUser();
        } else {
            showStopNavDialog(getActivity());
        }

    }

    @Override
    public void onMapRotate(float rotation, CameraPosition cameraPosition, int durationNorthPolarModeAnimation) {

        // The camera takes radians while the compass takes whole degrees, truncated, e.g. 45.9
        // becomes 45.
        float rotationInRadians = (float) Math.toRadians(rotation);
        setCompassOrientation((int) rotation);
        TangramMapViewUtils.setCameraPositionEased(mapController, cameraPosition.getPosition(), cameraPosition.getZoom(), cameraPosition.getTilt(), rotationInRadians, durationNorthPolarModeAnimation, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }
        // While the cross icon is visible the bottom bar stays hidden.
        if (iv_cross.getVisibility() == View.VISIBLE) {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            if (mapController == null)
                return;
            if (TangramMapViewUtils.isCameraAnimationInProgress) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // The first three values are the vector part of a unit quaternion, so their length is
            // sin(θ/2) of the device rotation; readings shorter than 0.90 are dropped before any
            // camera change.
            if (Math.sqrt(x * x + y * y + z * z) < 0.90) {
                return;
            }

            // The heading only drives the camera while GPS navigation runs and the user has not
            // taken over with a gesture.
            if (getMapTurnByTurnNavigationManager() != null && getMapTurnByTurnNavigationManager().isStartGPSNavigation() && !MapTurnByTurnNavigationManager.isUserGestureToChangeState()) {
                SensorManager.getRotationMatrixFromVector(
                        rotationMatrix, event.values);

                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                // Declination depends on position and time, so it is rebuilt from the latest
                // service location on every sensor event during GPS navigation.
                mDeclination = new GeomagneticField((float) LocationService.mLocation.getLatitude(), (float) LocationService.mLocation.getLongitude(), (float) LocationService.mLocation.getAltitude(), System.currentTimeMillis());

                // Convert the heading (which is relative to magnetic north) to one that is
                // relative to true north, using the user's current location to compute this.
                float mHeading = ((float) (Math.toDegrees(orientation[0])
                        + mDeclination.getDeclination()) + 360) % 360;

                TangramMapViewUtils.setCameraPositionEased(mapController, new LngLat(mapController.getCameraPosition().longitude, mapController.getCameraPosition().latitude), mapController.getCameraPosition().getZoom(), mapController.getCameraPosition().tilt, mHeading, 1800, null);
            }
        }
        // This block runs for every sensor event, not only inside the rotation-vector branch;
        // onViewCreated registers only the rotation-vector sensor.
        try {
            if (mapController != null && (currentLocationButtonStateType == CurrentLocationButtonStateType.eTilt) && (!TangramMapViewUtils.isCameraAnimationInProgress)) {

                    // In tilt mode the rounded first value becomes the camera rotation and tilt is
                    // forced to 0 over a 1500 ms ease.
                    float value = Math.round(event.values[0]);
                    CameraPosition cameraPosition = mapController.getCameraPosition();

                    TangramMapViewUtils.setCameraPositionEased(mapController, cameraPosition.getPosition(), (float) cameraPosition.getZoom(), 0f, value, 1500, null);


            } else if (mapController != null && currentLocationButtonStateType == CurrentLocationButtonStateType.eCompass && isRotate) {
                if (mMapView != null && isMapReady) {
                    onMapRotate(0, mapController.getCameraPosition(), 0);
                }
                // Each qualifying event posts its own reset, so several may be queued while
                // isRotate stays true during the one-second delay.
                Handler handler = new Handler();
                handler.postDelayed(this::resetRotateState, 1000);
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // An unsaved route recording is discarded when the fragment stops.
        if (AppPreferences.getInstance(requireContext()).isRouteRecording()) {
            stopRouteRecordWithoutSaving();
        }
    }

    @Override
    public void onStreetViewCheckChanged(boolean selected) {
        showHideStreetViewLayer(selected);
        if (selected) {
            MyApplication.sendActionEvent("SideMenu StreetVision switch on", "Sidemenu_Item_Clicked");
        }
    }

    @Override
    public void onUpdateCurrentLocationButtonState(String state) {
        updateButtonCurrentLocationState(state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // clearing data if any...
            clearData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keyboard must not resize the window, so the map keeps its size while typing.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


        // mMapView must be set before loadMap and before any lifecycle forwarding in onResume,
        // onPause or onLowMemory.
        mMapView = (MapView) view.findViewById(R.id.map);
        // Map view configured + initialized...
        loadMap();

        // all basic views initialized and listeners set...
        initViews(view, getResources().getConfiguration());
        initListener();
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Sensor callbacks start here; onSensorChanged returns early until mapController is set.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    public void performCurrentLocationUpdateTasks(Location curLocation, boolean isPin) {

        Bundle args = getArguments();
        Place place = new Place();


        if (isPin) {

            updateCurrentLocationMarker(curLocation, true);

        } else {
            updateCurrentLocationMarker(curLocation, false);
            // The camera follows the fix only when the button tag is the follow or tilt state;
            // zoom, tilt and rotation are kept over a 750 ms ease.
            if (fabMapCurrentLocation.getTag().equals(requireContext().getString(R.string.button_current_location_state_follow)) || fabMapCurrentLocation.getTag().equals(requireContext().getString(R.string.button_current_location_state_tilt))) {
                LngLat curPosition = TangramMapViewUtils.getLngLatFromLocation(curLocation);

                CameraPosition cameraPosition = mapController.getCameraPosition();
                TangramMapViewUtils.setCameraPositionEased(this.mapController, curPosition, cameraPosition.getZoom(), cameraPosition.getTilt(), cameraPosition.getRotation(), 750, null);
            }
        }


        try {
            // If the navigator, the last activity, the arguments or the "FromSearch" extra is
            // missing, the exception is swallowed and no pin is dropped.
            BaseUserActivity baseUserActivity = ActivityMain.mUserActivityNavigator.getLastUserActivity();

            if (baseUserActivity.getClass().equals(UserDropPinActivity.class) && ((UserDropPinActivity) baseUserActivity).getDropPinType().equalsIgnoreCase("FragmentSearch")) {

                if (args.getString("FromSearch").equals("true")) {
                    curLocation.setLatitude(curLocation.getLatitude());
                    curLocation.setLongitude(curLocation.getLongitude());
                    mapDropPinManager.performDroppedPinTasks(curLocation, true);
                    ivCNGPakDropPinSmall.setVisibility(View.GONE);
                    droppinshow = true;
                }
            }

        } catch (Exception e) {


        }

        try {
            // A "place" argument wins over "FromSavedPlace"; with neither, the pin goes at the
            // current location. Missing arguments end here silently.
            if (args.getString("FromSaved").equals("true")) {
                curLocation.setLatitude(curLocation.getLatitude());
                curLocation.setLongitude(curLocation.getLongitude());
                ivCNGPakDropPinSmall.setVisibility(View.GONE);
                droppinshow = true;
                if (args.getParcelable("place") != null) {
                    Place objPlace = args.getParcelable("place");

                    Location locatPinnedDropPin = new Location("Pressed Location");
                    locatPinnedDropPin.setLatitude(objPlace.getY());
                    locatPinnedDropPin.setLongitude(objPlace.getX());
                    mapDropPinManager.performDroppedPinTasks(locatPinnedDropPin, true);

                    CameraPosition cameraPosition = mapController.getCameraPosition();

                    cameraPosition.longitude = objPlace.getX();
                    cameraPosition.latitude = objPlace.getY();
                    cameraPosition.zoom = mapController.getCameraPosition().getZoom();
                    cameraPosition.tilt = mapController.getCameraPosition().getTilt();
                    cameraPosition.rotation = mapController.getCameraPosition().getRotation();

                    // The camera keeps its zoom, tilt and rotation and only moves to the saved
                    // coordinates.
                    mapController.flyToCameraPosition(cameraPosition, null);
                } else if (args.getParcelable("FromSavedPlace") != null) {
                    Place objPlace = args.getParcelable("FromSavedPlace");
                    Location locatPinnedDropPin = new Location("Pressed Location");
                    locatPinnedDropPin.setLatitude(objPlace.getY());
                    locatPinnedDropPin.setLongitude(objPlace.getX());
                    mapDropPinManager.performDroppedPinTasks(locatPinnedDropPin, true);

                    CameraPosition cameraPosition = mapController.getCameraPosition();
                    cameraPosition.longitude = objPlace.getX();
                    cameraPosition.latitude = objPlace.getY();
                    cameraPosition.zoom = mapController.getCameraPosition().getZoom();
                    cameraPosition.tilt = mapController.getCameraPosition().getTilt();
                    cameraPosition.rotation = mapController.getCameraPosition().getRotation();
                    mapController.flyToCameraPosition(cameraPosition, null);
                } else {
                    mapDropPinManager.performDroppedPinTasks(curLocation, true);
                }

            }
        } catch (Exception e) {

        }


    }

    public void performRemainingDroppinTasks(LngLat tappedPointLngLat, final Place place) {
        // droppedPlace is the caller's Place object, so these setters change the caller's
        // instance.
        Place droppedPlace = place;
        droppedPlace.setFavoriteTypeTag("fav_pins"); // for adding droppin
        droppedPlace.setX(tappedPointLngLat.longitude);
        droppedPlace.setY(tappedPointLngLat.latitude);
        droppedPlace.setIscs("n");
        droppedPlace.setDateCreated(DateTimeUtils.getCurrentTimeStamp());


        // The float casts keep about seven significant digits, so a longitude such as 73.0479123
        // reaches the bottom sheet as roughly 73.04791.
        initPlaceObjectAndInflateBottomSheet((float) tappedPointLngLat.longitude, (float) tappedPointLngLat.latitude, mapController, false, null, true, droppedPlace);

    }

    public void performRemainingDroppinTasksForLongPress(LngLat tappedPointLngLat, final Place place) {

        // Same preparation as performRemainingDroppinTasks, but this only eases the camera to the
        // point over 300 ms and opens no bottom sheet.
        Place droppedPlace = place;
        droppedPlace.setFavoriteTypeTag("fav_pins"); // for adding droppin
        droppedPlace.setX(tappedPointLngLat.longitude);
        droppedPlace.setY(tappedPointLngLat.latitude);
        droppedPlace.setIscs("n");
        droppedPlace.setDateCreated(DateTimeUtils.getCurrentTimeStamp());

        CameraPosition cameraPosition = mapController.getCameraPosition();

        TangramMapViewUtils.setCameraPositionEased(mapController,
                new LngLat(tappedPointLngLat.longitude, tappedPointLngLat.latitude),
                cameraPosition.getZoom(), cameraPosition.getTilt(), cameraPosition.getRotation(), 300, null);

    }

    public void performUserActivityCngResultTasks(ArrayList<Place> places) {
        mapDropPinManager.loadMapSearchResultsDataForSession(places);
    }

    public void performUserActivitySearchResultTasks(ArrayList<Place> places) {
        // Search results are ignored while a routing overview activity exists.
        if (mapRouteOverviewManager.getmUserMapRoutingOverviewActivity() == null) {
            mapSearchManager.loadMapSearchResultsDataForSession(places);
        }
    }

    /**
     * States of the current-location button; eTilt and eCompass change how sensor events move the
     * camera.
     */
    public enum CurrentLocationButtonStateType {
        eNormal, eFollow, eTilt, eCompass
    }

}
