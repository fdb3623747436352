// Stand-in for the GPX parser's WayPoint (the library is not served here): a GPX wpt element.
package io.ticofab.androidgpxparser.parser.domain;

/**
 * Waypoint of a GPX file.
 */
public class WayPoint extends Point {

    public WayPoint(Double latitude, Double longitude, String name, String desc) {
        super(latitude, longitude, name, desc);
    }
}
