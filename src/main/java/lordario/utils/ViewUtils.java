package lordario.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whole-screen helpers for activities.
 */
public class ViewUtils {
	private static final String TAG = ViewUtils.class.getSimpleName();

	/**
	 * Saves what the activity shows now as "Screenshot_<yyyyMMdd_HHmmss>.jpg" in the screenshot
	 * folder and returns the file. Returns null when the screen cannot be captured or saved.
	 */
	public static File captureScreenshot(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			CommonUtilities.log_e(TAG, "::captureScreenshot: Invalid arguments");
			return null;
		}

		Bitmap bitmap = ScreenshotUtils.getScreenShot(activity.getWindow().getDecorView().getRootView());
		if (bitmap == null)
			return null;

		String fileName = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		File file = ScreenshotUtils.store(bitmap, fileName, ScreenshotUtils.getMainDirectory(activity));
		bitmap.recycle();
		return file;
	}
}
