/*
 * Stores the latest non-null location in the static mLocation, which every instance shares, and
 * forwards it to the ClassILocationUpdates singleton. Null locations are ignored entirely.
 */
package lordario.services;

import android.location.Location;

import lordario.interfaces.ClassILocationUpdates;
import lordario.utils.CommonUtilities;

public class LocationService {

    final static private String TAG = LocationService.class.getSimpleName();

    public static Location mLocation;

    public LocationService() { }

    public void setLocationAndDeliver(Location location) {
        if (location != null) {
            mLocation = location;

            ClassILocationUpdates.getInstance().onLocationUpdate(location);

            CommonUtilities.log_i(TAG, "setLocationAndDeliver() - Location: " + location.getLatitude() + ", " + location.getLongitude());
        }
    }
}
