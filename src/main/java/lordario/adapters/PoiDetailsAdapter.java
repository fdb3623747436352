package lordario.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import lordario.utils.CommonUtilities;

/**
 * Pager behind the place details tabs (Overview, Photos, Reviews): one page per tab, so the pager
 * and the TabLayout stay in step. The tab content itself is the set of cards in the caller's own
 * layout, which the tab listener shows and hides; each page is therefore an empty placeholder.
 */
public class PoiDetailsAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = PoiDetailsAdapter.class.getSimpleName();

    private final int totalTabs;

    /**
     * A negative tab count is kept as 0.
     */
    public PoiDetailsAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        this.totalTabs = Math.max(0, totalTabs);
        CommonUtilities.log_v(TAG, "PoiDetailsAdapter(): " + this.totalTabs + " tabs");
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TabPageFragment.newInstance(position);
    }

    /**
     * Empty page standing for one tab; it keeps its tab position in its arguments.
     */
    public static class TabPageFragment extends Fragment {
        private static final String KEY_TAB_POSITION = "key_tab_position";

        public TabPageFragment() {
        }

        static TabPageFragment newInstance(int position) {
            TabPageFragment fragment = new TabPageFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_TAB_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }
}
