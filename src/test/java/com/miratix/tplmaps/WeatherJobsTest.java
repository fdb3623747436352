package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lordario.preferences.AppPreferences;
import lordario.weather.structures.Weather;
import weatherstub.ForecastServer;

/**
 * The map's weather widget, filled from the current weather at the user's fix, and the
 * weather screen that it opens, with the 4-day forecast that the local forecast server
 * (stubs/weatherstub) works out for that position.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/** The current weather at a fix, as the hidden weather service answers it; its icon an app image. */
	static final String CURRENT_WEATHER = "{\"location\":{\"name\":\"Karachi\",\"region\":\"Sindh\",\"localtime\":\"2026-12-17 14:05\"},"
			+ "\"current\":{\"temp_c\":24.6,\"feelslike_c\":23.0,\"is_day\":1,\"condition\":{\"text\":\"Sunny\",\"icon\":\"drawable://" + R.drawable.app_logo
			+ "\",\"detailed_icon\":\"drawable://" + R.drawable.app_logo + "\",\"code\":1000}}}";

	private ForecastServer forecastServer;
	private int port;

	@Before
	public void startForecastServer() throws Exception {
		forecastServer = new ForecastServer(0);
		port = forecastServer.start();
		// The forecast goes to port 80 of this machine (local_services_host); the test's server
		// takes a free port, so the request is forwarded to it, as a port forward would.
		server.answer(this::forward);
	}

	@After
	public void stopForecastServer() {
		forecastServer.stop();
	}

	private String forward(String url, String body) throws IOException {
		if (!url.startsWith("http://127.0.0.1/")) return null;
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("http://127.0.0.1/", "http://127.0.0.1:" + port + "/")).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void theWidgetShowsTheWeatherAtTheFixAndOpensItsForecast() throws Exception {
		// The current weather's address is hidden: a stand-in answer.
		server.answer("req_tag_weather_update", CURRENT_WEATHER);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityMain main = AppTestRule.startMain();
		RouteTestSupport.giveLocation(main, RouteTestSupport.START, 0);
		server.settle();
		View widget = main.findViewById(R.id.map_weather_container);
		JobSteps.await(() -> widget.getVisibility() == View.VISIBLE);
		assertEquals("25\u00b0 C", text(widget, R.id.map_weather_temp));
		assertEquals(RouteTestSupport.START[0] + "", server.sent("req_tag_weather_update").form().get("lat"));

		widget.performClick();
		Activity weather = Start.follow(main);
		assertTrue(weather instanceof ActivityWeatherDetail);
		assertEquals("25\u00b0C", text(weather, R.id.tv_weather_current_temp));
		assertEquals("Sunny", text(weather, R.id.tv_weather_current_condition));
		assertEquals("17/12/2026", text(weather, R.id.tv_weather_update_date));

		JobSteps.await(() -> weather.findViewById(R.id.container_weather_forecast).getVisibility() == View.VISIBLE);
		double lng = RouteTestSupport.START[1];
		JSONArray days = new JSONObject(ForecastServer.forecast(RouteTestSupport.START[0], lng,
				LocalDate.now(ForecastServer.solarZone(lng)))).getJSONArray("weather_forecast");
		assertEquals(Math.round(Float.parseFloat(days.getJSONObject(0).getString("min_temp"))) + "\u00b0C",
				text(weather, R.id.tv_weather_temp_min));
		int[] slots = {R.id.weather_day1, R.id.weather_day2, R.id.weather_day3, R.id.weather_day4};
		for (int i = 0; i < slots.length; i++) {
			View slot = weather.findViewById(slots[i]);
			JSONObject day = days.getJSONObject(i + 1);
			assertEquals(day.getString("day"), text(slot, R.id.tv_weather_forecast_day));
			assertEquals(Math.round(Float.parseFloat(day.getString("max_temp"))) + "\u00b0",
					text(slot, R.id.tv_weather_forecast_temp));
		}
	}

	@Test
	public void anAnswerWithoutDaysLeavesTheForecastHiddenAndRefreshTakesItsErrorPath() throws Exception {
		// The screen comes back with weather kept for a position that has no forecast: the server
		// answers status "0".
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setWeatherDetail(cached("95", "74.34"));
		Activity weather = Robolectric.buildActivity(ActivityWeatherDetail.class).setup().get();
		server.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, server.all("getweatherforecast").size());
		assertEquals(View.GONE, weather.findViewById(R.id.container_weather_forecast).getVisibility());

		// The current weather's address is hidden (blank): the request fails and the cache stays.
		shadowOf(weather).clickMenuItem(R.id.mi_weather_detail);
		server.settle();
		assertEquals(1, server.all("req_tag_weather_update").size());
		assertEquals("95", AppPreferences.getInstance(weather).getWeatherDetail().getLatitude());
		assertEquals("25\u00b0C", text(weather, R.id.tv_weather_current_temp));
	}

	private static Weather cached(String lat, String lng) {
		Weather weather = new Weather();
		weather.setLatitude(lat);
		weather.setLongitude(lng);
		weather.setWeatherArea("Lahore, Punjab");
		weather.setDateCreated("2026-12-17 14:05");
		weather.setWeatherTemp("24.6");
		weather.setWeatherCondition("Sunny");
		return weather;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
