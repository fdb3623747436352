/*
 * Shows a list of cities by name and reports the tapped one. setFilter swaps in a new list holding
 * the filtered cities, so later clear calls empty that copy; before any setFilter, clear empties
 * the list passed to the constructor. A tap clears the search view's focus, hands the city to the
 * ICitySelection listener, then dismisses the bottom sheet if one was given.
 */
package lordario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import lordario.structures.app.City;

public class ListAdapterSearchCities extends RecyclerView.Adapter<ListAdapterSearchCities.ViewHolder> {
    private ArrayList<City> cityList;
    private final SearchView mSearchView;
    private ICitySelection citySelectListener;
    private BottomSheetDialogFragment mDialogFragment;

    public ListAdapterSearchCities(SearchView searchBar, ArrayList<City> cityList) {
        this.cityList = cityList;
        this.mSearchView = searchBar;
    }

    public void clear() {
        cityList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    /**
     * Must be called before any row is tapped, since the click handler calls the listener without
     * a null check; the dialog fragment may be null.
     */
    public void setCitySelectListener(ICitySelection listener, BottomSheetDialogFragment mDialogFragment) {
        this.citySelectListener = listener;
        this.mDialogFragment = mDialogFragment;
    }

    public void setFilter(ArrayList<City> filterList) {
        // A fresh list keeps later clear calls from emptying the caller's filterList.
        cityList = new ArrayList<City>();
        cityList.addAll(filterList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final City city = cityList.get(position);
        holder.tvCityName.setText(city.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus leaves the search view before the selection is reported and the sheet is
                // closed.
                mSearchView.clearFocus();
                citySelectListener.onCitySelected(city);
                if (mDialogFragment != null) mDialogFragment.dismiss();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(itemView);
    }

    public interface ICitySelection {
        void onCitySelected(City city);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCityName;

        public ViewHolder(View itemView) {
            super(itemView);

            tvCityName = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
