package lordario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miratix.tplmaps.AppTestRule;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lordario.structures.app.Place;

/** Rules of the app's own utility classes that the screens and jobs show or act on. */
@RunWith(RobolectricTestRunner.class)
public class TextAndPrayerRulesTest {
	@Rule public AppTestRule app = new AppTestRule();

	/** PrayTime set up as FragmentMap and NamazSeharNotificationService set it up. */
	private static List<String> prayerTimes(int year, int month, int day, double lat, double lng, double zone, boolean adjust) {
		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time24);
		prayers.setCalcMethod(prayers.MWL);
		prayers.setAsrJuristic(prayers.Hanafi);
		prayers.setAdjustHighLats(adjust ? prayers.AngleBased : 0);
		prayers.tune(new int[]{0, 0, 0, 0, 0, 0, 0});
		Calendar date = Calendar.getInstance();
		date.set(year, month - 1, day);
		return prayers.getPrayerTimes(date, lat, lng, zone);
	}

	/**
	 * Local minutes after midnight when the sun stands at altitude degrees (NaN: the Hanafi Asr
	 * altitude) before (side -1) or after (+1) noon, or at noon (0), by NOAA's fractional-year
	 * formulas for the declination and the equation of time.
	 */
	private static double sunTime(int dayOfYear, double lat, double lng, double zone, double altitude, int side) {
		double utcHours = 12 - lng / 15, minutes = 0, phi = Math.toRadians(lat);
		for (int i = 0; i < 3; i++) {
			double g = 2 * Math.PI / 365 * (dayOfYear - 1 + (utcHours - 12) / 24);
			double eqt = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
			double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
					+ 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
			double alt = Double.isNaN(altitude) ? Math.atan(1 / (2 + Math.tan(Math.abs(phi - decl)))) : Math.toRadians(altitude);
			double hourAngle = Math.toDegrees(Math.acos((Math.sin(alt) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl))));
			minutes = 720 - 4 * lng - eqt + side * 4 * hourAngle;
			utcHours = minutes / 60;
		}
		return minutes + 60 * zone;
	}

	private static double minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	@Test
	public void prayerTimesForLahoreMatchTheSunsPosition() {
		// Lahore, 20 March 2024 (day 80), in Pakistan time as the callers pass it.
		double lat = 31.5497, lng = 74.3436;
		List<String> t = prayerTimes(2024, 3, 20, lat, lng, 5, true);
		double[] expected = {sunTime(80, lat, lng, 5, -18, -1), sunTime(80, lat, lng, 5, -0.833, -1), sunTime(80, lat, lng, 5, 0, 0),
				sunTime(80, lat, lng, 5, Double.NaN, 1), sunTime(80, lat, lng, 5, -0.833, 1), sunTime(80, lat, lng, 5, -0.833, 1),
				sunTime(80, lat, lng, 5, -17, 1)};
		for (int i = 0; i < 7; i++) assertEquals(t.toString() + " #" + i, expected[i], minutes(t.get(i)), 2);
		// Published for that day: sunrise about 06:07, sunset about 18:14; Maghrib is at sunset.
		assertEquals(6 * 60 + 7, minutes(t.get(1)), 2);
		assertEquals(18 * 60 + 14, minutes(t.get(4)), 2);
		assertEquals(t.get(4), t.get(5));
	}

	@Test
	public void atHighLatitudesFajrAndIshaAreTakenFromTheNight() {
		// 60 N on 21 June (day 173): the sun never sinks 17 degrees, so Isha has no angle time.
		double lat = 60, lng = 10.75;
		assertEquals("-----", prayerTimes(2024, 6, 21, lat, lng, 2, false).get(6));
		List<String> t = prayerTimes(2024, 6, 21, lat, lng, 2, true);
		double sunrise = sunTime(173, lat, lng, 2, -0.833, -1), sunset = sunTime(173, lat, lng, 2, -0.833, 1);
		double night = 24 * 60 - (sunset - sunrise);
		// Isha falls after midnight.
		assertEquals(sunset + 17 / 60.0 * night - 24 * 60, minutes(t.get(6)), 2);
		assertEquals(sunrise - 18 / 60.0 * night, minutes(t.get(0)), 2);
	}

	@Test
	public void addressesNamesAndKeysAreFormattedAsTheScreensShowThem() {
		// Drop-pin address and timeline subtitles: blank parts are left out.
		assertEquals("Gulberg, Lahore", StringUtils.concatenateStrings("Gulberg", null, "  ", " Lahore "));
		// Route overview "to <name>" keeps 40 characters.
		assertEquals("Allama Iqbal International Airport Termi...", StringUtils.getEllipsizedSubstring("Allama Iqbal International Airport Terminal 2", 40));
		assertEquals("Airport", StringUtils.getEllipsizedSubstring("Airport", 40));
		// Leaderboard avatars without a photo.
		assertEquals("JS A ", StringUtils.getTextDawableText("john  smith khan") + " " + StringUtils.getTextDawableText("ali") + " " + StringUtils.getTextDawableText(" "));
		// Shared place links carry the place key in hexadecimal.
		assertTrue(StringUtils.isValidHexString("1f4"));
		assertEquals("500", StringUtils.getNumberString("1f4"));
		assertFalse(StringUtils.isValidHexString("Xy=="));
		// Urdu names read from a server reply as Latin-1 are repaired; good text stays as it is.
		String urdu = "لاہور";
		String misread = new String(urdu.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		assertEquals(urdu, StringUtils.convertStringToArabicForCharset(misread, "UTF-8"));
		assertEquals(urdu + " café", StringUtils.convertStringToArabicForCharset(urdu + " café", "UTF-8"));
		assertEquals("Lahore", StringUtils.convertStringToArabicForCharset("Lahore", "UTF-8"));
		// A review's voice note counts as audio only with a web address.
		assertTrue(StringUtils.isValidWebURL("https://media.example.com/r/1.m4a"));
		assertFalse(StringUtils.isValidWebURL("/storage/emulated/0/r.m4a"));
	}

	@Test
	public void searchTextIsToldApartAsCoordinatesWhat3WordsOrWords() {
		for (String coordinates : new String[]{"31.5204, 74.3587", "31.5204,74.3587", "31.5 74.3", "-33.9, 151.2"})
			assertTrue(coordinates, LatLngUtils.isValidLatLng(coordinates));
		for (String other : new String[]{"31.5  74.3", "91, 74", "31, 181", "1e3, 5", "NaN, 5", "31.5, 74.3, 2", "Gulberg", "index.home.raft", ""})
			assertFalse(other, LatLngUtils.isValidLatLng(other));
		// The name the search gives a coordinate result is read back as coordinates.
		DecimalFormat six = new DecimalFormat("##.000000");
		assertTrue(LatLngUtils.isValidLatLng(StringUtils.concatenateStrings(six.format(31.5204), six.format(74.3587))));

		assertTrue(SearchUtils.isW3WSearch(" ///index.home.raft ", null));
		assertTrue(SearchUtils.isW3WSearch("چکن.روٹی.چائے", null));
		assertFalse(SearchUtils.isW3WSearch("31.52.74", null));
		assertFalse(SearchUtils.isW3WSearch("index.home", null));

		// Recent places and results for the same spot give one row.
		ArrayList<Place> places = new ArrayList<>();
		for (String[] p : new String[][]{{"Cafe", "74.35001", "31.52"}, {" cafe ", "74.35003", "31.52"}, {"Cafe", "74.36", "31.52"}}) {
			Place place = new Place();
			place.setName(p[0]);
			place.setX(Double.parseDouble(p[1]));
			place.setY(Double.parseDouble(p[2]));
			places.add(place);
		}
		places.add(null);
		assertEquals(2, ListUtils.removesDuplicationOfPlacesByProperty(places).size());
	}

	@Test
	public void offRouteDistanceIsMeasuredToTheNearestPartOfTheSegment() {
		double[] a = {74.30, 31.50}, b = {74.31, 31.50};
		// Navigation multiplies by 100000 for meters.
		assertEquals(0.002, MathUtils.lineToPointDistance2D(a, b, new double[]{74.305, 31.502}, true), 1e-9);
		assertEquals(0.005, MathUtils.lineToPointDistance2D(a, b, new double[]{74.313, 31.504}, true), 1e-9);
		assertEquals(0.004, MathUtils.lineToPointDistance2D(a, b, new double[]{74.313, 31.504}, false), 1e-9);
		assertEquals(0.005, MathUtils.lineToPointDistance2D(a, a, new double[]{74.303, 31.504}, true), 1e-9);
		// One degree of latitude is about 111 km.
		assertEquals(111195, MathUtils.pointToPointDistance(new com.telvino.LngLat(74.3, 31.0), new com.telvino.LngLat(74.3, 32.0)), 500);
	}
}
