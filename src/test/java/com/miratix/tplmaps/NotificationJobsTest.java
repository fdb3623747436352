/*
 * Robolectric tests for push messages, the notification inbox and location-based ad notifications.
 * Pushes go straight into the messaging service's onMessageReceived with data bundles that
 * payload() builds, and each test checks the stored list and the notification tray. The stored
 * list is read back from the database on every call, so each assertion sees the rows as they are
 * at that moment. The ad test has the fake server answer the ad list, runs the ad location service
 * and then simulates a location fix that lands inside one ad's radius.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import lordario.adapters.RVAdapterNotifications;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.firebase.MyFirebaseMessagingService;
import lordario.services.AdNotifLocationService;
import lordario.structures.app.Notification;
import lordario.utils.DateTimeUtils;

/** Push messages, the in-app notification handling and inbox, location-based ads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/**
	 * Serves as the context for the notification tray, the database and the messaging service
	 * alike.
	 */
	private final Application application = RuntimeEnvironment.getApplication();

	private ShadowNotificationManager tray() {
		// The shadowed tray records every posted notification by id, so tests read them back
		// without a real status bar.
		return shadowOf((android.app.NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static RemoteMessage push(String id, String type, String title) {
		// Builds a message from the full payload, the usual case with every key present.
		return new RemoteMessage(payload(id, type, title));
	}

	/** A message's data as the push server sends it. */
	private static Bundle payload(String id, String type, String title) {
		Bundle data = new Bundle();
		data.putString("notification_id", id);
		data.putString("title", title);
		data.putString("body", title + " body");
		data.putString("type", type);
		data.putString("description", "<p>" + title + "</p>");
		// Uses the id's last digit as the seconds, so id "501" gets "2024-05-01 10:00:01" and each
		// message's time differs.
		data.putString("dateTime", "2024-05-01 10:00:0" + id.charAt(id.length() - 1));
		return data;
	}

	/**
	 * The messaging service as the platform starts it. Robolectric's service controller cannot build
	 * it (its reflection trips over a Play services messaging class the build leaves out), so it
	 * gets its context directly.
	 */
	private MyFirebaseMessagingService messagingService() throws Exception {
		MyFirebaseMessagingService service = new MyFirebaseMessagingService();
		// attachBaseContext is protected on ContextWrapper, so it is looked up there and made
		// accessible before the call.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(service, application);
		return service;
	}

	/** The guest's stored notifications, newest first. */
	private List<Notification> stored() {
		// Reads the database again on every call, so checks made after a message or a swipe see
		// the current rows.
		return DatabaseHandler.getInstance(application).getAllNotifications(application, -1, null);
	}

	@Test
	public void pushIsStoredShownInTheTrayAndItsTapOpensItsDetail() throws Exception {
		// The main screen runs first, so a tap on the notification reaches a screen that is
		// already open.
		ActivityMain main = AppTestRule.startMain();
		MyFirebaseMessagingService service = messagingService();
		// A message without one of its required keys is dropped.
		Bundle incomplete = payload("500", "9", "No date");
		// Removing dateTime leaves a message that is neither stored nor posted to the tray.
		incomplete.remove("dateTime");
		service.onMessageReceived(new RemoteMessage(incomplete));
		assertEquals(0, stored().size());
		assertEquals(0, tray().size());

		service.onMessageReceived(push("501", "9", "Ali liked your review"));

		assertEquals("Ali liked your review", stored().get(0).getTitle());
		// The tray notification's id is the message's notification_id, 501.
		android.app.Notification shown = tray().getNotification(501);
		// For type "9" the shown text is the app's like-or-reply string, not the message body.
		assertEquals(main.getString(R.string.new_reply_or_like), shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

		// The tap brings the running main screen its intent; a like or reply opens the detail.
		shown.contentIntent.send();
		// Robolectric records the tap's activity start instead of delivering it, so the test hands
		// the intent to the main screen itself.
		Intent tap = shadowOf(application).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());
		assertEquals("action_notification", tap.getStringExtra("key_action"));
		main.onNewIntent(tap);
		Activity detail = Start.follow(main);
		assertTrue(detail instanceof ActivityNotificationDetail);
		assertEquals("Ali liked your review", ((TextView) detail.findViewById(R.id.tv_notif_detail_title)).getText().toString());
		// Opening the detail marks the row read, stored as the string "1".
		assertEquals("1", stored().get(0).isRead());

		// A message that also carries the nested notification keeps its own id.
		Bundle nested = payload("502", "9", "Sara replied");
		nested.putString("notification", "{\"title\":\"Sara replied\",\"body\":\"Sara replied body\"}");
		service.onMessageReceived(new RemoteMessage(nested));
		// The newest row comes first, so index 0 is the message just sent, stored as 502.
		assertEquals("502", stored().get(0).getNotificationId());
	}

	@Test
	public void inboxListsTheStoredNotificationsMarksReadAndDeletes() throws Exception {
		MyFirebaseMessagingService service = messagingService();
		// Both messages are stored before the main screen starts, so the inbox finds them when it
		// loads.
		service.onMessageReceived(push("601", "4", "Older news"));
		service.onMessageReceived(push("602", "4", "Newer news"));
		ActivityMain main = AppTestRule.startMain();
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu()
				.performIdentifierAction(R.id.mi_drawer_item_notifications, 0);
		// Idling runs the pending fragment transaction, so the inbox fragment can be found by its
		// tag.
		ShadowLooper.idleMainLooper();
		FragmentNotifications inbox = (FragmentNotifications) ActivityMain.getFragmentForTag(FragmentNotifications.TAG);
		RecyclerView list = inbox.getView().findViewById(R.id.recycler_view_favorite_places);
		// Measuring and laying out the list makes it create view holders, which
		// findViewHolderForAdapterPosition needs.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		RVAdapterNotifications adapter = inbox.getListAdapterNotifications();
		assertEquals(2, adapter.getItemCount());
		assertEquals("Newer news", adapter.getItem(0).getTitle());

		// A tap opens the detail screen, which marks the notification read in the list too.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_notification).performClick();
		Intent open = shadowOf(application).getNextStartedActivity();
		assertEquals(ActivityNotificationDetail.class.getName(), open.getComponent().getClassName());
		// Building the detail activity from the captured intent is what marks the first row read.
		Robolectric.buildActivity(ActivityNotificationDetail.class, open).setup();
		assertEquals("1", adapter.getItem(0).isRead());
		assertEquals("0", adapter.getItem(1).isRead());

		// Swiped away: gone from the list and the database.
		adapter.onItemSwiped(0);
		assertEquals(1, adapter.getItemCount());
		assertEquals(1, stored().size());
		assertEquals("Older news", stored().get(0).getTitle());

		// Two hours old, on a device behind GMT, a new one reads in hours.
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved five hours behind GMT, and the finally block puts the old zone
		// back for later tests.
		TimeZone.setDefault(new SimpleTimeZone(-5 * 3600000, "behind"));
		try {
			Bundle recent = payload("603", "4", "Fresh news");
			// A time two hours before now, in the app's own stored format.
			recent.putString("dateTime", DateTimeUtils.getTimeMilliSecToFormat(System.currentTimeMillis() - 2 * 3600000));
			service.onMessageReceived(new RemoteMessage(recent));
			// Laying out again binds the new top row, since the message adds a row at index 0.
			list.layout(0, 0, 480, 1600);
			TextView age = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_notification_datetime);
			// The age text is read from the newest row and shown in hours.
			assertEquals("2 " + main.getString(R.string.str_hours), age.getText().toString().trim());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void adNearTheUserIsDeliveredAsANotification() throws Exception {
		// Both location permissions are granted up front, because the ad service needs a location.
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Two ads: id 77 at 33.7300, 73.0931 with radius 200, and id 78 much further south and
		// east with the same radius.
		server.answer("req_tag_ad_notif", "{\"status\":\"1\",\"timestamp\":\"2024-05-01 00:00:00\",\"removed_ids\":[],\"data\":["
				+ "{\"id\":\"77\",\"title\":\"Tea half price\",\"description\":\"Near you\",\"url\":\"\",\"date_started\":\"2020-01-01 00:00:00\","
				+ "\"date_ended\":\"2099-01-01 00:00:00\",\"lat\":\"33.7300\",\"lng\":\"73.0931\",\"radius\":\"200\",\"date_created\":\"2024-05-01 00:00:00\"},"
				+ "{\"id\":\"78\",\"title\":\"Far away\",\"description\":\"Not near\",\"url\":\"\",\"date_started\":\"2020-01-01 00:00:00\","
				+ "\"date_ended\":\"2099-01-01 00:00:00\",\"lat\":\"31.5\",\"lng\":\"74.3\",\"radius\":\"200\",\"date_created\":\"2024-05-01 00:00:00\"}]}");

		AppTestRule.startMain();
		Intent started;
		// Skips other started services until the ad service's intent appears; if it never starts,
		// started becomes null and the loop throws.
		do {
			started = shadowOf(application).getNextStartedService();
		} while (!AdNotifLocationService.class.getName().equals(started.getComponent().getClassName()));
		// Runs the service's create and a start command with flags 0 and start id 1, as the
		// platform would.
		Robolectric.buildService(AdNotifLocationService.class, started).create().startCommand(0, 1);
		// Delivers the ad list before any location arrives.
		server.settle(0);

		// The service's next location is within the first ad's radius.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// 0.0006 degrees of latitude south of ad 77 is about 67 m, inside its 200 m radius.
		here.setLatitude(33.7294);
		here.setLongitude(73.0931);
		here.setTime(System.currentTimeMillis());
		shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(here);
		server.settle(0);

		// Only the nearby ad is posted, so ad 78 is left out.
		assertEquals(1, tray().size());
		// The tray id is the ad's id, 77.
		android.app.Notification shown = tray().getNotification(77);
		assertEquals("Tea half price", shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		assertEquals("Tea half price", stored().get(0).getTitle());
		// The ad is also stored in the inbox, with type 5.
		assertEquals(5, stored().get(0).getType());
		shown.contentIntent.send();
		// Tapping the ad sends the same notification action a tapped push message sends.
		assertEquals("action_notification", shadowOf(application).getNextStartedActivity().getStringExtra("key_action"));
	}
}
