package com.miratix.tplmaps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.telvino.Bounds;
import com.telvino.MapController;
import com.telvino.SceneUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.BroadcastActionConstants;
import lordario.constants.GoogleAnalyticsConstants;
import lordario.constants.JobSchedulerConstants;
import lordario.constants.KeyValueConstants;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.VehicleInsightSheetDialog;
import lordario.helper.AddStopHelper;
import lordario.helper.EmailVerificationHelper;
import lordario.interfaces.ClassILiveTraffic;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ClassIProfileUpdate;
import lordario.interfaces.ClassIRequestPermission;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapRecordRoute;
import lordario.interfaces.ISearch;
import lordario.interfaces.ISearchRouteWayPoint;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.libPackages.tangram.constants.TangramMapConstants;
import lordario.libPackages.tangram.layers.TangramLayerRecordRoute;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.ApplicationUpdateManager;
import lordario.managers.BroadcastReceiverManager;
import lordario.managers.DeviceInfoUpdateManager;
import lordario.managers.LiveTrafficManager;
import lordario.managers.MyActivityManager;
import lordario.managers.NotificationManager;
import lordario.managers.RecordedRouteManager;
import lordario.managers.SearchManager;
import lordario.managers.StreetViewManager;
import lordario.managers.ToolbarManager;
import lordario.managers.UpdateMapResourcesManager;
import lordario.managers.UserServerLoginSessionManager;
import lordario.modules.deeplink.DLManager;
import lordario.navigators.MyFragmentNavigator;
import lordario.navigators.UserActivityNavigator;
import lordario.preferences.AppPreferences;
import lordario.receiver.BroadcastReceiverNotification;
import lordario.services.AdNotifLocationService;
import lordario.services.LocationService;
import lordario.services.MyNetworkGCMTaskService;
import lordario.services.NetworkConnectivityChangeSchedulerAPI24;
import lordario.structures.app.LiveTrafficSegment;
import lordario.structures.app.Notification;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.BaseUserMapActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapLocationActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.LocationUtils;
import lordario.utils.PermissionUtils;
import lordario.utils.StringUtils;

/**
 * The main screen. It holds the map as the root of the user-activity stack (UserActivityNavigator
 * over MyFragmentNavigator), the three toolbars (ToolbarManager), the drawer with the map layer
 * switches and the screens that only it opens, the bottom bar, the search view and text to speech.
 * It feeds device locations to LocationService, takes deep links and notification intents, and
 * runs the start-up tasks of the app.
 */
