/*
 * Keeps the user's own position as a single flat sprite shape. The shape is created and styled on
 * the first update and eased to each later position. getMarkerId returns its id or -1, and removal
 * releases the shape so the next update builds a new one.
 */
package lordario.libPackages.tangram.layers;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.Shape;

public class TangramLayerLocationMarker {

    private Shape locationMarkerLayer;

    private final MapController mapController;

    public TangramLayerLocationMarker(MapController mapController) {
        this.mapController = mapController;

    }

    public void addCurrentLocationMarker(LngLat lngLat) {

        // The shape is created and styled only when none exists. Later calls just move it.
        if (locationMarkerLayer == null) {
            this.locationMarkerLayer = mapController.addShape();
            locationMarkerLayer.setStylingFromString("{ " +
                    "style: 'currentLocationMarker', " +
                    "flat: true, " +
                    "priority: 0.1, " +
                    "size: 32px, " +
                    "collide: false, " +
                    "sprite: currentLocationMarker, " +
                    "interactive: true " +
                    "}");
        }

        // Every call, including the first, eases the shape to the new point along a cubic curve
        // with a duration argument of 750.
        locationMarkerLayer.setPointEased(lngLat, 750, MapController.EaseType.CUBIC);
    }

    public long getMarkerId() {

        if (locationMarkerLayer != null)
            return locationMarkerLayer.getShapeId();
        else
            return -1;
    }

    public void removeCurrentLocationMarkerFromLayer() {

        if (locationMarkerLayer == null)
            return;

        mapController.removeShape(locationMarkerLayer);
        // Reset to null so getMarkerId returns -1 and the next update recreates the shape.
        locationMarkerLayer = null;
    }

}
