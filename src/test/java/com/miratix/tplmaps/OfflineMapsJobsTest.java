/*
 * Drives the offline maps screen end to end: a stored area is inserted, the screen is opened from
 * the drawer, its download icon is tapped, and the test then plays the platform's part by writing
 * a zip at the request's destination, marking the request successful and broadcasting completion.
 * complete then starts the unzip work it finds by tag and waits for it to finish, so later checks
 * see the final database state and files. The status values checked are 2 while downloading, 1
 * once unzipped and 0 when not downloaded, and a download id of -1 means none.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.telvino.LngLat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;
import lordario.structures.app.OfflineMap;
import lordario.utils.FileUtils;

/**
 * Offline maps from the drawer: an area downloaded through the platform's DownloadManager,
 * unzipped by OfflineMapsWorker on the completion broadcast, and the offline switch.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsJobsTest {
	@Rule public AppTestRule app = new AppTestRule();

	/**
	 * Used as both the row id and the area id of the single stored area, so each area() call
	 * rebuilds a matching copy to query the database with.
	 */
	private static final int AREA = 5;

	@Before
	public void anEarlierDownload() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric numbers downloads from 0, a device's DownloadManager from 1 (its row ids),
		// and the list takes only ids above 0: an earlier download takes 0.
		ShadowDownloadManager.reset();
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier")));
	}

	@Test
	public void anAreaDownloadsUnzipsAndOfflineModeTurnsOn() throws Exception {
		// The offline switch is disabled while no area has been downloaded, and enabled once the
		// unzip succeeds.
		ActivityMain main = AppTestRule.startMain();
		insertArea(main);
		ActivityOfflineMaps screen = openOfflineMaps(main);
		SwitchCompat offline = ActivityOfflineMaps.getSwMapsOffline();
		assertFalse(offline.isEnabled());

		tapDownload(screen);
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		// Status 2 right after the tap means downloading; the new request's id is stored against
		// the area, and its URL is the area's server path.
		assertEquals(2, db.getMapStatus(area()));
		long id = db.getMapDownloadId(area());
		DownloadManager.Request request = downloads(main).getRequest(id);
		assertEquals("http://127.0.0.1/maps/lahore.zip", shadowOf(request).getUri().toString());

		// The platform fetches the zip to the request's destination and broadcasts completion.
		complete(main, id, request, "tiles/0.mvt", "scene/scene.yaml", "fonts/roboto.ttf");
		// Once the unzip work finishes, the status is 1, each zip entry lies under the offline
		// data directory at its own relative path, and the stored download id is back to -1.
		assertEquals(1, db.getMapStatus(area()));
		File data = FileUtils.getOfflineMapsDataDirectory(main);
		for (String entry : new String[]{"tiles/0.mvt", "scene/scene.yaml", "fonts/roboto.ttf"}) {
			assertTrue(entry, new File(data, entry).isFile());
		}
		assertEquals(-1, db.getMapDownloadId(area()));

		assertTrue(offline.isEnabled());
		// Only now enabled, the switch's click turns offline mode on in the preferences.
		offline.performClick();
		assertTrue(AppPreferences.getInstance(main).isOfflineModeEnabled());

		// The download notification's click leads back to this screen through the main screen.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		// Lets the broadcast reach its receiver on the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent toMain = shadowOf(main).getNextStartedActivity();
		assertEquals("action_download_notification_clicked", toMain.getStringExtra("key_action"));
		// Handing the intent back to the main screen, as the platform would, makes it start the
		// offline maps screen.
		main.onNewIntent(toMain);
		assertEquals(ActivityOfflineMaps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedDownloadOrAZipWritingOutsideItsFolderLeavesTheAreaNotDownloaded() throws Exception {
		ActivityMain main = AppTestRule.startMain();
		insertArea(main);
		ActivityOfflineMaps screen = openOfflineMaps(main);
		DatabaseHandler db = DatabaseHandler.getInstance(main);

		tapDownload(screen);
		// The earlier download failing leaves the area downloading.
		shadowOf(downloads(main).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
		// Id 0 is the earlier download enqueued in the set-up, so this broadcast does not concern
		// the area.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, db.getMapStatus(area()));
		long id = db.getMapDownloadId(area());
		// The area's own download failing resets it: status 0 and download id -1.
		shadowOf(downloads(main).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getMapStatus(area()));
		assertEquals(-1, db.getMapDownloadId(area()));

		// The list ignores a second tap within a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The 1100 ms idled above is past the one-second guard, so this tap starts a new download
		// with a new id.
		tapDownload(screen);
		id = db.getMapDownloadId(area());
		// The second entry names a path one level above the data directory; the test expects the
		// area to stay at status 0, no file beside that directory and the switch to stay disabled.
		complete(main, id, downloads(main).getRequest(id), "tiles/0.mvt", "../escape.txt");
		assertEquals(0, db.getMapStatus(area()));
		assertFalse(new File(FileUtils.getOfflineMapsDataDirectory(main).getParentFile(), "escape.txt").exists());
		assertFalse(ActivityOfflineMaps.getSwMapsOffline().isEnabled());
	}

	private static ActivityOfflineMaps openOfflineMaps(ActivityMain main) throws InterruptedException {
		ActivityOfflineMaps screen = (ActivityOfflineMaps) JobSteps.openFromDrawer(main, R.id.mi_drawer_item_offline_maps);
		// The list of areas comes from the server, whose address is hidden, so the stored one shows.
		RecyclerView list = screen.findViewById(R.id.recycler_view_offline_maps);
		// Waits until the adapter holds the one stored area and its row is bound, because
		// tapDownload reads the view holder at position 0 directly.
		JobSteps.await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
		return screen;
	}

	private static void tapDownload(ActivityOfflineMaps screen) {
		RecyclerView list = screen.findViewById(R.id.recycler_view_offline_maps);
		// Idling first runs queued main-thread work before the row is looked up; idling after the
		// click lets its posted work finish before the caller reads the database.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		row.findViewById(R.id.iv_download_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes the zip where the request downloads to, marks it done and sends the platform's broadcast. */
	private static void complete(Context context, long id, DownloadManager.Request request, String... entries) throws Exception {
		// The zip is written to the destination path the app set on the request, which is where
		// the completion handling reads it from.
		File zip = new File(shadowOf(request).getDestination().getPath());
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				// Each entry's content is its own name, so no extracted file is empty.
				out.write(entry.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		// The status must be successful before the broadcast; the failure test shows that a failed
		// status resets the area instead.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// The platform's job scheduler runs the unzip work that the broadcast enqueued in the app's
		// WorkManager (made by the manifest's start-up provider), on its own threads.
		WorkManagerImpl work = WorkManagerImpl.getInstance(context);
		// The broadcast enqueues the work asynchronously, so the test first waits until work with
		// the unzip tag exists.
		JobSteps.await(() -> !unzipWork(work).isEmpty());
		for (WorkInfo info : unzipWork(work)) work.startWork(info.getId().toString());
		// A finished state includes succeeded, failed and cancelled, so a rejected zip returns
		// here as well as a good one.
		JobSteps.await(() -> unzipWork(work).stream().allMatch(info -> info.getState().isFinished()));
		// Lets results posted back to the main thread, such as the switch state, apply before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<WorkInfo> unzipWork(WorkManagerImpl work) {
		try {
			// get blocks until the query completes; any failure is rethrown unchecked so this can
			// be called from the lambdas passed to await.
			return work.getWorkInfosByTag("offline_service_unzip").get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static ShadowDownloadManager downloads(Context context) {
		// The shadow records each enqueued request under its id, which getRequest looks up.
		return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static OfflineMap area() {
		OfflineMap map = new OfflineMap();
		map.setId(AREA);
		map.setAreaId(AREA);
		map.setAreaName("Lahore");
		map.setFileName("lahore.zip");
		map.setFileSize(12.5);
		map.setServerPath("http://127.0.0.1/maps/lahore.zip");
		map.setMapCenter(new LngLat());
		map.setLanguageType("en");
		// Status 0 and download id -1 are the not-downloaded starting values the tests compare
		// against.
		map.setStatus(0);
		map.setDownloadId(-1L);
		map.setDateTimeCreated("2024-01-01 10:00:00");
		map.setDateTimeModified("2024-01-01 10:00:00");
		return map;
	}

	private static void insertArea(Context context) {
		ArrayList<OfflineMap> maps = new ArrayList<>();
		maps.add(area());
		// Inserted before the screen opens so that its list shows this stored area.
		DatabaseHandler.getInstance(context).insertOrUpdateOfflineMaps(maps);
	}
}
