package com.miratix.tplmaps;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.libPackages.retrofit.generators.ServiceGenerator;
import lordario.libPackages.volley.RequestManager;

/**
 * Stands in for the app's servers, whose hosts are hidden (blank) or do not resolve here. As a
 * rule, it gives the app's one Volley queue (RequestManager), the Retrofit search client and
 * Picasso a network inside this process that records every request and answers it with what the
 * test gives for it. Any other request fails as on a device: a URL without a host as Volley's
 * "Bad URL", one with a host as an unknown host. Nothing leaves the JVM. As on a device, Retrofit
 * answers on the main thread.
 */
public class TestServer extends ExternalResource implements Network, Interceptor, Downloader {

	/** The answer to a request (its URL and form body), or null to fail it. */
	public interface Responder {
		String answer(String url, String body) throws Exception;
	}

	/** A request as it was sent: its Volley request and tag (null for other clients), URL and form body. */
	public static final class Sent {
		public final Request<?> request;
		public final String tag, url, body;

		Sent(Request<?> request, String tag, String url, String body) {
			this.request = request;
			this.tag = tag;
			this.url = url;
			this.body = body;
		}

		/** The form fields of the body, decoded. */
		public Map<String, String> form() {
			Map<String, String> fields = new HashMap<>();
			for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			return fields;
		}

		boolean is(String key) {
			return key.equals(tag) || url.contains(key) || body.contains(key);
		}

		@Override
		public String toString() {
			return body.isEmpty() ? url : url + " " + body;
		}
	}

	private final Map<String, String> mAnswers = new ConcurrentHashMap<>();
	private final List<Sent> mSent = new CopyOnWriteArrayList<>();
	private final AtomicInteger mInFlight = new AtomicInteger();
	private volatile Responder mResponder = (url, body) -> null;
	private RequestQueue mQueue;

	@Override
	protected void before() throws Exception {
		RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
		manager.getRequestQueue().stop();
		mQueue = new RequestQueue(new NoCache(), this, 1, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		mQueue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				mSent.add(new Sent(request, String.valueOf(request.getTag()), request.getUrl(), body(request)));
				mInFlight.incrementAndGet();
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				mInFlight.decrementAndGet();
			}
		});
		mQueue.start();
		field(RequestManager.class, "mRequestQueue").set(manager, mQueue);
		((OkHttpClient.Builder) field(ServiceGenerator.class, "httpClientBuilder").get(null)).interceptors().add(this);
		Handler main = new Handler(Looper.getMainLooper());
		((retrofit2.Retrofit.Builder) field(ServiceGenerator.class, "builder").get(null)).callbackExecutor(answer -> main.post(() -> {
			answer.run();
			mInFlight.decrementAndGet();
		}));
		field(Picasso.class, "singleton").set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(this).build());
	}

	@Override
	protected void after() {
		if (mQueue != null) mQueue.stop();
		try {
			((OkHttpClient.Builder) field(ServiceGenerator.class, "httpClientBuilder").get(null)).interceptors().remove(this);
			field(retrofit2.Retrofit.Builder.class, "callbackExecutor").set(field(ServiceGenerator.class, "builder").get(null), null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static String body(Request<?> request) {
		try {
			byte[] bytes = request.getBody();
			return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return String.valueOf(e);
		}
	}

	/** Answers each later request whose tag is the key, or whose URL contains it, with the body. */
	public TestServer answer(String key, String body) {
		mAnswers.put(key, body);
		return this;
	}

	/** Answers the other requests with what the responder gives for their URL and form body. */
	public TestServer answer(Responder responder) {
		mResponder = responder;
		return this;
	}

	/** Every request sent so far, oldest first (clear it to forget them). */
	public List<Sent> sent() {
		return mSent;
	}

	/** The requests sent so far whose tag is the key, or whose URL or body contains it, oldest first. */
	public List<Sent> all(String key) {
		List<Sent> found = new ArrayList<>();
		for (Sent s : mSent) if (s.is(key)) found.add(s);
		return found;
	}

	/** The first of {@link #all(String)}, or null. */
	public Sent sent(String key) {
		List<Sent> found = all(key);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The last of {@link #all(String)}, or null. */
	public Sent last(String key) {
		List<Sent> found = all(key);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private String answerFor(String tag, String url, String body) {
		if (tag != null && mAnswers.containsKey(tag)) return mAnswers.get(tag);
		for (Map.Entry<String, String> e : mAnswers.entrySet()) if (url.contains(e.getKey())) return e.getValue();
		try {
			return mResponder.answer(url, body);
		} catch (Exception e) {
			throw new IllegalStateException(url, e);
		}
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws NoConnectionError {
		String url = request.getUrl();
		String answer = answerFor(String.valueOf(request.getTag()), url, body(request));
		if (answer != null) return new NetworkResponse(answer.getBytes(StandardCharsets.UTF_8));
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException("Bad URL " + url, e);
		}
		throw new NoConnectionError(new UnknownHostException(url));
	}

	@Override
	public okhttp3.Response intercept(Chain chain) throws IOException {
		mInFlight.incrementAndGet();
		String url = chain.request().url().toString();
		mSent.add(new Sent(null, null, url, ""));
		String answer = answerFor(null, url, "");
		if (answer == null) throw new UnknownHostException(chain.request().url().host());
		return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(MediaType.get("application/json"), answer)).build();
	}

	@Override
	public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
		mSent.add(new Sent(null, null, uri.toString(), ""));
		throw new UnknownHostException(uri.getHost());
	}

	@Override
	public void shutdown() {
	}

	/**
	 * Lets the given time pass on the main looper, then runs it until every request sent is
	 * answered and delivered (and what that delivery sends in turn), for at most 10 s.
	 */
	public void settle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowLooper.idleMainLooper();
			quiet = mInFlight.get() > 0 ? 0 : quiet + 1;
		}
	}

	/** Lets a second pass, then runs the main looper until every request sent is answered and delivered. */
	public void settle() {
		settle(1000);
	}
}
