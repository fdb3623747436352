/*
 * Periodically fetches traffic segments for the visible map area and hands them to the main
 * activity, and switches the traffic layer of the map scene on or off. startLiveTraffic posts a
 * runnable that calls fetchAndPlotLiveTrafficData and then reschedules itself once a minute, until
 * stopLiveTraffic removes it and cancels queued requests. setTangramMapController must supply the
 * map view and controller first; otherwise each fetch logs and returns. Each fetch builds a URL
 * from the current zoom and bounding box, cancels pending requests with the live-traffic tag, and
 * on success passes the parsed segments to the context through its callback interface.
 */
package lordario.managers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.R;
import com.telvino.MapController;
import com.telvino.MapView;
import com.telvino.SceneUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lordario.constants.URLManager;
import lordario.interfaces.ClassILiveTraffic;
import lordario.libPackages.tangram.boundingbox.BoundingBoxE6;
import lordario.libPackages.tangram.boundingbox.TangramBoundingBox;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.parsers.LiveTrafficResponseParser;
import lordario.preferences.AppPreferences;
import lordario.structures.app.LiveTrafficSegment;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;

public class LiveTrafficManager {

    private static final String TAG = "LiveTrafficManager";
    /**
     * Interval in milliseconds between fetches, as used by Handler.postDelayed.
     */
    private static final int DELAY_LIVE_TRAFFIC = 60000;
    private static final String SERVICE_REQ_TAG_LIVE_TRAFFIC = "request_server_for_live_traffic_data";

    /**
     * Static, so the flag is shared by every instance and can be read without one; only
     * startLiveTraffic and stopLiveTraffic change it.
     */
    public static boolean isLiveTrafficOn = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construct it on a thread with a Looper, such as the main thread; the runnable then runs on
     * that thread.
     */
    private final Handler handlerLiveTraffic  = new Handler();
    private final Runnable runnableLiveTraffic = new Runnable() {
        @Override
        public void run() {
            // The fetch runs before rescheduling, so the first run happens right after
            // startLiveTraffic posts it and later runs follow every 60000 ms; only removeCallbacks
            // in stopLiveTraffic ends the chain.
            fetchAndPlotLiveTrafficData();
            /** schedule next*/
            handlerLiveTraffic.postDelayed(this, DELAY_LIVE_TRAFFIC);
        }
    };

    private final Context mContext;
    private MapView mMapView;
    private MapController mMapController;
    private MaterialDialog mProgressDialog;

    private boolean isDialogLiveTrafficAppeared = true;
    /**
     * Set false at the start of each fetch and true once a response arrives; the back-key handler
     * reads it so it cancels only while the request is still pending.
     */
    private boolean isResponse = false;

    public LiveTrafficManager(final Context context){
        mContext = context;
    }

