/*
 * Drives street view end to end in Robolectric. The first test turns the drawer switch on and
 * checks the availability request. It taps a street view line drawn under the map's centre and
 * opens the panorama screen from the intent that tap produced. It feeds that screen panoramas from
 * a local HttpServer, taps the hotspot, and checks that "Navigate" hands the place back to the
 * map. The second test opens a scene from a share link, then answers the availability request with
 * "not available" and declines the dialog to turn the switch off. TestServer records and answers
 * the app's Volley and Retrofit requests, and settle lets them deliver.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.tortelio.loaders.PLJSONLoader;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.preferences.AppPreferences;
import lordario.structures.userActivities.UserMapLocationActivity;

/** Street view from the map's switch and a tap, the panorama screen and its hotspots. */
@RunWith(RobolectricTestRunner.class)
public class StreetViewJobTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/**
	 * Null unless a test called startPanoramas, so stopPanoramas can tell whether anything needs
	 * stopping.
	 */
	private HttpServer panoramas;

	@After
	public void stopPanoramas() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		if (panoramas != null) panoramas.stop(0);
	}

	/**
	 * A panorama service on this machine: p1 with a hotspot to p2 due north, and p2. The app's own
	 * service address is hidden (blank), so the first panorama is loaded from here.
	 */
	private String startPanoramas() throws Exception {
		// Port 0 has the system choose a free port, and backlog 0 takes the system default.
		panoramas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		panoramas.createContext("/", exchange -> {
			// getQuery is null for a URL without a query, and String.valueOf turns that into
			// "null". Such a request gets p1, like every request without sceneId=p2.
			boolean second = String.valueOf(exchange.getRequestURI().getQuery()).contains("sceneId=p2");
			byte[] body = (second ? "{\"sceneId\":\"p2\",\"lat\":33.7010,\"lng\":73.0500,\"roadName\":\"Jinnah Avenue\"}"
					: "{\"sceneId\":\"p1\",\"lat\":33.7000,\"lng\":73.0500,\"roadName\":\"Faisal Avenue\","
					+ "\"hotspots\":[{\"sceneId\":\"p2\",\"lat\":33.7010,\"lng\":73.0500}]}").getBytes(StandardCharsets.UTF_8);
			// The fixed length set here must equal the bytes written below, or the exchange fails.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		panoramas.start();
		// The context at "/" takes every path, so the "/pano" suffix only gives the loader a full
		// URL.
		return "http://127.0.0.1:" + panoramas.getAddress().getPort() + "/pano";
	}

	/**
	 * Sends a down and an up at one point 50 ms apart. It then idles the main looper for a second,
	 * so handlers that post their work with a delay still run before the caller checks.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Panoramas load off the main thread, so the loop alternates idling the main looper with 10 ms
	 * sleeps for up to 5 s. It returns false on a timeout rather than throwing, and leaves the
	 * assertion to the caller. A null scene id simply never matches.
	 */
	private static boolean sceneBecomes(ActivityStreetView screen, String sceneId) {
		long end = System.currentTimeMillis() + 5000;
		while (!sceneId.equals(screen.getSceneId()) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(10);
		}
		return sceneId.equals(screen.getSceneId());
	}

	@Test
	public void switchAndMapTapOpenThePanoramaWhoseHotspotMovesOnAndNavigateReturnsToTheMap() throws Exception {
		ActivityMain main = AppTestRule.startMain();
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu()
				.performIdentifierAction(R.id.mi_drawer_item_street_view, 0);
		// Both the visible switch and the stored preference must have changed.
		assertTrue(ActivityMain.getSwitchStreetView().isChecked() && AppPreferences.getInstance(main).isStreetViewOn());
		// With 0 the looper runs only until the queued requests are answered and delivered; no
		// extra time passes first.
		server.settle(0);
		// sent returns the first matching request, or null if none was made, and then the form
		// call fails.
		assertTrue(server.sent("request_server_for_street_view_available").form().containsKey("lat_max"));

		// A tap on a street view line of the map asks for the panorama at the tapped point.
		FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		MapController map = fragmentMap.getMapController();
		View mapView = fragmentMap.getMapView();
		// These are view pixels, so the centre of a 1080 by 1920 view is (540, 960).
		PointF middle = new PointF(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		// The point is read before the layer is added, so it is the map position the tap must
		// report.
		LngLat point = map.screenPositionToLngLat(middle);
		// The line runs from the left edge to the right edge at the centre height and carries the
		// streetview=YES property, so a tap at the centre lands on it.
		map.addDataLayer("streetview").addPolyline(Arrays.asList(map.screenPositionToLngLat(new PointF(0, middle.y)),
				map.screenPositionToLngLat(new PointF(mapView.getWidth(), middle.y))), Collections.singletonMap("streetview", "YES"));
		tap(mapView, middle.x, middle.y);
		// Robolectric removes the intent it returns here from its list of started activities, so
		// this call can be made only once per start.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityStreetView.class.getName(), asked.intent.getComponent().getClassName());
		// The default 0 would fail the check, so the extra must be present and must hold the
		// tapped latitude.
		assertEquals(point.latitude, asked.intent.getDoubleExtra("key_latitude", 0), 1e-9);

		// The panorama screen asks its (hidden) service and takes the error path; a panorama from
		// the local service then shows, and its hotspot leads on to the next one.
		ActivityStreetView screen = Robolectric.buildActivity(ActivityStreetView.class, asked.intent).setup().get();
		String service = startPanoramas();
		// This call replaces whatever the screen loaded at start-up with a loader aimed at the
		// local service.
		screen.load(new PLJSONLoader(service, new HashMap<>(), service, "", screen), true, null);
		assertTrue(sceneBecomes(screen, "p1"));
		assertEquals("Faisal Avenue", ((TextView) screen.findViewById(R.id.tv_streetview_road_name)).getText().toString());
		// The panorama view is taken as the first child of the content root's first child, so this
		// line depends on the screen's layout.
		View panorama = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The hotspot due north stands 20 degrees below the horizon of the 90-degree view.
		tap(panorama, panorama.getWidth() / 2f, panorama.getHeight() / 2f + panorama.getWidth() * 20f / 90f);
		assertTrue(sceneBecomes(screen, "p2"));
		assertEquals("Jinnah Avenue", ((TextView) screen.findViewById(R.id.tv_streetview_road_name)).getText().toString());

		// "Navigate" hands the panorama's place back, and the map shows it.
		((Toolbar) screen.findViewById(R.id.tb_street_view)).getMenu().performIdentifierAction(R.id.mi_navigate, 0);
		assertTrue(screen.isFinishing());
		// Hands the street view screen's result code and data to the main screen under the
		// original request, as the system would when it finished.
		shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The cast fails if the navigator's last entry is of another type, so the result must have
		// opened a map location entry.
		UserMapLocationActivity shown = (UserMapLocationActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();
		// 33.7010 is p2's latitude, which proves the place sent back is the panorama shown at the
		// time, not the tapped point.
		assertEquals(33.7010, shown.getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void sharedSceneOpensByIdAndAnAreaWithoutStreetViewCanTurnTheSwitchOff() {
		ActivityMain main = AppTestRule.startMain();
		// onNewIntent is called directly with a share link, as when the app is already running.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.example/sv-share/4471")));
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// The last path segment of the link becomes the scene id with ".JPG" appended: "4471"
		// becomes "4471.JPG".
		assertEquals("4471.JPG", opened.getStringExtra("key_sv_scene_id"));
		Activity screen = Robolectric.buildActivity(ActivityStreetView.class, opened).setup().get();
		// Idling for a second lets the screen's start-up work run; it must not close the screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(screen.isFinishing());

		// The answer is keyed by the request's tag and is used for every later request with that
		// tag. isAvailable "0" leads to the unavailable dialog.
		server.answer("request_server_for_street_view_available",
				"{\"status\":\"1\",\"data\":{\"isAvailable\":\"0\",\"lat\":\"33.70\",\"lng\":\"73.05\"}}");
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu()
				.performIdentifierAction(R.id.mi_drawer_item_street_view, 0);
		server.settle(0);
		// Only the most recently shown dialog is checked, so no other dialog may open after the
		// answer arrives.
		AlertDialog unavailable = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.str_street_view_unavailable_msg),
				((TextView) unavailable.findViewById(android.R.id.message)).getText().toString());
		// Declining the dialog is the path that turns the switch back off.
		unavailable.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ActivityMain.getSwitchStreetView().isChecked());
	}
}
