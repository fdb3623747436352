/*
 * Fetches rating, review count and phone for one place shown as a search result, then fills that
 * row's rating, review and photo badges and saves the updated place to the app database. loadData
 * only forwards to fetchDataFromServer, which posts the place key, type and access token, and only
 * when a connection is available. The response callback parses the data array and uses its first
 * entry. It updates the views only while the view holder is still tagged with the same Place, then
 * merges the values into that Place and saves it. getInstance creates one shared instance on first
 * call, and that instance keeps the Context passed then.
 */
package lordario.loaders;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.miratix.tplmaps.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.adapters.RecyclerViewAdapterSearch;
import lordario.constants.URLManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.parsers.SearchResultContentParser;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.SearchResultContent;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

public class SearchResultsContentLoader {

    private static final String TAG = SearchResultsContentLoader.class.getSimpleName();
    /**
     * Created lazily by getInstance and never reset, so every later caller shares the Context from
     * the first call.
     */
    private static SearchResultsContentLoader mInstance;
    private final Context mContext;

    private SearchResultsContentLoader(Context context) {
        this.mContext = context;
    }

    /**
     * Sends nothing when ConnectionUtils reports no connection. A failed request is only printed,
     * so the row keeps its current badges and the stored place is left as it was.
     */
    private void fetchDataFromServer(String fkey, String placeType, final RecyclerViewAdapterSearch.ItemContentViewHolder viewHolder, final Place objectToUpdate) {
        if (ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {

            String serviceUrl = URLManager.getInstance(mContext).getServiceUrlGetPlaceContentData();

            Map<String, String> reqDataSet = new HashMap<>();
            reqDataSet.put("fkeys", fkey);
            reqDataSet.put("types", placeType);
            reqDataSet.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

            NetworkCallsHandler.getInstance(mContext).getServiceUrlGetPlaceContentData(Request.Method.POST, serviceUrl,
                    reqDataSet, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // Only a status equal to the string "1" counts as success. Any
                                // other status is logged, and nothing is shown or stored.
                                if (jsonResponse.get("status").equals("1")) {
                                    JSONArray data = jsonResponse.getJSONArray("data");
                                    ArrayList<SearchResultContent> parsedObjectFromResponse = (new SearchResultContentParser()).getParsedObjectFromResponse(mContext, data);
                                    // An empty result list leaves both the views and the stored
                                    // place untouched. Only the first parsed entry is ever used,
                                    // and the views only while the holder still shows this place.
                                    if (parsedObjectFromResponse.size() > 0) {
                                        // This is a reference comparison: the tag must be the very
                                        // Place object this request was made for. A recycled
                                        // holder rebound to another place is skipped, but the
                                        // database write below still runs.
                                        if (viewHolder.itemView.getTag() == objectToUpdate)
                                            setViewsForData(parsedObjectFromResponse, viewHolder, objectToUpdate);
                                        // updateDataObject changes objectToUpdate in place, and
                                        // the same object is then stored with the current
                                        // timestamp.
                                        MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(updateDataObject(parsedObjectFromResponse.get(0), objectToUpdate), DateTimeUtils.getCurrentTimeStamp());
                                    }
                                } else {
                                    CommonUtilities.log_e(TAG, "Error: INVALID response from server");
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    });
        }
    }

    public static SearchResultsContentLoader getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new SearchResultsContentLoader(context);
        }
        return mInstance;
    }

    /**
     * Each of the three badges is shown only for places whose type is "poi" in any letter case and
     * whose count is above zero. Otherwise it is set to GONE, so a reused row never keeps another
     * place's badge. Rating and reviews come from the first parsed result; the photo count comes
     * from the stored place.
     */
    private void setViewsForData(ArrayList<SearchResultContent> parsedObjectFromResponse, RecyclerViewAdapterSearch.ItemContentViewHolder viewHolder, Place objectToUpdate) {
        SearchResultContent result = parsedObjectFromResponse.get(0);

        // Double.valueOf runs before the validity check, so a rating that is not a number throws
        // out of this method into onSuccess's catch. That also skips the database insert. For
        // example, "4.5" shows the badge with text "4.5", while "0" hides it.
        if (objectToUpdate.getType().equalsIgnoreCase("poi") && Double.valueOf(result.getRatingValue()) > 0.0) {

            if (StringUtils.isValidString(result.getRatingValue())) {
                viewHolder.llRating.setVisibility(View.VISIBLE);
                viewHolder.tvRatingCount.setText(result.getRatingValue());
            } else {
                viewHolder.llRating.setVisibility(View.GONE);
            }
        } else {
            viewHolder.llRating.setVisibility(View.GONE);
        }

        if (objectToUpdate.getType().equalsIgnoreCase("poi") && Double.valueOf(result.getReviewsCount()) > 0.0) {
            if (StringUtils.isValidString(result.getReviewsCount())) {
                viewHolder.llReviews.setVisibility(View.VISIBLE);
                viewHolder.tvReviewsCount.setText(result.getReviewsCount());
            } else {
                viewHolder.llReviews.setVisibility(View.GONE);
            }
        } else {
            viewHolder.llReviews.setVisibility(View.GONE);
        }

        // Here validity is checked before parsing, so an empty photo count hides the badge instead
        // of throwing.
        if (objectToUpdate.getType().equalsIgnoreCase("poi") && StringUtils.isValidString(objectToUpdate.getPhotosCount()) && Double.valueOf(objectToUpdate.getPhotosCount()) > 0.0) {
            if (StringUtils.isValidString(objectToUpdate.getPhotosCount())) {
                viewHolder.llPhoto.setVisibility(View.VISIBLE);
                viewHolder.tvPhotoCount.setText(objectToUpdate.getPhotosCount());
            } else {
                viewHolder.llPhoto.setVisibility(View.GONE);
            }
        } else {
            viewHolder.llPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Copies rating, review count and phone only when the trimmed keys match, and then sets the
     * need-to-fetch flag to 0. It returns the same object unchanged when the keys differ, and
     * returns null when objectToUpdate is null.
     */
    private Place updateDataObject(SearchResultContent result, Place objectToUpdate) {
        Place mObj = objectToUpdate;
        if (mObj != null && result != null) {
            if (result.getFkey().trim().equals(mObj.getFKey().trim())) {
                mObj.setRatingValue(result.getRatingValue());
                mObj.setReviewsCount(result.getReviewsCount());
                mObj.setPhone(result.getPhone());
                mObj.setIsNeedToFetchReviewsCountData(0);
            }
        }
        return mObj;
    }

    public void loadData(final String fkey, final String placeType, final RecyclerViewAdapterSearch.ItemContentViewHolder viewHolder, final Place objectToUpdate) {
        fetchDataFromServer(fkey, placeType, viewHolder, objectToUpdate);
    }
}
