/*
 * Lets the user pick one end or waypoint of a route by typing a query, tapping current location, a
 * saved home or office place, a recent place, or by dropping a pin on the map. onAttach takes two
 * callbacks from the host activity, and onViewCreated then binds the views, reads the action tag
 * from the arguments and fills the favorites and recent lists. Typed text goes to SearchManager
 * and to a server suggestions request, and the parsed results fill listSuggestionsPlaces and its
 * adapter. Every selection ends in dispatchSelectedLocation, which hands the Place and an action
 * tag to the host's ISearchRouteWayPoint. Click handlers read mBundleAction, so getBundle must run
 * before any of them fire.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvino.Bounds;
import com.telvino.LngLat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.adapters.RecyclerViewAdapterSearch;
import lordario.constants.URLManager;
import lordario.helper.SearchHelper;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.ISearchRouteWayPoint;
import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.SearchManager;
import lordario.managers.ToolbarManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.Timeline;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.ConversionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.ListUtils;
import lordario.utils.SearchUtils;
import lordario.utils.StringUtils;

/**
 * Fragment class for handling navigation search
 */

public class FragmentRouteSearch extends BaseFragment implements OnItemClickListener {

    // Variables
    public static final String TAG = FragmentRouteSearch.class.getSimpleName();
    /**
     * Used with cancelAll, so pending suggestion requests are dropped before a new one starts and
     * when the view is destroyed.
     */
    private static final String SERVICE_REQ_TAG_NAVIGATION_SEARCH = "request_server_for_navigation_search_results";
    /**
     * Static, so it is shared by all instances; fetchSuggestionsFromServer rebuilds it on every
     * fetch.
     */
    private static String SERVICE_URL_SEARCH = null;

    private View mView;
    private RecyclerView lvRouteSearch;
    private EditText mMaterialSearchView;
    private String mBundleAction;
    /**
     * Starts empty; getBundle copies key_action into it, and list, lat/lng and activity-result
     * selections are dispatched with this tag.
     */
    private String mWayPointTag = "";
    private LinearLayout llYourLocation, llChooseOnMap, cvUserPlaces, llFavoriteItemHome, llFavoriteItemOffice, parent;
    private RelativeLayout rl_back;
    private TextView tvHomeDesc, tvOfficeDesc;
    private View separatorHomeWork;
    private ImageView ivHomeOverflowMenu, ivOfficeOverflowMenu;

    private ISearchRouteWayPoint iSearchRouteWayPoint;
    /**
     * Holds the latest suggestions. After duplicate removal it is replaced by a new list
     * reference, and getListSearchResults returns whichever list is current.
     */
    private ArrayList<Place> listSuggestionsPlaces = new ArrayList<>();
    /**
     * The first adapter shows suggestions in rvSearchPlaces; the second shows recent places in
     * lvRouteSearch.
     */
    private RecyclerViewAdapterSearch adapterListRouteSearch,adapterListRecentPlaces;
    private IMapDropPin iMapDropPin;


    private RecyclerView rvSearchPlaces;
    private ImageView iv_cross;
    private boolean isSearchByAction = false;
    private SearchManager mSearchManager;

    /**
     * Empty constructor
     */
    public FragmentRouteSearch() {
    }

