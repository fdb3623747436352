/*
 * Runs a code-based email check in three steps: onCreate settles the email and verification type,
 * builds the views and, on a fresh start, requests a code; the verify button checks the typed
 * code's form and posts it; onVerified then either hands over to the password screen or records
 * the verified state and opens the main screen. Both service calls start from the same base params
 * and report problems through the single error line under the field. The resend timer, the
 * in-progress flag and the progress dialog are shared between callbacks and torn down in
 * onDestroy. initViews must run before requestOtp, which uses the resend view.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.StringUtils;

/**
 * OTP screen. On opening it asks the OTP service to send a code for the email in the "email"
 * extra; the user types the code, which is checked for form and then sent to the verify-user
 * service. After sign-up (no "verificationType" extra) a verified account goes on to ActivityMain;
 * with "verificationType" CHANGE_PASSWORD it goes on to ChangePassword_new.
 */
public class ActivityVerificationOTP extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag for the URL, reply and error lines written by both service calls.
     */
    private static final String TAG = ActivityVerificationOTP.class.getSimpleName();

    /**
     * Extra keys and the verification type that the callers put in the intent.
     */
    private static final String KEY_EMAIL = "email";
    /**
     * Without this extra the type falls back to SIGN_UP; only TYPE_CHANGE_PASSWORD changes where
     * onVerified and onBackPressed go, and every other value takes the sign-up path.
     */
    private static final String KEY_VERIFICATION_TYPE = "verificationType";
    private static final String TYPE_CHANGE_PASSWORD = "CHANGE_PASSWORD";
    /**
     * The type is also sent to both services as the "type" param.
     */
    private static final String TYPE_SIGN_UP = "SIGN_UP";

    /**
     * A code is exactly this many digits.
     */
    private static final int OTP_LENGTH = 4;
    /**
     * A new code can be asked for only after this time since the last one was sent.
     */
    private static final long RESEND_WAIT_MILLIS = 60000;

    /**
     * Queue tags that are cancelled before each new call of the same kind and again in onDestroy.
     */
    private static final String SERVICE_REQ_TAG_OTP = "request_server_otp";
    private static final String SERVICE_REQ_TAG_VERIFY = "request_server_verify";
    /**
     * Re-read from URLManager on each call; when that read throws, the value from the previous
     * call is used, which is null if no read has succeeded yet.
     */
    private static String SERVICE_URL_OTP;
    private static String SERVICE_URL_VERIFY;

    private ImageView iv_back;
    private TextView tv_otp_desc, tv_error_otp, tv_resend_otp;
    private EditText et_otp;
    private Button btn_verify_otp;

    /**
     * Taken from the "email" extra, else the stored user email; it may still be null, which
     * initViews shows with the no-email text and getBaseParams sends as an empty string.
     */
    private String mEmail;
    private String mVerificationType;
    private CountDownTimer mResendTimer;
    /**
     * Set just before the verify request and cleared in both of its callbacks, so a second tap on
     * verify meanwhile only shows a "please wait" toast. The OTP request does not use this flag;
     * resend is held off by disabling its view instead.
     */
    private boolean isRequestInProgress = false;
    /**
     * Kept so onDestroy can close the dialog of a verify request that is still running.
     */
    private MaterialDialog mProgressDialog;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_otp);

        // Adding current Activity to ActivityManager
        MyActivityManager.getInstance().addActivity((Activity) this);

        // An empty or invalid email extra falls back to the stored email of the logged-in user.
        mEmail = getIntent().getStringExtra(KEY_EMAIL);
        if (!StringUtils.isValidString(mEmail)) {
            mEmail = AppPreferences.getInstance(this).getUserEmail();
        }
        mVerificationType = getIntent().getStringExtra(KEY_VERIFICATION_TYPE);
        if (!StringUtils.isValidString(mVerificationType)) {
            mVerificationType = TYPE_SIGN_UP;
        }

        // initViews needs mEmail already set to pick its description text, and must come before
        // requestOtp, which disables the resend view.
        initViews();

        // The code is sent once when the screen opens; later ones only through "resend".
        if (savedInstanceState == null) {
            requestOtp();
        }
    }

    private void initViews() {
        iv_back = findViewById(R.id.iv_back_otp);
        tv_otp_desc = findViewById(R.id.tv_otp_desc);
        tv_error_otp = findViewById(R.id.tv_error_otp);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        et_otp = findViewById(R.id.et_otp);
        btn_verify_otp = findViewById(R.id.btn_verify_otp);

        if (StringUtils.isValidString(mEmail)) {
            // The format string takes the code length and then the email, so the user sees how
            // many digits to expect and where they were sent.
            tv_otp_desc.setText(getString(R.string.str_otp_desc, OTP_LENGTH, mEmail));
        } else {
            tv_otp_desc.setText(getString(R.string.str_otp_desc_no_email, OTP_LENGTH));
        }

        iv_back.setOnClickListener(this);
        tv_resend_otp.setOnClickListener(this);
        btn_verify_otp.setOnClickListener(this);

        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the shown error, so a message from an earlier attempt or reply
                // never stays under a changed code.
                hideError();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_otp:
                onBackPressed();
                break;
            case R.id.tv_resend_otp:
                MyApplication.sendActionEvent("OTP verification", "OTP_Resend");
                // A disabled resend view does not fire this click, so resend cannot run again
                // while a send or the countdown is pending.
                requestOtp();
                break;
            case R.id.btn_verify_otp:
                if (isValidOtp()) {
                    MyApplication.sendActionEvent("OTP verification", "OTP_Verify");
                    // Sends the trimmed text, the same string isValidOtp has just checked.
                    verifyOtp(et_otp.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the typed code: it must not be empty and must be exactly OTP_LENGTH digits. A wrong
     * form is shown under the field and nothing is sent.
     */
    private boolean isValidOtp() {
        String code = et_otp.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showError(getString(R.string.str_otp_error_empty));
            return false;
        }
        // The pattern becomes \d{4}: "1234" and " 1234 " (after trim) pass, while "123", "12a4"
        // and "12345" fail with the form message.
        if (!code.matches("\\d{" + OTP_LENGTH + "}")) {
            showError(getString(R.string.str_otp_error_form, OTP_LENGTH));
            return false;
        }
        // A valid code also clears any error left from an earlier server reply.
        hideError();
        return true;
    }

    private void showError(String message) {
        tv_error_otp.setText(message);
        tv_error_otp.setVisibility(View.VISIBLE);
        // Used for network and server failures too, not only form errors; the error background
        // stays until hideError runs.
        et_otp.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
    }

    private void hideError() {
        tv_error_otp.setVisibility(View.GONE);
        et_otp.setBackground(getResources().getDrawable(R.drawable.background_edittext));
    }

    /**
     * Params shared by both services: who asks, and for what.
     */
    private Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<>();
        // Null email and user id go out as empty strings.
        params.put("email", mEmail != null ? mEmail : "");
        params.put("type", mVerificationType);
        String userId = AppPreferences.getInstance(this).getUserId();
        params.put("userid", userId != null ? userId : "");
        params.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());
        params.put("device_type", "a");
        // A new map on each call, so verifyOtp can add "otp" without it leaking into later OTP
        // requests.
        return params;
    }

    /**
     * Asks the OTP service to send a new code. "Resend" stays disabled until the reply, and after
     * a sent code until the wait is over.
     */
    private void requestOtp() {
        // Without a connection only the error shows and resend keeps its current state, so a user
        // can tap it again once online.
        if (!ConnectionUtils.isInternetConnectionAvailable(this, true)) {
            showError(getString(R.string.str_no_internet));
            return;
        }
        try {
            SERVICE_URL_OTP = URLManager.getInstance(this).getServiceUrlOTPLive();
            CommonUtilities.log_i(TAG, "requestOtp() URL: " + SERVICE_URL_OTP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_OTP);
        // Disabled for the whole round trip; each outcome below re-enables it, either at once or
        // when the countdown ends.
        tv_resend_otp.setEnabled(false);

        NetworkCallsHandler.getInstance(this).getServiceUrlOTPLive(Request.Method.POST, SERVICE_URL_OTP, getBaseParams(), 30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        CommonUtilities.log_i(TAG, "requestOtp(): " + response);
                        boolean isSent = false;
                        try {
                            // A reply without "{" counts as a failed send without parsing; success
                            // needs status to be the string "1", and the server's "message" or
                            // "error" text is preferred over the local strings.
                            if (response != null && response.contains("{")) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("status").equals("1")) {
                                    isSent = true;
                                    String message = jsonObject.optString("message");
                                    CommonUtilities.toastShort(ActivityVerificationOTP.this,
                                            StringUtils.isValidString(message) ? message : getString(R.string.str_otp_sent));
                                } else {
                                    String error = jsonObject.optString("error");
                                    showError(StringUtils.isValidString(error) ? error : getString(R.string.str_otp_error_send));
                                }
                            } else {
                                showError(getString(R.string.str_otp_error_send));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError(getString(R.string.str_otp_error_send));
                        }
                        // Only a confirmed send starts the 60-second wait; any failure re-enables
                        // resend at once so the user can retry.
                        if (isSent) {
                            startResendTimer();
                        } else {
                            tv_resend_otp.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        CommonUtilities.log_e(TAG, "requestOtp(): " + e);
                        showError(getString(R.string.str_otp_error_send));
                        tv_resend_otp.setEnabled(true);
                    }
                });
    }

    /**
     * Sends the typed code to the verify-user service. A reply with status "1" completes the flow;
     * any other reply or a failed request shows its message under the field.
     */
    private void verifyOtp(String code) {
        // Refuses a second verify while one is in flight, before any connection check or request
        // is made.
        if (isRequestInProgress) {
            CommonUtilities.toastShort(this, getString(R.string.please_wait));
            return;
        }
        if (!ConnectionUtils.isInternetConnectionAvailable(this, true)) {
            showError(getString(R.string.str_no_internet));
            return;
        }
        try {
            SERVICE_URL_VERIFY = URLManager.getInstance(this).getServiceUrlVerifyUserLive();
            CommonUtilities.log_i(TAG, "verifyOtp() URL: " + SERVICE_URL_VERIFY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancels any verify request still queued under this tag before the new one goes out.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_VERIFY);

        Map<String, String> params = getBaseParams();
        params.put("otp", code);

        // The flag and dialog are set before the call so taps during the request are refused and
        // onDestroy can close the dialog.
        isRequestInProgress = true;
        final MaterialDialog pDialog = DialogUtils.createProgressDialog(this, null,
                getString(R.string.dialog_please_wait), false, true);
        mProgressDialog = pDialog;

        NetworkCallsHandler.getInstance(this).getServiceUrlVerifyUserLive(Request.Method.POST, SERVICE_URL_VERIFY, params, 30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        CommonUtilities.log_i(TAG, "verifyOtp(): " + response);
                        // The flag clears and the dialog closes before parsing, so a bad reply or
                        // a wrong code still leaves verify usable for another try.
                        isRequestInProgress = false;
                        dismissDialog(pDialog);
                        try {
                            if (response != null && response.contains("{")) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("status").equals("1")) {
                                    // Status "1" is the only success; a reply that is not JSON
                                    // gets the generic verify error, while a JSON failure shows
                                    // the server's "error" or the wrong-code text.
                                    onVerified(jsonObject);
                                } else {
                                    String error = jsonObject.optString("error");
                                    showError(StringUtils.isValidString(error) ? error : getString(R.string.str_otp_error_wrong));
                                }
                            } else {
                                showError(getString(R.string.str_otp_error_verify));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError(getString(R.string.str_otp_error_verify));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        CommonUtilities.log_e(TAG, "verifyOtp(): " + e);
                        isRequestInProgress = false;
                        dismissDialog(pDialog);
                        showError(getString(R.string.str_otp_error_verify));
                    }
                });
    }

    /**
     * Change of password goes on to ChangePassword_new. After sign-up the account is marked
     * verified, a phone number in the reply is stored in the profile and the session, and the main
     * screen opens.
     */
    private void onVerified(JSONObject jsonObject) {
        // Stops the resend countdown and resets its label before either path leaves the screen.
        stopResendTimer();
        if (TYPE_CHANGE_PASSWORD.equals(mVerificationType)) {
            startActivity(new Intent(ActivityVerificationOTP.this, ChangePassword_new.class));
            finish();
            return;
        }

        JSONObject dataObj = jsonObject.optJSONObject("data");
        // is_verified defaults to "1" when the reply has no data object or the field is empty, so
        // a success reply without data still marks the email verified.
        String isVerified = "1";
        if (dataObj != null && StringUtils.isValidString(dataObj.optString("is_verified"))) {
            isVerified = dataObj.optString("is_verified");
        }
        MyApplication.getInstance().getDatabaseHandler().updateIsEmailVerified(isVerified);
        // Skipped when the getter returns null; otherwise the drawer's verification header hides
        // for "1" and shows for any other value.
        if (ActivityMain.getLlDrawerHeaderEmailVerif() != null) {
            ActivityMain.getLlDrawerHeaderEmailVerif().setVisibility(isVerified.equals("1") ? View.GONE : View.VISIBLE);
        }

        // Only a non-empty phone in data updates the profile and rewrites the session: stored id,
        // name, email and login type are kept, the phone is replaced, true is passed as the fifth
        // argument, and the reply's token is used only when non-empty.
        if (dataObj != null && StringUtils.isValidString(dataObj.optString("phone"))) {
            String phone = dataObj.optString("phone");
            AppPreferences appPreferences = AppPreferences.getInstance(this);
            MyApplication.getInstance().getDatabaseHandler().updateProfilePhoneNumber(phone);
            String token = dataObj.optString("access_token");
            appPreferences.saveLoginSession(appPreferences.getUserId(), appPreferences.getUsername(),
                    appPreferences.getUserEmail(), phone, true, appPreferences.getUserLoggedVia(),
                    StringUtils.isValidString(token) ? token : appPreferences.getUserAccessToken());
        }

        String message = jsonObject.optString("message");
        CommonUtilities.showToastWithLayout(this,
                StringUtils.isValidString(message) ? message : getString(R.string.str_otp_verified),
                R.drawable.success_icon, false);
        openMainScreen();
    }

    private void openMainScreen() {
        Intent intent = new Intent(ActivityVerificationOTP.this, ActivityMain.class);
        // CLEAR_TOP with SINGLE_TOP reuses an ActivityMain already in the task and closes the
        // screens above it rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void startResendTimer() {
        stopResendTimer();
        tv_resend_otp.setEnabled(false);
        // Ticks once a second for 60 seconds; onFinish restores the plain label and re-enables
        // resend.
        mResendTimer = new CountDownTimer(RESEND_WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are rounded up so the label never shows 0 during the wait: 59001 ms left
                // gives (59001 + 999) / 1000 = 60, and 1 ms left gives 1.
                tv_resend_otp.setText(getString(R.string.str_otp_resend_in, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                tv_resend_otp.setText(getString(R.string.str_otp_resend));
                tv_resend_otp.setEnabled(true);
            }
        }.start();
    }

    /**
     * Works with or without a running timer and always resets the label, but does not re-enable
     * resend; callers that need it enabled do so themselves.
     */
    private void stopResendTimer() {
        if (mResendTimer != null) {
            mResendTimer.cancel();
            mResendTimer = null;
        }
        tv_resend_otp.setText(getString(R.string.str_otp_resend));
    }

    private void dismissDialog(MaterialDialog pDialog) {
        // Checks isShowing so a dialog already closed by a callback is not dismissed a second time
        // from onDestroy.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * The sign-up session is already saved, so leaving without a code still goes to the main
     * screen; a change of password returns to the profile.
     */
    @Override
    public void onBackPressed() {
        if (TYPE_CHANGE_PASSWORD.equals(mVerificationType)) {
            super.onBackPressed();
        } else {
            openMainScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so onTick no longer sets text on a destroyed screen, requests
        // under both tags are dropped, and the dialog of a running verify is closed.
        if (mResendTimer != null) {
            mResendTimer.cancel();
            mResendTimer = null;
        }
        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_OTP);
        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_VERIFY);
        dismissDialog(mProgressDialog);

        // Removing current Activity from ActivityManager
        MyActivityManager.getInstance().removeActivity((Activity) this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is false while this screen is paused and set back to true in onResume.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }
}
