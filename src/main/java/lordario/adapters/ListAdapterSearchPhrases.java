/*
 * Feeds a ListView with recent search phrases, showing each Place's name in one row and hiding the
 * separator line under the last row. Rows are recycled: a view is inflated only when the ListView
 * offers none, and its child views are cached in a ViewHolder stored as the view's tag. The list
 * is held by reference, so changes to it appear once the owner calls notifyDataSetChanged.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.structures.app.Place;

public class ListAdapterSearchPhrases extends BaseAdapter {
    private ArrayList<Place> searchPhrasesList = new ArrayList<>();
    private final int layoutResId;
    private final Context context;

    public ListAdapterSearchPhrases(Context context, ArrayList<Place> searchPhrasesList) {
        this.context = context;
        this.searchPhrasesList = searchPhrasesList;
        layoutResId = R.layout.layout_item_recent_search_phrases;
    }

    @Override
    public int getCount() {
        return searchPhrasesList.size();
    }

    @Override
    public Place getItem(int i) {
        return searchPhrasesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay tied to items only while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int pos, View inflatedView, ViewGroup parent) {
        if (inflatedView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflatedView = vi.inflate(layoutResId, null);

            ViewHolder holder = new ViewHolder();
            holder.tvPhrase = (TextView)inflatedView.findViewById(R.id.tv_phrase);
            holder.viewRecentPhraseSeparator = inflatedView.findViewById(R.id.view_recent_phrases_separator);
            inflatedView.setTag(holder);
        }

        // This runs for both new and recycled views, because a recycled view already carries the
        // holder tagged on its first inflation.
        ViewHolder holder = (ViewHolder) inflatedView.getTag();
        final String phrase = getItem(pos).getName();
        holder.tvPhrase.setText(phrase);
        // Both branches set the separator because a recycled view may come from a row where it was
        // hidden. With 3 phrases, only position 2 hides it.
        if(pos == getCount() - 1){
            holder.viewRecentPhraseSeparator.setVisibility(View.GONE);
        } else {
            holder.viewRecentPhraseSeparator.setVisibility(View.VISIBLE);
        }

        return inflatedView;
    }

    public static class ViewHolder {
        public TextView tvPhrase;
        public View viewRecentPhraseSeparator;

        private ViewHolder() {}
    }
}
