/*
 * Shows a single waypoint marker as a bitmap shape labelled with the given index string. Each call
 * builds the bitmap and, on first use only, creates and styles the shape at a third of the
 * bitmap's size. It then eases the shape to the point and sets the bitmap. Because only one shape
 * is held, a later call moves and relabels the same marker rather than adding another.
 * removeWayPointMarker drops it.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;
import android.graphics.Bitmap;

import com.miratix.tplmaps.ActivityMain;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.Shape;

import lordario.utils.PixelUtil;

public class TangramLayerMultiWayPoints {
    private Shape locationMarkerLayer;

    private final MapController mapController;

    public TangramLayerMultiWayPoints(MapController mapController) {
        this.mapController = mapController;

    }

    public void addWayPointMarker(Context ctx, LngLat lngLat, String index) {

        Bitmap wayPointMarker = ActivityMain.makeMultiWaypointMarker(ctx, index);

        // A third of the bitmap, using integer division before the dp conversion: a 151 px wide
        // bitmap gives 50.
        int width = (int) PixelUtil.convertPixelsToDp(ctx, wayPointMarker.getWidth() / 3);
        int height = (int) PixelUtil.convertPixelsToDp(ctx, wayPointMarker.getHeight() / 3);

        if (mapController != null) {

            // Size and style are fixed when the shape is created, so later bitmaps of another size
            // keep the first size.
            if (locationMarkerLayer == null) {
                this.locationMarkerLayer = mapController.addShape();
                locationMarkerLayer.setStylingFromString("{ style: 'liveLocationMarker', " +
                        "color: '" + "white" + "', " +
                        "interactive: " + true + ", " +
                        "size: [" + width + "px, " + height + "px], " +
                        "priority: " + 1 + ", " +
                        "collide: false, " +
                        "anchor: top, " +
                        "}");
            }

            // Runs on every call: the marker eases over 1 with a sine curve, then its bitmap is
            // replaced with the new label.
            locationMarkerLayer.setPointEased(lngLat, 1.f, MapController.EaseType.SINE);
            locationMarkerLayer.setBitmap(wayPointMarker);
        }
    }

    public long getMarkerId() {

        if (locationMarkerLayer != null)
            return locationMarkerLayer.getShapeId();
        else
            return -1;
    }

    public void removeWayPointMarker() {

        if (locationMarkerLayer == null)
            return;

        mapController.removeShape(locationMarkerLayer);
        // Reset so getMarkerId returns -1 and the next call creates a new shape.
        locationMarkerLayer = null;
    }

}
