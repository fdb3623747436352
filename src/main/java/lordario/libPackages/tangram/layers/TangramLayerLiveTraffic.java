/*
 * Draws live traffic as one polyline per segment on a dedicated data layer. Each polyline carries
 * its priority and colour as properties. addSegmentList appends segments to a kept list and adds
 * polylines; removeAllSegmentsFromLayer clears the layer and the list, then invalidates the view.
 */
package lordario.libPackages.tangram.layers;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;
import com.telvino.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lordario.structures.app.LiveTrafficSegment;

public class TangramLayerLiveTraffic {

    private final MapData liveTrafficLayer;
    private final ArrayList<LiveTrafficSegment> mListSegments = new ArrayList<>();

    private final MapView mMapView;

    public TangramLayerLiveTraffic(MapView mapView, MapController controller) {
        mMapView = mapView;
        liveTrafficLayer = controller.addDataLayer("livetrafficlayer");
    }

    public void addSegmentList(ArrayList<LiveTrafficSegment> list) {

        // The loop below walks the whole kept list, including segments kept from earlier calls,
        // not only the new argument. Only removeAllSegmentsFromLayer empties that list.
        mListSegments.addAll(list);
        for (LiveTrafficSegment segment : mListSegments) {
            ArrayList<LngLat> polyline = segment.getPolyline();
            Map<String, String> properties = new HashMap<>();
            // The type is built from the priority string, so priority "2" gives "trafficP2". The
            // same value is also stored on its own as roadpriority.
            properties.put("type", "trafficP" + segment.getPriority());
            properties.put("roadpriority", segment.getPriority());
            properties.put("color", segment.getColor());
            liveTrafficLayer.addPolyline(polyline, properties);
        }
    }

    public void removeAllSegmentsFromLayer() {
        liveTrafficLayer.clear();
        mListSegments.clear();
        mMapView.invalidate();
    }
}
