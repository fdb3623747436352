/*
 * Robolectric test of GPX import and export for recorded routes. It writes a GPX file to the cache
 * and opens it as a deep link through DLManager, which imports it. It then checks the stored rows
 * in DatabaseHandler and the texts of the list's first row. Next it exports the route from the
 * row's menu, deletes the route, and imports the exported file through the list's picker. Async
 * tasks run inline, so one idle of the main looper finishes each step. firstRow lays out the list
 * at a fixed size so that a row view exists to read.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import lordario.databases.DatabaseHandler;
import lordario.modules.deeplink.DLManager;
import lordario.structures.app.RecordedRouteData;
import lordario.utils.FileUtils;

/** Recorded routes in GPX: a file opened in the app is imported, and a route exported from the list reads back the same. */
@RunWith(RobolectricTestRunner.class)
public class RecordedRouteGpxTest {
	@Rule public AppTestRule app = new AppTestRule();

	/**
	 * Three track points as {latitude, longitude}, each about 0.01° from the previous one.
	 */
	private static final double[][] POINTS = {{31.50, 74.30}, {31.51, 74.30}, {31.51, 74.31}};

	private static File write(File file, String body) throws IOException {
		try (FileWriter w = new FileWriter(file)) {
			w.write(body);
		}
		return file;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texts(View v) {
		// Concatenates all TextView texts depth-first, each followed by "|". For example, a row
		// with "Canal ride" and "3 readings" gives "Canal ride|3 readings|". A TextView ends the
		// recursion.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static View firstRow() {
		RecyclerView list = ActivityMain.getFragmentForTag(FragmentRecordedRouteList.TAG).requireView().findViewById(R.id.recycler_view_route_list);
		// A RecyclerView makes no row views until it is measured and laid out, so it gets an exact
		// 800×1200 pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 1200);
		return list.getChildAt(0);
	}

	private static void chooseFromRowMenu(int item) {
		// A long press on the row's card opens an AlertDialog list. The item is clicked by
		// position, and the looper runs so the chosen action completes.
		firstRow().findViewById(R.id.cv_item_route_list).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(item), item, item);
		idle();
	}

	@Test
	public void aGpxFileIsImportedOnceListedAndExportedBack() throws IOException {
		// The tasks of the list run on the main thread here, so each step ends before the next.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityMain main = AppTestRule.startMain();
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"x\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<metadata><name>Meta</name></metadata><wpt lat=\"31.505\" lon=\"74.305\"><name>Fuel</name><desc>Shell</desc></wpt><trk><name>Canal ride</name><trkseg>");
		// Each point is written as a trkpt with an elevation of 210.
		for (double[] p : POINTS) gpx.append("<trkpt lat=\"").append(p[0]).append("\" lon=\"").append(p[1]).append("\"><ele>210</ele></trkpt>");
		File ride = write(new File(main.getCacheDir(), "ride.gpx"), gpx + "</trkseg></trk></gpx>");

		// A .gpx file opened with the app goes to the route list, which imports it under its track name.
		DLManager.getInstance(main).openDeepLinkUrl(Uri.fromFile(ride).toString());
		idle();
		// An imported route is stored as finished (isRecording 0), under its track name rather
		// than the metadata name.
		assertEquals(0, db.getRecorderRouteListRow("Canal ride").getIsRecording());
		// The waypoint keeps its name and description as the route name and description.
		assertEquals("Fuel Shell", db.getRecorderRouteWayPoints("Canal ride").get(0).getRouteName() + " " + db.getRecorderRouteWayPoints("Canal ride").get(0).getRouteDesc());
		float[] leg1 = new float[1], leg2 = new float[1];
		// The expected distance is computed the way the row formats it: the two legs in metres,
		// summed, divided by 1000, formatted with "#.##", and followed by " KM - ".
		Location.distanceBetween(POINTS[0][0], POINTS[0][1], POINTS[1][0], POINTS[1][1], leg1);
		Location.distanceBetween(POINTS[1][0], POINTS[1][1], POINTS[2][0], POINTS[2][1], leg2);
		String row = texts(firstRow());
		assertTrue(row, row.contains("Canal ride|") && row.contains("3 readings|") && row.contains(new DecimalFormat("#.##").format((leg1[0] + leg2[0]) / 1000) + " KM - |"));

		// The same file again is refused, and a file that is not GPX is named as such.
		DLManager.getInstance(main).openDeepLinkUrl(Uri.fromFile(ride).toString());
		idle();
		// A second import of the same file is refused with a toast and leaves the 3 stored points
		// unchanged.
		assertEquals(main.getString(R.string.file_already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(3, db.getRecorderRouteData("Canal ride").size());
		// A .gpx name is not enough: a file whose content is plain text gets the "only GPX" toast.
		DLManager.getInstance(main).openDeepLinkUrl(Uri.fromFile(write(new File(main.getCacheDir(), "notes.gpx"), "plain text")).toString());
		idle();
		assertEquals(main.getString(R.string.only_gpx_files), ShadowToast.getTextOfLatestToast());

		// Export writes the route to the app's files; after a delete, importing that file from
		// storage brings the same points back.
		chooseFromRowMenu(0);
		// Menu item 0 exports the route to a file named after it in the app's maps directory.
		File exported = new File(FileUtils.getTPLMapsDirectoryPath(main), "Canal ride");
		assertTrue(exported.length() > 0);
		// Menu item 2 deletes the route's points.
		chooseFromRowMenu(2);
		assertTrue(db.getRecorderRouteData("Canal ride").isEmpty());
		((FragmentRecordedRouteList) ActivityMain.getFragmentForTag(FragmentRecordedRouteList.TAG)).importGPXFile();
		// The picker is answered with the exported file, as if chosen from storage.
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
		idle();
		List<RecordedRouteData> back = db.getRecorderRouteData("Canal ride");
		assertEquals(3, back.size());
		for (int i = 0; i < 3; i++) {
			// The round trip keeps each coordinate to within 1e-7.
			assertEquals(POINTS[i][0], Double.parseDouble(back.get(i).getRouteLat()), 1e-7);
			assertEquals(POINTS[i][1], Double.parseDouble(back.get(i).getRouteLng()), 1e-7);
		}
	}
}
