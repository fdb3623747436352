package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.telvino.CameraPosition;
import com.telvino.LngLat;

import java.util.concurrent.TimeUnit;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.managers.MapRouteOverviewManager;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;

import lordario.constants.AppConstants;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserFragmentActivity;

/** F1, F2: the route planner from a place's directions, and the route overview. */
@RunWith(RobolectricTestRunner.class)
public class RoutingJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public RoutingTestNetwork net = new RoutingTestNetwork();

	static final double[] START = {24.86000, 67.00000};
	static final double[] TURN = RouteResponses.offset(START, 300, 0);
	static final double[] DEST = RouteResponses.offset(TURN, 0, 300);

	@Before
	public void clearRouteState() {
		AppConstants.mPlaceFrom = null;
		AppConstants.mPlaceTo = null;
		AppConstants.mPlaceStop = null;
		LocationService.mLocation = null;
	}

	@Test
	public void routePlannerTakesItsPlacesFromRouteSearchAndSendsEachRouteRequest() throws Exception {
		ActivityMain main = startWithLocation();
		Place recent = place("31", "Bus Stop", RouteResponses.offset(START, 200, 200));
		Place home = place("32", "My Home", RouteResponses.offset(START, -400, 100));
		MyApplication.getInstance().getDatabaseHandler().insertOrUpdateRecentDestinationByConstraints(recent, "2024-01-01 10:00:00");
		home.setFavoriteTypeTag("Home");
		MyApplication.getInstance().getDatabaseHandler().insertOrUpdateEnlistedFavorite(home, main.getString(R.string.tag_favorite_home), "2024-01-01 10:00:00");
		net.answer(url -> url.contains("?lat=") ? "{\"status\":\"1\",\"data\":{\"id\":\"33\",\"fkey\":\"33\",\"name\":\"Gate 4\","
				+ "\"city_name\":\"\",\"subarea\":\"\",\"area\":\"\",\"type\":\"POI\",\"province\":\"\"}}" : null);

		// Directions to a place: the start is the current location and the request goes out at once.
		Place tower = place("30", "Clock Tower", DEST);
		openPlannerTo(main, tower);
		View map = ActivityMain.getFragmentForTag(FragmentMap.TAG).getView();
		TextView from = map.findViewById(R.id.tv_fromTextNew), to = map.findViewById(R.id.tv_toTextNew);
		assertEquals("Current Location", from.getText().toString());
		assertEquals("Clock Tower", to.getText().toString());
		assertRouteRequested(START, DEST);
		// The hidden host fails the request: the planner stays, without an overview.
		assertTrue(top() instanceof FragmentNavigation);

		// A recent destination becomes the destination.
		clickListItem(top().getView().findViewById(R.id.rv_recent_destinations), "Bus Stop");
		assertRouteRequested(START, xy(recent));

		// The destination field opens the route search; a favourite fills it.
		click(to);
		assertTrue(top() instanceof FragmentRouteSearch);
		click(top().getView().findViewById(R.id.ll_favorite_item_home));

		assertTrue(top() instanceof FragmentNavigation);
		assertRouteRequested(START, xy(home));

		// The start field: a pin chosen on the map.
		click(from);
		click(top().getView().findViewById(R.id.ll_route_search_choose_on_map));
		FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		LngLat pin = dragMap(fragmentMap, 60, 40);
		net.settle();
		click(map.findViewById(R.id.iv_droppin_location_yes));
		net.settle();
		assertTrue(top() instanceof FragmentNavigation);
		assertRouteRequested(new double[]{pin.latitude, pin.longitude}, xy(home));
		assertEquals("Gate 4", from.getText().toString());

		// With neither field at the current location, the route search offers it again.
		click(from);
		View yourLocation = top().getView().findViewById(R.id.ll_route_search_your_location);
		assertEquals(View.VISIBLE, yourLocation.getVisibility());
		click(yourLocation);
		assertRouteRequested(START, xy(home));

		// Swapping trades the two fields' texts.
		click(top().getView().findViewById(R.id.iv_switch_location));
		assertEquals("My Home", from.getText().toString());
		assertEquals("Current Location", to.getText().toString());
	}

	@Test
	public void routeOverviewDrawsTheParsedRoutesAndSwitchesToTheChosenOne() throws Exception {
		ActivityMain main = startWithLocation();
		Place busStop = place("31", "Bus Stop", RouteResponses.offset(START, 200, 200));
		MyApplication.getInstance().getDatabaseHandler().insertOrUpdateRecentlySearchedPlaceByConstraints(busStop, "2024-01-01 10:00:00");

		// A reply without routes: the planner says so.
		net.answer(url -> url.contains("&algorithm=djkstra") ? "{\"error\":\"no path\"}" : null);
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		net.settle();
		assertEquals(main.getString(R.string.str_unable_to_find_route_for_destination),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

		// Two routes: north then east at 10 m/s, and east then north at 4 m/s.
		double[] corner = RouteResponses.offset(START, 0, 300);
		double[][] viaEast = {START, RouteResponses.offset(START, 0, 150), corner, RouteResponses.offset(corner, 150, 0), DEST};
		String body = RouteResponses.response(northThenEast(), RouteResponses.route("Road C, Road D", "shortest", 4, viaEast,
				new RouteResponses.Leg(2, "Head east", "Road C", "0"),
				new RouteResponses.Leg(4, "Turn left", "Road D", "-2")));
		net.answer(url -> url.contains("&algorithm=djkstra") ? body : null);
		ShadowDialog.getLatestDialog().dismiss();
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		net.settle();

		UserMapRoutingOverviewActivity overview = (UserMapRoutingOverviewActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();
		assertEquals(2, overview.getListRoutes().size());
		FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		View mapView = fragmentMap.getView();
		MapRouteOverviewManager manager = fragmentMap.getMapRouteOverviewManager();
		assertEquals(0, overview.getSelectedRouteIndex());
		long metres = Math.round(RouteResponses.metres(START, TURN)) + Math.round(RouteResponses.metres(TURN, DEST));
		assertEquals("(" + metres + " m) to Clock Tower", text(mapView, R.id.tv_overview_route_distance));
		assertEquals("1 min", text(mapView, R.id.tv_overview_drawer_time).trim());
		assertEquals("Fastest", text(mapView, R.id.tv_route_selection));

		// A tap on the other route's line chooses it.
		waitForCamera();
		PointF onViaEast = fragmentMap.getMapController().lngLatToScreenPosition(new LngLat(viaEast[1][1], viaEast[1][0]));
		tapMap(fragmentMap, onViaEast.x, onViaEast.y);
		assertEquals(1, overview.getSelectedRouteIndex());
		assertEquals("2 mins", text(mapView, R.id.tv_overview_drawer_time).trim());
		assertEquals("Shortest", text(mapView, R.id.tv_route_selection));
		assertTrue(manager.getSelectedRouteLayer().isRouteSelected());
		assertEquals("Road C, Road D", manager.getSelectedRoute().getName());
		PointF onNorth = fragmentMap.getMapController().lngLatToScreenPosition(new LngLat(START[1], RouteResponses.offset(START, 150, 0)[0]));
		tapMap(fragmentMap, onNorth.x, onNorth.y);
		assertEquals("Road A, Road B", manager.getSelectedRoute().getName());

		// A stop from the search screen's recent places goes between start and destination.
		click(mapView.findViewById(R.id.iv_addStop));
		assertEquals(View.VISIBLE, mapView.findViewById(R.id.LL_stops).getVisibility());
		click(mapView.findViewById(R.id.tv_textStop));
		assertTrue(top() instanceof FragmentSearch);
		clickListItem(top().getView().findViewById(R.id.rv_recent_search), "Bus Stop");
		net.settle();
		List<String> requests = net.requested("&algorithm=djkstra");
		assertTrue(requests.get(requests.size() - 1).startsWith(START[0] + "%2C" + START[1] + "%3B" + busStop.getY() + "%2C" + busStop.getX()
				+ "%3B" + DEST[0] + "%2C" + DEST[1] + "&"));
		overview = (UserMapRoutingOverviewActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();
		assertEquals(3, overview.getListWayPointPlaces().size());
		assertEquals("Bus Stop", text(mapView, R.id.tv_textStop));

		// Removing it asks for the route without it.
		click(mapView.findViewById(R.id.iv_dropStop));
		assertRouteRequested(START, DEST);
		assertEquals(2, ((UserMapRoutingOverviewActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getListWayPointPlaces().size());
	}

	/** Opens the planner as a place's directions do, through the main screen's intent. */
	static void openPlannerTo(ActivityMain main, Place to) {
		main.onNewIntent(new Intent(main, ActivityMain.class).putExtra("key_action", "action_navigation_from_poi_details")
				.putExtra("key_navigation_to_object", (Parcelable) to));
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app with location allowed, on a device with an id (the platform always has one), at START. */
	ActivityMain startWithLocation() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0e9a2b7d4c33");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityMain main = AppTestRule.startMain();
		giveLocation(main, START, 0);
		return main;
	}

	void assertRouteRequested(double[] from, double[] to) {
		net.settle();
		List<String> requests = net.requested("&algorithm=djkstra");
		assertTrue("no route request", !requests.isEmpty());
		assertEquals(from[0] + "%2C" + from[1] + "%3B" + to[0] + "%2C" + to[1]
				+ "&reroute=false&routetype=&heading=90&algorithm=djkstra&apiKey=", requests.get(requests.size() - 1));
	}

	static Fragment top() {
		BaseUserActivity last = ActivityMain.getUserActivityNavigator().getLastUserActivity();
		return last instanceof UserFragmentActivity ? ((UserFragmentActivity) last).getFragment() : null;
	}

	static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the map at a point of its view, and waits past a double tap. */
	static void tapMap(FragmentMap fragmentMap, float x, float y) {
		View mapView = fragmentMap.getView().findViewById(R.id.map);
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Drags the map by the pixels given and lets it settle; returns the map point now at its centre. */
	static LngLat dragMap(FragmentMap fragmentMap, float dx, float dy) {
		View mapView = fragmentMap.getView().findViewById(R.id.map);
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		CameraPosition camera = fragmentMap.getMapController().getCameraPosition();
		return new LngLat(camera.longitude, camera.latitude);
	}

	/** Clicks the row of a place list that shows the name. */
	static void clickListItem(RecyclerView list, String name) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(R.id.tv_search_result_list_name);
			if (tv != null && name.contentEquals(tv.getText())) {
				list.getChildAt(i).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static Place place(String id, String name, double[] latLng) {
		Place place = new Place();
		place.setId(id);
		place.setName(name);
		place.setY(latLng[0]);
		place.setX(latLng[1]);
		return place;
	}

	static double[] xy(Place place) {
		return new double[]{place.getY(), place.getX()};
	}

	/** The first route: north on Road A, right on Road B, at 10 m/s. */
	static JSONObject northThenEast() throws Exception {
		return RouteResponses.lRoute(START, DEST, "fastest", 10);
	}

	/** Lets the overview's camera fit the routes (it waits on a thread of its own). */
	static void waitForCamera() throws InterruptedException {
		Thread.sleep(400);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void giveLocation(ActivityMain main, double[] latLng, float speed) {
		LocationManager manager = main.getSystemService(LocationManager.class);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		location.setAccuracy(5);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}
}
