/*
 * Shows a dialog that confirms account deletion. The positive card finds the map fragment and
 * calls deleteUser with its activity. deleteUser checks connectivity, shows a progress dialog,
 * cancels earlier requests under the delete tag, and posts the user id and access token to the
 * delete-user URL. On success, logout asks the server to drop live location data, logs the user
 * out of the app and of the Facebook login, clears the map favorites, pops the profile screens and
 * makes the map the root again. Because onClick dismisses this dialog at once, the network
 * callbacks work through the activity context passed in rather than through the dialog.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.facebook.login.LoginManager;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentProfileEdit;
import com.miratix.tplmaps.FragmentUserProfileScore;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceInfo;
import lordario.utils.DialogUtils;

public class DeleteAccount_Dialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Passed to cancelAll before each new delete request.
     */
    private static final String SERVICE_REQ_TAG_DELETE = "request_server_delete";
    /**
     * Resolved again on every deleteUser call. If the lookup throws, the exception is only printed
     * and the previous value, null on first use, is sent.
     */
    private static String SERVICE_URL_DELETE_USER;
    public Activity c;
    public Dialog d;
    public CardView positive,negative;
    public String Semail;
    private MaterialDialog mProgressDialog;

    public DeleteAccount_Dialog(Activity a,String email) {
        super(a);
        this.c = a;
        this.Semail = email;
    }

    /**
     * Sends the share id, device id, user id, access token and logout "true" to
     * AppServices.delete_data under the BottomSHeetshareLocation class name. The parameters are
     * built synchronously, when the method is called.
     */
    private void deleteLiveDataFromServer(String shareId,Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("share_id", shareId);
            params.put("udid", DeviceInfo.getDeviceId(context));
            params.put("user_id", AppPreferences.getInstance(getContext()).getUserId());
            params.put("logout", "true");
            params.put("access_token", AppPreferences.getInstance(getContext()).getUserAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppServices.delete_data(BottomSHeetshareLocation.class.getSimpleName(), params, new ServiceListener<JSONObject, JSONObject>() {

            @Override
            public void success(JSONObject object) {
                try {
                    // This first read only confirms that the key exists. If it is missing,
                    // JSONException skips the toast.
                    object.getString("success");
                    CommonUtilities.toastShort(context, object.getString("success"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(JSONObject object) {

            }
        });
    }

    private void deleteUser(Context context) {
        // Without a connection nothing is sent and no progress dialog appears.
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            try {
                SERVICE_URL_DELETE_USER = URLManager.getInstance(context)
                        .getServiceUrlDeleteUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Created before the request and dismissed in both onError and onSuccess.
            mProgressDialog = DialogUtils.createProgressDialog(context, null, context.getString(R.string.dialog_please_wait), false, true);
            RequestManager.getInstance(context).getRequestQueue().cancelAll(SERVICE_REQ_TAG_DELETE);
            String userID = AppPreferences.getInstance(context).getUserId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userID);
            params.put("access_token",AppPreferences.getInstance(context).getUserAccessToken());
            // The request is a POST, with 30000 passed as its timeout argument.
            NetworkCallsHandler.getInstance(context).getServiceUrlDeleteUser(Request.Method.POST, SERVICE_URL_DELETE_USER, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // The progress dialog is dismissed even if logout throws.
                        logout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * deleteLiveDataFromServer reads the share id, user id and token from preferences before
     * logoutUser runs, so the server request is built from the logged-in values.
     */
    private void logout() {
        FragmentMap fragmentMapFavs = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        deleteLiveDataFromServer(AppPreferences.getInstance(getContext()).getTempShareId(),fragmentMapFavs.getContext());
        AppPreferences.getInstance(c).logoutUser();
        LoginManager.getInstance().logOut();
        if (fragmentMapFavs != null) {
            fragmentMapFavs.clearUserFavouriteOnLogOut();
        }
        // POP_BACK_STACK_INCLUSIVE pops each named entry together with everything above it,
        // removing both profile screens.
        FragmentManager fragmentManager = fragmentMapFavs.getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack(FragmentUserProfileScore.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.popBackStack(FragmentProfileEdit.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Shows the bottom bar, pops the current user activity, then adds the same map fragment
        // back as the root.
        ActivityMain.showBottomBar();
        ActivityMain.getUserActivityNavigator().popUserActivity();
        ActivityMain.addRootUserFragmentActivity(fragmentMapFavs, FragmentMap.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the map fragment's activity as the context, because this dialog is dismissed
            // at the end of onClick while the request is still running.
            case R.id.positive:
                FragmentMap fragmentMapFavs = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                deleteUser(fragmentMapFavs.getActivity());
                break;
            // Dismisses here, and the dismiss after the switch runs again for the same click.
            case R.id.negative:
                dismiss();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_delete_dialog);
        positive = (CardView) findViewById(R.id.positive);
        negative = (CardView) findViewById(R.id.negative);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
    }
}
