package com.miratix.tplmaps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowLooper;

import lordario.libPackages.volley.RequestManager;

/**
 * The app's servers, whose addresses are hidden (blank) here, for the contribution tests: the
 * app's one Volley queue (RequestManager) gets a network in this process that records each request
 * and answers it with the body given for its tag, or fails it as an unreachable host does (the
 * error path of a blank address). No request leaves the process.
 */
final class SentRequests implements Network {
	private final List<Request<?>> sent = new CopyOnWriteArrayList<>();
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final AtomicInteger inFlight = new AtomicInteger();

	static SentRequests record(Context context) throws ReflectiveOperationException {
		SentRequests network = new SentRequests();
		RequestManager manager = RequestManager.getInstance(context);
		manager.getRequestQueue().stop();
		RequestQueue queue = new RequestQueue(new NoCache(), network, 2, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		queue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				network.sent.add(request);
				network.inFlight.incrementAndGet();
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				network.inFlight.decrementAndGet();
			}
		});
		queue.start();
		Field field = RequestManager.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		field.set(manager, queue);
		return network;
	}

	/** Answers the requests queued under the tag with the body from now on. */
	SentRequests reply(String tag, String body) {
		replies.put(tag, body);
		return this;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws NoConnectionError {
		String body = replies.get(String.valueOf(request.getTag()));
		if (body == null) throw new NoConnectionError();
		return new NetworkResponse(body.getBytes(StandardCharsets.UTF_8));
	}

	/** The body of the last request queued under the tag (its form parameters), or null if none. */
	String body(String tag) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			Request<?> r = sent.get(i);
			if (tag.equals(r.getTag())) {
				try {
					byte[] b = r.getBody();
					return b == null ? "" : new String(b, StandardCharsets.UTF_8);
				} catch (Exception e) {
					return e.toString();
				}
			}
		}
		return null;
	}

	/** Waits (at most 5 s) for the queued requests to end, then delivers their outcome. */
	void settle() throws InterruptedException {
		for (int i = 0; i < 100 && inFlight.get() > 0; i++) Thread.sleep(50);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
