package com.miratix.tplmaps;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skyfishjy.library.RippleBackground;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;
import java.util.ArrayList;
import java.util.List;

import lordario.callback.LocationSharingCallback;
import lordario.dialogs.CustomEditText;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.handler.TangramHttpHandler;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapCNGPakActivity;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.AnimateUtils;
import lordario.utils.DateTimeUtils;
import lordario.widgets.ClearableAutoCompleteTextView;
import lordario.widgets.ImageViewCompass;

public class FragmentMap extends BaseFragment
        implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        MapView.MapReadyCallback,
        ClassILocationUpdates.ILocationUpdates,
        MapSearchManager.ILoadSearchControls,
        IMapUpdateCurrentLocationButtonState,
        MapRouteOverviewManager.ILoadRouteOverviewControls,
        ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite,
        LocationSharingCallback, SensorEventListener {

    public EditText LL_searchbar;
    public LinearLayout LL_search;
    private RelativeLayout rlBody, rlWeatherContainer,
            rlMapContentBody,
            rlToolBarSizedTransparentView, rlMapButtons;
    private Toolbar toolbarMap;
    private MapView mMapView;
    private MapController mapController;
    public ImageView iv_menu_icon, iv_cross, iv_back, iv_start_fuel,
            iv_stop_nav, fabMapNavigate, iv_fit_screen;
    public RelativeLayout iv_nav, iv_map_layer_icon, rl_fit_screen, ivMapZoomIn,
            ivMapZoomOut, rl_compase, rl_loc, rl_volume;
    public CardView iv_back_loc;
    public ExtendedFloatingActionButton fabList;
    public FloatingActionButton fabRoutePause;
    private TextView tvAlertLabel;
    private ToggleButton tbMapMuteVoice;
    private ImageViewCompass ivCompass;
    public FloatingActionButton fabMapResumeNavigation,
            fabMapCurrentLocation;
    private LinearLayout containerMapScale;
    private FloatingActionButton fabCNGPak;
    private AppCompatImageView ivCNGPakDropPin, ivPlaceDropPin, ivCNGPakDropPinSmall;
    private Button btnCNGPakNext, btnAddMissingPlaceConfirm;
    private ClearableAutoCompleteTextView actv_map_drop_pin_search;
    private static AnimateUtils animateUtils;
    public CardView layoutLoading, layoutBottomView, btn_drop_poi_details,
            btn_drop_poi_share, btn_drop_poi_add, btn_drop_poi_label;
    private TextView txtaddress;
    public TextView txt_time, tv_drop_pin_poi_name, tv_drop_pin_poi_latlng;

    public TextView tv_home, tv_shopping, drop_edit_label_new;
    public LinearLayout ll_bottom, ll_route_nav,
            route_nav_bottom_card;
    public CustomEditText drop_edittext_label;
    public TextView drop_edit_label;
    public LinearLayout layoutBottomViewSlipUp,
            drop_pin_layout, label_edit;
    public RelativeLayout layout_bottom_view_;
    public ImageView tick_label, fav_icon, fav_icon_fill;

    private int COMPASS_ORIENTATION;
    private boolean istvAlertLabelShown;

    private CardView cvNamazTimeAlert;
    private TextView tvNamazTimeName;
    public FrameLayout bottom_sheet_droppin, top_sheet, top_sheet_turnnav;
    public BottomSheetBehavior bottomSheetBehavior;
    public TopSheetBehavior topSheetBehavior1;
    public CardView btn_drop_poi_direction;

    private RippleBackground navigationRippleBg;

    /**
     * Binds every view and listener from the inflated layout and sets each one's starting
     * visibility. Later code reads these fields, so lookups must finish before showHideMapButtons
     * and setCompassOrientation run at the end.
     */
    private void initViews(View view, Configuration configuration) {
        // This field is static, so every call replaces the instance shared by all FragmentMap
        // objects with one built from the current context.
        animateUtils = new AnimateUtils(requireContext());
        toolbarMap = view.findViewById(R.id.toolbar_map);
        rlBody = view.findViewById(R.id.rl_map_body);
        rlWeatherContainer = view.findViewById(R.id.map_weather_container);

        rlMapContentBody = view.findViewById(R.id.rl_map_content_body);
        rlToolBarSizedTransparentView = view.findViewById(
                R.id.rl_toolbar_sized_transparent_view);

        route_nav_bottom_card = view.findViewById(R.id.route_nav_bottom_card);
        iv_stop_nav = view.findViewById(R.id.iv_stop_nav);

        toolbarMap.setVisibility(View.GONE);
        inflateMapButtons();

        tv_home = view.findViewById(R.id.tv_home);
        tv_shopping = view.findViewById(R.id.tv_shopping);

        ll_bottom = view.findViewById(R.id.ll_bottom);
        ll_route_nav = view.findViewById(R.id.ll_route_nav);
        top_sheet = view.findViewById(R.id.top_sheet);
        top_sheet_turnnav = view.findViewById(R.id.top_sheet_turnnav);
        rlMapButtons = view.findViewById(R.id.rl_map_buttons);
        fabMapNavigate = view.findViewById(R.id.fab_map_navigate);
        LL_searchbar = view.findViewById(R.id.LL_searchbar);
        LL_search = view.findViewById(R.id.LL_search);
        iv_menu_icon = view.findViewById(R.id.iv_menu);
        iv_back_loc = view.findViewById(R.id.iv_back_loc);
        iv_start_fuel = view.findViewById(R.id.iv_start_fuel);
        iv_cross = view.findViewById(R.id.iv_cross);
        iv_back = view.findViewById(R.id.iv_back);
        iv_map_layer_icon = view.findViewById(R.id.iv_map_layer_icon);
        rl_fit_screen = view.findViewById(R.id.rl_fit_screen);
        iv_fit_screen = view.findViewById(R.id.iv_fit_screen);
        rl_volume = view.findViewById(R.id.rl_volume);
        iv_nav = view.findViewById(R.id.iv_nav);
        LL_searchbar.setOnClickListener(this);
        iv_menu_icon.setOnClickListener(this);
        iv_cross.setOnClickListener(this);

        iv_nav.setOnClickListener(this);
        iv_map_layer_icon.setOnClickListener(this);
        fabMapNavigate.setOnClickListener(this);
        fabList = view.findViewById(R.id.fab_viewlist);
        fabList.setOnClickListener(this);
        fabRoutePause = view.findViewById(R.id.fab_map_route_pause);
        fabRoutePause.setOnClickListener(this);

        // Expects the navigator and its last activity to be non-null, since getClass() is called
        // on the result. The exact class must match; a subclass of UserRecordRouteActivity goes to
        // the else branch.
        if (AppPreferences.getInstance(requireContext()).isRouteRecording()
                && (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass() ==
                UserRecordRouteActivity.class)) {
            fabMapNavigate.setVisibility(View.VISIBLE);
        } else {
            fabRoutePause.setVisibility(View.GONE);
        }
        fabMapResumeNavigation = view.findViewById(R.id.fab_map_resume);
        tvAlertLabel = view.findViewById(R.id.tv_map_alert);
        // Reapplies the GPS alert bar state held in istvAlertLabelShown, so a recreated view shows
        // the same alert state as before.
        if (istvAlertLabelShown)
            showAlertBar(getString(R.string.enable_gps_before_proceed), true);
        else showAlertBar(getString(R.string.enable_gps_before_proceed), false);
        tbMapMuteVoice = view.findViewById(R.id.tb_map_mute_voice);
        tbMapMuteVoice.setOnCheckedChangeListener(this);
        // Sets the mute toggle from the saved preference after the listener is attached, so this
        // call goes through the same handling as a user toggle.
        buttonMuteVoiceTasks(
                AppPreferences.getInstance(requireContext()).isNavigationTBTVoiceMute());
        ivCompass = view.findViewById(R.id.iv_map_compass);
        fabMapCurrentLocation = view.findViewById(R.id.fab_map_current_location);
        ivMapZoomIn = view.findViewById(R.id.iv_map_zoom_in);
        ivMapZoomOut = view.findViewById(R.id.iv_map_zoom_out);
        rl_compase = view.findViewById(R.id.rl_compase);
        rl_loc = view.findViewById(R.id.rl_loc);
        cvNamazTimeAlert = view.findViewById(R.id.cv_namaz_time_alert_container);
        tvNamazTimeName = view.findViewById(R.id.tv_namaz_alert_name_time);
        ivCompass.setOnClickListener(this);
        fabMapCurrentLocation.setOnClickListener(this);
        ivMapZoomIn.setOnClickListener(this);
        ivMapZoomOut.setOnClickListener(this);
        fabMapResumeNavigation.setOnClickListener(this);
        containerMapScale = view.findViewById(R.id.container_map_scale);

        // The scale is only made visible here, never hidden. The test is exact class equality,
        // unlike the instanceof checks in noTopActivity, so a subclass of the overview activity
        // still gets the scale.
        if (!ActivityMain.getUserActivityNavigator()
                .getLastUserActivity().getClass()
                .equals(UserMapTBTNavigationOverviewActivity.class))
            containerMapScale.setVisibility(View.VISIBLE);


        fabCNGPak = view.findViewById(R.id.fab_map_cng_pak);
        fabCNGPak.setOnClickListener(this);


        ivCNGPakDropPin = view.findViewById(R.id.iv_cngpak_pick_loc);
        ivCNGPakDropPinSmall = view.findViewById(R.id.iv_cngpak_pick_loc_small);
        ivCNGPakDropPin.setVisibility(View.GONE);
        ivCNGPakDropPinSmall.setVisibility(View.GONE);

        btnCNGPakNext = view.findViewById(R.id.btn_cngpak_next);
        btnCNGPakNext.setVisibility(View.GONE);
        btnCNGPakNext.setOnClickListener(this);

        ivPlaceDropPin = view.findViewById(R.id.iv_place_pick_loc);

        btnAddMissingPlaceConfirm = view.findViewById(R.id.btn_addmissingplace_next);
        actv_map_drop_pin_search = view.findViewById(R.id.actv_map_drop_pin_search);
        btnAddMissingPlaceConfirm.setOnClickListener(this);

        layoutLoading = view.findViewById(R.id.layout_loading);
        txtaddress = view.findViewById(R.id.txtaddress);
        layoutLoading.setVisibility(View.GONE);
        layoutBottomView = view.findViewById(R.id.layout_bottom_view);
        layout_bottom_view_ = view.findViewById(R.id.layout_bottom_view_);
        layoutBottomViewSlipUp = view.findViewById(R.id.layout_bottom_view_slideup);
        // INVISIBLE rather than GONE, so this view keeps its space in the layout while hidden.
        layoutBottomView.setVisibility(View.INVISIBLE);
        txt_time = view.findViewById(R.id.txt_time_new);
        drop_pin_layout = view.findViewById(R.id.drop_pin_layout);
        bottom_sheet_droppin = view.findViewById(R.id.bottom_sheet_droppin);
        btn_drop_poi_direction = view.findViewById(R.id.btn_drop_poi_direction);
        drop_edit_label = view.findViewById(R.id.drop_edit_label);
        drop_edit_label_new = view.findViewById(R.id.drop_edit_label_new);
        fav_icon = view.findViewById(R.id.fav_icon);
        fav_icon_fill = view.findViewById(R.id.fav_icon_fill);
        tick_label = view.findViewById(R.id.tick_label);
        drop_edittext_label = view.findViewById(R.id.drop_edittext_label);
        label_edit = view.findViewById(R.id.label_edit);
        btn_drop_poi_details = view.findViewById(R.id.btn_drop_poi_details);
        btn_drop_poi_share = view.findViewById(R.id.btn_drop_poi_share);
        btn_drop_poi_add = view.findViewById(R.id.btn_drop_poi_add);
        btn_drop_poi_label = view.findViewById(R.id.btn_drop_poi_label);
        tv_drop_pin_poi_name = view.findViewById(R.id.tv_drop_pin_poi_name);
        tv_drop_pin_poi_latlng = view.findViewById(R.id.tv_drop_pin_poi_latlng);
        drop_pin_layout.setVisibility(View.GONE);

        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet_droppin);
        // Peek height is given in pixels, not dp. Because the sheet is not hideable, the user
        // cannot swipe it off screen, only down to this height.
        bottomSheetBehavior.setPeekHeight(450);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });


        topSheetBehavior1 = TopSheetBehavior.from(top_sheet);
        topSheetBehavior1.setPeekHeight(0);
        topSheetBehavior1.setHideable(false);
        // A peek height of 0 and no hiding leave expanded as the only resting state. The callback
        // below then forces the sheet back whenever a drag begins.
        topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
        ll_route_nav.setVisibility(View.GONE);

        // Keeps the top sheet expanded whenever the user starts dragging it
        topSheetBehavior1.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onSlide(@NonNull View topSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View topSheet, int newState) {

                if (newState == TopSheetBehavior.STATE_DRAGGING) {
                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Only the Done action is consumed. Other IME actions return false and keep their default
        // handling.
        drop_edittext_label.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(), 0);
                // Restores the drop pin panel to wrap its content at full width before the editor
                // is swapped back for the plain label.
                drop_pin_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                drop_pin_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                drop_pin_layout.requestLayout();
                label_edit.setVisibility(View.GONE);
                drop_edit_label.setVisibility(View.VISIBLE);
                handled = true;
            }
            return handled;
        });
        // Runs after every view above has been looked up, so it can work with the fully bound
        // layout.
        showHideMapButtons();
        // Reapplies the compass orientation held in the field, so a rebuilt view keeps the
        // previous orientation.
        setCompassOrientation(this.COMPASS_ORIENTATION);
        navigationRippleBg = view.findViewById(R.id.content);//(Ripple component id)
        navigationRippleBg.startRippleAnimation();
        initFonts();
    }

    /**
     * True only when the given location is strictly under 100 metres from the camera centre,
     * measured with Location.distanceTo; a point exactly 100 m away returns false.
     */
    private boolean isValidPointForCNG(Location location) {
        LngLat cameraPosition = mapController.getCameraPosition().getPosition();
        Location loc = new Location("");
        loc.setLatitude(cameraPosition.latitude);
        loc.setLongitude(cameraPosition.longitude);
        return loc.distanceTo(location) < 100f;
    }

    /**
     * Both bounds are inclusive and the zoom may be fractional, so 12.0 and 20.0 pass while 11.9
     * and 20.1 fail.
     */
    private boolean isValidWeatherZoom() {
        return mapController.getCameraPosition().getZoom() >= 12 && mapController.getCameraPosition().getZoom() <= 20;
    }

    private void loadMap() {
        // The HTTP handler is built before the null check, so it is created even when no map view
        // exists. In that case no map callback ever reaches this fragment.
        TangramHttpHandler httpHandler = new TangramHttpHandler(requireContext());
        httpHandler.createHttpHandler();

        if (mMapView != null) mMapView.getMapAsync(this, httpHandler.getHttpHandler());
    }

    /**
     * Builds the style updates for the saved map mode. The caller always gets a list, possibly
     * empty, and never null.
     */
    private List<SceneUpdate> loadSceneUpdatesForUserSettings() {
        List<SceneUpdate> updates = new ArrayList<>();

        PreferenceManager.getDefaultSharedPreferences(requireContext());
        String mapMode = AppPreferences.getInstance(getActivity()).getMapMode();
        // Only "10" to "14" map to a style; any other mode string yields an empty list. Mode "10"
        // gets the "vibrant" style only when calculatedPrayerTime() returns non-null, and an empty
        // list otherwise.
        switch (mapMode) {
            case "10":
                ArrayList<String> namaz = calculatedPrayerTime();
                if (namaz == null) {
                    updates = new ArrayList<>();
                } else {
                    updates.addAll(getMapStyleSceneUpdates("vibrant"));
                }
                break;
            case "11":
                updates.addAll(getMapStyleSceneUpdates("walkabout"));
                break;
            case "12":
                updates.addAll(getMapStyleSceneUpdates("night"));
                break;
            case "13":
                updates.addAll(getMapStyleSceneUpdates("day"));
                break;
            case "14":
                updates.addAll(getMapStyleSceneUpdates("dark"));
                break;
            default:
                updates = new ArrayList<>();
                break;
        }

        return updates;
    }

    /**
     * Returns false when there is no navigator at all. A null last activity fails every instanceof
     * test, so it returns true, the same as any activity other than these four.
     */
    final boolean noTopActivity() {
        if (ActivityMain.getUserActivityNavigator() == null) return false;

        BaseUserActivity activity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
        return !((activity instanceof UserMapRoutingOverviewActivity)
                || (activity instanceof UserDropPinActivity) || (activity instanceof UserMapCNGPakActivity) || (activity instanceof UserRecordRouteActivity));
    }


    /**
     * Turns raw locations into places and hands them to the host activity as a result list.
     */
    private void performCngRecentContribution(ArrayList<Location> locations) {
        ArrayList<Place> searchedPlaceList = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            // One Place per location, with latitude stored as Y and longitude as X. Each one takes
            // its own timestamp, so entries in a long list can differ slightly.
            Place searchedPlaceObject = new Place();
            searchedPlaceObject.setY(locations.get(i).getLatitude());
            searchedPlaceObject.setX(locations.get(i).getLongitude());
            searchedPlaceObject.setIscs("n");
            searchedPlaceObject.setDateCreated(DateTimeUtils.getCurrentTimeStamp());
            searchedPlaceList.add(searchedPlaceObject);
        }

        UserMapCngResultListActivity listActivity = new UserMapCngResultListActivity();
        // The query text is the count followed by the contributions label, so three locations give
        // "3 " plus that string. An empty input still opens the list with a count of 0.
        listActivity.setQueryText(searchedPlaceList.size() + " " + getString(R.string.contributions));
        listActivity.setListSearchedPlaces(searchedPlaceList);
        ((ActivityMain) requireContext()).onCngResultListForMapView(listActivity);
    }
}
