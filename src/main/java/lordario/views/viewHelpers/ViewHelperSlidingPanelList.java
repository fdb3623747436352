/*
 * Finds the search-results count label, tab strip and pager inside the map fragment's view, and
 * fills the label with a sentence built from a search activity's query text. The lookups happen
 * once, in the constructor, through ActivityMain's fragment lookup. If the fragment or its view is
 * not there yet, the three public view fields stay null. setViews quotes the query and chooses
 * word order and text alignment from the Urdu preference.
 */
package lordario.views.viewHelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import lordario.adapters.RecyclerViewAdapterSearch;
import lordario.preferences.AppPreferences;
import lordario.structures.userActivities.UserMapSearchResultListActivity;

public class ViewHelperSlidingPanelList
{
    public RecyclerViewAdapterSearch mAdapter;

    private final UserMapSearchResultListActivity mUserMapSearchResultListActivity;
    public TextView mTextViewResultsCount;

    public TabLayout tabLayout;
    public ViewPager viewPager;

    private final Context mContext;

    //----------------------------------------------------------------------------------------------------

    public ViewHelperSlidingPanelList(Context context, UserMapSearchResultListActivity userAction)
    {
        mContext = context;
        initViews();

        // Kept for getUserMapSearchResultListActivity; setViews works from its own argument and
        // does not read this field.
        mUserMapSearchResultListActivity = userAction;
    }

    //----------------------------------------------------------------------------------------------------

    private void initViews()
    {
        // findViewById runs on the fragment's root view, so these ids must belong to the map
        // fragment's layout.
        Fragment fragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragment != null && fragment.getView() != null)
        {
            mTextViewResultsCount = (TextView) fragment.getView().findViewById(R.id.tv_sliding_panel_search_list_results_count);
            tabLayout = (TabLayout) fragment.getView().findViewById(R.id.tablayout);
            viewPager = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
        }
    }

    //----------------------------------------------------------------------------------------------------

    public UserMapSearchResultListActivity getUserMapSearchResultListActivity()
    {
        return mUserMapSearchResultListActivity;
    }

    //----------------------------------------------------------------------------------------------------

    @SuppressLint("PrivateResource")
    public void setViews(UserMapSearchResultListActivity userAction)
    {
        String resultString;

        // With Urdu enabled the text is R.string.word, then the quoted query, then
        // R.string.results_fond_for, aligned to END. Otherwise it is R.string.results_fond_for
        // followed by the quoted query, aligned to START, so a query of cafe ends the sentence
        // with 'cafe'.
        if (AppPreferences.getInstance(mContext).isUrduEnabled())
        {
            resultString = mContext.getString(R.string.word) + " '" + userAction.getQueryText() + "' " + mContext.getString(R.string.results_fond_for);
            mTextViewResultsCount.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        else
        {
            resultString = mContext.getString(R.string.results_fond_for) + " '" + userAction.getQueryText() + "'";
            mTextViewResultsCount.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // setViews needs mTextViewResultsCount to have been found when the helper was built.
        mTextViewResultsCount.setText(resultString);
    }
}
