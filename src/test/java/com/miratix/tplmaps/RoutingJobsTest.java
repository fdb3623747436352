/*
 * Drives the route planner and route overview through Robolectric as a user would, from a fix at
 * START, and checks both the screens and the route request URLs. Each test gives net a handler
 * that answers address lookups (URLs with "?lat=") or route requests (URLs with
 * "&algorithm=djkstra") and returns null for every other URL. RouteResponses builds the route
 * bodies, and RouteTestSupport supplies the points, taps, drags and list picks. net.settle(0)
 * comes before each read of requests or results, so that answers made off the main thread have
 * reached the app.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.RouteTestSupport.DEST;
import static com.miratix.tplmaps.RouteTestSupport.START;
import static com.miratix.tplmaps.RouteTestSupport.TURN;
import static com.miratix.tplmaps.RouteTestSupport.assertRouteRequested;
import static com.miratix.tplmaps.RouteTestSupport.click;
import static com.miratix.tplmaps.RouteTestSupport.map;
import static com.miratix.tplmaps.RouteTestSupport.openPlannerTo;
import static com.miratix.tplmaps.RouteTestSupport.place;
import static com.miratix.tplmaps.RouteTestSupport.row;
import static com.miratix.tplmaps.RouteTestSupport.text;
import static com.miratix.tplmaps.RouteTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvino.LngLat;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.managers.MapRouteOverviewManager;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;

/** The route planner and the route overview, from a place's directions. */
@RunWith(RobolectricTestRunner.class)
public class RoutingJobsTest {
	/**
	 * Each test starts the app through RouteTestSupport, which resets the static route state
	 * before starting the main screen.
	 */
	@Rule public AppTestRule app = new AppTestRule();
	/**
	 * Records every request the app sends (read back through all) and answers it with the handler
	 * given to answer.
	 */
	@Rule public TestServer net = new TestServer();

