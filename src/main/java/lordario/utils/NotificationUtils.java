package lordario.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.miratix.tplmaps.R;

import lordario.receiver.ExitNavNotificationReceiver;

/**
 * Builds and clears the app's system notifications. Creating an instance also creates the
 * notification channels on Android 8 and later, so code that builds its own notifications on the
 * general channel creates one first.
 */
public class NotificationUtils {
	private static final String TAG = NotificationUtils.class.getSimpleName();

	/**
	 * Channel for pushes, ads, uploads and app updates.
	 */
	private static final String CHANNEL_ID_GENERAL = "com.miratix.tplmaps.GENERAL";
	private static final String CHANNEL_NAME_GENERAL = "General";

	/**
	 * Channel for the turn-by-turn notification. It is silent, since it is updated every few
	 * seconds while navigating.
	 */
	private static final String CHANNEL_ID_NAVIGATION = "com.miratix.tplmaps.NAVIGATION";
	private static final String CHANNEL_NAME_NAVIGATION = "Navigation";

	/**
	 * Id of the app update notification, the same as the request code of its PendingIntent, so a
	 * newer update notice replaces an older one.
	 */
	private static final int NOTIFICATION_ID_APP_UPDATE = 111;

	/**
	 * Action and extra that ExitNavNotificationReceiver reads to end the navigation.
	 */
	private static final String ACTION_EXIT_NAVIGATION = "action_notif_exit_navigation";
	private static final String EXTRA_NOTIFICATION_ID = "notif_id";
	private static final String EXIT_NAVIGATION_TITLE = "Exit";

	private final Context mContext;
	private final String mChannelId;

	/**
	 * Notifications from this instance go to the general channel.
	 */
	public NotificationUtils(Context context) {
		this(context, false);
	}

	/**
	 * Notifications from this instance go to the silent navigation channel when isNavigation is
	 * true, and to the general channel otherwise.
	 */
	public NotificationUtils(Context context, boolean isNavigation) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mChannelId = isNavigation ? CHANNEL_ID_NAVIGATION : CHANNEL_ID_GENERAL;
		createNotificationChannels();
	}

	/**
	 * Shows a notification under the numeric id in notificationId; a later one with the same id
	 * replaces it. The long message shows in full when expanded. A null largeIcon uses the app's
	 * sender picture. An id that is not a number is replaced by its hash.
	 */
	public void populateNotification(String title, String message, PendingIntent pendingIntent, int smallIconResId,
									 boolean isAutoCancel, String notificationId, Bitmap largeIcon) {
		NotificationCompat.Builder builder = getBuilder(title, message, pendingIntent, smallIconResId, largeIcon)
				.setAutoCancel(isAutoCancel)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		notify(getNotificationId(notificationId), builder);
	}

	/**
	 * Shows the notice of a new app version. There is only one, so a newer notice replaces an
	 * older one.
	 */
	public void populateNotificationForAppUpdate(String title, String message, PendingIntent pendingIntent, int smallIconResId,
												 boolean isAutoCancel, Bitmap largeIcon) {
		NotificationCompat.Builder builder = getBuilder(title, message, pendingIntent, smallIconResId, largeIcon)
				.setAutoCancel(isAutoCancel)
				.setPriority(NotificationCompat.PRIORITY_HIGH);
		notify(NOTIFICATION_ID_APP_UPDATE, builder);
	}

	/**
	 * Shows or updates the turn-by-turn notification: the next instruction as title, the
	 * destination and arrival time as text, and the remaining time and distance as sub text. It
	 * alerts only when first shown, and its Exit action ends the navigation through
	 * ExitNavNotificationReceiver.
	 */
	public void populateNotificationNavigation(String title, String message, PendingIntent pendingIntent, int smallIconResId,
											   boolean isOngoing, boolean isAutoCancel, String notificationId,
											   Bitmap largeIcon, String subText) {
		int id = getNotificationId(notificationId);

		Intent exitIntent = new Intent(mContext, ExitNavNotificationReceiver.class);
		exitIntent.setAction(ACTION_EXIT_NAVIGATION);
		exitIntent.putExtra(EXTRA_NOTIFICATION_ID, id);
		PendingIntent exitPendingIntent = PendingIntent.getBroadcast(mContext, id, exitIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = getBuilder(title, message, pendingIntent, smallIconResId, largeIcon)
				.setOngoing(isOngoing)
				.setAutoCancel(isAutoCancel)
				.setOnlyAlertOnce(true)
				.setCategory(NotificationCompat.CATEGORY_NAVIGATION)
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.addAction(R.drawable.ic_cancel, EXIT_NAVIGATION_TITLE, exitPendingIntent);
		if (StringUtils.isValidString(subText))
			builder.setSubText(subText);

		notify(id, builder);
	}

	/**
	 * Removes the notification with this id, if it is showing.
	 */
	public void clearNotification(int notificationId) {
		NotificationManagerCompat.from(mContext).cancel(notificationId);
	}

	private NotificationCompat.Builder getBuilder(String title, String message, PendingIntent pendingIntent,
												  int smallIconResId, Bitmap largeIcon) {
		Bitmap icon = largeIcon != null ? largeIcon
				: BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notifications_sender01);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
				.setSmallIcon(smallIconResId)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setShowWhen(true);
		if (icon != null)
			builder.setLargeIcon(icon);
		return builder;
	}

	private void notify(int id, NotificationCompat.Builder builder) {
		try {
			NotificationManagerCompat.from(mContext).notify(id, builder.build());
		} catch (SecurityException e) {
			// From Android 13 posting needs the notification permission; without it the
			// notification is dropped.
			CommonUtilities.log_e(TAG, "::notify: " + e.toString());
		}
	}

	private static int getNotificationId(String notificationId) {
		if (notificationId == null)
			return 0;
		try {
			return Integer.parseInt(notificationId.trim());
		} catch (NumberFormatException e) {
			return notificationId.hashCode();
		}
	}

	private void createNotificationChannels() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		// Creating a channel that already exists only updates its name.
		NotificationChannel general = new NotificationChannel(CHANNEL_ID_GENERAL, CHANNEL_NAME_GENERAL,
				NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager.createNotificationChannel(general);

		NotificationChannel navigation = new NotificationChannel(CHANNEL_ID_NAVIGATION, CHANNEL_NAME_NAVIGATION,
				NotificationManager.IMPORTANCE_LOW);
		navigation.setSound(null, null);
		navigation.enableVibration(false);
		notificationManager.createNotificationChannel(navigation);
	}
}
