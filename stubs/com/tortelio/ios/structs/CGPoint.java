// Stand-in for the panorama viewer's CGPoint: a point on the screen, in pixels.
package com.tortelio.ios.structs;

/**
 * Point on the screen, in pixels.
 */
public class CGPoint {
    public float x;
    public float y;

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
