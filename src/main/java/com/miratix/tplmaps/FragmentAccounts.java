/*
 * Runs the account screen for the signed-in user. It fills name, email and phone from the locally
 * stored profile, and shows either social-login bars or a change-password link, depending on how
 * the user logged in. Logout sends a delete call to the server, clears preferences and the
 * Facebook session, and resets the map's favourites. It then pops the account and settings entries
 * and makes a new map fragment the root. The nested ChangePass sheet binds the shared static
 * views. It runs the static validators in order and posts the change through
 * submitChangePassRequest.
 */
package com.miratix.tplmaps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.dialogs.BottomSHeetshareLocation;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Profile;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceInfo;
import lordario.utils.DialogUtils;

/**
 * Implements the focus listener so a password field can be checked as soon as it loses focus; see
 * onFocusChange.
 */
public class FragmentAccounts extends BaseFragment implements View.OnFocusChangeListener {
    public TextView tv_fb_connected;
    public TextView tv_google_connected;
    public TextView tv_connect_social;
    public TextView tv_phone;
    public RelativeLayout rl_fb_bar;
    public RelativeLayout rl_google_bar;
    public TextView tv_change_pass;
    public TextView tv_name;
    public TextView tv_email;
    private ImageView iv_back;
    private LinearLayout ll_appbar;
    private TextView tv_logout;
    /**
     * Stays null unless the user is logged in and a stored profile exists for their user id.
     */
    private Profile mProfile = null;
    //Volley
    private static String SERVICE_URL_STOP_SEND_LOCATION;// get the service URL
    private static final String SERVICE_REQ_TAG_STOP_SEND_LOCATION = "request_server_stop_send_location";// tag to cancel the volley request if user terminate
    private static String SERVICE_URL_CHANGE_PASS;// get the service URL
    private static final String SERVICE_REQ_TAG_CHANGE_PASS = "request_change_pass";// tag to cancel the volley request if user terminate

