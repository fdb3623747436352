/*
 * Lists recently visited destinations in a RecyclerView with a single view type. The constructor
 * keeps a shallow copy of the given list, so later changes to the caller's list are not seen. Each
 * row shows the place name, an address when one is valid, and a separator except on the last row.
 * A click passes the row's position and Place to the listener set through setOnItemClickListener
 * and sends an analytics action event. Items that are not Place objects are neither filled in nor
 * given a click listener.
 */
package lordario.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.interfaces.OnItemClickListener;
import lordario.structures.app.Place;
import lordario.utils.StringUtils;

public class RecyclerViewAdapterRecentDestination extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list and is replaced by a clone when the constructor gets a non-null
     * list.
     */
    private ArrayList<Object> mListPlaces = new ArrayList<>();
    private final int layoutResIdContent;
    private OnItemClickListener mListener;

    private static final int VIEW_TYPE_CONTENT = 1;

    public RecyclerViewAdapterRecentDestination(Activity activity, ArrayList<Object> listPlaces) {
        if (listPlaces == null)
            mListPlaces.clear();
        else
            mListPlaces = (ArrayList<Object>) listPlaces.clone();
        // Every row uses this one layout.
        layoutResIdContent = R.layout.layout_item_recent_destination;
    }

    private Object getItem(int position) {
        return mListPlaces.get(position);
    }

    // Inner class to create ViewHolder
    public class ItemContentViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName, tvAddress;
        public final View separatorRecentDest;

        // ViewHolder
        private ItemContentViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_recent_dest_name);
            tvAddress = itemView.findViewById(R.id.tv_recent_dest_address);
            separatorRecentDest = itemView.findViewById(R.id.separator_recent_dest);
        }

        // Here bind() is used to assign listener on views
        public void bind(final int position, final Object object, final OnItemClickListener listener) {
            // Returns without setting a listener for anything that is not a Place.
            if (!(object instanceof Place))
                return;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the listener and position captured at bind time, so
                    // setOnItemClickListener must be called before rows are bound.
                    listener.onItemClick(position, (Place) object);
                    // analytics action event
                    MyApplication.sendActionEvent("Navigation through recently navigated list", "Navigation_Feature");
                }
            });
        }


    }

    /**
     * @param viewHolder holder object where views are to be set
     */
    private void setViewsToItemContent(int localPosition, Object genericObject,
                                       ItemContentViewHolder viewHolder) {

        // Items that are not Place objects leave the holder's views as they were.
        if (!(genericObject instanceof Place))
            return;
        Place place = (Place) genericObject;

        String name = "", subarea, area, city, address;
        name = place.getName();
        subarea = place.getSubArea();
        area = place.getArea();
        city = place.getCityName();
        address = place.getAddress();

        viewHolder.tvName.setText(name);
        // Rows without a valid address hide the address line, so the name stands alone.
        if (StringUtils.isValidString(address)) {
            viewHolder.tvAddress.setVisibility(View.VISIBLE);
            viewHolder.tvAddress.setText(address);
        } else {
            viewHolder.tvAddress.setVisibility(View.GONE);
        }
        // Hides the separator only on the last row: with 3 items, the row at position 2 has none.
        if (localPosition == getItemCount() - 1) {
            viewHolder.separatorRecentDest.setVisibility(View.GONE);
        } else {
            viewHolder.separatorRecentDest.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The list is never null after construction, so this returns its size, which is 0 for an
        // empty list.
        if (mListPlaces != null)
            return mListPlaces.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType always returns VIEW_TYPE_CONTENT, so the content case is the only one
        // reached.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                Object genericObject = getItem(position);
                ItemContentViewHolder itemContentViewHolder = (ItemContentViewHolder) holder;
                setViewsToItemContent(position, genericObject, itemContentViewHolder);
                itemContentViewHolder.bind(position, getItem(position), mListener);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // every item uses the content view type
        return VIEW_TYPE_CONTENT;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown view type, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                View v = LayoutInflater.from(parent.getContext()).inflate(layoutResIdContent, parent, false);
                holder = new ItemContentViewHolder(v);
            }
            break;
        }


        return holder;
    }

    /**
     * set listener to call for when any item is clicked
     *
     * @param listener OnItemClickListener that receives the clicked position and place
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Rows bound before this call keep the listener that was set when they were bound.
        this.mListener = listener;
    }

}
