/*
 * Tests sharing the device's live location and following another person's share link, against a
 * TestServer rule that gives canned JSON answers per request name and records what was sent.
 * Before each test the location permissions are granted and static state left by earlier tests is
 * reset. The first test starts a share from the location sharing screen and follows it through the
 * share sheet, the location push, two follower lists and the stop. The second opens a live-share
 * link on the main screen, checks that the share id is validated and stored, and uses map shape
 * picking to check that the sharer's marker follows the polled positions.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telvino.LngLat;
import com.telvino.MapController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.managers.LiveLocationSharingManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.LiveLocationSharingData;

/** Sharing my live location, and following someone else's. */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingJobsTest {
	/**
	 * The server rule's answers are set before each request is made and are read back with
	 * sent(...).form().
	 */
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/**
	 * Taken once per test instance, and used for permissions, preferences and the database.
	 */
	private final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void allowLocation() {
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Process-wide state of earlier tests (a new process starts without it).
		LocationService.mLocation = null;
		// These fields are static and outlive a test in the same class loader: the last location,
		// the share ids and the markers per share id.
		LiveLocationSharingManager.setShareIds(null);
		LiveLocationSharingManager.getLocationMarkerHashMap().clear();
	}

	/** The device reports this point to the screen's location requests (allowed before the start). */
	private static void giveLocation(Activity screen, double lat, double lng) {
		// The point is packed as {lat, lng} for RouteTestSupport.
		RouteTestSupport.giveLocation(screen, new double[]{lat, lng}, 0);
	}

	/**
	 * Location sharing needs a signed-in user; a guest gets the sign-in dialog from that drawer
	 * item instead.
	 */
	private static void signIn() {
		AppPreferences.getInstance(RuntimeEnvironment.getApplication())
				.saveLoginSession("12", "Sara", "sara@example.com", "", true, "facebook", "token12");
	}

	/**
	 * Taps the drawer item in the same way as JobSteps.openFromDrawer, then follows the screen
	 * that the tap started.
	 */
	private static Activity openLocationSharing(ActivityMain main) {
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu()
				.performIdentifierAction(R.id.mi_drawer_item_location_sharing, 0);
		return Start.follow(main);
	}

	/** The names the list shows, once laid out. */
	private static String names(RecyclerView list) {
		// A RecyclerView makes its rows only during layout, so it is measured 480 wide and at most
		// 800 high first. Only rows that fit in 800 px are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 800);
		// Each name ends with ';', so an empty list gives "" and one row gives, for example,
		// "Hina;".
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText()).append(';');
		}
		return names.toString();
	}

	private static LiveLocationSharingData sharer(String id, String name, long expirySeconds) {
		// The expiry is in epoch seconds and is passed as a string, with a fixed position of 33.6,
		// 73.0.
		return new LiveLocationSharingData(id, name, "false", "true", "", String.valueOf(expirySeconds), "33.6", "73.0", 0);
	}

	@Test
	public void shareMyLocationHandsTheLinkToTheShareSheetListsFollowersAndStops() {
		signIn();
		// Seconds, to match the expiry strings the rows and the replies carry.
		long now = System.currentTimeMillis() / 1000;
		// A stored sharer valid for an hour, so the sharer list shows it from the start.
		DatabaseHandler.getInstance(application).insertLiveLocationSharingConstraints(sharer("s9", "Hina", now + 3600));
		server.answer("request_server_add_share", "{\"status\":\"1\",\"share\":{\"share_id\":\"s1\",\"expiry\":\"" + (now + 3600)
				+ "\",\"access_token\":\"t1\",\"share_url\":\"https://maps.example/ls/s1\",\"poll_time\":10}}");
		server.answer("request_server_send_location", "{\"status\":\"1\"}");
		server.answer("request_server_get_followers_data", "{\"status\":\"1\",\"members\":[{\"name\":\"Bilal\"}],\"total_guests\":\"2\"}");
		server.answer("request_server_stop_send_location", "{\"status\":\"1\"}");
		ActivityMain main = AppTestRule.startMain();
		// The fix is given before the screen opens, so the later push has a location to send.
		giveLocation(main, 33.6844, 73.0479);
		ActivityLocationSharing sharing = (ActivityLocationSharing) openLocationSharing(main);
		assertEquals("Hina;", names(sharing.findViewById(R.id.sharer_list_view)));

		// The share button: the server's link goes to the platform's share sheet once confirmed.
		sharing.findViewById(R.id.fab).performClick();
		// settle(0) is called after each action that sends a request, before its result is
		// checked.
		server.settle(0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The link goes out only after the confirm dialog's positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent share = shadowOf(sharing).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://maps.example/ls/s1", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(AppPreferences.getInstance(application).getLocationSharingSwitchState());
		SwitchCompat sharingSwitch = ActivityLocationSharing.getSwLocationSharing();
		assertTrue(sharingSwitch.isChecked() && sharingSwitch.isEnabled());

		// A second later the location goes to the share, and the followers of the share are listed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// One second of clock passes before the location is pushed to the new share.
		server.settle(0);
		Map<String, String> pushed = server.sent("request_server_send_location").form();
		assertEquals("s1", pushed.get("share_id"));
		// The pushed latitude is the fix given above, as text.
		assertEquals("33.6844", pushed.get("lat"));
		// Each follower page is refreshed directly, as a pull-to-refresh would do.
		for (Fragment page : sharing.getSupportFragmentManager().getFragments()) {
			if (page instanceof FragmentLSFollowerInfo) ((FragmentLSFollowerInfo) page).onRefresh();
		}
		server.settle(0);
		assertEquals("s1", server.sent("request_server_get_followers_data").form().get("share_id"));
		assertEquals("Bilal;", names(sharing.findViewById(R.id.follower_list_view)));
		// A later reply lists the followers that are there now.
		server.answer("request_server_get_followers_data", "{\"status\":\"1\",\"members\":[{\"name\":\"Sana\"}],\"total_guests\":\"2\"}");
		for (Fragment page : sharing.getSupportFragmentManager().getFragments()) {
			if (page instanceof FragmentLSFollowerInfo) ((FragmentLSFollowerInfo) page).onRefresh();
		}
		server.settle(0);
		assertEquals("Sana;", names(sharing.findViewById(R.id.follower_list_view)));
		// The reply has total_guests "2" and one member, and the total shown is " 3".
		assertEquals(sharing.getString(R.string.total_number_of_followers) + " 3",
				((TextView) sharing.findViewById(R.id.total_text)).getText().toString());

		// Switched off: the server is told to stop and the state is stored.
		sharingSwitch.performClick();
		// Switching off sends stop for share s1, stores the off state and disables the switch.
		server.settle(0);
		assertEquals("s1", server.sent("request_server_stop_send_location").form().get("share_id"));
		assertFalse(AppPreferences.getInstance(application).getLocationSharingSwitchState());
		assertFalse(sharingSwitch.isEnabled());
	}

	private static String pull(String shareId, double lat, double lng) {
		// The pull reply is keyed by the share id. Concatenation formats the doubles with
		// Double.toString, so 33.7030 is sent as "33.703".
		return "{\"status\":\"1\",\"data\":{\"" + shareId + "\":{\"user_name\":\"Ahmed\",\"lat\":\"" + lat
				+ "\",\"lng\":\"" + lng + "\",\"expired\":0}}}";
	}

	/** The id of the shape the map finds at the point, or -1. */
	private static long shapeAt(MapController map, double lat, double lng) {
		// A one-element array lets the listener lambda store the result; no shape at the point
		// gives -1.
		long[] found = {-1};
		map.setShapePickListener((result, x, y) -> found[0] = result == null ? -1 : result.getShape().getShapeId());
		// LngLat takes longitude first, the reverse of this method's arguments.
		PointF point = map.lngLatToScreenPosition(new LngLat(lng, lat));
		map.pickShape(point.x, point.y);
		// Idling delivers the pick result to the listener before found is read.
		ShadowLooper.idleMainLooper();
		return found[0];
	}

	@Test
	public void liveShareLinkFollowsTheSharerAndMovesItsMarkerAsLocationsArrive() {
		long now = System.currentTimeMillis() / 1000;
		DatabaseHandler database = DatabaseHandler.getInstance(application);
		// An expired row, a minute past, is stored first. After validation the table holds only
		// the one row of the new share.
		database.insertLiveLocationSharingConstraints(sharer("old1", "Gone", now - 60));
		// The validate answer gives a poll time of 5 and an expiry an hour ahead.
		server.answer("request_server_validate", "{\"status\":\"1\",\"data\":{\"poll_time\":5,\"expiry\":\"" + (now + 3600)
				+ "\",\"user_image_32\":\"\"}}");
		ActivityMain main = AppTestRule.startMain();
		giveLocation(main, 33.6844, 73.0479);

		// The server is asked about the share id that follows the link's live-share marker.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.example/live-share/s7")));
		server.settle(0);
		// The share id the server is asked about comes from the last path segment of the link.
		String shareId = server.sent("request_server_validate").form().get("share_id");
		assertEquals("s7", shareId);
		List<LiveLocationSharingData> rows = database.getLiveLocationSharingData();
		assertEquals(1, rows.size());
		assertEquals(shareId, rows.get(0).getSharerId());

		// The first poll draws the sharer's marker where the server says the sharer is.
		server.answer("request_server_pull", pull(shareId, 33.7000, 73.0500));
		// One second of clock brings the first poll.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		server.settle(0);
		assertEquals(shareId, server.sent("request_server_pull").form().get("share_ids"));
		// The poll's reply sets the stored sharer name.
		assertEquals("Ahmed", database.getLiveLocationSharingData().get(0).getSharerName());
		// Two more seconds let the marker be drawn before it is picked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MapController map = ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG)).getMapController();
		// The marker id comes from the manager's map, keyed by share id.
		long marker = LiveLocationSharingManager.getLocationMarkerHashMap().get(shareId).getMarkerId();
		assertEquals(marker, shapeAt(map, 33.7000, 73.0500));

		// A minute later the next poll moves it.
		server.answer("request_server_pull", pull(shareId, 33.7030, 73.0500));
		// Sixty-one seconds of clock pass before the next poll.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		server.settle(0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(marker, shapeAt(map, 33.7030, 73.0500));
		// The same marker is found at the new point, and none is left at the old one.
		assertEquals(-1, shapeAt(map, 33.7000, 73.0500));
	}
}
