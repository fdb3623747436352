/*
 * Shows one saved weather record with a short forecast and lets the user refresh it. onCreate sets
 * up the views, hiding some of them, and takes mWeather from preferences. If a record exists, it
 * starts a forecast request for that record's coordinates and then fills the current-weather
 * views. The forecast reply puts its first entry into the min/max fields and turns the later
 * entries into mWeatherForecasts. These fill the day slots, and the hidden views appear after a
 * delay. The refresh menu item asks for current weather at mWeather's coordinates, saves the reply
 * to preferences, redraws the views and fetches the forecast if none is shown yet.
 */
package com.miratix.tplmaps;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.weather.structures.Weather;
import lordario.weather.structures.WeatherForecast;

public class ActivityWeatherDetail extends AppCompatActivity {
	/**
	 * Log tag passed to CommonUtilities.log_i by both request methods.
	 */
	private final String TAG = getClass().getSimpleName();
	// Global instance fields
	private Toolbar mToolbar;
	private TextView tvUpateDate, tvUpdateTime, tvCurrentCondition, tvCurrentTemp, tvMinTemp, tvMaxTemp;
	private AppCompatImageView ivCurrentCondition;
	private LinearLayout containerWeaherForecast;
	/**
	 * Record on screen, set from preferences in onCreate or from a weather-update reply; setViews,
	 * getLocationObject and requestServerForForecast all read it.
	 */
	private Weather mWeather;
	/**
	 * Forecast days after today; a new list is created for each reply whose status is "1", and
	 * entry 0 goes to slot weather_day1.
	 */
	private ArrayList<WeatherForecast> mWeatherForecasts;

