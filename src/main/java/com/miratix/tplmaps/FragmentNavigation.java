/*
 * Drives a route form shown over the map. It collects a start, an optional stop and a destination
 * in hmWayPoints, asks the routing service for routes, and hands the parsed routes to the host
 * through IMapNavigation.onMapRoutingOverview. onViewCreated fixes the order of setup: the map is
 * reset, views are bound (the from and to text views live in FragmentMap's layout), the arguments
 * set mBundleAction and seed way points, and loadDefaults adds the current location and may start
 * routing straight away. Later picks from favorites, recent destinations or
 * setNavigationFormWayPoint change one way point and route again through findRoutesButtonTask.
 * Start, stop and destination are also shared through the static AppConstants.mPlaceFrom, mPlaceTo
 * and mPlaceStop, which this fragment both reads and overwrites.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.RecyclerViewAdapterSearch;
import lordario.constants.AppConstants;
import lordario.constants.URLManager;
import lordario.helper.SearchHelper;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.ToolbarManager;
import lordario.modules.tplrouting.parsers.TPLRoutingResponseParser;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.security.SecurityConstants;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.ListUtils;
import lordario.utils.SearchUtils;
import lordario.utils.StringUtils;

/**
 * Implements AdapterView.OnItemClickListener so that a tapped row position selects the route at
 * that index of mListRoutes; see onItemClick.
 */
public class FragmentNavigation extends BaseFragment implements AdapterView.OnItemClickListener{
    public static final String TAG = FragmentNavigation.class.getSimpleName();

    /**
     * These keys index hmWayPoints. They are also passed as the key_action argument of
     * FragmentRouteSearch when the from or to field is tapped.
     */
    public static final String TAG_FROM_LOCATION_FIELD = "from_location_field";
    public static final String TAG_ADD_STOP_FIELD = "add_stop_field";
    public static final String TAG_TO_LOCATION_FIELD = "to_location_field";
    /**
     * Ids set on the places built for the device position and for the deep-link destination.
     * isSamePlaceItemsInList compares places by id alone.
     */
    public static final String ID_CURRENT_LOCATION = "-4";
    public static final String ID_DEST_LOCATION = "-5";

    /**
     * Request tags cancelled in onDestroyView. The routing tag is also cancelled before each new
     * routing request is queued.
     */
    private static final String SERVICE_REQ_TAG_NAVIGATION_SEARCH = "request_server_for_navigation_search_results";
    private static final String SERVICE_REQ_TAG_ROUTING_ESRI = "request_server_for_routing";

    /**
     * Holds way points keyed by the three TAG_*_FIELD names, one map for each FragmentNavigation.
     * init() swaps in a new empty map each time a view is created.
     */
    private HashMap<String, Place> hmWayPoints = new HashMap<String, Place>();
    /**
     * Labels set by populateList: index 0 marks the quicker of the first two routes and index 1
     * marks the shorter one.
     */
    private static final String[] arrImpedenceAttrNames = new String[]
            {"Minutes", "Length"};
    private static final String SERVICE_URL_SEARCH = null;
    /**
     * Static, so one URL string is shared by every instance. Each routing call rewrites it just
     * before queuing its request and passes that same value to NetworkCallsHandler.
     */
    private static String SERVICE_URL_ROUTE_ESRI = "";

    /**
     * Root view kept from onViewCreated so that onConfigurationChanged can run initViews on it
     * again.
     */
    private View container;
    /**
     * Inflater and parent kept from onCreateView because getEmptyStateView inflates the
     * empty-state layout later, outside that callback.
     */
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mView;
    private ImageView iv_switch_location;
    private ImageView iv_from;
    private ImageView iv_to;
    private ImageView iv_back;
    private ImageView iv_addStop;
    private LinearLayout ll_quick_home;
    private LinearLayout ll_quick_office;
    private LinearLayout ll_nav;

    /**
     * Host callback taken from the context in onAttach and cleared in onDetach. Both routing
     * responses and route selection hand their UserMapRoutingOverviewActivity to it.
     */
    private IMapNavigation iMapNavigation;
    public FragmentMap fragmentMap;

    /**
     * Records which icon pair the swap button shows; each tap flips it.
     */
    public boolean isNormalLocation = true;
    /**
     * Last texts written to the to, from and stop fields. initViews puts the to and from texts
     * back when it runs again after a configuration change.
     */
    private String totext = null;
    private String fromtext = null;
    private String addStopText = null;

    public long lastInsrtdRecentDestRowId = -1;

    private TextView tvFromText;
    private TextView tvToText;
    public LinearLayout LL_destination;
    public LinearLayout LL_stop;
    public LinearLayout LL_Withstop;
    public LinearLayout LL_WithOutstop;
    private TextView tvAddStop;
    private LinearLayout LL_top;

    private LinearLayout cvUserPlaces;
    private RecyclerView rvRecentDestinations;
    private RelativeLayout rlEmptyState;
    private boolean isEmptyStateVisible = false;
    private LinearLayout llFavoriteItemHome;
    private LinearLayout llFavoriteItemOffice;
    private TextView tvHomeDesc;
    private TextView tvOfficeDesc;
    private ImageView ivHomeOverflowMenu;
    private ImageView ivOfficeOverflowMenu;
    private View separatorHomeWork;

    /**
     * The key_action argument read in getBundle. It stays null when the arguments lack that key,
     * and every auto-routing branch in loadDefaults then does nothing.
     */
    private String mBundleAction;

    /**
     * Routes from the latest response. findRoutesButtonTask clears it before a request, both
     * response handlers append to it, and populateList replaces it.
     */
    private ArrayList<TPLRoute> mListRoutes = new ArrayList<TPLRoute>();
    /**
     * Every place that ends loading checks this for a showing dialog, then dismisses it and sets
     * it to null.
     */
    private MaterialDialog mProgressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // onCreateView is the only callback given the inflater and parent, so they are stored for
        // the empty-state view built later.
        mInflater = inflater;
        mContainer = container;

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_navigation, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view;
        AppConstants.SUB_CAT_NAME="";
        hideKeyboardAndClearFocus();

