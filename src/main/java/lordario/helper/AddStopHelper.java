package lordario.helper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentNavigation;

import lordario.constants.AppConstants;
import lordario.structures.app.Place;

/**
 * AddStopHelper is a helper class for managing Navigation with destination stops
 */

public class AddStopHelper {

    /**
     * The flag lives in AppConstants, so every caller shares it until it is set again.
     */
    public static void setAddStops(boolean isAddStops) {
        AppConstants.ADD_STOPS = isAddStops;
    }

    public static boolean checkIfAddStopRequired() {
        return AppConstants.ADD_STOPS;
    }

    public static void addStopWithDestinationAndNavigateResume(Place placeStop) {
        openNavigationFragment(placeStop);
    }

    /**
     * Stores the stop in AppConstants as well as in the bundle, so later resume and remove calls
     * see it. The destination is whatever AppConstants.mPlaceTo already holds.
     */
    private static void openNavigationFragment(Place placeStop) {

        Fragment navigationFragment = new FragmentNavigation();
        Bundle args = new Bundle();
        args.putString("key_action", "action_navigation_from_search_list_item");

        // Setting a place object for route request
        AppConstants.mPlaceStop = placeStop;
        args.putParcelable("key_navigation_add_stop_object", placeStop);
        args.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

        navigationFragment.setArguments(args);

        // Navigation Fragment
        ActivityMain.addUserFragmentActivity(navigationFragment, FragmentNavigation.class.getSimpleName());
    }

    /**
     * Fills args in place and opens nothing; the caller must show the fragment.
     * IS_CURRENT_LOC_CHANGE decides whether placeFrom replaces the origin or the destination.
     */
    public static void destinationNavigateWithStopsCheck(Bundle args, Place placeFrom) {
        // Only turns ADD_STOPS on; it is never turned off here when there is no stop.
        if (AppConstants.mPlaceStop != null) {
            // if your have added stop add it to the route by enabling ADD_STOPS
            setAddStops(true);
            // add the stop to the navigation bundle arguments
            args.putParcelable("key_navigation_add_stop_object", AppConstants.mPlaceStop);
        }
        // if true the current location is updated, set the from location as current
        if (AppConstants.IS_CURRENT_LOC_CHANGE) {
            // update the from location
            AppConstants.mPlaceFrom = placeFrom;
            args.putParcelable("key_navigation_from_object", placeFrom);
        } else {
            // means to destination is changed
            AppConstants.mPlaceTo = placeFrom;
            args.putParcelable("key_navigation_from_object", AppConstants.mPlaceFrom);
        }
        // to place will be simply put as it is either updated for current place or to destination place
        args.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);
    }


    /**
     * The stop becomes the destination. mPlaceStop is cleared only after it is put in the bundle,
     * which lets a new stop be added next.
     */
    public static void removeDestinationAndResumeNavigationWithStop() {
        Fragment navigationFragment = new FragmentNavigation();
        Bundle args = new Bundle();
        args.putString("key_action", "action_navigation_from_search_list_item");

        setAddStops(false);
        // set add stop place object null
        args.putParcelable("key_navigation_add_stop_object", null);
        // set to object as stop
        args.putParcelable("key_navigation_to_object", AppConstants.mPlaceStop);
        // set the add stop null so that it can consecutive add/remove
        AppConstants.mPlaceStop = null;

        navigationFragment.setArguments(args);

        // Navigation Fragment
        ActivityMain.addUserFragmentActivity(navigationFragment, FragmentNavigation.class.getSimpleName());
    }

    public static void removeStopAndResumeNavigationWithDestination() {
        Fragment navigationFragment = new FragmentNavigation();
        Bundle args = new Bundle();
        args.putString("key_action", "action_navigation_from_search_list_item");

        // if you have removed the stop from the route then disable ADD_STOPS;
        setAddStops(false);
        // and clear the stop place object
        AppConstants.mPlaceStop = null;
        // set add stop place object null
        args.putParcelable("key_navigation_add_stop_object", null);
        // set to object as destination
        args.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

        navigationFragment.setArguments(args);
        // Navigation Fragment
        if (ActivityMain.getUserActivityNavigator().getCount() > 1) {
            // Pops the current screen only when more than one is stacked, so the stack is never
            // emptied before the new navigation is added.
            ActivityMain.popUserActivity();
        }
        ActivityMain.addUserFragmentActivity(navigationFragment, FragmentNavigation.class.getSimpleName());
    }

    public static void resumeNavigationWithCurrentStatus() {
        Fragment navigationFragment = new FragmentNavigation();
        Bundle args = new Bundle();
        args.putString("key_action", "action_navigation_from_search_list_item");

        // ADD_STOPS is only cleared here, never set, so while a stop is stored the flag keeps its
        // current value.
        if (AppConstants.mPlaceStop == null) {
            setAddStops(false);
        }
        args.putParcelable("key_navigation_add_stop_object", AppConstants.mPlaceStop);
        args.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);

        navigationFragment.setArguments(args);
        // Navigation Fragment
        ActivityMain.addUserFragmentActivity(navigationFragment, FragmentNavigation.class.getSimpleName());
    }
}
