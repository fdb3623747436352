package lordario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per string of a bottom sheet pick list. filter narrows the shown rows to those that
 * contain the query; a tap hands the row's text to the listener.
 */
public class AdapterBottomSheetItems extends RecyclerView.Adapter<AdapterBottomSheetItems.ItemViewHolder> {

    /**
     * Receives the text of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private final List<String> mListAll = new ArrayList<>();
    private final List<String> mListShown = new ArrayList<>();
    private final OnItemClickListener mListener;

    /**
     * A copy of the list is kept, so filtering never changes the caller's list. A null list
     * leaves the adapter empty.
     */
    public AdapterBottomSheetItems(List<String> list, OnItemClickListener listener) {
        if (list != null) {
            mListAll.addAll(list);
        }
        mListShown.addAll(mListAll);
        mListener = listener;
    }

    /**
     * Shows only the items that contain the query, ignoring case and surrounding spaces. An empty
     * or null query shows every item again, in the original order.
     */
    public void filter(String query) {
        mListShown.clear();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        if (q.isEmpty()) {
            mListShown.addAll(mListAll);
        } else {
            for (String item : mListAll) {
                if (item != null && item.toLowerCase(Locale.getDefault()).contains(q)) {
                    mListShown.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final String item = mListShown.get(position);
        holder.tvItem.setText(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListShown.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tvItem;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_bottom_sheet_item);
        }
    }
}
