// Stand-in for the GPX parser's Gpx (the library is not served here): the content of one GPX file.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

/**
 * Metadata, waypoints and tracks of a GPX file.
 */
public class Gpx {
    private final Metadata metadata;
    private final List<WayPoint> wayPoints;
    private final List<Track> tracks;

    public Gpx(Metadata metadata, List<WayPoint> wayPoints, List<Track> tracks) {
        this.metadata = metadata;
        this.wayPoints = wayPoints;
        this.tracks = tracks;
    }

    /**
     * Never null: a file without a metadata element gives an empty one.
     */
    public Metadata getMetadata() {
        return metadata;
    }

    public List<WayPoint> getWayPoints() {
        return wayPoints;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
