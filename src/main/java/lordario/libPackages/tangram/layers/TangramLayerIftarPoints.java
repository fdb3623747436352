/*
 * Puts a batch of iftar points on their own data layer as point features typed
 * "iftarpointsmarker", each carrying its id as a string. A copy of the batch is kept so that an id
 * read from a feature can be mapped back to its object. addSegmentList fills the list and the
 * layer, findIftarPoint searches the list, and removeAllSegmentsFromLayer empties both.
 */
package lordario.libPackages.tangram.layers;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;
import com.telvino.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lordario.structures.app.IftarPoint;

public class TangramLayerIftarPoints {

    private final ArrayList<IftarPoint> mListIftarPoints = new ArrayList<>();

    private final MapView mMapView;

    private final MapData iftarPointsLayer;
    private final MapController mMapController;

    public TangramLayerIftarPoints(MapView mapView, MapController controller) {
        mMapView = mapView;
        mMapController = controller;
        iftarPointsLayer = controller.addDataLayer("iftarpointslayer");
    }

    public void addSegmentList(ArrayList<IftarPoint> list) {

        // The kept list is replaced rather than appended, so findIftarPoint only sees the most
        // recent batch.
        mListIftarPoints.clear();
        mListIftarPoints.addAll(list);

        for (IftarPoint iftarPoint : mListIftarPoints) {
            Map<String, String> properties = new HashMap<>();
            properties.put("type", "iftarpointsmarker");
            // Stored as a string so it can be compared with the string passed to findIftarPoint.
            properties.put("id", String.valueOf(iftarPoint.getId()));

            LngLat lngLat = iftarPoint.getLngLat();
            iftarPointsLayer.addPoint(lngLat, properties);
            mMapController.requestRender();
        }
    }

    public IftarPoint findIftarPoint(String id) {
        if (mListIftarPoints == null || mListIftarPoints.size() == 0)
            return null;

        for (IftarPoint iftarPoint : mListIftarPoints) {
            // A linear scan that returns the first point whose id matches exactly, or null after
            // the loop when none does.
            if (iftarPoint.getId().equals(id))
                return iftarPoint;

        }

        return null;
    }

    public void removeAllSegmentsFromLayer() {
        iftarPointsLayer.clear();
        mListIftarPoints.clear();
        // Redraws by invalidating the view rather than through the controller's render request.
        mMapView.invalidate();
    }
}
