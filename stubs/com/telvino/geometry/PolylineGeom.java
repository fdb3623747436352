// Stand-in for the map engine's geometry.PolylineGeom (a native OpenGL renderer that cannot run
// here): a line handed to the controller's geometry mapper.
package com.telvino.geometry;

import com.telvino.LngLat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A polyline with its feature properties. The points are copied, so later changes to the caller's
 * list do not move the line.
 */
public class PolylineGeom {
    private final List<LngLat> points = new ArrayList<>();

    /**
     * @param polyline   points of the line, in order
     * @param properties the line's feature properties (the geometry mapper reads only the points)
     */
    public PolylineGeom(List<LngLat> polyline, Map<String, String> properties) {
        if (polyline != null) {
            for (LngLat p : polyline) {
                if (p != null) points.add(new LngLat(p.longitude, p.latitude));
            }
        }
    }

    /**
     * Returns the points of the line, read-only.
     */
    public List<LngLat> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
