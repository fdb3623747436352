// Stand-in for the map engine's Shape (a native OpenGL renderer that cannot run here): a marker
// placed on the map by MapController.addShape(), held in memory and moved or turned at once or
// eased over time.
package com.telvino;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A marker: a point, a rotation (radians, counter-clockwise), a style and an optional bitmap. From
 * the style string it reads size (in px of the style, i.e. density-independent), anchor, colour,
 * whether it lies flat on the map and whether it is interactive (only interactive shapes can be
 * picked).
 */
public class Shape {

    private static final Pattern SIZE_PAIR = Pattern.compile("size:\\s*\\[\\s*([0-9.]+)\\s*px\\s*,\\s*([0-9.]+)\\s*px\\s*\\]");
    private static final Pattern SIZE_ONE = Pattern.compile("size:\\s*([0-9.]+)\\s*px");
    private static final Pattern ANCHOR = Pattern.compile("anchor:\\s*([a-z-]+)");
    private static final Pattern INTERACTIVE = Pattern.compile("interactive:\\s*true");
    private static final Pattern FLAT = Pattern.compile("flat:\\s*true");
    private static final Pattern COLOR = Pattern.compile("color:\\s*'([^']+)'");
    static final int DEFAULT_COLOR = 0xFF2196F3;

    private final MapController controller;
    private final long shapeId;

    private String styling = "";
    float widthDp;
    float heightDp;
    String anchor = "center";
    boolean interactive;
    boolean flat;
    int color = DEFAULT_COLOR;
    Bitmap bitmap;

    /** Where the shape is now, null until a point is set. */
    LngLat point;
    /** Rotation now, in radians counter-clockwise. */
    double rotation;

    private LngLat pointFrom;
    private LngLat pointTo;
    private long pointStart;
    private long pointDuration;
    private MapController.EaseType pointEase;

    private boolean rotating;
    private double rotationFrom;
    private double rotationTo;
    private long rotationStart;
    private long rotationDuration;
    private MapController.EaseType rotationEase;

    Shape(MapController controller, long shapeId) {
        this.controller = controller;
        this.shapeId = shapeId;
    }

    /**
     * Returns the id that picks, locks and the geometry mapper know this shape by.
     */
    public long getShapeId() {
        return shapeId;
    }

    /**
     * Sets the style, e.g. "{ style: 'x', size: [40px, 20px], anchor: top, interactive: true }".
     */
    public void setStylingFromString(String styling) {
        this.styling = styling == null ? "" : styling;
        applyStyling();
        controller.requestRender();
    }

    /**
     * Moves the shape to point at once.
     */
    public void setPoint(LngLat point) {
        movePoint(point, 0, MapController.EaseType.LINEAR);
    }

    /**
     * Moves the shape to point over duration seconds.
     */
    public void setPointEased(LngLat point, float duration, MapController.EaseType ease) {
        movePoint(point, Math.round(duration * 1000f), ease);
    }

    /**
     * Moves the shape to point over duration milliseconds.
     */
    public void setPointEased(LngLat point, int duration, MapController.EaseType ease) {
        movePoint(point, duration, ease);
    }

    /**
     * Sets the image drawn for the shape, scaled to the style's size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        controller.requestRender();
    }

    /**
     * Turns the shape to rotation (radians, counter-clockwise) over duration seconds, the short way
     * round.
     *
     * @param ease ordinal of a {@link MapController.EaseType}
     */
    public void setRotationEased(double rotation, float duration, int ease) {
        long ms = Math.round(duration * 1000f);
        if (ms <= 0) {
            rotating = false;
            this.rotation = rotation;
        } else {
            rotating = true;
            rotationFrom = this.rotation;
            rotationTo = rotation;
            rotationStart = SystemClock.uptimeMillis();
            rotationDuration = ms;
            rotationEase = MapController.easeOf(ease);
        }
        controller.shapeChanged();
    }

    /** Parses size, anchor, colour and interactivity out of the style string. */
    void applyStyling() {
        Matcher m = SIZE_PAIR.matcher(styling);
        if (m.find()) {
            widthDp = Float.parseFloat(m.group(1));
            heightDp = Float.parseFloat(m.group(2));
        } else {
            m = SIZE_ONE.matcher(styling);
            widthDp = heightDp = m.find() ? Float.parseFloat(m.group(1)) : 0f;
        }
        m = ANCHOR.matcher(styling);
        anchor = m.find() ? m.group(1) : "center";
        interactive = INTERACTIVE.matcher(styling).find();
        flat = FLAT.matcher(styling).find();
        color = DEFAULT_COLOR;
        m = COLOR.matcher(styling);
        if (m.find()) {
            try {
                color = Color.parseColor(m.group(1).trim());
            } catch (IllegalArgumentException e) {
                color = DEFAULT_COLOR;
            }
        }
    }

    /**
     * Advances the point and rotation animations to time now.
     *
     * @return true while an animation is still running
     */
    boolean step(long now) {
        boolean active = false;
        if (pointTo != null) {
            float t = Math.min(1f, (now - pointStart) / (float) pointDuration);
            float e = MapController.ease(pointEase, t);
            double dLng = pointTo.longitude - pointFrom.longitude;
            if (dLng > 180) dLng -= 360;
            if (dLng < -180) dLng += 360;
            point = new LngLat(pointFrom.longitude + dLng * e,
                    pointFrom.latitude + (pointTo.latitude - pointFrom.latitude) * e);
            if (t >= 1f) {
                point = pointTo;
                pointTo = null;
            } else {
                active = true;
            }
        }
        if (rotating) {
            float t = Math.min(1f, (now - rotationStart) / (float) rotationDuration);
            double d = Math.IEEEremainder(rotationTo - rotationFrom, 2 * Math.PI);
            rotation = rotationFrom + d * MapController.ease(rotationEase, t);
            if (t >= 1f) {
                rotation = rotationTo;
                rotating = false;
            } else {
                active = true;
            }
        }
        return active;
    }

    private void movePoint(LngLat target, long ms, MapController.EaseType ease) {
        if (target == null) return;
        LngLat to = new LngLat(target.longitude, target.latitude);
        if (point == null || ms <= 0) {
            pointTo = null;
            point = to;
        } else {
            pointFrom = point;
            pointTo = to;
            pointStart = SystemClock.uptimeMillis();
            pointDuration = ms;
            pointEase = ease;
        }
        controller.shapeChanged();
    }
}
