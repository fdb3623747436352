/*
 * Holds the list panel's view helper and offers a callback for list bottom-sheet state changes,
 * taking the previous and new states.
 */
package lordario.views.viewAnimators;

import android.annotation.SuppressLint;

import lordario.views.viewHelpers.ViewHelperSlidingPanelList;

public class ViewAnimatorSlidingPanelList
{
    private final ViewHelperSlidingPanelList mViewHelper;

    public ViewAnimatorSlidingPanelList(ViewHelperSlidingPanelList viewHelper)
    {
        this.mViewHelper = viewHelper;
    }

    @SuppressLint("PrivateResource")
    public void callStateChangeForListActivity(int previousState, int newState)
    {
    }
}
