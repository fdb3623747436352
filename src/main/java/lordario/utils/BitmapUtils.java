package lordario.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Bitmaps drawn in code, such as the text image shown for a user without a photo.
 */
public class BitmapUtils {

	/**
	 * Side of the square text image in pixels. The caller scales it to its view.
	 */
	private static final int TEXT_BITMAP_SIZE = 200;

	/**
	 * Background colours picked by the text, so the same text always gets the same colour.
	 */
	private static final int[] TEXT_BITMAP_COLORS = {
			Color.parseColor("#EF5350"), Color.parseColor("#AB47BC"), Color.parseColor("#5C6BC0"),
			Color.parseColor("#29B6F6"), Color.parseColor("#26A69A"), Color.parseColor("#9CCC65"),
			Color.parseColor("#FFA726"), Color.parseColor("#8D6E63"), Color.parseColor("#78909C")
	};

	/**
	 * A square bitmap filled with a colour chosen by the text, with the text in white bold letters
	 * centred on it. A null text gives the coloured square alone.
	 */
	public static Bitmap getTextDrawableBitmap(String text) {
		String drawText = text == null ? "" : text;

		Bitmap bitmap = Bitmap.createBitmap(TEXT_BITMAP_SIZE, TEXT_BITMAP_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int colorIndex = (drawText.hashCode() & Integer.MAX_VALUE) % TEXT_BITMAP_COLORS.length;
		canvas.drawColor(TEXT_BITMAP_COLORS[colorIndex]);

		if (drawText.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			// Two letters fill about 40% of the side.
			paint.setTextSize(TEXT_BITMAP_SIZE * 0.4f);

			// The text is centred on its measured bounds, so letters without descenders sit in the
			// middle too.
			Rect bounds = new Rect();
			paint.getTextBounds(drawText, 0, drawText.length(), bounds);
			float y = TEXT_BITMAP_SIZE / 2f - bounds.exactCenterY();
			canvas.drawText(drawText, TEXT_BITMAP_SIZE / 2f, y, paint);
		}
		return bitmap;
	}
}
