package com.miratix.tplmaps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserFragmentActivity;

/** Steps and data shared by the search, place and deep-link job tests. */
public final class PlaceJobs {

	/** A place search answer: a cafe and a tea house, of two categories. */
	static final String TWO_CAFES = "[" + result(11, "Cafe Aroma", "Food", "31.52", "74.35", "n") + ","
			+ result(12, "Tea House", "Drinks", "31.50", "74.33", "n") + "]";

	/** A place lookup's answer for a dropped pin. */
	public static final String LIBERTY = "{\"status\":\"1\",\"data\":{\"id\":\"77\",\"fkey\":\"7007\",\"name\":\"Liberty Market\","
			+ "\"city_name\":\"Lahore\",\"subarea\":\"Gulberg\",\"area\":\"Gulberg III\",\"type\":\"poi\",\"province\":\"Punjab\"}}";

	private PlaceJobs() {
	}

	public static String result(int id, String name, String category, String lat, String lng, String iscs) {
		return "{\"id\":" + id + ",\"fkey\":" + (5000 + id) + ",\"type\":\"poi\",\"name\":\"" + name
				+ "\",\"subcat_name\":\"Cafe\",\"subcat_id\":12,\"cat_name\":\"" + category + "\",\"lat\":\"" + lat
				+ "\",\"lng\":\"" + lng + "\",\"address\":\"Gulberg\",\"iscs\":\"" + iscs + "\",\"icon\":\"\"}";
	}

	/** A place as the database keeps a recently searched one. */
	public static Place cafe() {
		Place place = new Place();
		place.setId("101");
		place.setFKey("5001");
		place.setType("poi");
		place.setName("Cafe Blue");
		place.setSubCategoryName("Cafe");
		place.setSubCategoryId(12);
		place.setAddress("Mall Road, Lahore");
		place.setCityName("Lahore");
		place.setX(74.3436);
		place.setY(31.5497);
		place.setIscs("n");
		return place;
	}

	/** Starts the app with the location permission and gives the platform a fix. */
	public static ActivityMain startAt(TestServer server, double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityMain main = AppTestRule.startMain();
		RouteTestSupport.giveLocation(main, new double[]{lat, lng}, 0);
		server.settle();
		return main;
	}

	/** Taps the map's search bar and returns the search screen it opens. */
	public static FragmentSearch openSearch(TestServer server) {
		((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG)).LL_searchbar.performClick();
		server.settle();
		return (FragmentSearch) top();
	}

	/**
	 * Types into the search field. The screen asks for suggestions once 600 ms of the device's
	 * clock have passed since the last key, so the test waits that long as a user would.
	 */
	public static void type(FragmentSearch search, String text, TestServer server) throws InterruptedException {
		search.mMaterialSearchView.setText(text);
		Thread.sleep(700);
		server.settle();
	}

	public static Fragment top() {
		BaseUserActivity last = ActivityMain.getUserActivityNavigator().getLastUserActivity();
		return last instanceof UserFragmentActivity ? ((UserFragmentActivity) last).getFragment() : null;
	}

	/** Lays the list out, as the screen's next layout pass does, and returns it. */
	public static ViewGroup laidOut(ViewGroup list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		return list;
	}

	/** Lays the list out and clicks its first row that shows the text. */
	public static void clickRow(ViewGroup list, String text) {
		laidOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** The texts of the shown text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** Clicks the item of the popup menu on screen, as a tap on its row does. */
	public static void clickPopupItem(int itemId) throws ReflectiveOperationException {
		java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
		views.setAccessible(true);
		for (Object root : (List<?>) views.get(android.view.WindowManagerGlobal.getInstance())) {
			ListView list = find((View) root, ListView.class);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof MenuItem && ((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
					list.performItemClick(null, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no popup item " + itemId);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	public static boolean shown(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) return false;
		}
		return view != null;
	}
}
