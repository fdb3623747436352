package com.miratix.tplmaps;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.libPackages.volley.RequestManager;

/**
 * Stands in for the app's servers, whose addresses are hidden (blank) here: it gives the app's one
 * Volley queue (RequestManager) a network that answers a request with the body queued for its tag
 * and fails every other request as unreachable, which is the error path of a blank address. No
 * request leaves the process. Use it as a rule next to AppTestRule.
 */
public class ServerReplies extends ExternalResource implements Network {

	private final Map<String, String> mReplies = new ConcurrentHashMap<>();
	private final List<Request<?>> mRequests = new CopyOnWriteArrayList<>();
	private final AtomicInteger mInFlight = new AtomicInteger();
	private RequestQueue mQueue;

	@Override
	protected void before() throws Exception {
		RequestQueue own = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
		own.stop();
		mQueue = new RequestQueue(new NoCache(), this, 2, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		mQueue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) mInFlight.incrementAndGet();
			else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mInFlight.decrementAndGet();
		});
		mQueue.start();
		Field field = RequestManager.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		field.set(RequestManager.getInstance(RuntimeEnvironment.getApplication()), mQueue);
	}

	@Override
	protected void after() {
		if (mQueue != null) mQueue.stop();
	}

	/** From now on, requests with this tag get this body as their answer. */
	public ServerReplies reply(String tag, String body) {
		mReplies.put(tag, body);
		return this;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws NoConnectionError {
		mRequests.add(request);
		String body = mReplies.get(String.valueOf(request.getTag()));
		if (body == null) throw new NoConnectionError();
		return new NetworkResponse(body.getBytes(StandardCharsets.UTF_8));
	}

	/** The form parameters of each request sent with this tag, oldest first. */
	public List<Map<String, String>> sent(String tag) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Request<?> request : mRequests) {
			if (!tag.equals(request.getTag())) continue;
			Map<String, String> params = new HashMap<>();
			try {
				byte[] body = request.getBody();
				for (String pair : body == null ? new String[0] : new String(body, StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			} catch (Exception e) {
				params.put("error", String.valueOf(e.getMessage()));
			}
			result.add(params);
		}
		return result;
	}

	/** Runs the main looper until every queued request is answered and its reply delivered. */
	public void settle() {
		long end = System.currentTimeMillis() + 5000;
		do {
			ShadowLooper.idleMainLooper();
			if (mInFlight.get() == 0) {
				ShadowLooper.idleMainLooper();
				if (mInFlight.get() == 0) return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}
}
