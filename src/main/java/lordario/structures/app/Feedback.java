/*
 * Collects the fields of a user feedback message, each starting as an empty string, and keeps an
 * Android Context only so the device identifier can be looked up. The device ID has no setter; it
 * is fetched afresh on every getDeviceId call.
 */
package lordario.structures.app;

import android.content.Context;

import lordario.utils.DeviceUtils;
import lordario.utils.StringUtils;

public class Feedback {
    private final Context mContext;
    private String name;
    private String email;
    private String feedbacktext;
    private String userId;
    private String deviceId;
    private String deviceDetails;

    public Feedback(Context context) {
        mContext = context;
        name = "";
        email = "";
        feedbacktext = "";
        deviceId = "";
        userId = "";
        deviceDetails = "";
    }

    public String getDeviceDetails() {
        return deviceDetails;
    }

    public String getDeviceId() {
        // Each call builds a new DeviceUtils, stores its Android ID in the deviceId field, and
        // returns it only when StringUtils.isValidString accepts it; otherwise it returns an empty
        // string, while the field keeps the rejected value.
        deviceId = new DeviceUtils(this.mContext).getDeviceAndroidID();
        if (StringUtils.isValidString(deviceId))
            return deviceId;

        return "";
    }

    public String getEmail() {
        return email;
    }

    public String getFeedbacktext() {
        return feedbacktext;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeviceDetails(String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFeedbacktext(String feedbacktext) {
        this.feedbacktext = feedbacktext;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
