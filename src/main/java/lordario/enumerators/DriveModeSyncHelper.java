/*
 * Sends the stored drive mode session to the server when it is not yet marked as synced, then
 * clears it locally once the server accepts it. The caller passes an optional drive mode screen,
 * which is told to show its no-internet view when the device is offline or the request fails. On
 * success the screen is asked to fetch fresh user data. The session and the access token are read
 * from app preferences just before the request is built. The session is cleared from preferences
 * only inside the success callback.
 */
package lordario.enumerators;

import android.content.Context;

import com.android.volley.Request;
import com.miratix.tplmaps.ActivityDriveMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.DriveModeSession;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;

/**
 * DriveModeSyncHelper posts a finished, not yet synced drive mode session to the server
 * and clears it locally once the server confirms it.
 */

public class DriveModeSyncHelper {

    /**
     * Tag for the finish request, used to cancel an earlier pending finish request before a new
     * one is sent.
     */
    private static final String REQ_TAG_DRIVE_MODE_FINISH = "request_tag_drive_mode_finish";
    private final Context mContext;
    private final String TAG = this.getClass().getSimpleName();

    public DriveModeSyncHelper(Context context) {
        this.mContext = context;
    }

    /**
     * syncs the drive mode data
     */
    public void syncDriveData(final ActivityDriveMode activityDriveMode) {

        final AppPreferences appPreferences = AppPreferences.getInstance(mContext);

        // checking if previously unsynced drive data needs to be sync
        boolean unsyncedDriveDataAvailable = !appPreferences.isDriveModeDataSynced();
        // Returns at once when preferences already report the session as synced, so no request is
        // sent and the screen is not touched.
        if (!unsyncedDriveDataAvailable) {
            // No unsynced data available
            return;
        }

        // The offline check runs before the session is read, so with no connection nothing is
        // posted and the stored session stays as it is for a later call.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            // No internet connection available
            if (activityDriveMode != null) {
                activityDriveMode.showNoInternetErrorView();
            }
            return;
        }

        final DriveModeSession currentSession = appPreferences.getDriveModeSession();

        CommonUtilities.log_i(TAG, "syncDriveData(): Finishing Drive Mode");

        String baseUrl = URLManager.getInstance(mContext).getServiceUrlFinishDriveMode();
        // Cancels any pending request queued under the finish tag before a new one is sent.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_DRIVE_MODE_FINISH);

        // Request to finish the drive on the server
        Map<String, String> postParams = new HashMap<>();
        // Concatenating with an empty string turns the drive id into text whatever its type, since
        // every post parameter must be a String.
        postParams.put("drive_id", "" + currentSession.getDriveID());
        postParams.put("avg_speed", currentSession.getAvgSpeed());
        postParams.put("max_speed", currentSession.getMaxSpeed());
        postParams.put("time", currentSession.getDuration());
        postParams.put("distance", currentSession.getDistance());
        postParams.put("points", currentSession.getPoints());
        postParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        // POSTs the parameters with a 30000 ms timeout, and the callbacks below decide whether the
        // local session is cleared.
        NetworkCallsHandler.getInstance(mContext).getServiceUrlFinishDriveMode(
                Request.Method.POST,
                baseUrl,
                postParams,
                30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {

                        CommonUtilities.log_i(TAG, "syncDriveData(): Response: " + response);

                        try {

                            // Converting to JSON if response is JSON
                            if (response.contains("{")) {

                                // A response without a '{' is ignored entirely, so plain-text
                                // replies never clear the session.
                                JSONObject resObject = new JSONObject(response);
                                // Only a status of "1" clears the session; for example
                                // {"status":"0"} is parsed but changes nothing, and a missing
                                // status key throws JSONException, which is only printed.
                                if (resObject.getString("status").equals("1")) {

                                    CommonUtilities.log_i(TAG, "requestServerForDriveModeFinish(): Finished: " + currentSession.getDriveID());

                                    // clears the stored drive mode session
                                    AppPreferences.getInstance(mContext).voidDriveModeSession();

                                    // The screen may be null when the sync runs without one, so
                                    // the user data refresh is skipped then.
                                    if (activityDriveMode != null) {
                                        activityDriveMode.requestServerToFetchUserData();
                                    }
                                }
                            }

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();

                        // Any request failure is shown as the no-internet view, and the stored
                        // session is kept.
                        if (activityDriveMode != null) {
                            activityDriveMode.showNoInternetErrorView();
                        }
                    }

                });
    }
}
