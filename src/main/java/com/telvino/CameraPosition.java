package com.telvino;

/**
 * Defines the camera position: target coordinates, zoom, rotation and tilt.
 */
public class CameraPosition {
    public double longitude; // longitude
    public double latitude; // latitude
    public float zoom;
    public float rotation;
    public float tilt;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraPosition that = (CameraPosition) o;

        // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as unequal to -0.0,
        // which plain == does not.
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Float.compare(that.zoom, zoom) != 0) return false;
        if (Float.compare(that.rotation, rotation) != 0) return false;
        return (Float.compare(that.tilt, tilt) == 0);

    }

    /**
     * Returns the position of the target camera.
     *
     * @param result object that receives the position
     * @return position
     */
    public LngLat getPosition(LngLat result) {
        // Fills in the caller's LngLat and returns it. Reusing one object avoids an allocation on
        // every call.
        result.set(longitude, latitude);
        return result;
    }

    /**
     * Returns the rotation angle of the camera.
     *
     * @return rotation
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * Returns the tilt angle of the camera.
     *
     * @return tilt
     */
    public float getTilt() {
        return tilt;
    }


    /**
     * Returns the zoom value of the target camera.
     *
     * @return zoom
     */
    public float getZoom() {
        return zoom;
    }



    /**
     * Copies all five fields, so other must not be null.
     */
    public void set(CameraPosition other) {
        longitude = other.longitude;
        latitude = other.latitude;
        zoom = other.zoom;
        rotation = other.rotation;
        tilt = other.tilt;
    }

    /**
     * Returns the position of the target camera.
     *
     * @return position
     */

    public LngLat getPosition() {
        // Allocates a new LngLat on each call.
        return getPosition(new LngLat());
    }
}
