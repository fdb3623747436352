/*
 * Ties the turn slider pages to the route. Selecting a page highlights the matching segment in the
 * route layer and adjusts that page's distance label. Starting a drag asks the map fragment to
 * refresh its current-location button. The pager is only looked up at construction, and only when
 * the fragment is a FragmentMap.
 */
package lordario.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import lordario.libPackages.tangram.layers.TangramLayerRoute;
import lordario.utils.AppUtils;

public class OnPageChangeListenerTurnSlider implements ViewPager.OnPageChangeListener {
    private final Fragment mFragment;
    private final TangramLayerRoute mTangramLayerRoute;
    private ViewPager mViewPager;
    private int indexSlider = 0;
    public int CURRENT_INDEX = 0;

    public OnPageChangeListenerTurnSlider(Fragment mFragment, TangramLayerRoute tangramLayerRoute) {
        this.mFragment = mFragment;
        mTangramLayerRoute = tangramLayerRoute;
        if (mFragment != null && mFragment instanceof FragmentMap) {
            mViewPager = ((FragmentMap) mFragment).getMapTurnByTurnNavigationManager().getViewPagerNavigationTurnSlider();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @RequiresApi(api = 23)
    @Override
    public void onPageSelected(int position) {
        CURRENT_INDEX = position;
        // The bounds check keeps selectSegment to indexes of existing directions; other positions
        // still update CURRENT_INDEX and the label logic.
        if (position >= 0 && position < mTangramLayerRoute.getRoutingDirections().size())
            mTangramLayerRoute.selectSegment(position);
        indexSlider = position;
        {
            if (mViewPager == null)
                return;
            // Page views are found by a tag equal to their position; a page that is not built yet
            // gets no label update.
            if (mViewPager.findViewWithTag(position) == null)
                return;
            final TextView textDistance = mViewPager.findViewWithTag(position).findViewById(R.id.tv_map_navigation_turns_distance);
            // The first and last pages hide the distance label.
            if (position == 0 || position == mTangramLayerRoute.getRoutingDirections().size() - 1) {
                textDistance.setVisibility(View.GONE);
            } else {
                textDistance.setVisibility(View.VISIBLE);
                if (mFragment != null && mFragment instanceof FragmentMap) {
                    // Only pages other than the one right after the user's current segment are
                    // changed, and only when the road name is non-empty.
                    if (position != ((FragmentMap) mFragment).getMapTurnByTurnNavigationManager().getUserSegmentIndex() + 1) {
                        String textAfter = "After ";
                        textAfter += AppUtils.getDistanceStringFromMeters2(mTangramLayerRoute.getRoutingDirections().get(position).getLength());
                        if (!mTangramLayerRoute.getRoutingDirections().get(position).getRoadName().equalsIgnoreCase(""))
                            textDistance.setText("on " + mTangramLayerRoute.getRoutingDirections().get(position).getRoadName());
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is the pager's dragging state, so this fires when the user starts swiping.
        if (state == 1) {
            if (mFragment != null && mFragment instanceof FragmentMap)
                ((FragmentMap) mFragment).changeCurrentLocationButtonState();

        }
    }

    public void setIndexSlider(int value) {
        indexSlider = value;
    }
}
