/*
 * Runs the main map screen. Once the map view reports ready, onMapReady loads the scene with
 * style, language and version updates, and initMapData builds the marker layers and the search,
 * route overview, turn-by-turn and drop-pin managers, then wires touch, pick and camera listeners
 * to the map controller. Taps, long presses and label or shape picks open place sheets or a
 * dropped-pin sheet whose buttons rename, favourite, share or route to the place through the local
 * database and other fragments. Location updates, rotation-sensor events and the current-location
 * button's tag decide how the camera moves. Live location sharing posts the current location to a
 * server on a repeating timer, tracked by static flags shared across instances.
 */
package com.miratix.tplmaps;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.skyfishjy.library.RippleBackground;
import com.telvino.CameraPosition;
import com.telvino.FeaturePickListener;
import com.telvino.LabelPickListener;
import com.telvino.LabelPickResult;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapRenderer;
import com.telvino.MapView;
import com.telvino.SceneUpdate;
import com.telvino.ShapePickListener;
import com.telvino.ShapePickResult;
import com.telvino.TouchInput;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import lordario.callback.LocationSharingCallback;
import lordario.constants.AppConstants;
import lordario.constants.OfflineMapConstants;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.BottomSheetDialogFragmentMapLayer;
import lordario.dialogs.BottomSheetDialogLocationSharing;
import lordario.dialogs.CustomEditText;
import lordario.dialogs.Signin_dialog;
import lordario.helper.AddStopHelper;
import lordario.helper.FavouritesSyncManager;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IGeoCode;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.interfaces.ISearchRouteWayPoint;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.libPackages.tangram.boundingbox.TangramBoundingBox;
import lordario.libPackages.tangram.handler.TangramHttpHandler;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.layers.TangramLayerIftarPoints;
import lordario.libPackages.tangram.layers.TangramLayerLiveTraffic;
import lordario.libPackages.tangram.layers.TangramLayerLocationMarker;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.layers.TangramLayerMultiWayPopUpLayer;
import lordario.libPackages.tangram.layers.TangramLayerNavigationMarker;
import lordario.libPackages.tangram.layers.TangramLayerSearchMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.BottomSheetNavigationManager;
import lordario.managers.DeviceInfoUpdateManager;
import lordario.managers.LiveLocationSharingManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.managers.RecordedRouteManager;
import lordario.managers.StreetViewManager;
import lordario.managers.ToolbarManager;
import lordario.modules.deeplink.DLManager;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.navigators.UserActivityNavigator;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.receiver.NetworkReceiver;
import lordario.security.SecurityConstants;
import lordario.services.LocationService;
import lordario.structures.app.IftarPoint;
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.LiveTrafficSegment;
import lordario.structures.app.Place;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.Timeline;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.BaseUserMapActivity;
import lordario.structures.userActivities.UserDLSearchActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapCNGPakActivity;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapLocationActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.structures.userActivities.UserMapStreetVisionActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.AnimateUtils;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceInfo;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.HardwareUtils;
import lordario.utils.IntentUtils;
import lordario.utils.PermissionUtils;
import lordario.utils.PrayTime;
import lordario.utils.StringUtils;
import lordario.utils.TypeFaceUtils;
import lordario.weather.handlers.WeatherTaskHandler;
import lordario.widgets.ClearableAutoCompleteTextView;
import lordario.widgets.ImageViewCompass;

/**
 * This class provides functionality of main <i>Map</i> screen
 * Main map screen. The managers and layers that need a MapController are only built in
 * initMapData, so they stay null until the map is ready.
 * Map screen fragment. This part measures the map-scale container once and drives the dropped-pin
 * sheet: one map tap opens a pin sheet, and the next tap closes it through iv_cross.
 * Map screen fragment. It drives the current-location button cycle, live location sharing, pending
 * deep-link tasks, satellite tile requests on network change, and the map scene language settings.
 * Map screen fragment. onAttach expects the host context to implement IMapNavigation, IMapDropPin
 * and ISearchRouteWayPoint.
 * This class is responsible for inserting a MapView into the layout.
 */
