/*
 * Runs turn-by-turn navigation along the route picked in MapRouteOverviewManager. Location updates
 * come in through GPSNavigationLocationListener and go to performGPSNavigationTasks. For each
 * update it decides which route direction segment the user is on, speaks instructions, and
 * refreshes the turn slider, bottom card and notification. When the user leaves the route it
 * fetches a new route and hands it to IMapNavigation. Per-segment state is shared across updates:
 * userSegmentIndex, voiceSegmentIndex, the reverse-travel and long-segment counters, and
 * isRouteRequestInProgress. The constructor connects the Google API client,
 * buttonGPSNavigationTasks builds the geometry mapper and requests updates, and stopGPSNavigation
 * or clearNavigationVariants tear navigation down.
 */
package lordario.managers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.geometry.PolylineGeom;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.PagerAdapterNavigationTurnsSlider;
import lordario.constants.URLManager;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.IMapNavigation;
import lordario.libPackages.fileLogger.FileSessionLogger;
import lordario.libPackages.fileLogger.FileType;
import lordario.libPackages.fileLogger.NavigationOnScreenLogger;
import lordario.libPackages.gpsSpeedo.GPSSpeed;
import lordario.libPackages.tangram.layers.TangramLayerRoute;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.listeners.OnPageChangeListenerTurnSlider;
import lordario.modules.tplrouting.parsers.TPLRoutingResponseParser;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.security.SecurityConstants;
import lordario.services.LocationService;
import lordario.services.NavigationNotificationService;
import lordario.structures.app.Notification;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Timeline;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.ConversionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.DialogUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.GoogleUtils;
import lordario.utils.HardwareUtils;
import lordario.utils.LocationUtils;
import lordario.utils.MathUtils;
import lordario.utils.ServiceUtils;
import lordario.utils.StringUtils;

/**
 * Besides the location listener, the class acts as the Google API client's connection callbacks, a
 * GPS status listener that ignores events, and the route layer's segment-change listener, which
 * rotates the map when the gesture flag is set.
 */
public class MapTurnByTurnNavigationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GpsStatus.Listener, TangramLayerRoute.ISegmentChangeListener {

    private static final String TAG = MapTurnByTurnNavigationManager.class.getSimpleName();

    /**
     * The flag is static, so its value is shared by every instance of the manager rather than held
     * per navigation session.
     */
    public static boolean isUserGestureToChangeState() {
        return isUserGestureToChangeState;
    }

    public static void setIsUserGestureToChangeState(boolean isUserGestureToChangeState) {
        MapTurnByTurnNavigationManager.isUserGestureToChangeState = isUserGestureToChangeState;
    }

    /**
     * Read by onSegmentChange to decide whether a segment change rotates the map.
     * clearGPSNavigationInstances and updateTurnsSliderAndSelectedSegmentForPosition set it back
     * to false.
     */
    private static boolean isUserGestureToChangeState = false;
    /**
     * Speed in m/s that counts as a speed factor of 1. The factor is speed divided by 12 and
     * floored at 0.5. For example, 6 m/s gives 0.5 and 24 m/s gives 2.0.
     */
    private static final float BASE_SPEED_UNIT_MS = 12;
    private static final float MIN_SPEED_FACTOR_FOR_THRESHOLDS = 0.5f;

    /**
     * High-accuracy priority, a 1000 ms interval, a 1000 ms fastest interval and a 3 m smallest
     * displacement together make up the fused location request built in
     * initFusedLocationAPIForGPSNavigation.
     */
    private static final int PRIORITY_LOCATION_GPS_NAVIGATION = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Spoken and displayed distances are passed through ConversionUtils.roundValueAsMultipleOf
     * with this step of 10 m before they are formatted.
     */
    public static final long DIST_MULTIPLE_OF = 10;
    public static final long INTERVAL_LOCATION_GPS_STICK_MAP_POSITION = 1000;
    private static final long FASTEST_INTERVAL_LOCATION_GPS_NAVIGATION = 1000;
    private static final long MIN_DISPLACEMENT_LOCATION_UPDATES = 3;

    /**
     * A direction segment this short (70 m or less) is folded into the preceding spoken
     * instruction with "and then" instead of being announced on its own.
     */
    private static final int LIMIT_SEGM_LENGTH_FOR_MERGED_INSTRUCTIONS_VOICE = 70;
    private static final int MAX_NUM_OF_SEG_INSTRS_TO_MERGE = 1;
    /**
     * A segment counts as long when its processable length is at least 1000 m times the speed
     * factor. The instruction is then repeated each time the user covers that distance again.
     */
    private static final int LIMIT_LONG_SEGMENT_LENGTH_FOR_INSTRUCTION = 1000;
    /**
     * In isUncertain, a reported accuracy worse than 10 m forces the "in between the two segments"
     * branch, which decides by course instead of distance.
     */
    private static final int LIMIT_GPS_ACCURACY = 10;
    /**
     * The voice window before a turn is 120 m times the speed factor. At factor 2 an instruction
     * fires within 240 m of the segment end.
     */
    private static final int LIMIT_MAX_DISTANCE_VOICE_ON_TURNING_POINT = 120;
    /**
     * While hopping, no instruction is spoken within the last 25 m of a segment.
     */
    private static final int LIMIT_MIN_DISTANCE_VOICE_ON_TURNING_POINT = 25;
    /**
     * Largest bearing difference in degrees between the user's course and a segment for the marker
     * to stick to it or for a selection to count as valid.
     */
    private static final int LIMIT_BEARING_LOCATION_SEGMENT = 30;
    /**
     * Multiplied by the speed factor: the marker stops sticking when it is within this many metres
     * of the end of the current buffer. At factor 0.5 that is 1.5 m.
     */
    private static final int LIMIT_STICKING_FALSE_ON_DIST_FROM_NEXT_TURN = 3;
    /**
     * Within 2 m of the end of the current buffer, performGPSNavigationTasks advances to the next
     * segment without any search.
     */
    private static final int LIMIT_DIST_NORMAL_SEGMENT_SWITCH = 2;
    /**
     * Segment searches look this many segments either side of the anchor index, inclusive, clamped
     * to the range 1 to the last index.
     */
    private static final int LIMIT_NO_OF_SEGMENTS_FROM_LOCATION = 3;
    /**
     * Stick distance handed to the map controller's geometry mapper when navigation starts.
     */
    private static final int LIMIT_DISTANCE_SEGM_STICK = 20;
    /**
     * A user within 20 m of the current segment is treated as on it. A candidate segment must also
     * be within 20 m to be switched to.
     */
    private static final int LIMIT_DISTANCE_SEGM_HOP = 20;
    /**
     * A nearest segment farther than 40 m starts a reroute. A recalculated route whose first
     * instruction point is 40 m or more from the start waypoint is rejected.
     */
    private static final int LIMIT_DISTANCE_SEGM_DEVIATION = 40;
    /**
     * Accumulated reverse travel beyond 30 m on the current segment triggers a reroute.
     */
    private static final int LIMIT_DISTANCE_SEGM_DEVIATION_REVERSE = 30;
    /**
     * The initial segment search accepts only segments closer than 85 m.
     */
    private static final int LIMIT_DISTANCE_SEGM_FROM_USER_LOCATION = 85;
    /**
     * A raw bearing difference from 165 to 195 degrees between the user's course and the segment
     * counts as driving against it.
     */
    private static final int BEARING_REVERSE_SEGMENT_START_LIMIT = 165;
    private static final int BEARING_REVERSE_SEGMENT_END_LIMIT = 195;
    /**
     * Within 15 m of the destination waypoint, or of the last node point near the route's end, the
     * trip is considered finished.
     */
    private static final int LIMIT_DISTANCE_VOICE_ON_DESTINATION = 15;
    /**
     * The last-node distance check runs only once userSegmentIndex is within 4 of the number of
     * directions.
     */
    private static final int LIMIT_SEGMENTS_TO_CHECK_DESTINATION = 4;
    /**
     * Used twice. As an angle, it is the tolerance in degrees for two segments to count as
     * opposite-running. As a distance, it is the projection gap below which the user is treated as
     * between them.
     */
    private static final int LIMIT_SEGMENTS_PARALLEL = 10;

    private static final String SERVICE_REQ_TAG_CHECKIN_POI = "request_server_for_checkin_poi";
    private static final String SERVICE_REQ_TAG_ROUTING_ESRI = "request_server_for_routing";

    /**
     * Static and overwritten on each request, so every instance shares the last URL built.
     */
    private static String SERVICE_URL_CHECKIN_POI = "";
    private static String SERVICE_URL_ROUTE_ESRI = "";

    /**
     * Route type of the last recalculation request, with "second_fastest" stored as "fastest".
     * sendUserStats reports it.
     */
    private String globalRouteType = "";

    private MaterialDialog dialog = null;
    public MaterialDialog progressDialog = null;

    private TextView tvRoadName;
    private CardView cvRoadName;


    //API CLIENT VARIABLES
    private GoogleApiClient mGoogleApiClientGPSNavigation;
    private GPSNavigationLocationListener gpsNavigationLocationListener;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final FragmentMap fragmentMap;
    private final MapController mapController;

    //VIEWS DECLARATION
    public ViewPager viewPagerNavigationSlider;
    public RelativeLayout rlNavigationTurnsSliderLayout;
    private OnPageChangeListenerTurnSlider onPageChangeListenerTurnSlider;

    private Handler mHandler;
    private LocationRequest mLocationRequestGPSNavigation;

    private UserMapTBTNavigationOverviewActivity globalUserTBTNavigationOverviewActivity;


    /**
     * Makes sure the one-kilometre timeline entry is written at most once per navigation.
     * stopGPSNavigation clears it.
     */
    private boolean timelineNavigationItemInserted = false;

    //NAVIGATION VARIABLES
    private double processableSegmentLength = 0;
    /**
     * Straight-line distance from the segment's first point at which the last mid-segment repeat
     * was spoken.
     */
    private double distCoveredOnInstructs = 0;
    /**
     * Anchor for the hopping search. Normal processing sets it to userSegmentIndex, and a
     * successful hop moves it to the segment found.
     */
    private int toBeSelectedSegmentIndex = 0;
    /**
     * Index into the route's direction list. 0 means the user has not yet been placed on the
     * route. Normal processing covers only indices strictly between 0 and the last.
     */
    public int userSegmentIndex = 0;
    private int lastUserSegmentIndex = 0;
    private boolean startGPSNavigation = false;
    private final MapRouteOverviewManager mapRouteOverviewManager;
    public UserMapTBTNavigationOverviewActivity mUserMapTBTNavigationActivity;
    /**
     * True while the user is more than 20 m from the current segment. It suspends reverse
     * detection and the last-25 m voice cue.
     */
    private boolean isHoppingSegment;
    /**
     * Distance from the end of the current buffer at the previous update. 0 means unset, and the
     * next call seeds it.
     */
    private float prevUserDistanceFromNextTurn;
    /**
     * Net metres travelled against the segment direction. Forward progress subtracts from it, and
     * it does not go below 0.
     */
    private float totalDistanceCoveredInReverse;
    private GPSSpeed mGpsSpeed;
    private final IMapNavigation iMapNavigation;
    /**
     * Toggle that makes updateNotification skip every other call that has a route.
     */
    private boolean isUpdated = false;
    /**
     * Index of the next direction to be announced. It is raised to userSegmentIndex on each
     * selection, advanced as instructions are spoken, and moved back when the user switches to an
     * earlier segment.
     */
    private int voiceSegmentIndex = 0;

    /**
     * Sum of straight-line distances between consecutive updates since navigation started. It
     * feeds the seek bar, the timeline entry and the stats score.
     */
    private float totalCoveredDistanceInMeters = 0;
    private Location lastLocation = null;
    public TextView tv_loc_bottom_nav_card;
    public TextView tv_endtime_bottom_nav_card;
    public TextView tv_endtime_bottom_nav_card_time;
    public TextView tv_endtime_bottom_nav_card_distance;
    public LinearLayout route_nav_bottom_card;

    public SeekBar seekbar_distance_covered;

    private TextView tv_time_from;
    private TextView tv_time_to;
    /**
     * While true, performGPSNavigationTasks only moves the marker, and
     * performTBTUserDeviationTasks does not issue another route request.
     */
    private boolean isRouteRequestInProgress = false;


    /**
     * The order matters: views must be bound before any UI update.
     * initFusedLocationAPIForGPSNavigation must create the client before it is connected.
     * Connecting does nothing when Play Services is unavailable and no client exists.
     */
    public MapTurnByTurnNavigationManager(Context mContext, FragmentMap fragmentMap, View rootViewFragmentMap, MapController mapController, MapRouteOverviewManager mapRouteOverviewManager, LayoutInflater mInflater, IMapNavigation iMapNavigation) {
        this.mContext = mContext;
        this.fragmentMap = fragmentMap;
        this.mapController = mapController;
        this.mInflater = mInflater;
        this.mapRouteOverviewManager = mapRouteOverviewManager;
        this.iMapNavigation = iMapNavigation;
        initViews(rootViewFragmentMap);
        init();
        initFusedLocationAPIForGPSNavigation();
        setGoogleApiClientConnectionGPSNavigation(true);
        initNavigationOnScreenLogger(rootViewFragmentMap);
    }

    /**
     * Adds the distance from the previous update only when both exist. onLocationChanged seeds
     * lastLocation with the first update, so the first call adds 0 m.
     */
    private void calculateDistanceTraveledDuringNavigation(Location loc) {

        if (loc != null && lastLocation != null) {
            totalCoveredDistanceInMeters += loc.distanceTo(lastLocation);

            lastLocation = loc;

        }

    }

