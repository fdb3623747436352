/*
 * Singleton relay that forwards each Location to a single listener. Setting a new listener
 * replaces the old one.
 */
package lordario.interfaces;

import android.location.Location;

/**
 * Forwards location updates to the registered listener
 */
public class ClassILocationUpdates {
    private static ClassILocationUpdates mInstance = null;
    private ILocationUpdates mListener;

    private ClassILocationUpdates() {
    }

    public static ClassILocationUpdates getInstance() {
        if (mInstance == null) {
            mInstance = new ClassILocationUpdates();
        }
        return mInstance;
    }

    /**
     * Updates that arrive while no listener is set are dropped, not queued.
     */
    public void onLocationUpdate(Location location) {
        if (mListener != null) {
            mListener.onLocationUpdate(location);
        }
    }

    public void setListener(ILocationUpdates listener) {
        this.mListener = listener;
    }

    public interface ILocationUpdates {
        void onLocationUpdate(Location location);
    }
}
