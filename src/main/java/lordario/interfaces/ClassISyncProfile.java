/*
 * Singleton relay that passes the results of profile data fetches to one ISyncProfile listener.
 * These cover reviews, check-ins, contributions, and their edits or deletions. Each method maps
 * one to one onto an interface callback and forwards its arguments unchanged, and a call made with
 * no listener set is dropped. This class does not read the scrollDown flag; it only passes it
 * through.
 */
package lordario.interfaces;

import java.util.ArrayList;

import lordario.structures.app.Place;

/**
 * Notifies the registered listener about fetched reviews, check ins and contributions
 */
public class ClassISyncProfile {

    private static ClassISyncProfile mInstance = null;
    private ISyncProfile mListener;

    private ClassISyncProfile() {
    }

    public static ClassISyncProfile getInstance() {
        if (mInstance == null) {
            mInstance = new ClassISyncProfile();
        }
        return mInstance;
    }

    public void checkInsFetched(ArrayList<Place> list, boolean scrollDown) {
        if (mListener != null) {
            mListener.onCheckInsFetched(list, scrollDown);
        }
    }

    public void contributionsFetched(ArrayList<Place> list, boolean scrollDown) {
        if (mListener != null) {
            mListener.onContributionsFetched(list, scrollDown);
        }
    }

    /**
     * The boolean is autoboxed to the Boolean the interface declares, so the listener never
     * receives null from this path.
     */
    public void deleteContributionsFetched(boolean scrollDown) {
        if (mListener != null) {
            mListener.onDeleteContributionsFetched(scrollDown);
        }
    }

    public void editedContributionsFetched(ArrayList<Place> list, boolean scrollDown) {
        if (mListener != null) {
            mListener.onEditedContributionsFetched(list, scrollDown);
        }
    }

    /**
     * failure carries no list, only the scrollDown flag; noResult passes nothing at all.
     */
    public void failure(boolean scrollDown) {
        if (mListener != null) {
            mListener.onFailure(scrollDown);
        }
    }

    public void noResult() {
        if (mListener != null) {
            mListener.onNoResult();
        }
    }

    /**
     * Deleted reviews are identified only by their ids, not by full Place objects.
     */
    public void reviewsDeleted(ArrayList<String> ids) {
        if (mListener != null) {
            mListener.onReviewsDeleted(ids);
        }
    }

    public void reviewsEdited(ArrayList<Place> list) {
        if (mListener != null) {
            mListener.onReviewsEdited(list);
        }
    }

    public void reviewsFetched(ArrayList<Place> list, boolean scrollDown) {
        if (mListener != null) {
            mListener.onReviewsFetched(list, scrollDown);
        }
    }

    /**
     * Replaces any previous listener; passing null silences every method above.
     */
    public void setListener(ISyncProfile listener) {
        this.mListener = listener;
    }

    public interface ISyncProfile {
        void onCheckInsFetched(ArrayList<Place> dataList, boolean scrollDown);

        void onContributionsFetched(ArrayList<Place> dataList, boolean scrollDown);

        void onDeleteContributionsFetched(Boolean scrollDown);

        void onEditedContributionsFetched(ArrayList<Place> dataList, boolean scrollDown);

        void onFailure(boolean scrollDown);

        void onNoResult();

        void onReviewsDeleted(ArrayList<String> id);

        void onReviewsEdited(ArrayList<Place> dataList);

        void onReviewsFetched(ArrayList<Place> dataList, boolean scrollDown);
    }
}
