package com.miratix.tplmaps;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.databases.DatabaseHandler;
import lordario.libPackages.volley.RequestManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Profile;
import lordario.utils.DateTimeUtils;

/**
 * Helper of the account tests. As a rule, it gives the app's one Volley queue (RequestManager) a
 * network that records every request and lets none leave the JVM: a URL without a host (the hidden
 * ones) fails in Volley as on a device ("Bad URL"), a URL with a host fails as an unknown host.
 */
public class AccountTestSupport extends ExternalResource {

	/** Requests in the order the app queued them. */
	public final List<Request<?>> sent = new CopyOnWriteArrayList<>();
	private final AtomicInteger open = new AtomicInteger();
	private RequestQueue queue;

	@Override
	protected void before() throws Exception {
		clearSingletons();
		BasicNetwork hostless = new BasicNetwork(new HurlStack());
		queue = new RequestQueue(new NoCache(), request -> {
			try {
				new URL(request.getUrl());
			} catch (MalformedURLException e) {
				return hostless.performRequest(request);
			}
			throw new NoConnectionError(new UnknownHostException(request.getUrl()));
		}, 1);
		queue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				sent.add(request);
				open.incrementAndGet();
			}
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
		});
		queue.start();
		RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
		Field field = RequestManager.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		((RequestQueue) field.get(manager)).stop();
		field.set(manager, queue);
	}

	@Override
	protected void after() {
		queue.stop();
		clearSingletons();
	}

	/**
	 * Clears the singletons that keep their first context under another name than the one
	 * AppTestRule clears, so no test sends through an earlier test's application.
	 */
	private static void clearSingletons() {
		String[][] singletons = {{"lordario.managers.DeviceInfoUpdateManager", "mDeviceInfoUpdateManager"},
				{"lordario.managers.UserServerLoginSessionManager", "mDeviceInfoUpdateManager"},
				{"lordario.network.NetworkCallsHandler", "networkCallsHandler"}};
		for (String[] singleton : singletons) {
			try {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(singleton[0], e);
			}
		}
	}

	/** Runs the main looper until every queued request has had its answer delivered (at most 10 s). */
	public void settle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (open.get() == 0 && ShadowLooper.shadowMainLooper().isIdle()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("requests still open: " + open.get());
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

	/** The last request queued under the tag, or null. */
	public Request<?> last(String tag) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (tag.equals(sent.get(i).getTag())) return sent.get(i);
		}
		return null;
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

	/** The form fields of the request body. */
	public static Map<String, String> form(Request<?> request) throws AuthFailureError {
		Map<String, String> fields = new HashMap<>();
		byte[] body = request.getBody();
		if (body == null || body.length == 0) return fields;
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}
}
