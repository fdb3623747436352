/*
 * Supplies the onboarding pages to a ViewPager. Positions 0 to 3 map in order to the four page
 * fragments, and each page gets the callbacks object given at construction. The page count is
 * totalTabs, and any position outside 0 to 3 returns null. The adapter also implements
 * OnBoardingCallbacks itself, passing getStarted through to the stored callbacks.
 */
package lordario.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miratix.tplmaps.OnBoardingFour;
import com.miratix.tplmaps.OnBoardingOne;
import com.miratix.tplmaps.OnBoardingThree;
import com.miratix.tplmaps.OnBoardingTwo;

import lordario.callback.OnBoardingCallbacks;

public class OnBoardingAdapter extends FragmentPagerAdapter implements OnBoardingCallbacks {
        /**
         * This is public and mutable, and getCount reads it on every call.
         */
        public int totalTabs;
        private OnBoardingCallbacks onBoardingCallbacks;

        public OnBoardingAdapter(FragmentManager fm, int totalTabs, OnBoardingCallbacks onBoardingCallbacks) {
            super(fm);
            this.totalTabs = totalTabs;
            this.onBoardingCallbacks = onBoardingCallbacks;
        }

    @Override
    public int getCount() {
        return totalTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when it holds no fragment yet for that position.
        // The callbacks are therefore attached as each page is first built.
        switch (position) {
            case 0:
                OnBoardingOne onBoardingOne = new OnBoardingOne();
                onBoardingOne.callbacks(onBoardingCallbacks);
                return onBoardingOne;
            case 1:
                OnBoardingTwo onBoardingTwo = new OnBoardingTwo();
                onBoardingTwo.callbacks(onBoardingCallbacks);
                return onBoardingTwo;
            case 2:
                OnBoardingThree onBoardingThree = new OnBoardingThree();
                onBoardingThree.callbacks(onBoardingCallbacks);
                return onBoardingThree;
            case 3:
                OnBoardingFour onBoardingFour = new OnBoardingFour();
                onBoardingFour.callbacks(onBoardingCallbacks);
                return onBoardingFour;
            default:
                return null;
        }
    }

        @Override
        public void getStarted() {
            // This forwards without a null check, so the callbacks given to the constructor must
            // be non-null by the time getStarted runs.
            onBoardingCallbacks.getStarted();
        }
    }
