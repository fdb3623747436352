/*
 * Handles a password-reset request by email. The submit button validates the field, showing an
 * inline error and an error background when it is empty or does not match Patterns.EMAIL_ADDRESS.
 * If the field is valid, the email is POSTed with a 30-second timeout. Status "1" opens a
 * ResetPasswordDialog, any other status shows an "Invalid Email" toast, and a network error shows
 * a retry toast. The back icon closes the screen.
 */
package com.miratix.tplmaps;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import lordario.dialogs.ResetPasswordDialog;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;

public class ActivityForgotPassword extends AppCompatActivity
{
    public TextView tv_pass_label,
                    tv_email_label,
                    tv_error_email,
                    tv_oass_desc;
    public Button btn_login_new;
    public ImageView iv_back;
    private EditText et_email;
    private View parentLayout;
    
    private static final String SERVICE_REQ_TAG_FORGET_PASS = "request_forget_pass";
    private boolean isCaptchaRequested = false;
    
    /**
     * Static field that is filled from URLManager each time a request is made, just before it is
     * used.
     */
    private static String SERVICE_URL_FORGET_PASS;

    private final String TAG = getClass().getSimpleName();



    private boolean isValidEmailAddress()
    {
        boolean flag = true;
        
        if(TextUtils.isEmpty(et_email.getText().toString()) && TextUtils.isEmpty(et_email.getText().toString()))
        {
            flag = false;
            tv_error_email.setVisibility(View.VISIBLE);
            tv_error_email.setText(getString(R.string.str_email_is_field));
            et_email.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
        }

        else{
            tv_error_email.setVisibility(View.GONE);
            et_email.setBackground(getResources().getDrawable(R.drawable.background_edittext));
            if(TextUtils.isEmpty(et_email.getText().toString()))
            {
                flag = false;
                tv_error_email.setVisibility(View.VISIBLE);
                tv_error_email.setText(getString(R.string.str_email_is_field));
                et_email.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
            }else
            {
                tv_error_email.setVisibility(View.GONE);
                et_email.setBackground(getResources().getDrawable(R.drawable.background_edittext));
                if(!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches())
                {
                    flag = false;
                    tv_error_email.setVisibility(View.VISIBLE);
                    tv_error_email.setText(getString(R.string.str_email_is_invalid));
                    et_email.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
                }else
                {
                    tv_error_email.setVisibility(View.GONE);
                    et_email.setBackground(getResources().getDrawable(R.drawable.background_edittext));
                }
            }
        }
        
        return flag;
    }

    private void requestPassword(String emailAddress)
    {
        // When no connection is available, no request is made and the dialog is never created.
        if(ConnectionUtils.isInternetConnectionAvailable(this, true)){
            SERVICE_URL_FORGET_PASS = URLManager.getInstance(this).getServiceUrlForgetPass();

            Map<String, String> params = new HashMap<>();
            params.put("email", emailAddress);

            final com.afollestad.materialdialogs.MaterialDialog pDialog = DialogUtils.createProgressDialog(this,
                    null,
                    getString(R.string.dialog_please_wait),
                    false,
                    true);

            // Cancels any queued request under this tag, so repeated taps leave only the newest
            // reset request in the queue.
            RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_FORGET_PASS);

            // The request is a POST with the email as its only parameter and a 30-second timeout.
            NetworkCallsHandler.getInstance(this).getServiceUrlForgetPass(Request.Method.POST, SERVICE_URL_FORGET_PASS, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {

                @Override
                public void onError(Exception e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                    CommonUtilities.showToastWithLayout(ActivityForgotPassword.this, "Request failed, please try again", R.drawable.ic_error_icon, true);
                }

                @Override
                public void onSuccess(String response) {

                    CommonUtilities.log_i(TAG, "requestPassword(): " + response);

                    try {
                        // Responses without a "{" are not parsed. In that case neither the reset
                        // dialog nor the error toast is shown, and the progress dialog is still
                        // dismissed.
                        if (response.contains("{")) {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only the exact string "1" counts as success; any other status value
                            // is treated as an unknown email.
                            if (status.equals("1")) {

                                Dialog dialog = new ResetPasswordDialog(ActivityForgotPassword.this);
                                // A transparent window background lets the dialog's own layout
                                // shape show instead of the default window frame.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            } else {

                                CommonUtilities.showToastWithLayout(ActivityForgotPassword.this, "Invalid Email", R.drawable.ic_error_icon, true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success, after a non-success status and after a JSON error, so
                    // the progress dialog is dismissed in each case.
                    pDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password);

        tv_pass_label = (TextView) findViewById(R.id.tv_pass_label);
        tv_oass_desc = (TextView) findViewById(R.id.tv_oass_desc);
        tv_email_label = (TextView) findViewById(R.id.tv_email_label);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_error_email = (TextView) findViewById(R.id.tv_error_email);
        et_email = (EditText) findViewById(R.id.et_email);
        btn_login_new = (Button) findViewById(R.id.btn_login_new);

        parentLayout = findViewById(R.id.sign_in_relative_layout);

        btn_login_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(isValidEmailAddress())
                {
                    // An analytics event is sent only for input that passed validation, just
                    // before the request.
                    MyApplication.sendActionEvent("Button_Reset_Password", "Button_Forgot_Pass_Back");

                    requestPassword(et_email.getText().toString());
                }
            }
        });

        /**
         * Click on the back image closes this screen.
         */
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An analytics event is recorded before this screen finishes.
                MyApplication.sendActionEvent("Button_Forgot_Pass_Back", "Button_Forgot_Pass_Back");
                finish();
            }
        });
    }

}
