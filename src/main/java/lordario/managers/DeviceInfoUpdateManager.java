/*
 * Reports this device's identity, push token, location and user link to a backend over HTTP. Each
 * public update method screens its input or a saved preference flag, then hands off to a private
 * method that builds the request. Every private sender returns silently when offline, cancels
 * queued requests under its own tag and identifies the device by its UUID. It treats only a status
 * of 1 in the JSON reply as success. Details, token and user-status successes are written to
 * AppPreferences, which the public methods read on later calls to skip repeat work, and a
 * successful details upload with processPrefs set also triggers the token update.
 */
package lordario.managers;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.miratix.tplmaps.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.StringUtils;

public class DeviceInfoUpdateManager {

    private static final String TAG = DeviceInfoUpdateManager.class.getSimpleName();
    /**
     * Tags passed to the request queue's cancelAll, so a new send of one kind drops any
     * still-queued request of that kind carrying the same tag; one tag per endpoint keeps the four
     * kinds from cancelling each other.
     */
    private static final String REQ_TAG_UPDATE_DEVICE_DETAILS = "req_tag_update_device_details";
    private static final String REQ_TAG_UPDATE_DEVICE_FCM_TOKEN = "req_tag_update_device_fcm_token";
    private static final String REQ_TAG_UPDATE_DEVICE_LOCATION = "req_tag_update_device_location";
    private static final String REQ_TAG_UPDATE_DEVICE_USER_STATUS = "req_tag_update_device_user_status";

    /**
     * Created lazily on the first getInstance call and then reused, so the Context given first is
     * the one every later call works with.
     */
    private static DeviceInfoUpdateManager mDeviceInfoUpdateManager = null;
    private final Context mContext;

    private DeviceInfoUpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Once the instance exists, the Context argument is ignored.
     */
    public static DeviceInfoUpdateManager getInstance(Context context) {
        if (mDeviceInfoUpdateManager == null) {
            mDeviceInfoUpdateManager = new DeviceInfoUpdateManager(context);
        }
        return mDeviceInfoUpdateManager;
    }

    /**
     * Reads the flag that the user-status response sets to true when the server returns status 1;
     * once it is true, updateDeviceUserStatus sends nothing more.
     */
    private boolean isDeviceUserStatusUpdated() {
        return AppPreferences.getInstance(mContext).isUserDetailsUpdatedForDevice();
    }

    /**
     * processPrefs decides whether a reply writes back to preferences; with it false the upload
     * only logs its outcome. The map must hold a DEVICE_UUID entry or nothing is sent.
     */
    private void requestServerToUpdateDeviceDetails(final boolean processPrefs, HashMap<DeviceInfoParams, String> deviceInfoParams) {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            return;
        }

        if (deviceInfoParams.isEmpty() || !deviceInfoParams.containsKey(DeviceInfoParams.DEVICE_UUID)) {
            return;
        }

        CommonUtilities.log_i(TAG, "Updating device details to server");

