/*
 * Estimates speed from a stream of locations. The last nPoints fixes are kept in a ring buffer
 * indexed by counter. Each call stores the new fix, measures distance and elapsed time from the
 * previous slot, and then advances the counter. The location's own speed is preferred when it has
 * one.
 */
package lordario.libPackages.gpsSpeedo;

import android.location.Location;

import java.lang.reflect.Array;

public class GPSSpeed{

    /**
     * The constructor always replaces this default.
     */
    private Integer mDataPoints = 2;

    private final Double[][] positions;
    private final Long[] times;

    private Integer counter = 0;

    public GPSSpeed(int nPoints) {
        mDataPoints = nPoints;
        // Rows are [latitude, longitude]. An nPoints of 0 makes the first store throw.
        positions = (Double[][]) Array.newInstance(Double.class, mDataPoints, 2);
        times = new Long[mDataPoints];
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    // Great-circle distance in meters between two lat / long points

    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1852 gives meters; one degree is
        // 111,120 m.
        dist = dist * 60 * 1852.0;

        return dist;
    }

    public double getSpeedForLocation(Location aPosition) {

        Double speed = 0.0;

        if (aPosition != null) {
            Double dist = 0.0;
            Long timediff = 0L;

            positions[counter][0] = aPosition.getLatitude();
            positions[counter][1] = aPosition.getLongitude();
            times[counter] = aPosition.getTime();

            try {
                // The previous slot is (counter + n − 1) % n; with n = 3 and counter 0 that is
                // slot 2. On the first call that slot is still null, so unboxing throws, the
                // exception is caught, and dist and timediff stay 0.
                dist = distance(positions[counter][0], positions[counter][1], positions[(counter + mDataPoints - 1) % mDataPoints][0], positions[(counter + mDataPoints - 1) % mDataPoints][1]);
                timediff = times[counter] - times[(counter + mDataPoints - 1) % mDataPoints];
            } catch (Exception anE) {
                anE.printStackTrace();
            }

            // getSpeed() is already in meters per second.
            if (aPosition.hasSpeed())
                speed = 1.0 * aPosition.getSpeed();
            else
                speed = timediff > 0 ? dist * 1000.0 / timediff : 0.0;

            counter = (counter + 1) % mDataPoints;
        }

        return speed;
    }
}
