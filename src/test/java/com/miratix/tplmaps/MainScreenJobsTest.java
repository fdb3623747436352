/*
 * Tests the main screen under Robolectric: the drawer and bottom bar, search, the camera with
 * location fixes and the map buttons, permission refusal, favourite pins, map styles and
 * satellite, live traffic, the device-limit check and starting without a network. A TestServer
 * rule named net records each request and can answer it through a function of the URL and body.
 * Helpers start the activity, idle the main looper by whole seconds, and read the map fragment,
 * its camera and the top of the user-activity navigator. Each test calls start(), some after first
 * granting permissions, saving a session or setting the Android ID or the network state.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.android.volley.Request;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.dialogs.InternetCheckDialog;
import lordario.dialogs.Signin_dialog;
import lordario.managers.LiveTrafficManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;

/** The main screen, its map, styles, live traffic and the device-limit check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * Two rules: app prepares the application, and net stands in for the server.
	 */
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	/** Starts the app as on a later run and lets the map's opening camera move end. */
	private static ActivityMain start() {
		ActivityMain main = AppTestRule.startMain();
		// Three seconds of clock let the camera move that the map starts with finish.
		idle(3);
		return main;
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock and runs the tasks that fall due.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private static FragmentMap map() {
		// The map fragment is found through ActivityMain's static lookup by tag.
		return (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
	}

	private static CameraPosition camera() {
		return map().getMapController().getCameraPosition();
	}

	private static BaseUserActivity top() {
		// The navigator is static on ActivityMain, and its last entry is the screen on top.
		return ActivityMain.getUserActivityNavigator().getLastUserActivity();
	}

	private static String topTag() {
		// Gives null when the top is not a UserFragmentActivity, for example a place detail.
		return top() instanceof UserFragmentActivity ? ((UserFragmentActivity) top()).getFragmentTag() : null;
	}

	private static void drawer(ActivityMain main, int itemId) {
		NavigationView navigationView = main.findViewById(R.id.main_navigation_view);
		navigationView.getMenu().performIdentifierAction(itemId, 0);
		// Two seconds let the item's screen or dialog open.
		idle(2);
	}

	private static void fix(ActivityMain main, double lat, double lng) {
		// The point is packed as {lat, lng}; two seconds let the map react to the fix.
		RouteTestSupport.giveLocation(main, new double[]{lat, lng}, 0);
		idle(2);
	}

	/** Runs the frames of the drawer's slide, which the platform drives while it draws. */
	private static void settle(androidx.drawerlayout.widget.DrawerLayout drawerLayout) {
		// Sixty 16 ms steps, about 960 ms of clock, each followed by computeScroll as a drawn
		// frame would call it.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawerLayout.computeScroll();
		}
	}

	/** The next screen started (the platform's permission prompts, which Robolectric records too, are skipped). */
	private static Intent nextScreen(ActivityMain main) {
		Intent intent;
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Waits (up to 2 s) for a value of the map's scene, which the style choices load off the main thread. */
	@SuppressWarnings("unchecked")
	private static String scene(String key, String expected) throws Exception {
		// sceneValues is private to MapController, so reflection reads it.
		Field field = MapController.class.getDeclaredField("sceneValues");
		field.setAccessible(true);
		String value = null;
		// Up to 100 tries of 20 ms each, about 2 s, stopping as soon as the value matches. The
		// last value read is returned, so a timeout shows the actual value.
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			value = ((Map<String, String>) field.get(map().getMapController())).get(key);
		}
		return value;
	}

	/** The menu button opens the drawer; each item opens its screen, and back returns to the bare map. */
	@Test
	public void drawerItemsOpenTheirScreensAndBackReturnsToTheMap() {
		ActivityMain main = start();
		View bottomBar = main.findViewById(R.id.bottom_bar_main);
		main.findViewById(R.id.iv_menu).performClick();
		settle(main.getDrawerLayout());
		// The drawer counts as open only after its slide frames have run; back then closes it.
		assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
		main.onBackPressed();
		settle(main.getDrawerLayout());
		assertFalse(main.getDrawerLayout().isDrawerVisible(GravityCompat.START));

		// Each row pairs a drawer item with its expected result: a fragment tag opened inside the
		// main screen, Signin_dialog for items that need a user (no session is saved here), or an
		// activity class that gets started.
		Object[][] items = {
				{R.id.mi_drawer_item_timeline, FragmentTimeline.TAG}, {R.id.mi_drawer_item_notifications, FragmentNotifications.TAG},
				{R.id.mi_drawer_item_leaderboard, FragmentLeaderBoard.class.getSimpleName()},
				{R.id.mi_drawer_item_recorded_routes, FragmentRecordedRouteList.TAG},
				{R.id.mi_drawer_item_iftar_point, FragmentAddIftarPoint.TAG}, {R.id.mi_drawer_item_settings, FragmentSettings.TAG},
				{R.id.mi_drawer_item_offline_maps, ActivityOfflineMaps.class}, {R.id.mi_drawer_item_drive_mode, ActivityDriveMode.class},
				{R.id.mi_drawer_item_preferences, ActivitySettings.class},
				{R.id.mi_drawer_item_language, ActivityLanguageSettings.class},
				{R.id.mi_drawer_item_help_feedback, ActivityHelpAndFeedback.class},
				{R.id.mi_drawer_item_profile, Signin_dialog.class}, {R.id.mi_drawer_item_my_places, Signin_dialog.class},
				{R.id.mi_drawer_item_location_sharing, Signin_dialog.class}};
		for (Object[] item : items) {
			drawer(main, (Integer) item[0]);
			// Fragment screens hide the bottom bar, and back returns to the map.
			if (item[1] instanceof String) {
				assertEquals(item[1], topTag());
				assertEquals(View.GONE, bottomBar.getVisibility());
				main.onBackPressed();
				idle(1);
			} else if (item[1] == Signin_dialog.class) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog instanceof Signin_dialog && dialog.isShowing());
				// The sign-in dialog is dismissed so the next item starts from the bare map.
				dialog.dismiss();
			} else {
				// Activity items leave the main screen as it is, and only the started intent is
				// checked.
				assertEquals(((Class<?>) item[1]).getName(), nextScreen(main).getComponent().getClassName());
			}
			// After every item the main screen must be back to one navigator entry, the map on
			// top, the bottom bar shown and the normal toolbar hidden.
			assertEquals(FragmentMap.TAG, topTag());
			assertEquals(1, ActivityMain.getUserActivityNavigator().getCount());
			assertEquals(View.VISIBLE, bottomBar.getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.toolbar_main_normal).getVisibility());
		}
		// No fragment transaction stays on the back stack after all the items.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** The bottom bar's nearby tab, the search bar and the toolbar's back; back on the bare map leaves the app. */
	@Test
	public void bottomBarSearchAndBack() {
		ActivityMain main = start();
		BottomNavigationView bottomBar = main.findViewById(R.id.bottom_bar_main);
		// Selecting the tab in code runs the same listener as a tap.
		bottomBar.setSelectedItemId(R.id.mi_bottom_bar_nearby);
		idle(2);
		assertEquals(FragmentNearby.TAG, topTag());
		assertNotNull(ActivityMain.getFragmentForTag(FragmentNearby.TAG).getView().getBackground());
		bottomBar.setSelectedItemId(R.id.mi_bottom_bar_explore);
		idle(1);
		assertEquals(FragmentMap.TAG, topTag());

		// The search bar opens the search fragment together with the material search view, and
		// back closes both.
		main.findViewById(R.id.LL_searchbar).performClick();
		idle(2);
		assertEquals(FragmentSearch.TAG, topTag());
		assertTrue(main.getMaterialSearchView().isSearchOpen());
		main.onBackPressed();
		idle(1);
		assertEquals(FragmentMap.TAG, topTag());
		assertFalse(main.getMaterialSearchView().isSearchOpen());

		drawer(main, R.id.mi_drawer_item_timeline);
		androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar_main_normal);
		assertEquals(main.getString(R.string.timeline), toolbar.getTitle());
		// Clicks every ImageButton child of the toolbar, which is how its navigation button is
		// reached.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
		}
		idle(1);
		assertEquals(1, ActivityMain.getUserActivityNavigator().getCount());
		assertFalse(main.isFinishing());
		// Back on the bare map finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** A fix given to the platform puts the map on it; locate-me follows the next fix; zoom and the compass move the camera. */
	@Test
	public void mapFollowsTheDeviceAndItsButtonsMoveTheCamera() {
		// The location permissions are granted before start, so the start path can take fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityMain main = start();
		fix(main, 31.5204, 74.3587);
		// The fix reaches LocationService's static location, and the camera centres on it to
		// within 1e-4 degrees.
		assertEquals(31.5204, LocationService.mLocation.getLatitude(), 1e-9);
		assertEquals(31.5204, camera().latitude, 1e-4);
		assertEquals(74.3587, camera().longitude, 1e-4);

		// The locate-me button puts the map in follow state, shown by the button's tag. The next
		// fix then moves the camera to it at zoom 15.
		main.findViewById(R.id.fab_map_navigate).performClick();
		idle(2);
		assertEquals(main.getString(R.string.button_current_location_state_follow), map().fabMapNavigate.getTag());
		fix(main, 31.5300, 74.3700);
		assertEquals(31.53, camera().latitude, 1e-4);
		assertEquals(74.37, camera().longitude, 1e-4);
		assertEquals(15f, camera().zoom, 1e-3);

		// Each zoom button moves the zoom by 1, here from 15 to 16 and back.
		main.findViewById(R.id.iv_map_zoom_in).performClick();
		idle(1);
		assertEquals(16f, camera().zoom, 1e-3);
		main.findViewById(R.id.iv_map_zoom_out).performClick();
		idle(1);
		assertEquals(15f, camera().zoom, 1e-3);

		CameraPosition turned = camera();
		// Rotation is set to 1 and applied with a fly, so that the compass has something to undo.
		turned.rotation = 1f;
		map().getMapController().flyToCameraPosition(turned, null);
		idle(1);
		main.findViewById(R.id.iv_map_compass).performClick();
		idle(2);
		assertEquals(0f, map().getMapController().getRotation(), 1e-3);
	}

	/** Error paths: without the location permission the map asks for it and stays put; a refusal explains why. */
	@Test
	public void withoutLocationPermissionTheMapAsksAndStaysPut() {
		ActivityMain main = start();
		CameraPosition before = camera();
		// The request made at start is kept, so that a second request can be told apart from it.
		Object asked = shadowOf(main).getLastRequestedPermission();
		assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		main.findViewById(R.id.fab_map_navigate).performClick();
		idle(1);
		// The button asks again, and the camera keeps its latitude and zoom.
		assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
		assertEquals(before.latitude, camera().latitude, 1e-9);
		assertEquals(before.zoom, camera().zoom, 1e-6);

		// A refusal shows an explaining AlertDialog and leaves no location.
		main.onRequestPermissionsResult(9, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(LocationService.mLocation);
	}

	/** A signed-in user's favourite from the database is on the map, and picking it opens its place. */
	@Test
	public void favouritePinsFromTheDatabaseArePickable() {
		// A saved session makes the stored favourite show as a pin.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication())
				.saveLoginSession("77", "Ali", "ali@example.com", "", true, "email", "token");
		Place pin = new Place();
		pin.setId("101");
		pin.setName("Corner Cafe");
		// X is the longitude and Y the latitude, as the LngLat below uses them.
		pin.setX(74.35);
		pin.setY(31.52);
		pin.setType("poi");
		pin.setFavoriteTypeTag("fav_pins");
		pin.setIsFavourite(true);
		DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateEnlistedFavorite(pin, "fav_pins", "2024-01-01 10:00:00");
		start();
		MapController controller = map().getMapController();
		CameraPosition there = camera();
		there.latitude = 31.52;
		there.longitude = 74.35;
		there.zoom = 14;
		// The camera flies to the pin at zoom 14, so the pin is on screen to be picked.
		controller.flyToCameraPosition(there, null);
		idle(1);

		PointF empty = controller.lngLatToScreenPosition(new LngLat(74.40, 31.50));
		// Picking an empty point leaves the map on top.
		controller.pickFeature(empty.x, empty.y);
		idle(1);
		assertEquals(FragmentMap.TAG, topTag());
		PointF onPin = controller.lngLatToScreenPosition(new LngLat(74.35, 31.52));
		controller.pickFeature(onPin.x, onPin.y);
		idle(2);
		// Picking the pin opens its place detail, with the stored name.
		assertTrue(top() instanceof UserMapSearchResultDetailActivity);
		assertEquals("Corner Cafe", ((UserMapSearchResultDetailActivity) top()).getPlace().getName());
	}

	/** The layer sheet's night style and the drawer's satellite switch change the map's scene. */
	@Test
	public void layerSheetAndSatelliteChangeTheScene() throws Exception {
		ActivityMain main = start();
		main.findViewById(R.id.iv_map_layer_icon).performClick();
		idle(1);
		// The layer icon shows a bottom sheet under the tag "ModalBottomSheet".
		View sheet = main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView();
		sheet.findViewById(R.id.map_night).performClick();
		// The night choice sets the scene's background colour and stores map mode "12".
		assertEquals("'#242f3e'", scene("scene.background.color", "'#242f3e'"));
		assertEquals("12", AppPreferences.getInstance(main).getMapMode());

		drawer(main, R.id.mi_drawer_item_satellite_view);
		// The satellite item toggles: the first tap adds a Raster source and the second sets it to
		// "null", and the chosen style's background stays.
		assertEquals("Raster", scene("sources.satellite.type", "Raster"));
		drawer(main, R.id.mi_drawer_item_satellite_view);
		assertEquals("null", scene("sources.satellite.type", "null"));
		// Back to the style the user chose.
		assertEquals("'#242f3e'", scene("scene.background.color", "'#242f3e'"));
	}

	/** The dark mode screen (Settings, map style) restyles the map and closes back to it. */
	@Test
	public void darkModeScreenRestylesTheMapAndCloses() throws Exception {
		ActivityMain main = start();
		drawer(main, R.id.mi_drawer_item_settings);
		// Settings leads to the dark mode fragment, whose day row restyles the map.
		ActivityMain.getFragmentForTag(FragmentSettings.TAG).getView().findViewById(R.id.ll_darkMode).performClick();
		idle(1);
		assertEquals(FragmentDarkMode.class.getSimpleName(), topTag());
		ActivityMain.getFragmentForTag(FragmentDarkMode.class.getSimpleName()).getView().findViewById(R.id.ll_day).performClick();
		idle(1);
		assertEquals("'#fbf8f3'", scene("scene.background.color", "'#fbf8f3'"));
		assertEquals("13", AppPreferences.getInstance(main).getMapMode());
		// Choosing closes the fragment: one navigator entry, an empty back stack and the bottom
		// bar shown again.
		assertEquals(1, ActivityMain.getUserActivityNavigator().getCount());
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar_main).getVisibility());

		((BottomNavigationView) main.findViewById(R.id.bottom_bar_main)).setSelectedItemId(R.id.mi_bottom_bar_nearby);
		idle(1);
		assertEquals(FragmentNearby.TAG, topTag());
		assertFalse(main.isFinishing());
	}

	/** The live-traffic switch asks for the viewport's traffic; with no answer it stays on and the map goes on working. */
	@Test
	public void liveTrafficAsksForTheViewportAndSurvivesNoAnswer() throws Exception {
		ActivityMain main = start();
		drawer(main, R.id.mi_drawer_item_live_traffic);
		idle(1);
		// The viewport request is found by its "&x_min=" query part. Its URL starts with the zoom
		// cast to int, which truncates it, so 15.7 gives 15.
		TestServer.Sent request = net.last("&x_min=");
		assertNotNull(request);
		assertTrue(request.url.startsWith("?zoom=" + (int) camera().zoom));
		// With no answer the switch, the stored preference, the static flag and the scene flag all
		// stay on.
		assertTrue(ActivityMain.getSwitchLiveTraffic().isChecked());
		assertTrue(AppPreferences.getInstance(main).isTrafficOn());
		assertTrue(LiveTrafficManager.isLiveTrafficOn);
		assertEquals("true", scene("global.trafficStatus", "true"));

		float zoom = camera().zoom;
		main.findViewById(R.id.iv_map_zoom_in).performClick();
		idle(1);
		// The map still zooms by one step.
		assertEquals(zoom + 1, camera().zoom, 1e-3);

		// A second tap turns every one of them off.
		drawer(main, R.id.mi_drawer_item_live_traffic);
		assertFalse(LiveTrafficManager.isLiveTrafficOn);
		assertFalse(AppPreferences.getInstance(main).isTrafficOn());
		assertEquals("false", scene("global.trafficStatus", "false"));
	}

	/** The map asks whether this device is blocked; no answer leaves it usable and unblocked. */
	@Test
	public void deviceLimitCheckWithNoAnswerLeavesTheMapUsable() {
		// A known Android ID is set before start, so the check's body can be matched.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		ActivityMain main = start();
		TestServer.Sent request = net.sent("check_device_status");
		// The check is a POST with device_id in its form body. With no answer the limit flag stays
		// false and no dialog is shown.
		assertEquals(Request.Method.POST, request.request.getMethod());
		assertTrue(request.body.contains("device_id=a1b2c3d4"));
		assertFalse(AppPreferences.getInstance(main).getUserLimit());
		Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(latest == null || !latest.isShowing());

		float zoom = camera().zoom;
		main.findViewById(R.id.iv_map_zoom_in).performClick();
		idle(1);
		assertEquals(zoom + 1, camera().zoom, 1e-3);
	}

	/** An answer of status "1" blocks the device for good: a dialog that cannot be dismissed, on every later start. */
	@Test
	public void blockedDeviceGetsTheLimitDialogOnEveryStart() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// Only check_device_status gets an answer, status "1"; a null answer leaves the other
		// requests unanswered.
		net.answer((url, body) -> url.endsWith("check_device_status") ? "{\"status\":\"1\"}" : null);
		ActivityMain main = start();
		assertTrue(AppPreferences.getInstance(main).getUserLimit());
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// The limit dialog is showing and cannot be cancelled.
		assertFalse(shadowOf(first).isCancelable());

		// Recorded requests are cleared, so the second start can show that it sends no check.
		net.sent().clear();
		main.finish();
		start();
		assertNull(net.last("check_device_status"));
		// The second start shows a new dialog from the stored flag alone.
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Error path: with no network the checks say so and send nothing, and the map still starts. */
	@Test
	public void withoutNetworkNothingIsSentAndTheMapStarts() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the start shows InternetCheckDialog, yet the map is ready.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityMain main = start();
		assertTrue(map().isMapReady());
		assertTrue(ShadowDialog.getLatestDialog() instanceof InternetCheckDialog);
		drawer(main, R.id.mi_drawer_item_live_traffic);
		// Neither the device check nor the traffic request is sent, even after live traffic is
		// switched on.
		assertNull(net.last("check_device_status"));
		assertNull(net.last("&x_min="));
	}
}
