package com.miratix.tplmaps;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.constants.AppConstants;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.CustomEditText;
import lordario.dialogs.Signin_dialog;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerLocationMarker;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.layers.TangramLayerNavigationMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.managers.RecordedRouteManager;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * This class is responsible for inserting a MapView into the layout.
 */
public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls,
        IMapUpdateCurrentLocationButtonState, MapRouteOverviewManager.ILoadRouteOverviewControls,
        ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback,
        SensorEventListener {

    public static MixpanelAPI mMixpanel;
    public static final String TAG = FragmentMap.class.getSimpleName();
    /**
     * Static, so the flag is shared by all instances and outlives a single fragment.
     */
    public static boolean isZoomedOnCurrentLocation = false;
    private boolean isMarkerLockingEnabled;
    public ImageView iv_cross;
    public boolean droppinshow;

    public boolean comefromanotherfragment;


    public ImageView fabMapNavigate;
    public FloatingActionButton fabRoutePause;
    private LinearLayout containerMapScale;

    public ExtendedFloatingActionButton fabList;
    public TangramLayerMarker mTangramLayerMarker;
    private MapController mapController;
    private RelativeLayout rlToolBarSizedTransparentView;
    private MapDropPinManager mapDropPinManager;
    private TangramLayerLocationMarker tangramLayerMarkerLocator;
    public TangramLayerNavigationMarker tangramLayerNavigationMarker;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;
    /**
     * Map Setting Related variables
     */
    public enum CurrentLocationButtonStateType {
        eNormal,
        eFollow,
        eTilt,
        eCompass
    }

    /**
     * Default is the state used for the first zoom to the current location.
     */
    public enum MapState {
        Default,
        Normal,
        Follow,
        Tilt,
        Navigation,
        Compass
    }

    public void showHideViewListButton(boolean show) {
        if (show) {
            fabList.setVisibility(View.GONE);
        } else {
            fabList.setVisibility(View.GONE);
        }
    }

    public void showMapScale() {
        if (containerMapScale != null) {
            // The scale stays hidden while the turn-by-turn overview is the last user activity.
            if (!ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
                containerMapScale.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showRouteOverview(Place place) {
        // Without a connection, navigation is not opened.
        if (!ConnectionUtils.isInternetConnectionAvailable(getActivity(), true)) {
            return;
        }
        FragmentNavigation fragN = new FragmentNavigation();
        Bundle bundle = new Bundle();
        // The action string and the destination place travel to FragmentNavigation in its
        // arguments bundle.
        bundle.putString("key_action", "action_navigation_from_search_list_item");
        bundle.putParcelable("key_navigation_to_object", place);
        fragN.setArguments(bundle);
        ActivityMain.addUserFragmentActivity(fragN, FragmentNavigation.class.getSimpleName());
    }

    public BottomSheetBehavior bottomSheetBehavior;
    public TopSheetBehavior topSheetBehavior1;
    public LinearLayout drop_pin_layout, label_edit;
    public TextView tv_drop_pin_poi_name, tv_drop_pin_poi_latlng, txt_time;
    public CustomEditText drop_edittext_label;
    public TextView drop_edit_label, drop_edit_label_new;
    public CardView btn_drop_poi_details, btn_drop_poi_direction, btn_drop_poi_share;
    public RelativeLayout layout_bottom_view_;

    public ImageView fav_icon_fill, fav_icon;

    public void showScale(Place place) {
        // Y is latitude and X is longitude (see the LngLat set below), so latitude is passed
        // before longitude.
        fetchDistanceMatrixFromServer(String.valueOf(place.getY()), String.valueOf(place.getX()));

        // Show the place details
        ArrayList<Place> tempList = new ArrayList<>();
        tempList.add(place);
        performUserActivitySearchResultTasks(tempList);
        // When arriving from another fragment, the drop-pin sheet is left as it is.
        if (!comefromanotherfragment) {
            drop_pin_layout.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        iv_cross.setVisibility(View.VISIBLE);
        label_edit.setVisibility(View.GONE);
        drop_edit_label.setVisibility(View.GONE);
        if (!place.getType().equalsIgnoreCase("road")) {
            txt_time.setVisibility(View.VISIBLE);
        }

        if (place == null) {
            return;
        }

        // Any exception here is printed and the rest is skipped, so views set before the failure
        // stay as they were.
        try {
            place.getType().equalsIgnoreCase("poi");
            LngLat lngLat = new LngLat();
            // home and office places get their own label and no favourite toggle
            if (place.getSubCategoryName().equalsIgnoreCase("home") || place.getSubCategoryName().equalsIgnoreCase("office")) {
                // The match ignores case: "office" shows "Work", and the only other value reaching
                // here ("home") shows "Home".
                drop_edit_label_new.setText(place.getSubCategoryName().equalsIgnoreCase("Office") ? ("Work") : "Home");
                tv_drop_pin_poi_name.setText(place.getName() + " " + place.getAddress());
                fav_icon_fill.setVisibility(View.GONE);
                fav_icon.setVisibility(View.GONE);

            } else {
                drop_edit_label_new.setText(place.getName());
                tv_drop_pin_poi_name.setText(place.getAddress());
                fav_icon_fill.setVisibility(View.GONE);
                fav_icon.setVisibility(View.VISIBLE);
            }
            lngLat.longitude = place.getX();
            lngLat.latitude = place.getY();
            // Remove any previous PoiMarkers
            if (mTangramLayerMarker != null) {
                mTangramLayerMarker.removeAllMarkersFromLayer();
            }
            // "##.#####" keeps at most five decimals and rounds half-even, so 33.6844201 shows as
            // "33.68442". Latitude is printed first.
            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(lngLat.latitude) + " , " + new DecimalFormat("##.#####").format(lngLat.longitude));
            btn_drop_poi_details.setVisibility(View.GONE);
            layout_bottom_view_.setVisibility(View.GONE);
            drop_edit_label_new.setVisibility(View.VISIBLE);
            droppinshow = true;
            // Listeners are set again on every call, so each click acts on the place passed most
            // recently.
            btn_drop_poi_direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject props = new JSONObject();
                    try {
                        props.put("DroppedPin_Button_Directions", true);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    mMixpanel.track("Drop Pin", props);
                    // Markers are cleared and the sheets reset before FragmentNavigation is added,
                    // so the drop-pin UI does not show behind it.
                    mTangramLayerMarker.removeAllMarkersFromLayer();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    topSheetBehavior1.setPeekHeight(0);
                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                    iv_cross.setVisibility(View.GONE);
                    drop_pin_layout.setVisibility(View.GONE);
                    showRouteOverview(place);
                    droppinshow = true;
                    // Setting this keeps later showScale calls from reopening the drop-pin sheet
                    // over the navigation screen.
                    comefromanotherfragment = true;
                }
            });

            // starting logic for making a place as favourite
            fav_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        // Users who are not logged in get the sign-in dialog. Its window
                        // background is transparent, so only the dialog's own layout shows.
                        final Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    } else {
                        // An empty label falls back to "Dropped pin" before it is saved.
                        if (drop_edittext_label.getText().toString().equalsIgnoreCase("")) {
                            drop_edittext_label.setText("Dropped pin");
                        }
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        // The favourite is stored as "label/shown name", e.g. "Dropped pin/Street
                        // 5, Sector F".
                        place.setName(drop_edittext_label.getText().toString() + "/" + tv_drop_pin_poi_name.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
                        place.setType("");
                        place.setFavoriteTypeTag("fav_pins");
                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
                        // The places list is only told about the change if its fragment is still
                        // held by the navigator.
                        FragmentUserPlaces fragmentPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
                        if (fragmentPlaces != null) {
                            fragmentPlaces.onFavouriteLabelUpdate(place);
                        }
                        favoriteCheckedTasks(place);
                        // refresh the favourite markers on the map
                        initFavouriteMarkerData();
                    }
                }
            });

            fav_icon_fill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        final Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    } else {
                        fav_icon_fill.setVisibility(View.GONE);
                        fav_icon.setVisibility(View.VISIBLE);
                        MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);
                        // All markers are cleared and then the favourites are reloaded, so the
                        // removed pin disappears from the map.
                        mTangramLayerMarker.removeAllMarkersFromLayer();
                        clearUserFavouriteOnLogOut();
                        initFavouriteMarkerData();

                    }
                }
            });

            btn_drop_poi_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    drop_pin_layout.setVisibility(View.GONE);
                    // Details opens a fresh Place holding only the key, label, coordinates and
                    // type "poi". That type makes showSlidingPanelDetail store it in
                    // AppConstants.selectedPoi.
                    Place finalPlace = new Place();
                    finalPlace.setFKey(place.getFKey());
                    finalPlace.setType("poi");
                    finalPlace.setName(drop_edit_label.getText().toString());
                    finalPlace.setX(place.getX());
                    finalPlace.setY(place.getY());
                    showSlidingPanelDetail(finalPlace);
                }
            });

            btn_drop_poi_share.setOnClickListener(view -> {
                shareDroppin(place);
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void showSlidingPanelDetail(Place selectedPlace) {

        if (selectedPlace == null) {
            return;
        }

        // Exceptions are swallowed, so a failure part-way leaves the later steps (marker removal,
        // cross icon) undone.
        try {
            // Only places of type "poi" are kept as the selected POI; other types open the detail
            // without it.
            if (selectedPlace.getType().equalsIgnoreCase("poi")) {
                AppConstants.selectedPoi = selectedPlace;
            }

            UserMapSearchResultDetailActivity searchResultDetailActivity = new UserMapSearchResultDetailActivity();
            searchResultDetailActivity.setPlace(selectedPlace);
            searchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            searchResultDetailActivity.setTitle(selectedPlace.getName());
            ((ActivityMain) requireContext()).onSearchResultDetailForMapView(searchResultDetailActivity);

            ((RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams()).setMargins(0, 0, 35, 90);
            mTangramLayerMarker.removeAllMarkersFromLayer();
            droppinshow = true;
            iv_cross.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void startTrafficUpdate(boolean is_check) {
        ActivityMain.getSwitchLiveTraffic().setChecked(is_check);
    }

    // Route recording
    public void stopRouteRecording() {

        AppPreferences preferences = AppPreferences.getInstance(requireContext());
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(requireContext());

        // stop the route recording
        if (preferences.isRouteRecording()) {
            fabRoutePause.setVisibility(View.GONE);

            // The database reads and the server lookup run off the UI thread, so toasts and the
            // list refresh must be posted back with runOnUiThread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    List<RecordedRouteData> routeData =
                            databaseHandler.getRecorderRouteData(preferences.getNewRouteName());

                    // A recording whose parsed distance is under 0.5 is not kept as a route. It is
                    // flushed instead, and no place-name lookup is made.
                    float distanceInFloat = Float.parseFloat(getDistance(routeData));
                    if (distanceInFloat >= 0.5) {

                        Location location = new Location("");
                        // The last recorded point is the route end used for the place-name lookup,
                        // so routeData must hold at least one point here.
                        location.setLatitude(Double.parseDouble(routeData.get(routeData.size() - 1).getRouteLat()));
                        location.setLongitude(Double.parseDouble(routeData.get(routeData.size() - 1).getRouteLng()));

                        RecordedRouteManager recordedRouteManager = new RecordedRouteManager(requireContext());
                        recordedRouteManager.fetchSearchPlaceNameFromServer(location, false);

                        // status 0 marks the recording as stopped
                        databaseHandler.updateRecorderRouteStatus(0, preferences.getNewRouteName());
                        preferences.stopRecordRouteSession();

                        requireActivity().runOnUiThread(() -> {


                            CommonUtilities.toastLong(requireContext(), getResources().getString(R.string.successfully_stopped));
                            Fragment fragment =
                                    ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentRecordedRouteList.TAG);
                            if (fragment instanceof FragmentRecordedRouteList) {
                                FragmentRecordedRouteList recordedRouteList = (FragmentRecordedRouteList) fragment;
                                new Handler().postDelayed(recordedRouteList::updateRouteList, 1000);
                            }
                        });

                    } else {
                        requireActivity().runOnUiThread(() -> CommonUtilities.toastLong(requireContext(), getResources().getString(R.string.route_is_too_short)));
                        checkAndFlushRecordedData();
                    }
                }
            });
        }


        // This pops the user activity at once, whether or not a recording was active, without
        // waiting for the background task.
        ActivityMain.getUserActivityNavigator().popUserActivity();
    }

    public void updateCurrentLocationMarker(Location location, boolean isNavigationOngoing) {
        if (mapController == null) {
            return; // Map not ready yet
        }

        if (isNavigationOngoing) {
            // The navigation marker needs both its layer and a fix; otherwise this logs and leaves
            // the marker as it was.
            if (tangramLayerNavigationMarker == null || location == null) {
                CommonUtilities.log_e(TAG, "::updateNavigationMarker: param or instance is null");
                return;
            }

            if (mapTurnByTurnNavigationManager != null) {
                TPLRouteDirection segment = mapTurnByTurnNavigationManager.getCurrentMarkerSegment();
                if (segment != null) {
                    boolean isSticky = mapTurnByTurnNavigationManager.shouldNavigationMarkerStickToSegment(location);

                    tangramLayerNavigationMarker.updateNavigationMarkerForSmoothAnimation(location, segment, isSticky);
                    // A sticky marker takes its rotation from the segment animation above, so a
                    // bearing-based rotation is applied only off the segment.
                    if (!isSticky) {
                        // Bearing is in clockwise degrees, while the marker turns the other way
                        // and takes radians. For example, bearing 90 gives 270°, about 4.712 rad,
                        // eased linearly with duration 0.5. This runs only when the marker is not
                        // stuck to the segment.
                        tangramLayerNavigationMarker.getNavigationMarker().setRotationEased(Math.toRadians(360 - location.getBearing()), 0.5f,
                                MapController.EaseType.LINEAR.ordinal());
                    }
                } else {
                    tangramLayerNavigationMarker.updateNavigationMarker(location);
                }

                if (isMarkerLockingEnabled) {
                    // The marker rotation comes back in radians and is cast down to whole degrees
                    // for the compass, so 1.5708 rad shows as 90.
                    double compassRotation = mapController.markerGetRotation(tangramLayerNavigationMarker.getNavigationMarkerId());
                    setCompassOrientation((int) (float) Math.toDegrees(compassRotation));
                }
            }
        } else {
            // Outside navigation, the navigation marker is removed and the plain locator marker is
            // shown instead. A location that yields no LngLat adds nothing.
            tangramLayerNavigationMarker.removeNavigationMarker();

            LngLat lngLat = TangramMapViewUtils.getLngLatFromLocation(location);
            if (lngLat != null) {
                tangramLayerMarkerLocator.addCurrentLocationMarker(lngLat);
            }
        }
    }

    public void updateMapStyleByCheckingSatellite(boolean shouldRespectSatelliteView, String newStyle) {
        // With the satellite switch on, the style is left alone so the satellite imagery is not
        // replaced.
        if (shouldRespectSatelliteView && requireContext() instanceof ActivityMain) {
            ActivityMain activityMain = (ActivityMain) requireContext();
            if (ActivityMain.getSwitchSatelliteView().isChecked()) return;
        }

        // A missing or invalid style falls back to the saved setting, and to "10" when nothing is
        // saved.
        if (!StringUtils.isValidString(newStyle)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            newStyle = sharedPreferences.getString(requireContext().getString(R.string.key_map_style_setting), "10");
        }

        // Only codes 10 to 14 map to a scene. Any other code loads nothing and keeps the current
        // scene.
        if (newStyle.equalsIgnoreCase("10")) {
            loadSceneFile("vibrant");
        } else if (newStyle.equalsIgnoreCase("11")) {
            loadSceneFile("walkabout");
        } else if (newStyle.equalsIgnoreCase("12")) {
            loadSceneFile("night");
        } else if (newStyle.equalsIgnoreCase("13")) {
            loadSceneFile("day");
        } else if (newStyle.equalsIgnoreCase("14")) {
            loadSceneFile("dark");
        }
    }

    public void updateTransparentToolbarViewSize(int height) {
        // New params replace the old ones, so any margins or layout rules on this view are
        // dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rlToolBarSizedTransparentView.setLayoutParams(params);
    }

    public void zoomOnCenterPakLocation() {
        Location location = new Location("Center Pakistan");
        location.setLatitude(30.3753);
        location.setLongitude(69.9551);
        LngLat lngLat = TangramMapViewUtils.getLngLatFromLocation(location);

        CameraPosition position = mapController.getCameraPosition();
        // Zoom 4.75 keeps the current tilt and rotation.
        TangramMapViewUtils.setCameraPosition(mapController, lngLat, 4.75f, position.getTilt(), position.getRotation(), null);
    }

    public void zoomToCurrentLocationIfNotAlready() {
        if (!isZoomedOnCurrentLocation) {
            // The flag is set only when a fix existed, so a call made before the first fix tries
            // the zoom again later.
            setMapState(LocationService.mLocation, MapState.Default);

            if (LocationService.mLocation != null)
                isZoomedOnCurrentLocation = true;
        }

        if (mapDropPinManager != null) {
            // With the drop-pin activity on top, a pin is dropped at the current fix, which must
            // then be non-null.
            if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserDropPinActivity) {
                Location pressedLocation = new Location("Pressed Location");
                pressedLocation.setLatitude(LocationService.mLocation.getLatitude());
                pressedLocation.setLongitude(LocationService.mLocation.getLongitude());

                mapDropPinManager.performDroppedPinTasks(pressedLocation, true);
            }
        }
    }

    public void zoomToPreviousState() {
        // The four saved corners are read in order bottom-left, top-left, top-right, bottom-right.
        // A missing or non-numeric value makes parseDouble throw.
        List<LngLat> mapPoints = new ArrayList<LngLat>();
        LngLat bottomLeft = new LngLat();
        bottomLeft.latitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getBottomLeftLat());
        bottomLeft.longitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getBottomLeftLng());
        LngLat topLeft = new LngLat();
        topLeft.latitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getTopLeftLat());
        topLeft.longitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getTopLeftLng());
        LngLat topRight = new LngLat();
        topRight.latitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getTopRightLat());
        topRight.longitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getTopRightLng());
        LngLat bottomRight = new LngLat();
        bottomRight.latitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getBottomRightLat());
        bottomRight.longitude = Double.parseDouble(AppPreferences.getInstance(getContext()).getBottomRightLng());
        mapPoints.add(bottomLeft);
        mapPoints.add(topLeft);
        mapPoints.add(topRight);
        mapPoints.add(bottomRight);
        TangramMapViewUtils.setCameraPosition(getMapController(),
                TangramMapViewUtils.zoomToPointsBoundingBox(mapPoints, getMapView(), getMapController()), null);
    }

    public void zoomtoLocation(Place myPlace) {
        LngLat lngLat = new LngLat(myPlace.getX(), myPlace.getY());

        if (mapController != null) {
            CameraPosition position = mapController.getCameraPosition();
            // Zoom 18 keeps the current tilt and rotation. Nothing happens before the map
            // controller exists.
            TangramMapViewUtils.setCameraPosition(mapController, lngLat, 18, position.getTilt(), position.getRotation(), null);
        }
    }

    public void showHideFABNavigation(boolean show, boolean showDimmed) {
        if (fabMapNavigate != null) {
            if (show) {
                fabMapNavigate.setVisibility(View.VISIBLE);
            } else if (showDimmed) {
                fabMapNavigate.setVisibility(View.VISIBLE);
            } else {
                fabMapNavigate.setVisibility(View.VISIBLE);
            }
        } else {
            CommonUtilities.log_e(TAG, "showHideMuteVoiceButton(): Button is null");
        }

    }

    private void initNamazTimeAlertTask() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