    /**
     * Checks two ways whether the trip is over: straight-line distance to the last waypoint, or,
     * near the route's end, distance to the final node point. On arrival it announces it, zeroes
     * the card, shows the arrival notification and dialog, jumps the slider to the end and stops
     * location updates.
     */
    private void checkForDestination(TPLRoute route, Location userLocation, double speedFactorForThresholds, ArrayList<Location> nodePointsList) {

        boolean isDestinationMarkerStartedSticking = false;

        ArrayList<Place> listWayPointPlaces = mUserMapTBTNavigationActivity.getListWayPointPlaces();
        Place destinationPlace = listWayPointPlaces.get(listWayPointPlaces.size() - 1);

        Location destinationLocation = new Location("");
        destinationLocation.setLatitude(destinationPlace.getY());
        destinationLocation.setLongitude(destinationPlace.getX());

        //Check if the user is near to destination.
        float distFromDestinationPoint = userLocation.distanceTo(destinationLocation);
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: Checking Destination distFromDestinationPoint = " + distFromDestinationPoint);
        if (distFromDestinationPoint != -1 && distFromDestinationPoint <= LIMIT_DISTANCE_VOICE_ON_DESTINATION) {
            isDestinationMarkerStartedSticking = true;
        }

        //Check if the user is in the last segment of route
        if (isDestinationMarkerStartedSticking == false && userSegmentIndex >= route.getListRouteDirections().size() - LIMIT_SEGMENTS_TO_CHECK_DESTINATION) {
            // Measures to the last node point in the list. getUserDistanceForIndex returns -1 when
            // the list is empty or the index is not below the direction count.
            float distFromLastSegment = getUserDistanceForIndex(userLocation, route, nodePointsList, nodePointsList.size() - 1);
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: Checking Destination distFromLastSegment = " + distFromLastSegment);

            if (distFromLastSegment != -1 && distFromLastSegment <= LIMIT_DISTANCE_VOICE_ON_DESTINATION) {
                isDestinationMarkerStartedSticking = true;
            }
        }

        if (isDestinationMarkerStartedSticking) {
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: Destination Reached");
            speakOutIfNotMuted(mContext.getString(R.string.you_have_reached_your_destination));

            tv_endtime_bottom_nav_card_distance.setText("0 m");
            tv_endtime_bottom_nav_card.setText("0 min");

            updateNotification(null, 0);
            dialogReachedToDestination(userLocation);

            setViewPagerCurrentItem(route.getListRouteDirections().size() - 1);

            // Clears startGPSNavigation, which performGPSNavigationTasks checks right after this
            // method to abandon the rest of the current update.
            stopGPSNavigation(false);


            MyApplication.sendActionEvent("TBTNavigation Navigation reached to Destination", "TBT_Navigation_Feature");
            fragmentMap.rl_fit_screen.setVisibility(View.GONE);

        }
    }

    /**
     * Requires a logged-in user and a known location. The user must be within 100 m of the place
     * before the check-in is posted. Otherwise a toast explains why nothing was sent, or the
     * sign-in dialog opens.
     */
    private void checkInTask(Location loc, Place poiPlace, AlertDialog dialogCheckIn) {


        boolean isLoggedIn = AppPreferences.getInstance(mContext).isUserLoggedIn();

        if (isLoggedIn) {


            if (loc != null) {

                MyApplication.sendActionEvent("TBTNavigation ReachedDestination CheckIn", "TBT_Navigation_Feature");

                Location poiLocation = new Location("POI Location");
                poiLocation.setLatitude(poiPlace.getY());
                poiLocation.setLongitude(poiPlace.getX());
                float dist = poiLocation.distanceTo(loc);

                if (dist <= 100) {
                    postCheckInDataToServer(poiPlace, dialogCheckIn);
                } else {
                    CommonUtilities.toastShort(mContext, "You do not seem to be at this location");
                }


            } else {
                CommonUtilities.toastLong(mContext, "Unable to get your location, please check your location provider");
            }


        } else {

            DialogUtils.showSignInDialog(mContext);
        }
    }

    /**
     * Resets the segment, voice and per-segment counters so the next update goes through the
     * initial search in performGPSNavigationTasks, where userSegmentIndex is 0.
     */
    private void clearGPSNavigationInstances() {

        userSegmentIndex = 0;
        lastUserSegmentIndex = 0;
        voiceSegmentIndex = 0;
        setHoppingSegment(false);

        resetLongSegmentInstructionValues();
        resetReverseOnRouteSegmentValues();

        setIsUserGestureToChangeState(false);

    }

    /**
     * Full teardown of an active navigation: it stops updates, detaches the overview activity,
     * removes markers and route layers, and resets the slider and tracking state.
     */
    private void clearNavigationVariants() {


        stopGPSNavigation(false);
        mapRouteOverviewManager.setmUserMapRoutingOverviewActivity(null);
        fragmentMap.removeNavigationMarkers();
        mapRouteOverviewManager.clearAllRouteLayersFromMap();

        // The node lists belong to MapRouteOverviewManager and are cleared in place, so anything
        // holding the same list also sees it empty.
        ArrayList<Location> listNodePoints = mapRouteOverviewManager.getListNodePoints();
        if (listNodePoints != null) {
            listNodePoints.clear();
        }

        ArrayList<LngLat> listNodePointsAllRoutes = mapRouteOverviewManager.getListNodePointsAllRoutes();
        if (listNodePointsAllRoutes != null) {
            listNodePointsAllRoutes.clear();
        }

        if (onPageChangeListenerTurnSlider != null) {
            onPageChangeListenerTurnSlider.setIndexSlider(0);
        }

        cvRoadName.setVisibility(View.GONE);

        clearGPSNavigationInstances();
    }

    /**
     * Detaching the adapter and listeners lets populateNavigationTurnsViewPager start from an
     * empty pager when navigation is rebuilt.
     */
    private void clearViewPagerNavigationSlider() {
        viewPagerNavigationSlider.setAdapter(null);
        viewPagerNavigationSlider.removeAllViews();
        viewPagerNavigationSlider.clearOnPageChangeListeners();
    }

