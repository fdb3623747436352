// Stand-in for the map engine's Bounds (a native OpenGL renderer that cannot run here): the
// geographic box of the visible map.
package com.telvino;

/**
 * A box between its south-west and north-east corners.
 */
public class Bounds {
    public final LngLat southwest;
    public final LngLat northeast;

    Bounds(LngLat southwest, LngLat northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
