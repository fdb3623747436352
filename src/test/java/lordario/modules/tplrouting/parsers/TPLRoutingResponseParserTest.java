/*
 * Tests TPLRoutingResponseParser.getRoute by building routing-service JSON with the RouteResponses
 * helper around a five-point polyline that turns once, parsing it, and checking the resulting
 * TPLRoute and its directions. Every test goes through parse, which fixes the origin at START and
 * a destination named "Clock Tower" at DEST. The later tests edit the JSON first: the "i"
 * instruction entries to test how arrival text sets the maneuver, and "p" to test a bad or missing
 * geometry.
 */
package lordario.modules.tplrouting.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miratix.tplmaps.RouteResponses;
import com.telvino.LngLat;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.app.Place;

/** The route response the routing service sends, as the route planner reads it into a route and its directions. */
@RunWith(RobolectricTestRunner.class)
public class TPLRoutingResponseParserTest {

	/**
	 * Points are {latitude, longitude}: parse stores index 0 with setY and index 1 with setX, and
	 * assertDirection compares index 0 with latitude.
	 */
	private static final double[] START = {24.86, 67.0};
	private static final double[] TURN = RouteResponses.offset(START, 300, 0);
	private static final double[] DEST = RouteResponses.offset(TURN, 0, 300);
	/**
	 * TURN is POINTS[2] and DEST is POINTS[4], which are the point indices the legs below give as
	 * their ends.
	 */
	private static final double[][] POINTS = {START, RouteResponses.offset(START, 150, 0), TURN, RouteResponses.offset(TURN, 0, 150), DEST};

	@Test
	public void aRouteResponseBecomesARouteWhoseDirectionsCarryTheNextTurn() throws Exception {
		// The first leg ends at point 2 (TURN) and the second at point 4 (DEST), so each leg spans
		// two segments.
		TPLRoute route = parse(RouteResponses.route("Road A, Road B", "fastest", 10, POINTS,
				new RouteResponses.Leg(2, "Head north", "Road A", "0"),
				new RouteResponses.Leg(4, "Turn right", "Road B", "2")));

		// The first leg's length along its two segments, START to POINTS[1] to TURN.
		double roadA = RouteResponses.metres(START, POINTS[1]) + RouteResponses.metres(POINTS[1], TURN);
		assertEquals("Road A, Road B", route.getName());
		assertEquals("fastest", route.getRouteType());
		assertEquals(roadA + RouteResponses.metres(TURN, POINTS[3]) + RouteResponses.metres(POINTS[3], DEST), route.getTotalLength(), 0.01);
		// The expected time is the length divided by the 10 passed to route, times 1000; a length
		// of 600 would give 60000.
		assertEquals(route.getTotalLength() / 10 * 1000, route.getTotalTime(), 0.1);

		// A first step at the start, one per instruction; each holds what to do at its end.
		ArrayList<TPLRouteDirection> directions = route.getListRouteDirections();
		// One start step, one step per leg (two), and one finish step.
		assertEquals(4, directions.size());
		assertDirection(directions.get(0), "Head north", "Road A", "0", START);
		// "Turn right" carries the first leg's geometry, because a step's instruction is what to
		// do where its stretch ends.
		assertDirection(directions.get(1), "Turn right", "Road B", "2", START, POINTS[1], TURN);
		assertEquals(roadA, directions.get(1).getLength(), 0.01);
		// The last leg's step gets arrival text and maneuver "0" in place of the leg's own "Turn
		// right" and "2".
		assertDirection(directions.get(2), "Arrive at destination", "Road B", "0", TURN, POINTS[3], DEST);
		// The finish text comes from the destination Place's name, with an empty road and maneuver
		// "4".
		assertDirection(directions.get(3), "Finish at Clock Tower", "", "4", DEST);
		// The complete text joins the instruction and the road with " on ".
		assertEquals("Turn right on Road B", directions.get(1).getCompleteText());
	}

	@Test
	public void theArrivalsManeuverIsTakenFromItsSide() throws Exception {
		// Pairs of arrival text and expected maneuver: right gives "2", left gives "-2" even in
		// capitals, and no side gives "0".
		String[][] sides = {{"Destination is on the right", "2"}, {"Destination is on the LEFT", "-2"}, {"Destination ahead", "0"}};
		for (String[] side : sides) {
			JSONObject response = RouteResponses.route("Road A", "fastest", 10, POINTS, new RouteResponses.Leg(4, "Head north", "Road A", "0"));
			// Rewrites instruction entry 1 with the side text and maneuver "4"; direction 1 is
			// expected to turn that into the side maneuver.
			response.getJSONArray("i").getJSONObject(1).put("txt", side[0]).put("m", "4");
			ArrayList<TPLRouteDirection> directions = parse(response).getListRouteDirections();
			// side[0] is the failure message, so a failure names the case that broke.
			assertEquals(side[0], side[1], directions.get(1).getManeuverType());
		}
	}

	@Test
	public void aBrokenResponseGivesNoRouteAndOneWithoutGeometryNoDirections() throws Exception {
		JSONObject beyondGeometry = RouteResponses.route("Road A", "fastest", 10, POINTS, new RouteResponses.Leg(4, "Head north", "Road A", "0"));
		// Sets the first instruction's point index to 5, one past the last point, so the whole
		// response is rejected and gives null.
		beyondGeometry.getJSONArray("i").getJSONObject(0).getJSONArray("i").put(1, POINTS.length);
		assertNull(parse(beyondGeometry));

		JSONObject noGeometry = RouteResponses.route("Road A", "fastest", 10, POINTS, new RouteResponses.Leg(4, "Head north", "Road A", "0"));
		// Without "p" a route is still built, but it has no directions; its two waypoints come
		// from the places passed to the parser.
		noGeometry.remove("p");
		TPLRoute route = parse(noGeometry);
		assertTrue(route.getListRouteDirections().isEmpty());
		assertEquals(2, route.getListWayPoints().size());
	}

	private static TPLRoute parse(JSONObject response) {
		Place from = new Place();
		from.setName("Current Location");
		from.setY(START[0]);
		from.setX(START[1]);
		Place to = new Place();
		to.setName("Clock Tower");
		to.setY(DEST[0]);
		to.setX(DEST[1]);
		// A new parser per call, built with the Robolectric application and a mutable list holding
		// the origin and then the destination.
		return new TPLRoutingResponseParser(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(from, to))).getRoute(response);
	}

	private static void assertDirection(TPLRouteDirection direction, String text, String road, String maneuver, double[]... points) {
		assertEquals(text, direction.getText());
		assertEquals(road, direction.getRoadName());
		assertEquals(maneuver, direction.getManeuverType());
		// The count is compared first, so a polyline that is too short fails here instead of with
		// an index error in the loop.
		assertEquals(points.length, direction.getGeomPolyline().size());
		for (int i = 0; i < points.length; i++) {
			LngLat point = direction.getGeomPolyline().get(i);
			assertEquals(points[i][0], point.latitude, 1e-9);
			assertEquals(points[i][1], point.longitude, 1e-9);
		}
	}
}
