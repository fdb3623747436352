package lordario.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the runtime permissions the app uses. The results arrive in the activity's
 * onRequestPermissionsResult under the request codes below.
 */
public class PermissionUtils {
	private static final String TAG = PermissionUtils.class.getSimpleName();

	/**
	 * Request codes that the activities' onRequestPermissionsResult switch on: 9 for location, 11
	 * for storage.
	 */
	private static final int REQUEST_CODE_LOCATION = 9;
	private static final int REQUEST_CODE_STORAGE = 11;
	private static final int REQUEST_CODE_RECORD_AUDIO = 12;

	/**
	 * True when either coarse or fine location is granted, since either lets the app follow the
	 * user.
	 */
	public static boolean isLocationPermissionGranted(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
				|| isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Asks for coarse and fine location, coarse first, under request code 9.
	 */
	public static void requestLocationPermission(Activity activity) {
		request(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
	}

	/**
	 * True when the app may write its files to external storage. From Android 11 the app's own
	 * folders there need no permission and the old one can no longer be granted, so the answer is
	 * always true.
	 */
	public static boolean isStoragePermissionGranted(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			return true;
		return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Asks for writing and reading external storage, writing first, under request code 11.
	 */
	public static void requestStoragePermission(Activity activity) {
		request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
	}

	/**
	 * True when the microphone may be recorded, for voice reviews and voice search.
	 */
	public static boolean isRecordPermissionGranted(Context context) {
		return isGranted(context, Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Asks for the microphone under request code 12.
	 */
	public static void requestRecordPermission(Activity activity) {
		request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
	}

	private static boolean isGranted(Context context, String permission) {
		if (context == null) {
			CommonUtilities.log_e(TAG, "::isGranted: Invalid arguments");
			return false;
		}
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static void request(Activity activity, String[] permissions, int requestCode) {
		if (activity == null || activity.isFinishing()) {
			CommonUtilities.log_e(TAG, "::request: no activity to ask from");
			return;
		}
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
