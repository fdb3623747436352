// Stand-in for the GPX parser's TrackSegment (the library is not served here): a GPX trkseg
// element.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

/**
 * Unbroken run of track points.
 */
public class TrackSegment {
    private final List<TrackPoint> trackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
