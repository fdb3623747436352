package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lordario.libPackages.volley.RequestManager;
import lordario.preferences.AppPreferences;
import lordario.weather.structures.Weather;
import weatherstub.ForecastServer;

/**
 * I9: the weather screen from the drawer, showing the current weather from the app's cache and the
 * 4-day forecast that the local forecast server (stubs/weatherstub) works out for its position.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
	@Rule public AppTestRule app = new AppTestRule();

	private ForecastServer server;
	private RequestQueue queue;
	private final AtomicInteger finished = new AtomicInteger();

	@Before
	public void startForecastServer() throws Exception {
		server = new ForecastServer(0);
		int port = server.start();
		// The forecast goes to port 80 of this machine (local_services_host); the test's server
		// takes a free port, so the app's request queue forwards to it, as a port forward would.
		queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
				new HurlStack(url -> url.replace("http://127.0.0.1/", "http://127.0.0.1:" + port + "/")));
		queue.addRequestFinishedListener(request -> finished.incrementAndGet());
	}

	@After
	public void stopForecastServer() {
		queue.stop();
		server.stop();
	}

	@Test
	public void weatherShowsTheCachedWeatherAndTheForecastForItsPosition() throws Exception {
		Activity weather = openWeather(cached("31.55", "74.34"));
		assertEquals("25\u00b0C", text(weather, R.id.tv_weather_current_temp));
		assertEquals("Sunny", text(weather, R.id.tv_weather_current_condition));
		assertEquals("17/12/2026", text(weather, R.id.tv_weather_update_date));

		JobSteps.await(() -> weather.findViewById(R.id.container_weather_forecast).getVisibility() == View.VISIBLE);
		JSONArray days = new JSONObject(ForecastServer.forecast(31.55, 74.34,
				LocalDate.now(ForecastServer.solarZone(74.34)))).getJSONArray("weather_forecast");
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
		// No valid position: the server answers status "0".
		Activity weather = openWeather(cached("95", "74.34"));
		JobSteps.await(() -> finished.get() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, weather.findViewById(R.id.container_weather_forecast).getVisibility());

		// The current weather's address is hidden (blank): the request fails and the cache stays.
		shadowOf(weather).clickMenuItem(R.id.mi_weather_detail);
		JobSteps.await(() -> finished.get() == 2);
		assertEquals("95", AppPreferences.getInstance(weather).getWeatherDetail().getLatitude());
		assertEquals("25\u00b0C", text(weather, R.id.tv_weather_current_temp));
	}

	private Activity openWeather(Weather cachedWeather) throws Exception {
		ActivityMain main = AppTestRule.startMain();
		AppPreferences.getInstance(main).setWeatherDetail(cachedWeather);
		RequestManager manager = RequestManager.getInstance(main);
		manager.getRequestQueue().stop();
		Field field = RequestManager.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		field.set(manager, queue);

		Activity weather = JobSteps.openFromDrawer(main, R.id.mi_drawer_item_weather);
		assertTrue(weather instanceof ActivityWeatherDetail);
		return weather;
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
