/*
 * Shows a list of category models as single-line rows. A tapped row is reported to the registered
 * selection listener, and the bottom sheet handed in with that listener is then closed, if there
 * is one. The list passed to the constructor is held by reference, so clear() empties the caller's
 * list too, while setFilter() swaps in a fresh copy of the given list.
 * setSubcategorySelectListener must be called before any row is tapped, because the click handler
 * calls the listener directly.
 */
package lordario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import lordario.structures.app.CategoryModel;

public class ListAdapterSearchPOISubcategories extends RecyclerView.Adapter<ListAdapterSearchPOISubcategories.ViewHolder> {
    private ArrayList<CategoryModel> combinedCatsAndSubCats;
    private ICategorySelection categorySelectListener;
    private BottomSheetDialogFragment mDialogFragment;

    /**
     * Callback that receives the category of the row the user tapped.
     */
    public interface ICategorySelection{
        void onCategorySelected(CategoryModel categoryModel);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSubcatName;

        public ViewHolder(View itemView) {
            super(itemView);

            // The row is the platform's simple_list_item_1 layout inflated in onCreateViewHolder,
            // whose single TextView has the android.R.id.text1 id.
            tvSubcatName = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    public ListAdapterSearchPOISubcategories(ArrayList<CategoryModel> combinedCats) {
        this.combinedCatsAndSubCats = combinedCats;
    }

    public void clear() {
        this.combinedCatsAndSubCats.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return combinedCatsAndSubCats.size();
    }

    public void setFilter(ArrayList<CategoryModel> list) {
        // A new list is built instead of clearing the current one, so later edits to the argument
        // don't reach the adapter.
        this.combinedCatsAndSubCats = new ArrayList<>();
        combinedCatsAndSubCats.addAll(list);
        notifyDataSetChanged();
    }

    public void setSubcategorySelectListener(ICategorySelection typeSelectListener, BottomSheetDialogFragment bsFragment) {
        this.categorySelectListener = typeSelectListener;
        this.mDialogFragment = bsFragment;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The category is captured as final so the click handler reports the item bound to this
        // holder.
        final CategoryModel category = combinedCatsAndSubCats.get(position);
        holder.tvSubcatName.setText(category.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categorySelectListener.onCategorySelected(category);
                // The listener runs before the dismiss. With no fragment given, only the listener
                // fires.
                if(mDialogFragment != null){
                    mDialogFragment.dismiss();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent
        // still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }
}
