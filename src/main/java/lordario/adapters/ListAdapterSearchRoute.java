/*
 * Backs a place suggestion list, showing each place's name and, when valid, its address. It also
 * exposes a Filter that matches place names against typed text. Views are recycled through a
 * ViewHolder stored as each row's tag. The Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread. publishResults refreshes observers when any place matched and
 * invalidates them when none did.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.structures.app.Place;
import lordario.utils.StringUtils;

public class ListAdapterSearchRoute extends BaseAdapter implements Filterable {
    private ArrayList<Place> searchRouteList = new ArrayList<>();
    private final int layoutResId;
    private final Context context;
    /**
     * Created once in the constructor, so every getFilter call returns the same instance.
     */
    private final Filter filter;

    public ListAdapterSearchRoute(Context context, ArrayList<Place> searchRouteList) {
        filter = new CustomFilter();
        this.context = context;
        this.searchRouteList = searchRouteList;
        layoutResId = R.layout.layout_item_suggestion;
    }

    private void setViews(ViewHolder holder, Place place) {
        holder.tvName.setText(place.getName());

        final String cityName = place.getCityName();
        final String area = place.getArea();
        final String subArea = place.getSubArea();
        String address = place.getAddress();
        // The address line collapses with GONE when StringUtils.isValidString rejects it.
        // Otherwise it is made VISIBLE again, because a recycled row may arrive in either state.
        if (StringUtils.isValidString(address)) {
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(address);
        } else{
            holder.tvAddress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return searchRouteList.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Place getItem(int i) {
        return searchRouteList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View inflatedView, ViewGroup parent) {
        if (inflatedView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflatedView = vi.inflate(layoutResId, null);

            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) inflatedView.findViewById(R.id.tv_suggestion_item_name);
            holder.tvAddress = (TextView) inflatedView.findViewById(R.id.tv_suggestion_item_address);
            inflatedView.setTag(holder);
        }
        // This is reached for fresh and recycled views alike. The tag set on first inflation
        // supplies the cached TextViews.
        ViewHolder holder = (ViewHolder) inflatedView.getTag();
        final Place place = getItem(pos);
        setViews(holder, place);
        return inflatedView;
    }

    public static class ViewHolder {
        public TextView tvName;
        public TextView tvAddress;

        private ViewHolder() {}
    }

    public class CustomFilter extends Filter {

        private CustomFilter() {}

        @Override
        public FilterResults performFiltering(CharSequence searchTxt) {
            ArrayList<Place> filterArray = new ArrayList<>();
            // A null list or null text yields an empty result with count 0.
            if (searchRouteList != null && searchTxt != null)
                for (int i = 0; i < searchRouteList.size(); i++) {
                    // String.contains makes this a case-sensitive substring test: "Park" matches
                    // "Central Park", but "park" does not.
                    if (searchRouteList.get(i).getName().contains(searchTxt)) {
                        filterArray.add(searchRouteList.get(i));
                    }
                }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filterArray;
            filterResults.count = filterArray.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence sequence, FilterResults results){
            // A positive count tells observers the data changed, while zero matches makes them
            // treat the data as no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
