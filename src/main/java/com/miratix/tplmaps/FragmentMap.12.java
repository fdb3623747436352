package com.miratix.tplmaps;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvino.LngLat;
import com.telvino.MapView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.dialogs.CustomEditText;
import lordario.dialogs.Signin_dialog;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.utils.AnimateUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.widgets.ClearableAutoCompleteTextView;

public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates,

        MapSearchManager.ILoadSearchControls,IMapUpdateCurrentLocationButtonState,
        MapRouteOverviewManager.ILoadRouteOverviewControls,
        ClassIMapRotate.IMapRotate,ClassIStreetView.IStreetView, IFavourite,LocationSharingCallback, SensorEventListener {

    /**
     * Static and shared by all instances. The drop-pin handlers call track() on it without a null
     * check, so it must be assigned before any of those buttons is tapped.
     */
    public static MixpanelAPI mMixpanel;
    public static final String TAG = FragmentMap.class.getSimpleName();
    public FloatingActionButton fabMapCurrentLocation;
    public ImageView fabMapNavigate;
    private FloatingActionButton fabCNGPak;
    private ToggleButton tbMapMuteVoice;
    private AppCompatImageView ivCNGPakDropPin,ivCNGPakDropPinSmall,ivPlaceDropPin;
    private Button btnAddMissingPlaceConfirm;
    private Button btnCNGPakNext;


    public TangramLayerMarker mTangramLayerMarker;
    public CardView btn_drop_poi_details, btn_drop_poi_share, btn_drop_poi_direction;

    public RelativeLayout layout_bottom_view_;
    public TextView tv_drop_pin_poi_name, tv_drop_pin_poi_latlng;
    public ImageView iv_cross;
    public ImageView tick_label;
    public ImageView fav_icon, fav_icon_fill;
    /**
     * droppinshow is set true whenever a drop pin is shown or its directions are opened.
     */
    public boolean droppinshow,comefromanotherfragment;
    private boolean isCNGPakWindowActive,isAddMissingPlaceWindowActive,isLoading;
    private TextView txtaddress;
    public TextView drop_edit_label;
    public LinearLayout label_edit,drop_pin_layout;
    public CustomEditText drop_edittext_label;
    /**
     * Holds [label, place name] from the last favourite name that contained "/". It is only
     * written in showDroppinFav, so it keeps its earlier value when a later name has no slash. The
     * edit, tick and fav handlers read it to rebuild the "label/name" form.
     */
    public String[] splitStartTime;



    public CardView layoutLoading;
    private ClearableAutoCompleteTextView actv_map_drop_pin_search;


    //bottom sheet
    public BottomSheetBehavior bottomSheetBehavior;

    public TopSheetBehavior topSheetBehavior1;


    /**
     * Shows a saved favourite in the drop-pin sheet and binds its directions, edit, save, remove
     * and share actions.
     */
    public void showDroppinFav(final Place place) {
        ArrayList<Place> searchPlaces;

        searchPlaces = new ArrayList<>();

        searchPlaces.add(place);

        performUserActivitySearchResultTasks(searchPlaces);

        if (!comefromanotherfragment) {
            drop_pin_layout.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        drop_edit_label.setVisibility(View.VISIBLE);
        label_edit.setVisibility(View.GONE);
        tv_drop_pin_poi_name.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        iv_cross.setVisibility(View.VISIBLE);

        drop_pin_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        drop_pin_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        drop_pin_layout.requestLayout();

        // A null place is still added to the list and still resets the sheet layout above. Only
        // the text, markers and listeners below are skipped.
        if (place == null)
            return;

        // Every exception is caught here, and it cuts short the rest of the setup. For a name like
        // "Home/", split("/") returns only ["Home"], so splitStartTime[1] throws and none of the
        // button listeners below are bound for this place.
        try {
            LngLat p3 = new LngLat();
            // a favourite's name is stored as "label/place name"
            if (place.getName().contains("/")) {
                splitStartTime = place.getName().split("/");
                drop_edit_label.setText(splitStartTime[0].trim());
                tv_drop_pin_poi_name.setText(splitStartTime[1].trim());
            } else drop_edit_label.setText(place.getName());

            fav_icon_fill.setVisibility(View.VISIBLE);
            fav_icon.setVisibility(View.GONE);
            p3.longitude = place.getX();
            p3.latitude = place.getY();

            mTangramLayerMarker.removeAllMarkersFromLayer();

            // Prints latitude first, then longitude, with up to five fraction digits and no
            // trailing zeros. For example, 31.5203696 becomes "31.52037" and 74.0 becomes "74".
            // The decimal separator follows the default locale.
            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(p3.latitude) + " , " +
                    new DecimalFormat("##.#####").format(p3.longitude));
            layout_bottom_view_.setVisibility(View.GONE);
            droppinshow = true;
            // Listeners are rebound on every call. Each one captures the place passed to this
            // call, so taps always act on the most recently shown pin.
            btn_drop_poi_direction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
                public void onClick(View v) {
                    JSONObject props = new JSONObject();
                    try {
                        props.put("DroppedPin_Button_Edit", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mMixpanel.track("Drop Pin", props);

                    // Not logged in: the sign-in dialog is shown with a transparent window
                    // background, and the handler returns before anything is edited or saved. The
                    // other favourite buttons follow the same rule.
                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                        return;
                    } else {
                        // If the name had a slash, only the label part is offered for editing, and
                        // the place-name part is kept for the save.
                        if (splitStartTime != null)
                            drop_edittext_label.setText(splitStartTime[0].trim());
                        else
                            drop_edittext_label.setText(place.getName());
                        drop_edittext_label.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        // Layout heights are in pixels, so this fixed 1300 covers a different
                        // share of the screen depending on display density. The tick handler sets
                        // it back to WRAP_CONTENT.
                        drop_pin_layout.getLayoutParams().height = 1300;
                        drop_pin_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        drop_pin_layout.requestLayout();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        drop_edit_label.setVisibility(View.GONE);
                        label_edit.setVisibility(View.VISIBLE);
                        drop_edittext_label.setSelection(drop_edittext_label.getText().length());


                    }
                }
            });

            tick_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (
                            !AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(), 0);
                        // Restores the wrapped height set before editing so the sheet shrinks back
                        // once the keyboard is hidden.
                        drop_pin_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        drop_pin_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        drop_pin_layout.requestLayout();
                        label_edit.setVisibility(View.GONE);
                        drop_edit_label.setVisibility(View.VISIBLE);
                        if (drop_edittext_label.getText().toString().trim().
                                equalsIgnoreCase(""))
                            drop_edit_label.setText("Dropped Pin");
                        else
                            drop_edit_label.setText(drop_edittext_label.getText().toString());
                        // The check ignores case. So both an empty label (replaced just above) and
                        // a typed "dropped pin" are rejected with a toast. The return also skips
                        // the label refresh and marker reload at the end of this handler.
                        if (drop_edit_label.getText().toString().
                                equalsIgnoreCase("Dropped pin")) {
                            CommonUtilities.toastShort(getActivity(), "Please change label");
                            return;
                        }
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        if (splitStartTime != null) {
                            // Rebuilds the stored name in the "label/place name" form that the
                            // split at the top of this method parses. A new label that contains
                            // "/" will split differently the next time it is shown.
                            place.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                        } else
                            place.setName(drop_edittext_label.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
                        // The database is written first. The user places fragment is then notified
                        // only if the navigator still holds it; otherwise it is left to reload
                        // from the database.
                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
                        FragmentUserPlaces fragmentUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().
                                getFragmentForTag(FragmentUserPlaces.TAG);
                        if(fragmentUserPlaces != null)
                            fragmentUserPlaces.onFavouriteLabelUpdate(place);
                        favoriteCheckedTasks(place);
                    }
                    label_edit.setVisibility(View.GONE);
                    drop_edit_label.setVisibility(View.VISIBLE);
                    if (drop_edittext_label.getText().toString().trim().
                            equalsIgnoreCase(""))
                        drop_edit_label.setText("Dropped Pin");
                    else
                        drop_edit_label.setText(drop_edittext_label.getText().toString());
                    initFavouriteMarkerData();
                }
            });
            fav_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (
                            !AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                        return;
                    } else {
                        // Unlike the tick button, this path saves an empty label as "Dropped pin"
                        // rather than rejecting it.
                        if (drop_edittext_label.getText().toString().
                                equalsIgnoreCase(""))
                            drop_edittext_label.setText("Dropped pin");
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        if (splitStartTime != null)
                            place.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                        else
                            place.setName(drop_edittext_label.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
                        FragmentUserPlaces fragmentUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().
                                getFragmentForTag(FragmentUserPlaces.TAG);
                        if(fragmentUserPlaces != null)
                            fragmentUserPlaces.onFavouriteLabelUpdate(place);
                        favoriteCheckedTasks(place);
                        initFavouriteMarkerData();
                    }
                }
            });
            fav_icon_fill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (
                            !AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                        return;
                    } else {
                        // Removing a favourite deletes the place and clears every marker on the
                        // layer. initFavouriteMarkerData then redraws the remaining favourites.
                        fav_icon_fill.setVisibility(View.GONE);
                        fav_icon.setVisibility(View.VISIBLE);

                        MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);

                        mTangramLayerMarker.removeAllMarkersFromLayer();

                        clearUserFavouriteOnLogOut();

                        initFavouriteMarkerData();
                    }

                }
            });
            btn_drop_poi_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDroppin(place);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a pin opened from a deep link. It starts with the default "Dropped Pin" label and the
     * unfilled favourite icon, and has no label editing.
     */
    public void showDroppinFav_fromDeeplink(final Place place) {
        ArrayList<Place> searchPlaces;

        searchPlaces = new ArrayList<>();

        searchPlaces.add(place);

        performUserActivitySearchResultTasks(searchPlaces);

        if (!comefromanotherfragment) {
            drop_pin_layout.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        iv_cross.setVisibility(View.VISIBLE);
        label_edit.setVisibility(View.GONE);

        if (place == null)
            return;
        try {
            LngLat p3 = new LngLat();

            drop_edit_label.setText("Dropped Pin");
            tv_drop_pin_poi_name.setText(place.getName());

            fav_icon_fill.setVisibility(View.GONE);
            fav_icon.setVisibility(View.VISIBLE);
            p3.longitude = place.getX();
            p3.latitude = place.getY();
            // The marker layer is null-checked here, but the handlers below use it directly.
            if (mTangramLayerMarker!=null)
            mTangramLayerMarker.removeAllMarkersFromLayer();

            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(p3.latitude) + " , " +
                    new DecimalFormat("##.#####").format(p3.longitude));
            layout_bottom_view_.setVisibility(View.GONE);

            drop_edit_label.setVisibility(View.VISIBLE);

            droppinshow = true;
            btn_drop_poi_direction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
                    // This is the only place that sets comefromanotherfragment. After it is set,
                    // later showDroppinFav and showDroppinFav_fromDeeplink calls skip making
                    // drop_pin_layout visible and expanding the sheet.
                    comefromanotherfragment = true;

                }
            });

            fav_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (
                            !AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                        return;
                    } else {
                        if (drop_edittext_label.getText().toString().
                                equalsIgnoreCase(""))
                            drop_edittext_label.setText("Dropped pin");
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        // The stored name is built as "label/shown name" to match the favourite
                        // name format. The type is cleared and the "fav_pins" tag is set before
                        // the database update so the record is saved as a favourite pin.
                        place.setName(drop_edittext_label.getText().toString() + "/" + tv_drop_pin_poi_name.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
                        place.setType("");
                        place.setFavoriteTypeTag("fav_pins");
                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
                        FragmentUserPlaces fragmentUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().
                                getFragmentForTag(FragmentUserPlaces.TAG);
                        if(fragmentUserPlaces != null)
                            fragmentUserPlaces.onFavouriteLabelUpdate(place);
                        favoriteCheckedTasks(place);
                        initFavouriteMarkerData();
                    }
                }
            });
            fav_icon_fill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (
                            !AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                        return;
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


            btn_drop_poi_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    drop_pin_layout.setVisibility(View.GONE);
                    // Details opens on a fresh "poi" Place that copies the key and coordinates and
                    // takes the label currently shown as its name. The captured place is left
                    // unchanged.
                    Place poiTemp = new Place();
                    poiTemp.setFKey(place.getFKey());
                    poiTemp.setType("poi");
                    poiTemp.setName(drop_edit_label.getText().toString());
                    poiTemp.setX(place.getX());
                    poiTemp.setY(place.getY());

                    showSlidingPanelDetail(poiTemp);
                }
            });


            btn_drop_poi_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDroppin(place);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showHideAddMissingPlaceViews(boolean bShow) {
            if(bShow){
                btnAddMissingPlaceConfirm.setVisibility(View.GONE);
                actv_map_drop_pin_search.setVisibility(View.GONE);

                isAddMissingPlaceWindowActive = true;
            }else{
                isAddMissingPlaceWindowActive = false;

                ivCNGPakDropPinSmall.setVisibility(View.GONE);

                // requireActivity() throws IllegalStateException if the fragment is not attached,
                // so this branch must only run while it is attached. The same applies in
                // showHideCNGPakViews.
                AnimateUtils animateUtils = new AnimateUtils(requireActivity());
                animateUtils.hide(ivPlaceDropPin);

                btnAddMissingPlaceConfirm.setVisibility(View.GONE);
            }
    }

    public void showHideCNGPakButton(boolean bShow) {
        if(bShow){
            fabCNGPak.setVisibility(View.VISIBLE);
        }else{
            fabCNGPak.setVisibility(View.GONE);
        }

    }

    /**
     * Both branches leave fabMapNavigate visible. isCNGPakWindowActive follows the drop-pin views.
     */
    public void showHideCNGPakViews(boolean bShow) {
        if(bShow){
            fabCNGPak.setVisibility(View.GONE);

            fabMapNavigate.setVisibility(View.VISIBLE);

            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.show(ivCNGPakDropPin);

            ivCNGPakDropPinSmall.setVisibility(View.VISIBLE);
            btnCNGPakNext.setVisibility(View.VISIBLE);
            isCNGPakWindowActive = true;
        }else{
            fabMapNavigate.setVisibility(View.VISIBLE);
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.hide(ivCNGPakDropPin);

            ivCNGPakDropPinSmall.setVisibility(View.GONE);
            btnCNGPakNext.setVisibility(View.GONE);
            isCNGPakWindowActive = false;

        }
    }

    public void showHideCurrentLoationButton(boolean bShow){
        if(bShow){
            fabMapCurrentLocation.setVisibility(View.GONE);

        }else{

            fabMapCurrentLocation.setVisibility(View.INVISIBLE);
        }
    }

    public void showHideFABNavigation(boolean show){
            if(fabMapNavigate != null){

                if(show){
                    fabMapNavigate.setVisibility(View.VISIBLE);
                }else{
                    fabMapNavigate.setVisibility(View.VISIBLE);
                }
            }else{
                CommonUtilities.log_e(TAG, "showHideMuteVoiceButton(): Button is null");
            }
    }

    /**
     * Showing the loading card also hides the CNG button. Hiding the card does not bring the
     * button back; callers must restore it with showHideCNGPakButton.
     */
    public void showHideLoadingView(boolean bShow,String label) {
        if(bShow){
            isLoading = true;
            showHideCNGPakButton(false);

            layoutLoading.setVisibility(View.VISIBLE);
            txtaddress.setText(label);

        }else{
            isLoading = false;
            layoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its space in the layout. A null button is logged
     * and otherwise ignored.
     */
    public void showHideMuteVoiceButton(boolean show){
        if(tbMapMuteVoice != null){

            if(show){
                tbMapMuteVoice.setVisibility(View.VISIBLE);
            }else{
                tbMapMuteVoice.setVisibility(View.INVISIBLE);
            }
        }else{
            CommonUtilities.log_e(TAG, "showHideMuteVoiceButton(): Button is null");
        }
    }
}
