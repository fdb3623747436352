/*
 * Shows the compass image turned to a given angle: setDirection stores the angle and requests a
 * redraw, and onDraw rotates the canvas by that many degrees about the view's centre before the
 * image is drawn.
 */
package lordario.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.miratix.tplmaps.R;

public class ImageViewCompass extends AppCompatImageView {

    private int direction = 0;

    public ImageViewCompass(Context context, AttributeSet attrs) {
        // AttributeSet is needed to inflate from xml (!)
        super(context, attrs);
        this.init();
    }

    public ImageViewCompass(Context context) {
        super(context);
        this.init();
    }

    private void init () {
        this.setImageResource(R.drawable.map_compass);
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int canvasHeight = this.getHeight();
        final int canvasWidth = this.getWidth();
        // The pivot uses integer halves, so a 101 by 80 view turns about (50, 40); rotating before
        // super.onDraw makes the inherited drawing land already turned.
        canvas.rotate(this.direction, canvasWidth / 2, canvasHeight / 2);
        super.onDraw(canvas);
    }

    public void setDirection(int newDirection) {
        this.direction = newDirection;
        this.invalidate(); // redraw
    }
}
