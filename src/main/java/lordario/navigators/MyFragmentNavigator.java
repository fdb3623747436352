package lordario.navigators;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.List;

import lordario.managers.LiveTrafficManager;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;

/**
 * Fragment navigator on top of FragmentManager.
 * Fragments are added, hidden, shown and removed by their tags, and a hidden/shown state is kept for each added tag.
 */
@SuppressWarnings("unused")
public class MyFragmentNavigator implements FragmentManager.OnBackStackChangedListener
{
    /**
     * Tag used for every error this class logs through CommonUtilities.log_e.
     */
    private static final String TAG = MyFragmentNavigator.class.getSimpleName();

    /**
     * Used to read the error strings and, in popBackStack, to finish the activity when it is an
     * ActivityMain.
     */
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    /**
     * One entry is appended on every addFragment or addRoot call with no check for an existing
     * tag, so a tag can appear more than once. Lookups stop at the first match, while updates
     * change every match.
     */
    private final ArrayList<FragmentState> mListFragmentStates = new ArrayList<>();
    private LiveTrafficManager liveTrafficManager;

    public MyFragmentNavigator(Context context, FragmentManager fragmentManager)
    {
        mContext = context;
        mFragmentManager = fragmentManager;

        this.liveTrafficManager = new LiveTrafficManager(context);

        // This registration is never removed in this class, so the FragmentManager keeps a
        // reference to this navigator for as long as it lives.
        fragmentManager.addOnBackStackChangedListener(this);
    }

