package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import lordario.preferences.AppPreferences;
import lordario.structures.app.DriveModeSession;

/** Drive mode from the drawer: the speedometer follows the location's speed; the session's keeping. */
@RunWith(RobolectricTestRunner.class)
public class DriveModeJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	/** Whether the drive service takes a finished drive (it does not while unreachable). */
	private volatile boolean finishTaken = false;

	@Before
	public void signIn() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication())
				.saveLoginSession("7", "Sara", "sara@example.com", "", true, "email", "t7");
		// The drive service, told apart by the form fields each call sends.
		net.answer((url, body) -> {
			if (body.contains("avg_speed=")) return finishTaken ? "{\"status\":\"1\",\"points\":0}" : null;
			if (body.contains("drive_id=") && body.contains("lat=")) return "{\"status\":\"1\"}";
			if (body.contains("user_id=7") && body.contains("access_token=")) return "{\"status\":\"1\",\"data\":{\"drive_id\":\"41\"}}";
			if (body.contains("user_id=7")) {
				return "{\"status\":\"1\",\"data\":{\"total_points\":\"40\",\"total_distance\":\"12.5\",\"drives\":["
						+ "{\"finish_time\":\"2024-03-01 10:20:00\",\"time\":\"00:20:00\",\"max_speed\":\"60\",\"avg_speed\":\"35\",\"points\":\"3\"}]}}";
			}
			return null;
		});
	}

	@Test
	public void theSpeedometerFollowsTheDriveAndAnUnsentSessionIsSentOnTheNextStart() throws Exception {
		ActivityMain main = RouteTestSupport.startWithLocation();
		ActivityDriveMode driveMode = openDriveMode(main);
		assertEquals(View.VISIBLE, driveMode.findViewById(R.id.container_drive_mode_speedometer).getVisibility());
		assertEquals("40", RouteTestSupport.text(driveMode.getWindow().getDecorView(), R.id.tv_drive_mode_point_earned));

		// On: the service gives the drive its id, then each fix moves the needle.
		ToggleButton toggle = driveMode.findViewById(R.id.tb_drive_mode_switch);
		RouteTestSupport.click(toggle);
		net.settle(0);
		assertTrue(toggle.isChecked());
		drive(driveMode, RouteTestSupport.START, 10);
		View screen = driveMode.getWindow().getDecorView();
		assertEquals("36", RouteTestSupport.text(screen, R.id.tv_drive_mode_current_speed));
		assertEquals(36.0, (double) ReflectionHelpers.getField(driveMode.findViewById(R.id.speedometer), "speed"), 0.01);
		drive(driveMode, RouteResponses.offset(RouteTestSupport.START, 150, 0), 15);
		assertEquals("54", RouteTestSupport.text(screen, R.id.tv_drive_mode_top_speed));
		assertEquals("0.1", RouteTestSupport.text(screen, R.id.tv_drive_mode_mileage_current));
		assertEquals("12.6", RouteTestSupport.text(screen, R.id.tv_drive_mode_mileage_total));
		// Every 8 s the latest fix goes to the service with the drive's id and its speed in km/h.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		net.settle(0);
		List<TestServer.Sent> sync = net.all("lat=");
		assertTrue(sync.get(sync.size() - 1).body.contains("speed=54"));
		assertTrue(sync.get(sync.size() - 1).body.contains("drive_id=41"));

		// Leaving: the finish can't reach the service, so the session stays on the device.
		driveMode.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		net.settle(0);
		assertTrue(driveMode.isFinishing());
		AppPreferences preferences = AppPreferences.getInstance(main);
		assertFalse(preferences.isDriveModeDataSynced());
		DriveModeSession kept = preferences.getDriveModeSession();
		assertEquals(41, kept.getDriveID());
		assertEquals("54", kept.getMaxSpeed());

		// The next start sends it first, then shows the user's drives.
		finishTaken = true;
		ActivityDriveMode again = openDriveMode(main);
		assertTrue(preferences.isDriveModeDataSynced());
		assertEquals(2, net.all("avg_speed=").size());
		assertTrue(net.all("avg_speed=").get(1).body.contains("drive_id=41"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.container_drive_mode_speedometer).getVisibility());
	}

	/** Opens drive mode from the drawer, as the platform starts the activity the drawer asks for. */
	private ActivityDriveMode openDriveMode(ActivityMain main) {
		NavigationView drawer = main.findViewById(R.id.main_navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.mi_drawer_item_drive_mode, 0);
		ActivityDriveMode driveMode = (ActivityDriveMode) RouteTestSupport.next(main);
		net.settle(0);
		return driveMode;
	}

	private static void drive(ActivityDriveMode driveMode, double[] latLng, float metresPerSecond) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RouteTestSupport.giveLocation(driveMode, latLng, metresPerSecond);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}
}
