// Stand-in for the panorama viewer's PLPosition: a point in the panorama's 3D space.
package com.tortelio.structs;

/**
 * Point in the panorama's space, where the viewer stands at the origin.
 */
public class PLPosition {
    public float x;
    public float y;
    public float z;

    public PLPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
