package lordario.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversion between screen pixels and density-independent pixels.
 */
public class PixelUtil {

	/**
	 * The size in dp of a length in pixels. On a 480 dpi (xxhdpi) screen 150 px gives 50 dp; on a
	 * 160 dpi screen the value is unchanged.
	 */
	public static float convertPixelsToDp(Context context, float px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
}
