/*
 * Runs a drive-tracking screen that turns fused location fixes into live speed, distance, average
 * speed, elapsed time and points, and reports the drive to a server. At startup it loads the
 * user's totals and past drives. A location client then connects, checks settings and sends
 * one-second fixes to onLocationChanged, which refreshes the views only while drive mode is on.
 * Turning the toggle on first obtains a drive ID from the server; once an ID exists, two
 * self-restarting timers count session time and post the current position every eight seconds.
 * Leaving asks for confirmation and sends the finished drive to the server, saving it locally
 * instead when offline, when the request fails, or when the screen is destroyed before a confirmed
 * finish.
 */
package com.miratix.tplmaps;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.PagerAdapterPreviousSessions;
import lordario.constants.URLManager;
import lordario.enumerators.DriveModeSyncHelper;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.managers.NotificationManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.DriveModeSession;
import lordario.structures.app.Notification;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.HardwareUtils;
import lordario.utils.IntentUtils;
import lordario.utils.PermissionUtils;
import lordario.utils.ViewUtils;
import lordario.views.gauge.SpeedometerGauge;

/**
 * The activity is its own listener for location fixes, client connection events, the settings
 * check result and view clicks, so every callback works directly on the fields below.
 */
@SuppressWarnings("ConstantConditions")
public class ActivityDriveMode extends AppCompatActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        View.OnClickListener {

    private static final String TAG = ActivityDriveMode.class.getSimpleName();

    /**
     * Timeout in milliseconds (30,000) passed to each of the four server calls made here.
     */
    private final int SERVICE_TIMEOUT = 30 * 1000;

    /**
     * Metres travelled in the current drive, summed from the distance between consecutive fixes.
     * It is converted to kilometres for display and upload, and pausing does not reset it.
     */
    private double DISTANCE_COVERED = 0D;

    /**
     * Built and connected in onCreate, connected again after a suspension or failure, and
     * disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by createLocationRequest. It must exist before buildLocationSettingsRequest adds it to
     * the settings request.
     */
    private LocationRequest mLocationRequest;
    /**
     * Built on connection and sent by checkLocationSettings; the check cannot run before it
     * exists.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    private AppCompatTextView
            tvCurrentSpeed,
            tvTopSpeed,
            tvAvgSpeed,
            tvTimer;

    private AutofitTextView
            tvPoints,
            tvMileageCurrent,
            tvMileageTotal;

    private SpeedometerGauge speedometer;

    /**
     * Highest whole km/h seen since the screen opened. It only grows; pausing drive mode does not
     * reset it.
     */
    private int maxSpeed = 0;
    /**
     * Milliseconds of drive time added by the duration timer while drive mode is on.
     * showProgressBarAndRequestServer also uses it to tell whether a session has started.
     */
    private long elapsedTime = 0L;

    private AppCompatImageButton
            btnVehicleType,
            btnSreenshot;

    private ToggleButton tbDriveMode;

    private ImageView
            ivViewPagerSessionsLeft,
            ivViewPagerSessionsRight;

    /**
     * Gate for onLocationChanged: fixes add distance and refresh the views only while this is
     * true.
     */
    private boolean isDriveModeEnabled = false;

    private CountDownTimer
            timerSessionDuration,
            timerSyncLocation;

    /**
     * Most recent fix. It is cleared on every toggle so the next fix starts a fresh distance
     * segment, and it must be non-null before a location upload.
     */
    private Location mLocation = null;

    /**
     * Animator returned by the gauge, kept so setSpeed can skip new values while an animation is
     * still running.
     */
    private ValueAnimator speedometerAnimator;

    /**
     * Page last selected in the sessions pager; the arrow buttons move one page from here.
     */
    private int mViewpagerPosition = 0;

    private RelativeLayout containerSpeedometer;

    private LinearLayout containerNoInterbet, containerSessions;

    /**
     * Drive being recorded. Its drive ID, duration, speeds, distance and points are what is
     * uploaded on finish or saved locally.
     */
    private DriveModeSession currentSession;
    private MaterialDialog mProgressDialog;

    /**
     * Vehicle type chosen with the vehicle button; in this code it changes only the icon shown.
     */
    private boolean isModeCar = true;
    /**
     * Prompt whose single button opens the system location settings. It is shown when GPS goes off
     * or the settings resolution is declined.
     */
    private AlertDialog enableGPSDialog = null;

    private AppCompatButton btnRetry;
    private ProgressBar pbDriveMode;

    /**
     * Whether the user's last click turned the toggle on. It flips on each click and is cleared
     * when permission or GPS is missing, so the GPS receiver knows whether to turn drive mode back
     * on when GPS returns.
     */
    private boolean isPreviouslyDriveModeEnabled = false;
    /**
     * Server totals loaded at startup. Live points and total distance are these values plus the
     * current drive's kilometres.
     */
    private int initialPoints = 0;
    private float initialDistance = 0F;
    /**
     * Wall-clock time of the previous duration tick. Zero means the next tick counts a flat
     * second.
     */
    private long previousTime = 0L;
    /**
     * Past drives parsed from the server, backing the sessions pager and its arrow visibility.
     */
    private ArrayList<DriveModeSession> mListSessions;
    private ViewPager viewPagerSessions;
    /**
     * Tracks whether the location sync timer is active, so turning drive mode on again does not
     * restart a timer that is already running.
     */
    private boolean isSyncLocationTimerRunning = false;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * True until a drive ID is in use, and true again after the server confirms the finish. While
     * it is false, onDestroy saves the session to preferences.
     */
    private boolean isDriveModeFinished = true;

