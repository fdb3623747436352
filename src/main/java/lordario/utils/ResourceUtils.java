package lordario.utils;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Reads resources in a way that works on every supported Android version.
 */
public class ResourceUtils {

	/**
	 * The colour as an ARGB int, resolved against the context's theme where the platform allows.
	 */
	public static int getColor(Context context, @ColorRes int colorResId) {
		return ContextCompat.getColor(context, colorResId);
	}
}
