package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.FileUtils;

/** F4: recording a route from locations, its list, rename, export, import, replay and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordedRouteJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public RoutingTestNetwork net = new RoutingTestNetwork();

	private final RoutingJobsTest routing = new RoutingJobsTest();

	@Before
	public void clearRouteState() {
		routing.clearRouteState();
		routing.net = net;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void aRouteRecordedFromLocationsIsListedRenamedExportedImportedReplayedAndDeleted() throws Exception {
		ActivityMain main = routing.startWithLocation();
		NavigationView drawer = main.findViewById(R.id.main_navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.mi_drawer_item_recorded_routes, 0);
		ShadowLooper.idleMainLooper();
		FragmentRecordedRouteList list = (FragmentRecordedRouteList) RoutingJobsTest.top();
		waitFor(() -> list.getView().findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);

		// Recording: the button starts a session and shows the map; each fix becomes a point.
		list.mLastClickTime = 0;
		RoutingJobsTest.click(list.getView().findViewById(R.id.fab_play_record_route));
		waitFor(() -> ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserRecordRouteActivity);
		AppPreferences preferences = AppPreferences.getInstance(main);
		assertTrue(preferences.isRouteRecording());
		String routeName = preferences.getNewRouteName();
		assertTrue(routeName.endsWith("-TPLMaps-RecordedRoute.gpx"));
		for (int metres = 0; metres <= 600; metres += 100) {
			RoutingJobsTest.giveLocation(main, RouteResponses.offset(RoutingJobsTest.START, metres, 0), 8);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		assertEquals(7, db.getRecorderRouteData(routeName).size());

		// Stopping keeps it (600 m; the end's name is asked of the hidden host and not found).
		FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		RoutingJobsTest.click(fragmentMap.getView().findViewById(R.id.fab_map_route_pause));
		waitFor(() -> !preferences.isRouteRecording() && RoutingJobsTest.top() == list);
		RecyclerView rows = list.getView().findViewById(R.id.recycler_view_route_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
		layout(rows);
		assertEquals("7 readings", RoutingJobsTest.text(rows.getChildAt(0), R.id.tv_readings));
		assertEquals("0.6 KM - ", RoutingJobsTest.text(rows.getChildAt(0), R.id.tv_distance));

		// Rename.
		chooseOption(rows, 1);
		Dialog rename = ShadowDialog.getLatestDialog();
		findEditText(rename.getWindow().getDecorView()).setText("Morning ride");
		((AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Morning ride".equals(RoutingJobsTest.text(child(rows), R.id.tv_from_address)));

		// Export: a GPX file of its points, named after the route.
		chooseOption(rows, 0);
		File exported = new File(FileUtils.getTPLMapsDirectoryPath(main), routeName);
		String gpx = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
		assertEquals(7, gpx.split("<trkpt ").length - 1);
		assertTrue(gpx.contains("<name>" + routeName + "</name>"));

		// Import through the picker: a new track is added, the exported one is already there.
		File walk = new File(main.getCacheDir(), "walk.gpx");
		try (FileOutputStream out = new FileOutputStream(walk)) {
			out.write(("<gpx version=\"1.1\"><wpt lat=\"24.861\" lon=\"67.001\"><name>Gate</name></wpt><trk><name>Evening walk</name><trkseg>"
					+ "<trkpt lat=\"24.86\" lon=\"67.0\"/><trkpt lat=\"24.861\" lon=\"67.0\"/><trkpt lat=\"24.861\" lon=\"67.001\"/>"
					+ "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		}
		importFile(main, walk);
		waitFor(() -> rows.getAdapter().getItemCount() == 2);
		assertEquals(3, db.getRecorderRouteData("Evening walk").size());
		importFile(main, exported);
		waitFor(() -> main.getString(R.string.file_already_exist).equals(ShadowToast.getTextOfLatestToast()));

		// Replay: the route's line and waypoint go on the map.
		layout(rows);
		list.mLastClickTime = 0;
		int eveningWalk = RoutingJobsTest.text(rows.getChildAt(0), R.id.tv_from_address).startsWith("Evening walk") ? 0 : 1;
		RoutingJobsTest.click(rows.getChildAt(eveningWalk).findViewById(R.id.cv_item_route_list));
		waitFor(() -> ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserRecordRouteActivity);
		assertEquals(2, ActivityMain.getTangramLayerRecordRoutes().size());

		// Delete.
		ActivityMain.popUserActivity();
		ShadowLooper.idleMainLooper();
		String deleted = RoutingJobsTest.text(child(rows), R.id.tv_from_address).startsWith("Evening walk") ? "Evening walk" : routeName;
		chooseOption(rows, 2);
		waitFor(() -> rows.getAdapter().getItemCount() == 1);
		assertTrue(db.getRecorderRouteData(deleted).isEmpty());
		assertFalse(preferences.isRouteRecording());
	}

	/** Long-presses the first row and picks an option of its menu: 0 export, 1 rename, 2 delete. */
	private static void chooseOption(RecyclerView rows, int option) {
		layout(rows);
		child(rows).findViewById(R.id.cv_item_route_list).performLongClick();
		ShadowLooper.idleMainLooper();
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		options.performItemClick(options.getChildAt(option), option, option);
		ShadowLooper.idleMainLooper();
	}

	/** Picks the file in the picker that the import action opens. */
	private static void importFile(ActivityMain main, File file) {
		Menu toolbar = ((Toolbar) main.findViewById(R.id.toolbar_main_normal)).getMenu();
		assertTrue(toolbar.findItem(R.id.mi_toolbar_import).isVisible());
		toolbar.performIdentifierAction(R.id.mi_toolbar_import, 0);
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowLooper.idleMainLooper();
	}

	private static View child(RecyclerView rows) {
		layout(rows);
		return rows.getChildAt(0);
	}

	private static void layout(RecyclerView rows) {
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		rows.layout(0, 0, 1080, rows.getMeasuredHeight());
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs the main looper while the app's background tasks finish (at most 5 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 5 s");
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}
}