public class ActivityMain extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        TextToSpeech.OnInitListener,
        IMapNavigation,
        IMapDropPin,
        IMapRecordRoute,
        ISearch,
        ISearchRouteWayPoint,
        ClassILiveTraffic.ILiveTrafficDataUpdate,
        ClassILiveTraffic.ILiveTrafficStatus,
        ClassILogin.ILogin,
        ClassIProfileUpdate.IProfileUpdate {

    /**
     * The simple class name, which MyActivityManager compares activities by.
     */
    public static final String TAG = ActivityMain.class.getSimpleName();

    /**
     * Request code of the location settings resolution started by checkLocationSettings.
     */
    private static final int REQUEST_CODE_CHECK_LOCATION_SETTINGS = 24464;
    /**
     * Request code of PermissionUtils.requestLocationPermission.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 9;
    /**
     * Request code of the HImagePicker pick and of the image crop.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 553;
    /**
     * The crop result is not handled here: onActivityResult passes it, with this same code, to the
     * fragment on top of the stack, and only while that fragment is still added.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 3301;
    /**
     * Request codes of ActivityStreetView and of ActivityAddReview (add, edit) started on this
     * activity.
     */
    private static final int REQUEST_CODE_STREET_VIEW = 10002;
    /**
     * Both review codes fall through to the same case as the crop code, so their results also
     * reach the top fragment unchanged, and only if it is still added.
     */
    private static final int REQUEST_CODE_ADD_REVIEW = 10003;
    private static final int REQUEST_CODE_EDIT_REVIEW = 10004;

    /**
     * The periodic background task (pending images, ad stats) runs every 30 minutes, within the
     * last 10 minutes of each period.
     */
    private static final long PERIODIC_TASK_PERIOD_SECONDS = 30 * 60;
    /**
     * With a 1800 s period and a 600 s flex, each run may start anywhere from 1200 s to 1800 s
     * into its period, as GcmNetworkManager's flex window works.
     */
    private static final long PERIODIC_TASK_FLEX_SECONDS = 10 * 60;

    /**
     * Markers are drawn this many times larger than shown, since the map layers scale the bitmaps
     * down (by 3 or 4) before they convert them to dp.
     */
    private static final float MARKER_SCALE = 4f;

    /**
     * The activity whose views and navigators the static members below belong to. A restarted main
     * screen replaces it in onCreate, so a finishing one leaves the statics alone.
     */
    @SuppressLint("StaticFieldLeak")
    private static ActivityMain sActivityMain;

    /**
     * Static so fragments and helpers can push and pop screens through the static methods below
     * without a reference to the activity. It is null before initNavigators and after the current
     * main screen is destroyed, and the static methods here check for that before use.
     */
    public static UserActivityNavigator mUserActivityNavigator;
    /**
     * Assigned in onCreate just after ToolbarManager.removeInstance, so it holds the instance
     * created for the newest main screen. hideAllToolbars and onPrepareOptionsMenu treat null as
     * having no toolbars.
     */
    public static ToolbarManager mToolbarManager;
    /**
     * Time of the last accepted drawer-button click, for the one-second click threshold.
     */
    public static long mLastClickTime = 0;

    /**
     * The three layer switches live in the action views of drawer menu items. They are static so
     * map code can read their state through the getters, and onDestroy nulls them only for the
     * instance that set them last.
     */
    @SuppressLint("StaticFieldLeak")
    private static SwitchCompat mSwitchSatelliteView;
    @SuppressLint("StaticFieldLeak")
    private static SwitchCompat mSwitchStreetView;
    @SuppressLint("StaticFieldLeak")
    private static SwitchCompat mSwitchLiveTraffic;
    /**
     * Visible only for an email account whose profile exists and whose email the database marks as
     * unverified; setDrawerViewsForProfile decides this and setDrawerViewsForGuest hides it.
     */
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout mLlDrawerHeaderEmailVerif;
    /**
     * Shows on or off for the offline-mode preference; updateDrawerItems rewrites it on every
     * onResume.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView mTvOfflineMapsNotif;
    /**
     * Hidden whenever a screen is pushed over the map. Only onRootUserActivityShown shows it
     * again, once the stack is back to the map root alone.
     */
    @SuppressLint("StaticFieldLeak")
    private static BottomNavigationView mBottomBar;

    /**
     * Layers of the recorded route shown on the map; emptied when the record-route screen closes.
     */
    private static List<TangramLayerRecordRoute> mTangramLayerRecordRoutes = new ArrayList<>();

    /**
     * Static and built on the application context, so one engine survives a recreated main screen.
     * initTextToSpeech builds one only when none exists, and only the current main screen's
     * onDestroy shuts it down.
     */
    private static TextToSpeech mTextToSpeech;
    /**
     * Raised in onInit once a language is set. Until then speakOut returns at once, so text asked
     * for while the engine starts is dropped, not queued.
     */
    private static boolean isTextToSpeechReady = false;

    /**
     * The route overview last handed to this activity; FragmentNavigation shows its routes again
     * for "action_navigation_default".
     */
    public UserMapRoutingOverviewActivity mUserMapRoutingOverviewActivity;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private AppBarLayout mAppBarLayout;
    private MaterialSearchView mMaterialSearchView;
    private TextView tvDrawerHeaderName, tvDrawerHeaderSubtitle;
    private TextView tvDrawerHeaderReviews, tvDrawerHeaderCheckIns, tvDrawerHeaderContributions;
    private ImageView ivDrawerHeaderUser;
    private LinearLayout llDrawerHeaderCounts;
    /**
     * Start and destination labels of the navigation form toolbar, filled by
     * updateNavigationFormToolbar from the first and last way point.
     */
    private TextView tvFromText, tvToText;

    /**
     * Runs searches submitted while no search screen is open; see searchQueryTextSubmitTasks.
     */
    private SearchManager mSearchManager;
    /**
     * Registered on the local broadcast manager in initListeners and unregistered in onDestroy, by
     * each main screen, including one already replaced by a newer instance.
     */
    private BroadcastReceiverNotification mBroadcastReceiverNotification;
    private EmailVerificationHelper mEmailVerificationHelper;
    /**
     * At most one location-settings prompt at a time: showLocationSettingsDialog returns while
     * this one is showing, and dismissAlertDialog drops the reference so the next prompt is built
     * afresh.
     */
    private AlertDialog mAlertDialog;

    /**
     * Connected in onCreate and again after a suspension. onConnected starts the settings check,
     * and onDestroy removes the updates and disconnects.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * True only after the settings check succeeded or its resolution came back with RESULT_OK; any
     * other outcome sets it false again.
     */
    private boolean isLocationSettingsSatisfied = false;
    /**
     * Receives every fix through setLocationAndDeliver. It is final and belongs to this instance,
     * unlike the static navigator.
     */
    private final LocationService mLocationService = new LocationService();

    /**
     * Gives a pushed fragment screen its toolbar once its view exists, since the screens set their
     * toolbar properties while they attach, after the navigator has pushed them.
     */
    private final FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycleCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                  @NonNull View v, @Nullable Bundle savedInstanceState) {
                    // Registered non-recursively in initNavigators, so only fragments added
                    // directly to the activity's manager arrive here. The method ignores any
                    // fragment that is not the non-root screen on top.
                    updateToolbarForFragmentScreen(f);
                }
            };

    // <editor-fold defaultstate="collapsed" desc="==> Override Methods <==">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user-activity stack is not saved, so fragments are not restored either: the stack is
        // rebuilt from the map root below.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // Set before anything else. If the previous main screen's onDestroy runs later, it sees
        // that it has been replaced and leaves the shared statics alone.
        sActivityMain = this;
        // Registered here and again on every onResume; onDestroy removes it.
        MyActivityManager.getInstance().addActivity(this);

        // Singletons that keep the context of their first caller start again with this one.
        ToolbarManager.removeInstance();
        DLManager.removeAll();
        ApplicationUpdateManager.clearAll();
        StreetViewManager.removeAll();
        // Created only after removeInstance, so initToolbars adds its three toolbars to an
        // instance bound to this activity rather than to a destroyed one.
        mToolbarManager = ToolbarManager.getInstance(this);
        // Built here with this activity, so later deep links and queued map tasks act on this
        // screen.
        DLManager.getInstance(this);

        // Both helpers take this activity, so they are rebuilt with each new main screen.
        mSearchManager = new SearchManager(this);
        mEmailVerificationHelper = new EmailVerificationHelper(this);

        // Order matters. initViews finds the drawer and navigation view that initToolbars and
        // initDrawer use. initDrawer restores the live traffic switch that initListeners reads,
        // and initNavigators creates the navigator whose live traffic manager initListeners
        // starts, so both must run before initListeners.
        initViews();
        initToolbars();
        initDrawer();
        initBottomBar();
        initNavigators();
        initListeners();
        initTextToSpeech();

        // The client is built before it connects. checkLocationPermissions may ask for permission
        // at once; the settings check waits for onConnected, and it asks for permission again
        // itself if it is still missing.
        buildGoogleApiClient();
        setConnectionStatusForGoogleApiClient(true);
        checkLocationPermissions();

        // A recreated screen (e.g. after rotation) neither repeats the start-up requests nor
        // replays the intent that started it.
        if (savedInstanceState == null) {
            performStartUpTasks();
            // Handled after the navigators exist, since the intent may push a navigation screen or
            // show a place on the map.
            handleIntent(getIntent());
            // Run last, so the language or intro screen opens over a main screen that is already
            // set up.
            performFirstRunSteps();
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after any restore, so the drawer toggle icon matches whether the drawer is open.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads. handleIntent then clears the data and
        // key_action, so the same intent is not acted on twice.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The app-running flag is raised here and lowered in onPause, so it follows whether this
        // screen is in the foreground.
        MyActivityManager.getInstance().addActivity(this);
        AppPreferences.getInstance(this).setIsAppRunning(true);
        // Header and drawer items are refreshed on every resume, since sign-in, profile data or
        // offline mode may have changed on other screens.
        updateDrawerHeader();
        updateDrawerItems();
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onDestroy() {
        // The fragments are destroyed in super.onDestroy, while the navigators still exist.
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
        // The lifecycle callbacks and the notification receiver are detached by every instance,
        // including one already replaced, since each registered its own.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks);
        BroadcastReceiverManager.getInstance(getApplicationContext()).unregisterReceiverLocal(mBroadcastReceiverNotification);
        dismissAlertDialog();

        // Updates are removed only while connected, since the fused API needs a connected client;
        // disconnect runs in any case.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }

        // A main screen already replaced by a newer one returns here. Otherwise it would stop live
        // traffic and clear statics that now belong to the new screen.
        if (sActivityMain != this) {
            return;
        }

        // Live traffic is stopped only while the static flag says it runs and a manager exists.
        if (mUserActivityNavigator != null && mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager() != null
                && LiveTrafficManager.isLiveTrafficOn) {
            mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager().stopLiveTraffic(false);
        }

        // Shut down only here, because the engine is static and shared by recreated screens.
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
            isTextToSpeechReady = false;
        }

        // Detaches this screen from profile updates before the singletons that kept its context
        // are reset.
        ClassIProfileUpdate.getInstance().setListener(null);
        // The same singletons reset in onCreate are reset again here, so none of them keeps this
        // destroyed context.
        ToolbarManager.removeInstance();
        DLManager.removeAll();
        ApplicationUpdateManager.clearAll();
        StreetViewManager.removeAll();

        // Nulled so the static helpers log or return early instead of touching views and
        // navigators of a destroyed activity.
        mUserActivityNavigator = null;
        mToolbarManager = null;
        mSwitchSatelliteView = null;
        mSwitchStreetView = null;
        mSwitchLiveTraffic = null;
        mLlDrawerHeaderEmailVerif = null;
        mTvOfflineMapsNotif = null;
        mBottomBar = null;
        // A fresh list rather than null: together with the null check in
        // setTangramLayerRecordRoutes, getTangramLayerRecordRoutes never returns null.
        mTangramLayerRecordRoutes = new ArrayList<>();
        sActivityMain = null;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, before any screen is closed.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // Without a navigator there is no screen stack, so back is left to the platform.
        if (mUserActivityNavigator == null) {
            super.onBackPressed();
            return;
        }

        // Back leaves the top screen; on the root map it first closes the map's own state (the
        // cross), then the app.
        if (mUserActivityNavigator.getCount() > 1) {
            // The static popUserActivity is used rather than the navigator's, so reaching the root
            // brings back the map's chrome and bottom bar.
            popUserActivity();
            return;
        }

        FragmentMap fragmentMap = getFragmentMap();
        // The cross is visible while the map holds a state of its own; clicking it lets the map
        // clear that state instead of the app closing.
        if (fragmentMap != null && fragmentMap.iv_cross != null && fragmentMap.iv_cross.getVisibility() == View.VISIBLE) {
            fragmentMap.iv_cross.performClick();
            return;
        }

        // Only the plain map root is left, so back closes the activity.
        finish();
    }

    /**
     * The toolbar's actions for the screen under it: submit on the add/edit forms, share on the
     * leaderboard, import of a GPX file on the recorded routes. The state comes from the screen's
     * toolbar properties.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_screen, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Read from ToolbarManager's current properties. updateToolbarForFragmentScreen calls
        // invalidateOptionsMenu after it changes them, which runs this method again.
        ToolbarProperties properties = mToolbarManager != null ? mToolbarManager.getCurrentToolBarProperties() : null;
        ToolbarManager.ToolBarMapState state = properties != null ? properties.getToolbarState() : null;
        menu.findItem(R.id.mi_toolbar_submit).setVisible(state == ToolbarManager.ToolBarMapState.ADD_EDIT_POI);
        menu.findItem(R.id.mi_toolbar_share).setVisible(state == ToolbarManager.ToolBarMapState.LEADERBOARD);
        // Import is offered only on the recorded route list, even though other record-route
        // screens share the RECORD_ROUTE state.
        menu.findItem(R.id.mi_toolbar_import).setVisible(state == ToolbarManager.ToolBarMapState.RECORD_ROUTE
                && getTopFragment() instanceof FragmentRecordedRouteList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each action goes to the top fragment only when it has the expected class; otherwise the
        // click is still consumed and nothing happens.
        Fragment fragment = getTopFragment();
        if (item.getItemId() == R.id.mi_toolbar_submit) {
            // The two forms share one submit action, and each is called through its own submit
            // method.
            if (fragment instanceof FragmentAddIftarPoint) {
                ((FragmentAddIftarPoint) fragment).performSubmitDataTask();
            } else if (fragment instanceof FragmentAddEditPOI) {
                ((FragmentAddEditPOI) fragment).submitData();
            }
            return true;
        } else if (item.getItemId() == R.id.mi_toolbar_share) {
            if (fragment instanceof FragmentLeaderBoard) {
                ((FragmentLeaderBoard) fragment).takeScreenshot();
            }
            return true;
        } else if (item.getItemId() == R.id.mi_toolbar_import) {
            if (fragment instanceof FragmentRecordedRouteList) {
                ((FragmentRecordedRouteList) fragment).importGPXFile();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the app's chosen locale to every resource this
        // activity loads.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the requested uiMode on top of the base context's configuration, so the
        // locale from LocaleContextWrapper stays.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Example: a night-mode override keeps its uiMode, while locale, density and the rest
            // are copied from the wrapped base context.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHECK_LOCATION_SETTINGS:
                // Location is on now: the stale prompt closes and updates start.
                if (resultCode == RESULT_OK) {
                    isLocationSettingsSatisfied = true;
                    dismissAlertDialog();
                    startLocationUpdates();
                } else {
                    // The user kept location off: point to the settings once more.
                    isLocationSettingsSatisfied = false;
                    showLocationSettingsDialog();
                }
                break;
            case REQUEST_CODE_IMAGE_PICKER:
                // The picker hands the images to the screen that configured it.
                HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_STREET_VIEW:
                onStreetViewResult(resultCode, data);
                break;
            case REQUEST_CODE_CROP_IMAGE:
            case REQUEST_CODE_ADD_REVIEW:
            case REQUEST_CODE_EDIT_REVIEW:
                // Started on this activity for the screen on top, which takes the result.
                Fragment fragment = getTopFragment();
                // A fragment that is no longer added could not use the result, so it is skipped.
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is also handed to the image picker, so it can react to permissions it asked
        // for itself.
        HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result of the location request is looked at. An empty array, which the
        // platform gives when the request was interrupted, is ignored.
        if (requestCode != REQUEST_CODE_LOCATION_PERMISSION || grantResults.length == 0) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Location can be read now: the ad-location service starts its updates and the map
            // gets its locations once the settings allow.
            ClassIRequestPermission.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            checkLocationSettings();
        } else if (!PermissionUtils.isLocationPermissionGranted(this)) {
            // Below API 23 there are no runtime rationale checks, so the plain reason dialog is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                // "Never ask again": only the app settings can grant it now.
                AppUtils.dialogReasonLocationPermissionToSettings(this);
            } else {
                // The user denied this time but can still be asked again.
                AppUtils.dialogReasonLocationPermission(this);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Item ids come from the drawer menu; the rows not listed below do nothing but close the
        // drawer.
        int itemId = item.getItemId();

        // The layer rows switch their switch; every other row opens its screen.
        if (itemId == R.id.mi_drawer_item_satellite_view) {
            // Returning false keeps the drawer open and the row unselected, so the user sees the
            // switch flip.
            toggleSwitch(mSwitchSatelliteView);
            return false;
        } else if (itemId == R.id.mi_drawer_item_street_view) {
            toggleSwitch(mSwitchStreetView);
            return false;
        } else if (itemId == R.id.mi_drawer_item_live_traffic) {
            toggleSwitch(mSwitchLiveTraffic);
            return false;
        }

        // Every row other than a layer row closes the drawer before its screen opens.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        if (itemId == R.id.mi_drawer_item_profile) {
            openUserProfileScore();
        } else if (itemId == R.id.mi_drawer_item_my_places) {
            // My places open the user's places screen with the favourites action; guests get the
            // sign-in dialog instead.
            openUserPlaces("action_favorite_places");
        } else if (itemId == R.id.mi_drawer_item_timeline) {
            openDrawerScreen(new FragmentTimeline(), FragmentTimeline.TAG);
        } else if (itemId == R.id.mi_drawer_item_notifications) {
            GoogleAnalyticsUtils.getInstance().sendActionEvent(GoogleAnalyticsConstants.SIDEMENU_NOTIFICATIONS_CLICKED,
                    GoogleAnalyticsConstants.ACTION_SIDEMENU_ITEM_CLICKED);
            openDrawerScreen(new FragmentNotifications(), FragmentNotifications.TAG);
        } else if (itemId == R.id.mi_drawer_item_leaderboard) {
            GoogleAnalyticsUtils.getInstance().sendActionEvent(GoogleAnalyticsConstants.SIDEMENU_LEADERBOARD_CLICKED,
                    GoogleAnalyticsConstants.ACTION_SIDEMENU_ITEM_CLICKED);
            openDrawerScreen(new FragmentLeaderBoard(), FragmentLeaderBoard.class.getSimpleName());
        } else if (itemId == R.id.mi_drawer_item_recorded_routes) {
            GoogleAnalyticsUtils.getInstance().sendActionEvent(GoogleAnalyticsConstants.SIDEMENU_ROUTERECORD_CLICKED,
                    GoogleAnalyticsConstants.ACTION_SIDEMENU_ITEM_CLICKED);
            openDrawerScreen(new FragmentRecordedRouteList(), FragmentRecordedRouteList.TAG);
        } else if (itemId == R.id.mi_drawer_item_offline_maps) {
            // Offline maps, drive mode and the settings screens are separate activities, not stack
            // entries, so back from them returns to this screen as it was.
            startActivity(new Intent(this, ActivityOfflineMaps.class));
        } else if (itemId == R.id.mi_drawer_item_drive_mode) {
            startActivity(new Intent(this, ActivityDriveMode.class));
        } else if (itemId == R.id.mi_drawer_item_vehicle_insight) {
            // Vehicle insight is a bottom sheet shown over the current screen, not a stack entry.
            new VehicleInsightSheetDialog().show(getSupportFragmentManager(), "ModalBottomSheet");
        } else if (itemId == R.id.mi_drawer_item_iftar_point) {
            openDrawerScreen(new FragmentAddIftarPoint(), FragmentAddIftarPoint.TAG);
        } else if (itemId == R.id.mi_drawer_item_location_sharing) {
            // Location sharing needs an account; guests see the sign-in dialog.
            if (AppPreferences.getInstance(this).isUserLoggedIn()) {
                startActivity(new Intent(this, ActivityLocationSharing.class));
            } else {
                DialogUtils.showSignInDialog(this);
            }
        } else if (itemId == R.id.mi_drawer_item_settings) {
            openDrawerScreen(new FragmentSettings(), FragmentSettings.TAG);
        } else if (itemId == R.id.mi_drawer_item_preferences) {
            startActivity(new Intent(this, ActivitySettings.class));
        } else if (itemId == R.id.mi_drawer_item_language) {
            startActivity(new Intent(this, ActivityLanguageSettings.class));
        } else if (itemId == R.id.mi_drawer_item_help_feedback) {
            startActivity(new Intent(this, ActivityHelpAndFeedback.class));
        }
        // False leaves no drawer item checked.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switches are compared by identity with the static fields, which hold this screen's
        // switches after initDrawer.
        if (buttonView == mSwitchSatelliteView) {
            onSatelliteViewSwitched(isChecked);
        } else if (buttonView == mSwitchStreetView) {
            // Stored before it is reported, so the choice survives a restart even if the map is
            // not there to act on it.
            AppPreferences.getInstance(this).setStreetView(isChecked);
            GoogleAnalyticsUtils.getInstance().sendActionEvent(isChecked ? GoogleAnalyticsConstants.SIDEMENU_STREETVISION_SWITCHED_ON
                    : GoogleAnalyticsConstants.SIDEMENU_STREETVISION_SWITCHED_OFF, GoogleAnalyticsConstants.ACTION_SIDEMENU_ITEM_CLICKED);
            // The map shows or hides the street view layer.
            ClassIStreetView.getInstance().onStreetViewCheckChanged(isChecked);
        } else if (buttonView == mSwitchLiveTraffic) {
            onLiveTrafficSwitched(isChecked);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A new request on each connection, then the settings check, which asks for permission
        // first if needed.
        createLocationRequest();
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Connects again after a suspension; when it succeeds, onConnected runs the settings check
        // again.
        setConnectionStatusForGoogleApiClient(true);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; no retry and no resolution is started from here.
        CommonUtilities.log_e(TAG, "onConnectionFailed(): " + connectionResult.getErrorCode());
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        final Status status = result.getStatus();
        // The answer to the request sent in checkLocationSettings.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // Settings allow the request: any stale prompt closes and updates start.
                isLocationSettingsSatisfied = true;
                dismissAlertDialog();
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                isLocationSettingsSatisfied = false;
                try {
                    // The answer comes back in onActivityResult.
                    status.startResolutionForResult(this, REQUEST_CODE_CHECK_LOCATION_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // The resolution could not be started, so the manual settings dialog below
                    // takes its place.
                    e.printStackTrace();
                    showLocationSettingsDialog();
                }
                break;
            default:
                // Any other status, such as settings that cannot be changed, leaves updates off
                // and is only logged.
                isLocationSettingsSatisfied = false;
                CommonUtilities.log_e(TAG, "onResult(): location settings cannot be satisfied: " + status.getStatusCode());
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // getLastLocation may return null when no fix exists yet, and startLocationUpdates passes
        // that straight here.
        if (location == null) {
            return;
        }
        // The nearby lists read the last point from KeyValueConstants.
        KeyValueConstants.lat = location.getLatitude();
        KeyValueConstants.lng = location.getLongitude();
        // LocationService hands the fix on; after that the point is added to a route if one is
        // being recorded.
        mLocationService.setLocationAndDeliver(location);
        recordRoutePoint(location);
    }

    @Override
    public void onInit(int status) {
        // The engine may finish starting after the main screen that owned it was destroyed and
        // shut it down, so a null engine is treated as a failure too.
        if (status != TextToSpeech.SUCCESS || mTextToSpeech == null) {
            CommonUtilities.log_e(TAG, "onInit(): text to speech is not available, status " + status);
            return;
        }
        // Urdu (Pakistan) when the app is set to Urdu, English otherwise.
        Locale locale = AppPreferences.getInstance(this).isUrduEnabled() ? new Locale("ur", "PK") : Locale.ENGLISH;
        int result = mTextToSpeech.setLanguage(locale);
        // Either code means the locale cannot be spoken, so English is set instead; for English
        // the second call simply repeats the first.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            CommonUtilities.log_e(TAG, "onInit(): " + locale + " is not supported, English is spoken");
            mTextToSpeech.setLanguage(Locale.ENGLISH);
        }
        // Raised also after the fallback, so speech is enabled whenever initialisation itself
        // succeeded.
        isTextToSpeechReady = true;
    }

    @Override
    public void onMapRoutingOverview(UserMapRoutingOverviewActivity userMapRoutingOverview) {
        // Null input or a missing stack means there is nothing to show.
        if (mUserActivityNavigator == null || userMapRoutingOverview == null) {
            return;
        }
        mUserMapRoutingOverviewActivity = userMapRoutingOverview;
        if (userMapRoutingOverview.getToolbar() == null) {
            // The navigation form toolbar shows the way points, so its title stays empty.
            userMapRoutingOverview.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle("")
                    .setToolbarState(ToolbarManager.ToolBarMapState.MAP_ROUTING_PREVIEW));
        }
        // Copies the map's current zoom and rotation into the entry, when the map has a state.
        setBaseUserMapActivityIfAny(userMapRoutingOverview);
        // The form toolbar names the first and the last way point of the new route.
        updateNavigationFormToolbar(userMapRoutingOverview.getListWayPointPlaces());

        // A new route for the same form replaces the overview on top instead of stacking on it.
        BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
        // Exact class equality, so only an overview entry on top is replaced; a subclass entry on
        // top stays.
        if (lastUserActivity != null && lastUserActivity.getClass().equals(UserMapRoutingOverviewActivity.class)) {
            mUserActivityNavigator.popUserActivity();
        }

        // Hidden before the push, since a map state now covers the root.
        hideBottomBar();
        mUserActivityNavigator.pushUserActivity(userMapRoutingOverview);
    }

    @Override
    public void onMapTBTNavigation(UserMapRoutingOverviewActivity userMapTBTNavigation, boolean isTBTStarted) {
        if (mUserActivityNavigator == null || userMapTBTNavigation == null) {
            return;
        }
        mUserMapRoutingOverviewActivity = userMapTBTNavigation;

        // A new navigation entry wraps the routing overview on each call.
        UserMapTBTNavigationOverviewActivity navigationActivity = new UserMapTBTNavigationOverviewActivity();
        navigationActivity.setUserMapRoutingActivity(userMapTBTNavigation);
        // The wrapper, not the overview, gets the map state here, since it is the entry pushed or
        // swapped in.
        setBaseUserMapActivityIfAny(navigationActivity);
        navigationActivity.setToolbar(new ToolbarProperties()
                .setDrawerIcon(false)
                .setToolbarTitle(getString(R.string.main_toolbar_navigation))
                .setToolbarState(ToolbarManager.ToolBarMapState.MAP_GPS_TBT_NAVIGATION));

        // First start: pushed like any other map screen.
        if (!isTBTStarted) {
            hideBottomBar();
            mUserActivityNavigator.pushUserActivity(navigationActivity);
            return;
        }

        // A new route during navigation (reroute): it is drawn and the running navigation goes on
        // along it, in place of the navigation entry on top.
        FragmentMap fragmentMap = getFragmentMap();
        // Rerouting needs the map and both of its managers; without them the new route is dropped
        // with a log.
        if (fragmentMap == null || fragmentMap.getMapRouteOverviewManager() == null
                || fragmentMap.getMapTurnByTurnNavigationManager() == null) {
            CommonUtilities.log_e(TAG, "onMapTBTNavigation(): " + getString(R.string.map_screen_not_exists));
            return;
        }
        // Both managers are called with true in this reroute branch: routes are drawn first, then
        // the running navigation takes the new entry.
        fragmentMap.getMapRouteOverviewManager().performRoutingTasks(userMapTBTNavigation, true);
        fragmentMap.getMapTurnByTurnNavigationManager().buttonGPSNavigationTasks(navigationActivity, true);

        BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
        // The entry on top is swapped in place, so the stack depth stays the same: e.g. [map,
        // overview, navigation] stays three entries with the new navigation last.
        if (lastUserActivity instanceof UserMapTBTNavigationOverviewActivity) {
            mUserActivityNavigator.getUserActivityStack().set(mUserActivityNavigator.getCount() - 1, navigationActivity);
        } else {
            mUserActivityNavigator.pushUserActivity(navigationActivity);
        }
    }

    @Override
    public void onMapDropPin(UserDropPinActivity userDropPin) {
        if (mUserActivityNavigator == null || userDropPin == null) {
            return;
        }
        // Screens that asked for a pin may bring their own toolbar; otherwise a plain
        // choose-location title is set.
        if (userDropPin.getToolbar() == null) {
            userDropPin.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle(getString(R.string.main_toolbar_choose_location))
                    .setToolbarState(ToolbarManager.ToolBarMapState.NONE));
        }
        // The pin opens at the map's current zoom and rotation.
        setBaseUserMapActivityIfAny(userDropPin);
        hideBottomBar();
        mUserActivityNavigator.pushUserActivity(userDropPin);
    }

    /**
     * The chosen place goes to the screen that asked for the pin (the drop-pin type), after the
     * pin's own entry is closed.
     */
    @Override
    public void onMapDropPinSelected(Place loc, String pathScreenshot) {
        // Null input or a missing stack means no place can be delivered.
        if (mUserActivityNavigator == null || loc == null) {
            return;
        }
        BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
        // Only a pin on top can be answered; otherwise the choice has no screen to go to and is
        // dropped.
        if (!(lastUserActivity instanceof UserDropPinActivity)) {
            CommonUtilities.log_e(TAG, "onMapDropPinSelected(): no drop pin on top");
            return;
        }
        // The type is read before popping, since the pop removes the entry it is stored on.
        String dropPinType = ((UserDropPinActivity) lastUserActivity).getDropPinType();
        // Popped first, so the asking screen is on top again when it receives the place.
        mUserActivityNavigator.popUserActivity();

        // Each known type hands the place to the latest fragment of that tag, and only if the
        // fragment has the expected class.
        if (FragmentAddEditPOI.TAG.equals(dropPinType)) {
            Fragment fragment = getFragmentForTag(FragmentAddEditPOI.TAG);
            if (fragment instanceof FragmentAddEditPOI) {
                ((FragmentAddEditPOI) fragment).selectPOILocation(loc, pathScreenshot);
            }
        } else if (FragmentAddIftarPoint.TAG.equals(dropPinType)) {
            Fragment fragment = getFragmentForTag(FragmentAddIftarPoint.TAG);
            if (fragment instanceof FragmentAddIftarPoint) {
                ((FragmentAddIftarPoint) fragment).selectPOILocation(loc);
            }
        } else if (FragmentRouteSearch.TAG.equals(dropPinType)) {
            Fragment fragment = getFragmentForTag(FragmentRouteSearch.TAG);
            if (fragment instanceof FragmentRouteSearch) {
                ((FragmentRouteSearch) fragment).invokeRouteSearchResultInterface(loc);
            } else {
                // No route search screen: the place becomes the destination of the navigation
                // form.
                onRouteWayPointSelected(loc, FragmentNavigation.TAG_TO_LOCATION_FIELD);
            }
        } else if (FragmentMap.TAG.equals(dropPinType)) {
            // A map opened to choose the home or work place hands the place on with its tag.
            FragmentMap fragmentMap = getFragmentMap();
            if (fragmentMap != null) {
                fragmentMap.invokeRouteSearchResultInterface(loc);
            }
        } else if ("drop_pin_type_add_poi".equals(dropPinType)) {
            // Add-place flow: a new add/edit form opens with the place and the screenshot path as
            // its arguments.
            Fragment fragmentAddPoi = new FragmentAddEditPOI();
            Bundle bundle = new Bundle();
            bundle.putString("key_action", "action_poi_add");
            bundle.putParcelable("key_parcelable_data_obj", loc);
            bundle.putString("key_path", pathScreenshot);
            fragmentAddPoi.setArguments(bundle);
            addUserFragmentActivity(fragmentAddPoi, FragmentAddEditPOI.TAG);
        } else if (FragmentSearch.TAG.equals(dropPinType) && AddStopHelper.checkIfAddStopRequired()) {
            // A pin chosen from search becomes a stop only when a stop is due; otherwise the last
            // branch shows it as a place.
            AddStopHelper.addStopWithDestinationAndNavigateResume(loc);
        } else {
            // A pin chosen from the search screen, or of an unknown type, is shown as a place.
            UserMapSearchResultDetailActivity detailActivity = new UserMapSearchResultDetailActivity();
            // Collapsed bottom sheet, titled with the place name.
            detailActivity.setTitle(loc.getName());
            detailActivity.setPlace(loc);
            detailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            onSearchResultDetailForMapView(detailActivity);
        }
    }

    @Override
    public void onRecordRoute(UserRecordRouteActivity recordRouteObject) {
        if (mUserActivityNavigator == null || recordRouteObject == null) {
            return;
        }
        // A record-route screen that brings no toolbar gets the route record title and the
        // RECORD_ROUTE state, which also drives the import action.
        if (recordRouteObject.getToolbar() == null) {
            recordRouteObject.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle(getString(R.string.route_record))
                    .setToolbarState(ToolbarManager.ToolBarMapState.RECORD_ROUTE));
        }
        // The recording opens at the map's current zoom and rotation.
        setBaseUserMapActivityIfAny(recordRouteObject);
        hideBottomBar();
        mUserActivityNavigator.pushUserActivity(recordRouteObject);
    }

    @Override
    public void onSearchResultListForMapView(UserMapSearchResultListActivity userMapSearchResultList) {
        if (mUserActivityNavigator == null || userMapSearchResultList == null) {
            return;
        }
        if (userMapSearchResultList.getToolbar() == null) {
            // Titled with the query text unless the list brings its own toolbar.
            userMapSearchResultList.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle(userMapSearchResultList.getQueryText())
                    .setToolbarState(ToolbarManager.ToolBarMapState.MAP_SEARCH_RESULTS));
        }
        setBaseUserMapActivityIfAny(userMapSearchResultList);
        hideBottomBar();
        mUserActivityNavigator.pushUserActivity(userMapSearchResultList);
    }

    @Override
    public void onSearchResultDetailForMapView(UserMapSearchResultDetailActivity userMapSearchResultDetail) {
        if (mUserActivityNavigator == null || userMapSearchResultDetail == null) {
            return;
        }
        // Titled with the place name, or empty when the entry carries no place.
        if (userMapSearchResultDetail.getToolbar() == null) {
            Place place = userMapSearchResultDetail.getPlace();
            userMapSearchResultDetail.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle(place != null ? place.getName() : "")
                    .setToolbarState(ToolbarManager.ToolBarMapState.POI_DETAIL));
        }
        setBaseUserMapActivityIfAny(userMapSearchResultDetail);
        hideBottomBar();
        mUserActivityNavigator.pushUserActivity(userMapSearchResultDetail);
    }

    @Override
    public void onSearchTextChanged(String searchKey) {
        // Ignored unless the search screen is added.
        FragmentSearch fragmentSearch = getFragmentSearch();
        if (fragmentSearch != null) {
            fragmentSearch.onSearchTextChanged(searchKey);
        }
    }

    /**
     * Suggestions go to the drop-pin search box when a pin is being chosen, otherwise to the search
     * screen.
     */
    @Override
    public void onSearchResultsForSuggestions(String searchKey, List<Place> placeWrapperArrayList) {
        if (placeWrapperArrayList == null) {
            return;
        }
        // A missing navigator counts as no pin on top, so suggestions go to the search screen.
        BaseUserActivity lastUserActivity = mUserActivityNavigator != null ? mUserActivityNavigator.getLastUserActivity() : null;
        // A pin is being chosen: its search box gets the list, and the search screen is left
        // alone.
        if (lastUserActivity instanceof UserDropPinActivity) {
            FragmentMap fragmentMap = getFragmentMap();
            if (fragmentMap != null && fragmentMap.getMapDropPinManager() != null) {
                fragmentMap.getMapDropPinManager().populateSearchView(placeWrapperArrayList);
            }
            return;
        }
        FragmentSearch fragmentSearch = getFragmentSearch();
        if (fragmentSearch != null) {
            fragmentSearch.populateDropDownSuggestions(searchKey, placeWrapperArrayList);
        }
    }

    /**
     * Home or work places go to the user's places; a field of the navigation form goes to that
     * form, after the screens above it are closed. Without a form, a new one opens with the place
     * as destination.
     */
    @Override
    public void onRouteWayPointSelected(Place selectedWayPoint, String wayPointTag) {
        if (mUserActivityNavigator == null || selectedWayPoint == null) {
            return;
        }

        // Home and work tags are the string resources, so callers must pass exactly those strings.
        if (getString(R.string.tag_favorite_home).equals(wayPointTag) || getString(R.string.tag_favorite_office).equals(wayPointTag)) {
            saveHomeOfficePlace(selectedWayPoint, wayPointTag);
            return;
        }

        // Unknown tags fall back to the destination field; e.g. a null tag fills the to-field,
        // since equals with null is false.
        String field = FragmentNavigation.TAG_FROM_LOCATION_FIELD.equals(wayPointTag)
                || FragmentNavigation.TAG_ADD_STOP_FIELD.equals(wayPointTag)
                || FragmentNavigation.TAG_TO_LOCATION_FIELD.equals(wayPointTag) ? wayPointTag : FragmentNavigation.TAG_TO_LOCATION_FIELD;

        // The navigation form already in the stack, if any.
        UserFragmentActivity navigationActivity = mUserActivityNavigator.getUserFragmentActivityForTag(FragmentNavigation.TAG);
        if (navigationActivity != null && navigationActivity.getFragment() instanceof FragmentNavigation) {
            // Pops down to the form but never past the root. Example: [map, form, search, pin]
            // pops the pin and the search and stops at the form with a count of 2.
            for (int count = mUserActivityNavigator.getCount(); count > 1
                    && mUserActivityNavigator.getLastUserActivity() != navigationActivity; count--) {
                mUserActivityNavigator.popUserActivity();
            }
            ((FragmentNavigation) navigationActivity.getFragment()).setNavigationFormWayPoint(selectedWayPoint, field);
        } else {
            // No form yet: a new one opens with the place as destination, through the map-marker
            // action.
            Fragment fragmentNavigation = new FragmentNavigation();
            Bundle bundle = new Bundle();
            bundle.putString("key_action", "action_navigation_from_map_marker");
            bundle.putParcelable("key_navigation_to_object", selectedWayPoint);
            fragmentNavigation.setArguments(bundle);
            hideBottomBar();
            addUserFragmentActivity(fragmentNavigation, FragmentNavigation.TAG);
        }
    }

    @Override
    public void onLiveTrafficDataUpdate(ArrayList<LiveTrafficSegment> data) {
        FragmentMap fragmentMap = getFragmentMap();
        // Forwarded only while the map fragment is added, so updates arriving during teardown are
        // dropped.
        if (fragmentMap != null && fragmentMap.isAdded()) {
            fragmentMap.onLiveTrafficDataUpdate(data);
        }
    }

    @Override
    public void onLiveTrafficStatusChanged(boolean enabled, boolean reset) {
        FragmentMap fragmentMap = getFragmentMap();
        if (fragmentMap != null && fragmentMap.isAdded()) {
            fragmentMap.onLiveTrafficStatusChanged(enabled, reset);
        }
    }

    @Override
    public void onLogin(String message, boolean is_success) {
        // Failed logins and a finishing screen leave the header as it is.
        if (is_success && !isFinishing()) {
            updateDrawerHeader();
            updateNotificationsCount();
        }
    }

    /**
     * Fills the drawer header from the profile; with no profile the signed-in user's stored name and
     * email are shown.
     */
    @Override
    public void setDrawerViewsForProfile(Profile mProfile) {
        // A null name view means initViews has not run yet.
        if (isFinishing() || tvDrawerHeaderName == null) {
            return;
        }
        // Guests get the guest header even when a profile is passed.
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        if (!appPreferences.isUserLoggedIn()) {
            setDrawerViewsForGuest();
            return;
        }

        // Profile fields win when they are valid; the stored sign-in values fill in otherwise.
        String name = mProfile != null && StringUtils.isValidString(mProfile.getName()) ? mProfile.getName() : appPreferences.getUsername();
        String email = mProfile != null && StringUtils.isValidString(mProfile.getEmail()) ? mProfile.getEmail() : appPreferences.getUserEmail();
        tvDrawerHeaderName.setText(name);
        tvDrawerHeaderSubtitle.setText(email);

        llDrawerHeaderCounts.setVisibility(View.VISIBLE);
        // Counts show 0 without a profile.
        tvDrawerHeaderReviews.setText(getString(R.string.main_drawer_count_reviews, mProfile != null ? mProfile.getReviewsCount() : 0));
        tvDrawerHeaderCheckIns.setText(getString(R.string.main_drawer_count_check_ins, mProfile != null ? mProfile.getCheckinsCount() : 0));
        tvDrawerHeaderContributions.setText(getString(R.string.main_drawer_count_contributions, mProfile != null ? mProfile.getContributionsCount() : 0));

        // The profile picture loads from the profile's image source; otherwise the unknown-user
        // image is shown.
        if (mProfile != null && StringUtils.isValidString(mProfile.getImageSrc())) {
            PicassoUtils.displayProfileImage(this, mProfile.getImageSrc(), ivDrawerHeaderUser);
        } else {
            ivDrawerHeaderUser.setImageResource(R.drawable.side_profilephoto_unknown);
        }

        // Only accounts signed up with an email have one to verify.
        if (mLlDrawerHeaderEmailVerif != null) {
            boolean isEmailAccount = !isSocialLogin(appPreferences.getUserLoggedVia());
            // Without a profile the verification row stays hidden, even for an email account.
            boolean isNotVerified = mProfile != null && !DatabaseHandler.getInstance(this).isEmailVerified();
            mLlDrawerHeaderEmailVerif.setVisibility(isEmailAccount && isNotVerified ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onProfileUpdate() {
        // A finishing screen skips the refresh, since its views are going away.
        if (!isFinishing()) {
            updateDrawerHeader();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="==> Static Members <==">

    /**
     * @return the navigator of the user-activity stack, or null before the main screen exists
     */
    public static UserActivityNavigator getUserActivityNavigator() {
        return mUserActivityNavigator;
    }

    /**
     * Pushes a fragment screen on top of the current one.
     *
     * @param fragment    Fragment to show.
     * @param fragmentTag Tag of the fragment (its simple class name).
     */
    public static void addUserFragmentActivity(Fragment fragment, String fragmentTag) {
        // Logs and returns while no main screen exists, so callers need no null check.
        if (mUserActivityNavigator == null || fragment == null) {
            CommonUtilities.log_e(TAG, "addUserFragmentActivity(): main screen or fragment missing for " + fragmentTag);
            return;
        }
        UserFragmentActivity userFragmentActivity = new UserFragmentActivity();
        userFragmentActivity.setFragment(fragment);
        userFragmentActivity.setFragmentTag(fragmentTag);
        // False marks an ordinary entry above the root; updateToolbarForFragmentScreen skips root
        // entries when it chooses toolbars.
        userFragmentActivity.setToRoot(false);
        mUserActivityNavigator.pushUserActivity(userFragmentActivity);
    }

    /**
     * Makes the fragment the new root screen. The root is the bottom entry of the stack, so the
     * entries still on it are dropped.
     *
     * @param fragment    Fragment to show as root.
     * @param fragmentTag Tag of the fragment (its simple class name).
     */
    public static void addRootUserFragmentActivity(Fragment fragment, String fragmentTag) {
        if (mUserActivityNavigator == null || fragment == null) {
            CommonUtilities.log_e(TAG, "addRootUserFragmentActivity(): main screen or fragment missing for " + fragmentTag);
            return;
        }
        // Cleared directly on the stack list, without popping each entry, before the new root is
        // pushed.
        mUserActivityNavigator.getUserActivityStack().clear();
        UserFragmentActivity userFragmentActivity = new UserFragmentActivity();
        userFragmentActivity.setFragment(fragment);
        userFragmentActivity.setFragmentTag(fragmentTag);
        userFragmentActivity.setToRoot(true);
        mUserActivityNavigator.pushUserActivity(userFragmentActivity);
        // Brings back the map's chrome when the new root is the map.
        onRootUserActivityShown();
    }

    /**
     * Closes the screen on top (as back does).
     *
     * @return the closed entry, or null when there was none
     */
    public static BaseUserActivity popUserActivity() {
        if (mUserActivityNavigator == null) {
            return null;
        }
        // Null when there was no main screen; otherwise whatever the navigator returns.
        BaseUserActivity baseUserActivity = mUserActivityNavigator.popUserActivity();
        // Run after every pop; it only acts once the map root alone is left.
        onRootUserActivityShown();
        return baseUserActivity;
    }

    /**
     * @return the fragment added under the tag (the latest one), or null
     */
    public static Fragment getFragmentForTag(String tag) {
        if (mUserActivityNavigator == null) {
            return null;
        }
        // The fragment navigator is asked, so screens look each other up by tag.
        return mUserActivityNavigator.getMyFragmentNavigator().getFragmentForTag(tag);
    }

    public static void showBottomBar() {
        // No-op while no main screen exists.
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    public static void hideBottomBar() {
        // Called before each push over the map; onRootUserActivityShown undoes it.
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    public static SwitchCompat getSwitchSatelliteView() {
        return mSwitchSatelliteView;
    }

    public static SwitchCompat getSwitchStreetView() {
        return mSwitchStreetView;
    }

    public static SwitchCompat getSwitchLiveTraffic() {
        return mSwitchLiveTraffic;
    }

    /**
     * @return the email verification layer of the drawer header, or null before the main screen
     * exists
     */
    public static LinearLayout getLlDrawerHeaderEmailVerif() {
        return mLlDrawerHeaderEmailVerif;
    }

    /**
     * @return the on/off label of the drawer's offline maps item
     */
    public static TextView getTvOfflineMapsNotif() {
        return mTvOfflineMapsNotif;
    }

    /**
     * Speaks the text, cutting off what is being spoken. Nothing is said before text to speech is
     * ready.
     */
    public static void speakOut(String text) {
        if (mTextToSpeech == null || !isTextToSpeechReady || !StringUtils.isValidString(text)) {
            CommonUtilities.log_e(TAG, "speakOut(): text to speech not ready or nothing to say");
            return;
        }
        // QUEUE_FLUSH drops queued and current speech. The utterance id is the class name followed
        // by the current time in ms, so each call gets its own id.
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG + System.currentTimeMillis());
    }

    public static List<TangramLayerRecordRoute> getTangramLayerRecordRoutes() {
        return mTangramLayerRecordRoutes;
    }

    public static void setTangramLayerRecordRoutes(List<TangramLayerRecordRoute> tangramLayerRecordRoutes) {
        // Null becomes an empty list, so getTangramLayerRecordRoutes never returns null.
        mTangramLayerRecordRoutes = tangramLayerRecordRoutes != null ? tangramLayerRecordRoutes : new ArrayList<>();
    }

    /**
     * A point of a recorded route: a blue dot with a white ring, shown centred on the point.
     */
    public static Bitmap makeRecordRouteMarker(Context context) {
        // Example: on a density-2 screen the unit is 8, so the dot is 144 px wide with a 24 px
        // white ring.
        float unit = getMarkerUnit(context);
        int size = Math.round(18 * unit);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // White disc first, then a smaller blue disc on top, which leaves a white ring of 3 scaled
        // dp.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.parseColor("#2196F3"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 3 * unit, paint);
        return bitmap;
    }

    /**
     * A named point of a recorded route: its name on a blue label.
     */
    public static Bitmap makeRecordRouteMarker(Context context, String name) {
        return makeLabelMarker(context, name, Color.parseColor("#2196F3"), Color.WHITE, false);
    }

    /**
     * A recorded route point drawn with the given drawable.
     */
    public static Bitmap makeRecordRouteMarker(Context context, int resourceImage) {
        // AppCompatResources also loads vector drawables on older platforms.
        Drawable drawable = AppCompatResources.getDrawable(context, resourceImage);
        // A missing drawable falls back to the plain dot instead of failing.
        if (drawable == null) {
            CommonUtilities.log_e(TAG, "makeRecordRouteMarker(): no drawable " + resourceImage);
            return makeRecordRouteMarker(context);
        }
        // Intrinsic sizes are in px: they are divided by density to get dp, then scaled by the
        // unit. Example: a 48 px drawable at density 2 is 24 dp and is drawn 192 px wide at unit
        // 8.
        float unit = getMarkerUnit(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Drawables without a size are drawn 24 dp square.
        int width = Math.round((drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / density : 24) * unit);
        int height = Math.round((drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() / density : 24) * unit);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A stop of a multi-waypoint route: its number in a pin, pointing at the stop.
     */
    public static Bitmap makeMultiWaypointMarker(Context context, String index) {
        float unit = getMarkerUnit(context);
        // At unit 8 the bitmap is 224 px wide and 288 px tall: a 224 px circle with a 64 px
        // pointer below it.
        int diameter = Math.round(28 * unit);
        int pointer = Math.round(8 * unit);
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter + pointer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.app_color_orange));
        Path path = new Path();
        // The triangle starts 64 px above the circle's bottom, inside the circle, so the pointer
        // joins it without a gap; its tip reaches the bitmap's bottom edge, the point the marker
        // stands on.
        path.moveTo(diameter / 2f - pointer, diameter - pointer);
        path.lineTo(diameter / 2f + pointer, diameter - pointer);
        path.lineTo(diameter / 2f, diameter + pointer);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(14 * unit);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // enough to centre the glyphs in the circle.
        float baseline = diameter / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
        // A null index draws an empty circle.
        canvas.drawText(index != null ? index : "", diameter / 2f, baseline, textPaint);
        return bitmap;
    }

    /**
     * The pop-up of a multi-waypoint stop: its text on a white label pointing at the stop.
     */
    public static Bitmap makeMultiWaypointPopUpMarker(Context context, String text) {
        // White label with dark text and a pointer, standing above the stop.
        return makeLabelMarker(context, text, Color.WHITE, ContextCompat.getColor(context, R.color.text_dark), true);
    }

    /**
     * A what3words result: the three words on a red label pointing at the place.
     */
    public static Bitmap makeW3WSearchMarker(Context context, String name) {
        // Red label with white text and a pointer.
        return makeLabelMarker(context, name, ContextCompat.getColor(context, R.color.app_color_red), Color.WHITE, true);
    }

    /**
     * The live location of someone who shares it: the sharer's initial in a circle above the
     * sharer's name, pointing at the location.
     *
     * @param sharerName the sharer's name
     * @param imageUrl   the sharer's image address (not loaded here; the initial stands for it)
     */
    public static Bitmap makeLocationSharingMarker(Context context, String sharerName, String imageUrl) {
        String name = sharerName != null ? sharerName.trim() : "";
        // The name label, with its pointer, is drawn first so the circle can be sized against its
        // width.
        Bitmap label = makeLabelMarker(context, name, ContextCompat.getColor(context, R.color.colorPrimary), Color.WHITE, true);

        float unit = getMarkerUnit(context);
        int diameter = Math.round(32 * unit);
        // As wide as the label or the circle, whichever is wider; the circle sits on top and the
        // label below it.
        int width = Math.max(label.getWidth(), diameter);
        Bitmap bitmap = Bitmap.createBitmap(width, diameter + label.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        // A 2 dp scaled white rim is left around the darker disc.
        canvas.drawCircle(width / 2f, diameter / 2f, diameter / 2f - 2 * unit, paint);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(16 * unit);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // A null or blank name gives '?'; otherwise the first letter, upper-cased in the default
        // locale.
        String initial = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.getDefault());
        canvas.drawText(initial, width / 2f, diameter / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f, textPaint);

        // The label is centred horizontally below the circle, so its pointer tip ends at the
        // bitmap's bottom edge.
        canvas.drawBitmap(label, (width - label.getWidth()) / 2f, diameter, null);
        return bitmap;
    }

    /**
     * Pixels per dp of the marker bitmaps.
     */
    private static float getMarkerUnit(Context context) {
        // Example: density 3 gives 12 px per dp.
        return context.getResources().getDisplayMetrics().density * MARKER_SCALE;
    }

    /**
     * The text, cut to at most 220 dp, on a rounded label; with a pointer at the bottom centre for
     * markers that stand above their point.
     */
    private static Bitmap makeLabelMarker(Context context, String text, int backgroundColor, int textColor, boolean withPointer) {
        float unit = getMarkerUnit(context);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(13 * unit);
        // Longer text ends in an ellipsis at 220 scaled dp; null is drawn as an empty label.
        String label = TextUtils.ellipsize(text != null ? text : "", textPaint, 220 * unit, TextUtils.TruncateAt.END).toString();

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float padding = 8 * unit;
        float pointer = withPointer ? 8 * unit : 0;
        // The minimum width keeps room for the pointer: two paddings plus two pointers, e.g. 256
        // px at unit 8, so even an empty label holds the 128 px triangle base.
        int width = Math.max(Math.round(textPaint.measureText(label) + 2 * padding), Math.round(2 * padding + 2 * pointer));
        // Text height from descent minus ascent, plus a padding above and below.
        int labelHeight = Math.round(fontMetrics.descent - fontMetrics.ascent + 2 * padding);
        int height = labelHeight + Math.round(pointer);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, width, labelHeight), 6 * unit, 6 * unit, paint);
        if (withPointer) {
            Path path = new Path();
            path.moveTo(width / 2f - pointer, labelHeight);
            path.lineTo(width / 2f + pointer, labelHeight);
            path.lineTo(width / 2f, height);
            path.close();
            canvas.drawPath(path, paint);
        }
        // The text starts one padding in from the left, with its baseline one padding plus the
        // ascent below the top.
        canvas.drawText(label, padding, padding - fontMetrics.ascent, textPaint);
        return bitmap;
    }

    /**
     * Once only the root is left, the map shows its own search bar and menu button in place of
     * the toolbars, and the bottom bar comes back.
     */
    private static void onRootUserActivityShown() {
        // Acts only when exactly one entry is left.
        if (mUserActivityNavigator == null || mUserActivityNavigator.getCount() != 1) {
            return;
        }
        BaseUserActivity root = mUserActivityNavigator.getUserActivityAtIndex(0);
        // Nothing changes unless the root is the map; a different root fragment keeps its
        // toolbars.
        if (!(root instanceof UserFragmentActivity) || !(((UserFragmentActivity) root).getFragment() instanceof FragmentMap)) {
            return;
        }
        hideAllToolbars();
        showBottomBar();
        if (mBottomBar != null) {
            // Explore is checked to match the map now shown.
            mBottomBar.getMenu().findItem(R.id.mi_bottom_bar_explore).setChecked(true);
        }
    }

    private static void hideAllToolbars() {
        if (mToolbarManager == null) {
            return;
        }
        // Every registered toolbar type is hidden; types without a toolbar are skipped.
        for (ToolbarManager.ToolBarType toolBarType : ToolbarManager.ToolBarType.values()) {
            Toolbar toolbar = mToolbarManager.getToolbar(toolBarType);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="==> Public Methods <==">
    public MaterialSearchView getMaterialSearchView() {
        return mMaterialSearchView;
    }

    /**
     * Opens the search view; the search screens call it as they start.
     */
    public void showMaterialSearchView() {
        if (mMaterialSearchView != null) {
            mMaterialSearchView.showSearch();
        }
    }

    /**
     * Closes the search view together with the search screens it belongs to.
     */
    public void closeMaterialSearchView() {
        if (mMaterialSearchView != null && mMaterialSearchView.isSearchOpen()) {
            mMaterialSearchView.closeSearch();
        }
        // Both search screens are removed whether or not the view was open.
        removeSearchScreen(FragmentSearch.TAG);
        removeSearchScreen(FragmentRouteSearch.TAG);
        CommonUtilities.hideShowSoftKeyboardFromFocusedView(this, true);
    }

    /**
     * Runs a search for the text. The search screen runs it when it is open (and saves it as a
     * recent phrase); otherwise coordinates are shown on the map and other text goes straight to
     * the search service.
     */
    public void searchQueryTextSubmitTasks(String queryText) {
        FragmentSearch fragmentSearch = getFragmentSearch();
        if (fragmentSearch != null) {
            fragmentSearch.searchQueryTextSubmitTasks(queryText);
        } else {
            // Null category values make it an ordinary text search.
            searchQueryTextSubmitTasks(queryText, null, null);
        }
    }

    /**
     * As searchQueryTextSubmitTasks(String), for a phrase of a category.
     *
     * @param iscs       "n" for a category search, as the search service marks its suggestions
     * @param categoryId id of the category, or null
     */
    public void searchQueryTextSubmitTasks(String queryText, String iscs, String categoryId) {
        // Invalid text does nothing.
        if (!StringUtils.isValidString(queryText)) {
            return;
        }
        FragmentSearch fragmentSearch = getFragmentSearch();
        if (fragmentSearch != null) {
            fragmentSearch.searchQueryTextSubmitTasks(queryText, iscs, categoryId);
        } else if (LatLngUtils.isValidLatLng(queryText)) {
            showLocationOnMap(queryText);
        } else {
            // Without a search screen the search goes straight to the search service.
            mSearchManager.performSearchTask(queryText, categoryId, false);
        }
    }

    /**
     * Runs the text as a search of the route search screen, when that screen is open.
     */
    public void routeQueryTextSubmitTasks(String queryText) {
        Fragment fragment = getFragmentForTag(FragmentRouteSearch.TAG);
        // Only an added route search screen can take the text; otherwise it is only logged.
        if (fragment instanceof FragmentRouteSearch && fragment.isAdded()) {
            ((FragmentRouteSearch) fragment).searchQueryTextSubmitTasks(queryText);
        } else {
            CommonUtilities.log_i(TAG, "routeQueryTextSubmitTasks(): no route search screen for " + queryText);
        }
    }

    /**
     * Pushed like a search result list, titled with its query unless it brings its own toolbar.
     */
    public void onCngResultListForMapView(UserMapCngResultListActivity userMapCngResultListActivity) {
        if (mUserActivityNavigator == null || userMapCngResultListActivity == null) {
            return;
        }
        if (userMapCngResultListActivity.getToolbar() == null) {
            userMapCngResultListActivity.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle(userMapCngResultListActivity.getQueryText())
                    .setToolbarState(ToolbarManager.ToolBarMapState.MAP_SEARCH_RESULTS));
        }
        setBaseUserMapActivityIfAny(userMapCngResultListActivity);
        hideBottomBar();
        mUserActivityNavigator.pushUserActivity(userMapCngResultListActivity);
    }

    public SearchManager getSearchManager() {
        return mSearchManager;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    /**
     * Opens the drawer, or closes it when it is open.
     *
     * @param keepOpen true to open the drawer (or leave it open) in any case
     */
    public void toggleDrawer(boolean keepOpen) {
        if (mDrawerLayout == null) {
            return;
        }
        // With keepOpen true an open drawer stays open.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START) && !keepOpen) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public AppBarLayout getAppBarContent() {
        return mAppBarLayout;
    }

    /**
     * Shows the count beside the drawer item; a count of 0 shows nothing.
     */
    public void setNotificationsCount(int menuItemId, int count) {
        if (mNavigationView == null) {
            return;
        }
        MenuItem menuItem = mNavigationView.getMenu().findItem(menuItemId);
        // Items without an action view have no count label.
        if (menuItem == null || menuItem.getActionView() == null) {
            return;
        }
        TextView tvCount = menuItem.getActionView().findViewById(R.id.tv_drawer_item);
        if (tvCount != null) {
            // E.g. 3 shows "3"; 0 or less hides the label.
            tvCount.setText(count > 0 ? String.valueOf(count) : "");
            tvCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return the alert this screen shows (the location settings prompt), or null
     */
    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    public void dismissAlertDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // The reference is dropped even when the dialog was not showing, so the next prompt is
            // built afresh.
            mAlertDialog = null;
        }
    }

    /**
     * Checks that the device's location settings allow the location requests, asking for the
     * location permission first. When they do, location updates start; otherwise the user is asked
     * to switch location on.
     */
    public void checkLocationSettings() {
        // The answer comes back through onRequestPermissionsResult, which calls this method again
        // once permission is granted.
        if (!PermissionUtils.isLocationPermissionGranted(this)) {
            PermissionUtils.requestLocationPermission(this);
            return;
        }
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            // onConnected checks again.
            setConnectionStatusForGoogleApiClient(true);
            return;
        }
        // The request may not exist yet when this is reached from the permission result before
        // onConnected.
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        // setAlwaysShow(true) marks location as required, which changes the wording of the system
        // dialog.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .setAlwaysShow(true)
                .build();
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequest);
        // The answer arrives in onResult on this activity.
        result.setResultCallback(this);
    }

    public boolean isLocationSettingsSatisfied() {
        return isLocationSettingsSatisfied;
    }

    /**
     * Keeps the screen on, e.g. during navigation.
     */
    public void keepScreenOn(boolean keepOn) {
        // The flag lasts only while this window is visible.
        if (keepOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Lets this screen show over the lock screen, e.g. during navigation.
     */
    public void setShowOverKeyguard(boolean show) {
        if (show) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Stores the four corners of the map's current view, which the map returns to on its next
     * start.
     */
    public void saveBounds() {
        FragmentMap fragmentMap = getFragmentMap();
        if (fragmentMap == null || fragmentMap.getMapController() == null) {
            return;
        }
        // The map must be ready and its bounds known; otherwise nothing is stored.
        Bounds bounds = fragmentMap.getMapController().getMapBounds();
        if (bounds == null || bounds.southwest == null || bounds.northeast == null) {
            return;
        }
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        // Four corners from two points: bottom-left is southwest, top-right is northeast, top-left
        // takes the north latitude with the west longitude, bottom-right the south latitude with
        // the east longitude. E.g. sw (24.8, 67.0) and ne (25.0, 67.2) store top-left as (25.0,
        // 67.0).
        appPreferences.setBottomLeftLat(String.valueOf(bounds.southwest.latitude));
        appPreferences.setBottomLeftLng(String.valueOf(bounds.southwest.longitude));
        appPreferences.setTopLeftLat(String.valueOf(bounds.northeast.latitude));
        appPreferences.setTopLeftLng(String.valueOf(bounds.southwest.longitude));
        appPreferences.setTopRightLat(String.valueOf(bounds.northeast.latitude));
        appPreferences.setTopRightLng(String.valueOf(bounds.northeast.longitude));
        appPreferences.setBottomRightLat(String.valueOf(bounds.southwest.latitude));
        appPreferences.setBottomRightLng(String.valueOf(bounds.northeast.longitude));
    }

    /**
     * @return the map's current zoom and rotation, or an empty state before the map is ready
     */
    public BaseUserMapActivity getBaseUserMapActivity() {
        FragmentMap fragmentMap = getFragmentMap();
        BaseUserMapActivity baseUserMapActivity = fragmentMap != null ? fragmentMap.getUserMapActivityState() : null;
        // An empty state rather than null, so callers can pass it on without a check.
        return baseUserMapActivity != null ? baseUserMapActivity : new BaseUserMapActivity();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="==> Private Methods <==">
    private void initViews() {
        mDrawerLayout = findViewById(R.id.drawer_layout_main);
        mNavigationView = findViewById(R.id.main_navigation_view);
        mAppBarLayout = findViewById(R.id.app_bar_main);
        mMaterialSearchView = findViewById(R.id.material_search_view_main);
        mBottomBar = findViewById(R.id.bottom_bar_main);
        tvFromText = findViewById(R.id.tv_from_txt);
        tvToText = findViewById(R.id.tv_to_txt);

        // Header views are looked up in the navigation view's first header, not in the activity
        // layout.
        View header = mNavigationView.getHeaderView(0);
        tvDrawerHeaderName = header.findViewById(R.id.tv_drawer_header_main_name);
        tvDrawerHeaderSubtitle = header.findViewById(R.id.tv_drawer_header_main_subtitle);
        ivDrawerHeaderUser = header.findViewById(R.id.civ_drawer_header_main_user);
        llDrawerHeaderCounts = header.findViewById(R.id.ll_drawer_header_counts);
        tvDrawerHeaderReviews = header.findViewById(R.id.tv_drawer_header_reviews);
        tvDrawerHeaderCheckIns = header.findViewById(R.id.tv_drawer_header_check_ins);
        tvDrawerHeaderContributions = header.findViewById(R.id.tv_drawer_header_contributions);
        mLlDrawerHeaderEmailVerif = header.findViewById(R.id.ll_drawer_header_email_verif);

        // Profile row: the profile score for signed-in users, the sign-in screen for guests.
        header.findViewById(R.id.ll_drawer_header_profile).setOnClickListener(v -> {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            if (AppPreferences.getInstance(this).isUserLoggedIn()) {
                openUserProfileScore();
            } else {
                startActivity(new Intent(this, ActivitySignIn.class));
            }
        });
        // Each count opens the user's places with its own action.
        tvDrawerHeaderReviews.setOnClickListener(v -> onDrawerHeaderCountClicked("action_drawer_header_reviews"));
        tvDrawerHeaderCheckIns.setOnClickListener(v -> onDrawerHeaderCountClicked("action_drawer_header_check_ins"));
        tvDrawerHeaderContributions.setOnClickListener(v -> onDrawerHeaderCountClicked("action_drawer_header_contributions"));
        // Resend and change are handled by the verification helper built in onCreate.
        header.findViewById(R.id.tv_drawer_header_email_resend).setOnClickListener(v -> mEmailVerificationHelper.resendEmail());
        header.findViewById(R.id.tv_drawer_header_email_change).setOnClickListener(v -> mEmailVerificationHelper.showChangeEmailDialog());
    }

    private void initToolbars() {
        final Toolbar toolbarNormal = findViewById(R.id.toolbar_main_normal);
        final Toolbar toolbarNavigationForm = findViewById(R.id.toolbar_main_navigation_form);
        final Toolbar toolbarMap = findViewById(R.id.toolbar_main_map);

        // The normal toolbar is the action bar, so the options menu methods above act on it. Its
        // title starts empty; ToolbarManager sets it for each screen.
        setSupportActionBar(toolbarNormal);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        // The toggle draws the drawer icon on the normal toolbar and follows the drawer's slide.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbarNormal,
                R.string.main_drawer_open, R.string.main_drawer_close);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // The header follows a sign-out made while this screen stays open.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateDrawerHeader();
            }
        });

        // Every toolbar's button goes through ToolbarManager: the drawer while the drawer icon is
        // shown, back otherwise.
        toolbarNormal.setNavigationOnClickListener(v -> mToolbarManager.onNavigationClick(v, toolbarNormal));
        // Also set on the toggle, since the toggle takes over the normal toolbar's navigation
        // click while the drawer indicator is off.
        mActionBarDrawerToggle.setToolbarNavigationClickListener(v -> mToolbarManager.onNavigationClick(v, toolbarNormal));
        // The other two toolbars always show a back arrow.
        toolbarNavigationForm.setNavigationIcon(R.drawable.ic_arrow_back_black);
        toolbarNavigationForm.setNavigationOnClickListener(v -> mToolbarManager.onNavigationClick(v, toolbarNavigationForm));
        toolbarMap.setNavigationIcon(R.drawable.ic_arrow_back_black);
        toolbarMap.setNavigationOnClickListener(v -> mToolbarManager.onNavigationClick(v, toolbarMap));

        // All three share the main menu resource and are told apart by their type.
        mToolbarManager.addToolBar(toolbarNormal, R.menu.menu_toolbar_main, ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
        mToolbarManager.addToolBar(toolbarNavigationForm, R.menu.menu_toolbar_main, ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
        mToolbarManager.addToolBar(toolbarMap, R.menu.menu_toolbar_main, ToolbarManager.ToolBarType.MAP_TOOLBAR);
    }

    private void initDrawer() {
        mNavigationView.setNavigationItemSelectedListener(this);

        // Each layer row's action view holds a switch with the same id.
        mSwitchSatelliteView = getDrawerSwitch(R.id.mi_drawer_item_satellite_view);
        mSwitchStreetView = getDrawerSwitch(R.id.mi_drawer_item_street_view);
        mSwitchLiveTraffic = getDrawerSwitch(R.id.mi_drawer_item_live_traffic);

        MenuItem offlineMapsItem = mNavigationView.getMenu().findItem(R.id.mi_drawer_item_offline_maps);
        // The offline maps row holds a label, not a switch, in its action view.
        mTvOfflineMapsNotif = offlineMapsItem.getActionView().findViewById(R.id.tv_drawer_item);

        // Live traffic stays on across starts; it is set before its listener, and started below.
        mSwitchLiveTraffic.setChecked(AppPreferences.getInstance(this).isTrafficOn()
                && !AppPreferences.getInstance(this).isOfflineModeEnabled());

        // Listeners are attached only after setChecked, so restoring the saved state does not
        // store the preference or send an event.
        mSwitchSatelliteView.setOnCheckedChangeListener(this);
        mSwitchStreetView.setOnCheckedChangeListener(this);
        mSwitchLiveTraffic.setOnCheckedChangeListener(this);
    }

    private SwitchCompat getDrawerSwitch(int menuItemId) {
        MenuItem menuItem = mNavigationView.getMenu().findItem(menuItemId);
        // The id is the same in every row, so the menu item picks the switch.
        return menuItem.getActionView().findViewById(R.id.sw_drawer_item);
    }

    private void initBottomBar() {
        mBottomBar.setOnItemSelectedListener(item -> {
            // No navigator: the selection is refused.
            if (mUserActivityNavigator == null) {
                return false;
            }
            int itemId = item.getItemId();
            if (itemId == R.id.mi_bottom_bar_explore) {
                // Back to the map.
                if (mUserActivityNavigator.getCount() > 1) {
                    // Pops everything above the map and brings back the map's chrome; already on
                    // the map, the tap only selects the item.
                    mUserActivityNavigator.popAllUserActivitiesExceptRoot();
                    onRootUserActivityShown();
                }
                return true;
            } else if (itemId == R.id.mi_bottom_bar_nearby) {
                // Nearby opens fresh on top of the map, unless it is already on top.
                BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
                boolean isNearbyShown = lastUserActivity instanceof UserFragmentActivity
                        && FragmentNearby.TAG.equals(((UserFragmentActivity) lastUserActivity).getFragmentTag());
                if (!isNearbyShown) {
                    if (mUserActivityNavigator.getCount() > 1) {
                        mUserActivityNavigator.popAllUserActivitiesExceptRoot();
                    }
                    addUserFragmentActivity(new FragmentNearby(), FragmentNearby.TAG);
                }
                return true;
            }
            // Other items are not handled and stay unselected.
            return false;
        });
    }

    private void initNavigators() {
        // Callbacks are registered before the root is pushed, so the map root passes through them
        // too and is skipped there as root.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, false);
        MyFragmentNavigator myFragmentNavigator = new MyFragmentNavigator(this, getSupportFragmentManager());
        mUserActivityNavigator = new UserActivityNavigator(this, myFragmentNavigator);
        // The map is the first root, which also hides the toolbars and shows the bottom bar.
        addRootUserFragmentActivity(new FragmentMap(), FragmentMap.TAG);
    }

    private void initListeners() {
        // Notifications that reach the app while it runs (and taps on them) come as this local
        // broadcast.
        mBroadcastReceiverNotification = new BroadcastReceiverNotification(this);
        BroadcastReceiverManager.getInstance(getApplicationContext()).registerReceiverLocal(mBroadcastReceiverNotification,
                new IntentFilter(BroadcastActionConstants.ACTION_NOTIFICATION_RECEIVED));

        // Login and profile events reach this screen through these singletons.
        ClassILogin.getInstance().addListener(this);
        ClassIProfileUpdate.getInstance().setListener(this);

        // Starts the traffic that initDrawer restored, since the switch listener was not attached
        // when the switch was checked.
        if (mSwitchLiveTraffic.isChecked() && mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager() != null) {
            mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager().startLiveTraffic();
        }
    }

    private void initTextToSpeech() {
        if (mTextToSpeech == null) {
            isTextToSpeechReady = false;
            // The application context keeps the shared engine from holding this activity; onInit
            // reports back to this screen.
            mTextToSpeech = new TextToSpeech(getApplicationContext(), this);
        }
    }

    private synchronized void buildGoogleApiClient() {
        // Callbacks come to this activity: onConnected, onConnectionSuspended and
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void setConnectionStatusForGoogleApiClient(boolean canConnect) {
        if (mGoogleApiClient != null) {
            if (canConnect) mGoogleApiClient.connect();
            else mGoogleApiClient.disconnect();
        }
    }

    /**
     * One-second, high-accuracy updates, as turn-by-turn navigation needs.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval and fastest interval are both 1000 ms, so updates come no faster than once a
        // second.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
    }

    private void startLocationUpdates() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        // Returns only when neither fine nor coarse location is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        // Fixes from now on arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // The last known fix, if any, is delivered at once.
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
    }

    private void checkLocationPermissions() {
        if (!PermissionUtils.isLocationPermissionGranted(this)) {
            PermissionUtils.requestLocationPermission(this);
        }
    }

    /**
     * While a route is being recorded, each fix is stored as one of its points; the first point
     * also names the route's start.
     */
    private void recordRoutePoint(Location location) {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        if (!appPreferences.isRouteRecording()) {
            return;
        }
        String routeName = appPreferences.getNewRouteName();
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(this);
        // No points stored yet for this route name: this fix is the first, and the start's place
        // name is looked up for it.
        if (databaseHandler.getRecorderRouteData(routeName).isEmpty()) {
            new RecordedRouteManager(this).fetchSearchPlaceNameFromServer(location, true);
        }
        // Coordinates are stored as strings, one row per fix, under the route name.
        databaseHandler.insertRecordRouteDataConstraints(new RecordedRouteData(String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), routeName));
    }

    /**
     * Asks the user to switch location on in the device settings.
     */
    private void showLocationSettingsDialog() {
        // No second prompt while one is showing, and none on a finishing screen.
        if (isFinishing() || (mAlertDialog != null && mAlertDialog.isShowing())) {
            return;
        }
        // Two buttons, go to settings and dismiss; the dialog is kept so it can be dismissed once
        // location is on.
        mAlertDialog = DialogUtils.createAlertDialog(this, 0,
                getString(R.string.str_enable_location_services),
                getString(R.string.enable_gps_before_proceed),
                true, true,
                new String[]{getString(R.string.go_to_settings), getString(R.string.dismiss)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the positive button opens the system location settings.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }
                });
    }

    /**
     * The start-up requests and background work of the app.
     */
    private void performStartUpTasks() {
        AppPreferences appPreferences = AppPreferences.getInstance(this);

        // Tells the server that this device's user is signed in; does nothing for a guest.
        if (appPreferences.isUserLoggedIn()) {
            // Runs only for signed-in users.
            UserServerLoginSessionManager.getInstance(getApplicationContext())
                    .updateUserLoginStatusToServer(appPreferences.getUserId(), true);
            // Email verification status is fetched only for accounts not signed in through
            // Facebook or Google.
            if (!isSocialLogin(appPreferences.getUserLoggedVia())) {
                mEmailVerificationHelper.fetchEmailVerificationStatus();
            }
        }

        // Registers the device (its details, then its FCM token) when it is new or the app was updated.
        DeviceInfoUpdateManager.getInstance(getApplicationContext()).updateDeviceDetailsToServer(true);
        // The update check gets this activity, since it may show a dialog; the other managers get
        // the application context.
        ApplicationUpdateManager.getInstance(this).checkForUpdates(true);
        UpdateMapResourcesManager.getInstance(getApplicationContext()).updateResouces();

        // Uploads of pending images and ad statistics.
        try {
            // setUpdateCurrent replaces a task with the same tag, so each start keeps one periodic
            // task; setPersisted keeps it across reboots.
            PeriodicTask periodicTask = new PeriodicTask.Builder()
                    .setService(MyNetworkGCMTaskService.class)
                    .setTag(MyNetworkGCMTaskService.TAG_TASK_PERIODIC_LOG)
                    .setPeriod(PERIODIC_TASK_PERIOD_SECONDS)
                    .setFlex(PERIODIC_TASK_FLEX_SECONDS)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .build();
            GcmNetworkManager.getInstance(this).schedule(periodicTask);
        } catch (Exception e) {
            // Scheduling can throw, e.g. without Play services; start-up carries on without the
            // task.
            CommonUtilities.log_e(TAG, "performStartUpTasks(): periodic task not scheduled: " + e.getMessage());
        }

        // From API 24 pending images are also uploaded when a network comes up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // The same job id on every start, so schedule replaces the earlier job instead of
                // adding one.
                JobInfo jobInfo = new JobInfo.Builder(JobSchedulerConstants.JOB_ID_NETWORK_CHANGE,
                        new ComponentName(this, NetworkConnectivityChangeSchedulerAPI24.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();
                jobScheduler.schedule(jobInfo);
            }
        }

        // Location-based ad notifications.
        try {
            // startService throws IllegalStateException when the app may not start a background
            // service, which is caught below.
            startService(new Intent(this, AdNotifLocationService.class));
        } catch (IllegalStateException e) {
            // The rest of start-up is already done at this point.
            CommonUtilities.log_e(TAG, "performStartUpTasks(): ad location service not started: " + e.getMessage());
        }
    }

    /**
     * The language choice and the feature intro, each shown once.
     */
    private void performFirstRunSteps() {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        // The language comes first; the intro waits for a later start, once the language has been
        // chosen.
        if (!appPreferences.isLanguageSettingsShown()) {
            // It restarts this screen in the chosen language.
            startActivity(new Intent(this, ActivityLanguageSettings.class));
        } else if (!appPreferences.hasNewFeatureAppIntroShown()) {
            // It comes back to this screen when done or skipped.
            startActivity(new Intent(this, AppIntro.class));
        }
    }

    /**
     * A deep link (VIEW intent) and the "key_action" of the notification intents.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A view intent with data is a deep link, opened through DLManager.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && StringUtils.isValidString(intent.getDataString())) {
            DLManager.getInstance(this).openDeepLinkUrl(intent.getDataString());
            // Handled once, also when the intent is delivered again.
            intent.setData(null);
        }

        String action = intent.getStringExtra("key_action");
        if (!StringUtils.isValidString(action)) {
            return;
        }
        // Removed before dispatch, so a redelivered intent does not repeat the action.
        intent.removeExtra("key_action");

        switch (action) {
            case "action_notification": {
                // The notification receiver treats it as a tap in the tray.
                Notification notification = intent.getParcelableExtra("key_parcelable_data_obj");
                if (notification != null) {
                    NotificationManager.broadcastNotification(this, notification, true);
                }
                break;
            }
            // The update dialog is shown over this screen only when the notification came along.
            case "app_update_notification": {
                Notification notification = intent.getParcelableExtra("key_parcelable_data_obj");
                if (notification != null) {
                    DialogUtils.showAppUpdateNotificationDialog(this, notification);
                }
                break;
            }
            case "action_download_notification_clicked": {
                Intent offlineMapsIntent = new Intent(this, ActivityOfflineMaps.class);
                // Reorder-to-front brings an existing offline maps screen forward instead of
                // stacking a second one.
                offlineMapsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(offlineMapsIntent);
                break;
            }
            case "action_activity_notification_clicked": {
                Notification notification = intent.getParcelableExtra("key_parcelable_data_obj");
                if (notification != null) {
                    showNotificationActivity(notification);
                }
                break;
            }
            case "action_navigation_from_poi_details": {
                // Without a destination nothing opens.
                Place placeTo = intent.getParcelableExtra("key_navigation_to_object");
                if (placeTo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_action", "action_navigation_from_poi_details");
                    bundle.putParcelable("key_navigation_to_object", placeTo);
                    Fragment fragmentNavigation = new FragmentNavigation();
                    fragmentNavigation.setArguments(bundle);
                    hideBottomBar();
                    addUserFragmentActivity(fragmentNavigation, FragmentNavigation.TAG);
                }
                break;
            }
            default:
                // Unknown actions are only logged.
                CommonUtilities.log_e(TAG, "handleIntent(): unknown key_action " + action);
                break;
        }
    }

    /**
     * The activity a notification is about: its place on the map when the notification carries one,
     * otherwise the user's reviews.
     */
    private void showNotificationActivity(Notification notification) {
        Place place = getPlaceFromNotification(notification);
        if (place != null) {
            UserMapSearchResultDetailActivity detailActivity = new UserMapSearchResultDetailActivity();
            detailActivity.setTitle(place.getName());
            detailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            detailActivity.setPlace(place);
            FragmentMap fragmentMap = getFragmentMap();
            // Pushed at once only when the map is ready.
            if (fragmentMap != null && fragmentMap.isMapReady()) {
                onSearchResultDetailForMapView(detailActivity);
            } else {
                // The map shows it once it is ready.
                DLManager.getInstance(this).enqueueTask(detailActivity);
            }
        } else {
            openUserPlaces("action_drawer_header_reviews");
        }
    }

    /**
     * The place in the notification's data ("lat", "lng", "poiName", "poiId"), or null.
     */
    private Place getPlaceFromNotification(Notification notification) {
        // The notification's url field carries a JSON object here, not a link.
        if (!StringUtils.isValidString(notification.getUrl())) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(notification.getUrl());
            Place place = new Place();
            // Here x takes the longitude and y the latitude.
            place.setX(Double.parseDouble(jsonObject.getString("lng")));
            place.setY(Double.parseDouble(jsonObject.getString("lat")));
            place.setName(jsonObject.getString("poiName"));
            place.setFKey(jsonObject.getString("poiId"));
            place.setType("poi");
            // A place with coordinates that LocationUtils rejects is treated as no place.
            return LocationUtils.isValidLocation(place.getY(), place.getX()) ? place : null;
        } catch (JSONException | NumberFormatException e) {
            // Missing keys or non-numeric coordinates give null and a log.
            CommonUtilities.log_e(TAG, "getPlaceFromNotification(): " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns from ActivityStreetView: when the user asked to go to the street view's spot, it is
     * shown on the map.
     */
    private void onStreetViewResult(int resultCode, Intent data) {
        // Anything but an OK result that asks to navigate is ignored.
        if (resultCode != RESULT_OK || data == null || !data.getBooleanExtra(ActivityStreetView.KEY_SV_SHOULD_NAVIGATE, false)) {
            return;
        }
        String latitude = data.getStringExtra("key_latitude");
        String longitude = data.getStringExtra("key_longitude");
        if (StringUtils.isValidString(latitude) && StringUtils.isValidString(longitude)) {
            // Joined as "lat,lng", so it takes the same path as a typed coordinate.
            showLocationOnMap(latitude + "," + longitude);
        }
    }

    /**
     * Shows a "lat,lng" text as a location on the map.
     */
    private void showLocationOnMap(String latLng) {
        try {
            // E.g. " 24.8 , 67.0" splits into two parts that trim and parse; text without a comma
            // raises ArrayIndexOutOfBoundsException and is only logged.
            String[] values = latLng.split(",");
            Location location = new Location("location");
            location.setLatitude(Double.parseDouble(values[0].trim()));
            location.setLongitude(Double.parseDouble(values[1].trim()));

            UserMapLocationActivity userMapLocationActivity = new UserMapLocationActivity();
            userMapLocationActivity.setLocation(location);
            // The location opens at the map's current zoom and rotation.
            userMapLocationActivity.setBaseUserMapActivity(getBaseUserMapActivity());
            userMapLocationActivity.setToolbar(new ToolbarProperties()
                    .setDrawerIcon(false)
                    .setToolbarTitle(getString(R.string.location))
                    .setToolbarState(ToolbarManager.ToolBarMapState.NONE));
            // Hidden first, since the location entry covers the map root.
            hideBottomBar();
            DLManager.getInstance(this).performLocationFlowTasks(false, userMapLocationActivity);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            CommonUtilities.log_e(TAG, "showLocationOnMap(): not a location: " + latLng);
        }
    }

    /**
     * Stores a home or work place: through the user's places screen when it is open, otherwise
     * directly; then the screen that chose it closes.
     */
    private void saveHomeOfficePlace(Place place, String tag) {
        // The places screen counts only while it is added.
        Fragment fragment = getFragmentForTag(FragmentUserPlaces.TAG);
        if (fragment instanceof FragmentUserPlaces && fragment.isAdded()) {
            // It stores the place, updates its list and closes the choosing screen.
            ((FragmentUserPlaces) fragment).updateHomeOfficeLocationsAndUI(place, tag);
            return;
        }
        // Without the places screen the place is marked as a favourite with the home or work tag
        // and written with the current time.
        place.setIsFavourite(true);
        place.setFavoriteTypeTag(tag);
        DatabaseHandler.getInstance(this).insertOrUpdateEnlistedFavorite(place, tag, DateTimeUtils.getCurrentTimeStamp());
        // Then the choosing screen on top closes.
        popUserActivity();
    }

    private void onSatelliteViewSwitched(boolean isChecked) {
        GoogleAnalyticsUtils.getInstance().sendActionEvent(isChecked ? GoogleAnalyticsConstants.SIDEMENU_SATELLITE_SWITCHED_ON
                : GoogleAnalyticsConstants.SIDEMENU_SATELLITE_SWITCHED_OFF, GoogleAnalyticsConstants.ACTION_SIDEMENU_ITEM_CLICKED);

        FragmentMap fragmentMap = getFragmentMap();
        // Without a ready map the switch only reports the event.
        if (fragmentMap == null || fragmentMap.getMapController() == null) {
            return;
        }
        if (isChecked) {
            // The satellite scene: the imagery source on, with live traffic kept when it is on.
            MapController mapController = fragmentMap.getMapController();
            List<SceneUpdate> sceneUpdates = new ArrayList<>();
            LiveTrafficManager liveTrafficManager = mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager();
            // Traffic updates go in first, so the reloaded scene keeps traffic drawn.
            if (mSwitchLiveTraffic != null && mSwitchLiveTraffic.isChecked() && liveTrafficManager != null) {
                sceneUpdates.addAll(liveTrafficManager.getTrafficOnSceneUpdate());
            }
            sceneUpdates.add(new SceneUpdate("global.currentTime", TangramMapConstants.SCENE_SATELLITE));
            sceneUpdates.add(new SceneUpdate("scene.background.color", TangramMapConstants.COLOR_SATELLITE));
            sceneUpdates.add(new SceneUpdate("lights.directional1.diffuse", TangramMapConstants.LIGHT_DAY));
            sceneUpdates.add(new SceneUpdate("sources.satellite.type", "Raster"));
            mapController.setShouldSendSatelliteRequest(true);
            // The scene is loaded again asynchronously with these updates.
            TangramMapViewUtils.loadSceneFileAsync(this, mapController, sceneUpdates);
        } else {
            // Back to the chosen map style.
            fragmentMap.updateMapStyleByCheckingSatellite(true, AppPreferences.getInstance(this).getMapMode());
        }
    }

    private void onLiveTrafficSwitched(boolean isChecked) {
        // Saved before the manager check, so the choice persists even when no traffic manager
        // exists yet.
        AppPreferences.getInstance(this).setTraffic(isChecked);
        GoogleAnalyticsUtils.getInstance().sendActionEvent(isChecked ? GoogleAnalyticsConstants.SIDEMENU_TRAFFIC_SWITCHED_ON
                : GoogleAnalyticsConstants.SIDEMENU_TRAFFIC_SWITCHED_OFF, GoogleAnalyticsConstants.ACTION_SIDEMENU_ITEM_CLICKED);
        // Without a traffic manager nothing is started or stopped.
        if (mUserActivityNavigator == null || mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager() == null) {
            return;
        }
        LiveTrafficManager liveTrafficManager = mUserActivityNavigator.getMyFragmentNavigator().getLiveTrafficManager();
        if (isChecked) {
            liveTrafficManager.startLiveTraffic();
        } else {
            liveTrafficManager.stopLiveTraffic(true);
        }
    }

    private void toggleSwitch(SwitchCompat switchCompat) {
        // Disabled switches (offline mode) ignore row taps.
        if (switchCompat != null && switchCompat.isEnabled()) {
            switchCompat.toggle();
        }
    }

    /**
     * Header, offline maps label and layer switches as the stored state says: in offline mode the
     * layers that need the network are off and cannot be switched on.
     */
    private void updateDrawerItems() {
        boolean isOfflineModeEnabled = AppPreferences.getInstance(this).isOfflineModeEnabled();
        if (mTvOfflineMapsNotif != null) {
            mTvOfflineMapsNotif.setText(isOfflineModeEnabled ? getString(R.string.main_drawer_on) : getString(R.string.off));
        }
        // Offline mode disables all three layers; enabling them again leaves them off until
        // switched on.
        setDrawerLayerItemEnabled(R.id.mi_drawer_item_satellite_view, mSwitchSatelliteView, !isOfflineModeEnabled);
        setDrawerLayerItemEnabled(R.id.mi_drawer_item_street_view, mSwitchStreetView, !isOfflineModeEnabled);
        setDrawerLayerItemEnabled(R.id.mi_drawer_item_live_traffic, mSwitchLiveTraffic, !isOfflineModeEnabled);
        updateNotificationsCount();
    }

    private void setDrawerLayerItemEnabled(int menuItemId, SwitchCompat switchCompat, boolean enabled) {
        MenuItem menuItem = mNavigationView.getMenu().findItem(menuItemId);
        if (menuItem != null) {
            menuItem.setEnabled(enabled);
        }
        if (switchCompat != null) {
            // Unchecking goes through the listener, so turning offline mode on also stops traffic
            // and switches satellite and street view off through their handlers.
            if (!enabled && switchCompat.isChecked()) {
                switchCompat.setChecked(false);
            }
            // Disabled after unchecking, so the change still reached the listener.
            switchCompat.setEnabled(enabled);
        }
    }

    /**
     * Unread notifications of the signed-in user.
     */
    private void updateNotificationsCount() {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        int count = 0;
        // Guests are not counted.
        if (appPreferences.isUserLoggedIn()) {
            count = DatabaseHandler.getInstance(this).getNotificationsCountByUserId(0, appPreferences.getUserId());
        }
        // A count of 0 hides the label.
        setNotificationsCount(R.id.mi_drawer_item_notifications, count);
    }

    private void updateDrawerHeader() {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        if (appPreferences.isUserLoggedIn()) {
            // The stored profile of the signed-in user, which may be null.
            setDrawerViewsForProfile(DatabaseHandler.getInstance(this).getProfile(appPreferences.getUserId(), null));
        } else {
            setDrawerViewsForGuest();
        }
    }

    private void setDrawerViewsForGuest() {
        tvDrawerHeaderName.setText(getString(R.string.main_drawer_guest));
        tvDrawerHeaderSubtitle.setText(getString(R.string.main_drawer_sign_in_hint));
        ivDrawerHeaderUser.setImageResource(R.drawable.side_profilephoto_unknown);
        llDrawerHeaderCounts.setVisibility(View.GONE);
        if (mLlDrawerHeaderEmailVerif != null) {
            mLlDrawerHeaderEmailVerif.setVisibility(View.GONE);
        }
    }

    private boolean isSocialLogin(String loggedVia) {
        // Case-insensitive; a null value counts as an email account.
        return "facebook".equalsIgnoreCase(loggedVia) || "google".equalsIgnoreCase(loggedVia);
    }

    /**
     * The navigation form toolbar names the start and the destination of the route.
     */
    private void updateNavigationFormToolbar(List<Place> wayPoints) {
        if (tvFromText == null || tvToText == null || wayPoints == null || wayPoints.isEmpty()) {
            return;
        }
        // The first way point is the start and the last the destination; with a single way point
        // both labels show it.
        Place from = wayPoints.get(0);
        Place to = wayPoints.get(wayPoints.size() - 1);
        tvFromText.setText(from != null ? from.getName() : "");
        tvToText.setText(to != null ? to.getName() : "");
    }

    private void onDrawerHeaderCountClicked(String action) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        openUserPlaces(action);
    }

    /**
     * The user's places for the action (favourites, reviews, check-ins or contributions); for
     * signed-in users only.
     */
    private void openUserPlaces(String action) {
        if (!AppPreferences.getInstance(this).isUserLoggedIn()) {
            DialogUtils.showSignInDialog(this);
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("key_action", action);
        FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
        fragmentUserPlaces.setArguments(arguments);
        openDrawerScreen(fragmentUserPlaces, FragmentUserPlaces.TAG);
    }

    private void openUserProfileScore() {
        if (!AppPreferences.getInstance(this).isUserLoggedIn()) {
            DialogUtils.showSignInDialog(this);
            return;
        }
        openDrawerScreen(new FragmentUserProfileScore(), FragmentUserProfileScore.TAG);
    }

    /**
     * Pushes a screen of the drawer, unless it is already the one on top.
     */
    private void openDrawerScreen(Fragment fragment, String fragmentTag) {
        if (mUserActivityNavigator == null) {
            return;
        }
        BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
        // Tapping the same row twice does not stack a second copy of the screen.
        if (lastUserActivity instanceof UserFragmentActivity
                && fragmentTag.equals(((UserFragmentActivity) lastUserActivity).getFragmentTag())) {
            return;
        }
        // Hidden first, since the screen covers the map root.
        hideBottomBar();
        addUserFragmentActivity(fragment, fragmentTag);
    }

    /**
     * Gives the fragment screen just shown its toolbar: the normal one (the navigation form for
     * the route form) when the screen has toolbar properties, none when it draws its own header.
     * The place details page hides the toolbar itself.
     */
    private void updateToolbarForFragmentScreen(Fragment fragment) {
        if (mUserActivityNavigator == null || mToolbarManager == null) {
            return;
        }
        // Only fragment entries get toolbars here; map states set their own.
        BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
        if (!(lastUserActivity instanceof UserFragmentActivity)) {
            return;
        }
        UserFragmentActivity userFragmentActivity = (UserFragmentActivity) lastUserActivity;
        // The callback fires for every fragment view; only the non-root screen on top is handled,
        // and place details are left alone.
        if (userFragmentActivity.isRoot() || userFragmentActivity.getFragment() != fragment
                || FragmentPoiDetails.TAG.equals(userFragmentActivity.getFragmentTag())) {
            return;
        }

        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getToolbar() != null) {
            // The navigation form gets its own toolbar type.
            ToolbarManager.ToolBarType toolBarType = FragmentNavigation.TAG.equals(userFragmentActivity.getFragmentTag())
                    ? ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM : ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL;
            mToolbarManager.updateToolbarProperties(((BaseFragment) fragment).getToolbar(), toolBarType);
            mToolbarManager.hideAllToolbarsExceptTag(toolBarType);
            mToolbarManager.showToolBar(toolBarType, 0);
            // Rebuilds the menu so onPrepareOptionsMenu reads the new state.
            invalidateOptionsMenu();
        } else {
            hideAllToolbars();
        }
        // Runs in both cases, so the navigator can resize its transparent toolbar view for the
        // toolbars now shown.
        mUserActivityNavigator.updateTransparentToolbarViewSize();
    }

    private void removeSearchScreen(String fragmentTag) {
        if (mUserActivityNavigator == null) {
            return;
        }
        MyFragmentNavigator myFragmentNavigator = mUserActivityNavigator.getMyFragmentNavigator();
        Fragment fragment = myFragmentNavigator.getFragmentForTag(fragmentTag);
        // Only an added screen is removed.
        if (fragment != null && fragment.isAdded()) {
            myFragmentNavigator.removeFragmentForTag(fragmentTag);
        }
    }

    /**
     * The map: the latest map fragment added (the root one unless a map was pushed to choose a
     * place).
     */
    private FragmentMap getFragmentMap() {
        // The latest fragment of the map tag, or null when it is not a map.
        Fragment fragment = getFragmentForTag(FragmentMap.TAG);
        return fragment instanceof FragmentMap ? (FragmentMap) fragment : null;
    }

    private FragmentSearch getFragmentSearch() {
        Fragment fragment = getFragmentForTag(FragmentSearch.TAG);
        // Only an added search screen counts, so callers never reach a detached one.
        return fragment instanceof FragmentSearch && fragment.isAdded() ? (FragmentSearch) fragment : null;
    }

    /**
     * The fragment of the screen on top, or null when a map screen is on top.
     */
    private Fragment getTopFragment() {
        if (mUserActivityNavigator == null) {
            return null;
        }
        BaseUserActivity lastUserActivity = mUserActivityNavigator.getLastUserActivity();
        // A map state on top gives null, so menu actions and activity results are not routed to
        // the map.
        return lastUserActivity instanceof UserFragmentActivity ? ((UserFragmentActivity) lastUserActivity).getFragment() : null;
    }

    private void setBaseUserMapActivityIfAny(BaseUserMapActivity userMapActivity) {
        FragmentMap fragmentMap = getFragmentMap();
        BaseUserMapActivity mapState = fragmentMap != null ? fragmentMap.getUserMapActivityState() : null;
        // Without a map state the entry keeps whatever state it had.
        if (mapState != null) {
            userMapActivity.setBaseUserMapActivity(mapState);
        }
    }
    // </editor-fold>
}
