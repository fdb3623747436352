// Stand-in for the map engine's TouchInput (a native OpenGL renderer that cannot run here): turns
// the MapView's touches into tap, long-press, pan, fling, scale, rotate and shove gestures, tells
// the app's responders, and moves the camera unless a responder consumed it.
package com.telvino;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Gesture handling of one map. A responder method that returns true consumes its gesture, so the
 * map does not move for it.
 */
public class TouchInput {

    public interface TapResponder {
        boolean onSingleTapUp(float x, float y);

        boolean onSingleTapConfirmed(float x, float y);
    }

    public interface LongPressResponder {
        void onLongPress(float x, float y);
    }

    public interface PanResponder {
        boolean onPanBegin();

        boolean onPan(float startX, float startY, float endX, float endY);

        boolean onPanEnd();

        boolean onFling(float posX, float posY, float velocityX, float velocityY);

        boolean onCancelFling();
    }

    public interface ScaleResponder {
        boolean onScaleBegin();

        boolean onScale(float x, float y, float scale, float velocity);

        boolean onScaleEnd();
    }

    public interface RotateResponder {
        boolean onRotateBegin();

        /**
         * @param rotation change of angle in radians, counter-clockwise
         */
        boolean onRotate(float x, float y, float rotation);

        boolean onRotateEnd();
    }

    public interface ShoveResponder {
        boolean onShoveBegin();

        /**
         * @param distance vertical travel of the two fingers in pixels, downwards positive
         */
        boolean onShove(float distance);

        boolean onShoveEnd();
    }

    /** Smallest change of the two-finger angle (radians) taken as a rotation. */
    private static final float MIN_ROTATION = 0.005f;

    TapResponder tapResponder;
    LongPressResponder longPressResponder;
    PanResponder panResponder;
    ScaleResponder scaleResponder;
    RotateResponder rotateResponder;
    ShoveResponder shoveResponder;

    private final MapController controller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private boolean multiTouch;
    private boolean panning;
    private boolean rotating;
    private boolean shoving;
    private float lastAngle;
    private float lastX0, lastY0, lastX1, lastY1;
    private long lastScaleTime;

    TouchInput(Context context, MapController controller) {
        this.controller = controller;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapResponder != null) tapResponder.onSingleTapUp(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapResponder != null) tapResponder.onSingleTapConfirmed(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                TouchInput.this.controller.zoomInAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!multiTouch && !panning && longPressResponder != null) {
                    longPressResponder.onLongPress(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (multiTouch || e2.getPointerCount() > 1) return false;
                if (!panning) {
                    panning = true;
                    if (panResponder != null) panResponder.onPanBegin();
                }
                float endX = e2.getX();
                float endY = e2.getY();
                float startX = endX + distanceX;
                float startY = endY + distanceY;
                if (panResponder == null || !panResponder.onPan(startX, startY, endX, endY)) {
                    TouchInput.this.controller.pan(startX, startY, endX, endY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (multiTouch) return false;
                endPan();
                if (panResponder == null || !panResponder.onFling(e2.getX(), e2.getY(), velocityX, velocityY)) {
                    TouchInput.this.controller.fling(e2.getX(), e2.getY(), velocityX, velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                endPan();
                lastScaleTime = SystemClock.uptimeMillis();
                if (scaleResponder != null) scaleResponder.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                long now = SystemClock.uptimeMillis();
                float factor = detector.getScaleFactor();
                float seconds = Math.max(1, now - lastScaleTime) / 1000f;
                lastScaleTime = now;
                float velocity = (factor - 1f) / seconds;
                if (scaleResponder == null || !scaleResponder.onScale(detector.getFocusX(), detector.getFocusY(), factor, velocity)) {
                    TouchInput.this.controller.scale(detector.getFocusX(), detector.getFocusY(), factor);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleResponder != null) scaleResponder.onScaleEnd();
            }
        });
    }

    /** Handles one touch event of the MapView. */
    boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
            if (controller.touchStarted() && panResponder != null) {
                panResponder.onCancelFling();
            }
        }
        scaleDetector.onTouchEvent(event);
        handleTwoFingers(event, action);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endPan();
            endRotate();
            endShove();
            multiTouch = false;
            controller.touchEnded();
        }
        return true;
    }

    /** Rotation (the angle between two fingers changes) and shove (two fingers move up or down together). */
    private void handleTwoFingers(MotionEvent e, int action) {
        if (action == MotionEvent.ACTION_POINTER_UP) {
            endRotate();
            endShove();
            return;
        }
        if (e.getPointerCount() < 2) return;
        float x0 = e.getX(0), y0 = e.getY(0), x1 = e.getX(1), y1 = e.getY(1);
        float angle = (float) Math.atan2(y1 - y0, x1 - x0);
        if (action == MotionEvent.ACTION_POINTER_DOWN || !multiTouch) {
            multiTouch = true;
            endPan();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx0 = x0 - lastX0, dy0 = y0 - lastY0, dx1 = x1 - lastX1, dy1 = y1 - lastY1;
            float dAngle = (float) Math.IEEEremainder(angle - lastAngle, 2 * Math.PI);
            boolean together = dy0 * dy1 > 0 && Math.abs(dy0) > Math.abs(dx0) && Math.abs(dy1) > Math.abs(dx1);
            if (!rotating && together && Math.abs(dAngle) < 0.05f) {
                if (!shoving) {
                    shoving = true;
                    if (shoveResponder != null) shoveResponder.onShoveBegin();
                }
                float distance = (dy0 + dy1) / 2f;
                if (shoveResponder == null || !shoveResponder.onShove(distance)) {
                    controller.shove(distance);
                }
            } else if (!shoving && Math.abs(dAngle) >= MIN_ROTATION) {
                if (!rotating) {
                    rotating = true;
                    if (rotateResponder != null) rotateResponder.onRotateBegin();
                }
                // Screen y points down, so a clockwise turn of the fingers is a negative angle.
                float rotation = -dAngle;
                float fx = (x0 + x1) / 2f, fy = (y0 + y1) / 2f;
                if (rotateResponder == null || !rotateResponder.onRotate(fx, fy, rotation)) {
                    controller.rotate(fx, fy, rotation);
                }
            } else {
                return;
            }
        }
        lastAngle = angle;
        lastX0 = x0;
        lastY0 = y0;
        lastX1 = x1;
        lastY1 = y1;
    }

    private void endPan() {
        if (panning) {
            panning = false;
            if (panResponder != null) panResponder.onPanEnd();
        }
    }

    private void endRotate() {
        if (rotating) {
            rotating = false;
            if (rotateResponder != null) rotateResponder.onRotateEnd();
        }
    }

    private void endShove() {
        if (shoving) {
            shoving = false;
            if (shoveResponder != null) shoveResponder.onShoveEnd();
        }
    }
}
