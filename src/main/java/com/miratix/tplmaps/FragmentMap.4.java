package com.miratix.tplmaps;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.ShapePickResult;
import java.text.DecimalFormat;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.dialogs.CustomEditText;
import lordario.dialogs.Signin_dialog;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IGeoCode;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;

/**
 * Map screen fragment. This part measures the map-scale container once and drives the dropped-pin
 * sheet: one map tap opens a pin sheet, and the next tap closes it through iv_cross.
 */
public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates,
        MapSearchManager.ILoadSearchControls,
        IMapUpdateCurrentLocationButtonState,
        MapRouteOverviewManager.ILoadRouteOverviewControls,
        ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite,
        LocationSharingCallback, SensorEventListener {

    /**
     * Shared analytics client used by the pin handlers below with no null check. It has to be set
     * before any pin sheet button can be tapped.
     */
    public static MixpanelAPI mMixpanel;

    public static final String TAG = FragmentMap.class.getSimpleName();
    public TextView tv_drop_pin_poi_name, tv_drop_pin_poi_latlng, drop_edit_label, drop_edit_label_new;
    public CardView btn_drop_poi_share, btn_drop_poi_details, btn_drop_poi_direction, btn_drop_poi_label, btn_drop_poi_add;
    public ImageView fav_icon, fav_icon_fill, iv_cross, iv_menu_icon;
    public CustomEditText drop_edittext_label;
    public ImageView tick_label;
    public LinearLayout label_edit, drop_pin_layout;
    private LinearLayout containerMapScale;
    /**
     * Edges of the scale container in screen coordinates. They are filled once by
     * initMapScaleVarialbles after the first layout pass and stay 0 until then.
     */
    private int containerMapScaleEndX;
    private int containerMapScaleStartX;
    private int containerMapScaleY;
    public RelativeLayout layout_bottom_view_;
    public TangramLayerMarker mTangramLayerMarker;
    //drop pin element
    private Place droppinPlace;
    public BottomSheetBehavior bottomSheetBehavior;
    public TopSheetBehavior topSheetBehavior1;
    /**
     * Holds the parts of a saved pin name split on "/". For example, "Home/Near Mall" gives
     * {"Home", "Near Mall"}. It is assigned only when the name contains "/".
     */
    public String[] splitStartTime;
    /**
     * showdroppin is true while a tap-dropped pin sheet is open, and droppinshow after directions
     * were opened from a pin. comefromanotherfragment makes initPlaceObjectAndInflateBottomSheet
     * return without acting.
     */
    public boolean showdroppin, droppinshow, comefromanotherfragment;

    /**
     * Captures the scale container's screen bounds after layout and then hides the container.
     * Width and position are 0 before the first layout, which is why the read waits for a global
     * layout callback.
     */
    private void initMapScaleVarialbles() {
        containerMapScale.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is unregistered first so the bounds are read only once.
                        // Without this, every later layout pass would rerun the block and hide the
                        // container again.
                        containerMapScale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = containerMapScale.getWidth();
                        int[] location = new int[2];
                        containerMapScale.getLocationOnScreen(location);
                        // getLocationOnScreen gives absolute screen coordinates, not
                        // parent-relative ones. For example, start 40 and width 200 give an end X
                        // of 240.
                        containerMapScaleStartX = location[0];
                        containerMapScaleEndX = containerMapScaleStartX + width;
                        containerMapScaleY = location[1];
                        // The container is hidden only after the bounds are stored, so the stored
                        // values reflect its visible size.
                        containerMapScale.setVisibility(View.GONE);
                    }
                });
    }

    /*
     * initPlaceObjectAndInflateBottomSheet Function -> Initialize Place Object for Default Location i.e(Dropped pin)
     * also setting dummy data on view.
     * */
    final void initPlaceObjectAndInflateBottomSheet(final float x, final float y, final MapController mapController, final boolean isLongPress, final ShapePickResult shapePickResult, boolean is_drop_pin, final Place poi_) {
        // This line runs on every call, including the early return below. x and y are screen
        // pixels on mapController's view. isLongPress stops the method after showdroppin is set,
        // and is_drop_pin switches to a saved pin taken from poi_.
        drop_edit_label_new.setVisibility(View.GONE);
        // Shared with the callbacks below. In the geocoded branch it becomes the dropped pin that
        // share, favourite, label and directions act on.
        final Place place = new Place();
        if (comefromanotherfragment) {
            return;
        } else {
            // This works as a toggle. While a pin sheet or pin directions are showing, a tap only
            // closes them through iv_cross. A new pin is dropped only when neither flag is set.
            if (droppinshow) {
                iv_cross.performClick();
            } else if (showdroppin) {
                // showdroppin is cleared here, but droppinshow is not cleared anywhere in this
                // method.
                iv_cross.performClick();
                showdroppin = false;
            } else {
                // This is set before the long-press and connection checks, so it is true on every
                // path past here, even when nothing ends up shown.
                showdroppin = true;
                // Long presses do nothing further in this method.
                if (!isLongPress) {
                    // Offline there is no reverse geocode. The pin gets the generic name and is
                    // shown in the shared place-detail sheet instead of drop_pin_layout.
                    if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), false)) {

                        try {
                            place.setName(getString(R.string.dropped_pin));
                            LngLat selectedLatLng = mapController.screenPositionToLngLat(new PointF(x, y));
                            place.setType("drop_pin");
                            performRemainingDroppinTasks(selectedLatLng, place);
                            ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showBottomView(true, place, false);
                            // This is stored only after the sheet is shown. If anything above
                            // throws, droppinPlace keeps its previous value.
                            droppinPlace = place;
                        } catch (Exception e) {

                        }
                    } else {
                        LngLat selectedLatLng;
                        // Reopens an existing saved pin. Coordinates come from poi_, with getX as
                        // longitude and getY as latitude, not from the tap point, so poi_ must be
                        // non-null here.
                        if (is_drop_pin) {
                            drop_pin_layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                            drop_pin_layout.requestLayout();
                            drop_edit_label.setVisibility(View.VISIBLE);
                            label_edit.setVisibility(View.GONE);

                            drop_edittext_label.requestFocus();
                            drop_edittext_label.setText("");
                            selectedLatLng = new LngLat();
                            selectedLatLng.longitude = poi_.getX();
                            selectedLatLng.latitude = poi_.getY();
                            mapController.screenPositionToLngLat(new PointF(x, y));
                            drop_pin_layout.setVisibility(View.VISIBLE);

                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            iv_cross.setVisibility(View.VISIBLE);
                            iv_menu_icon.setVisibility(View.GONE);
                            // Saved names have the form "label/near name", as written by the tick
                            // and favourite handlers in the geocoded branch. Only the first two
                            // parts are shown: "Home/Near Mall" shows "Home" as the label and
                            // "Near Mall" as the place name.
                            if (poi_.getName().contains("/")) {
                                splitStartTime = poi_.getName().split("/");
                                drop_edit_label.setText(splitStartTime[0].trim());
                                tv_drop_pin_poi_name.setText(splitStartTime[1].trim());
                            } else {
                                drop_edit_label.setText(poi_.getName());
                            }
                            // A saved pin opens already marked as favourite.
                            fav_icon_fill.setVisibility(View.VISIBLE);
                            fav_icon.setVisibility(View.GONE);
                            performRemainingDroppinTasksForLongPress(selectedLatLng, poi_);
                            // Markers are cleared first so only this pin is on the layer.
                            mTangramLayerMarker.removeAllMarkersFromLayer();
                            mTangramLayerMarker.addPinMarker(selectedLatLng);
                            // "##.#####" prints up to five decimals and drops trailing zeros. For
                            // example, 33.684422 becomes "33.68442" and 73.0479 stays "73.0479".
                            // DecimalFormat uses the default locale, so the decimal separator can
                            // be a comma.
                            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(selectedLatLng.latitude) + " , "
                                    + new DecimalFormat("##.#####").format(selectedLatLng.longitude));

                            // setOnClickListener replaces the previous handler, so each call
                            // rebinds the shared views to this poi_. In this branch only the
                            // direction, edit, tick and favourite handlers are rebound; share,
                            // details, add and label are not.
                            drop_edit_label.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    JSONObject props = new JSONObject();
                                    try {
                                        props.put("DroppedPin_Button_Edit", true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The event is tracked before the login check, so taps by
                                    // signed-out users are counted too.
                                    mMixpanel.track("Drop Pin", props);

                                    // Signed-out users only get the sign-in dialog. Its window
                                    // background is made transparent so only the dialog's own
                                    // layout shows.
                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        FragmentMap fm = FragmentMap.this;
                                        Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                        showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        showActiflyCustomtoast.show();

                                    } else {
                                        // Editing starts from the label part only, so the "/near
                                        // name" part is not put into the editor.
                                        if (splitStartTime != null) {
                                            drop_edittext_label.setText(splitStartTime[0].trim());
                                        } else {
                                            drop_edittext_label.setText(poi_.getName());
                                        }
                                        drop_edittext_label.requestFocus();
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        // This is a fixed height in raw pixels, not scaled by
                                        // density. The tick handler restores WRAP_CONTENT.
                                        drop_pin_layout.getLayoutParams().height = 1300;
                                        drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        drop_pin_layout.requestLayout();
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        drop_edit_label.setVisibility(View.GONE);
                                        label_edit.setVisibility(View.VISIBLE);
                                        // Puts the cursor after the existing text.
                                        drop_edittext_label.setSelection(drop_edittext_label.getText().length());
                                    }

                                }
                            });

                            tick_label.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        FragmentMap fm = FragmentMap.this;
                                        Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                        showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        showActiflyCustomtoast.show();
                                    } else {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(), 0);
                                        drop_pin_layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                        drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

                                        drop_pin_layout.requestLayout();
                                        label_edit.setVisibility(View.GONE);
                                        drop_edit_label.setVisibility(View.VISIBLE);
                                        // An empty or blank label falls back to "Dropped Pin",
                                        // which the next check rejects. So the default label is
                                        // never saved from this handler.
                                        if (drop_edittext_label.getText().toString().trim().equalsIgnoreCase("")) {
                                            drop_edit_label.setText("Dropped Pin");
                                        } else {
                                            drop_edit_label.setText(drop_edittext_label.getText().toString());
                                        }

                                        // The comparison ignores case, so "Dropped Pin" and
                                        // "dropped pin" both match. The return skips the reset
                                        // block below; the editor has already been closed by the
                                        // lines above.
                                        if (drop_edit_label.getText().toString().equalsIgnoreCase("Dropped pin")) {
                                            CommonUtilities.toastShort(getActivity(), "Please change label");
                                            return;
                                        } else {
                                            fav_icon_fill.setVisibility(View.VISIBLE);
                                            fav_icon.setVisibility(View.GONE);

                                            if (splitStartTime != null) {
                                                // Keeps the second part of the old name. For
                                                // example, "Home/Near Mall" relabelled "Office" is
                                                // saved as "Office/Near Mall".
                                                poi_.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                                            } else {
                                                poi_.setName(drop_edittext_label.getText().toString());
                                            }
                                            poi_.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                            poi_.setIsFavourite(true);
                                            // The database is updated first. The places list is
                                            // then told only if its fragment is found; the lookup
                                            // returns null when that screen was never created.
                                            MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(poi_, DateTimeUtils.getCurrentTimeStamp());
                                            String trace = FragmentUserPlaces.TAG;
                                            FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(trace);
                                            if (fragUserPlaces != null) {
                                                fragUserPlaces.onFavouriteLabelUpdate(poi_);
                                            }
                                            favoriteCheckedTasks(poi_);

                                        }


                                    }
                                    // This runs after a successful save and for signed-out users,
                                    // but not after a rejected default label.
                                    label_edit.setVisibility(View.GONE);
                                    drop_edit_label.setVisibility(View.VISIBLE);
                                    if (drop_edittext_label.getText().toString().trim().equalsIgnoreCase("")) {
                                        drop_edit_label.setText("Dropped Pin");
                                    } else {
                                        drop_edit_label.setText(drop_edittext_label.getText().toString());
                                    }

                                    // This runs last, after any label and favourite change above
                                    // has been written.
                                    initFavouriteMarkerData();
                                }
                            });


                            fav_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        FragmentMap fm = FragmentMap.this;
                                        Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                        showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        showActiflyCustomtoast.show();

                                    } else {
                                        // Unlike the tick handler, the favourite icon accepts an
                                        // empty label and saves it as "Dropped pin".
                                        if (drop_edittext_label.getText().toString().equalsIgnoreCase("")) {
                                            drop_edittext_label.setText("Dropped pin");
                                        }
                                        fav_icon_fill.setVisibility(View.VISIBLE);
                                        fav_icon.setVisibility(View.GONE);

                                        if (splitStartTime != null) {
                                            poi_.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                                        } else {
                                            poi_.setName(drop_edittext_label.getText().toString());
                                        }
                                        poi_.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                        poi_.setIsFavourite(true);
                                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(poi_, DateTimeUtils.getCurrentTimeStamp());

                                        String trace = FragmentUserPlaces.TAG;
                                        FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(trace);
                                        if (fragUserPlaces != null) {
                                            fragUserPlaces.onFavouriteLabelUpdate(poi_);
                                        }
                                        favoriteCheckedTasks(poi_);
                                        initFavouriteMarkerData();
                                    }
                                }
                            });
                            fav_icon_fill.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        FragmentMap fm = FragmentMap.this;
                                        Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                        showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        showActiflyCustomtoast.show();

                                    } else {
                                        fav_icon_fill.setVisibility(View.GONE);
                                        fav_icon.setVisibility(View.VISIBLE);
                                        MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);
                                        mTangramLayerMarker.removeAllMarkersFromLayer();
                                        // Markers are removed before favourites are cleared and
                                        // reloaded, which also removes this sheet's pin marker.
                                        clearUserFavouriteOnLogOut();
                                        initFavouriteMarkerData();
                                    }
                                }
                            });
                            btn_drop_poi_direction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    JSONObject props = new JSONObject();
                                    try {
                                        props.put("DroppedPin_Button_Directions", true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mMixpanel.track("Drop Pin", props);

                                    mTangramLayerMarker.removeAllMarkersFromLayer();
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    // Peek height goes to 0 before the top sheet is expanded. The
                                    // pin marker and pin sheet are cleared before the route
                                    // overview is shown.
                                    topSheetBehavior1.setPeekHeight(0);

                                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                                    iv_cross.setVisibility(View.GONE);
                                    drop_pin_layout.setVisibility(View.GONE);
                                    showRouteOverview(poi_);
                                    // Makes the next map tap close through iv_cross instead of
                                    // dropping a new pin.
                                    droppinshow = true;
                                }
                            });
                        } else {
                            // For an ordinary online tap, the pin goes at the tapped point and its
                            // name comes from a reverse geocode.
                            selectedLatLng = mapController.screenPositionToLngLat(new PointF(x, y));
                            // When the tap has no coordinate, nothing is shown, although
                            // showdroppin is already true.
                            if (selectedLatLng != null) {

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams();
                                // Margins are in pixels, in the order left, top, right, bottom.
                                params.setMargins(0, 0, 35, 290);

                                // The provider string is only a label; this Location just carries
                                // the tapped coordinates.
                                Location droppedPinLocation = new Location("Tapped Location");
                                droppedPinLocation.setLatitude(selectedLatLng.latitude);
                                droppedPinLocation.setLongitude(selectedLatLng.longitude);

                                final LngLat finalSelectedLatLng = selectedLatLng;
                                // Everything that shows the sheet is inside onAddressReceived. The
                                // sheet and marker appear only when a place is delivered to this
                                // callback.
                                new MapDropPinManager(requireActivity()).performDroppedPinTasks(droppedPinLocation, true, new IGeoCode() {
                                    @Override
                                    public void onAddressReceived(Place mapNearPlace) {
                                        // Details is offered only when the nearest place has type
                                        // "POI" in any letter case.
                                        if (!mapNearPlace.getType().toString().equalsIgnoreCase("POI")) {
                                            btn_drop_poi_details.setVisibility(View.GONE);
                                        } else {
                                            btn_drop_poi_details.setVisibility(View.VISIBLE);
                                        }
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(), 0);
                                        drop_pin_layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                        drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        drop_pin_layout.requestLayout();
                                        tv_drop_pin_poi_name.setVisibility(View.VISIBLE);
                                        // The name is the str_near text, a space and the geocoded
                                        // name. For example, "Near" and "Mall" give "Near Mall".
                                        String poi_name = requireContext().getResources().getString(R.string.str_near)
                                                .concat(" ".concat(mapNearPlace.getName()));

                                        place.setName(poi_name);
                                        place.setType("drop_pin");
                                        performRemainingDroppinTasksForLongPress(finalSelectedLatLng, place);
                                        droppinPlace = place;
                                        drop_pin_layout.setVisibility(View.VISIBLE);
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        ActivityMain.hideBottomBar();
                                        fav_icon.setVisibility(View.VISIBLE);
                                        fav_icon_fill.setVisibility(View.GONE);
                                        // A new pin starts with the default label, which the tick
                                        // handler rejects until the user changes it.
                                        drop_edit_label.setText("Dropped Pin");
                                        drop_edittext_label.setText("Dropped Pin");
                                        label_edit.setVisibility(View.GONE);
                                        drop_edit_label.setVisibility(View.VISIBLE);
                                        iv_cross.setVisibility(View.VISIBLE);
                                        iv_menu_icon.setVisibility(View.GONE);
                                        tv_drop_pin_poi_name.setText(poi_name);
                                        tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(finalSelectedLatLng.latitude) + " , "
                                                + new DecimalFormat("##.#####").format(finalSelectedLatLng.longitude));
                                        mTangramLayerMarker.removeAllMarkersFromLayer();
                                        mTangramLayerMarker.addPinMarker(finalSelectedLatLng);
                                        // These handlers are bound inside the callback because
                                        // they capture mapNearPlace and poi_name, which exist only
                                        // here.
                                        btn_drop_poi_direction.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                JSONObject props = new JSONObject();
                                                try {
                                                    props.put("DroppedPin_Button_Directions", true);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                mMixpanel.track("Drop Pin", props);

                                                mTangramLayerMarker.removeAllMarkersFromLayer();
                                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                                topSheetBehavior1.setPeekHeight(0);

                                                topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                                                iv_cross.setVisibility(View.GONE);
                                                drop_pin_layout.setVisibility(View.GONE);
                                                showRouteOverview(place);
                                                droppinshow = true;
                                            }
                                        });

                                        drop_edit_label.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                JSONObject props = new JSONObject();
                                                try {
                                                    props.put("DroppedPin_Button_Edit", true);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                mMixpanel.track("Drop Pin", props);

                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    FragmentMap fm = FragmentMap.this;
                                                    Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                                    showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    showActiflyCustomtoast.show();
                                                } else {
                                                    drop_edittext_label.requestFocus();
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                                    drop_pin_layout.getLayoutParams().height = 1300;
                                                    drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                                                    drop_pin_layout.requestLayout();
                                                    drop_edit_label.setVisibility(View.GONE);
                                                    label_edit.setVisibility(View.VISIBLE);
                                                    drop_edittext_label.setSelection(drop_edittext_label.getText().length());
                                                }


                                            }
                                        });
                                        btn_drop_poi_details.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                                drop_pin_layout.setVisibility(View.GONE);
                                                // Details opens a new "poi" Place built from the
                                                // geocoded key and coordinates, named with the
                                                // "near" text.
                                                Place place1 = new Place();
                                                place1.setFKey(mapNearPlace.getFKey());
                                                place1.setType("poi");
                                                place1.setName(poi_name);
                                                place1.setX(mapNearPlace.getX());
                                                place1.setY(mapNearPlace.getY());
                                                showSlidingPanelDetail(place1);
                                            }
                                        });

                                        btn_drop_poi_share.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                shareDroppin(place);
                                            }
                                        });


                                        tick_label.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    FragmentMap fm = FragmentMap.this;
                                                    Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                                    showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    showActiflyCustomtoast.show();
                                                } else {
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(), 0);
                                                    drop_pin_layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                    drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                                                    drop_pin_layout.requestLayout();
                                                    label_edit.setVisibility(View.GONE);
                                                    drop_edit_label.setVisibility(View.VISIBLE);
                                                    if (drop_edittext_label.getText().toString().trim().equalsIgnoreCase("")) {
                                                        drop_edit_label.setText("Dropped Pin");
                                                    } else {
                                                        drop_edit_label.setText(drop_edittext_label.getText().toString());
                                                    }

                                                    if (drop_edit_label.getText().toString().equalsIgnoreCase("Dropped pin")) {
                                                        CommonUtilities.toastShort(getActivity(), "Please change label");
                                                        return;
                                                    } else {
                                                        fav_icon_fill.setVisibility(View.VISIBLE);
                                                        fav_icon.setVisibility(View.GONE);

                                                        // Saved as "label/near name", the form the
                                                        // is_drop_pin branch splits on "/". For example,
                                                        // label "Home" and poi_name "Near Mall" give
                                                        // "Home/Near Mall".
                                                        place.setName(drop_edittext_label.getText().toString() + "/" + poi_name);
                                                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                                        place.setIsFavourite(true);
                                                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
                                                        String trace = FragmentUserPlaces.TAG;
                                                        FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(trace);
                                                        if (fragUserPlaces != null) {
                                                            fragUserPlaces.onFavouriteLabelUpdate(place);
                                                        }
                                                        favoriteCheckedTasks(place);

                                                    }


                                                }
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


                                        fav_icon.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    FragmentMap fm = FragmentMap.this;
                                                    Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                                    showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    showActiflyCustomtoast.show();

                                                } else {
                                                    // As in the other favourite handler, an empty label
                                                    // is saved as "Dropped pin", while the tick handler
                                                    // rejects it.
                                                    if (drop_edittext_label.getText().toString().equalsIgnoreCase("")) {
                                                        drop_edittext_label.setText("Dropped pin");
                                                    }
                                                    fav_icon_fill.setVisibility(View.VISIBLE);
                                                    fav_icon.setVisibility(View.GONE);

                                                    place.setName(drop_edittext_label.getText().toString() + "/" + poi_name);
                                                    place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                                    place.setIsFavourite(true);
                                                    MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());

                                                    String trace = FragmentUserPlaces.TAG;
                                                    FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(trace);
                                                    if (fragUserPlaces != null) {
                                                        fragUserPlaces.onFavouriteLabelUpdate(place);
                                                    }

                                                    favoriteCheckedTasks(place);
                                                    initFavouriteMarkerData();
                                                }
                                            }
                                        });
                                        fav_icon_fill.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    FragmentMap fm = FragmentMap.this;
                                                    Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                                    showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    showActiflyCustomtoast.show();
                                                } else {

                                                    fav_icon_fill.setVisibility(View.GONE);
                                                    fav_icon.setVisibility(View.VISIBLE);
                                                    MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);
                                                    mTangramLayerMarker.removeAllMarkersFromLayer();
                                                    clearUserFavouriteOnLogOut();
                                                    initFavouriteMarkerData();
                                                }
                                            }
                                        });

                                        btn_drop_poi_add.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The sheet is hidden before the login check, so
                                                // signed-out users also lose the pin sheet when the
                                                // sign-in dialog opens.
                                                drop_pin_layout.setVisibility(View.GONE);
                                                if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    callFragmentPOIEdit(true, place);
                                                } else {
                                                    Dialog dialog = new Signin_dialog(getActivity());
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialog.show();
                                                }
                                            }
                                        });
                                        btn_drop_poi_label.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    FragmentMap fm = FragmentMap.this;
                                                    Dialog showActiflyCustomtoast = new Signin_dialog(fm.getActivity());
                                                    showActiflyCustomtoast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    showActiflyCustomtoast.show();

                                                } else {
                                                    addLabelDialog(place);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }

    }

}
