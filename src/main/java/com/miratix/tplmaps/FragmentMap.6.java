package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.android.volley.Request;
import com.facebook.FacebookSdk;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.constants.URLManager;
import lordario.interfaces.ClassILocationUpdates;
import lordario.interfaces.ClassIMapRotate;
import lordario.interfaces.ClassIStreetView;
import lordario.interfaces.IFavourite;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerIftarPoints;
import lordario.libPackages.tangram.layers.TangramLayerLiveTraffic;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.MapRouteOverviewManager;
import lordario.managers.MapSearchManager;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.modules.deeplink.DLManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.receiver.NetworkReceiver;
import lordario.services.LocationService;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDLSearchActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapLocationActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapStreetVisionActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.HardwareUtils;
import lordario.widgets.ImageViewCompass;

/**
 * Map screen fragment. It drives the current-location button cycle, live location sharing, pending
 * deep-link tasks, satellite tile requests on network change, and the map scene language settings.
 */
public class FragmentMap extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MapView.MapReadyCallback, ClassILocationUpdates.ILocationUpdates, MapSearchManager.ILoadSearchControls, IMapUpdateCurrentLocationButtonState, MapRouteOverviewManager.ILoadRouteOverviewControls, ClassIMapRotate.IMapRotate , ClassIStreetView.IStreetView, IFavourite, LocationSharingCallback, SensorEventListener {
    public static final String TAG = FragmentMap.class.getSimpleName();
    public JSONObject props;
    public static MixpanelAPI mMixpanel;

    public static Boolean stopPostTimerHandler;
    private static Boolean isPushingLocation;
    private static String SERVICE_URL_SEND_LOCATION;
    private static String SERVICE_URL_LIMIT_USER;
    private static String tempShareId, tempAccessToken;
    private int COMPASS_ORIENTATION;
    private ImageViewCompass ivCompass;

    public Context context;
    private NetworkReceiver networkReceiver;
    public MapTurnByTurnNavigationManager mapTurnByTurnNavigationManager;
    /**
     * Only the repeat posts of the share loops go through this handler. The first post in
     * pushLocation uses a fresh Handler instead.
     */
    private final Handler PostPushLocationHandler;
    private MapController mapController;
    private CurrentLocationButtonStateType currentLocationButtonStateType;
    public ImageView fabMapNavigate;
    private TangramLayerLiveTraffic tangramLayerLiveTraffic;
    TangramLayerIftarPoints tangramLayerIftarPoints;
    private boolean isMapReady;

    /**
     * Six map states. Four of them match a CurrentLocationButtonStateType. Default and Navigation
     * have no button state.
     */
    public enum MapState {
        Default,
        Normal,
        Follow,
        Tilt,
        Navigation,
        Compass
    }
    public enum CurrentLocationButtonStateType {
        eNormal,
        eFollow,
        eTilt,
        eCompass
    }

