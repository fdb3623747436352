// Stand-in for Play services location's FusedLocationProviderApi (fused location needs Play
// services on a device): location requests through a GoogleApiClient that has
// LocationServices.API, answered by the platform's LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Location updates and the last known location.
 */
public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Sends locations to the listener on the calling thread's looper (the main looper when it has
     * none), until removeLocationUpdates.
     *
     * @throws SecurityException without location permission
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        LocationServices.getClient(client).requestLocationUpdates(request, listener, looper);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationServices.getClient(client).removeLocationUpdates(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /**
     * The newest location any provider knows, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return LocationServices.getClient(client).getLastLocation();
    }
}
