/*
 * Turns incoming push payloads and locally held ad items into one Notification record. A payload
 * can arrive as an Android Bundle or as a Firebase RemoteMessage. The record can travel between
 * Android components as a Parcelable or be written out as Serializable. Each static factory
 * returns null unless a fixed set of keys is present. It then copies the keys through the setters,
 * takes the user id from the login state or the device UUID, and stamps delivery and modification
 * times with the current timestamp. writeToParcel and the private Parcel constructor must keep the
 * same field order, because CREATOR rebuilds objects by reading values back in that sequence.
 */
package lordario.structures.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.miratix.tplmaps.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.preferences.AppPreferences;
import lordario.utils.DateTimeUtils;

/**
 * Fields start as empty strings, "0" or -1 rather than null, so any key a factory did not copy
 * reads back as that default.
 */
public class Notification implements Parcelable, Serializable {

    /**
     * Integer codes compared against the payload's "type" value after Integer.parseInt.
     * TYPE_AD_NOTIFICATION is assigned to ad items and TYPE_NAVIGATION to records built by
     * getNotification.
     */
    public static final int TYPE_AD_OFFER = 2;
    public static final int TYPE_AD_NOTIFICATION = 5;
    public static final int TYPE_VIEW_POI = 1;
    public static final int TYPE_VIEW_URL = 4;
    public static final int TYPE_SUBMISSION_SUCCESS = 0;
    public static final int TYPE_USER_SPECIFIC_UNKNOWN = 3;
    public static final int TYPE_CONTRIBUTION_IMAGE_UPLOADED = 6;
    public static final int TYPE_FEEDBACK_IMAGE_UPLOADED = 7;
    public static final int TYPE_CNG_PAK_IMAGE_UPLOADED = 8;
    public static final int TYPE_COMMENT_TO_REVIEW = 9;
    public static final int TYPE_NAVIGATION = 10;
    private String from = "";
    private String title = "";
    private String message = "";
    private String notificationId = "";
    private String userId = "";
    private String description = "";
    private String dateTimeCreated = "";
    private String dateTimeModified = "";
    private String dateTimeDelivered = "";
    private String url = "";
    private String isRead = "0"; //0 for not read, 1 for read
    /**
     * Holds -1 until a factory or setType stores a parsed code.
     */
    private int type = -1;
    private String features = "";
    /**
     * Set only from the "app_version_code" key in the app-update factory or by unparcelling;
     * otherwise 0.
     */
    private int appVersionCode = 0;
    private String poiId = "";
    private String username = "";
    /**
     * Raw string from the "notification_type" key, kept separate from the integer type field.
     */
    private String notification_type = "";
    /**
     * Filled only by getNotification, from its description argument.
     */
    private String subText = "";

