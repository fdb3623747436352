/*
 * Fetches the current weather for a map location from a server and shows it as an
 * icon-and-temperature widget over the map. performFetchWeatherDataTask decides whether to call
 * requestServerForWeatherUpdate. That method hides the widget, posts the coordinates and the
 * stored access token, parses the JSON reply into a Weather and passes it to setWeather.
 * setWeather stores the result, sets the temperature text and stamps lastFetchedTime; the widget
 * appears only after the icon image loads, and only at map zoom 12 to 20. isWidgetVisible tracks
 * the shown state so the slide animations play only on a change.
 */
package lordario.weather.handlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;
import com.telvino.MapController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.weather.structures.Weather;

public class WeatherTaskHandler {

    private final String TAG = this.getClass().getSimpleName();

    private final Context context;

    private RelativeLayout weatherContainerLayout;

    private AppCompatImageView ivWeatherIcon;

    private AppCompatTextView tvTemp;

    /**
     * Location from the previous performFetchWeatherDataTask call; null until the first call,
     * which forces a fetch.
     */
    private Location mLastLocation;

    /**
     * Stamped only when a parsed reply reaches setWeather; while null, isTimeToFetchData returns
     * true.
     */
    private Date lastFetchedTime;

    /**
     * Kept in step with the container's visibility so show and hide animate only when the state
     * actually changes.
     */
    private boolean isWidgetVisible = false;

    /**
     * Starts as the constructor's controller but is replaced in showWeatherWidget whenever the map
     * fragment can be found.
     */
    private MapController mapController;

    /**
     * Last successfully parsed reading, or null before the first one; getCurrentWeatherLocation
     * reads it.
     */
    private Weather weather = null;

    /**
     * While true, every performFetchWeatherDataTask call fetches, skipping the distance and time
     * checks.
     */
    public boolean mustShowWeather = false;

    /**
     * context must be an Activity because every UI update casts it to call runOnUiThread; view
     * must contain the three weather widget ids.
     */
    public WeatherTaskHandler(final Context context, View view, final MapController mapController) {
        this.context = context;
        this.mapController = mapController;
        initView(view);
    }

    private void initView(View view) {
        weatherContainerLayout = (RelativeLayout) view.findViewById(R.id.map_weather_container);
        ivWeatherIcon = (AppCompatImageView) view.findViewById(R.id.map_weather_icon);
        tvTemp = (AppCompatTextView) view.findViewById(R.id.map_weather_temp);
        mLastLocation = null;
        // isWidgetVisible is still false here, so this only sets the container to GONE without
        // animating.
        hideWeatherWidget();
    }


    /**
     * checks if it has been one hour from last weather fetch, return true if so
     */
    private boolean isTimeToFetchData() {
        if (null == lastFetchedTime)
            return true;

        long minutes = 60;
        long diff = TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
        Date now = new Date();

        // Inclusive at one hour: fetched at 10:00, a check at 10:59 gives 59 < 60 minutes and
        // returns false, while one at 11:00 returns true.
        return !(now.getTime() - lastFetchedTime.getTime() < diff);

    }

