package lordario.libPackages.tangram.boundingbox;

/**
 * Geographic box with its edges in integer microdegrees (degrees times one million), e.g. a
 * latitude of 31.520400 is kept as 31520400.
 */
public class BoundingBoxE6 {

    private final int mLatNorthE6;
    private final int mLonEastE6;
    private final int mLatSouthE6;
    private final int mLonWestE6;

    /**
     * Edges in degrees, in the order north, east, south, west. Latitudes are clamped to -90..90
     * and longitudes to -180..180 before they are converted, so any input fits in an int. A box
     * built from no points (north below south) stays recognisable as empty.
     */
    public BoundingBoxE6(double north, double east, double south, double west) {
        mLatNorthE6 = toE6(clamp(north, 90));
        mLonEastE6 = toE6(clamp(east, 180));
        mLatSouthE6 = toE6(clamp(south, 90));
        mLonWestE6 = toE6(clamp(west, 180));
    }

    public int getLatNorthE6() {
        return mLatNorthE6;
    }

    public int getLatSouthE6() {
        return mLatSouthE6;
    }

    public int getLonEastE6() {
        return mLonEastE6;
    }

    public int getLonWestE6() {
        return mLonWestE6;
    }

    private static double clamp(double value, double limit) {
        if (Double.isNaN(value)) {
            return 0;
        }
        return Math.max(-limit, Math.min(limit, value));
    }

    private static int toE6(double degrees) {
        return (int) Math.round(degrees * 1E6);
    }
}
