// Stand-in for the map engine's LngLat (a native OpenGL renderer that cannot run here): a
// geographic position in degrees.
package com.telvino;

/**
 * A geographic position: longitude and latitude in degrees (WGS 84).
 */
public class LngLat {
    public double longitude;
    public double latitude;

    /**
     * Creates the position 0, 0.
     */
    public LngLat() {
    }

    /**
     * Creates a position from longitude and latitude, in that order.
     */
    public LngLat(double longitude, double latitude) {
        set(longitude, latitude);
    }

    /**
     * Sets both coordinates and returns this object.
     */
    public LngLat set(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LngLat that = (LngLat) o;
        return Double.compare(that.longitude, longitude) == 0 && Double.compare(that.latitude, latitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(longitude) * 31 + Double.doubleToLongBits(latitude);
        return (int) (bits ^ (bits >>> 32));
    }
}
