/*
 * Runs place searches for the main activity and sends the results to whichever screen is on top.
 * getSearchCall checks connectivity, shows a progress dialog that the back key can cancel for full
 * searches, and then either replays the places cached in model or enqueues a suggestions request.
 * Responses go to onSuggestionResult for suggestion lookups and to onSuggestionResultForMap for
 * full searches. Both routers look at the navigator's last user activity and hand the places to
 * the route-search fragment, to ActivityMain's suggestion list, or to a map result screen built by
 * startMapResultsActivity. One instance shares its cache, dialog and call across searches.
 */
package lordario.libPackages.retrofit.model;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentRouteSearch;
import com.miratix.tplmaps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lordario.constants.URLManager;
import lordario.libPackages.retrofit.generators.ServiceGenerator;
import lordario.libPackages.retrofit.interfaceServices.SearchService;
import lordario.security.SecurityConstants;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.StringUtils;

public class SearchModel {
    //constants
    private static final String TAG = SearchModel.class.getSimpleName();

    //globals
    private final Context mContext;
    /**
     * Created on the first full search and reused by later ones.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Latest request; the dialog's back-key handler cancels it.
     */
    private Call mCall;
    /**
     * Reset when each search starts and set when a response arrives, so a back press after the
     * answer no longer cancels anything.
     */
    private boolean isResponse = false;
    private final SearchService mSearchService;
    /**
     * Places from the last successful response; while it is non-empty, a full search skips the
     * network.
     */
    private ArrayList<Place> model;

    public SearchModel(Context context) {
        mContext = context;
        mSearchService = ServiceGenerator.createService(SearchService.class);
    }

    /**
     * Sorts by distance, then opens the list screen for more than one place and a collapsed detail
     * sheet with the first place otherwise; for example, three places open the list and one opens
     * the detail. Does nothing unless the context is ActivityMain.
     */
    private void onExtentBasedResult(String term, ArrayList<Place> places) {
        if (mContext instanceof ActivityMain) {
            places = AppUtils.sortListByDistance(places);

            if (places.size() > 1) {
                // pass results to activity
                UserMapSearchResultListActivity mActivity = new UserMapSearchResultListActivity();
                mActivity.setQueryText(term);
                mActivity.setListSearchedPlaces(places);

                ((ActivityMain) mContext).onSearchResultListForMapView(mActivity);

            } else {
                // pass results to activity
                UserMapSearchResultDetailActivity mActivity = new UserMapSearchResultDetailActivity();
                mActivity.setTitle(term);
                mActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                mActivity.setPlace(places.get(0));

                ((ActivityMain) mContext).onSearchResultDetailForMapView(mActivity);
            }
        }
    }

