package com.miratix.tplmaps;

import android.content.Context;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Profile;
import lordario.utils.DateTimeUtils;

/** Helper of the account tests: the signed-in session, and waiting for a condition. */
public final class AccountTestSupport {

	private AccountTestSupport() {
	}

	/** Runs the main looper (and lets background work finish) until the condition holds (at most 10 s). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Leaves the session a successful email, Google or Facebook sign-in leaves: the preferences'
	 * login session and the profile row of user 7.
	 */
	public static void signIn(String via, String isEmailVerified) {
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences.getInstance(context).saveLoginSession("7", "Ann Lee", "ann@example.com", "03001234567", true, via, "token-7");
		Profile profile = new Profile();
		profile.setUserId("7");
		profile.setName("Ann Lee");
		profile.setEmail("ann@example.com");
		profile.setPhone("03001234567");
		profile.setAddress("");
		profile.setAddressX("");
		profile.setAddressY("");
		profile.setImageSrc("");
		profile.setDob("1990-05-07");
		profile.setGender("Female");
		profile.setProfession("");
		profile.setReviewsCount(2);
		profile.setCheckinsCount(1);
		profile.setContributionsCount(3);
		profile.setIsEmailVerified(isEmailVerified);
		profile.setCityID(-1);
		DatabaseHandler.getInstance(context).updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
	}
}