    /**
     * Adds the given fragment into backstack.
     *
     * <p>The fragment is added to the main container immediately.</p>
     *
     * @param fragment
     *     Fragment to add to backstack.
     * @param fragmentTag
     *     Fragment tag of the given fragment.
     */
    public void addFragment(Fragment fragment, String fragmentTag, boolean postOnBackStack) {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            boolean showTraffic = AppPreferences.getInstance(mContext).isNavigationTBTVoiceMute();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // A null fragmentTag throws here, before any transaction is started. The search screen
        // slides up on enter and down on pop, with no exit or pop-enter animation. Every other
        // screen uses the left and right slides.
        if(fragmentTag.equalsIgnoreCase("FragmentSearch")){
            transaction.setCustomAnimations(R.anim.slide_in_up,0,0,R.anim.slide_out_down);
        }else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_left, R.anim.slide_out_right,  R.anim.slide_out_right);
        }

        // Pushed fragments go into the normal container, while addRoot uses the root container, so
        // a push never replaces the root view.
        transaction.add(R.id.frame_layout_main_normal, fragment, fragmentTag);
        // The back-stack entry is named with the same tag, so the entry name and the fragment tag
        // always match.
        transaction.addToBackStack(fragmentTag);
        transaction.commit();
        transaction.attach(fragment);
        // The new state starts as shown. It is recorded at once, even though commit only schedules
        // the transaction.
        addFragmentState(fragmentTag, false);
    }

    /**
     * Replace given fragment with current fragment as a home/root fragment.
     *
     * <p>The fragment will be displayed (replaces container) immediately and backstack will be cleared.</p>
     *
     * @param fragment
     *     Fragment to set as a home/root fragment.
     * @param fragmentTag
     *     Fragment tag of the given fragment.
     */
    public void addRoot(Fragment fragment, String fragmentTag)
    {
        // The pops are queued before the replace below, so they run first. The state list is
        // emptied, which leaves the root's entry as the only one.
        popBackStackFull();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace removes only the fragments in the root container. Fragments in the normal
        // container stay.
        transaction.replace(R.id.frame_layout_main_root, fragment, fragmentTag);
        transaction.commit();
        transaction.attach(fragment);
        addFragmentState(fragmentTag, false);
    }

    public Fragment getFragmentForTag(String tag)
    {
        // Returns null when no fragment carries the tag.
        return getFragmentManager().findFragmentByTag(tag);
    }

    public FragmentManager getFragmentManager()
    {
        return mFragmentManager;
    }

    /**
     * popBackStack also calls this directly, so any logic added here runs on manual pops as well
     * as on manager callbacks.
     */
    @Override
    public void onBackStackChanged() {
    }

    public LiveTrafficManager getLiveTrafficManager() {
        return liveTrafficManager;
    }

    /**
     * Hides all the fragments in backstack except the one with given fragment tag.
     */
    public void hideAllFragmentsExceptTag(String fragmentTag)
    {
        // Get all the fragments in backstack.
        List<Fragment> fragments = getFragmentManager().getFragments();
        // Iterate and hide
        for(Fragment fragment : fragments)
        {
            // Hide
            showHideFragment(fragment, false);
        }
        // Update fragment state in backstack
        updateAllFragmentStateAsHidden();

        // Show the hidden fragment with provided tag.
        showHideFragmentForTag(fragmentTag, true);
        // This runs only when a fragment was found for the tag, so a missing fragment stays hidden
        // in the list.
        if(getFragmentForTag(fragmentTag) != null)
        {
            updateFragmentStateForTag(fragmentTag, false);
        }
    }

    /**
     * Checks if fragment is hidden for given tag.
     * @return 1 = hidden (fragment with tag is hidden), 0 = shown (fragment with tag is displayed), -1 = no state for tag
     */
    public int isFragmentHiddenForTag(String fragmentTag)
    {
        int returnValue;
        // With duplicate tags only the first entry is read. A null fragmentTag never matches and
        // gives -1.
        for(FragmentState state : mListFragmentStates)
        {
            if(state.tag.equals(fragmentTag))
            {
                if(state.isHidden)
                {
                    returnValue = 1;
                } else
                {
                    returnValue = 0;
                }
                return returnValue;
            }
        }
       // Also returned after popBackStackFull, which empties the list.
       return -1;
    }

    /**
     * Removes last fragment from backstack (back pressed).
     * Finishes the main activity when the backstack is empty.
     */
    public void popBackStack()
    {
        getFragmentManager().popBackStack();
        if(getFragmentManager().getBackStackEntryCount() > 0)
        {
            this.onBackStackChanged();
        }else {
            // From here on getLiveTrafficManager returns null until setLiveTrafficManager is
            // called.
            liveTrafficManager = null;
            // With any other Context, nothing is finished and the navigator stays in use.
            if (mContext instanceof ActivityMain)
                ((ActivityMain) mContext).finish();
        }
        // The pop runs now, so the hides that follow no longer reach the removed fragment.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Removes all fragments from backstack except the root one.
     */
    public void popBackStackExceptRoot()
    {
        if(getFragmentManager().getBackStackEntryCount() > 0)
        {
            // popBackStack() only queues a pop, so the count in the condition does not drop during
            // the loop. With 4 entries it queues 3 pops, which leaves the first entry.
            for(int loopIndex = 0; loopIndex < getFragmentManager().getBackStackEntryCount() - 1; loopIndex++)
            {
                getFragmentManager().popBackStack();
            }
        }

        // clear fragment states
        clearFragmentStateListExceptFirstElement();
    }

    /**
     * Removes all fragments from backstack.
     */
    public void popBackStackFull()
    {
        if(getFragmentManager().getBackStackEntryCount() > 0)
        {
            // The count stays fixed while the pops are queued, so N entries get N pops and the
            // stack ends empty.
            for(int loopIndex = 0; loopIndex < getFragmentManager().getBackStackEntryCount(); loopIndex++)
            {
                getFragmentManager().popBackStack();
            }
        }

        // clear fragment states
        clearAllFragmentStateList();
    }

    public void removeFragmentForTag(String fragmentTag)
    {
        Fragment fragment = getFragmentForTag(fragmentTag);
        if(fragment != null)
        {
            removeFragment(fragment);
        } else
        {
            // The state for the tag is still removed below when no fragment is found.
            CommonUtilities.log_e(TAG, "removeFragmentForTag(): " + mContext.getString(R.string.fragment_not_exists_in_backstack));
        }
        removeFragmentStateForTag(fragmentTag);
    }

    public void setLiveTrafficManager(LiveTrafficManager liveTrafficManager) {
        this.liveTrafficManager = liveTrafficManager;
    }

    private void addFragmentState(String tag, boolean isHidden)
    {
        FragmentState item = new FragmentState();
        item.tag = tag;
        item.isHidden = isHidden;
        mListFragmentStates.add(item);
    }

    private void clearAllFragmentStateList()
    {
        mListFragmentStates.clear();
    }

    /**
     * Keeps index 0, which is the first state recorded. A list that is already empty or holds one
     * entry is left unchanged.
     */
    private void clearFragmentStateListExceptFirstElement()
    {
        // remove from the end so the first state is kept
        while(mListFragmentStates.size() > 1)
        {
            mListFragmentStates.remove(mListFragmentStates.size() - 1);
        }
    }

    private void removeFragment(Fragment fragment)
    {
        if(fragment != null)
        {
            // There is no back-stack entry for this removal, so pressing back does not bring the
            // fragment back.
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void removeFragmentStateForPosition(int index)
    {
        // The index must be from 0 to size - 1, or an IndexOutOfBoundsException is thrown.
        mListFragmentStates.remove(index);
    }

    private void removeFragmentStateForTag(String fragmentTag)
    {
        for(int loopIndex = 0; loopIndex < mListFragmentStates.size(); loopIndex++)
        {
            FragmentState fragmentState = mListFragmentStates.get(loopIndex);
            if(fragmentState.tag.equals(fragmentTag))
            {
                mListFragmentStates.remove(loopIndex);
                loopIndex--;
            }
        }
    }

    private void removeLastFragmentState()
    {
        // Throws IndexOutOfBoundsException when the list is empty.
        mListFragmentStates.remove(mListFragmentStates.size() - 1);
    }

    private void showHideFragment(Fragment fragment, boolean show)
    {
        if(fragment != null)
        {
            if (show) /*show fragment*/
            {
                // commitAllowingStateLoss does not throw after the activity's state is saved. A
                // show or hide committed then can be lost if the activity is recreated.
                getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            } else /*hide fragment*/
            {
                getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        } else
        {
            CommonUtilities.log_e(TAG, mContext.getString(R.string.fragment_not_exists_in_backstack));
        }

    }

    private void showHideFragmentForTag(String fragmentTag, boolean show)
    {
        Fragment fragment = getFragmentForTag(fragmentTag);
        if(fragment != null)
        {
            showHideFragment(fragment, show);
            // The state stores hidden, which is the inverse of show.
            updateFragmentStateForTag(fragmentTag, !show);
        } else
        {
            CommonUtilities.log_e(TAG, mContext.getString(R.string.fragment_not_exists_in_backstack));
        }

    }

    private void updateAllFragmentStateAsHidden()
    {
        for(int loopIndex = 0; loopIndex < mListFragmentStates.size(); loopIndex++)
        {
            FragmentState fragmentState = mListFragmentStates.get(loopIndex);
            // Every entry is marked, including entries whose fragment no longer exists.
            fragmentState.isHidden = true;
        }
    }

    private void updateFragmentStateForTag(String fragmentTag, boolean isHidden)
    {
        for(FragmentState fragmentState : mListFragmentStates)
        {
            if(fragmentState.tag.equals(fragmentTag))
            {
                // Every entry with the tag is updated, including duplicates that
                // isFragmentHiddenForTag never reads.
                fragmentState.isHidden = isHidden;
            }
        }
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to its navigator and
     * can only be created through one.
     */
    public class FragmentState
    {
        public String tag;
        public boolean isHidden = false;

        public FragmentState()
        {

        }
    }
}
