package lordario.modules.deeplink;

import static com.miratix.tplmaps.PlaceJobs.texts;
import static com.miratix.tplmaps.PlaceJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityStreetView;
import com.miratix.tplmaps.AppTestRule;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentRecordedRouteList;
import com.miratix.tplmaps.PlaceJobs;
import com.miratix.tplmaps.TestServer;
import com.miratix.tplmaps.R;
import com.telvino.CameraPosition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lordario.preferences.AppPreferences;
import lordario.structures.userActivities.UserMapLocationActivity;

/**
 * Links handed to the main screen in a VIEW intent. The app's link host is hidden, so the
 * links use a neutral one; DLManager reads only their paths and parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class DLManagerTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	private static final String HOST = "https://maps.invalid/";
	private ActivityMain main;

	/** Hands the link to the running main screen, back on its map first. */
	private void open(String path) {
		while (ActivityMain.getUserActivityNavigator().getCount() > 1) main.onBackPressed();
		server.settle();
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(HOST + path)));
		server.settle();
	}

	private static CameraPosition camera() {
		return ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG)).getMapController().getCameraPosition();
	}

	/** q runs the search, place asks for the place's details. */
	@Test
	public void queryLinksRunTheSearchAndOpenThePlace() {
		main = AppTestRule.startMain();
		open("q?liberty%20market&utm_source=x");
		assertNotNull(server.sent().toString(), server.sent("optimizedSearch?name=liberty%20market&"));

		open("place?pid=5001&name=Cafe%20Blue&lat=31.5497&lng=74.3436&target_url=x");
		assertNotNull(server.sent("getDetails_v0.9?fkey=5001&type=poi&"));
		// Neither a live share nor a route of waypoints.
		assertNull(server.sent("request_server_validate"));
		assertFalse(top() instanceof FragmentNavigation);
	}

	/** waypoint-share opens the planner and asks for the route through the link's points. */
	@Test
	public void waypointLinkOpensThePlannerWithItsPoints() {
		main = AppTestRule.startMain();
		open("waypoint-share/31.52,74.35;31.50,74.38;31.47,74.41&address=Canal;Model%20Town");
		assertTrue(top() instanceof FragmentNavigation);
		assertNotNull(server.sent().toString(), server.sent("31.52%2C74.35%3B31.50%2C74.38%3B31.47%2C74.41"));
	}

	/** route-share asks for the route, loc-share looks the point up, sv-share opens street view. */
	@Test
	public void shareLinksRouteLookUpAndOpenStreetView() {
		server.answer("request_server_for_geocode_road_name", PlaceJobs.LIBERTY);
		main = AppTestRule.startMain();
		open("route-share/31.52,74.35;31.47,74.41");
		assertNotNull(server.sent().toString(), server.sent("31.52%2C74.35%3B31.47%2C74.41&"));

		open("loc-share/31.5204,74.3587");
		assertNotNull(server.sent("?lat=31.5204&lng=74.3587&access_token="));
		assertEquals("Near Liberty Market", texts(main.findViewById(R.id.tv_drop_pin_poi_name)).get(0));

		open("sv-share/4711");
		Intent streetView = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityStreetView.class.getName(), streetView.getComponent().getClassName());
		assertEquals("4711.JPG", streetView.getStringExtra("key_sv_scene_id"));
	}

	/** A GPX file link opens the recorded routes with the file, and nothing else. */
	@Test
	public void gpxLinkOpensTheRecordedRoutes() {
		main = AppTestRule.startMain();
		open("file/walk.gpx");
		assertTrue(top() instanceof FragmentRecordedRouteList);
		assertEquals(HOST + "file/walk.gpx", top().getArguments().getString("data"));
		assertEquals(2, ActivityMain.getUserActivityNavigator().getCount());
	}

	/** Starts the main screen from the link, as the platform does when the app is not running. */
	private void startFrom(String path) {
		AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.setAppIntroShown(true);
		prefs.setIsLanguageSettingsShown(true);
		prefs.setNewFeatureAppIntroShown(true);
		main = Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse(HOST + path))).setup().get();
		server.settle();
	}

	/** loc, handed over before the map is ready, waits for it and then shows the point. */
	@Test
	public void locLinkWaitsForTheMapThenShowsThePoint() {
		startFrom("loc?33.6844,73.0479");
		assertTrue(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapLocationActivity);
		assertEquals(33.6844, camera().getPosition().latitude, 1e-6);
		assertEquals(73.0479, camera().getPosition().longitude, 1e-6);
		assertEquals(15f, camera().getZoom(), 1e-3);
	}

	/** Rule: a loc link with a bad coordinate is dropped; the map keeps its place. */
	@Test
	public void locLinkWithABadCoordinateIsDropped() {
		startFrom("loc?abc,73.0479");
		assertFalse(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapLocationActivity);
		assertNotEquals(73.0479, camera().getPosition().longitude, 1e-3);
	}
}
