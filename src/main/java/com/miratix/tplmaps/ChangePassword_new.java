/*
 * Lets a signed-in user choose a new password: two fields are checked as they are typed and again
 * on submit, and a POST carrying both values plus the stored user email goes to the
 * change-password service URL. onCreate must run initViews before any listener fires, since every
 * validator and error helper reads the view fields it fills. The new-password watcher toggles four
 * pairs of layouts from the same four checks (length, upper case, lower case, symbol) that the
 * validators require. A reply whose status is "1" closes the screen, and any other status shows
 * the server's error text.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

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
import lordario.utils.DialogUtils;

public class ChangePassword_new extends AppCompatActivity implements View.OnFocusChangeListener {
    private ImageView iv_back;
    /**
     * Static, so these are shared by every instance of this activity; onDestroy clears them only
     * while they still point at this instance's views.
     */
    public static TextView tv_error_new_pass,tv_error_confirm_new_pass;
    private EditText etNewPass;
    private EditText etConfirmNewPass;
    private TextInputLayout tilNewPass;
    private TextInputLayout tilConfirmNewPass;
    /**
     * Filled from URLManager on each submit rather than at class load, because building it needs a
     * Context.
     */
    private static String SERVICE_URL_CHANGE_PASS;
    private static final String SERVICE_REQ_TAG_CHANGE_PASS = "request_change_pass";
    private Button btnSubmit;
    private LinearLayout ll_appbar;
    /**
     * Each unsuffixed layout and its underscored partner are shown alternately by the new-password
     * watcher, never both at once.
     */
    public LinearLayout l1_, l1, l2_, l2, l3_, l3, l4_, l4;
    public static TextView tvSubmit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_new);
        initViews();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both validators run into separate variables before the && so both fields get
                // their error text in one tap; a single short-circuited expression would skip the
                // confirm check whenever the first one failed.
                Boolean isValidPass = isValidNewPassword();
                Boolean isValidConfPass = isValidConfirmPassword();
                if (isValidPass && isValidConfPass) {
                    // Each field passing on its own does not prove they match; for example,
                    // "Abcdefg!" and "Abcdefg?" both pass the validators yet differ here.
                    if (etNewPass.getText().toString().equals(etConfirmNewPass.getText().toString())) {
                        // The current password is sent as an empty string, and the email comes
                        // from AppPreferences.
                        submitChangePassRequest("", etNewPass.getText().toString(),
                                etConfirmNewPass.getText().toString(),
                                AppPreferences.getInstance(ChangePassword_new.this).getUserEmail(), ChangePassword_new.this);
                    } else {
                        CommonUtilities.toastShort(ChangePassword_new.this, "New Password and Confirm password do not match");
                    }
                }
            }
        });
        etNewPass.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-evaluates all four checks on every keystroke. For example, "abcdefgH" meets
                // length, upper and lower case, so the first three pairs flip to their underscored
                // layout while the fourth stays unsuffixed for lack of a symbol.
                if (etNewPass.getText().toString().length() > 0) {
                    // Clears any earlier submit error as soon as the field holds text.
                    removeErrorNewPass();
                    if (hasLength(etNewPass.getText().toString())) {
                        l1.setVisibility(View.GONE);
                        l1_.setVisibility(View.VISIBLE);
                    } else {
                        l1_.setVisibility(View.GONE);
                        l1.setVisibility(View.VISIBLE);
                    }
                    if (hasUpperCase(etNewPass.getText().toString())) {
                        l2.setVisibility(View.GONE);
                        l2_.setVisibility(View.VISIBLE);
                    } else {
                        l2_.setVisibility(View.GONE);
                        l2.setVisibility(View.VISIBLE);
                    }
                    if (hasLowerCase(etNewPass.getText().toString())) {
                        l3.setVisibility(View.GONE);
                        l3_.setVisibility(View.VISIBLE);
                    } else {
                        l3_.setVisibility(View.GONE);
                        l3.setVisibility(View.VISIBLE);
                    }
                    if (hasSymbol(etNewPass.getText().toString())) {
                        l4.setVisibility(View.GONE);
                        l4_.setVisibility(View.VISIBLE);
                    } else {
                        l4_.setVisibility(View.GONE);
                        l4.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Empty text resets every pair back to its unsuffixed layout.
                    l1_.setVisibility(View.GONE);
                    l2_.setVisibility(View.GONE);
                    l3_.setVisibility(View.GONE);
                    l4_.setVisibility(View.GONE);
                    l1.setVisibility(View.VISIBLE);
                    l2.setVisibility(View.VISIBLE);
                    l3.setVisibility(View.VISIBLE);
                    l4.setVisibility(View.VISIBLE);

                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        etConfirmNewPass.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit hides the confirm error, even if the new value is still invalid.
                removeConfirmErrorNewPass();
            }

            public void afterTextChanged(Editable editable) {
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Comparing against the views found by id means a static reference already replaced by a
        // newer instance is left alone.
        if (tv_error_new_pass == findViewById(R.id.tv_error_new_pass)) {
            tv_error_new_pass = null;
        }
        if (tv_error_confirm_new_pass == findViewById(R.id.tv_error_confirm_pass)) {
            tv_error_confirm_new_pass = null;
        }
        super.onDestroy();
    }
    /**
     * Caches the views by id. This must run after setContentView, or findViewById returns null and
     * the listeners and error helpers fail.
     */
    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        etNewPass = (EditText) findViewById(R.id.et_new_pass);
        etConfirmNewPass = (EditText) findViewById(R.id.et_confirm_pass_new);
        tilNewPass = (TextInputLayout) findViewById(R.id.til_new_pass);
        tilConfirmNewPass = (TextInputLayout) findViewById(R.id.til_confirm_pass_new);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_appbar = (LinearLayout) findViewById(R.id.ll_appbar);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tv_error_new_pass = (TextView) findViewById(R.id.tv_error_new_pass);
        tv_error_confirm_new_pass= (TextView) findViewById(R.id.tv_error_confirm_pass);
        l1 = (LinearLayout) findViewById(R.id.l1);
        l1_ = (LinearLayout) findViewById(R.id.l1_);
        l2 = (LinearLayout) findViewById(R.id.l2);
        l2_ = (LinearLayout) findViewById(R.id.l2_);
        l3 = (LinearLayout) findViewById(R.id.l3);
        l3_ = (LinearLayout) findViewById(R.id.l3_);
        l4 = (LinearLayout) findViewById(R.id.l4);
        l4_ = (LinearLayout) findViewById(R.id.l4_);


    }

    /**
     * Checks run in order and stop at the first failure: blank after trim, under 6 characters,
     * then all four rules. A 7-character "Abcdef!" passes the 6-character check but fails
     * hasLength's 8, so it shows "Please input correct password".
     */
    private boolean isValidNewPassword() {

        // Trim only decides emptiness, so "   " counts as empty; the later length checks use the
        // untrimmed text.
        if (TextUtils.isEmpty(etNewPass.getText().toString().trim())) {
            showErrorNewPass("Password field is empty!");
            return false;
        } else {
            removeErrorNewPass();
            if (etNewPass.getText().length() < 6) {

                showErrorNewPass("Please input password of min 6 characters");
                return false;
            } else {
                removeErrorNewPass();
                if (hasLength(etNewPass.getText().toString()) && hasSymbol(etNewPass.getText().toString()) && hasUpperCase(etNewPass.getText().toString()) && hasLowerCase(etNewPass.getText().toString())) {

                    removeErrorNewPass();
                    return true;

                } else {
                    showErrorNewPass("Please input correct password");
                    return false;
                }
            }
        }
    }
    /**
     * Runs the same sequence as isValidNewPassword against the confirm field and its own error
     * view; it does not compare the value with the new password.
     */
    private boolean isValidConfirmPassword() {

        if (TextUtils.isEmpty(etConfirmNewPass.getText().toString().trim())) {
            showErrorConfirmNewPass("Confirm Password field is empty!");
            return false;
        } else {
            removeConfirmErrorNewPass();
            if (etConfirmNewPass.getText().length() < 6) {

                showErrorConfirmNewPass("Please input password of min 6 characters");
                return false;
            } else {
                removeConfirmErrorNewPass();
                if (hasLength(etConfirmNewPass.getText().toString())&&hasSymbol(etConfirmNewPass.getText().toString())&&hasUpperCase(etConfirmNewPass.getText().toString())&&hasLowerCase(etConfirmNewPass.getText().toString())) {

                    removeConfirmErrorNewPass();

                    return true;

                } else {
                    showErrorConfirmNewPass("Please input correct password");
                    return false;
                }
            }
        }
    }
    /**
     * Counts UTF-16 chars of the text; 8 or more passes.
     */
    private static boolean hasLength(CharSequence password) {
        return (String.valueOf(password).length() >= 8);

    }

    /**
     * True when lower-casing changes the text, meaning at least one character has a different
     * lower-case form. "abC1" gives true, while "abc1" and "1234" give false.
     */
    private static boolean hasUpperCase(CharSequence password) {
        String original = String.valueOf(password);
        String lowercase = String.valueOf(password).toLowerCase();
        if (original.equals(lowercase)) {
            return false;
        }
        return true;
    }

    /**
     * Mirror of hasUpperCase: "ABc" gives true, and "ABC!" gives false.
     */
    private static boolean hasLowerCase(CharSequence password) {
        String original = String.valueOf(password);
        String uppercase = String.valueOf(password).toUpperCase();
        if (original.equals(uppercase)) {
            return false;
        }
        return true;
    }

    /**
     * Any character outside ASCII letters, digits and space counts, so "abc 12" gives false,
     * "abc!" gives true, and a non-ASCII letter such as "é" also gives true. Empty text matches
     * the pattern and gives false.
     */
    private static boolean hasSymbol(CharSequence password) {
        return !String.valueOf(password).matches("[A-Za-z0-9 ]*");
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Validates a field only when focus leaves it, choosing the validator by view id; any
        // other id does nothing.
        if (!hasFocus) {
            switch (view.getId()) {
                case R.id.et_current_pass:
                    isValidNewPassword();
                    break;

                case R.id.et_repeat_pass:
                    isValidConfirmPassword();
                    break;
            }
        }
    }

    private void submitChangePassRequest(String currentPassword, String newPassword,
                                         String retypePassword, String email, final Context context) {
        // Check Connectivity
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            // Reached only when the connectivity check passes; otherwise nothing is sent and no
            // dialog is made.
            SERVICE_URL_CHANGE_PASS = URLManager.getInstance(context).getServiceChangePassword();
            // Four form parameters; currentPassword arrives here as the empty string passed by the
            // submit handler.
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("current_password", currentPassword);
            requestParams.put("new_password", newPassword);
            requestParams.put("retype_password", retypePassword);
            requestParams.put("email", email);

            final MaterialDialog pDialog = DialogUtils.createProgressDialog(context, null,
                    "Please wait…", false, true);

            // Drops any queued request carrying the same tag before the new call is made.
            RequestManager.getInstance(context).getRequestQueue().cancelAll(
                    SERVICE_REQ_TAG_CHANGE_PASS);
            // Service Call
            NetworkCallsHandler.getInstance(context).getServiceUrlForgetPass(Request.Method.POST,
                    SERVICE_URL_CHANGE_PASS, requestParams,
                    30000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Parse response only if its JSON Format
                                if (response.contains("{")) {
                                    // Reached only when the body contains "{"; any other body
                                    // skips to the dismiss below with no message.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");

                                    // Only "1" counts as success. finish closes this screen, and
                                    // the dismiss after the try still runs.
                                    if (status.equals("1")) {
                                        CommonUtilities.showToastWithLayout(ChangePassword_new.this, "Password successfully changed! ", R.drawable.password_icon, false);
                                        finish();
                                    } else {
                                        // any other status comes with an error message
                                        String error = jsonObject.getString("error");
                                        // A missing "error" key throws JSONException, which is
                                        // printed before control falls through to the dismiss.
                                        CommonUtilities.toastLong(context, error);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try/catch so the dialog closes on every path
                            // through onSuccess, parse failures included.
                            pDialog.dismiss();
                        }

                        @Override
                        public void onError(Exception e) {

                            // Network failures only dismiss the dialog; the user gets no message.
                            pDialog.dismiss();
                            e.printStackTrace();
                        }
                    });
        }
    }



    /**
     * Hides the error text and restores the normal field background; the validators call it before
     * each later check so a stale message never lingers.
     */
    private void removeErrorNewPass() {
        tv_error_new_pass.setVisibility(View.GONE);
        etNewPass.setBackground(getResources().getDrawable(R.drawable.background_edittext));
    }

    /**
     * Shows the message and swaps in the error background; the static TextView must already be set
     * by initViews.
     */
    private void showErrorNewPass(String error) {
        tv_error_new_pass.setVisibility(View.VISIBLE);
        tv_error_new_pass.setText(error);
        etNewPass.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));

    }

    /**
     * Same as removeErrorNewPass but for the confirm field and its own error view.
     */
    private void removeConfirmErrorNewPass() {
        tv_error_confirm_new_pass.setVisibility(View.GONE);
        etConfirmNewPass.setBackground(getResources().getDrawable(R.drawable.background_edittext));
    }

    /**
     * Same as showErrorNewPass but for the confirm field and its own error view.
     */
    private void showErrorConfirmNewPass(String error) {
        tv_error_confirm_new_pass.setVisibility(View.VISIBLE);
        tv_error_confirm_new_pass.setText(error);
        etConfirmNewPass.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));

    }
}
