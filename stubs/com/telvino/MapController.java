// Stand-in for the map engine's MapController (a native OpenGL renderer that cannot run here):
// holds the camera, data layers, shapes, scene values and listeners of one MapView; moves the
// camera at once or animated on the main looper; converts screen and map coordinates by Web
// Mercator with a perspective camera; answers picks from what it holds; and maps a navigation
// marker onto a route line.
package com.telvino;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telvino.geometry.PolylineGeom;
import com.telvino.networking.DefaultHttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls the map of a {@link MapView}. Angles are radians, counter-clockwise; screen positions
 * are pixels of the view from its top-left corner. Call it on the main thread.
 */
public class MapController {

    /** Easing curves of camera and shape animations. */
    public enum EaseType {
        LINEAR, CUBIC, SINE
    }

    /** Told when a camera move ends or is cut short by another move or a touch. */
    public interface CameraAnimationCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MAX_ZOOM = 20.5f;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double TILE_SIZE = 256.0;
    private static final double FIELD_OF_VIEW = Math.PI / 4.0;
    private static final double EARTH_RADIUS = 6371008.8;
    private static final long FRAME_MS = 16;
    static final int DEFAULT_BACKGROUND = 0xFFF2EFE9;

    private final MapView mapView;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapRenderer mapRenderer = new MapRenderer();
    final TouchInput touchInput;

    private final CameraPosition camera = new CameraPosition();
    private final CameraPosition reportedCamera = new CameraPosition();
    private CameraAnimation cameraAnimation;
    private boolean cameraChanging;
    private boolean touching;
    private boolean frameScheduled;
    private boolean paused;
    private boolean disposed;

    private final LinkedHashMap<String, MapData> dataLayers = new LinkedHashMap<>();
    private final ArrayList<Shape> shapes = new ArrayList<>();
    private long nextShapeId = 1;

    private FeaturePickListener featurePickListener;
    private LabelPickListener labelPickListener;
    private ShapePickListener shapePickListener;
    private float pickRadius = 0.5f;
    private float maxTilt = (float) Math.toRadians(85);

    private int lastSceneId;
    private final Map<String, String> sceneValues = new HashMap<>();

    private DefaultHttpHandler httpHandler;
    private String offlineMapDirectory;
    private String offlineMapKey;
    private boolean offlineMode;
    private boolean sendSatelliteRequests = true;

    private long lockedMarkerId = -1;
    private boolean lockPosition;
    private boolean lockRotation;
    private boolean lockingEnabled;
    private double lockOffset;

    private List<LngLat> mapperPoints;
    private int mapperBufferSize = Integer.MAX_VALUE;
    private double mapperStickDistance;
    private int mapperLastVisitedIndex = -1;
    private double mapperDistanceFromBufferEnd = -1;

