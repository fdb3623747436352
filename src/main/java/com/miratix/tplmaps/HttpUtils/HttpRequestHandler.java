package com.miratix.tplmaps.HttpUtils;

import android.content.Context;

import com.android.volley.Request;

import lordario.libPackages.volley.RequestManager;
import lordario.utils.CommonUtilities;

/**
 * Sends the requests RestAPI builds. They go on the app's Volley queue, which runs them on its
 * own threads and calls the request's listeners on the main thread. setAndroidContext must run
 * once, at application start, before any request is sent.
 */
public class HttpRequestHandler {

    private static final String TAG = HttpRequestHandler.class.getSimpleName();

    private static HttpRequestHandler mInstance;
    private static Context mContext;

    private HttpRequestHandler() {
    }

    /**
     * Keeps the application context for the queue. Called from MyApplication.onCreate.
     */
    public static void setAndroidContext(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Throws IllegalStateException when setAndroidContext has not been called yet.
     */
    public static synchronized HttpRequestHandler getInstance() {
        if (mContext == null) {
            throw new IllegalStateException("HttpRequestHandler: call setAndroidContext first");
        }
        if (mInstance == null) {
            mInstance = new HttpRequestHandler();
        }
        return mInstance;
    }

    /**
     * Queues the request under tag; RestAPI passes its method name as the tag.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        CommonUtilities.log_i(TAG, "addToRequestQueue(): " + tag);
        RequestManager.getInstance(mContext).addToRequestQueue(request, tag);
    }
}