	@Test
	public void routePlannerTakesItsPlacesFromRouteSearchAndSendsEachRouteRequest() throws Exception {
		// The fix at START is what the planner later shows as "Current Location" and sends as each
		// request's start.
		ActivityMain main = RouteTestSupport.startWithLocation();
		// offset rounds to five decimals, the precision the request URL is compared at.
		Place recent = place("31", "Bus Stop", RouteResponses.offset(START, 200, 200));
		Place home = place("32", "My Home", RouteResponses.offset(START, -400, 100));
		home.setFavoriteTypeTag("Home");
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		// Inserted before the planner opens, so its recent destinations list already holds this
		// row when it is clicked below.
		db.insertOrUpdateRecentDestinationByConstraints(recent, "2024-01-01 10:00:00");
		// Only the dropped pin's address is found; the route requests take their error path.
		net.answer((url, body) -> url.contains("?lat=") ? "{\"status\":\"1\",\"data\":{\"id\":\"33\",\"fkey\":\"33\",\"name\":\"Gate 4\","
				+ "\"city_name\":\"\",\"subarea\":\"\",\"area\":\"\",\"type\":\"POI\",\"province\":\"\"}}" : null);

		// Directions to a place: from the current location, requested at once.
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		// The from and to fields belong to the map fragment's view, so they stay readable while
		// other screens are on top.
		View mapView = map().getView();
		TextView from = mapView.findViewById(R.id.tv_fromTextNew), to = mapView.findViewById(R.id.tv_toTextNew);
		assertEquals("Current Location", from.getText().toString());
		assertEquals("Clock Tower", to.getText().toString());
		// Compares the whole URL of the last route request, including heading=90 and the empty
		// routetype and apiKey.
		assertRouteRequested(net, START, DEST);
		assertTrue(top() instanceof FragmentNavigation);
		// No favourite yet: the planner hides their panel until it is shown again after one is added.
		assertEquals(View.GONE, top().getView().findViewById(R.id.inc_home_office_fav_locations).getVisibility());
		// Added only after the hidden panel was checked; the tag comes from the same string
		// resource the quick-home test uses.
		db.insertOrUpdateEnlistedFavorite(home, main.getString(R.string.tag_favorite_home), "2024-01-01 10:00:00");

		// A recent destination.
		click(row(top().getView().findViewById(R.id.rv_recent_destinations), "Bus Stop"));
		// place() stores latitude as Y and longitude as X, so the expected point is read back as
		// (getY, getX).
		assertRouteRequested(net, START, new double[]{recent.getY(), recent.getX()});

		// The destination field opens the route search; a typed coordinate fills it.
		click(to);
		// The typed text has a space after the comma, yet the request carries just the two
		// numbers.
		main.routeQueryTextSubmitTasks("24.87, 67.01");
		ShadowLooper.idleMainLooper();
		assertTrue(top() instanceof FragmentNavigation);
		assertRouteRequested(net, START, new double[]{24.87, 67.01});

		// The home favourite fills it too.
		click(to);
		// A click on the destination field opens the route search; choosing there returns to the
		// planner.
		assertTrue(top() instanceof FragmentRouteSearch);
		click(top().getView().findViewById(R.id.ll_favorite_item_home));
		assertTrue(top() instanceof FragmentNavigation);
		double[] homeAt = {home.getY(), home.getX()};
		assertRouteRequested(net, START, homeAt);

		// The start field: a pin dropped on the map.
		click(from);
		click(top().getView().findViewById(R.id.ll_route_search_choose_on_map));
		// Drags 60 px right and 40 px down from the centre; the pin is wherever the camera centre
		// settles.
		LngLat pin = RouteTestSupport.dragMap(60, 40);
		// Lets the "?lat=" lookup answer "Gate 4" before the pin is confirmed, so the start field
		// can show that name.
		net.settle(0);
		click(mapView.findViewById(R.id.iv_droppin_location_yes));
		assertRouteRequested(net, new double[]{pin.latitude, pin.longitude}, homeAt);
		assertEquals("Gate 4", from.getText().toString());
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.inc_home_office_fav_locations).getVisibility());
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.ll_favorite_item_home).getVisibility());

		// With neither field at the current location, the route search offers it again.
		click(from);
		View yourLocation = top().getView().findViewById(R.id.ll_route_search_your_location);
		// Offered here because the start is the pin and the destination is home.
		assertEquals(View.VISIBLE, yourLocation.getVisibility());
		click(yourLocation);
		assertRouteRequested(net, START, homeAt);

		// Swapping trades the two fields' texts.
		click(top().getView().findViewById(R.id.iv_switch_location));
		assertEquals("My Home", from.getText().toString());
		assertEquals("Current Location", to.getText().toString());
	}

	@Test
	public void routeOverviewDrawsTheParsedRoutesTakesTheChosenOneAndAStop() throws Exception {
		ActivityMain main = RouteTestSupport.startWithLocation();
		Place busStop = place("31", "Bus Stop", RouteResponses.offset(START, 200, 200));
		// Saved as a recently searched place, not a recent destination; the stop search screen
		// below lists it.
		DatabaseHandler.getInstance(main).insertOrUpdateRecentlySearchedPlaceByConstraints(busStop, "2024-01-01 10:00:00");

		// A reply without a route: the planner says so.
		net.answer((url, body) -> url.contains("&algorithm=djkstra") ? "{\"error\":\"no path\"}" : null);
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		net.settle(0);
		// The message is read from the system message view of the latest dialog, which is then
		// dismissed.
		assertEquals(main.getString(R.string.str_unable_to_find_route_for_destination),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
		ShadowDialog.getLatestDialog().dismiss();

		// Two routes: north then east at 10 m/s, east then north at 4 m/s.
		double[] corner = RouteResponses.offset(START, 0, 300);
		// Second route: 150 m east, the corner 300 m east, 150 m north of it, then DEST; its legs
		// end at points 2 and 4.
		double[][] viaEast = {START, RouteResponses.offset(START, 0, 150), corner, RouteResponses.offset(corner, 150, 0), DEST};
		// lRoute's corner takes DEST's latitude and START's longitude, which is TURN, so the first
		// route runs north through TURN and then east.
		String routes = RouteResponses.response(RouteResponses.lRoute(START, DEST, "fastest", 10),
				RouteResponses.route("Road C, Road D", "shortest", 4, viaEast,
						new RouteResponses.Leg(2, "Head east", "Road C", "0"), new RouteResponses.Leg(4, "Turn left", "Road D", "-2")));
		net.answer((url, body) -> url.contains("&algorithm=djkstra") ? routes : null);
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		net.settle(0);

		UserMapRoutingOverviewActivity overview = (UserMapRoutingOverviewActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();
		assertEquals(2, overview.getListRoutes().size());
		View mapView = map().getView();
		MapRouteOverviewManager manager = map().getMapRouteOverviewManager();
		// Each 300 m leg is rounded to whole metres before adding. About 600 m at 10 m/s is about
		// 60 s, hence "1 min"; the second route's 600 m at 4 m/s is about 150 s, hence "2 mins"
		// below.
		long metres = Math.round(RouteResponses.metres(START, TURN)) + Math.round(RouteResponses.metres(TURN, DEST));
		assertEquals("(" + metres + " m) to Clock Tower", text(mapView, R.id.tv_overview_route_distance));
		assertEquals("1 min", text(mapView, R.id.tv_overview_drawer_time).trim());
		assertEquals("Fastest", text(mapView, R.id.tv_route_selection));
		View sheet = manager.getBottomSheetRouteOverviewManager().getViewSheet();
		assertEquals(4, ((RecyclerView) sheet.findViewById(R.id.rv_route_details_turning_points_list)).getAdapter().getItemCount());

		// A tap on a route's line chooses it (the camera first fits the routes, on a thread of its own).
		Thread.sleep(400);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// LngLat takes longitude first; viaEast[1] lies only on the second route's line.
		PointF onViaEast = map().getMapController().lngLatToScreenPosition(new LngLat(viaEast[1][1], viaEast[1][0]));
		RouteTestSupport.tapMap(onViaEast.x, onViaEast.y);
		// Index 1 is the second route in the reply's order.
		assertEquals(1, overview.getSelectedRouteIndex());
		assertEquals("2 mins", text(mapView, R.id.tv_overview_drawer_time).trim());
		assertEquals("Shortest", text(mapView, R.id.tv_route_selection));
		assertEquals("Road C, Road D", manager.getSelectedRoute().getName());
		// A point 150 m north of START, on the first route's opening leg.
		PointF onNorth = map().getMapController().lngLatToScreenPosition(new LngLat(START[1], RouteResponses.offset(START, 150, 0)[0]));
		RouteTestSupport.tapMap(onNorth.x, onNorth.y);
		assertEquals("Road A, Road B", manager.getSelectedRoute().getName());

		// A stop from the search screen's recent places goes between start and destination.
		click(mapView.findViewById(R.id.iv_addStop));
		// Adding a stop shows the stop row, whose text field opens FragmentSearch.
		assertEquals(View.VISIBLE, mapView.findViewById(R.id.LL_stops).getVisibility());
		click(mapView.findViewById(R.id.tv_textStop));
		assertTrue(top() instanceof FragmentSearch);
		click(row(top().getView().findViewById(R.id.rv_recent_search), "Bus Stop"));
		net.settle(0);
		List<TestServer.Sent> requests = net.all("&algorithm=djkstra");
		// %3B and %2C are the encoded ';' and ','; the stop sits between start and destination,
		// and only the coordinate part is checked.
		assertTrue(requests.get(requests.size() - 1).url.startsWith(START[0] + "%2C" + START[1] + "%3B" + busStop.getY() + "%2C"
				+ busStop.getX() + "%3B" + DEST[0] + "%2C" + DEST[1] + "&"));
		overview = (UserMapRoutingOverviewActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();
		// Start, stop and destination.
		assertEquals(3, overview.getListWayPointPlaces().size());
		assertEquals("Bus Stop", text(mapView, R.id.tv_textStop));

		// Removing it asks for the route without it.
		click(mapView.findViewById(R.id.iv_dropStop));
		// After the stop is dropped, the last request is again exactly START to DEST.
		assertRouteRequested(net, START, DEST);
		assertEquals(2, ((UserMapRoutingOverviewActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity()).getListWayPointPlaces().size());
	}

	/** Quick home opens a second planner; back in the first, its own destination stays. */
	@Test
	public void quickHomeOpensASecondPlannerAndTheFirstKeepsItsPlaces() throws Exception {
		ContributionSession.signIn(RuntimeEnvironment.getApplication());
		ActivityMain main = RouteTestSupport.startWithLocation();
		Place home = place("32", "My Home", RouteResponses.offset(START, -400, 100));
		DatabaseHandler.getInstance(main).insertOrUpdateEnlistedFavorite(home, main.getString(R.string.tag_favorite_home), "2024-01-01 10:00:00");
		net.answer((url, body) -> url.contains("?lat=") ? "{\"status\":\"1\",\"data\":{\"id\":\"33\",\"fkey\":\"33\",\"name\":\"Gate 4\","
				+ "\"city_name\":\"\",\"subarea\":\"\",\"area\":\"\",\"type\":\"POI\",\"province\":\"\"}}" : null);
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		// Kept to prove that going back returns this same planner instance, not a new one.
		Fragment first = top();
		click(first.getView().findViewById(R.id.ll_quick_home));
		// Quick home routes from the current location to the saved home.
		assertRouteRequested(net, START, new double[]{home.getY(), home.getX()});
		assertNotSame(first, top());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertSame(first, top());

		// A start dropped on the map: the route still ends at the first planner's destination.
		View mapView = map().getView();
		click(mapView.findViewById(R.id.tv_fromTextNew));
		click(top().getView().findViewById(R.id.ll_route_search_choose_on_map));
		LngLat pin = RouteTestSupport.dragMap(60, 40);
		net.settle(0);
		click(mapView.findViewById(R.id.iv_droppin_location_yes));
		// The new start comes from the pin, while the destination is still the first planner's
		// DEST, not the second planner's home.
		assertRouteRequested(net, new double[]{pin.latitude, pin.longitude}, DEST);
	}

	/** Leaving the planner while its route is asked for: the late reply leaves the map as it is. */
	@Test
	public void aRouteReplyAfterThePlannerIsLeftIsDropped() throws Exception {
		ActivityMain main = RouteTestSupport.startWithLocation();
		// Holds the route answer until the test has left the planner, so the reply arrives late.
		CountDownLatch leave = new CountDownLatch(1);
		net.answer((url, body) -> {
			if (!url.contains("&algorithm=djkstra")) return null;
			leave.await(5, TimeUnit.SECONDS);
			// Builds a route from the URL's first to its last point, at 10 m/s.
			return RouteResponses.forRequest(url);
		});
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		// Leaves the planner while the route request is still unanswered.
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(top() instanceof FragmentNavigation);
		// The menu icon shown means the map is back in its plain state.
		assertEquals(View.VISIBLE, map().iv_menu_icon.getVisibility());
		leave.countDown();
		net.settle(0);
		// After the late reply has been handled, the map is still in that plain state.
		assertEquals(View.VISIBLE, map().iv_menu_icon.getVisibility());
	}

	/** A destination chosen on the map stays when a stop is added after it. */
	@Test
	public void aStopKeepsTheDestinationChosenOnTheMap() throws Exception {
		ActivityMain main = RouteTestSupport.startWithLocation();
		Place busStop = place("31", "Bus Stop", RouteResponses.offset(START, 200, 200));
		DatabaseHandler.getInstance(main).insertOrUpdateRecentlySearchedPlaceByConstraints(busStop, "2024-01-01 10:00:00");
		String gate = "{\"status\":\"1\",\"data\":{\"id\":\"33\",\"fkey\":\"33\",\"name\":\"Gate 4\","
				+ "\"city_name\":\"\",\"subarea\":\"\",\"area\":\"\",\"type\":\"POI\",\"province\":\"\"}}";
		// Only the address lookup is answered here; route requests get no body.
		net.answer((url, body) -> url.contains("?lat=") ? gate : null);
		openPlannerTo(main, place("30", "Clock Tower", DEST));
		View mapView = map().getView();

		// The destination field: a pin dropped on the map; now routes are found.
		click(mapView.findViewById(R.id.tv_toTextNew));
		click(top().getView().findViewById(R.id.ll_route_search_choose_on_map));
		LngLat pin = RouteTestSupport.dragMap(60, 40);
		net.settle(0);
		// Built after the pin is dragged; from now on every route request gets this START to DEST
		// body.
		String routes = RouteResponses.response(RouteResponses.lRoute(START, DEST, "fastest", 10));
		// The handler is replaced before the pin is confirmed, so the confirm's request already
		// gets routes.
		net.answer((url, body) -> url.contains("?lat=") ? gate : url.contains("&algorithm=djkstra") ? routes : null);
		click(mapView.findViewById(R.id.iv_droppin_location_yes));
		assertRouteRequested(net, START, new double[]{pin.latitude, pin.longitude});

		// A stop from the search screen's recent places goes before the chosen destination.
		click(mapView.findViewById(R.id.iv_addStop));
		click(mapView.findViewById(R.id.tv_textStop));
		click(row(top().getView().findViewById(R.id.rv_recent_search), "Bus Stop"));
		net.settle(0);
		List<TestServer.Sent> requests = net.all("&algorithm=djkstra");
		// The stop is placed before the pin destination rather than replacing it.
		assertTrue(requests.get(requests.size() - 1).url.startsWith(START[0] + "%2C" + START[1] + "%3B" + busStop.getY() + "%2C"
				+ busStop.getX() + "%3B" + pin.latitude + "%2C" + pin.longitude + "&"));
	}
}
