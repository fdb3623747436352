/*
 * Drives the background work the app schedules and the platform events that trigger it. Covered
 * are prayer-time alarms, map restyling on a date change, the periodic sync task with its
 * ad-statistics post, analytics calls, and the navigation file logger. setLocalHour moves the
 * default time zone so the device's local time of day is a chosen hour, and @After restores the
 * zone saved at construction. Alarms are inspected through the AlarmManager shadow and fired by
 * sending their PendingIntents. Server posts go to TestServer, and analytics clients are checked
 * through their log lines.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.libPackages.fileLogger.FileSessionLogger;
import lordario.libPackages.fileLogger.FileType;
import lordario.preferences.AppPreferences;
import lordario.services.NamazSeharNotificationService;
import lordario.structures.app.AdNotification;
import lordario.utils.DateTimeUtils;

/** The background work the app schedules and the platform events that run it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {
	/**
	 * AppTestRule also stops WorkManager's threads after each test, which the periodic-sync test
	 * depends on.
	 */
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/**
	 * Saved before any test changes it; setLocalHour replaces the process-wide default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Application application = RuntimeEnvironment.getApplication();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the device's local time of day the given hour, keeping the instant. */
	private static void setLocalHour(int hour) {
		long day = TimeUnit.DAYS.toMillis(1);
		long offset = (TimeUnit.HOURS.toMillis(hour) - System.currentTimeMillis() % day) % day;
		if (offset < -day / 2) offset += day;
		if (offset > day / 2) offset -= day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "local"));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void prayerAlertsTurnedOnInSettingsScheduleAlarmsThatRestyleTheMap() throws Exception {
		// At 01:00 local time every prayer time of the day is still ahead, so each one gets an
		// alarm.
		setLocalHour(1);
		PreferenceManager.getDefaultSharedPreferences(application).edit()
				.putBoolean(application.getString(R.string.key_azan_pref), false)
				.putBoolean(application.getString(R.string.key_sehar_notification_pref), false).commit();
		ActivityMain main = AppTestRule.startMain();
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu()
				.performIdentifierAction(R.id.mi_drawer_item_preferences, 0);
		// Following the drawer's settings item returns the settings screen. Services the start
		// launched are then drained, and none of them may be the prayer-notification service while
		// both switches are off.
		ActivitySettings settings = (ActivitySettings) Start.follow(main);
		Intent started;
		while ((started = shadowOf(application).getNextStartedService()) != null) {
			assertNotEquals(NamazSeharNotificationService.class.getName(), started.getComponent().getClassName());
		}

		// The user switches the prayer time notifications on.
		((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0))
				.findPreference(application.getString(R.string.key_azan_pref)).performClick();
		started = shadowOf(application).getNextStartedService();
		assertEquals(NamazSeharNotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NamazSeharNotificationService.class, started).create().startCommand(0, 1);

		// Six alarms at the day's times, sehar 30 minutes before fajr, each for the receiver.
		Map<Integer, ShadowAlarmManager.ScheduledAlarm> byCode = new HashMap<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals("lordario.receiver.NamazNotificationReceiver", intent.getComponent().getClassName());
			int code = intent.getIntExtra(NamazSeharNotificationService.REQUEST_NAMAZ_TIME, 0);
			long at = DateTimeUtils.getDate(intent.getStringExtra(NamazSeharNotificationService.NAMAZ_TIME)).getTime();
			assertEquals(code == NamazSeharNotificationService.CODE_SEHAR ? at - 1800000 : at, alarm.getTriggerAtMs());
			byCode.put(code, alarm);
		}
		// The map keys alarms by request code, so six entries means six distinct codes.
		assertEquals(6, byCode.size());

		// Fajr restyles the day map to the "10" style (vibrant).
		assertEquals(Color.parseColor("#fbf8f3"), JobSteps.mapColourBecomes(Color.parseColor("#fbf8f3")));
		// Sending the fajr alarm's PendingIntent delivers it to NamazNotificationReceiver, as the
		// platform would at the trigger time.
		byCode.get(NamazSeharNotificationService.CODE_FAJR).operation.send();
		assertEquals(Color.parseColor("#fffbf5"), JobSteps.mapColourBecomes(Color.parseColor("#fffbf5")));
	}

	@Test
	public void prayerTimesAlreadyPassedGetNoAlarm() {
		setLocalHour(23);
		// Built without an intent, as the platform could start it, with 23:00 as local time.
		Robolectric.buildService(NamazSeharNotificationService.class).create().startCommand(0, 1);
		// Isha may still be ahead at 23:00 in a long summer evening; every earlier one has passed.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			assertEquals(NamazSeharNotificationService.CODE_ISHA,
					shadowOf(alarm.operation).getSavedIntent().getIntExtra(NamazSeharNotificationService.REQUEST_NAMAZ_TIME, 0));
		}
	}

	@Test
	public void dateChangeRestylesTheMapInTheChosenStyle() {
		ActivityMain main = AppTestRule.startMain();
		// The saved style choice is read when the date-change broadcast arrives.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString(main.getString(R.string.key_map_style_setting), "12").commit();
		assertEquals(Color.parseColor("#fbf8f3"), JobSteps.mapColourBecomes(Color.parseColor("#fbf8f3")));
		application.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		assertEquals(Color.parseColor("#242f3e"), JobSteps.mapColourBecomes(Color.parseColor("#242f3e")));
	}

	@Test
	public void periodicSyncIsScheduledAtStartAndPostsTheAdStatistics() throws Exception {
		// A delivered ad notification in the database is what the sync posts in its statistics.
		AdNotification ad = new AdNotification();
		ad.setAdId("71");
		ad.setRadiusOffset("100");
		ad.setStatus(application.getString(R.string.status_delivered));
		ad.setDateTimeDelivered("2024-05-01 10:00:00");
		DatabaseHandler.getInstance(application).insertOrUpdateAdNotification(ad);
		server.answer("req_tag_ad_status_sync", "{\"status\":\"200\"}");

		// WorkManager is the one the manifest's start-up provider made; the start enqueues the task.
		AppTestRule.startMain();
		// Start-up enqueues the periodic task under this name in the WorkManager the manifest's
		// start-up provider created.
		WorkInfo work = JobSteps.enqueuedWork(application, "gcm:lordario.services.MyNetworkGCMTaskService:tag_task_periodic_log");

		// The platform's job fires: the task runs MyNetworkGCMTaskService.
		JobSteps.runWork(application, work);
		// Delivers the queued answers; the post must be sent once, and its stats field holds the
		// ad's id and status.
		server.settle(0);
		List<TestServer.Sent> sent = server.all("req_tag_ad_status_sync");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).form().get("stats").contains("\"ad_id\":\"71\",\"status\":\"delivered\""));
		// A successful post records a sync timestamp.
		assertNotEquals("", AppPreferences.getInstance(application).getAdNotificationStatSyncTimeStamp());
	}

	@Test
	public void analyticsOfTheStartAndTheDrawerGoThroughTheirClients() {
		// Cleared first so only log lines from this test count.
		ShadowLog.clear();
		ActivityMain main = AppTestRule.startMain();
		main.findViewById(R.id.iv_menu).performClick();
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu()
				.performIdentifierAction(R.id.mi_drawer_item_street_view, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(logged("Tracker", "&cd=" + ActivityMain.TAG));
		assertTrue(logged("FirebaseAnalytics", "Sidemenu_Item_Clicked"));
		assertTrue(logged("MixpanelAPI", "Landing Screen"));
	}

	/**
	 * True if any line logged under the tag contains the text.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	@Test
	public void navigationLogSessionWritesItsLinesToItsOwnFile() throws Exception {
		// As turn-by-turn navigation uses it: a session named after the way points while it runs.
		FileSessionLogger logger = FileSessionLogger.getInstance(application);
		logger.i("Nav", "before the session");
		logger.createNewSession(FileType.log, "HOME-TO-OFFICE", ".log");
		logger.i("Nav", "route started");
		logger.e("Nav", "no fix");
		logger.endSession();
		logger.i("Nav", "after the session");

		// Exactly one file exists, named with an eight-digit date, a six-digit time, the session
		// name and the ".log" suffix. Lines logged outside the session do not appear in it.
		File[] files = new File(lordario.libPackages.fileLogger.FileUtils.getLogDirPath(application)).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("tplmaps-log-\\d{8}-\\d{6}-HOME-TO-OFFICE\\.log"));
		String text = new String(Files.readAllBytes(files[0].toPath()));
		// Each line carries the level letter and tag in the form " : i/Nav: ".
		assertTrue(text.contains(" : i/Nav: route started") && text.contains(" : e/Nav: no fix"));
		assertFalse(text.contains("before") || text.contains("after"));
	}
}
