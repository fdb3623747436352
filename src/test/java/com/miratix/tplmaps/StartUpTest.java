/*
 * Runs the app's start-up in Robolectric on a fresh install and on a later one. On a fresh install
 * the launcher must lead to onboarding, whose guest button marks the intro as shown and leads on
 * to the main screen with the map fragment. On a later run AppTestRule.startMain opens the main
 * screen straight away.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lordario.preferences.AppPreferences;

/** The launcher's routing on a first and a later run, and the guest choice of onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Rule public AppTestRule app = new AppTestRule();

	@Test
	public void firstRunGoesThroughOnboardingAndGuestReachesTheMap() {
		// Start.follow is given the set-up launcher, and the next assertion requires it to return
		// the onboarding screen.
		Activity screen = Start.follow(Robolectric.buildActivity(ActivityDefaultLauncher.class).setup().get());
		assertEquals(ActivityOnboarding.class, screen.getClass());
		screen.findViewById(R.id.guest).performClick();
		// The guest click must store this flag, or a later launch would show onboarding again.
		assertTrue(AppPreferences.getInstance(screen).hasAppIntroShown());
		Activity main = Start.follow(screen);
		assertEquals(ActivityMain.class, main.getClass());
		assertNotNull(ActivityMain.getFragmentForTag(FragmentMap.TAG));
	}

	@Test
	public void laterRunGoesStraightToTheMap() {
		ActivityMain main = AppTestRule.startMain();
		assertTrue(ActivityMain.getFragmentForTag(FragmentMap.TAG) instanceof FragmentMap);
	}
}
