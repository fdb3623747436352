package com.miratix.tplmaps;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;

import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.LiveTrafficManager;
import lordario.services.LocationService;

/**
 * The main-screen tests' process (issue 10): the app's one Volley queue gets a network that stays
 * in this JVM (each request is recorded and answered by the test's replies, or fails as an
 * unreachable host); the Facebook stand-in gets its start-up provider, which Robolectric does not
 * create from the manifest; and the static state a new process starts without is cleared.
 */
public class MainScreenNetwork extends ExternalResource {

	/** Requests in the order the app queued them. */
	public final List<Request<?>> sent = new CopyOnWriteArrayList<>();
	/** The body for a URL, or null to fail it as a host that does not answer. */
	public volatile Function<String, String> replies = url -> null;
	private RequestQueue queue;

	@Override
	protected void before() throws Exception {
		clearStatics();
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		queue = new RequestQueue(new NoCache(), request -> {
			sent.add(request);
			String body = replies.apply(request.getUrl());
			if (body == null) throw new NoConnectionError();
			return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
		}, 1, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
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
		clearStatics();
	}

	/** The first request whose URL contains the text, or null. */
	public Request<?> find(String urlPart) {
		for (Request<?> request : sent) {
			if (request.getUrl().contains(urlPart)) return request;
		}
		return null;
	}

	private static void clearStatics() {
		TangramMapViewUtils.isCameraAnimationInProgress = false;
		LiveTrafficManager.isLiveTrafficOn = false;
		LocationService.mLocation = null;
		FragmentMap.isZoomedOnCurrentLocation = false;
	}
}
