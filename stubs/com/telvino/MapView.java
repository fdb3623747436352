// Stand-in for the map engine's MapView (a native OpenGL renderer that cannot run here): a plain
// FrameLayout that hands out its MapController, draws a plain background with the layers and shapes
// it holds as plain shapes, and passes touches to the controller's gestures.
package com.telvino;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.telvino.networking.DefaultHttpHandler;

import java.util.List;

/**
 * The map view. Lines and polygons take the colour of their "color" property, points are dots and
 * shapes are their bitmap (or a dot) in the size and anchor of their style.
 */
public class MapView extends FrameLayout {

    /** Receives the controller once the map is ready. */
    public interface MapReadyCallback {
        void onMapReady(MapController mapController);
    }

    private static final int DEFAULT_FEATURE_COLOR = 0xFF607D8B;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private MapController mapController;
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Makes the map's controller (once), gives it the HTTP handler, and hands it to the callback on
     * the main looper.
     */
    public void getMapAsync(final MapReadyCallback callback, DefaultHttpHandler httpHandler) {
        if (destroyed) return;
        if (mapController == null) {
            mapController = new MapController(this);
        }
        mapController.setHttpHandler(httpHandler);
        final MapController controller = mapController;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && callback != null) callback.onMapReady(controller);
            }
        });
    }

    /** Resumes the map's animations. */
    public void onResume() {
        if (mapController != null) mapController.setPaused(false);
        invalidate();
    }

    /** Pauses the map's animations; they catch up on resume. */
    public void onPause() {
        if (mapController != null) mapController.setPaused(true);
    }

    /** Stops the map for good: no more frames, picks or callbacks. */
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (mapController != null) mapController.dispose();
    }

    /** Nothing to free: the stand-in keeps no tile or texture caches. */
    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapController == null || destroyed) return super.onTouchEvent(event);
        return mapController.touchInput.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MapController controller = mapController;
        if (controller == null) {
            canvas.drawColor(MapController.DEFAULT_BACKGROUND);
            return;
        }
        canvas.drawColor(controller.backgroundColor());
        float density = controller.density();
        for (MapData layer : controller.layersSnapshot()) {
            for (MapData.Feature feature : layer.snapshot()) {
                drawFeature(canvas, controller, feature, density);
            }
        }
        for (Shape shape : controller.shapesSnapshot()) {
            drawShape(canvas, controller, shape, density);
        }
    }

    private void drawFeature(Canvas canvas, MapController controller, MapData.Feature feature, float density) {
        int color = parseColor(feature.properties.get("color"), DEFAULT_FEATURE_COLOR);
        if (feature.type == MapData.POINT) {
            PointF p = controller.lngLatToScreenPosition(feature.parts.get(0).get(0));
            if (p == null) return;
            fillPaint.setColor(color);
            canvas.drawCircle(p.x, p.y, 5 * density, fillPaint);
            return;
        }
        Path path = new Path();
        for (List<LngLat> part : feature.parts) {
            boolean started = false;
            for (LngLat lngLat : part) {
                PointF p = controller.lngLatToScreenPosition(lngLat);
                if (p == null) {
                    started = false;
                    continue;
                }
                if (started) {
                    path.lineTo(p.x, p.y);
                } else {
                    path.moveTo(p.x, p.y);
                    started = true;
                }
            }
            if (feature.type == MapData.POLYGON) path.close();
        }
        if (feature.type == MapData.POLYGON) {
            path.setFillType(Path.FillType.EVEN_ODD);
            fillPaint.setColor((color & 0x00FFFFFF) | 0x55000000);
            canvas.drawPath(path, fillPaint);
            linePaint.setStrokeWidth(1.5f * density);
        } else {
            linePaint.setStrokeWidth(5 * density);
        }
        linePaint.setColor(color);
        canvas.drawPath(path, linePaint);
    }

    private void drawShape(Canvas canvas, MapController controller, Shape shape, float density) {
        float[] box = controller.shapeBox(shape);
        if (box == null) return;
        float width = box[2] - box[0];
        float height = box[3] - box[1];
        PointF p = controller.lngLatToScreenPosition(shape.point);
        // A flat shape lies on the map and turns with it; others face the viewer. Canvas degrees
        // are clockwise, rotations counter-clockwise.
        float degrees = (float) -Math.toDegrees(shape.rotation + (shape.flat ? controller.getRotation() : 0));
        canvas.save();
        canvas.rotate(degrees, p.x, p.y);
        if (shape.bitmap != null && !shape.bitmap.isRecycled()) {
            RectF dst = width > 0 && height > 0
                    ? new RectF(box[0], box[1], box[2], box[3])
                    : new RectF(p.x - shape.bitmap.getWidth() / 2f, p.y - shape.bitmap.getHeight() / 2f,
                    p.x + shape.bitmap.getWidth() / 2f, p.y + shape.bitmap.getHeight() / 2f);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, shape.bitmap.getWidth(), shape.bitmap.getHeight()), dst, Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(shape.bitmap, matrix, bitmapPaint);
        } else {
            float radius = Math.max(Math.min(width, height) / 2f, 6 * density);
            fillPaint.setColor(shape.color);
            canvas.drawCircle((box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f, radius, fillPaint);
        }
        canvas.restore();
    }

    private static int parseColor(String value, int fallback) {
        if (value == null) return fallback;
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
