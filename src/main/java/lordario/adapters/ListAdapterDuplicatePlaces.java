/*
 * Shows a list of `DuplicatePlace` entries as rows with a name and an address. The adapter keeps
 * the list reference it is given and clears and refills that same list, so the caller's list
 * changes along with it. Each change is followed by `notifyDataSetChanged`, so the whole list is
 * redrawn.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.structures.app.DuplicatePlace;

public class ListAdapterDuplicatePlaces extends RecyclerView.Adapter<ListAdapterDuplicatePlaces.ReplyViewHolder> {
    private final Context context;
    private final ArrayList<DuplicatePlace> duplicatePlaces;

    public ListAdapterDuplicatePlaces(Context context, ArrayList<DuplicatePlace> duplicatePlaces) {
        this.context = context;
        this.duplicatePlaces = duplicatePlaces;
    }

    /**
     * Empties the shared list and redraws, leaving zero rows.
     */
    public void clearDuplicatePlaces() {
        duplicatePlaces.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return duplicatePlaces.size();
    }

    /**
     * The argument should be a list other than the one passed to the constructor, because `clear`
     * runs first and would empty that list before `addAll` copies it.
     */
    public void updateDuplicatePlaces(ArrayList<DuplicatePlace> filterDuplicatePlaces) {
        duplicatePlaces.clear();
        duplicatePlaces.addAll(filterDuplicatePlaces);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        DuplicatePlace duplicatePlace = duplicatePlaces.get(position);
        holder.tvDuplicatePlaceName.setText(duplicatePlace.getName());
        holder.tvDuplicatePlaceAddress.setText(duplicatePlace.getAddress());
    }


    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_duplicate_places, parent, false);
        return new ReplyViewHolder(v);
    }

    /**
     * Holds the name and address views of one row, looked up once when the holder is created.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvDuplicatePlaceName;
        public final TextView tvDuplicatePlaceAddress;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            tvDuplicatePlaceName = itemView.findViewById(R.id.tv_duplicate_place_name);
            tvDuplicatePlaceAddress = itemView.findViewById(R.id.tv_duplicate_place_address);
        }
    }
}
