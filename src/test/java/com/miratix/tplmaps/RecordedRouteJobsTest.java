/*
 * Robolectric test of one recorded route's life: recording it from location fixes, then listing,
 * renaming, GPX export and import, replay on the map, and delete. It runs through
 * RouteTestSupport: startWithLocation starts the app with a location, giveLocation feeds fixes,
 * waitFor polls a condition, and row/text find list rows. Results are read from AppPreferences,
 * DatabaseHandler, the exported file and the list's rows. The list's mLastClickTime is set to 0
 * before the record and replay clicks. choose and importFile drive the row's long-press menu and
 * the toolbar's import picker.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.RouteTestSupport.START;
import static com.miratix.tplmaps.RouteTestSupport.click;
import static com.miratix.tplmaps.RouteTestSupport.row;
import static com.miratix.tplmaps.RouteTestSupport.text;
import static com.miratix.tplmaps.RouteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.FileUtils;

/** A route recorded from locations; its list, rename, GPX export and import, replay and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordedRouteJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	@Test
	public void aRouteRecordedFromLocationsIsListedRenamedExportedImportedReplayedAndDeleted() throws Exception {
		ActivityMain main = RouteTestSupport.startWithLocation();
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.mi_drawer_item_recorded_routes, 0);
		ShadowLooper.idleMainLooper();
		FragmentRecordedRouteList list = (FragmentRecordedRouteList) RouteTestSupport.top();
		// A fresh start has no routes, so the list shows its empty state first.
		waitFor(() -> list.getView().findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);

		// The record button starts a session on the map; each fix is kept as a point.
		list.mLastClickTime = 0;
		click(list.getView().findViewById(R.id.fab_play_record_route));
		waitFor(() -> ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserRecordRouteActivity);
		AppPreferences preferences = AppPreferences.getInstance(main);
		// The new route's name is taken from preferences and ends with
		// "-TPLMaps-RecordedRoute.gpx"; the part before "-TPLMaps" is what the row shows.
		String routeName = preferences.getNewRouteName();
		assertTrue(preferences.isRouteRecording());
		assertTrue(routeName.endsWith("-TPLMaps-RecordedRoute.gpx"));
		// Fixes at 0, 100, …, 600 metres east of START make 7 fixes, with one second of clock
		// between them, giving 7 stored points.
		for (int metres = 0; metres <= 600; metres += 100) {
			RouteTestSupport.giveLocation(main, RouteResponses.offset(START, metres, 0), 8);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		assertEquals(7, db.getRecorderRouteData(routeName).size());

		// Stop keeps it (600 m; the end's name is asked of the hidden host and not found).
		click(RouteTestSupport.map().getView().findViewById(R.id.fab_map_route_pause));
		// Stopping clears the recording flag and returns to the list, which then holds the one
		// route.
		waitFor(() -> !preferences.isRouteRecording() && RouteTestSupport.top() == list);
		RecyclerView rows = list.getView().findViewById(R.id.recycler_view_route_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
		View recorded = row(rows, routeName.split("-TPLMaps")[0]);
		assertEquals("7 readings", text(recorded, R.id.tv_readings));
		// Points spread over 600 m show as 0.6 km.
		assertEquals("0.6 KM - ", text(recorded, R.id.tv_distance));

		// Rename.
		choose(rows, routeName.split("-TPLMaps")[0], 1);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((LinearLayout) ((FrameLayout) rename.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("Morning ride");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(row(rows, "Morning"), R.id.tv_from_address).equals("Morning ride"));

		// Export: a GPX file of its points, named after the route.
		choose(rows, "Morning ride", 0);
		// The export file carries the full route name, suffix included, not the new display name.
		File exported = new File(FileUtils.getTPLMapsDirectoryPath(main), routeName);
		String gpx = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
		// Splitting on "<trkpt " yields one more piece than there are tags, so 7 pieces less one
		// means 7 points.
		assertEquals(7, gpx.split("<trkpt ").length - 1);
		assertTrue(gpx.contains("<name>" + routeName + "</name>"));

		// Import from the picker: a new track is added; the exported one is there already.
		File walk = new File(main.getCacheDir(), "walk.gpx");
		// One waypoint and three track points under the track name "Evening walk".
		Files.write(walk.toPath(), ("<gpx version=\"1.1\"><wpt lat=\"24.861\" lon=\"67.001\"><name>Gate</name></wpt><trk><name>Evening walk</name>"
				+ "<trkseg><trkpt lat=\"24.86\" lon=\"67.0\"/><trkpt lat=\"24.861\" lon=\"67.0\"/><trkpt lat=\"24.861\" lon=\"67.001\"/></trkseg></trk></gpx>")
				.getBytes(StandardCharsets.UTF_8));
		importFile(main, walk);
		waitFor(() -> rows.getAdapter().getItemCount() == 2);
		assertEquals(3, db.getRecorderRouteData("Evening walk").size());
		// The exported file is refused because its route is already stored.
		importFile(main, exported);
		waitFor(() -> main.getString(R.string.file_already_exist).equals(ShadowToast.getTextOfLatestToast()));

		// Replay: the route's line and its waypoint go on the map.
		list.mLastClickTime = 0;
		click(row(rows, "Evening walk").findViewById(R.id.cv_item_route_list));
		waitFor(() -> ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserRecordRouteActivity);
		assertEquals(2, ActivityMain.getTangramLayerRecordRoutes().size());

		// Delete.
		ActivityMain.popUserActivity();
		ShadowLooper.idleMainLooper();
		choose(rows, "Evening walk", 2);
		waitFor(() -> rows.getAdapter().getItemCount() == 1);
		// Only the chosen route is deleted; the recorded one keeps its points.
		assertTrue(db.getRecorderRouteData("Evening walk").isEmpty());
		assertFalse(db.getRecorderRouteData(routeName).isEmpty());
	}

	/** Long-presses the route's row and picks an option of its menu: 0 export, 1 rename, 2 delete. */
	private static void choose(RecyclerView rows, String route, int option) {
		// The looper runs so the menu dialog is the latest dialog before its list is read.
		row(rows, route).findViewById(R.id.cv_item_route_list).performLongClick();
		ShadowLooper.idleMainLooper();
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		options.performItemClick(options.getChildAt(option), option, option);
		ShadowLooper.idleMainLooper();
	}

	/** Picks the file in the picker that the toolbar's import action opens. */
	private static void importFile(ActivityMain main, File file) {
		// The import item must be visible in the main toolbar; running it starts a GET_CONTENT
		// picker, which is answered with the file's uri.
		Menu toolbar = ((Toolbar) main.findViewById(R.id.toolbar_main_normal)).getMenu();
		assertTrue(toolbar.findItem(R.id.mi_toolbar_import).isVisible());
		toolbar.performIdentifierAction(R.id.mi_toolbar_import, 0);
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowLooper.idleMainLooper();
	}
}
