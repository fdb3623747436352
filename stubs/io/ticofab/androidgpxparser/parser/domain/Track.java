// Stand-in for the GPX parser's Track (the library is not served here): a GPX trk element.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

/**
 * Named track made of segments.
 */
public class Track {
    private final String trackName;
    private final List<TrackSegment> trackSegments;

    public Track(String trackName, List<TrackSegment> trackSegments) {
        this.trackName = trackName;
        this.trackSegments = trackSegments;
    }

    /**
     * The track's name, or null when it has none.
     */
    public String getTrackName() {
        return trackName;
    }

    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
