/*
 * Moves the route-following arrow during navigation. addNavigationMarker creates the flat sprite
 * shape and records its id. It must run before either update method: updateNavigationMarker uses
 * the shape, and the smooth variant passes the recorded id to the controller. Each update derives
 * an ease duration from the time between this fix and the previous one, then stores the fix for
 * the next call. resetLastLocation forgets that fix, so the next update falls back to a duration
 * of 1.
 */
package lordario.libPackages.tangram.layers;

import android.location.Location;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.Shape;

import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.modules.tplrouting.structures.TPLRouteDirection;

public class TangramLayerNavigationMarker {

    /**
     * Stays -1 until addNavigationMarker runs, and goes back to -1 on removal.
     */
    private long navigationMarkerId = -1;
    /**
     * The previous fix, used only for timing. It is null before the first update and after
     * resetLastLocation.
     */
    private Location mLastLocation;
    private Shape navigationMarker;

    private final MapController mapController;

    public TangramLayerNavigationMarker(MapController mapController) {
        this.mapController = mapController;
    }

    public void addNavigationMarker() {

        // Each call creates a new shape and replaces the stored reference and id.
        this.navigationMarker = mapController.addShape();
        navigationMarker.setStylingFromString("{ " +
                "style: 'routeMarker', " +
                "order: 500, " +
                "flat: true, " +
                "priority: 0.5, " +
                "size: 50px, " +
                "collide: false, " +
                "sprite: routeMarker" +
                "}");
        navigationMarkerId = navigationMarker.getShapeId();

    }

    public Location getLastKnownMarkerLocation() {
        return mLastLocation;
    }

    public Shape getNavigationMarker() {
        return navigationMarker;
    }

    public long getNavigationMarkerId() {
        return navigationMarkerId;
    }

    public void removeNavigationMarker() {

        if (navigationMarker == null)
            return;

        mapController.removeShape(navigationMarker);
        navigationMarkerId = -1;
    }

    public void resetLastLocation() {
        mLastLocation = null;
    }

    public void updateNavigationMarker(Location lastLocation) {

        if (lastLocation == null)
            return;

        // Ease duration in seconds, taken from the time between fixes
        float interval = 1;
        // For fixes timed 10000 ms and 12500 ms apart, the interval is 2.5. abs keeps out-of-order
        // fixes positive, and equal timestamps give 0.
        if (mLastLocation != null)
            interval = Math.abs(lastLocation.getTime() - mLastLocation.getTime()) / 1000.0f;
        LngLat lngLat = TangramMapViewUtils.getLngLatFromLocation(lastLocation);
        navigationMarker.setPointEased(lngLat, interval, MapController.EaseType.LINEAR);
        // Location bearing is in degrees clockwise from north, so it is turned into 360 minus the
        // bearing, in radians. A bearing of 90 gives 270 degrees, about 4.712. The rotation always
        // eases over a fixed 0.2.
        navigationMarker.setRotationEased(Math.toRadians(360 - lastLocation.getBearing()), 0.2f, MapController.EaseType.LINEAR.ordinal());

        mLastLocation = lastLocation;
    }


    public void updateNavigationMarkerForSmoothAnimation(Location lastLocation, TPLRouteDirection currentDirection, boolean isAzimuthDismissed) {

        if (lastLocation == null)
            return;

        float interval = 1;

        if (mLastLocation != null) {
            interval = Math.abs(lastLocation.getTime() - mLastLocation.getTime()) / 1000.0f;
        }
        // The controller moves the marker by its recorded id rather than through the Shape. The
        // call also takes the current direction's start and end indices, the timed interval and
        // the linear ease ordinal, so currentDirection must not be null.
        mapController.markerSetPointEasedUsingGeometryMapper(navigationMarkerId,
                TangramMapViewUtils.getLngLatFromLocation(lastLocation), currentDirection.getDirectionStartIndex(),
                currentDirection.getDirectionEndIndex(), interval, MapController.EaseType.LINEAR.ordinal(), false, isAzimuthDismissed);
        // Stored after the move so the next call times its ease from this fix.
        mLastLocation = lastLocation;
    }

}