    public void fetchAndPlotLiveTrafficData(){

        isResponse = false;

        /** check internet connection*/
        if(!ConnectionUtils.isInternetConnectionAvailable(mContext, true)){
            // With no connection the fetch is skipped, but the runnable still reschedules, so
            // polling resumes once the network returns.
            return;
        }

        if(mMapView == null || mMapController == null){
            CommonUtilities.log_e(TAG, "Cannot fetch live traffic data because Mapview is null");
            return;
        }

        /** Calculate current bounding box for the map extent*/
        BoundingBoxE6 boundingBoxE6 = new TangramBoundingBox(mMapView, mMapController).getBoundingBoxForMapExtent();
        if(boundingBoxE6 == null){
            return;
        }

        // Edges come in micro-degrees and are divided by 1e6, and zoom is truncated to an int; for
        // example, a west edge of 74350000 and a zoom of 14.7 give "x_min=74.35" and "zoom=14".
        String urlLiveTraffic = URLManager.getInstance(mContext).getServiceUrlLiveTraffic() +
                "?zoom=" + (int) mMapController.getCameraPosition().getZoom() +
                "&x_min=" + (boundingBoxE6.getLonWestE6() / 1e6) +
                "&y_min=" + (boundingBoxE6.getLatSouthE6() / 1e6) +
                "&x_max=" + (boundingBoxE6.getLonEastE6() / 1e6) +
                "&y_max=" + (boundingBoxE6.getLatNorthE6() / 1e6) +
                "&access_token=" + AppPreferences.getInstance(mContext).getUserAccessToken();

        /** show a progress dialog; pressing back cancels the pending request*/
        if(!isDialogLiveTrafficAppeared) {
            mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                        // Back cancels and dismisses only while the dialog shows and no response
                        // has arrived; any back press that is not canceled is consumed by
                        // returning true either way.
                        if (mProgressDialog.isShowing() && !isResponse) {
                            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_LIVE_TRAFFIC);
                            mProgressDialog.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });
            isDialogLiveTrafficAppeared = true;
        }
        //cancel all the requests on the queue for the specified tag
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_LIVE_TRAFFIC);

        //Calling service via volley library
        NetworkCallsHandler.getInstance(mContext).getServiceUrlLiveTraffic(Request.Method.DEPRECATED_GET_OR_POST, urlLiveTraffic, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception exception) {
                if(mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                isResponse = false;
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {

                CommonUtilities.log_i(TAG, "fetchAndPlotLiveTrafficData() Response: " + response);
                isResponse = true;

                ArrayList<LiveTrafficSegment> listLiveTrafficSegments = new LiveTrafficResponseParser(mContext).getLiveTrafficSegments(response);

                // An empty parsed list changes nothing on the map. A non-empty list is delivered
                // only when the context is ActivityMain, and the cast assumes ActivityMain
                // implements ILiveTrafficDataUpdate.
                if(listLiveTrafficSegments.size() > 0 && mContext instanceof ActivityMain){
                    ((ClassILiveTraffic.ILiveTrafficDataUpdate) mContext).onLiveTrafficDataUpdate(listLiveTrafficSegments);
                }

                if(mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Two updates that set the scene's traffic flag to false and the traffic source type to
     * "null"; getTrafficOnSceneUpdate mirrors it with "true" and "MVT", and
     * showHideTypicalTrafficLayer picks one of the two.
     */
    public ArrayList<SceneUpdate> getTrafficOffSceneUpdate() {
        ArrayList<SceneUpdate> listSceneUpdates = new ArrayList<SceneUpdate>();
        listSceneUpdates.add(new SceneUpdate("global.trafficStatus", "false"));
        listSceneUpdates.add(new SceneUpdate("sources.generalTraffic.type", "null"));
        return listSceneUpdates;
    }

    public ArrayList<SceneUpdate> getTrafficOnSceneUpdate() {
        ArrayList<SceneUpdate> listSceneUpdates = new ArrayList<SceneUpdate>();
        listSceneUpdates.add(new SceneUpdate("global.trafficStatus", "true"));
        listSceneUpdates.add(new SceneUpdate("sources.generalTraffic.type", "MVT"));
        return listSceneUpdates;
    }

    /**
     * Must be called before any fetch, since fetchAndPlotLiveTrafficData reads both fields on
     * every run.
     */
    public void setTangramMapController(final MapView mapView, final MapController mapController) {
        this.mMapView = mapView;
        this.mMapController = mapController;
    }

    /**
     * Applies the on or off scene updates by reloading the scene asynchronously through the given
     * controller, which need not be the stored one; a null controller is logged and ignored.
     */
    public void showHideTypicalTrafficLayer(MapController mapController, boolean showTraffic, boolean appear) {

        if(mapController == null){
            CommonUtilities.log_e(TAG, "showHideTypicalTrafficLayer: mapController instance is null");
            return;
        }

        Dialog progressDialogTT = null;
        // With appear set, a please-wait dialog is created, and a one-shot Timer dismisses it
        // after 3000 ms and then cancels itself so its thread ends.
        if(appear) {
            progressDialogTT = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
            // A timer to dismiss the progress dialog, schedule for specific time
            final Timer timerDprogressDialog = new Timer();
            final Dialog finalProgressDialog = progressDialogTT;
            timerDprogressDialog.schedule(new TimerTask() {
                public void run() {
                    if (finalProgressDialog != null && finalProgressDialog.isShowing())
                        finalProgressDialog.dismiss();
                    timerDprogressDialog.cancel();
                }
            }, 3000);
        }

        List<SceneUpdate> listSceneUpdates = new ArrayList<SceneUpdate>();
        if(showTraffic){
            listSceneUpdates.addAll(getTrafficOnSceneUpdate());
        } else {
            listSceneUpdates.addAll(getTrafficOffSceneUpdate());
        }

        TangramMapViewUtils.loadSceneFileAsync(mContext, mapController, listSceneUpdates);
    }

    /**
     * Sets the static flag, tells the activity that live traffic is on, then posts the polling
     * runnable for an immediate first fetch. Calling it again while polling posts a second chain,
     * because each run reschedules itself.
     */
    public void startLiveTraffic() {
        isLiveTrafficOn = true;

        if(mContext instanceof ActivityMain){
            ((ClassILiveTraffic.ILiveTrafficStatus) mContext).onLiveTrafficStatusChanged(true, true);
        }

        handlerLiveTraffic.post(runnableLiveTraffic);
    }

    /**
     * The reverse of startLiveTraffic, and the argument only passes through to the activity
     * callback. Removing callbacks stops the rescheduling, and cancelAll drops any tagged request
     * still queued.
     */
    public void stopLiveTraffic(final boolean isLiveTrafficOffByUser) {
        isLiveTrafficOn = false;

        if(mContext instanceof ActivityMain){
            ((ClassILiveTraffic.ILiveTrafficStatus) mContext).onLiveTrafficStatusChanged(false, isLiveTrafficOffByUser);
        }

        handlerLiveTraffic.removeCallbacks(runnableLiveTraffic);

        /**cancel all the requests on the queue for the specified tag*/
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_LIVE_TRAFFIC);
    }
}
