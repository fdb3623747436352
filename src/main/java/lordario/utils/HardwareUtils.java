package lordario.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Checks on the device's location hardware.
 */
public class HardwareUtils {
	private static final String TAG = HardwareUtils.class.getSimpleName();

	/**
	 * True when the device has a GPS provider at all, whether or not it is switched on.
	 */
	public static boolean isDeviceHasGpsProvider(Context context) {
		LocationManager locationManager = getLocationManager(context);
		return locationManager != null && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True when the GPS provider is switched on in the location settings. A device without one
	 * gives false.
	 */
	public static boolean isGPSProviderEnabled(Context context) {
		LocationManager locationManager = getLocationManager(context);
		if (locationManager == null)
			return false;

		try {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			CommonUtilities.log_e(TAG, "::isGPSProviderEnabled: " + e.toString());
			return false;
		}
	}

	private static LocationManager getLocationManager(Context context) {
		if (context == null) {
			CommonUtilities.log_e(TAG, "::getLocationManager: Invalid arguments");
			return null;
		}
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
