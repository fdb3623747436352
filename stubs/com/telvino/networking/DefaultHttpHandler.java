// Stand-in for the map engine's networking.DefaultHttpHandler (a native OpenGL renderer that cannot
// run here): fetches map data URLs through OkHttp with a disk cache.
package com.telvino.networking;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Makes the map's HTTP requests. Subclasses may override {@link #startRequest} to rewrite URLs and
 * use {@link #okClient} themselves.
 */
public class DefaultHttpHandler {

    /** The client that requests go through; it caches responses on disk. */
    protected OkHttpClient okClient;

    /**
     * @param directory folder of the response cache
     * @param maxSize   largest size of the cache, in bytes
     */
    public DefaultHttpHandler(File directory, long maxSize) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        if (directory != null && maxSize > 0) {
            builder.cache(new Cache(directory, maxSize));
        }
        okClient = builder.build();
    }

    /**
     * Starts an asynchronous GET of url; the callback gets its response or failure.
     *
     * @param timeout whole-call timeout in milliseconds, 0 for none
     * @return the call, so it can be cancelled, or null when url is not an http(s) URL
     */
    public Object startRequest(String url, Callback callback, long timeout) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        Call call = okClient.newCall(new Request.Builder().url(httpUrl).build());
        if (timeout > 0) {
            call.timeout().timeout(timeout, TimeUnit.MILLISECONDS);
        }
        call.enqueue(callback);
        return call;
    }
}
