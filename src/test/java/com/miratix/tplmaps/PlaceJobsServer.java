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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
 * Stands in for the servers of the search and place jobs (their hosts are hidden or do not
 * resolve here): the app's Volley queue and the Retrofit search client get a network inside this
 * process that answers a request whose tag is, or whose URL contains, a key given to
 * {@link #answer} and fails every other request as an unreachable host does; Picasso's image
 * downloads fail the same way. Nothing leaves the process. As on a device, Retrofit answers on
 * the main thread.
 */
public class PlaceJobsServer extends ExternalResource implements Network, Interceptor, Downloader {

	private final Map<String, String> mAnswers = new ConcurrentHashMap<>();
	private final List<String> mSent = new CopyOnWriteArrayList<>();
	private final AtomicInteger mInFlight = new AtomicInteger();
	private RequestQueue mQueue;

	@Override
	protected void before() throws Exception {
		RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
		manager.getRequestQueue().stop();
		mQueue = new RequestQueue(new NoCache(), this, 2, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		mQueue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) mInFlight.incrementAndGet();
			else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mInFlight.decrementAndGet();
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

	/** Answers each later request whose tag is the key, or whose URL contains it, with the body. */
	public PlaceJobsServer answer(String key, String body) {
		mAnswers.put(key, body);
		return this;
	}

	/** The URLs (with the form body after a space, if any) of the requests sent so far. */
	public List<String> sent() {
		return new ArrayList<>(mSent);
	}

	/** The first sent request that contains the text, or null. */
	public String sent(String part) {
		for (String s : mSent) if (s.contains(part)) return s;
		return null;
	}

	private String find(String tag, String url) {
		if (tag != null && mAnswers.containsKey(tag)) return mAnswers.get(tag);
		for (Map.Entry<String, String> e : mAnswers.entrySet()) if (url.contains(e.getKey())) return e.getValue();
		return null;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws NoConnectionError {
		String body = "";
		try {
			byte[] bytes = request.getBody();
			if (bytes != null) body = " " + new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			body = " " + e.getMessage();
		}
		mSent.add(request.getUrl() + body);
		String answer = find(String.valueOf(request.getTag()), request.getUrl());
		if (answer == null) throw new NoConnectionError();
		return new NetworkResponse(answer.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public okhttp3.Response intercept(Chain chain) throws IOException {
		mInFlight.incrementAndGet();
		String url = chain.request().url().toString();
		mSent.add(url);
		String answer = find(null, url);
		if (answer == null) throw new IOException("unreachable host: " + chain.request().url().host());
		return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(MediaType.get("application/json"), answer)).build();
	}

	@Override
	public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
		mSent.add(uri.toString());
		throw new IOException("unreachable host: " + uri.getHost());
	}

	@Override
	public void shutdown() {
	}

	/**
	 * Lets the given time pass on the main looper, then runs it until every request sent is
	 * answered and delivered (and what that delivery sends in turn).
	 */
	public void settle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			sleep();
			ShadowLooper.idleMainLooper();
			quiet = mInFlight.get() > 0 ? 0 : quiet + 1;
		}
	}

	public void settle() {
		settle(1000);
	}

	private static void sleep() {
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
