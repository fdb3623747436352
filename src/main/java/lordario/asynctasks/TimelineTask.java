/*
 * Loads the timeline's places from the application's database handler on a background thread. It
 * reports the list, or a cancellation, to an optional Listener on the UI thread.
 */
package lordario.asynctasks;

import android.os.AsyncTask;

import com.miratix.tplmaps.MyApplication;

import java.util.ArrayList;

import lordario.structures.app.Place;

public class TimelineTask extends AsyncTask<Void, Void, ArrayList<Place>> {

    private Listener mListener;

    public TimelineTask(Listener listener) {
        this.mListener = listener;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so the listener gets only one of
     * its two callbacks. With a null listener, both callbacks are skipped.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (mListener != null) {
            mListener.onTaskCancelled();
        }
    }

    @Override
    public ArrayList<Place> doInBackground(Void... params) {
        return MyApplication.getInstance().getDatabaseHandler().getPlacesListForTimelineItems();
    }

    @Override
    public void onPostExecute(ArrayList<Place> result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onTaskCompleted(result);
        }
    }

    public interface Listener {
        void onTaskCompleted(ArrayList<Place> result);

        void onTaskCancelled();
    }
}
