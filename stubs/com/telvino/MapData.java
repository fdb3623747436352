// Stand-in for the map engine's MapData (a native OpenGL renderer that cannot run here): a named
// data layer whose points, lines and polygons are held in memory.
package com.telvino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data layer made by {@link MapController#addDataLayer(String)}. Geometry and properties are
 * copied when added, so later changes to the caller's lists and maps do not reach the map.
 */
public class MapData {

    static final int POINT = 0;
    static final int LINE = 1;
    static final int POLYGON = 2;

    /** One feature: its kind, its point lists (one for a point or line, rings for a polygon) and its properties. */
    static final class Feature {
        final int type;
        final List<List<LngLat>> parts;
        final Map<String, String> properties;

        Feature(int type, List<List<LngLat>> parts, Map<String, String> properties) {
            this.type = type;
            this.parts = parts;
            this.properties = properties;
        }
    }

    private final MapController controller;
    private final List<Feature> features = new ArrayList<>();

    MapData(MapController controller) {
        this.controller = controller;
    }

    /**
     * Adds a point feature.
     */
    public void addPoint(LngLat point, Map<String, String> properties) {
        if (point == null) return;
        add(POINT, Collections.singletonList(Collections.singletonList(point)), properties);
    }

    /**
     * Adds a line feature through the given points.
     */
    public void addPolyline(List<LngLat> polyline, Map<String, String> properties) {
        if (polyline == null) return;
        add(LINE, Collections.singletonList(polyline), properties);
    }

    /**
     * Adds a polygon feature: the first ring is its outline, any further rings are holes.
     */
    public void addPolygon(List<List<LngLat>> polygon, Map<String, String> properties) {
        if (polygon == null) return;
        add(POLYGON, polygon, properties);
    }

    /**
     * Removes every feature of this layer.
     */
    public void clear() {
        synchronized (features) {
            features.clear();
        }
        controller.requestRender();
    }

    /** Returns a copy of the features, bottom first. */
    List<Feature> snapshot() {
        synchronized (features) {
            return new ArrayList<>(features);
        }
    }

    private void add(int type, List<? extends List<LngLat>> parts, Map<String, String> properties) {
        List<List<LngLat>> copy = new ArrayList<>();
        for (List<LngLat> part : parts) {
            if (part == null) continue;
            List<LngLat> points = new ArrayList<>();
            for (LngLat p : part) {
                if (p != null) points.add(new LngLat(p.longitude, p.latitude));
            }
            if (!points.isEmpty()) copy.add(points);
        }
        if (copy.isEmpty()) return;
        Map<String, String> props = properties == null ? new HashMap<>() : new HashMap<>(properties);
        synchronized (features) {
            features.add(new Feature(type, copy, props));
        }
        controller.requestRender();
    }
}
