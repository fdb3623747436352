package lordario.libPackages.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import lordario.utils.CommonUtilities;

/**
 * Holds the app's one Volley request queue. Requests are queued under a tag, so a screen can
 * cancel what it started by that tag. Responses and errors arrive on the main thread, as Volley
 * delivers them.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    private static RequestManager mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private RequestManager(Context context) {
        // The application context is kept, so an activity passed in is not held by the queue.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized, so concurrent first calls build a single queue. Later calls ignore the
     * context.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    /**
     * The queue is created and started on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * Queues the request under tag. An empty or null tag is replaced by this class's TAG.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        CommonUtilities.log_v(TAG, "addToRequestQueue(): " + req.getTag() + " " + req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued or running request with this tag; their listeners are not called. A
     * null tag cancels nothing.
     */
    public void cancelAllRequestsForTag(String tag) {
        if (tag == null) {
            return;
        }
        getRequestQueue().cancelAll(tag);
    }
}
