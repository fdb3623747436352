/*
 * Turns received notifications into system tray entries, stores them, and refreshes the
 * notifications list when that screen is on top. processNotification builds the tray entry,
 * assigns the owning user or device id, inserts the record into the database, then pushes it to
 * the front of the visible list's adapter. App-update notifications go through
 * processNotificationForAppUpdate, which shows them only when the installed version is older. A
 * static helper also rebroadcasts a notification inside the process through LocalBroadcastManager
 * to receivers of the shared action.
 */
package lordario.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentNotifications;
import com.miratix.tplmaps.R;

import lordario.adapters.RVAdapterNotifications;
import lordario.constants.VersionConstants;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Notification;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.NotificationUtils;

public class NotificationManager {

    private static final String TAG = "NotificationManager";

    /**
     * Singleton holding the context from the first getInstance call; contexts passed later are
     * ignored.
     */
    private static NotificationManager mInstance;

    private final Context mContext;

    private NotificationManager(Context context) {
        mContext = context;
    }

    /**
     * The notification travels as a Parcelable extra, so the cast requires Notification to
     * implement Parcelable; the tray flag is sent alongside it.
     */
    public static void broadcastNotification(final Context context, final Notification notification, final boolean isFromNotificationTray) {
        Intent intent = new Intent("com.miratix.tplmaps.action.notification.received");
        intent.putExtra("key_parcelable_data_obj", (Parcelable) notification);
        intent.putExtra("key_from_notification_tray", isFromNotificationTray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static NotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationManager(context);
        }
        return mInstance;
    }

    /**
     * True only when a navigator exists, its last entry is a fragment activity, and that
     * fragment's simple class name equals the tag; each null check guards the next call in the
     * chain.
     */
    private boolean isFragmentOnTop(final String fragmentTag) {
        return ActivityMain.getUserActivityNavigator() != null && ActivityMain.getUserActivityNavigator().getLastUserActivity() != null && ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserFragmentActivity && ((UserFragmentActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getFragment().getClass().getSimpleName().equals(fragmentTag);
    }

    private void populateNotificationForAppUpdate(final Notification notification) {
        if (notification == null) {
            return;
        }

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(mContext, ActivityMain.class);
        // Reuses the running Activity instance if it is already on top
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notifyIntent.putExtra("key_action", "app_update_notification");
        notifyIntent.putExtra("key_parcelable_data_obj", (Parcelable) notification);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(mContext, 111, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationUtils notificationUtils = new NotificationUtils(mContext);
        // Normal notification
        notificationUtils.populateNotificationForAppUpdate(notification.getTitle(), notification.getMessage(), notifyPendingIntent, R.drawable.notification_icon, true, null);
    }

    public void populateNotification(final Notification notification) {
        if (notification == null) {
            return;
        }

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(mContext, ActivityMain.class);
        // Reuses the running Activity instance if it is already on top
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notifyIntent.putExtra("key_action", "action_notification");
        notifyIntent.putExtra("key_parcelable_data_obj", (Parcelable) notification);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(mContext, Integer.parseInt(notification.getNotificationId()), notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        /**
         * For a new like or reply on a feed, a generic message is shown instead of the notification message
         */
        String expandedMessage = notification.getMessage();
        if (notification.getType() == Notification.TYPE_COMMENT_TO_REVIEW) {
            expandedMessage = mContext.getString(R.string.new_reply_or_like);
        }

        NotificationUtils notificationUtils = new NotificationUtils(mContext);
        notificationUtils.populateNotification(notification.getTitle(), expandedMessage, notifyPendingIntent, R.drawable.notification_icon, true, notification.getNotificationId(), null);
    }

    /**
     * Like populateNotification, but the intent carries no notification extra, the PendingIntent
     * is immutable, and the sub text is passed on.
     */
    public void populateNotificationNavigation(final Notification notification) {
        if (notification == null) {
            return;
        }

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(mContext, ActivityMain.class);
        // Reuses the running Activity instance if it is already on top
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notifyIntent.putExtra("key_action", "action_notification");
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(mContext, Integer.parseInt(notification.getNotificationId()), notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        String expandedMessage = notification.getMessage();

        NotificationUtils notificationUtils = new NotificationUtils(mContext, true);
        notificationUtils.populateNotificationNavigation(notification.getTitle(), expandedMessage, notifyPendingIntent, R.drawable.notification_icon, true, false, notification.getNotificationId(), null, notification.getSubText());
    }

    public void processNotification(Notification notification, boolean isFromNotificationTray, Intent notificationExtras) {
        if (notification == null) {
            CommonUtilities.log_e(TAG, "notification object is null");
            return;
        }

        // Only a tray notification without a supplied intent gets the default intent built here;
        // otherwise the given intent becomes the PendingIntent target.
        if (isFromNotificationTray && notificationExtras == null) {
            populateNotification(notification);
        } else {
            populateNotification(notification, notificationExtras);
        }

        // A logged-in user owns the stored record by user id; otherwise the record is keyed to
        // this device's UUID.
        notification.setUserId(AppPreferences.getInstance(mContext).isUserLoggedIn() ? AppPreferences.getInstance(mContext).getUserId() : DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
        DatabaseHandler.getInstance(mContext).insertNotification(notification);

        // The adapter is reached through the same navigator chain that isFragmentOnTop has just
        // checked.
        if (isFragmentOnTop(FragmentNotifications.TAG)) {
            RVAdapterNotifications rvAdapterNotifications = ((FragmentNotifications) ((UserFragmentActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getFragment()).getListAdapterNotifications();

            // Pushed to position 0 when the list is empty or its top item is not already
            // this notification.
            if (rvAdapterNotifications.getItemCount() == 0 || !rvAdapterNotifications.getItem(0).getNotificationId().equals(notification.getNotificationId())) {
                ((FragmentNotifications) ((UserFragmentActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getFragment()).getListAdapterNotifications().updateNotification(0, notification);
            }
        }
    }

    /**
     * With isCheckAppVersion set, a tray entry appears only when the installed version code is
     * below the notification's: installed 40 and notified 42 shows it, 42 and 42 does not. The
     * user id is assigned as in processNotification, but nothing is stored here.
     */
    public void processNotificationForAppUpdate(Notification notification, boolean isCheckAppVersion) {

        if (notification == null) {
            CommonUtilities.log_e(TAG, "notification object is null");
            return;
        }

        if (isCheckAppVersion && VersionConstants.getAppVersion(mContext) < notification.getAppVersionCode()) {
            populateNotificationForAppUpdate(notification);
        }

        notification.setUserId(AppPreferences.getInstance(mContext).isUserLoggedIn() ? AppPreferences.getInstance(mContext).getUserId() : DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
    }

    /**
     * Wraps the caller's intent unchanged, using the notification id as the request code, as
     * populateNotification does.
     */
    public void populateNotification(final Notification notification, final Intent notificationExtras) {
        if (notification == null) {
            return;
        }

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(mContext, Integer.parseInt(notification.getNotificationId()), notificationExtras, PendingIntent.FLAG_ONE_SHOT);

        NotificationUtils notificationUtils = new NotificationUtils(mContext);
        // Normal notification
        notificationUtils.populateNotification(notification.getTitle(), notification.getMessage(), notifyPendingIntent, R.drawable.notification_icon, true, notification.getNotificationId(), null);
    }
}