    /**
     * Parses a Bundle payload and returns null for a null bundle or when any of notification_id,
     * title, body, type, description or dateTime is missing. readStatus is stored as given, so
     * callers pass "0" or "1" to match the isRead convention.
     */
    public static Notification getNotificationObject(Context context, Bundle notification, String readStatus) {
        if (notification == null) {
            return null;
        }
        // All six keys must be present, so a bundle holding only some of them yields null rather
        // than a partly filled object.
        boolean isValid = notification.containsKey("notification_id") && notification.containsKey("title") && notification.containsKey("body") && notification.containsKey("type") && notification.containsKey("description") && notification.containsKey("dateTime");
        if (!isValid) {
            return null;
        }
        Notification notificationInstance = new Notification();
        if (!notification.isEmpty()) {
            // A logged-in user's id is used when available; otherwise the device UUID ties the
            // record to the device.
            notificationInstance.setUserId((AppPreferences.getInstance(context).isUserLoggedIn()) ? AppPreferences.getInstance(context).getUserId() : DeviceInfo.getInstance(context).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
            if (notification.containsKey("notification_id")) {
                notificationInstance.setNotificationId(notification.getString("notification_id"));
            }

            // An embedded JSON string under "notification" supplies title and body first. A
            // malformed string is only logged, and parsing continues with the remaining keys.
            if (notification.containsKey("notification")) {
                try {
                    JSONObject notificationObject = new JSONObject(notification.getString("notification"));
                    notificationInstance.setTitle(notificationObject.getString("title"));
                    notificationInstance.setMessage(notificationObject.getString("body"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs after the JSON block, so the top-level body and title replace any values taken
            // from the embedded object.
            if (notification.containsKey("body")) {
                notificationInstance.setMessage(notification.getString("body"));
            }

            if (notification.containsKey("title")) {
                notificationInstance.setTitle(notification.getString("title"));
            }

            // The type arrives as a string, e.g. "9" becomes 9. A non-numeric value throws
            // NumberFormatException out of this method instead of returning null.
            if (notification.containsKey("type")) {
                notificationInstance.setType(Integer.parseInt(notification.getString("type")));
            }

            if (notification.containsKey("description")) {
                notificationInstance.setDescription(notification.getString("description"));
            }

            // The "data" key is stored in the url field.
            if (notification.containsKey("data")) {
                notificationInstance.setUrl(notification.getString("data"));
            }

            // The payload's dateTime becomes the creation time, with the current timestamp as the
            // fallback.
            if (notification.containsKey("dateTime")) {
                notificationInstance.setDateTimeCreated(notification.getString("dateTime"));
            }
            else {
                notificationInstance.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());
            }

            notificationInstance.setIsRead(readStatus);
            // Delivery and modification times are the moment of parsing, not values from the
            // payload.
            notificationInstance.setDateTimeDelivered(DateTimeUtils.getCurrentTimeStamp());
            notificationInstance.setDateTimeModified(DateTimeUtils.getCurrentTimeStamp());

            // Optional keys: when absent, poiId, username and notification type keep their
            // empty-string defaults.
            if (notification.containsKey("poiId")) {
                notificationInstance.setPoiId(notification.getString("poiId"));
            }

            if (notification.containsKey("username")) {
                notificationInstance.setUsername(notification.getString("username"));
            }

            if (notification.containsKey("notification_type")) {
                notificationInstance.setNotificationType(notification.getString("notification_type"));
            }
        }
        return notificationInstance;
    }

    /**
     * Variant for app-update payloads. It requires features, title, type, body, app_version_code
     * and dateTime. It fills features and the version code, while the id, description, url and POI
     * fields stay empty.
     */
    public static Notification getNotificationObjectForAppUpdate(Context context, Bundle notification, String readStatus) {
        if (notification == null) {
            return null;
        }
        boolean isValid = notification.containsKey("features") && notification.containsKey("title") && notification.containsKey("type") && notification.containsKey("body") && notification.containsKey("app_version_code") && notification.containsKey("dateTime");
        if (!isValid) {
            return null;
        }
        Notification notificationInstance = new Notification();
        if (!notification.isEmpty()) {
            notificationInstance.setUserId((AppPreferences.getInstance(context).isUserLoggedIn()) ? AppPreferences.getInstance(context).getUserId() : DeviceInfo.getInstance(context).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
            if (notification.containsKey("features")) {
                notificationInstance.setFeatures(notification.getString("features"));
            }

            if (notification.containsKey("app_version_code")) {
                // Like type, the version code must be a decimal string, e.g. "42" becomes 42;
                // other text throws NumberFormatException.
                notificationInstance.setAppVersionCode(Integer.parseInt(notification.getString("app_version_code")));
            }

            if (notification.containsKey("notification")) {
                try {
                    JSONObject notificationObject = new JSONObject(notification.getString("notification"));
                    notificationInstance.setTitle(notificationObject.getString("title"));
                    notificationInstance.setMessage(notificationObject.getString("body"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (notification.containsKey("body")) {
                notificationInstance.setMessage(notification.getString("body"));
            }

            if (notification.containsKey("title")) {
                notificationInstance.setTitle(notification.getString("title"));
            }

            if (notification.containsKey("type")) {
                notificationInstance.setType(Integer.parseInt(notification.getString("type")));
            }

            if (notification.containsKey("dateTime")) {
                notificationInstance.setDateTimeCreated(notification.getString("dateTime"));
            }
            else {
                notificationInstance.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());
            }

            notificationInstance.setIsRead(readStatus);
            notificationInstance.setDateTimeDelivered(DateTimeUtils.getCurrentTimeStamp());
            notificationInstance.setDateTimeModified(DateTimeUtils.getCurrentTimeStamp());
        }
        return notificationInstance;
    }

    /**
     * Same mapping as the Bundle factory, but it reads the RemoteMessage data map, whose values
     * are strings fetched with Map.get.
     */
    public static Notification getNotificationObject(Context context, RemoteMessage remoteMsg, String readStatus) {
        if (remoteMsg == null) {
            return null;
        }

        // Only the data payload is consulted, so the required keys must all appear there for a
        // non-null result.
        Map<String,String> data =  remoteMsg.getData();

        boolean isValid = data.containsKey("notification_id") && data.containsKey("title") && data.containsKey("body") && data.containsKey("type") && data.containsKey("description") && data.containsKey("dateTime");
        if (!isValid) {
            return null;
        }
        Notification notificationInstance = new Notification();
        if (!data.isEmpty()) {
            notificationInstance.setUserId((AppPreferences.getInstance(context).isUserLoggedIn()) ? AppPreferences.getInstance(context).getUserId() : DeviceInfo.getInstance(context).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));

            if (data.containsKey("notification_id")) {
                notificationInstance.setNotificationId(data.get("notification_id"));
            }

            if (data.containsKey("notification")) {
                try {
                    JSONObject notificationObject = new JSONObject(data.get("notification"));
                    notificationInstance.setTitle(notificationObject.getString("title"));
                    notificationInstance.setMessage(notificationObject.getString("body"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notificationInstance.setNotificationId(data.get("notification_id"));
            }

            if (data.containsKey("body")) {
                notificationInstance.setMessage(data.get("body"));
            }

            if (data.containsKey("title")) {
                notificationInstance.setTitle(data.get("title"));
            }

            if (data.containsKey("type")) {
                notificationInstance.setType(Integer.parseInt(data.get("type")));
            }

            if (data.containsKey("description")) {
                notificationInstance.setDescription(data.get("description"));
            }

            if (data.containsKey("data")) {
                notificationInstance.setUrl(data.get("data"));
            }

            if (data.containsKey("dateTime")) {
                notificationInstance.setDateTimeCreated(data.get("dateTime"));
            }
            else {
                notificationInstance.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());
            }

            notificationInstance.setIsRead(readStatus);
            notificationInstance.setDateTimeDelivered(DateTimeUtils.getCurrentTimeStamp());
            notificationInstance.setDateTimeModified(DateTimeUtils.getCurrentTimeStamp());

            if (data.containsKey("poiId")) {
                notificationInstance.setPoiId(data.get("poiId"));
            }

            if (data.containsKey("username")) {
                notificationInstance.setUsername(data.get("username"));
            }

            if (data.containsKey("notification_type")) {
                notificationInstance.setNotificationType(data.get("notification_type"));
            }


        }
        return notificationInstance;
    }

    /**
     * Converts stored ad items into notifications with the same shape as pushed ones. A null or
     * empty list gives a new empty list, never null.
     */
    public static ArrayList<Notification> makeArrayListNotifications(Context context, ArrayList<AdNotification> items) {
        if (items == null || items.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<Notification> notificationList = new ArrayList<>();
        Notification notification;
        for (AdNotification item : items) {
            notification = new Notification();
            notification.setNotificationId(item.getAdId());
            notification.setType(TYPE_AD_NOTIFICATION);
            notification.setFrom(context.getString(R.string.app_name));
            notification.setTitle(item.getTitle());
            notification.setMessage(item.getDescription());
            notification.setDescription(item.getDescription());
            notification.setUrl(item.getUrl());
            // Ad notifications always use the device UUID, whatever the login state.
            notification.setUserId(DeviceInfo.getInstance(context).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
            notification.setDateTimeCreated(item.getDateCreated());
            notification.setDateTimeModified(item.getDateModified());
            notification.setDateTimeDelivered(item.getDateTimeDelivered());
            // The item status maps to the read flag. Null, empty, or equal to the status_delivered
            // string gives "0", and any other status gives "1". For example, a status equal to
            // status_delivered yields an unread record.
            notification.setIsRead((item.getStatus() != null && !item.getStatus().equals(context.getString(R.string.status_delivered)) && !item.getStatus().equals("")) ? "1" : "0");
            notificationList.add(notification);
        }

        return notificationList;
    }

    /**
     * Private, so features and the version code are set only through
     * getNotificationObjectForAppUpdate or by unparcelling.
     */
    private void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    private void setFeatures(String features) {
        this.features = features;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public String getDateTimeDelivered() {
        return dateTimeDelivered;
    }

    public String getDateTimeModified() {
        return dateTimeModified;
    }

    public String getDescription() {
        return description;
    }

    public String getFeatures() {
        return features;
    }

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds a fresh navigation notification without reading or changing this instance. Its id is
     * the string "10" taken from TYPE_NAVIGATION, so every such record carries the same id.
     */
    public Notification getNotification(Context context, String title, String description, String data) {
        Notification notification = new Notification();
        notification.setUserId((AppPreferences.getInstance(context).isUserLoggedIn()) ? AppPreferences.getInstance(context).getUserId() : DeviceInfo.getInstance(context).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
        notification.setNotificationId(String.valueOf(TYPE_NAVIGATION));
        notification.setType(TYPE_NAVIGATION);
        notification.setTitle(title);
        // The data argument becomes the message and the description argument becomes subText. The
        // description field and the date fields stay at their empty defaults.
        notification.setMessage(data);
        notification.setSubText(description);
        return notification;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationType() {
        return notification_type;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getSubText() {
        return subText;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the stored "0" or "1" string, not a boolean.
     */
    public String isRead() {
        return isRead;
    }

    public void setDateTimeCreated(String dateTimeCreated) {
        this.dateTimeCreated = dateTimeCreated;
    }

    public void setDateTimeDelivered(String dateTimeDelivered) {
        this.dateTimeDelivered = dateTimeDelivered;
    }

    public void setDateTimeModified(String dateTimeModified) {
        this.dateTimeModified = dateTimeModified;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationType(String notification_type) {
        this.notification_type = notification_type;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: twelve strings, then type and appVersionCode as ints,
     * then four more strings. A new field must be added at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(notificationId);
        dest.writeString(userId);
        dest.writeString(description);
        dest.writeString(dateTimeCreated);
        dest.writeString(dateTimeModified);
        dest.writeString(dateTimeDelivered);
        dest.writeString(url);
        dest.writeString(isRead);
        dest.writeString(features);
        dest.writeInt(type);
        dest.writeInt(appVersionCode);
        dest.writeString(poiId);
        dest.writeString(username);
        dest.writeString(notification_type);
        dest.writeString(subText);
    }

    /**
     * Used by the factories; every field keeps its default until a setter runs.
     */
    public Notification() {
        super();
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A mismatch would shift every later value
     * into the wrong field or read an int as a string.
     */
    private Notification(Parcel in) {
        from = in.readString();
        title = in.readString();
        message = in.readString();
        notificationId = in.readString();
        userId = in.readString();
        description = in.readString();
        dateTimeCreated =  in.readString();
        dateTimeModified = in.readString();
        dateTimeDelivered = in.readString();
        url = in.readString();
        isRead = in.readString();
        features = in.readString();
        type = in.readInt();
        appVersionCode = in.readInt();
        poiId = in.readString();
        username = in.readString();
        notification_type = in.readString();
        subText = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild Notification objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel dest) {
            return new Notification(dest);
        }

        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