    /** A camera move from one position to another. */
    private static final class CameraAnimation {
        final CameraPosition from = new CameraPosition();
        final CameraPosition to = new CameraPosition();
        long start;
        long duration;
        /** Null for a fling, which slows down to its end. */
        EaseType ease;
        CameraAnimationCallback callback;
    }

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.density = mapView.getResources().getDisplayMetrics().density;
        this.touchInput = new TouchInput(mapView.getContext(), this);
        reportedCamera.set(camera);
    }

    // ---------------------------------------------------------------- camera

    /**
     * Returns a copy of the camera as it is now (mid-animation too).
     */
    public CameraPosition getCameraPosition() {
        CameraPosition copy = new CameraPosition();
        copy.set(camera);
        return copy;
    }

    /**
     * Moves the camera to position at once; the callback is told on the main looper.
     */
    public void flyToCameraPosition(CameraPosition position, CameraAnimationCallback callback) {
        startCameraAnimation(position, 0, EaseType.CUBIC, callback);
    }

    /**
     * Moves the camera to position over duration milliseconds on the main looper, then tells the
     * callback.
     */
    public void flyToCameraPosition(CameraPosition position, int duration, CameraAnimationCallback callback) {
        startCameraAnimation(position, duration, EaseType.CUBIC, callback);
    }

    /** Returns the camera rotation in radians, counter-clockwise. */
    public float getRotation() {
        return camera.rotation;
    }

    /** Returns the camera tilt in radians, 0 looking straight down. */
    public float getTilt() {
        return camera.tilt;
    }

    /**
     * Sets the largest tilt the camera takes.
     *
     * @param maxTilt degrees, at most 85
     */
    public void setMaxTilt(float maxTilt) {
        this.maxTilt = (float) Math.toRadians(Math.max(0f, Math.min(85f, maxTilt)));
        if (camera.tilt > this.maxTilt) {
            camera.tilt = this.maxTilt;
            scheduleFrame(0);
        }
    }

    /**
     * Returns the map position under a screen point, or null when the point lies above the
     * horizon of a tilted camera.
     */
    public LngLat screenPositionToLngLat(PointF screenPosition) {
        if (screenPosition == null) return null;
        double[] m = screenToMercator(screenPosition.x, screenPosition.y, camera);
        return m == null ? null : new LngLat(lngOf(m[0]), latOf(m[1]));
    }

    /**
     * Returns the screen point of a map position (it may lie outside the view), or null when the
     * position is behind the camera.
     */
    public PointF lngLatToScreenPosition(LngLat lngLat) {
        if (lngLat == null) return null;
        double[] s = mercatorToScreen(mercX(lngLat.longitude), mercY(lngLat.latitude), camera);
        return s == null ? null : new PointF((float) s[0], (float) s[1]);
    }

    /**
     * Returns the geographic box of what the view shows (its part below the horizon).
     */
    public Bounds getMapBounds() {
        double w = mapView.getWidth(), h = mapView.getHeight();
        double d = eyeDistance();
        double top = 0;
        if (camera.tilt > 0) {
            // Screen rows above this one look past the horizon.
            double horizon = h / 2 - d * Math.cos(camera.tilt) / Math.sin(camera.tilt);
            top = Math.min(h, Math.max(0, horizon + 1));
        }
        double[][] corners = {{0, top}, {w, top}, {0, h}, {w, h}};
        double minLng = 180, maxLng = -180, minLat = 90, maxLat = -90;
        for (double[] c : corners) {
            double[] m = screenToMercator(c[0], c[1], camera);
            if (m == null) continue;
            double lng = lngOf(m[0]), lat = latOf(m[1]);
            minLng = Math.min(minLng, lng);
            maxLng = Math.max(maxLng, lng);
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
        }
        if (minLng > maxLng) {
            minLng = maxLng = camera.longitude;
            minLat = maxLat = camera.latitude;
        }
        return new Bounds(new LngLat(minLng, minLat), new LngLat(maxLng, maxLat));
    }

    /** Returns the object that reports camera changes. */
    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    // ---------------------------------------------------------------- layers and shapes

    /**
     * Returns the data layer of that name, made empty on first use.
     */
    public MapData addDataLayer(String name) {
        MapData layer = dataLayers.get(name);
        if (layer == null) {
            layer = new MapData(this);
            dataLayers.put(name, layer);
        }
        return layer;
    }

    /**
     * Adds a shape with no point; it shows once a point is set.
     */
    public Shape addShape() {
        Shape shape = new Shape(this, nextShapeId++);
        shapes.add(shape);
        return shape;
    }

    /**
     * Removes a shape from the map.
     */
    public void removeShape(Shape shape) {
        if (shapes.remove(shape)) requestRender();
    }

    /**
     * Re-reads the style of every shape and redraws.
     */
    public void rebuildAllMarker() {
        for (Shape shape : shapes) shape.applyStyling();
        requestRender();
    }

    /**
     * Redraws the map.
     */
    public void requestRender() {
        mapView.postInvalidate();
    }

    // ---------------------------------------------------------------- picks

    public void setFeaturePickListener(FeaturePickListener listener) {
        featurePickListener = listener;
    }

    public void setLabelPickListener(LabelPickListener listener) {
        labelPickListener = listener;
    }

    public void setShapePickListener(ShapePickListener listener) {
        shapePickListener = listener;
    }

    /**
     * Sets how far from a feature or shape a pick still hits it.
     *
     * @param radius density-independent pixels
     */
    public void setPickRadius(float radius) {
        pickRadius = Math.max(0f, radius);
    }

    /**
     * Finds the data-layer feature (point, line or polygon) nearest under a screen point; the
     * feature pick listener gets its properties, or null, on the main looper.
     */
    public void pickFeature(final float posX, final float posY) {
        final FeaturePickListener listener = featurePickListener;
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFeaturePick(findFeature(posX, posY, false), posX, posY);
            }
        });
    }

    /**
     * Finds the labelled point feature nearest under a screen point; the label pick listener gets
     * it, or null, on the main looper.
     */
    public void pickLabel(final float posX, final float posY) {
        final LabelPickListener listener = labelPickListener;
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> properties = findFeature(posX, posY, true);
                listener.onLabelPick(properties == null ? null : new LabelPickResult(properties), posX, posY);
            }
        });
    }

    /**
     * Finds the topmost interactive shape under a screen point; the shape pick listener gets it,
     * or null, on the main looper.
     */
    public void pickShape(final float posX, final float posY) {
        final ShapePickListener listener = shapePickListener;
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                Shape shape = findShape(posX, posY);
                listener.onShapePick(shape == null ? null : new ShapePickResult(shape), posX, posY);
            }
        });
    }

    // ---------------------------------------------------------------- scene

    /**
     * Loads the scene file with no updates.
     *
     * @return the id of this load
     */
    public int loadSceneFileAsync(String path) {
        return loadSceneFileAsync(path, null);
    }

    /**
     * Loads the scene file with the given values set; a later load replaces it. The values take
     * effect on the main looper (the stand-in draws only the background colour of the scene).
     *
     * @return the id of this load
     */
    public int loadSceneFileAsync(String path, List<SceneUpdate> sceneUpdates) {
        final int sceneId = ++lastSceneId;
        final Map<String, String> values = new HashMap<>();
        if (sceneUpdates != null) {
            for (SceneUpdate update : sceneUpdates) {
                if (update != null && update.path != null) values.put(update.path, update.value);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sceneId != lastSceneId) return;
                sceneValues.clear();
                sceneValues.putAll(values);
                mapView.invalidate();
            }
        });
        return sceneId;
    }

    // ---------------------------------------------------------------- gestures

    public void setTapResponder(TouchInput.TapResponder responder) {
        touchInput.tapResponder = responder;
    }

    public void setOnMapLongClickListener(TouchInput.LongPressResponder responder) {
        touchInput.longPressResponder = responder;
    }

    public void setOnMapPanListener(TouchInput.PanResponder responder) {
        touchInput.panResponder = responder;
    }

    public void setOnMapScaleListener(TouchInput.ScaleResponder responder) {
        touchInput.scaleResponder = responder;
    }

    public void setOnMapRotateListener(TouchInput.RotateResponder responder) {
        touchInput.rotateResponder = responder;
    }

    public void setShoveResponder(TouchInput.ShoveResponder responder) {
        touchInput.shoveResponder = responder;
    }

    // ---------------------------------------------------------------- data sources

    /**
     * Sets the handler for map data requests. The stand-in draws no tiles, so it only keeps it.
     */
    public void setHttpHandler(DefaultHttpHandler handler) {
        httpHandler = handler;
    }

    /**
     * Sets the folder of downloaded offline maps and the key they are opened with.
     */
    public void configureOfflineMap(String directory, String key) {
        offlineMapDirectory = directory;
        offlineMapKey = key;
    }

    /**
     * Switches between offline map files and online requests.
     */
    public void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    /**
     * Switches requests of the satellite source on or off.
     */
    public void setShouldSendSatelliteRequest(boolean send) {
        sendSatelliteRequests = send;
    }

    // ---------------------------------------------------------------- marker locking

    /**
     * Makes the camera follow a shape: its position, and its rotation so the shape points up.
     * It takes effect while locking is enabled.
     */
    public void markerLockWithViewPort(long markerId, boolean followPosition, boolean followRotation) {
        lockedMarkerId = markerId;
        lockPosition = followPosition;
        lockRotation = followRotation;
        scheduleFrame(0);
    }

    /**
     * Stops the camera following that shape.
     */
    public void markerUnlockWithViewPort(long markerId) {
        if (lockedMarkerId == markerId) lockedMarkerId = -1;
    }

    /**
     * Enables or disables following of the locked shape, keeping the last offset.
     */
    public void markerLockingEnable(boolean enabled) {
        lockingEnabled = enabled;
        scheduleFrame(0);
    }

    /**
     * Enables or disables following of the locked shape, which is held offset density-independent
     * pixels below the view's centre.
     */
    public void markerLockingEnable(boolean enabled, double offset) {
        lockOffset = offset;
        markerLockingEnable(enabled);
    }

    /**
     * Returns the rotation of a shape in radians, counter-clockwise, or 0 for an unknown id.
     */
    public double markerGetRotation(long markerId) {
        Shape shape = shapeById(markerId);
        return shape == null ? 0 : shape.rotation;
    }

    // ---------------------------------------------------------------- geometry mapper

    /**
     * Sets the route line that markers are mapped onto, and forgets the last mapping.
     */
    public void createGeometryMapper(PolylineGeom polyline) {
        mapperPoints = polyline == null ? null : new ArrayList<>(polyline.getPoints());
        mapperLastVisitedIndex = -1;
        mapperDistanceFromBufferEnd = -1;
    }

    /**
     * Sets how many route points ahead of the last mapped one are searched (the buffer).
     */
    public void setGeometryMapperBufferSize(int size) {
        mapperBufferSize = Math.max(1, size);
    }

    /**
     * Sets how near to the route (metres) a point must be for a marker to stick to the route.
     */
    public void setGeometryMapperStickDistance(double distance) {
        mapperStickDistance = distance;
    }

    /**
     * Returns the index of the route point that starts the segment of the last mapping, or -1.
     */
    public int getMarkerLastVisitedIndexOfGeometryMapper() {
        return mapperLastVisitedIndex;
    }

    /**
     * Returns the distance in metres along the route from the last mapped point to the end of the
     * buffer it was searched in, or -1 before any mapping.
     */
    public double markerDistanceFromEndOfCurrentBufferOfGeometryMapper() {
        return mapperDistanceFromBufferEnd;
    }

    /**
     * Returns the point of the segment start-end nearest to point.
     */
    public LngLat mapPointOnline(LngLat start, LngLat end, LngLat point) {
        double cos = Math.cos(Math.toRadians(point.latitude));
        double ax = wrapDegrees(start.longitude - point.longitude) * cos, ay = start.latitude - point.latitude;
        double bx = wrapDegrees(end.longitude - point.longitude) * cos, by = end.latitude - point.latitude;
        double dx = bx - ax, dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
        return new LngLat(start.longitude + wrapDegrees(end.longitude - start.longitude) * t,
                start.latitude + (end.latitude - start.latitude) * t);
    }

    /**
     * Maps point onto the route between route indices startIndex and endIndex (searching at most
     * the buffer size of points, from the last mapped segment on unless backward moves are
     * allowed), records the mapping, and moves the shape: onto the route and turned along it when
     * it sticks and the point is within the stick distance, otherwise to point itself.
     *
     * @param duration seconds
     * @param ease     ordinal of an {@link EaseType}
     */
    public void markerSetPointEasedUsingGeometryMapper(long markerId, LngLat point, int startIndex, int endIndex,
                                                       float duration, int ease, boolean allowBackward, boolean stickToPath) {
        if (point == null) return;
        LngLat target = point;
        double heading = Double.NaN;
        List<LngLat> route = mapperPoints;
        if (route != null && !route.isEmpty()) {
            int last = route.size() - 1;
            int start = Math.max(0, Math.min(startIndex, last));
            int end = Math.max(start, Math.min(endIndex, last));
            int from = (!allowBackward && mapperLastVisitedIndex >= start && mapperLastVisitedIndex <= end)
                    ? mapperLastVisitedIndex : start;
            int to = (int) Math.min(end, (long) from + mapperBufferSize);
            int bestIndex = from;
            LngLat best = route.get(from);
            double bestDistance = distance(point, best);
            for (int i = from; i < to; i++) {
                LngLat candidate = mapPointOnline(route.get(i), route.get(i + 1), point);
                double d = distance(point, candidate);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = candidate;
                    bestIndex = i;
                }
            }
            double alongRoute = 0;
            if (bestIndex < to) {
                alongRoute = distance(best, route.get(bestIndex + 1));
                for (int i = bestIndex + 1; i < to; i++) alongRoute += distance(route.get(i), route.get(i + 1));
            }
            mapperLastVisitedIndex = bestIndex;
            mapperDistanceFromBufferEnd = alongRoute;
            if (stickToPath && bestDistance <= mapperStickDistance) {
                target = best;
                if (bestIndex < last) heading = bearing(route.get(bestIndex), route.get(bestIndex + 1));
            }
        }
        Shape shape = shapeById(markerId);
        if (shape != null) {
            shape.setPointEased(target, duration, easeOf(ease));
            if (!Double.isNaN(heading)) {
                // A heading clockwise from north turns the marker the other way.
                shape.setRotationEased(Math.toRadians(360 - heading), duration, ease);
            }
        }
    }

    // ---------------------------------------------------------------- for MapView, Shape and TouchInput

    /** The background colour set by the loaded scene, or a plain default. */
    int backgroundColor() {
        String value = sceneValues.get("scene.background.color");
        if (value != null) {
            try {
                return Color.parseColor(value.replace("'", "").replace("\"", "").trim());
            } catch (IllegalArgumentException e) {
                return DEFAULT_BACKGROUND;
            }
        }
        return DEFAULT_BACKGROUND;
    }

    List<MapData> layersSnapshot() {
        return new ArrayList<>(dataLayers.values());
    }

    List<Shape> shapesSnapshot() {
        return new ArrayList<>(shapes);
    }

    float density() {
        return density;
    }

    void shapeChanged() {
        scheduleFrame(0);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) scheduleFrame(0);
    }

    void dispose() {
        disposed = true;
        cameraAnimation = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** A touch went down: a running camera move stops. Returns whether it was a fling. */
    boolean touchStarted() {
        touching = true;
        CameraAnimation running = cameraAnimation;
        cameraAnimation = null;
        if (running != null && running.callback != null) running.callback.onCancel();
        return running != null && running.ease == null;
    }

    /** The last finger went up. */
    void touchEnded() {
        touching = false;
        scheduleFrame(0);
    }

    /** Moves the map so the point under start comes under end. */
    void pan(float startX, float startY, float endX, float endY) {
        double[] from = screenToMercator(startX, startY, camera);
        double[] to = screenToMercator(endX, endY, camera);
        if (from == null || to == null) return;
        moveCenterBy(camera, from[0] - to[0], from[1] - to[1]);
        gestureMoved();
    }

    /** Glides on after a fling, slowing down over 600 ms. */
    void fling(float x, float y, float velocityX, float velocityY) {
        double[] from = screenToMercator(x, y, camera);
        double[] to = screenToMercator(x + velocityX * 0.3f, y + velocityY * 0.3f, camera);
        if (from == null || to == null) return;
        CameraPosition target = getCameraPosition();
        moveCenterBy(target, from[0] - to[0], from[1] - to[1]);
        startCameraAnimation(target, 600, null, null);
    }

    /** Zooms by a scale factor about a screen point. */
    void scale(float x, float y, float factor) {
        if (factor <= 0) return;
        zoomAbout(camera, x, y, (float) (Math.log(factor) / Math.log(2)));
        gestureMoved();
    }

    /** Rotates by an angle about a screen point. */
    void rotate(float x, float y, float rotation) {
        double[] before = screenToMercator(x, y, camera);
        camera.rotation = normalizeRotation(camera.rotation + rotation);
        keepUnder(camera, x, y, before);
        gestureMoved();
    }

    /** Tilts by two fingers' vertical travel: up tilts more, a full view height is 90 degrees. */
    void shove(float distance) {
        float height = Math.max(1, mapView.getHeight());
        camera.tilt = Math.max(0f, Math.min(maxTilt, camera.tilt - distance / height * (float) (Math.PI / 2)));
        gestureMoved();
    }

    /** Double tap: zooms in one level about the point over 250 ms. */
    void zoomInAt(float x, float y) {
        CameraPosition target = getCameraPosition();
        zoomAbout(target, x, y, 1f);
        startCameraAnimation(target, 250, EaseType.CUBIC, null);
    }

    static EaseType easeOf(int ordinal) {
        EaseType[] types = EaseType.values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : EaseType.LINEAR;
    }

    /** Eased progress for linear progress t in 0..1; a null type slows down to the end. */
    static float ease(EaseType type, float t) {
        if (type == null) return 1f - (1f - t) * (1f - t) * (1f - t);
        switch (type) {
            case CUBIC:
                return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
            case SINE:
                return (float) (0.5 - Math.cos(Math.PI * t) / 2);
            default:
                return t;
        }
    }

    // ---------------------------------------------------------------- internals

    private void startCameraAnimation(CameraPosition position, int duration, EaseType ease, CameraAnimationCallback callback) {
        if (position == null || disposed) return;
        CameraAnimation animation = new CameraAnimation();
        animation.to.set(position);
        clamp(animation.to);
        animation.start = SystemClock.uptimeMillis();
        animation.duration = Math.max(0, duration);
        animation.ease = ease;
        animation.callback = callback;
        if (animation.duration == 0) {
            camera.set(animation.to);
        }
        animation.from.set(camera);
        CameraAnimation previous = cameraAnimation;
        cameraAnimation = animation;
        scheduleFrame(0);
        if (previous != null && previous.callback != null) previous.callback.onCancel();
    }

    private void scheduleFrame(long delay) {
        if (frameScheduled || paused || disposed) return;
        frameScheduled = true;
        handler.postDelayed(frame, delay);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            if (!disposed) renderFrame();
        }
    };

    private void renderFrame() {
        long now = SystemClock.uptimeMillis();
        boolean active = false;
        CameraAnimationCallback finished = null;
        CameraAnimation animation = cameraAnimation;
        if (animation != null) {
            float t = animation.duration <= 0 ? 1f : Math.min(1f, (now - animation.start) / (float) animation.duration);
            interpolate(animation.from, animation.to, ease(animation.ease, t), camera);
            if (t >= 1f) {
                camera.set(animation.to);
                cameraAnimation = null;
                finished = animation.callback;
            } else {
                active = true;
            }
        }
        for (Shape shape : shapesSnapshot()) {
            active |= shape.step(now);
        }
        followLockedMarker();
        reportCameraChange();
        mapView.invalidate();
        if (finished != null) finished.onFinish();
        if (active || cameraAnimation != null) {
            scheduleFrame(FRAME_MS);
        } else if (cameraChanging && !touching) {
            cameraChanging = false;
            mapRenderer.cameraChangeEnded(getCameraPosition());
        }
    }

    private void gestureMoved() {
        clamp(camera);
        reportCameraChange();
        mapView.invalidate();
    }

    /** Tells the camera listeners when the camera differs from what they were last told. */
    private void reportCameraChange() {
        if (camera.equals(reportedCamera)) return;
        reportedCamera.set(camera);
        if (!cameraChanging) {
            cameraChanging = true;
            mapRenderer.cameraChangeStarted(getCameraPosition());
        }
        mapRenderer.cameraChanged(getCameraPosition());
    }

    /** Keeps the locked shape at the offset below the view's centre, pointing up if asked. */
    private void followLockedMarker() {
        if (!lockingEnabled || lockedMarkerId < 0) return;
        Shape shape = shapeById(lockedMarkerId);
        if (shape == null || shape.point == null) return;
        if (lockRotation) camera.rotation = normalizeRotation(-shape.rotation);
        if (lockPosition) {
            double d = eyeDistance();
            double offset = Math.min(lockOffset * density, mapView.getHeight() / 2.0);
            double sin = Math.sin(camera.tilt), cos = Math.cos(camera.tilt);
            // Ground distance ahead of the centre (negative: behind) that shows offset pixels below it.
            double v = -offset * d / (d * cos + offset * sin);
            double worldSize = worldSize(camera.zoom);
            double u0 = v * Math.sin(camera.rotation), v0 = v * Math.cos(camera.rotation);
            camera.longitude = lngOf(mercX(shape.point.longitude) - u0 / worldSize);
            camera.latitude = latOf(mercY(shape.point.latitude) + v0 / worldSize);
        }
    }

    private Map<String, String> findFeature(float x, float y, boolean pointsOnly) {
        double radius = pickRadius * density;
        double bestDistance = Double.MAX_VALUE;
        Map<String, String> found = null;
        List<MapData> layers = layersSnapshot();
        // Later layers and later features are drawn on top, so they are searched first.
        for (int l = layers.size() - 1; l >= 0; l--) {
            List<MapData.Feature> features = layers.get(l).snapshot();
            for (int i = features.size() - 1; i >= 0; i--) {
                MapData.Feature feature = features.get(i);
                if (pointsOnly && feature.type != MapData.POINT) continue;
                double d = screenDistance(feature, x, y);
                if (d <= radius && d < bestDistance) {
                    bestDistance = d;
                    found = feature.properties;
                }
            }
        }
        return found == null ? null : new HashMap<>(found);
    }

    private double screenDistance(MapData.Feature feature, float x, float y) {
        double best = Double.MAX_VALUE;
        boolean inside = false;
        for (List<LngLat> part : feature.parts) {
            PointF previous = null;
            PointF first = null;
            for (LngLat p : part) {
                PointF s = lngLatToScreenPosition(p);
                if (s == null) {
                    previous = null;
                    continue;
                }
                if (first == null) first = s;
                if (feature.type == MapData.POINT || part.size() == 1) {
                    best = Math.min(best, Math.hypot(s.x - x, s.y - y));
                } else if (previous != null) {
                    best = Math.min(best, segmentDistance(x, y, previous, s));
                    if (feature.type == MapData.POLYGON && crosses(x, y, previous, s)) inside = !inside;
                }
                previous = s;
            }
            if (feature.type == MapData.POLYGON && previous != null && first != null && previous != first) {
                best = Math.min(best, segmentDistance(x, y, previous, first));
                if (crosses(x, y, previous, first)) inside = !inside;
            }
        }
        return inside ? 0 : best;
    }

    private Shape findShape(float x, float y) {
        double radius = pickRadius * density;
        List<Shape> list = shapesSnapshot();
        Shape found = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = list.size() - 1; i >= 0; i--) {
            Shape shape = list.get(i);
            if (!shape.interactive) continue;
            float[] box = shapeBox(shape);
            if (box == null) continue;
            double dx = Math.max(Math.max(box[0] - x, 0), x - box[2]);
            double dy = Math.max(Math.max(box[1] - y, 0), y - box[3]);
            double d = Math.hypot(dx, dy);
            if (d <= radius && d < bestDistance) {
                bestDistance = d;
                found = shape;
            }
        }
        return found;
    }

    /** The screen box (left, top, right, bottom) a shape is drawn in, or null when it has no place on screen. */
    float[] shapeBox(Shape shape) {
        if (shape.point == null) return null;
        PointF p = lngLatToScreenPosition(shape.point);
        if (p == null) return null;
        float w = shape.widthDp * density, h = shape.heightDp * density;
        float left = p.x - w / 2, top = p.y - h / 2;
        if ("top".equals(shape.anchor)) top = p.y - h;
        else if ("bottom".equals(shape.anchor)) top = p.y;
        else if ("left".equals(shape.anchor)) left = p.x - w;
        else if ("right".equals(shape.anchor)) left = p.x;
        return new float[]{left, top, left + w, top + h};
    }

    private Shape shapeById(long id) {
        for (Shape shape : shapes) {
            if (shape.getShapeId() == id) return shape;
        }
        return null;
    }

    private void post(Runnable runnable) {
        if (!disposed) handler.post(runnable);
    }

    // Projection. Map positions are Web Mercator coordinates from 0 to 1 (x east, y south); the
    // world is TILE_SIZE * 2^zoom density-independent pixels wide. The camera looks at its centre
    // from eyeDistance() pixels away, turned by its rotation and tilted back by its tilt.

    private double eyeDistance() {
        return Math.max(1, mapView.getHeight()) / 2.0 / Math.tan(FIELD_OF_VIEW / 2);
    }

    private double worldSize(float zoom) {
        return TILE_SIZE * density * Math.pow(2, zoom);
    }

    private double[] mercatorToScreen(double mx, double my, CameraPosition c) {
        double worldSize = worldSize(c.zoom);
        double dx = mx - mercX(c.longitude);
        dx -= Math.rint(dx);
        double u0 = dx * worldSize, v0 = -(my - mercY(c.latitude)) * worldSize;
        double cos = Math.cos(c.rotation), sin = Math.sin(c.rotation);
        double u = u0 * cos - v0 * sin, v = u0 * sin + v0 * cos;
        double d = eyeDistance();
        double depth = d + v * Math.sin(c.tilt);
        if (depth <= d * 1e-6) return null;
        return new double[]{mapView.getWidth() / 2.0 + d * u / depth,
                mapView.getHeight() / 2.0 - d * v * Math.cos(c.tilt) / depth};
    }

    private double[] screenToMercator(double x, double y, CameraPosition c) {
        double d = eyeDistance();
        double a = (x - mapView.getWidth() / 2.0) / d, b = (mapView.getHeight() / 2.0 - y) / d;
        double denominator = Math.cos(c.tilt) - b * Math.sin(c.tilt);
        if (denominator <= 1e-6) return null;
        double v = b * d / denominator;
        double u = a * (d + v * Math.sin(c.tilt));
        double cos = Math.cos(c.rotation), sin = Math.sin(c.rotation);
        double u0 = u * cos + v * sin, v0 = -u * sin + v * cos;
        double worldSize = worldSize(c.zoom);
        return new double[]{mercX(c.longitude) + u0 / worldSize, mercY(c.latitude) - v0 / worldSize};
    }

    private void moveCenterBy(CameraPosition c, double dx, double dy) {
        c.longitude = lngOf(mercX(c.longitude) + dx);
        c.latitude = latOf(mercY(c.latitude) + dy);
    }

    private void zoomAbout(CameraPosition c, float x, float y, float zoomChange) {
        double[] before = screenToMercator(x, y, c);
        c.zoom = Math.max(0f, Math.min(MAX_ZOOM, c.zoom + zoomChange));
        keepUnder(c, x, y, before);
    }

    /** Moves the centre so the map position before (Mercator) is under the screen point again. */
    private void keepUnder(CameraPosition c, float x, float y, double[] before) {
        if (before == null) return;
        double[] after = screenToMercator(x, y, c);
        if (after != null) moveCenterBy(c, before[0] - after[0], before[1] - after[1]);
    }

    private void interpolate(CameraPosition from, CameraPosition to, float e, CameraPosition out) {
        double fromX = mercX(from.longitude), dx = mercX(to.longitude) - fromX;
        dx -= Math.rint(dx);
        double fromY = mercY(from.latitude), toY = mercY(to.latitude);
        // A coordinate that does not move is kept as it is, not sent through the projection and
        // back, so a move that changes nothing reports no camera change.
        out.longitude = dx == 0 ? from.longitude : lngOf(fromX + dx * e);
        out.latitude = toY == fromY ? from.latitude : latOf(fromY + (toY - fromY) * e);
        out.zoom = from.zoom + (to.zoom - from.zoom) * e;
        out.tilt = from.tilt + (to.tilt - from.tilt) * e;
        double dr = Math.IEEEremainder(to.rotation - from.rotation, 2 * Math.PI);
        out.rotation = normalizeRotation((float) (from.rotation + dr * e));
    }

    private void clamp(CameraPosition c) {
        c.longitude = wrapDegrees(c.longitude);
        c.latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, c.latitude));
        c.zoom = Math.max(0f, Math.min(MAX_ZOOM, c.zoom));
        c.tilt = Math.max(0f, Math.min(maxTilt, c.tilt));
        c.rotation = normalizeRotation(c.rotation);
    }

    /** Rotation in [0, 2 pi), never -0, so equal turns compare equal. */
    private static float normalizeRotation(double rotation) {
        double r = rotation % (2 * Math.PI);
        if (r < 0) r += 2 * Math.PI;
        float f = (float) r;
        return f >= (float) (2 * Math.PI) ? 0f : f + 0f;
    }

    private static double wrapDegrees(double degrees) {
        return degrees - 360.0 * Math.floor((degrees + 180.0) / 360.0);
    }

    private static double mercX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double lngOf(double x) {
        return (x - Math.floor(x)) * 360.0 - 180.0;
    }

    private static double latOf(double y) {
        double clamped = Math.max(0, Math.min(1, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }

    private static double segmentDistance(float x, float y, PointF a, PointF b) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
        return Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    /** Whether a ray from (x, y) to the right crosses the edge a-b (even-odd fill rule). */
    private static boolean crosses(float x, float y, PointF a, PointF b) {
        if ((a.y > y) == (b.y > y)) return false;
        return x < a.x + (y - a.y) * (b.x - a.x) / (b.y - a.y);
    }

    private static double distance(LngLat a, LngLat b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(wrapDegrees(b.longitude - a.longitude));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b, degrees clockwise from north. */
    private static double bearing(LngLat a, LngLat b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(wrapDegrees(b.longitude - a.longitude));
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
