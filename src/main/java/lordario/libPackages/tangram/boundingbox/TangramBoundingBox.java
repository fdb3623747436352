package lordario.libPackages.tangram.boundingbox;

import android.graphics.PointF;

import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;

import lordario.libPackages.tangram.constants.TangramMapConstants;
import lordario.utils.CommonUtilities;

/**
 * Converts between what the map view shows and geographic boxes: the box of the visible extent,
 * and the camera that shows a given box. Distances are measured in Web Mercator, the projection
 * the map is drawn in.
 */
public class TangramBoundingBox {

    private static final String TAG = TangramBoundingBox.class.getSimpleName();

    /**
     * Latitude limit of Web Mercator; beyond it the projection has no finite y.
     */
    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    /**
     * Share of the view the box spans when a margin is kept: 1 / 1.2, about 83%.
     */
    private static final double MARGIN_FACTOR = 1.2;

    private final MapView mMapView;
    private final MapController mMapController;

    public TangramBoundingBox(MapView mapView, MapController mapController) {
        mMapView = mapView;
        mMapController = mapController;
    }

    /**
     * Box around the four corners of the map view, so a rotated map is covered too.
     *
     * @return the box, or null while the view has no size or a corner cannot be converted
     */
    public BoundingBoxE6 getBoundingBoxForMapExtent() {
        if (mMapView == null || mMapController == null) {
            return null;
        }
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        if (width <= 0 || height <= 0) {
            CommonUtilities.log_e(TAG, "getBoundingBoxForMapExtent(): map view is not laid out");
            return null;
        }

        PointF[] corners = {new PointF(0, 0), new PointF(width, 0), new PointF(0, height), new PointF(width, height)};
        double north = -Double.MAX_VALUE;
        double south = Double.MAX_VALUE;
        double east = -Double.MAX_VALUE;
        double west = Double.MAX_VALUE;
        for (PointF corner : corners) {
            LngLat lngLat = mMapController.screenPositionToLngLat(corner);
            if (lngLat == null) {
                return null;
            }
            north = Math.max(north, lngLat.latitude);
            south = Math.min(south, lngLat.latitude);
            east = Math.max(east, lngLat.longitude);
            west = Math.min(west, lngLat.longitude);
        }
        return new BoundingBoxE6(north, east, south, west);
    }

    /**
     * Camera that shows the whole box, north up and untilted, centered on it. The zoom is worked
     * out from the current one: each level doubles the scale, so a box twice the size of the
     * view is one level out. It is kept within 0 and the map's maximum zoom. A box of a single
     * point keeps the current zoom. The camera is only returned; the map does not move.
     *
     * @param withMargin true to leave a margin around the box, false to fit it edge to edge
     * @return the camera, or a copy of the current one when boundingBox is null or empty or the
     * view has no size
     */
    public CameraPosition zoomToBoundingBox(BoundingBoxE6 boundingBox, boolean withMargin) {
        // A copy, so the map's own camera is never changed here.
        CameraPosition cameraPosition = new CameraPosition();
        cameraPosition.set(mMapController.getCameraPosition());
        if (boundingBox == null || mMapView == null) {
            return cameraPosition;
        }
        double north = boundingBox.getLatNorthE6() / 1E6;
        double south = boundingBox.getLatSouthE6() / 1E6;
        double east = boundingBox.getLonEastE6() / 1E6;
        double west = boundingBox.getLonWestE6() / 1E6;
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        if (north < south || east < west || width <= 0 || height <= 0) {
            CommonUtilities.log_e(TAG, "zoomToBoundingBox(): empty box or map view not laid out");
            return cameraPosition;
        }

        double northY = mercatorY(north);
        double southY = mercatorY(south);
        double boxWidth = mercatorX(east) - mercatorX(west);
        double boxHeight = southY - northY;

        float zoom = cameraPosition.getZoom();
        double unitsPerPixelNeeded = Math.max(boxWidth / width, boxHeight / height) * (withMargin ? MARGIN_FACTOR : 1.0);
        double unitsPerPixelNow = getCurrentUnitsPerPixel(width, height);
        if (unitsPerPixelNeeded > 0 && unitsPerPixelNow > 0) {
            zoom += (float) (Math.log(unitsPerPixelNow / unitsPerPixelNeeded) / Math.log(2));
            zoom = Math.max(0f, Math.min(TangramMapConstants.MAX_ZOOM_LEVEL, zoom));
        }

        cameraPosition.longitude = (east + west) / 2;
        cameraPosition.latitude = latitudeForMercatorY((northY + southY) / 2);
        cameraPosition.zoom = zoom;
        cameraPosition.rotation = 0f;
        cameraPosition.tilt = 0f;
        return cameraPosition;
    }

    /**
     * Mercator distance covered by one pixel at the view's center now, read from two points of
     * the middle row. Their distance does not change with rotation.
     *
     * @return the distance, or 0 when it cannot be read
     */
    private double getCurrentUnitsPerPixel(int width, int height) {
        LngLat left = mMapController.screenPositionToLngLat(new PointF(0, height / 2f));
        LngLat right = mMapController.screenPositionToLngLat(new PointF(width, height / 2f));
        if (left == null || right == null) {
            return 0;
        }
        double dx = mercatorX(right.longitude) - mercatorX(left.longitude);
        double dy = mercatorY(right.latitude) - mercatorY(left.latitude);
        return Math.hypot(dx, dy) / width;
    }

    /**
     * Longitude as a share of the world's width: -180 gives 0 and 180 gives 1.
     */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /**
     * Latitude as a share of the world's height from the top: the northern limit gives 0, the
     * equator 0.5, the southern limit 1.
     */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
    }

    private static double latitudeForMercatorY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
