/*
 * A sticky background service that tracks the device location through Google Play services and
 * raises one notification for each stored ad whose point lies within that ad's radius during its
 * date window. Ads are loaded from DatabaseHandler into mListAdNotifications and fetched again
 * from the server when the stored fetch timestamp is missing or stale; onNewAdsFetched reloads
 * them after a fetch. Locations reach performAdNotificationTasks by three paths: the last known
 * fix after onConnected, each onLocationChanged update, and onNewAdsFetched. Each update is also
 * saved in AppPreferences, where NamazSeharNotificationService reads it to schedule prayer alarms.
 */
package lordario.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNotifications;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.databases.DatabaseHandler;
import lordario.helper.AdNotificationsHelper;
import lordario.interfaces.ClassIRequestPermission;
import lordario.preferences.AppPreferences;
import lordario.structures.app.AdNotification;
import lordario.structures.app.Notification;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.NotificationUtils;
import lordario.utils.StringUtils;

public class AdNotifLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        AdNotificationsHelper.IAdsFetched,
        ClassIRequestPermission.IRequestPermission {

    private final String TAG = getClass().getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    private Location mLocation = null;
    /**
     * Holds the same AdNotification objects that pushNotification changes and saves, so once an ad
     * is delivered its new status blocks it from firing again, even without a reload.
     */
    private ArrayList<AdNotification> mListAdNotifications;

    /**
     * Connects a first client and starts a server fetch if one is due. When the service is then
     * started, onStartCommand calls init, which disconnects this client and builds a new one.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        buildGoogleApiClient();
        setConnectionStatusForGoogleApiClient(true);

        if (needToFetchDataFromServer()) {
            new AdNotificationsHelper(this).fetchNotificationAdsFromServer();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtilities.log_i(TAG, "onStartCommand");

        super.onStartCommand(intent, flags, startId);

        init();

        return START_STICKY;
    }

    /**
     * When the user removes the app's task, this sets a one-shot alarm that restarts the service
     * about 1000 ms later. ELAPSED_REALTIME does not wake a sleeping device, so the restart may
     * wait until the device wakes.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(),
                1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(
                Context.ALARM_SERVICE);

        if (alarmService != null) {
            alarmService.set(AlarmManager.ELAPSED_REALTIME, (SystemClock.elapsedRealtime() +
                    1000), restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The new client is not connected here. Every caller follows this with
     * setConnectionStatusForGoogleApiClient(true).
     */
    private synchronized void buildGoogleApiClient() {
        // The client it replaces stops its location updates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Reached from onConnected. It asks for a fix every 5 s at balanced accuracy, delivered only
     * after a move of at least 10 m. It then handles the last known fix at once, so ads near the
     * starting point fire without waiting for the device to move.
     */
    private void createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setSmallestDisplacement(10);

        // check for permissions again
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);
        }

        // getLastLocation can return null when no fix is cached. In that case only the update
        // stream drives the ad checks.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            if (mListAdNotifications != null && mListAdNotifications.size() > 0) {
                performAdNotificationTasks(mLocation);
            }
        }
    }

    /**
     * Parses the ad's string coordinates into a Location. It returns null when parsing throws: for
     * example "31.5" parses, but "" or null throws.
     */
    private Location getLocationObject(String latitude, String longitude) {
        Location location = null;
        try {
            location = new Location("AdLocation");
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            return location;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reloads the ads, registers this service for fetch and permission callbacks, and then
     * reconnects a fresh client. The onConnected call that follows starts the location updates.
     */
    private void init() {
        mListAdNotifications = DatabaseHandler.getInstance(this).getAllAdNotifications();

        AdNotificationsHelper.setListener(this);
        ClassIRequestPermission.getInstance().setListener(this);

        buildGoogleApiClient();
        setConnectionStatusForGoogleApiClient(true);
    }

    private boolean isValidAdDuration(AdNotification adNotification) {
        return DateTimeUtils.isDateWithInRange(adNotification.getDateTimeStarted(),
                adNotification.getDateTimeEnded());
    }

    /**
     * True when the stored fetch timestamp is not a valid string, or when the day difference
     * between now and that timestamp is above zero.
     */
    private boolean needToFetchDataFromServer() {
        return (!(StringUtils.isValidString(
                AppPreferences.getInstance(this).getAppAdNotificationTimestamp()))
                || DateTimeUtils.getDiffOfDaysBetweenDates(DateTimeUtils.getCurrentTimeStamp(), AppPreferences.getInstance(this).getAppAdNotificationTimestamp()) > 0);

    }

    /**
     * Falls back to the database when the in-memory list is empty. An ad fires only when three
     * things hold: it is within getRadiusOffset() metres, its status is the empty string, and its
     * date window is open. Example: an ad 80 m away with radius 100 and an empty status is pushed.
     * Its status then holds the delivered text, so the next update skips it.
     */
    private void performAdNotificationTasks(Location currentLocation) {
        if (mListAdNotifications == null || mListAdNotifications.size() == 0) {
            mListAdNotifications = DatabaseHandler.getInstance(this).getAllAdNotifications();
        }

        if (mListAdNotifications != null && mListAdNotifications.size() != 0) {
            for (int i = 0; i < mListAdNotifications.size(); i++) {
                AdNotification adNotification = mListAdNotifications.get(i);

                Location adLocation = getLocationObject(adNotification.getLatitude(), adNotification.getLongitude());

                // in meters
                float distance = currentLocation.distanceTo(adLocation);

                CommonUtilities.log_i(TAG, "Distance = " + distance);
                CommonUtilities.log_i(TAG, "Status = " + adNotification.getStatus());

                if (distance <= adNotification.getRadiusOffset() && (adNotification.getStatus().equals(""))) {
                    if (isValidAdDuration(adNotification)) {
                        mListAdNotifications.set(i, adNotification);

                        pushNotification(adNotification);
                    }
                }
            }
        }
    }

    /**
     * Marks the ad as delivered and saves it before the notification is built, then stores a
     * matching Notification row. The ad id becomes the notification id, and it is also parsed with
     * Integer.parseInt as the PendingIntent request code, so a non-numeric id throws there.
     */
    private void pushNotification(AdNotification ad) {
        if (ad == null) {
            return;
        }

        ad.setStatus(getString(R.string.status_delivered));
        ad.setDateTimeDelivered(DateTimeUtils.getCurrentTimeStamp());

        DatabaseHandler.getInstance(this).insertOrUpdateAdNotification(ad);

        Notification notification = new Notification();

        notification.setNotificationId(ad.getAdId());
        notification.setTitle(ad.getTitle());
        notification.setMessage(ad.getDescription());
        notification.setDescription(ad.getDescription());
        notification.setUrl(ad.getUrl());
        notification.setIsRead(ad.getStatus().equals(getString(
                R.string.status_opened)) ? "1" : "0");
        notification.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());
        notification.setDateTimeModified(DateTimeUtils.getCurrentTimeStamp());
        notification.setType(Notification.TYPE_AD_NOTIFICATION);
        notification.setDateTimeDelivered(ad.getDateTimeDelivered());

        DatabaseHandler.getInstance(this).insertNotification(notification);

        // SINGLE_TOP reuses ActivityMain when it is already on top. The two extras carry the
        // action name and the Notification for the activity to read.
        Intent resultIntentObj = new Intent(this, ActivityMain.class);
        resultIntentObj.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                .FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        resultIntentObj.putExtra("key_action",
                "action_notification");
        resultIntentObj.putExtra("key_parcelable_data_obj",
                (Parcelable) notification);

        // A request code for each ad keeps the PendingIntents of different ads apart.
        // FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pendingIntentPush = PendingIntent.getActivity(this,
                Integer.parseInt(notification.getNotificationId()),
                resultIntentObj,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationUtils notifyUtilsObj = new NotificationUtils(this);

        notifyUtilsObj.populateNotification(notification.getTitle(),
                notification.getMessage(),
                pendingIntentPush,
                R.drawable.notification_icon,
                true,
                notification.getNotificationId(),
                null);

        // send message to  FragmentNotifications for realtime refresh after parsing the message
        FragmentNotifications fragmentNotifications = (FragmentNotifications) ActivityMain
                .getFragmentForTag(FragmentNotifications.TAG);

        // The fragment lookup returns null when the notifications screen is not present, and then
        // no live refresh happens.
        if (fragmentNotifications != null) {
            fragmentNotifications.notifyDatasetChanged(notification);
        }
    }

    private void setConnectionStatusForGoogleApiClient(boolean connected) {
        if (mGoogleApiClient != null) {
            if (connected) {
                mGoogleApiClient.connect();
            } else {
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        createLocationRequest();
    }

    /**
     * Reconnects right away. A successful connect leads back to onConnected, which requests
     * location updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        setConnectionStatusForGoogleApiClient(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        setConnectionStatusForGoogleApiClient(true);
    }

    @Override
    public void onLocationChanged(Location location) {
        CommonUtilities.log_i(TAG, "Location Updated: " + location.toString());

        mLocation = location;

        // fetch ads if they were never fetched or the last fetch is at least a day old
        if (needToFetchDataFromServer()) {
            new AdNotificationsHelper(this).fetchNotificationAdsFromServer();
        }

        // manage ad notifications
        performAdNotificationTasks(location);

        // read the previously stored location; 0,0 means no location has been stored yet
        double lat, lng;
        lat = AppPreferences.getInstance(this).getLocationLatForNamazSeharNotificaiton();
        lng = AppPreferences.getInstance(this).getLocationLngForNamazSeharNotificaiton();

        // update the location.
        AppPreferences.getInstance(this).setLocationForNamazSeharNotificaiton(location);

        if( (lat == 0 && lng == 0) ){
            // first location received, so refresh the map style if satellite view is off
            Fragment fragment = ActivityMain.getFragmentForTag(FragmentMap.TAG);

            if (fragment != null && fragment instanceof FragmentMap && fragment.requireContext() != null && fragment.requireContext() instanceof ActivityMain){
                if (!ActivityMain.getSwitchSatelliteView().isChecked() ){
                    ((FragmentMap) fragment).updateMapStyleByCheckingSatellite(true, null);
                }
            }
        }
    }

    /**
     * The AdNotificationsHelper listener calls this after a fetch. It reloads the ads and, if
     * permission is granted and the client is connected, checks the last known fix at once instead
     * of waiting for the next 10 m move.
     */
    @Override
    public void onNewAdsFetched() {
        mListAdNotifications = DatabaseHandler.getInstance(this).getAllAdNotifications();

        CommonUtilities.log_i(TAG, "onNewAdsFetched() Ads Fetched: " + mListAdNotifications.size());

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // Until the client connects, onConnected handles the ads through createLocationRequest.
        if (!mGoogleApiClient.isConnected()) {
            return;
        }

        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            performAdNotificationTasks(mLocation);
        }
    }

    /**
     * Ignores grantResults and restarts the whole setup through init. If permission was denied,
     * createLocationRequest still returns early after the client connects.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CommonUtilities.log_i(TAG, "AdNotifLocationService::onRequestPermissionsResult(): Location permission granted");

        init();

        buildGoogleApiClient();
        setConnectionStatusForGoogleApiClient(true);
    }
}