    private void requestServerForWeatherUpdate(final Location location) {

        // Hiding first means the widget stays hidden if the device is offline, the request fails
        // or the reply cannot be parsed.
        hideWeatherWidget();

        if (!ConnectionUtils.isInternetConnectionAvailable(context, false)) {
            // No request is made and lastFetchedTime is untouched, so the next qualifying call
            // tries again.
            return;
        }

        CommonUtilities.log_i(TAG, "requestServerForWeatherUpdate(): Fetching weather data");

        final String URL = URLManager.getInstance(context).getServiceUrlWeather();
        CommonUtilities.log_i(TAG, "requestServerForWeatherUpdate(): URL: " + URL);

        // Drops any queued request with this tag before a new one is issued.
        RequestManager.getInstance(context).getRequestQueue().cancelAll("req_tag_weather_update");
        Map<String, String> params = new HashMap<>();

        params.put("lat", "" + location.getLatitude());
        params.put("lng", "" + location.getLongitude());
        params.put("access_token", AppPreferences.getInstance(context).getUserAccessToken());

        NetworkCallsHandler.getInstance(context).getServiceUrlWeather(Request.Method.POST, URL, params, 5000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {

                try {
                    CommonUtilities.log_i(TAG, "Response:" + response);
                    // Expects location{name, region, localtime} and current{temp_c, feelslike_c,
                    // is_day, condition{text, icon, detailed_icon, code}}; any missing key throws
                    // JSONException and nothing is applied.
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject locationObject = rootObject.getJSONObject("location");


                    Weather weatherNewInfo = new Weather();
                    weatherNewInfo.setWeatherArea(locationObject.getString("name") + ", " + locationObject.getString("region"));
                    weatherNewInfo.setDateCreated(locationObject.getString("localtime"));

                    JSONObject currentObject = rootObject.getJSONObject("current");

                    // Coordinates come from the requested location, not the reply, so
                    // getCurrentWeatherLocation returns the point that was asked about.
                    weatherNewInfo.setLatitude("" + location.getLatitude());
                    weatherNewInfo.setLongitude("" + location.getLongitude());
                    // Stored as the text of a double, e.g. 23.6 becomes "23.6", which setWeather
                    // parses back.
                    weatherNewInfo.setWeatherTemp("" + currentObject.getDouble("temp_c"));
                    weatherNewInfo.setWeatherTempFeel("" + currentObject.getDouble("feelslike_c"));
                    weatherNewInfo.setWeatherIsDay(currentObject.getInt("is_day"));

                    JSONObject conditionObject = currentObject.getJSONObject("condition");

                    weatherNewInfo.setWeatherCondition(conditionObject.getString("text"));
                    weatherNewInfo.setWeatherIconURL(conditionObject.getString("icon"));
                    weatherNewInfo.setWeatherIconBigURL(conditionObject.getString("detailed_icon"));
                    weatherNewInfo.setWeatherIconCode(conditionObject.getInt("code"));

                    setWeather(weatherNewInfo);

                } catch (JSONException e) {
                    // A parse failure is only logged; weather, preferences and lastFetchedTime
                    // keep their old values and the widget stays hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * Showing slides with slide_out_right, hiding with slide_out_left; the animation is reset, and
     * any running one is cleared on the UI thread before it starts.
     */
    private void runShowHideAnimation(final boolean doShow) {
        final Animation animation;
        if (doShow) {
            animation = AnimationUtils.loadAnimation(weatherContainerLayout.getContext(), R.anim.slide_out_right);
        } else {
            animation = AnimationUtils.loadAnimation(weatherContainerLayout.getContext(), R.anim.slide_out_left);
        }
        animation.reset();

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherContainerLayout.clearAnimation();
                weatherContainerLayout.startAnimation(animation);
            }
        });

    }

    private void setWeather(Weather weather) {

        this.weather = weather;
        // Kept for the weather screen, which opens from the widget.
        AppPreferences.getInstance(context).setWeatherDetail(weather);

        //Load weather icon
        ImageLoader.getInstance().loadImage(weather.getWeatherIconURL(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ivWeatherIcon.setImageBitmap(loadedImage);
                showWeatherWidget();
            }
        });

        //Set Temperature
        String formattedTemp = Math.round(Float.parseFloat(weather.getWeatherTemp())) + "° C";
        tvTemp.setText(formattedTemp);
        // The hourly timer counts from this successful parse, not from when the request was sent.
        lastFetchedTime = new Date();

    }

    private void showWeatherWidget() {
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        if (fragmentMap != null) {
            mapController = fragmentMap.getMapController();
        }

        // Zoom 12 to 20 inclusive shows the widget; at 11.5 or 20.5, or with no controller, it is
        // hidden instead.
        if (mapController == null || mapController.getCameraPosition().getZoom() < 12 || mapController.getCameraPosition().getZoom() > 20) {
            hideWeatherWidget();
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherContainerLayout.setVisibility(View.VISIBLE);
            }
        });
        // Visibility is set every time, but the slide-in plays only when the widget was hidden
        // before.
        if (!isWidgetVisible)
            runShowHideAnimation(true);
        isWidgetVisible = true;
    }

    /**
     * Rebuilds a Location from the stored coordinate strings under provider name "Weather"; null
     * before the first successful parse.
     */
    public Location getCurrentWeatherLocation() {
        if (this.weather != null) {
            Location weatherLocation = new Location("Weather");
            weatherLocation.setLatitude(Double.parseDouble(weather.getLatitude()));
            weatherLocation.setLongitude(Double.parseDouble(weather.getLongitude()));
            return weatherLocation;
        }
        return null;
    }

    public View getWeatherView() {
        return weatherContainerLayout;
    }

    public void hideWeatherWidget() {
        // Guards calls made before initView has found the container.
        if (weatherContainerLayout == null)
            return;
        if (isWidgetVisible)
            runShowHideAnimation(false);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherContainerLayout.setVisibility(View.GONE);
            }
        });
        isWidgetVisible = false;
    }

    public boolean isWidgetVisible() {
        return isWidgetVisible;
    }

    /**
     * Fetches on the first call or when mustShowWeather is set; otherwise only after a move of at
     * least 10000 metres or an hour since the last successful fetch.
     */
    public void performFetchWeatherDataTask(final Location newLocation) {

        if (mLastLocation == null || mustShowWeather) {
            requestServerForWeatherUpdate(newLocation);
        } else if (mLastLocation.distanceTo(newLocation) >= 10000.0F || isTimeToFetchData()) {
            requestServerForWeatherUpdate(newLocation);
        }

        // Updated on every call, so distance is measured from the previous call and not from the
        // last fetch: two 6 km moves never reach 10 km, and no fetch happens unless the hour has
        // passed.
        mLastLocation = newLocation;

    }


}
