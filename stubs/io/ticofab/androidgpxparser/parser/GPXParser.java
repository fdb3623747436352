// Stand-in for the GPX parser's GPXParser (the library is not served here): reads a GPX 1.0/1.1
// file with the platform's XmlPullParser into its metadata name, waypoints (wpt) and tracks (trk,
// trkseg, trkpt). Other elements are skipped.
package io.ticofab.androidgpxparser.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Metadata;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;

/**
 * Parses GPX files.
 */
public class GPXParser {

    /**
     * Reads the stream to its end and closes it.
     *
     * @throws XmlPullParserException when the stream is not well-formed XML, its root is not gpx,
     *                                or a point lacks a numeric lat or lon
     */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGpx(parser);
        } finally {
            in.close();
        }
    }

    private Gpx readGpx(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (!"gpx".equals(localName(parser))) {
            throw new XmlPullParserException("Not a GPX file: the root element is " + parser.getName(), parser, null);
        }
        Metadata metadata = null;
        List<WayPoint> wayPoints = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        while (nextChild(parser)) {
            switch (localName(parser)) {
                case "metadata":
                    metadata = readMetadata(parser);
                    break;
                case "wpt":
                    wayPoints.add(readWayPoint(parser));
                    break;
                case "trk":
                    tracks.add(readTrack(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Gpx(metadata != null ? metadata : new Metadata(null), wayPoints, tracks);
    }

    private Metadata readMetadata(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = null;
        while (nextChild(parser)) {
            if ("name".equals(localName(parser))) {
                name = readText(parser);
            } else {
                skip(parser);
            }
        }
        return new Metadata(name);
    }

    private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = null;
        List<TrackSegment> segments = new ArrayList<>();
        while (nextChild(parser)) {
            switch (localName(parser)) {
                case "name":
                    name = readText(parser);
                    break;
                case "trkseg":
                    segments.add(readTrackSegment(parser));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Track(name, segments);
    }

    private TrackSegment readTrackSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackPoint> points = new ArrayList<>();
        while (nextChild(parser)) {
            if ("trkpt".equals(localName(parser))) {
                double[] position = readPosition(parser);
                String[] texts = readNameAndDesc(parser);
                points.add(new TrackPoint(position[0], position[1], texts[0], texts[1]));
            } else {
                skip(parser);
            }
        }
        return new TrackSegment(points);
    }

    private WayPoint readWayPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        double[] position = readPosition(parser);
        String[] texts = readNameAndDesc(parser);
        return new WayPoint(position[0], position[1], texts[0], texts[1]);
    }

    /**
     * Latitude and longitude from the lat and lon attributes of the current point element.
     */
    private double[] readPosition(XmlPullParser parser) throws XmlPullParserException {
        String lat = parser.getAttributeValue(null, "lat");
        String lon = parser.getAttributeValue(null, "lon");
        try {
            return new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim())};
        } catch (NullPointerException | NumberFormatException e) {
            throw new XmlPullParserException("A point has no valid lat/lon: " + lat + ", " + lon, parser, e);
        }
    }

    /**
     * Reads the children of the current point element up to its end tag, keeping name and desc.
     */
    private String[] readNameAndDesc(XmlPullParser parser) throws XmlPullParserException, IOException {
        String[] texts = new String[2];
        while (nextChild(parser)) {
            String name = localName(parser);
            if ("name".equals(name)) {
                texts[0] = readText(parser);
            } else if ("desc".equals(name)) {
                texts[1] = readText(parser);
            } else {
                skip(parser);
            }
        }
        return texts;
    }

    /**
     * Moves to the next child element of the current element.
     *
     * @return true on a child's start tag, false on the current element's end tag
     */
    private boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            } else if (event == XmlPullParser.END_TAG) {
                return false;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the GPX file", parser, null);
            }
        }
    }

    /**
     * The text of the current element, trimmed, leaving the parser on its end tag.
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the GPX file", parser, null);
            }
        }
        return text.toString().trim();
    }

    /**
     * Skips the current element and all it holds, leaving the parser on its end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the GPX file", parser, null);
            }
        }
    }

    /**
     * The element's name without any namespace prefix.
     */
    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
