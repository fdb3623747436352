package com.miratix.tplmaps;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvino.Bounds;
import com.telvino.LngLat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.CursorAdapterSearchSuggestions;
import lordario.adapters.ListAdapterSearchPhrases;
import lordario.adapters.RecyclerViewAdapterSearch;
import lordario.constants.AppConstants;
import lordario.dialogs.Home_dialog;
import lordario.dialogs.Work_dialog;
import lordario.helper.AddStopHelper;
import lordario.helper.SearchHelper;
import lordario.helper.SearchedItemLogHelper;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.ISearch;
import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.managers.MapDropPinManager;
import lordario.managers.SearchManager;
import lordario.managers.ToolbarManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.Timeline;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConversionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.ListUtils;
import lordario.utils.ListViewUtils;
import lordario.utils.SearchUtils;
import lordario.utils.StringUtils;

/**
 * Implements OnItemClickListener so that RecyclerViewAdapterSearch can report taps on recent-place
 * rows back to onItemClick.
 */
public class FragmentSearch extends Fragment implements OnItemClickListener {
    public static final String TAG = FragmentSearch.class.getSimpleName();
    public EditText mMaterialSearchView;
    private String mBundleAction;
    private View mView;
    /**
     * Column order must match the Object[] built for each row in populateDropDownSuggestions,
     * because MatrixCursor.addRow matches values to columns by position. The "_id" column is
     * required by Android's CursorAdapter.
     */
    public static final String[] columns = new String[]{"_id", "name", "icon", "x", "y", "type", "categoryName", "categoryId", "dataType", "cityName", "address", "iscs", "ratingValue", "reviewsCount", "photosCount"};
    private CursorAdapterSearchSuggestions mCursorAdapterSearchSuggestions = null;
    /**
     * Starts empty and is handed to the cursor adapter at creation; populateDropDownSuggestions
     * replaces it with a new cursor on every result set.
     */
    private MatrixCursor mSuggestionCursor = new MatrixCursor(columns);
    /**
     * Last text passed to onSearchTextChanged. It is sent to the server with the searched-item log
     * when a concrete suggestion is tapped.
     */
    private String mQueryText = "";
    private ListAdapterSearchPhrases adapterListSearchPhrases;
    private RecyclerViewAdapterSearch adapterList;
    private ListView lvSearchSuggestion, lvRecentSearchPhrases;
    private RecyclerView rvRecentSearches;
    private CardView cvSearchSuggestions, cvSearchPhrases;
    private LinearLayout ll_route_search_choose_on_map, ll_quick_home_new, ll_quick_office_new, ll_quick_search_new, ll_quick_home, ll_quick_office, ll_quick_search;
    private View view_line;
    private MapDropPinManager mapDropPinManager;
    private RelativeLayout rl_back;
    private View view_route_your_location_on_map;
    private LinearLayout ll_route_your_location_on_map, addviewbutton;
    private String dropPinType = "";

    /**
     * Records whether the empty-state layout should be visible, so that onConfigurationChanged can
     * rebuild it; setEmptyStateLayout sets it and hideEmptyStateLayout clears it.
     */
    private boolean isShowEmptyStateLayout = true;
    private RelativeLayout viewEmptyLayout = null;
    private ImageView iv_back, iv_cross;
    /**
     * Kept in the same order as the rows of mSuggestionCursor, so a list position in
     * lvSearchSuggestion indexes directly into this list.
     */
    private ArrayList<Place> mListSearchResults = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private SearchManager mSearchManager;
    private LinearLayout ss_top_card;
    private CardView save_card;
    private TextView textrecent;
    /**
     * With delay 1000, input_finish_checker submits only if more than 500 ms have passed since
     * last_text_edit. For example, with last_text_edit at 10,000 ms it fires only once the clock
     * passes 10,500.
     */
    public long delay = 1000;
    public long last_text_edit = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment, so anything posted to it,
     * such as input_finish_checker, runs on that thread.
     */
    public Handler handler = new Handler();
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private ISearch iSearch;
    private IMapDropPin iMapDropPin;
    /**
     * Set to true when a tap sends the user on to another screen; onDestroyView shows the bottom
     * bar again only while this is false.
     */
    private boolean isSearchByAction = false;

