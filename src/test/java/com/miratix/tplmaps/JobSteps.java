package com.miratix.tplmaps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the job tests of settings, help and feedback, weather, offline maps and updates. */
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
}
