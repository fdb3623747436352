// Stand-in for Play services location's LocationRequest (fused location needs Play services on a
// device): how often, how precisely and after what distance locations are wanted. The stand-in's
// FusedLocationProviderApi turns it into platform LocationManager requests.
package com.google.android.gms.location;

/**
 * Wanted quality of location updates.
 */
public class LocationRequest {
    /** The most precise locations (GPS and network). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Block-level precision (network, with GPS when on). */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    /** City-level precision (network). */
    public static final int PRIORITY_LOW_POWER = 104;
    /** Only locations that other apps asked for (passive). */
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = -1;
    private float smallestDisplacement = 0f;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Wanted time between updates, in milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /**
     * Shortest time between delivered updates, in milliseconds; by default the interval.
     */
    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /**
     * Shortest distance between delivered updates, in meters.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval >= 0 ? Math.min(fastestInterval, interval) : interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
