/*
 * Shows one marker for a person sharing their live location, as a bitmap shape created on first
 * use and moved afterwards. addCurrentLocationMarker builds the bitmap and sizes the style from
 * it. Only when no shape exists does it create and style one and, optionally, ease the camera
 * there. It then eases the shape to the new point and swaps in the new bitmap. Removal drops the
 * shape, so the next add builds a fresh one.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;
import android.graphics.Bitmap;

import com.miratix.tplmaps.ActivityMain;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.Shape;

import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.utils.PixelUtil;

public class TangramLayerLiveLocationMarker {

    /**
     * Null means no marker is on the map. It is non-null from the first add until removal.
     */
    private Shape locationMarkerLayer;

    private final MapController mapController;

    public TangramLayerLiveLocationMarker(MapController mapController) {
        this.mapController = mapController;

    }

    public void addCurrentLocationMarker(Context ctx, LngLat lngLat, String sharerName, String imageUrl, boolean avoidCentering) {

        Bitmap liveLocationMarker = ActivityMain.makeLocationSharingMarker(ctx, sharerName, imageUrl);

        // The style size is a quarter of the bitmap, using integer division before the dp
        // conversion. For example, a 202 by 240 px bitmap gives 50 and 60 before conversion.
        int width = (int) PixelUtil.convertPixelsToDp(ctx, liveLocationMarker.getWidth() / 4);
        int height = (int) PixelUtil.convertPixelsToDp(ctx, liveLocationMarker.getHeight() / 4);

        if (mapController != null) {

            // Style and size are set only when the shape is created, so later bitmaps of a
            // different size keep the first size.
            if (locationMarkerLayer == null) {
                this.locationMarkerLayer = mapController.addShape();
                locationMarkerLayer.setStylingFromString("{ style: 'liveLocationMarker', " +
                        "color: '" + "white" + "', " +
                        "interactive: " + true + ", " +
                        "size: [" + width + "px, " + height + "px], " +
                        "priority: " + 0.5 + ", " +
                        "collide: false, " +
                        "anchor: top, " +
                        "}");

                // The camera moves only on creation and only when avoidCentering is false. It goes
                // to zoom 16, keeps the current tilt and rotation, and uses a duration of 1000.
                if(!avoidCentering) {
                    CameraPosition cameraPosition = mapController.getCameraPosition();
                   TangramMapViewUtils.setCameraPositionEased(mapController,lngLat,16,cameraPosition.getTilt(),cameraPosition.getRotation(),1000,null);
                }
            }

            // Runs on every call, whether or not the shape was just created: the marker eases to
            // the point with a sine curve, then its bitmap is replaced.
            locationMarkerLayer.setPointEased(lngLat, 1.f, MapController.EaseType.SINE);
            locationMarkerLayer.setBitmap(liveLocationMarker);
        }
    }

    /**
     * Returns -1 while no shape exists.
     */
    public long getMarkerId() {

        if (locationMarkerLayer != null)
            return locationMarkerLayer.getShapeId();
        else
            return -1;
    }

    public void removeCurrentLocationMarkerFromLayer() {

        if (locationMarkerLayer == null)
            return;

        // Clearing the field makes getMarkerId return -1 and lets the next add create and style a
        // new shape.
        mapController.removeShape(locationMarkerLayer);
        locationMarkerLayer = null;
    }

}
