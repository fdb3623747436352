/*
 * Draws a recorded route as polylines on its own data layer and shows one bitmap marker shape with
 * it. The three addMarker overloads differ only in how the bitmap is built: default, from an index
 * string, or from a resource id. All of them pass it to addMarkerDetails, which creates and styles
 * the shape on first use and then places it without easing. removeMarkerFromLayer clears the route
 * before removing the marker, while removeRouteLayer clears only the route.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;
import android.graphics.Bitmap;

import com.miratix.tplmaps.ActivityMain;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;
import com.telvino.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lordario.utils.PixelUtil;

public class TangramLayerRecordRoute {

    /**
     * The name under which the constructor creates the route data layer.
     */
    public static final String LAYER_NAME_RECORD_ROUTE = "recordrouteLine";
    private final MapData recordRouteLayer;
    private final MapController mapController;
    private Shape routeMarkerLayer;
    /**
     * Replaced by a new map on every addRouteToMap call.
     */
    private Map<String, String> mPropertiesRecordRoute;

    public TangramLayerRecordRoute(MapController controller) {
        recordRouteLayer = controller.addDataLayer(LAYER_NAME_RECORD_ROUTE);
        mapController = controller;
    }

    private void addMarkerDetails(Context context, Bitmap bitmap, LngLat lngLat) {
        // A quarter of the bitmap, using integer division before the dp conversion: a 130 px
        // bitmap gives 32.
        int width = (int) PixelUtil.convertPixelsToDp(context, bitmap.getWidth() / 4);
        int height = (int) PixelUtil.convertPixelsToDp(context, bitmap.getHeight() / 4);

        if (mapController != null) {

            // Style and size are set only on creation. The anchor is center, unlike the top anchor
            // the other bitmap markers use.
            if (routeMarkerLayer == null) {
                this.routeMarkerLayer = mapController.addShape();
                routeMarkerLayer.setStylingFromString("{ style: 'liveLocationMarker', " +
                        "color: '" + "white" + "', " +
                        "interactive: " + true + ", " +
                        "size: [" + width + "px, " + height + "px], " +
                        "priority: " + 1 + ", " +
                        "collide: false, " +
                        "anchor: center, " +
                        "}");
            }

            // setPoint moves the marker at once, without easing, and the bitmap is replaced on
            // every call.
            routeMarkerLayer.setPoint(lngLat);
            routeMarkerLayer.setBitmap(bitmap);
        }
    }

    public void addMarker(Context context, LngLat lngLat) {
        Bitmap bitmap = ActivityMain.makeRecordRouteMarker(context);
        addMarkerDetails(context, bitmap, lngLat);
    }

    public void addMarker(Context context, LngLat lngLat, String toStringIndex) {
        Bitmap bitmap = ActivityMain.makeRecordRouteMarker(context,toStringIndex);
        addMarkerDetails(context, bitmap, lngLat);
    }

    public void addMarker(Context context, LngLat lngLat, int resourceImage) {
        Bitmap bitmap = ActivityMain.makeRecordRouteMarker(context,resourceImage);
        addMarkerDetails(context, bitmap, lngLat);
    }

    public void addRouteToMap(ArrayList<LngLat> polyline) {

        // Each call adds another polyline with the fixed colour. Earlier polylines stay until
        // removeRouteLayer clears the layer.
        mPropertiesRecordRoute = new HashMap<>();
        mPropertiesRecordRoute.put("color", "#2196F3");
        recordRouteLayer.addPolyline(polyline, mPropertiesRecordRoute);
    }

    public long getMarkerId() {

        if (routeMarkerLayer != null)
            return routeMarkerLayer.getShapeId();
        else
            return -1;
    }

    public void removeMarkerFromLayer() {
        // The route is cleared first, so the early return below skips only the shape removal when
        // no marker exists.
        removeRouteLayer();
        if (routeMarkerLayer == null)
            return;

        mapController.removeShape(routeMarkerLayer);
        routeMarkerLayer = null;
    }

    public void removeRouteLayer() {

        // A null layer returns without clearing.
        if(recordRouteLayer == null)
            return;

        recordRouteLayer.clear();
    }

}