    /**
     * If GPS is off, the activity is asked to show location settings and neither the button nor
     * the map state changes.
     */
    private void performCurrentLocationButtonTasks() {
        if(!HardwareUtils.isGPSProviderEnabled(requireContext())) {
            ((ActivityMain)requireContext()).checkLocationSettings();
            return;
        }

        // The button's view tag holds the current state string. Each tap advances Normal -> Follow
        // -> Tilt -> Compass -> Normal. The tag must already be one of these four strings: a null
        // tag throws here, and any other value leaves the state unchanged.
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
                    // props is a shared field, so this key stays set for later events tracked with
                    // the same object.
                    try {props.put("Button_Nav_LocateMe",true);} catch (JSONException e) {e.printStackTrace();}
                mMixpanel.track("Navigation Screen",props);
                // The marker lock takes the landscape flag so the viewport offset follows the
                // screen orientation.
                TangramMapViewUtils.lockTBTNavigationMarkerWithVP(mapController,requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                mapTurnByTurnNavigationManager.updateTurnsSliderAndSelectedSegmentForPosition(mapTurnByTurnNavigationManager.userSegmentIndex);

                // Cleared after re-locking, so later state changes no longer count as user
                // gestures.
                MapTurnByTurnNavigationManager.setIsUserGestureToChangeState(false);
            }
            setMapState(LocationService.mLocation,MapState.Navigation);
        }
    }
    /**
     * Nothing runs while the app is hidden or when the fragment was not restored from saved state.
     * At most one task is polled per call.
     */
    private void performPendingDeepLinkTask(boolean isLoadedFromSavedInstanceState, boolean isAppVisible){
        if(!isAppVisible)return;
        if(isLoadedFromSavedInstanceState){
            BaseUserActivity baseUserActivity = DLManager.getInstance(requireContext()).pollTask();
            if(baseUserActivity == null)return;
            // Every branch waits for the map to be ready. The location flow is the only one that
            // does not also need an ActivityMain context. These are separate ifs, not else-ifs, so
            // a task matching several types runs each matching flow.
            if(baseUserActivity instanceof UserMapLocationActivity && isMapReady()){
                UserMapLocationActivity userMapLocationActivity = (UserMapLocationActivity)baseUserActivity;
                // The location task carries the current map activity state, so the deep-link flow
                // starts from what the map shows now.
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
        // The first run waits 1000 ms. After that the runnable reposts itself every 60000 ms (one
        // minute) on PostPushLocationHandler.
        Handler handler = new Handler();
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    boolean isInternetConnectionAvailable;
                    isInternetConnectionAvailable = ConnectionUtils.isInternetConnectionAvailable(getActivity(), true);
                    // With no connection or no location fix, nothing is sent, but the loop below
                    // is still rescheduled.
                    if (isInternetConnectionAvailable && LocationService.mLocation != null) {


                        try {
                            URLManager urlManager = URLManager.getInstance(getActivity());
                            // If the URL lookup throws, the static URL keeps whatever value it had
                            // from an earlier run.
                            SERVICE_URL_SEND_LOCATION = urlManager.getLiveShareSendLocation();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("udid", mUdid);
                        params.put("share_id", reShareId);
                        params.put("lat", String.valueOf(LocationService.mLocation.getLatitude()));
                        params.put("lng", String.valueOf(LocationService.mLocation.getLongitude()));

                        // A logged-in user sends their own id and stored token. Otherwise user_id
                        // is empty and the token passed in for the share is used.
                        if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                            params.put("user_id", mUserId);
                            params.put("access_token", AppPreferences.getInstance(getActivity()).getUserAccessToken());
                        } else {
                            params.put("access_token", reAccessToken);
                            params.put("user_id", "");

                        }

                        // Any request still queued under the send-location tag is dropped before
                        // the new one is queued.
                        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("request_server_send_location");
                        NetworkCallsHandler.getInstance(getActivity()).getLiveShareSendLocationURLToRequestServer(Request.Method.POST, SERVICE_URL_SEND_LOCATION, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                            @Override
                            public void onError(Exception error) {


                                // A transport error turns sharing off everywhere: the switch is
                                // unchecked and disabled, the saved switch state and the static
                                // flag are cleared, and follower data is wiped.
                                getSwLocationSharing().setChecked(false);
                                getSwLocationSharing().setEnabled(false);
                                AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveLocationSharingSwitchState(false);
                                setIsPushingLocation(false);
                                FragmentLSFollowerInfo.clearData();

                                CommonUtilities.log_v(getClass().getSimpleName() + " VolleyError: ", "" + error);
                            }

                            @Override
                            public void onSuccess(String response) {
                                CommonUtilities.log_i("pushLocation", response);
                                try {
                                    // Bodies without "{" are ignored. A status of "0" means the
                                    // server refused the share, and the server's error text is
                                    // toasted.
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
                    // stopPostTimerHandler is a boxed Boolean. It must be set before this runs,
                    // because unboxing null throws.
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

    private void pushLocationRunnable(final String mUserId, final String mUdid, final int from, final String reAccessToken, final String reShareId, final String receiverUserId) {
        try {
            final Runnable r = new Runnable() {
                public void run() {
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
                                setIsPushingLocation(true);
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
                                            setIsPushingLocation(true);
                                            FragmentLSFollowerInfo.clearData();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppPreferences.getInstance(getActivity()).saveLocationSharingSwitchState(false);
                                    setIsPushingLocation(true);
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
            // The first run of this loop waits 2000 ms. Each run reposts itself after 60000 ms
            // while getIsPushingLocation() returns false.
            PostPushLocationHandler.postDelayed(r, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver(){
            @Override
            public void onNetworkChange(Intent intent) {
                // Satellite tiles are only requested while a connection is available
                if (intent.getAction()!=null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm == null)return;

                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // On a connected network, satellite requests are always re-enabled.
                    if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && mapController!=null) {
                        mapController.setShouldSendSatelliteRequest(true);
                    }
                    else if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED){
                        // On disconnect, satellite requests are turned off only if the satellite
                        // switch is on. Otherwise they stay enabled.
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
        // High priority, so this receiver gets the connectivity broadcast before lower-priority
        // ones.
        filter.setPriority(999);
        requireContext().registerReceiver(networkReceiver, filter);
    }

    private void reloadMapForCurrentLocationOnMap(){
        try {
            Handler handler = new Handler();
            // Waits 500 ms before recentering, so the map can settle first.
            handler.postDelayed(this::recenterOnCurrentLocation, 500);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void removeLayerIftarPoints(){
        // Layer edits are posted to the UI thread, so these methods can be called from background
        // callbacks.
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

    private void requestLimitUser() {
        try {
            boolean isInternetConnectionAvailable = ConnectionUtils.isInternetConnectionAvailable(getActivity(), true);

            if (isInternetConnectionAvailable) {

                URLManager urlManager = URLManager.getInstance(getActivity());
                SERVICE_URL_LIMIT_USER = urlManager.getServiceUrlLimitUser();

                Map<String, String> params = new HashMap<>();
                try {
                    // If the device id cannot be read, the request still goes out with empty
                    // params.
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
                                // A status of "1" shows the stop-navigation dialog. Errors and
                                // other statuses are ignored without notice.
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
     * Writes the saved enum state back to the button tag. A null state leaves the button as it is.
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

    private void setBottomSheetForConfig(Configuration configuration){
        UserMapSearchResultDetailActivity userBottomSheetPlaceDetailActivity = ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().getObject();
        // The fragment is looked up by TAG from the navigator rather than taken as this. If none
        // is registered, the bottom sheet is left as it is.
        FragmentMap fragmentMap = (FragmentMap)ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(TAG);
        if(fragmentMap==null)return;
        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().onOrientationChange(fragmentMap.getBottomViewLayout(),configuration,true,userBottomSheetPlaceDetailActivity,false);
    }


    private void setCompassOrientation(int compassOrientation){
        // The value is stored even when the compass view is missing, so the direction is kept
        // until the view exists.
        COMPASS_ORIENTATION = compassOrientation;
        if(ivCompass!=null)ivCompass.setDirection(COMPASS_ORIENTATION);
    }

    private static void setIsPushingLocation(Boolean isPushingLoc) {
        isPushingLocation = isPushingLoc;
    }

    private SceneUpdate setSDKVersion(){
        String SDKVersion = "low";
        // API levels below 23 get "low", all others "high". The value is pushed to the scene as
        // global.currentVersion.
        if(Build.VERSION.SDK_INT<23)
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

    final void setToPosition(LngLat position) {
        // A null position is ignored.
        if(position==null)return;
        // The current camera is reused, so zoom is kept. Only the centre moves and tilt is reset
        // to 0 before the camera is handed to onMapRotate.
        CameraPosition current = mapController.getCameraPosition();
        current.longitude = position.longitude;
        current.latitude = position.latitude;
        current.tilt = 0;
        onMapRotate(0, current, 500);

    }

    private List<SceneUpdate> setUrduLocaleForMap(){
        List<SceneUpdate> updates = new ArrayList<>();
        // Exactly one language's POI and composite sources are set to MVT. The other language's
        // sources are set to the string "null", so only one label set is loaded.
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

}
