/*
 * Shows one list of places, chosen by the "key_action" argument: favourites, reviewed places,
 * checked-in places, contributed places, or search results passed in the bundle. onViewCreated
 * reads the arguments to fill mListPlaces from the local database and, for the three profile
 * modes, starts a server sync. It then builds the adapters and sets the toolbar title. The sync
 * callbacks reload mListPlaces from the database, switch between the progress, list, empty-state
 * and no-internet views, and write updated counts into the stored profile. A second list,
 * mListPlaces1, holds the user's favourites in FavoriteAdapter in every mode and receives the edit
 * and delete callbacks.
 */
package com.miratix.tplmaps;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvino.LngLat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.FavoriteAdapter;
import lordario.adapters.RVAdapterFavoritePlaces;
import lordario.callback.FavoritesOnItemClickListener;
import lordario.constants.AppConstants;
import lordario.dialogs.Signin_dialog;
import lordario.helper.FavouritesSyncManager;
import lordario.helper.ReviewUpdateHelper;
import lordario.helper.SyncProfileHelper;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ClassISyncProfile;
import lordario.interfaces.IFavourite;
import lordario.interfaces.OnItemClickListener;
import lordario.managers.ToolbarManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * One instance serves as the listener for both adapters, the review helper and the profile sync
 * singleton, so every callback below runs against the same list fields.
 */
