/*
 * Handles the signed-in user's email against the server: fetching whether it is verified, asking
 * for a new verification mail, and changing the address through a dialog. Each network method
 * follows the same steps. It checks connectivity, loads its URL into a static field, cancels
 * queued requests under its tag and posts the stored access token. On success it parses the JSON
 * reply and branches on whether status is "1". Results reach the user through toasts, the drawer
 * header in ActivityMain, AppPreferences and the local database. showChangeEmailDialog validates
 * the typed address before changeEmail sends it.
 */
package lordario.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;

public class EmailVerificationHelper {
    private final String TAG = getClass().getSimpleName();
    /**
     * Each URL is reloaded from URLManager on every call. If that lookup throws, the exception is
     * only printed and the request uses whatever value the field already held.
     */
    private static String SERVICE_URL_EMAIL_VERIF_STATUS;
    private static String SERVICE_URL_EMAIL_RESEND;
    private static String SERVICE_URL_EMAIL_CHANGE;

    /**
     * The request queue's cancelAll affects only requests carrying the same tag, so each of the
     * three operations cancels only its own kind.
     */
    private static final String SERVICE_REQ_TAG_EMAIL_VERIF = "request_tag_email_verif";
    private static final String SERVICE_REQ_TAG_EMAIL_RESEND = "request_tag_email_resend";
    private static final String SERVICE_REQ_TAG_EMAIL_CHANGE = "request_tag_email_change";

    private final Context context;

    /**
     * One shared instance lives in a static field. The annotation silences the lint warning about
     * a static field holding a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static EmailVerificationHelper mInstance;

    /**
     * Creates the instance on the first call and ignores the argument afterwards, so every later
     * caller gets the first caller's context.
     */
    public static EmailVerificationHelper getInstance(Context applicationContext) {
        if (mInstance == null) {
            mInstance = new EmailVerificationHelper(applicationContext);
        }
        return mInstance;
    }

    public EmailVerificationHelper(Context context) {
        this.context = context;
    }

