package lordario.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures views into bitmaps and stores them as JPEG files for sharing.
 */
public class ScreenshotUtils {
	private static final String TAG = ScreenshotUtils.class.getSimpleName();

	private static final int JPEG_QUALITY = 90;

	/**
	 * The view as it shows now, drawn into a new bitmap of its size with its background. Returns
	 * null for a view that has not been laid out yet or is too large to hold in memory.
	 */
	public static Bitmap getScreenShot(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			CommonUtilities.log_e(TAG, "::getScreenShot: the view has no size");
			return null;
		}

		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A JPEG has no transparency, so a view without a background is drawn on white.
			Drawable background = view.getBackground();
			if (background == null)
				canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			CommonUtilities.log_e(TAG, "::getScreenShot: " + e.toString());
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG named fileName in the directory, replacing a file of that name,
	 * and returns the file. Returns null when the file cannot be written.
	 */
	public static File store(Bitmap bitmap, String fileName, File directory) {
		if (bitmap == null || !StringUtils.isValidString(fileName) || directory == null) {
			CommonUtilities.log_e(TAG, "::store: Invalid arguments");
			return null;
		}

		if (!directory.exists() && !directory.mkdirs()) {
			CommonUtilities.log_e(TAG, "::store: cannot create " + directory.getAbsolutePath());
			return null;
		}

		File file = new File(directory, fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
			return file;
		} catch (IOException e) {
			CommonUtilities.log_e(TAG, "::store: " + e.toString());
			return null;
		}
	}

	/**
	 * The folder where screenshots are kept: Files/Screenshots in the app's external files
	 * folder, which the app's FileProvider shares. It is created when missing.
	 */
	public static File getMainDirectory(Context context) {
		return FileUtils.getSceenshotsDirectory(context);
	}
}
