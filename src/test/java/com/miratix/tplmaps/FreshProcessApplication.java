package com.miratix.tplmaps;

import android.provider.Settings;

import androidx.startup.InitializationProvider;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

/**
 * The tests' application (robolectric.properties): the app's own MyApplication, started as in a
 * new process. Robolectric keeps classes loaded from one test to the next, so the singletons
 * that a process creates once are cleared first; the device has an Android ID, as a real one
 * has; and the manifest's start-up providers run, which Robolectric does not install.
 */
public class FreshProcessApplication extends MyApplication {
	@Override
	public void onCreate() {
		AppTestRule.clearSingletons();
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		Robolectric.setupContentProvider(InitializationProvider.class);
		super.onCreate();
	}
}
