/*
 * Describes one fragment step: the Fragment object, its tag, and three flags for multi-waypoint,
 * root, and commit allowing state loss. All flags start false and the tag and fragment start null.
 * The setters only store what they receive.
 */
package lordario.structures.userActivities;

import androidx.fragment.app.Fragment;

public class UserFragmentActivity extends BaseUserActivity {

    private boolean isMultiWayPoint;

    private boolean mSetToRoot;
    private boolean commitAllowingStateLoss;

    private String mFragmentTag;
    /**
     * Holds the Fragment object itself, not a copy.
     */
    private Fragment mFragment;

    public UserFragmentActivity() {
        isMultiWayPoint = false;
        mFragmentTag = null;
        mFragment = null;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }

    public boolean isCommitAllowingStateLoss() {
        return commitAllowingStateLoss;
    }

    public boolean isMultiWayPoint() {
        return isMultiWayPoint;
    }

    /**
     * Returns the value given to setToRoot.
     */
    public boolean isRoot() {
        return mSetToRoot;
    }

    public void setCommitAllowingStateLoss(boolean commitAllowingStateLoss) {
        this.commitAllowingStateLoss = commitAllowingStateLoss;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setFragmentTag(String fragmentTag) {
        mFragmentTag = fragmentTag;
    }

    public void setMultiWayPoint(boolean multiWayPoint) {
        isMultiWayPoint = multiWayPoint;
    }

    public void setToRoot(boolean setToRoot) {
        mSetToRoot = setToRoot;
    }
}
