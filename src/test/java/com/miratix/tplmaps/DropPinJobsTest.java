package com.miratix.tplmaps;

import static com.miratix.tplmaps.PlaceJobs.shown;
import static com.miratix.tplmaps.PlaceJobs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.telvino.LngLat;
import com.telvino.MapController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.dalrerex.ahclab.speechkit.view.ListeningDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import lordario.databases.DatabaseHandler;
import lordario.structures.app.Place;
import lordario.utils.DateTimeUtils;
import lordario.widgets.ClearableAutoCompleteTextView;

/** A long press drops a pin and looks its place up; speech fills the drop-pin search box. */
@RunWith(RobolectricTestRunner.class)
public class DropPinJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();

	/** Drawer, My places, then the home or work row: the map of its own that the row opens. */
	private FragmentMap openRowMap(ActivityMain main, int row) {
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.mi_drawer_item_my_places, 0);
		server.settle();
		ActivityMain.getFragmentForTag(FragmentUserPlaces.TAG).getView().findViewById(row).performClick();
		server.settle();
		return (FragmentMap) main.getSupportFragmentManager().getFragments().get(2);
	}

	/** A finger held on the map until the long-press timeout passes, then lifted. */
	private static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The pin at the pressed point, its coordinates and the place lookup with its answer. */
	@Test
	public void longPressDropsAPinAtThePressedPoint() {
		server.answer("request_server_for_geocode_road_name", PlaceJobs.LIBERTY);
		ActivityMain main = AppTestRule.startMain();
		FragmentMap map = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		MapController controller = map.getMapController();
		LngLat point = controller.screenPositionToLngLat(new PointF(200, 300));
		longPress(main.findViewById(R.id.map), 200, 300);
		server.settle();

		assertNotNull(server.sent().toString(), server.sent("?lat=" + point.latitude + "&lng=" + point.longitude + "&access_token="));
		assertTrue(shown(main.findViewById(R.id.drop_pin_layout)));
		assertEquals("Near Liberty Market", texts(main.findViewById(R.id.tv_drop_pin_poi_name)).get(0));
		DecimalFormat format = new DecimalFormat("##.#####");
		assertEquals(format.format(point.latitude) + " , " + format.format(point.longitude), texts(main.findViewById(R.id.tv_drop_pin_poi_latlng)).get(0));
		assertEquals(point.latitude, controller.getCameraPosition().getPosition().latitude, 1e-6);
		PointF onScreen = controller.lngLatToScreenPosition(point);
		Map<String, String> picked = new HashMap<>();
		controller.setFeaturePickListener((properties, x, y) -> picked.putAll(properties));
		controller.pickFeature(onScreen.x, onScreen.y);
		ShadowLooper.idleMainLooper();
		assertEquals("droppin", picked.get("type"));
	}

	/**
	 * My places' work row opens a map of its own with a pin at the user's fix; done stores the
	 * looked-up place as work, apart from home, and closes that map.
	 */
	@Test
	public void workIsChosenOnAMapOfItsOwnAndKeptApartFromHome() {
		AccountTestSupport.signIn("app", "1");
		server.answer("request_server_for_geocode_road_name", PlaceJobs.LIBERTY);
		DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
		Place home = new Place();
		home.setName("Home Street");
		db.insertOrUpdateEnlistedFavorite(home, "home", DateTimeUtils.getCurrentTimeStamp());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityMain main = AppTestRule.startMain();
		RouteTestSupport.giveLocation(main, RouteTestSupport.START, 0);
		FragmentMap workMap = openRowMap(main, R.id.ll_favorite_item_office);
		assertNotNull(server.sent("?lat=" + RouteTestSupport.START[0] + "&lng=" + RouteTestSupport.START[1] + "&access_token="));

		workMap.getMapDropPinManager().btn_done.performClick();
		server.settle();
		assertEquals("Liberty Market", db.getEnlistedFavoritePlaceForTag("office").getName());
		assertEquals("Home Street", db.getEnlistedFavoritePlaceForTag("home").getName());
		assertFalse(workMap.isAdded());
		View places = ActivityMain.getFragmentForTag(FragmentUserPlaces.TAG).getView();
		assertTrue(shown(places));
		assertTrue(texts(places.findViewById(R.id.tv_office_desc)).get(0).startsWith("Liberty Market"));
	}

	/** With no fix yet: the home row's map opens and stays; the fix that comes later fills its weather widget's temperature. */
	@Test
	public void homeMapOpensWithoutAFixAndFillsItsWeatherWidgetOnceOneComes() {
		AccountTestSupport.signIn("app", "1");
		server.answer("req_tag_weather_update", WeatherJobsTest.CURRENT_WEATHER);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityMain main = AppTestRule.startMain();
		FragmentMap homeMap = openRowMap(main, R.id.ll_favorite_item_home);
		assertTrue(homeMap.isAdded());
		assertNull(server.sent("req_tag_weather_update"));

		RouteTestSupport.giveLocation(main, RouteTestSupport.START, 0);
		server.settle();
		TextView temperature = homeMap.getView().findViewById(R.id.map_weather_temp);
		assertEquals("25\u00b0 C", temperature.getText().toString());
	}

	/** Error path: an unanswered lookup leaves no pin sheet and no loading view. */
	@Test
	public void unansweredLookupShowsNoPin() {
		ActivityMain main = AppTestRule.startMain();
		longPress(main.findViewById(R.id.map), 200, 300);
		server.settle();
		assertNotNull(server.sent("&access_token="));
		assertFalse(shown(main.findViewById(R.id.drop_pin_layout)));
		assertFalse(shown(main.findViewById(R.id.layout_loading)));
	}

	/**
	 * Choosing home on a map of its own shows the drop-pin bar with its search box; the box's
	 * microphone opens the listening dialog, and the platform recogniser's speech becomes its text,
	 * which asks for suggestions.
	 */
	@Test
	public void speechFillsTheDropPinSearchBox() throws InterruptedException {
		AccountTestSupport.signIn("app", "1");
		server.answer("request_server_for_geocode_road_name", PlaceJobs.LIBERTY);
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
		ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Service");
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(recognizer);
		shadowOf(application.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		ActivityMain main = AppTestRule.startMain();
		RouteTestSupport.giveLocation(main, RouteTestSupport.START, 0);
		View homeMap = openRowMap(main, R.id.ll_favorite_item_home).getView();
		assertTrue(shown(homeMap.findViewById(R.id.ll_droppin_location_selection_bar_with_search)));
		ClearableAutoCompleteTextView box = homeMap.findViewById(R.id.actv_map_drop_pin_search);
		assertTrue(shown(box));

		// A tap on the microphone at the box's end.
		long now = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.getWidth(), box.getHeight() / 2f, 0));
		ListeningDialog dialog = (ListeningDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		server.settle();
		dialog.findViewById(jp.dalrerex.ahclab.speechkit.R.id.ib_mic).performClick();

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(" Liberty Market. ")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("Liberty Market", box.getText().toString());
		assertFalse(dialog.isShowing());
		Thread.sleep(700); // the search waits for the typing to pause, by the wall clock
		server.settle();
		assertNotNull(server.sent().toString(), server.sent("optimizedSearch?name=Liberty%20Market&"));
	}
}
