package com.miratix.tplmaps;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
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
 * records each request's URL and answers it with what the test's responder gives for that URL,
 * or fails it as an unreachable host does (a null answer). Nothing leaves the machine.
 */
public class RoutingTestNetwork extends ExternalResource {

	private final List<String> urls = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger pending = new AtomicInteger();
	/** The body a URL is answered with, or null to fail it. */
	public interface Responder {
		String answer(String url) throws Exception;
	}

	private volatile Responder responder = url -> null;
	private RequestQueue queue;

	@Override
	protected void before() throws Exception {
		queue = new RequestQueue(new NoCache(), request -> {
			String url = request.getUrl();
			urls.add(url);
			String body;
			try {
				body = responder.answer(url);
			} catch (Exception e) {
				throw new IllegalStateException(url, e);
			}
			if (body == null) throw new NoConnectionError();
			return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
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