    // <editor-fold defaultstate="collapsed" desc="==> Override Methods <==">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_mode);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setStatusBarColor();
        // Views must exist before the permission and server steps below, because those steps can
        // show the error view or dialogs.
        initViews();
        checkLocationPermissions();
        requestServerForUserData();
        // The client is built before the connect call, which does nothing while the client is
        // null. A successful connection continues in onConnected.
        buildGoogleApiClient();
        setConnectionStatusForGoogleApiClient(true);
        // Registering once here pairs with the single unregister in onDestroy.
        registerGPSStateChange();
        // Adds this screen to the shared activity list; onDestroy removes it again.
        MyActivityManager.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the screen show over the lock screen. Only onDestroy clears the flag; onPause
        // leaves it set.
        setActivityWindow(true);
        // Mark app is running
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);

        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        setActivityWindow(false);
        // Pairs with the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);

        // Both timers restart themselves in onFinish, so they must be cancelled here or they would
        // keep ticking after teardown.
        if (timerSyncLocation != null) timerSyncLocation.cancel();
        if (timerSessionDuration != null) timerSessionDuration.cancel();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // A drive that has an ID but no confirmed finish is kept in preferences so its data is not
        // dropped.
        if (!isDriveModeFinished) saveSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mark app is not running
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Order matters: the settings request is built from mLocationRequest, and the settings
        // check sends the built request.
        createLocationRequest();
        buildLocationSettingsRequest();
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure both just call connect again; a successful connect runs
        // onConnected again.
        setConnectionStatusForGoogleApiClient(true);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        setConnectionStatusForGoogleApiClient(true);
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        final Status status = result.getStatus();
        // Status codes other than these two take no action here.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // all location settings are satisfied. You can
                // initialize location requests here.
                // Create the location request to start receiving updates
                createLocationRequest();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied.
                // But could be fixed by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(this, 24464);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Answer to the settings resolution dialog started in onResult.
            case 24464:
                switch (resultCode) {
                    case RESULT_OK:
                        // All required changes were successfully made
                        createLocationRequest();
                        // Settings are now satisfied, so any open GPS prompt is closed.
                        hideGPSEnableDialog();
                        break;
                    default:
                        // The user was asked to change settings, but chose not to
                        if (enableGPSDialog != null && !enableGPSDialog.isShowing()) enableGPSDialog.show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 9 is handled as the location permission result and code 11 as the storage
            // permission result.
            case 9: {
                // If request is cancelled, the result arrays are empty.
                if (sdkVersion >= Build.VERSION_CODES.M && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // If the location check passes even though the first entry was denied,
                        // nothing more is done.
                        if (PermissionUtils.isLocationPermissionGranted(this)) return;
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            // Show dialog to indicate that user must enable location permission from Settings
                            AppUtils.dialogReasonLocationPermissionToSettings(this);
                        } else {
                            // "Never ask again" not checked, explain why the permission is needed
                            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                                // The rationale dialog is shown only when the first permission in
                                // the result is coarse location.
                                AppUtils.dialogReasonLocationPermission(this);
                            }
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The settings check was skipped while permission was missing, so it is
                        // run now.
                        checkLocationSettings();
                    }
                }
                break;
            }
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (sdkVersion >= Build.VERSION_CODES.M && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // Same pattern as the location branch, but for storage access needed by
                        // screenshots.
                        if (PermissionUtils.isStoragePermissionGranted(this)) return;
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            // Show dialog to indicate that user must enable storage permission from Settings
                            AppUtils.dialogReasonPermissionSettings(this, getString(R.string.reason_storage_permission),
                                    new String[]{getString(R.string.go_to_settings), getString(R.string.dismiss)});
                        } else {
                            // "Never ask again" not checked, explain why the permission is needed
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                                AppUtils.dialogReasonStoragePermission(this);
                            }
                        }
                    } else {
                        // Any non-denied result retries the screenshot the user asked for.
                        takeScreenshot();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Distance between the previous and the new fix is added only while drive mode is on and a
        // previous fix exists; for example, fixes 15 m apart add 15 to DISTANCE_COVERED. mLocation
        // is updated in every case, so the upload timer always sees the newest fix.
        if (isDriveModeEnabled) {
            if (mLocation != null)
                DISTANCE_COVERED += mLocation.distanceTo(location);
            updateViews(location);
        }
        mLocation = location;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry key_action lead to the confirmation dialog; choosing View hands
        // the intent to getNotificationIntent and closes this screen.
        if (intent != null && intent.hasExtra("key_action")) {
            DialogUtils.createAlertDialog(this, 0, getString(R.string.txt_confirmation),
                    getString(R.string.txt_dialog_view_notification), true, true,
                    new String[]{getString(R.string.view), getString(R.string.dismiss)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                getNotificationIntent(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves only after confirmation. With a drive ID, the finish request decides how the
        // screen closes; without one, it closes with RESULT_CANCELED and an empty intent.
        final Intent returnIntent = new Intent();
        DialogUtils.createAlertDialog(this,
                0,
                getString(R.string.str_exit_drive_mode), getString(R.string.str_exit_drive_mode_mesage),
                true, true, new String[]{getString(R.string.yes), getString(R.string.no)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // A drive ID of -1 is read as none obtained yet, so there is nothing
                            // to finish on the server.
                            if (currentSession.getDriveID() != -1) {
                                requestServerForDriveModeFinish();
                            } else {
                                setResult(Activity.RESULT_CANCELED, returnIntent);
                                ActivityDriveMode.super.onBackPressed();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_drive_mode_screenshot:
                takeScreenshot();
                break;
            case R.id.btn_drive_mode_vehicle_type:
                // Flips the vehicle type and swaps the icon to match.
                if (isModeCar) {
                    isModeCar = false;
                    btnVehicleType.setImageResource(R.drawable.vehicle_bike);
                } else {
                    isModeCar = true;
                    btnVehicleType.setImageResource(R.drawable.vehicle_car);
                }
                break;
            case R.id.tb_drive_mode_switch:
                // The toggle also has a check listener. This click handler only records the user's
                // wish, which the GPS receiver reads.
                isPreviouslyDriveModeEnabled = !isPreviouslyDriveModeEnabled;
                break;
            case R.id.iv_drive_mode_slider_left:
                // Arrows move one page from the last selected page; ViewPager clamps indexes
                // outside its range.
                viewPagerSessions.setCurrentItem(mViewpagerPosition - 1);
                break;
            case R.id.iv_drive_mode_slider_right:
                viewPagerSessions.setCurrentItem(mViewpagerPosition + 1);
                break;
            case R.id.btn_drive_mode_no_internet:
                // Retry button on the no-internet view.
                showProgressBarAndRequestServer();
                break;
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies the wrapped base context's configuration into the override while keeping the
        // override's own uiMode, so both survive the call to super.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context before the activity reads any resources.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button goes through the same exit confirmation as back.
        if (id == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="==> Private Methods <==">
    private void initViews() {
        // Create current session
        currentSession = new DriveModeSession();
        // Init Views
        initToolbar();
        // The session is created first because the listeners and network callbacks set up below
        // write into it.
        initTextViewsAndButtons();
        initSpeedometer();
        initViewListeners();
        initGPSDialog();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_drive_mode);
        setSupportActionBar(toolbar);
        // Get app compat action bar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) { // Hide application title for custom view
            actionBar.setTitle("");
        }
    }

    private void initTextViewsAndButtons() {
        tvCurrentSpeed = (AppCompatTextView) findViewById(R.id.tv_drive_mode_current_speed);
        tvTopSpeed = (AppCompatTextView) findViewById(R.id.tv_drive_mode_top_speed);
        tvAvgSpeed = (AppCompatTextView) findViewById(R.id.tv_drive_mode_avg_speed);
        tvTimer = (AppCompatTextView) findViewById(R.id.tv_drive_mode_time);
        tvPoints = (AutofitTextView) findViewById(R.id.tv_drive_mode_point_earned);
        tvMileageCurrent = (AutofitTextView) findViewById(R.id.tv_drive_mode_mileage_current);
        tvMileageTotal = (AutofitTextView) findViewById(R.id.tv_drive_mode_mileage_total);
        btnSreenshot = (AppCompatImageButton) findViewById(R.id.btn_drive_mode_screenshot);
        btnVehicleType = (AppCompatImageButton) findViewById(R.id.btn_drive_mode_vehicle_type);
        tbDriveMode = (ToggleButton) findViewById(R.id.tb_drive_mode_switch);
        ivViewPagerSessionsLeft = (ImageView) findViewById(R.id.iv_drive_mode_slider_left);
        ivViewPagerSessionsRight = (ImageView) findViewById(R.id.iv_drive_mode_slider_right);
        viewPagerSessions = (ViewPager) findViewById(R.id.vp_drive_mode_sessions);
        pbDriveMode = (ProgressBar) findViewById(R.id.pb_drive_mode);
        containerSpeedometer = (RelativeLayout) findViewById(R.id.container_drive_mode_speedometer);
        containerSessions = (LinearLayout) findViewById(R.id.container_drive_mode_current_session);
        containerNoInterbet = (LinearLayout) findViewById(R.id.container_drive_mode_no_internet);
        btnRetry = (AppCompatButton) findViewById(R.id.btn_drive_mode_no_internet);

        // The screen starts in a loading state: the progress bar shows and the content stays
        // hidden until user data arrives or the error view replaces it.
        pbDriveMode.setVisibility(View.VISIBLE);
        containerNoInterbet.setVisibility(View.GONE);
        containerSessions.setVisibility(View.INVISIBLE);
        containerSpeedometer.setVisibility(View.INVISIBLE);
    }

    private void initSpeedometer() {
        speedometer = (SpeedometerGauge) findViewById(R.id.speedometer);
        // Add label converter
        speedometer.setLabelConverter(new SpeedometerGauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                // Tick labels are rounded to whole numbers; 19.6 shows as 20.
                return String.valueOf((int) Math.round(progress));
            }
        });
        // configure value range and ticks
        speedometer.setMaxSpeed(240);
        speedometer.setMajorTickStep(20);
        speedometer.setMinorTicks(10);
        // Configure value range colors
        speedometer.addColoredRange(0, 200, Color.WHITE);
        speedometer.addColoredRange(200, 240, Color.RED);
        // Set initial speed to zero
        setSpeed(0);
    }

    private void initViewListeners() {
        // Every change to the toggle's state passes through here, whether it comes from a tap, the
        // GPS receiver, a server callback or the error view. Without location permission or GPS,
        // the toggle is forced off, the user's wish is cleared and a running drive is paused;
        // otherwise the new state goes straight to performDriveModeEnableButtonTask.
        tbDriveMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PermissionUtils.isLocationPermissionGranted(ActivityDriveMode.this)) {
                    if (HardwareUtils.isGPSProviderEnabled(ActivityDriveMode.this)) {
                        performDriveModeEnableButtonTask(isChecked);
                    } else {
                        // Asks location services to resolve the disabled setting; the outcome
                        // comes back through onResult.
                        checkLocationSettings();
                        tbDriveMode.setChecked(false);
                        isPreviouslyDriveModeEnabled = false;
                        if (isDriveModeEnabled) {
                            performDriveModeEnableButtonTask(false);
                        }
                    }
                } else {
                    PermissionUtils.requestLocationPermission(ActivityDriveMode.this);
                    tbDriveMode.setChecked(false);
                    isPreviouslyDriveModeEnabled = false;
                    if (isDriveModeEnabled) {
                        performDriveModeEnableButtonTask(false);
                    }
                }
            }
        });

        // With the duration equal to the interval and a restart in onFinish, this repeats about
        // once a second until cancelled. Each tick adds the real time since the previous tick, so
        // a tick that comes 1,200 ms after the last one adds 1,200, not 1,000.
        timerSessionDuration = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (previousTime == 0) {
                    elapsedTime += 1000;
                } else {
                    elapsedTime += (System.currentTimeMillis() - previousTime);
                }
                previousTime = System.currentTimeMillis();

                if (tvTimer != null) {
                    tvTimer.setText(getTimeString());
                    // The session stores the same formatted text shown on screen, for example
                    // 01:02:05.
                    currentSession.setDuration(getTimeString());
                }
            }

            public void onFinish() {
                start();
            }
        };

        // Same restart pattern, every 8 seconds. Each tick posts the latest fix, if there is one.
        timerSyncLocation = new CountDownTimer(8000, 8000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mLocation != null) requestServerForUserLocation();
            }

            @Override
            public void onFinish() {
                start();
            }
        };

        // Set clicks listeners
        btnSreenshot.setOnClickListener(this);
        btnVehicleType.setOnClickListener(this);
        ivViewPagerSessionsLeft.setOnClickListener(this);
        ivViewPagerSessionsRight.setOnClickListener(this);
        tbDriveMode.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
    }

    private void initGPSDialog() {
        // Created once, then shown or hidden by the GPS receiver and by the settings results.
        enableGPSDialog = DialogUtils.createAlertDialog(this,
                0,
                getString(R.string.str_enable_location_services), getString(R.string.str_enable_gps_drive_mode),
                true, false, new String[]{getString(R.string.str_enable_location_services)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            IntentUtils.goToEnableLocationServices(ActivityDriveMode.this);
                    }
                }
        );

        // One progress dialog shared by the drive start and finish requests; their callbacks
        // dismiss it.
        mProgressDialog = DialogUtils.createProgressDialog(this,
                null,
                getString(R.string.dialog_please_wait),
                false, false);
    }

    private void checkLocationPermissions() {
        // Requests only when access is missing; the answer arrives in onRequestPermissionsResult.
        if (!PermissionUtils.isLocationPermissionGranted(this)) {
            PermissionUtils.requestLocationPermission(this);
        }
    }

    private synchronized void buildGoogleApiClient() {
        // Routes connection events to this activity. The client does nothing until connect is
        // called.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // High-accuracy fixes every second. The fastest interval equals the interval, so updates
        // come no faster than once per second.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);

        // Needs either fine or coarse permission. Without both, no updates are requested and the
        // method returns without a result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Each fix arrives in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // Seeds mLocation with the last known fix, which can be null.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true); // We like to show dialog
        mLocationSettingsRequest = builder.build();
    }

    private void checkLocationSettings() {
        // On API 23 and above the check waits until a location permission is granted; the
        // permission result calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        mLocationSettingsRequest);
        // The outcome is delivered to onResult.
        result.setResultCallback(this);
    }

    /**
     * Dark grey status bar
     */
    private void setStatusBarColor() {
        // setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw the system bar backgrounds for the status bar color to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_dark_grey1));
        }
    }

    private void setShowOverKeyguard(boolean show) {
        if (show) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void showProgressBarAndRequestServer() {
        containerNoInterbet.setVisibility(View.GONE);
        containerSpeedometer.setVisibility(View.INVISIBLE);
        containerSessions.setVisibility(View.INVISIBLE);
        pbDriveMode.setVisibility(View.VISIBLE);
        // Request user data only if no session time has elapsed yet
        if (elapsedTime <= 0) {
            requestServerForUserData();
        } else {
            if (ConnectionUtils.isInternetConnectionAvailable(this, false)) {
                hideProgressBarAndShowViews();
            } else {
                showNoInternetErrorView();
            }
        }
    }

    public void showNoInternetErrorView() {
        pbDriveMode.setVisibility(View.GONE);
        containerNoInterbet.setVisibility(View.VISIBLE);
        containerSessions.setVisibility(View.INVISIBLE);
        containerSpeedometer.setVisibility(View.INVISIBLE);

        // Unchecking goes through the toggle listener, which pauses both timers and resets the
        // gauge.
        if (isDriveModeEnabled) tbDriveMode.setChecked(false);
    }

    private void hideProgressBarAndShowViews() {
        pbDriveMode.setVisibility(View.GONE);
        containerNoInterbet.setVisibility(View.GONE);
        containerSpeedometer.setVisibility(View.VISIBLE);
        containerSessions.setVisibility(View.VISIBLE);
    }

    /**
     * Set activity policy to allow activity over lock screen
     *
     * @param isStarted if true add flags else remove flags
     */
    private void setActivityWindow(boolean isStarted) {
        // Apply policy
        setShowOverKeyguard(isStarted);
    }

    private void setConnectionStatusForGoogleApiClient(boolean canConnect) {
        if (mGoogleApiClient != null) {
            if (canConnect) mGoogleApiClient.connect();
            else mGoogleApiClient.disconnect();
        }
    }

    private String getTimeString() {
        // Hours, then leftover minutes and seconds of elapsedTime: 3,725,000 ms gives 1 h, 62 − 60
        // = 2 min and 3,725 − 3,720 = 5 s, shown as "01:02:05". Hours are not capped, so 100 hours
        // prints three digits.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(elapsedTime),
                TimeUnit.MILLISECONDS.toMinutes(elapsedTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTime)),
                TimeUnit.MILLISECONDS.toSeconds(elapsedTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTime)));
    }

    /**
     * Set drive mode indicator speed with animation.
     *
     * @param speed current speed
     */
    private void setSpeed(int speed) {
        // While an animation runs, newer speeds are dropped rather than queued, so the needle can
        // lag behind the text view.
        if (speedometerAnimator == null || !speedometerAnimator.isRunning()) // Check if previous animation is running or not
            speedometerAnimator = speedometer.setSpeed(speed, 1000, 300);
    }

    /**
     * Start/Resume chronometer
     */
    private void startDurationTimer() {
        if (timerSessionDuration != null) {
            // Starting again after a cancel resumes counting, because elapsedTime is kept.
            timerSessionDuration.start();
        }
    }

    /**
     * Start location sync timer and send the current location right away if known
     */
    private void startLocationSyncTimer() {
        if (timerSyncLocation != null) {
            timerSyncLocation.start();
        }
        // Set even when the timer is null, so re-enabling drive mode will not try to start it
        // again.
        isSyncLocationTimerRunning = true;
        if (mLocation != null) requestServerForUserLocation();
    }

    /**
     * Pause Timer
     */
    private void pauseDurationTimer() {
        // Cancelling keeps elapsedTime; the toggle path resets previousTime, so the paused gap is
        // not counted.
        if (timerSessionDuration != null) timerSessionDuration.cancel();
    }

    private void pauseLocationSyncTimer() {
        if (timerSyncLocation != null) timerSyncLocation.cancel();
        isSyncLocationTimerRunning = false;
    }

    private void resetSpeedometer() {
        // Sends the gauge to zero and stores the returned animator, so a following setSpeed waits
        // while that animation runs.
        speedometerAnimator = speedometer.setSpeed(0, true);
        tvCurrentSpeed.setText("0");
    }

    private void takeScreenshot() {
        // Without storage permission it asks first; a granted result calls this method again from
        // onRequestPermissionsResult.
        if (PermissionUtils.isStoragePermissionGranted(this)) {
            //noinspection ConstantConditions
            if (ViewUtils.captureScreenshot(this) != null) {
                CommonUtilities.toastLong(this, getString(R.string.str_screenshot_saved));
            } else {
                CommonUtilities.toastLong(this, getString(R.string.str_screenshot_not_saved));
            }
        } else {
            PermissionUtils.requestStoragePermission(this);
        }
    }

    private void showGPSEnableDialog() {
        if (enableGPSDialog != null && !enableGPSDialog.isShowing()) {
            enableGPSDialog.show();
        }
    }

    private void hideGPSEnableDialog() {
        if (enableGPSDialog != null && enableGPSDialog.isShowing()) {
            enableGPSDialog.dismiss();
        }
    }

    private void getNotificationIntent(Intent intent) {
        if (intent != null && intent.hasExtra("key_action")) {
            // Dispatches on the key_action value: a notification action rebroadcasts the parcelled
            // Notification, an app update shows its dialog when the object is present, and a
            // download click brings the offline maps screen forward.
            if (intent.getStringExtra("key_action").equals("action_notification")) {
                NotificationManager.broadcastNotification(this,
                        (Notification) intent.getParcelableExtra("key_parcelable_data_obj"), true);
            } else if (intent.getStringExtra("key_action").equals("app_update_notification")) {
                Notification notification = (Notification) intent.getParcelableExtra("key_parcelable_data_obj");
                if (notification != null) {
                    DialogUtils.showAppUpdateNotificationDialog(this, notification);
                }
            } else if (intent.getStringExtra("key_action").equals("action_download_notification_clicked")) {
                Intent offlineMapsIntent = new Intent(this, ActivityOfflineMaps.class);
                offlineMapsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(offlineMapsIntent);
            }
        }
    }

    private void updateVehicleTypeButton(boolean isEnable) {
        // Reverse status
        btnVehicleType.setEnabled(!isEnable);

        if (isModeCar) {
            btnVehicleType.setImageResource(isEnable ?
                    R.drawable.vehicle_car_disabled : R.drawable.vehicle_car);
        } else {
            btnVehicleType.setImageResource(isEnable ?
                    R.drawable.vehicle_bike_disabled : R.drawable.vehicle_bike);
        }
    }

    /**
     * Called when the toggle is turned on without a drive ID. On success it stores the ID and
     * checks the toggle again, which goes back through the listener and now starts the drive.
     * Every other outcome leaves the toggle off.
     */
    private void requestServerForDriveID() {
        if (!ConnectionUtils.isInternetConnectionAvailable(this, false)) {
            showNoInternetErrorView();
            return;
        }

        if (!mProgressDialog.isShowing()) mProgressDialog.show();
        // Log what we are doing
        CommonUtilities.log_i(TAG, "requestServerForDriveID(): Getting drive ID");
        // Get url
        String serviceUrl = URLManager.getInstance(this).getServiceUrlStartDriveMode();
        // Cancel previous request if any
        RequestManager.getInstance(this).getRequestQueue()
                .cancelAll("request_tag_drive_mode_start");
        // Set request params
        Map<String, String> mParams = new HashMap<>();
        mParams.put("user_id", AppPreferences.getInstance(this).getUserId());
        mParams.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());

        NetworkCallsHandler.getInstance(this).getServiceUrlStartDriveMode(Request.Method.POST,
                serviceUrl,
                mParams,
                SERVICE_TIMEOUT, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                showNoInternetErrorView();
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                // Parse response
                CommonUtilities.log_i(TAG, "requestServerForDriveID(): Response: " + response);
                try {
                    // Only bodies that contain a brace are parsed; other bodies are ignored.
                    if (response.contains("{")) {
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        JSONObject mObjectResponse = new JSONObject(response);
                        String status = mObjectResponse.getString("status");
                        // Status "1" means success. drive_id arrives as text and is parsed to an
                        // int.
                        if (status.equals("1")) {
                            JSONObject mObjectData = mObjectResponse.getJSONObject("data");
                            currentSession.setDriveID(Integer.parseInt(mObjectData.getString("drive_id")));
                            // Enable the toggle button
                            tbDriveMode.setChecked(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                }
            }
        });
    }

    private void populateTextViews(String totalPoints, String totalDistance) {
        // A JSON null comes back from getString as the text "null"; it is mapped to "0" so the
        // parses below do not throw. total_points must be whole-number text for Integer.parseInt.
        totalPoints = totalPoints.equals("null") ? "0" : totalPoints;
        totalDistance = totalDistance.equals("null") ? "0" : totalDistance;

        tvMileageTotal.setText(totalDistance);
        tvPoints.setText(totalPoints);

        // These baselines are what updateViews adds the current drive onto.
        initialPoints = Integer.parseInt(totalPoints);
        initialDistance = Float.parseFloat(totalDistance);

        // Until the first fix, the session carries the server totals; updateViews then replaces
        // them with this drive's own values.
        currentSession.setPoints(totalPoints);
        currentSession.setDistance(totalDistance);
    }

    private void populateViewPager() {
        // With sessions present, the pager starts on page 0 with the left arrow hidden, and the
        // right arrow is hidden too when there is only one page.
        if (mListSessions != null && mListSessions.size() > 0) {
            findViewById(R.id.container_drive_mode_sessions).setVisibility(View.VISIBLE);
            ivViewPagerSessionsLeft.setVisibility(View.INVISIBLE);

            if (mListSessions.size() == 1) {
                ivViewPagerSessionsRight.setVisibility(View.INVISIBLE);
            }
            viewPagerSessions.setAdapter(new PagerAdapterPreviousSessions(
                    ActivityDriveMode.this, mListSessions));
            viewPagerSessions.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the arrows in step with the page: the left arrow is hidden on the
                    // first page and the right arrow on the last. With 3 pages, selecting page 2
                    // hides the right arrow.
                    if (position == 0) ivViewPagerSessionsLeft.setVisibility(View.INVISIBLE);
                    else ivViewPagerSessionsLeft.setVisibility(View.VISIBLE);

                    if (position == (mListSessions.size() - 1))
                        ivViewPagerSessionsRight.setVisibility(View.INVISIBLE);
                    else ivViewPagerSessionsRight.setVisibility(View.VISIBLE);
                    // Remember the currently selected page
                    mViewpagerPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // With no past drives, the separator, the heading and the pager are all hidden.
            findViewById(R.id.sessios_drive_mode_sperator).setVisibility(View.GONE);
            findViewById(R.id.tv_drive_mode_recent_activity).setVisibility(View.GONE);
            findViewById(R.id.container_drive_mode_sessions).setVisibility(View.GONE);
        }
    }

    private void requestServerForDriveModeFinish() {
        // Check if internet is available or not
        if (!ConnectionUtils.isInternetConnectionAvailable(this, false)) {
            // Offline, the session is saved locally and the screen closes with result code 1008
            // and an int points value of 0, without contacting the server.
            saveSession();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("points", 0);
            setResult(1008, returnIntent);
            super.onBackPressed();
            return;
        }

        if (!mProgressDialog.isShowing()) mProgressDialog.show();
        // Log what we are doing
        CommonUtilities.log_i(TAG, "requestServerForDriveModeFinish(): Finishing Drive Mode");
        // Get url
        String serviceUrl = URLManager.getInstance(this).getServiceUrlFinishDriveMode();
        // Cancel previous request if any
        RequestManager.getInstance(this).getRequestQueue()
                .cancelAll("request_tag_drive_mode_finish");
        // Set request params
        Map<String, String> mParams = new HashMap<>();
        // Uploads the values collected by updateViews and the duration timer. Distance is
        // recomputed from the metre total, so 1,299 m is sent as "1.2".
        mParams.put("drive_id", "" + currentSession.getDriveID());
        mParams.put("avg_speed", currentSession.getAvgSpeed());
        mParams.put("max_speed", currentSession.getMaxSpeed());
        mParams.put("time", currentSession.getDuration());
        mParams.put("distance", getDistanceCovered());
        mParams.put("points", currentSession.getPoints());
        mParams.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());

        NetworkCallsHandler.getInstance(this).getServiceUrlFinishDriveMode(Request.Method.POST,
                serviceUrl,
                mParams,
                SERVICE_TIMEOUT, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // A failed request takes the same path as offline: save locally, then close with
                // 1008 and points 0.
                showNoInternetErrorView();
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                saveSession();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("points", 0);
                setResult(1008, returnIntent);
                ActivityDriveMode.super.onBackPressed();
            }

            @Override
            public void onSuccess(String response) {
                // Parse response
                CommonUtilities.log_i(TAG, "requestServerForDriveModeFinish(): Response: " + response);

                try {
                    if (response.contains("{")) {
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        JSONObject mObjectResponse = new JSONObject(response);
                        String status = mObjectResponse.getString("status");
                        if (status.equals("1")) {
                            CommonUtilities.log_i(TAG, "requestServerForDriveModeFinish(): Finished: " + currentSession.getDriveID());
                            // Marks the drive finished so onDestroy does not also save it locally.
                            isDriveModeFinished = true;
                            Intent returnIntent = new Intent();
                            // The points value from the server response is returned as text with
                            // RESULT_OK.
                            returnIntent.putExtra("points", String.valueOf(mObjectResponse.getInt("points")));
                            setResult(Activity.RESULT_OK, returnIntent);
                            ActivityDriveMode.super.onBackPressed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                }
            }
        }
        );
    }

    private void requestServerForUserData() {
        // Fire request to get user drive mode data
        if (!AppPreferences.getInstance(this).isDriveModeDataSynced()) {
            new DriveModeSyncHelper(this).syncDriveData(this);
        } else {
            requestServerToFetchUserData();
        }
    }

    /**
     * Loads past drives and totals. On success the list is built first because the pager reads it,
     * then the totals set the baselines, then the content replaces the loading view. Errors and
     * unparseable JSON show the no-internet view; a status other than "1" leaves the progress bar
     * showing.
     */
    public void requestServerToFetchUserData() {
        if (!ConnectionUtils.isInternetConnectionAvailable(this, false)) {
            showNoInternetErrorView();
            return;
        }
        // Log what we are doing
        CommonUtilities.log_i(TAG, "requestServerToFetchUserData(): Fetching User DriveMode data");
        // Get url
        String serviceUrl = URLManager.getInstance(this).getServiceUrlUserDriveSessions();
        // Cancel previous request if any
        RequestManager.getInstance(this).getRequestQueue()
                .cancelAll("request_tag_drive_mode_data");
        // Set request params
        Map<String, String> mParams = new HashMap<>();
        // Unlike the other calls, this one sends only the user ID, with no access token.
        mParams.put("user_id", AppPreferences.getInstance(this).getUserId());

        NetworkCallsHandler.getInstance(this).getServiceUrlUserDriveSessions(Request.Method.POST,
                serviceUrl,
                mParams,
                SERVICE_TIMEOUT, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                showNoInternetErrorView();
            }

            @Override
            public void onSuccess(String response) {
                // Parse response
                CommonUtilities.log_i(TAG, "requestServerToFetchUserData(): Response: " + response);
                try {
                    if (response.contains("{")) {
                        JSONObject mObjectResponse = new JSONObject(response);
                        String status = mObjectResponse.getString("status");
                        if (status.equals("1")) {
                            JSONObject mObjectData = mObjectResponse.getJSONObject("data");
                            JSONArray mArraySessions = mObjectData.getJSONArray("drives");
                            populateSessionsList(mArraySessions);
                            populateViewPager();
                            populateTextViews(mObjectData.getString("total_points"),
                                    mObjectData.getString("total_distance"));
                            hideProgressBarAndShowViews();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNoInternetErrorView();
                }
            }
        });
    }

    private void requestServerForUserLocation() {
        // Skipped when offline; the timer's next tick tries again with a newer fix.
        if (!ConnectionUtils.isInternetConnectionAvailable(this, false)) return;
        // Log what we are doing
        CommonUtilities.log_i(TAG, "requestServerForUserLocation(): Adding user Location");
        // Get url
        String serviceUrl = URLManager.getInstance(this).getServiceUrlDriveModeAddLocation();
        // Cancel previous request if any
        RequestManager.getInstance(this).getRequestQueue()
                .cancelAll("request_tag_drive_mode_add_location");
        // Set request params
        Map<String, String> mParams = new HashMap<>();
        // Sends the current drive ID with the latest fix; both callers check that mLocation is
        // non-null first.
        mParams.put("drive_id", currentSession.getDriveID() + "");
        mParams.put("lat", mLocation.getLatitude() + "");
        mParams.put("lng", mLocation.getLongitude() + "");
        // Converts m/s to km/h and truncates: 13.9 m/s × 3.6 = 50.04, sent as 50.
        int speedKm = (int) (mLocation.getSpeed() * 3600f / 1000f);
        mParams.put("speed", speedKm + "");
        mParams.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());

        NetworkCallsHandler.getInstance(this).getServiceUrlDriveModeAddLocation(Request.Method.POST,
                serviceUrl,
                mParams,
                SERVICE_TIMEOUT, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                // Failures are only logged; the next tick sends a newer fix instead.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // Parse response
                CommonUtilities.log_i(TAG, "requestServerForUserLocation(): Response: " + response);
                try {
                    if (response.contains("{")) {
                        JSONObject mObjectResponse = new JSONObject(response);
                        String status = mObjectResponse.getString("status");
                        if (status.equals("1")) {
                            CommonUtilities.log_i(TAG, "requestServerForUserLocation(): Location Added");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="==> Business Logic Methods <==">
    private int getAvgSpeed() {
        // Kilometres divided by hours of enabled time: 15,000 m over 1,800,000 ms is 15 km / 0.5 h
        // = 30 km/h. A time of zero returns 0 instead of dividing, and the result is truncated.
        float distance = (float) (DISTANCE_COVERED / 1000d);
        float time = elapsedTime / (1000f * 60f * 60f);
        return (time > 0) ? (int) (distance / time) : 0;
    }

    private String getDistanceCovered() {
        // Kilometres with one decimal, rounded down, using a dot separator from Locale.US so
        // Float.parseFloat can read the result: 1,299 m gives "1.2" and 999 m gives "0.9".
        DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(DISTANCE_COVERED / 1000d);
    }

    private String getTotalDistanceCovered(String distanceCovered) {
        // Adds this drive's kilometres to the server total: an initialDistance of 10.5 plus "1.2"
        // gives 11.7, formatted with one decimal using the default locale's symbols.
        float initial = initialDistance;
        float current = Float.parseFloat(distanceCovered);
        float total = initial + current;
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(total);
    }

    /**
     * Register for getting GPS location enable or disable
     */
    private void registerGPSStateChange() {
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                LocationManager locationManager =
                        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // A missing LocationManager counts as GPS off.
                boolean isGPSEnabled = locationManager != null &&
                        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    // When GPS comes back, drive mode turns on again only if the user had it on,
                    // and the prompt closes. When GPS goes off, the prompt opens and the toggle is
                    // unchecked, which pauses a running drive through the listener.
                    if (isPreviouslyDriveModeEnabled) {
                        hideGPSEnableDialog();
                        tbDriveMode.setChecked(true);
                    }
                } else {
                    showGPSEnableDialog();
                    tbDriveMode.setChecked(false);
                }
            }
        };

        // Only intents with the action "GPS_TRACK" reach this receiver.
        registerReceiver(broadcastReceiver, new IntentFilter(
                "GPS_TRACK"));
    }

    private void populateSessionsList(JSONArray data) {
        // Rebuilt from scratch on each fetch. An entry that fails to parse is skipped and the rest
        // are kept.
        mListSessions = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject mObjectSession = data.getJSONObject(i);
                DriveModeSession session = new DriveModeSession();
                String date = mObjectSession.getString("finish_time");
                // Keeps only the text before the first space of finish_time as the date, so the
                // value must contain a space.
                date = date.substring(0, date.indexOf(" "));
                // Store session date
                session.setDate(date);
                // Store Session Duration
                session.setDuration(mObjectSession.getString("time"));
                // Store Session Max Speed
                session.setMaxSpeed(mObjectSession.getString("max_speed"));
                // Store Session Avg. Speed
                session.setAvgSpeed(mObjectSession.getString("avg_speed"));
                // Store Points
                session.setPoints(mObjectSession.getString("points"));
                // Add current session to list
                mListSessions.add(session);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateViews(Location location) {
        // Fix speed in m/s converted to whole km/h, for example 10 m/s gives 36.
        int speedKm = (int) (location.getSpeed() * 3600f / 1000f);
        int avgSpeedKm = getAvgSpeed();
        // Running maximum; a slower fix leaves maxSpeed unchanged.
        maxSpeed = maxSpeed > speedKm ? maxSpeed : speedKm;
        String topSpeed = maxSpeed + "",
                speed = speedKm + "",
                avgSpeed = avgSpeedKm + "",
                distanceCovered = getDistanceCovered(),
                totalDistanceCovered = getTotalDistanceCovered(distanceCovered);
        // Points shown are the server total plus the current drive's kilometres, truncated: 50 and
        // "3.7" give 53.
        int points = (int) (initialPoints + Float.parseFloat(distanceCovered));
        // Update drive mode speed indicator
        setSpeed(speedKm);
        // Update speed TextViews
        tvCurrentSpeed.setText(speed);
        tvTopSpeed.setText(topSpeed);
        tvAvgSpeed.setText(avgSpeed);
        // Update distance TextViews
        tvMileageCurrent.setText(distanceCovered);
        tvMileageTotal.setText(totalDistanceCovered);
        // Update points TextView
        tvPoints.setText(String.valueOf(points));
        // Save current sessions
        currentSession.setDistance(distanceCovered);
        // The session keeps only this drive's points, which are its whole kilometres: "3.7" gives
        // 3.
        currentSession.setPoints(((int) Float.parseFloat(distanceCovered)) + "");
        currentSession.setAvgSpeed(avgSpeed);
        currentSession.setMaxSpeed(topSpeed);
    }

    private void saveSession() {
        // Stores the whole current session in preferences; called on an offline or failed finish
        // and from onDestroy.
        AppPreferences.getInstance(this).saveDriveModeSession(currentSession);
    }

    /**
     * Perform task on click of toggle button
     *
     * @param isChecked flag to identify whether drive mode enabled or disabled
     */
    private void performDriveModeEnableButtonTask(boolean isChecked) {
        // Check drive ID is requested or not
        if ((currentSession.getDriveID() == -1) && isChecked && !isFinishing()) {
            // With no drive ID, turning on is put off: the toggle is reset to off, and the drive
            // ID request turns it back on when it succeeds. No request is made once the screen is
            // finishing.
            tbDriveMode.setChecked(false);
            requestServerForDriveID();
            return;
        }

        // Once a drive ID exists, the session counts as unfinished, so onDestroy saves it locally. The location
        // and tick baselines are then cleared so the first fix after a toggle adds no distance for
        // the paused gap, and the first tick counts a flat second.
        if (currentSession.getDriveID() != -1) {
            isDriveModeFinished = false;
            isDriveModeFinished = false;
            isDriveModeFinished = false;
        }
        // Make sure current location is null
        mLocation = null;
        // Set previous time as zero, for calculation
        previousTime = 0;

        // On starts the duration timer and, if it is not already running, the position uploads.
        // Off pauses both timers and drops the gauge to zero, while elapsedTime and
        // DISTANCE_COVERED are kept.
        if (isChecked) {
            isDriveModeEnabled = true;
            startDurationTimer();
            // Start location sync timer if not started
            if (!isSyncLocationTimerRunning) startLocationSyncTimer();
        } else {
            isDriveModeEnabled = false;
            pauseDurationTimer();
            pauseLocationSyncTimer();
            resetSpeedometer();
        }
        // The vehicle button is locked while a drive runs and unlocked when it pauses.
        updateVehicleTypeButton(isChecked);
    }
    // </editor-fold>
}