        // Order matters here. init must reset the map before getBundle fills it. initViews must
        // bind the text views before getBundle and loadDefaults write to them. getBundle must set
        // mBundleAction before loadDefaults branches on it.
        init();
        initViews(view);
        getBundle();
        loadDefaults();
        loadRecentAndFavoritesList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is reported each time the fragment resumes, not only on first creation.
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG + ": Route Form");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Favorites and recent destinations are read from the database again each time the
        // fragment becomes visible. Hiding the fragment does nothing.
        if(!hidden) {
            loadRecentAndFavoritesList();
        }
    }

    private void init() {

        // A fresh map is created rather than the old one cleared, so way points from an earlier
        // view are dropped before the arguments and the location are applied.
        hmWayPoints = new HashMap<String, Place>();
    }

    private void initViews(View view) {

        // FragmentMap must already be registered under its tag, because its fields are written
        // straight away. Its route navigation bar is made visible for as long as this form is in
        // use.
        fragmentMap =(FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        fragmentMap.comefromanotherfragment = true;
        LL_destination= (LinearLayout) view.findViewById(R.id.LL_destination);
        LL_stop = (LinearLayout) view.findViewById(R.id.LL_stops);
        LL_Withstop= (LinearLayout) view.findViewById(R.id.LL_withStop);
        LL_WithOutstop = (LinearLayout) view.findViewById(R.id.LL_withOutStop);

        cvUserPlaces = (LinearLayout) view.findViewById(R.id.inc_home_office_fav_locations);
        rvRecentDestinations = (RecyclerView) view.findViewById(R.id.rv_recent_destinations);
        rvRecentDestinations.setLayoutManager(new LinearLayoutManager(requireContext()));
        rlEmptyState = (RelativeLayout) view.findViewById(R.id.rl_empty_state);
        llFavoriteItemHome = (LinearLayout) view.findViewById(R.id.ll_favorite_item_home);
        llFavoriteItemOffice = (LinearLayout) view.findViewById(R.id.ll_favorite_item_office);

        iv_switch_location = (ImageView) view.findViewById(R.id.iv_switch_location);

        iv_from = (ImageView) view.findViewById(R.id.iv_from);
        iv_to = (ImageView) view.findViewById(R.id.iv_to);
        iv_back = (ImageView) view.findViewById(R.id.iv_back_mapOverview);
        iv_addStop =(ImageView) view.findViewById(R.id.iv_addStop);
        ll_nav = (LinearLayout) view.findViewById(R.id.ll_nav);
        LL_top = (LinearLayout) view.findViewById(R.id.LL_top);
        ll_quick_home =(LinearLayout) view.findViewById(R.id.ll_quick_home);
        ll_quick_office =(LinearLayout) view.findViewById(R.id.ll_quick_office);
        fragmentMap.ll_route_nav.setVisibility(View.VISIBLE);
        // Attaching a click listener makes a view clickable, so taps on these panels are consumed
        // and do not fall through to the views beneath them.
        ll_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        LL_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        try {

            // The from and to text views belong to FragmentMap's view, not to this layout. If the
            // map view lookup fails, the exception is swallowed and the fields keep their previous
            // values.
            View mapView = fragmentMap.getView();
            tvFromText = mapView.findViewById(R.id.tv_fromTextNew);
            tvToText = mapView.findViewById(R.id.tv_toTextNew);
            tvAddStop = view.findViewById(R.id.tv_textStop);
        } catch (Exception ex) {

        }

        tvHomeDesc = view.findViewById(R.id.tv_home_desc);
        tvOfficeDesc = view.findViewById(R.id.tv_office_desc);
        ivHomeOverflowMenu = view.findViewById(R.id.iv_home_overflow_menu);
        ivOfficeOverflowMenu = view.findViewById(R.id.iv_office_overflow_menu);

        // Restores texts kept from a previous binding, for example when onConfigurationChanged
        // calls initViews again.
        if(totext!=null){

            tvToText.setText(totext);
        }

        if(fromtext!=null){

            tvFromText.setText(fromtext);
        }

        // Opens the place search for the destination field. The field tag goes in key_action so
        // that the search knows which field it serves.
        tvToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentRouteSearch fragmentRouteSearch = new FragmentRouteSearch();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", TAG_TO_LOCATION_FIELD);
                fragmentRouteSearch.setArguments(bundle);

                ActivityMain.addUserFragmentActivity(fragmentRouteSearch, FragmentRouteSearch.class.getSimpleName());
            }
        });

        // The from field opens the same search with TAG_FROM_LOCATION_FIELD. It also sets the
        // toolbar to the route-results state before the fragment is added.
        tvFromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentRouteSearch fragmentRouteSearch = new FragmentRouteSearch();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", TAG_FROM_LOCATION_FIELD);
                fragmentRouteSearch.setArguments(bundle);
                fragmentRouteSearch.setAndUpdateToolbar(getActivity(),
                        new ToolbarProperties().setDrawerIcon(false).setToolbarTitle("")
                                .setToolbarState(ToolbarManager.ToolBarMapState.NAVIGATION_SEARCH_ROUTE_RESULTS),
                        ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
                ActivityMain.addUserFragmentActivity(fragmentRouteSearch, FragmentRouteSearch.class.getSimpleName());

            }
        });

        iv_switch_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the two texts and icons trade places; the hmWayPoints entries stay under
                // their original keys. Example: from "Current Location" and to "Home" become from
                // "Home" and to "Current Location", and isNormalLocation turns false. A second tap
                // swaps the texts back and restores the first icon pair.
                if(isNormalLocation){

                    isNormalLocation =false;
                    String s1 = tvToText.getText().toString();
                    String s2 = tvFromText.getText().toString();

                    iv_from.setImageResource(R.drawable.ic_destination_);
                    iv_to.setImageResource(R.drawable.ic_frame__10_);

                    tvFromText.setText(s1);
                    tvToText.setText(s2);
                }
                else{

                    isNormalLocation =true;
                    String s1 = tvToText.getText().toString();
                    String s2 = tvFromText.getText().toString();

                    iv_from.setImageResource(R.drawable.ic_frame__10_);
                    iv_to.setImageResource(R.drawable.ic_destination_);

                    tvFromText.setText(s1);
                    tvToText.setText(s2);

                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Reveals the stop row in place of the layout without a stop. No way point is stored until
        // a place is actually set for TAG_ADD_STOP_FIELD.
        iv_addStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LL_Withstop.setVisibility(View.VISIBLE);
                LL_WithOutstop.setVisibility(View.GONE);
                LL_stop.setVisibility(View.VISIBLE);
            }
        });

        ll_quick_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Favorites need a signed-in user; otherwise only the sign-in dialog is shown.
                if(AppPreferences.getInstance(getActivity()).isUserLoggedIn()){
                    Place place = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getActivity().getString(R.string.tag_favorite_home));

                    // A saved home place opens a new FragmentNavigation with the search-list-item
                    // action and the place as destination. Its getBundle and loadDefaults then
                    // fill the form and start routing.
                    if(place != null){
                        FragmentNavigation fragmentNavigation = new FragmentNavigation();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_action", "action_navigation_from_search_list_item");
                        bundle.putParcelable("key_navigation_to_object", place);
                        fragmentNavigation.setArguments(bundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                    }
                    else{

                        // The prompt and the user-places screen are skipped when that screen is
                        // already the last user activity, so it is not added twice.
                        if(!ActivityMain.mUserActivityNavigator.getLastUserActivity().equals(FragmentUserPlaces.class.getSimpleName())){

                            Toast.makeText(getActivity(),"Add Home location first", Toast.LENGTH_SHORT).show();

                            FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
                            Bundle bundlee = new Bundle();

                            bundlee.putString("key_action", "action_favorite_places");
                            fragmentUserPlaces.setArguments(bundlee);
                            ActivityMain.addUserFragmentActivity(fragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());
                        }
                    }
                }
                else{
                    DialogUtils.showSignInDialog(getActivity());
                }

            }
        });

        // Same flow as the home shortcut, using the office favorite tag and the office prompt
        // text.
        ll_quick_office.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
                    Place place = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getActivity().getString(R.string.tag_favorite_office));

                    if(place != null){

                        FragmentNavigation fragmentNavigation = new FragmentNavigation();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_action", "action_navigation_from_search_list_item");
                        bundle.putParcelable("key_navigation_to_object", place);
                        fragmentNavigation.setArguments(bundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                    }
                    else{

                        if(!ActivityMain.mUserActivityNavigator.getLastUserActivity().equals(FragmentUserPlaces.class.getSimpleName())){

                            Toast.makeText(getActivity(),"Add Office location first", Toast.LENGTH_SHORT).show();

                            FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
                            Bundle bundlee = new Bundle();

                            bundlee.putString("key_action", "action_favorite_places");
                            fragmentUserPlaces.setArguments(bundlee);
                            ActivityMain.addUserFragmentActivity(fragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());
                        }
                    }
                }
                else{
                    DialogUtils.showSignInDialog(getActivity());
                }

            }
        });
    }

    /**
     * Reads key_action and, for the actions that name a destination, fills hmWayPoints and the
     * field texts from the parcelled places and the shared AppConstants places. For
     * action_navigation_default it clears the map and takes the routes already held by the host
     * activity.
     */
    private void getBundle() {

        try {
            // Missing arguments make the calls below throw; the catch at the end only logs, and
            // mBundleAction stays null.
            Bundle bundle = getArguments();

            if (bundle.containsKey("key_action")) {
                mBundleAction = bundle.getString("key_action");
            } else {
                CommonUtilities.log_e(TAG, "Please specify required arguments with the fragment");
            }

            if (mBundleAction != null) {
                if (mBundleAction.equals("action_navigation_from_poi_details") ||
                        mBundleAction.equals("action_navigation_from_map_marker") ||
                        mBundleAction.equals("action_navigation_from_deep_link") ||
                        mBundleAction.equals("action_navigation_from_search_list_item")) {

                        // The static mPlaceTo and mPlaceStop are overwritten from the arguments. A
                        // stop left over from an earlier form becomes null when the arguments
                        // carry none, because getParcelable returns null for an absent key.
                        AppConstants.mPlaceTo = bundle.getParcelable("key_navigation_to_object");
                        AppConstants.mPlaceStop =  bundle.getParcelable("key_navigation_add_stop_object");

                        // A null destination is still stored as an entry and counts toward the map
                        // size. findRoutesButtonTask therefore checks the from and to values for
                        // null, not just the size.
                        hmWayPoints.put(TAG_TO_LOCATION_FIELD, AppConstants.mPlaceTo);// Final Destination
                        if(AppConstants.mPlaceStop != null)
                            hmWayPoints.put(TAG_ADD_STOP_FIELD, AppConstants.mPlaceStop);// Add Stop

                        if(AppConstants.mPlaceTo != null) {
                            totext= StringUtils.concatenateStrings(AppConstants.mPlaceTo.getName(), AppConstants.mPlaceTo.getAddress());
                            tvToText.setText(totext);
                        }

                        // A start held in AppConstants.mPlaceFrom, for example from an earlier
                        // setNavigationFormWayPoint, is reused here as the start of this form.
                        if(AppConstants.mPlaceFrom != null) {
                            hmWayPoints.put(TAG_FROM_LOCATION_FIELD, AppConstants.mPlaceFrom);
                            fromtext = StringUtils.concatenateStrings(AppConstants.mPlaceFrom.getName(), AppConstants.mPlaceFrom.getAddress());
                            tvFromText.setText(fromtext);
                        }

                        if (AppConstants.mPlaceStop != null) {
                            hmWayPoints.put(TAG_ADD_STOP_FIELD, AppConstants.mPlaceStop);
                            addStopText= StringUtils.concatenateStrings(AppConstants.mPlaceStop.getName(), AppConstants.mPlaceStop.getAddress());
                            tvAddStop.setText(addStopText);
                        }

                }

                // The routes come from the host's routing overview and are ranked and trimmed by
                // populateList; no new request is made.
                if (mBundleAction.equals("action_navigation_default")) {

                    hmWayPoints.clear();

                    if(getParentActivity() != null) {
                        populateList(getParentActivity().mUserMapRoutingOverviewActivity.getListRoutes());
                    }
                }
            }
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "Some error in passing values (bundle) to the fragment");
        }
    }

    private void loadDefaults() {
        // Runs first. For the waypoint deep link it parses the link, starts its own request and
        // seeds from and to before the location handling below.
        startMultiWayPointProcess();
        if (LocationService.mLocation != null) {
            try {
                // Both branches store the same start. getCurrentLocationPlaceObject returns
                // AppConstants.mPlaceFrom when one is already set, so a start chosen earlier is
                // kept and only its name is shown.
                if (mBundleAction != null &&
                        !mBundleAction.equals("action_navigation_default") &&
                        !mBundleAction.equals("action_navigation_from_deep_link") &&
                        !mBundleAction.equals("action_navigation_from_deep_link_waypoint")) {

                    Place placeFrom = getCurrentLocationPlaceObject(LocationService.mLocation);
                    hmWayPoints.put(TAG_FROM_LOCATION_FIELD, placeFrom);
                    fromtext = placeFrom.getName();
                    tvFromText.setText(fromtext);
                } else {

                    Place placeFrom = getCurrentLocationPlaceObject(LocationService.mLocation);
                    hmWayPoints.put(TAG_FROM_LOCATION_FIELD, placeFrom);
                    fromtext = placeFrom.getName();
                    tvFromText.setText(fromtext);
                }
            } catch (Exception ex) {
            }

            // With a known device location, these four actions route at once, provided a
            // connection is available.
            if (mBundleAction != null &&
                    (mBundleAction.equals("action_navigation_from_poi_details") ||
                            mBundleAction.equals("action_navigation_from_map_marker") ||
                            mBundleAction.equals("action_navigation_from_deep_link") ||
                            mBundleAction.equals("action_navigation_from_search_list_item"))) {

                if(ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)){
                    findRoutesButtonTask();
                }

            }
        }
        else {
            // Without a device location, a plain deep link still routes, using whatever start
            // getBundle took from AppConstants.mPlaceFrom.
            if (mBundleAction != null &&
                    mBundleAction.equals("action_navigation_from_deep_link")) {

                if(ConnectionUtils.isInternetConnectionAvailable(requireContext(), true))
                     findRoutesButtonTask();

            } else if (mBundleAction != null && !mBundleAction.equals("action_navigation_default")) {
                CommonUtilities.toastLong(requireContext(), "Unable to get your location from GPS");
                tvFromText.setText("");
            }
        }
    }

    /**
     * Handles only action_navigation_from_deep_link_waypoint. The link holds coordinates, then
     * "&address=", then addresses. Example: "31.5,74.3;31.6,74.4;31.7,74.5&address=A;B" gives
     * three places with latitude in Y and longitude in X. Place 0 gets no address, place 1 gets
     * "A" and place 2 gets "B". Place 0 becomes the current location and place 2 is named after
     * its address "B".
     */
    private void startMultiWayPointProcess() {

        if (mBundleAction != null &&
                !mBundleAction.equals("action_navigation_default") &&
                mBundleAction.equals("action_navigation_from_deep_link_waypoint")) {
            try {

                Bundle bundle = getArguments();
                String deepLinkUrl = bundle.getString("key_navigation_points_object");
                ArrayList<Place> listWayPoints = new ArrayList<Place>();

                String[] deepLinkParts = deepLinkUrl.split("&address=");
                String[] waypointAddressList = deepLinkParts[1].split(";");
                String[] waypointCoordinatesList = deepLinkParts[0].split(";");

                int counter = 0;
                for (String waypointCoordinates : waypointCoordinatesList) {
                    String[] eachLocationLatLong = waypointCoordinates.split(",");
                    Place place = new Place();
                    place.setY(Double.parseDouble(eachLocationLatLong[0]));
                    place.setX(Double.parseDouble(eachLocationLatLong[1]));
                    // Address i-1 belongs to coordinate i, because the first coordinate is the
                    // current position and has no address. Coordinates beyond the address count
                    // keep a null address.
                    if (counter != 0 && counter <= waypointAddressList.length) {
                        place.setAddress(waypointAddressList[counter - 1]);
                    }

                    listWayPoints.add(place);
                    counter++;
                }

                listWayPoints.get(0).setName(getString(R.string.current_location));
                listWayPoints.get(0).setId(ID_CURRENT_LOCATION);
                listWayPoints.get(listWayPoints.size() - 1).setName(listWayPoints.get(listWayPoints.size() - 1).getAddress());
                listWayPoints.get(listWayPoints.size() - 1).setId(ID_DEST_LOCATION);
                // The request is started with the raw coordinate text before from and to are put
                // into hmWayPoints. The response handler reads the destination from the map for
                // the recent-destinations entry.
                fetchMultiWaypointsRoute(deepLinkParts[0], listWayPoints);

                Location currentLoc = new Location("");
                currentLoc.setLatitude(listWayPoints.get(0).getY());
                currentLoc.setLongitude(listWayPoints.get(0).getX());
                // When AppConstants.mPlaceFrom is already set, that shared place is returned and
                // renamed here, and the first link coordinate is not used.
                Place placeFrom = getCurrentLocationPlaceObject(currentLoc);
                placeFrom.setName(getString(R.string.current_location));

                Location destLoc = new Location("");
                destLoc.setLatitude(listWayPoints.get(listWayPoints.size() - 1).getY());
                destLoc.setLongitude(listWayPoints.get(listWayPoints.size() - 1).getX());
                Place placeDestination = getDestinationLocationPlaceObject(destLoc);

                // Only the start and the final point go into hmWayPoints; intermediate link points
                // exist only in listWayPoints.
                hmWayPoints.put(TAG_FROM_LOCATION_FIELD, placeFrom);
                hmWayPoints.put(TAG_TO_LOCATION_FIELD, placeDestination);

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Three cases. When a location is given and no shared start exists, a new current-location
     * place is built, cached in AppConstants.mPlaceFrom and returned. When a location is given and
     * a shared start exists, that cached place is returned unchanged, whatever its coordinates.
     * When the location is null, the result is null.
     */
    private Place getCurrentLocationPlaceObject(Location location) {
        Place placeFrom = null;
        if (location != null && AppConstants.mPlaceFrom == null) {
            placeFrom = new Place();
            placeFrom.setName(getString(R.string.current_location));
            placeFrom.setDataType("nav_sug_type_current_location");
            placeFrom.setX(location.getLongitude());
            placeFrom.setY(location.getLatitude());
            placeFrom.setId(ID_CURRENT_LOCATION);

            AppConstants.mPlaceFrom = placeFrom;
        } else if (location != null && AppConstants.mPlaceFrom != null) {
            return AppConstants.mPlaceFrom;
        }
        return placeFrom;
    }

    /**
     * Builds a new destination place on each call, without caching, and returns null for a null
     * location.
     */
    private Place getDestinationLocationPlaceObject(Location location) {
        Place placeFrom = null;
        if (location != null) {
            placeFrom = new Place();
            placeFrom.setName(getString(R.string.final_destination));
            placeFrom.setDataType("nav_sug_type_destination_location");
            placeFrom.setX(location.getLongitude());
            placeFrom.setY(location.getLatitude());
            placeFrom.setId(ID_DEST_LOCATION);

        }
        return placeFrom;
    }

    /**
     * Clears the old routes and, when both a start and a destination are set, requests routes for
     * start, optional stop and destination in that order. Any exception is swallowed.
     */
    private void findRoutesButtonTask() {
        try {
            mListRoutes.clear();
            if (hmWayPoints.size() > 1) {
                ArrayList<Place> listWayPoints = new ArrayList<Place>();
                if (hmWayPoints.get(TAG_FROM_LOCATION_FIELD) != null && hmWayPoints.get(TAG_TO_LOCATION_FIELD) != null) {
                    // A start labelled as the current location is resolved again. That returns the
                    // cached AppConstants.mPlaceFrom when one is set. Without a device location the
                    // start already held is kept.
                    if (tvFromText.getText().toString().equalsIgnoreCase(getString(R.string.current_location))) {
                        Place placeFrom = getCurrentLocationPlaceObject(LocationService.mLocation);
                        if (placeFrom != null) {
                            hmWayPoints.put(TAG_FROM_LOCATION_FIELD, placeFrom);
                            fromtext = placeFrom.getName();
                        }
                    }

                    // Request order is start, then stop when present, then destination; the parser
                    // receives this same list.
                    listWayPoints.add(hmWayPoints.get(TAG_FROM_LOCATION_FIELD));

                    if (hmWayPoints.get(TAG_ADD_STOP_FIELD) != null)
                        listWayPoints.add(hmWayPoints.get(TAG_ADD_STOP_FIELD));
                    listWayPoints.add(hmWayPoints.get(TAG_TO_LOCATION_FIELD));

                    fetchRoutesFromServer(listWayPoints);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when any two different positions hold places with equal ids. Example: ids "-4",
     * "12", "-4" give true at i=0, j=2. Each place must have a non-null id, since equals is called
     * on it.
     */
    private boolean isSamePlaceItemsInList(ArrayList<Place> listWayPoints) {
        String id;
        boolean isSamePlaceItemsInList = false;
        for (int i = 0; i < listWayPoints.size(); i++) {
            id = listWayPoints.get(i).getId();
            for (int j = 0; j < listWayPoints.size(); j++) {
                String idTemp = listWayPoints.get(j).getId();
                if (j != i && id.equals(idTemp)) {
                    isSamePlaceItemsInList = true;
                    break;
                }
            }
        }
        return isSamePlaceItemsInList;
    }

    /**
     * Shows the route-failure message with a single OK button wired to Dialog_OnClick.
     */
    private void showErrorDialogForRouteFailure(String msg) {
        DialogUtils.createAlertDialog(getActivity(), 0, "", msg, false, true,
                new String[]{requireContext().getString(R.string.ok)}, new Dialog_OnClick());
    }

    /**
     * @param listWayPoints - list with at least two locations, from location and to location
     */
    private void fetchRoutesFromServer(ArrayList<Place> listWayPoints) {

        // The map's bottom view is hidden before the connectivity check, so it stays hidden even
        // when the method returns early offline.
        fragmentMap.layout_bottom_view_.setVisibility(View.GONE);
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            return;
        }
        showLoadingView(true, "");

        Location location;
        if (listWayPoints.size() > 1) {
            // Builds "lat,lng" pairs joined by ";" with no trailing separator. Example: start
            // (31.5, 74.3) and destination (31.6, 74.4) give "31.5,74.3;31.6,74.4".
            StringBuilder wayPoints = new StringBuilder();
            for (int i = 0; i < listWayPoints.size(); i++) {
                location = new Location("Way Point");
                location.setLatitude(listWayPoints.get(i).getY());
                location.setLongitude(listWayPoints.get(i).getX());
                if (i < (listWayPoints.size() - 1)) {
                    wayPoints.append(location.getLatitude());
                    wayPoints.append(",");
                    wayPoints.append(location.getLongitude());
                    wayPoints.append(";");
                } else {
                    wayPoints.append(location.getLatitude());
                    wayPoints.append(",");
                    wayPoints.append(location.getLongitude());
                }
            }

            try {
                // If URL building throws, the exception is only printed, and the request below
                // uses the URL left in the static field from the previous call.
                SERVICE_URL_ROUTE_ESRI = getRoutingServiceURL(wayPoints.toString(), false, 0f, "");
                CommonUtilities.log_i(TAG, "fetchRoutesFromServer() URL: " + SERVICE_URL_ROUTE_ESRI);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Pending requests with the routing tag are cancelled so that an older response cannot
            // arrive after the new request is queued.
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ROUTING_ESRI);
            NetworkCallsHandler.getInstance(requireContext()).getESRIRoutingServiceURL(Request.Method.GET,
                    SERVICE_URL_ROUTE_ESRI, 30000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onError(Exception ex) {

                            // On a network error the loading indicators are cleared and no routes
                            // are added.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            showLoadingView(false, "");
                            ex.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String response) {

                            CommonUtilities.log_i(TAG, "fetchRoutesFromServer() Response: " + response);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // A response object with an "error" key counts as a failed route
                                // and shows the failure dialog. The code after this still runs,
                                // but mListRoutes stays empty.
                                if (jsonResponse.has("error")) {
                                    showErrorDialogForRouteFailure(getString(R.string.str_unable_to_find_route_for_destination));

                                } else {

                                    // Each entry of the "p" array is parsed into one TPLRoute, and
                                    // null results are skipped. A response without "p" throws
                                    // JSONException, which is caught below, so no routes are
                                    // added.
                                    JSONArray jsonRoutePaths = jsonResponse.getJSONArray("p");
                                    if (jsonRoutePaths != null &&
                                            jsonRoutePaths.length() > 0) {
                                        JSONObject jsonRoutePathWay;
                                        TPLRoute tempRouteObject;
                                        for (int i = 0; i < jsonRoutePaths.length(); i++) {
                                            jsonRoutePathWay = jsonRoutePaths.getJSONObject(i);
                                            TPLRoutingResponseParser parser = new TPLRoutingResponseParser(getActivity(), listWayPoints);
                                            tempRouteObject = parser.getRoute(jsonRoutePathWay);
                                            if (tempRouteObject != null) {
                                                mListRoutes.add(tempRouteObject);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            // The way points handed over are read again from hmWayPoints in start,
                            // stop, destination order, and the first route is preselected.
                            if (mListRoutes.size() > 0) {
                                ArrayList<Place> listWayPoints = new ArrayList<Place>();
                                if (hmWayPoints.get(TAG_FROM_LOCATION_FIELD) != null) {
                                    listWayPoints.add(hmWayPoints.get(TAG_FROM_LOCATION_FIELD));
                                }
                                if (hmWayPoints.get(TAG_ADD_STOP_FIELD) != null) {
                                    listWayPoints.add(hmWayPoints.get(TAG_ADD_STOP_FIELD));
                                }
                                if (hmWayPoints.get(TAG_TO_LOCATION_FIELD) != null) {
                                    listWayPoints.add(hmWayPoints.get(TAG_TO_LOCATION_FIELD));
                                }
                                UserMapRoutingOverviewActivity userMapRoutingOverviewActivity = new UserMapRoutingOverviewActivity();
                                userMapRoutingOverviewActivity.setListRoutes(mListRoutes);
                                userMapRoutingOverviewActivity.setSelectedRouteIndex(0);
                                userMapRoutingOverviewActivity.setListWayPointPlaces(listWayPoints);
                                iMapNavigation.onMapRoutingOverview(userMapRoutingOverviewActivity);
                            }

                            try {
                                if (hmWayPoints != null && !hmWayPoints.isEmpty()) {
                                    Place placeTo = hmWayPoints.get(TAG_TO_LOCATION_FIELD);
                                }
                            } catch (Exception ex) {

                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                showLoadingView(false, "");
                            }


                            // Loading is hidden at the end of every success callback, including
                            // the error-key case.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            showLoadingView(false, "");
                        }
                    });
        }
    }

    /**
     * Same request flow as fetchRoutesFromServer, but it takes the deep-link coordinate text as
     * given, uses requireContext for the parser and does not clear mListRoutes first.
     */
    private void fetchMultiWaypointsRoute(String finalWaypoints, ArrayList<Place> listWayPoints) {

        fragmentMap.layout_bottom_view_.setVisibility(View.GONE);
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            return;
        }
        showLoadingView(true, "");

        try {
            SERVICE_URL_ROUTE_ESRI = getRoutingServiceURLForMultiWayPoints(finalWaypoints, false, 0f, "");
            CommonUtilities.log_i(TAG, "fetchRoutesFromServer() URL: " + SERVICE_URL_ROUTE_ESRI);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ROUTING_ESRI);
        NetworkCallsHandler.getInstance(requireContext()).getESRIRoutingServiceURL(Request.Method.GET,
                SERVICE_URL_ROUTE_ESRI, 30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onError(Exception ex) {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        showLoadingView(false, "");
                        ex.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {

                        CommonUtilities.log_i(TAG, "fetchRoutesFromServer() Response: " + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("error")) {
                                showErrorDialogForRouteFailure(getString(R.string.str_unable_to_find_route_for_destination));
                            } else {

                                JSONArray jsonRoutePaths = jsonResponse.getJSONArray("p");
                                if (jsonRoutePaths != null &&
                                        jsonRoutePaths.length() > 0) {
                                    JSONObject jsonRoutePathWay;
                                    TPLRoute tempRouteObject;
                                    for (int i = 0; i < jsonRoutePaths.length(); i++) {
                                        jsonRoutePathWay = jsonRoutePaths.getJSONObject(i);
                                        TPLRoutingResponseParser parser = new TPLRoutingResponseParser(requireContext(), listWayPoints);
                                        tempRouteObject = parser.getRoute(jsonRoutePathWay);
                                        if (tempRouteObject != null) {
                                            mListRoutes.add(tempRouteObject);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            // On a parse failure the loading indicators are cleared here as well
                            // as at the end of the callback.
                            ex.printStackTrace();

                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            showLoadingView(false, "");
                        }

                        if (mListRoutes.size() > 0) {

                            // Renames the first way point of the first route, which comes from the
                            // first link coordinate.
                            mListRoutes.get(0).getListWayPoints().get(0).setName("Current Location");

                            UserMapRoutingOverviewActivity userMapRoutingOverviewActivity = new UserMapRoutingOverviewActivity();
                            userMapRoutingOverviewActivity.setListRoutes(mListRoutes);
                            userMapRoutingOverviewActivity.setSelectedRouteIndex(0);
                            userMapRoutingOverviewActivity.setListWayPointPlaces(listWayPoints);

                            iMapNavigation.onMapRoutingOverview(userMapRoutingOverviewActivity);
                        }

                        // The destination is saved as a recent destination with the current
                        // timestamp, unless SearchUtils.isW3WSearch returns true for its name.
                        if (hmWayPoints != null && !hmWayPoints.isEmpty()) {
                            Place placeTo = hmWayPoints.get(TAG_TO_LOCATION_FIELD);
                            if (placeTo != null) {
                                if (!SearchUtils.isW3WSearch(placeTo.getName(), requireContext())) {
                                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdateRecentDestinationByConstraints(placeTo, DateTimeUtils.getCurrentTimeStamp());
                                }
                            }
                        }


                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        showLoadingView(false, "");
                    }
                });

    }

    /**
     * @param coordinates - way point coordinates delimited by semicolons, with latitudes longitude
     *                    of two or more locations separated by comma
     * @param reroute     - rerouting for recalculated route
     * @param heading     - not used, the request always sends a heading of 90
     * @param routeType   - route type passed to the service
     * @return service url to request the routes
     */
    public String getRoutingServiceURL(String coordinates, boolean reroute, float heading, String routeType) {

        try {
            // URL encoding turns "," into %2C and ";" into %3B. Example: "31.5,74.3;31.6,74.4"
            // becomes "31.5%2C74.3%3B31.6%2C74.4". If encoding fails, the raw text is appended.
            coordinates = URLEncoder.encode(coordinates, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The encoded coordinates follow the base route URL directly, followed by the reroute flag
        // as "true" or "false", the route type, the fixed heading and algorithm values, and the
        // API key.
        return URLManager.getInstance(requireContext()).getServiceURLRoute() + coordinates +
                "&reroute=" + reroute
                + "&routetype=" + routeType + "&heading=90&algorithm=djkstra&apiKey=" + SecurityConstants.getLBSApiKey(requireContext());
    }

    /**
     * @param coordinates - way point coordinates delimited by semicolons, with latitudes longitude
     *                    of two or more locations separated by comma
     * @param reroute     - rerouting for recalculated route
     * @param heading     - not used, the request always sends a heading of 90
     * @param routeType   - route type passed to the service
     * @return service url to request the routes
     */
    public String getRoutingServiceURLForMultiWayPoints(String coordinates, boolean reroute, float heading, String routeType) {

        // Builds exactly the same URL as getRoutingServiceURL from the same four inputs.
        try {
            coordinates = URLEncoder.encode(coordinates, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return URLManager.getInstance(requireContext()).getServiceURLRoute() + coordinates +
                "&reroute=" + reroute
                + "&routetype=" + routeType + "&heading=90&algorithm=djkstra&apiKey=" + SecurityConstants.getLBSApiKey(requireContext());
    }

    /**
     * Views are found and their listeners attached again on the kept root view. totext and
     * fromtext are restored by initViews.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (container != null) {

            initViews(container);
        }

        // The empty-state layout is rebuilt only when it was showing before the change.
        if(isEmptyStateVisible) setEmptyStateLayout();

    }

    /**
     * The host must implement IMapNavigation. If it does not, the cast failure is only logged and
     * iMapNavigation stays as it was.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            iMapNavigation = (IMapNavigation) context;
        } catch (Exception exception) {
            CommonUtilities.log_e(TAG, exception.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        iMapNavigation = null;
    }

    /**
     * Shows or hides FragmentMap's loading view. In both cases the bottom bar and the map menu
     * icon are hidden. When showing, the route overview bottom sheet is also removed. Any
     * exception is swallowed.
     */
    public void showLoadingView(boolean show,String text) {
        try
        {
            FragmentMap fragmentMap =(FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
            if(fragmentMap!=null)
            {
                fragmentMap.showHideLoadingView(show, text);
            }

            ActivityMain.hideBottomBar();
            fragmentMap.iv_menu_icon.setVisibility(View.GONE);

            if(show)
            {
                fragmentMap.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().removeBottomSheet();

            }


        }
        catch (Exception e){ }
    }

    /**
     * Returns the host as ActivityMain, or null for any other context. requireContext throws when
     * the fragment is not attached.
     */
    @Nullable
    private ActivityMain getParentActivity() {
        if (requireContext() instanceof ActivityMain) {
            return ((ActivityMain) requireContext());
        }
        return null;
    }

    /**
     * Stores place under one of the TAG_*_FIELD keys, updates the shown text and routes again at
     * once. A stop is stored without any change to the shown texts.
     */
    public void setNavigationFormWayPoint(Place place, String field) {

        hmWayPoints.put(field, place);
        // Kept where the add-stop path reads the start and destination, as after a search pick.
        if (field.equals(TAG_FROM_LOCATION_FIELD)) {
            AppConstants.mPlaceFrom = place;
        } else if (field.equals(TAG_TO_LOCATION_FIELD)) {
            AppConstants.mPlaceTo = place;
        }
        saveStringWaypoint(field, place);
        findRoutesButtonTask();

    }

    /**
     * The from text is the place name alone, while the to text joins name, sub area, area and city
     * with StringUtils.concatenateStrings. Both views are rewritten on each call, even when only
     * one string changed.
     */
    private void saveStringWaypoint(String field, Place place) {
        if (field.equals(TAG_FROM_LOCATION_FIELD)) {
            fromtext = place.getName();
        } else if (field.equals(TAG_TO_LOCATION_FIELD)) {
            totext = StringUtils.concatenateStrings(place.getName(),place.getSubArea(), place.getArea(),place.getCityName());
        }
        try
        {
            tvFromText.setText(fromtext);
            tvToText.setText(totext);
        }
        catch (Exception e){ }

    }
    private void hideKeyboardAndClearFocus() {

        // The search view is looked up on each call. It is null when the host is not ActivityMain,
        // and the keyboard helper then receives null.
        if (getMaterialSearchView() != null) {

            getMaterialSearchView().clearFocus();
        }

        CommonUtilities.hideShowSoftKeyboardFromView(requireContext(), getMaterialSearchView(), true);
    }

    private MaterialSearchView getMaterialSearchView() {
        if (requireContext() instanceof ActivityMain) {
            return ((ActivityMain) requireContext()).getMaterialSearchView();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open dialog, drops the search URL entry from the request cache when
        // present, and cancels pending search and routing requests, so no callback runs for this
        // form after its view is gone.
        super.onDestroyView();
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (RequestManager.getInstance(requireContext()).getRequestQueue().getCache().get(SERVICE_URL_SEARCH) != null) {
                RequestManager.getInstance(requireContext()).getRequestQueue().getCache().remove(SERVICE_URL_SEARCH);
            }
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_NAVIGATION_SEARCH);
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_ROUTING_ESRI);
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the home and office favorite rows and the recent destinations list from the
     * database, and shows the empty state when none of the three has data.
     */
    private void loadRecentAndFavoritesList() {

        Place finalHomePlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home));
        Place finalWorkPlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office));

        // The favorites card is hidden only when both favorites are missing. Otherwise each row is
        // shown or hidden on its own, with its overflow menu hidden.
        if (finalHomePlace == null && finalWorkPlace == null) {
            cvUserPlaces.setVisibility(View.GONE);
        } else {
            cvUserPlaces.setVisibility(View.VISIBLE);

            if(finalHomePlace == null)
                llFavoriteItemHome.setVisibility(View.GONE);
            else {
                llFavoriteItemHome.setVisibility(View.VISIBLE);
                ivHomeOverflowMenu.setVisibility(View.GONE);
                tvHomeDesc.setText(StringUtils.concatenateStrings(finalHomePlace.getName(), finalHomePlace.getAddress()));
            }

            if(finalWorkPlace == null) {
                llFavoriteItemOffice.setVisibility(View.GONE);
            } else {
                llFavoriteItemOffice.setVisibility(View.VISIBLE);
                ivOfficeOverflowMenu.setVisibility(View.GONE);
                tvOfficeDesc.setText(StringUtils.concatenateStrings(finalWorkPlace.getName(), finalWorkPlace.getAddress()));
            }

            // Both click listeners are attached even when a row is hidden. A tap sets the favorite
            // as destination and routes at once.
            llFavoriteItemHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setNavigationFormWayPoint(finalHomePlace, TAG_TO_LOCATION_FIELD);
                }
            });

            llFavoriteItemOffice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setNavigationFormWayPoint(finalWorkPlace, TAG_TO_LOCATION_FIELD);
                }
            });
        }

        // Recent destinations are grouped by SearchHelper.categoriesByDate, and those categories
        // go to the adapter together with the flattened item list.
        final ArrayList<Place> listRecentDestinations = MyApplication.getInstance().getDatabaseHandler().getRecentDestinationsSearches(20);

        int[] categories = SearchHelper.categoriesByDate(listRecentDestinations);
        ArrayList<Object> items = ListUtils.makeArrayListObjects(listRecentDestinations);

        RecyclerViewAdapterSearch adapter = new RecyclerViewAdapterSearch(requireActivity(), items, categories);
        rvRecentDestinations.setAdapter(adapter);
        rvRecentDestinations.setFocusable(true);
        rvRecentDestinations.setFocusableInTouchMode(true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition, Place place) {
                try {

                // A recent destination becomes the new destination: its name and address are
                // shown, then setNavigationFormWayPoint rewrites the text and starts routing. Any
                // exception is swallowed.
                tvToText.setText(StringUtils.concatenateStrings(place.getName(), place.getAddress()));
                setNavigationFormWayPoint(place, TAG_TO_LOCATION_FIELD);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentMap.layout_bottom_view_.getLayoutParams();
                    lp.setMargins(0, 0, 35, 90);
                }
                catch (Exception e)
                {

                }
            }
        });

        // The empty state is shown only when there is no home, no office and no recent
        // destination. Otherwise the flag is reset so that onConfigurationChanged will not rebuild
        // the empty state.
        if(finalHomePlace == null && finalWorkPlace == null && listRecentDestinations.isEmpty()) {

            cvUserPlaces.setVisibility(View.GONE);
            setEmptyStateLayout();
            rlEmptyState.setVisibility(View.VISIBLE);
        } else {

            isEmptyStateVisible = false;
            rlEmptyState.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated against the parent kept from onCreateView but not attached; setEmptyStateLayout
     * adds it to rlEmptyState.
     */
    private View getEmptyStateView() {
        return mInflater.inflate(R.layout.layout_list_empty_state, mContainer, false);
    }

    private void setEmptyStateLayout() {

        // Clearing rlEmptyState first keeps repeated calls, as from onConfigurationChanged, from
        // stacking several copies of the empty-state view.
        isEmptyStateVisible = true;
        rlEmptyState.removeAllViews();
        rlEmptyState.addView(getEmptyStateView());
        rlEmptyState.setVisibility(View.VISIBLE);
        // The image is found from the fragment root, which contains rlEmptyState and so the view
        // just added.
        CircleImageView ivEmptyStateImage = (CircleImageView) mView.findViewById(R.id.iv_list_empty_state);
        ivEmptyStateImage.setImageResource(R.drawable.empty_search);
        TextView tvEmptyStateHeader = (TextView) rlEmptyState.findViewById(R.id.tv_list_empty_state_header);
        tvEmptyStateHeader.setText(getString(R.string.no_recent_acitivity_header));
        TextView tvEmptyStateDetail = (TextView) rlEmptyState.findViewById(R.id.tv_list_empty_state_detail);
        tvEmptyStateDetail.setText(getString(R.string.no_recent_activity_detail));
    }

    /**
     * Hides the keyboard when the context is an Activity, then opens the route at the tapped
     * position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if(requireContext() instanceof Activity) {
            CommonUtilities.hideShowSoftKeyboardFromFocusedView((Activity)requireContext(), true);
        }

        performRouteSelectionTask(mListRoutes, position);
    }

    /**
     * Sends the chosen route index with all routes to the host. Only start and destination are
     * passed as way points, without the stop. The progress dialog is shown and dismissed within
     * this one call.
     */
    private void performRouteSelectionTask(ArrayList<TPLRoute> listRoutes, int routeIndex) {

        final ProgressDialog progressDialog = ProgressDialog.show(requireContext(), null, "Please wait ...", false, false);

        // With no routes, only a short message is shown.
        if (listRoutes.size() > 0) {
            ArrayList<Place> listWayPoints = new ArrayList<Place>();
            if (hmWayPoints.get(TAG_FROM_LOCATION_FIELD) != null) {
                listWayPoints.add(hmWayPoints.get(TAG_FROM_LOCATION_FIELD));
            }

            if (hmWayPoints.get(TAG_TO_LOCATION_FIELD) != null) {
                listWayPoints.add(hmWayPoints.get(TAG_TO_LOCATION_FIELD));
            }
            UserMapRoutingOverviewActivity userMapRoutingOverviewActivity = new UserMapRoutingOverviewActivity();
            userMapRoutingOverviewActivity.setListRoutes(listRoutes);
            userMapRoutingOverviewActivity.setSelectedRouteIndex(routeIndex);
            userMapRoutingOverviewActivity.setListWayPointPlaces(listWayPoints);

            iMapNavigation.onMapRoutingOverview(userMapRoutingOverviewActivity);
        } else {
            CommonUtilities.toastShort(requireContext(), "No route to show on map");
        }

        progressDialog.dismiss();
    }

    /**
     * Labels the first two routes and may drop one. Example: times 20 and 25 with lengths 10 and
     * 12 give route 0 "Minutes" and then "Length". Times 20 and 25 with lengths 10 and 10 give
     * route 0 "Minutes" and route 1 "Length", and route 0 is then removed. An empty list leaves
     * mListRoutes unchanged.
     */
    private void populateList(ArrayList<TPLRoute> listRoutes) {
        if (listRoutes.size() > 0) {

            int routesSize = listRoutes.size();
            boolean isToBeRemoved = false;
            if (routesSize > 1) {
                // Finding routes with shortest time
                if (listRoutes.get(0).getTotalTime() < listRoutes.get(1).getTotalTime()) {
                    listRoutes.get(0).setImpedanceAttrName(arrImpedenceAttrNames[0]);
                } else if (listRoutes.get(0).getTotalTime() == listRoutes.get(1).getTotalTime()) {
                    listRoutes.get(0).setImpedanceAttrName(arrImpedenceAttrNames[0]);
                } else {
                    listRoutes.get(1).setImpedanceAttrName(arrImpedenceAttrNames[0]);
                }

                // Finding routes with shortest length
                if (listRoutes.get(0).getTotalLength() < listRoutes.get(1).getTotalLength()) {
                    listRoutes.get(0).setImpedanceAttrName(arrImpedenceAttrNames[1]);
                    isToBeRemoved = false;
                } else if (listRoutes.get(0).getTotalLength() == listRoutes.get(1).getTotalLength()) {
                    isToBeRemoved = true;
                    listRoutes.get(1).setImpedanceAttrName(arrImpedenceAttrNames[1]);
                } else {
                    listRoutes.get(1).setImpedanceAttrName(arrImpedenceAttrNames[1]);
                    isToBeRemoved = false;
                }

                // Removing the routes which are equal
                if (isToBeRemoved) {
                    listRoutes.remove(0);
                }
            }

            // The given list object itself becomes mListRoutes, so later clears in
            // findRoutesButtonTask act on that same list.
            mListRoutes = listRoutes;

        }
    }

    /**
     * Listener for the route-failure dialog's OK button; it takes no action of its own.
     */
    private class Dialog_OnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
}
