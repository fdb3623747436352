package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvino.CameraPosition;
import com.telvino.LngLat;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.constants.AppConstants;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserFragmentActivity;

/**
 * What the routing, navigation, recording, drive and vehicle tests share: a drive north then east
 * (START, TURN, DEST), the app started with location allowed, fixes given to the platform, and
 * taps, drags and list picks as a user makes them.
 */
final class RouteTestSupport {
	static final double[] START = {24.86, 67.0};
	static final double[] TURN = RouteResponses.offset(START, 300, 0);
	static final double[] DEST = RouteResponses.offset(TURN, 0, 300);

	private RouteTestSupport() {
	}

	/** Starts the app at START with location allowed, on a device with an id, as a new process finds the route state. */
	static ActivityMain startWithLocation() {
		AppConstants.mPlaceFrom = AppConstants.mPlaceTo = AppConstants.mPlaceStop = null;
		AppConstants.ADD_STOPS = false;
		LocationService.mLocation = null;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0e9a2b7d4c33");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ActivityMain main = AppTestRule.startMain();
		giveLocation(main, START, 0);
		return main;
	}

	/**
	 * Gives the platform a GPS fix, through the location manager of the screen that asks for
	 * fixes (Robolectric keeps one per activity, a device one for all).
	 */
	static void giveLocation(Context screen, double[] latLng, float metresPerSecond) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		location.setAccuracy(5);
		location.setSpeed(metresPerSecond);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the route planner to the place as its directions do, through the main screen's intent. */
	static void openPlannerTo(ActivityMain main, Place to) {
		main.onNewIntent(new Intent(main, ActivityMain.class).putExtra("key_action", "action_navigation_from_poi_details")
				.putExtra("key_navigation_to_object", (Parcelable) to));
		ShadowLooper.idleMainLooper();
	}

	/** Checks that the last route request went from one point to the other, as the planner sends it. */
	static void assertRouteRequested(TestServer net, double[] from, double[] to) {
		net.settle(0);
		List<TestServer.Sent> requests = net.all("&algorithm=djkstra");
		assertFalse("no route request", requests.isEmpty());
		assertEquals(from[0] + "%2C" + from[1] + "%3B" + to[0] + "%2C" + to[1]
				+ "&reroute=false&routetype=&heading=90&algorithm=djkstra&apiKey=", requests.get(requests.size() - 1).url);
	}

	static Place place(String id, String name, double[] latLng) {
		Place place = new Place();
		place.setId(id);
		place.setName(name);
		place.setY(latLng[0]);
		place.setX(latLng[1]);
		return place;
	}

	/** The fragment screen on top of the main screen, or null. */
	static Fragment top() {
		BaseUserActivity last = ActivityMain.getUserActivityNavigator().getLastUserActivity();
		return last instanceof UserFragmentActivity ? ((UserFragmentActivity) last).getFragment() : null;
	}

	static FragmentMap map() {
		return (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
	}

	static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the screen started, as the platform does. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the map at a point of its view, then waits past a double tap. */
	static void tapMap(float x, float y) {
		touch(map().getView().findViewById(R.id.map), x, y, 0, 0);
	}

	/** Drags the map by the pixels given and lets it settle; returns the map point at its centre. */
	static LngLat dragMap(float dx, float dy) {
		View mapView = map().getView().findViewById(R.id.map);
		touch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f, dx, dy);
		CameraPosition camera = map().getMapController().getCameraPosition();
		return new LngLat(camera.longitude, camera.latitude);
	}

	/** A finger down at x, y, moved by dx, dy in four steps, and up; then a second passes. */
	static void touch(View view, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Lays the list out and returns its row that shows the text. */
	static View row(RecyclerView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) return ((TextView) view).getText().toString().startsWith(text);
		if (!(view instanceof ViewGroup)) return false;
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (AssertionError notYet) {
			return false;
		}
	}

	/** Runs the main looper while the app's background tasks finish (at most 5 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not so within 5 s");
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}
}
