package lordario.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks on the app's own services.
 */
public class ServiceUtils {
	private static final String TAG = ServiceUtils.class.getSimpleName();

	/**
	 * True when a service of this app with the fully qualified class name is running. The system
	 * reports only the app's own services, which is what the check needs.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		if (context == null || !StringUtils.isValidString(serviceClassName)) {
			CommonUtilities.log_e(TAG, "::isServiceRunning: Invalid arguments");
			return false;
		}

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null)
			return false;

		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;

		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service != null && serviceClassName.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
