package com.miratix.tplmaps;

import android.annotation.SuppressLint;
import android.content.Intent;

import lordario.preferences.AppPreferences;

/**
 * Base Intro class of the application.
 */
@SuppressLint("Registered")
public class BaseIntro extends com.github.paolorotolo.appintro.AppIntro {

	/**
	 * Method to direct the user to the main activity.
	 */
	public void loadMainActivity() {
		// Both intro flags are set, so neither intro is shown again. finish() removes the intro
		// from the back stack.
		AppPreferences.getInstance(BaseIntro.this).setAppIntroShown(true);
		AppPreferences.getInstance(BaseIntro.this).setNewFeatureAppIntroShown(true);
		Intent intent = new Intent(BaseIntro.this, ActivityMain.class);
		startActivity(intent);
		finish();
	}
}
