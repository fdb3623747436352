/*
 * Pulls category and subcategory changes from the server and applies them to the local database.
 * requestServerToSyncCategories checks connectivity, cancels queued requests with this tag, and
 * posts the stored sync timestamp and access token. On success, parseCategoriesSyncResponse reads
 * added and removed categories and subcategories, saves the server's new timestamp, and passes all
 * four lists to DatabaseHandler in a single call. Errors are only printed, and nothing is retried.
 */
package lordario.managers;

import android.content.Context;

import com.android.volley.Request;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;

public class CategorySyncManager {
    /**
     * Tag used to cancel queued category-sync requests in the shared Volley queue.
     */
    private static final String REQ_TAG_SYNC_CATEGORIES = "req_tag_sync_categories";
    private static CategorySyncManager mCategorySyncManager;
    private final Context mContext;

    private CategorySyncManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Lazily creates one instance that holds the context passed on the first call. Later contexts
     * are ignored.
     */
    public static CategorySyncManager getInstance(Context mContext) {
        if (mCategorySyncManager == null) {
            mCategorySyncManager = new CategorySyncManager(mContext);
        }
        return mCategorySyncManager;
    }

    public void requestServerToSyncCategories() {
        // With no connection the call returns silently, so the stored timestamp stays unchanged
        // until a later sync.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            return;
        }

        // Cancels queued requests carrying the sync tag before a new one is sent.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_SYNC_CATEGORIES);

        String url = URLManager.getInstance(mContext).getServiceUrlCategories();
        CommonUtilities.log_i(TAG, "requestServerToSyncCategories: url = " + url);

        Map<String, String> headers = new HashMap<>();
        // The timestamp from the last successful sync is sent so the server can reply with changes
        // since then.
        headers.put("timestamp", AppPreferences.getInstance(mContext).getCategorySyncTimeStamp());
        headers.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsProvider.NetworkCallBacks networkCallbacks = new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "requestServerToSyncCategories: response = " + response);

                try {
                    // A JSONException stops parsing and is only printed, so the database and
                    // timestamp keep whatever was written before the failure.
                    parseCategoriesSyncResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }
        };

        NetworkCallsHandler.getInstance(mContext)
                .getServiceUrlCategories(Request.Method.POST, url, headers, 30000, networkCallbacks);
    }

    private void parseCategoriesSyncResponse(String response) throws JSONException {
        JSONObject categoriesObj = new JSONObject(response);
        if (categoriesObj.has("status")) {
            String status = categoriesObj.getString("status");
            // Only a trimmed status of "1" is applied. Any other status is ignored without
            // logging.
            if (status.trim().equals("1")) {
                // The server's timestamp is stored before the data arrays are read.
                String timestamp = categoriesObj.getString("timestamp");
                AppPreferences.getInstance(mContext).setCategorySyncTimeStamp(timestamp);

                JSONObject dataObj = categoriesObj.getJSONObject("data");

                // getJSONArray throws if a key is missing, so "cat", "subcat", "cat_removed" and
                // "subcat_removed" must all be present. For example, a "cat" entry
                // {"id":"3","name":"Food"} becomes POICategory id 3, name Food.
                JSONArray categoriesArray = dataObj.getJSONArray("cat");
                ArrayList<POICategory> categories = new ArrayList<>();
                for (int i = 0; i < categoriesArray.length(); i++) {
                    JSONObject categoryObj = categoriesArray.getJSONObject(i);
                    String id = categoryObj.getString("id");
                    String name = categoryObj.getString("name");
                    categories.add(new POICategory().setId(Integer.parseInt(id)).setName(name));
                }

                JSONArray subCategoriesArray = dataObj.getJSONArray("subcat");
                ArrayList<POISubcategory> subcategories = new ArrayList<>();
                for (int i = 0; i < subCategoriesArray.length(); i++) {
                    JSONObject subcategoryObj = subCategoriesArray.getJSONObject(i);
                    String id = subcategoryObj.getString("id");
                    String name = subcategoryObj.getString("name");
                    String catId = subcategoryObj.getString("cat_id");
                    POISubcategory mPOISubcategory = new POISubcategory();
                    mPOISubcategory.setSubcatId(Integer.parseInt(id));
                    mPOISubcategory.setSubcatName(name);
                    mPOISubcategory.setCatId(Integer.parseInt(catId));
                    subcategories.add(mPOISubcategory);
                }

                // Removed entries carry only an id, so these objects have no name.
                JSONArray removeCategoryArray = dataObj.getJSONArray("cat_removed");
                ArrayList<POICategory> removeCategories = new ArrayList<>();
                for (int i = 0; i < removeCategoryArray.length(); i++) {
                    JSONObject removedCategoryObj = removeCategoryArray.getJSONObject(i);
                    String id = removedCategoryObj.getString("id");
                    POICategory category = new POICategory();
                    category.setId(Integer.parseInt(id));
                    removeCategories.add(category);
                }

                JSONArray removeSubCategoriesArray = dataObj.getJSONArray("subcat_removed");
                ArrayList<POISubcategory> removeSubcategories = new ArrayList<>();
                for (int i = 0; i < removeSubCategoriesArray.length(); i++) {
                    JSONObject removedSubCategoryObj = removeSubCategoriesArray.getJSONObject(i);
                    String id = removedSubCategoryObj.getString("id");
                    POISubcategory subCategory = new POISubcategory();
                    subCategory.setSubcatId(Integer.parseInt(id));
                    removeSubcategories.add(subCategory);
                }

                // All four lists go to the database in one call, so even empty arrays still reach
                // syncCategoriesFromServer.
                DatabaseHandler.getInstance(mContext).syncCategoriesFromServer(categories, subcategories, removeCategories, removeSubcategories);
            }
        } else {
            // A response with no "status" key is logged as invalid and nothing is stored.
            String errorMsg = mContext.getString(R.string.invalid_response);
            CommonUtilities.log_e(TAG,errorMsg);
        }
    }

    private static final String TAG = "CategorySyncManager";

}
