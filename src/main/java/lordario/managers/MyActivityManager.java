/*
 * Keeps a process-wide list of activities and can finish all of them except those of one class.
 * Entries are matched by simple class name, so at most one activity per class name is tracked.
 * getInstance creates the singleton together with a fresh list. removeAll clears the list and
 * drops the singleton, so the next getInstance starts over.
 */
package lordario.managers;

import android.app.Activity;

import java.util.ArrayList;

public class MyActivityManager {
    private static MyActivityManager mInstance;

    /**
     * Static, but assigned in the private constructor, so each new singleton replaces the list.
     */
    private static ArrayList<Activity> mListActivities;

    private MyActivityManager() {
        mListActivities = new ArrayList<>();
    }

    public static MyActivityManager getInstance() {
        if (null == mInstance) {
            mInstance = new MyActivityManager();
        }
        return mInstance;
    }

    public static void removeAll() {
        removeAllActivities();
        mInstance = null;
    }

    private static void removeAllActivities() {
        if (mListActivities != null) {
            mListActivities.clear();
        }
    }

    /**
     * An activity whose simple class name is already in the list is not added, even if it is a
     * different instance.
     */
    public void addActivity(final Activity activity) {

        if (!isActivityAdded(activity)) {

            if (mListActivities != null) {

                mListActivities.add(activity);
            }
        }
    }

    /**
     * Finishes each tracked activity whose simple class name differs from the given one and drops
     * it from the list.
     */
    public void finishAllActivitiesExcept(final String mActivityName) {

        if (mListActivities != null) {
            // iterate over a copy since activities are removed from the list inside the loop
            for (final Activity activity : new ArrayList<>(mListActivities)) {

                if (!activity.getClass().getSimpleName().equals(mActivityName)) {

                    activity.finish();

                    removeActivity(activity);
                }
            }
        }
    }

    /**
     * Returns null for an empty list or an out-of-range index, because the exception from get is
     * caught.
     */
    public Activity getActivityAtIndex(final int index) {
        if (mListActivities.size() > 0) {
            try {
                return mListActivities.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True if at least one tracked activity has a different simple name; a list holding only
     * ActivityMain gives false for "ActivityMain".
     */
    public boolean isActivitiesOtherThan(final String mActivityName) {

        boolean isOtherActivitiesAdded = false;

        if (mListActivities != null) {
            for (final Activity activity : mListActivities) {

                if (!activity.getClass().getSimpleName().equals(mActivityName)) {

                    isOtherActivitiesAdded = true;
                }
            }
        }

        return isOtherActivitiesAdded;
    }

    public boolean isActivityAdded(final Activity mActivity) {

        boolean isActivityAdded = false;

        if (mListActivities != null) {

            for (final Activity activity : mListActivities) {

                if (activity.getClass().getSimpleName().equals(mActivity.getClass().getSimpleName())) {

                    isActivityAdded = true;
                }
            }
        }

        return isActivityAdded;
    }

    /**
     * Presence is checked by class name but removal is by instance, so passing another instance of
     * a tracked class leaves the list unchanged.
     */
    public void removeActivity(final Activity activity) {

        if (mListActivities != null && isActivityAdded(activity)) {

            mListActivities.remove(activity);
        }
    }

    public boolean isActivityAdded(final String mActivityName) {

        boolean isActivityAdded = false;

        if (mListActivities != null) {

            for (final Activity activity : mListActivities) {

                if (activity.getClass().getSimpleName().equals(mActivityName)) {

                    isActivityAdded = true;
                }
            }
        }

        return isActivityAdded;
    }
}