public class FragmentUserPlaces extends BaseFragment implements OnItemClickListener,
        ReviewUpdateHelper.ReviewUpdated, ClassISyncProfile.ISyncProfile, IFavourite, FavoritesOnItemClickListener {

    /**
     * Used as the tag for log output written by this class.
     */
    public static final String TAG = FragmentUserPlaces.class.getSimpleName();

    /**
     * rvFavoritePlaces shows mListPlaces through RVAdapterFavoritePlaces. rvFavoritePlaces1 shows
     * mListPlaces1 through FavoriteAdapter, which is rebuilt whenever a favourite is deleted.
     */
    private RecyclerView rvFavoritePlaces, rvFavoritePlaces1;
    private View mView;
    private ReviewUpdateHelper reviewUpdateHelper;
    private SyncProfileHelper syncProfileHelper;
    /**
     * mBundleAction is the raw "key_action" argument, and every mode switch in the class keys off
     * it. mTitle is set only by performArgumentsBasedActions and stays null for an unrecognised
     * action.
     */
    private String mBundleAction, mTitle;
    private RelativeLayout emptyStateView, rlContainerNoInternet;
    private ProgressBar mProgressBar;
    private AppCompatTextView tvNoInternet;
    private AppCompatButton btnNoInternet;
    /**
     * mListPlaces is changed in place and then followed by notifyDataSetChanged on the adapter
     * built from it. mListPlaces1, by contrast, is reassigned from the database and gets a new
     * FavoriteAdapter.
     */
    private ArrayList<Place> mListPlaces = new ArrayList<>(), mListPlaces1 = new ArrayList<>();
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    /**
     * Becomes true once rows from the database or the server are on screen. While it is true, a
     * failed forced fetch shows only a toast, and an empty response does not replace the list with
     * the empty state.
     */
    private boolean hasLocalData = false;
    private RVAdapterFavoritePlaces rvAdapterFavoritePlaces;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Holds the action whose empty state is showing, or null. onConfigurationChanged rebuilds the
     * empty state from it, and hideEmptyStateView clears it so a hidden empty state is not brought
     * back.
     */
    private String currentAction = null;
    private ImageView iv_back;
    private LinearLayout ll_view;
    /**
     * Created in onResume while the user is logged out, and dismissed in onDestroyView.
     */
    private Dialog signinDialog;
    /**
     * Static, so the value is shared by all instances. callFragmentDroppin resets it to false.
     * When it is true, onItemEditListener pops one extra user activity before opening the map.
     */
    public static boolean Search = false;
    /**
     * Set by updateHomeOfficeLocationsAndUI when a home or office place is chosen. Reset to null
     * by the overflow menu's remove item.
     */
    public Place placeHome;
    public Place placeOffice;

    /**
     * Event properties for the analytics tracker on FragmentMap. Each handler replaces it with a
     * new object before tracking, so no flags carry over between events.
     */
    public JSONObject props = new JSONObject();

    /**
     * Returns null until performArgumentsBasedActions has read the arguments in onViewCreated.
     */
    public String getAction() {
        return mBundleAction;
    }

    /**
     * Lets both lists size to their content, used in favourites mode. The casts require each
     * RecyclerView's parent in the layout to be a RelativeLayout; otherwise a ClassCastException
     * is thrown.
     */
    private void adjustRecyclerView() {
        if (rvFavoritePlaces != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvFavoritePlaces.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rvFavoritePlaces.setLayoutParams(params);
        }

        if (rvFavoritePlaces1 != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvFavoritePlaces1.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rvFavoritePlaces1.setLayoutParams(params);
        }
    }

    /**
     * Does nothing if no FragmentMap is registered under its tag, and requireContext throws if
     * that fragment is not attached. Otherwise it marks the place with contribution flag 1, pops
     * the current user activity to close this screen, clears Search, and has the map show the
     * place as a dropped pin.
     */
    private void callFragmentDroppin(Place mPlace) {
        Fragment fragment = ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragment instanceof FragmentMap) {
            fragment.requireContext();

            LngLat lngLat = new LngLat(mPlace.getX(), mPlace.getY());
            mPlace.setIsFromContribution(1);
            ActivityMain.popUserActivity();
            Search = false;
            ((FragmentMap) fragment).showDroppinFav(mPlace);
        }
    }

    /**
     * The spinner is shown only when loadState is true. The no-internet and empty views are hidden
     * either way. Only the reviews, check-ins and contributions actions send a request; for any
     * other action, including favourites, no request is made.
     */
    private void callServerForSync(String action, boolean loadState) {
        hideNoInternetAndShowProgressDialog(loadState);
        switch (action) {
            case "action_drawer_header_reviews":
                if (syncProfileHelper != null) {
                    syncProfileHelper.requestServerForUserReviews();
                }
                break;
            case "action_drawer_header_check_ins":
                if (syncProfileHelper != null) {
                    syncProfileHelper.requestServerForUserCheckIns();
                }
                break;
            case "action_drawer_header_contributions":
                if (syncProfileHelper != null) {
                    syncProfileHelper.requestServerForUserContributions();
                }
                break;
        }
    }

    /**
     * Stamps the place as favourite with the current time as both created and modified date.
     * Offline, it is only inserted into the database. Online, the row id returned by the insert
     * becomes the entity id of a timeline entry, typed FAV_POI when the type equals "poi" ignoring
     * case and FAV_DROP_PIN otherwise, and the place is handed to FavouritesSyncManager. getType
     * must not return null.
     */
    private void favoriteCheckedTasks(Place place) {
        place.setIsFavourite(true);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
        place.setDateCreated(DateTimeUtils.getCurrentTimeStamp());

        if (!ConnectionUtils.isInternetConnectionAvailable(getActivity(), false)) {
            MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
        } else {
            CommonUtilities.log_i(TAG, "Insert favorite timeline item");
            long timelineId = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
            String userId = AppPreferences.getInstance(getActivity()).getUserId();
            String entityId = String.valueOf(timelineId);
            // The timeline type check ignores case, but the isDroppin flag below compares the type
            // exactly. So "poi" and "POI" both give FAV_POI here, yet only lowercase "poi" yields
            // isDroppin false.
            int timelineDataType = place.getType().equalsIgnoreCase("poi") ?
                    Timeline.TimelineDataType.FAV_POI.ordinal() : Timeline.TimelineDataType.FAV_DROP_PIN.ordinal();
            String timeStamp = DateTimeUtils.getCurrentTimeStamp();
            if (place.isFavourite())
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(userId, entityId, timelineDataType, timeStamp));
            boolean isDroppin = !place.getType().equals("poi");
            FavouritesSyncManager.getInstance(getActivity()).syncFavouritePlaces(place, isDroppin);
        }
    }

    /**
     * The container is passed only so the root gets its layout params. attachToRoot is false, and
     * setEmptyStateLayout adds the view itself.
     */
    private View getEmptyStateView() {
        return mInflater.inflate(R.layout.layout_list_empty_state, mContainer, false);
    }

    /**
     * Clearing currentAction stops a later configuration change from bringing back an empty state
     * that was hidden.
     */
    private void hideEmptyStateView() {
        currentAction = null;
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs before a server request so that a stale empty state or no-internet message does not
     * remain over the new load.
     */
    private void hideNoInternetAndShowProgressDialog(boolean loadState) {
        if (mProgressBar != null && loadState) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (rlContainerNoInternet != null) {
            rlContainerNoInternet.setVisibility(View.GONE);
        }
        hideEmptyStateView();
    }

    /**
     * Hides both progress and no-internet before showing the empty state, so only one of the three
     * status views is visible.
     */
    private void hideProgressBarAndShowEmptyState(String action) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (rlContainerNoInternet != null) {
            rlContainerNoInternet.setVisibility(View.GONE);
        }
        setEmptyStateLayout(action);
    }

    /**
     * rvFavoritePlaces is used without a null check, so this must run after initViews. It is the
     * only place in this class that makes the first list visible again after initViews hid it.
     */
    private void hideProgressBarAndShowList() {
        hideEmptyStateView();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (rlContainerNoInternet != null) {
            rlContainerNoInternet.setVisibility(View.GONE);
        }
        rvFavoritePlaces.setVisibility(View.VISIBLE);
    }

    /**
     * The message is shown in the no-internet container, whose retry button re-runs
     * callServerForSync for the current action.
     */
    private void hideProgressBarAndShowNoInternetView(String message) {
        hideEmptyStateView();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (tvNoInternet != null) {
            tvNoInternet.setText(message);
        }
        if (rlContainerNoInternet != null) {
            rlContainerNoInternet.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        initList();
    }

    /**
     * Needs mBundleAction and mListPlaces already set by performArgumentsBasedActions, and both
     * RecyclerViews from initViews.
     */
    private void initList() {
        rvFavoritePlaces.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // In favourites mode this discards the rows performArgumentsBasedActions just loaded, so
        // the first adapter starts with an empty list for that mode.
        if ("action_favorite_places".equals(mBundleAction)) mListPlaces.clear(); // favourites show in the list below

        rvAdapterFavoritePlaces = new RVAdapterFavoritePlaces(this, requireContext(), mBundleAction, mListPlaces, this,this);
        rvFavoritePlaces.setAdapter(rvAdapterFavoritePlaces);

        // Any change in scroll state, including the start of a drag or fling, pauses whatever
        // audio the first adapter is playing.
        rvFavoritePlaces.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (rvAdapterFavoritePlaces != null) {
                    rvAdapterFavoritePlaces.pauseCurrentPlayingAudio();
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Loaded in every mode with the same (0, true) query that favourites mode uses, so the
        // second list shows the user's favourites whatever the action is.
        mListPlaces1 = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0, true);
        rvFavoritePlaces1.setLayoutManager(new LinearLayoutManager(requireActivity()));

        favoriteAdapter = new FavoriteAdapter(this, requireContext(), mListPlaces1, this,this);
        rvFavoritePlaces1.setAdapter(favoriteAdapter);


    }

    /**
     * Retry re-requests data for the current action with the spinner shown. See callServerForSync
     * for the actions that send nothing.
     */
    private void initListeners() {
        btnNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callServerForSync(mBundleAction, true);
            }
        });
    }

    /**
     * The screen starts with the first list hidden, the spinner visible and the no-internet view
     * hidden. Favourites mode shows the list immediately. The other modes wait until local rows
     * exist or a sync callback arrives.
     */
    private View initViews(View view) {
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        rvFavoritePlaces = view.findViewById(R.id.recycler_view_favorite_places);
        rvFavoritePlaces1 = view.findViewById(R.id.recycler_view_favorite_places1);

        rvFavoritePlaces.setVisibility(View.GONE);
        ll_view = view.findViewById(R.id.ll_view);

        mProgressBar = view.findViewById(R.id.pb_fragment_user_places);
        mProgressBar.setVisibility(View.VISIBLE);

        rlContainerNoInternet = view.findViewById(R.id.rl_fragment_user_places_no_internet);
        rlContainerNoInternet.setVisibility(View.GONE);

        tvNoInternet = rlContainerNoInternet.findViewById(R.id.tv_fragment_user_places_no_internet);
        btnNoInternet = rlContainerNoInternet.findViewById(R.id.btn_fragment_user_places_no_internet);

        // The back button records the event before popping, so tracking happens even though this
        // screen is about to close.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    props = new JSONObject();
                    props.put("Saved_Button_Back", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Saved Screen", props);
                ActivityMain.popUserActivity();
            }
        });

        return view;
    }

    /**
     * The action string is mapped to an int first (0 favourites, 1 reviews, 2 check-ins, 3
     * contributions, 4 search results); an unknown string stays at -1 and does nothing. Any
     * exception is swallowed, including missing arguments, so in that case the title stays null
     * and the list stays empty.
     */
    private void performArgumentsBasedActions() {
        try {
            Bundle bundle = getArguments();
            mBundleAction = bundle.getString("key_action");
            if (mBundleAction != null) {
                mListPlaces.clear();
                int action = -1;
                switch (mBundleAction) {
                    case "action_drawer_header_reviews": {
                        action = 1;
                        break;
                    }
                    case "action_drawer_header_check_ins": {
                        action = 2;
                        break;
                    }
                    case "action_drawer_header_contributions": {
                        action = 3;
                        break;
                    }
                    case "action_list_search_reslts": {
                        action = 4;
                        break;
                    }
                    case "action_favorite_places": {
                        action = 0;
                        break;
                    }
                }

                // Modes 1 to 3 show cached database rows first and then ask the server. Setting
                // hasLocalData there makes a later failure or empty response keep those rows
                // instead of replacing them. syncProfileHelper is called without a null check, so
                // onCreateView must have created it.
                switch (action) {
                    case 0:
                        adjustRecyclerView();
                        hideProgressBarAndShowList();
                        mTitle = getString(R.string.favourite_places);
                        ArrayList<Place> favoritePlaces = MyApplication.getInstance().getDatabaseHandler().
                                getFavoritePlacesForUser(0, true);
                        if (favoritePlaces != null && !favoritePlaces.isEmpty()) {
                            mListPlaces.addAll(favoritePlaces);
                        } else {
                            setEmptyStateLayout("action_favorite_places");
                        }
                        break;
                    case 1:
                        mTitle = getString(R.string.reviewed_places);
                        ArrayList<Place> reviewedPlaces = MyApplication.getInstance().getDatabaseHandler().
                                getReviewedPlacesForUser(0, null);
                        if (reviewedPlaces != null && !reviewedPlaces.isEmpty()) {
                            hasLocalData = true;
                            mListPlaces.addAll(reviewedPlaces);
                            hideProgressBarAndShowList();
                        }
                        syncProfileHelper.requestServerForUserReviews();
                        break;
                    case 2:
                        mTitle = getString(R.string.checked_in_places);
                        ArrayList<Place> checkinsPlaces = MyApplication.getInstance().getDatabaseHandler().
                                getCheckedInPlacesForUser(null);
                        if (checkinsPlaces != null && !checkinsPlaces.isEmpty()) {
                            hasLocalData = true;
                            mListPlaces.addAll(checkinsPlaces);
                            hideProgressBarAndShowList();
                        }
                        syncProfileHelper.requestServerForUserCheckIns();
                        break;
                    case 3:
                        mTitle = getString(R.string.contributed_places);
                        ArrayList<Place> contributedPlaces = MyApplication.getInstance().getDatabaseHandler().
                                getPOIContributions(null);
                        if (contributedPlaces != null && !contributedPlaces.isEmpty()) {
                            hasLocalData = true;
                            mListPlaces.addAll(contributedPlaces);
                            hideProgressBarAndShowList();
                        }
                        syncProfileHelper.requestServerForUserContributions();
                        break;
                    case 4:
                        mTitle = getString(R.string.str_search_results);
                        // The bundle entry is cast without checking. A missing or wrong-typed
                        // entry throws, and the exception is swallowed by the catch below. This
                        // mode starts no server sync.
                        mListPlaces.addAll((ArrayList<Place>) bundle.getSerializable("key_search_results"));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * removeAllViews before adding keeps repeated calls, such as one after each configuration
     * change, from stacking copies of the layout. The same heart icon is used for every action.
     */
    private void setEmptyStateLayout(String action) {
        currentAction = action;
        emptyStateView = mView.findViewById(R.id.rl_empty_state);
        emptyStateView.removeAllViews();
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.addView(getEmptyStateView());

        ImageView icon = emptyStateView.findViewById(R.id.iv_img);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.heart_new);
    }

    /**
     * The adapter is notified here because performArgumentsBasedActions changed mListPlaces before
     * the adapter existed. The title may be null when the action was not recognised.
     */
    private void settingViews(String title) {
        rvAdapterFavoritePlaces.notifyDataSetChanged();
        setAndUpdateToolbar(requireActivity(),
                new ToolbarProperties()
                        .setDrawerIcon(false)
                        .setToolbarTitle(title)
                        .setToolbarState(ToolbarManager.ToolBarMapState.NONE),
                ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
    }

    /**
     * Builds a collapsed detail sheet for the place and passes it to the hosting activity. The
     * cast requires this fragment's context to be ActivityMain.
     */
    private void showBottomSheet(Place place) {
        UserMapSearchResultDetailActivity searchResultDetailActivity = new UserMapSearchResultDetailActivity();
        searchResultDetailActivity.setTitle(place.getName());
        searchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        searchResultDetailActivity.setPlace(place);
        ((ActivityMain) requireContext()).onSearchResultDetailForMapView(searchResultDetailActivity);
    }

    /**
     * The popup is anchored to this fragment's root view.
     */
    private void showPopupWindow(Review reviewInProgress, boolean isExpand) {
        reviewUpdateHelper.showPopupWindow(reviewInProgress, isExpand, mView);
    }

    /**
     * Same logic as updateUIAndProfile. With appendOnEnd false, each fetched place is inserted at
     * index 0, so [A, B, C] ends up as C, B, A at the top. With true, nothing is added, because
     * callers have already reloaded mListPlaces. A null or empty list shows the empty state only
     * when no local data is on screen. The profile is saved and pushed to the drawer whenever the
     * list is non-null, even when it is empty.
     */
    private void updateEditedUIAndProfile(ArrayList<Place> list, Profile profile, boolean appendOnEnd) {
        if (list != null && list.size() > 0) {
            if (!appendOnEnd) {
                for (Place place : list) {
                    rvAdapterFavoritePlaces.add(0, place);
                }
            }
            rvFavoritePlaces.smoothScrollToPosition(0);
            hideProgressBarAndShowList();
            hasLocalData = true;
        } else {
            if (!hasLocalData) {
                hideProgressBarAndShowEmptyState(mBundleAction);
            }
        }
        if (list != null) {
            ClassILogin.getInstance().setDrawerViewsForProfile(profile);
            MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
        }
    }

    /**
     * Markers are cleared and then rebuilt from stored favourites, so a deleted or changed
     * favourite disappears from the map. Nothing happens when no map fragment is registered.
     */
    private void updateFavoriteMarkers() {
        FragmentMap googleMapFragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (googleMapFragment != null) {
            googleMapFragment.clearUserFavouriteOnLogOut();
            googleMapFragment.initFavouriteMarkerData();
        }
    }

    /**
     * Callers pass isForceFetched as appendOnEnd. A forced fetch has already reloaded mListPlaces
     * from the database, so it adds nothing here. A normal fetch inserts each fetched place at the
     * top, reversing its order: [A, B, C] becomes C, B, A.
     */
    private void updateUIAndProfile(ArrayList<Place> list, Profile profile, boolean appendOnEnd) {
        if (list != null && list.size() > 0) {
            if (!appendOnEnd) {
                for (Place place : list) {
                    rvAdapterFavoritePlaces.add(0, place);
                }
            }
            rvFavoritePlaces.smoothScrollToPosition(0);
            hideProgressBarAndShowList();
            hasLocalData = true;
        } else {
            if (!hasLocalData) {
                hideProgressBarAndShowEmptyState(mBundleAction);
            }
        }
        if (list != null) {
            ClassILogin.getInstance().setDrawerViewsForProfile(profile);
            MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
        }
    }

    /**
     * Reads only the first element of a JSON array. getString throws on a missing key, and the
     * catch keeps whatever was set before the failure. If "parent3" is missing, for example,
     * phone, address and rating are set but area and name are not. Invalid or empty input returns
     * an empty Place, never null.
     */
    public Place getPlaceFromResponse(Context context, String response) {
        Place place = new Place();
        try {
            JSONArray jArray = new JSONArray(response);
            if (jArray != null && jArray.length() > 0) {

                JSONObject place_JOBJ = (JSONObject) jArray.get(0);
                place.setPhone(place_JOBJ.getString("phone"));
                place.setAddress(place_JOBJ.getString("compound_address_parents"));
                if (place_JOBJ.has("address_ur"))
                    place.setAddressUr(place_JOBJ.getString("address_ur"));

                String ratingValue = place_JOBJ.getString("ratingValue");
                String reviewsCount = place_JOBJ.getString("reviewsCount");
                place.setRatingValue(ratingValue);
                place.setReviewsCount(reviewsCount);

                String province = place_JOBJ.getString("parent3");
                String cityName = place_JOBJ.getString("parent2");
                String area = place_JOBJ.getString("parent1");
                String sub_area = place_JOBJ.getString("parent");
                place.setProvince(province);
                place.setCityName(cityName);
                place.setArea(area);
                place.setSubArea(sub_area);

                String placeName = place_JOBJ.getString("name");

                place.setName(placeName);
                if (place_JOBJ.has("locname_ur"))
                    place.setNameUr(place_JOBJ.getString("locname_ur"));

                String fKey = place_JOBJ.getString("fkey");
                String placeId = place_JOBJ.getString("id");
                String type = place_JOBJ.getString("type");

                place.setFKey(fKey);
                place.setId(placeId);
                place.setType(type);
                String subcat_id = place_JOBJ.getString("subcat_id");
                String subcat_Name = place_JOBJ.getString("subcat_name");
                String cat_Name = place_JOBJ.getString("cat_name");
                place.setSubCategoryName(subcat_Name);
                place.setCategoryName(cat_Name);
                // "lat" goes into Y and "lng" into X, matching the LngLat(getX, getY) order used
                // in callFragmentDroppin.
                if (place_JOBJ.has("lat"))
                    place.setY(place_JOBJ.getDouble("lat"));
                if (place_JOBJ.has("lng"))
                    place.setX(place_JOBJ.getDouble("lng"));

            }
        } catch (Exception e) {

        }

        return place;
    }

    /**
     * Ignored when the fragment is not visible. The profile's check-in count comes from the
     * database after the sync rather than from the fetched list. A forced fetch reloads
     * mListPlaces from the database, and updateUIAndProfile then adds nothing more.
     */
    @Override
    public void onCheckInsFetched(ArrayList<Place> checkinsList, boolean isForceFetched) {
        if (!isVisible()) return;
        Profile profile = MyApplication.getInstance().getDatabaseHandler().
                getProfile(AppPreferences.getInstance(requireContext()).getUserId(), null);
        if (checkinsList != null) {
            ArrayList<Place> checkedInPlaces = MyApplication.getInstance().getDatabaseHandler().
                    getCheckedInPlacesForUser(null);
            profile.setCheckinsCount(checkedInPlaces.size());
            if (isForceFetched && rvAdapterFavoritePlaces != null) {
                mListPlaces.clear();
                mListPlaces.addAll(MyApplication.getInstance().getDatabaseHandler().
                        getCheckedInPlacesForUser(null));
                rvAdapterFavoritePlaces.notifyDataSetChanged();
            }
        }
        updateUIAndProfile(checkinsList, profile, isForceFetched);
    }

    /**
     * Rebuilding re-inflates the empty-state layout under the new configuration, so its resources
     * match the current orientation or size.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentAction != null) {
            setEmptyStateLayout(currentAction);
        }
    }

    /**
     * Ids are compared ignoring case, and the loop runs to the end without breaking. No match
     * leaves the list unchanged. A match updates that row and scrolls to the top.
     */
    public void onContributedPlaceUpdated(Place place) {
        int index = -1;
        for (Place item : mListPlaces) {
            if (item.getId().equalsIgnoreCase(place.getId())) {
                index = mListPlaces.indexOf(item);
            }
        }
        if (index > -1 && rvAdapterFavoritePlaces != null) {
            rvAdapterFavoritePlaces.updateItem(index, place);
            rvFavoritePlaces.smoothScrollToPosition(0);
        }
    }

    /**
     * Same flow as onCheckInsFetched, with the contributions count and getPOIContributions as the
     * source.
     */
    @Override
    public void onContributionsFetched(ArrayList<Place> contributions, boolean isForceFetched) {
        if (!isVisible()) return;
        Profile profile = MyApplication.getInstance().getDatabaseHandler().
                getProfile(AppPreferences.getInstance(requireContext()).getUserId(), null);
        if (contributions != null) {
            ArrayList<Place> contributionsPOIs = MyApplication.getInstance().getDatabaseHandler().
                    getPOIContributions(null);
            profile.setContributionsCount(contributionsPOIs.size());
            if (isForceFetched && rvAdapterFavoritePlaces != null) {
                mListPlaces.clear();
                mListPlaces.addAll(MyApplication.getInstance().getDatabaseHandler().
                        getPOIContributions(null));
                rvAdapterFavoritePlaces.notifyDataSetChanged();
            }
        }
        updateUIAndProfile(contributions, profile, isForceFetched);
    }

    /**
     * The inflater and container are kept for inflating the empty state later. Both helpers must
     * exist before onViewCreated runs performArgumentsBasedActions, which calls syncProfileHelper
     * without a null check. Registering on the ClassISyncProfile singleton routes the sync
     * callbacks to this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        mView = inflater.inflate(R.layout.fragment_user_places, container, false);
        reviewUpdateHelper = new ReviewUpdateHelper(requireContext(), null);
        reviewUpdateHelper.setOnReviewUpdatedListener(this);

        syncProfileHelper = new SyncProfileHelper(requireContext());
        ClassISyncProfile.getInstance().setListener(this);

        return initViews(mView);
    }

    /**
     * Reloads contributions from the database whenever the adapter exists, so removed rows drop
     * out of the list.
     */
    @Override
    public void onDeleteContributionsFetched(Boolean isUpdate) {
        if (!isVisible()) return;
        if (rvAdapterFavoritePlaces != null) {
            mListPlaces.clear();
            mListPlaces.addAll(MyApplication.getInstance().getDatabaseHandler().
                    getPOIContributions(null));
            rvAdapterFavoritePlaces.notifyDataSetChanged();
        }
    }

    /**
     * Resets the shared static subcategory name when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConstants.SUB_CAT_NAME = "";
    }

    /**
     * The first exception ends the cleanup without propagating, so later steps in the block are
     * then skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (reviewUpdateHelper != null)
                reviewUpdateHelper.dismissReviewReplyPopupWindow();
            if (signinDialog != null)
                signinDialog.dismiss();
            if (rvAdapterFavoritePlaces != null) {
                rvAdapterFavoritePlaces.pauseCurrentPlayingAudio();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Unlike onContributionsFetched, this reloads from the database whether or not the fetch was
     * forced. It then passes appendOnEnd true so the fetched rows are not inserted a second time.
     */
    @Override
    public void onEditedContributionsFetched(ArrayList<Place> contributions, boolean isForceFetched) {
        if (!isVisible()) return;
        Profile profile = MyApplication.getInstance().getDatabaseHandler().
                getProfile(AppPreferences.getInstance(requireContext()).getUserId(), null);
        if (contributions != null) {
            ArrayList<Place> contributionsPOIs = MyApplication.getInstance().getDatabaseHandler().
                    getPOIContributions(null);
            profile.setContributionsCount(contributionsPOIs.size());
            if (rvAdapterFavoritePlaces != null) {
                mListPlaces.clear();
                mListPlaces.addAll(MyApplication.getInstance().getDatabaseHandler().
                        getPOIContributions(null));
                rvAdapterFavoritePlaces.notifyDataSetChanged();
            }
        }
        updateEditedUIAndProfile(contributions, profile, true);
    }

    /**
     * Only a forced fetch reports failure. With rows already shown, a toast appears. Otherwise the
     * screen switches to the no-internet view with its retry button.
     */
    @Override
    public void onFailure(boolean isForceFetched) {
        if (!isVisible()) return;
        if (isForceFetched) {
            if (hasLocalData) {
                CommonUtilities.toastShort(requireContext(),
                        getString(R.string.unable_to_get_internet_connection));
            } else {
                hideProgressBarAndShowNoInternetView(
                        getString(R.string.unable_to_get_internet_connection));
            }
        }
    }

    @Override
    public void OnReviewUpdated() {
    }

    /**
     * The new favourite goes to the top of the first list, and the empty state is hidden because
     * the list now has a row.
     */
    @Override
    public void onFavouriteAdded(Place place) {
        if (mListPlaces == null) {
            mListPlaces = new ArrayList<Place>();
        }
        mListPlaces.add(0, place);
        hideEmptyStateView();
        rvAdapterFavoritePlaces.notifyDataSetChanged();
    }

    /**
     * A row matches when its type is equal ignoring case and both coordinates are exactly equal as
     * doubles, so 31.5 and 31.500001 do not match. Only the first matching row is renamed.
     */
    @Override
    public void onFavouriteLabelUpdate(Place place) {
        for (int i = 0; i < mListPlaces.size(); i++) {
            Place item = mListPlaces.get(i);
            if (place.getType().equalsIgnoreCase(item.getType()) && (place.getX() == item.getX()) && (place.getY() == item.getY())) {
                mListPlaces.get(i).setName(place.getName());
                rvAdapterFavoritePlaces.updateItem(i, mListPlaces.get(i));
                rvAdapterFavoritePlaces.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The removal relies on Place.equals. When the list becomes empty, the favourites empty state
     * is shown before the adapter is notified.
     */
    @Override
    public void onFavouriteRemoved(Place place) {
        if (mListPlaces == null)
            return;
        mListPlaces.remove(place);
        if (mListPlaces.size() <= 0) {
            hideProgressBarAndShowEmptyState("action_favorite_places");
        }
        rvAdapterFavoritePlaces.notifyDataSetChanged();
    }

    /**
     * Search-results mode has no case here, so clicks there do nothing. Reviews mode pauses audio
     * before opening the sheet.
     */
    @Override
    public void onItemClick(int view, Place place) {
        if (mBundleAction != null) {

            switch (mBundleAction) {
                case "action_drawer_header_reviews": {

                    if (rvAdapterFavoritePlaces != null) {
                        rvAdapterFavoritePlaces.pauseCurrentPlayingAudio();
                    }
                    showBottomSheet(place);
                    break;
                }
                case "action_drawer_header_check_ins": {
                    showBottomSheet(place);
                    break;
                }
                case "action_favorite_places": {
                    // Favourites mode closes this screen first and tags the place with the
                    // subcategory "favourite". A name containing "/" is retyped as a dropped pin
                    // before the detail sheet opens.
                    ActivityMain.getUserActivityNavigator().popUserActivity();
                    place.setSubCategoryName("favourite");
                    if (place.getName().contains("/"))
                        place.setType("dropped_pin");
                    showBottomSheet(place);

                    break;
                }
                case "action_drawer_header_contributions": {
                    // A contribution whose status is "Pending" or "Not Approved" only shows a
                    // toast with that status. Any other status opens it on the map.
                    if (place.getContributedPOIStatus().equals("Pending") || place.getContributedPOIStatus().equals("Not Approved")) {
                        CommonUtilities.toastLong(getContext(), "Your contribution is " + place.getContributedPOIStatus());
                    } else {
                        callFragmentDroppin(place);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Position -1 and -2 are signals, not rows. -1 clears the favourites saved in preferences and
     * closes the screen. -2 saves mListPlaces1 to preferences and closes the screen. Any other
     * position deletes that favourite from the database, reloads the list, builds a new
     * FavoriteAdapter, refreshes the map markers, and shows the empty state if nothing is left.
     */
    @Override
    public void onItemDeleteListener(Place mPlace, int position) {

        // props is renewed before each event, so it carries only this click's flag.
        try {
            props = new JSONObject();
            props.put("Button_Saved_DeleteFavourite", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentMap.mMixpanel.track("Saved Screen", props);

        if (position == -1) {

            AppPreferences.getInstance(FacebookSdk.getApplicationContext()).deleteFavPlaces();
            favoriteAdapter.notifyDataSetChanged();
            ActivityMain.mUserActivityNavigator.popUserActivity();


        } else if (position == -2) {

            AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveFavPlaces(mListPlaces1);
            ActivityMain.mUserActivityNavigator.popUserActivity();

        } else {
            MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(mPlace);
            mListPlaces1.remove(position);
            // The list is re-read from the database and a new adapter is built from it, so the
            // rows shown match the database after the delete.
            mListPlaces1 = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0, true);
            rvFavoritePlaces1.setLayoutManager(new LinearLayoutManager(requireActivity()));

            favoriteAdapter = new FavoriteAdapter(this, requireContext(), mListPlaces1, this,this);
            rvFavoritePlaces1.setAdapter(favoriteAdapter);

            favoriteAdapter.notifyDataSetChanged();
            updateFavoriteMarkers();
            if (mListPlaces1.size() <= 0) {
                hideProgressBarAndShowEmptyState("action_favorite_places");
            }

        }

    }

    /**
     * When Search is true, one user activity is popped here and callFragmentDroppin pops another,
     * so two screens close before the map shows the place.
     */
    @Override
    public void onItemEditListener(Place mPlace, int position) {

        try {
            props = new JSONObject();
            props.put("Button_Saved_EditFavourite", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentMap.mMixpanel.track("Saved Screen", props);
        try {
            if (Search == true) {
                ActivityMain.popUserActivity();
            }
        } catch (Exception ignore) {

        }
        callFragmentDroppin(mPlace);

    }

    /**
     * Called when the server has nothing. The local database decides whether to show the empty
     * state. For favourites or search mode no query runs, so the empty state is shown. A null
     * mBundleAction makes the string switch throw NullPointerException.
     */
    @Override
    public void onNoResult() {
        ArrayList<Place> list = new ArrayList<>();
        switch (mBundleAction) {
            case "action_drawer_header_reviews": {
                list = MyApplication.getInstance().getDatabaseHandler().getReviewedPlacesForUser(0, null);
                break;
            }
            case "action_drawer_header_check_ins": {
                list = MyApplication.getInstance().getDatabaseHandler().getCheckedInPlacesForUser(null);
                break;
            }
            case "action_drawer_header_contributions": {
                list = MyApplication.getInstance().getDatabaseHandler().getPOIContributions(null);
                break;
            }
        }
        hasLocalData = (list != null && !list.isEmpty());
        if (!hasLocalData) {
            hideProgressBarAndShowEmptyState(mBundleAction);
        }
    }

    /**
     * Records "saved" as the current bottom screen in a shared static field.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppConstants.WHICH_BOTTOM_SCREEN = "saved";

        // While the user is logged out, the sign-in dialog is shown on resume unless it is already
        // showing. Its window background is made transparent so only the dialog's own layout is drawn.
        if (AppPreferences.getInstance(getActivity()).isUserLoggedIn() == false) {
            if (signinDialog == null || !signinDialog.isShowing()) {
                signinDialog = new Signin_dialog(getActivity());
                signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                signinDialog.show();
            }

        }


    }

    /**
     * For each deleted id, the first row with that exact id is removed through the adapter. After
     * that, the reviews count is recounted from the database and saved to the profile and the
     * drawer. A null or empty id list does nothing.
     */
    @Override
    public void onReviewsDeleted(ArrayList<String> reviewsId) {
        if (reviewsId != null && !reviewsId.isEmpty()) {
            for (int i = 0; i < reviewsId.size(); i++) {
                String reviewId = reviewsId.get(i);
                for (int j = 0; j < mListPlaces.size(); j++) {
                    if (mListPlaces.get(j).getId().equals(reviewId)) {
                        rvAdapterFavoritePlaces.remove(j);
                        break;
                    }
                }
            }
            Profile profile = MyApplication.getInstance().getDatabaseHandler().
                    getProfile(AppPreferences.getInstance(requireContext()).getUserId(), null);
            ArrayList<Place> reviewedPlaces = MyApplication.getInstance().getDatabaseHandler().
                    getReviewedPlacesForUser(0, null);
            profile.setReviewsCount(reviewedPlaces.size());
            ClassILogin.getInstance().setDrawerViewsForProfile(profile);
            MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile,
                    DateTimeUtils.getCurrentTimeStamp());
        }
    }

    /**
     * Each edited place replaces its matching row and moves to the top. With [A, B, C] and an
     * edited C', the list becomes [C', A, B]. Edited places not already in the list are ignored.
     */
    @Override
    public void onReviewsEdited(ArrayList<Place> reviewedList) {
        if (reviewedList != null && !reviewedList.isEmpty()) {
            for (int i = 0; i < reviewedList.size(); i++) {
                Place reviewedPlace = reviewedList.get(i);
                String reviewPlaceId = reviewedPlace.getId();
                for (int j = 0; j < mListPlaces.size(); j++) {
                    if (mListPlaces.get(j).getId().equals(reviewPlaceId)) {
                        mListPlaces.remove(j);
                        mListPlaces.add(0, reviewedPlace);
                        break;
                    }
                }
            }
            rvAdapterFavoritePlaces.notifyDataSetChanged();
        }
    }

    /**
     * Ignored when not visible. A forced fetch reloads rows from the database and shows the list.
     * Rows whose id appears in the fetched list are then replaced by the fetched object, and each
     * match is removed from reviewedList, which changes the caller's list. The profile is saved on
     * every visible call, even when reviewedList is null.
     */
    @Override
    public void onReviewsFetched(ArrayList<Place> reviewedList, boolean isForceFetched) {
        if (!isVisible()) return;
        Profile profile = MyApplication.getInstance().getDatabaseHandler().
                getProfile(AppPreferences.getInstance(requireContext()).getUserId(), null);
        if (reviewedList != null) {
            ArrayList<Place> reviewedPlaces = MyApplication.getInstance().getDatabaseHandler().
                    getReviewedPlacesForUser(0, null);
            profile.setReviewsCount(reviewedPlaces.size());
            if (isForceFetched && rvAdapterFavoritePlaces != null) {
                mListPlaces.clear();
                mListPlaces.addAll(MyApplication.getInstance().getDatabaseHandler().
                        getReviewedPlacesForUser(0, null));
                rvAdapterFavoritePlaces.notifyDataSetChanged();
                hideProgressBarAndShowList();
            }
        }
        if (reviewedList != null && mListPlaces != null && !mListPlaces.isEmpty()) {
            for (int i = 0; i < mListPlaces.size(); i++) {
                Place oldPlace = mListPlaces.get(i);
                String oldPlaceId = oldPlace.getId();
                for (int j = 0; j < reviewedList.size(); j++) {
                    Place newPlace = reviewedList.get(j);
                    String newPlaceId = newPlace.getId();
                    if (newPlaceId.equals(oldPlaceId)) {
                        mListPlaces.set(i, newPlace);
                        reviewedList.remove(j);
                        break;
                    }
                }
            }
        }
        if (rvAdapterFavoritePlaces != null) {
            rvAdapterFavoritePlaces.notifyDataSetChanged();
        }

        ClassILogin.getInstance().setDrawerViewsForProfile(profile);
        MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile,
                DateTimeUtils.getCurrentTimeStamp());
    }

    /**
     * The order matters. The arguments set mBundleAction, mListPlaces and mTitle, which initList
     * needs. settingViews needs the adapter created by init and the title read from the arguments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        performArgumentsBasedActions();
        init();
        initListeners();
        settingViews(mTitle);
    }

    /**
     * Index 1 of the inflated menu is hidden when isHome is false. The anchor view's id decides
     * home or office: any view other than the home overflow icon is treated as office. Returning
     * false leaves the click unconsumed.
     */
    public void showHomeOfficeOverflowMenu(final View view, final boolean isHome) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.inflate(R.menu.menu_edit);

        if (!isHome) {
            popupMenu.getMenu().getItem(1).setVisible(false);
        }
        if (requireContext() instanceof ActivityMain) {
            ((ActivityMain) requireContext()).invalidateOptionsMenu();
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.mi_edit) {
                    Fragment fragmentRouteSearch = new FragmentRouteSearch();
                    Bundle bundle = new Bundle();
                    // FromSaved and the home or office tag tell FragmentRouteSearch which saved
                    // slot the chosen place should fill.
                    bundle.putString("FromSaved", "true");
                    if (view.getId() == R.id.iv_home_overflow_menu) {
                        bundle.putString("key_action", getString(R.string.tag_favorite_home));
                    } else {
                        bundle.putString("key_action", getString(R.string.tag_favorite_office));
                    }

                    fragmentRouteSearch.setArguments(bundle);
                    ActivityMain.addUserFragmentActivity(fragmentRouteSearch, FragmentRouteSearch.class.getSimpleName());
                } else if (itemId == R.id.mi_remove) {
                    // Removing looks up the stored favourite for the slot's tag and deletes it,
                    // then clears the matching field. Nothing changes when no favourite is stored
                    // for that tag.
                    Place place = null;
                    if (view.getId() == R.id.iv_home_overflow_menu) {
                        place = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home));
                    } else {
                        place = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office));
                    }
                    if (place != null) {
                        place.setIsFavourite(false);
                        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());

                        MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);
                        if (view.getId() == R.id.iv_home_overflow_menu) {
                            placeHome = null;
                        } else {
                            placeOffice = null;
                        }
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Ignored when not visible. The list contents are replaced, and the empty state or the list is
     * shown depending on the new size.
     */
    public void updateFavoriteList(ArrayList<Place> placesList) {
        if (!isVisible()) return;

        mListPlaces.clear();
        mListPlaces.addAll(placesList);
        if (mListPlaces.size() <= 0) {
            hideProgressBarAndShowEmptyState("action_favorite_places");
        } else {
            hideProgressBarAndShowList();
        }
        rvAdapterFavoritePlaces.notifyDataSetChanged();
    }

    /**
     * Only in favourites mode does this save the place under the tag and update the home or office
     * row. It expects the first child of the first list to be laid out and to hold both rows; the
     * tag is compared to each row's view tag. In every mode it then notifies the adapter,
     * refreshes the map markers and pops the current user activity.
     */
    public void updateHomeOfficeLocationsAndUI(Place place, String tag) {
        LinearLayout home, office;
        if (rvFavoritePlaces != null && mBundleAction.equals("action_favorite_places")) {
            home = rvFavoritePlaces.getChildAt(0).findViewById(R.id.ll_favorite_item_home);
            office = rvFavoritePlaces.getChildAt(0).findViewById(R.id.ll_favorite_item_office);

            MyApplication.getInstance().getDatabaseHandler().insertOrUpdateEnlistedFavorite(place, tag, DateTimeUtils.getCurrentTimeStamp());
            place.setIsFavourite(true);
            place.setFavoriteTypeTag(tag);
            if (home.getTag().equals(tag)) {
                placeHome = place;
                TextView tvHomeDesc = rvFavoritePlaces.getChildAt(0).findViewById(R.id.tv_home_desc);
                // The description shows the place's name and address combined by
                // StringUtils.concatenateStrings.
                tvHomeDesc.setText(StringUtils.concatenateStrings(place.getName(), place.getAddress()));
            } else if (office.getTag().equals(tag)) {
                placeOffice = place;
                TextView tvOfficeDesc = rvFavoritePlaces.getChildAt(0).findViewById(R.id.tv_office_desc);
                tvOfficeDesc.setText(StringUtils.concatenateStrings(place.getName(), place.getAddress()));
            }
        }
        rvAdapterFavoritePlaces.notifyDataSetChanged();
        updateFavoriteMarkers();
        ActivityMain.popUserActivity();
    }

    @Override
    public void onItemClickListener() {
    }

}
