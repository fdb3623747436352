// Stand-in for the GPX parser's TrackPoint (the library is not served here): a GPX trkpt element.
package io.ticofab.androidgpxparser.parser.domain;

/**
 * Point of a track segment.
 */
public class TrackPoint extends Point {

    public TrackPoint(Double latitude, Double longitude, String name, String desc) {
        super(latitude, longitude, name, desc);
    }
}
