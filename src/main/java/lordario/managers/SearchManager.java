/*
 * Runs searches as the user types and resolves a typed address against a remote autosuggest
 * service. querySearch only records the text and schedules runnable; each new edit re-posts it, so
 * performSearchTask runs once the text has been still for IDLE_TIME. performSearchTask builds a
 * retrofit call through SearchModel and keeps it in mQueueCalls, where suggestion searches cancel
 * all but the newest call. fetchW3WDataFromServer is a separate path through Volley that passes
 * each matching coordinate to the given listener as "lat,lng".
 */
package lordario.managers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.miratix.tplmaps.R;

import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import lordario.libPackages.retrofit.model.SearchModel;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.services.LocationService;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.StringUtils;

public class SearchManager {
    private static final String TAG = SearchManager.class.getSimpleName();

    private final Context mContext;
    /**
     * AutoComplete Searching: delay after the last text edit before a search is performed
     */
    private final long IDLE_TIME = 700;
    /**
     * Wall-clock time of the latest querySearch call; runnable compares against it to decide
     * whether the user has stopped typing.
     */
    private long lastTextEditTime = 0;
    private final Handler handler = new Handler();
    private String mInputText;
    private boolean mIsSuggestion = false;
    /**
     * Debounced search step: posted by querySearch and run on the handler's thread with whatever
     * mInputText and mIsSuggestion hold at that moment.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The 100 ms slack lets a callback that fires slightly early still search: an edit at
            // t=1000 posts for t=1700, and any run after t=1600 passes.
            if (System.currentTimeMillis() > (lastTextEditTime + IDLE_TIME - 100)) {
                performSearchTask(mInputText, null, mIsSuggestion);
                handler.removeCallbacks(this);
            }
        }
    };
    /**
     * Retrofit calls in the order they were created, oldest at the head, so poll() always returns
     * the oldest call.
     */
    private Queue<Call> mQueueCalls = new ArrayDeque<>();

    public interface IW3WSearchCallback {
        void onW3WSearchResponse(String location);
    }

    /**
     * Set by fetchW3WDataFromServer, but the response handler reports to the listener argument it
     * captured, not to this field.
     */
    public IW3WSearchCallback mIw3WSearchCallback;

    public SearchManager(Context context) {
        mContext = context;
    }

    /**
     * Returns false and queues nothing for a null call, so the queue holds only real calls.
     */
    private boolean enqueueCall(Call call) {
        if (call != null) {
            this.mQueueCalls.add(call);
            return true;
        }
        return false;
    }

    /**
     * Cancels the queued retrofit search calls, oldest first.
     * The latest call is left running unless reset is true.
     **/
    public void dequeueAllCalls(boolean reset) {
        // Example: with three queued calls and reset false, two are polled and cancelled and the
        // newest stays queued; with reset true all three are cancelled.
        int numberOfCallsToLeave = !reset ? 1 : 0;
        if (this.mQueueCalls.size() > 0) {
            int numberOfCallsToCancel = mQueueCalls.size() - numberOfCallsToLeave;
            for (int i = 0; i < numberOfCallsToCancel; i++) {
                this.mQueueCalls.poll().cancel();
            }
        }
        CommonUtilities.log_i(TAG, "Total Requests Remaining: " + mQueueCalls.size());
    }

    public void fetchW3WDataFromServer(String startQuery, IW3WSearchCallback listener) {
        mIw3WSearchCallback = listener;
        // drop the request when there is no context
        if (mContext == null)
            return;
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true))
            return;
        // The query is URI-encoded so spaces and dots in the typed address survive in the addr
        // parameter.
        String autoSuggestUrl = "https://api.what3words.com/v2/autosuggest?addr=" + Uri.encode(startQuery) + "&key=YOUR_W3W_API_KEY&lang=en&format=json&display=full";
        // Queued requests with this tag are cancelled before the new one is issued.
        RequestManager.getInstance(mContext).cancelAllRequestsForTag("SERVICE_REQ_TAG_W3W");
        NetworkCallsHandler.getInstance(mContext).getW3WService(Request.Method.GET, autoSuggestUrl, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jobjStatus = jObj.getJSONObject("status");
                    String status = jobjStatus.getString("status");
                    // The status is compared as the string "200"; any other status ends the
                    // handler with no toast and no callback.
                    if (status.equals("200")) {
                        JSONArray jsonArray = jObj.getJSONArray("suggestions");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            boolean isLocationFound = false;
                            // The listener is called once for every suggestion whose country is
                            // "pk" and has a geometry, so several matches mean several callbacks.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjInner = jsonArray.getJSONObject(i);
                                if (jsonObjInner == null) {
                                    continue;
                                }
                                String country = jsonObjInner.optString("country");
                                if (!StringUtils.isValidString(country)) {
                                    continue;
                                }
                                if (country.equalsIgnoreCase("pk")) {
                                    JSONObject locationObj = jsonObjInner.optJSONObject("geometry");
                                    if (locationObj != null) {
                                        String lng = locationObj.getString("lng");
                                        String lat = locationObj.getString("lat");
                                        if (listener != null)
                                            listener.onW3WSearchResponse(lat + "," + lng);
                                        isLocationFound = true;
                                    }
                                }
                            }
                            // The no-result toast shows only when the list had entries but none
                            // matched; an empty list hits the else branch with the same toast.
                            if (!isLocationFound) {
                                CommonUtilities.toastShort(mContext, mContext.getString(R.string.no_result_found));
                            }
                        } else {
                            CommonUtilities.toastShort(mContext, mContext.getString(R.string.no_result_found));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void performSearchTask(String userQuery, String searchType, boolean isSuggestion) {
        // Null, invalid or whitespace-only queries return at once, so neither a call nor a
        // cancellation happens.
        if (!StringUtils.isValidString(userQuery) || TextUtils.isEmpty(userQuery.trim())) {
            return;
        }
        try {
            String lat = "";
            String lng = "";
            // Without a known location, lat and lng stay empty strings and are passed on as they
            // are.
            if (LocationService.mLocation != null) {
                lat = String.valueOf(LocationService.mLocation.getLatitude());
                lng = String.valueOf(LocationService.mLocation.getLongitude());
            }

            Call call = new SearchModel(mContext).getSearchCall(isSuggestion, userQuery, searchType, lat, lng);
            if (call != null)
                enqueueCall(call);
            // Only suggestion searches trim the queue, so calls from other searches stay in
            // mQueueCalls until dequeueAllCalls is called from elsewhere.
            if (isSuggestion)
                dequeueAllCalls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void querySearch(String query, boolean isSuggestion) {
        // Example: edits at 0, 300 and 500 ms each remove the pending runnable and re-post it, so
        // one search runs near 1200 ms with the text from the last edit.
        mInputText = query;
        mIsSuggestion = isSuggestion;
        handler.removeCallbacks(runnable);
        lastTextEditTime = System.currentTimeMillis();
        handler.postDelayed(runnable, IDLE_TIME);
    }
}
