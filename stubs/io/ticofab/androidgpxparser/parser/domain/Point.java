// Stand-in for the GPX parser's points (the library is not served here): a position of a GPX file.
package io.ticofab.androidgpxparser.parser.domain;

/**
 * Position with an optional name and description.
 */
public class Point {
    private final Double latitude;
    private final Double longitude;
    private final String name;
    private final String desc;

    public Point(Double latitude, Double longitude, String name, String desc) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.desc = desc;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