    /**
     * Takes the second waypoint as the destination. Both branches build the same one-button
     * dialog, whose button clicks the stop-navigation icon to end navigation.
     */
    private void dialogReachedToDestination(final Location userLocation) {


        Place destPlace = null;
        if (mUserMapTBTNavigationActivity != null && mUserMapTBTNavigationActivity.getListWayPointPlaces() != null && mUserMapTBTNavigationActivity.getListWayPointPlaces().size() > 1) {
            destPlace = mUserMapTBTNavigationActivity.getListWayPointPlaces().get(1);
        }

        AlertDialog alertDialog = null;

        if (destPlace != null && destPlace.getType().equalsIgnoreCase("poi")) {

            alertDialog = DialogUtils.createAlertDialog(mContext, 0, null,
                    mContext.getString(R.string.you_have_reached_your_destination), false, true,
                    new String[]{mContext.getString(R.string.ok)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragmentMap.iv_stop_nav.performClick();
                        }
                    });
        } else {

            alertDialog = DialogUtils.createAlertDialog(mContext, 0, null,
                    mContext.getString(R.string.you_have_reached_your_destination), false, true,
                    new String[]{mContext.getString(R.string.ok)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragmentMap.iv_stop_nav.performClick();
                        }
                    });
        }

        // For a place of type "poi", the negative button's click handler is replaced with one that
        // does nothing.
        if (destPlace != null && destPlace.getType().equalsIgnoreCase("poi")) {

            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    /**
     * Requests a new route from the first waypoint, which the caller has moved to the user's
     * location, to the remaining waypoints. Failures go through showErrorDialogForRouteFailure,
     * which clears isRouteRequestInProgress so a later off-route update retries. A usable route
     * goes to iMapNavigation.
     */
    private void fetchRouteFromServer(final ArrayList<Place> listWayPoints, final String tmpImpedanceAttrName, final Location loc) {

        FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer start");

        // Offline: the flag is set and then cleared again right away by
        // showErrorDialogForRouteFailure. No request is made, and the origin is moved to loc.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {

            FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer-recalculating No internet found: " + isRouteRequestInProgress);
            isRouteRequestInProgress = true;
            showErrorDialogForRouteFailure(mContext.getString(R.string.unable_to_get_internet_connection), listWayPoints, tmpImpedanceAttrName, loc);
            return;
        }

        String routeType = "";
        showLoadingView(true, "");
        // With fewer than two waypoints no request is sent, and the loading view shown just above
        // stays visible.
        if (listWayPoints.size() > 1) {
            StringBuilder sb = new StringBuilder();


            // Building way points string for the routing URL.
            for (int i = 0; i < listWayPoints.size(); i++) {
                if (i < listWayPoints.size() - 1) {
                    sb.append(listWayPoints.get(i).getY()).append(",");
                    sb.append(listWayPoints.get(i).getX()).append(";");
                } else {
                    sb.append(listWayPoints.get(i).getY()).append(",");
                    sb.append(listWayPoints.get(i).getX());
                }
            }

            try {


                if (mapRouteOverviewManager.getSelectedRoute() != null) {
                    routeType = mapRouteOverviewManager.getSelectedRoute().getRouteType();
                    setGlobalRouteType(routeType);
                }

                // The server request uses "fastest" in place of "second_fastest".
                if (routeType.equalsIgnoreCase("second_fastest")) {
                    routeType = "fastest";
                    setGlobalRouteType(routeType);
                }


                SERVICE_URL_ROUTE_ESRI = getRoutingServiceURL(sb.toString(), true, loc.getBearing(), routeType);

                FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer() URL: " + SERVICE_URL_ROUTE_ESRI);
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Set before sending, so updates that arrive during the request only move the marker.
            isRouteRequestInProgress = true;

            // Cancels queued requests tagged with the routing tag before the new one is sent.
            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ROUTING_ESRI);
            NetworkCallsHandler.getInstance(mContext).getESRIForMapTBTNavManager(Request.Method.GET, SERVICE_URL_ROUTE_ESRI, 30000 /*30 sec*/, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onError(Exception error) {

                    FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer-recalculating onErrorResponse: " + isRouteRequestInProgress);
                    error.printStackTrace();
                    showLoadingView(false, "");
                    fragmentMap.bottomSheetNavigationDetails.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    fragmentMap.bottomSheetNavigationDetails.getViewSheet().setVisibility(View.VISIBLE);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    showErrorDialogForRouteFailure(mContext.getString(R.string.unable_to_get_route), listWayPoints, tmpImpedanceAttrName, loc);

                }

                @Override
                public void onSuccess(String response) {

                    FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer-recalculating onResponse: " + isRouteRequestInProgress);
                    FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer() Recalculate Response: " + response);

                    // Each element of the "p" array is parsed into a TPLRoute, and null results
                    // are dropped. A JSON error keeps whatever routes were parsed before it.
                    final ArrayList<TPLRoute> listRoutes = new ArrayList<>();

                    try {

                        JSONObject jsonObjParent = new JSONObject(response);
                        JSONArray jsonArrayP = jsonObjParent.getJSONArray("p");

                        if (jsonArrayP != null && jsonArrayP.length() > 0) {


                            for (int j = 0; j < jsonArrayP.length(); j++) {

                                JSONObject tmpObj = jsonArrayP.getJSONObject(j);
                                TPLRoutingResponseParser responseParserRoutingJSON = new TPLRoutingResponseParser(mContext, listWayPoints);
                                final TPLRoute tmpRoute = responseParserRoutingJSON.getRoute(tmpObj);
                                if (tmpRoute != null) {
                                    listRoutes.add(tmpRoute);
                                }

                            }

                        }

                    } catch (JSONException e) {

                        FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer-recalculating parse error: " + isRouteRequestInProgress);
                        e.printStackTrace();
                    }


                    if (!listRoutes.isEmpty()) {

                        // Compares the start of direction 1's polyline with the first waypoint,
                        // which is the user's position. If the new route begins 40 m or more away,
                        // the user is off any road it covers, so the route is refused. This needs
                        // at least two directions.
                        TPLRoute firstRouteReCalculated = listRoutes.get(0);

                        if (firstRouteReCalculated != null) {

                            FileSessionLogger.getInstance(mContext).i(TAG, "Called: RecalculationTest - recalculating new route not null");

                            ArrayList<TPLRouteDirection> tmpList = firstRouteReCalculated.getListRouteDirections();

                            TPLRouteDirection tmpRouteDirectionSegment = tmpList.get(1);
                            List<LngLat> geomPolyLine = tmpRouteDirectionSegment.getGeomPolyline();
                            LngLat pointLngLat = geomPolyLine.get(0);

                            FileSessionLogger.getInstance(mContext).i(TAG, "Called: RecalculationTest - endPointOfFirstSegment = " + pointLngLat.latitude + " , " + pointLngLat.longitude);

                            // Distance between the start way point and the start point of the new route

                            double startLng = listWayPoints.get(0).getX();
                            double startLat = listWayPoints.get(0).getY();

                            LngLat lngLatStartPoint = new LngLat(startLng, startLat);
                            Location locationStartPointOfFirstRoute = ConversionUtils.lngLatToLocation(lngLatStartPoint);
                            Location locationStartPointOfNewRoute = ConversionUtils.lngLatToLocation(pointLngLat);

                            float distFromStartSegmentOfNewRoute = locationStartPointOfFirstRoute.distanceTo(locationStartPointOfNewRoute);

                            FileSessionLogger.getInstance(mContext).i(TAG, "Called: RecalculationTest - recalculating distFromStartSegmentOfNewRoute: " + distFromStartSegmentOfNewRoute);

                            if (distFromStartSegmentOfNewRoute != -1 && distFromStartSegmentOfNewRoute >= LIMIT_DISTANCE_SEGM_DEVIATION) {

                                showLoadingView(false, "");
                                fragmentMap.bottomSheetNavigationDetails.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                                fragmentMap.bottomSheetNavigationDetails.getViewSheet().setVisibility(View.VISIBLE);

                                showErrorDialogForRouteFailure(mContext.getString(R.string.unable_to_get_route_go_to_nearest_road), listWayPoints, tmpImpedanceAttrName, loc);

                                return;
                            }

                        }

                        // The accepted route replaces the old layers and is wrapped as a routing
                        // overview with index 0 selected. isRouteRequestInProgress is not cleared
                        // here; buttonGPSNavigationTasks sets it false when navigation is rebuilt.
                        mapRouteOverviewManager.clearAllRouteLayersFromMap();
                        UserMapRoutingOverviewActivity userMapRoutingOverviewActivity = new UserMapRoutingOverviewActivity();
                        userMapRoutingOverviewActivity.setListWayPointPlaces(listWayPoints);
                        userMapRoutingOverviewActivity.setListRoutes(listRoutes);
                        userMapRoutingOverviewActivity.setSelectedRouteIndex(0);
                        iMapNavigation.onMapTBTNavigation(userMapRoutingOverviewActivity, true);

                    } else {

                        FileSessionLogger.getInstance(mContext).i(TAG, "fetchRoutesFromServer-recalculating parse routes empty: " + isRouteRequestInProgress);
                        showErrorDialogForRouteFailure(mContext.getString(R.string.unable_to_get_route), listWayPoints, tmpImpedanceAttrName, loc);

                    }

                    // Runs after both the accepted and the empty-result paths, but not after the
                    // early return for a route that starts too far away.
                    showLoadingView(false, "");
                    fragmentMap.bottomSheetNavigationDetails.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    fragmentMap.bottomSheetNavigationDetails.getViewSheet().setVisibility(View.VISIBLE);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            });
        } else {
            FileSessionLogger.getInstance(mContext).e(TAG, "fetchRoutesFromServer(): Please add minimum two way points");
        }

    }


    /**
     * Looks for another segment, within 3 of the current one and excluding the first, last and
     * current, that lies within 20 m of the user. If isUncertain judges that the user belongs on
     * it, that segment is returned. Otherwise it returns null.
     */
    private SegmentCustomStructure findUncertainSegment(TPLRoute route, Location userLocation, SegmentCustomStructure currentSelectedSegment) {

        SegmentCustomStructure uncertainSegment = null;

        int nextSegmentIndex = 0;
        double uncertainSegmentDistance = 0;
        int uncertainSegmentMinDistancePointIndex = 0;

        // For userSegmentIndex 2 the window is 1 to 5, clamped to the last index. Index 0 is
        // skipped by the clamp, and the last index by the test below.
        int index1 = userSegmentIndex - LIMIT_NO_OF_SEGMENTS_FROM_LOCATION; //inclusive
        int index2 = userSegmentIndex + LIMIT_NO_OF_SEGMENTS_FROM_LOCATION; //inclusive
        // Below is to revisit already traveled segments
        if (index1 <= 0) {
            index1 = 1;
        }
        if (route.getListRouteDirections().size() - 1 < index2) {
            index2 = route.getListRouteDirections().size() - 1;
        }
        for (int i = index1; i <= index2; i++) {


            if (i != route.getListRouteDirections().size() - 1 && i != userSegmentIndex) {

                TPLRouteDirection tmpRouteDirectionSegment = route.getListRouteDirections().get(i);
                SegmentCustomStructure tmpSegmentCustomStructure = getMinDistancePointIndexFromRouteSegment(tmpRouteDirectionSegment, userLocation);
                final double tmpDist = tmpSegmentCustomStructure.getSegmentDistanceFromCurrentLocation();


                // A distance of exactly 0, or -1 for a polyline with fewer than two points, is
                // never taken as a candidate.
                if (tmpDist > 0 && tmpDist < LIMIT_DISTANCE_SEGM_HOP) {

                    if (uncertainSegmentDistance == 0 || tmpDist < uncertainSegmentDistance) {
                        uncertainSegmentDistance = tmpDist;
                        nextSegmentIndex = i;
                        uncertainSegmentMinDistancePointIndex = tmpSegmentCustomStructure.getSegmentMinDistancePointIndex();
                    }
                }
            }
        }

        if (uncertainSegmentDistance > 0) {

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty uncertain segment found " + "uncertainSegmentIndex = " + nextSegmentIndex + " uncertainSegmentDistance = " + (float) uncertainSegmentDistance
                    + " uncertainSegmentMinDistancePointIndex = " + uncertainSegmentMinDistancePointIndex);
        } else {
            return null;
        }

        uncertainSegment = new SegmentCustomStructure();
        uncertainSegment.setSegmentIndex(nextSegmentIndex);
        uncertainSegment.setSegmentDistanceFromCurrentLocation((float) uncertainSegmentDistance);
        uncertainSegment.setSegmentMinDistancePointIndex(uncertainSegmentMinDistancePointIndex);

        //Check If Current Segment and Uncertain Segment are Parallel
        boolean isUncertain = isUncertain(userLocation, currentSelectedSegment, uncertainSegment);

        if (!isUncertain) {

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty isUncertain false");
            return null;
        }

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty true");
        return uncertainSegment;
    }


    /**
     * Indices are global positions in the selected layer's full route point list, the same
     * numbering getMinDistancePointIndexFromRouteSegment produces. It returns the bearing
     * normalised to 0–360, so -90 becomes 270, or -1 when either index is out of range.
     */
    private float getAngleBetweenRoutePoints(int startIndex, int endIndex) {

        List<LngLat> routePoints = mapRouteOverviewManager.getSelectedRouteLayer().getAllRoutePointsListGeometryMapper();

        float angle = -1;

        if (startIndex >= 0 && endIndex <= routePoints.size() - 1) {

            LngLat lngLat1 = routePoints.get(startIndex);

            LngLat lngLat2 = routePoints.get(endIndex);

            Location loc1 = new Location("");
            loc1.setLatitude(lngLat1.latitude);
            loc1.setLongitude(lngLat1.longitude);

            Location loc2 = new Location("");
            loc2.setLatitude(lngLat2.latitude);
            loc2.setLongitude(lngLat2.longitude);

            angle = loc1.bearingTo(loc2);
            if (angle < 0) {

                angle += 360;
            }
        }
        return angle;
    }

    /**
     * Returns 0 before init creates the GPSSpeed helper.
     */
    private double getCurrentSpeed(Location location) {
        if (mGpsSpeed == null) {
            return 0;
        }
        return mGpsSpeed.getSpeedForLocation(location);
    }

    private String getGlobalRouteType() {
        return globalRouteType;
    }

    private UserMapTBTNavigationOverviewActivity getGlobalUserTBTNavigationOverviewActivity() {
        return globalUserTBTNavigationOverviewActivity;
    }

    /**
     * Builds the spoken text for the instruction at voiceSegmentIndex and appends "and then" with
     * the next instruction when that segment is 70 m or shorter. It advances voiceSegmentIndex
     * past each part spoken when asked. It returns null when the computed range index is not below
     * the last index.
     */
    private String getMergedSegmentInstructionsText(double distFromUserToInstruction, ArrayList<TPLRouteDirection> listRouteDirections, boolean incrementUserSegmentIndex) {


        // With 10 directions and voiceSegmentIndex 3 this gives 4. With voiceSegmentIndex 8, 9 is
        // not below 9, so it gives 10 - 1 - 8 = 1.
        int validRangeIndex = (voiceSegmentIndex + 1 < listRouteDirections.size() - 1) ? voiceSegmentIndex + 1 : listRouteDirections.size() - 1 - voiceSegmentIndex;

        StringBuilder stringBuilder = null;

        if (validRangeIndex >= 0 && validRangeIndex < listRouteDirections.size() - 1) {

            FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: validRangeIndex=" + validRangeIndex + ", voiceSegmentIndex=" + voiceSegmentIndex);


            if (voiceSegmentIndex < listRouteDirections.size() - 1) {

                FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: Preparing turning point's instruction");

                TPLRouteDirection routeDirectionSegment = listRouteDirections.get(voiceSegmentIndex);
                String instructionText = routeDirectionSegment.getText();

                instructionText = AppUtils.getSpeakText(mContext, instructionText);


                // No distance prefix for "keep going straight" or when the turn is 10 m or less
                // away. Otherwise "After" plus the rounded distance is prefixed.
                if (instructionText.equals(mContext.getString(R.string.tbt_keep_going_straight)) || distFromUserToInstruction <= 10) {

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: Simple instruction");
                    stringBuilder = new StringBuilder(instructionText);
                } else {

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: After length instruction");
                    stringBuilder = new StringBuilder("After " + AppUtils.getDistanceStringFromMeters(ConversionUtils.roundValueAsMultipleOf(Math.round(distFromUserToInstruction), DIST_MULTIPLE_OF)) + " " + instructionText);
                }

                if (incrementUserSegmentIndex) {
                    voiceSegmentIndex++;
                }


                // When the index was advanced, the loop covers only the next segment. For voice
                // index 3 and range 4, segment 4 is appended if it is 70 m or shorter, and the
                // index moves to 5.
                for (int execIndex = voiceSegmentIndex; execIndex <= validRangeIndex; execIndex++) {

                    routeDirectionSegment = listRouteDirections.get(execIndex);
                    double segmentLength = routeDirectionSegment.getLength();

                    if (segmentLength <= LIMIT_SEGM_LENGTH_FOR_MERGED_INSTRUCTIONS_VOICE) {

                        instructionText = routeDirectionSegment.getText();
                        instructionText = AppUtils.getSpeakText(mContext, instructionText);


                        // Two "keep going straight" phrases are not chained. The text is appended
                        // unless both the text so far and the new part contain it.
                        if (!stringBuilder.toString().contains(mContext.getString(R.string.tbt_keep_going_straight)) || !instructionText.contains(mContext.getString(R.string.tbt_keep_going_straight))) {

                            FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: And Then Instruction");
                            stringBuilder.append(" and then ").append(instructionText);

                        }

                        if (incrementUserSegmentIndex) {
                            voiceSegmentIndex++;
                        }
                    }
                }

                FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: Instruction=" + stringBuilder);
            }


            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * Takes the smallest point-to-line distance over consecutive polyline point pairs. Coordinates
     * are raw degrees scaled by 100000, so one degree counts as 100 km. It returns -1 when the
     * polyline has fewer than two points.
     */
    private static double getMinDistanceFromRouteSegment(TPLRouteDirection tplRouteDirection, Location userLocation) {

        double minDistFromSegment = -1;
        List<LngLat> geoPoints = tplRouteDirection.getGeomPolyline();

        for (int i = 0; i < geoPoints.size() - 1; i++) {

            double[] pt1 = {geoPoints.get(i).latitude, geoPoints.get(i).longitude};
            double ln2[] = {geoPoints.get(i + 1).latitude, geoPoints.get(i + 1).longitude};

            double[] myLoc = {userLocation.getLatitude(), userLocation.getLongitude()};
            double tmpDist = MathUtils.lineToPointDistance2D(pt1, ln2, myLoc, true) * 100000; // in meters
            if (i == 0 || tmpDist < minDistFromSegment) {
                minDistFromSegment = tmpDist;
            }
        }

        return minDistFromSegment;
    }

    /**
     * Same distance as getMinDistanceFromRouteSegment. It also records the nearest pair's first
     * point as a global route point index, by adding the segment's start index: nearest pair 2 in
     * a segment starting at 40 gives 42. The segment index field is left at 0 for the caller to
     * set.
     */
    private SegmentCustomStructure getMinDistancePointIndexFromRouteSegment(TPLRouteDirection tplRouteDirection, Location userLocation) {

        List<LngLat> geoPoints = tplRouteDirection.getGeomPolyline();
        double minDistFromSegment = -1;
        int minDistFromIndex = -1;

        for (int i = 0; i < geoPoints.size() - 1; i++) {

            double[] pt1 = {geoPoints.get(i).latitude, geoPoints.get(i).longitude};
            double ln2[] = {geoPoints.get(i + 1).latitude, geoPoints.get(i + 1).longitude};

            double[] myLoc = {userLocation.getLatitude(), userLocation.getLongitude()};
            double tmpDist = MathUtils.lineToPointDistance2D(pt1, ln2, myLoc, true) * 100000; // in meters

            if (i == 0 || (tmpDist < minDistFromSegment)) {
                minDistFromSegment = tmpDist;
                minDistFromIndex = i + tplRouteDirection.getDirectionStartIndex();
            }

        }

        SegmentCustomStructure segmentCustomStructure = new SegmentCustomStructure();
        segmentCustomStructure.setSegmentDistanceFromCurrentLocation((float) minDistFromSegment);
        segmentCustomStructure.setSegmentMinDistancePointIndex(minDistFromIndex);

        return segmentCustomStructure;
    }

    /**
     * Turns the bearing between two points into a map rotation. The bearing is normalised to 0–360
     * and the local magnetic declination, also normalised, is subtracted and rewrapped. The result
     * is subtracted from 360. For example, bearing 90 and declination 2 give 88, then 272.
     */
    private float getSegmentRotation(Location fromLoc, Location toLoc) {

        GeomagneticField geomagneticField = new GeomagneticField(Double.valueOf(fromLoc.getLatitude()).floatValue(), Double.valueOf(fromLoc.getLongitude()).floatValue(),
                Double.valueOf(fromLoc.getAltitude()).floatValue(), System.currentTimeMillis());

        float declination = geomagneticField.getDeclination();
        if (declination < 0) {
            declination += 360;
        }

        float segmentBearing = fromLoc.bearingTo(toLoc);
        if (segmentBearing < 0) {
            segmentBearing += 360;
        }

        segmentBearing = segmentBearing - declination;

        segmentBearing = 360 - (segmentBearing < 0 ? segmentBearing + 360 : segmentBearing);
        return segmentBearing;
    }

    /**
     * Scales distance thresholds with speed. At 3 m/s the ratio 0.25 is raised to 0.5, and at 18
     * m/s it is 1.5.
     */
    private double getSpeedFactorForThresholds(Location location) {
        double speedFactor = getCurrentSpeed(location) / BASE_SPEED_UNIT_MS;
        if (speedFactor <= MIN_SPEED_FACTOR_FOR_THRESHOLDS) {
            speedFactor = MIN_SPEED_FACTOR_FOR_THRESHOLDS;
        } else {
            speedFactor = getCurrentSpeed(location) / BASE_SPEED_UNIT_MS;
        }
        return speedFactor;
    }

    /**
     * Finds the nearest segment within 3 of closestSegmentIndex, clamped to 1 through the last
     * index minus one, with no distance limit. Ties go to the later index. If no positive distance
     * is found it returns index -1 with distance 0, which hoppingSegmentTask then ignores.
     */
    private SegmentCustomStructure getToBeSelectedSegment(TPLRoute route, Location location, int closestSegmentIndex) {

        int nextSegmentIndex = -1;
        double closestSegmentDistance = 0;
        int closestSegmentMinDistancePointIndex = 0;
        int startIndex = closestSegmentIndex - LIMIT_NO_OF_SEGMENTS_FROM_LOCATION; //inclusive
        int lastIndex = closestSegmentIndex + LIMIT_NO_OF_SEGMENTS_FROM_LOCATION; //inclusive
        // Below is to revisit already traveled segments
        if (startIndex <= 0) {
            startIndex = 1;
        }
        if (route.getListRouteDirections().size() - 1 < lastIndex) {
            lastIndex = route.getListRouteDirections().size() - 1;
        }
        for (int i = startIndex; i <= lastIndex; i++) {
            if (i != route.getListRouteDirections().size() - 1) {

                double tmpDist = 0;
                TPLRouteDirection tmpRouteDirectionSegment = route.getListRouteDirections().get(i);
                SegmentCustomStructure tmpSegmentCustomStructure = getMinDistancePointIndexFromRouteSegment(tmpRouteDirectionSegment, location);
                tmpDist = tmpSegmentCustomStructure.getSegmentDistanceFromCurrentLocation();

                if (tmpDist > 0 && (closestSegmentDistance == 0 || tmpDist <= closestSegmentDistance)) {
                    closestSegmentDistance = tmpDist;
                    nextSegmentIndex = i;
                    closestSegmentMinDistancePointIndex = tmpSegmentCustomStructure.getSegmentMinDistancePointIndex();
                }
            }
        }

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: HopingBlock Hoping segment found " + "HopingSegmentIndex = " + nextSegmentIndex + " HopingSegmentDistance = " + (float) closestSegmentDistance
                + " HopingMinDistancePointIndex = " + closestSegmentMinDistancePointIndex);


        SegmentCustomStructure segmentCustomStructure = new SegmentCustomStructure();
        segmentCustomStructure.setSegmentIndex(nextSegmentIndex);
        segmentCustomStructure.setSegmentDistanceFromCurrentLocation((float) closestSegmentDistance);
        segmentCustomStructure.setSegmentMinDistancePointIndex(closestSegmentMinDistancePointIndex);

        return segmentCustomStructure;
    }

    /**
     * Straight-line distance to the node point at the given index. It returns -1 when the node
     * list is empty or the index is not below the number of directions.
     */
    private float getUserDistanceForIndex(Location loc, TPLRoute route, ArrayList<Location> routeNodePoints, int index) {
        float dist = -1;
        if (index < route.getListRouteDirections().size() && routeNodePoints.size() > 0) {
            dist = loc.distanceTo(routeNodePoints.get(index));
        }
        return dist;
    }

    /**
     * Returns the nearest segment in [index1, index2], excluding the last, that is closer than 85
     * m, or -1 when none is. The upper bound is clamped to the direction count.
     */
    private int getUserSegmentIndexByLocation(Location loc, TPLRoute route, int index1, int index2) {
        int user_segment_index = -1;
        double closestSegmentDistance = 0;
        double tmpDist = 0;

        if (route.getListRouteDirections().size() - 1 < index2) {
            index2 = route.getListRouteDirections().size() - 1;
        }
        for (int i = index1; i <= index2; i++) {
            if (i != route.getListRouteDirections().size() - 1) {
                TPLRouteDirection tmpRouteDirectionSegment = route.getListRouteDirections().get(i);
                tmpDist = getMinDistanceFromRouteSegment(tmpRouteDirectionSegment, loc);
                if (tmpDist >= 0 && tmpDist < LIMIT_DISTANCE_SEGM_FROM_USER_LOCATION) {
                    if (closestSegmentDistance == 0 || tmpDist < closestSegmentDistance) {
                        closestSegmentDistance = tmpDist;
                        user_segment_index = i;
                    }
                }
            }

        }
        return user_segment_index;
    }

    /**
     * Handles a user more than 20 m from the current segment. If even the nearest nearby segment
     * is more than 40 m away it reroutes. Otherwise it moves the search anchor and switches when
     * the segment is an interior one other than the current. Between 20 and 40 m
     * performSwitchSegmentTask declines, so nothing changes until the user gets closer.
     */
    private void hoppingSegmentTask(TPLRoute route, Location location) {

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: HopingBlock -------------");
        // Hopping suspends reverse detection and resets its counters, since distances measured
        // against the old segment no longer apply.
        setHoppingSegment(true);

        resetReverseOnRouteSegmentValues();

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: HopingBlock closestSegment " + toBeSelectedSegmentIndex);
        SegmentCustomStructure segmentCustomStructure = getToBeSelectedSegment(route, location, toBeSelectedSegmentIndex);
        if (segmentCustomStructure == null) {
            return;
        }

        float closestSegmentDistance = segmentCustomStructure.getSegmentDistanceFromCurrentLocation();

        if (closestSegmentDistance > LIMIT_DISTANCE_SEGM_DEVIATION) {
            performTBTUserDeviationTasks(location);
        } else {
            toBeSelectedSegmentIndex = segmentCustomStructure.getSegmentIndex();
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: HopingBlock currentSelectedSegmentIndex " + userSegmentIndex);
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: HopingBlock toBeSelectedSegmentIndex " + toBeSelectedSegmentIndex);

            if (toBeSelectedSegmentIndex > 0 && toBeSelectedSegmentIndex < route.getListRouteDirections().size() - 1 && toBeSelectedSegmentIndex != userSegmentIndex) {
                boolean validateSelection = false;
                // Hops are applied without the bearing check in isValidSegmentSelection.
                performSwitchSegmentTask(route, location, segmentCustomStructure, validateSelection);
            }
        }
    }

    private void init() {

        // The handler runs on the main thread. GPSSpeed is created with 2 as its constructor
        // argument.
        mHandler = new Handler(Looper.getMainLooper());
        mGpsSpeed = new GPSSpeed(2);
    }

    /**
     * The client and request are created only when Play Services is available. Otherwise both stay
     * null, and setGoogleApiClientConnectionGPSNavigation does nothing.
     */
    private void initFusedLocationAPIForGPSNavigation() {

        if (GoogleUtils.isGooglePlayServicesAvailable(mContext, false)) { // Fused Location API initialization

            mLocationRequestGPSNavigation = new LocationRequest();
            mLocationRequestGPSNavigation.setInterval(INTERVAL_LOCATION_GPS_STICK_MAP_POSITION);
            mLocationRequestGPSNavigation.setFastestInterval(FASTEST_INTERVAL_LOCATION_GPS_NAVIGATION);
            mLocationRequestGPSNavigation.setPriority(PRIORITY_LOCATION_GPS_NAVIGATION);
            mLocationRequestGPSNavigation.setSmallestDisplacement(MIN_DISPLACEMENT_LOCATION_UPDATES);

            mGoogleApiClientGPSNavigation = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    private void initNavigationOnScreenLogger(View rootViewFragmentMap) {

        NavigationOnScreenLogger.getInstance().init(mapController, rootViewFragmentMap);
    }

    /**
     * Binds the navigation views from the map fragment's root view. The seek bar's touch listener
     * consumes every event, so progress changes only through code.
     */
    private void initViews(View rootViewFragmentMap) {

        viewPagerNavigationSlider = (ViewPager) rootViewFragmentMap.findViewById(R.id.vp_navigation_slider);
        tv_loc_bottom_nav_card = (TextView) rootViewFragmentMap.findViewById(R.id.tv_loc_bottom_nav_card);
        tv_endtime_bottom_nav_card = (TextView) rootViewFragmentMap.findViewById(R.id.tv_endtime_bottom_nav_card);
        tv_endtime_bottom_nav_card_time = (TextView) rootViewFragmentMap.findViewById(R.id.tv_endtime_bottom_nav_card_time);
        tv_endtime_bottom_nav_card_distance = (TextView) rootViewFragmentMap.findViewById(R.id.tv_endtime_bottom_nav_card_dis);
        seekbar_distance_covered = (SeekBar) rootViewFragmentMap.findViewById(R.id.seekbar_distance_covered);
        rlNavigationTurnsSliderLayout = (RelativeLayout) rootViewFragmentMap.findViewById(R.id.rl_navigation_slider_layout);
        cvRoadName = (CardView) rootViewFragmentMap.findViewById(R.id.cv_navigation_selected_road_name);
        tvRoadName = (TextView) rootViewFragmentMap.findViewById(R.id.tv_navigation_selected_road_name);

        tv_time_from = (TextView) rootViewFragmentMap.findViewById(R.id.tv_time_from);
        tv_time_to = (TextView) rootViewFragmentMap.findViewById(R.id.tv_time_to);

        MyApplication.getInstance().getTypeFaceUtils().setRobotoBold(tvRoadName);

        seekbar_distance_covered.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    private boolean isHoppingSegment() {
        return isHoppingSegment;
    }

    /**
     * Decides whether the user belongs on a nearby candidate segment that runs roughly opposite to
     * the current one. Both angles are taken at the pair of route points nearest the user. For
     * segments that are not opposite, or when a direction cannot be computed, it answers false.
     */
    private boolean isUncertain(Location userLocation, SegmentCustomStructure currentSelectedSegment, SegmentCustomStructure closestSegment) {

        if (currentSelectedSegment == null || closestSegment == null) {
            return false;
        }


        final int currentSegmentMinDistanceIndex = currentSelectedSegment.getSegmentMinDistancePointIndex();
        final int closestSegmentMinDistanceIndex = closestSegment.getSegmentMinDistancePointIndex();

        float angleOfCurrentSegment = getAngleBetweenRoutePoints(currentSegmentMinDistanceIndex, currentSegmentMinDistanceIndex + 1);
        float angleOfCloseSegment = getAngleBetweenRoutePoints(closestSegmentMinDistanceIndex, closestSegmentMinDistanceIndex + 1);

        if (angleOfCurrentSegment != -1 && angleOfCloseSegment != -1) {

            float angleDifference = Math.abs(angleOfCurrentSegment - angleOfCloseSegment);
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty angleDifference " + angleDifference);
            // Subtracting 180 tests for opposite directions. Bearings 90 and 275 differ by 185,
            // which gives 5, so they count as parallel. Bearings 10 and 355 give 165, so they do
            // not.
            angleDifference = Math.abs(angleDifference - 180);
            NavigationOnScreenLogger.getInstance().appendText("angleDifference: " + angleDifference);
            boolean isParallel = angleDifference <= LIMIT_SEGMENTS_PARALLEL;
            NavigationOnScreenLogger.getInstance().appendText("isParallel: " + isParallel);
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty isParallel " + isParallel);

            if (isParallel) {

                List<LngLat> routePoints = mapRouteOverviewManager.getSelectedRouteLayer().getAllRoutePointsListGeometryMapper();

                LngLat currentSegmentFirstPointLngLat = routePoints.get(currentSegmentMinDistanceIndex);
                LngLat currentSegmentSecondPointLngLat = routePoints.get(currentSegmentMinDistanceIndex + 1);

                LngLat closeSegmentFirstPointLngLat = routePoints.get(closestSegmentMinDistanceIndex);
                LngLat closeSegmentSecondPointLngLat = routePoints.get(closestSegmentMinDistanceIndex + 1);

                LngLat userLngLat = new LngLat(userLocation.getLongitude(), userLocation.getLatitude());

                // Distance between the user's projections on both segments
                float distanceBetweenSegments = MathUtils.pointToPointDistance(
                        mapController.mapPointOnline(currentSegmentFirstPointLngLat, currentSegmentSecondPointLngLat, userLngLat),
                        mapController.mapPointOnline(closeSegmentFirstPointLngLat, closeSegmentSecondPointLngLat, userLngLat));
                FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty distanceBetweenSegments " + distanceBetweenSegments);


                float distFromCurrentSelectedSegment = currentSelectedSegment.getSegmentDistanceFromCurrentLocation();
                float distFromUncertainCandidateSegment = closestSegment.getSegmentDistanceFromCurrentLocation();

                // The user is between the two lines when the distances to both add up to no more
                // than the gap between the projected points plus 1.
                boolean isInBetweenRegion = distFromCurrentSelectedSegment + distFromUncertainCandidateSegment <= (distanceBetweenSegments + 1);

                // Parsed as (!isInBetweenRegion && gap < 10) || accuracy > 10. Either a very
                // narrow gap or a poor reading sends the decision to the course comparison.
                if (!isInBetweenRegion && distanceBetweenSegments < LIMIT_SEGMENTS_PARALLEL || userLocation.getAccuracy() > LIMIT_GPS_ACCURACY) {

                    isInBetweenRegion = true;
                }

                FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty isInBetweenRegion " + isInBetweenRegion);

                NavigationOnScreenLogger.getInstance().appendText("distFromCurrentSelectedSegment: " + distFromCurrentSelectedSegment);
                NavigationOnScreenLogger.getInstance().appendText("distFromUncertainCandidateSegment: " + distFromUncertainCandidateSegment);
                NavigationOnScreenLogger.getInstance().appendText("distanceBetweenSegments: " + distanceBetweenSegments);
                NavigationOnScreenLogger.getInstance().appendText("isInBetweenRegion: " + isInBetweenRegion);


                if (!isInBetweenRegion) {

                    // Outside the region, the candidate wins only if the user is strictly closer
                    // to it than to the current segment.
                    if (distFromUncertainCandidateSegment < distFromCurrentSelectedSegment) {
                        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty more closer to uncertain candidate segment than current segment ");
                        return true;
                    }
                } else {

                    // Inside the region the user's course decides. With the current segment at 90,
                    // the candidate at 270 and a course of 260, the wrapped differences are 170
                    // and 10, so the candidate wins.
                    double bearingDiff1 = Math.abs(angleOfCurrentSegment - userLocation.getBearing());
                    double bearingDiff2 = Math.abs(angleOfCloseSegment - userLocation.getBearing());

                    if (bearingDiff1 > 180) {
                        bearingDiff1 = 360 - bearingDiff1;
                    }
                    if (bearingDiff2 > 180) {
                        bearingDiff2 = 360 - bearingDiff2;
                    }

                    NavigationOnScreenLogger.getInstance().appendText("courseDiffFromCurrent: " + bearingDiff1);
                    NavigationOnScreenLogger.getInstance().appendText("courseDiffFromClosest: " + bearingDiff2);

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty courseDiffFromCurrent " + bearingDiff1);
                    FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty courseDiffFromClosest " + bearingDiff2);


                    if (bearingDiff1 > bearingDiff2) {

                        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty course in direction of uncertain segment ");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tracks how far the user has moved away from the end of the current buffer while heading
     * opposite to the segment. Forward progress pays the total back, never below 0. It answers
     * true past 30 m of net reverse, or when any reverse remains and the previous interior segment
     * is nearer than the current one.
     */
    private boolean isUserMovingReverseOnRouteSegment(TPLRoute route, Location userLocation, float userDistanceFromNextTurn) {


        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse checking ----- ");
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse isHoppingSegment " + isHoppingSegment());

        if (isHoppingSegment()) {
            return false;
        }

        // Seeds the previous distance on the first call after a reset, so that call adds no
        // reverse travel.
        if (prevUserDistanceFromNextTurn == 0) {
            prevUserDistanceFromNextTurn = userDistanceFromNextTurn;
        }

        int lastVisitedIndexOfGeometryMapper = mapController.getMarkerLastVisitedIndexOfGeometryMapper();
        NavigationOnScreenLogger.getInstance().appendText("Reverse lastVisitedIndex: " + lastVisitedIndexOfGeometryMapper);
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse lastVisitedIndex " + lastVisitedIndexOfGeometryMapper);


        final float angleOfCurrentSegment = getAngleBetweenRoutePoints(lastVisitedIndexOfGeometryMapper, lastVisitedIndexOfGeometryMapper + 1);

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse angleOfCurrentSegment " + angleOfCurrentSegment);

        if (angleOfCurrentSegment == -1) {
            return false;
        }

        // The difference is not wrapped. The 165–195 window already matches opposite headings
        // either way, for example segment 10 and course 185 give 175.
        float angleDifference = Math.abs(angleOfCurrentSegment - userLocation.getBearing());


        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse angleDifference " + angleDifference);
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse userDistanceFromNextTurn " + userDistanceFromNextTurn);
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse prevUserDistanceFromNextTurn " + prevUserDistanceFromNextTurn);

        if (userDistanceFromNextTurn > prevUserDistanceFromNextTurn && angleDifference >= BEARING_REVERSE_SEGMENT_START_LIMIT && angleDifference <= BEARING_REVERSE_SEGMENT_END_LIMIT) {

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse User moving reverse");

            // For example, going from 200 m to 212 m from the turn while facing backwards adds 12
            // m. A later forward reading at 205 m reduces the total to 5 m.
            float deductableDistance = userDistanceFromNextTurn - prevUserDistanceFromNextTurn;
            totalDistanceCoveredInReverse += deductableDistance;

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse totalDistanceCoveredInReverse " + totalDistanceCoveredInReverse);

        } else {
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse User moving forward");

            if (totalDistanceCoveredInReverse > 0) {
                float deductableDistance = totalDistanceCoveredInReverse - (prevUserDistanceFromNextTurn - userDistanceFromNextTurn);
                totalDistanceCoveredInReverse = deductableDistance;
                if (deductableDistance < 0) {
                    totalDistanceCoveredInReverse = 0;
                }
                FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse totalDistanceCoveredInReverse " + totalDistanceCoveredInReverse);
            }
        }

        prevUserDistanceFromNextTurn = userDistanceFromNextTurn;

        if (totalDistanceCoveredInReverse > LIMIT_DISTANCE_SEGM_DEVIATION_REVERSE) {
            return true;
        } else {
            boolean isReverseForPreviousSegment = false;

            //Check if there's a possibility of moving it to previous segment
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse Check move to previous segment " + totalDistanceCoveredInReverse);
            if (totalDistanceCoveredInReverse > 0) {

                // Only a previous segment with an index above 0 is compared. Segment 0 is excluded
                // from normal processing.
                if (userSegmentIndex - 1 > 0) {

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse Moving to previous segment");

                    TPLRouteDirection currentSegment = route.getListRouteDirections().get(userSegmentIndex);
                    TPLRouteDirection previousSegment = route.getListRouteDirections().get(userSegmentIndex - 1);

                    SegmentCustomStructure currentSegmentStructure = getMinDistancePointIndexFromRouteSegment(currentSegment, userLocation);
                    SegmentCustomStructure previousSegmentStructure = getMinDistancePointIndexFromRouteSegment(previousSegment, userLocation);

                    float userDistanceFromCurrentSegment = currentSegmentStructure.getSegmentDistanceFromCurrentLocation();
                    float userDistanceFromPreviousSegment = previousSegmentStructure.getSegmentDistanceFromCurrentLocation();

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse userDistanceFromPreviousSegment = " + userDistanceFromPreviousSegment + ", userDistanceFromCurrentSegment = " + userDistanceFromCurrentSegment);
                    if (userDistanceFromPreviousSegment < userDistanceFromCurrentSegment) {
                        isReverseForPreviousSegment = true;
                    }
                }
            }
            return isReverseForPreviousSegment;
        }
    }

    /**
     * Accepts a segment when the user's course is within 30 degrees of the direction at its
     * nearest points, wrapping across north: 350 and 10 differ by 20. A bearing of exactly 0 is
     * rejected, since Location reports 0 when no bearing is available.
     */
    private boolean isValidSegmentSelection(Location userLocation, SegmentCustomStructure selectedSegment) {
        if (userLocation.getBearing() > 0) {
            final int selectedSegmentMinDistanceIndex = selectedSegment.getSegmentMinDistancePointIndex();
            float segmentBearing = getAngleBetweenRoutePoints(selectedSegmentMinDistanceIndex, selectedSegmentMinDistanceIndex + 1);

            if (segmentBearing == -1) {
                return false;
            }

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: ValidSegmentSelection segmentBearing = " + segmentBearing);
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: ValidSegmentSelection userLocationBearing = " + userLocation.getBearing());

            float bearingDiff = Math.abs(segmentBearing - userLocation.getBearing());
            if (bearingDiff > 180) {
                bearingDiff = 360 - bearingDiff;
            }
            FileSessionLogger.getInstance(mContext).i(TAG, "Called: ValidSegmentSelection bearingDifference = " + bearingDiff);
            return !(bearingDiff > LIMIT_BEARING_LOCATION_SEGMENT);
        } else {
            return false;
        }
    }

    /**
     * Handles an update on the current segment: reverse travel starts a reroute. A long segment
     * gets periodic repeats. Otherwise the instruction is spoken once the user is inside the
     * speed-scaled voice window before the turn.
     */
    private void locationUpdateOnCurrentSegmentNormal(TPLRoute route, Location userLocation, double speedFactorForThresholds, float userDistanceFromEndOfTurn) {

        //check Reverse on a Segment

        boolean isReverse = isUserMovingReverseOnRouteSegment(route, userLocation, userDistanceFromEndOfTurn);

        if (isReverse) {

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Reverse Recalculate route");
            performTBTUserDeviationTasks(userLocation);

            return;
        }

        toBeSelectedSegmentIndex = userSegmentIndex;
        double currentSegmentLength = route.getListRouteDirections().get(userSegmentIndex).getLength();

        // Computed once per segment. For 3000 m at factor 1 this is 2880, which is at least 1000,
        // so the segment is long. For 800 m it is 680, so only the near-turn branch applies.
        if (processableSegmentLength == 0) {
            processableSegmentLength = currentSegmentLength - ((speedFactorForThresholds * LIMIT_MAX_DISTANCE_VOICE_ON_TURNING_POINT));
        }

        if (isLongSegment(processableSegmentLength, speedFactorForThresholds)) {

            performTBTLongSegmentInstructionTasks(userLocation, speedFactorForThresholds, route, userDistanceFromEndOfTurn, userSegmentIndex);

        } else if (userDistanceFromEndOfTurn != -1 && userDistanceFromEndOfTurn <= ((speedFactorForThresholds * LIMIT_MAX_DISTANCE_VOICE_ON_TURNING_POINT))) {

            // A user who has just rejoined by hopping and is already within 25 m of the turn gets
            // no late instruction.
            if (isHoppingSegment && userDistanceFromEndOfTurn <= LIMIT_MIN_DISTANCE_VOICE_ON_TURNING_POINT) {

                return;
            }

            resetLongSegmentInstructionValues();


            int currentSegmentIndex = userSegmentIndex;
            // performTBTInstructionsTask speaks only when this index equals voiceSegmentIndex and
            // then advances it. Repeated updates inside the window therefore announce the turn
            // once.
            performTBTInstructionsTask(route, currentSegmentIndex, userDistanceFromEndOfTurn, true);
        }

    }

    /**
     * The threshold grows with speed. At factor 2, a processable length of 1800 m is not long, but
     * 2000 m is.
     */
    private static boolean isLongSegment(double processableSegmentLength, double speedFactor) {
        boolean newLongSegment = false;
        if (processableSegmentLength >= LIMIT_LONG_SEGMENT_LENGTH_FOR_INSTRUCTION * speedFactor) {
            newLongSegment = true;
        }
        return newLongSegment;
    }

    /**
     * Main per-update step. Without active navigation, or while a route request is pending, only
     * the marker moves. Otherwise it places the user on the route the first time, checks for
     * arrival, ignores near-stationary readings, and then classifies the update as a segment
     * advance, an uncertain switch, normal progress or a hop.
     */
    private void performGPSNavigationTasks(ArrayList<Location> routeNodePoints, TPLRoute route, Location location) {


        if (!startGPSNavigation) {

            fragmentMap.tangramLayerNavigationMarker.updateNavigationMarker(location);
            return;
        }


        FileSessionLogger.getInstance(mContext).i(TAG, "Called: isRouteRequestInProgress " + isRouteRequestInProgress);
        if (isRouteRequestInProgress) {
            fragmentMap.tangramLayerNavigationMarker.updateNavigationMarker(location);
            return;
        }

        NavigationOnScreenLogger.getInstance().appendText("Speed: " + location.getSpeed() + " , "
                + "Accuracy: " + location.getAccuracy() + ", "
                + "Bearing: " + location.getBearing());

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: userSegmentIndex " + userSegmentIndex);
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: performGPSNavigationTasks Speed = " + location.getSpeed() + " Accuracy = " + location.getAccuracy());

        double speedFactorForThresholds = getSpeedFactorForThresholds(location);


        // First placement: segments 1 to 3 are searched. If one is found at index n,
        // userSegmentIndex is set to n-1 because the selection task adds 1. For n=1 the
        // instruction at 0 is spoken, since voiceSegmentIndex starts at 0. For n=2 nothing is
        // spoken and the voice index jumps to 2.
        if (userSegmentIndex == 0) {


            int index1 = userSegmentIndex + 1;
            int index2 = userSegmentIndex + 3;
            int nextSegmentIndex = getUserSegmentIndexByLocation(location, route, index1, index2);

            // No segment within 85 m means the user starts off the route, so a route from here is
            // requested.
            if (nextSegmentIndex < 0) {
                performTBTUserDeviationTasks(location);
            } else {
                lastUserSegmentIndex = userSegmentIndex;
                userSegmentIndex = nextSegmentIndex - 1;
                double distFromUserToInstruction = getUserDistanceForIndex(location, route, routeNodePoints, userSegmentIndex);
                performTBTInstructionsTask(route, userSegmentIndex, distFromUserToInstruction, true);
                performTBTUserSegmentSelectionTasks(route);
            }
            return;

        }

        checkForDestination(route, location, speedFactorForThresholds, routeNodePoints);
        if (!startGPSNavigation) {
            return;
        }
        // Below 0.277 m/s (about 1 km/h) the rest is skipped, including the location marker and
        // distance updates, so GPS drift while stopped does not move state.
        if (location.getSpeed() < 0.277) {
            return;
        } else {
            performTBTCurrentLocatorTasks(location);
            performTBTUpdateUserDistanceTasks(route);
        }


        // The first and last directions are not tracked here. Arrival is handled by
        // checkForDestination above.
        if (userSegmentIndex > 0 && userSegmentIndex < route.getListRouteDirections().size() - 1) { //if not first or last segment


            TPLRouteDirection currentSegment = route.getListRouteDirections().get(userSegmentIndex);
            SegmentCustomStructure segmentCustomStructure = getMinDistancePointIndexFromRouteSegment(currentSegment, location);


            float userDistanceFromCurrentSegment = segmentCustomStructure.getSegmentDistanceFromCurrentLocation();

            if (userDistanceFromCurrentSegment != -1 && userDistanceFromCurrentSegment <= LIMIT_DISTANCE_SEGM_HOP) {


                FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock -------------");

                setHoppingSegment(false);

                float userDistanceFromEndOfTurn = (float) mapController.markerDistanceFromEndOfCurrentBufferOfGeometryMapper();


                // Within 2 m of the buffer end the user advances to the next segment directly.
                // performTBTUserSegmentSelectionTasks adds 1 to userSegmentIndex.
                if ((userDistanceFromEndOfTurn != -1 && userDistanceFromEndOfTurn <= LIMIT_DIST_NORMAL_SEGMENT_SWITCH)) {

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-SwitchingNormalSegment " + userSegmentIndex + "1");

                    SegmentCustomStructure selectedSegmentCustomStructure = new SegmentCustomStructure();
                    selectedSegmentCustomStructure.setSegmentIndex(userSegmentIndex + 1);
                    selectedSegmentCustomStructure.setSegmentMinDistancePointIndex(route.getListRouteDirections().get(userSegmentIndex + 1).getDirectionStartIndex());
                    lastUserSegmentIndex = userSegmentIndex;
                    FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-SwitchingNormalSegment Switched normal to " + (userSegmentIndex + 1));
                    performTBTUserSegmentSelectionTasks(route);

                } else {

                    // An opposite-running segment close by takes priority over normal handling. If
                    // the user belongs on it, the switch happens and this update ends.
                    SegmentCustomStructure uncertainSegment = findUncertainSegment(route, location, segmentCustomStructure);

                    if (uncertainSegment != null) {

                        FileSessionLogger.getInstance(mContext).i(TAG, "Called: CurrentSegmentBlock-Uncertainty switch to uncertain segment ");
                        performSwitchSegmentTask(route, location, uncertainSegment, false);
                        return;
                    }

                    locationUpdateOnCurrentSegmentNormal(route, location, speedFactorForThresholds, userDistanceFromEndOfTurn);
                }

            } else {
                hoppingSegmentTask(route, location);
            }
        }
    }

    /**
     * Switches to a segment that is within 20 m, optionally after the bearing check. Going back
     * resets voiceSegmentIndex so that segment's instructions can be spoken again.
     * userSegmentIndex is set one below the target because the selection task increments it. A
     * target of 5 from 3 ends at 5.
     */
    private void performSwitchSegmentTask(TPLRoute route, Location userLocation, SegmentCustomStructure tobeSelectedSegment, boolean validateSelection) {
        int switchingToIndex = tobeSelectedSegment.getSegmentIndex();

        double userDistanceFromToBeSelectedSegment = tobeSelectedSegment.getSegmentDistanceFromCurrentLocation();

        FileSessionLogger.getInstance(mContext).i(TAG, "Called: JumpingToSegment heading towards index " + switchingToIndex + " distFromToBeSelectedSegment " + userDistanceFromToBeSelectedSegment);

        if (userDistanceFromToBeSelectedSegment != -1 && userDistanceFromToBeSelectedSegment <= LIMIT_DISTANCE_SEGM_HOP) {

            if (validateSelection) {

                boolean isValidHop = isValidSegmentSelection(userLocation, tobeSelectedSegment);

                if (!isValidHop) {

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called ValidHop: InValid");
                    return;

                } else {

                    FileSessionLogger.getInstance(mContext).i(TAG, "Called ValidHop: Valid");
                }
            }

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: JumpingToSegment Jumped to segment " + switchingToIndex + " dist " + userDistanceFromToBeSelectedSegment);

            if (switchingToIndex < userSegmentIndex) {
                voiceSegmentIndex = switchingToIndex;
            }

            lastUserSegmentIndex = userSegmentIndex;
            userSegmentIndex = switchingToIndex - 1;

            performTBTUserSegmentSelectionTasks(route);

        }
    }

    /**
     * Updates the fragment's current-location marker and camera with the navigation flag set.
     */
    private void performTBTCurrentLocatorTasks(Location location) {
        fragmentMap.performCurrentLocationUpdateTasks(location, true);
    }

    /**
     * Speaks the instruction for the current segment if it is the next one due. Up to the
     * third-to-last index it merges a short following segment or speaks one instruction. The
     * second-to-last index gets an "In" distance cue. With 10 directions, indices 0 to 7 take the
     * first path and 8 the last.
     */
    private void performTBTInstructionsTask(TPLRoute route, final int currentSelectedSegmentIndex, double userDistanceFromEndOfTurn, boolean incrementUserSegmentIndex) {


        if (currentSelectedSegmentIndex != voiceSegmentIndex) {
            return;
        }

        if ((voiceSegmentIndex >= 0 && voiceSegmentIndex < route.getListRouteDirections().size() - 2)) {

            int nextSegmentIndex = currentSelectedSegmentIndex + 1;
            ArrayList<TPLRouteDirection> listRouteDirections = route.getListRouteDirections();
            double lengthNextSegment = listRouteDirections.get(nextSegmentIndex).getLength();

            FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: lengthNextSegment=" + lengthNextSegment + " userSegmentIndex=" + nextSegmentIndex);

            //Speak If This Segment Can Be Merged With Next
            if (lengthNextSegment <= LIMIT_SEGM_LENGTH_FOR_MERGED_INSTRUCTIONS_VOICE) {

                FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: Merge: instruction called");
                String speakText = getMergedSegmentInstructionsText(userDistanceFromEndOfTurn, route.getListRouteDirections(), incrementUserSegmentIndex);

                if (StringUtils.isValidString(speakText)) {
                    speakOutIfNotMuted(speakText);
                }

            } else {  // Speak If This Segment Can Not Be Merged

                if (voiceSegmentIndex < route.getListRouteDirections().size() && voiceSegmentIndex == currentSelectedSegmentIndex) {
                    TPLRouteDirection routeDirectionSegment = route.getListRouteDirections().get(voiceSegmentIndex);
                    String speakText = routeDirectionSegment.getText();

                    speakText = AppUtils.getSpeakText(mContext, speakText);

                    // "Keep going straight" is reworded to "continue on current road", with the
                    // distance when the segment has a length and a road name. A "turn around"
                    // instruction is spoken as given, and the route direction's stored text is
                    // then changed to "continue".
                    if (speakText.contains(mContext.getString(R.string.tbt_keep_going_straight)) || speakText.contains(mContext.getString(R.string.tbt_turn_around))) {
                        if (speakText.contains(mContext.getString(R.string.tbt_keep_going_straight))) {

                            if (routeDirectionSegment.getLength() > 0 && StringUtils.isValidString(routeDirectionSegment.getRoadName())) {
                                speakText = mContext.getString(R.string.tbt_continue_on_current_road) + " for " + AppUtils.getDistanceStringFromMeters(ConversionUtils.roundValueAsMultipleOf(Math.round(userDistanceFromEndOfTurn), DIST_MULTIPLE_OF));
                            } else {
                                speakText = mContext.getString(R.string.tbt_continue_on_current_road);
                            }
                        } else if (speakText.contains(mContext.getString(R.string.tbt_turn_around))) {
                            routeDirectionSegment.setText(mContext.getString(R.string.tbt_continue));
                        }
                    } else {
                        // Longer than 10 m gets an "After" prefix with the rounded distance.
                        // Nearer than that, the bare instruction is spoken.
                        if (userDistanceFromEndOfTurn > 10) {
                            speakText = "After " + AppUtils.getDistanceStringFromMeters(ConversionUtils.roundValueAsMultipleOf(Math.round(userDistanceFromEndOfTurn), DIST_MULTIPLE_OF)) + " " + speakText;
                        }
                    }
                    speakOutIfNotMuted(speakText);
                    if (incrementUserSegmentIndex) {
                        voiceSegmentIndex++;
                    }
                }
            }
            return;
        }

        // The final interior segment is the last one announced. The increment moves
        // voiceSegmentIndex onto the closing direction even when nothing is spoken because the
        // user is within 10 m.
        if (currentSelectedSegmentIndex == route.getListRouteDirections().size() - 2) {
            if (userDistanceFromEndOfTurn > 10) {
                String speakText = route.getListRouteDirections().get(voiceSegmentIndex).getText();
                speakText = AppUtils.getSpeakText(mContext, speakText);
                speakText = "In " + AppUtils.getDistanceStringFromMeters(ConversionUtils.roundValueAsMultipleOf(Math.round(userDistanceFromEndOfTurn), DIST_MULTIPLE_OF)) + " " + speakText;
                speakOutIfNotMuted(speakText);
            }

            if (incrementUserSegmentIndex) {
                voiceSegmentIndex++;
            }
        }

    }

    /**
     * Uses straight-line distance from the segment's first point as progress. At factor 1 a repeat
     * is spoken at 1000 m, 2000 m and so on, without advancing the voice index.
     * processableSegmentLength is then shrunk to the length minus the voice window minus that
     * progress.
     */
    private void performTBTLongSegmentInstructionTasks(Location location, double speedFactor, TPLRoute route, float userDistanceFromEndOfTurn, int currentSelectedSegmentIndex) {

        TPLRouteDirection routeDirectionSegment = route.getListRouteDirections().get(currentSelectedSegmentIndex);
        double distanceCoveredOnSegment = location.distanceTo(LocationUtils.makeLocationObjFromGeoPoint(routeDirectionSegment.getGeomPolyline().get(0)));
        FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: LONG: distCoveredOnSegment = " + distanceCoveredOnSegment);
        double deltaDist = distanceCoveredOnSegment - distCoveredOnInstructs;

        if (deltaDist >= LIMIT_LONG_SEGMENT_LENGTH_FOR_INSTRUCTION * speedFactor) {
            distCoveredOnInstructs = distanceCoveredOnSegment;
            FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: LONG: Speak Mid Instruction");
            performTBTInstructionsTask(route, currentSelectedSegmentIndex, userDistanceFromEndOfTurn, false);
        }

        FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: LONG: distCoveredOnInstructs = " + distCoveredOnInstructs);

        double currentSegmentLength = routeDirectionSegment.getLength();
        double distAtWhichSpeakingShouldBeTriggered = currentSegmentLength - (speedFactor * LIMIT_MAX_DISTANCE_VOICE_ON_TURNING_POINT);
        double deductableDistance = (currentSegmentLength - distAtWhichSpeakingShouldBeTriggered);
        // For a 3000 m segment at factor 1 with 1900 m covered this gives 3000 - 120 - 1900 = 980.
        // That is below 1000, so the next update uses the near-turn branch.
        processableSegmentLength = currentSegmentLength - deductableDistance - distanceCoveredOnSegment;

        FileSessionLogger.getInstance(mContext).i(TAG, "Called Voice: LONG: Remaining processableSegmentLength = " + processableSegmentLength);
    }

    /**
     * For interior segments more than 10 m from the buffer end, it refreshes the notification and
     * writes the route name and rounded distance into the slider page tagged with
     * userSegmentIndex.
     */
    private void performTBTUpdateUserDistanceTasks(TPLRoute route) {
        if (userSegmentIndex > 0 && userSegmentIndex < route.getListRouteDirections().size() - 1) {
            float distanceFromEnd = (float) mapController.markerDistanceFromEndOfCurrentBufferOfGeometryMapper();
            if (distanceFromEnd > 5) {
                if (distanceFromEnd > 10) {

                    String distanceText = "" + AppUtils.getDistanceStringFromMeters2(ConversionUtils.roundValueAsMultipleOf(Math.round(distanceFromEnd), DIST_MULTIPLE_OF));
                    updateNotification(route, distanceFromEnd);

                    if (viewPagerNavigationSlider != null && viewPagerNavigationSlider.findViewWithTag(userSegmentIndex) != null) {
                        TextView tvDistance = viewPagerNavigationSlider.findViewWithTag(userSegmentIndex).findViewById(R.id.tv_map_navigation_turns_distance);
                        TextView tvMeter = viewPagerNavigationSlider.findViewWithTag(userSegmentIndex).findViewById(R.id.tv_nav_km);


                        if (tvDistance != null) {

                            tvDistance.setText(route.getName());
                            tvMeter.setText(distanceText);
                        }

                    }

                }
            }
        }
    }

    /**
     * Makes the segment after userSegmentIndex current. It clears per-segment counters, moves the
     * slider listener and pager, and keeps voiceSegmentIndex from lagging behind, so instructions
     * for skipped segments are not spoken late.
     */
    private void performTBTUserSegmentSelectionTasks(TPLRoute route) {

        resetLongSegmentInstructionValues();
        resetReverseOnRouteSegmentValues();
        setHoppingSegment(false);

        if (userSegmentIndex >= 0 && userSegmentIndex <= route.getListRouteDirections().size() - 1) {

            if (userSegmentIndex >= 0 && userSegmentIndex < route.getListRouteDirections().size()) {
                userSegmentIndex += 1;
                onPageChangeListenerTurnSlider.setIndexSlider(userSegmentIndex);
                updateTurnsSliderAndSelectedSegmentForPosition(userSegmentIndex);

                if (voiceSegmentIndex < userSegmentIndex) {
                    voiceSegmentIndex = userSegmentIndex;
                }
            }

        }
    }

    /**
     * Builds the turn pager for the route. An offscreen limit equal to the direction count keeps
     * every page instantiated, which the findViewWithTag lookups by segment index rely on.
     */
    private void populateNavigationTurnsViewPager(TPLRoute route) {

        PagerAdapterNavigationTurnsSlider pagerAdapterNavigationTurnsSlider = new PagerAdapterNavigationTurnsSlider(mContext, mInflater, route);
        viewPagerNavigationSlider.setAdapter(pagerAdapterNavigationTurnsSlider);
        viewPagerNavigationSlider.setOffscreenPageLimit(route.getListRouteDirections().size());
        viewPagerNavigationSlider.setClipToPadding(false);
        viewPagerNavigationSlider.setPageMargin(30);
        onPageChangeListenerTurnSlider = new OnPageChangeListenerTurnSlider(fragmentMap, mapRouteOverviewManager.getSelectedRouteLayer());
        viewPagerNavigationSlider.addOnPageChangeListener(onPageChangeListenerTurnSlider);
    }

    /**
     * Posts a check-in for the place. On status "1" it closes the check-in dialog, returns the
     * navigator to its root, stores the check-in, and increments the saved profile's check-in
     * count before refreshing the drawer. Other statuses show the server's error text.
     */
    private void postCheckInDataToServer(final Place poiPlace, final AlertDialog dialogCheckIn) {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }
        if (dialog == null) {
            dialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        }

        try {

            AppPreferences appPreferences = AppPreferences.getInstance(mContext);

            // User id, timestamp and ucd_id are URL-encoded before being put in the form. The
            // place id and access token are passed as they are.
            String user_id = URLEncoder.encode(appPreferences.getUserId(), "utf-8");
            String p_id = poiPlace.getId();
            String dateCreated = URLEncoder.encode(DateTimeUtils.getCurrentTimeStamp(), "utf-8");
            String ucd_id = URLEncoder.encode("", "utf-8");
            String access_token = AppPreferences.getInstance(mContext).getUserAccessToken();

            SERVICE_URL_CHECKIN_POI = URLManager.getInstance(mContext).getServiceUrlCheckinPoiLive();

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("user_id", user_id);
            requestParams.put("p_id", p_id);
            requestParams.put("dateCreated", dateCreated);
            requestParams.put("ci_id", "");
            requestParams.put("ucd_id", ucd_id);
            requestParams.put("access_token", access_token);

            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_CHECKIN_POI);
            NetworkCallsHandler.getInstance(mContext).getServiceUrlCheckinPoiLive(Request.Method.POST, SERVICE_URL_CHECKIN_POI, requestParams, 30000 /*30 sec*/, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onError(Exception error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (response != null) {


                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");

                            if (status.equalsIgnoreCase("1")) {


                                if (dialogCheckIn != null && dialogCheckIn.isShowing()) {
                                    dialogCheckIn.dismiss();
                                }
                                if (ActivityMain.getUserActivityNavigator() != null) {
                                    ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
                                }
                                CommonUtilities.toastShort(mContext, jsonObj.getString("msg"));


                                JSONObject tmpObj = jsonObj.getJSONObject("data");

                                String checkinID = tmpObj.getString("checkin_id");

                                Place place = poiPlace;

                                // insert in db
                                MyApplication.getInstance().getDatabaseHandler().insertOrUpdateCheckIn(place, checkinID, DateTimeUtils.getCurrentTimeStamp());

                                Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppUtils.getUserIdOrDeviceId(mContext), null);
                                profile.setCheckinsCount(profile.getCheckinsCount() + 1);
                                MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
                                ClassILogin.getInstance().setDrawerViewsForProfile(profile);


                            } else {
                                CommonUtilities.toastShort(mContext, jsonObj.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the show-over-lock-screen and keep-screen-on settings made in
     * buttonGPSNavigationTasks. The context must be an ActivityMain.
     */
    private void releaseDevicesAcquiredResources() {

        ((ActivityMain) mContext).setShowOverKeyguard(false);
        ((ActivityMain) mContext).keepScreenOn(false);
    }

    /**
     * Called when a new, non-reroute navigation starts, so the distance total and seek bar begin
     * at 0.
     */
    private void resetDistanceCoveredVariants() {
        totalCoveredDistanceInMeters = 0;
        lastLocation = null;
    }

    /**
     * Cleared whenever the current segment changes, so the next update recomputes the processable
     * length for the new segment.
     */
    private void resetLongSegmentInstructionValues() {
        processableSegmentLength = 0;
        distCoveredOnInstructs = 0;
    }

    /**
     * Cleared on segment changes and hops, so reverse travel is measured only against the current
     * segment.
     */
    private void resetReverseOnRouteSegmentValues() {
        prevUserDistanceFromNextTurn = 0;
        totalDistanceCoveredInReverse = 0;
    }

    /**
     * For logged-in users, reports the first two waypoints, the last route type and the distance
     * covered in kilometres to the gamification score. For example, 2500 m gives 2.5.
     */
    private void sendUserStats() {


        if (mapRouteOverviewManager == null) {
            return;
        }

        AppPreferences appPreferences = AppPreferences.getInstance(mContext);

        if (!appPreferences.isUserLoggedIn()) {
            return;
        }

        double sourceLng = mapRouteOverviewManager.getmUserMapRoutingOverviewActivity().getListWayPointPlaces().get(0).getX(); //Source Longitude
        double sourceLat = mapRouteOverviewManager.getmUserMapRoutingOverviewActivity().getListWayPointPlaces().get(0).getY(); //Source Latitude
        double destinationLng = mapRouteOverviewManager.getmUserMapRoutingOverviewActivity().getListWayPointPlaces().get(1).getX(); //Dest Longitude
        double destinationLat = mapRouteOverviewManager.getmUserMapRoutingOverviewActivity().getListWayPointPlaces().get(1).getY(); //Dest Latitude

        GamificationManager gamificationManager = new GamificationManager(mContext);

        String routeType = getGlobalRouteType();
        float distanceInKilometer = totalCoveredDistanceInMeters / 1000;

        gamificationManager.fetchLiveNavScore(routeType, sourceLat, sourceLng, destinationLat, destinationLng, distanceInKilometer);

    }

    private void setGlobalRouteType(String globalRouteType) {
        this.globalRouteType = globalRouteType;
    }

    private void setGlobalUserTBTNavigationOverviewActivity(UserMapTBTNavigationOverviewActivity globalUserTBTNavigationOverviewActivity) {
        this.globalUserTBTNavigationOverviewActivity = globalUserTBTNavigationOverviewActivity;
    }

    private void setHoppingSegment(boolean hoppingSegment) {
        isHoppingSegment = hoppingSegment;
    }

    /**
     * Scrolls to the page and tints its slider and background views. The page tagged with
     * currentItem must exist, which the full offscreen limit ensures.
     */
    private void setViewPagerCurrentItem(int currentItem) {
        viewPagerNavigationSlider.setCurrentItem(currentItem, true);

        LinearLayout sliderBG = viewPagerNavigationSlider.findViewWithTag(currentItem).findViewById(R.id.slider1);
        LinearLayout sliderBG1 = viewPagerNavigationSlider.findViewWithTag(currentItem).findViewById(R.id.slider2);
        LinearLayout backgnd = viewPagerNavigationSlider.findViewWithTag(currentItem).findViewById(R.id.nav_view);
        LinearLayout backgnd1 = viewPagerNavigationSlider.findViewWithTag(currentItem).findViewById(R.id.nav_view2);
        sliderBG.getBackground().setTint(sliderBG.getResources().getColor(R.color.heading_color));
        sliderBG1.getBackground().setTint(sliderBG.getResources().getColor(R.color.text_dark));
        backgnd1.getBackground().setTint(sliderBG.getResources().getColor(R.color.text_dark));

        backgnd.getBackground().setTint(sliderBG.getResources().getColor(R.color.heading_color));

    }

    /**
     * Portrait uses the full-width bottom slider. Landscape uses the fixed-width slider with the
     * road name above it.
     */
    private void setViewpagerAlignment() {

        boolean isInPortrait = DeviceUtils.isInPortrait(mContext);
        if (isInPortrait) {
            adjustTurnSliderPagerPosition(false);
        } else {
            boolean isNavigating = true;
            adjustTurnSliderPagerPosition(isNavigating);
        }
    }

    /**
     * No dialog is shown. The method moves the origin to loc and clears the pending request, so
     * the next fix that is still off the route asks again.
     */
    private void showErrorDialogForRouteFailure(final String message, final ArrayList<Place> globalPlaceWayPoints, final String tmpImpedanceAttrName, final Location loc) {

        // Retry routing from the given location
        globalPlaceWayPoints.get(0).setX(loc.getLongitude());
        globalPlaceWayPoints.get(0).setY(loc.getLatitude());

        isRouteRequestInProgress = false;
    }

    /**
     * Nothing is spoken while the user has muted turn-by-turn voice in preferences.
     */
    private void speakOutIfNotMuted(String speakText) {
        if (!AppPreferences.getInstance(mContext).isNavigationTBTVoiceMute()) {

            ActivityMain.speakOut(speakText);
        }
    }

    /**
     * Opens a log session named from the uppercased waypoint names, for example "HOME-TO-OFFICE".
     * It requests location updates only if the client is connected, no listener is registered yet,
     * the request exists and fine location permission is granted. Otherwise startGPSNavigation
     * stays false and no updates arrive.
     */
    private void startGPSNavigation(UserMapTBTNavigationOverviewActivity tmpUserMapGPSNavigationActivity) {

        String sessionName = null;
        for (Place place : tmpUserMapGPSNavigationActivity.getListWayPointPlaces()) {
            if (sessionName == null) {
                sessionName = org.apache.commons.lang3.StringUtils.upperCase(place.getName());
            } else {
                sessionName = org.apache.commons.lang3.StringUtils.upperCase(sessionName + "-TO-" + place.getName());
            }
        }

        FileSessionLogger.getInstance(mContext).createNewSession(FileType.log, sessionName, ".log");


        mUserMapTBTNavigationActivity = tmpUserMapGPSNavigationActivity;

        if (mGoogleApiClientGPSNavigation.isConnected()) {
            if (gpsNavigationLocationListener == null && mLocationRequestGPSNavigation != null) {

                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }

                startGPSNavigation = true;
                gpsNavigationLocationListener = new GPSNavigationLocationListener();
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClientGPSNavigation, mLocationRequestGPSNavigation, gpsNavigationLocationListener);

            }
        } else {
            FileSessionLogger.getInstance(mContext).e(TAG, "Somehow Google API Client is not connected to initiate FusedLocationAPIService, please check your configurations");
        }
    }

    /**
     * Log sessions end and screen settings are released on every call. Marker unlock, update
     * removal and flag resets happen only when a listener is registered. Passing true keeps the
     * navigation markers on the map.
     */
    private void stopGPSNavigation(boolean isGPSLoggedOut) {

        FileSessionLogger.getInstance(mContext).endSession();

        NavigationOnScreenLogger.getInstance().endSession();

        if (mGoogleApiClientGPSNavigation != null && gpsNavigationLocationListener != null) {

            TangramMapViewUtils.unlockTBTNavigationMarkerWithVP(mapController);

            if (!isGPSLoggedOut) {
                fragmentMap.removeNavigationMarkers();
            }

            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClientGPSNavigation, gpsNavigationLocationListener);
            gpsNavigationLocationListener = null;
            cvRoadName.setVisibility(View.GONE);
            startGPSNavigation = false;
            timelineNavigationItemInserted = false;
        }
        releaseDevicesAcquiredResources();
    }

    /**
     * Every second call with a route returns early because of the isUpdated toggle, so the
     * notification refreshes on alternate calls. A null route with distance 0 shows the arrival text. The
     * distance prefix is left out when it reads "0 m".
     */
    private void updateNotification(TPLRoute tplRoute, float distance) {

        // The notification service is started on demand before anything is posted to it.
        if (!ServiceUtils.isServiceRunning(mContext, NavigationNotificationService.class.getName())) {
            mContext.startService(new Intent(mContext, NavigationNotificationService.class));
        }

        if (isUpdated && tplRoute != null) {
            isUpdated = false;
            return;
        }
        isUpdated = true;

        String title = "";
        String text = "";
        String subtext = "";

        if (tplRoute == null && distance == 0) {

            text = mContext.getString(R.string.subtext_notification_reached_dest);
            Place place = mUserMapTBTNavigationActivity.getListWayPointPlaces().get(mUserMapTBTNavigationActivity.getListWayPointPlaces().size() - 1);
            subtext = place.getName();
            title = subtext;

        } else {
            // The title is the current direction's text, prefixed with the distance when it is not
            // "0 m". For example, "250 m" gives "250 m - " before the instruction.
            subtext = tplRoute.getListRouteDirections().get(userSegmentIndex).getCompleteText();
            title = subtext.trim();

            String distanceText = AppUtils.getDistanceStringFromMeters2(ConversionUtils.roundValueAsMultipleOf(Math.round(distance), DIST_MULTIPLE_OF));
            if (!distanceText.equals("0 m")) {
                title = distanceText + " - " + title;
            }

            Place place = mUserMapTBTNavigationActivity.getListWayPointPlaces().get(mUserMapTBTNavigationActivity.getListWayPointPlaces().size() - 1);
            // The arrival time is now plus the route's total time, and the text line shows that
            // total time and total length.
            subtext = DateTimeUtils.addTimeToCurrentTime(tplRoute.getTotalTime());
            subtext = place.getName() + " - " + subtext + " ETA";
            text = DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, tplRoute.getTotalTime())
                    + " . " + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(mContext, tplRoute.getTotalLength());
        }

        Notification notification = new Notification().getNotification(mContext, title, text, subtext);
        NotificationManager.getInstance(mContext).populateNotificationNavigation(notification);
    }


    //OVERRIDDEN CALLBACKS

    @Override
    public void onConnected(Bundle bundle) {
        // Connection is only logged. Location updates are requested later, in startGPSNavigation.
        FileSessionLogger.getInstance(mContext).i(TAG, "Google API Client is connected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        FileSessionLogger.getInstance(mContext).e(TAG, "Google API Client is failed to connect. ERROR : " + connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        setGoogleApiClientConnectionGPSNavigation(true);
    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

    /**
     * Switches the turn slider and road-name card between layouts. false gives a full-width slider
     * with the card at bottom centre. true gives a fixed landscape-width slider at the bottom with
     * the card above it and aligned to its left edge.
     */
    public void adjustTurnSliderPagerPosition(boolean isVisible) {

        if (!isVisible) {

            final RelativeLayout.LayoutParams layoutParamsParent = (RelativeLayout.LayoutParams) rlNavigationTurnsSliderLayout.getLayoutParams();
            layoutParamsParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParamsParent.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rlNavigationTurnsSliderLayout.setLayoutParams(layoutParamsParent);
            rlNavigationTurnsSliderLayout.requestLayout();
            rlNavigationTurnsSliderLayout.invalidate();


            final RelativeLayout.LayoutParams layoutParamsRoadName = (RelativeLayout.LayoutParams) cvRoadName.getLayoutParams();
            layoutParamsRoadName.addRule(RelativeLayout.ABOVE, 0);
            layoutParamsRoadName.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParamsRoadName.addRule(RelativeLayout.ALIGN_LEFT, 0);
            layoutParamsRoadName.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParamsRoadName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);


        } else {

            final RelativeLayout.LayoutParams layoutParamsParent = (RelativeLayout.LayoutParams) rlNavigationTurnsSliderLayout.getLayoutParams();
            layoutParamsParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParamsParent.width = (int) mContext.getResources().getDimension(R.dimen.viewpager_turns_width_land);
            rlNavigationTurnsSliderLayout.setLayoutParams(layoutParamsParent);
            rlNavigationTurnsSliderLayout.requestLayout();
            rlNavigationTurnsSliderLayout.invalidate();

            final RelativeLayout.LayoutParams layoutParamsRoadName = (RelativeLayout.LayoutParams) cvRoadName.getLayoutParams();
            layoutParamsRoadName.addRule(RelativeLayout.ABOVE, rlNavigationTurnsSliderLayout.getId());
            layoutParamsRoadName.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParamsRoadName.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParamsRoadName.addRule(RelativeLayout.ALIGN_LEFT, rlNavigationTurnsSliderLayout.getId());

        }

        // 500 ms later the current item is set twice without animation, first to CURRENT_INDEX - 1
        // and then to CURRENT_INDEX + 1, where the pager is left.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPagerNavigationSlider.setCurrentItem(onPageChangeListenerTurnSlider.CURRENT_INDEX - 1, false);
                viewPagerNavigationSlider.setCurrentItem(onPageChangeListenerTurnSlider.CURRENT_INDEX + 1, false);
            }
        }, 500);
    }

    /**
     * Starts navigation on the selected route, or rebuilds it after a reroute. If GPS is missing
     * or off it shows the alert bar and stops. Otherwise it builds the geometry mapper, flags and
     * markers, starts location updates, fills the pager and bottom card, and sets the screen
     * flags. Any exception ends the method silently, leaving the remaining steps undone.
     */
    public void buttonGPSNavigationTasks(final UserMapTBTNavigationOverviewActivity tmpUserMapGPSNavigationActivity, boolean isRerouteProcess) {

        try {

            setGlobalUserTBTNavigationOverviewActivity(tmpUserMapGPSNavigationActivity);
            GoogleAnalyticsUtils.getInstance().sendScreenViewedName("MapTurnByTurnNavigation");

            if (!HardwareUtils.isDeviceHasGpsProvider(mContext) || !HardwareUtils.isGPSProviderEnabled(mContext)) {

                fragmentMap.showAlertBar(mContext.getString(R.string.enable_gps_before_proceed), true);

            } else {

                fragmentMap.showAlertBar(mContext.getString(R.string.enable_gps_before_proceed), false);

                fragmentMap.loadGPSNavigationControls();

                clearGPSNavigationInstances(); // Cleaning resources here if for some failure stop GPS Navigation processes not performed

                TangramLayerRoute tangramRouteLayerSelected = mapRouteOverviewManager.getSelectedRouteLayer();

                if (tangramRouteLayerSelected == null) {
                    return;
                }

                PolylineGeom polylineGeom = tangramRouteLayerSelected.getAllRoutePointsInPolyline(); // geometry mapper has required sticking distance and buffer size
                mapController.createGeometryMapper(polylineGeom);
                mapController.setGeometryMapperBufferSize(100);
                mapController.setGeometryMapperStickDistance(LIMIT_DISTANCE_SEGM_STICK);

                // On a reroute the other route alternatives, the navigation marker, the distance
                // total and the running location listener are left as they are.
                if (!isRerouteProcess) {
                    tangramRouteLayerSelected.removeNonSelectedRouteFromLayer();
                }
                tangramRouteLayerSelected.removeAllFlagMarkersFromLayer();

                // The origin gets no flag, the last waypoint gets the end flag, and intermediate
                // waypoints get a plain flag.
                for (int i = 0; i < tmpUserMapGPSNavigationActivity.getListWayPointPlaces().size(); i++) {
                    Place place = tmpUserMapGPSNavigationActivity.getListWayPointPlaces().get(i);
                    if (i != 0) {
                        if (i == tmpUserMapGPSNavigationActivity.getListWayPointPlaces().size() - 1) {   // Destination
                            tangramRouteLayerSelected.addRouteFlagMarker(place, "endflag");
                        } else if (i > 0 && i < tmpUserMapGPSNavigationActivity.getListWayPointPlaces().size() - 1) {

                            tangramRouteLayerSelected.addRouteFlagMarker(place, "");
                        }
                    }
                }


                if (!isRerouteProcess) {
                    fragmentMap.addNavigationMarkerOnMap();
                }

                fragmentMap.setMapState(LocationService.mLocation, FragmentMap.MapState.Navigation);

                if (mapRouteOverviewManager.getSelectedRouteLayer() != null) {

                    mapRouteOverviewManager.getSelectedRouteLayer().setOnSegmentChangeListener(this);
                }

                if (!isRerouteProcess) {
                    resetDistanceCoveredVariants();
                    startGPSNavigation(tmpUserMapGPSNavigationActivity);
                }

                NavigationOnScreenLogger.getInstance().createNewSession();

                if (mapRouteOverviewManager.getSelectedRoute() != null) {
                    clearViewPagerNavigationSlider();
                    populateNavigationTurnsViewPager(mapRouteOverviewManager.getSelectedRoute());
                }

                updateTurnsSliderAndSelectedSegmentForPosition(0);
                ((ActivityMain) mContext).setShowOverKeyguard(true);
                ((ActivityMain) mContext).keepScreenOn(true);
                setViewpagerAlignment();

                // Clears the flag set by fetchRouteFromServer, so updates on the new route are
                // processed again.
                isRouteRequestInProgress = false;

                String destinationName = mapRouteOverviewManager.destination;
                tv_loc_bottom_nav_card.setText(destinationName);

                String distanceText = AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalLength());

                // The opening parenthesis is added here and the closing one when the label is set,
                // so "12.5 km" shows as " (12.5 km)".
                String distanceLabel = " (" + distanceText + "";

                String routeTimeText = DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalTime());
                // The time text is split at the first whitespace into number and the rest. For
                // example, "12 min" gives "12" and " min". A "0" is shown as "1". A single token
                // leaves the unit empty.
                String[] routeTimeParts = routeTimeText.split("\\s", 2);
                String routeTimeValue = routeTimeParts[0];

                if (routeTimeValue.equalsIgnoreCase("0")) {
                    tv_endtime_bottom_nav_card.setText("1");
                } else {
                    tv_endtime_bottom_nav_card.setText(routeTimeValue);
                }

                String routeTimeUnit = routeTimeParts.length > 1 ? " " + routeTimeParts[1] : "";
                tv_endtime_bottom_nav_card_time.setText(routeTimeUnit);
                tv_endtime_bottom_nav_card_distance.setText(distanceLabel + ")");

                tv_time_from.setText(DateTimeUtils.addTimeToCurrentTime(0)); // starting time in seekbar
                tv_time_to.setText(DateTimeUtils.addTimeToCurrentTime(mapRouteOverviewManager.getSelectedRoute().getTotalTime()));

                // The seek bar counts metres of total route length, matching the integer distance
                // passed to updateSeekBar.
                seekbar_distance_covered.setMax((int) mapRouteOverviewManager.getSelectedRoute().getTotalLength());

            }
        } catch (Exception e) {
            // Ignored
        }
    }


    /**
     * Ends navigation at the user's request. It restores search controls, tears down route and
     * tracking state, hides the GPS alert and removes both navigation markers.
     */
    public void cancelGPSNavigationTasks() {


        fragmentMap.onLoadSearchControls(false);

        clearNavigationVariants();
        stopGPSNavigation(false);
        fragmentMap.showAlertBar(mContext.getString(R.string.enable_gps_before_proceed), false);

        releaseDevicesAcquiredResources();
        fragmentMap.removeNavigationMarkers();
        fragmentMap.tangramLayerNavigationMarker.removeNavigationMarker();

    }

    /**
     * Teardown used when leaving the map for another screen. It also cancels any pending routing
     * request and puts the regular location marker back.
     */
    public void clearMapForNavigationProcess() {

        //Hide Navigation Slider
        if (rlNavigationTurnsSliderLayout.getVisibility() == View.VISIBLE) {
            viewPagerNavigationSlider.setVisibility(View.GONE);
        }

        //Hide Alert Bar
        fragmentMap.showAlertBar(mContext.getString(R.string.enable_gps_before_proceed), false);

        //Keep In Mind This One Is Called From All OverLayFragments So Cancel Navigation Clear All GPS Navigation Components
        clearNavigationVariants();
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ROUTING_ESRI);
        fragmentMap.updateCurrentLocationMarker(LocationService.mLocation, false);

    }

    /**
     * Returns null while the user is on the first or last direction, or has not yet been placed on
     * the route.
     */
    public TPLRouteDirection getCurrentMarkerSegment() {
        ArrayList<TPLRouteDirection> directionSegments = mapRouteOverviewManager.getSelectedRoute().getListRouteDirections();
        int userSegmentIndex = getUserSegmentIndex();
        if (userSegmentIndex > 0 && userSegmentIndex < directionSegments.size() - 1) {
            return directionSegments.get(getUserSegmentIndex());
        } else {
            return null;
        }
    }

    /**
     * Builds the routing request URL: the base address, the URL-encoded waypoint string (left raw
     * if encoding throws), the reroute and route-type flags, the heading, the algorithm name and
     * the API key.
     */
    public String getRoutingServiceURL(final String globalPlaceWayPoints, boolean isRouteRecalculated, float heading, String routeType) {

        String encodedWayPoints = globalPlaceWayPoints;
        try {
            encodedWayPoints = URLEncoder.encode(globalPlaceWayPoints, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String routeRecalculate = "";

        // The heading is sent as a fixed value
        routeRecalculate += "&reroute=" + isRouteRecalculated + "&routetype=" + routeType + "&heading=" + 90;

        return URLManager.getInstance(mContext).getServiceURLRoute() + encodedWayPoints + routeRecalculate + "&algorithm=djkstra&apiKey=" + SecurityConstants.getLBSApiKey(mContext);

    }

    public int getUserSegmentIndex() {
        return userSegmentIndex;
    }

    public ViewPager getViewPagerNavigationTurnSlider() {
        return viewPagerNavigationSlider;
    }

    public boolean isStartGPSNavigation() {
        return startGPSNavigation;
    }

    /**
     * Does nothing when Play Services was unavailable and no client was built.
     */
    public void setGoogleApiClientConnectionGPSNavigation(boolean connect) {

        if (mGoogleApiClientGPSNavigation != null) {
            if (connect) {
                mGoogleApiClientGPSNavigation.connect();
            } else {
                mGoogleApiClientGPSNavigation.disconnect();
            }
        }
    }

    /**
     * Tells the map whether to snap the marker onto the route line. Near the end of the buffer,
     * within 3 m times the speed factor, it answers false so the marker can turn. It also answers
     * false when the user's course differs by more than 30 degrees from the segment at the last
     * visited point.
     */
    public boolean shouldNavigationMarkerStickToSegment(Location userLocation) {


        double speedFactorForThresholds = getSpeedFactorForThresholds(userLocation);

        final float userDistanceFromEndOfTurn = (float) mapController.markerDistanceFromEndOfCurrentBufferOfGeometryMapper();

        if (userDistanceFromEndOfTurn != -1 && userDistanceFromEndOfTurn <= LIMIT_STICKING_FALSE_ON_DIST_FROM_NEXT_TURN * speedFactorForThresholds) {

            return false;
        }

        int lastVisitedIndexOfGeometryMapper = mapController.getMarkerLastVisitedIndexOfGeometryMapper();

        final float angleOfCurrentSegment = getAngleBetweenRoutePoints(lastVisitedIndexOfGeometryMapper, lastVisitedIndexOfGeometryMapper + 1);
        float angleDifference = Math.abs(angleOfCurrentSegment - userLocation.getBearing());
        if (angleDifference > 180) {
            angleDifference = 360 - angleDifference;
        }
        FileSessionLogger.getInstance(mContext).i(TAG, "Called: shouldNavigationMarkerStickToSegment bearingDifference = " + angleDifference);

        if (angleDifference > LIMIT_BEARING_LOCATION_SEGMENT) {
            return false;
        }

        return true;
    }

    /**
     * Looks the map fragment up by tag, shows or hides its loader, hides the bottom bar and swaps
     * the menu icon for the cross. Any exception is swallowed.
     */
    public void showLoadingView(final boolean isShow, String loadingMessage) {

        try {
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

            if (fragmentMap != null) {
                fragmentMap.showHideLoadingView(isShow, loadingMessage);
            }

            //To Ensure That Bottom Card Control is Disabled when Loading is Being Displayed
            ActivityMain.hideBottomBar();
            fragmentMap.iv_menu_icon.setVisibility(View.GONE);
            fragmentMap.iv_cross.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            //Do Nothing
        }
    }

    /**
     * Moves the slider to the segment and shows the road name of the segment before it. Indices at
     * or past the last direction are ignored. A blank road name hides the card, and this method
     * does not show it again.
     */
    public void updateTurnsSliderAndSelectedSegmentForPosition(int segmentIndex) {

        if (mapRouteOverviewManager.getSelectedRouteLayer() != null) {

            if (segmentIndex < mapRouteOverviewManager.getSelectedRoute().getListRouteDirections().size() - 1) {

                if (isUserGestureToChangeState()) {
                    setIsUserGestureToChangeState(false);
                }

                setViewPagerCurrentItem(segmentIndex);

                int tmpSegmentIndex = segmentIndex - 1;
                if (tmpSegmentIndex >= 0) {
                    TPLRouteDirection segment = mapRouteOverviewManager.getSelectedRoute().getListRouteDirections().get(tmpSegmentIndex);
                    if (segment != null) {

                        String tmpRoadName = segment.getRoadName();
                        if (StringUtils.isValidString(tmpRoadName)) {
                            tvRoadName.setText(tmpRoadName);
                        } else {
                            cvRoadName.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } else {
            FileSessionLogger.getInstance(mContext).e(TAG, "updateTurnsSliderAndSelectedSegmentForPosition(): mapRouteOverviewManager.getSelectedRouteLayer() is null");
        }
    }

    /**
     * Rotates the map to the new segment's direction over 2000 and shows the fit-screen button,
     * but only while the gesture flag is set.
     */
    @Override
    public void onSegmentChange(Location fromLocation, Location toLocation, CameraPosition cameraPosition) {

        if (isUserGestureToChangeState()) {
            ClassIMapRotate.getInstance().onMapRotate(getSegmentRotation(fromLocation, toLocation), cameraPosition, 2000);
            fragmentMap.rl_fit_screen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets segment tracking and moves the origin waypoint to the user's location in place. If no
     * request is pending it announces the recalculation, hides the bottom sheet and fetches a
     * route from there. With a request pending, only the reset and origin move take effect.
     */
    public void performTBTUserDeviationTasks(Location location) {

        clearGPSNavigationInstances();
        mUserMapTBTNavigationActivity.getListWayPointPlaces().get(0).setX(location.getLongitude());
        mUserMapTBTNavigationActivity.getListWayPointPlaces().get(0).setY(location.getLatitude());
        if (isRouteRequestInProgress == false) {

            speakOutIfNotMuted(mContext.getString(R.string.recalculating_route));

            fragmentMap.bottomSheetNavigationDetails.bottomSheetBehavior.setHideable(true);
            fragmentMap.bottomSheetNavigationDetails.setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);

            fetchRouteFromServer(mUserMapTBTNavigationActivity.getListWayPointPlaces(), mapRouteOverviewManager.getSelectedRouteImpedanceAttrName(), location);
        }

    }

    /**
     * Result holder for segment searches: which direction segment, how far the user is from it,
     * and the global route point index of its nearest point pair. The private constructor limits
     * creation to the manager.
     */
    public class SegmentCustomStructure {

        /**
         * In metres, using the degree-times-100000 approximation. It is -1 when the segment
         * polyline has fewer than two points.
         */
        private float segmentDistanceFromCurrentLocation;
        private int segmentIndex;
        private int segmentMinDistancePointIndex;

        private SegmentCustomStructure() {
        }

        public float getSegmentDistanceFromCurrentLocation() {
            return segmentDistanceFromCurrentLocation;
        }

        public int getSegmentIndex() {
            return segmentIndex;
        }

        public int getSegmentMinDistancePointIndex() {
            return segmentMinDistancePointIndex;
        }

        public void setSegmentDistanceFromCurrentLocation(float segmentDistanceFromCurrentLocation) {
            this.segmentDistanceFromCurrentLocation = segmentDistanceFromCurrentLocation;
        }

        public void setSegmentIndex(int segmentIndex) {
            this.segmentIndex = segmentIndex;
        }

        public void setSegmentMinDistancePointIndex(int segmentMinDistancePointIndex) {
            this.segmentMinDistancePointIndex = segmentMinDistancePointIndex;
        }
    }

    /**
     * Implements both the Play Services and the framework location listener interfaces. Only
     * onLocationChanged does any work; the provider and status callbacks are empty.
     */
    public class GPSNavigationLocationListener implements LocationListener, android.location.LocationListener {

        private GPSNavigationLocationListener() {
        }

        @Override
        public void onProviderDisabled(java.lang.String provider) {
        }

        @Override
        public void onProviderEnabled(java.lang.String provider) {
        }

        @Override
        public void onStatusChanged(java.lang.String provider, int status, Bundle extras) {
        }

        @Override
        public void onLocationChanged(final Location location) {

            // Seeding with the same update makes calculateDistanceTraveledDuringNavigation add 0 m
            // the first time.
            if (lastLocation == null) {

                lastLocation = location;
            }

            // Adding logs here to identify instances for multiple calls
            NavigationOnScreenLogger.getInstance().onLocationChanged(location);
            NavigationOnScreenLogger.getInstance().appendText("LocationUpdate: " + location.getLatitude() + "," + location.getLongitude());

            // The fix is published globally before processing.
            LocationService.mLocation = location;

            calculateDistanceTraveledDuringNavigation(location);


            FileSessionLogger.getInstance(mContext).i(TAG, "Called: Start //////////////////////////////////// Start ");
            FileSessionLogger.getInstance(mContext).i(TAG, "Location: " + location.getLatitude() + ", " + location.getLongitude());


            performGPSNavigationTasks(mapRouteOverviewManager.getListNodePoints(), mapRouteOverviewManager.getSelectedRoute(), location);

            FileSessionLogger.getInstance(mContext).i(TAG, "Called: End ///////////////////////////////////// End ");

            //Inserting TimelineItem after the first KM
            if (totalCoveredDistanceInMeters >= 1000 && !timelineNavigationItemInserted) {

                AppPreferences appPreferences = AppPreferences.getInstance(mContext);

                String userId = appPreferences.getUserId();
                int itemType = Timeline.TimelineDataType.NAVIGATION_1KM.ordinal();
                String dateCreated = DateTimeUtils.getCurrentTimeStamp();

                Fragment fragmentNavigation = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentNavigation.TAG);
                // The done flag is set only when the navigation fragment is found, so a missing
                // fragment means the check repeats on the next update. A row id of -1 skips the
                // insert but still sets the flag.
                if (fragmentNavigation instanceof FragmentNavigation) {

                    long rowId = ((FragmentNavigation) fragmentNavigation).lastInsrtdRecentDestRowId;

                    if (rowId != -1) {
                        String nodeKey = String.valueOf(rowId);
                        MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(userId, nodeKey, itemType, dateCreated));
                    }
                    timelineNavigationItemInserted = true;
                }
            }
            // When BottomSheetNavigationManager raises the stop flag, it is consumed here. The
            // distance total goes back to 0, a route is requested from the current location, and
            // the seek bar is reset.
            if (!BottomSheetNavigationManager.stopseekbarupdate) {
                fragmentMap.bottomSheetNavigationDetails.updateSeekBar((int) totalCoveredDistanceInMeters);
            } else {

                BottomSheetNavigationManager.stopseekbarupdate = false;
                totalCoveredDistanceInMeters = 0;
                performTBTUserDeviationTasks(location);
                fragmentMap.bottomSheetNavigationDetails.updateSeekBar((int) totalCoveredDistanceInMeters);
            }
        }

    }

}