public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState, MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate, ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback, SensorEventListener {

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int PICK_CONTACT = 1000;

    /**
     * Static, so one switch reference is seen by every instance. The pushLocation error path
     * unchecks and disables it, but only when it is not null.
     */
    private static SwitchCompat swLocationSharing;

    /**
     * Modes of the current-location button: normal, following the user, tilted, and
     * compass-oriented.
     * States of the current-location button; eTilt and eCompass change how sensor events move the
     * camera.
     * Map Setting Related variables
     */
    public static enum CurrentLocationButtonStateType {
        /**
         * updateButtonCurrentLocationState sets the value from the button's tag text, and
         * restoreCurrentLocationButtonState turns it back into that text after the views are
         * rebuilt. onSensorChanged reads it to pick the tilt or compass behaviour.
         */
        eNormal, eFollow, eTilt, eCompass
    }

    /**
     * Six map states. Four of them match a CurrentLocationButtonStateType. Default and Navigation
     * have no button state.
     * These are the camera modes handled by setMapState. Compass changes only the rotation.
     * Default is the state used for the first zoom to the current location.
     */
    public enum MapState {
        /**
         * setMapState moves the camera for each value, but a null location or map controller sends
         * every value to zoomOnCenterPakLocation instead.
         */
        Default,
        Normal,
        Follow,
        Tilt,
        Navigation,
        Compass
    }

    /**
     * Initialize logging variable with respect to current class
     */
    public static final String TAG = FragmentMap.class.getSimpleName();
    /**
     * Shared analytics client used by the pin handlers below with no null check. It has to be set
     * before any pin sheet button can be tapped.
     * Static and reassigned on every onCreateView, so the latest view creation decides which
     * instance all taps track with.
     * Static and shared by all instances. The drop-pin handlers call track() on it without a null
     * check, so it must be assigned before any of those buttons is tapped.
     */
    public static MixpanelAPI mMixpanel;
    /**
     * These static URLs start null. fetchLocationSharingURL fills SERVICE_URL_ADD_SHARE, and both
     * push runnables fill SERVICE_URL_SEND_LOCATION from URLManager just before their requests.
     * When URLManager throws, the request goes out with whatever value was stored before.
     */
    private static String SERVICE_URL_POI = null;
    private static String SERVICE_URL_STOP_SEND_LOCATION = null;
    private static String SERVICE_URL_ADD_SHARE = null;
    private static String SERVICE_URL_SEND_LOCATION = null;

    /**
     * Used only by the Navigation branch of setMapState, together with zoom 18, to place the
     * camera on the navigation marker.
     */
    private static final float TILT_LEVEL_CURRENT_LOCATOR_MARKER_NAVIGATION = 0.85f;

    /**
     * Filled by requestLimitUser from URLManager right before its request.
     */
    private static String SERVICE_URL_LIMIT_USER=null;
    private static final float ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_NAVIGATION = 18.0f;
    /**
     * Request tags. The cancel calls in fetchLocationSharingURL and in the push runnables pass the
     * same text as literals, so a renamed tag must be changed there too, or older requests will no
     * longer be cancelled.
     */
    private static final String SERVICE_REQ_TAG_POI = "request_server_poi_review";
    private static final String SERVICE_REQ_TAG_SEND_LOCATION = "request_server_send_location";
    private static final String SERVICE_REQ_TAG_STOP_SEND_LOCATION = "request_server_stop_send_location";
    /**
     * Static, so this state is shared across instances of the fragment.
     * Static, so the value is shared by every instance and survives until onDestroy resets it.
     * Static, so the flag is shared by every FragmentMap instance and survives view recreation.
     * Static, so the flag is shared by all instances and outlives a single fragment.
     */
    public static boolean isZoomedOnCurrentLocation = false;
    /**
     * pushLocation checks this after each run. While it is false, the runnable posts itself again
     * 60000 ms later on PostPushLocationHandler. It is public and static, so setting it true
     * anywhere ends that loop after its next run.
     */
    public static Boolean stopPostTimerHandler = false;
    private static boolean isTimerRunning = false;
    /**
     * Boxed static flag. The share dialog's OK button starts pushLocation only while it is false
     * and then sets it TRUE. Every failure path of both push runnables sets it back to false.
     */
    private static Boolean isPushingLocation = false;

    /**
     * closeSheet dismisses it inside a try, so a null value there is swallowed.
     */
    public BottomSheetDialogLocationSharing locationSharingBottom;

    public TextView tv_home, tv_shopping, txt_time,tv_loc_bottom_nav_card;
    public LinearLayout route_nav_bottom_card;
    private static final String SERVICE_REQ_TAG_ADD_SHARE = "request_server_add_share";
    /**
     * Action and extra keys for the follower broadcast. fetchLocationSharingURL sends the same
     * text as literals, including the space inside the share id key, so receivers must match it
     * exactly.
     */
    private static final String SEND_FOLLOWER_DATA_BROADCAST = "send_follower_data";
    private static final String SEND_SHARE_ID = "send_share _id";
    private static final String SEND_ACCESS_TOKEN = "send_access_token";
    private ViewPager mViewPager;
    private ActivityLocationSharing.SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Filled from a successful add-share response. onAttach passes the access token to
     * pushLocationRunnable to resume a share, while the share id it sends comes from
     * AppPreferences.
     */
    private static String tempAccessToken = null;
    private static String tempShareId = null;

    private Button btnAddMissingPlaceConfirm;
    private Button btnCNGPakNext;
    public CardView layoutBottomView;
    public LinearLayout layoutBottomViewSlipUp;
    public CardView layoutLoading;
    private ToggleButton tbMapMuteVoice;

    private MaterialDialog mProgressDialog;

    /**
     * Hides the map scale two seconds after the last zoom change. startTimerToHideShowMapScale
     * cancels the running timer and starts a new one each time.
     */
    private CountDownTimer scaleTimer;

    private BroadcastReceiver namazTimeAlertReceiver;

    /**
     * Request code used when the alert bar opens the system location settings.
     */
    private final int REQ_CODE_LOCATION_SETTINGS = 1;
    /**
     * Copied into timeToHideMapButtons as its starting value, in milliseconds.
     */
    private final int TIME_MAP_BUTTONS_VISIBILITY = 3000;

    /**
     * Replaced with a new layer on every showSearchResultMarkers call.
     */
    public TangramLayerSearchMarker tangramLayerMarkerMapSearchResults;

    public TangramLayerNavigationMarker tangramLayerNavigationMarker;

    private TangramLayerLiveTraffic tangramLayerLiveTraffic;
    /**
     * Pin marker layer. onMapReady creates it after initMapData,
     * performUserMapLocationActivityTasks replaces it, and onDestroyView sets it to null. The
     * pin-sheet handlers call it without a null check, so they rely on the map having become
     * ready.
     */
    public TangramLayerMarker mTangramLayerMarker;
    /**
     * Current-location marker layer built in initMapData. The shape pick listener compares a
     * tapped marker id with this layer's marker id.
     */
    private TangramLayerLocationMarker tangramLayerMarkerLocator;
    private TangramLayerFavouriteMarker tangramLayerFavouriteMarker; // Tangram layer for favourite markers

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

    private final Handler handler = new Handler();

    /**
     * Host callbacks cast from the context in onAttach; onDetach clears the first two. The
     * waypoint callback is cast last, so if an earlier cast throws it stays null, which
     * dispatchSelectedLocation checks for.
     */
    private IMapDropPin iMapDropPin;
    private IMapNavigation iMapNavigation;
    private ISearchRouteWayPoint iSearchRouteWayPoint;

    /**
     * Zoom for the Normal, Follow and Default camera states. The Tilt state uses
     * ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_TILT (17) instead.
     */
    private final float ZOOM_LEVEL_CURRENT_LOCATOR_MARKER = 15.0f;
    private final float ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_TILT = 17.0f;
    private static final float TILT_LEVEL_CURRENT_LOCATOR_MARKER = 0.75f;
    private MapSearchManager mapSearchManager;
    public LinearLayout LL_search,label_edit;
    public CardView iv_back_loc;
    public RelativeLayout rl_loc,rl_volume,rl_fit_screen,rl_compase;
    /**
     * At most one iftar details dialog is kept. showDialogIftarDetails dismisses and clears the
     * previous one before building a new one, and onDestroyView does the same.
     */
    private AlertDialog mDialogIftarDetails;
    public EditText LL_searchbar;

    private MapRouteOverviewManager mapRouteOverviewManager;
    private MapDropPinManager mapDropPinManager;

    public TextView tv_drop_pin_poi_name;
    public long checkID;
    public TextView tv_drop_pin_poi_latlng;
    public LinearLayout ll_bottom;
    public FrameLayout bottom_sheet_droppin;
    //bottom sheet
    public BottomSheetBehavior bottomSheetBehavior;
    public LinearLayout drop_pin_layout;
    public RelativeLayout layout_bottom_view_;
    public LinearLayout ll_route_nav;
    public CardView btn_drop_poi_details,btn_drop_poi_share,btn_drop_poi_add,btn_drop_poi_direction,btn_drop_poi_label;
    /**
     * Filled by clearData with up to ten recent searches from the database.
     */
    public ArrayList<Place> places;
    public TextView drop_edit_label,drop_edit_label_new;
    public CustomEditText drop_edittext_label;
    /**
     * Favourites drawn by tangramLayerFavouriteMarker. onFavouriteAdded and onFavouriteRemoved
     * create it on first use, clearUserFavouriteOnLogOut empties it, and onFavouriteRemoved may
     * replace it with a fresh database list.
     */
    private ArrayList<Place> favouritePlacesList;

    private ImageViewCompass ivCompass;

    private ClearableAutoCompleteTextView actv_map_drop_pin_search;

    /**
     * Scratch matrix that onSensorChanged fills from each rotation vector before reading the
     * azimuth from it.
     */
    private float[] rotationMatrix = new float[9];
    private float[] orientationValues = new float[3];
    /**
     * Set in onViewCreated; onDestroyView unregisters this fragment from it.
     */
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;
    /**
     * Rebuilt from the current location on each navigation sensor event, so the heading can be
     * shifted from magnetic to true north.
     */
    private GeomagneticField mDeclination;

    public BottomSheetDialogFragmentMapLayer bottomSheetMapLayer;

    /**
     * Mirrors the button tag as an enum. onSensorChanged acts on it, and
     * restoreCurrentLocationButtonState applies it again to the rebuilt button.
     */
    private CurrentLocationButtonStateType currentLocationButtonStateType = CurrentLocationButtonStateType.eNormal;

    /**
     * Last compass angle in degrees. setCompassOrientation stores it and pushes it to ivCompass,
     * and initViews applies it again after the views are found anew.
     */
    private int COMPASS_ORIENTATION = 0;

    /**
     * Parent passed to inflateMapButtons, so the inflated layout gets layout parameters of the
     * right type without being attached to it.
     */
    private ViewGroup container;
    private RelativeLayout rlBody;

    private LinearLayout containerMapScale;
    /**
     * Pixel coordinates of the scale bar, used to measure the on-screen distance for the map scale
     * label.
     * Edges of the scale container in screen coordinates. They are filled once by
     * initMapScaleVarialbles after the first layout pass and stay 0 until then.
     */
    private int containerMapScaleEndX;
    private int containerMapScaleStartX;
    private RelativeLayout rlMapButtons;

    private int timeToHideMapButtons = TIME_MAP_BUTTONS_VISIBILITY;

    public ArrayList<Place> checkedInPlaces;

    /**
     * showdroppin is true while a tap-dropped pin sheet is open, and droppinshow after directions
     * were opened from a pin. comefromanotherfragment makes initPlaceObjectAndInflateBottomSheet
     * return without acting.
     * droppinshow is set true whenever a drop pin is shown or its directions are opened.
     */
    public boolean showdroppin = false,droppinshow=false;
    /**
     * Set true by the directions buttons in showScale and showDroppinFav_fromDeeplink, and reset
     * by the iv_cross handler. While it is true, showScale, showDroppinFav and
     * showDroppinFav_fromDeeplink do not expand the pin sheet.
     */
    public boolean comefromanotherfragment = false;

    //drop pin element
    private Place droppinPlace;
    /**
     * Inflater saved in onCreateView. inflateMapButtons and the turn-by-turn manager use it after
     * the view exists.
     */
    private LayoutInflater mInflater;

    /**
     * Holds the parts of a saved pin name split on "/". For example, "Home/Near Mall" gives
     * {"Home", "Near Mall"}. It is assigned only when the name contains "/".
     * Holds [label, place name] from the last favourite name that contained "/". It is only
     * written in showDroppinFav, so it keeps its earlier value when a later name has no slash. The
     * edit, tick and fav handlers read it to rebuild the "label/name" form.
     */
    public String[] splitStartTime;
    /**
     * Resized by updateTransparentToolbarViewSize to match a given toolbar height.
     */
    private RelativeLayout rlToolBarSizedTransparentView;

    private FloatingActionButton fabCNGPak;
    /**
     * The large image also serves as the centre marker while the user pans in drop-pin mode.
     * onPanBegin shows it, and the delayed onPanEnd task hides it after dropping the pin.
     */
    private AppCompatImageView ivCNGPakDropPin, ivCNGPakDropPinSmall;
    private AppCompatImageView ivPlaceDropPin;
    /**
     * Vertical screen position of the scale container, captured together with its edges by
     * initMapScaleVarialbles.
     */
    private int containerMapScaleY;
    private RelativeLayout rlMapContentBody;
    TangramLayerIftarPoints tangramLayerIftarPoints;
    private TextView txtaddress;

    /**
     * Static and assigned by initViews. The scale timer uses it to fade the scale container in and
     * out.
     */
    private static AnimateUtils animateUtils;
    /**
     * Value of the key_action argument. For the saved-place flow, getBundle also copies it into
     * mWayPointTag.
     */
    private String mBundleAction;

    private RelativeLayout rlWeatherContainer;

    /**
     * Created in onMapReady. onLocationUpdate starts a weather fetch only once this exists and a
     * location is present.
     */
    private WeatherTaskHandler weatherTaskHandler;

    private MapView mMapView;

    /**
     * Null until onMapReady. Most methods that move the camera check it first, and the managers
     * and layers built from it stay null until then too.
     */
    private MapController mapController;

    private RippleBackground navigationRippleBg;

    /**
     * Built in initMapData. The touch listeners, onLocationUpdate and the location button call
     * isStartGPSNavigation on it, so they depend on the map being ready.
     */
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;

    /**
     * Set true in initMapData, and only when a controller is supplied; no code here sets it back
     * to false. The zoom, compass and location buttons check it before touching the camera.
     */
    private boolean isMapReady = false;

    private CardView cvNamazTimeAlert;
    private TextView tvNamazTimeName;
    private TextView tvAlertLabel;

    /**
     * Tag handed to the waypoint callback by invokeRouteSearchResultInterface. It is set from
     * key_action when the user arrives from a saved place.
     */
    private String mWayPointTag = "";
    /**
     * Set to the host activity in onAttach. requestLimitUser reads the content resolver through
     * it, and fetchDistanceMatrixFromServer uses it for time formatting.
     */
    public Context context;

    /**
     * Registered in onAttach and unregistered in onDestroy.
     */
    private NetworkReceiver networkReceiver;

    /**
     * Screen position of the last single tap. It is stored only when no navigation or overlay flow
     * owns the map.
     */
    public float tapx;
    public float tapy;

    private int overallXScroll = 0;
    /**
     * Set true when the button enters the compass state. While it is true and the state is
     * compass, onSensorChanged snaps the map to north, and resetRotateState clears it a second
     * later. A user rotation gesture clears it at once.
     */
    private boolean isRotate = false;
    private boolean isCatopen = false;
    /**
     * Remembered so initViews can show the GPS alert bar again after a configuration change.
     */
    private boolean istvAlertLabelShown = false;
    /**
     * Read only by updateCurrentLocationMarker, where it makes the compass follow the navigation
     * marker's rotation.
     */
    private boolean isMarkerLockingEnabled = false;
    /**
     * True between the start and the finish of scaleTimer. A new zoom change while it is true
     * cancels the old timer instead of fading the scale in again.
     */
    private boolean isScaleTimerRunning = false;
    /**
     * Zoom at the last scale refresh; 0 means not yet seeded. updateMapScale restarts the hide
     * timer only when the current zoom differs from it.
     */
    private float preCameraChangeZoom = 0.0f;
    /**
     * Set by showHideCNGPakViews. While it is true, map taps show the CNG pick image and pans hide
     * it.
     */
    private boolean isCNGPakWindowActive = false;
    /**
     * Set by showHideAddMissingPlaceViews. While it is true, taps do not drop a pin and pans hide
     * the place pin image.
     */
    private boolean isAddMissingPlaceWindowActive = false;
    /**
     * Handler bound to the looper of the thread that created the fragment. Both push runnables
     * post their repeats on it, and pushLocationRunnable removes its pending run from it on
     * failure.
     */
    private final Handler PostPushLocationHandler = new Handler();
    /**
     * Each tap renews this props object before putting its key, so a track call carries only
     * that tap's key.
     */
    public JSONObject props = new JSONObject();
    private boolean isLoading = false;
    /**
     * Time of the last accepted tap on the route pause button, from SystemClock.elapsedRealtime.
     * Taps within 1000 ms of it are ignored.
     */
    private long mLastClickTime = 0L;

    /**
     * Callback for addLabelDialog. It sets the new name and modified time, updates the label in
     * the database and tells an open FragmentUserPlaces. It then hands the place to
     * favoriteCheckedTasks, which inserts it as a favourite and, when online, adds a timeline
     * entry and syncs it.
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
     * Re-anchors rlBody below the drop-pin search box when adjust is true (landscape), and below
     * the navigation slider otherwise. addRule replaces the earlier BELOW rule, so repeated calls
     * only switch between the two anchors.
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

    /**
     * Enters drop-pin mode for a saved place. It hides the bottom bar, bottom row, search bar,
     * menu, route row, bottom buttons and close button, collapses the top sheet, and pushes a
     * UserDropPinActivity typed with this class's name. If any step throws, the rest, including
     * the push, is skipped silently.
     */
    private void buttonDropPinTasks() {
        try {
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
            userDropPinActivity.setDropPinType(FragmentMap.class.getSimpleName());
            iMapDropPin.onMapDropPin(userDropPinActivity);

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Same as buttonDropPinTasks, but it types the drop-pin activity with FragmentSearch's name.
     * performCurrentLocationUpdateTasks and the iv_cross handler check that type to run the
     * search-specific pin flow.
     */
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

    /**
     * Checked means muted. The icon is switched and the choice is saved. initViews calls this with
     * the saved value, so the rebuilt toggle matches it.
     */
    private void buttonMuteVoiceTasks(boolean isChecked) {
        if (isChecked) {
            tbMapMuteVoice.setBackgroundResource(R.drawable.volume_off);
        } else {
            tbMapMuteVoice.setBackgroundResource(R.drawable.ic_volume_up);
        }
        AppPreferences.getInstance(requireContext()).setNavigationTBTVoiceMute(isChecked);
    }

    /**
     * Runs on the worker thread started by loadSceneFile. It loads the scene with the updates for
     * the given style name.
     */
    private void loadSceneFromStyle(String tangramStyle) {
        TangramMapViewUtils.loadSceneFileAsync(requireContext(),mapController,getMapStyleSceneUpdates(tangramStyle));
    }

    /**
     * Returns today's prayer times for the location saved for notifications, or null when either
     * saved coordinate is exactly 0. loadSceneUpdatesForUserSettings takes a null result as a
     * reason to load no style updates for map mode 10.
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
            prayers.setTimeFormat(prayers.Time24);
            prayers.setCalcMethod(prayers.MWL);
            prayers.setAsrJuristic(prayers.Hanafi);
            prayers.setAdjustHighLats(prayers.AngleBased);
            // All-zero offsets leave every computed time untuned.
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            prayers.tune(offsets);
            prayers.setLat(Lat);
            prayers.setLng(Lon);
            PrayTimes = prayers.getPrayerTimes(cal, Lat,
                    Lon, 5.0);
        }
        return PrayTimes;
    }

    /**
     * Discards an active recording by deleting its data and list rows under the current route name
     * and ending the session. Does nothing when no recording is active.
     */
    private void checkAndFlushRecordedData() {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(requireContext());
        AppPreferences appPreferences = AppPreferences.getInstance(requireContext());
        if (appPreferences.isRouteRecording()) {
            databaseHandler.deleteRecordedRouteData(appPreferences.getNewRouteName());
            databaseHandler.deleteRecordedRouteList(appPreferences.getNewRouteName());
            appPreferences.stopRecordRouteSession();
        }
    }

    /**
     * Called when each camera move ends. Below zoom 9 it eases tilt back to 0 over 2000 ms,
     * keeping position, zoom and rotation. For example, zoom 8.5 with tilt 0.6 ends at tilt 0,
     * while zoom 12 keeps its tilt.
     */
    private void checkToResetTilt() {
        CameraPosition currentPosition = mapController.getCameraPosition();
        if (currentPosition.getZoom() < 9) {
            currentPosition = mapController.getCameraPosition();
            TangramMapViewUtils.setCameraPositionEased(mapController,currentPosition.getPosition(), currentPosition.getZoom(), 0f, currentPosition.getRotation(), 2000, null);
        }
    }

    /**
     * Dismisses the dialog only while it is showing, and drops the reference whenever one exists,
     * so a later call builds a fresh dialog.
     */
    private void dismissDialogIftarDetails() {
        if (mDialogIftarDetails != null) {
            if (mDialogIftarDetails.isShowing()) {
                mDialogIftarDetails.dismiss();
            }
            mDialogIftarDetails = null;
        }
    }

    /**
     * Forwards the chosen place and tag to the host. Does nothing when the host did not provide
     * the waypoint callback.
     */
    private void dispatchSelectedLocation(Place locationDetails, String wayPointTag) {
        if (iSearchRouteWayPoint != null) iSearchRouteWayPoint.onRouteWayPointSelected(locationDetails, wayPointTag);
    }

    /**
     * Posted 1000 ms after a compass-state sensor event. Clearing isRotate and returning the
     * button to normal stops the compass branch of onSensorChanged from snapping north again.
     */
    private void resetRotateState() {
        isRotate = false;
        updateButtonCurrentLocationState(this.getString(R.string.button_current_location_state_normal));
    }


    /**
     * Marks the place favourite with fresh created and modified times and inserts it. Offline,
     * that is all it does; online, it also writes a timeline entry and syncs the place. In both
     * cases an open FragmentUserPlaces is told of the addition.
     */
    private void favoriteCheckedTasks(final Place place) {
        place.setIsFavourite(true);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
        place.setDateCreated(DateTimeUtils.getCurrentTimeStamp());
        long id;
        if (!ConnectionUtils.isInternetConnectionAvailable(getActivity(), false)) {
            id = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
        } else {
            CommonUtilities.log_i(TAG, "Insert favorite timeline item");
            id = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
            String user_session_id = AppPreferences.getInstance(getActivity()).getUserId();
            String placeId = String.valueOf(id);
            // Both branches below overwrite this starting value.
            int dataType = Integer.MAX_VALUE;
            // Case-insensitive: "poi" or "POI" gives a FAV_POI entry, and any other type gives a
            // FAV_DROP_PIN entry. A null type throws here.
            if (place.getType().equalsIgnoreCase("poi")) {
                dataType = Timeline.TimelineDataType.FAV_POI.ordinal();
            } else
                dataType = Timeline.TimelineDataType.FAV_DROP_PIN.ordinal();
            String timeStamp = DateTimeUtils.getCurrentTimeStamp();
            // The place was marked favourite at the top, so this entry is written on every online
            // call.
            if (place.isFavourite()) {
                Timeline timeline = new Timeline(user_session_id, placeId, dataType, timeStamp);
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline);
            }

            // This comparison is case-sensitive, so only the exact text "poi" is synced as not
            // home/work.
            final boolean isHomeWork = (!place.getType().equals("poi"));
            FavouritesSyncManager.getInstance(getActivity()).syncFavouritePlaces(place, isHomeWork);
        }

        FragmentUserPlaces fragmentUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
        if (fragmentUserPlaces != null) {
            fragmentUserPlaces.onFavouriteAdded(place);
        }
    }

    /**
     * Requests a live location share link from the server and offers to share it
     */
    private void fetchLocationSharingURL(String userId, String udid, String userAccessToken, double latitude, double longitude) {
        // Without a connection the method returns without sending anything.
        if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {
            try {
                SERVICE_URL_ADD_SHARE = URLManager.getInstance(FacebookSdk.getApplicationContext()).getLiveShare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops any add-share request still pending, so only the response to this call is
            // handled.
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).getRequestQueue().cancelAll("request_server_add_share");

            Map<String, String> params = new HashMap<>();
            params.put("udid", udid);
            params.put("lat", String.valueOf(latitude));
            params.put("lng", String.valueOf(longitude));
            // Anonymous users send an empty user id and token; logged-in users send the ones
            // passed in.
            if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isUserLoggedIn()) {
                params.put("user_id", userId);
                params.put("access_token", userAccessToken);
            } else {
                params.put("user_id", "");
                params.put("access_token", "");
            }

            // POST with a 30000 ms timeout.
            NetworkCallsHandler.getInstance(FacebookSdk.getApplicationContext()).getLiveShareURLToRequestServer(Request.Method.POST, SERVICE_URL_ADD_SHARE, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Bodies without a brace are ignored. Status "1" carries the share object,
                        // status "0" carries an error message that is toasted, and any other
                        // status does nothing.
                        if (response.contains("{")) {
                            JSONObject jsonResponse = new JSONObject(response);
                            CommonUtilities.log_i("fetchLocationSharingURL", response);
                            String status = jsonResponse.getString("status");
                            if (status.equals("1")) {
                                JSONObject share = jsonResponse.getJSONObject("share");
                                String shareId = share.getString("share_id");
                                String expiry = share.getString("expiry");
                                String accessToken = share.getString("access_token");
                                String shareUrl = share.getString("share_url");
                                // poll_time is passed on to pushLocation as its from argument; the
                                // push loop itself repeats every 60000 ms.
                                int pollTime = share.getInt("poll_time");
                                // Kept statically so a re-attached fragment can resume the push
                                // with the same token.
                                FragmentMap.setTempAccessToken(accessToken);
                                FragmentMap.setTempShareId(shareId);

                                // Tells local listeners the token and share id of the new share.
                                Intent followerIntent = new Intent("send_follower_data");
                                followerIntent.putExtra("send_access_token", accessToken);
                                followerIntent.putExtra("send_share _id", shareId);
                                LocalBroadcastManager.getInstance(FragmentMap.this.getActivity()).sendBroadcast(followerIntent);

                                // The share prompt needs a URL. The timeline entry below is
                                // written even when the URL is empty.
                                if (!shareUrl.isEmpty()) {
                                    DialogUtils.createAlertDialog(FragmentMap.this.getActivity(), 0, FragmentMap.this.getString(R.string.share),
                                            FragmentMap.this.getString(R.string.do_you_want_to_share) + "(" + shareUrl + ") " + FragmentMap.this.getString(R.string.question_mark),
                                            false, true, new String[]{FragmentMap.this.getString(R.string.ok), FragmentMap.this.getString(R.string.cancel)},
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel records the sharing switch as off and
                                                    // starts no push.
                                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                        AppPreferences.getInstance(FragmentMap.this.getActivity()).saveLocationSharingSwitchState(Boolean.FALSE);
                                                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        Intent shareIntent = new Intent();
                                                        shareIntent.setAction(Intent.ACTION_SEND);
                                                        shareIntent.setType("text/plain");
                                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, FragmentMap.this.getString(R.string.live_location_share));
                                                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                                                        FragmentMap.this.startActivity(shareIntent);

                                                        AppPreferences appPreferences = AppPreferences.getInstance(FragmentMap.this.getActivity());
                                                        appPreferences.saveLocationSharingSwitchState(Boolean.TRUE);
                                                        CommonUtilities.toastShort(FragmentMap.this.getActivity(), FragmentMap.this.getString(R.string.location_sharing_started));
                                                        // Prevents a second push loop while one is already
                                                        // running.
                                                        if (!FragmentMap.getIsPushingLocation()) {
                                                            FragmentMap.this.pushLocation(userId, udid, pollTime, accessToken, shareId, expiry);
                                                            FragmentMap.setIsPushingLocation(Boolean.TRUE);
                                                        }
                                                        if (AppPreferences.getInstance(FragmentMap.this.getActivity()).isUserLoggedIn())
                                                            MyApplication.sendActionEvent("LiveLocation share by registered user", "Live Location_Feature");
                                                        else
                                                            MyApplication.sendActionEvent("LiveLocation share by unregistered user", "Live Location_Feature");
                                                    }
                                                }
                                            });
                                }

                                // Stores the share URL as the timeline item's place id, under the
                                // live location share type.
                                String sessionUserId = AppPreferences.getInstance(FragmentMap.this.getActivity()).getUserId();
                                int dataType = Timeline.TimelineDataType.LIVE_LOCATION_SHARE.ordinal();
                                String timeStamp = DateTimeUtils.getCurrentTimeStamp();
                                MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(sessionUserId, shareUrl, dataType, timeStamp));
                            } else if (status.equals("0")) {
                                String error = jsonResponse.getString("error");
                                CommonUtilities.toastShort(FragmentMap.this.getActivity(), error);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network errors are not reported to the user.
                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    /**
     * Clears the zoom flag first, so onLocationUpdate, given the last known location, runs the
     * first-zoom logic again.
     */
    private void recenterOnCurrentLocation() {
        isZoomedOnCurrentLocation = false;
        onLocationUpdate(LocationService.mLocation);
    }

    /**
     * Host as ActivityMain, or null for any other host. requireContext throws when the fragment is
     * detached.
     */
    private ActivityMain getActivityMain() {
        Context activity = requireContext();
        if (activity instanceof ActivityMain) {
            return ((ActivityMain) activity);
        }
        return null;
    }


    /**
     * Gives the same result as getActivityMain.
     */
    private ActivityMain getActivityMainFromContext() {
        Context context = requireContext();
        if (context instanceof ActivityMain)
            return ((ActivityMain) context);
        return null;
    }

    /**
     * Reads key_action from the arguments; the two search actions only hide the turn slider
     * through onLoadSearchControls. FromSaved "true" then enters drop-pin mode for this fragment,
     * sets the pin type to office when the action equals the office tag and to home for any other
     * action, and recenters after 500 ms. FromSearch "true" enters drop-pin mode for search and
     * recenters. Called from initMapData after mapDropPinManager exists.
     */
    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("key_action"))
            mBundleAction = bundle.getString("key_action");
        if (mBundleAction != null) {
            switch (mBundleAction) {
                case "action_map_search":
                    onLoadSearchControls(false);
                    break;
                case "action_map_search_results":
                    onLoadSearchControls(true);
                    break;
            }
        }
        try {
            // A missing FromSaved key, or null arguments, throw here; the catch treats that as not
            // coming from a saved place.
            if (bundle.getString("FromSaved").equals("true")) {
                buttonDropPinTasks();
                if (bundle != null && bundle.containsKey("key_action"))
                    mBundleAction = bundle.getString("key_action");
                if (mBundleAction != null) {
                    mWayPointTag = mBundleAction;
                    if (mBundleAction.equals(requireActivity().getString(R.string.tag_favorite_office)))
                        mapDropPinManager.setDropPinType("office");
                    else
                        mapDropPinManager.setDropPinType("home");
                }
                reloadMapForCurrentLocationOnMap();
            }
        } catch (Exception e) {

        }
        try {
            // Same pattern for the search flow: a missing key ends the check silently.
            if (bundle.getString("FromSearch").equals("true")) {
                buttonDropPinTasks1();
                reloadMapForCurrentLocationOnMap();
            }
        } catch (Exception e) {

        }
    }


    /**
     * The navigate button's tag holds the current-location state text that this class compares
     * throughout.
     */
    private ImageView getButtonCurrentLocation() {
        return fabMapNavigate;
    }


    /**
     * Maps "Follow" to is_selected "true" and "UnFollow" to "false". Any other text returns null,
     * and a null argument throws in the switch.
     */
    private ContentValues getContentValues(String is_selected) {
        ContentValues values = new ContentValues();
        switch (is_selected) {
            case "Follow":
                values.put("is_selected", "true");
                return values;
            case "UnFollow":
                values.put("is_selected", "false");
                return values;
        }
        return null;
    }


    /**
     * Total path length in kilometres, as text with at most two decimals. For points 300 m and
     * then 450 m apart the sum is 0.3 + 0.45 = 0.75, returned as "0.75"; an empty or single-point
     * list returns "0". stopRouteRecording parses the result back to a float.
     */
    private String getDistance(List<RecordedRouteData> latLongsList) {

        float distance = 0;
        float distance2 = 0;
        for (int i = 0; i < latLongsList.size(); i++) {
            // Stops one short of the end, so n points give n - 1 legs.
            if (i != latLongsList.size() - 1) {
                Location locationA = new Location("from");
                // Coordinates are stored as strings; a non-numeric value throws
                // NumberFormatException.
                locationA.setLatitude(Double.parseDouble(latLongsList.get(i).getRouteLat()));
                locationA.setLongitude(Double.parseDouble(latLongsList.get(i).getRouteLng()));

                Location locationB = new Location("to");
                locationB.setLatitude(Double.parseDouble(latLongsList.get(i + 1).getRouteLat()));
                locationB.setLongitude(Double.parseDouble(latLongsList.get(i + 1).getRouteLng()));

                // distanceTo returns metres, so dividing by 1000 keeps the sum in kilometres, the
                // unit stopRouteRecording compares with 0.5.
                distance2 = locationA.distanceTo(locationB) / 1000;

                distance = distance + distance2;
            }
        }
        // Rounds to at most two decimals with a dot separator in every locale, for example 1.2349
        // becomes "1.23" and 3.0 becomes "3".
        DecimalFormat df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df2.format(distance);
    }

    /**
     * Returns eased value for smooth application of change in map scene (e.g. transitions between zoom levels)
     */
    private int getEasedValue() {
        // Duration in ms grows with the distance from zoom 15: |15 - zoom| / 4.75 seconds. Zoom 5
        // gives 10 / 4.75 * 1000 = 2105 ms. Zoom 13 gives 421 ms, which the check below raises to
        // 750, as it does any value up to 500.
        int easedValue = (int) (Math.abs(15 - mapController.getCameraPosition().getZoom()) / 4.75 * 1000.0);
        if (easedValue <= 500) {
            easedValue = 750;
        }
        return easedValue;
    }

    private static Boolean getIsPushingLocation() {
        return isPushingLocation;
    }


    /**
     * Returns map scale string value
     */
    private String getMapScaleValueInMeters() {
        // getString below needs a host, so a detached fragment gets empty text.
        if (!isAdded())
            return "";

        // Projects the scale container's left and right edges, captured once by
        // initMapScaleVarialbles, onto the map. Until they are captured both points are at 0 and
        // the distance is 0.
        PointF startPoint = new PointF(containerMapScaleStartX, containerMapScaleY);
        LngLat startLngLat = mapController.screenPositionToLngLat(startPoint);

        PointF endPoint = new PointF(containerMapScaleEndX, containerMapScaleY);
        LngLat endLngLat = mapController.screenPositionToLngLat(endPoint);

        // A null projection for either end gives empty text.
        if (startLngLat == null || endLngLat == null) {
            return "";
        }

        Location startLocation = new Location("start");
        startLocation.setLongitude(startLngLat.longitude);
        startLocation.setLatitude(startLngLat.latitude);

        Location endLocation = new Location("end");
        endLocation.setLongitude(endLngLat.longitude);
        endLocation.setLatitude(endLngLat.latitude);

        float mapScaleValue = startLocation.distanceTo(endLocation);
        String unit;
        // Under 1000 m the label shows whole metres, so 437.6 becomes "438". Otherwise it shows
        // kilometres with one decimal in the default locale, so 2345 becomes "2.3".
        if (mapScaleValue < 1000) {
            unit = getString(R.string.meter_short);

            return (String.valueOf(Math.round(mapScaleValue)) + " " + unit);
        } else {
            mapScaleValue = mapScaleValue / 1000;
            DecimalFormat df1 = new DecimalFormat("#.#");
            unit = getString(R.string.kilometer_short);

            return (df1.format(mapScaleValue) + " " + unit);
        }
    }

    /**
     * Returns {@link SceneUpdate} for specified map style
     */
    private List<SceneUpdate> getMapStyleSceneUpdates(String style) {
        final List<SceneUpdate> sceneUpdates = new ArrayList<>();
        // With the traffic switch on, the traffic updates go first and the style entries follow
        // them in the list.
        if (ActivityMain.getSwitchLiveTraffic().isChecked())
            sceneUpdates.addAll(ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getLiveTrafficManager().getTrafficOnSceneUpdate());
        // Each known style sets the same four keys, including the satellite source type "null". An
        // unknown name adds nothing, and a null name throws.
        switch (style) {
            case "day":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#fbf8f3'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.55"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "dark":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#0A395A'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.25"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "night":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#242f3e'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.25"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "vibrant":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#fffbf5'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.55"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
            case "walkabout":
                sceneUpdates.add(new SceneUpdate("global.currentTime", style));
                sceneUpdates.add(new SceneUpdate("scene.background.color", "'#FFFCF7'"));
                sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", "0.55"));
                sceneUpdates.add(new SceneUpdate("sources.satellite.type", "null"));
                break;
        }

        return sceneUpdates;
    }

    /**
     * Search view of the host, or null when the host is not ActivityMain.
     */
    private MaterialSearchView getMaterialSearchView() {
        Context context = requireContext();
        if (context instanceof ActivityMain)
            return (((ActivityMain) context).getMaterialSearchView());
        return null;
    }

    /**
     * Returns {@link #swLocationSharing}
     */
    public static SwitchCompat getSwLocationSharing() {
        return swLocationSharing;
    }

    /**
     * Returns {@link #tempAccessToken} value
     */
    public static String getTempAccessToken() {
        return tempAccessToken;
    }

    /**
     * Returns {@link #tempShareId} value
     */
    public static String getTempShareId() {
        return tempShareId;
    }

    /**
     * Returns the map to its idle look after a pin sheet. It shows the bottom row, collapses and
     * hides the pin sheet, shows the menu unless home_work is set, and pops the top user activity
     * only when more than one is stacked. Any exception stops the remaining steps silently.
     */
    private void hideAndShowBottomBehaviour() {
        try {
            ll_bottom.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            drop_pin_layout.setVisibility(View.GONE);
            iv_cross.setVisibility(View.GONE);
            if (!AppConstants.home_work)
                iv_menu_icon.setVisibility(View.VISIBLE);
            if (ActivityMain.mUserActivityNavigator.getCount() > 1)
                ActivityMain.mUserActivityNavigator.popUserActivity();
        } catch (Exception ignored) {

        }
    }

    /**
     * Replaces rlBody's children with the map_buttons layout. initViews runs again on
     * configuration changes, so each run starts from an empty container instead of stacking
     * copies.
     */
    private void inflateMapButtons() {
        try {
            rlBody.removeAllViews();
            View inflatedView = mInflater.inflate(R.layout.map_buttons, container, false);

            rlBody.addView(inflatedView);
            rlBody.invalidate();

            // Waits for the next layout pass to pick the anchor for the current orientation, then
            // removes itself, so it runs once per inflation.
            rlBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (requireActivity().getResources() != null) {
                        int orientation = requireActivity().getResources().getConfiguration().orientation;
                        adjustMapButtons(orientation == Configuration.ORIENTATION_LANDSCAPE);
                    }

                    rlBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }catch (Exception ignored){

        }
    }

    /**
     * Fills the iftar dialog fields and replaces missing values with the not-available text.
     * showDialogIftarDetails passes its desc and distance arguments into phone and donation. A
     * phone of "0" also counts as missing, and AppUtils turns a valid donation value into its
     * display text.
     */
    private void initDialogIftarDetailViews(View view, AlertDialog dialog, String id, String name, String phone, String donation) {
        EditText etName = view.findViewById(R.id.et_iftar_point_details_name);
        EditText etPhone = view.findViewById(R.id.et_iftar_point_details_phone);
        EditText etDonation = view.findViewById(R.id.et_iftar_point_details_donation);
        Button btnCancel = view.findViewById(R.id.btn_iftar_point_details_cancel);
        Button btnReport = view.findViewById(R.id.btn_iftar_point_details_report);

        if (!StringUtils.isValidString(name))
            name = getString(R.string.not_available);
        if (!StringUtils.isValidString(phone) || phone.trim().equals("0"))
            phone = getString(R.string.not_available);
        if (StringUtils.isValidString(donation))
            donation = AppUtils.getDonationValueByIndex(requireContext(), donation);
        else
            donation = getString(R.string.not_available);

        etName.setText(name);
        etPhone.setText(phone);
        etDonation.setText(donation);

        String finalId = id;
        // Report opens an email draft whose subject carries the point's id.
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.sendEmail(requireContext(), "support@mapsapp.example", "[Report] Free Iftar Point (ID:" + finalId + ")", "Dear Support Team,\n\n\n\nRegards,\nApp User", "Report");
            }
        });

        // Cancel only dismisses. mDialogIftarDetails keeps the reference until the next show or
        // onDestroyView.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Applies the regular font to the two shortcut labels found in initViews.
     */
    private void initFonts() {
        TypeFaceUtils typeFaceUtils = new TypeFaceUtils(getActivity());
        typeFaceUtils.setPoppinsRegular400(tv_home);
        typeFaceUtils.setPoppinsRegular400(tv_shopping);
    }

    /**
     * Registers this fragment as the listener of the rotate, location and street view singletons.
     * onDestroyView clears only the location listener, and onDestroy clears the street view ones
     * through clearAll.
     */
    private void initListener() {
        ClassIMapRotate.getInstance().setListener(this);
        ClassILocationUpdates.getInstance().setListener(this);
        ClassIStreetView.getInstance().setListener(this);

        new AnimateUtils(requireActivity().getApplicationContext());
    }

    /**
     * Method to setup MapController
     *
     * @param mapController MapController
     */
    private void initMapData(MapController mapController) {
        // A null controller only logs; every layer and manager stays null, and isMapReady stays
        // false.
        if (mapController != null) {
            isMapReady = true;

            // Any link of the chain may be missing, so the traffic manager gets the map only when
            // all three exist.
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
            // The route overview manager built next takes this search manager, and the
            // turn-by-turn manager takes the route overview manager, so this creation order must
            // be kept.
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
            // Draws saved favourites at once; it returns early for logged-out users.
            initFavouriteMarkerData();
            mMapView.setTag("map_main");

            // Runs after mapDropPinManager exists, because the saved-place flow sets its pin type.
            getBundle();

            //Set Map View to current position
            if (AppPreferences.getInstance(getContext()).getBottomLeftLat().equals("0") && AppPreferences.getInstance(getContext()).getBottomLeftLng().equals("0")) {
                // Both saved corner values being "0" means no earlier view was stored, so the
                // camera goes to the current location instead of the saved bounds.
                zoomToCurrentLocationIfNotAlready();
            }

            // Draws the current-location marker from the last known location.
            performCurrentLocationUpdateTasks(LocationService.mLocation, false);

            //Tangram Rotation Listener
            mapController.setOnMapRotateListener(new TouchInput.RotateResponder() {
                // While the user rotates the map, the compass shows the rotation in degrees and
                // the button switches to its compass state. updateButtonCurrentLocationState sets
                // isRotate true, and the lines after it set it false again, so onSensorChanged
                // does not snap the map back to north during the gesture.
                @Override
                public boolean onRotate(float v, float v1, float v2) {
                    double mRotate = Math.toDegrees(mapController.getRotation());
                    setCompassOrientation((int) mRotate);

                    updateButtonCurrentLocationState(getString(R.string.button_current_location_state_compass));
                    fabMapNavigate.setImageResource(R.drawable.map_compass);
                    isRotate = false;
                    CommonUtilities.rotateImageView(fabMapNavigate, R.drawable.map_compass, (float) mRotate, getContext(), getActivity());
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
                // Starts all three picks. Their results arrive later in the pick listeners below,
                // which move to the UI thread. The tap also removes any waypoint popup and shows
                // the CNG pick image again if that window is open.
                @Override
                public boolean onSingleTapConfirmed(float x, float y) {
                    mapController.pickFeature(x, y);
                    mapController.pickLabel(x, y);
                    mapController.pickShape(x, y);

                    MapRouteOverviewManager.layerMultiWayPopUpLayer.removeWayPointMarkerPopUp();
                    if (isCNGPakWindowActive) {
                        showHideCNGPakViewsOnPan(false);
                    }

                    if (isAddMissingPlaceWindowActive) {
                        showHideAddMissingPlaceViewsOnPan(false);
                    }

                    return true;
                }

                // In drop-pin mode, unless the add-missing-place window is open, a tap drops the
                // pin at the tapped coordinate. Otherwise the tap position is only recorded, and
                // only when not navigating, with no overlay flow on top and the CNG results list
                // not shown.
                @Override
                public boolean onSingleTapUp(float x, float y) {
                    if(mapDropPinManager != null && ActivityMain.getUserActivityNavigator().getLastUserActivity()instanceof UserDropPinActivity && !isAddMissingPlaceWindowActive) {
                        LngLat mPressedPosition = mapController.screenPositionToLngLat(new PointF(x,y));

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
                // A fling during GPS navigation shows the fit-screen button, and any fling drops
                // the follow or tilt state to normal.
                @Override
                public boolean onFling(float startX, float startY, float velocityX, float velocityY) {

                    if (mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                        rl_fit_screen.setVisibility(View.VISIBLE);
                    }
                    changeCurrentLocationButtonState();
                    return false;
                }


                // During GPS navigation, the first pan of a gesture shows the fit-screen button
                // and changes state. changeCurrentLocationButtonState sets the gesture flag, so
                // later pan events skip this until the flag is cleared, as the resume and location
                // buttons do.
                @Override
                public boolean onPan(float start_x, float start_y, float end_x, float end_y) {

                    if (getMapTurnByTurnNavigationManager() != null) {
                        if (getMapTurnByTurnNavigationManager().isStartGPSNavigation() && !MapTurnByTurnNavigationManager.isUserGestureToChangeState()) {
                            rl_fit_screen.setVisibility(View.VISIBLE);
                            changeCurrentLocationButtonState();

                        }
                    }
                    return false;
                }

                // Any pan returns the button to normal. In drop-pin mode the centre pin image is
                // shown while the map moves.
                @Override
                public boolean onPanBegin() {
                    updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
                    fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new_unfill);
                    if (isCNGPakWindowActive) {
                        showHideCNGPakViewsOnPan(true);
                    }

                    if (isAddMissingPlaceWindowActive) {
                        showHideAddMissingPlaceViewsOnPan(true);
                    }

                    if(mapDropPinManager != null && ActivityMain.getUserActivityNavigator().getLastUserActivity()instanceof UserDropPinActivity){
                        ivCNGPakDropPin.setVisibility(View.VISIBLE);
                    }else{
                        ivCNGPakDropPin.setVisibility(View.GONE);
                    }
                    return true;
                }

                // 800 ms after the pan ends, if drop-pin mode is still on top, the pin is dropped
                // at the camera centre and the centre image is hidden.
                @Override
                public boolean onPanEnd() {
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

                // Pinch zoom behaves like a fling: the fit-screen button appears during GPS
                // navigation, and the follow or tilt state drops to normal.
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

                // When a shove leaves the tilt above 1, the tilt is eased back to exactly 1 over
                // 1000 ms, keeping position, zoom and rotation.
                @Override
                public boolean onShove(float distance) {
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

                // Handles tapped map features on the UI thread. Favourite features, identified by
                // fname and fav_tag, open a place detail sheet, and route-layer features select
                // the tapped route. Other features open street view when its switch is on, offline
                // mode is off, the user did not come from search and the feature's streetview
                // property is YES. Null properties and the CNG results list are ignored.
                @Override
                public void onFeaturePick(Map<String, String> properties, float positionX, float positionY) {

                    if (properties == null) {
                        return;
                    }

                    if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity) {
                        return;
                    }

                    FragmentMap.this.requireActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            if (properties.containsKey("fname") && properties.containsKey("fav_tag")) {
                                if (!getMapTurnByTurnNavigationManager().isStartGPSNavigation() && noTopActivity()) {
                                    // Pins tagged fav_pins are rebuilt from the feature's
                                    // properties; other favourite tags look the place up by id in
                                    // the search results list.
                                    if (properties.get("fav_tag").equalsIgnoreCase("fav_pins")) {
                                        String id = properties.get("id");
                                        String name = properties.get("fname");
                                        // Favourite pin features must carry numeric lat and lng
                                        // properties, or parseDouble throws.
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
                                        String id = properties.get("id");
                                        Place place = ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager().getPlaceForId(id);

                                        if (place != null) {
                                            showSlidingPanelDetail(place);
                                        }
                                    }
                                }
                            } else if (properties.containsKey("featureType")) {

                                // routeIndex must be an integer string. mapRouteOverviewManager is
                                // checked because it exists only after initMapData.
                                if (properties.get("featureType").equalsIgnoreCase("featureTypeRouteLayer") && properties.containsKey("routeIndex")) {
                                    String routeIndex = properties.get("routeIndex");

                                    if (StringUtils.isValidString(routeIndex)) {
                                        if (mapRouteOverviewManager != null) {
                                            mapRouteOverviewManager.selectRoute(Integer.parseInt(routeIndex), false);
                                        }
                                    }

                                }

                            } else {

                                boolean isOfflineModeEnabled = AppPreferences.getInstance(requireContext()).isOfflineModeEnabled();
                                boolean isComingFromSearchScreen = ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultListActivity || ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultDetailActivity;

                                if (!isOfflineModeEnabled && !isComingFromSearchScreen && getActivityMain() != null) {

                                    if (getActivityMain().getSwitchStreetView().isChecked()) {
                                        if (properties.containsKey("streetview") && properties.get("streetview").trim().equalsIgnoreCase("YES")) {

                                            // The tap's screen position is turned back into
                                            // coordinates for the street view screen, which the
                                            // host activity starts with request code 10002.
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

                // Labels with a fav_tag open a place detail sheet. Other labels call
                // initPlaceObjectAndInflateBottomSheet with isLongPress true, which only closes an
                // open pin sheet or marks one as open and builds nothing. Nothing happens during
                // GPS navigation or while an overlay flow is on top.
                @Override
                public void onLabelPick(LabelPickResult labelPickResult, float positionX, float positionY) {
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

                                // The string named longitude holds the "lat" property and latitude
                                // holds "lon". After the parse below, place X takes the "lat"
                                // property and Y takes the "lon" property.
                                String id = marker_properties.get("id");
                                String name = marker_properties.get("name");
                                String longitude = marker_properties.get("lat");
                                String latitude = marker_properties.get("lon");
                                String fav_tag = marker_properties.get("fav_tag");
                                String icon = marker_properties.get("icon");
                                String scalerank = marker_properties.get("scalerank");

                                double lat = Double.parseDouble(latitude);
                                double lng = Double.parseDouble(longitude);

                                String fname = marker_properties.get("fname");
                                // isValidString decides the branch, so an empty fav_tag counts as
                                // no tag.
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
                // A tap on the current-location marker goes through
                // initPlaceObjectAndInflateBottomSheet with isLongPress true. Route overview
                // waypoint markers show their address popup, and any other shape removes it.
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

                                // The early return above ends this run only inside this branch.
                                // During navigation a null result falls through to the waypoint
                                // check, where the catch logs it.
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

                                // Waypoint markers are keyed by their shape id, as a number in
                                // waypointArray and as text in waypointHashMap.
                                if (MapRouteOverviewManager.waypointArray.contains(shapePickResult.getShape().getShapeId())) {
                                    long marker = shapePickResult.getShape().getShapeId();
                                    Double wayPointX = MapRouteOverviewManager.waypointHashMap.get("" + marker).getX();
                                    Double wayPointY = MapRouteOverviewManager.waypointHashMap.get("" + marker).getY();
                                    String address = MapRouteOverviewManager.waypointHashMap.get("" + marker).getAddress();

                                    LngLat position = new LngLat(wayPointX, wayPointY);
                                    MapRouteOverviewManager.layerMultiWayPopUpLayer.addWayPointMarkerPopUp(requireContext(), position, address + marker);
                                } else {
                                    MapRouteOverviewManager.layerMultiWayPopUpLayer.removeWayPointMarkerPopUp();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });

            //Tangram long Press Listener
            mapController.setOnMapLongClickListener(new TouchInput.LongPressResponder() {

                // A long press builds a dropped-pin sheet for the pressed point, unless navigation
                // is running, an overlay flow is on top or the CNG list is shown.
                @Override
                public void onLongPress(float x, float y) {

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
                // The first camera change seeds preCameraChangeZoom with the current zoom, so
                // updateMapScale does not count that change as a zoom change.
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (preCameraChangeZoom == 0) {
                        preCameraChangeZoom = mapController.getCameraPosition().getZoom();
                    }
                    updateMapScale();
                }
            });

            //Tangram Camera Change End Listener
            mapController.getMapRenderer().setOnCameraChangeEndListener(new MapRenderer.OnCameraChangeEndListener() {
                // When a camera move ends, tilt is reset at low zoom, and the visible bounds are
                // saved once location settings are satisfied. onLocationUpdate later restores
                // those bounds through zoomToPreviousState.
                @Override
                public void onCameraChangeEnd(CameraPosition c) {
                    checkToResetTilt();
                    if (getActivityMain() != null && getActivityMain().isLocationSettingsSatisfied()) {
                        ((ActivityMain) requireContext()).saveBounds();
                    }
                }
            });

            // Tile requests go through the app's HTTP handler.
            TangramHttpHandler tangramHttpHandler = new TangramHttpHandler(requireActivity());
            tangramHttpHandler.createHttpHandler();
            mapController.setHttpHandler(tangramHttpHandler.getHttpHandler());

            // The offline data directory is given with a trailing separator, together with the
            // offline map key; the offline switch comes from preferences.
            mapController.configureOfflineMap(FileUtils.getOfflineMapsDataDirectory(requireContext())
                            .getAbsolutePath() + File.separator,
                    OfflineMapConstants.getInstance(requireContext()).getOfflineMapKey());
            mapController.setOfflineMode(AppPreferences.getInstance(requireContext()).isOfflineModeEnabled());
        } else {
            CommonUtilities.log_e(TAG, "onMapReady(): MapController null");
        }
    }

    /**
     * Measures the scale container after its first layout: the left edge, the right edge as left
     * plus width, and the top, all in screen pixels. A container at x 40 that is 200 wide gives 40
     * and 240. The container is then hidden until a zoom change shows it, and the listener removes
     * itself first, so this runs once.
     */
    private void initMapScaleVarialbles() {
        containerMapScale.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        containerMapScale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = containerMapScale.getWidth();
                        int[] location = new int[2];
                        containerMapScale.getLocationOnScreen(location);
                        containerMapScaleStartX = location[0];
                        containerMapScaleEndX = containerMapScaleStartX + width;
                        containerMapScaleY = location[1];
                        containerMapScale.setVisibility(View.GONE);
                    }
                });
    }

    /*
     * initPlaceObjectAndInflateBottomSheet Function -> Initialize Place Object for Default Location i.e(Dropped pin)
     * also setting dummy data on view.
     * */
    final void initPlaceObjectAndInflateBottomSheet(final float x, final float y, final MapController mapController, final boolean isLongPress, final ShapePickResult shapePickResult, boolean is_drop_pin, final Place poi_) {
        // Hides the home or work label that showScale may have shown.
        drop_edit_label_new.setVisibility(View.GONE);
        // Created before the early return; the geocode callback fills it later, and the button
        // handlers capture it.
        final Place place = new Place();
        if (comefromanotherfragment) {
            return;
        } else {
            if (droppinshow) {
                // The iv_cross handler resets showdroppin, droppinshow and
                // comefromanotherfragment, so the next call builds a sheet again.
                iv_cross.performClick();
            } else if (showdroppin) {
                iv_cross.performClick();
                showdroppin = false;
            } else {
                showdroppin = true;
                // With isLongPress true nothing below runs, so the call only marks the sheet as
                // open.
                if (!isLongPress) {
                    // Offline, the place gets the dropped-pin name and type and is handed to
                    // performRemainingDroppinTasks before the place detail sheet shows it. Any
                    // exception leaves the sheet unshown.
                    if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), false)) {

                        try {
                            place.setName(getString(R.string.dropped_pin));
                            LngLat selectedLatLng = mapController.screenPositionToLngLat(new PointF(x, y));
                            place.setType("drop_pin");
                            // That nested call sees showdroppin already true, so it closes through
                            // iv_cross and clears the flag instead of building a second sheet.
                            performRemainingDroppinTasks(selectedLatLng, place);
                            ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showBottomView(true, place, false);
                            droppinPlace = place;
                        } catch (Exception e) {

                        }
                    } else {
                        LngLat selectedLatLng;
                        // poi_ must be non-null here; its coordinates, not the tapped point, place
                        // the pin.
                        if (is_drop_pin) {
                            // Resets the sheet height, which the label editor sets to 1300 px.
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
                            // A saved name in the form "label/place" is split, so "Home/Near Mall"
                            // shows Home as the label and Near Mall as the place. Parts after a
                            // second slash are not shown. Without a slash, splitStartTime keeps
                            // its earlier value.
                            if (poi_.getName().contains("/")) {
                                splitStartTime = poi_.getName().split("/");
                                drop_edit_label.setText(splitStartTime[0].trim());
                                tv_drop_pin_poi_name.setText(splitStartTime[1].trim());
                            } else {
                                drop_edit_label.setText(poi_.getName());
                            }
                            // A saved favourite starts with the filled heart showing.
                            fav_icon_fill.setVisibility(View.VISIBLE);
                            fav_icon.setVisibility(View.GONE);
                            // Fills the pin's tag, coordinates and created time, and pans the
                            // camera to it over 300 ms.
                            performRemainingDroppinTasksForLongPress(selectedLatLng, poi_);
                            // Only one pin marker is kept: the old ones are removed before the new
                            // one is added.
                            mTangramLayerMarker.removeAllMarkersFromLayer();
                            mTangramLayerMarker.addPinMarker(selectedLatLng);
                            // Five decimals in the default locale, so 31.5203719 becomes 31.52037.
                            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(selectedLatLng.latitude) + " , "
                                    + new DecimalFormat("##.#####").format(selectedLatLng.longitude));

                            // Edit tracks the tap and requires a login. It prefills the editor
                            // with the label part, or the full name when nothing was split, forces
                            // the keyboard, and expands the sheet to 1300 px so the editor stays
                            // above the keyboard.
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
                                        Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                        signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        signinDialog.show();

                                    } else {
                                        if (splitStartTime != null) {
                                            drop_edittext_label.setText(splitStartTime[0].trim());
                                        } else {
                                            drop_edittext_label.setText(poi_.getName());
                                        }
                                        drop_edittext_label.requestFocus();
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        drop_pin_layout.getLayoutParams().height = 1300;
                                        drop_pin_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        drop_pin_layout.requestLayout();
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        drop_edit_label.setVisibility(View.GONE);
                                        label_edit.setVisibility(View.VISIBLE);
                                        drop_edittext_label.setSelection(drop_edittext_label.getText().length());
                                    }

                                }
                            });

                            // Tick saves the edited label. An empty editor falls back to "Dropped
                            // Pin", and the check below compares it case-insensitively with
                            // "Dropped pin", so the default label is refused with a toast and the
                            // method returns before the trailing reset. The name is saved as
                            // "label/place" when a split exists.
                            tick_label.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                        signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        signinDialog.show();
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

                                            if (splitStartTime != null) {
                                                poi_.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                                            } else {
                                                poi_.setName(drop_edittext_label.getText().toString());
                                            }
                                            poi_.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                            poi_.setIsFavourite(true);
                                            MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(poi_, DateTimeUtils.getCurrentTimeStamp());
                                            FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
                                            if (fragUserPlaces != null) {
                                                fragUserPlaces.onFavouriteLabelUpdate(poi_);
                                            }
                                            favoriteCheckedTasks(poi_);

                                        }


                                    }
                                    // These lines also run for logged-out users after the sign-in
                                    // dialog, restoring the label view and reloading the favourite
                                    // markers.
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


                            // Favourite on: an empty editor becomes "Dropped pin", and unlike in
                            // the tick path that default is saved as the label.
                            fav_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                        signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        signinDialog.show();

                                    } else {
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

                                        FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
                                        if (fragUserPlaces != null) {
                                            fragUserPlaces.onFavouriteLabelUpdate(poi_);
                                        }
                                        favoriteCheckedTasks(poi_);
                                        initFavouriteMarkerData();
                                    }
                                }
                            });
                            // Favourite off: deletes the place, clears the pin markers and the
                            // favourite layer, then redraws the favourites from the database.
                            fav_icon_fill.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                        Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                        signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        signinDialog.show();

                                    } else {
                                        fav_icon_fill.setVisibility(View.GONE);
                                        fav_icon.setVisibility(View.VISIBLE);
                                        MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(poi_);
                                        mTangramLayerMarker.removeAllMarkersFromLayer();
                                        clearUserFavouriteOnLogOut();
                                        initFavouriteMarkerData();
                                    }
                                }
                            });
                            // Directions clears the pin, collapses the sheet and opens the route
                            // overview for the place. It also sets droppinshow, so the next map
                            // tap closes through iv_cross.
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
                                    // Zero peek together with the expanded state keeps the top
                                    // sheet fully shown.
                                    topSheetBehavior1.setPeekHeight(0);

                                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                                    iv_cross.setVisibility(View.GONE);
                                    drop_pin_layout.setVisibility(View.GONE);
                                    showRouteOverview(poi_);
                                    droppinshow = true;
                                }
                            });
                        } else {
                            // Online tap: a point that cannot be projected (null) builds nothing,
                            // though showdroppin stays true.
                            selectedLatLng = mapController.screenPositionToLngLat(new PointF(x, y));
                            if (selectedLatLng != null) {

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams();
                                // Right 35 px and bottom 290 px; the iv_cross handler puts the
                                // bottom margin back to 10.
                                params.setMargins(0, 0, 35, 290);

                                Location droppedPinLocation = new Location("Tapped Location");
                                droppedPinLocation.setLatitude(selectedLatLng.latitude);
                                droppedPinLocation.setLongitude(selectedLatLng.longitude);

                                final LngLat finalSelectedLatLng = selectedLatLng;
                                // A new MapDropPinManager reverse-geocodes the point, and the
                                // sheet is filled only when the address callback arrives.
                                new MapDropPinManager(requireActivity()).performDroppedPinTasks(droppedPinLocation, true, new IGeoCode() {
                                    @Override
                                    public void onAddressReceived(Place mapNearPlace) {
                                        // The details button shows only when the nearest place is
                                        // of type POI, in any letter case.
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
                                        // The name is the str_near text, a space, then the nearest
                                        // place's name.
                                        String poi_name = requireContext().getResources().getString(R.string.str_near)
                                                .concat(" ".concat(mapNearPlace.getName()));

                                        place.setName(poi_name);
                                        place.setType("drop_pin");
                                        performRemainingDroppinTasksForLongPress(finalSelectedLatLng, place);
                                        // Kept so onConfigurationChanged can show the dropped pin
                                        // again.
                                        droppinPlace = place;
                                        drop_pin_layout.setVisibility(View.VISIBLE);
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        ActivityMain.hideBottomBar();
                                        fav_icon.setVisibility(View.VISIBLE);
                                        fav_icon_fill.setVisibility(View.GONE);
                                        // Both views start at "Dropped Pin", which the tick
                                        // handler refuses as a label.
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
                                        // Handlers are bound again for each pin, so each one
                                        // captures this pin's place.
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
                                                    Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                                    signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    signinDialog.show();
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
                                        // Details builds a POI place from the nearest place's
                                        // feature key and coordinates, under the near name, and
                                        // opens its detail sheet.
                                        btn_drop_poi_details.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                                drop_pin_layout.setVisibility(View.GONE);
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


                                        // Same tick flow as in the favourite branch, but here the
                                        // saved name is the typed label, a slash and the near
                                        // name.
                                        tick_label.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                                    signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    signinDialog.show();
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

                                                        place.setName(drop_edittext_label.getText().toString() + "/" + poi_name);
                                                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                                        place.setIsFavourite(true);
                                                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
                                                        FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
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


                                        // Favourite on saves "label/near name"; an empty editor
                                        // saves the "Dropped pin" default.
                                        fav_icon.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                                    signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    signinDialog.show();

                                                } else {
                                                    if (drop_edittext_label.getText().toString().equalsIgnoreCase("")) {
                                                        drop_edittext_label.setText("Dropped pin");
                                                    }
                                                    fav_icon_fill.setVisibility(View.VISIBLE);
                                                    fav_icon.setVisibility(View.GONE);

                                                    place.setName(drop_edittext_label.getText().toString() + "/" + poi_name);
                                                    place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                                    place.setIsFavourite(true);
                                                    MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());

                                                    FragmentUserPlaces fragUserPlaces = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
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
                                                    Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                                    signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    signinDialog.show();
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

                                        // Add hides the sheet and, for logged-in users, opens the
                                        // POI editor in edit mode with this pin.
                                        btn_drop_poi_add.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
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
                                        // Label gives logged-in users the add-label dialog, which
                                        // saves through saveFavouriteLabel.
                                        btn_drop_poi_label.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                                                    Dialog signinDialog = new Signin_dialog(FragmentMap.this.getActivity());
                                                    signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    signinDialog.show();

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

    /**
     * Finds every view and attaches listeners. onViewCreated calls it, and onConfigurationChanged
     * calls it again with the same root view, so the map buttons are inflated again and the
     * listeners attached again. State kept in fields, such as the alert flag and the compass
     * angle, is applied again near the end.
     */
    private void initViews(View view, Configuration configuration) {
        animateUtils = new AnimateUtils(requireContext());
        toolbarMap = view.findViewById(R.id.toolbar_map);
        rlBody = view.findViewById(R.id.rl_map_body);
        rlWeatherContainer = view.findViewById(R.id.map_weather_container);
        // The widget shows only once weather is known, so its screen opens from there.
        rlWeatherContainer.setOnClickListener(v -> startActivity(new Intent(requireContext(), ActivityWeatherDetail.class)));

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

        // During a recording with the record activity on top the navigate button shows; otherwise
        // the pause button is hidden. The last user activity must not be null here.
        if (AppPreferences.getInstance(requireContext()).isRouteRecording()
                && (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass() ==
                UserRecordRouteActivity.class)) {
            fabMapNavigate.setVisibility(View.VISIBLE);
        } else {
            fabRoutePause.setVisibility(View.GONE);
        }
        fabMapResumeNavigation = view.findViewById(R.id.fab_map_resume);
        tvAlertLabel = view.findViewById(R.id.tv_map_alert);
        // Restores the alert bar's visibility from the flag kept across rebuilds.
        if (istvAlertLabelShown)
            showAlertBar(getString(R.string.enable_gps_before_proceed), true);
        else showAlertBar(getString(R.string.enable_gps_before_proceed), false);
        tbMapMuteVoice = view.findViewById(R.id.tb_map_mute_voice);
        tbMapMuteVoice.setOnCheckedChangeListener(this);
        // Sets the icon from the saved mute choice.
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

        // The scale is made visible except during turn-by-turn overview; initMapScaleVarialbles
        // hides it again once it is measured.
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

        // Pin sheet with a 450 px peek that can never be hidden, so collapsing it leaves the peek
        // visible.
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet_droppin);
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


        // The top sheet starts expanded with no peek. The callback forces it back to expanded
        // whenever a drag starts, so the user cannot move it.
        topSheetBehavior1 = TopSheetBehavior.from(top_sheet);
        topSheetBehavior1.setPeekHeight(0);
        topSheetBehavior1.setHideable(false);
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

        // The keyboard's done action only closes the editor; saving happens through the tick or
        // favourite icons.
        drop_edittext_label.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drop_edittext_label.getWindowToken(), 0);
                drop_pin_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                drop_pin_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                drop_pin_layout.requestLayout();
                label_edit.setVisibility(View.GONE);
                drop_edit_label.setVisibility(View.VISIBLE);
                handled = true;
            }
            return handled;
        });
        // Adjusts the button visibility to the user activity on top.
        showHideMapButtons();
        setCompassOrientation(this.COMPASS_ORIENTATION);
        navigationRippleBg = view.findViewById(R.id.content);//(Ripple component id)
        // The ripple animation starts as soon as the views are found.
        navigationRippleBg.startRippleAnimation();
        initFonts();
    }

    /**
     * True when the location is within 100 m of the camera centre, so a point 80 m away passes and
     * one 120 m away fails.
     */
    private boolean isValidPointForCNG(Location location) {
        LngLat cameraPosition = mapController.getCameraPosition().getPosition();
        Location loc = new Location("");
        loc.setLatitude(cameraPosition.latitude);
        loc.setLongitude(cameraPosition.longitude);
        return loc.distanceTo(location) < 100f;
    }

    /**
     * True for zoom 12 through 20 inclusive.
     */
    private boolean isValidWeatherZoom() {
        return mapController.getCameraPosition().getZoom() >= 12 && mapController.getCameraPosition().getZoom() <= 20;
    }

    /**
     * Requests the map asynchronously with the app's HTTP handler; the map view calls onMapReady
     * when done. Without a map view nothing happens.
     */
    private void loadMap() {
        TangramHttpHandler httpHandler = new TangramHttpHandler(requireContext());
        httpHandler.createHttpHandler();

        if (mMapView != null) mMapView.getMapAsync(this, httpHandler.getHttpHandler());
    }

    /**
     * Style updates for the saved map mode: "10" gives vibrant, but only when prayer times can be
     * computed, "11" walkabout, "12" night, "13" day and "14" dark, and any other mode gives none.
     * onAttach and onMapReady both call it before loading the scene.
     */
    private List<SceneUpdate> loadSceneUpdatesForUserSettings() {
        List<SceneUpdate> updates = new ArrayList<>();

        PreferenceManager.getDefaultSharedPreferences(requireContext());
        String mapMode = AppPreferences.getInstance(getActivity()).getMapMode();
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
     * False when there is no navigator. Otherwise true unless a route overview, drop pin, CNG or
     * route recording activity is on top. The map listeners use it so picks do not open sheets
     * while those flows own the map.
     */
    final boolean noTopActivity() {
        if (ActivityMain.getUserActivityNavigator() == null) return false;

        BaseUserActivity activity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
        return !((activity instanceof UserMapRoutingOverviewActivity)
                || (activity instanceof UserDropPinActivity) || (activity instanceof UserMapCNGPakActivity) || (activity instanceof UserRecordRouteActivity));
    }


    /**
     * Turns the locations returned by the CNG form into places marked iscs "n" with the current
     * time. It titles the list with its count, for example 3 followed by the contributions text,
     * and hands it to the host to show on the map.
     */
    private void performCngRecentContribution(ArrayList<Location> locations) {
        ArrayList<Place> searchedPlaceList = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            Place searchedPlaceObject = new Place();
            searchedPlaceObject.setY(locations.get(i).getLatitude());
            searchedPlaceObject.setX(locations.get(i).getLongitude());
            searchedPlaceObject.setIscs("n");
            searchedPlaceObject.setDateCreated(DateTimeUtils.getCurrentTimeStamp());
            searchedPlaceList.add(searchedPlaceObject);
        }

        UserMapCngResultListActivity listActivity = new UserMapCngResultListActivity();
        listActivity.setQueryText(searchedPlaceList.size() + " " + getString(R.string.contributions));
        listActivity.setListSearchedPlaces(searchedPlaceList);
        ((ActivityMain) requireContext()).onCngResultListForMapView(listActivity);
    }

    /**
     * Without GPS the host asks for location settings and nothing else happens. Otherwise each tap
     * moves the tag one step, normal to follow, follow to tilt, tilt to compass and compass to
     * normal, and applies the matching camera state.
     */
    private void performCurrentLocationButtonTasks() {
        if(!HardwareUtils.isGPSProviderEnabled(requireContext())) {
            ((ActivityMain)requireContext()).checkLocationSettings();
            return;
        }

        if (fabMapNavigate.getTag().equals(getString(R.string.button_current_location_state_normal))){
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_follow));
            setMapState(LocationService.mLocation,MapState.Follow);
        }else if (fabMapNavigate.getTag().equals(getString(R.string.button_current_location_state_follow))){
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_tilt));
            setMapState(LocationService.mLocation,MapState.Tilt);
        }
        else if (fabMapNavigate.getTag().equals(getString(R.string.button_current_location_state_tilt))){
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_compass));
            setMapState(LocationService.mLocation,MapState.Compass);
        }
        else if (fabMapNavigate.getTag().equals(getString(R.string.button_current_location_state_compass))){
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
            setMapState(LocationService.mLocation,MapState.Normal);
        }

        //if user navigation is turn by turn navigation then its current location button will work differently
        if(ActivityMain.mUserActivityNavigator.getLastUserActivity().getClass() == UserMapTBTNavigationOverviewActivity.class){
            if(mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                    try {props = new JSONObject(); props.put("Button_Nav_LocateMe",true);} catch (JSONException e) {e.printStackTrace();}
                mMixpanel.track("Navigation Screen",props);
                TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController,requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                mapTurnByTurnNavigationManager.updateTurnsSliderAndSelectedSegmentForPosition(mapTurnByTurnNavigationManager.userSegmentIndex);

                MapTurnByTurnNavigationManager.setIsUserGestureToChangeState(false);
            }
            setMapState(LocationService.mLocation,MapState.Navigation);
        }
    }
    /**
     * Acts only when both flags are true. onAttach passes mapController != null, which is false on
     * the first attach, so the first real run comes from onMapReady. A polled task is dispatched
     * by its type, and only when the map is ready.
     */
    private void performPendingDeepLinkTask(boolean isLoadedFromSavedInstanceState, boolean isAppVisible){
        if(!isAppVisible)return;
        if(isLoadedFromSavedInstanceState){
            BaseUserActivity baseUserActivity = DLManager.getInstance(requireContext()).pollTask();
            if(baseUserActivity == null)return;
            if(baseUserActivity instanceof UserMapLocationActivity && isMapReady()){
                UserMapLocationActivity userMapLocationActivity = (UserMapLocationActivity)baseUserActivity;
                userMapLocationActivity.setBaseUserMapActivity(getUserMapActivityState());
                DLManager.getInstance(requireContext()).performLocationFlowTasks(false,userMapLocationActivity);
            }
            if(baseUserActivity instanceof UserDLSearchActivity && isMapReady() && requireContext() instanceof ActivityMain){
                DLManager.getInstance(requireContext()).performSearchResultsListFlowTasks(false,((UserDLSearchActivity)baseUserActivity).getQuery());
            }
            if(baseUserActivity instanceof UserMapSearchResultDetailActivity && isMapReady() && requireContext() instanceof ActivityMain){
                DLManager.getInstance(requireContext()).performSearchResultDetailsFlowTasks(false,(UserMapSearchResultDetailActivity)baseUserActivity);
            }
            if(baseUserActivity instanceof UserMapStreetVisionActivity && isMapReady() && requireContext() instanceof ActivityMain){
                DLManager.getInstance(requireContext()).openStreetVisionActivity((UserMapStreetVisionActivity)baseUserActivity);
            }
            if(baseUserActivity instanceof UserFragmentActivity && isMapReady() && requireContext() instanceof ActivityMain){
                DLManager.getInstance(requireContext()).pushRouteOverViewActivity((UserFragmentActivity) baseUserActivity);
            }
        }
    }

    /**
     * Sends the current location to the live share service after a short delay,
     * then again every minute until the post timer is stopped.
     */
    @SuppressWarnings("Convert2Lambda")
    private void pushLocation(final String mUserId, final String mUdid, final int from, final String reAccessToken, final String reShareId, final String receiverUserId) {
        Handler handler = new Handler();
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    boolean isInternetConnectionAvailable;
                    isInternetConnectionAvailable = ConnectionUtils.isInternetConnectionAvailable(getActivity(), true);
                    if (isInternetConnectionAvailable && LocationService.mLocation != null) {


                        try {
                            URLManager urlManager = URLManager.getInstance(getActivity());
                            SERVICE_URL_SEND_LOCATION = urlManager.getLiveShareSendLocation();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("udid", mUdid);
                        params.put("share_id", reShareId);
                        params.put("lat", String.valueOf(LocationService.mLocation.getLatitude()));
                        params.put("lng", String.valueOf(LocationService.mLocation.getLongitude()));

                        // Logged-in users send their stored access token; anonymous users send the
                        // share token and an empty user id.
                        if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                            params.put("user_id", mUserId);
                            params.put("access_token", AppPreferences.getInstance(getActivity()).getUserAccessToken());
                        } else {
                            params.put("access_token", reAccessToken);
                            params.put("user_id", "");

                        }

                        // Drops a pending send, so only the newest location is in flight.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("request_server_send_location");
                        NetworkCallsHandler.getInstance(getActivity()).getLiveShareSendLocationURLToRequestServer(Request.Method.POST, SERVICE_URL_SEND_LOCATION, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                            @Override
                            public void onError(Exception error) {


                                // A failure unchecks and disables the sharing switch, saves it as
                                // off, and clears the pushing flag and the follower data.
                                if (getSwLocationSharing() != null) {
                                    getSwLocationSharing().setChecked(false);
                                    getSwLocationSharing().setEnabled(false);
                                }
                                AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveLocationSharingSwitchState(false);
                                setIsPushingLocation(false);
                                FragmentLSFollowerInfo.clearData();

                                CommonUtilities.log_v(getClass().getSimpleName() + " VolleyError: ", "" + error);
                            }

                            @Override
                            public void onSuccess(String response) {
                                CommonUtilities.log_i("pushLocation", response);
                                try {
                                    // Status "0" toasts the server's error and turns sharing off;
                                    // a parse failure does the same without the toast.
                                    if (response.contains("{")) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getString("status").equals("0")) {
                                            String error = jsonObject.getString("error");
                                            CommonUtilities.toastShort(FacebookSdk.getApplicationContext(), error);
                                            AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveLocationSharingSwitchState(false);
                                            setIsPushingLocation(false);
                                            FragmentLSFollowerInfo.clearData();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveLocationSharingSwitchState(false);
                                    setIsPushingLocation(false);
                                    FragmentLSFollowerInfo.clearData();
                                }
                            }
                        });
                    }
                    if (!stopPostTimerHandler) {
                        PostPushLocationHandler.postDelayed(this, 60000);
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes a share after re-attach. The first run comes 2000 ms later on
     * PostPushLocationHandler. Later runs are posted every 60000 ms only while isPushingLocation
     * is false, and each failure sets that flag false and removes this runnable's pending run.
     */
    private void pushLocationRunnable(final String mUserId, final String mUdid, final int from, final String reAccessToken, final String reShareId, final String receiverUserId) {
        try {
            final Runnable r = new Runnable() {
                public void run() {
                    // Kept so the network callbacks can remove this runnable from the handler.
                    final Runnable self = this;
                    boolean isInternetConnectionAvailable = ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(),true);
                    if (isInternetConnectionAvailable && LocationService.mLocation != null) {
                        try {
                            URLManager urlManager = URLManager.getInstance(FacebookSdk.getApplicationContext());
                            SERVICE_URL_SEND_LOCATION = urlManager.getLiveShareSendLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("udid", mUdid);
                        params.put("share_id", reShareId);
                        params.put("lat", String.valueOf(LocationService.mLocation.getLatitude()));
                        params.put("lng", String.valueOf(LocationService.mLocation.getLongitude()));

                        if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isUserLoggedIn()) {
                            params.put("user_id", mUserId);
                            params.put("access_token", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getUserAccessToken());
                        } else {
                            params.put("access_token", reAccessToken);
                            params.put("user_id", "");
                        }

                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("request_server_send_location");
                        NetworkCallsHandler.getInstance(getActivity()).getLiveShareSendLocationURLToRequestServer(Request.Method.POST, SERVICE_URL_SEND_LOCATION, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                            @Override
                            public void onError(Exception error) {

                                AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                setIsPushingLocation(false);
                                PostPushLocationHandler.removeCallbacks(self);
                                FragmentLSFollowerInfo.clearData();
                                CommonUtilities.log_v(getClass().getSimpleName() + " VolleyError: ", "" + error);
                            }

                            @Override
                            public void onSuccess(String response) {
                                CommonUtilities.log_i(TAG + "pushLocation :: ", response);
                                try {
                                    if (response.contains("{")) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getString("status").equals("0")) {
                                            jsonObject.getString("error");
                                            AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                            setIsPushingLocation(false);
                                            PostPushLocationHandler.removeCallbacks(self);
                                            FragmentLSFollowerInfo.clearData();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                    setIsPushingLocation(false);
                                    PostPushLocationHandler.removeCallbacks(self);
                                    FragmentLSFollowerInfo.clearData();
                                }
                            }
                        });
                    }
                    if (!getIsPushingLocation()) {
                        PostPushLocationHandler.postDelayed(this, 60000);
                    }
                }
            };
            PostPushLocationHandler.postDelayed(r, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches connectivity changes. Connected allows satellite requests; disconnected blocks them
     * only when the satellite switch is on and allows them otherwise. Registered in onAttach with
     * priority 999 and unregistered in onDestroy; a second attach replaces the stored receiver.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver(){
            @Override
            public void onNetworkChange(Intent intent) {
                // Satellite tiles are only requested while a connection is available
                if (intent.getAction()!=null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm == null)return;

                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && mapController!=null) {
                        mapController.setShouldSendSatelliteRequest(true);
                    }
                    else if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED){
                        if(requireContext() instanceof ActivityMain &&
                                ActivityMain.getSwitchSatelliteView()!=null && ActivityMain.getSwitchSatelliteView().isChecked() && mapController!=null){
                            mapController.setShouldSendSatelliteRequest(false);
                        }
                        else if(mapController!=null)
                            mapController.setShouldSendSatelliteRequest(true);
                    }
                }
            }
        };
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(999);
        requireContext().registerReceiver(networkReceiver, filter);
    }

    /**
     * Waits 500 ms before running the first-zoom logic again with the last known location.
     */
    private void reloadMapForCurrentLocationOnMap(){
        try {
            Handler handler = new Handler();
            handler.postDelayed(this::recenterOnCurrentLocation, 500);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The removal runs on the UI thread.
     */
    private void removeLayerIftarPoints(){
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tangramLayerIftarPoints.removeAllSegmentsFromLayer();
            }
        });
    }

    private void removeLayerLiveTraffic(){
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tangramLayerLiveTraffic.removeAllSegmentsFromLayer();
            }
        });
    }

    /**
     * Sends the device id and platform to the user-limit service. Status "1" shows the blocking
     * dialog, which also saves the limit flag, so the next onMapReady shows it without asking.
     * Errors and a missing connection are silent.
     */
    private void requestLimitUser() {
        try {
            boolean isInternetConnectionAvailable = ConnectionUtils.isInternetConnectionAvailable(getActivity(), true);

            if (isInternetConnectionAvailable) {

                URLManager urlManager = URLManager.getInstance(getActivity());
                SERVICE_URL_LIMIT_USER = urlManager.getServiceUrlLimitUser();

                Map<String, String> params = new HashMap<>();
                try {
                    // Reads the Android id through the context field set in onAttach.
                    String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    params.put("device_id", android_id);
                    params.put("type", "android");

                } catch (Exception e) {

                }

                NetworkCallsHandler.getInstance(getActivity()).getServiceUrlLimitUser(Request.Method.POST, SERVICE_URL_LIMIT_USER, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onError(Exception error) {

                    }

                    @Override
                    public void onSuccess(String response) {

                        CommonUtilities.log_i(TAG, "requestPassword(): " + response);

                        try {

                            if (response.contains("{")) {
                                final JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equals("1")){
                                    showStopNavDialog(context);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }


        } catch (Exception e) {

        }
    }

    /**
     * After initViews finds the button again, this applies the tag and icon for the stored state.
     */
    private void restoreCurrentLocationButtonState(){
        if (currentLocationButtonStateType == CurrentLocationButtonStateType.eNormal)
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
        else if (currentLocationButtonStateType == CurrentLocationButtonStateType.eFollow)
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_follow));
        else if (currentLocationButtonStateType == CurrentLocationButtonStateType.eTilt)
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_tilt));
        else if (currentLocationButtonStateType == CurrentLocationButtonStateType.eCompass)
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_compass));
    }

    /**
     * Lays out the place detail sheet again for the new configuration. Nothing happens when the
     * map fragment is not registered.
     */
    private void setBottomSheetForConfig(Configuration configuration){
        UserMapSearchResultDetailActivity userBottomSheetPlaceDetailActivity = ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().getObject();
        FragmentMap fragmentMap = (FragmentMap)ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(TAG);
        if(fragmentMap==null)return;
        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().onOrientationChange(fragmentMap.getBottomViewLayout(),configuration,true,userBottomSheetPlaceDetailActivity,false);
    }


    /**
     * Stores the angle and updates the compass view when it exists, so it can run before
     * initViews.
     */
    private void setCompassOrientation(int compassOrientation){
        COMPASS_ORIENTATION = compassOrientation;
        if(ivCompass!=null)ivCompass.setDirection(COMPASS_ORIENTATION);
    }

    private static void setIsPushingLocation(Boolean isPushingLoc) {
        isPushingLocation = isPushingLoc;
    }

    /**
     * Scene variable set to "high" on API 23 (M) and above, and to "low" below.
     */
    private SceneUpdate setSDKVersion(){
        String SDKVersion = "low";
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
        {
            SDKVersion = "low";
        }
        else {
            SDKVersion = "high";
        }
        return new SceneUpdate("global.currentVersion", SDKVersion);
    }

    private static void setTempAccessToken(String token) {
        tempAccessToken = token;
    }

    private static void setTempShareId(String tempShare) {
        tempShareId = tempShare;
    }

    /**
     * Moves the camera to the position with tilt and rotation 0 over 500 ms through onMapRotate. A
     * null position is ignored, and mapController must exist.
     */
    final void setToPosition(LngLat position) {
        if(position==null)return;
        CameraPosition current = mapController.getCameraPosition();
        current.longitude = position.longitude;
        current.latitude = position.latitude;
        current.tilt = 0;
        onMapRotate(0, current, 500);

    }

    /**
     * Selects the map language: the chosen language's two sources load as MVT, and the other
     * language's two are set to "null".
     */
    private List<SceneUpdate> setUrduLocaleForMap(){
        List<SceneUpdate> updates = new ArrayList<>();
        if(AppPreferences.getInstance(requireContext()).isUrduEnabled()){
            updates.add(new SceneUpdate("global.currentLanguage","urdu"));
            updates.add(new SceneUpdate("sources.local_pois_ur.type","MVT"));
            updates.add(new SceneUpdate("sources.local_composite_ur.type","MVT"));
            updates.add(new SceneUpdate("sources.local_pois_en.type","null"));
            updates.add(new SceneUpdate("sources.local_composite_en.type","null"));
        }
        else {
            updates.add(new SceneUpdate("global.currentLanguage","english"));
            updates.add(new SceneUpdate("sources.local_pois_ur.type","null"));
            updates.add(new SceneUpdate("sources.local_composite_ur.type","null"));
            updates.add(new SceneUpdate("sources.local_pois_en.type","MVT"));
            updates.add(new SceneUpdate("sources.local_composite_en.type","MVT"));
        }
        return updates;
    }

    /**
     * Padding is converted from dp to px by density, so at density 2.0 the 19, 16, 14 and 5 dp
     * become 38, 32, 28 and 10 px.
     */
    final void showDialogIftarDetails(String serviceID, String name, String desc, String distance) {
        dismissDialogIftarDetails();

        final float scale = getResources().getDisplayMetrics().density;
        final int context_padding_start = (int) (19 * scale);
        final int context_padding_top = (int) (16 * scale);
        final int context_padding_end = (int) (14 * scale);
        final int context_padding_bottom = (int) (5 * scale);

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialog = inflater.inflate(R.layout.layout_dialog_iftar_point_details, null);
        dialog.setPadding(context_padding_start, context_padding_top, context_padding_end, context_padding_bottom);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(true);
        builder.setView(dialog);
        mDialogIftarDetails = builder.create();

        initDialogIftarDetailViews(dialog, mDialogIftarDetails, serviceID, name, desc, distance);

        mDialogIftarDetails.show();
    }

    /**
     * Only the true case does anything: it animates the place pin image out.
     */
    private void showHideAddMissingPlaceViewsOnPan(boolean visible) {
        if (visible) {
            // Hide add missing places image views here.
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.hide(ivPlaceDropPin);
        }
    }

    /**
     * true hides the CNG pick image with an animation, and false shows it; the view is looked up
     * again on each call.
     */
    private void showHideCNGPakViewsOnPan(boolean hide) {
        ImageView ivPickCnGPak = requireView().findViewById(R.id.iv_cngpak_pick_loc);
        if (hide) {
            // Hide add cng pak image views here.
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.hide(ivPickCnGPak);
        } else {
            // Show add cng pak image views here.
            AnimateUtils animateUtils = new AnimateUtils(requireActivity());
            animateUtils.show(ivPickCnGPak);
        }
    }

    /**
     * Sets button visibility for the top user activity. The turn-by-turn overview shows mute,
     * navigate and fit-screen and hides the location button. Search, route overview and drop-pin
     * screens hide mute, fit-screen, location, list and resume. Other activities leave the buttons
     * as they are.
     */
    private void showHideMapButtons() {
        if (ActivityMain.getUserActivityNavigator() == null) return;
        BaseUserActivity currentUserActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
        if (currentUserActivity == null) return;
        if (currentUserActivity.getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
            tbMapMuteVoice.setVisibility(View.VISIBLE);
            fabMapNavigate.setVisibility(View.VISIBLE);
            fabMapCurrentLocation.setVisibility(View.INVISIBLE);
            rl_fit_screen.setVisibility(View.VISIBLE);
        } else if (currentUserActivity.getClass().equals(UserMapSearchResultDetailActivity.class)
                || currentUserActivity.getClass().equals(UserMapSearchResultListActivity.class)
                || currentUserActivity.getClass().equals(UserMapRoutingOverviewActivity.class)
                || currentUserActivity.getClass().equals(UserDropPinActivity.class)) {
            tbMapMuteVoice.setVisibility(View.INVISIBLE);
            rl_fit_screen.setVisibility(View.GONE);
            fabMapNavigate.setVisibility(View.VISIBLE);
            fabMapCurrentLocation.setVisibility(View.GONE);
            fabList.setVisibility(View.GONE);
            fabMapResumeNavigation.hide();
        }
    }

    /**
     * Turns the street view layer on or off through scene variables. A progress dialog is shown,
     * and a Timer dismisses it after 3500 ms, independent of when the scene load finishes.
     */
    private void showHideStreetViewLayer(boolean flag) {
        if (mapController == null) {
            CommonUtilities.log_e(TAG, "showHideStreetViewLayer: mapController instance is null");
            return;
        }
        MaterialDialog progress = DialogUtils.createProgressDialog(
                requireContext(),
                null,
                getString(R.string.dialog_please_wait),
                false, true);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                timer.cancel();
            }
        }, 3500);

        List<SceneUpdate> updates = new ArrayList<>();
        if (flag) {
            updates.add(new SceneUpdate("global.svStatus", "true"));
            updates.add(new SceneUpdate("styles.streetview.shaders.uniforms.alpha", "0.3"));
            updates.add(new SceneUpdate("sources.local_sv.type", "MVT"));
        } else {
            updates.add(new SceneUpdate("global.svStatus", "false"));
            updates.add(new SceneUpdate("styles.streetview.shaders.uniforms.alpha", "0.0"));
            updates.add(new SceneUpdate("sources.local_sv.type", "null"));
        }
        TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, updates);
    }

    /**
     * Shows a non-cancelable user-limit dialog and saves the limit flag. That flag makes
     * onMapReady show the dialog again on later starts instead of asking the server.
     */
    public static void showStopNavDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_user_limit, null);
        androidx.appcompat.app.AlertDialog alertDialog =
                new androidx.appcompat.app.AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setView(layout);
        AppPreferences.getInstance(context).saveUserLimit(true);
        alertDialog.show();
    }

    /**
     * Starts the CNG helper for the camera centre with request code 1218, after popping back to
     * the root activity and hiding every toolbar but the main one. The Location object is sent
     * under key_longitude, and onActivityResult handles the result.
     */
    private void startCNGPAkActivity() {
        Location location = new Location("");
        location.setLatitude(mapController.getCameraPosition().getPosition().latitude);
        location.setLongitude(mapController.getCameraPosition().getPosition().longitude);

        ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
        ActivityMain.mToolbarManager.hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

        Intent intent = new Intent(requireContext(), ActivityCNGPakHelper.class);
        intent.putExtra("key_longitude", location);
        startActivityForResult(intent, 1218);
    }

    /**
     * Shows the map scale and starts the timer that hides it again.
     */
    private void startTimerToHideShowMapScale() {
        // A running timer is cancelled and the scale stays visible; otherwise the scale fades in
        // unless GPS navigation is on. Each zoom change thus restarts the two seconds, so changes
        // at 0 s and 1.5 s hide the scale at 3.5 s. With no turn-by-turn manager the scale is
        // neither shown nor hidden.
        if (isScaleTimerRunning) {
            scaleTimer.cancel();
        } else {
            if (mapTurnByTurnNavigationManager != null) {
                if (!mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                    animateUtils.fadeIn(containerMapScale);
                    containerMapScale.setVisibility(View.VISIBLE);
                }
            }
        }
        scaleTimer = new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mapTurnByTurnNavigationManager != null) {
                    if (!mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                        animateUtils.fadeOut(containerMapScale);
                        containerMapScale.setVisibility(View.GONE);
                    }
                }
                isScaleTimerRunning = false;
            }
        }.start();
        isScaleTimerRunning = true;
    }

    /**
     * Stops route recording without saving it and pops the current user activity.
     */
    private void stopRouteRecordWithoutSaving() {
        // checkAndFlushRecordedData deletes the recorded rows before the pop.
        fabRoutePause.setVisibility(View.GONE);
        checkAndFlushRecordedData();
        ActivityMain.getUserActivityNavigator().popUserActivity();
    }

    /**
     * Builds a new search marker layer on each call and draws the places with it.
     */
    private void showSearchResultMarkers(ArrayList<Place> places) {
        tangramLayerMarkerMapSearchResults = new TangramLayerSearchMarker(mMapView, mapController);
        tangramLayerMarkerMapSearchResults.showSearchResultsOnMap(getActivity(), places);
    }

    /**
     * The tag text is the state. It sets the tag, icon and enum for normal, follow, tilt or
     * compass, and only compass sets isRotate; any other text changes nothing.
     */
    private void updateButtonCurrentLocationState(String state) {

        if (state.equals(getString(R.string.button_current_location_state_normal))) {
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new_unfill);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eNormal;
        } else if (state.equals(getString(R.string.button_current_location_state_follow))) {
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eFollow;
        } else if (state.equals(getString(R.string.button_current_location_state_tilt))) {
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.ic_locate_me_north);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eTilt;
        } else if (state.equals(getString(R.string.button_current_location_state_compass))) {
            isRotate = true;
            fabMapNavigate.setTag(state);
            fabMapNavigate.setImageResource(R.drawable.map_compass);
            currentLocationButtonStateType = CurrentLocationButtonStateType.eCompass;
        }
    }

    /**
     * On the UI thread, refreshes the scale label on every camera change but restarts the hide
     * timer only when the zoom differs from the last recorded one, so a pan at the same zoom does
     * not show the scale.
     */
    private void updateMapScale() {
        ((Activity) requireContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvScale = containerMapScale.findViewById(R.id.tv_map_scale_meter);
                tvScale.setText(getMapScaleValueInMeters());

                if (preCameraChangeZoom == mapController.getCameraPosition().getZoom()) return;
                preCameraChangeZoom = mapController.getCameraPosition().getZoom();
                startTimerToHideShowMapScale();
            }
        });
    }

    /**
     * Passes a POI id to the scene as a global variable and reloads the scene.
     */
    private void updateSceneForRecentContribution(String id) {
        List<SceneUpdate> updates = new ArrayList<>();
        updates.add(new SceneUpdate("global.poiID", id));
        TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, updates);
    }


    /**
     * The dialog's result goes to saveFavouriteLabel.
     */
    public void addLabelDialog(Place place) {
        DialogUtils.createAddLabelDialog(getActivity(), getActivity().getString(R.string.str_add_label), place.getName(), label -> saveFavouriteLabel(place, label));
    }

    /**
     * Swaps the location dot for the navigation marker, places it at the last known location, and
     * locks the camera on it for the current orientation.
     */
    public void addNavigationMarkerOnMap() {
        if (mapController != null) {
            tangramLayerMarkerLocator.removeCurrentLocationMarkerFromLayer();
            tangramLayerNavigationMarker.addNavigationMarker();
            updateCurrentLocationMarker(LocationService.mLocation, true);
            TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController,requireActivity().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Clears search graphics, then opens the POI editor. In edit mode the passed place is changed:
     * its id moves to the contributed live id and the id becomes "-1". The map fragment is looked
     * up by tag in the support fragment manager and must exist.
     */
    public void callFragmentPOIEdit(boolean isEdit, Place place) {

        FragmentMap myFrag = (FragmentMap)
                ((ActivityMain) getActivity())
                        .getSupportFragmentManager()
                        .findFragmentByTag(FragmentMap.TAG);

        MapSearchManager mapSearchManager1 = myFrag.getMapSearchManager();
        mapSearchManager1.removeAllSearchedGraphicsFromMap();

        Fragment addMapFragment = new FragmentAddEditPOI();
        Bundle bundle = new Bundle();
        if (isEdit) {
            if (place != null) {
                place.setContributedPOILiveID(place.getId());
                place.setId("-1");
            }
            bundle.putString("key_action", "action_poi_edit");
        } else {
            bundle.putString("key_action", "action_poi_add");
        }
        bundle.putParcelable("key_parcelable_data_obj", place);
        addMapFragment.setArguments(bundle);
        ActivityMain.addUserFragmentActivity(addMapFragment, FragmentAddEditPOI.class.getSimpleName());
    }

    /**
     * Marks a user gesture during GPS navigation, which stops onPan and onSensorChanged from
     * steering the camera. Follow or tilt falls back to normal, and during navigation the marker
     * is unlocked from the camera.
     */
    public void changeCurrentLocationButtonState() {
        if (getMapTurnByTurnNavigationManager().isStartGPSNavigation())
            MapTurnByTurnNavigationManager.setIsUserGestureToChangeState(true);

        if (getButtonCurrentLocation().getTag().equals(getString(R.string.button_current_location_state_follow)) || getButtonCurrentLocation().getTag().equals(getString(R.string.button_current_location_state_tilt))) {
            if (getMapTurnByTurnNavigationManager().isStartGPSNavigation())
                TangramMapViewUtils.unlockTBTNavigationMarkerWithVP(mapController);
            updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
        } else if (getButtonCurrentLocation().getTag().equals(getString(R.string.button_current_location_state_normal))) {
            if (getMapTurnByTurnNavigationManager().isStartGPSNavigation())
                TangramMapViewUtils.unlockTBTNavigationMarkerWithVP(mapController);
        }
    }

    /**
     * Loads up to ten recent searches. If the database reports "file is not a database", app data
     * is cleared and the user is logged out of the app and of the Facebook login.
     */
    public void clearData() {
        try {
            places = MyApplication.getInstance().getDatabaseHandler().getRecentSearches(10);
        } catch (Exception e) {
            e.toString();
            if (e.toString().contains("file is not a database")) {
                try {
                    MyApplication.getInstance().clearApplicationData();
                    AppPreferences.getInstance(getActivity()).logoutUser();
                    LoginManager.getInstance().logOut();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes search markers and route layers; each step is skipped when its manager is not built
     * yet.
     */
    public void clearMap() {
        if (mapSearchManager != null) {
            if (mapSearchManager.getTangramLayerMarkerMapSearchResults() != null)
                mapSearchManager.getTangramLayerMarkerMapSearchResults().removeAllMarkersFromLayer();
        }
        if (mapRouteOverviewManager != null)
            mapRouteOverviewManager.clearAllRouteLayersFromMap();
    }

    /**
     * Removes the favourite markers and empties the list. Before the map is ready the layer is
     * null and nothing happens.
     */
    public void clearUserFavouriteOnLogOut() {
        if (tangramLayerFavouriteMarker != null) {
            tangramLayerFavouriteMarker.removeAllMarkerFromLayer();
            if (favouritePlacesList != null)
                favouritePlacesList.clear();
        }
    }

    /**
     * Closes the map layer and sharing sheets and restores the menu. A null bottomSheetMapLayer
     * throws before locationSharingBottom is dismissed, and the catch hides that.
     */
    @Override
    public void closeSheet() {
        try {
            iv_cross.setVisibility(View.GONE);
            iv_menu_icon.setVisibility(View.VISIBLE);

            bottomSheetMapLayer.dismiss();
            locationSharingBottom.dismiss();
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Yes/No dialog with the given message; the caller's listener receives the pressed button.
     */
    public void dialogCancelActivity(String msg, final DialogInterface.OnClickListener dialogClickListener) {
        DialogUtils.createAlertDialog(
                requireActivity(),
                0,
                null,
                msg,
                false,
                true,
                new String[]{getString(R.string.yes), getString(R.string.no)},
                dialogClickListener
        );
    }

    /**
     * Needs a current location and a host. Sends a GET for travel time from that location to the
     * given point and writes the first result's timeCost into txt_time. A reply that is not an
     * array is ignored, and an unreadable value hides the label. A pending request with the same
     * tag is cancelled first.
     */
    public void fetchDistanceMatrixFromServer(String latitude, String longitude) {
        if (getActivity() == null || LocationService.mLocation == null) return;

        String matrixRequestUrl = URLManager.getInstance(getActivity()).getMatrixDistance()
                + "?origins=" + LocationService.mLocation.getLatitude() + "," + LocationService.mLocation.getLongitude()
                + "&destinations=" + latitude + "," + longitude
                + "&elementCount=1"
                + "&apiKey=" + SecurityConstants.getLBSApiKey(getActivity());
        HashMap<String, String> requestParams = new HashMap<>();
        String tmpTag = "request_server_for_recent_contribution";
        RequestManager.getInstance(getActivity()).cancelAllRequestsForTag(tmpTag);
        NetworkCallsHandler.getInstance(getActivity()).getServiceRecentContributions(
                Request.Method.GET,
                matrixRequestUrl,
                requestParams,
                30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonGeometryObj;
                        try {
                            Object json = new JSONTokener(result).nextValue();

                            if (!(json instanceof JSONArray)) {
                                return;
                            }

                            jsonGeometryObj = ((JSONArray) json).getJSONObject(0);

                            try {
                                txt_time.setText(
                                        DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(
                                                context,
                                                Double.parseDouble(jsonGeometryObj.getString("timeCost"))
                                        )
                                );
                            } catch (Exception e) {
                                txt_time.setVisibility(View.GONE);
                            }
                        } catch (JSONException exception) {
                            String.valueOf(exception);
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        String.valueOf(error);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Looks up the bottom card in the current view; getView must not be null.
     */
    public CardView getBottomViewLayout() {
        return getView().findViewById(R.id.layout_bottom_view);
    }

    public View getMapContentBodyView() {
        return rlMapContentBody;
    }

    public MapController getMapController() {
        return mapController;
    }

    public MapDropPinManager getMapDropPinManager() {
        return mapDropPinManager;
    }

    public MapRouteOverviewManager getMapRouteOverviewManager() {
        return mapRouteOverviewManager;
    }

    public MapSearchManager getMapSearchManager() {
        return mapSearchManager;
    }

    public MapTurnByTurnNavigationManager getMapTurnByTurnNavigationManager() {
        return mapTurnByTurnNavigationManager;
    }

    public MapView getMapView() {
        return mMapView;
    }
    public TangramLayerNavigationMarker getTangramLayerNavigationMarker() {
        return tangramLayerNavigationMarker;
    }

    public TangramLayerMarker getTangramMarkerLayer() {
        return mTangramLayerMarker;
    }

    /**
     * Null until both the view and the controller exist; otherwise it holds the current zoom and
     * rotation.
     */
    public BaseUserMapActivity getUserMapActivityState() {
        BaseUserMapActivity userMapActivity = null;

        if (mMapView != null && mapController != null) {
            userMapActivity = new BaseUserMapActivity();
            userMapActivity.setMapZoomLevel(mapController.getCameraPosition().getZoom());
            userMapActivity.setMapOrientation(mapController.getRotation());
        }

        return userMapActivity;
    }

    public void hideMapScale() {
        if (containerMapScale != null)
            containerMapScale.setVisibility(View.GONE);
    }


    public boolean isMapReady() {
        return isMapReady;
    }

    public boolean isLoadingPerformed() {
        return isLoading;
    }

    /**
     * Loads the style on a new thread for each call; before the map is ready it does nothing.
     */
    public void loadSceneFile(String fileName) {
        if (mapController == null) {
            return;
        }

        new Thread(() -> loadSceneFromStyle(fileName)).start();
    }

    /**
     * Takes the host callbacks, prepares scene updates, registers the network receiver and resumes
     * a saved share. If the host lacks IMapNavigation or IMapDropPin the cast throws, and the
     * catch skips everything after it, including the receiver registration.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            iMapNavigation = (IMapNavigation) context;
            iMapDropPin = (IMapDropPin) context;
            this.context = getActivity();
            // Add required Scene Updates for map before loading
            List sceneUpdates = new ArrayList<>(loadSceneUpdatesForUserSettings());
            sceneUpdates.add(setSDKVersion());
            sceneUpdates.addAll(setUrduLocaleForMap());
            // When offline, a toast appears if offline maps are enabled; otherwise the connection
            // check is repeated with its true flag.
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
            // A non-empty saved share id means a share was running, so pushing resumes with the
            // stored token and id.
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

    /**
     * CNG form results (1218, OK) become map contributions; every other result goes to the image
     * picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When request is from CNG form
        if (requestCode == 1218 && resultCode == Activity.RESULT_OK) {
            performCngRecentContribution(data.getParcelableArrayListExtra("list"));
        } else {
            HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the turn slider, resets the route top sheet, expands the turn top sheet with a 500 px
     * peek, creates or reloads the navigation bottom sheet, and wires the stop button.
     */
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
            topSheetBehavior.setPeekHeight(500);
            topSheetBehavior.setHideable(false);
            topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);

            // The sheet is created once and reloaded on later calls, until stop sets it back to
            // null.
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

            // Stop tracks the tap, clears stop mode, restores the buttons, pops the navigation
            // activity, removes the bottom sheet and drops it, so the next start creates a new
            // one.
            iv_stop_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The static mMixpanel must be set before this handler runs.
                        props = new JSONObject();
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
        // Only the mute toggle is handled: the tap is tracked, and the choice is applied and
        // saved.
        if (buttonView.getId() == R.id.tb_map_mute_voice) {
            try {
                props = new JSONObject();
                props.put("Button_Nav_MuteSpeaker", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mMixpanel.track("Navigation Screen", props);
            buttonMuteVoiceTasks(isChecked);
        }
    }


    public void invokeRouteSearchResultInterface(Place place) {
        dispatchSelectedLocation(place, mWayPointTag);
    }


    // Render new Map Style By checking current Map is Satellite or not
    @Override
    public void mapType(int id) {
        AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveMapType(String.valueOf(id));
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

    /**
     * For logged-in users, adds the favourites from the database, plus the places tagged home and
     * office, to the favourite layer. Existing markers are not removed here; callers that replace
     * the set clear the layer first.
     */
    public void initFavouriteMarkerData() {
        if (!AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
            return;
        }
        ArrayList<Place> favoritePlaces = new ArrayList<>();
        ArrayList<Place> favoritePlaces_ = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0, true);
        if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home)) != null)
            favoritePlaces_.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home)));
        if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office)) != null)
            favoritePlaces_.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office)));


        tangramLayerFavouriteMarker.addFavouriteMarkers(favoritePlaces_);
    }

    @Override
    public void onClick(View view) {
        int sdk = Build.VERSION.SDK_INT;
        switch (view.getId()) {

            // Search bar: tracks the tap, clears the route endpoints, opens the search fragment,
            // runs a fixed route query, and sets droppinshow so the next map tap closes through
            // iv_cross.
            case R.id.LL_searchbar:
                try {
                    props = new JSONObject();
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

            // Compass: rotates to north at once (duration 0).
            case R.id.iv_map_compass:
                if (mMapView != null && isMapReady)
                    onMapRotate(0, mapController.getCameraPosition(), 0);
                break;

            case R.id.iv_menu:
                MyApplication.sendActionEvent("Button_Sidemenu","Button_Sidemenu");
                getActivityMainFromContext().getDrawerLayout().openDrawer(GravityCompat.START);
                try {
                    props = new JSONObject();
                    props.put("Landing_Button_Hamburger", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);

                break;

            // Close hides the keyboard, resets the button and restores the bottom buttons with a
            // bottom margin of 10. It clears pending stop state only when no user activity is
            // stacked, removes pins and search results, shows the controls, and eases to zoom 15,
            // tilt 0 and rotation 0 at the current centre over 1 s. It then handles the search and
            // drop-pin flows below.
            case R.id.iv_cross:
                CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), drop_edittext_label, true);
                updateButtonCurrentLocationState(getString(R.string.button_current_location_state_normal));
                layout_bottom_view_.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams()).setMargins(0, 0, 35,
                        10);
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
                try {
                    UserActivityNavigator mUserActivityNavigator = ActivityMain.mUserActivityNavigator;
                    if (mUserActivityNavigator != null && mUserActivityNavigator.getLastUserActivity() instanceof UserFragmentActivity && ((UserFragmentActivity)ActivityMain.mUserActivityNavigator.getLastUserActivity())
                            .getFragmentTag().equals(FragmentSearch.TAG))
                    {
                        // Returning to search with home_work set runs getBundle, onResume and
                        // onMapReady again directly, which rebuilds the layers and managers on the
                        // same controller.
                        if (AppConstants.home_work)
                        {
                            getBundle();
                            onResume();
                            onMapReady(mapController);
                        }
                    }

                    // A drop pin opened from search reopens search and returns before the flag
                    // reset at the end; any other drop-pin type is popped.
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
                            return;
                        } else {
                            ActivityMain.popUserActivity();
                        }

                    }
                } catch (Exception e)
                {

                }

                // Resets the sheet flags, so the next map tap may build a new sheet.
                hideAndShowBottomBehaviour();
                showdroppin = false;
                droppinshow = false;
                comefromanotherfragment = false;
                AppConstants.home_work = false;
                break;

            // Layers opens the map layer sheet with this fragment as its callback and swaps the
            // menu for the close button.
            case R.id.iv_map_layer_icon:
                try {
                    props = new JSONObject();
                    props.put("Landing_Button_MapMode", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);
                MyApplication.sendActionEvent("Button_Maplayers","Button_Maplayers");
                bottomSheetMapLayer = new BottomSheetDialogFragmentMapLayer(this);
                bottomSheetMapLayer.show(getActivity().getSupportFragmentManager(),
                        "ModalBottomSheet");
                iv_cross.setVisibility(View.VISIBLE);
                iv_menu_icon.setVisibility(View.GONE);
                break;

            // Saved places hides the bottom bar, clears the route endpoints and opens the
            // favourites list.
            case R.id.iv_nav:
                try {
                    props = new JSONObject();
                    props.put("Landing_Button_Saved", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);
                ActivityMain.hideBottomBar();
                MyApplication.sendActionEvent("Button_Direction","Button_Direction");
                AppConstants.mPlaceFrom = null;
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

            // On API 23 and above, a missing location permission is requested and the tap ends
            // there; otherwise, once the map is ready, the tap advances the state cycle.
            case R.id.fab_map_current_location:
                fabMapCurrentLocation.setImageResource(R.drawable.ic_icon_current_loc);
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

            // Same as the location button, plus tracking and the filled icon.
            case R.id.fab_map_navigate:
                try {
                    props = new JSONObject();
                    props.put("Landing_Button_Locateme", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Landing Screen", props);
                fabMapNavigate.setImageResource(R.drawable.ic_locate_me_new);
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

            // Pause stops the recording, which is kept only when long enough.
            case R.id.fab_map_route_pause:
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                stopRouteRecording();
                break;

            // Resume: during GPS navigation it locks the marker again, resyncs the slider and
            // clears the gesture flag, then applies the Navigation state.
            case R.id.fab_map_resume:
                if (mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                    TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController, requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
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

            // Zoom in or out by one level over 500 ms, keeping position, tilt and rotation.
            case R.id.iv_map_zoom_in:
                if (isMapReady) {
                    MyApplication.sendActionEvent("Button_Zoomin","Button_Zoomin");
                    MyApplication.sendActionEvent("Map Zoom In Button", "View Button Click");
                    CameraPosition position = mapController.getCameraPosition();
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
                            if(ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager().getBottomSheetState()==BottomSheetBehavior.STATE_HIDDEN)
                                ActivityMain.getUserActivityNavigator().getBottomSheetSearchResultsListManager().setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                }
                break;

            // Confirms a missing place at the camera centre: hides its views and drops the pin
            // there.
            case R.id.btn_addmissingplace_next:
                showHideAddMissingPlaceViews(false);
                LngLat lngLat = mapController.getCameraPosition().getPosition();
                Location location = new Location("");
                location.setLatitude(lngLat.latitude);
                location.setLongitude(lngLat.longitude);
                mapDropPinManager.performDroppedPinTasks(location, true);
                break;

            // The 1000 ms debounce is shared with other buttons through
            // ActivityMain.mLastClickTime. Permission and GPS prompts do not stop the flow:
            // logged-in users get the CNG activity pushed, and others get the sign-in dialog.
            case R.id.fab_map_cng_pak:
                MyApplication.sendActionEvent("CnGPak feature clicked","CnG_Feature");
                if (SystemClock.elapsedRealtime() - ActivityMain.mLastClickTime < 1000) {
                    return;
                }

                ActivityMain.mLastClickTime = SystemClock.elapsedRealtime();

                if (!PermissionUtils.isLocationPermissionGranted(requireActivity())) {
                    PermissionUtils.requestLocationPermission(requireActivity());
                } else if (!HardwareUtils.isGPSProviderEnabled(requireContext())) {
                    ((ActivityMain) requireContext()).checkLocationSettings();
                }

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
            // Within 100 m of the current location the helper starts. With a location farther
            // away, an alert explains the restriction. With no location the helper starts anyway.
            case R.id.btn_cngpak_next:
                if (LocationService.mLocation != null && isValidPointForCNG(LocationService.mLocation)){
                    startCNGPAkActivity();
                }else if(LocationService.mLocation != null)
                    DialogUtils.createAlertDialog(requireActivity(), 0, "", getString(R.string.str_cng_loc_restriction), true, true,
                            new String[]{getString(R.string.ok)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Rebuilds the views and button state for the new configuration, then lays out the markers,
     * button anchors and the sheet that matches the top activity again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        initViews(getView(), configuration);
        restoreCurrentLocationButtonState();
        if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserFragmentActivity && ActivityMain.getUserActivityNavigator().getCount() == 1){}
        // On the CNG results list or the turn-by-turn screen the CNG button is hidden.
        if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapCngResultListActivity ||
                ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
            showHideCNGPakButton(false);
            showHideFABNavigation(false);
        }

        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mapController != null) {
                    // Markers are rebuilt for the new surface size.
                    mapController.rebuildAllMarker();
                }
                adjustMapButtons(false);
                if (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
                    mapTurnByTurnNavigationManager.adjustTurnSliderPagerPosition(false);
                    TangramMapViewUtils.enableTBTNavigationMarkerLocking(mapController, true, false);
                } else if (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapRoutingOverviewActivity.class)) {
                    mapRouteOverviewManager.setBottomSheetHeaderLayoutHeight(requireContext().getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height));
                } else if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultDetailActivity) {
                    setBottomSheetForConfig(configuration);
                    // A dropped pin whose type is drop_pin is shown again in the detail sheet.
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
        // Saved for inflateMapButtons and for the managers built later.
        this.mInflater = inflater;
        this.container = container;
        // Pan mode while the view is built; onViewCreated switches to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mMixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN",false);
        return inflater.inflate(R.layout.fragment_map, container, false);
    }


    /**
     * Destroys the map view and drop-pin manager, unregisters the network receiver, clears the
     * street view listeners and resets the static zoom flag, so a later instance zooms to the
     * current location again. An exception skips the remaining steps.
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

            isZoomedOnCurrentLocation = false;
        } catch (Exception ex) {
        }
    }

    /**
     * Stops sensor updates, releases the image picker, closes dialogs, drops the pin layer, clears
     * the location listener and ends the navigation GPS connection.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        HImagePicker.getInstance().onDestroy();
        dismissDialogIftarDetails();
        if (mTangramLayerMarker != null) {
            mTangramLayerMarker = null;
        }

        if (mapTurnByTurnNavigationManager != null && mapTurnByTurnNavigationManager.progressDialog != null && mapTurnByTurnNavigationManager.progressDialog.isShowing()) {
            mapTurnByTurnNavigationManager.progressDialog.dismiss();
        }
        ClassILocationUpdates.getInstance().setListener(null);

        if (mapTurnByTurnNavigationManager != null) {
            mapTurnByTurnNavigationManager.setGoogleApiClientConnectionGPSNavigation(false);

        }
    }

    /**
     * Clears two host callbacks; the waypoint callback is kept.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        iMapNavigation = null;
        iMapDropPin = null;
    }

    /**
     * Adds the place to the list, creating the list on first use, and draws one marker.
     */
    @Override
    public void onFavouriteAdded(Place objectPlaceToBeAdd) {
        if (favouritePlacesList == null) {
            favouritePlacesList = new ArrayList<>();
        }
        favouritePlacesList.add(objectPlaceToBeAdd);
        tangramLayerFavouriteMarker.addFavouriteMarker(objectPlaceToBeAdd);
    }


    /**
     * Finds the first favourite with the same type, ignoring case, and the same coordinates
     * truncated to six decimals, renames it, then redraws all markers. Truncation makes 31.5204569
     * and 31.5204561 both "31.520456". favouritePlacesList must already exist.
     */
    @Override
    public void onFavouriteLabelUpdate(Place objectPlaceToBeUpdate) {

        DecimalFormat decimalFormat = new DecimalFormat("#0.000000");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String stringObjectPlaceLat = decimalFormat.format(objectPlaceToBeUpdate.getY());
        String stringObjectPlaceLong = decimalFormat.format(objectPlaceToBeUpdate.getX());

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
        tangramLayerFavouriteMarker.removeAllMarkerFromLayer();
        tangramLayerFavouriteMarker.addFavouriteMarkers(favouritePlacesList);
    }

    /**
     * Removes the first favourite matching the type and six-decimal coordinates. If any remain,
     * the list is reloaded from the database; the layer is then cleared and the favourites
     * redrawn.
     */
    @Override
    public void onFavouriteRemoved(Place objectPlaceToBeRemove) {

        DecimalFormat decimalFormat = new DecimalFormat("#0.000000");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String stringObjectPlaceLat = decimalFormat.format(objectPlaceToBeRemove.getY());
        String stringObjectPlaceLong = decimalFormat.format(objectPlaceToBeRemove.getX());
        if (favouritePlacesList == null) {
            favouritePlacesList = new ArrayList<>();
        }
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
        }
        tangramLayerFavouriteMarker.removeAllMarkerFromLayer();
        initFavouriteMarkerData();
    }

    /**
     * Soft (false) remembers the street view switch and turns it off; hard (true) restores the
     * remembered value when it differs.
     */
    public void onForceSwitchingStreetVision(boolean hard) {
        if (hard) {
            if (ActivityMain.getSwitchStreetView().isChecked() != AppPreferences.getInstance(requireContext()).getStreetViewActivityBeforeForceSwitchOff()) {
                ActivityMain.getSwitchStreetView().setChecked(AppPreferences.getInstance(requireContext()).getStreetViewActivityBeforeForceSwitchOff());
            }
        } else {
            AppPreferences.getInstance(requireContext()).setStreetViewActivityBeforeForceSwitchOff(ActivityMain.getSwitchStreetView().isChecked());
            if (ActivityMain.getSwitchStreetView().isChecked()) {
                ActivityMain.getSwitchStreetView().setChecked(false);
            }
        }
    }

    /**
     * Ignored before the map is ready. Otherwise it clears the layer and adds the list when it is
     * not empty.
     */
    public void onIftarPointsDataUpdate(ArrayList<IftarPoint> alIftarPoints) {

        if (tangramLayerIftarPoints == null) {
            return;
        }

        removeLayerIftarPoints();

        if (alIftarPoints.size() > 0) {
            tangramLayerIftarPoints.addSegmentList(alIftarPoints);
        }
    }

    /**
     * Same as onIftarPointsDataUpdate, for live traffic segments.
     */
    public void onLiveTrafficDataUpdate(ArrayList<LiveTrafficSegment> alLiveTrafficSegments) {

        if (tangramLayerLiveTraffic == null) {
            return;
        }

        removeLayerLiveTraffic();

        if (alLiveTrafficSegments.size() > 0) {
            tangramLayerLiveTraffic.addSegmentList(alLiveTrafficSegments);
        }
    }

    /**
     * Before the map is ready nothing happens. Otherwise the typical traffic layer is updated, and
     * turning live traffic off also clears its segments.
     */
    public void onLiveTrafficStatusChanged(boolean isLiveTrafficEnabled, boolean isTypicalTrafficPreferred) {

        if (tangramLayerLiveTraffic == null) {
            return;
        }

        if (ActivityMain.getUserActivityNavigator() != null) {
            Fragment fragment = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(TAG);
            if (fragment != null && fragment instanceof FragmentMap) {
                ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getLiveTrafficManager().showHideTypicalTrafficLayer(((FragmentMap) fragment).getMapController(), isLiveTrafficEnabled, isTypicalTrafficPreferred);
            }
        }

        if (!isLiveTrafficEnabled) {
            removeLayerLiveTraffic();
        }
    }

    /**
     * Hides the turn slider. It needs the turn-by-turn manager, which exists once initMapData has
     * run.
     */
    @Override
    public void onLoadRouteOverviewControls() {

        mapTurnByTurnNavigationManager.rlNavigationTurnsSliderLayout.setVisibility(View.GONE);

    }

    @Override
    public void onLoadSearchControls(boolean isResultShown) {
        mapTurnByTurnNavigationManager.rlNavigationTurnsSliderLayout.setVisibility(View.GONE);

    }

    /**
     * Reports the location and fetches weather. Then, when not in route overview or turn-by-turn
     * and not navigating, it restores the saved view on the first update, falls back to the
     * location when no bounds were saved, and redraws the marker, following it if the button asks
     * to.
     */
    @Override
    public void onLocationUpdate(Location location) {
        DeviceInfoUpdateManager.getInstance(getContext()).updateDeviceLocation(location);
        if (weatherTaskHandler != null && location != null)
            weatherTaskHandler.performFetchWeatherDataTask(location);
        if (mapController != null && ActivityMain.getUserActivityNavigator() != null) {
            BaseUserActivity objectLastActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
            if (objectLastActivity != null && !(objectLastActivity instanceof UserMapRoutingOverviewActivity) && !(objectLastActivity instanceof UserMapTBTNavigationOverviewActivity) && !mapTurnByTurnNavigationManager.isStartGPSNavigation()) {
                if (!isZoomedOnCurrentLocation) {
                    // With no saved bounds all four corners parse to 0, and the next call moves to
                    // the location instead.
                    zoomToPreviousState();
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

    /**
     * Keeps the controller and loads the scene with the user settings. It then measures the scale,
     * builds the layers and managers, runs pending deep links, shows a place passed in the
     * arguments, creates the pin layer and checks the user limit.
     */
    @Override
    public void onMapReady(final MapController mapController) {
        // Initializing MapController...
        this.mapController = mapController;
        // Weather needs the controller and the view, so it is created here rather than earlier.
        weatherTaskHandler = new WeatherTaskHandler(requireActivity(), requireView(), mapController);

        List<SceneUpdate> sceneUpdates = new ArrayList<>();

        try {
            sceneUpdates.addAll(loadSceneUpdatesForUserSettings());

            // Static popup layer, replaced at each map ready; the tap and shape listeners use it.
            MapRouteOverviewManager.layerMultiWayPopUpLayer = new TangramLayerMultiWayPopUpLayer(this.mapController);
            // Taps within 20 units of a feature still pick it.
            this.mapController.setPickRadius(20);

            sceneUpdates.add(setSDKVersion());
            sceneUpdates.addAll(setUrduLocaleForMap());

            // Loading scene...
            TangramMapViewUtils.loadSceneFileAsync(requireContext(), mapController, sceneUpdates);

            initMapScaleVarialbles(); // Loading scale...

            initMapData(this.mapController);

            // Upper tilt bound for gestures; the shove handler also eases tilt back to 1.
            mapController.setMaxTilt(75f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Performing pending activities (if there)...
        performPendingDeepLinkTask((getContext() != null), (this.mapController != null));

        try {
            // A place argument opens its detail sheet unless home_work is set; the catch skips
            // missing arguments.
            Place objPlace = getArguments().getParcelable("place");
            if (!AppConstants.home_work) {
                showSlidingPanelDetail(objPlace);
            }
        } catch (Exception e) {
        }

        // Created after initMapData, so code run during initMapData must not rely on this layer.
        mTangramLayerMarker = new TangramLayerMarker(this.mapController);

        AppConstants.IS_MAP_LOADING = false;
        // A saved limit flag shows the dialog at once; otherwise the server is asked.
        if (!AppPreferences.getInstance(getActivity()).getUserLimit()) {
            requestLimitUser();
        } else {
            showStopNavDialog(getActivity());
        }

    }

    /**
     * Rotation arrives in degrees. The compass gets the integer part and the camera gets radians,
     * so 90 becomes about 1.571, eased over the given duration, where 0 moves at once.
     */
    @Override
    public void onMapRotate(float rotation, CameraPosition cameraPosition, int durationNorthPolarModeAnimation) {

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

    /**
     * While the close button is visible, the bottom row stays hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }
        if (iv_cross.getVisibility() == View.VISIBLE) {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Only the navigation branch is limited to rotation-vector events; the tilt and compass
     * branches below run for any event.
     */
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
            // Ignores readings whose first three components have a length under 0.90.
            if (Math.sqrt(x * x + y * y + z * z) < 0.90) {
                return;
            }

            // During GPS navigation, unless the user moved the map, the camera turns to the
            // heading. The last known location must exist for the declination.
            if (getMapTurnByTurnNavigationManager() != null && getMapTurnByTurnNavigationManager().isStartGPSNavigation() && !MapTurnByTurnNavigationManager.isUserGestureToChangeState()) {
                SensorManager.getRotationMatrixFromVector(
                        rotationMatrix, event.values);

                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                mDeclination = new GeomagneticField((float) LocationService.mLocation.getLatitude(), (float) LocationService.mLocation.getLongitude(), (float) LocationService.mLocation.getAltitude(), System.currentTimeMillis());

                // Convert the heading (which is relative to magnetic north) to one that is
                // relative to true north, using the user's current location to compute this.
                float mHeading = ((float) (Math.toDegrees(orientation[0])
                        + mDeclination.getDeclination()) + 360) % 360;

                // Example: an azimuth of -30 degrees plus a declination of 2 gives (-28 + 360) %
                // 360 = 332 degrees, eased in as radians over 1800 ms.
                TangramMapViewUtils.setCameraPositionEased(mapController, new LngLat(mapController.getCameraPosition().longitude, mapController.getCameraPosition().latitude), mapController.getCameraPosition().getZoom(), mapController.getCameraPosition().tilt, (float) Math.toRadians(mHeading), 1800, null);
            }
        }
        try {
            // In the tilt state, the rounded first component, which is -1, 0 or 1, is used as the
            // rotation with tilt 0 and eased over 1500 ms.
            if (mapController != null && (currentLocationButtonStateType == CurrentLocationButtonStateType.eTilt) && (!TangramMapViewUtils.isCameraAnimationInProgress)) {

                    float value = Math.round(event.values[0]);
                    CameraPosition cameraPosition = mapController.getCameraPosition();

                    TangramMapViewUtils.setCameraPositionEased(mapController, cameraPosition.getPosition(), cameraPosition.getZoom(), 0f, value, 1500, null);


            } else if (mapController != null && currentLocationButtonStateType == CurrentLocationButtonStateType.eCompass && isRotate) {
                // In the compass state while isRotate is set, the map snaps to north and
                // resetRotateState is posted 1000 ms later; events before then post further
                // resets.
                if (mMapView != null && isMapReady) {
                    onMapRotate(0, mapController.getCameraPosition(), 0);
                }
                Handler handler = new Handler();
                handler.postDelayed(this::resetRotateState, 1000);
            }
        } catch (Exception e) {

        }
    }


    /**
     * A recording that is still active when the fragment stops is discarded.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (AppPreferences.getInstance(requireContext()).isRouteRecording()) {
            stopRouteRecordWithoutSaving();
        }
    }

    /**
     * Shows or hides the street view layer; turning it on also checks availability for the visible
     * area.
     */
    @Override
    public void onStreetViewCheckChanged(boolean selected) {
        showHideStreetViewLayer(selected);
        if (selected) {
            MyApplication.sendActionEvent("SideMenu StreetVision switch on", "Sidemenu_Item_Clicked");
            // Asks the server whether the area in view has street view; offline the switch goes off.
            StreetViewManager.getInstance(requireContext(), mapController).checkStreetViewAvailableInArea(new TangramBoundingBox(mMapView, mapController).getBoundingBoxForMapExtent());
        }
    }

    @Override
    public void onUpdateCurrentLocationButtonState(String state) {
        updateButtonCurrentLocationState(state);
    }

    /**
     * Clears stale data, switches the input mode, starts the map load, builds the views and
     * listeners, and registers for rotation-vector events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // clearing data if any...
            clearData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


        mMapView = (MapView) view.findViewById(R.id.map);
        // Map view configured + initialized...
        loadMap();

        // all basic views initialized and listeners set...
        initViews(view, getResources().getConfiguration());
        initListener();
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        // magnetometer holds the rotation vector sensor, whose events onSensorChanged reads.
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * isPin true moves the navigation marker. False moves the location dot and, in follow or tilt,
     * centres on the location over 750 ms. The argument flags then drive the pin flows, and
     * missing keys throw inside the try blocks and are skipped. Arguments are not cleared here, so
     * while FromSaved is "true" each update that reaches this method drops the pin and flies
     * again.
     */
    public void performCurrentLocationUpdateTasks(Location curLocation, boolean isPin) {

        Bundle args = getArguments();
        Place place = new Place();


        if (isPin) {

            updateCurrentLocationMarker(curLocation, true);

        } else {
            updateCurrentLocationMarker(curLocation, false);
            if (getButtonCurrentLocation().getTag().equals(requireContext().getString(R.string.button_current_location_state_follow)) || getButtonCurrentLocation().getTag().equals(requireContext().getString(R.string.button_current_location_state_tilt))) {
                LngLat curPosition = TangramMapViewUtils.getLngLatFromLocation(curLocation);

                CameraPosition cameraPosition = mapController.getCameraPosition();
                TangramMapViewUtils.setCameraPositionEased(this.mapController, curPosition, cameraPosition.getZoom(), cameraPosition.getTilt(), cameraPosition.getRotation(), 750, null);
            }
        }


        try {
            BaseUserActivity baseUserActivity = ActivityMain.mUserActivityNavigator.getLastUserActivity();

            // Search drop-pin flow: drops the pin at the current location.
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
            if (args.getString("FromSaved").equals("true")) {
                curLocation.setLatitude(curLocation.getLatitude());
                curLocation.setLongitude(curLocation.getLongitude());
                ivCNGPakDropPinSmall.setVisibility(View.GONE);
                droppinshow = true;
                // A place argument pins that place and flies to it, keeping zoom, tilt and
                // rotation. FromSavedPlace does the same; otherwise the pin goes to the current
                // location.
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

    /**
     * Fills the pin tag, coordinates, iscs "n" and created time, then calls
     * initPlaceObjectAndInflateBottomSheet with is_drop_pin true, passing longitude and latitude
     * as x and y.
     */
    public void performRemainingDroppinTasks(LngLat tappedPointLngLat, final Place place) {
        Place droppedPlace = place;
        droppedPlace.setFavoriteTypeTag("fav_pins"); // for adding droppin
        droppedPlace.setX(tappedPointLngLat.longitude);
        droppedPlace.setY(tappedPointLngLat.latitude);
        droppedPlace.setIscs("n");
        droppedPlace.setDateCreated(DateTimeUtils.getCurrentTimeStamp());


        // The nested call reaches the is_drop_pin branch only when no sheet is marked open. In the
        // offline tap path showdroppin is already true, so it closes through iv_cross instead.
        initPlaceObjectAndInflateBottomSheet((float) tappedPointLngLat.longitude, (float) tappedPointLngLat.latitude, mapController, false, null, true, droppedPlace);

    }

    /**
     * Fills the same fields and pans to the point over 300 ms; it does not build a sheet.
     */
    public void performRemainingDroppinTasksForLongPress(LngLat tappedPointLngLat, final Place place) {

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

    /**
     * Loads CNG places through the drop-pin manager.
     */
    public void performUserActivityCngResultTasks(ArrayList<Place> places) {
        mapDropPinManager.loadMapSearchResultsDataForSession(places);
    }

    /**
     * Search results are loaded only when no route overview is active.
     */
    public void performUserActivitySearchResultTasks(ArrayList<Place> places) {
        if (mapRouteOverviewManager.getmUserMapRoutingOverviewActivity() == null) {
            mapSearchManager.loadMapSearchResultsDataForSession(places);
        }
    }

    /**
     * A null location logs and returns. Otherwise a new pin layer replaces the old reference, the
     * pin is added, and the camera eases to zoom 15 over 1000 ms.
     */
    public void performUserMapLocationActivityTasks(Location location) {

        if (location == null) {
            CommonUtilities.log_e(TAG, "::performUserMapLocationActivityTasks(): Location is null");
            return;
        }

        if (mapController != null) {

            mTangramLayerMarker = new TangramLayerMarker(mapController);

            // Set center at lat long position
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            mTangramLayerMarker.addPinMarker(center);

            CameraPosition position = mapController.getCameraPosition();
            TangramMapViewUtils.setCameraPositionEased(mapController, center, 15.0f,
                    position.getTilt(), position.getRotation(), 1000, null);
        }
    }

    /**
     * Same as performUserMapLocationActivityTasks for a ready coordinate, without a null check on
     * it.
     */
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
            if (tangramLayerNavigationMarker != null) {
                tangramLayerNavigationMarker.removeNavigationMarker();
            }
        }
    }

    /**
     * Sets the search flag, hides the bottom bar and opens the search fragment with recent
     * searches.
     */
    public void searchMenuClicked() {

        AppConstants.searchMenuClicked = true;
        ActivityMain.hideBottomBar();

        Fragment fragment = new FragmentSearch();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_search_recent");
        fragment.setArguments(bundle);

        ActivityMain.addUserFragmentActivity(fragment, FragmentSearch.class.getSimpleName());
    }

    /**
     * Binds only the edit and tick buttons for the given place. Both read splitStartTime from the
     * last split name, which may belong to an earlier place.
     */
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
                        drop_edittext_label.setText(splitStartTime[0].trim());
                    } else {
                        drop_edittext_label.setText(mPlace.getName());
                    }
                    drop_edittext_label.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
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
                        if (splitStartTime != null) {
                            mPlace.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                        } else {
                            mPlace.setName(drop_edittext_label.getText().toString());
                        }
                        mPlace.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        mPlace.setIsFavourite(true);
                        MyApplication
                                .getInstance().getDatabaseHandler()
                                .updateFavouriteLabel(mPlace, DateTimeUtils.getCurrentTimeStamp());


                        FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator()
                                .getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);

                        if (fragment != null) {
                            fragment.onFavouriteLabelUpdate(mPlace);
                        }

                        favoriteCheckedTasks(mPlace);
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
    }





    public void setDropPinPlace(Place mDroppinPlace) {
        this.droppinPlace = mDroppinPlace;
    }

    /**
     * Moves the camera for a state; Navigation and Default jump, and the other states ease over
     * getEasedValue.
     */
    public void setMapState(Location location, MapState state) {

        if (mapController == null || location == null) {
            zoomOnCenterPakLocation();
            return;
        }

        // Navigation hides resume and fit-screen, locks the marker for the orientation, and jumps
        // to zoom 18 and tilt 0.85, keeping the rotation.
        if (state == MapState.Navigation) {
            fabMapResumeNavigation.hide();
            rl_fit_screen.setVisibility(View.GONE);
            // The orientation decides how the navigation marker is locked.
            boolean isLandscapeMode = requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController, isLandscapeMode);
            CameraPosition position = mapController.getCameraPosition();
            TangramMapViewUtils.setCameraPosition(mapController, TangramMapViewUtils
                    .getLngLatFromLocation(location), ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_NAVIGATION, TILT_LEVEL_CURRENT_LOCATOR_MARKER_NAVIGATION, position.getRotation(), null);
            zoomToCurrentLocationIfNotAlready();
        } else if (state == MapState.Normal) {
            // Normal: zoom 15, current tilt, rotation 0.
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            TangramMapViewUtils.setCameraPositionEased(mapController, center, ZOOM_LEVEL_CURRENT_LOCATOR_MARKER,
                    mapController.getTilt(), 0.0f, getEasedValue(), null);
        } else if (state == MapState.Follow) {
            // Follow: zoom 15, tilt 0, current rotation.
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            TangramMapViewUtils.setCameraPositionEased(mapController, center, ZOOM_LEVEL_CURRENT_LOCATOR_MARKER,
                    0, mapController.getRotation(), getEasedValue(), null);
            zoomToCurrentLocationIfNotAlready();
        } else if (state == MapState.Tilt) {
            // Tilt: zoom 17, tilt 0, current rotation.
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            TangramMapViewUtils.setCameraPositionEased(mapController, center, ZOOM_LEVEL_CURRENT_LOCATOR_MARKER_TILT,
                    0, mapController.getRotation(), getEasedValue(), null);
        } else if (state == MapState.Default) {


            // Default: jumps to zoom 15, keeping tilt and rotation.
            LngLat center = TangramMapViewUtils.getLngLatFromLocation(location);
            CameraPosition position = mapController.getCameraPosition();
            TangramMapViewUtils.setCameraPosition(mapController, center, ZOOM_LEVEL_CURRENT_LOCATOR_MARKER, position
                    .getTilt(), position.getRotation(), null);
        } else if (state == MapState.Compass) {
            // Compass: rotates to north at once.
            if (mMapView != null && isMapReady) {
                onMapRotate(0.0f, mapController.getCameraPosition(), 0);
            }
        }

    }

    /**
     * POIs with a feature key other than "-1" are shared as POIs, and everything else as a dropped
     * pin.
     */
    public void shareDroppin(Place mPlace) {

        if (mPlace.getType().equalsIgnoreCase("poi") && !mPlace.getFKey().equalsIgnoreCase("-1"))
            IntentUtils.sharePoi(getActivity(), mPlace);
        else
            IntentUtils.shareDroppedPin(getActivity(), mPlace);
    }

    /**
     * Sets the text and visibility and remembers the flag for initViews. Tapping the bar opens the
     * location settings with request code 1.
     */
    public void showAlertBar(String aMessage, boolean aShow) {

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

        tvAlertLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQ_CODE_LOCATION_SETTINGS);
            }
        });
    }

    /**
     * Works on the registered map fragment. Showing puts the location button above the bottom
     * card, right-aligned in portrait. Hiding puts it at the bottom right with a bottom margin
     * from the dimen, hides the card and forgets the dropped pin.
     */
    public void showBottomView(boolean show) {

        FragmentMap fragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragment != null) {
            if (show) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_view);
                if(getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fragment.fabMapCurrentLocation.setLayoutParams(lp);
                fragment.getBottomViewLayout().setVisibility(View.VISIBLE);
            } else {

                // The dimen is turned into dp with truncation and back into px, so at density 2.0
                // a 121 px dimen gives 60 dp and then 120 px.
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
                fragment.setDropPinPlace(null);
            }
        }
    }


    /**
     * Shows a saved favourite in the pin sheet. It loads the place as a search result, shows the
     * sheet unless comefromanotherfragment is set, splits a "label/place" name, shows the
     * coordinates, and binds the buttons for this place.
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

        if (place == null)
            return;

        try {
            LngLat placeLngLat = new LngLat();
            // a favourite's name is stored as "label/place name"
            if (place.getName().contains("/")) {
                splitStartTime = place.getName().split("/");
                drop_edit_label.setText(splitStartTime[0].trim());
                tv_drop_pin_poi_name.setText(splitStartTime[1].trim());
            } else drop_edit_label.setText(place.getName());

            fav_icon_fill.setVisibility(View.VISIBLE);
            fav_icon.setVisibility(View.GONE);
            placeLngLat.longitude = place.getX();
            placeLngLat.latitude = place.getY();

            mTangramLayerMarker.removeAllMarkersFromLayer();

            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(placeLngLat.latitude) + " , " +
                    new DecimalFormat("##.#####").format(placeLngLat.longitude));
            layout_bottom_view_.setVisibility(View.GONE);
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

                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.show();
                        return;
                    } else {
                        if (splitStartTime != null)
                            drop_edittext_label.setText(splitStartTime[0].trim());
                        else
                            drop_edittext_label.setText(place.getName());
                        drop_edittext_label.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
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
                        if (drop_edit_label.getText().toString().
                                equalsIgnoreCase("Dropped pin")) {
                            CommonUtilities.toastShort(getActivity(), "Please change label");
                            return;
                        }
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        if (splitStartTime != null) {
                            place.setName(drop_edittext_label.getText().toString() + "/" + splitStartTime[1].trim());
                        } else
                            place.setName(drop_edittext_label.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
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
     * Shows a place from a deep link as an unsaved pin: label "Dropped Pin", the place name below,
     * favourite off. Directions also sets comefromanotherfragment.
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
            LngLat placeLngLat = new LngLat();

            drop_edit_label.setText("Dropped Pin");
            tv_drop_pin_poi_name.setText(place.getName());

            fav_icon_fill.setVisibility(View.GONE);
            fav_icon.setVisibility(View.VISIBLE);
            placeLngLat.longitude = place.getX();
            placeLngLat.latitude = place.getY();
            if (mTangramLayerMarker!=null)
            mTangramLayerMarker.removeAllMarkersFromLayer();

            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(placeLngLat.latitude) + " , " +
                    new DecimalFormat("##.#####").format(placeLngLat.longitude));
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
                        place.setName(drop_edittext_label.getText().toString() + "/" + tv_drop_pin_poi_name.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
                        // An empty type makes favoriteCheckedTasks log a dropped-pin timeline
                        // entry and sync the place as home/work.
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


    /**
     * true hides the confirm button and the search box and marks the window active. false clears
     * the flag, hides the small pin, animates the place pin out and hides the confirm button.
     */
    public void showHideAddMissingPlaceViews(boolean bShow) {
            if(bShow){
                btnAddMissingPlaceConfirm.setVisibility(View.GONE);
                actv_map_drop_pin_search.setVisibility(View.GONE);

                isAddMissingPlaceWindowActive = true;
            }else{
                isAddMissingPlaceWindowActive = false;

                ivCNGPakDropPinSmall.setVisibility(View.GONE);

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
     * true hides the CNG button, shows the pick images and the next button, and marks the window
     * active. false hides them and clears the flag. The navigate button is shown in both cases.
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

    /**
     * true removes the location button from the layout; false hides it but keeps its space.
     */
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
     * Shows the loading card with the label and hides the CNG button, or hides the card;
     * isLoadingPerformed reports the flag.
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

    public void showHideViewListButton(boolean show) {
        if (show) {
            fabList.setVisibility(View.GONE);
        } else {
            fabList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the scale except during turn-by-turn overview.
     */
    public void showMapScale() {
        if (containerMapScale != null) {
            if (!ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserMapTBTNavigationOverviewActivity.class)) {
                containerMapScale.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Without a connection nothing opens; otherwise the navigation fragment starts with the place
     * as its destination.
     */
    public void showRouteOverview(Place place) {
        if (!ConnectionUtils.isInternetConnectionAvailable(getActivity(), true)) {
            return;
        }
        FragmentNavigation fragN = new FragmentNavigation();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_navigation_from_search_list_item");
        bundle.putParcelable("key_navigation_to_object", place);
        fragN.setArguments(bundle);
        ActivityMain.addUserFragmentActivity(fragN, FragmentNavigation.class.getSimpleName());
    }

    /**
     * Shows a searched place in the pin sheet. It requests travel time, loads the place as a
     * search result, sets labels for home, office or other places, and binds the buttons. The time
     * label shows except for roads.
     */
    public void showScale(Place place) {
        fetchDistanceMatrixFromServer(String.valueOf(place.getY()), String.valueOf(place.getX()));

        // Show the place details
        ArrayList<Place> tempList = new ArrayList<>();
        tempList.add(place);
        performUserActivitySearchResultTasks(tempList);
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

        try {
            place.getType().equalsIgnoreCase("poi");
            LngLat lngLat = new LngLat();
            // home and office places get their own label and no favourite toggle
            if (place.getSubCategoryName().equalsIgnoreCase("home") || place.getSubCategoryName().equalsIgnoreCase("office")) {
                // Home and office subcategories, in any letter case, get a Work or Home label, the
                // name plus address, and no favourite icons.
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
            tv_drop_pin_poi_latlng.setText(new DecimalFormat("##.#####").format(lngLat.latitude) + " , " + new DecimalFormat("##.#####").format(lngLat.longitude));
            btn_drop_poi_details.setVisibility(View.GONE);
            layout_bottom_view_.setVisibility(View.GONE);
            drop_edit_label_new.setVisibility(View.VISIBLE);
            droppinshow = true;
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
                    mTangramLayerMarker.removeAllMarkersFromLayer();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    topSheetBehavior1.setPeekHeight(0);
                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                    iv_cross.setVisibility(View.GONE);
                    drop_pin_layout.setVisibility(View.GONE);
                    showRouteOverview(place);
                    droppinshow = true;
                    comefromanotherfragment = true;
                }
            });

            // starting logic for making a place as favourite
            fav_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                        final Dialog dialog = new Signin_dialog(getActivity());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    } else {
                        if (drop_edittext_label.getText().toString().equalsIgnoreCase("")) {
                            drop_edittext_label.setText("Dropped pin");
                        }
                        fav_icon_fill.setVisibility(View.VISIBLE);
                        fav_icon.setVisibility(View.GONE);
                        // Saves "label/address text" with an empty type and the fav_pins tag.
                        place.setName(drop_edittext_label.getText().toString() + "/" + tv_drop_pin_poi_name.getText().toString());
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                        place.setIsFavourite(true);
                        place.setType("");
                        place.setFavoriteTypeTag("fav_pins");
                        MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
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

    /**
     * Remembers a POI in AppConstants.selectedPoi, pushes a collapsed detail sheet, raises the
     * bottom buttons with a bottom margin of 90, clears pins, and sets droppinshow so the next map
     * tap closes through iv_cross. Exceptions after the push are swallowed, including a null pin
     * layer before the map is ready.
     */
    public void showSlidingPanelDetail(Place selectedPlace) {

        if (selectedPlace == null) {
            return;
        }

        try {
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

    /**
     * Flips the host's live traffic switch.
     */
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

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    List<RecordedRouteData> routeData =
                            databaseHandler.getRecorderRouteData(preferences.getNewRouteName());

                    // getDistance returns dot-separated text such as "0.75", so parseFloat reads
                    // it in any locale.
                    float distanceInFloat = Float.parseFloat(getDistance(routeData));
                    if (distanceInFloat >= 0.5) {

                        Location location = new Location("");
                        // The last recorded point is the one sent for a place name.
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


        ActivityMain.getUserActivityNavigator().popUserActivity();
    }

    /**
     * Does nothing before the map is ready. During navigation the marker follows the current
     * segment and, when not stuck to it, rotates to 360 minus the bearing, so a bearing of 90
     * gives 270 degrees, eased over 0.5 s. The compass follows when marker locking is on.
     * Otherwise the navigation marker is removed and the location dot drawn.
     */
    public void updateCurrentLocationMarker(Location location, boolean isNavigationOngoing) {
        if (mapController == null) {
            return; // Map not ready yet
        }

        if (isNavigationOngoing) {
            if (tangramLayerNavigationMarker == null || location == null) {
                CommonUtilities.log_e(TAG, "::updateNavigationMarker: param or instance is null");
                return;
            }

            if (mapTurnByTurnNavigationManager != null) {
                TPLRouteDirection segment = mapTurnByTurnNavigationManager.getCurrentMarkerSegment();
                if (segment != null) {
                    boolean isSticky = mapTurnByTurnNavigationManager.shouldNavigationMarkerStickToSegment(location);

                    tangramLayerNavigationMarker.updateNavigationMarkerForSmoothAnimation(location, segment, isSticky);
                    if (!isSticky) {
                        tangramLayerNavigationMarker.getNavigationMarker().setRotationEased(Math.toRadians(360 - location.getBearing()), 0.5f,
                                MapController.EaseType.LINEAR.ordinal());
                    }
                } else {
                    tangramLayerNavigationMarker.updateNavigationMarker(location);
                }

                if (isMarkerLockingEnabled) {
                    double compassRotation = mapController.markerGetRotation(tangramLayerNavigationMarker.getNavigationMarkerId());
                    setCompassOrientation((int) (float) Math.toDegrees(compassRotation));
                }
            }
        } else {
            tangramLayerNavigationMarker.removeNavigationMarker();

            LngLat lngLat = TangramMapViewUtils.getLngLatFromLocation(location);
            if (lngLat != null) {
                tangramLayerMarkerLocator.addCurrentLocationMarker(lngLat);
            }
        }
    }

    /**
     * Keeps the satellite view when asked to respect it. A blank style is read from the default
     * preferences, "10" by default, and codes 10 to 14 load vibrant, walkabout, night, day and
     * dark; other codes load nothing.
     */
    public void updateMapStyleByCheckingSatellite(boolean shouldRespectSatelliteView, String newStyle) {
        if (shouldRespectSatelliteView && requireContext() instanceof ActivityMain) {
            ActivityMain activityMain = (ActivityMain) requireContext();
            if (ActivityMain.getSwitchSatelliteView().isChecked()) return;
        }

        if (!StringUtils.isValidString(newStyle)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            newStyle = sharedPreferences.getString(requireContext().getString(R.string.key_map_style_setting), "10");
        }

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

    /**
     * Sets the spacer's height in pixels, at full width.
     */
    public void updateTransparentToolbarViewSize(int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rlToolBarSizedTransparentView.setLayoutParams(params);
    }

    /**
     * Jumps to the fixed coordinates below at zoom 4.75, keeping tilt and rotation. setMapState
     * uses it when there is no location or map.
     */
    public void zoomOnCenterPakLocation() {
        Location location = new Location("Center Pakistan");
        location.setLatitude(30.3753);
        location.setLongitude(69.9551);
        LngLat lngLat = TangramMapViewUtils.getLngLatFromLocation(location);

        CameraPosition position = mapController.getCameraPosition();
        TangramMapViewUtils.setCameraPosition(mapController, lngLat, 4.75f, position.getTilt(), position.getRotation(), null);
    }

    /**
     * Zooms to the current location once. The flag is set only when a location exists, so a call
     * without one falls back to the fixed view and tries again next time. In drop-pin mode with a
     * location, the pin is also dropped there.
     */
    public void zoomToCurrentLocationIfNotAlready() {
        if (!isZoomedOnCurrentLocation) {
            setMapState(LocationService.mLocation, MapState.Default);

            if (LocationService.mLocation != null)
                isZoomedOnCurrentLocation = true;
        }

        if (mapDropPinManager != null) {
            // With the drop-pin activity on top, a pin is dropped at the current fix, if there is
            // one yet.
            if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserDropPinActivity && LocationService.mLocation != null) {
                Location pressedLocation = new Location("Pressed Location");
                pressedLocation.setLatitude(LocationService.mLocation.getLatitude());
                pressedLocation.setLongitude(LocationService.mLocation.getLongitude());

                mapDropPinManager.performDroppedPinTasks(pressedLocation, true);
            }
        }
    }

    /**
     * Fits the camera to the four saved corner points. They are stored as text, and a non-numeric
     * value throws NumberFormatException.
     */
    public void zoomToPreviousState() {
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

    /**
     * Jumps to the place at zoom 18, keeping tilt and rotation; before the map is ready nothing
     * moves.
     */
    public void zoomtoLocation(Place myPlace) {
        LngLat lngLat = new LngLat(myPlace.getX(), myPlace.getY());

        if (mapController != null) {
            CameraPosition position = mapController.getCameraPosition();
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

    /**
     * Accuracy changes are not used; onSensorChanged filters weak readings itself.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
