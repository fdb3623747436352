/*
 * Asks the server whether a newer app version exists, caches the answer in AppPreferences, and
 * shows an update dialog from that cached data. checkForUpdates sends the request when online and
 * otherwise falls straight back to the cached data. The response callback saves the latest version
 * code, severity and message, then may call showDialogIfUpdateAvailable. That method compares the
 * saved code with a fixed value. A severity of 1 is handled as mandatory: its negative button
 * closes the activity instead of dismissing the dialog. One shared instance holds the first
 * Context and at most one dialog, and clearAll discards both.
 */
package lordario.managers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.IntentUtils;
import lordario.utils.StringUtils;

public class ApplicationUpdateManager {

    private static final String TAG = ApplicationUpdateManager.class.getSimpleName();
    /**
     * Reset only by clearAll; until then every getInstance call returns this object with its
     * original Context.
     */
    private static ApplicationUpdateManager mInstance;
    private final Context mContext;
    private final AppPreferences mAppPreferences;
    /**
     * Only one dialog is tracked; showDialog dismisses any earlier one before creating another.
     */
    private AlertDialog mAlertDialog;

    private static final String SERVICE_REQ_CHECK_FOR_UPDATES = "request_server_check_for_updates";

    /**
     * Application updates constructor
     */
    private ApplicationUpdateManager(Context context){
        this.mContext = context;
        mAppPreferences = AppPreferences.getInstance(mContext);
    }

    /**
     * Dismisses any open dialog before dropping the instance, so the next getInstance builds a
     * fresh manager around the newer Context.
     */
    public static void clearAll(){
        if(mInstance != null){
            mInstance.dismissAlertDialog();
        }
        mInstance = null;
    }

    /**
     * Nulls the field after dismissing, so repeated calls do nothing.
     */
    private void dismissAlertDialog(){
        if(mAlertDialog != null){
            if(mAlertDialog.isShowing())
                mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public static ApplicationUpdateManager getInstance(Context context){
        if(mInstance == null){
            mInstance =  new ApplicationUpdateManager(context);
        }
        return mInstance;
    }

    private boolean isUpdateAvailable(){
       // A saved code of 21196 counts as an update, while 21195 or lower does not.
       return (mAppPreferences.getUpdateAvailableAppVersionCode() > 21195);
    }

    //Send request to server
    private void requestServerToCheckUpdates(final boolean isShowDialogIfUpdatesAvailable){

        if(ConnectionUtils.isInternetConnectionAvailable(mContext, false)){

            CommonUtilities.log_i(TAG, "Checking for an application update");

            // Cancels requests queued under this tag before a new check is issued.
            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_CHECK_FOR_UPDATES);

            Map<String, String> data = new HashMap<>();

            // Each optional parameter is sent only when it is a valid string. Any exception while
            // collecting values becomes an IllegalStateException that reaches the caller of
            // checkForUpdates.
            try{
                String appVersionCode = String.valueOf(AppUtils.getApplicationVersionCode(mContext));
                String deviceSdkVersion = DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_SDK_VERSION);
                String deviceOsVersion = DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_OS_VERSION_CODE);

                data.put("deviceType", "a");

                if(StringUtils.isValidString(appVersionCode))
                    data.put("appVersionCode", appVersionCode);

                if(StringUtils.isValidString(deviceSdkVersion))
                    data.put("androidAPILevel", deviceSdkVersion);

                if(StringUtils.isValidString(deviceOsVersion))
                    data.put("androidOSVersionCode", deviceOsVersion);

                if(StringUtils.isValidString(AppPreferences.getInstance(mContext).getUserAccessToken()))
                    data.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

            }catch (Exception e){
                throw new IllegalStateException("ApplicationUpdateManager::requestServerToCheckUpdates: Invalid params or values");
            }

            String serviceUrl = URLManager.getInstance(mContext).getServiceUrlCheckForUpdates();

            NetworkCallsHandler.getInstance(mContext).getServiceUrlCheckForUpdates(Request.Method.POST, serviceUrl, data, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {
                    CommonUtilities.log_i(TAG, "Response: " + response);
                    try {
                        JSONObject mResponse = new JSONObject(response);
                        if (mResponse.getString("status").equals("1")) {

                            JSONObject data = new JSONObject(response).getJSONObject("data");

                            // The version code and severity arrive as strings. A value that is not
                            // a number throws into the catch below, so nothing is saved.
                            int latestAppVersionCode = Integer.valueOf(data.getString("latestAppVersionCode"));
                            int severityLevel = Integer.valueOf(data.getString("severityLevel"));
                            String message = data.getString("message");

                            // Saved before the dialog is shown, so later offline calls to
                            // checkForUpdates can still show the same prompt.
                            mAppPreferences.saveUpdateAvailableInfo(latestAppVersionCode, severityLevel, message);
                            if(isShowDialogIfUpdatesAvailable){
                                showDialogIfUpdateAvailable();
                            }
                        } else {
                            CommonUtilities.log_i(TAG, "Response: " + response);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * mContext must be an ActivityMain, because both buttons cast it to finish the activity. The
     * positive button opens this package's Play Store page, finishes the activity and clears
     * application data.
     */
    private void showDialog(final int severityLevel, String message){

        dismissAlertDialog();

        String negativeTag;
        // For example, severity 1 gives a "close" button that ends the activity, while severity 2
        // gives "dismiss", which only hides the dialog.
        if(severityLevel == 1){
            negativeTag = mContext.getString(R.string.close);
        }else {
            negativeTag = mContext.getString(R.string.dismiss);
        }

        mAlertDialog = DialogUtils.createAlertDialog(
            mContext, R.drawable.ic_update_green
            , mContext.getString(R.string.update_available)
            , message
            , severityLevel != 1
            , true
            , new String[]{mContext.getString(R.string.update), negativeTag}
            , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            //Go to Google play to update
                            IntentUtils.goToAppDetailsPageOnPlayStore(mContext, mContext.getPackageName());
                            ((ActivityMain) mContext).finish();
                            MyApplication.getInstance().clearApplicationData();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            if(severityLevel == 1) {
                                ((ActivityMain) mContext).finish();
                            }else{
                                dismissAlertDialog();
                            }
                            break;
                    }
                }
            });
    }

    /**
     * Without a connection, no request is made, and the dialog, if wanted, is based on whatever
     * data a previous check saved.
     */
    public void checkForUpdates(final boolean isShowDialogIfUpdatesAvailable){
        if(ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            requestServerToCheckUpdates(isShowDialogIfUpdatesAvailable);
        }else{
            if(isShowDialogIfUpdatesAvailable){
                showDialogIfUpdateAvailable();
            }
        }
    }
    /**
     * When no update is pending, this also hides any dialog still showing, for example one left
     * from an earlier check.
     */
    public void showDialogIfUpdateAvailable(){
        if(isUpdateAvailable()){
            //DisplayAlert
            showDialog(mAppPreferences.getUpdateAvailableSeverityLevel(), mAppPreferences.getUpdateAvailableMessage());
        }else{
            dismissAlertDialog();
        }
    }
}
