/*
 * Turns an incoming deep-link URL into a screen state in the main activity: a search, a location,
 * place details, a route, Street Vision, live location, a dropped pin or a recorded route list.
 * openDeepLinkUrl is the entry point. File-style links go to the recorded route list; any other
 * link is passed through five handlers in turn, each checking the same URL for its own pattern.
 * Handlers build BaseUserActivity objects and either show them at once, when the map fragment
 * exists (and, for most, is ready), or add them to a static FIFO queue that callers drain with
 * pollTask. Before replacing what is on screen, several flows ask the user to cancel the current
 * activity, then pop the navigator to its root and finish other activities. The singleton keeps
 * the first Context it was given until removeAll.
 */
package lordario.modules.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityStreetView;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentRecordedRouteList;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.AppConstants;
import lordario.constants.URLManager;
import lordario.helper.AddStopHelper;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.LiveLocationSharingManager;
import lordario.managers.MyActivityManager;
import lordario.managers.ToolbarManager;
import lordario.navigators.MyFragmentNavigator;
import lordario.navigators.UserActivityNavigator;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.parsers.POIDetailsResponseParser;
import lordario.preferences.AppPreferences;
import lordario.security.utils.CipherUtils;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDLSearchActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapLocationActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapStreetVisionActivity;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.ActivityUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.StringUtils;

/**
 * This manager performs all the deep link related tasks.
 */

public class DLManager
{
    private static final String TAG = DLManager.class.getSimpleName();
    /**
     * Single shared instance, created lazily by getInstance and cleared by removeAll.
     */
    private static DLManager mInstance;
    /**
     * Context captured by the first getInstance call. Almost every flow checks that it is an
     * ActivityMain and otherwise does nothing.
     */
    private final Context mContext;
    /**
     * Static FIFO of screen states deferred until the map is available. It is shared by all
     * instances and survives until removeAll clears it. Entries are added by enqueueTask and
     * removed by pollTask.
     */
    private static final Queue<BaseUserActivity> queueActivities = new ArrayDeque<>();
    /**
     * Constructor
     *
     * @param context the context passed to manager
     */
    private DLManager(Context context)
    {
        mContext = context;
    }


    /**
     * Used by the negative button of each cancel dialog to return the user to where they were. It
     * relaunches the intent of the activity at index 1 of MyActivityManager, and does nothing if
     * there is none.
     */
    private void broughtRecentActivityToFront(){

        //Last Activity from Activity manger contains that dialog, bring that on Top
        Activity activity= MyActivityManager.getInstance().getActivityAtIndex(1);

        if(activity != null)
        {
            // Reuses the existing activity's own intent, so that activity is brought forward
            // rather than a new screen being built.
            Intent intent=activity.getIntent();
            ActivityUtils.broughtToFront(mContext,intent);
        }
    }


    /**
     * This returns the Fragment Navigation
     *
     * @param fromObj From Place object
     * @param toObj   To Place Object
     */
    private void callFragmentNavigation(Place fromObj, Place toObj)
    {
        // Two-point route: builds a FragmentNavigation whose arguments mark it as started from a
        // deep link and carry the from and to places. It is then wrapped in a non-root user
        // activity and either pushed now or queued.
        Fragment fragmentNavigation = new FragmentNavigation();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_navigation_from_deep_link");
        bundle.putParcelable("key_navigation_to_object", toObj);
        bundle.putParcelable("key_navigation_from_object", fromObj);
        // Also published through the global AppConstants.mPlaceFrom, so any code reading that
        // field sees the deep-link origin.
        AppConstants.mPlaceFrom = fromObj;
        fragmentNavigation.setArguments(bundle);

        // Push user activity
        UserFragmentActivity userFragmentActivity = new UserFragmentActivity();
        userFragmentActivity.setFragment(fragmentNavigation);
        userFragmentActivity.setToRoot(false);
        userFragmentActivity.setFragmentTag(FragmentNavigation.TAG);
        // Allows the fragment transaction to be committed even after the activity has saved its
        // state.
        userFragmentActivity.setCommitAllowingStateLoss(true);
        // Only the presence of the map fragment is checked here, not whether the map is ready. The
        // multi-waypoint variant below checks both.
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if(fragmentMap!=null)
            pushRouteOverViewActivity(userFragmentActivity);
        else
            enqueueTask(userFragmentActivity);

    }

    /**
     * This returns the Fragment Navigation with an added stop
     *
     * @param fromObj    From Place object
     * @param addStopObj Stop Place object
     * @param toObj      To Place Object
     */
    private void callFragmentNavigation(Place fromObj, Place addStopObj, Place toObj)
    {
        // Three-point route: same as the two-point overload, with the stop place added under
        // key_navigation_add_stop_object.
        Fragment fragmentNavigation = new FragmentNavigation();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_navigation_from_deep_link");
        bundle.putParcelable("key_navigation_to_object", toObj);
        bundle.putParcelable("key_navigation_from_object", fromObj);
        bundle.putParcelable("key_navigation_add_stop_object", addStopObj);
        AppConstants.mPlaceFrom = fromObj;
        fragmentNavigation.setArguments(bundle);

        // Push user activity
        UserFragmentActivity userFragmentActivity = new UserFragmentActivity();
        userFragmentActivity.setFragment(fragmentNavigation);
        userFragmentActivity.setToRoot(false);
        userFragmentActivity.setFragmentTag(FragmentNavigation.TAG);
        userFragmentActivity.setCommitAllowingStateLoss(true);
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if(fragmentMap!=null)
            pushRouteOverViewActivity(userFragmentActivity);
        else
            enqueueTask(userFragmentActivity);

    }

    /**
     * Multi-waypoint route: the raw point string goes into the arguments unparsed, and the
     * activity is flagged as multi-waypoint. Unlike the other two builders, it does not set
     * AppConstants.mPlaceFrom.
     */
    private void callFragmentNavigationForMultiWaypoint(String pointString)
    {
        Fragment fragmentNavigation = new FragmentNavigation();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_navigation_from_deep_link_waypoint");
        bundle.putString("key_navigation_points_object", pointString);
        fragmentNavigation.setArguments(bundle);

        // Push user activity
        UserFragmentActivity userFragmentActivity = new UserFragmentActivity();
        userFragmentActivity.setFragment(fragmentNavigation);
        userFragmentActivity.setToRoot(false);
        userFragmentActivity.setMultiWayPoint(true);
        userFragmentActivity.setFragmentTag(FragmentNavigation.TAG);
        userFragmentActivity.setCommitAllowingStateLoss(true);
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        // Pushes immediately only when the map fragment exists and reports the map ready;
        // otherwise the task waits in the queue.
        if(fragmentMap!=null &&  fragmentMap.isMapReady())
            pushRouteOverViewActivity(userFragmentActivity);
        else
            enqueueTask(userFragmentActivity);

    }

