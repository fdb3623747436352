package com.miratix.tplmaps;

import android.location.Location;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route responses in the form the app's routing parser reads ({"p":[route, ...]}), computed from
 * coordinates: the geometry as an encoded polyline (1e-5 degrees, latitude first), each
 * instruction's point range, length (metres, along its points) and time (ms at a given speed).
 */
public final class RouteResponses {

	private static final double METRES_PER_DEGREE = 6371008.8 * Math.PI / 180;

	/** A road followed up to point index end, with the instruction that turns onto it. */
	public static final class Leg {
		final int end;
		final String text, road, maneuver;

		public Leg(int end, String text, String road, String maneuver) {
			this.end = end;
			this.text = text;
			this.road = road;
			this.maneuver = maneuver;
		}
	}

	private RouteResponses() {
	}

	/** The point north and east of from by the metres given, rounded as the polyline keeps it. */
	public static double[] offset(double[] from, double northMetres, double eastMetres) {
		double lat = from[0] + northMetres / METRES_PER_DEGREE;
		double lng = from[1] + eastMetres / (METRES_PER_DEGREE * Math.cos(Math.toRadians(from[0])));
		return new double[]{Math.round(lat * 1e5) / 1e5, Math.round(lng * 1e5) / 1e5};
	}

	/** Metres between two points along the earth's surface. */
	public static double metres(double[] a, double[] b) {
		float[] result = new float[1];
		Location.distanceBetween(a[0], a[1], b[0], b[1], result);
		return result[0];
	}

	/**
	 * One route of a type ("fastest", "shortest") over the points (lat, lng), its legs one after
	 * another from point 0, then the arrival instruction at the last point.
	 */
	public static JSONObject route(String name, String type, double metresPerSecond, double[][] points, Leg... legs) throws JSONException {
		JSONArray instructions = new JSONArray();
		double totalMetres = 0;
		int start = 0;
		for (Leg leg : legs) {
			double metres = 0;
			for (int i = start; i < leg.end; i++) metres += metres(points[i], points[i + 1]);
			totalMetres += metres;
			instructions.put(instruction(leg.text, leg.road, leg.maneuver, start, leg.end, metres, metresPerSecond));
			start = leg.end;
		}
		instructions.put(instruction("Arrive at destination", legs[legs.length - 1].road, "4", start, start, 0, metresPerSecond));
		return new JSONObject()
				.put("desc", new JSONArray().put(name))
				.put("t", totalMetres / metresPerSecond * 1000)
				.put("d", totalMetres)
				.put("rt", type)
				.put("p", encode(points))
				.put("i", instructions);
	}

	/**
	 * The route of a routing request URL ("lat,lng;...;lat,lng&reroute=..." after the service's
	 * address): from its first to its last point, along the first point's meridian to the last
	 * point's latitude, then along that parallel, at 10 m/s.
	 */
	public static String forRequest(String url) throws Exception {
		String coordinates = URLDecoder.decode(url.substring(0, url.indexOf("&reroute=")), "UTF-8");
		String[] points = coordinates.split(";");
		return response(lRoute(latLng(points[0]), latLng(points[points.length - 1]), "fastest", 10));
	}

	/** A route from one point to another along a meridian and then a parallel, five points in all. */
	public static JSONObject lRoute(double[] from, double[] to, String type, double metresPerSecond) throws JSONException {
		double[] corner = {to[0], from[1]};
		boolean north = to[0] >= from[0], east = to[1] >= from[1];
		double[][] points = {from, middle(from, corner), corner, middle(corner, to), to};
		return route("Road A, Road B", type, metresPerSecond, points,
				new Leg(2, north ? "Head north" : "Head south", "Road A", "0"),
				new Leg(4, north == east ? "Turn right" : "Turn left", "Road B", north == east ? "2" : "-2"));
	}

	private static double[] latLng(String text) {
		String[] parts = text.split(",");
		return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
	}

	private static double[] middle(double[] a, double[] b) {
		return new double[]{Math.round((a[0] + b[0]) / 2 * 1e5) / 1e5, Math.round((a[1] + b[1]) / 2 * 1e5) / 1e5};
	}

	/** The response body holding the routes. */
	public static String response(JSONObject... routes) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject route : routes) array.put(route);
		return new JSONObject().put("p", array).toString();
	}

	private static JSONObject instruction(String text, String road, String maneuver, int from, int to,
										  double metres, double metresPerSecond) throws JSONException {
		return new JSONObject().put("txt", text).put("n", road).put("m", maneuver)
				.put("i", new JSONArray().put(from).put(to))
				.put("d", metres).put("t", metres / metresPerSecond * 1000).put("p", 1);
	}

	/** Encodes the points as deltas of 1e-5 degrees, five bits a character from '?' on. */
	static String encode(double[][] points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			encodeValue(lat - lastLat, out);
			encodeValue(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long delta, StringBuilder out) {
		long value = delta < 0 ? ~(delta << 1) : delta << 1;
		while (value >= 0x20) {
			out.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		out.append((char) (value + 63));
	}
}
