// Stand-in for Play services location's LocationListener (fused location needs Play services on a
// device): receives the locations that the stand-in's FusedLocationProviderApi takes from the
// platform's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location updates.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
