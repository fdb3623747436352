/*
 * Builds Play services LocationRequest objects from plain arguments, translating the local
 * priority enum into the library's integer constants.
 */
package lordario.utils;

import com.google.android.gms.location.LocationRequest;

public class FusedLocationAPIUtils {

    public static LocationRequest getInstanceLocationRequest(long interval,long fastestInterval, PriorityLocationRequest priority, float smallestDisplacement)
    {
        LocationRequest locationRequest = new LocationRequest();
        // The interval is in milliseconds. The fastest interval caps how often updates arrive, and
        // the smallest displacement, in metres, suppresses updates for smaller moves.
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(getPriority(priority));
        locationRequest.setSmallestDisplacement(smallestDisplacement);


        return locationRequest;
    }

    private static int getPriority(PriorityLocationRequest priority){
        // A null priority matches no branch and comes back as -1.
        int priorityInt = -1;

        if(priority == PriorityLocationRequest.PRIORITY_NO_POWER) {
            priorityInt = LocationRequest.PRIORITY_NO_POWER;
        }
        else if(priority == PriorityLocationRequest.PRIORITY_LOW_POWER) {
            priorityInt = LocationRequest.PRIORITY_LOW_POWER;
        }
        else if(priority == PriorityLocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) {
            priorityInt = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }
        else if(priority == PriorityLocationRequest.PRIORITY_HIGH_ACCURACY) {
            priorityInt = LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        return priorityInt;
    }

    private static boolean isSameProvider(String provider1,String provider2){
        // Equality that accepts nulls: two nulls count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Each constant corresponds one-to-one to the library priority that getPriority maps it to.
     */
    public enum PriorityLocationRequest {
        PRIORITY_NO_POWER,PRIORITY_LOW_POWER,PRIORITY_BALANCED_POWER_ACCURACY,PRIORITY_HIGH_ACCURACY
    }
}
