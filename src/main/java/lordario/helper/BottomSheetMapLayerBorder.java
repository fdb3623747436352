/*
 * Draws a bitmap and then strokes a 10-pixel rectangle around its bounds, shaded by a vertical
 * gradient running from blue through green to red.
 */
package lordario.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class BottomSheetMapLayerBorder extends BitmapDrawable {
    // Constants
    private static final int BORDER_WIDTH = 10;
    private final int[] GRADIENT_COLORS = {Color.BLUE, Color.GREEN, Color.RED};

    // Paint objects
    public Paint borderPaint;

    public BottomSheetMapLayerBorder(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(BORDER_WIDTH);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Create a gradient for border
        LinearGradient gradient = new LinearGradient(0, 0, 0, getBounds().bottom, GRADIENT_COLORS, null, Shader.TileMode.CLAMP);
        // A null positions array spaces the three colors evenly, and CLAMP repeats the end colors
        // beyond the gradient's end point.
        borderPaint.setShader(gradient);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn first so the border sits on top. A STROKE paint centers the line on
        // the edge of the bounds.
        super.draw(canvas);
        // Draw border
        canvas.drawRect(getBounds(), borderPaint);
    }
}
