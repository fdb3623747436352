/*
 * Checks the two start-up update jobs of the main screen. One is the map-resources check and its
 * download service; the other is the app-update check and the dialogs it shows. Start-up requests
 * are seen by adding a finished-request listener to the app's Volley queue before starting, then
 * waiting for a request with the given tag. Downloads are run by calling the service's
 * onHandleIntent on the test thread, then idling the main looper so the result receiver's callback
 * runs. Update dialogs are picked from Robolectric's shown dialogs by their update button label.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lordario.libPackages.volley.RequestManager;
import lordario.managers.ApplicationUpdateManager;
import lordario.preferences.AppPreferences;
import lordario.receiver.MapResourcesDownloadReceiver;
import lordario.services.DownloadUpdatedMapResourcesService;

/** The map-resources update and the app-update check, both run by the main screen's start. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdatesJobsTest {
	@Rule public AppTestRule app = new AppTestRule();

	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void mapResourcesUpdateAsksAtStartAndItsHiddenAddressEndsIt() throws Exception {
		// The listener is added before startMain so requests that finish during start are
		// recorded.
		List<Request<?>> finished = watchRequests();
		AppTestRule.startMain();
		Request<?> check = finished(finished, "check_for_updated_req");
		// The check request's URL is exactly "/android".
		assertEquals("/android", check.getUrl());
		// Nothing to download, nothing recorded.
		for (Intent started : shadowOf(application).getAllStartedServices()) {
			assertFalse(DownloadUpdatedMapResourcesService.class.getName().equals(started.getComponent().getClassName()));
		}
		assertEquals("", AppPreferences.getInstance(application).getYamlFileUpdateTime());
	}

	@Test
	public void aDownloadedMapResourceIsStoredAndItsTimeRecordedAFailedOneRecordsNothing() throws Exception {
		// The file is served from the cache directory through a file: URI, so the download needs
		// no network.
		File served = new File(application.getCacheDir(), "scene.yaml");
		Files.write(served.toPath(), "global: {}\n".getBytes());
		// The receiver posts through a main-looper handler, which is why download() idles the main
		// looper after handling the intent.
		MapResourcesDownloadReceiver receiver = new MapResourcesDownloadReceiver(new Handler(Looper.getMainLooper()), application);

		// The served content is copied to YamlResource/tplscene_mobile.yaml, and the given update
		// time is saved as the YAML update time.
		download(served.toURI().toString(), receiver, 9901, "2024-05-01 10:00:00");
		File stored = new File(application.getFilesDir(), "YamlResource/tplscene_mobile.yaml");
		assertEquals("global: {}\n", new String(Files.readAllBytes(stored.toPath())));
		assertEquals("2024-05-01 10:00:00", AppPreferences.getInstance(application).getYamlFileUpdateTime());

		// This URI points to a file that does not exist, so the download fails and the map-icons
		// update time stays empty.
		download(new File(application.getCacheDir(), "missing.png").toURI().toString(), receiver, 9911, "2024-05-02 10:00:00");
		assertEquals("", AppPreferences.getInstance(application).getMapIconsUpdateTime());
	}

	@Test
	public void updateCheckAsksAtStartAndItsHiddenAddressEndsIt() throws Exception {
		List<Request<?>> finished = watchRequests();
		ActivityMain main = AppTestRule.startMain();
		// Once the update request has finished, no update dialog is shown and the main screen
		// keeps running.
		finished(finished, "request_server_check_for_updates");
		assertTrue(updateDialogs().isEmpty());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aForcedUpdateCanOnlyCloseTheAppAnOptionalOneCanBeDismissed() {
		// Offline at start: the check shows the answer an earlier check stored.
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppPreferences prefs = AppPreferences.getInstance(application);
		// 21196 is one above the 21195 that the later step shows as not past the app's version, so
		// a dialog appears. With 1 it cannot be cancelled and its negative button finishes the
		// screen.
		prefs.saveUpdateAvailableInfo(21196, 1, "This version no longer works.");
		ActivityMain main = AppTestRule.startMain();
		AlertDialog forced = updateDialogs().get(0);
		assertEquals("This version no longer works.", ((TextView) forced.findViewById(android.R.id.message)).getText().toString());
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(main.getString(R.string.close), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// Not past this version: no dialog; an optional one only closes itself.
		ShadowDialog.reset();
		prefs.saveUpdateAvailableInfo(21195, 1, "Same version.");
		// Still offline, so each direct check reads the answer saved just before it.
		ApplicationUpdateManager.getInstance(main).checkForUpdates(true);
		assertTrue(updateDialogs().isEmpty());
		prefs.saveUpdateAvailableInfo(21300, 2, "A new version is out.");
		ApplicationUpdateManager.getInstance(main).checkForUpdates(true);
		AlertDialog optional = updateDialogs().get(0);
		assertTrue(shadowOf(optional).isCancelable());
		// The optional dialog's negative button dismisses it without finishing the screen.
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(optional.isShowing());
	}

	/** The app's request queue reports each finished request (answered or failed). */
	private List<Request<?>> watchRequests() {
		List<Request<?>> finished = new CopyOnWriteArrayList<>();
		RequestManager.getInstance(application).getRequestQueue().addRequestFinishedListener(finished::add);
		return finished;
	}

	/**
	 * Waits until a request with the tag has finished, then returns the first such request.
	 */
	private static Request<?> finished(List<Request<?>> finished, String tag) throws InterruptedException {
		JobSteps.await(() -> finished.stream().anyMatch(request -> tag.equals(request.getTag())));
		return finished.stream().filter(request -> tag.equals(request.getTag())).findFirst().get();
	}

	/**
	 * Calls onHandleIntent directly, so the download runs on the test thread and has finished when
	 * the call returns. The idle then delivers the receiver's result.
	 */
	private void download(String url, MapResourcesDownloadReceiver receiver, int fileType, String updateTime) {
		Intent intent = new Intent(application, DownloadUpdatedMapResourcesService.class)
				.putExtra("url", url).putExtra("receiver", receiver)
				.putExtra("file_type", fileType).putExtra("update_time", updateTime);
		Robolectric.buildIntentService(DownloadUpdatedMapResourcesService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The update dialogs shown: those with the update button. */
	private List<AlertDialog> updateDialogs() {
		List<AlertDialog> shown = new CopyOnWriteArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& application.getString(R.string.update).contentEquals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
				shown.add((AlertDialog) dialog);
			}
		}
		return shown;
	}
}
