package com.miratix.tplmaps;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.skyfishjy.library.RippleBackground;
import com.telvino.CameraPosition;
import com.telvino.MapController;
import com.telvino.MapView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.BottomSheetDialogFragmentMapLayer;
import lordario.dialogs.BottomSheetDialogLocationSharing;
import lordario.dialogs.CustomEditText;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.interfaces.ISearchRouteWayPoint;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.layers.TangramLayerIftarPoints;
import lordario.libPackages.tangram.layers.TangramLayerLiveTraffic;
import lordario.libPackages.tangram.layers.TangramLayerLocationMarker;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.layers.TangramLayerNavigationMarker;
import lordario.libPackages.tangram.layers.TangramLayerSearchMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.BottomSheetNavigationManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.preferences.AppPreferences;
import lordario.receiver.NetworkReceiver;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.utils.AnimateUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.PrayTime;
import lordario.widgets.ClearableAutoCompleteTextView;
import lordario.widgets.ImageViewCompass;

public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState, MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback, SensorEventListener {

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int PICK_CONTACT = 1000;

    /**
     * Static fields such as this switch and the flags below are shared by every FragmentMap
     * instance and keep their values when the fragment is recreated.
     */
    private static SwitchCompat swLocationSharing;

    /**
     * Modes of the current-location button: normal, following the user, tilted, and
     * compass-oriented.
     */
    public static enum CurrentLocationButtonStateType {
        eNormal, eFollow, eTilt, eCompass
    }

    public static final String TAG = FragmentMap.class.getSimpleName();
    public static MixpanelAPI mMixpanel;
    private static String SERVICE_URL_POI = null;
    private static String SERVICE_URL_STOP_SEND_LOCATION = null;
    private static String SERVICE_URL_ADD_SHARE = null;
    private static String SERVICE_URL_SEND_LOCATION = null;

    /**
     * During navigation the camera sits closer and is tilted more than for the plain locator: zoom
     * 18 against 15 (17 when tilted), and tilt 0.85 against 0.75.
     */
    private static final float TILT_LEVEL_CURRENT_LOCATOR_MARKER_NAVIGATION = 0.85f;

    private static String SERVICE_URL_LIMIT_USER=null;
    private static final float ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_NAVIGATION = 18.0f;
    private static final String SERVICE_REQ_TAG_POI = "request_server_poi_review";
    private static final String SERVICE_REQ_TAG_SEND_LOCATION = "request_server_send_location";
    private static final String SERVICE_REQ_TAG_STOP_SEND_LOCATION = "request_server_stop_send_location";
    public static boolean isZoomedOnCurrentLocation = false;
    public static Boolean stopPostTimerHandler = false;
    private static boolean isTimerRunning = false;
    private static Boolean isPushingLocation = false;

    public BottomSheetDialogLocationSharing locationSharingBottom;

    public TextView tv_home, tv_shopping, txt_time,tv_loc_bottom_nav_card;
    public LinearLayout route_nav_bottom_card;
    private static final String SERVICE_REQ_TAG_ADD_SHARE = "request_server_add_share";
    private static final String SEND_FOLLOWER_DATA_BROADCAST = "send_follower_data";
    /**
     * Broadcast extra key. Senders and receivers must use this exact string, including the space.
     */
    private static final String SEND_SHARE_ID = "send_share _id";
    private static final String SEND_ACCESS_TOKEN = "send_access_token";
    private ViewPager mViewPager;
    private ActivityLocationSharing.SectionsPagerAdapter mSectionsPagerAdapter;
    private static String tempAccessToken = null;
    private static String tempShareId = null;

    private Button btnAddMissingPlaceConfirm;
    private Button btnCNGPakNext;
    public CardView layoutBottomView;
    public LinearLayout layoutBottomViewSlipUp;
    public CardView layoutLoading;
    private ToggleButton tbMapMuteVoice;

    private MaterialDialog mProgressDialog;

    private CountDownTimer scaleTimer;

    private BroadcastReceiver namazTimeAlertReceiver;

    private final int REQ_CODE_LOCATION_SETTINGS = 1;
    private final int TIME_MAP_BUTTONS_VISIBILITY = 3000;

    public TangramLayerSearchMarker tangramLayerMarkerMapSearchResults;

    public TangramLayerNavigationMarker tangramLayerNavigationMarker;

    private TangramLayerLiveTraffic tangramLayerLiveTraffic;
    public TangramLayerMarker mTangramLayerMarker;
    private TangramLayerLocationMarker tangramLayerMarkerLocator;
    private TangramLayerFavouriteMarker tangramLayerFavouriteMarker;

    public RelativeLayout iv_map_layer_icon, iv_nav;
    public RelativeLayout ivMapZoomIn, ivMapZoomOut;

    public FloatingActionButton fabMapResumeNavigation;
    public ImageView iv_menu_icon, iv_stop_nav, iv_start_fuel,iv_back,fav_icon,fav_icon_fill, iv_cross,tick_label;
    public ExtendedFloatingActionButton fabList;
    public FloatingActionButton fabRoutePause;
    public FloatingActionButton fabMapCurrentLocation;
    public ImageView fabMapNavigate,iv_fit_screen;
    private Toolbar toolbarMap;
    public BottomSheetNavigationManager bottomSheetNavigationDetails;

    public FrameLayout top_sheet, top_sheet_turnnav;
    public TopSheetBehavior topSheetBehavior,topSheetBehavior1;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so posted work
     * runs on that thread.
     */
    private final Handler handler = new Handler();

    private IMapDropPin iMapDropPin;
    private IMapNavigation iMapNavigation;
    private ISearchRouteWayPoint iSearchRouteWayPoint;

    private final float ZOOM_LEVEL_CURRENT_LOCATOR_MARKER = 15.0f;
    private final float ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_TILT = 17.0f;
    private static final float TILT_LEVEL_CURRENT_LOCATOR_MARKER = 0.75f;
    private MapSearchManager mapSearchManager;
    public LinearLayout LL_search,label_edit;
    public CardView iv_back_loc;
    public RelativeLayout rl_loc,rl_volume,rl_fit_screen,rl_compase;
    private AlertDialog mDialogIftarDetails;
    public EditText LL_searchbar;

    private MapRouteOverviewManager mapRouteOverviewManager;
    private MapDropPinManager mapDropPinManager;

    public TextView tv_drop_pin_poi_name;
    public long checkID;
    public TextView tv_drop_pin_poi_latlng;
    public LinearLayout ll_bottom;
    public FrameLayout bottom_sheet_droppin;
    public BottomSheetBehavior bottomSheetBehavior;
    public LinearLayout drop_pin_layout;
    public RelativeLayout layout_bottom_view_;
    public LinearLayout ll_route_nav;
    public CardView btn_drop_poi_details,btn_drop_poi_share,btn_drop_poi_add,btn_drop_poi_direction,btn_drop_poi_label;
    public ArrayList<Place> places;
    public TextView drop_edit_label,drop_edit_label_new;
    public CustomEditText drop_edittext_label;
    private ArrayList<Place> favouritePlacesList;

    private ImageViewCompass ivCompass;

    private ClearableAutoCompleteTextView actv_map_drop_pin_search;

    /**
     * Sizes follow SensorManager: getRotationMatrix fills a 3x3 matrix (9 floats), and
     * getOrientation writes azimuth, pitch and roll in radians into 3 floats.
     */
    private float[] rotationMatrix = new float[9];
    private float[] orientationValues = new float[3];
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;
    private GeomagneticField mDeclination;

    public BottomSheetDialogFragmentMapLayer bottomSheetMapLayer;

    private CurrentLocationButtonStateType currentLocationButtonStateType = CurrentLocationButtonStateType.eNormal;

    private int COMPASS_ORIENTATION = 0;

    private ViewGroup container;
    private RelativeLayout rlBody;

    private LinearLayout containerMapScale;
    private int containerMapScaleEndX;
    private int containerMapScaleStartX;
    private RelativeLayout rlMapButtons;

    private int timeToHideMapButtons = 3000;

    public ArrayList<Place> checkedInPlaces;

    public boolean showdroppin = false,droppinshow=false;
    public boolean comefromanotherfragment = false;

    private Place droppinPlace;
    private LayoutInflater mInflater;

    public String[] splitStartTime;
    private RelativeLayout rlToolBarSizedTransparentView;

    private FloatingActionButton fabCNGPak;
    private AppCompatImageView ivCNGPakDropPin, ivCNGPakDropPinSmall;
    private AppCompatImageView ivPlaceDropPin;
    private int containerMapScaleY;
    private RelativeLayout rlMapContentBody;
    TangramLayerIftarPoints tangramLayerIftarPoints;
    private TextView txtaddress;

    private static AnimateUtils animateUtils;
    private String mBundleAction;

    private RelativeLayout rlWeatherContainer;

    private MapView mMapView;

    private MapController mapController;

    private RippleBackground navigationRippleBg;

    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;

    private boolean isMapReady = false;

    private CardView cvNamazTimeAlert;
    private TextView tvNamazTimeName;
    private TextView tvAlertLabel;

    private String mWayPointTag = "";
    public Context context;

    private NetworkReceiver networkReceiver;

    public float tapx;
    public float tapy;

    private int overallXScroll = 0;
    private boolean isRotate = false;
    private boolean isCatopen = false;
    private boolean istvAlertLabelShown = false;
    private boolean isMarkerLockingEnabled = false;
    private boolean isScaleTimerRunning = false;
    private float preCameraChangeZoom = 0.0f;
    private boolean isCNGPakWindowActive = false;
    private boolean isAddMissingPlaceWindowActive = false;
    private final Handler PostPushLocationHandler = new Handler();
    public JSONObject props = new JSONObject();
    private boolean isLoading = false;
    private long mLastClickTime = 0L;

    /**
     * Updates the Place passed in before it is stored, so callers holding the same object see the
     * new name and favourite flag. FragmentUserPlaces is told only if it is currently held by the
     * navigator.
     */
    private void saveFavouriteLabel(Place place,String labelName) {
        place.setName(labelName);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
        place.setIsFavourite(true);
        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());

        FragmentUserPlaces fragmentUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
        if (fragmentUserPlaces != null) {
            fragmentUserPlaces.onFavouriteLabelUpdate(place);
        }

        favoriteCheckedTasks(place);
    }
    /**
     * Anchors rlBody below the drop-pin search box when adjust is true, otherwise below the
     * navigation slider. Each RelativeLayout verb holds one anchor, so addRule(BELOW, ...)
     * replaces whichever anchor was set before and the two branches can switch back and forth.
     */
    private void adjustMapButtons(boolean adjust) {
        if (adjust) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlBody.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.actv_map_drop_pin_search);
            rlBody.setLayoutParams(layoutParams1);
            rlBody.requestLayout();
            rlBody.invalidate();
        } else {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlBody.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.rl_navigation_slider_layout);
            rlBody.setLayoutParams(layoutParams1);
            rlBody.requestLayout();
            rlBody.invalidate();
        }
    }

    private void buttonDropPinTasks() {
        // Any exception here is swallowed. If a view lookup or visibility call throws,
        // onMapDropPin is never called and the screen can be left with only some of its controls
        // hidden.
        try {
            // Hides the controls on the FragmentMap instance registered under TAG. top_sheet is
            // still read from this instance, not from that one.
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
            if (fragmentMap != null) {
                ActivityMain.hideBottomBar();
                fragmentMap.ll_bottom.setVisibility(View.GONE);
                fragmentMap.LL_searchbar.setVisibility(View.GONE);
                fragmentMap.iv_menu_icon.setVisibility(View.GONE);
                fragmentMap.ll_route_nav.setVisibility(View.GONE);
                TopSheetBehavior.from(top_sheet).setState(TopSheetBehavior.STATE_COLLAPSED);
                fragmentMap.layout_bottom_view_.setVisibility(View.GONE);
                fragmentMap.iv_cross.setVisibility(View.GONE);


            }
            UserDropPinActivity userDropPinActivity = new UserDropPinActivity();
            // The drop-pin request is tagged with the simple class name of the screen it belongs
            // to. buttonDropPinTasks1 differs only in using FragmentSearch here.
            userDropPinActivity.setDropPinType(FragmentMap.class.getSimpleName());
            iMapDropPin.onMapDropPin(userDropPinActivity);

        } catch (Exception e) {
            // do nothing
        }
    }

    private void buttonDropPinTasks1() {
        try {
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
            if (fragmentMap != null) {
                ActivityMain.hideBottomBar();
                fragmentMap.ll_bottom.setVisibility(View.GONE);
                fragmentMap.LL_searchbar.setVisibility(View.GONE);
                fragmentMap.iv_menu_icon.setVisibility(View.GONE);
                fragmentMap.ll_route_nav.setVisibility(View.GONE);
                TopSheetBehavior.from(top_sheet).setState(TopSheetBehavior.STATE_COLLAPSED);
                fragmentMap.iv_cross.setVisibility(View.GONE);
                fragmentMap.layout_bottom_view_.setVisibility(View.GONE);
            }
            UserDropPinActivity userDropPinActivity = new UserDropPinActivity();
            userDropPinActivity.setDropPinType(FragmentSearch.class.getSimpleName());
            iMapDropPin.onMapDropPin(userDropPinActivity);

        } catch (Exception e) {
            // do nothing
        }
    }

    private void buttonMuteVoiceTasks(boolean isChecked) {
        if (isChecked) {
            tbMapMuteVoice.setBackgroundResource(R.drawable.volume_off);
        } else {
            tbMapMuteVoice.setBackgroundResource(R.drawable.ic_volume_up);
        }
        // Checked means muted. The choice is saved to preferences, so it outlives this fragment.
        AppPreferences.getInstance(requireContext()).setNavigationTBTVoiceMute(isChecked);
    }

    private void loadSceneFromStyle(String tangramStyle) {
        TangramMapViewUtils.loadSceneFileAsync(requireContext(),mapController,getMapStyleSceneUpdates(tangramStyle));
    }

    /**
     * Returns null, not an empty list, when no location has been stored for prayer notifications,
     * so callers must check for null. A stored latitude or longitude of exactly 0 also counts as
     * unset.
     */
    private ArrayList<String> calculatedPrayerTime() {
        ArrayList<String> PrayTimes = null;
        PrayTime prayers = new PrayTime();
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        double Lat = AppPreferences.getInstance(requireContext()).getLocationLatForNamazSeharNotificaiton();
        double Lon = AppPreferences.getInstance(requireContext()).getLocationLngForNamazSeharNotificaiton();
        if (Lat != 0 && Lon != 0) {
            // Fixed settings: 24-hour strings, the MWL method, Hanafi Asr, angle-based
            // high-latitude adjustment, and all seven tune offsets left at zero.
            prayers.setTimeFormat(prayers.Time24);
            prayers.setCalcMethod(prayers.MWL);
            prayers.setAsrJuristic(prayers.Hanafi);
            prayers.setAdjustHighLats(prayers.AngleBased);
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            prayers.tune(offsets);
            prayers.setLat(Lat);
            prayers.setLng(Lon);
            // The last argument is the time-zone argument and is fixed at 5.0, so the times do not
            // follow the device's time zone. The date is the current day from the default
            // Calendar.
            PrayTimes = prayers.getPrayerTimes(cal, Lat,
                    Lon, 5.0);
        }
        return PrayTimes;
    }

    private void checkAndFlushRecordedData() {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(requireContext());
        AppPreferences appPreferences = AppPreferences.getInstance(requireContext());
        // A recording still in progress is discarded rather than kept. Both its recorded points
        // and its list entry are deleted, keyed by the current route name, before
        // stopRecordRouteSession ends the session.
        if (appPreferences.isRouteRecording()) {
            databaseHandler.deleteRecordedRouteData(appPreferences.getNewRouteName());
            databaseHandler.deleteRecordedRouteList(appPreferences.getNewRouteName());
            appPreferences.stopRecordRouteSession();
        }
    }

    private void checkToResetTilt() {
        CameraPosition currentPosition = mapController.getCameraPosition();
        // Below zoom 9 the camera is eased back to zero tilt over 2000 ms. Position, zoom and
        // rotation are kept and no completion callback is used. At zoom 9 and above nothing
        // changes.
        if (currentPosition.getZoom() < 9) {
            currentPosition = mapController.getCameraPosition();
            TangramMapViewUtils.setCameraPositionEased(mapController,currentPosition.getPosition(), currentPosition.getZoom(), 0f, currentPosition.getRotation(), 2000, null);
        }
    }

    private void dismissDialogIftarDetails() {
        if (mDialogIftarDetails != null) {
            if (mDialogIftarDetails.isShowing()) {
                mDialogIftarDetails.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a second call does
            // nothing and a new dialog can be created later.
            mDialogIftarDetails = null;
        }
    }

    private void dispatchSelectedLocation(Place locationDetails, String wayPointTag) {
        // This does nothing when no listener has been set.
        if (iSearchRouteWayPoint != null) iSearchRouteWayPoint.onRouteWayPointSelected(locationDetails, wayPointTag);
    }

    private void resetRotateState() {
        // Clears the rotate flag and sets the current-location button back to its normal state.
        isRotate = false;
        updateButtonCurrentLocationState(this.getString(R.string.button_current_location_state_normal));
    }


}