    /**
     * These views are static and shared with ChangePass. setupDialog repoints them to the newly
     * inflated sheet each time it runs, and the static validators read them. ChangePass clears
     * them when its view is destroyed, so the validators must only run while a sheet is set up.
     */
    private static TextInputLayout tilCurrentPass;
    private static TextInputLayout tilNewPass;
    private static TextInputLayout tilRepeatPass;
    private static EditText etCurrentPass;
    private static EditText etNewPass;
    private static EditText etRepeatPass;
    public static TextView tvCancel;
    public static TextView tvSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.account_fragment, container, false);
        tv_fb_connected = view.findViewById(R.id.tv_fb_connected);
        tv_google_connected = view.findViewById(R.id.tv_google_connected);
        tv_connect_social = view.findViewById(R.id.tv_connect_social);
        tv_phone = view.findViewById(R.id.tv_phone);
        rl_fb_bar = view.findViewById(R.id.rl_fb_bar);
        rl_google_bar = view.findViewById(R.id.rl_google_bar);
        tv_change_pass = view.findViewById(R.id.tv_change_pass);

        tv_logout = view.findViewById(R.id.tv_logout);
        tv_name = view.findViewById(R.id.tv_name);
        tv_email = view.findViewById(R.id.tv_email);
        iv_back = view.findViewById(R.id.iv_back);
        ll_appbar = view.findViewById(R.id.ll_appbar);
        /*moving back on click of back button*/
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.mUserActivityNavigator.popUserActivity();
            }
        });

        // Setting a listener makes the bar clickable, so taps on it are consumed by the bar; the
        // handler itself does nothing.
        ll_appbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        /*logging the user out*/
        tv_logout.setOnClickListener(new View.OnClickListener() {
            // deleteLiveDataFromServer builds its request body synchronously from preferences. The
            // body therefore holds the share id, user id and token as they were before logoutUser
            // runs on the next line.
            @Override
            public void onClick(View v) {
                //create api call to delete user info from tracker
                deleteLiveDataFromServer(AppPreferences.getInstance(getContext()).getTempShareId());
                //clear the stored user data
                AppPreferences.getInstance(getActivity()).logoutUser();
                //disconnect the current user session with facebook
                LoginManager.getInstance().logOut();

                //clear user data from maps fragment
                FragmentMap fra_map = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                // The navigator returns null when no map fragment is registered under
                // FragmentMap.TAG, and then there are no favourites to clear.
                if (fra_map != null)
                    fra_map.clearUserFavouriteOnLogOut();

                // Needs the fragment to be attached; getActivity() is only non-null while it is.
                FragmentManager manager = getActivity().getSupportFragmentManager();

                // The entry named after this class is popped along with everything above it
                // (POP_BACK_STACK_INCLUSIVE). The settings entry is then
                // popped the same way, removing both screens before the map is made the root.
                manager.popBackStack(FragmentAccounts.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                manager.popBackStack(FragmentSettings.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                /*showing the bottom bar*/
                ActivityMain.showBottomBar();
                // The navigator stack is emptied first, so the new map fragment becomes the only
                // root entry.
                ActivityMain.mUserActivityNavigator.clearAll();
                ActivityMain.addRootUserFragmentActivity(new FragmentMap(), FragmentMap.class.getSimpleName());
            }
        });

        /*opening up the change password fragment set dialog. Available only for user's logged via app*/
        tv_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only app-stored logged-in users get the sheet; everyone else is shown the
                // sign-in dialog instead.
                if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {

                    String tag = FragmentAccounts.class.getSimpleName();
                    // ChangePass is a static nested class, so it holds no reference to this
                    // fragment. It reaches the outer class's static views and validators directly.
                    DialogFragment dialogFragment = new ChangePass();
                    dialogFragment.show(getActivity().getSupportFragmentManager(), tag);

                } else DialogUtils.showSignInDialog(getActivity());
            }
        });

        // Runs last because it writes into the views bound above.
        settingProfile();
        return view;
    }

    /**
     * Sends the share id, device id, user id, a logout flag and the access token to the server's
     * delete service. If any put throws, the later fields are skipped, but the request is still
     * sent with what was added.
     */
    private void deleteLiveDataFromServer(String share_id) {
        JSONObject json = new JSONObject();

        try {
            json.put("share_id", share_id);
            json.put("udid", DeviceInfo.getDeviceId(getActivity()));
            json.put("user_id", AppPreferences.getInstance(getContext()).getUserId());
            json.put("logout", "true");
            json.put("access_token", AppPreferences.getInstance(getContext()).getUserAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success, the server's "success" text is toasted. If that key is missing, getString
        // throws, the stack trace is printed and no toast appears. Errors are ignored.
        AppServices.delete_data(BottomSHeetshareLocation.class.getSimpleName(), json, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void success(JSONObject response) {
                try {
                    response.getString("success");
                    CommonUtilities.toastShort(getActivity(), response.getString("success"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(JSONObject response) {

            }
        });
    }

    /**
     * Binds the same static dialog views as ChangePass.setupDialog, taking them from whichever
     * view is passed in.
     */
    private void initViews(View view) {
        tilCurrentPass = view.findViewById(R.id.til_current_pass);
        tilNewPass = view.findViewById(R.id.til_new_pass);
        tilRepeatPass = view.findViewById(R.id.til_repeat_pass);
        etCurrentPass = view.findViewById(R.id.et_current_pass);
        etNewPass = view.findViewById(R.id.et_new_pass);
        etRepeatPass = view.findViewById(R.id.et_repeat_pass);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSubmit = view.findViewById(R.id.tv_submit);
    }

    /*getting user data*/
    private void settingProfile() {
        if (AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
            String userId = AppPreferences.getInstance(requireContext()).getUserId();
            // getProfile is only called when a row exists; otherwise the name, email and phone
            // views keep their layout text.
            if (MyApplication.getInstance().getDatabaseHandler().isProfile(userId)) {

                mProfile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);
                tv_email.setText(mProfile.getEmail());
                tv_name.setText(mProfile.getName());
                // A phone value of the text "null", in any letter case, leaves tv_phone as it is.
                if (!mProfile.getPhone().equalsIgnoreCase("null")) tv_phone.setText(mProfile.getPhone());
            }
        } else {
            Toast.makeText(getActivity(), "You are not logged in", Toast.LENGTH_SHORT).show();
            // popBackStack only queues the pop, so execution still continues into the login-method
            // block below.
            getActivity().getSupportFragmentManager().popBackStack(FragmentAccounts.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }


        String login_by = AppPreferences.getInstance(requireContext()).getUserLoggedVia();/*check if user has logged via google or facebook*/
        // Calling equals on the literals means a null login method falls through to the else
        // branch rather than throwing.
        if ("facebook".equals(login_by) || "google".equals(login_by)) {
            tv_change_pass.setVisibility(View.GONE);
            tv_connect_social.setVisibility(View.VISIBLE);

            // login_by is known to be non-null here, since it matched one of the two literals
            // above.
            if (login_by.equals("facebook")) {
                tv_fb_connected.setText("Connected");
                rl_google_bar.setVisibility(View.GONE);
            } else {
                tv_google_connected.setText("Connected");
                rl_fb_bar.setVisibility(View.GONE);
            }

        } else {
            // Any other value, including null, is treated as an app login: social bars are hidden
            // and change-password is shown.
            tv_connect_social.setVisibility(View.GONE);
            rl_google_bar.setVisibility(View.GONE);
            rl_fb_bar.setVisibility(View.GONE);
            tv_change_pass.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks the server to stop live location sharing for the stored temporary share id. Nothing is
     * sent when there is no connection.
     */
    private void stopLocationSharing() {
        if (ConnectionUtils.isInternetConnectionAvailable(getActivity(), true)) {
            // If the URL lookup throws, the static field keeps its previous value, which is null
            // if it was never set.
            try {
                // URL
                SERVICE_URL_STOP_SEND_LOCATION = URLManager.getInstance(getActivity()).getLiveShareStopSharing();// get the service URL
                getClass().getSimpleName();

            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> auth = new HashMap<>();
            auth.put("udid", DeviceInfo.getDeviceId(getActivity()));// udid
            auth.put("share_id", AppPreferences.getInstance(getContext()).getTempShareId());
            auth.put("user_id", AppPreferences.getInstance(getContext()).getUserId());
            auth.put("access_token", AppPreferences.getInstance(getContext()).getUserAccessToken());
            auth.put("is_login", "0");
            // Any queued request carrying this tag is cancelled before a new one is issued.
            RequestManager.getInstance(getActivity()).getRequestQueue()
                    .cancelAll(SERVICE_REQ_TAG_STOP_SEND_LOCATION);
            // The timeout argument is 30000 ms, i.e. 30 seconds.
            NetworkCallsHandler.getInstance(getActivity()).stopLiveShareSendLocationURL(Request.Method.POST,
                    SERVICE_URL_STOP_SEND_LOCATION, auth, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Only responses containing a brace are parsed; any other body is
                                // ignored.
                                if (response.contains("{")) {
                                    CommonUtilities.log_v("STOP SHARE", response);
                                    JSONObject jso = new JSONObject(response);
                                    // Status "0" shows the server's error and clears the temporary
                                    // self share id. Both use the application context from
                                    // FacebookSdk, so they do not depend on the fragment still
                                    // being attached.
                                    if (jso.getString("status").equals("0")) {
                                        String error = jso.getString("error");
                                        CommonUtilities.toastLong(FacebookSdk.getApplicationContext(), error);
                                        AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveTempSelfShareId(null);


                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Validation runs only when a field loses focus; gaining focus does nothing. The switch
        // chooses the validator by view id.
        if (!hasFocus) {
            switch (view.getId()) {
                case R.id.et_current_pass:
                    isValidCurrentPassword();
                    break;
                case R.id.et_new_pass:
                    isValidNewPassword();
                    break;
                case R.id.et_repeat_pass:
                    isValidConfirmPassword();
                    break;
            }
        }
    }

    /**
     * Checks run in order, and the first failure sets its message and returns false: empty after
     * trimming, then fewer than 6 characters, then the strength rules. For example, "abc" gets the
     * 6-character message. "abcdefg" passes the 6 check but fails hasLength. "Abcdef1!" has 8
     * characters, an upper, a lower and a symbol, so it returns true.
     */
    private static boolean isValidCurrentPassword() {
        if (TextUtils.isEmpty(etCurrentPass.getText().toString().trim())) {
            tilCurrentPass.setError("This password is incorrect");
            tilCurrentPass.setErrorEnabled(true);
            return false;
        }
        tilCurrentPass.setErrorEnabled(false);

        // The length here counts the untrimmed text, so surrounding spaces count toward the 6.
        if (etCurrentPass.getText().length() < 6) {
            tilCurrentPass.setError("Please input password of min 6 characters");
            tilCurrentPass.setErrorEnabled(true);
            return false;
        }
        tilCurrentPass.setErrorEnabled(false);
        // The four helpers are combined with &&, so they are evaluated left to right and stop at
        // the first false.
        if (hasLength(etCurrentPass.getText().toString()) && hasSymbol(etCurrentPass.getText().toString()) && hasUpperCase(etCurrentPass.getText().toString()) && hasLowerCase(etCurrentPass.getText().toString())) {
            tilCurrentPass.setErrorEnabled(false);
            return true;
        } else {
            tilCurrentPass.setError("Please input correct password");
            tilCurrentPass.setErrorEnabled(true);
            return false;
        }
    }

    /**
     * Applies the same empty, 6-character and strength rules as the current-password check, with
     * errors shown on the new-password layout.
     */
    private static boolean isValidNewPassword() {
        if (TextUtils.isEmpty(etNewPass.getText().toString().trim())) {
            tilNewPass.setError("This password is incorrect");
            tilNewPass.setErrorEnabled(true);
            return false;
        }
        tilNewPass.setErrorEnabled(false);

        if (etNewPass.getText().length() < 6) {
            tilNewPass.setError("Please input password of min 6 characters");
            tilNewPass.setErrorEnabled(true);
            return false;
        }
        tilNewPass.setErrorEnabled(false);
        if (hasLength(etNewPass.getText().toString()) && hasSymbol(etNewPass.getText().toString()) && hasUpperCase(etNewPass.getText().toString()) && hasLowerCase(etNewPass.getText().toString())) {
            tilNewPass.setErrorEnabled(false);
            return true;
        } else {
            tilNewPass.setError("Please input correct password");
            tilNewPass.setErrorEnabled(true);
            return false;
        }
    }

    /**
     * Fails if empty. It then requires an exact, case-sensitive and untrimmed match with the
     * new-password text, and finally checks the strength rules.
     */
    private static boolean isValidConfirmPassword() {
        if (TextUtils.isEmpty(etRepeatPass.getText().toString().trim())) {
            tilRepeatPass.setError("This password is incorrect");
            tilRepeatPass.setErrorEnabled(true);
            return false;
        }
        tilRepeatPass.setErrorEnabled(false);
        // Reads etNewPass as well, so both the new and repeat views must be bound when this runs.
        if (!etNewPass.getText().toString().equals(etRepeatPass.getText().toString())) {
            tilRepeatPass.setError("Please input password of min 6 characters");
            tilRepeatPass.setErrorEnabled(true);
            return false;
        }

        tilRepeatPass.setErrorEnabled(false);
        if (hasLength(etRepeatPass.getText().toString()) && hasSymbol(etRepeatPass.getText().toString()) && hasUpperCase(etRepeatPass.getText().toString()) && hasLowerCase(etRepeatPass.getText().toString())) {
            tilRepeatPass.setErrorEnabled(false);
            return true;
        } else {
            tilRepeatPass.setError("Please input correct password");
            tilRepeatPass.setErrorEnabled(true);
            return false;
        }
    }

    /**
     * Static so the sheet can call it without a fragment instance; the context is passed in for
     * the connection check, URL lookup, dialog and toasts. Without a connection, nothing is
     * created or sent.
     */
    private static void submitChangePassRequest(String current_password, String new_password, String retype_password, String email, Context context) {
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            // URL
            SERVICE_URL_CHANGE_PASS = URLManager.getInstance(context).getServiceChangePassword();// get the service URL
            Map<String, String> auth = new HashMap<>();
            auth.put("current_password", current_password);
            auth.put("new_password", new_password);
            auth.put("retype_password", retype_password);
            auth.put("email", email);

            // The progress dialog is created before the request and dismissed in both the success
            // and error callbacks.
            MaterialDialog pDialog = DialogUtils.createProgressDialog(context, null, "Please wait…", false, true);

            RequestManager.getInstance(context).getRequestQueue().cancelAll(SERVICE_REQ_TAG_CHANGE_PASS);

            NetworkCallsHandler.getInstance(context).getServiceUrlForgetPass(Request.Method.POST, SERVICE_URL_CHANGE_PASS, auth, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                @Override
                public void onSuccess(String response) {
                    try {
                        // A body without a brace produces no toast, but the dialog is still
                        // dismissed below.
                        if (response.contains("{")) {
                            JSONObject jso = new JSONObject(response);

                            // Status "1" toasts the server's "message"; any other status toasts
                            // its "error" field.
                            if (jso.getString("status").equals("1"))
                                CommonUtilities.toastLong(context, jso.getString("message"));
                            else CommonUtilities.toastLong(context, jso.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after the catch, so the progress dialog is dismissed whether parsing
                    // succeeds or fails.
                    pDialog.dismiss();
                }

                @Override
                public void onError(Exception error) {
                    // Errors only dismiss the dialog and print the trace; the user sees no
                    // message.
                    pDialog.dismiss();
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * True when toLowerCase changes the string, meaning at least one character has a lowercase
     * form. For example, "abc1" stays the same and gives false, while "aBc1" gives true. This uses
     * the default locale.
     */
    private static boolean hasUpperCase(CharSequence s) {
        String original = String.valueOf(s);
        String lowercase = original.toLowerCase();
        return !original.equals(lowercase);
    }

    /**
     * The mirror of hasUpperCase: true when toUpperCase changes at least one character. For
     * example, "ABC1" gives false and "ABc1" gives true.
     */
    private static boolean hasLowerCase(CharSequence s) {
        String original = String.valueOf(s);
        String uppercase = original.toUpperCase();
        return !original.equals(uppercase);
    }

    /**
     * True when any character falls outside ASCII letters, digits and space. For example, "Ab 12"
     * gives false and "Ab_12" gives true; a letter such as "é" also counts as a symbol.
     */
    private static boolean hasSymbol(CharSequence s) {
        return !String.valueOf(s).matches("[A-Za-z0-9 ]*");
    }

    /**
     * Needs at least 8 characters, with spaces counted.
     */
    private static boolean hasLength(CharSequence s) {
        return String.valueOf(s).length() >= 8;
    }


    /**
     * Bottom sheet for changing the password. It binds the outer class's static views to its own
     * inflated layout and clears them again in onDestroyView.
     */
    public static class ChangePass extends BottomSheetDialogFragment {//dialog fragment to change password

        @Override
        @SuppressLint("RestrictedApi")
        public void setupDialog(final Dialog dialog, int style) {
            // The superclass setup runs before the custom content view replaces the dialog's
            // content.
            super.setupDialog(dialog, style);

            //inflate the custom view
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_password, null);
            tilCurrentPass = contentView.findViewById(R.id.til_current_pass);
            tilNewPass = contentView.findViewById(R.id.til_new_pass);
            tilRepeatPass = contentView.findViewById(R.id.til_repeat_pass);
            etCurrentPass = contentView.findViewById(R.id.et_current_pass);
            etNewPass = contentView.findViewById(R.id.et_new_pass);
            etRepeatPass = contentView.findViewById(R.id.et_repeat_pass);
            tvCancel = contentView.findViewById(R.id.tv_cancel);
            tvSubmit = contentView.findViewById(R.id.tv_submit);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because of short-circuit &&, a failing current password stops the chain. The
                    // new and repeat fields are then neither checked nor given error messages.
                    if (isValidCurrentPassword() && isValidNewPassword() && isValidConfirmPassword()) {
                        // The texts are read before dismiss. The request runs with the activity as
                        // context, so its toasts and progress dialog are not tied to this sheet.
                        submitChangePassRequest(etCurrentPass.getText().toString(), etNewPass.getText().toString(), etRepeatPass.getText().toString(), AppPreferences.getInstance(getActivity()).getUserEmail(), getActivity());
                        // The sheet closes as soon as the request is queued, without waiting for
                        // the server's reply.
                        dialog.dismiss();
                    }
                }
            });

            // The listeners are attached before the view is set, so the sheet is fully wired when
            // it appears.
            dialog.setContentView(contentView);

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            tilCurrentPass = null;
            tilNewPass = null;
            tilRepeatPass = null;
            etCurrentPass = null;
            etNewPass = null;
            etRepeatPass = null;
            tvCancel = null;
            tvSubmit = null;
        }
    }

}
