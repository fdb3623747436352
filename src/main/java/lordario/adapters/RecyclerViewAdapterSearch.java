/*
 * Shows search, route-search or favourite results in a RecyclerView from a list of Objects, with
 * an optional footer row and up to two section title rows placed by the four-slot listCategory
 * array. getItemCount, getItemViewType and onBindViewHolder must agree on where those extra rows
 * sit, and onBindViewHolder converts each adapter position back to an index into mListPlaces.
 * Binding a Place fills name, address, category and the rating, review and photo counters, can ask
 * SearchResultsContentLoader to fetch counts into the holder, and wires clicks to the
 * OnItemClickListener.
 */
package lordario.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.interfaces.OnItemClickListener;
import lordario.loaders.SearchResultsContentLoader;
import lordario.structures.app.Place;
import lordario.utils.CommonUtilities;
import lordario.utils.StringUtils;

public class RecyclerViewAdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapterSearch";
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_FOOTER = 3;
    private static final int VIEW_TYPE_TITLE = 4;
    private final Activity mActivity;
    private OnItemClickListener mListener = null;
    private ArrayList<Object> mListPlaces = new ArrayList<>();
    private final int layoutResIdContent;
    private int[] listCategory = new int[4];
    /**
     * A non-null footer view adds one row after the data and takes priority over listCategory in
     * getItemCount.
     */
    private View mFooterView = null;
    /**
     * Route-search rows; listCategory keeps its default of four zeros, so no title rows appear and
     * getItemCount adds nothing.
     */
    public RecyclerViewAdapterSearch(Activity act, ArrayList<Object> storeList,boolean fav) {
        this.mActivity = act;
        if (storeList != null) {
            // ArrayList.clone is a shallow copy, so later changes to the caller's list do not
            // change the rows, but the Place objects are shared and setViewsToItemContent rewrites
            // their address.
            mListPlaces = (ArrayList<Object>) storeList.clone();
        }
        this.layoutResIdContent = R.layout.layout_item_search_route_adapter;
    }


    /**
     * Search rows with titles; listCategory is kept by reference: [0] is the first title's
     * position, [1] and [2] are the sizes of the two sections after it (each title shows only when
     * its size is above zero), and [3] is added to the row count to make room for the titles.
     */
    public RecyclerViewAdapterSearch(Activity act, ArrayList<Object> storeList, int[] listCategory) {
        this.mActivity = act;
        if (storeList != null) {
            mListPlaces = (ArrayList<Object>) storeList.clone();
        }
        this.listCategory=listCategory;
        this.layoutResIdContent = R.layout.layout_item_search;
    }

    /**
     * Favourite rows, using listCategory the same way as the search constructor.
     */
    public RecyclerViewAdapterSearch(Activity act, ArrayList<Object> storeList, int[] listCategory,boolean fav) {
        this.mActivity = act;
        if (storeList != null) {
            mListPlaces = (ArrayList<Object>) storeList.clone();
        }
        this.listCategory=listCategory;
        this.layoutResIdContent = R.layout.layout_item_fav;
    }

    /**
     * Takes a list index, not an adapter position; onBindViewHolder shifts positions past title
     * rows before calling this.
     */
    private Object getItem(int position) {
        return mListPlaces.get(position);
    }

    /**
     * Only Place objects are bound; any other item leaves the holder's views as they were.
     */
    private void setViewsToItemContent(int pos,Object object,ItemContentViewHolder viewHolder){
        if(object instanceof Place){
            Place place=(Place)object;
            // The row's place, so a late content reply can tell whether the holder still shows it.
            viewHolder.itemView.setTag(place);
            viewHolder.tvName.setText(place.getName());
            String str=place.getAddress();

            if(str.equals("") && str.equals("")){
                str=place.getX()+", "+place.getY();
            }

            // Removes the name plus a space from the address, e.g. name "Cafe" and address "Cafe
            // Main Road" gives "Main Road"; the result is written back into the Place, so later
            // binds of the same object see the shortened address.
            str = str.replace(place.getName()+" ", "");
            place.setAddress(str);
            // Each counter below is set to VISIBLE or GONE on every bind because holders are
            // recycled; without the GONE branches a row would keep an earlier place's values.
            if(StringUtils.isValidString(str)){
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
                viewHolder.tvAddress.setText(str);
            }else
                viewHolder.tvAddress.setVisibility(View.GONE);

            viewHolder.tvCatName.setText(place.getCategoryName());
            // Rating shows only for "poi" places with a valid rating above zero, e.g. "4.5" shows
            // and "0" hides; an invalid rating passes the outer test but is hidden by the inner
            // one.
            if(place.getType().equalsIgnoreCase("poi") &&( !StringUtils.isValidString(place.getRatingValue()) || !(Double.valueOf(place.getRatingValue()) <= 0.0) )){
                if(StringUtils.isValidString(place.getRatingValue())){
                    viewHolder.llRating.setVisibility(View.VISIBLE);
                    viewHolder.tvRatingCount.setText(place.getRatingValue());
                }else
                    viewHolder.llRating.setVisibility(View.GONE);
            }else
                viewHolder.llRating.setVisibility(View.GONE);

            // Reviews show only for "poi" places whose count is valid and parses above zero, e.g.
            // "12" shows and "0" hides.
            if(place.getType().equalsIgnoreCase("poi") && StringUtils.isValidString(place.getReviewsCount()) && !(Double.valueOf(place.getReviewsCount()) <= 0.0)){
                if(StringUtils.isValidString(place.getReviewsCount())){
                    viewHolder.llReviews.setVisibility(View.VISIBLE);
                    viewHolder.tvReviewsCount.setText(place.getReviewsCount());
                }else
                    viewHolder.llReviews.setVisibility(View.GONE);
            }else
                viewHolder.llReviews.setVisibility(View.GONE);

            // Same rule as reviews, applied to the photo count.
            if(place.getType().equalsIgnoreCase("poi") && StringUtils.isValidString(place.getPhotosCount()) && !(Double.valueOf(place.getPhotosCount()) <= 0.0)){
                if(StringUtils.isValidString(place.getPhotosCount())){
                    viewHolder.llPhoto.setVisibility(View.VISIBLE);
                    viewHolder.tvPhotoCount.setText(place.getPhotosCount());
                }else
                    viewHolder.llPhoto.setVisibility(View.GONE);
            }else
                viewHolder.llPhoto.setVisibility(View.GONE);

            // The loader gets the holder and the place; as long as the flag stays 1, each bind
            // here sends the request again.
            if(place.isNeedToFetchReviewsCountData()==1){
                CommonUtilities.log_i(TAG,"Requested for "+place.getId());
                SearchResultsContentLoader.getInstance(mActivity).loadData(place.getFKey(),place.getType(),viewHolder,place);
            }
            // Road results never show reviews or rating, overriding the "poi" checks above.
            if (place.getType() != null && place.getType().trim().equalsIgnoreCase("road")) {
                viewHolder.llReviews.setVisibility(View.GONE);
                viewHolder.llRating.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Refreshes the whole list so the extra footer row is counted and created.
     */
    public void addFooterView(View view) {
        mFooterView = view;
        notifyDataSetChanged();
    }

    /**
     * Appends to the adapter's own list in place; a null argument changes nothing but still
     * refreshes.
     */
    public void appendDataset(ArrayList<Place> storeList) {
        if (storeList != null && mListPlaces != null) {
            mListPlaces.addAll(storeList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the data without notifying the
     * view.
     */
    public ArrayList<Object> getDataset() {
        return mListPlaces;
    }


    @Override
    public int getItemCount() {
        // With a footer the count is size + 1 and listCategory[3] is ignored; otherwise e.g. 5
        // places and {0,2,3,2} give 7 rows.
        if ((mListPlaces != null) && (mFooterView != null)) {
            return mListPlaces.size() + 1;
        } else if ((mListPlaces != null) && (listCategory != null)) {
            return mListPlaces.size() + listCategory[3];
        } else if (mListPlaces != null) {
            return mListPlaces.size();
        } else {
            return 0;
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        boolean isTitle = listCategory != null && listCategory[1] > 0;
        // Requiring position > 0 means an empty list never yields a footer row type.
        if ((position > 0) && (position == mListPlaces.size()) && (mFooterView != null)) {
            return VIEW_TYPE_FOOTER;
        }

        if (listCategory != null) {
            // Example with {0,2,3,2}: titles sit at 0 and 0+2+1 = 3, and positions 1, 2 and 4 to 6
            // are content; a second title with no first section sits at listCategory[0].
            if (((position == listCategory[0]) && (listCategory[1] > 0)) ||
                ((position == (listCategory[0] + listCategory[1] + (isTitle ? 1 : 0)) && (listCategory[2] > 0)))) {
                return VIEW_TYPE_TITLE;
            }
        }

        return VIEW_TYPE_CONTENT;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Title rows are filled with the "last week" or "older" string and return before any item
        // is read.
        boolean isTitle = listCategory != null && listCategory[1] > 0;
        if (listCategory != null) {
            if ((pos == listCategory[0]) && (listCategory[1] > 0)) {
                ((ItemContentViewHolder) viewHolder).tvCatTitle.setText(mActivity.getString(R.string.last_week));
                return;
            }

            if ((pos == (listCategory[0] + listCategory[1] + (isTitle ? 1 : 0))) && (listCategory[2] > 0)) {
                ((ItemContentViewHolder) viewHolder).tvCatTitle.setText(mActivity.getString(R.string.older));
                return;
            }
        }
        
        // Subtracts one for each title row before pos. With {0,2,3,2}, position 1 becomes index 0,
        // and position 4 goes to 3 and then, since 3 > 2, to 2, the first item of the second
        // section; the second test uses the already reduced value.
        if (listCategory != null) {
            if ((listCategory[1] > 0) && (pos > listCategory[0])) pos--;
            if ((listCategory[2] > 0) && (pos > (listCategory[0] + listCategory[1]))) pos--;
        }

        // The size check skips positions past the data, such as the footer.
        if (viewHolder instanceof ItemContentViewHolder && pos < mListPlaces.size()) {
            Object o = getItem(pos);
            ItemContentViewHolder contentViewHolder = (ItemContentViewHolder) viewHolder;
            setViewsToItemContent(pos, o, contentViewHolder);
            // The click handler gets the list index, not the adapter position.
            contentViewHolder.bind(pos, getItem(pos), mListener);
        } else if (viewHolder instanceof ViewHolderFooter) {
            ((ViewHolderFooter) viewHolder).bind(pos, mListener);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CONTENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutResIdContent, parent, false);
            return new ItemContentViewHolder(v);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            // The footer row uses the view given to addFooterView itself rather than inflating
            // one.
            return new ViewHolderFooter(mFooterView);
        } else if(viewType == VIEW_TYPE_TITLE) {
            // Title rows reuse ItemContentViewHolder with the title layout; only tvCatTitle is
            // used for them.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_title, parent, false);
            return new ItemContentViewHolder(v);
        } else {
            return null;
        }
    }


    /**
     * Dropping the footer removes its extra row on the refresh.
     */
    public void removeFooterView() {
        mFooterView = null;
        notifyDataSetChanged();
    }


    /**
     * Only rows bound afterwards use the new listener; each bound row keeps the listener captured
     * when it was bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void updateDataset(ArrayList<Object> storeList) {
        if (storeList != null) {
            // A null list keeps the current data but still refreshes.
            mListPlaces =  (ArrayList<Object>) storeList.clone();
        }
        notifyDataSetChanged();
    }

    /**
     * One holder type serves both place rows and title rows; any view missing from the inflated
     * layout comes back from findViewById as null.
     */
    public class ItemContentViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName,tvAddress,tvCatName,tvReviewsCount,tvRatingCount,tvPhotoCount,tvCatTitle;
        public final LinearLayout llReviews,llRating,llPhoto;
        private ImageView iv_icon;
        private ItemContentViewHolder(View view) {
            super(view);
            tvName = (TextView)view.findViewById(R.id.tv_search_result_list_name);
            tvAddress =(TextView)view.findViewById(R.id.tv_search_result_list_address);
            tvCatName = (TextView)view.findViewById(R.id.tv_search_result_list_cat);
            llReviews = (LinearLayout)view.findViewById(R.id.ll_result_reviews);
            llRating = (LinearLayout)view.findViewById(R.id.ll_result_rating);
            llPhoto = (LinearLayout)view.findViewById(R.id.ll_result_photos);
            tvReviewsCount = (TextView)view.findViewById(R.id.tv_search_result_list_reviews);
            tvRatingCount = (TextView)view.findViewById(R.id.tv_search_result_list_rating);
            tvPhotoCount = (TextView)view.findViewById(R.id.tv_photos_count);
            tvCatTitle = (TextView)view.findViewById(com.telvino.R.id.tv_title);
            iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
        }

        /**
         * Only Place items get a click handler; position is the list index passed in by
         * onBindViewHolder.
         */
        public void bind(final int position, final Object object,final OnItemClickListener listener) {
            if(!(object instanceof Place)){
                return;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    if (listener != null) {
                        listener.onItemClick(position,(Place)object);
                    }

                    // The analytics event is sent on every click, whether or not a listener is
                    // set.
                    MyApplication.sendActionEvent("Search Recent search item clicked", "Search_Feature");
                }
            });
        }
    }


    public class ViewHolderFooter extends RecyclerView.ViewHolder {
        private ViewHolderFooter(View view) {
            super(view);
        }

        public void bind(final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The footer click reports its position with a null place.
                    listener.onItemClick(position,null);
                }
            });
        }
    }


}
