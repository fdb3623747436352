package com.miratix.tplmaps;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.libPackages.volley.RequestManager;

/**
 * Puts a request queue into the app's RequestManager whose network stays in this process: it
 * records each request's URL and form body and answers it with what the test's responder gives
 * for them, or fails it as an unreachable host does (a null answer). Nothing leaves the machine.
 */
public class RoutingTestNetwork extends ExternalResource {

	private final List<String> urls = Collections.synchronizedList(new ArrayList<>());
	private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger pending = new AtomicInteger();
	/** The reply to a request (its URL and form body), or null to fail it. */
	public interface Responder {
		String answer(String url, String body) throws Exception;
	}

	private volatile Responder responder = (url, body) -> null;
	private RequestQueue queue;

	@Override
	protected void before() throws Exception {
		queue = new RequestQueue(new NoCache(), request -> {
			String url = request.getUrl();
			byte[] form = request.getBody();
			String sent = form == null ? "" : URLDecoder.decode(new String(form, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			urls.add(url);
			bodies.add(sent);
			String reply;
			try {
				reply = responder.answer(url, sent);
			} catch (Exception e) {
				throw new IllegalStateException(url, e);
			}
			if (reply == null) throw new NoConnectionError();
			return new NetworkResponse(200, reply.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
		}, 1, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		queue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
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
	}

	/** Answers URLs with the function's body, or fails them where it gives null. */
	public void answer(Responder responder) {
		this.responder = responder;
	}

	/** The URLs requested so far that contain the text. */
	public List<String> requested(String text) {
		List<String> found = new ArrayList<>();
		synchronized (urls) {
			for (String url : urls) if (url.contains(text)) found.add(url);
		}
		return found;
	}

	/** The form bodies sent so far that contain the text. */
	public List<String> sent(String text) {
		List<String> found = new ArrayList<>();
		synchronized (bodies) {
			for (String body : bodies) if (body.contains(text)) found.add(body);
		}
		return found;
	}

	/** Runs the main looper until every queued request has been answered and delivered (at most 5 s). */
	public void settle() {
		long end = System.currentTimeMillis() + 5000;
		do {
			ShadowLooper.idleMainLooper();
			if (pending.get() == 0) break;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}
}