        // Drops any queued details request with this tag before building the new one.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_UPDATE_DEVICE_DETAILS);

        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceInfoParams.get(DeviceInfoParams.DEVICE_UUID));
        params.put("device_type", "a");
        params.put("company", deviceInfoParams.get(DeviceInfoParams.DEVICE_MANUFACTURE));
        params.put("model", deviceInfoParams.get(DeviceInfoParams.DEVICE_MODEL_NAME));
        params.put("mac_address", deviceInfoParams.get(DeviceInfoParams.DEVICE_MAC_ADDRESS));
        params.put("ipv4", deviceInfoParams.get(DeviceInfoParams.DEVICE_IP_ADDRESS_IPV4));
        // IMEI is optional: the key is left out entirely rather than sent when the value fails
        // isValidString.
        if (StringUtils.isValidString(deviceInfoParams.get(DeviceInfoParams.DEVICE_IMEI))) {
            params.put("imei", deviceInfoParams.get(DeviceInfoParams.DEVICE_IMEI));
        }
        // Joins both OS values into one field, e.g. version code 28 and name 9 become "Android
        // v28, 9".
        params.put("os_version", "Android v" +
                deviceInfoParams.get(DeviceInfoParams.DEVICE_OS_VERSION_CODE) + ", " +
                deviceInfoParams.get(DeviceInfoParams.DEVICE_OS_VERSION_NAME));
        params.put("build_num", deviceInfoParams.get(DeviceInfoParams.DEVICE_BUILD_NUMBER));
        params.put("serial_num", deviceInfoParams.get(DeviceInfoParams.DEVICE_SERIAL_NUMBER));

        // Both version codes come from the map filled in updateDeviceDetailsToServer; when no last
        // version was saved they hold the same value.
        params.put("old_app_version_code", deviceInfoParams.get(DeviceInfoParams.LAST_APP_VERSION_CODE));
        params.put("current_app_version_code", deviceInfoParams.get(DeviceInfoParams.CURRENT_APP_VERSION_CODE));
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlAddDevice(Request.Method.POST,
                URLManager.getInstance(mContext).getServiceUrlAddDevice(),
                params,
                1000 * 30,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status").trim();
                                // Status is compared as a trimmed string, so " 1" counts as
                                // success but "1.0" or "true" do not.
                                if (status.equals("1")) {
                                    if (processPrefs) {
                                        AppPreferences.getInstance(mContext).setIsDeviceDetailsUpdated(true);
                                        // Pushes the current FCM token; updateDeviceFCMToken still
                                        // skips it when it matches the saved token.
                                        DeviceInfoUpdateManager.getInstance(mContext).
                                                updateDeviceFCMToken(FirebaseInstanceId.getInstance().getToken());

                                        // Saving the current version code as the last one makes
                                        // the version-change test in updateDeviceDetailsToServer
                                        // false until the app version changes again.
                                        AppPreferences.getInstance(mContext).setLastAppVersionCode(
                                                String.valueOf(AppUtils.getApplicationVersionCode(mContext)));
                                    }
                                    CommonUtilities.log_i(TAG, "Device details updated successfully");
                                } else {
                                    // A failed status clears the flag only when processPrefs is
                                    // set; a reply without a status field leaves preferences
                                    // untouched.
                                    if (processPrefs) {
                                        AppPreferences.getInstance(mContext).setIsDeviceDetailsUpdated(false);
                                    }
                                    CommonUtilities.log_i(TAG, "Device details Failed to update");
                                }
                            } else {
                                CommonUtilities.log_e(TAG, mContext.getString(R.string.invalid_response));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Errors are only printed and no preference changes, so a later
                        // processPrefs call decides again from the same saved state.
                        exception.printStackTrace();
                    }
                }
        );
    }

    /**
     * Receives a token already vetted by shouldUpdateDeviceToken, but checks connectivity and
     * token validity again before sending.
     */
    private void requestServerToUpdateDeviceFCMToken(final String updatedFcmToken) {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            return;
        }

        if (!StringUtils.isValidString(updatedFcmToken)) {
            return;
        }

        CommonUtilities.log_i(TAG, "updateDeviceFCMToken(): Updating Device FCM Token to server");

        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_UPDATE_DEVICE_FCM_TOKEN);

        Map<String, String> params = new HashMap<>();
        // The device id is read fresh from DeviceInfo rather than passed in by the caller.
        params.put("device_id", DeviceInfo.getInstance(mContext).
                getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
        params.put("device_type", "a");
        params.put("fcm_token", updatedFcmToken);
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlUpdateDeviceFCMToken(Request.Method.POST,
                URLManager.getInstance(mContext).getServiceUrlUpdateDeviceFCMToken(),
                params,
                1000 * 30,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status").trim();
                                if (status.equals("1")) {
                                    // The token is saved only after the server accepts it, so
                                    // after a failed status or an error shouldUpdateDeviceToken
                                    // still sees a difference and the next updateDeviceFCMToken
                                    // call sends again.
                                    AppPreferences.getInstance(mContext).
                                            setFCMToken(updatedFcmToken);
                                    CommonUtilities.log_i(TAG, "updateDeviceFCMToken(): Device FCM Token updated successfully");
                                } else {
                                    CommonUtilities.log_i(TAG, "updateDeviceFCMToken(): Device FCM Token Failed to update");
                                }
                            } else {
                                CommonUtilities.log_e(TAG, mContext.getString(R.string.invalid_response));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }
                }
        );
    }

    /**
     * The outcome is only logged and no preference records it, so every call with a non-null
     * location while online sends a request.
     */
    private void requestServerToUpdateDeviceLocation(Location location) {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            return;
        }

        if (location == null) {
            return;
        }

        CommonUtilities.log_i(TAG, "Updating device location to server");

        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_UPDATE_DEVICE_LOCATION);

        Map<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getInstance(mContext).
                getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
        params.put("device_type", "a");
        // Coordinates are sent as the String.valueOf form of each double.
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlUpdateDeviceLocation(Request.Method.POST,
                URLManager.getInstance(mContext).getServiceUrlUpdateDeviceLocation(),
                params,
                1000 * 30,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        // Logs the raw body before parsing, so it is visible even when the JSON is
                        // malformed.
                        CommonUtilities.log_i(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status").trim();
                                if (status.equals("1")) {
                                    CommonUtilities.log_i(TAG, "Device location updated successfully");
                                } else {
                                    CommonUtilities.log_i(TAG, "Device location Failed to update");
                                }
                            } else {
                                CommonUtilities.log_e(TAG, mContext.getString(R.string.invalid_response));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }
                }
        );
    }

    /**
     * Builds a GET URL instead of a form body: base/UUID, plus /userId when a user is logged in,
     * e.g. base/abc or base/abc/42. No access token is attached here.
     */
    private void requestServerToUpdateDeviceUserStatus() {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            return;
        }

        CommonUtilities.log_i(TAG, "requestServerToUpdateDeviceUserStatus(): Updating Device user status to server");

        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_UPDATE_DEVICE_USER_STATUS);

        StringBuilder url = new StringBuilder();
        url.append(URLManager.getInstance(mContext).getServiceUrlUpdateDeviceUserStatus());
        url.append("/");
        url.append(DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            url.append("/");
            url.append(AppPreferences.getInstance(mContext).getUserId());
        }
        CommonUtilities.log_i(TAG, "requestServerToUpdateDeviceUserStatus = " + url);

        NetworkCallsHandler.getInstance(mContext).getServiceUrlUpdateDeviceUserStatus(Request.Method.GET,
                url.toString(),
                1000 * 30,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // optInt yields 0 when status is missing or cannot be read as a
                            // number, so such replies leave the flag false and a later call tries
                            // again.
                            int status = object.optInt("status");
                            if (status == 1) {
                                AppPreferences.getInstance(mContext).setIsUserDetailsUpdatedForDevice(
                                        true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sits after the try block, so the raw response is logged even when
                        // parsing fails.
                        CommonUtilities.log_i(TAG, "requestServerToUpdateDeviceUserStatus(): response = " + response);
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }
                }
        );
    }

    /**
     * True only when the new token is valid and either no valid token is saved or the two differ
     * after trimming, ignoring case; e.g. saved "abc " and new "ABC" give false. The short-circuit
     * means trim runs on savedToken only after it passes isValidString.
     */
    private boolean shouldUpdateDeviceToken(String fcmToken) {
        String savedToken = AppPreferences.getInstance(mContext).getFCMToken();
        if (StringUtils.isValidString(fcmToken)
                && (
                (!StringUtils.isValidString(savedToken)) ||
                        (!(savedToken.trim().equalsIgnoreCase(fcmToken.trim()))))) {
            return true;
        }
        return false;
    }

    /**
     * With processPrefs true the upload happens only when shouldUpdateDeviceDetails holds; with it
     * false the gate is skipped and details are sent whenever the device is online and a UUID is
     * available.
     */
    public void updateDeviceDetailsToServer(boolean processPrefs) {
        try {

            // Stays null when the reported version code is not positive, which makes the first
            // clause of the test below fail.
            String appVersionCode = null;
            if (AppUtils.getApplicationVersionCode(mContext) > 0) {
                appVersionCode = String.valueOf(AppUtils.getApplicationVersionCode(mContext));
            }

            String lastAppVersionCode = AppPreferences.getInstance(mContext).getLastAppVersionCode();

            // True when details were never posted and a version code exists, when a saved last
            // version differs from the current one (e.g. saved "12", current "13"), or when no
            // valid last version is saved at all.
            boolean shouldUpdateDeviceDetails = (((!AppPreferences.getInstance(mContext).isDeviceDetailsPosted()) && (StringUtils.isValidString(appVersionCode)))
                    ||
                    (StringUtils.isValidString(lastAppVersionCode) && (!AppPreferences.getInstance(mContext).getLastAppVersionCode().equals(appVersionCode)))
                    || (!StringUtils.isValidString(lastAppVersionCode))) ? true : false;

            if (processPrefs) {
                if (!shouldUpdateDeviceDetails) {
                    return;
                }
            }

            //Fetch Device Details
            HashMap<DeviceInfoParams, String> deviceInfoParams = DeviceInfo.getInstance(mContext).
                    getDeviceInfo(Arrays.asList(
                            DeviceInfoParams.DEVICE_UUID,
                            DeviceInfoParams.DEVICE_MANUFACTURE,
                            DeviceInfoParams.DEVICE_MODEL_NAME,
                            DeviceInfoParams.DEVICE_MAC_ADDRESS,
                            DeviceInfoParams.DEVICE_IP_ADDRESS_IPV4,
                            DeviceInfoParams.DEVICE_IMEI,
                            DeviceInfoParams.DEVICE_OS_VERSION_CODE,
                            DeviceInfoParams.DEVICE_OS_VERSION_NAME,
                            DeviceInfoParams.DEVICE_BUILD_NUMBER,
                            DeviceInfoParams.DEVICE_SERIAL_NUMBER));
            // With no valid saved last version, the current version code is sent as the old code
            // too.
            if (!StringUtils.isValidString(lastAppVersionCode)) {
                deviceInfoParams.put(DeviceInfoParams.LAST_APP_VERSION_CODE, appVersionCode);
            } else {
                deviceInfoParams.put(DeviceInfoParams.LAST_APP_VERSION_CODE, lastAppVersionCode);
            }

            deviceInfoParams.put(DeviceInfoParams.CURRENT_APP_VERSION_CODE, appVersionCode);

            requestServerToUpdateDeviceDetails(processPrefs, deviceInfoParams);
        } catch (Exception e) {
            // Exceptions from reading device info or preferences are printed and swallowed, so
            // callers never see a failure.
            e.printStackTrace();
        }

    }

    /**
     * Filters out unchanged or invalid tokens before any connectivity check, logging the skip.
     */
    public void updateDeviceFCMToken(String updatedFcmToken) {
        if (!shouldUpdateDeviceToken(updatedFcmToken)) {
            CommonUtilities.log_i(TAG, "updateDeviceFCMToken(): Not updating Device FCM Token to server");
            return;
        }
        requestServerToUpdateDeviceFCMToken(updatedFcmToken);
    }

    /**
     * No screening here; a null location is rejected inside the sender.
     */
    public void updateDeviceLocation(Location location) {
        requestServerToUpdateDeviceLocation(location);
    }

    /**
     * Once the preference flag is true, calls only log and return without any network request.
     */
    public void updateDeviceUserStatus() {
        if (isDeviceUserStatusUpdated()) {
            CommonUtilities.log_i(TAG, "updateDeviceUserStatus(): false");
            return;
        }
        requestServerToUpdateDeviceUserStatus();
    }
}
