package com.telvino;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * This class is a compass widget for the map.
 */
public class Compass extends AppCompatImageView {
    private float orientation = 0;

    public Compass(Context context) {
        super(context);
        init();
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Layout the compass by setting which image it uses and the scaleType
     */
    private void init() {
        setImageResource(R.drawable.maps_mini_compass);
        // CENTER_INSIDE shrinks the image to fit the view if needed but never enlarges it.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Draw the widget in the orientation that was recorded by {@link Compass#setOrientation(float)}
     *
     * @param canvas the canvas to draw on
     */
    @Override
    public void onDraw(Canvas canvas) {
        int h = getHeight();
        int w = getWidth();
        // The canvas is rotated about the view centre before super.onDraw, so the image is drawn
        // turned by orientation degrees. The pivot uses integer division, so a width of 45 pivots
        // at 22.
        canvas.rotate(orientation, w / 2, h / 2);
        super.onDraw(canvas);
    }

    /**
     * Set the orientation of the compass widget.
     *
     * @param orientation Orientation of the compass in degrees
     */
    public void setOrientation(float orientation) {
        this.orientation = orientation;
        // Schedules a redraw so the new angle takes effect.
        invalidate();
    }
}
