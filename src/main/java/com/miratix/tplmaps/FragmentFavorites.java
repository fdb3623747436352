/*
 * Lists the user's favorite places from the local database and handles taps and deletes coming
 * from the list adapter and the BottomSheetFavorite menu. A tap closes the current user activity
 * and opens the place's detail sheet on the map. A delete removes one row from the database and
 * from mListPlaces, or acts on the whole list through AppPreferences when the adapter reports -1
 * or -2. Helpers parse a place-detail JSON response, drop a pin for a place on the map fragment,
 * and save a place as a favorite locally and, when online, to the timeline and through
 * FavouritesSyncManager.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvino.LngLat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.adapters.FavoriteAdapter;
import lordario.callback.FavoritesOnItemClickListener;
import lordario.dialogs.BottomSheetFavorite;
import lordario.helper.FavouritesSyncManager;
import lordario.interfaces.OnItemClickListener;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Timeline;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;

public class FragmentFavorites extends BaseFragment implements OnItemClickListener, FavoritesOnItemClickListener {
    public static final String TAG = FragmentFavorites.class
            .getSimpleName();


    /**
     * Copied into each BottomSheetFavorite when the show-more icon opens it.
     */
    public boolean isShowOnMap = false;
    private FavoriteAdapter rvAdapterFavoritePlaces;
    private RecyclerView rvFavoritePlaces;
    private SwipeRefreshLayout srlFavoritePlaces;
    private ImageView iv_fav_show_more;
    /**
     * Created only when the show-more icon is tapped; onItemClickListener dismisses it, so that
     * callback needs the sheet to have been opened first.
     */
    public BottomSheetFavorite bottomSheetFavorite;

    // Array of places list
    private ArrayList<Place> mListPlaces = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_fav, container, false);
        // Reloaded from the database each time the view is created. The same list object is handed
        // to the adapter, so removals from mListPlaces appear after notifyDataSetChanged.
        mListPlaces = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0, true);
        initViews(rootView);
        initList();
        return rootView;
    }

    private void initList() {
        rvFavoritePlaces.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // This fragment is passed as both the item click listener and the favorites listener; the
        // first argument is null.
        rvAdapterFavoritePlaces = new FavoriteAdapter(null, requireContext(), mListPlaces, this, this);
        rvFavoritePlaces.setAdapter(rvAdapterFavoritePlaces);
    }

    private View initViews(View rootView) {
        rvFavoritePlaces = rootView.findViewById(R.id.recycler_view_favorite_places);
        iv_fav_show_more = rootView.findViewById(R.id.iv_fav_show_more);

        srlFavoritePlaces = rootView
                .findViewById(R.id.swipe_refresh_layout_favorite_places);
        // The refresh spinner starts off, and no refresh listener is set here.
        srlFavoritePlaces.setRefreshing(false);


        iv_fav_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new sheet is built on each tap and given this fragment as its item listener,
                // so the sheet's callbacks arrive here.
                bottomSheetFavorite = new BottomSheetFavorite();
                bottomSheetFavorite.isShowOnMap = isShowOnMap;
                bottomSheetFavorite.onItemClickListener = FragmentFavorites.this;
                bottomSheetFavorite.show(

                        getActivity().getSupportFragmentManager(), "ModalBottomSheet");


            }
        });
        return rootView;

    }

    @Override
    public void onItemClick(int position, Place place) {

        // The current user activity is popped before the detail sheet opens, and the subcategory
        // is overwritten with "favourite".
        ActivityMain.getUserActivityNavigator().popUserActivity();
        place.setSubCategoryName("favourite");
        showBottomSheet(place);

    }

    @Override
    public void onItemDeleteListener(Place place, int position) {

        // Position -1 means delete all: preferences clear the stored favorites and the screen is
        // popped. mListPlaces itself is not emptied here.
        if (position == -1) {//delete all
            AppPreferences.getInstance(FacebookSdk.getApplicationContext()).deleteFavPlaces();
            rvAdapterFavoritePlaces.notifyDataSetChanged();
            ActivityMain.mUserActivityNavigator.popUserActivity();

        } else if (position == -2) {
            AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveFavPlaces(mListPlaces);
            ActivityMain.mUserActivityNavigator.popUserActivity();

        } else {


            //delete from database against the relative place

            MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);

            //update list
            mListPlaces.remove(position);

            // Any other position is a row index. The database row is removed first, then the same
            // index in mListPlaces, which the adapter shares.
            rvAdapterFavoritePlaces.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemEditListener(Place place, int position) {
    }

    /**
     * Dismisses the menu sheet and sets the adapter again so the list rebinds.
     */
    @Override
    public void onItemClickListener() {
        bottomSheetFavorite.dismiss();
        rvFavoritePlaces.setAdapter(rvAdapterFavoritePlaces);
    }

    /**
     * Reads only the first element of a JSON array. Every key read with getString or getDouble
     * outside a has() check is required; a missing one throws, the exception is swallowed, and the
     * Place comes back filled only up to that key. The _ur fields, lat (into Y) and lng (into X)
     * are optional. An empty array or bad JSON returns a blank Place, and context is not used.
     */
    public Place getPlaceFromResponse(Context context, String response) {

        Place suggestion = new Place();
        try {

            JSONArray jsonArray = new JSONArray(response);
            JSONObject jo;

            if (jsonArray.length() > 0) {

                jo = (JSONObject) jsonArray.get(0);

                suggestion.setPhone(jo.getString("phone"));

                suggestion.setAddress(jo.getString("compound_address_parents"));

                //set address in ur
                if (jo.has("address_ur"))
                    suggestion.setAddressUr(jo.getString("address_ur"));

                suggestion.setRatingValue(jo.getString("ratingValue"));
                suggestion.setReviewsCount(jo.getString("reviewsCount"));

                suggestion.setProvince(jo.getString("parent3"));
                suggestion.setCityName(jo.getString("parent2"));
                suggestion.setArea(jo.getString("parent1"));
                suggestion.setSubArea(jo.getString("parent"));


                suggestion.setName(jo.getString("name"));
                if (jo.has("locname_ur"))
                    suggestion.setNameUr(jo.getString("locname_ur"));

                suggestion.setFKey(jo.getString("fkey"));


                suggestion.setId(jo.getString("id"));
                suggestion.setType(jo.getString("type"));

                // The value is discarded, but a missing subcat_id still throws and ends parsing at
                // this point.
                jo.getString("subcat_id");
                suggestion.setSubCategoryName(jo.getString("subcat_name"));
                suggestion.setCategoryName(jo.getString("cat_name"));

                if (jo.has("lat")) {
                    suggestion.setY(jo.getDouble("lat"));
                }
                if (jo.has("lng")) {

                    suggestion.setX(jo.getDouble("lng"));

                }
            }
        } catch (Exception e) {

        }
        return suggestion;
    }

    /**
     * Opens the collapsed detail sheet for the place through ActivityMain, then sets margins of 0,
     * 0, 35 and 90 pixels (left, top, right, bottom) on the map fragment's layout_bottom_view_.
     * The context must be ActivityMain, and a FragmentMap must be registered under its tag.
     */
    private void showBottomSheet(Place place) {

        UserMapSearchResultDetailActivity userMapSearchResultDetailActivity = new UserMapSearchResultDetailActivity();

        userMapSearchResultDetailActivity.setTitle(place.getName());

        userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

        userMapSearchResultDetailActivity.setPlace(place);


        ((ActivityMain) requireContext()).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);

        FragmentMap map = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) map.layout_bottom_view_.getLayoutParams();
        params.setMargins(0, 0, 35, 90);
    }

    /**
     * Does nothing unless the fragment under FragmentMap.TAG is a FragmentMap. LngLat takes X then
     * Y, that is longitude then latitude. The place is marked as from contribution (1) before the
     * map's drop-pin steps run and the bottom views receive it.
     */
    private void callFragmentDroppin(Place place) {

        Fragment fragmentMap = ActivityMain.getFragmentForTag(FragmentMap.TAG);

        if (fragmentMap instanceof FragmentMap) {
            fragmentMap.requireContext();
            LngLat lngLat = new LngLat(place.getX(), place.getY());
            place.setIsFromContribution(1);
            ((FragmentMap) fragmentMap).performRemainingDroppinTasks(lngLat, place);

            ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().setBottomViews(place);
        }
    }

    /**
     * Marks the place as a favorite and stamps its created and modified times. Offline, it is only
     * inserted into the database. Online, the id returned by the insert becomes the timeline
     * refId, and the place is then synced.
     */
    private void favoriteCheckedTasks(Place place) {

        place.setIsFavourite(true);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
        place.setDateCreated(DateTimeUtils.getCurrentTimeStamp());
        if (!ConnectionUtils.isInternetConnectionAvailable(getActivity(), false)) {

            //Save location in database
            MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());

        } else {

            //Update fav place and get inserted favId - Save location in database
            long favId = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());


            String userId = AppPreferences.getInstance(getActivity()).getUserId();
            String refId = String.valueOf(favId);
            // typeId compares case-insensitively but addPOI below compares exactly. So "poi" gives
            // FAV_POI with addPOI false, "POI" gives FAV_POI with addPOI true, and any other type
            // gives FAV_DROP_PIN with addPOI true.
            int typeId = place.getType().equalsIgnoreCase("poi") ? Timeline.TimelineDataType.FAV_POI.ordinal() : Timeline.TimelineDataType.FAV_DROP_PIN.ordinal();
            String time = DateTimeUtils.getCurrentTimeStamp();

            if (place.isFavourite()) {
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(userId, refId, typeId, time));
            }

            boolean addPOI = !place.getType().equals("poi");


            FavouritesSyncManager.getInstance(getActivity()).syncFavouritePlaces(place, addPOI);
        }
    }



}
