/*
 * Shows search suggestions from a cursor: bindView turns each row into a Place and fills an item
 * view with the name, address, icon and the rating, review and photo counts. Filtering goes
 * through the inner ItemFilter. Its performFiltering builds a MatrixCursor of the rows whose name
 * contains the phrase, and publishResults passes it to changeCursor. changeCursor then shows or
 * hides the search fragment's suggestion card and resizes its list, but only when the context is
 * ActivityMain and the search fragment is the top user activity. An empty phrase gives an empty
 * cursor and cancels the search manager's queued calls.
 */
package lordario.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentSearch;
import com.miratix.tplmaps.R;

import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.utils.ListViewUtils;
import lordario.utils.StringUtils;

public class CursorAdapterSearchSuggestions extends CursorAdapter implements Filterable {

    /**
     * Kept so changeCursor and performFiltering can reach ActivityMain when the adapter was
     * created with it.
     */
    private final Context mContext;
    /**
     * A single filter instance, returned by every getFilter call.
     */
    private final ItemFilter mFilter = new ItemFilter();
    private Activity activity;

    /**
     * Flags 0 means the CursorAdapter neither auto-requeries nor registers a content observer, so
     * new data arrives only through changeCursor.
     */
    public CursorAdapterSearchSuggestions(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mContext = context;
    }

    public CursorAdapterSearchSuggestions(Context context, Cursor cursor, Activity act) {
        super(context, cursor, 0);
        mContext = context;
        activity = act;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false: parent supplies only layout params, and the list view adds the
        // row itself.
        return LayoutInflater.from(context).inflate(R.layout.layout_item_suggestion, parent, false);
    }

