package com.miratix.tplmaps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Steps shared by the job tests of settings, help and feedback, weather, offline maps, updates and background work. */
final class JobSteps {
	private JobSteps() {
	}

	/** Taps a row of the main screen's drawer and returns the screen it opens, or the main screen. */
	static Activity openFromDrawer(ActivityMain main, int itemId) {
		NavigationView drawer = main.findViewById(R.id.main_navigation_view);
		drawer.getMenu().performIdentifierAction(itemId, 0);
		return Start.follow(main);
	}

	/** Runs the main looper, 100 ms of its clock a step, until the condition holds; at most 5 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Waits for the unique work that the app enqueued (WorkManager stores it on its own threads) and returns it. */
	static WorkInfo enqueuedWork(Context context, String name) throws Exception {
		WorkManager work = WorkManager.getInstance(context);
		await(() -> {
			try {
				List<WorkInfo> infos = work.getWorkInfosForUniqueWork(name).get();
				return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.ENQUEUED;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return work.getWorkInfosForUniqueWork(name).get().get(0);
	}

	/**
	 * Runs the periodic work once, as the platform's job would, and waits until it has ended (its
	 * next period is set then). Its store answers off the main thread only.
	 */
	static void runWork(Context context, WorkInfo work) throws Exception {
		WorkManagerImpl manager = WorkManagerImpl.getInstance(context);
		manager.startWork(work.getId().toString());
		await(() -> CompletableFuture.supplyAsync(() -> manager.getWorkDatabase().workSpecDao()
				.getWorkSpec(work.getId().toString()).periodStartTime).join() != 0);
	}

	/** The colour the map view shows once its scene has loaded (the style loads on a thread). */
	static int mapColourBecomes(int colour) {
		View map = ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG)).getMapView();
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		long end = System.currentTimeMillis() + 5000;
		do {
			ShadowLooper.idleMainLooper();
			map.draw(new Canvas(bitmap));
			if (bitmap.getPixel(1, 1) == colour) break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		return bitmap.getPixel(1, 1);
	}
}
