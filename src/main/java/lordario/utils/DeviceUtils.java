package lordario.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Screen height and orientation, and the device's Android id.
 */
public class DeviceUtils {

	private final Context mContext;

	public DeviceUtils(Context context) {
		mContext = context;
	}

	/**
	 * The ANDROID_ID of the device, which stays the same for this app and user until a factory
	 * reset. It can be null where the system has none.
	 */
	@SuppressLint("HardwareIds")
	public String getDeviceAndroidID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * True when the current configuration is portrait; false for landscape and for an undefined
	 * orientation.
	 */
	public static boolean isInPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Height in pixels of the display area in the current orientation, as the display metrics of
	 * the resources report it.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Height of the status bar in pixels as the system declares it, or 0 where it declares none.
	 */
	@SuppressLint({"InternalInsetResource", "DiscouragedApi"})
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