    /**
     * Reads the cursor's current row by column name; a missing column makes getColumnIndexOrThrow
     * throw IllegalArgumentException, which bindView catches.
     */
    private Place getPlaceFromCursor(Cursor cursor) {
        Place place = new Place();

        String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        String x = cursor.getString(cursor.getColumnIndexOrThrow("x"));
        String y = cursor.getString(cursor.getColumnIndexOrThrow("y"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        String categoryName = cursor.getString(cursor.getColumnIndexOrThrow("categoryName"));
        String categoryId = cursor.getString(cursor.getColumnIndexOrThrow("categoryId"));
        String dataType = cursor.getString(cursor.getColumnIndexOrThrow("dataType"));
        // Removes every occurrence of the name followed by a space. For example, name "Cafe" and
        // address "Cafe Main St" give "Main St". A null address stays null.
        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        if (address != null) address = address.replace(name + " ", "");
        String isCS = cursor.getString(cursor.getColumnIndexOrThrow("iscs"));
        String ratingValue = cursor.getString(cursor.getColumnIndexOrThrow("ratingValue"));
        String reviewsCount = cursor.getString(cursor.getColumnIndexOrThrow("reviewsCount"));
        String photosCount = cursor.getString(cursor.getColumnIndexOrThrow("photosCount"));

        place.setId(_id);
        place.setName(name);
        place.setIcon(icon);
        // x and y must be numeric strings: null or text such as "abc" throws here.
        place.setX(Double.parseDouble(x));
        place.setY(Double.parseDouble(y));
        place.setType(type);
        place.setCategoryName(categoryName);
        place.setCategoryId(categoryId);
        place.setDataType(dataType);
        place.setAddress(address);
        place.setIscs(isCS);
        place.setRatingValue(ratingValue);
        place.setReviewsCount(reviewsCount);
        place.setPhotosCount(photosCount);

        return place;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // Any failure is printed and swallowed, so a recycled view can keep the previous row's
        // contents.
        try {
            ImageView ic = (ImageView) view.findViewById(R.id.iv_suggestion_item_icon);
            TextView mTxtName = (TextView) view.findViewById(R.id.tv_suggestion_item_name);
            TextView mTxtAddress = (TextView) view.findViewById(R.id.tv_suggestion_item_address);

            TextView categoryName = (TextView) view.findViewById(R.id.tv_bs_poi_details_cat);
            LinearLayout layoutRviews = (LinearLayout) view.findViewById(R.id.ll_result_reviews);
            LinearLayout layoutRating = (LinearLayout) view.findViewById(R.id.ll_result_rating);
            LinearLayout layoutPhotos = (LinearLayout) view.findViewById(R.id.ll_result_photos);

            TextView ratingScrore = (TextView) view.findViewById(R.id.tv_search_result_list_rating);
            TextView reviewsCount = (TextView) view.findViewById(R.id.tv_search_result_list_reviews);
            TextView photosCount = (TextView) view.findViewById(R.id.tv_photos_count);
            LinearLayout layoutOtherDetails = (LinearLayout) view.findViewById(R.id.ll_poi_other_details);

            Place place = getPlaceFromCursor(cursor);
            if (StringUtils.isValidString(place.getAddress())) {
                mTxtAddress.setVisibility(View.VISIBLE);
                mTxtAddress.setText(place.getAddress());
            } else {
                mTxtAddress.setVisibility(View.GONE);
            }
            categoryName.setText(place.getCategoryName());

            // Rating shows only for type "poi" with a valid value above zero; for example "4.5" is
            // shown, while "0" or an invalid string leaves it hidden.
            if (!place.getType().equalsIgnoreCase("poi") || (StringUtils.isValidString(place.getRatingValue()) && Double.valueOf(place.getRatingValue()) <= 0)) {
                layoutRating.setVisibility(View.GONE);
            } else {
                if (StringUtils.isValidString(place.getRatingValue())) {
                    layoutRating.setVisibility(View.VISIBLE);
                    ratingScrore.setText(place.getRatingValue());
                } else {
                    layoutRating.setVisibility(View.GONE);
                }
            }

            // The validity test comes before Double.valueOf, so the || short-circuit stops a
            // non-numeric count from being parsed; "12" shows 12 reviews, "0" hides the row.
            if (!place.getType().equalsIgnoreCase("poi") || !StringUtils.isValidString(place.getReviewsCount()) || Double.valueOf(place.getReviewsCount()) <= 0) {
                layoutRviews.setVisibility(View.GONE);
            } else {
                if (StringUtils.isValidString(place.getReviewsCount())) {
                    layoutRviews.setVisibility(View.VISIBLE);
                    reviewsCount.setText(place.getReviewsCount());
                } else {
                    layoutRviews.setVisibility(View.GONE);
                }
            }

            // Photos follow the rating pattern, but the visible branch also needs Integer.valueOf
            // above zero; "3" shows, "0" hides.
            if (!place.getType().equalsIgnoreCase("poi") || (StringUtils.isValidString(place.getPhotosCount()) && Double.valueOf(place.getPhotosCount()) <= 0)) {
                layoutPhotos.setVisibility(View.GONE);
            } else {
                if (StringUtils.isValidString(place.getPhotosCount()) && Integer.valueOf(place.getPhotosCount()) > 0) {
                    layoutPhotos.setVisibility(View.VISIBLE);
                    photosCount.setText(place.getPhotosCount());
                } else {
                    layoutPhotos.setVisibility(View.GONE);
                }

            }

            // For non-"cs" rows the icon depends on dataType: "rs" shows the history icon with the
            // details, "f" shows a star without them, and any other value loads the remote icon. A
            // null dataType skips to the iscs checks below.
            if (place.getDataType() != null && place.getIscs().equals("n")) {
                switch (place.getDataType()) {
                    case "rs":
                        ic.setImageResource(R.drawable.ic_history_black);
                        layoutOtherDetails.setVisibility(View.VISIBLE);
                        break;
                    case "f":
                        ic.setImageResource(R.drawable.alt_star);
                        layoutOtherDetails.setVisibility(View.GONE);
                        break;
                    default:
                        if (StringUtils.isValidWebURL(place.getIcon())) {
                            // replace swaps every "svg" in the URL, for example ".../a.svg"
                            // becomes ".../a.png". Picasso then loads it into the ImageView
                            // asynchronously.
                            Picasso.with(context).load(place.getIcon().replace("svg", "png")).into(ic);
                        }
                        layoutOtherDetails.setVisibility(View.GONE);
                        break;
                }
            } else if (place.getIscs().equals("y")) {
                // Rows flagged "y" get the plain search icon and leave layoutOtherDetails as it
                // was.
                ic.setImageResource(R.drawable.ic_search);
            } else {
                Picasso.with(context).load(place.getIcon().replace("svg", "png")).into(ic);
            }

            /* Set Name */
            mTxtName.setText(place.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The superclass swaps in the new cursor and closes the old one unless both are the same
        // object.
        super.changeCursor(cursor);

        // The card is only adjusted when the adapter lives in ActivityMain; otherwise the cursor
        // swap alone happens.
        if (mContext != null && mContext instanceof ActivityMain) {
            if (ActivityMain.getUserActivityNavigator() == null)
                return;

            /*
            * Make the card suggestion list visible/gone
            * according to the search phrase from BaseUserActivity stack
            * */
            BaseUserActivity lastActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
            if (lastActivity == null)
                return;

            if (lastActivity instanceof UserFragmentActivity) {
                String lastActivityTag = ((UserFragmentActivity) lastActivity).getFragmentTag();
                // Only when the search fragment is the top user activity: a non-empty cursor shows
                // the card, and the list height is recomputed for the new row count.
                if (lastActivityTag.equals(FragmentSearch.TAG)) {
                    FragmentSearch fragment = (FragmentSearch) ((UserFragmentActivity) lastActivity).getFragment();
                    fragment.setCardViewSearchSuggestionsVisibility(cursor.getCount() > 0);
                    ListViewUtils.setListViewHeightBasedOnChildren(fragment.getListViewSearchSuggestions());
                }
            }
        }

    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Text a chosen suggestion is turned into, taken from the name column.
        return cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The private constructor means only the enclosing adapter creates it, through the mFilter
     * field.
     */
    public class ItemFilter extends Filter {

        private ItemFilter() {}

        /*
        * Matches names containing the phrase, ignoring case and surrounding white spaces
        * */
        public MatrixCursor getFilteredCursor(String phrase) {
            // Scans the adapter's current cursor, which after an earlier publishResults is the
            // previous filtered result. A later phrase therefore searches only those rows, and the
            // scan moves that cursor's position. For example, " Caf " matches the name "My Cafe"
            // after trimming and lowercasing.
            MatrixCursor matrixCursor = new MatrixCursor(FragmentSearch.columns);

            if (getCursor().moveToFirst()) {
                do {
                    // getItem moves the adapter's cursor to that position and returns it, so
                    // cursor and getCursor() refer to the same row.
                    Cursor cursor = (Cursor) getItem(getCursor().getPosition());
                    int nameIndex = cursor.getColumnIndexOrThrow("name");

                    String name = cursor.getString(nameIndex).trim().toLowerCase();
                    phrase = phrase.trim().toLowerCase();

                    if (name.contains(phrase)) {
                        int idIndex = cursor.getColumnIndexOrThrow("_id");
                        int typeIndex = cursor.getColumnIndexOrThrow("type");
                        int categoryNameIndex = cursor.getColumnIndexOrThrow("categoryName");
                        int categoryIdIndex = cursor.getColumnIndexOrThrow("categoryId");
                        int dataTypeIndex = cursor.getColumnIndexOrThrow("dataType");
                        int xIndex = cursor.getColumnIndexOrThrow("x");
                        int yIndex = cursor.getColumnIndexOrThrow("y");
                        int addressIndex = cursor.getColumnIndexOrThrow("address");

                        String _id = cursor.getString(idIndex);
                        String _name = cursor.getString(nameIndex);
                        // x is stored as lat and y as lng, read as doubles from the source row.
                        double lat = cursor.getDouble(xIndex);
                        double lng = cursor.getDouble(yIndex);
                        String type = cursor.getString(typeIndex);
                        String categoryName = cursor.getString(categoryNameIndex);
                        String categoryId = cursor.getString(categoryIdIndex);
                        String dataType = cursor.getString(dataTypeIndex);
                        String address = cursor.getString(addressIndex);

                        // Value order must match FragmentSearch.columns, since MatrixCursor pairs
                        // values with columns by position.
                        matrixCursor.addRow(new Object[]{_id, _name, lat, lng, type, categoryName, categoryId, dataType, address});
                    }
                } while (getCursor().moveToNext());
            }

            return matrixCursor;
        }

        /**
         * Runs on the Filter's worker thread; publishResults later receives the result on the UI
         * thread.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // The current cursor is the fallback, kept if building the filtered cursor throws.
            filterResults.values = getCursor();
            filterResults.count = getCursor().getCount();

            // TextUtils.isEmpty already covers both null and length 0.
            if (!TextUtils.isEmpty(constraint) && constraint.length() > 0) {
                try {
                    MatrixCursor matrixCursor = getFilteredCursor(constraint.toString());

                    filterResults.values = matrixCursor;
                    filterResults.count = matrixCursor.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An empty cursor leads changeCursor to hide the suggestion card.
                MatrixCursor matrixCursor = new MatrixCursor(FragmentSearch.columns);
                filterResults.values = matrixCursor;
                filterResults.count = matrixCursor.getCount();

                /*
                * Search phrase is empty, so clear the pending search calls
                * */
                if (mContext instanceof ActivityMain) {
                    ((ActivityMain) mContext).getSearchManager().dequeueAllCalls(true);
                }
            }

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence contraint, FilterResults results) {
            // When values is still the current cursor (the fallback case), swapping the same
            // cursor leaves it open.
            changeCursor((Cursor) results.values);
        }
    }

}