    /**
     * Both casts share one try, so if the first cast fails the second is never attempted. The
     * exception is logged and the callbacks keep their old values.
     */
    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);
        try {
            iSearchRouteWayPoint = (ISearchRouteWayPoint) activity;
            iMapDropPin = (IMapDropPin) activity;
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is kept in mView so that setEmptyStateLayout can look up views later.
        mView = inflater.inflate(R.layout.fragment_search_route, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        try {
            // When the arguments carry FromSaved set to the string "true", drop pin mode starts
            // before the views are even bound.
            if ("true".equals(getArguments().getString("FromSaved"))) {
                buttonDropPinTasks();
            }
            // init must run first because loadDefaults, getBundle and the list loaders all use the
            // bound views. getBundle may re-show the Your Location row that loadDefaults has just
            // hidden.
            init(view);
            loadDefaults();

            getBundle();

            loadRecentAndFavoritesList();
            initSearchPlaces();


        } catch (Exception e) {
            // Any exception stops the remaining setup steps and is only printed.
            e.printStackTrace();
        }

    }

    private void init(View view) {

        // The host's search view is shown only when the host is ActivityMain.
        if (requireActivity() instanceof ActivityMain) {
            ((ActivityMain) requireActivity()).showMaterialSearchView();
        }
        initViews(view);
        initListeners();
    }

    private void initViews(View view) {

        parent = view.findViewById(R.id.parent);
        iv_cross = view.findViewById(R.id.iv_cross);
        lvRouteSearch = view.findViewById(R.id.inc_search_routes);
        mMaterialSearchView = view.findViewById(R.id.sv_main);
        llYourLocation = view.findViewById(R.id.ll_route_search_your_location);
        llChooseOnMap = view.findViewById(R.id.ll_route_search_choose_on_map);
        cvUserPlaces = view.findViewById(R.id.inc_home_office_fav_locations);
        llFavoriteItemHome = view.findViewById(R.id.ll_favorite_item_home);
        llFavoriteItemOffice = view.findViewById(R.id.ll_favorite_item_office);
        tvHomeDesc = view.findViewById(R.id.tv_home_desc);
        tvOfficeDesc = view.findViewById(R.id.tv_office_desc);
        ivHomeOverflowMenu = view.findViewById(R.id.iv_home_overflow_menu);
        ivOfficeOverflowMenu = view.findViewById(R.id.iv_office_overflow_menu);
        rvSearchPlaces = view.findViewById(R.id.rv_search_places);
        rl_back = view.findViewById(R.id.rl_back);
        mSearchManager = new SearchManager(getActivity());
        lvRouteSearch.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvSearchPlaces.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Focus goes to the search field so the user can type at once. The keyboard call passes
        // false here, while the back and hide paths pass true.
        mMaterialSearchView.requestFocus();
        mMaterialSearchView.performClick();
        CommonUtilities.hideShowSoftKeyboardFromView(requireContext(), mMaterialSearchView, false);


        // Listener to track text change action in search bar
        mMaterialSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any non-empty text shows the clear button and the suggestions list; empty text
                // hides both.
                if (editable.length() > 0) {

                    iv_cross.setVisibility(View.VISIBLE);

                    rvSearchPlaces.setVisibility(View.VISIBLE);

                } else {

                    iv_cross.setVisibility(View.GONE);
                    rvSearchPlaces.setVisibility(View.GONE);
                }
                // The query is sent even when the text is empty, so clearing the field still
                // issues a querySearch call.
                mSearchManager.querySearch(mMaterialSearchView.getText().toString(), true);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        mMaterialSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Other actions return false and fall
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchManager.querySearch(mMaterialSearchView.getText().toString(), true);
                    return true;
                }
                return false;
            }
        });


    }


    /** initiatizing the listeners */
    private void initListeners() {

        llChooseOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choose on map switches to drop pin mode through the host.
                buttonDropPinTasks();
            }
        });

        llYourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row does nothing when LocationService has no fix yet.
                Location mLocation = LocationService.mLocation;
                if (mLocation != null) {
                    Place place = getLocationPlaceObject(mLocation);
                    // The first two branches pass the lowercase tag whatever the case of
                    // mBundleAction. For example, FROM_LOCATION_FIELD is sent as
                    // from_location_field, while any other action is sent as mWayPointTag
                    // unchanged.
                    if (mBundleAction.equalsIgnoreCase("from_location_field")) {
                        dispatchSelectedLocation(place, "from_location_field");
                    } else if (mBundleAction.equalsIgnoreCase("to_location_field")) {
                        dispatchSelectedLocation(place, "to_location_field");
                    } else {
                        dispatchSelectedLocation(place, mWayPointTag);
                    }
                }
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the pop, while the search field still exists.
                CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), mMaterialSearchView, true);
                ActivityMain.popUserActivity();
            }
        });
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the TextWatcher, which hides the cross and the list and
                // sends an empty query.
                mMaterialSearchView.setText("");
                rvSearchPlaces.setVisibility(View.GONE);
            }
        });
    }


    /**
     * get the place object from location
     *
     * @param location the location to put in place object
     * @return it returns Place object
     */
    private Place getLocationPlaceObject(Location location) {

        // Follows the same convention as the parser: X holds longitude and Y holds latitude. A
        // null location returns null.
        if (location != null) {
            Place place = new Place();
            place.setName(getString(R.string.current_location));
            place.setDataType("nav_sug_type_current_location");
            place.setX(location.getLongitude());
            place.setY(location.getLatitude());
            // A fixed id and the nav_sug_type_current_location data type mark this place as the
            // current location.
            place.setId("-4");
            return place;
        }
        return null;
    }


    /**
     * User interface related tasks such as LOADING THE DEFAULT DISPLAY
     */
    private void loadDefaults() {
        // Your Location is hidden by default; only getBundle can reveal it.
        llYourLocation.setVisibility(View.GONE);
        llChooseOnMap.setVisibility(View.VISIBLE);
    }

    /**
     * Get bundle values passed to this fragment
     * and load the UI defaults based on passed parameters
     */
    private void getBundle() {
        try {
            Bundle data = getArguments();
            // Without key_action, mBundleAction stays null and mWayPointTag stays empty.
            if (data != null && data.containsKey("key_action")) {
                mBundleAction = data.getString("key_action");
            }

            if (mBundleAction != null) {
                mWayPointTag = mBundleAction;
            }

            // Only the from and to actions inspect the navigation toolbar; other waypoint actions
            // keep the row hidden.
            if (mBundleAction != null &&
                    (mBundleAction.equals("from_location_field") ||
                            mBundleAction.equals("to_location_field"))) {

                ToolbarManager mToolbarManager = ActivityMain.mToolbarManager;

                TextView tvFromText = mToolbarManager.getToolbar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM).findViewById(R.id.tv_from_txt);
                TextView tvToText = mToolbarManager.getToolbar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM).findViewById(R.id.tv_to_txt);

                // Hide "Your Location" if either field already holds the current location
                if (tvFromText.getText().toString().equalsIgnoreCase(getString(R.string.current_location)) ||
                        tvToText.getText().toString().equalsIgnoreCase(getString(R.string.current_location))) {
                    llYourLocation.setVisibility(View.GONE);
                } else if (LocationService.mLocation != null) {
                    llYourLocation.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.log_e(TAG, "getBundle() ERROR: " + e.getMessage());
        }
    }

    /**
     * Shows the saved home and office places and dispatches them on click
     */
    private void loadRecentAndFavoritesList() {
        // Both favorites are looked up by their tag strings, and either one may be null.
        final Place finalHomePlace = MyApplication.getInstance().getDatabaseHandler()
                .getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home));
        final Place finalWorkPlace = MyApplication.getInstance().getDatabaseHandler()
                .getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office));

        // With neither favorite saved the whole card is hidden. With only one saved, just the
        // missing row is hidden.
        if (finalHomePlace == null && finalWorkPlace == null) {
            cvUserPlaces.setVisibility(View.GONE);
        } else {
            if (finalHomePlace == null) {
                llFavoriteItemHome.setVisibility(View.GONE);
            } else {
                // The overflow menu is hidden and the row shows the name joined with the address.
                ivHomeOverflowMenu.setVisibility(View.GONE);
                tvHomeDesc.setText(StringUtils.concatenateStrings(finalHomePlace.getName(), finalHomePlace.getAddress()));
            }
            if (finalWorkPlace == null) {
                llFavoriteItemOffice.setVisibility(View.GONE);
            } else {
                ivOfficeOverflowMenu.setVisibility(View.GONE);
                tvOfficeDesc.setText(StringUtils.concatenateStrings(finalWorkPlace.getName(), finalWorkPlace.getAddress()));
            }

            // Listeners are attached even to a hidden row. The tag is chosen at click time by the
            // same case-normalising rule as Your Location.
            llFavoriteItemHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBundleAction.equalsIgnoreCase("from_location_field")) {
                        dispatchSelectedLocation(finalHomePlace, "from_location_field");
                    } else if (mBundleAction.equalsIgnoreCase("to_location_field")) {
                        dispatchSelectedLocation(finalHomePlace, "to_location_field");
                    } else {
                        dispatchSelectedLocation(finalHomePlace, mWayPointTag);
                    }
                }
            });

            llFavoriteItemOffice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBundleAction.equalsIgnoreCase("from_location_field")) {
                        dispatchSelectedLocation(finalWorkPlace, "from_location_field");
                    } else if (mBundleAction.equalsIgnoreCase("to_location_field")) {
                        dispatchSelectedLocation(finalWorkPlace, "to_location_field");
                    } else {
                        dispatchSelectedLocation(finalWorkPlace, mWayPointTag);
                    }
                }
            });
        }
    }

    /**
     * Hide keyboard and clear focus from the search bar
     */
    private void hideKeyboardAndClearFocus() {
        // Focus is cleared only when the host provides a search view, but the keyboard call runs
        // either way.
        if (getMaterialSearchView() != null)
            getMaterialSearchView().clearFocus();
        CommonUtilities.hideShowSoftKeyboardFromView(requireContext(), getMaterialSearchView(), true);
    }

    /**
     * Hide keyboard from activity
     */
    private void hideKeyboardFromActivity() {
        // The keyboard is hidden only when the context is ActivityMain.
        if (requireContext() instanceof ActivityMain) {
            CommonUtilities.hideShowSoftKeyboardFromFocusedView((ActivityMain) requireContext(), true);
        }
    }

    /**
     * to update the list view
     */
    private void initOrUpdateListViewRouteSearch() {
        // The adapter is created once and later calls only swap its dataset. The click listener is
        // set again on each call.
        ArrayList<Object> temp = ListUtils.makeArrayListObjects(listSuggestionsPlaces);
        if (adapterListRouteSearch == null) {

            adapterListRouteSearch = new RecyclerViewAdapterSearch(requireActivity(), temp, true);
            rvSearchPlaces.setAdapter(adapterListRouteSearch);
        } else {

            adapterListRouteSearch.updateDataset(temp);
        }


        // bringToFront draws the suggestions over the recent list, which shares the layout.
        rvSearchPlaces.bringToFront();
        rvSearchPlaces.setFocusable(true);
        rvSearchPlaces.setFocusableInTouchMode(true);
        adapterListRouteSearch.setOnItemClickListener(this);


    }

    private void initSearchPlaces() {
        ArrayList<Place> temp;
        // Loads at most 20 favorite places for the user.
        temp = MyApplication.getInstance().getDatabaseHandler()
                .getFavoritePlacesForUser(20,true);

        // categoriesByDate groups the places by date, and the resulting array is passed to the
        // adapter along with the list.
        int[] categories = SearchHelper.categoriesByDate(temp);
        ArrayList<Object> list = ListUtils.makeArrayListObjects(temp);

        // The adapter is created only on the first call; later calls leave the old list in place
        // and only reset the listener.
        if (adapterListRecentPlaces == null) {
            adapterListRecentPlaces = new RecyclerViewAdapterSearch(requireActivity(), list, categories, true);
            lvRouteSearch.setAdapter(adapterListRecentPlaces);

        }
        lvRouteSearch.setFocusable(true);
        lvRouteSearch.setFocusableInTouchMode(true);
        adapterListRecentPlaces.setOnItemClickListener(this);
    }

    /**
     * Shows the empty state layout for the recent activity list
     */
    private void setEmptyStateLayout() {
        // Shows the empty state block and fills its image, header and detail text from resources.
        View emptyStateView = mView.findViewById(R.id.rl_empty_state);
        emptyStateView.setVisibility(View.VISIBLE);
        ((CircleImageView) mView.findViewById(R.id.iv_list_empty_state)).setImageResource(R.drawable.empty_search);
        ((TextView) emptyStateView.findViewById(R.id.tv_list_empty_state_header))
                .setText(getString(R.string.no_recent_acitivity_header));
        ((TextView) emptyStateView.findViewById(R.id.tv_list_empty_state_detail))
                .setText(getString(R.string.no_recent_activity_detail));
    }

    // Item click listener for the search result lists
    @Override
    public void onItemClick(int position, Place place) {

        // Hide keyboard from fragment layout
        hideKeyboardFromActivity();
        // Selection hides the keyboard twice: once through the focused view of the activity, and
        // once through the search view in hideKeyboardAndClearFocus.
        itemClickRecentSearch(position, place);

    }

    private void itemClickRecentSearch(int position, Place place) {
        // The analytics event is sent before the place goes to the host with mWayPointTag.
        hideKeyboardAndClearFocus();
        GoogleAnalyticsUtils.getInstance().sendActionEvent("NavigationForm SearchScreen item selection", "Navigation_Feature");
        invokeRouteSearchResultInterface(place);
    }

    /**
     * get the search suggestions of given string from server
     *
     * @param searchQuery the query string
     * @param mMyLocation location of the user
     */
    private void fetchSuggestionsFromServer(final String searchQuery, final Location mMyLocation) {

        // Returns early without a connection, so no request is made and the list keeps its old
        // results.
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            return;
        }

        // An empty query is skipped entirely.
        if (!TextUtils.isEmpty(searchQuery)) {
            try {
                // URL encoding turns spaces into plus signs, for example "blue area" becomes
                // "blue+area".
                final String httpEncodedSearchQuery = URLEncoder.encode(searchQuery, "utf-8");
                if (requireActivity() instanceof ActivityMain) {
                    ((ActivityMain) requireActivity()).getSearchManager().performSearchTask(httpEncodedSearchQuery, "", true);
                }
                // The URL has the form base?term=Q&category=&access_token=T followed by
                // &lat=..&lng=.. taken from the fix. Without a fix, both lat and lng are sent
                // empty.
                SERVICE_URL_SEARCH = URLManager.getInstance(requireContext()).getServiceUrlSearchSuggestions()
                        + "?term=" + httpEncodedSearchQuery
                        + "&category=&access_token=" + AppPreferences.getInstance(requireContext()).getUserAccessToken();
                if (mMyLocation != null) {
                    SERVICE_URL_SEARCH += "&lat=" + mMyLocation.getLatitude() + "&lng=" + mMyLocation.getLongitude();
                } else {
                    SERVICE_URL_SEARCH += "&lat=&lng=";
                }

                // The regex replaces everything after access_token= up to the next & with
                // asterisks, so the log never shows the token.
                CommonUtilities.log_i(TAG, "fetchSuggestionsFromServer() URL: " + SERVICE_URL_SEARCH.replaceAll("access_token=[^&]*", "access_token=***"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any request still pending under this tag is cancelled before the new one is queued.
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_NAVIGATION_SEARCH);
            NetworkCallsHandler.getInstance(requireContext()).getServiceUrlSearchSuggestions(Request.Method.GET, SERVICE_URL_SEARCH, 5000, new NetworkCallsProvider.NetworkCallBacks() {

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {

                    // On success the list is cleared and refilled. Duplicates are removed only
                    // when the list is non-empty, and then the adapter is rebound.
                    listSuggestionsPlaces.clear();
                    listSuggestionsPlaces.addAll(getParsedPlacesList(response));
                    //Removes duplicate places from the list
                    if (listSuggestionsPlaces.size() > 0)
                        listSuggestionsPlaces = ListUtils.removesDuplicationOfPlacesByProperty(listSuggestionsPlaces);
                    initOrUpdateListViewRouteSearch();
                    CommonUtilities.log_i(TAG, "fetchSuggestionsFromServer() Response: " + response);
                }
            });
        }
    }

    /**
     * Parses the suggestions response into a list of places
     *
     * @param response the JSON array returned by the server
     * @return the parsed places, empty if nothing could be parsed
     */
    private ArrayList<Place> getParsedPlacesList(String response) {
        ArrayList<Place> places = new ArrayList<>();
        try {
            // An empty response shows a toast and returns an empty list.
            if (!TextUtils.isEmpty(response)) {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Place place = new Place();
                    // Every key must be present. A missing key throws, and the catch returns only
                    // the places parsed before it; for example, if the second of three items lacks
                    // area, one place is returned.
                    place.setId(jsonObject.getString("id").trim());
                    place.setFKey(jsonObject.getString("fkey").trim());
                    place.setType(jsonObject.getString("type").trim());
                    place.setName(jsonObject.getString("locname").trim());
                    place.setX(jsonObject.getDouble("lng"));
                    place.setY(jsonObject.getDouble("lat"));
                    place.setCityName(jsonObject.getString("city_name").trim());
                    place.setSubArea(jsonObject.getString("subarea").trim());
                    place.setArea(jsonObject.getString("area").trim());
                    place.setProvince(jsonObject.getString("province").trim());
                    place.setSubCategoryId(jsonObject.getInt("subcategory_id"));
                    place.setSubCategoryName(jsonObject.getString("subcategory").trim());
                    // Every server suggestion gets data type p.
                    place.setDataType("p");
                    places.add(place);
                }
            } else {
                CommonUtilities.toastShort(requireContext(), "No results found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * Performs tasks related to text search suggestions
     *
     * @param searchUserQuery the query string
     */
    private void performSuggestionsTask(String searchUserQuery) {
        // An empty query does not reach the server.
        if (searchUserQuery.length() > 0) {
            fetchSuggestionsFromServer(searchUserQuery, LocationService.mLocation);
        }
    }

    /**
     * This method handles search query text submit tasks
     *
     * @param searchUserQuery the query string the user has input in the search bar
     * @param category        if the search query is in a particular category then, this param
     * @param typeID          id to open up the layer (in case of a layer search)
     */
    public void searchQueryTextSubmitTasks(String searchUserQuery, String category, String typeID) {

        // A lat/lng string is opened directly and is not saved as a recent phrase.
        if (LatLngUtils.isValidLatLng(searchUserQuery)) {
            MyApplication.sendActionEvent("Search location LatLng searched", "Search_Feature");
            latLngQuerySubmitTask(searchUserQuery, false, "");
        } else {
            // A text query is saved as a recent phrase first, and its record id links the timeline
            // entry.
            long recentPhraseRecordID = saveAsRecentlySearchedPhrase(searchUserQuery, typeID, category);
            saveAsUserTimeline(recentPhraseRecordID);

            //Search Related work
            CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), getMaterialSearchView(), true);
            mSearchManager.performSearchTask(searchUserQuery, typeID, false);
            // After the SearchManager search, server suggestions are fetched for the same text.
            onSearchTextChanged(searchUserQuery);
        }
    }

    public void searchQueryTextSubmitTasks(String searchUserQuery) {

        // For a What3Words query, the callback acts only when the service returns a valid lat/lng
        // string; otherwise nothing happens.
        if (SearchUtils.isW3WSearch(searchUserQuery, getActivity())) {
            MyApplication.sendActionEvent("Search What3Words addresses searched", "Search_Feature");
            mSearchManager.fetchW3WDataFromServer(searchUserQuery, new SearchManager.IW3WSearchCallback() {
                @Override
                public void onW3WSearchResponse(String data) {
                    if (LatLngUtils.isValidLatLng(data)) {
                        latLngQuerySubmitTask(data, true, searchUserQuery);
                    }
                }
            });
        } else {
            // Any other query goes to the three-argument overload with null category and type.
            searchQueryTextSubmitTasks(searchUserQuery, null, null);
        }
    }

    /**
     * Tasks to handle the lat/lng query submitted by the user
     *
     * @param searchUserQuery the query string the user has input in the search bar
     */
    private void latLngQuerySubmitTask(String searchUserQuery, boolean isForWhat3Words, String what3word) {
        String latlng[] = null;
        // Splits on a comma when one is present, otherwise on a space. For example, "33.7,73.1"
        // gives lat 33.7 and lng 73.1.
        if (searchUserQuery.contains(",") || searchUserQuery.contains(" ")) {
            if (searchUserQuery.contains(",")) {
                latlng = searchUserQuery.split(",");
            } else if (searchUserQuery.contains(" ")) {
                latlng = searchUserQuery.split(" ");
            }
        }
        double lat = Double.parseDouble(latlng[0].trim());
        double lng = Double.parseDouble(latlng[1].trim());

        // Create activity object and init its properties
        UserMapSearchResultDetailActivity a = new UserMapSearchResultDetailActivity();
        a.setTitle(searchUserQuery);

        a.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

        Place place = new Place();
        // Locale.US keeps the dot as the decimal separator so Double.valueOf can parse the result.
        // RoundingMode.DOWN truncates, so 33.71234567 becomes 33.712345.
        DecimalFormat df = new DecimalFormat("##.000000", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);
        // For What3Words the place is named with the original words; otherwise it is named with
        // the truncated coordinates. The pattern sets no minimum integer digits, so 0.5 formats as
        // .500000.
        if (isForWhat3Words) {
            place.setName(what3word);
        } else {
            place.setName(StringUtils.concatenateStrings(df.format(lat), df.format(lng)));
        }
        place.setX(Double.valueOf(df.format(lng)));
        place.setY(Double.valueOf(df.format(lat)));
        place.setFavoriteTypeTag("fav_pins");
        a.setPlace(place);
        // The place is handed on as a list selection is.
        invokeRouteSearchResultInterface(place);
    }

    /**
     * Replaces the suggestions with results supplied from outside and rebinds the list.
     */
    public void onSearchSuggestionsResponse(ArrayList<Place> arrayList) {
        listSuggestionsPlaces.clear();
        listSuggestionsPlaces.addAll(arrayList);
        initOrUpdateListViewRouteSearch();
    }

    /**
     * Handles actions post change in search query text
     *
     * @param searchUserQuery the query string the user has input in the search bar
     */
    public void onSearchTextChanged(String searchUserQuery) {
        // Runs performSuggestionsTask, so an empty query sends nothing to the server.
        performSuggestionsTask(searchUserQuery);
    }

    /**
     * Saves this request's query (search user query) and the map bounds into the database
     *
     * @param searchUserQuery the query string the user has input in the search bar
     * @param typeId          this is the id of the layer the user opens up
     * @param categoryName    this is the name of the category the search query belongs to
     * @return the record id of this record inserted in the table
     */
    private long saveAsRecentlySearchedPhrase(String searchUserQuery, String typeId, String categoryName) {

        // Reads the visible bounds of the map fragment registered under FragmentMap.TAG.
        FragmentMap fragment = (FragmentMap) ActivityMain.getUserActivityNavigator().getUserFragmentActivityForTag(FragmentMap.TAG).getFragment();
        Bounds bounds = fragment.getMapController().getMapBounds();
        // Builds the two missing corners from the known ones. LngLat takes longitude first, so se
        // is (ne longitude, sw latitude).
        LngLat se = new LngLat(bounds.northeast.longitude, bounds.southwest.latitude);
        LngLat nw = new LngLat(bounds.southwest.longitude, bounds.northeast.latitude);

        // Writes a closed ring of five lat,lng points, SW, SE, NE, NW and back to SW, each with
        // six decimals and joined by "<>".
        String b = ConversionUtils.getStringUptoDecimalPlaces(bounds.southwest.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(bounds.southwest.longitude, 6) + "<>"
                + ConversionUtils.getStringUptoDecimalPlaces(se.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(se.longitude, 6) + "<>"
                + ConversionUtils.getStringUptoDecimalPlaces(bounds.northeast.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(bounds.northeast.longitude, 6) + "<>"
                + ConversionUtils.getStringUptoDecimalPlaces(nw.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(nw.longitude, 6) + "<>"
                + ConversionUtils.getStringUptoDecimalPlaces(bounds.southwest.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(bounds.southwest.longitude, 6);
        // Returns the record id from insertOrUpdateRecentlySearchedPhrase; saveAsUserTimeline
        // skips the value -1.
        return MyApplication.getInstance().getDatabaseHandler().insertOrUpdateRecentlySearchedPhrase(searchUserQuery, b, DateTimeUtils.getCurrentTimeStamp(), categoryName, typeId);
    }

    /**
     * Once the recently searched phrase is saved use this method to save this query in the user's
     * timeline table
     *
     * @param timelineDataRecordId the record_id of the record saved in the table
     */
    private void saveAsUserTimeline(long timelineDataRecordId) {
        // A value of -1 writes no timeline row.
        if (timelineDataRecordId != -1) {
            String userId = AppPreferences.getInstance(getActivity()).getUserId();
            // The stored type is the ordinal of SEARCH_PHRASE, so reordering that enum changes the
            // stored value.
            int type = Timeline.TimelineDataType.SEARCH_PHRASE.ordinal();
            String timestamp = DateTimeUtils.getCurrentTimeStamp();
            Timeline timeline = new Timeline(userId, String.valueOf(timelineDataRecordId), type, timestamp);
            MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline);
        }
    }

    /**
     * Getter method to get the material search view instance from the contained hosted activity
     *
     * @return the instance of the {@link MaterialSearchView} if retrieved
     */
    private MaterialSearchView getMaterialSearchView() {
        MaterialSearchView materialSearchView = null;
        // Returns null when the host is not ActivityMain.
        if (requireContext() instanceof ActivityMain) {
            materialSearchView = ((ActivityMain) requireContext()).getMaterialSearchView();
        }
        return materialSearchView;
    }

    public void invokeRouteSearchResultInterface(Place place) {
        // List selections, lat/lng queries and activity results all go through here with
        // mWayPointTag.
        dispatchSelectedLocation(place, mWayPointTag);
    }

    private void dispatchSelectedLocation(Place place, String action) {
        // Nothing is delivered when onAttach could not bind the callback.
        if (iSearchRouteWayPoint != null) {
            iSearchRouteWayPoint.onRouteWayPointSelected(place, action);
        }
    }

    public ArrayList<Place> getListSearchResults() {
        // Returns the live list, not a copy.
        return listSuggestionsPlaces;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 with RESULT_OK is handled. The Place is read from the "place"
        // extra.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = (Place) data.getSerializableExtra("place");
                invokeRouteSearchResultInterface(place);
            }
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the suggestions and cancels pending requests once the view is gone.
            // Exceptions here are swallowed.
            listSuggestionsPlaces.clear();
            RequestManager.getInstance(requireContext()).getRequestQueue()
                    .cancelAll(SERVICE_REQ_TAG_NAVIGATION_SEARCH);
        } catch (Exception e) {
        }
    }

    private void buttonDropPinTasks() {
        try {
            // Hides the bottom bar of the activity and the map fragment's bottom layout, search
            // bar, menu icon, cross and bottom view, so the map is free for pin placement.
            FragmentMap fragment = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
            if (fragment != null) {
                ActivityMain.hideBottomBar();
                fragment.ll_bottom.setVisibility(View.GONE);
                fragment.LL_searchbar.setVisibility(View.GONE);
                fragment.iv_menu_icon.setVisibility(View.GONE);
                fragment.iv_cross.setVisibility(View.GONE);
                fragment.layout_bottom_view_.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        hideKeyboardAndClearFocus();
        // The drop pin activity is typed with this class's simple name and handed to the host
        // through IMapDropPin.
        UserDropPinActivity dropPin = new UserDropPinActivity();
        dropPin.setDropPinType(FragmentRouteSearch.class.getSimpleName());

        iMapDropPin.onMapDropPin(dropPin);
    }

    private void buttonDropPinTasks(Place place) {


        try {
            // Unlike the no-argument version, this one shows the map fragment's cross and
            // drop_pin_layout instead of hiding them.
            FragmentMap fragment = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
            if (fragment != null) {
                ActivityMain.hideBottomBar();
                fragment.ll_bottom.setVisibility(View.GONE);
                fragment.LL_searchbar.setVisibility(View.GONE);
                fragment.iv_menu_icon.setVisibility(View.GONE);
                fragment.iv_cross.setVisibility(View.VISIBLE);
                fragment.layout_bottom_view_.setVisibility(View.GONE);
                fragment.drop_pin_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        hideKeyboardAndClearFocus();
        UserDropPinActivity dropPin = new UserDropPinActivity();
        dropPin.setDropPinType(FragmentRouteSearch.class.getSimpleName());

        iMapDropPin.onMapDropPin(dropPin);
    }

}
