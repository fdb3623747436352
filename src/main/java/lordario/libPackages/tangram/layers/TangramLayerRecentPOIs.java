/*
 * Holds a reference to at most one map shape for recent places and lets callers read its id or
 * remove it. getMarkerId returns -1 while the reference is null.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.Shape;

import org.json.JSONObject;

public class TangramLayerRecentPOIs {
    private Shape RecentPOIMarkerLayer;

    private final MapController mapController;

    public TangramLayerRecentPOIs(MapController mapController) {
        this.mapController = mapController;

    }

    public void addCurrentLocationMarker(Context ctx, LngLat lngLat, String imageName, JSONObject intent) {
    }

    public long getMarkerId() {

        if (RecentPOIMarkerLayer != null)
            return RecentPOIMarkerLayer.getShapeId();
        else
            return -1;
    }

    public void removeCurrentLocationMarkerFromLayer() {

        if (RecentPOIMarkerLayer == null)
            return;

        // Clearing the field after removal makes getMarkerId return -1 and turns a second removal
        // into a no-op.
        mapController.removeShape(RecentPOIMarkerLayer);
        RecentPOIMarkerLayer = null;
    }

}
