package lordario.libPackages.deviceInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.utils.CommonUtilities;

/**
 * Reads device attributes by DeviceInfoParams key. Values are text; one that the device does not
 * reveal (IMEI, serial number, MAC address on current Android releases) comes back as "".
 */
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    private static final String PREFS_NAME = "device_info";
    private static final String PREF_KEY_DEVICE_UUID = "device_uuid";
    /**
     * ANDROID_ID that a batch of old devices shares, so it cannot tell devices apart.
     */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static DeviceInfo mInstance;
    private final Context mContext;

    private DeviceInfo(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceInfo(context);
        }
        return mInstance;
    }

    /**
     * @return the value for one key, never null
     */
    public String getDeviceInfo(DeviceInfoParams param) {
        String value = null;
        try {
            switch (param) {
                case DEVICE_UUID:
                    value = getDeviceUUID();
                    break;
                case DEVICE_SDK_VERSION:
                case DEVICE_OS_VERSION_CODE:
                    // API level, e.g. "28".
                    value = String.valueOf(Build.VERSION.SDK_INT);
                    break;
                case DEVICE_OS_VERSION_NAME:
                    // Release name, e.g. "9".
                    value = Build.VERSION.RELEASE;
                    break;
                case DEVICE_MANUFACTURE:
                    value = Build.MANUFACTURER;
                    break;
                case DEVICE_MODEL_NAME:
                    value = Build.MODEL;
                    break;
                case DEVICE_BUILD_NUMBER:
                    value = Build.DISPLAY;
                    break;
                case DEVICE_IP_ADDRESS_IPV4:
                    value = getIPv4Address();
                    break;
                case DEVICE_MAC_ADDRESS:
                    value = getMacAddress();
                    break;
                case DEVICE_IMEI:
                case DEVICE_SERIAL_NUMBER:
                    // Apps cannot read these since Android 10, so none is reported.
                    value = "";
                    break;
                default:
                    CommonUtilities.log_i(TAG, "getDeviceInfo(): " + param + " is not collected");
                    break;
            }
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "getDeviceInfo(): " + param + " " + e.getMessage());
        }
        return value != null ? value : "";
    }

    /**
     * @return a new map with one entry for each key asked for; callers may add to it
     */
    public HashMap<DeviceInfoParams, String> getDeviceInfo(List<DeviceInfoParams> params) {
        HashMap<DeviceInfoParams, String> deviceInfo = new HashMap<>();
        for (DeviceInfoParams param : params) {
            deviceInfo.put(param, getDeviceInfo(param));
        }
        return deviceInfo;
    }

    /**
     * The id is made once and stored, so it stays the same until the app data is cleared. It is
     * derived from ANDROID_ID when that identifies the device, otherwise it is random.
     */
    @SuppressLint("HardwareIds")
    private synchronized String getDeviceUUID() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREF_KEY_DEVICE_UUID, null);
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            uuid = UUID.randomUUID().toString();
        }
        prefs.edit().putString(PREF_KEY_DEVICE_UUID, uuid).apply();
        return uuid;
    }

    /**
     * @return first IPv4 address of an interface that is up and not loopback, or ""
     */
    private String getIPv4Address() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * @return hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" where the system hides it
     */
    private String getMacAddress() throws Exception {
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        if (wlan == null) {
            return "";
        }
        byte[] mac = wlan.getHardwareAddress();
        if (mac == null || mac.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format(Locale.US, "%02x", b));
        }
        return builder.toString();
    }
}
