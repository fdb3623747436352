package com.miratix.tplmaps;

/**
 * The tests' application (robolectric.properties): the app's own MyApplication, started as in a
 * new process. Robolectric keeps classes loaded from one test to the next, so the singletons
 * that a process creates once are cleared first.
 */
public class FreshProcessApplication extends MyApplication {
	@Override
	public void onCreate() {
		AppTestRule.clearSingletons();
		super.onCreate();
	}
}
