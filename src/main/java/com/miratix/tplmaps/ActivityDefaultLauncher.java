/*
 * Splash screen that waits 500 ms, then opens onboarding if the intro has not been shown yet and
 * the main screen otherwise. It finishes itself in both cases, so back navigation does not return
 * here.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import lordario.preferences.AppPreferences;

public class ActivityDefaultLauncher extends AppCompatActivity {

	/**
	 * Delay in milliseconds before the next screen is chosen.
	 */
	private static int SPLASH_TIME_OUT = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_launcher);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!AppPreferences.getInstance(ActivityDefaultLauncher.this).hasAppIntroShown())
				{
					Intent login = new Intent(ActivityDefaultLauncher.this, ActivityOnboarding.class);
					startActivity(login);
					finish();

				}else
				{
					Intent main = new Intent(ActivityDefaultLauncher.this, ActivityMain.class);
					startActivity(main);
					finish();
				}
			}
		}, SPLASH_TIME_OUT);
	}
}
