/*
 * Shows one pop-up bitmap for a waypoint, built from the given index string, as a single shape
 * owned by this object. The shape is created and styled on the first call, sized to a third of
 * that first bitmap. Every call eases it to the new point and replaces the bitmap, so at most one
 * pop-up exists at a time. getMarkerId returns its id or -1, and removeWayPointMarkerPopUp drops
 * it.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;
import android.graphics.Bitmap;

import com.miratix.tplmaps.ActivityMain;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.Shape;

import lordario.utils.PixelUtil;

public class TangramLayerMultiWayPopUpLayer {
    private Shape popUpMarkerLayer;

    private final MapController mapController;

    public TangramLayerMultiWayPopUpLayer(MapController mapController) {
        this.mapController = mapController;

    }

    public void addWayPointMarkerPopUp(Context ctx, LngLat lngLat, String index) {

        Bitmap popUpMarker = ActivityMain.makeMultiWaypointPopUpMarker(ctx, index);

        // Integer division comes before the dp conversion, so a 301 px high bitmap gives 100.
        int width = (int) PixelUtil.convertPixelsToDp(ctx, popUpMarker.getWidth() / 3);
        int height = (int) PixelUtil.convertPixelsToDp(ctx, popUpMarker.getHeight() / 3);

        if (mapController != null) {

            // The style, including the size computed above, is applied only on creation.
            if (popUpMarkerLayer == null) {
                this.popUpMarkerLayer = mapController.addShape();
                popUpMarkerLayer.setStylingFromString("{ style: 'liveLocationMarker', " +
                        "color: '" + "white" + "', " +
                        "interactive: " + true + ", " +
                        "size: [" + width + "px, " + height + "px], " +
                        "priority: " + 1 + ", " +
                        "collide: false, " +
                        "anchor: top, " +
                        "}");
            }

            // The pop-up eases over 1 with a sine curve on every call, then its bitmap is swapped.
            popUpMarkerLayer.setPointEased(lngLat, 1.f, MapController.EaseType.SINE);
            popUpMarkerLayer.setBitmap(popUpMarker);
        }
    }

    public long getMarkerId() {

        if (popUpMarkerLayer != null)
            return popUpMarkerLayer.getShapeId();
        else
            return -1;
    }

    public void removeWayPointMarkerPopUp() {

        if (popUpMarkerLayer == null)
            return;

        mapController.removeShape(popUpMarkerLayer);
        // Clearing the field lets the next call build and style a fresh shape.
        popUpMarkerLayer = null;
    }

}