    /**
     * Compares the clock against last_text_edit + delay - 500 and, once that passes, submits
     * whatever text the field holds at that moment, not the text from when it was posted.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                searchQueryTextSubmitTasks(mMaterialSearchView.getText().toString());
            }
        }
    };

    /**
     * Opens navigation starting from the device location. It hides the keyboard three different
     * ways (host view, focused view, local field) so that it closes whichever view holds input.
     */
    private void openNavigationFromCurrentLocation(View view) {
        hideKeyboardAndClearFocus();
        hideKeyboardFromActivity();
        hideKeyboard(getMaterialSearchView());
        CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), mMaterialSearchView, true);
        // Must be cleared first: getCurrentLocationPlaceObject builds a fresh current-location
        // Place only while mPlaceFrom is null, and otherwise returns the existing origin. If
        // LocationService.mLocation is null, a null place is passed on.
        AppConstants.mPlaceFrom = null;
        Fragment fragmentNavigation = new FragmentNavigation();
        Bundle locationBundle = new Bundle();
        locationBundle.putString("key_action", "action_navigation_from_search_list_item");
        AddStopHelper.destinationNavigateWithStopsCheck(locationBundle, getCurrentLocationPlaceObject(LocationService.mLocation));
        fragmentNavigation.setArguments(locationBundle);
        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
        // Set only after the navigation fragment is pushed, so FragmentNavigation's setup sees the
        // previous value of this flag.
        AppConstants.from_fromtext = true;
    }

    /**
     * Hides FragmentMap's bottom bar, search bar, menu icon, route bar and cross, and collapses
     * its top sheet, then asks the host through IMapDropPin to start pin dropping with this
     * class's simple name as the type.
     */
    private void buttonDropPinTasks() {

        // Any exception from looking up or changing FragmentMap is swallowed, so the drop-pin
        // request still goes out when the map fragment is missing.
        try{
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
            if (fragmentMap != null) {
                ActivityMain.hideBottomBar();

                fragmentMap.ll_bottom.setVisibility(View.GONE);
                fragmentMap.LL_searchbar.setVisibility(View.GONE);
                fragmentMap.iv_menu_icon.setVisibility(View.GONE);
                fragmentMap.ll_route_nav.setVisibility(View.GONE);
                TopSheetBehavior mBehavor = TopSheetBehavior.from(fragmentMap.top_sheet);
                mBehavor.setState(TopSheetBehavior.STATE_COLLAPSED);
                fragmentMap.iv_cross.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
        hideKeyboardAndClearFocus();
        UserDropPinActivity userDropPinActivity = new UserDropPinActivity();
        userDropPinActivity.setDropPinType(FragmentSearch.class.getSimpleName());
        iMapDropPin.onMapDropPin(userDropPinActivity);
    }

    /**
     * Reads "key_action" and "dropPinType" from the arguments. If there are no arguments, the
     * first access throws, the catch below logs it, and none of the later setup runs.
     */
    private void getBundle() {
        try {
            Bundle getBundle = getArguments();
            if (getBundle.containsKey("key_action")) {
                mBundleAction = getBundle.getString("key_action");
            }
            dropPinType = getBundle.getString("dropPinType");
            // All of this setup happens only when a key_action was supplied; the home_work block
            // further down runs regardless of it.
            if (mBundleAction != null) {
                if (getMaterialSearchView() != null) {
                    getMaterialSearchView().requestFocus();
                }

                CommonUtilities.hideShowSoftKeyboardFromView(requireContext(), getMaterialSearchView(), false);
                showKeyboard(mMaterialSearchView);

                // Shows up to 5 recent phrases, and up to 20 recent destinations with duplicates
                // removed. Passing null when the count is 0 hides the recycler view instead of
                // creating an empty adapter.
                initAndPopulateListViewRecentSearchPhrases(MyApplication.getInstance().getDatabaseHandler().getRecentSearchPhrases(5));
                if (MyApplication.getInstance().getDatabaseHandler().getRecentlySearchedPlacesCount() > 0) {
                    initAndPopulateListViewRecentSearches(ListUtils.removesDuplicationOfPlacesByProperty(MyApplication.getInstance().getDatabaseHandler().getRecentDestinationsSearches(20)));
                } else {
                    initAndPopulateListViewRecentSearches(null);
                }
                // Runs only when an origin is set and from_fromtext is true. The name is matched
                // case-insensitively against the literal "current location", whereas
                // getCurrentLocationPlaceObject names the place from R.string.current_location, so
                // the match depends on that string's value.
                if (AppConstants.mPlaceFrom != null && AppConstants.from_fromtext) {
                    // When the origin is already the current location, the "your location" row and
                    // ll_quick_search_new are hidden and ll_quick_search is shown; for any other
                    // origin this is reversed.
                    if (AppConstants.mPlaceFrom.getName().equalsIgnoreCase("current location")) {
                        ll_route_your_location_on_map.setVisibility(View.GONE);
                        view_route_your_location_on_map.setVisibility(View.GONE);
                        ll_quick_search_new.setVisibility(View.GONE);
                        ll_quick_search.setVisibility(View.VISIBLE);


                    } else {
                        ll_route_your_location_on_map.setVisibility(View.VISIBLE);
                        view_route_your_location_on_map.setVisibility(View.VISIBLE);
                        ll_quick_search_new.setVisibility(View.VISIBLE);
                        ll_quick_search.setVisibility(View.GONE);
                    }
                }

            }
            // In home_work mode the quick-search row, saved card, choose-on-map row and divider
            // stay hidden. The cross button and afterTextChanged reapply this, because they change
            // some of these views.
            if (AppConstants.home_work){
                ll_quick_search.setVisibility(View.GONE);
                save_card.setVisibility(View.GONE);
                ll_route_search_choose_on_map.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.log_e(TAG, "getBundle() ERROR: " + e.getMessage());
        }
    }

    /**
     * There are three cases. With no location it returns null. With a location and no origin it
     * builds a current-location Place (x = longitude, y = latitude, id "-4") and stores it as the
     * global origin. With both, it returns the existing origin unchanged.
     */
    private Place getCurrentLocationPlaceObject(Location location) {

        if (location != null && AppConstants.mPlaceFrom == null) {

            Place currentLocationPlace = new Place();
            currentLocationPlace.setName(getString(R.string.current_location));
            currentLocationPlace.setDataType("nav_sug_type_current_location");
            currentLocationPlace.setX(location.getLongitude());
            currentLocationPlace.setY(location.getLatitude());
            currentLocationPlace.setId("-4"); //  reserved for current location

            AppConstants.mPlaceFrom = currentLocationPlace;

            return currentLocationPlace;

        } else if (location != null) {
            return AppConstants.mPlaceFrom;
        }
        return null;
    }

    /**
     * Passing mContainer supplies layout parameters to the inflated root, and false keeps it
     * detached so that setEmptyStateLayout can add it itself.
     */
    private View getEmptyStateView() {
        return mInflater.inflate(R.layout.layout_list_empty_state, mContainer, false);
    }

    /**
     * Returns the host activity's search view, not the local EditText mMaterialSearchView; it
     * returns null when the host is not ActivityMain.
     */
    private MaterialSearchView getMaterialSearchView() {
        if (requireContext() instanceof ActivityMain) {
            return ((ActivityMain) requireContext()).getMaterialSearchView();
        }

        return null;
    }

    public ListView getListViewSearchSuggestions() {
        return lvSearchSuggestion;
    }

    /**
     * Clearing the flag stops onConfigurationChanged from showing the empty state again.
     */
    private void hideEmptyStateLayout() {
        if (viewEmptyLayout != null) {
            viewEmptyLayout.setVisibility(View.GONE);
        }
        isShowEmptyStateLayout = false;
    }

    /**
     * Clears focus on the host search view, then hides the soft keyboard for it.
     */
    private void hideKeyboardAndClearFocus() {
        if (getMaterialSearchView() != null) {
            getMaterialSearchView().clearFocus();
        }

        if (requireContext() != null) {
            CommonUtilities.hideShowSoftKeyboardFromView(requireContext(), getMaterialSearchView(), true);
        }
    }

    /**
     * Hides the keyboard for whichever view currently has focus in ActivityMain; nothing happens
     * for other hosts.
     */
    private void hideKeyboardFromActivity() {
        if (requireContext() instanceof ActivityMain) {
            CommonUtilities.hideShowSoftKeyboardFromFocusedView((ActivityMain) requireContext(), true);
        }
    }

    /**
     * The order matters: initViews binds the views that initObjects and initListeners attach
     * listeners to, and the suggestion adapter must be set on lvSearchSuggestion before its
     * item-click listener can resolve rows.
     */
    private void init(View view) {
        initViews(view);
        initObjects();
        initAndSetCursorAdapterSearchSuggestions();
        initListeners();
    }

    // initialize search phrases lv
    private void initAndPopulateListViewRecentSearchPhrases(final ArrayList<Place> recentSearchPhrases) {
        // A null or empty list hides the list and its card and shows the empty state; a non-empty
        // list shows both and hides the empty state.
        if (recentSearchPhrases == null || recentSearchPhrases.size() == 0) {
            lvRecentSearchPhrases.setVisibility(View.GONE);
            setCardViewSearchPhrasesVisibility(false);
            setEmptyStateLayout();
        } else {
            lvRecentSearchPhrases.setVisibility(View.VISIBLE);
            setCardViewSearchPhrasesVisibility(true);
            hideEmptyStateLayout();
        }

        // The adapter is created only on the first call; later calls change only visibility and do
        // not replace the data. The list height is fixed to its children at creation.
        if (adapterListSearchPhrases == null) {
            adapterListSearchPhrases = new ListAdapterSearchPhrases(requireContext(), recentSearchPhrases);
            lvRecentSearchPhrases.setAdapter(adapterListSearchPhrases);
            ListViewUtils.setListViewHeightBasedOnChildren(lvRecentSearchPhrases);
        }
    }

    private void initListeners() {
        //     Code to open navigation from current location

        ll_route_your_location_on_map.setOnClickListener(this::openNavigationFromCurrentLocation);
        // A listener that does nothing still makes the card clickable, so taps on it are consumed
        // rather than reaching the views underneath.
        ss_top_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Clearing the text fires afterTextChanged with empty text, which brings back the
        // recent-search views; the home_work block then hides views that afterTextChanged does not
        // touch.
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialSearchView.setText("");
                if (AppConstants.home_work){
                    ll_quick_search.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    save_card.setVisibility(View.GONE);
                    ll_route_search_choose_on_map.setVisibility(View.GONE);
                }
            }
        });

        // Opens the user-places screen in favorite-places mode. The static Search flag on
        // FragmentUserPlaces is set after the fragment has been pushed.
        addviewbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                AppConstants.searchMenuClicked = true;
                Fragment fragment=new FragmentUserPlaces();
                Bundle bundle=new Bundle();
                bundle.putString("key_action", "action_favorite_places");
                fragment.setArguments(bundle);
                ActivityMain.addUserFragmentActivity(fragment, FragmentUserPlaces.class.getSimpleName());
                FragmentUserPlaces.Search=true;
            }
        });

        // code to navigate to choose on map screen
        ll_route_search_choose_on_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event, clears MapDropPinManager.addressfrom so no earlier
                // address carries over, and pushes a new FragmentMap with "FromSearch" set to
                // "true".
                JSONObject mMixpanelObject = new JSONObject();
                try {
                    mMixpanelObject.put("SearchExpanded_Button_ChooseOnMap", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);
                MapDropPinManager.addressfrom = null;
                AppConstants.searchMenuClicked = true;
                Fragment fragment = new FragmentMap();
                Bundle locationBundle = new Bundle();
                locationBundle.putString("FromSearch", "true");
                fragment.setArguments(locationBundle);
                ActivityMain.addUserFragmentActivity(fragment, FragmentMap.class.getSimpleName());
            }
        });

        // The keyboard is hidden whenever the local field loses focus; gaining focus does nothing
        // here.
        mMaterialSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });

        // Listener on edit text to get keystrokes
        mMaterialSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text shows the suggestion and phrase lists and hides the recent-search
                // list, its label and the quick-search row; empty text reverses this.
                if (s.length() > 0) {
                    JSONObject mMixpanelObject = new JSONObject();
                    try {
                        mMixpanelObject.put("SearchExpanded_Input_Search", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);
                    // Clearing the results here means a tap that arrives before
                    // populateDropDownSuggestions refills them hits the size check in the
                    // suggestion click handler and does nothing.
                    mListSearchResults.clear();
                    lvRecentSearchPhrases.setVisibility(View.VISIBLE);
                    lvSearchSuggestion.setVisibility(View.VISIBLE);
                    rvRecentSearches.setVisibility(View.GONE);
                    textrecent.setVisibility(View.GONE);
                    iv_cross.setVisibility(View.VISIBLE);
                    ll_quick_search.setVisibility(View.GONE);


                } else {
                    iv_cross.setVisibility(View.GONE);
                    lvRecentSearchPhrases.setVisibility(View.GONE);
                    lvSearchSuggestion.setVisibility(View.GONE);
                    rvRecentSearches.setVisibility(View.VISIBLE);
                    textrecent.setVisibility(View.VISIBLE);
                    // When the field is emptied, quick search comes back only outside home_work
                    // mode.
                    ll_quick_search.setVisibility(AppConstants.home_work ? View.GONE : View.VISIBLE);

                }

                // Runs for empty text as well, so clearing the field also sends a query;
                // onSearchTextChanged skips filtering for empty text but still records it.
                mSearchManager.querySearch(mMaterialSearchView.getText().toString(), true); // query on mMaterialSearchView
                onSearchTextChanged(mMaterialSearchView.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The IME action repeats the same query and filter as typing does. Returning false leaves
        // the event unconsumed, so the editor's default action handling still runs.
        mMaterialSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                mSearchManager.querySearch(mMaterialSearchView.getText().toString(), true); // query on mMaterialSearchView
                onSearchTextChanged(mMaterialSearchView.getText().toString());

                return false;
            }
        });


        // item click on search suggestions
        lvSearchSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handles taps on a suggestion row. Nothing happens until the cursor adapter
                // exists or while mListSearchResults is empty.
                if (mCursorAdapterSearchSuggestions != null) {

                    AppConstants.searchMenuClicked = true;
                     if (mListSearchResults.size() < 1) {
                        return;
                    }
                    // The position maps straight to mListSearchResults because
                    // populateDropDownSuggestions builds the cursor rows from that list in the
                    // same order.
                    final Place place = mListSearchResults.get(position);
                    isSearchByAction = true;

                    // When a stop has to be added, this fragment is removed and the tapped place
                    // becomes the stop before navigation resumes; exceptions here are swallowed
                    // and the handler returns either way.
                    if (AddStopHelper.checkIfAddStopRequired()) {
                        try {
                            ActivityMain.mUserActivityNavigator.
                                    getMyFragmentNavigator().
                                    removeFragmentForTag(FragmentSearch.class.getSimpleName());

                            AddStopHelper.addStopWithDestinationAndNavigateResume(place);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        return;
                    }

                    // When the screen was opened to pick a navigation origin or destination, the
                    // tapped place is passed to destinationNavigateWithStopsCheck and
                    // FragmentNavigation opens with the resulting bundle.
                    if ((mBundleAction.equals("key_navigation_to_object") || mBundleAction.equals("key_navigation_from_object"))) {

                        Bundle bundle = new Bundle();
                        bundle.putString("key_action", "action_navigation_from_search_list_item");

                        AddStopHelper.destinationNavigateWithStopsCheck(bundle, place);

                        Fragment fragmentNavigation = new FragmentNavigation();
                        fragmentNavigation.setArguments(bundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());

                    } else {
                        // An iscs value of "n" marks a concrete place. It is saved as recently
                        // searched with the current timestamp, logged to the server with the typed
                        // query, and shown on the map as a one-item list, which takes the
                        // single-place branch of invokeMapSearchResultInterface.
                        if (StringUtils.isValidString(place.getIscs()) && place.getIscs().equals("n")) {
                            /**  save this search in recently searched places
                             **/
                            String timeStamp = DateTimeUtils.getCurrentTimeStamp();
                            MyApplication.getInstance().getDatabaseHandler().insertOrUpdateRecentlySearchedPlaceByConstraints(place, timeStamp);
                            SearchedItemLogHelper searchedItemLogHelper = new SearchedItemLogHelper(requireContext());
                            searchedItemLogHelper.requestServerForSearchedItemLog(place.getId(), mQueryText);

                            hideKeyboardAndClearFocus();

                            ArrayList<Place> clickedPlaceDetail = new ArrayList<Place>();
                            clickedPlaceDetail.add(place);

                            invokeMapSearchResultInterface(place.getName(), clickedPlaceDetail);
                        } else {
                            // Any other iscs value is sent back through ActivityMain's search
                            // submission, with the place name as the query and its subcategory id
                            // as the category.
                            if (requireContext() instanceof ActivityMain) {
                                ((ActivityMain) requireContext()).searchQueryTextSubmitTasks(place.getName(),
                                        place.getIscs(), StringUtils.isValidString(String.valueOf(place.getSubCategoryId())) ? String.valueOf(place.getSubCategoryId()) : null);
                            }


                        }
                    }
                }
            }
        });

        // code to handle item clicking of list view
        lvRecentSearchPhrases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handles taps on a stored recent phrase; the add-stop check that follows works
                // the same way as in the suggestion handler.
                AppConstants.searchMenuClicked = true;
                MyApplication.sendActionEvent("Search Recent phrase item clicked", "Search_Feature");
                hideKeyboardAndClearFocus();
                isSearchByAction = true;
                Place place = adapterListSearchPhrases.getItem(position); // get place object from search phrase adapter
                if (AddStopHelper.checkIfAddStopRequired()) {
                    try {
                        ActivityMain.mUserActivityNavigator.
                                getMyFragmentNavigator().
                                removeFragmentForTag(FragmentSearch.class.getSimpleName());

                        AddStopHelper.addStopWithDestinationAndNavigateResume(place);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return;
                }


                // A phrase with no iscs or iscs "n" is searched again through the activity's
                // SearchManager using its stored category id. Every other phrase goes through
                // ActivityMain's search submission with its subcategory id.
                if (place != null && (!StringUtils.isValidString(place.getIscs()) || place.getIscs().equals("n"))) {
                    String query = place.getName();
                    ((ActivityMain) requireActivity()).getSearchManager().performSearchTask(query, place.getCategoryId(), false);

                } else {
                    if (requireContext() instanceof ActivityMain) {
                        ((ActivityMain) requireContext()).searchQueryTextSubmitTasks(place.getName(),
                                place.getIscs(), StringUtils.isValidString(String.valueOf(place.getSubCategoryId())) ? String.valueOf(place.getSubCategoryId()) : null);
                    }
                }
            }
        });
    }

    private void initObjects() {
        // Back on this progress dialog only dismisses it.
        mProgressDialog = new ProgressDialog(requireContext()) {
            @Override
            public void onBackPressed() {
                mProgressDialog.dismiss();
            }
        };
        // Created with the host activity; every query and search in this fragment goes through
        // this instance.
        mSearchManager = new SearchManager(getActivity());

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back button: logs an analytics event, restores FragmentMap's bottom view, bottom
                // bar, search bar and menu icon, and resets the bottom view's margins to 35 px
                // right and 10 px bottom.
                JSONObject mMixpanelObject = new JSONObject();
                try {
                    mMixpanelObject.put("SearchExpanded_Button_Back", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);

                isSearchByAction = false;

                CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), mMaterialSearchView, true);
                FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                fragmentMap.layout_bottom_view_.setVisibility(View.VISIBLE);
                fragmentMap.ll_bottom.setVisibility(View.VISIBLE);
                fragmentMap.LL_searchbar.setVisibility(View.VISIBLE);
                fragmentMap.iv_menu_icon.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) fragmentMap.layout_bottom_view_.getLayoutParams();
                relParams.setMargins(0, 0, 35, 10);


                // Code to check if user has pressed back button while route results screen is displayed, then resume navigation
                boolean isRouteDisplayedAndResumeNavigation = false;
                // Scans the whole user-activity stack without stopping early; the flag only
                // records whether a routing-overview entry is on it anywhere.
                for (int i = 0; i < ActivityMain.mUserActivityNavigator.getUserActivityStack().size(); i++) {
                    if (ActivityMain.mUserActivityNavigator.getUserActivityStack().get(i).getClass().getSimpleName().
                            equals(UserMapRoutingOverviewActivity.class.getSimpleName())) {
                        isRouteDisplayedAndResumeNavigation = true;
                    }
                }
                // With a route overview on the stack, this fragment is removed and navigation
                // resumes in its current state instead of the stack being popped.
                if (isRouteDisplayedAndResumeNavigation) {
                    ActivityMain.mUserActivityNavigator.
                            getMyFragmentNavigator().
                            removeFragmentForTag(FragmentSearch.class.getSimpleName());
                    AddStopHelper.resumeNavigationWithCurrentStatus();
                } else {
                    // Pops three user activities from the stack and then, in home_work mode, opens
                    // a new FragmentMap for the home favorite; outside that mode it triggers the
                    // map's own cross button.
                    ActivityMain.popUserActivity();
                    ActivityMain.popUserActivity();
                    ActivityMain.popUserActivity();
                    if (AppConstants.home_work){
                        FragmentMap fragmentMap1 = new FragmentMap();
                        fragmentMap1.comefromanotherfragment = true;
                        Bundle locationBundle = new Bundle();
                        locationBundle.putString("key_action", getContext().getString(R.string.tag_favorite_home));
                        locationBundle.putString("FromSaved", "true");
                        fragmentMap1.setArguments(locationBundle);
                        fragmentMap1.setAndUpdateToolbar(getContext(), new ToolbarProperties()
                                        .setDrawerIcon(false)
                                        .setToolbarTitle("")
                                        .setToolbarState(ToolbarManager.ToolBarMapState.NAVIGATION_SEARCH_ROUTE_RESULTS),
                                ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

                        ActivityMain.addUserFragmentActivity(fragmentMap1, FragmentMap.class.getSimpleName());
                    }else {
                        fragmentMap.iv_cross.performClick();
                    }
                }
            }
        });

        ll_quick_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home shortcut: looks up the favorite tagged as home. When a stop is needed, home
                // becomes mPlaceStop and the existing mPlaceTo stays the destination; otherwise
                // home becomes the destination through destinationNavigateWithStopsCheck.
                JSONObject mMixpanelObject = new JSONObject();
                try {
                    mMixpanelObject.put("SearchExpanded_Button_Home", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);

                Place homePlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getActivity().getString(R.string.tag_favorite_home));
                if (homePlace != null) {
                    AppConstants.searchMenuClicked = true;
                    Fragment fragmentNavigation = new FragmentNavigation();
                    Bundle locationBundle = new Bundle();
                    locationBundle.putString("key_action", "action_navigation_from_search_list_item");

                    if (AddStopHelper.checkIfAddStopRequired()) {
                        AppConstants.mPlaceStop = homePlace;
                        locationBundle.putParcelable("key_navigation_add_stop_object", homePlace);

                        locationBundle.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

                    } else {
                        AddStopHelper.destinationNavigateWithStopsCheck(locationBundle, homePlace);

                    }


                    // Removing this fragment may throw; the finally block makes sure the
                    // navigation fragment is still pushed with its arguments either way.
                    try {
                        ActivityMain.mUserActivityNavigator.
                                getMyFragmentNavigator().
                                removeFragmentForTag(FragmentSearch.class.getSimpleName());
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {

                        fragmentNavigation.setArguments(locationBundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                    }
                } else {
                    // With no home saved, Home_dialog opens on a transparent window background so
                    // that only its own layout is visible.
                    Dialog d = new Home_dialog(getActivity());
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
            }
        });
        ll_quick_home_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the ll_quick_home handler, bound to the alternate home row; if one
                // of these two handlers changes, the other has to change with it.
                JSONObject mMixpanelObject = new JSONObject();
                try {
                    mMixpanelObject.put("SearchExpanded_Button_Home", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);

                Place homePlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getActivity().getString(R.string.tag_favorite_home));
                if (homePlace != null) {
                    AppConstants.searchMenuClicked = true;
                    Fragment fragmentNavigation = new FragmentNavigation();
                    Bundle locationBundle = new Bundle();
                    locationBundle.putString("key_action", "action_navigation_from_search_list_item");

                    if (AddStopHelper.checkIfAddStopRequired()) {
                        AppConstants.mPlaceStop = homePlace;
                        locationBundle.putParcelable("key_navigation_add_stop_object", homePlace);

                        locationBundle.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

                    } else {
                        AddStopHelper.destinationNavigateWithStopsCheck(locationBundle, homePlace);

                    }


                    try {
                        ActivityMain.mUserActivityNavigator.
                                getMyFragmentNavigator().
                                removeFragmentForTag(FragmentSearch.class.getSimpleName());
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {

                        fragmentNavigation.setArguments(locationBundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                    }
                } else {
                    Dialog d = new Home_dialog(getActivity());
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
            }
        });

        ll_quick_office.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Work shortcut: same flow as home, using the office tag and Work_dialog. Here
                // searchMenuClicked is set before the null check, so it is set even when only the
                // dialog opens.
                JSONObject mMixpanelObject = new JSONObject();
                try {
                    mMixpanelObject.put("SearchExpanded_Button_Work", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);

                Place officePlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getActivity().getString(R.string.tag_favorite_office));
                AppConstants.searchMenuClicked = true;
                if (officePlace != null) {
                    Fragment fragmentNavigation = new FragmentNavigation();
                    Bundle locationBundle = new Bundle();
                    locationBundle.putString("key_action", "action_navigation_from_search_list_item");
                    if (AddStopHelper.checkIfAddStopRequired()) {
                        AppConstants.mPlaceStop = officePlace;
                        locationBundle.putParcelable("key_navigation_add_stop_object", officePlace);

                        locationBundle.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

                    } else {
                        AddStopHelper.destinationNavigateWithStopsCheck(locationBundle, officePlace);

                    }


                    try {
                        ActivityMain.mUserActivityNavigator.
                                getMyFragmentNavigator().
                                removeFragmentForTag(FragmentSearch.class.getSimpleName());
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {

                        fragmentNavigation.setArguments(locationBundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                    }
                } else {
                    Dialog d = new Work_dialog(getActivity());
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
            }
        });

        ll_quick_office_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the ll_quick_office handler, bound to the alternate office row;
                // these two handlers have to stay identical.
                JSONObject mMixpanelObject = new JSONObject();
                try {
                    mMixpanelObject.put("SearchExpanded_Button_Work", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Search Screen", mMixpanelObject);

                Place officePlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getActivity().getString(R.string.tag_favorite_office));
                AppConstants.searchMenuClicked = true;
                if (officePlace != null) {
                    Fragment fragmentNavigation = new FragmentNavigation();
                    Bundle locationBundle = new Bundle();
                    locationBundle.putString("key_action", "action_navigation_from_search_list_item");
                    if (AddStopHelper.checkIfAddStopRequired()) {
                        AppConstants.mPlaceStop = officePlace;
                        locationBundle.putParcelable("key_navigation_add_stop_object", officePlace);

                        locationBundle.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

                    } else {
                        AddStopHelper.destinationNavigateWithStopsCheck(locationBundle, officePlace);

                    }


                    try {
                        ActivityMain.mUserActivityNavigator.
                                getMyFragmentNavigator().
                                removeFragmentForTag(FragmentSearch.class.getSimpleName());
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {

                        fragmentNavigation.setArguments(locationBundle);
                        ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                    }
                } else {
                    Dialog d = new Work_dialog(getActivity());
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
            }
        });
    }

    // initialize views
    private void initViews(View rootView) {
        // Shows the host's MaterialSearchView, but the field this fragment types into and listens
        // to is the EditText sv_main in its own layout.
        if (requireActivity() instanceof ActivityMain) {
            ((ActivityMain) requireActivity()).showMaterialSearchView();

        }
        //  material search view handling

        mMaterialSearchView = rootView.findViewById(R.id.sv_main);

        iv_cross = rootView.findViewById(R.id.iv_cross);
        addviewbutton = rootView.findViewById(R.id.addviewbutton);
        ll_route_search_choose_on_map = rootView.findViewById(R.id.ll_route_search_choose_on_map);
        ll_route_your_location_on_map = rootView.findViewById(R.id.ll_route_your_location_on_map);
        view_route_your_location_on_map = rootView.findViewById(R.id.view_route_your_location_on_map);
        // focus the search field and show the keyboard
        mMaterialSearchView.requestFocus();
        // Focuses the field and asks for the soft keyboard as soon as the view is bound; onResume
        // does this again on every return.
        showKeyboard(mMaterialSearchView);
        save_card = (CardView) rootView.findViewById(R.id.save_card);
        textrecent = (TextView) rootView.findViewById(R.id.textrecent);
        ss_top_card = (LinearLayout) rootView.findViewById(R.id.ss_top_card);
        lvSearchSuggestion = (ListView) rootView.findViewById(R.id.inc_home_office_fav_locations);
        cvSearchSuggestions = (CardView) rootView.findViewById(R.id.cv_search_suggestion);
        rl_back = (RelativeLayout) rootView.findViewById(R.id.rl_back);
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);

        // Both cards start hidden; getBundle and the list-populating methods later decide whether
        // the phrases card is shown.
        setCardViewSearchSuggestionsVisibility(false);

        cvSearchPhrases = (CardView) rootView.findViewById(R.id.cv_search_phrases);
        lvRecentSearchPhrases = (ListView) rootView.findViewById(R.id.inc_search_phrases);
        setCardViewSearchPhrasesVisibility(false);

        ll_quick_search = (LinearLayout) rootView.findViewById(R.id.ll_quick_search);
        ll_quick_search_new = (LinearLayout) rootView.findViewById(R.id.ll_quick_search_new);
        view_line = rootView.findViewById(R.id.view_line);
        ll_quick_home = (LinearLayout) rootView.findViewById(R.id.ll_quick_home);
        ll_quick_home_new = (LinearLayout) rootView.findViewById(R.id.ll_quick_home_new);
        ll_quick_office = (LinearLayout) rootView.findViewById(R.id.ll_quick_office);
        ll_quick_office_new = (LinearLayout) rootView.findViewById(R.id.ll_quick_office_new);
        rvRecentSearches = rootView.findViewById(R.id.rv_recent_search);
        // The recycler needs its layout manager before an adapter is attached in
        // initAndPopulateListViewRecentSearches.
        rvRecentSearches.setLayoutManager(new LinearLayoutManager(requireContext()));
        view_line.setVisibility(View.VISIBLE);

    }


    /**
     * A list with more than one place opens the map result list through ISearch. With one place,
     * home_work mode pops three user activities and opens FragmentMap to save it as a favorite;
     * otherwise the navigator is cleared and FragmentMap becomes the root showing that place. The
     * callers here always pass exactly one place.
     */
    private void invokeMapSearchResultInterface(String queryText, ArrayList<Place> recentlySearchedPlacesSplList) {
        if (recentlySearchedPlacesSplList.size() > 1) {
            UserMapSearchResultListActivity userMapSearchResultListActivity = new UserMapSearchResultListActivity();
            userMapSearchResultListActivity.setQueryText(queryText);
            userMapSearchResultListActivity.setListSearchedPlaces(recentlySearchedPlacesSplList);
            iSearch.onSearchResultListForMapView(userMapSearchResultListActivity);
        } else {
            if (AppConstants.home_work){
                ActivityMain.popUserActivity();
                ActivityMain.popUserActivity();
                ActivityMain.popUserActivity();
                FragmentMap fragmentMap = new FragmentMap();
                fragmentMap.comefromanotherfragment = true;
                Bundle locationBundle = new Bundle();
                // The favorite tag is office only when dropPinType is exactly "office"; a null,
                // empty or any other value falls back to home.
                if (dropPinType != null && !dropPinType.isEmpty()) {
                    if (dropPinType.equals("office")) {
                        locationBundle.putString("key_action", getContext().getString(R.string.tag_favorite_office));
                    } else {
                        locationBundle.putString("key_action", getContext().getString(R.string.tag_favorite_home));
                    }
                } else {
                    locationBundle.putString("key_action", getContext().getString(R.string.tag_favorite_home));
                }
                locationBundle.putString("FromSaved", "true");
                locationBundle.putParcelable("place", recentlySearchedPlacesSplList.get(0));
                fragmentMap.setArguments(locationBundle);
                fragmentMap.setAndUpdateToolbar(getContext(), new ToolbarProperties()
                                .setDrawerIcon(false)
                                .setToolbarTitle("")
                                .setToolbarState(ToolbarManager.ToolBarMapState.NAVIGATION_SEARCH_ROUTE_RESULTS),
                        ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
                ActivityMain.addUserFragmentActivity(fragmentMap,
                        FragmentMap.class.getSimpleName());
            }else {
                FragmentMap fragmentNavigation = new FragmentMap();
                Bundle locationBundle = new Bundle();
                locationBundle.putString("key_action", "action_map_search");
                locationBundle.putParcelable("place", recentlySearchedPlacesSplList.get(0));
                fragmentNavigation.setArguments(locationBundle);
                // Clearing every user activity before adding the root means Back cannot return to
                // this search screen from the map result.
                ActivityMain.mUserActivityNavigator.clearAll();
                ActivityMain.addRootUserFragmentActivity(fragmentNavigation,
                        FragmentMap.class.getSimpleName());
                // Set after the fragment is added; this only takes effect if FragmentMap reads the
                // field later than this point.
                fragmentNavigation.droppinshow = true;
            }


        }
    }

    /**
     * Marks the menu as used, hides the keyboard, and shows the chosen recent place on the map as
     * a one-item result.
     */
    private void itemClickRecentSearch(final Place searchPlace) {
        AppConstants.searchMenuClicked = true;
        hideKeyboardAndClearFocus();
        ArrayList<Place> recentlySearchedPlacesSplList = new ArrayList<>();

        recentlySearchedPlacesSplList.add(searchPlace);


        invokeMapSearchResultInterface(searchPlace.getName(), recentlySearchedPlacesSplList);
    }

    /**
     * Splits the query on a comma if it has one, otherwise on a space. For example, "31.5204,
     * 74.3587" gives lat 31.5204 and lng 74.3587 after trimming. Callers validate the text with
     * LatLngUtils first, because input with neither separator leaves the array null.
     */
    private void latLngQuerySubmitTask(String query, boolean isW3W, String W3WData) {
        String strLatLng[] = null;
        if (query.contains(",") || query.contains(" ")) {
            if (query.contains(",")) {
                strLatLng = query.split(",");
            } else if (query.contains(" ")) {
                strLatLng = query.split(" ");
            }
        }
        double lat = Double.parseDouble((strLatLng[0].trim()));
        double lng = Double.parseDouble((strLatLng[1].trim()));

        UserMapSearchResultDetailActivity detailActivity = new UserMapSearchResultDetailActivity();

        detailActivity.setTitle(query);
        detailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

        Place place = new Place();
        // The US symbols keep '.' as the decimal separator, so Double.valueOf can read the
        // formatted text back whatever the device locale. The "##" integer part allows no leading
        // zero, so 0.5 formats as ".500000", which still parses as 0.5.
        DecimalFormat format = new DecimalFormat("##.000000", DecimalFormatSymbols.getInstance(Locale.US));
        // DOWN truncates toward zero instead of rounding, so 74.35871299 becomes 74.358712 and
        // -74.35871299 becomes -74.358712.
        format.setRoundingMode(RoundingMode.DOWN);
        // For a W3W search the original words become the place name; a typed coordinate is named
        // by its truncated lat and lng.
        if (isW3W) {
            place.setName(W3WData);
        } else {
            place.setName(StringUtils.concatenateStrings(format.format(lat), format.format(lng)));
        }

        // x holds longitude and y holds latitude, both parsed back from the truncated text, so the
        // stored point matches the displayed name.
        place.setX(Double.valueOf(format.format(lng)));
        place.setY(Double.valueOf(format.format(lat)));
        place.setFavoriteTypeTag("fav_pins");
        detailActivity.setPlace(place);
        iSearch.onSearchResultDetailForMapView(detailActivity);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            // iSearch is assigned before the IMapDropPin cast, so a host that implements only
            // ISearch still sets it; a failed cast is logged and leaves the remaining field null.
            iSearch = (ISearch) context;
            iMapDropPin = (IMapDropPin) context;
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // show empty state layout if its originally visible
        if (viewEmptyLayout != null && isShowEmptyStateLayout) {
            setEmptyStateLayout();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are kept so getEmptyStateView can inflate the empty-state
        // layout later with the same parent.
        mInflater = inflater;
        mContainer = container;

        mView = inflater.inflate(R.layout.fragment_search, container, false);
        return mView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the suggestion results and hides the map's route bar. The bottom bar returns only
        // when the user left without choosing a result.
        mListSearchResults.clear();
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        if (fragmentMap != null) {
            fragmentMap.ll_route_nav.setVisibility(View.GONE);
        }
        if (!isSearchByAction) {
            ActivityMain.showBottomBar();
        }
    }
    @Override
    public void onItemClick(int position, Place place) {
        // Taps on recent-place rows follow the same add-stop and navigation-mode branches as
        // suggestion taps; any other tap shows the place on the map.
        hideKeyboardFromActivity();
        if (AddStopHelper.checkIfAddStopRequired()) {
            try {
                ActivityMain.mUserActivityNavigator.
                        getMyFragmentNavigator().
                        removeFragmentForTag(FragmentSearch.class.getSimpleName());
                AddStopHelper.addStopWithDestinationAndNavigateResume(place);
            } catch (Exception e) {
                e.getMessage();
            }
            return;
        }
        if ((mBundleAction.equals("key_navigation_to_object") || mBundleAction.equals("key_navigation_from_object"))) {
            Bundle bundle = new Bundle();
            bundle.putString("key_action", "action_navigation_from_search_list_item");

            AddStopHelper.destinationNavigateWithStopsCheck(bundle, place);

            Fragment fragmentNavigation = new FragmentNavigation();
            fragmentNavigation.setArguments(bundle);
            ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());

        } else {
            itemClickRecentSearch(place);

            // Set only after itemClickRecentSearch has already pushed or replaced fragments.
            isSearchByAction = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view event and puts focus and the keyboard back on the field every time
        // the fragment resumes.
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
        mMaterialSearchView.requestFocus();
        showKeyboard(mMaterialSearchView);
    }

    // code to set data in data adapters to be attach with search view suggestions
    public void onSearchTextChanged(String text) {
        // Empty text skips the adapter filter, but the query text is still recorded.
        if (mCursorAdapterSearchSuggestions != null && text.length() > 0) {
            mCursorAdapterSearchSuggestions.getFilter().filter(text);
        }
        mQueryText = text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Any exception from init or getBundle is printed and swallowed; if init throws,
            // getBundle does not run and the screen stays partly set up.
            init(view);
            getBundle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // code to update the dropdown list for search with recent searches and the matched places against keyword
    public void populateDropDownSuggestions(String query, List<Place> places) {

        // Each call builds a new cursor. The results list is replaced by up to 5 stored recent
        // searches that match the query, and the given places are appended after them.
        mSuggestionCursor = new MatrixCursor(columns);
        mListSearchResults.clear();
        mListSearchResults = MyApplication.getInstance().getDatabaseHandler().getRecentSearchesAsSuggestions(query, 5);

        mListSearchResults.addAll(places); // merge search results with recent places search suggestion

        // remove duplicate items from listSearchPlaces
        if (mListSearchResults.size() > 0) {
            mListSearchResults = ListUtils.removesDuplicationOfPlacesByProperty(mListSearchResults);
        }

        for (Place place : mListSearchResults) {
            // The values must stay in the same order as `columns`: the subcategory name and id
            // fill the "categoryName" and "categoryId" columns.
            mSuggestionCursor.addRow(new Object[]{place.getId(), place.getName(), place.getIcon(),
                    place.getX(), place.getY(), place.getType(), place.getSubCategoryName(), place.getSubCategoryId(), place.getDataType(),
                    place.getCityName(), place.getAddress(), place.getIscs(), place.getRatingValue(), place.getReviewsCount(), place.getPhotosCount()});
        }
        updateAdapterCursorSearchSuggestions(mSuggestionCursor);
    }


    /**
     * A W3W query is resolved on the server first and its coordinates are used only if they form a
     * valid lat/lng, with the original words kept as the name; any other query goes to the
     * three-argument overload with no iscs or category.
     */
    public void searchQueryTextSubmitTasks(String queryText) {

        if (SearchUtils.isW3WSearch(queryText, getActivity())) {

            MyApplication.sendActionEvent("Search What3Words addresses searched", "Search_Feature");
            mSearchManager.fetchW3WDataFromServer(queryText, new SearchManager.IW3WSearchCallback() {
                @Override
                public void onW3WSearchResponse(String latLng) {
                    if (LatLngUtils.isValidLatLng(latLng)) {
                        latLngQuerySubmitTask(latLng, true, queryText);
                    }
                }
            });
        } else {
            searchQueryTextSubmitTasks(queryText, null, null);
        }
    }

    private void setCardViewSearchPhrasesVisibility(boolean isVisible) {
        // Shows or hides the recent-phrases card; list visibility is handled separately by the
        // callers.
        if (isVisible) {
            cvSearchPhrases.setVisibility(View.VISIBLE);
        } else {
            cvSearchPhrases.setVisibility(View.GONE);
        }
    }

    public void setCardViewSearchSuggestionsVisibility(boolean isVisible) {
        // Public so the host can show or hide the suggestions card; it starts hidden from
        // initViews.
        if (isVisible) {
            cvSearchSuggestions.setVisibility(View.VISIBLE);
        } else {
            cvSearchSuggestions.setVisibility(View.GONE);
        }
    }

    private void setEmptyStateLayout() {
        // set the flag
        isShowEmptyStateLayout = true;

        // show the empty state
        viewEmptyLayout = (RelativeLayout) mView.findViewById(R.id.rl_empty_state);

        // inflate empty state layout
        viewEmptyLayout.removeAllViews();
        viewEmptyLayout.addView(getEmptyStateView());
        viewEmptyLayout.setVisibility(View.VISIBLE);

        // set the image and texts of empty state
        CircleImageView ivListEmptyState = (CircleImageView) mView.findViewById(R.id.iv_list_empty_state);
        // The image is looked up in the whole fragment view, while the texts below are looked up
        // inside the empty-state container.
        ivListEmptyState.setImageResource(R.drawable.empty_search);

        final TextView tvEmptyHeader = viewEmptyLayout.findViewById(R.id.tv_list_empty_state_header);
        tvEmptyHeader.setText(getString(R.string.no_recent_acitivity_header));

        final TextView tvEmptyDesc = viewEmptyLayout.findViewById(R.id.tv_list_empty_state_detail);
        tvEmptyDesc.setText(getString(R.string.no_recent_activity_detail));
    }

    // code to show keyboard when user clicks on edit text
    public void showKeyboard(View v) {
        // Requests focus first, because the IME shows input only for the focused view; flag 0
        // means no extra show behaviour.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /*
       search query submit tasks
     */

    public void searchQueryTextSubmitTasks(String queryText, String iscs, String categoryId) {

        // A valid lat/lng query goes straight to the detail view without being saved; any other
        // text is saved as a recent phrase, added to the timeline, and searched.
        if (LatLngUtils.isValidLatLng(queryText)) {

            MyApplication.sendActionEvent("Search location LatLng searched", "Search_Feature");
            latLngQuerySubmitTask(queryText, false, "");
        } else {
            // save this search phrase as recently searched phrase
            long rowId = saveAsRecentlySearchedPhrase(queryText, categoryId, iscs);

            //save as user timeline
            saveAsUserTimeline(rowId);

            // The keyboard is hidden before the search runs; onSearchTextChanged then filters the
            // suggestions and records the query text.
            CommonUtilities.hideShowSoftKeyboardFromView(getActivity(), getMaterialSearchView(), true);
            // invoke search manager with query
            mSearchManager.performSearchTask(queryText, categoryId, false);


            onSearchTextChanged(queryText);
        }
    }

    /**
     * The category id passed by the submit method arrives here in the parameter named
     * queryTextFinal. FragmentMap must be registered in the navigator, because its map bounds are
     * read directly.
     */
    private long saveAsRecentlySearchedPhrase(String queryText, String queryTextFinal, String iscs) {

        // save query on db so that it can be used as recently searched query
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getUserFragmentActivityForTag(FragmentMap.TAG).getFragment();
        Bounds bounds = fragmentMap.getMapController().getMapBounds();
        LngLat bottomLeft = bounds.southwest;
        // The two missing corners are derived from the bounds: bottom-right takes the northeast
        // longitude with the southwest latitude, and top-left takes the reverse.
        LngLat bottomRight = new LngLat(bounds.northeast.longitude, bounds.southwest.latitude);
        LngLat topRight = bounds.northeast;
        LngLat topLeft = new LngLat(bounds.southwest.longitude, bounds.northeast.latitude);

        // Builds a closed ring of five "lat,lng" points (BL, BR, TR, TL, then BL again) at up to 6
        // decimals, joined by "<>". For example, SW (31.4, 74.2) and NE (31.6, 74.5) give
        // 31.4,74.2<>31.4,74.5<>31.6,74.5<>31.6,74.2<>31.4,74.2.
        String mapBounds = ConversionUtils.getStringUptoDecimalPlaces(bottomLeft.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(bottomLeft.longitude, 6) + "<>" + ConversionUtils.getStringUptoDecimalPlaces(bottomRight.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(bottomRight.longitude, 6) + "<>" +
                ConversionUtils.getStringUptoDecimalPlaces(topRight.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(topRight.longitude, 6) + "<>" +
                ConversionUtils.getStringUptoDecimalPlaces(topLeft.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(topLeft.longitude, 6) + "<>" +
                ConversionUtils.getStringUptoDecimalPlaces(bottomLeft.latitude, 6) + "," + ConversionUtils.getStringUptoDecimalPlaces(bottomLeft.longitude, 6);

        String timeStamp = DateTimeUtils.getCurrentTimeStamp();

        // The stored row id is returned so saveAsUserTimeline can link the timeline entry to this
        // phrase.
        return MyApplication.getInstance().getDatabaseHandler().
                insertOrUpdateRecentlySearchedPhrase(queryText, mapBounds, timeStamp, iscs, queryTextFinal);
    }

    private void saveAsUserTimeline(long searchPhraseId) {
        // An id of -1 skips the timeline entry; any other id is stored as text together with the
        // user id and timestamp.
        if (searchPhraseId != -1) {
            String userId = AppPreferences.getInstance(getActivity()).getUserId();
            // The enum's ordinal is what gets stored, so reordering Timeline.TimelineDataType
            // would change the meaning of rows already saved.
            int searchTimeline = Timeline.TimelineDataType.SEARCH_PHRASE.ordinal();
            String currentTimeStamp = DateTimeUtils.getCurrentTimeStamp();

            Timeline timeline = new Timeline(userId, String.valueOf(searchPhraseId), searchTimeline, currentTimeStamp);
            MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline);
        }
    }

    private void updateAdapterCursorSearchSuggestions(MatrixCursor cursor) {
        // CursorAdapter.changeCursor closes the previous cursor, so the old MatrixCursor must not
        // be used again once it has been replaced.
        mCursorAdapterSearchSuggestions.changeCursor(cursor);
    }


    public void hideKeyboard(View v) {
        // Uses the activity's input method service with the view's window token, so the view must
        // still be attached to a window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void initAndPopulateListViewRecentSearches(final ArrayList<Place> recentSearch) {

        // A null or empty list only hides the recycler. Unlike the phrases list it does not show
        // the empty state, and it leaves any existing adapter in place.
        if (recentSearch == null || recentSearch.size() == 0) {
            rvRecentSearches.setVisibility(View.GONE);

        } else {
            rvRecentSearches.setVisibility(View.VISIBLE);
            hideEmptyStateLayout();
            // Groups the places by date for the adapter's section headers; the counts are passed
            // only when the adapter is first created.
            int[] categoriesAndCounts = SearchHelper.categoriesByDate(recentSearch);

            ArrayList<Object> tempArrayList = ListUtils.makeArrayListObjects(recentSearch);

            // Only the first call creates and attaches the adapter; later calls pass the new
            // objects to updateDataset.
            if (adapterList == null) {
                adapterList = new RecyclerViewAdapterSearch(requireActivity(), tempArrayList, categoriesAndCounts);
                rvRecentSearches.setAdapter(adapterList);
            } else {
                adapterList.updateDataset(tempArrayList);
            }

            rvRecentSearches.setFocusable(true);
            rvRecentSearches.setFocusableInTouchMode(true);
            // Set on every populate so rows always report to this fragment's onItemClick.
            adapterList.setOnItemClickListener(FragmentSearch.this);
        }
    }

    private void initAndSetCursorAdapterSearchSuggestions() {
        // Created once with the initial empty cursor; populateDropDownSuggestions later swaps in
        // new cursors. The list height is computed from the rows present at this moment.
        if (mCursorAdapterSearchSuggestions == null) {
            mCursorAdapterSearchSuggestions = new CursorAdapterSearchSuggestions(requireContext(), mSuggestionCursor, requireActivity());

            lvSearchSuggestion.setAdapter(mCursorAdapterSearchSuggestions);
            ListViewUtils.setListViewHeightBasedOnChildren(lvSearchSuggestion);
        }
    }
}