	/**
	 * Method to show the forecast views after a short delay.
	 *
	 */
	private void animateViews() {
		// Posts the reveal 200 ms later rather than running it at once.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Shows the views that initViews hid, after the day slots have been filled.
				containerWeaherForecast.setVisibility(View.VISIBLE);
				tvMinTemp.setVisibility(View.VISIBLE);
				tvMaxTemp.setVisibility(View.VISIBLE);
				ivCurrentCondition.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	/**
	 * Method to get the location object of the weather details.
	 *
	 * @return Location
	 */
	private Location getLocationObject() {
		// Needs mWeather to be set; parseDouble throws NumberFormatException if a stored
		// coordinate string is not numeric.
		Location location = new Location("Weather");
		location.setLongitude(Double.parseDouble(mWeather.getLongitude()));
		location.setLatitude(Double.parseDouble(mWeather.getLatitude()));
		return location;
	}

	/**
	 * Method to get weather details from Preferences
	 *
	 */
	private void getWeatherFromPreferences() {
		// A null read leaves mWeather as it is, which on first creation means null.
		Weather weather = AppPreferences.getInstance(this).getWeatherDetail();
		if (weather != null) {
			mWeather = weather;
		}
		if (mWeather != null) {
			// The forecast needs coordinates, so it is only requested when a record exists.
			requestServerForForecast();
		}
	}

	/**
	 * Method to initialize the views.
	 *
	 */
	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_weather_detail);
		((View) mToolbar.getParent()).setVisibility(View.INVISIBLE);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		containerWeaherForecast = (LinearLayout) findViewById(R.id.container_weather_forecast);
		// Besides holding the forecast back until it is filled, this visibility tells
		// requestServerForWeatherUpdate whether a forecast still has to be fetched.
		containerWeaherForecast.setVisibility(View.GONE);
		tvUpateDate = (TextView) findViewById(R.id.tv_weather_update_date);
		tvUpdateTime = (TextView) findViewById(R.id.tv_weather_update_time);
		tvCurrentCondition = (TextView) findViewById(R.id.tv_weather_current_condition);
		tvCurrentTemp = (TextView) findViewById(R.id.tv_weather_current_temp);
		tvMaxTemp = (TextView) findViewById(R.id.tv_weather_temp_max);
		tvMinTemp = (TextView) findViewById(R.id.tv_weather_temp_min);
		ivCurrentCondition = (AppCompatImageView) findViewById(R.id.iv_weather_current_condition);
		// Setting visibility to gone for some of the views to animate later when the forecast is updated.
		tvMinTemp.setVisibility(View.GONE);
		tvMaxTemp.setVisibility(View.GONE);
		ivCurrentCondition.setVisibility(View.GONE);
	}

	/**
	 * Method to populate the views with forecast details.
	 *
	 */
	private void populateForecastView() {
		// Entry i fills slot weather_day(i + 1); for example, a list of 4 entries fills slots 1 to
		// 4, and getDayID returns 0 for any higher slot.
		for (int i = 0; i < mWeatherForecasts.size(); i++) {
			WeatherForecast weatherForecast = mWeatherForecasts.get(i);
			RelativeLayout weatherForecastContainer = (RelativeLayout) findViewById(getDayID(i + 1));
			TextView tvDay, tvTemp;
			AppCompatImageView ivDay;
			tvDay = (TextView) weatherForecastContainer.findViewById(R.id.tv_weather_forecast_day);
			tvTemp = (TextView) weatherForecastContainer.findViewById(R.id.tv_weather_forecast_temp);
			ivDay = (AppCompatImageView) weatherForecastContainer.findViewById(R.id.iv_weather_forecast_day);
			// For a null entry the slot is still looked up but its texts and icon are left
			// unchanged.
			if (weatherForecast != null) {
				String temp;
				tvDay.setText(weatherForecast.getDay());
				// Rounds the maximum and adds a degree sign with no unit; for example, "23.6"
				// becomes "24°".
				temp = Math.round(Float.parseFloat(weatherForecast.getMaxTemp())) + "\u00B0";
				tvTemp.setText(temp);
				PicassoUtils.displayImage(this, weatherForecast.getIcon(),
						ivDay);
			}
		}
		// The reveal runs after every slot is filled, so the container never appears
		// half-populated.
		animateViews();
	}

	/**
	 * Method to refresh weather details from server.
	 *
	 */
	private void refreshWeather() {
		// Refreshes for the coordinates of the record on screen, not the device's current
		// position.
		requestServerForWeatherUpdate(getLocationObject());
	}

	/**
	 * Method to request server for forecast.
	 *
	 */
	private void requestServerForForecast() {

		// With no connection the method returns without a request.
		if (!ConnectionUtils.isInternetConnectionAvailable(this, true)) {
			return;
		}

		CommonUtilities.log_i(TAG, "requestServerForForecast(): Fetching weather data");
		// Host comes from a string resource; the path is fixed.
		String url = "http://" + getString(R.string.local_services_host) + "/ads_ci/getweatherforecast";
		CommonUtilities.log_i(TAG, "requestServerForForecast(): URL: " + url);

		// Drops pending requests with this tag so an older forecast reply does not arrive after a
		// newer one.
		RequestManager.getInstance(this).getRequestQueue()
				.cancelAll("req_tag_weather_forecast");
		// Coordinates are sent as the strings stored in mWeather.
		Map<String, String> params = new HashMap<>();
		params.put("lat", "" + mWeather.getLatitude());
		params.put("lng", "" + mWeather.getLongitude());

		NetworkCallsHandler.getInstance(this).getweatherforecast(Request.Method.POST, url, params, 5000,
				new NetworkCallsProvider.NetworkCallBacks() {
					@Override
					public void onError(Exception e) {
						// Failures are only printed, so the views keep whatever they already show.
						e.printStackTrace();
					}

					@Override
					public void onSuccess(String response) {
						try {
							CommonUtilities.log_i(TAG, "Response:" + response);
							JSONObject obj = new JSONObject(response);
							// Any status other than "1" skips parsing and leaves mWeatherForecasts
							// as it was, so the check below may draw the earlier list again.
							if (obj.getString("status").equals("1")) {
								JSONArray array = obj.getJSONArray("weather_forecast");
								mWeatherForecasts = new ArrayList<>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject objForecast = array.getJSONObject(i);
									// Element 0 is taken as today and only sets the header
									// min/max; later elements become day entries. For example, 5
									// elements give today plus 4 entries.
									if (i == 0) {
										String min_temp = objForecast.getString("min_temp").trim();
										String max_temp = objForecast.getString("max_temp").trim();
										// For example, min_temp "18.4" rounds to 18 and is shown
										// as "18°C".
										String temp = Math.round(Float.parseFloat(min_temp)) + "\u00b0C";
										tvMinTemp.setText(temp);
										temp = Math.round(Float.parseFloat(max_temp)) + "\u00b0C";
										tvMaxTemp.setText(temp);
									} else {
										WeatherForecast weatherForecast = new WeatherForecast();
										weatherForecast.setDate(objForecast.getString("date").trim());
										weatherForecast.setDay(objForecast.getString("day").trim());
										weatherForecast.setMaxTemp(objForecast.getString("max_temp").trim());
										weatherForecast.setMinTemp(objForecast.getString("min_temp").trim());
										weatherForecast.setIcon(objForecast.getString("icon").trim());
										weatherForecast.setIconPhrase(objForecast.getString("icon_phrase").trim());
										mWeatherForecasts.add(weatherForecast);
									}
								}
							}
							// The forecast is drawn only if at least one day after today was
							// parsed; otherwise the container stays hidden.
							if (mWeatherForecasts != null && mWeatherForecasts.size() > 0) {
								populateForecastView();
							}
						} catch (JSONException e) {
							// A missing key or bad JSON stops parsing where it fails; views and
							// entries set before that point remain.
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Method to ask server for weather details using supplied location.
	 *
	 * @param location
	 *            Location object for which weather details are needed.
	 */
	private void requestServerForWeatherUpdate(final Location location) {

		// Request server for weather details if there's internet connection
		if (!ConnectionUtils.isInternetConnectionAvailable(this, false)) {

			// Unlike the forecast request, an offline refresh tells the user through a toast.
			CommonUtilities.toastShortUp(this, getString(R.string.unable_to_get_internet_connection));
			return;

		}

		// The "refreshing" toast appears before the request is sent.
		CommonUtilities.toastShortUp(this, getString(R.string.str_refreshing));

		CommonUtilities.log_i(TAG, "requestServerForWeatherUpdate(): Fetching weather data");
		String url = URLManager.getInstance(this).getServiceUrlWeather();
		CommonUtilities.log_i(TAG, "requestServerForWeatherUpdate(): URL: " + url);

		// Pending weather-update requests with this tag are cancelled before a new one is sent.
		RequestManager.getInstance(this).getRequestQueue()
				.cancelAll("req_tag_weather_update");
		Map<String, String> params = new HashMap<>();
		params.put("lat", "" + location.getLatitude());
		params.put("lng", "" + location.getLongitude());
		// This request also sends the stored user access token.
		params.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());

		NetworkCallsHandler.getInstance(this).getServiceUrlWeather(Request.Method.POST, url, params, 5000,
				new NetworkCallsProvider.NetworkCallBacks() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onSuccess(String response) {
						try {
							CommonUtilities.log_i(TAG, "Response:" + response);
							JSONObject obj = new JSONObject(response);
							// The reply must contain the "location", "current" and "condition"
							// objects; a missing key throws JSONException before anything is
							// saved.
							JSONObject objLocation = obj.getJSONObject("location");
							Weather weather = new Weather();
							weather.setWeatherArea(
									objLocation.getString("name") + ", " + objLocation.getString("region"));
							// setViews later parses this local time as yyyy-MM-dd HH:mm.
							weather.setDateCreated(objLocation.getString("localtime"));
							JSONObject objCurrent = obj.getJSONObject("current");
							// Coordinates come from the request's location, not the reply, so
							// repeated refreshes stay on the same point.
							weather.setLatitude(location.getLatitude() + "");
							weather.setLongitude(location.getLongitude() + "");
							weather.setWeatherTemp(objCurrent.getDouble("temp_c") + "");
							weather.setWeatherTempFeel(objCurrent.getDouble("feelslike_c") + "");
							weather.setWeatherIsDay(objCurrent.getInt("is_day"));
							JSONObject objCondition = objCurrent.getJSONObject("condition");
							weather.setWeatherCondition(objCondition.getString("text"));
							weather.setWeatherIconURL(objCondition.getString("icon"));
							weather.setWeatherIconBigURL(objCondition.getString("detailed_icon"));
							weather.setWeatherIconCode(objCondition.getInt("code"));
							// Saved to preferences as well, so the next onCreate shows this record
							// at once.
							mWeather = weather;
							AppPreferences.getInstance(ActivityWeatherDetail.this).setWeatherDetail(
									weather);
							setViews();
							// A forecast is fetched only while the container is not visible, that
							// is, until one has been shown.
							if (containerWeaherForecast.getVisibility() != View.VISIBLE) {
								requestServerForForecast();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Method to set the views with weather details.
	 *
	 */
	private void setViews() {
		// With no saved record, the views keep their layout defaults.
		if (mWeather == null) {
			return;
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mWeather.getWeatherArea());
		}
		PicassoUtils.displayImage(this, mWeather.getWeatherIconBigURL(),
				ivCurrentCondition);
		String temp;
		// For example, "31.5" is parsed, rounded to 32 and shown as "32°C".
		temp = Math.round(Float.parseFloat(mWeather.getWeatherTemp())) + "\u00b0C";
		tvCurrentTemp.setText(temp);

		tvCurrentCondition.setText(mWeather.getWeatherCondition());
		String date = "";
		// Starts as the "last updated" label and has the formatted time appended if parsing
		// succeeds.
		String time = getString(R.string.str_last_updated);
		try {
			// Parse the date using format as yyyy-MM-dd HH:mm
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.getDefault());
			// Format for date
			SimpleDateFormat dateInDateFormat = new SimpleDateFormat(
					"dd/MM/yyyy", Locale.getDefault());
			// Format for time
			SimpleDateFormat timeInTimeFormat = new SimpleDateFormat("hh:mm a",
					Locale.getDefault());
			// If the stored time does not match the pattern, the date stays empty and the time
			// line shows only the label.
			Date dateObject = dateFormat.parse(mWeather.getDateCreated());
			// Get date from the date object
			date = dateInDateFormat.format(dateObject);
			// For example, the label is followed by a 12-hour time such as "03:45 PM".
			time = time + " " + timeInTimeFormat.format(dateObject);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		tvUpateDate.setText(date);
		tvUpdateTime.setText(time);
	}

	/**
	 * Methods for color animation for the background objects.
	 */
	private void startColorAnimation() {
		// Custom animation on the background color.
		int colorFrom = Color.parseColor("#004d40");
		// The target colour has an alpha part, and ArgbEvaluator blends alpha along with the
		// colour channels.
		int colorTo = Color.parseColor("#CCDDDDDD");
		ValueAnimator colorAnimation = ValueAnimator.ofObject(
				new ArgbEvaluator(), colorFrom, colorTo);
		// The fade runs for 250 ms.
		colorAnimation.setDuration(250);
		colorAnimation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						// Each frame gives the root container and the forecast container the same
						// interpolated colour.
						findViewById(R.id.container_weather_activity)
								.setBackgroundColor(
										(Integer) animator.getAnimatedValue());

						containerWeaherForecast.setBackgroundColor((Integer) animator
								.getAnimatedValue());
					}

				});
		// Called from onBackPressed just before super, so the fade plays while the activity
		// closes.
		colorAnimation.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_weather_detail, menu);
		// Returns true so the menu is shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// The up arrow goes through onBackPressed, so it gets the same hide-and-fade steps.
			onBackPressed();
			break;
		case R.id.mi_weather_detail:
			// The refresh item reuses the coordinates of the record on screen.
			refreshWeather();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps a shared "app running" flag in preferences; onPause clears it and onResume sets
		// it.
		AppPreferences.getInstance(this).setIsAppRunning(false);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Shows the toolbar parent 250 ms after creation completes; initViews left it hidden.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((View) mToolbar.getParent()).setVisibility(View.VISIBLE);
			}
		}, 250);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppPreferences.getInstance(this).setIsAppRunning(true);
	}

	/**
	 * Method to fetch view resource ID for a supplied day.
	 *
	 * @param day
	 *            that is required for weather forecast.
	 * @return ID of the View for the supplied day.
	 */
	private int getDayID(int day) {
		// Maps day 1 to 4 onto the four slot ids.
		switch (day) {
		case 1:
			return R.id.weather_day1;
		case 2:
			return R.id.weather_day2;
		case 3:
			return R.id.weather_day3;
		case 4:
			return R.id.weather_day4;
		default:
			// Every other day number returns 0.
			return 0;
		}
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context with LocaleContextWrapper before attaching, so resources load
		// through that wrapper.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if (overrideConfiguration != null) {
			// Keeps the requested uiMode, copies everything else from the base context's
			// configuration, then restores uiMode, so only uiMode is overridden.
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public void onBackPressed() {
		((View) mToolbar.getParent()).setVisibility(View.INVISIBLE);
		// Hides the logo views so only the fading background is visible while the screen closes.
		findViewById(R.id.weather_logo).setVisibility(View.INVISIBLE);
		findViewById(R.id.weather_logo_text).setVisibility(View.INVISIBLE);
		startColorAnimation();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_detail);
		// The screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The views must exist first, because the forecast callback and setViews write into them,
		// and setViews reads the mWeather loaded just before it.
		initViews();
		getWeatherFromPreferences();
		setViews();
		// Sends an action event through MyApplication with these two labels.
		MyApplication.sendActionEvent("Weather details viewed",
				"Action_weather_detail");

	}
}