    /**
     * Toasts only for full searches, so suggestion typing stays quiet, then logs the error body,
     * which Retrofit gives only for non-2xx statuses and which is null for a successful empty
     * list.
     */
    private void onNoResult(boolean isSuggestions, Response<List<Place>> response) {
        if (!isSuggestions) {
            CommonUtilities.toastLong(mContext, (mContext.getString(R.string.no_result_found)));
        }

        ResponseBody responseBody = response.errorBody();
        if (responseBody != null) {
            // string() reads the body once; an IOException while reading is only printed.
            try {
                CommonUtilities.log_e(TAG, "onResponse() - responseBody not null : " + responseBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtilities.log_e(TAG, "onResponse(): responseBody is null");
        }
    }

    /**
     * The route-search fragment, found by its tag, gets the places when it is the top fragment
     * screen; any other fragment screen or a drop-pin screen gets ActivityMain's suggestion list;
     * any other activity gets nothing.
     */
    private void onSuggestionResult(String term, ArrayList<Place> places) {
        BaseUserActivity mUserActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
        if (mUserActivity instanceof UserFragmentActivity
                && ((UserFragmentActivity) mUserActivity).getFragment() instanceof FragmentRouteSearch) {
            FragmentRouteSearch mRouteSearch = (FragmentRouteSearch) ActivityMain.getFragmentForTag(FragmentRouteSearch.TAG);
            mRouteSearch.onSearchSuggestionsResponse(places);

        } else if (mUserActivity instanceof UserFragmentActivity
                && !(((UserFragmentActivity) mUserActivity).getFragment() instanceof FragmentRouteSearch)) {
            ((ActivityMain) mContext).onSearchResultsForSuggestions(term, places);

        } else if (mUserActivity instanceof UserDropPinActivity) {
            ((ActivityMain) mContext).onSearchResultsForSuggestions(term, places);
        }
    }

    /**
     * Same dispatch as onSuggestionResult, except that the fragment is taken from the user
     * activity itself, and full searches on other fragment screens or on unmatched activities open
     * map results.
     */
    private void onSuggestionResultForMap(boolean isSuggestions, String term, ArrayList<Place> places) {
        BaseUserActivity mUserActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
        if (mUserActivity instanceof UserFragmentActivity
                && ((UserFragmentActivity) mUserActivity).getFragment() instanceof FragmentRouteSearch) {
            FragmentRouteSearch mRouteSearch = (FragmentRouteSearch) ((UserFragmentActivity) mUserActivity).getFragment();
            mRouteSearch.onSearchSuggestionsResponse(places);

        } else if (mUserActivity instanceof UserFragmentActivity
                && !(((UserFragmentActivity) mUserActivity).getFragment() instanceof FragmentRouteSearch)) {
            if (isSuggestions) { // suggestion results
                ((ActivityMain) mContext).onSearchResultsForSuggestions(term, places);
            } else {
                // pass places to corresponding activity
                startMapResultsActivity(term, places);
            }

        } else if (mUserActivity instanceof UserDropPinActivity) {
            ((ActivityMain) mContext).onSearchResultsForSuggestions(term, places);

        } else {
            // pass places to corresponding activity
            startMapResultsActivity(term, places);
        }
    }

    /**
     * Exactly one place opens a collapsed detail sheet titled with the term; any other count, such
     * as two, goes to the list screen.
     */
    private void startMapResultsActivity(String term, ArrayList<Place> places) {
        if (places.size() == 1) {
            // pass results to activity
            UserMapSearchResultDetailActivity mActivity = new UserMapSearchResultDetailActivity();
            mActivity.setTitle(term);
            mActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            mActivity.setPlace(places.get(0));

            ((ActivityMain) mContext).onSearchResultDetailForMapView(mActivity);

        } else {
            // pass results to activity
            UserMapSearchResultListActivity mActivity = new UserMapSearchResultListActivity();
            mActivity.setQueryText(term);
            mActivity.setListSearchedPlaces(places);

            ((ActivityMain) mContext).onSearchResultListForMapView(mActivity);
        }
    }

    /**
     * Returns the enqueued call, or null when offline or when cached places are replayed for a
     * full search. catId is only logged, and latitude and longitude are joined into the location
     * query.
     */
    public Call getSearchCall(final boolean isSuggestions, final String term, String catId, String latitude, String longitude) {
        isResponse = false;

        // check internet connection
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            // No request is made and no callback fires while offline.
            return null;
        }

        if (StringUtils.isValidString(catId)) {
            CommonUtilities.log_i(TAG, "subCatId=" + catId + ", term=" + term);
        }

        // show progress bar
        if (!isSuggestions && mProgressDialog == null) {
            mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Any back press that is not a canceled key event is consumed, but the request
                    // is cancelled only while the dialog is showing and no response has arrived.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                        if (mProgressDialog.isShowing() && !isResponse) {
                            mCall.cancel();
                            mProgressDialog.dismiss();
                        }

                        return true;
                    }

                    return false;
                }
            });
        }

        // cached data call
        if (model != null && model.size() >= 1) {
            if (!isSuggestions) {
                //dismiss progress bar
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                onSuggestionResultForMap(isSuggestions, term, model);
                return null;
            }
        } else {

            // For example, latitude 31.5 and longitude 74.3 become "31.5;74.3".
            String currentLatLngString = latitude + ";" + longitude;
            String rmaps_ver = "3"; // search API version

            // Full searches also use the suggestions endpoint; the URL and API key come from app
            // helpers.
            mCall = mSearchService.getSearchSuggestions(URLManager.getInstance(mContext).getServiceUrlSearchSuggestions(),
                    term, currentLatLngString, rmaps_ver, SecurityConstants.getLBSApiKey(mContext));
        }

        mCall.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {

                // Set first, so a back press from here on no longer cancels the call.
                isResponse = true;

                // dismiss progress bar
                if (!isSuggestions) {
                    mProgressDialog.dismiss();
                }

                // Any 2xx status replaces the cache with a new list; a null body leaves that list
                // empty, which counts as no result.
                if (response.isSuccessful()) {
                    //create model object
                    model = new ArrayList<>();
                    if (response.body() != null) {
                        model.addAll(response.body());
                    }

                    if (model.size() < 1) {
                        onNoResult(isSuggestions, response);

                    } else {
                        if (isSuggestions) {
                            onSuggestionResult(term, model);
                        } else {
                            onSuggestionResultForMap(isSuggestions, term, model);
                        }
                    }

                } else {
                    // A non-2xx status keeps the previous cache and reports no result.
                    onNoResult(isSuggestions, response);
                }

                //dismiss progress bar
                if (!isSuggestions) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {

                //dismiss progress bar
                if (!isSuggestions) {
                    mProgressDialog.dismiss();
                }

                // Network and conversion failures are only logged; there is no toast and the cache
                // stays as it was.
                t.printStackTrace();
                CommonUtilities.log_e(TAG, "onFailure()- ERROR: " + t.getMessage());
            }
        });

        return mCall;
    }

}
