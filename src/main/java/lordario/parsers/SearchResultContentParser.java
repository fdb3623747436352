/*
 * Converts a JSON array of search results into SearchResultContent objects, copying each element's
 * fkey, telephone, rating and all_reviews values only when they pass StringUtils.isValidString.
 */
package lordario.parsers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.structures.app.SearchResultContent;
import lordario.utils.CommonUtilities;
import lordario.utils.StringUtils;

public class SearchResultContentParser {

    private static final String TAG = SearchResultContentParser.class.getSimpleName();

    /**
     * Elements are processed in order; an exception on one ends the loop, is logged, and the
     * results parsed before it are still returned.
     */
    public ArrayList<SearchResultContent> getParsedObjectFromResponse(Context context, JSONArray results) {
        ArrayList<SearchResultContent> list = new ArrayList<>();
        try {
            for (int i = 0; i < results.length(); i++) {
                SearchResultContent searchResultContent = new SearchResultContent();
                JSONObject jsonObjSinlePlace = results.getJSONObject(i);

                String fkey = jsonObjSinlePlace.getString("fkey");
                String phone = jsonObjSinlePlace.getString("telephone");
                String rating = null;
                // Rating is optional and read as a double, so 4 becomes "4.0"; fkey, telephone and
                // all_reviews are required and their absence throws.
                if (jsonObjSinlePlace.has("rating"))
                    rating = String.valueOf(jsonObjSinlePlace.getDouble("rating"));
                String reviews = jsonObjSinlePlace.getString("all_reviews");

                if (StringUtils.isValidString(fkey))
                    searchResultContent.setFkey(fkey);

                if (StringUtils.isValidString(phone))
                    searchResultContent.setPhone(phone);

                // rating stays null when the key is absent, so it is checked before validation.
                if (rating != null && StringUtils.isValidString(rating))
                    searchResultContent.setRatingValue(rating);

                if (StringUtils.isValidString(reviews))
                    searchResultContent.setReviewsCount(reviews);

                list.add(searchResultContent);
            } //for
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, e.toString());
        }

        return list;
    }


}