    /**
     * Drops every pending deferred task. It is called from removeAll.
     */
    private static void clearQueue()
    {
        queueActivities.clear();
    }

    /**
     * This fetches the POI details from server for share URL
     *
     */
    private void fetchPlaceDetailsFromServer(String strFkey, String strTypeOfPlace)
    {
        // Fetches a shared place by key and shows its details. It returns without a request when
        // there is no connection.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true))
            return;

        String fkeyOfPOI;
        // The key arrives in one of two forms. A valid hex string is converted through
        // StringUtils.getNumberString; anything else goes through CipherUtils.decrypt. Either
        // result is sent as fkey.
        if (StringUtils.isValidHexString(strFkey)) {
            fkeyOfPOI = StringUtils.getNumberString(strFkey);
        } else {
            fkeyOfPOI= CipherUtils.decrypt(mContext,strFkey);
        }

        // Formulate API url
        String url = URLManager.getInstance(mContext).getServiceUrlGetPlaceDetails();
        CommonUtilities.log_i(TAG, url);

        Map<String,String> params=new HashMap<String, String>();
        // The request is a POST with the key, the place type and the user's access token as form
        // parameters.
        params.put("fkey",fkeyOfPOI);
        params.put("type",strTypeOfPlace);
        params.put("access_token",AppPreferences.getInstance(mContext).getUserAccessToken());
        // Create instance of tag
        final String tag_json_obj = "request_server_for_place_details";

        // Cancel previous request
        RequestManager.getInstance(mContext).cancelAllRequestsForTag(tag_json_obj);

        // Request timeout is 30000 ms. Both callbacks report back asynchronously, so the place is
        // shown only after onSuccess runs.
        NetworkCallsHandler.getInstance(mContext).getServiceUrlGetPlaceDetails(Request.Method.POST, url,params,  30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Only a NetworkError produces a user-visible toast. Every other failure is just
                // printed.
                if (e instanceof NetworkError) {
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_no_internet));
                }
            }
            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "0" means the server rejected the key, and its "msg" text is shown.
                    // Any other status is parsed as a place. A response without "status" or that
                    // is not valid JSON throws JSONException, and nothing is shown.
                    if (jsonObject.getString("status").equals("0")) {
                        // Fkey  is invaild
                        CommonUtilities.toastShort(mContext, jsonObject.getString("msg"));
                    }else{
                        // Fkey  is vaild
                        POIDetailsResponseParser responseParser = new POIDetailsResponseParser();
                        Place placeObj = responseParser.getPlaceFromResponse(mContext, response);
                        // Hands the parsed place to the same show-or-queue logic used for place
                        // links.
                        onDeepLinkPOIShare(placeObj);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Lazy singleton with no locking. The context is taken only on the first call, so later calls
     * ignore their argument until removeAll resets the instance.
     */
    public static DLManager getInstance(Context context)
    {
        if (mInstance == null) {
            mInstance = new DLManager(context);
        }
        return mInstance;
    }

    /**
     * Builds a short label from a "lat,lng" text. Each of the first two comma parts is kept whole
     * if shorter than 8 characters, and otherwise cut to its first 7. Example:
     * "31.5204123,74.3587456" gives "31.5204, 74.3587", and "31.52,74.35" gives "31.52, 74.35".
     * Fewer than two parts makes arr[1] throw.
     */
    private String getPlaceName(String place)
    {
        String name = "";
        String[] arr=place.split(",");
        if(arr[0].length()<8) {
            name = arr[0];
        } else {
            name = arr[0].substring(0, 7);
        }

        name+=", ";

        if(arr[1].length()<8) {
            name = name + arr[1];
        } else {
            name = name + arr[1].substring(0, 7);
        }

        return name;
    }

    /**
     * Looks up one "name=value" entry in an already split query. It returns null for a null or
     * empty array or an invalid name, and "" when no entry contains the name. The match uses
     * contains, and when several entries match, the last one wins.
     */
    private String getValueForParam(String[] arr, String paramName)
    {
        if (arr == null || arr.length <= 0 || !StringUtils.isValidString(paramName))
        {
            CommonUtilities.log_e(TAG, "::getValueForParam(): Invalid arguments");
            return null;
        }

        String paramValue = "";
        for (String values: arr)
        {
            // The value is whatever StringUtils.getSubStringAfterSource yields after the parameter
            // name inside that entry.
            if (values.contains(paramName))
                paramValue = StringUtils.getSubStringAfterSource(paramName, values);
        }
        return paramValue;
    }

    /**
     * This returns the Fragment POI DETAIL after fetching details from server for share URL
     *
     * @param placeObj From Place object
     */
    private void onDeepLinkPOIShare(Place placeObj)
    {
        // Shows details for a place fetched from the server. The sheet starts collapsed and the
        // title falls back to the "unknown" string. When the map is ready it goes through
        // performSearchResultDetailsFlowTasks, which may ask the user to cancel the current
        // activity; otherwise it is queued.
        try {

            if (mContext instanceof ActivityMain) {
                UserMapSearchResultDetailActivity userMapSearchResultDetailActivity=new UserMapSearchResultDetailActivity();
                userMapSearchResultDetailActivity.setPlace(placeObj);
                userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

                if (StringUtils.isValidString(placeObj.getName()))
                    userMapSearchResultDetailActivity.setTitle(placeObj.getName());
                else
                    userMapSearchResultDetailActivity.setTitle(mContext.getString(R.string.unknown));

                FragmentMap f = (FragmentMap) ActivityMain.
                        getFragmentForTag(FragmentMap.TAG);

                if (f != null && f.isMapReady()) {
                    performSearchResultDetailsFlowTasks(true,userMapSearchResultDetailActivity);
                }
                else {
                    enqueueTask(userMapSearchResultDetailActivity);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a null place, is printed and the link is dropped.
            ex.printStackTrace();
        }
    }


    /**
     * This reads the POI details from the place URL parameters and shows them
     *
     * @param strScheme Passing scheme
     */

    private void onDeepLinkPoiDetails(String strScheme)
    {
        // Handles "place?" links whose parameters are read straight from the URL, with no server
        // call.
        if (!StringUtils.isValidString(strScheme))
        {
            CommonUtilities.log_e(TAG, "::onDeepLinkPoiDetails(): subStrScheme are not valid");
            return;
        }
        try {
            if (mContext instanceof ActivityMain)
            {
                // The value must contain "&target_url". Everything from there on is discarded
                // before parsing. If it is absent, indexOf returns -1, substring throws, and the
                // catch below drops the link.
                int iTargetUrlIndex = strScheme.indexOf("&target_url");
                String subStrScheme = strScheme.substring(0, iTargetUrlIndex);
                // Takes the parameter list after "place?" and splits it on "&" into entries such
                // as "pid=…", "name=…", "lat=…" and "lng=…".
                String strValues = StringUtils.getSubStringAfterSource("place?", subStrScheme);
                if (!StringUtils.isValidString(strValues)) {
                    CommonUtilities.log_e(TAG, "::onDeepLinkLocation(): strValues are not valid");
                    return;
                }
                String[] values = strValues.split("&");

                Place placeObj = new Place();
                // Links of this kind are always typed as a point of interest.
                placeObj.setType("poi");


                if (StringUtils.isValidString(getValueForParam(values, "pid=")))
                    placeObj.setFKey(getValueForParam(values, "pid="));
                if (StringUtils.isValidString(getValueForParam(values, "name=")))
                    placeObj.setName(getValueForParam(values, "name="));
                else
                    placeObj.setName(mContext.getString(R.string.unknown));
                // lng becomes X and lat becomes Y. A non-numeric value makes Double.valueOf throw,
                // and the whole link is dropped by the catch.
                if (StringUtils.isValidString(getValueForParam(values, "lng=")))
                    placeObj.setX(Double.valueOf(getValueForParam(values, "lng=")));
                if (StringUtils.isValidString(getValueForParam(values, "lat=")))
                    placeObj.setY(Double.valueOf(getValueForParam(values, "lat=")));

                UserMapSearchResultDetailActivity userMapSearchResultDetailActivity=new UserMapSearchResultDetailActivity();
                userMapSearchResultDetailActivity.setPlace(placeObj);
                userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

                // The title is read from the name parameter again, with the same "unknown"
                // fallback used for the place name above.
                if (StringUtils.isValidString(getValueForParam(values, "name=")))
                    userMapSearchResultDetailActivity.setTitle(getValueForParam(values, "name="));
                else
                    userMapSearchResultDetailActivity.setTitle(mContext.getString(R.string.unknown));

                FragmentMap f = (FragmentMap) ActivityMain.
                        getFragmentForTag(FragmentMap.TAG);

                // Shown now only if the map fragment exists and its map is ready; otherwise queued
                // for pollTask.
                if (f != null && f.isMapReady()) {
                    performSearchResultDetailsFlowTasks(true,userMapSearchResultDetailActivity);
                }
                else {
                    enqueueTask(userMapSearchResultDetailActivity);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This returns the Fragment of Route Navigation
     *
     * @param subStrScheme Passing sub string
     */
    private void onDeepLinkRouteShare(final String subStrScheme)
    {
        // Route share: the value is handed to showRoute. When the map fragment exists, more than
        // one user activity is open and the top one is routing or navigation, the user must first
        // confirm cancelling it.
        if (mContext instanceof ActivityMain) {
            final UserActivityNavigator userActivityNavigator = ActivityMain.getUserActivityNavigator();
            final MyFragmentNavigator myFragmentNavigator = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator();
            final FragmentMap fragmentMap = (FragmentMap) myFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

            if (fragmentMap != null)
            {
                // The top activity is recognised by comparing class simple names as strings, so
                // renaming any of those three classes stops this branch from triggering.
                if(userActivityNavigator.getCount()>1 &&(userActivityNavigator.getLastUserActivity().getClass().getSimpleName().equals("MapRouteOverviewManager")
                        ||userActivityNavigator.getLastUserActivity().getClass().getSimpleName().equals("UserMapRoutingOverviewActivity")
                        ||  userActivityNavigator.getLastUserActivity().getClass().getSimpleName().equals("MapTurnByTurnNavigationManager")))
                {

                    fragmentMap.dialogCancelActivity(mContext.getString(R.string.dialog_want_to_cancel_activity_to_proceed),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {

                                            ((ActivityMain) mContext).dismissAlertDialog();

                                            //Clear all data available on UserActivityNavigator
                                            if(fragmentMap.getMapTurnByTurnNavigationManager()!=null)
                                                fragmentMap.getMapTurnByTurnNavigationManager().cancelGPSNavigationTasks();

                                            // Clearing the navigator and finishing other
                                            // activities must come before showRoute, so the new
                                            // navigation is pushed on top of the root alone.
                                            ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
                                            MyActivityManager.getInstance().finishAllActivitiesExcept(ActivityMain.TAG);
                                            showRoute(subStrScheme);
                                            break;
                                        }
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //Getting back to App
                                            broughtRecentActivityToFront();
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            }
                    );

                }
                else
                {
                    showRoute(subStrScheme);
                }
            }
            else
            {
                // Without a map fragment there is nothing to interrupt. showRoute then queues its
                // navigation task, because callFragmentNavigation finds no map.
                showRoute(subStrScheme);
            }
        }

    }

    /**
     * This returns the Fragment of Search
     *
     * @param subStrScheme Passing sub string to this function
     */
    private void onDeepLinkSearchQuery(String subStrScheme)
    {
        // Handles "q?" links: the text after "q?" is the search query.
        if (!StringUtils.isValidString(subStrScheme))
        {
            CommonUtilities.log_e(TAG, "::onDeepLinkSearchQuery: subStrScheme is null");
            return;
        }
        try
        {
            if (mContext instanceof ActivityMain)
            {
                String strValue = StringUtils.getSubStringAfterSource("q?",subStrScheme);
                if (!StringUtils.isValidString(strValue))
                {
                    CommonUtilities.log_e(TAG, "::onDeepLinkSearchQuery(): strValue are not valid");
                    return;
                }
                FragmentMap f = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

                // A ready map runs the search flow now. Otherwise the query is wrapped in a
                // UserDLSearchActivity and queued.
                if(f!=null && f.isMapReady())
                {
                    performSearchResultsListFlowTasks(true,strValue);
                }
                else
                {
                    UserDLSearchActivity userDLSearchActivity = new UserDLSearchActivity();
                    userDLSearchActivity.setQuery(strValue);
                    enqueueTask(userDLSearchActivity);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * This returns the Fragment of Loc Share on Map
     *
     * @param subStrScheme Passing sub string to this function
     */
    public void onDeepLinkLocation(String subStrScheme)
    {
        // Handles "loc?" links whose value is "lat,lng", with latitude first. Example:
        // "loc?24.86,67.01" sets latitude 24.86 and longitude 67.01. A missing second number or
        // non-numeric text throws, and the catch drops the link.
        if (!StringUtils.isValidString(subStrScheme))
        {
            CommonUtilities.log_e(TAG, "::onDeepLinkLocation: subStrScheme is null");
            return;
        }
        try {
            if (mContext instanceof ActivityMain) {
                String strValues = StringUtils.getSubStringAfterSource("loc?",subStrScheme);
                if (!StringUtils.isValidString(strValues)) {
                    CommonUtilities.log_e(TAG, "::onDeepLinkLocation(): strValues are not valid");
                    return;
                }
                String[] latLongs = strValues.split(",");
                Location myLocation = new Location("location");
                myLocation.setLatitude(Double.valueOf(latLongs[0]));
                myLocation.setLongitude(Double.valueOf(latLongs[1]));

                UserMapLocationActivity userMapLocationActivity = new UserMapLocationActivity();
                userMapLocationActivity.setLocation(myLocation);
                // Links the new location state to the map activity currently held by ActivityMain.
                userMapLocationActivity.setBaseUserMapActivity(((ActivityMain) mContext).getBaseUserMapActivity());

                // The toolbar shows the "location" title, no drawer icon and no map toolbar state.
                ToolbarProperties toolbarProperties = new ToolbarProperties()
                        .setDrawerIcon(false)
                        .setToolbarTitle(mContext.getString(R.string.location))
                        .setToolbarState(ToolbarManager.ToolBarMapState.NONE);
                userMapLocationActivity.setToolbar(toolbarProperties);
                FragmentMap f = (FragmentMap) ActivityMain.
                        getFragmentForTag(FragmentMap.TAG);

                // Ready map: run the location flow, which may ask to cancel the current activity.
                // Otherwise the state is queued.
                if(f!=null && f.isMapReady())
                {
                    performLocationFlowTasks(true,userMapLocationActivity);

                }
                else
                {
                    enqueueTask(userMapLocationActivity);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This opens the shared Street Vision scene, asking first to cancel
     * any running activity
     *
     * @param strScheme Passing sub string to this function
     */
    private void onDeepLinkStreetVisionShare(String strScheme)
    {
        // Street Vision share: the link value becomes the scene id with ".JPG" appended. For
        // example, "abc123" becomes "abc123.JPG", and an invalid value becomes "".
        if (mContext instanceof ActivityMain) {
            final UserActivityNavigator userActivityNavigator = ActivityMain.getUserActivityNavigator();
            final MyFragmentNavigator myFragmentNavigator = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator();

            if (StringUtils.isValidString(strScheme))
                strScheme = strScheme + ".JPG";
            else
                strScheme="";

            final String scheme = strScheme;
            final UserMapStreetVisionActivity userMapStreetVisionActivity = new UserMapStreetVisionActivity();
            userMapStreetVisionActivity.setSceneId(scheme);

            final FragmentMap fragmentMap = (FragmentMap) myFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

            if (fragmentMap != null)
            {
                // The confirmation is broader here than for routes. It is required when any extra
                // user activity is open, another Android activity is alive, or the main alert
                // dialog is showing.
                if (userActivityNavigator.getCount() > 1 ||
                        MyActivityManager.getInstance().isActivitiesOtherThan(ActivityMain.TAG) ||
                        (((ActivityMain) mContext).getAlertDialog() != null && ((ActivityMain) mContext).getAlertDialog().isShowing())
                        )

                {

                    fragmentMap.dialogCancelActivity(mContext.getString(R.string.dialog_want_to_cancel_activity_to_proceed),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ((ActivityMain) mContext).dismissAlertDialog();
                                            //Clear all data available on UserActivityNavigator
                                            if (fragmentMap.getMapTurnByTurnNavigationManager() != null)
                                                fragmentMap.getMapTurnByTurnNavigationManager().cancelGPSNavigationTasks();

                                            ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
                                            MyActivityManager.getInstance().finishAllActivitiesExcept(ActivityMain.TAG);
                                            // Only runs after the navigator and other activities
                                            // have been cleared, so Street View opens over the
                                            // bare map.
                                            openStreetVisionActivity(userMapStreetVisionActivity);

                                            break;
                                        }
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //Getting back to App
                                            broughtRecentActivityToFront();
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            }
                    );

                }
                else
                {
                    openStreetVisionActivity(userMapStreetVisionActivity);
                }


            }
            else
            {
                // Without a map fragment the scene is queued. Readiness is not checked on this
                // path when the fragment exists.
                enqueueTask(userMapStreetVisionActivity);
            }
        }

    }

    /**
     * This opens Street Vision Activity
     *
     */
    public void openStreetVisionActivity(UserMapStreetVisionActivity userMapStreetVisionActivity)
    {
        // Records an analytics event, switches satellite view off if it is on, and starts
        // ActivityStreetView with the scene id. The navigate type is "key_sv_navigate_via_normal",
        // and the request code is 10002, which the result handler must match.
        try {
            MyApplication.sendActionEvent("StreetVision viewed through deep link", "StreetVision_Feature");
            if (mContext instanceof ActivityMain) {
                if (ActivityMain.getSwitchSatelliteView().isChecked())
                {
                    ActivityMain.getSwitchSatelliteView().setChecked(false);
                }
                Intent intent= new Intent(mContext, ActivityStreetView.class);
                intent.putExtra("key_sv_scene_id", userMapStreetVisionActivity.getSceneId());
                intent.putExtra("key_type_sv_navigate", "key_sv_navigate_via_normal");
                ((ActivityMain) mContext).startActivityForResult(intent,10002);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * This method open Record Route List .gpx Extension
     *
     * @param schemeValue Passing sub string to this function
     */
    private void openRouteRecord(String schemeValue)
    {

        // The whole link, not just a part of it, is passed to the recorded route list under the
        // "data" key.
        Bundle bundle = new Bundle();
        bundle.putString("data", schemeValue);
        Fragment fragment = new FragmentRecordedRouteList();
        fragment.setArguments(bundle);

        // Check Route Record State
        AppPreferences mpref = AppPreferences.getInstance(mContext);
        // While a route is being recorded, the list is not opened and only a toast is shown.
        // Otherwise the navigator is popped to its root first, so the list becomes the only screen
        // above it.
        if (!mpref.isRouteRecording()) {
            //Check All Activity Cleared
            ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
            ActivityMain.addUserFragmentActivity(fragment, FragmentRecordedRouteList.class.getSimpleName());
        } else {
            CommonUtilities.toastLong(mContext, "Route record is in process");
        }

    }

    /**
     * This method Call Live Location Manager
     *
     * @param strUrl Passing sub string to this function
     */
    private void performLiveLocationSharingQueryOperation(String strUrl)
    {
        // Live location: the share id is the text after AppConstants.URL_SHARE_LL. If nothing
        // follows the constant, split yields a single element, index 1 throws, and the catch drops
        // the link.
        if(strUrl.contains(AppConstants.URL_SHARE_LL)) {
            try {
                String shareId = strUrl.split(AppConstants.URL_SHARE_LL)[1];
                if (shareId == null || shareId.isEmpty())
                    return;

                // Live Location Share
                if (mContext instanceof ActivityMain)
                {
                    CommonUtilities.log_v(TAG + " :: Live Location Sharing ", strUrl + " " + shareId);
                    // A new LiveLocationSharingManager is created for every link and given the
                    // share id. The analytics event is sent only when the context is ActivityMain.
                    LiveLocationSharingManager mLLSM = new LiveLocationSharingManager(mContext);
                    mLLSM.recievedShareId(shareId);
                    MyApplication.sendActionEvent("DeepLink LiveLocation viewed", "DeepLink_Viewed");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method open Drop POIN for Maps Droppin
     *
     * @param strUrl Passing sub string to this function
     */
    private void performMapsDroppin(String strUrl)
    {
        // Runs for every non-file link. It decodes the text after the last "=", or the whole URL
        // when there is none, and forwards it as a dropped-pin location. Unless that text parses
        // as "lat,lng", fetchDroppinDetailsFromServer throws internally and does nothing.
        try {

            String POIN_SHARED_LATLNG= URLDecoder.decode(strUrl.substring(strUrl.lastIndexOf("=")+1),
                    "utf-8");

            if (!StringUtils.isValidString(POIN_SHARED_LATLNG))
            {
                CommonUtilities.log_e(TAG, "::performQueryOperations(): data is not valid");
                return;
            }

            fetchDroppinDetailsFromServer(POIN_SHARED_LATLNG);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method open Map and call Multipoint Service
     *
     * @param strUrl Passing sub string to this function
     */
    private void performMultiWaypointQueryOperation(String strUrl)
    {
        // Multi-waypoint: the route point string is the text after
        // AppConstants.URL_MULTI_WAYPOINT. An empty tail, or a link without the constant, does
        // nothing.
        if(strUrl.contains(AppConstants.URL_MULTI_WAYPOINT)) {
            try {
                String routePoint = strUrl.split(AppConstants.URL_MULTI_WAYPOINT)[1];
                if (routePoint == null || routePoint.isEmpty())
                    return;

                // Multi Way Point navigation
                if (mContext instanceof ActivityMain)
                {
                    processMultiPointTask(routePoint);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This handles the loc, q and place schemes of the URL
     *
     * @param strData Passing Data
     */
    private void performQueryOperations(String strData)
    {
        // Routes the "q", "loc" and "place" commands. The last path segment is URL-decoded, for
        // example ".../q?coffee" gives "q?coffee". It is then cut before the first "&" and before
        // "?" to obtain the command name.
        try {
            String strSchemeURLPath;
            String subStrScheme;
            if (!StringUtils.isValidString(strData)) {
                CommonUtilities.log_e(TAG, "::performQueryOperations: data is null");
                return;
            }
            strSchemeURLPath= URLDecoder.decode(strData.substring(strData.lastIndexOf("/")+1),
                    "utf-8");

            subStrScheme = StringUtils.getSubStringBeforeSource("&", strSchemeURLPath);

            String strQuery = StringUtils.getSubStringBeforeSource("?", subStrScheme);

            // A segment with no usable command ends here. The other handlers in openDeepLinkUrl
            // still run on the same URL.
            if (!StringUtils.isValidString(strQuery))
            {
                CommonUtilities.log_e(TAG, "::performQueryOperations: strQuery is null");
                return;
            }

            switch (strQuery) {
                case "q":
                    // For "q" and "loc", the argument is rebuilt with the same expression as
                    // subStrScheme, so both handlers receive the decoded segment cut at the first
                    // "&".
                    onDeepLinkSearchQuery(StringUtils.getSubStringBeforeSource("&", URLDecoder.decode(strData.substring(strData.lastIndexOf("/") + 1),
                            "utf-8")));
                    break;
                case "loc":
                    onDeepLinkLocation(StringUtils.getSubStringBeforeSource("&", URLDecoder.decode(strData.substring(strData.lastIndexOf("/") + 1),
                            "utf-8")));
                    break;
                case "place":
                    // "place" gets the full decoded segment with every "&" parameter, because
                    // onDeepLinkPoiDetails needs them and the "&target_url" marker.
                    onDeepLinkPoiDetails(URLDecoder.decode(strData.substring(strData.lastIndexOf("/") + 1),
                            "utf-8"));
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This is Method Calling after Manager has started
     *
     * @param strData Passing URL to this function
     */
    public void openDeepLinkUrl(String strData)
    {
        // Public entry point for a received link. A null link throws inside the try, and the
        // exception is only printed.
        try {

            // Set before any dispatch, so the map zooms to the current location whichever handler,
            // if any, acts.
            FragmentMap.isZoomedOnCurrentLocation=true;

            // Links naming a GPX file, a message attachment or a "/file/" path go only to the
            // recorded route list. No other handler sees them.
            if(strData.contains(".gpx")
                    ||strData.contains(".GPX")
                    || strData.contains("message_attachment_external")
                    || strData.contains("/file/"))
                openRouteRecord(strData);
            else {
                // These five handlers run in this order on the same URL, each independently. A URL
                // matching several patterns triggers each matching handler. An exception escaping
                // one of them skips the rest, because the single catch below wraps them all.
                performQueryOperations(strData);
                performTypeBasedShareOperation(strData);
                performLiveLocationSharingQueryOperation(strData);
                performMultiWaypointQueryOperation(strData);
                performMapsDroppin(strData);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This have four different types
     *  #1 Route Share
     *  #2 StreetView Share
     *  #3 Loc useShare
     *  #4 POI Share
     *
     * @param strData Passing URL
     */
    private void performTypeBasedShareOperation(String strData)
    {
        // Share links carry their type in the second-to-last path segment and their value in the
        // last. For example, ".../sv-share/abc" gives type "sv-share" and value "abc".
        try {
            String strSchemeType;
            String strSchemeValue = URLDecoder.decode(strData.substring(strData.lastIndexOf("/")+1),
                    "utf-8");
            // With no "/" in the link, lastIndexOf returns -1 and substring(0, -1) throws. That
            // exception is not caught here and reaches the catch in openDeepLinkUrl, which then
            // skips the remaining handlers.
            String url= URLDecoder.decode(strData.substring(0,strData.lastIndexOf("/")),
                    "utf-8");
            strSchemeType=URLDecoder.decode(url.substring(url.lastIndexOf("/")+1),
                    "utf-8");

            if (!StringUtils.isValidString(strSchemeValue))
            {
                CommonUtilities.log_e(TAG, "::performQueryOperations(): data is not valid");
                return;
            }

            if (!StringUtils.isValidString(strSchemeType))
            {
                CommonUtilities.log_e(TAG, "::performTypeBasedShareOperation(): share type is null");
                return;
            }

            // Maps the type name to a code: sv-share is 0, route-share 1, loc-share 2 and share 3.
            // Any other type becomes -1 and matches no case, so nothing happens and no event is
            // sent.
            int shareTypeCode = 0;
            switch (strSchemeType) {
                case "route-share":
                    shareTypeCode = 1;
                    break;
                case "sv-share":
                    shareTypeCode = 0;
                    break;
                case "loc-share":
                    shareTypeCode = 2;
                    break;
                case "share":
                    shareTypeCode = 3;
                    break;
                default:
                    shareTypeCode = -1;
                    break;
            }
            switch (shareTypeCode) {
                case 0:
                    onDeepLinkStreetVisionShare(strSchemeValue);
                    // Analytics is sent after the handler returns, whether the handler showed
                    // something, queued it or opened a dialog.
                    MyApplication.sendActionEvent("DeepLink StreetVision viewed", "DeepLink_Viewed");
                    break;
                case 1:
                    onDeepLinkRouteShare(strSchemeValue);
                    MyApplication.sendActionEvent("DeepLink Routes viewed", "DeepLink_Viewed");
                    break;
                case 2:
                    // loc-share values are "lat,lng" and are resolved to a named place on the
                    // server before being shown.
                    fetchDroppinDetailsFromServer(strSchemeValue);
                    MyApplication.sendActionEvent("DeepLink Location viewed", "DeepLink_Viewed");
                    break;
                case 3:
                    // share values are encrypted or hex place keys, always looked up with type
                    // "poi".
                    fetchPlaceDetailsFromServer(strSchemeValue,"poi");
                    MyApplication.sendActionEvent("DeepLink PoiDetails viewed", "DeepLink_Viewed");
                    break;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears every user activity above the root and every other Android activity before building
     * the multi-waypoint navigation. Unlike the other flows, it does so without asking the user.
     */
    private void processMultiPointTask(String routePoint)
    {
        ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
        MyActivityManager.getInstance().finishAllActivitiesExcept(ActivityMain.TAG);
        callFragmentNavigationForMultiWaypoint(routePoint);
    }
    /**
     * This clears the instance with all the associated objects
     */
    public static void removeAll()
    {
        // Resets the manager: the next getInstance creates a new instance with its own context,
        // and queued tasks are discarded.
        mInstance = null;
        clearQueue();
    }

    /**
     * This returns the Fragment Navigation of Lat Long & to that Lat long Place Name
     *
     * @param subStrScheme Passing sub string
     */
    private void showRoute(String subStrScheme)
    {
        // Parses ";"-separated points, each "lat,lng" with latitude first. Example:
        // "31.52,74.35;31.55,74.36" gives place1 at Y 31.52, X 74.35, named "31.52, 74.35", routed
        // to place2. Exactly three points build a route with a stop; any other count uses only the
        // first two, and a single point throws at Points[1], which is caught.
        try {
            if (mContext instanceof ActivityMain) {
                if (StringUtils.isValidString(subStrScheme)) {
                    String[] Points = subStrScheme.split(";");
                    if (Points.length == 3) {
                        String[] LatLng1 = Points[0].split(",");
                        String[] LatLng2 = Points[1].split(",");
                        String[] LatLng3 = Points[2].split(",");
                        Place place1 = new Place();
                        // Each generated place gets a fixed id by position: "-2" for the first,
                        // "-3" for the second and "-4" for the third.
                        place1.setId("-2");
                        place1.setName(getPlaceName(Points[0]));
                        place1.setY(Double.parseDouble(LatLng1[0]));
                        place1.setX(Double.parseDouble(LatLng1[1]));

                        Place place2 = new Place();
                        place2.setId("-3");
                        place2.setName(getPlaceName(Points[1]));
                        place2.setY(Double.parseDouble(LatLng2[0]));
                        place2.setX(Double.parseDouble(LatLng2[1]));

                        Place place3 = new Place();
                        place3.setId("-4");
                        place3.setName(getPlaceName(Points[2]));
                        place3.setY(Double.parseDouble(LatLng3[0]));
                        place3.setX(Double.parseDouble(LatLng3[1]));

                        // The add-stop flag is set only on the three-point branch, right before
                        // the navigation fragment is built.
                        AddStopHelper.setAddStops(true);
                        callFragmentNavigation(place1, place2, place3);
                    } else {
                        String[] LatLng1 = Points[0].split(",");
                        String[] LatLng2 = Points[1].split(",");
                        Place place1 = new Place();
                        place1.setId("-2");
                        place1.setName(getPlaceName(Points[0]));
                        place1.setY(Double.parseDouble(LatLng1[0]));
                        place1.setX(Double.parseDouble(LatLng1[1]));

                        Place place2 = new Place();
                        place2.setId("-3");
                        place2.setName(getPlaceName(Points[1]));
                        place2.setY(Double.parseDouble(LatLng2[0]));
                        place2.setX(Double.parseDouble(LatLng2[1]));
                        callFragmentNavigation(place1, place2);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Appends to the shared static queue with no duplicate check. Tasks come back out in insertion
     * order through pollTask.
     */
    public void enqueueTask(BaseUserActivity userActivityObj)
    {
        queueActivities.add(userActivityObj);
    }

    /**
     * This is DroppinPlaceAddress fetching  from server
     *
     * @param subStrScheme Passing Scheme
     */
    public void  fetchDroppinDetailsFromServer(String subStrScheme){
        // Expects "lat,lng" with latitude first. It builds a Location and asks the server for the
        // nearest place name. Bad input throws inside the try, and the link is dropped.
        try {

            if (mContext instanceof ActivityMain) {

                if (!StringUtils.isValidString(subStrScheme)) {
                    CommonUtilities.log_e(TAG, "::onDeepLinkLocation: subStrScheme is null");
                    return;
                }

                String[] latLongs = subStrScheme.split(",");
                Location myLocation = new Location("location");
                myLocation.setLatitude(Double.valueOf(latLongs[0]));
                myLocation.setLongitude(Double.valueOf(latLongs[1]));
                fetchSearchPlaceNameFromServer(myLocation);

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes a location and shows it as a dropped pin. A progress dialog stays up until
     * a callback dismisses it. Without a connection it returns before creating the dialog.
     */
    public void fetchSearchPlaceNameFromServer(final Location location) {

        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }
        // Formulate API url
        String url = URLManager.getInstance(mContext).getServiceUrlGetPlaceInfo() + "?lat=" + location.getLatitude() + "&lng=" + location.getLongitude() +
        "&access_token=" + AppPreferences.getInstance(mContext).getUserAccessToken();

        final MaterialDialog progressDialog = DialogUtils.createProgressDialog(mContext, null,
                mContext.getString(R.string.dialog_please_wait), true, true);

        // Create instance of tag
        final String tag_json_obj = "request_server_for_geocode_road_name";
        // Cancels any earlier queued request carrying this tag before the new one is sent.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(tag_json_obj);

        Map<String,String> params=new HashMap<String, String>();
        params.put("lat",String.valueOf(location.getLatitude()));
        params.put("lng",String.valueOf(location.getLongitude()));
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlGetPlaceInfo(Request.Method.POST, url,params,  30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Any request failure shows the service-down toast and closes the progress dialog.
                String  message= mContext.getString(R.string.str_service_down);
                CommonUtilities.toastShort(mContext, message);
                progressDialog.dismiss();

            }

            @Override
            public void onSuccess(String response) {
                try {


                    CommonUtilities.log_i(TAG +" - Fetched", response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only status "1" is treated as success. A missing field in "data" makes
                    // getString throw, and the catch shows the try-again toast instead.
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Place place = new Place();
                        place.setId(data.getString("id"));
                        place.setFKey(data.getString("fkey"));
                        place.setName(data.getString("name").trim());
                        place.setCityName(data.getString("city_name").trim());
                        place.setSubArea(data.getString("subarea").trim());
                        place.setArea(data.getString("area").trim());
                        place.setType(data.getString("type").trim());
                        place.setProvince(data.getString("province").trim());
                        // The server's place keeps its id and key, but its coordinates are
                        // replaced with the original location.
                        place.setX(location.getLongitude());
                        place.setY(location.getLatitude());

                        new Place();
                        place.setX(location.getLongitude());
                        place.setY(location.getLatitude());
                        // The name becomes the localized "near" text plus a space and the server
                        // name, and the type is overridden to a dropped pin.
                        place.setName(mContext.getResources().getString(R.string.str_near).concat(" ".concat(place.getName())));
                        place.setType("dropped_pin");
                        place.setFavoriteTypeTag("drop_pin");


                        UserMapSearchResultDetailActivity userMapSearchResultDetailActivity=new UserMapSearchResultDetailActivity();
                        userMapSearchResultDetailActivity.setPlace(place);
                        // The queued version starts with the bottom sheet hidden.
                        userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);

                        if (StringUtils.isValidString(place.getName()))
                            userMapSearchResultDetailActivity.setTitle(place.getName());
                        else
                            userMapSearchResultDetailActivity.setTitle(mContext.getString(R.string.shared_location));

                        FragmentMap f = (FragmentMap) ActivityMain.
                                getFragmentForTag(FragmentMap.TAG);

                        // With a ready map the pin is shown directly through FragmentMap. This
                        // path skips the cancel-activity confirmation used by the other detail
                        // flows.
                        if (f != null && f.isMapReady()) {
                            f.showDroppinFav_fromDeeplink(place);
                        }
                        else {
                            enqueueTask(userMapSearchResultDetailActivity);
                        }
                        progressDialog.dismiss();

                    } else {
                        // Non-success responses carry their message under "error", not "msg".
                        String jMsg = jsonObject.getString("error");

                        CommonUtilities.toastShort(mContext, jMsg);
                    }

                } catch (Exception ex)  {
                    ex.printStackTrace();
                    CommonUtilities.toastShort(mContext,mContext.getString(R.string.str_droppin_again));
                }

                // Reached on every success-callback outcome, including an error status and a parse
                // failure, so the dialog never stays open after a response.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Removes and returns the oldest deferred task, or null when the queue is empty.
     */
    public BaseUserActivity pollTask()
    {
        BaseUserActivity baseUserActivity = null;

        if(queueActivities.size() > 0){
            baseUserActivity = queueActivities.poll();
        }
        return baseUserActivity;
    }

    /**
     * Pushes a built navigation task onto the current navigator. If ActivityMain has no navigator,
     * the task is dropped.
     */
    public void pushRouteOverViewActivity(UserFragmentActivity userFragmentActivity)
    {
        UserActivityNavigator userActivityNavigator = ActivityMain.getUserActivityNavigator();

        if (userActivityNavigator != null) {
            userActivityNavigator.pushUserActivity(userFragmentActivity);
        }
    }
    /**
     * With isFromDeepLink false, the location is pushed directly. From a deep link it is pushed
     * only when a map fragment exists. A confirmation is required first if extra user activities,
     * street view mode, other Android activities or a showing alert dialog would be disturbed.
     */
    public void performLocationFlowTasks(boolean isFromDeepLink, UserMapLocationActivity userMapLocationActivity) {

        if (isFromDeepLink) {

            if (mContext instanceof ActivityMain) {
                final UserActivityNavigator userActivityNavigator = ActivityMain.getUserActivityNavigator();
                final MyFragmentNavigator myFragmentNavigator = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator();
                final FragmentMap fragmentMap = (FragmentMap) myFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

                if (fragmentMap != null) {
                    if (userActivityNavigator.getCount() > 1 ||
                            ActivityMain.getSwitchStreetView().isChecked() ||
                            MyActivityManager.getInstance().isActivitiesOtherThan(ActivityMain.TAG) ||
                            (((ActivityMain) mContext).getAlertDialog() != null && ((ActivityMain) mContext).getAlertDialog().isShowing())
                            )

                    {

                        fragmentMap.dialogCancelActivity(mContext.getString(R.string.dialog_want_to_cancel_activity_to_proceed),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {

                                                ((ActivityMain) mContext).dismissAlertDialog();
                                                //Clear all data available on UserActivityNavigator
                                                if (fragmentMap.getMapTurnByTurnNavigationManager() != null)
                                                    fragmentMap.getMapTurnByTurnNavigationManager().cancelGPSNavigationTasks();

                                                ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
                                                MyActivityManager.getInstance().finishAllActivitiesExcept(ActivityMain.TAG);

                                                // Pushed only after the stack has been cleared, so
                                                // the location becomes the sole activity above the
                                                // root.
                                                ActivityMain.getUserActivityNavigator().pushUserActivity(userMapLocationActivity);
                                                break;
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //Getting back to App
                                                broughtRecentActivityToFront();
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                }
                        );

                    } else
                        ActivityMain.getUserActivityNavigator().pushUserActivity(userMapLocationActivity);
                }

            }
        }
        else
        {
            if (mContext instanceof ActivityMain) {

                ActivityMain.getUserActivityNavigator().pushUserActivity(userMapLocationActivity);
            }
        }

    }

    /**
     * Same guard and confirmation as the location flow, except that the final step opens place
     * details through ActivityMain.onSearchResultDetailForMapView.
     */
    public void performSearchResultDetailsFlowTasks(boolean isFromDeepLink, UserMapSearchResultDetailActivity userMapSearchResultDetailActivity) {

        if (isFromDeepLink) {

            if (mContext instanceof ActivityMain) {
                final UserActivityNavigator userActivityNavigator = ActivityMain.getUserActivityNavigator();
                final MyFragmentNavigator myFragmentNavigator = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator();
                final FragmentMap fragmentMap = (FragmentMap) myFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

                if (fragmentMap != null) {
                    if (userActivityNavigator.getCount() > 1 ||
                            ActivityMain.getSwitchStreetView().isChecked() ||
                            MyActivityManager.getInstance().isActivitiesOtherThan(ActivityMain.TAG) ||
                            (((ActivityMain) mContext).getAlertDialog() != null && ((ActivityMain) mContext).getAlertDialog().isShowing())
                            )

                    {

                        fragmentMap.dialogCancelActivity(mContext.getString(R.string.dialog_want_to_cancel_activity_to_proceed),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {

                                                // If the top activity is route recording, confirming
                                                // stops the recording and opens the details. The
                                                // navigator, the other activities and the alert
                                                // dialog are left untouched in this case.
                                                if (ActivityMain.getUserActivityNavigator() != null &&
                                                        ActivityMain.getUserActivityNavigator().getLastUserActivity() != null &&
                                                        ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(UserRecordRouteActivity.class)) {
                                                    // Stop Route Recording
                                                    fragmentMap.stopRouteRecording();
                                                    ((ActivityMain) mContext).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);
                                                }
                                                else {
                                                    ((ActivityMain) mContext).dismissAlertDialog();
                                                    //Clear all data available on UserActivityNavigator
                                                    if (fragmentMap.getMapTurnByTurnNavigationManager() != null)
                                                        fragmentMap.getMapTurnByTurnNavigationManager().cancelGPSNavigationTasks();

                                                    ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
                                                    MyActivityManager.getInstance().finishAllActivitiesExcept(ActivityMain.TAG);
                                                    ((ActivityMain) mContext).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);
                                                }
                                                break;
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //Getting back to App
                                                broughtRecentActivityToFront();
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                }
                        );

                    } else
                        ((ActivityMain) mContext).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);
                }

            }
        }
        else
        {
            if (mContext instanceof ActivityMain) {

                ((ActivityMain) mContext).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);
            }
        }

    }

    /**
     * Same guard and confirmation pattern, except that the final step submits the query text as a
     * search through ActivityMain. A deep link with no map fragment does nothing.
     */
    public void performSearchResultsListFlowTasks(boolean isFromDeepLink, String strData) {


        if (isFromDeepLink) {

            if (mContext instanceof ActivityMain) {
                final UserActivityNavigator userActivityNavigator = ActivityMain.getUserActivityNavigator();
                final MyFragmentNavigator myFragmentNavigator = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator();
                final FragmentMap fragmentMap = (FragmentMap) myFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

                if (fragmentMap != null) {
                    if (userActivityNavigator.getCount() > 1 ||
                            ActivityMain.getSwitchStreetView().isChecked() ||
                            MyActivityManager.getInstance().isActivitiesOtherThan(ActivityMain.TAG) ||
                            (((ActivityMain) mContext).getAlertDialog() != null && ((ActivityMain) mContext).getAlertDialog().isShowing())
                    )

                    {
                        fragmentMap.dialogCancelActivity(mContext.getString(R.string.dialog_want_to_cancel_activity_to_proceed),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ((ActivityMain) mContext).dismissAlertDialog();
                                                //Clear all data available on UserActivityNavigator
                                                if (fragmentMap.getMapTurnByTurnNavigationManager() != null)
                                                    fragmentMap.getMapTurnByTurnNavigationManager().cancelGPSNavigationTasks();

                                                ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
                                                MyActivityManager.getInstance().finishAllActivitiesExcept(ActivityMain.TAG);

                                                //Search places when user search from Deeplink URL
                                                ((ActivityMain) mContext).searchQueryTextSubmitTasks(strData);
                                                break;
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //Getting back to App
                                                broughtRecentActivityToFront();
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                }
                        );

                    } else
                        ((ActivityMain) mContext).searchQueryTextSubmitTasks(strData);
                }
            }
        }
        else
        {
            if (mContext instanceof ActivityMain) {

                ((ActivityMain) mContext).searchQueryTextSubmitTasks(strData);
            }
        }

    }
}