    /**
     * This method fetches the user's current email verification status.
     */
    public void fetchEmailVerificationStatus() {
        // check for internet connection
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            // Reached only when isInternetConnectionAvailable(context, true) returns true;
            // otherwise no request is made.
            try {
                SERVICE_URL_EMAIL_VERIF_STATUS = URLManager.getInstance(context).getEmailVerificationStatusUrl();
                CommonUtilities.log_i(TAG, "performEmailVerifTask() URL: " + SERVICE_URL_EMAIL_VERIF_STATUS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cancel all ongoing requests if they are not completed yet
            RequestManager.getInstance(context).getRequestQueue().cancelAll(SERVICE_REQ_TAG_EMAIL_VERIF);

            // create request parameters
            Map<String, String> params = new HashMap<>();
            // The server identifies the user only by the access token saved in AppPreferences.
            params.put("access_token", AppPreferences.getInstance(context).getUserAccessToken());

            // send the parameters to the requested server
            NetworkCallsHandler.getInstance(context).getEmailVerificationStatusUrl(Request.Method.POST, SERVICE_URL_EMAIL_VERIF_STATUS, params,
                    30000, new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            CommonUtilities.log_i(TAG, "performEmailVerifTask(): " + response);
                            try {
                                // Replies without a brace are skipped silently. Malformed JSON or
                                // a missing key lands in the JSONException catch below.
                                if (response.contains("{")) {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // get the status value
                                    String status = jsonObject.getString("status");
                                    // getString throws if is_verified is absent, so such a reply
                                    // is abandoned before the database or the header is touched.
                                    String isVerified = jsonObject.getString("is_verified");

                                    // The flag is stored before status is checked, so it is saved
                                    // even when status is not "1".
                                    MyApplication.getInstance().getDatabaseHandler().updateIsEmailVerified(isVerified);
                                    if (status.equals("1")) {
                                        // Only "0" and "1" change the drawer header, which is
                                        // reached through a static getter on ActivityMain. Any
                                        // other value leaves its visibility unchanged.
                                        if (isVerified.equals("0")) {
                                            // show email verification layer
                                            ActivityMain.getLlDrawerHeaderEmailVerif().setVisibility(View.VISIBLE);
                                        } else if (isVerified.equals("1")) {
                                            // hide email verification layer
                                            ActivityMain.getLlDrawerHeaderEmailVerif().setVisibility(View.GONE);
                                        }
                                    } else {
                                        // A failure reply must carry an error key; without it the
                                        // catch below swallows the exception and no toast appears.
                                        String errorMessage = jsonObject.getString("error");
                                        CommonUtilities.toastShort(context, errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Network errors are only printed, so the header keeps its current
                            // visibility.
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * This method is responsible for resending the email to user with new verification link.
     */
    public void resendEmail() {
        // check for internet connection
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            try {
                SERVICE_URL_EMAIL_RESEND = URLManager.getInstance(context).getEmailResendUrl();
                CommonUtilities.log_i(TAG, "performLoginTask() URL: " + SERVICE_URL_EMAIL_RESEND);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cancel all ongoing requests if they are not completed yet
            RequestManager.getInstance(context).getRequestQueue().cancelAll(SERVICE_REQ_TAG_EMAIL_RESEND);

            // create request parameters
            Map<String, String> params = new HashMap<>();
            params.put("access_token", AppPreferences.getInstance(context).getUserAccessToken());

            // send the parameters to the requested server
            NetworkCallsHandler.getInstance(context).getEmailResendUrl(Request.Method.POST, SERVICE_URL_EMAIL_RESEND, params,
                    30000, new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            CommonUtilities.log_i(TAG, "performEmailResendTask(): " + response);
                            try {
                                if (response.contains("{")) {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // get the status value
                                    String status = jsonObject.getString("status");
                                    // message is read before status is checked, so a failure reply
                                    // without a message key throws and no error toast is shown.
                                    String message = jsonObject.getString("message");

                                    if (status.equals("1")) {
                                        // Success shows the server's message in a long toast;
                                        // failure shows its error text in a short one.
                                        CommonUtilities.toastLong(context, message);
                                    } else {
                                        String errorMessage = jsonObject.getString("error");
                                        CommonUtilities.toastShort(context, errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * This method is responsible for showing the change email dialog.
     */
    public void showChangeEmailDialog() {
        // density converts dp to pixels. At density 2.0 the margins become 38, 10, 30 and 10 px
        // for left, top, right and bottom.
        final float scale = context.getResources().getDisplayMetrics().density;

        final EditText edittext = new EditText(context);
        edittext.setSingleLine();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from taking over the screen with its
        // full-screen editor in landscape, so the dialog stays visible while typing.
        edittext.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edittext.setHint(context.getString(R.string.prompt_email));

        // The EditText is wrapped in a LinearLayout so the margin LayoutParams below can apply to
        // it inside the dialog.
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (19 * scale), (int) (5 * scale), (int) (15 * scale), (int) (5 * scale));

        wrapper.addView(edittext, layoutParams);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getString(R.string.str_email_verif_change_email));
        alertDialogBuilder.setMessage(context.getString(R.string.str_email_verif_enter_email));
        alertDialogBuilder.setView(wrapper);
        alertDialogBuilder.setCancelable(true);
        // set positive button which submits the new email if it is valid
        final DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Patterns.EMAIL_ADDRESS.matcher(edittext.getText().toString().trim()).matches()) {
                    changeEmail(edittext.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    edittext.setError(context.getString(R.string.str_email_is_invalid));
                }
            }
        };
        // The builder's own handling of this button would dismiss the dialog on any click, even
        // with an invalid address.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.label_submit), submitListener);
        // set negative click listener - used to cancel the dialog without making any changes
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog changeEmailDialog = alertDialogBuilder.create();
        // getButton returns the button only after show, which is why the override comes after this
        // call.
        changeEmailDialog.show();
        // keeps the dialog open when the entered email is invalid
        changeEmailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This View listener replaces the dialog's default one, so the dialog now closes
                // only through the dismiss inside submitListener.
                submitListener.onClick(changeEmailDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Sends the new address together with the access token. Only a success reply writes it to both
     * AppPreferences and the local database, keeping the two in step.
     */
    private void changeEmail(final String changedEmail) {
        // check for internet connection
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            try {
                SERVICE_URL_EMAIL_CHANGE = URLManager.getInstance(context).getEmailChangeUrl();
                CommonUtilities.log_i(TAG, "performchangeEmailTask() URL: " + SERVICE_URL_EMAIL_CHANGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cancel all ongoing requests if they are not completed yet
            RequestManager.getInstance(context).getRequestQueue().cancelAll(SERVICE_REQ_TAG_EMAIL_CHANGE);

            // create request parameters
            Map<String, String> params = new HashMap<>();
            params.put("access_token", AppPreferences.getInstance(context).getUserAccessToken());
            params.put("email", changedEmail);

            // send the parameters to the requested server
            NetworkCallsHandler.getInstance(context).getEmailChangeUrl(Request.Method.POST, SERVICE_URL_EMAIL_CHANGE, params,
                    30000, new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            CommonUtilities.log_i(TAG, "performchangeEmailTask(): " + response);
                            try {
                                if (response.contains("{")) {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // get the status value
                                    String status = jsonObject.getString("status");

                                    if (status.equals("1")) {
                                        String message = jsonObject.getString("message");
                                        CommonUtilities.toastLong(context, message);

                                        //updating email to latest in user preferences and database
                                        AppPreferences.getInstance(context).resetUserEmail(changedEmail);
                                        DatabaseHandler.getInstance(context).updateProfileEmail(changedEmail);
                                    } else {
                                        String errorMessage = jsonObject.getString("error");
                                        CommonUtilities.toastShort(context, errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }
}
