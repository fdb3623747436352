package com.miratix.tplmaps;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import lordario.dialogs.CustomEditText;
import lordario.dialogs.Signin_dialog;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.layers.TangramLayerNavigationMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.IntentUtils;

public class FragmentMap extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates,
        MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState,
        MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView,
        IFavourite, LocationSharingCallback, SensorEventListener {

    public final static String TAG = FragmentMap.class.getSimpleName();
    public LinearLayout drop_pin_layout;
    public LinearLayout label_edit;
    public ImageView fav_icon;
    public TextView drop_edit_label;
    public CustomEditText drop_edittext_label;
    public ImageView fav_icon_fill;
    public ImageView tick_label;
    private MapView mMapView;
    private boolean isMapReady = false;
    private TextView tvAlertLabel;
    private boolean istvAlertLabelShown;
    public TangramLayerMarker mTangramLayerMarker;
    public TangramLayerNavigationMarker tangramLayerNavigationMarker;
    public String[] splitStartTime;
    public static MixpanelAPI mMixpanel;
    private MapController mapController;
    public RelativeLayout rl_fit_screen;
    private Place droppinPlace;
    public FloatingActionButton fabMapCurrentLocation;
    public FloatingActionButton fabMapResumeNavigation;

    /**
     * These are the camera modes handled by setMapState. Compass changes only the rotation.
     */
    public enum MapState {
        Default, Normal, Follow, Tilt, Navigation, Compass
    }

    public BottomSheetBehavior bottomSheetBehavior;

    public void performUserMapLocationActivityTasks(Location location) {

        // A null location only logs and returns, so the camera stays where it is.
        if (location == null) {
            CommonUtilities.log_e(TAG, "::performUserMapLocationActivityTasks(): Location is null");
            return;
        }

        if (mapController != null) {

            // Each call creates a new marker layer and replaces the previous reference.
            mTangramLayerMarker = new TangramLayerMarker(mapController);

            // Set center at lat long position
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            mTangramLayerMarker.addPinMarker(center);

            CameraPosition position = mapController.getCameraPosition();
            // Eases to zoom 15 and keeps the current tilt and rotation. 1000 is passed as the
            // easing duration.
            TangramMapViewUtils.setCameraPositionEased(mapController, center, 15.0f,
                    position.getTilt(), position.getRotation(), 1000, null);
        }
    }

    public void performUserMapLocationActivityTasksTest(LngLat center) {

        if (mapController != null) {

            mTangramLayerMarker = new TangramLayerMarker(mapController);
            mTangramLayerMarker.addPinMarker(center);

            CameraPosition position = mapController.getCameraPosition();
            TangramMapViewUtils.setCameraPositionEased(mapController, center, 15.0f,
                    position.getTilt(), position.getRotation(), 1000, null);
        }
    }

    public void removeNavigationMarkers() {
        if (mapController != null) {
            // The navigation marker is removed only when both the controller and the marker layer
            // exist.
            if (tangramLayerNavigationMarker != null) {
                tangramLayerNavigationMarker.removeNavigationMarker();
            }
        }
    }

    public void searchMenuClicked() {

        // The flag is set before the search fragment is added, so it is already true when that
        // fragment starts.
        AppConstants.searchMenuClicked = true;
        ActivityMain.hideBottomBar();

        Fragment fragment = new FragmentSearch();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_search_recent");
        fragment.setArguments(bundle);

        ActivityMain.addUserFragmentActivity(fragment, FragmentSearch.class.getSimpleName());
    }

    public void setClickListenersForDropPinAndFavoritePOIBottomSheet(Place mPlace) {

        drop_edit_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject Object = new JSONObject();
                try {
                    Object.put("DroppedPin_Button_Edit", true);
                } catch (JSONException j) {
                    j.printStackTrace();
                }

                mMixpanel.track("Drop Pin", Object);

                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                    Dialog dialog = new Signin_dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    if (splitStartTime != null) {
                        // The first element of splitStartTime, trimmed, is the label the user
                        // edits. The second element is added back when saving.
                        drop_edittext_label.setText(splitStartTime[0].trim());
                    } else {
                        drop_edittext_label.setText(mPlace.getName());
                    }
                    drop_edittext_label.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // While the label is being edited, the sheet gets a fixed 1300 px height and
                    // is expanded. The tick handler later sets the height back to WRAP_CONTENT.
                    drop_pin_layout.getLayoutParams().height = 1300;
                    drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    drop_pin_layout.requestLayout();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    drop_edit_label.setVisibility(View.GONE);
                    label_edit.setVisibility(View.VISIBLE);
                    // move the cursor to end
                    drop_edittext_label.setSelection(drop_edittext_label.getText().length());
                }


            }
        });

        tick_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                    Dialog dialog = new Signin_dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(),
                            0);


                    drop_pin_layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    drop_pin_layout.requestLayout();

                    label_edit.setVisibility(View.GONE);
                    drop_edit_label.setVisibility(View.VISIBLE);

                    // An empty or blank label is shown as "Dropped Pin".
                    if (drop_edittext_label.getText().toString().trim().equalsIgnoreCase("")) {
                        drop_edit_label.setText("Dropped Pin");
                    } else {
                        drop_edit_label.setText(drop_edittext_label.getText().toString());
                    }

                    // An empty entry was just turned into "Dropped Pin", and this check ignores
                    // case. So both an empty label and a typed "dropped pin" are refused with a
                    // toast. The return skips saving and initFavouriteMarkerData().
                    if (drop_edit_label.getText().toString().equalsIgnoreCase("Dropped pin")) {
                        CommonUtilities.toastShort(getActivity(), "Please change label");
                        return;
                    } else {
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        if (splitStartTime != null) {
                            // The saved name is the edited label plus "/" and the second element
                            // of splitStartTime. So splitStartTime must hold at least two elements
                            // whenever it is not null.
                            mPlace.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                        } else {
                            mPlace.setName(drop_edittext_label.getText().toString());
                        }
                        mPlace.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        mPlace.setIsFavourite(true);
                        // The label is stored with a fresh timestamp, separate from the one set on
                        // the place above.
                        MyApplication
                                .getInstance().getDatabaseHandler()
                                .updateFavouriteLabel(mPlace, DateTimeUtils.getCurrentTimeStamp());


                        FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator()
                                .getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);

                        // The user-places list is updated only if its fragment is currently held
                        // by the navigator.
                        if (fragment != null) {
                            fragment.onFavouriteLabelUpdate(mPlace);
                        }

                        favoriteCheckedTasks(mPlace);
                    }
                }

                // This runs after the sign-in dialog too, so the label row is reset even when
                // nothing was saved.
                label_edit.setVisibility(View.GONE);
                drop_edit_label.setVisibility(View.VISIBLE);

                if (drop_edittext_label.getText().toString().trim().equalsIgnoreCase("")) {
                    drop_edit_label.setText("Dropped Pin");
                } else {
                    drop_edit_label.setText(drop_edittext_label.getText().toString());
                }
                initFavouriteMarkerData();
            }
        });
    }





    public void setDropPinPlace(Place mDroppinPlace) {
        this.droppinPlace = mDroppinPlace;
    }

    public void setMapState(Location location, MapState state) {

        // If there is no controller or no location, the camera falls back to
        // zoomOnCenterPakLocation() and no state is applied.
        if (mapController == null || location == null) {
            zoomOnCenterPakLocation();
            return;
        }

        if (state == MapState.Navigation) {
            fabMapResumeNavigation.hide();
            rl_fit_screen.setVisibility(View.GONE);
            // A value of 2 is Configuration.ORIENTATION_LANDSCAPE. It decides how the navigation
            // marker is locked.
            boolean isLandscapeMode = requireActivity().getResources().getConfiguration().orientation == 2;
            TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController, isLandscapeMode);
            CameraPosition position = mapController.getCameraPosition();
            // Navigation jumps without easing to zoom 18 with tilt 0.85, keeping the current
            // rotation.
            TangramMapViewUtils.setCameraPosition(mapController, TangramMapViewUtils
                    .getLngLatFromLocation(location), 18, 0.85f, position.getRotation(), null);
            zoomToCurrentLocationIfNotAlready();
        } else if (state == MapState.Normal) {
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            // Normal eases to zoom 15, keeps the tilt and resets the rotation to 0.
            TangramMapViewUtils.setCameraPositionEased(mapController, center, 15.0f,
                    mapController.getTilt(), 0.0f, getEasedValue(), null);
        } else if (state == MapState.Follow) {
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            // Follow eases to zoom 15 with tilt 0 and keeps the current rotation.
            TangramMapViewUtils.setCameraPositionEased(mapController, center, 15.0f,
                    0, mapController.getRotation(), getEasedValue(), null);
            zoomToCurrentLocationIfNotAlready();
        } else if (state == MapState.Tilt) {
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            TangramMapViewUtils.setCameraPositionEased(mapController, center, 17.0f,
                    0, mapController.getRotation(), getEasedValue(), null);
        } else if (state == MapState.Default) {


            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            CameraPosition position = mapController.getCameraPosition();
            // Default jumps without easing, keeping both tilt and rotation.
            TangramMapViewUtils.setCameraPosition(mapController, center, 15.0f, position
                    .getTilt(), position.getRotation(), null);
        } else if (state == MapState.Compass) {
            // Compass only resets the rotation to 0. It needs the map view to exist and the map to
            // be ready.
            if (mMapView != null && isMapReady) {
                onMapRotate(0.0f, mapController.getCameraPosition(), 0);
            }
        }

    }

    public void shareDroppin(Place mPlace) {

        // A place is shared as a POI only when its type is "poi" and its FKey is not "-1". Every
        // other place is shared as a dropped pin.
        if (mPlace.getType().equalsIgnoreCase("poi") && !mPlace.getFKey().equalsIgnoreCase("-1"))
            IntentUtils.sharePoi(getActivity(), mPlace);
        else
            IntentUtils.shareDroppedPin(getActivity(), mPlace);
    }

    public void showAlertBar(String aMessage, boolean aShow) {

        // Before the label view exists, calls are ignored and the shown flag stays unchanged.
        if (tvAlertLabel == null) {
            return;
        }

        tvAlertLabel.setText(aMessage);
        if (aShow) {
            tvAlertLabel.setVisibility(View.VISIBLE);
            istvAlertLabelShown = true;

        } else {
            tvAlertLabel.setVisibility(View.GONE);
            istvAlertLabelShown = false;

        }

        // The listener is set again on every call. A tap opens the system location settings with
        // request code 1.
        tvAlertLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1);
            }
        });
    }

    public void showBottomView(boolean show) {

        // The fragment is looked up by TAG through the activity. If none is registered under that
        // tag, the method does nothing.
        FragmentMap fragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragment != null) {
            if (show) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_view);
                // In landscape the button is placed above the bottom view without being aligned to
                // the right.
                if(getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fragment.fabMapCurrentLocation.setLayoutParams(lp);
                fragment.getBottomViewLayout().setVisibility(View.VISIBLE);
            } else {

                // The dimension is read in pixels, divided by density into dp, cut to a whole
                // number, then turned back into pixels. A 100 px dimension at density 1.5 gives
                // 66.67 dp, kept as 66, which becomes 99 px. At density 2.0, 150 px gives 75 dp
                // and returns to exactly 150 px.
                float initiatedHeight = (int) (getActivity()
                        .getResources()
                        .getDimension(R.dimen.bottomsheet_search_height_initiated) / getActivity().getResources().getDisplayMetrics().density);
                int pixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, initiatedHeight,
                        getActivity().getResources().getDisplayMetrics()));

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, pixels);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fragment.fabMapCurrentLocation.setLayoutParams(lp);
                fragment.getBottomViewLayout().setVisibility(View.GONE);
                // Hiding the bottom view also clears the stored drop-pin place.
                fragment.setDropPinPlace(null);
            }
        }
    }
}
