package lordario.utils;

import android.content.Context;

import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;

/**
 * The id that identifies this device to the server in the live location and account requests
 * ("udid").
 */
public class DeviceInfo {

	/**
	 * The device UUID, the same value that the device registration and the guest user id use, so
	 * the server sees one device under one id. Never null: a missing id gives "".
	 */
	public static String getDeviceId(Context context) {
		String deviceId = lordario.libPackages.deviceInfo.DeviceInfo.getInstance(context)
				.getDeviceInfo(DeviceInfoParams.DEVICE_UUID);
		return StringUtils.isValidString(deviceId) ? deviceId : "";
	}
}
