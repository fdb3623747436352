/*
 * Runs the sign-in screen: email and password, Google Sign-In and Facebook Login all end in
 * performLoginTask, which posts a form to the login service and, when the reply has status "1",
 * stores the session, profile and leaderboard values, updates local tables, opens ActivityMain and
 * sends a Mixpanel "Sign In" event. onCreate builds the views, builds the Google clients, signs
 * out any cached Google account and registers the Facebook callback, in that order. External
 * sign-in results come back through onActivityResult: request code 2 is Google, every result is
 * also passed to the Facebook CallbackManager, and code 10 is the forgot-password screen. A
 * progress dialog held in a field is created for each login attempt and dismissed by the network
 * callbacks. Remember-me state is kept in Prefs under the keys "rememberme", "lastlogin" and
 * "lastpass".
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.interfaces.ClassILogin;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.DeviceInfoUpdateManager;
import lordario.managers.MyActivityManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Profile;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.KeyHashUtils;
import lordario.utils.StringUtils;

/**
 * The activity is its own click and focus listener, so onClick and onFocusChange dispatch on view
 * ids. As the connection-failure listener of the auto-managed GoogleApiClient, it only logs
 * failures.
 */
public class ActivitySignIn extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, View.OnFocusChangeListener {

    /**
     * Created in initFacebookSignIn. onActivityResult must forward every result to it, or the
     * registered Facebook callback never runs.
     */
    private CallbackManager callbackManager;

    public Button btnLogin;
    public TextView btnForgotPassword;

    private Context context;
    public TextView btnSignUp;

    /**
     * Holds the runtime simple class name. It is used as the log tag and as the screen name sent
     * in onResume.
     */
    private final String TAG = getClass().getSimpleName();


    /**
     * Auto-managed through enableAutoManage. After each login reply it is checked with isConnected
     * before the default account is cleared, so the next Google sign-in shows the account chooser
     * again.
     */
    private GoogleApiClient mGoogleApiClient;

    private View parentLayout;

    // Google Sign-in
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * performLoginTask and onDestroy pass this tag to cancelAll, dropping any login request still
     * queued under it.
     */
    private static final String SERVICE_REQ_TAG_LOGIN = "request_server_login";
    private static final String SERVICE_REQ_TAG_FORGET_PASS = "request_forget_pass";
    /**
     * Static, and filled from URLManager on each login attempt. If that lookup throws, the
     * previous value is used, which is null on the first attempt.
     */
    private static String SERVICE_URL_LOGIN;
    private static String SERVICE_URL_FORGET_PASS;
    private boolean isCaptchaRequested = false;


    /**
     * Replaced on every performLoginTask call. The network callbacks dismiss whichever dialog the
     * field holds when they run.
     */
    private MaterialDialog mProgressDialog;


    /**
     * The two images act as one checkbox: checkbox1 is the unchecked look and checkbox2 the
     * checked look. The click listeners keep one visible and the other gone, and the login button
     * reads checkbox2's visibility as the remember-me state.
     */
    private ImageView checkbox1;
    private ImageView checkbox2;

    private EditText etEmail, etPassword;
    public TextView tv_error_email, tv_error_pass;
    private TextView tv_signin, tv_email_label, tv_pass_label;
    public ImageView iv_back;
    private ImageView iv_cross;

    public MixpanelAPI mMixpanel;
    /**
     * Key in this activity's private preferences file under which the last Mixpanel distinct id is
     * kept.
     */
    public static final String MIXPANEL_DISTINCT_ID_NAME = "Mixpanel Example $distinctid";

    /**
     * Attached to the password field. IME_ACTION_DONE behaves like tapping the login button and
     * returns true to mark the action handled. Any other action returns false, so the system
     * handles it as usual.
     */
    private boolean handleEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        onClick(btnLogin);
        return true;
    }

    /**
     * Always returns the user email currently in AppPreferences. The stored id is rewritten only
     * when it is missing or different; for example, stored "a@x" with user email "b@x" writes and
     * returns "b@x". commit() writes synchronously before the method returns.
     */
    private String getTrackingDistinctId() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String distinctId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        String userEmail = AppPreferences.getInstance(this).getUserEmail();
        if (distinctId == null || !distinctId.equals(userEmail)) {
            distinctId = userEmail;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            editor.commit();
        }
        return distinctId;
    }

    /**
     * setContentView must come before initViews, because the views are looked up from the layout.
     * initGoogleSignIn must come before signOut, because signOut uses both Google client fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN", false);

        setContentView(R.layout.activity_sign_in);
        // Registered here and removed in onDestroy.
        MyActivityManager.getInstance().addActivity(this);

        initViews();

        initGoogleSignIn();
        // Clears any cached Google account when the screen opens, so the sign-in intent asks the
        // user to pick an account. The branch of signOut that needs a connected GoogleApiClient
        // only acts if the client is already connected.
        signOut();

        initFacebookSignIn();


    }





    /**
     * getResult throws when the task failed, including when the sign-in was cancelled; the generic
     * catch turns that into a log line and a toast. A null account returns without a message. A
     * missing photo becomes "". The array order email, name, image URL matches the indices read by
     * the default branch of performLoginTask.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult();

            if (account == null) {
                return;
            }

            String email = account.getEmail();
            String name = account.getDisplayName();
            String imageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";

            performLoginTask("google", new String[]{email, name, imageUrl});
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, e.toString());
            CommonUtilities.toastShort(this, getString(R.string.unable_to_receive_account_info));
        }
    }

    /**
     * Registers one Facebook login callback for this activity. On success it makes a Graph "me"
     * request for id, name and email, then calls performLoginTask with email, name, image URL, id
     * and access token, the order the "facebook" case reads at indices 0 to 4.
     */
    private void initFacebookSignIn() {
        //Print KEY HASH
        KeyHashUtils.printKeyHash(this);

        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object != null) {
                                String id = object.getString("id");
                                String fb_access_token = loginResult.getAccessToken().getToken();
                                String name = object.getString("name");
                                // Email is absent when the user did not grant it, so it is sent as
                                // an empty string instead of making getString throw.
                                String email = object.has("email") ? object.getString("email") : "";
                                String image_url = "http://graph.facebook.com/" + id + "/picture?type=large";
                                performLoginTask("facebook", new String[]{email, name, image_url, id, fb_access_token});
                            } else {
                                CommonUtilities.log_e(TAG, "initFacebookSignIn(): object is null");
                            }

                        } catch (JSONException e) {
                            // A missing "id" or "name" ends here with only a stack trace; the user
                            // sees no message.
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                CommonUtilities.log_e(TAG, e.toString());
                CommonUtilities.toastShort(getApplicationContext(), "We are unable to sign in you via facebook");
            }
        });

    }

    /**
     * Both clients are built from the same options, which request the email. GoogleSignInClient
     * supplies the sign-in intent and a sign-out. GoogleApiClient serves the Auth sign-out and the
     * clearDefaultAccountAndReconnect calls after each login reply.
     */
    private void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

    }

    /**
     * Looks up the views, wires every listener and restores remember-me values. The null checks on
     * buttons let the layout omit them; the fields and checkboxes are used without checks, so they
     * must exist.
     */
    private void initViews() {


        checkbox1 = (ImageView) findViewById(R.id.checkbox1);
        checkbox2 = (ImageView) findViewById(R.id.checkbox2);
        tv_signin = (TextView) findViewById(R.id.tv_signin);
        tv_email_label = (TextView) findViewById(R.id.tv_email_label);
        tv_pass_label = (TextView) findViewById(R.id.tv_pass_label);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_cross = (ImageView) findViewById(R.id.iv_cross);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnForgotPassword = (TextView) findViewById(R.id.btn_forget_pass);
        btnLogin = (Button) findViewById(R.id.btn_login_new);
        etPassword.setOnEditorActionListener((textView, i, keyEvent) -> handleEditorAction(textView, i, keyEvent));

        ImageView btnFb = (ImageView) findViewById(R.id.btn_fb);

        ImageView btnGoogle = (ImageView) findViewById(R.id.btn_google);

        btnSignUp = (TextView) findViewById(R.id.btn_signup_new);

        Button btnterms = (Button) findViewById(R.id.btn_terms);

        parentLayout = findViewById(R.id.sign_in_relative_layout);

        tv_error_email = (TextView) findViewById(R.id.tv_error_email);
        tv_error_pass = (TextView) findViewById(R.id.tv_error_pass);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.str_sign_in));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (btnLogin != null) {
            btnLogin.setOnClickListener(this);
        }

        if (btnForgotPassword != null) {
            btnForgotPassword.setOnClickListener(this);
        }

        if (btnFb != null) {
            btnFb.setOnClickListener(this);
        }
        if (btnGoogle != null) {
            btnGoogle.setOnClickListener(this);
        }
        if (btnSignUp != null) {
            btnSignUp.setOnClickListener(this);
        }

        if (btnterms != null) {
            btnterms.setOnClickListener(this);
        }

        // Validation runs when a field loses focus; the password field gets the same listener
        // further down.
        etEmail.setOnFocusChangeListener(this);


        // Any edit of the email clears its error text and error background. afterTextChanged shows
        // the clear icon only while the field is not empty.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_error_email.setVisibility(View.GONE);
                etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext));
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    iv_cross.setVisibility(View.VISIBLE);

                } else {
                    iv_cross.setVisibility(View.GONE);
                }

            }
        });


        // Any edit of the password clears its error state; this watcher does nothing else.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_error_pass.setVisibility(View.GONE);
                etPassword.setBackground(getResources().getDrawable(R.drawable.background_edittext));
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        etPassword.setOnFocusChangeListener(this);


        // The back icon chooses its target from the launch intent: an "onboard" extra goes to
        // onboarding, otherwise a "signup" extra goes to sign-up, otherwise the screen just
        // closes. Only whether the extra exists matters, and "onboard" wins when both are present.
        // onBackPressed uses the same order.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getIntent();
                if (i.getStringExtra(("onboard")) != null) {
                    startActivity(new Intent(ActivitySignIn.this, ActivityOnboarding.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                } else if (i.getStringExtra("signup") != null) {

                    startActivity(new Intent(ActivitySignIn.this, ActivitySignUp.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                }


            }
        });


        // Clearing the text fires the email watcher, which hides this icon and the email error.
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                etEmail.setText("");

            }
        });

        // setText here fires the text watchers, so restored values also clear error styling and
        // show the clear icon.
        if (Prefs.getBoolean("rememberme", false)) { // if remember me was checked user should have his email pass autofilled
            checkbox1.setVisibility(View.GONE);
            checkbox2.setVisibility(View.VISIBLE);
            etEmail.setText(Prefs.getString("lastlogin", ""));
            etPassword.setText(Prefs.getString("lastpass", ""));

        }


        // Checking stores the field values as they are at this tap. The login button stores them
        // again on submit, so later edits are saved too.
        checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkbox1.setVisibility(View.GONE);
                checkbox2.setVisibility(View.VISIBLE);

                Prefs.putBoolean("rememberme", true);
                Prefs.putString("lastlogin", etEmail.getText().toString());
                Prefs.putString("lastpass", etPassword.getText().toString());


            }
        });

        // Unchecking clears the saved email and password, not only the flag.
        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkbox1.setVisibility(View.VISIBLE);
                checkbox2.setVisibility(View.GONE);

                Prefs.putBoolean("rememberme", false);
                Prefs.putString("lastlogin", "");
                Prefs.putString("lastpass", "");

            }
        });


    }


    /**
     * Works in three stages. When both fields are empty, both errors are shown; otherwise the
     * email error is cleared. An empty email then sets the email error. Only if still valid is the
     * email matched against Patterns.EMAIL_ADDRESS. For example, "abc" with any password fails the
     * pattern stage. Because onClick joins this and isValidPassword with &&, the first stage is
     * the only place the password error appears when the email fails.
     */
    private boolean isValidEmailAddress() {
        boolean valid = true;

        if (TextUtils.isEmpty(etEmail.getText().toString()) && (TextUtils.isEmpty(etPassword.getText().toString()))) {
            tv_error_email.setVisibility(View.VISIBLE);
            tv_error_email.setText(getString(R.string.str_email_is_field));
            etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));

            tv_error_pass.setVisibility(View.VISIBLE);
            tv_error_pass.setText(getString(R.string.str_password_is_empty));
            etPassword.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));

            valid = false;
        } else {
            tv_error_email.setVisibility(View.GONE);
            etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext));

        }

        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            tv_error_email.setVisibility(View.VISIBLE);
            tv_error_email.setText(getString(R.string.str_email_is_field));
            etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
            valid = false;
        } else {
            tv_error_email.setVisibility(View.GONE);
            etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext));
        }


        if (valid) {

            if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
                tv_error_email.setVisibility(View.VISIBLE);
                tv_error_email.setText(getString(R.string.str_email_is_invalid));
                etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
                valid = false;
            } else {
                tv_error_email.setVisibility(View.GONE);
                etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext));
            }


        }

        return valid;
    }


    /**
     * Checks only that the password is not empty; there is no length or content rule.
     */
    private boolean isValidPassword() {
        boolean valid = true;

        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            tv_error_pass.setVisibility(View.VISIBLE);
            tv_error_pass.setText(getString(R.string.str_password_is_empty));
            etPassword.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
            valid = false;
        } else {
            tv_error_pass.setVisibility(View.GONE);
            etPassword.setBackground(getResources().getDrawable(R.drawable.background_edittext));
        }
        return valid;
    }



    /**
     * Does nothing when there is no connection. Otherwise it reloads the URL, opens a progress
     * dialog, cancels pending login requests, builds a form from the positional array according to
     * `via`, and posts it. The callbacks handle the rest.
     */
    private void performLoginTask(String via, String[] arr) {

        if (ConnectionUtils.isInternetConnectionAvailable(ActivitySignIn.this, true)) {

            try {
                // The URL is looked up on every attempt. If the lookup throws, the static field
                // keeps its earlier value.
                SERVICE_URL_LOGIN = URLManager.getInstance(ActivitySignIn.this).getServiceUrlLoginLive();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = DialogUtils.createProgressDialog(
                    ActivitySignIn.this, null, getString(R.string.dialog_please_wait),
                    false,  true);

            // Cancelling first keeps an earlier login request from finishing after the new one
            // starts.
            RequestManager.getInstance(ActivitySignIn.this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_LOGIN);

            Map<String, String> params = new HashMap<>();
            CommonUtilities.log_v(TAG, "FaceBook Data : " + via);
            try {
                // "facebook" reads arr[0] to arr[4], with the image at 2 and the Facebook id at 3.
                // "app" reads email and password. Anything else, such as "google", reads email,
                // name and image. For example, a Google login sends via=google, email, name,
                // profile_image_url, gender "" and device_type "a". A shorter array throws inside
                // this try, and the request is still sent with the keys added before the throw.
                switch (via) {
                    case "facebook": {
                        params.put("via", via);
                        params.put("email", arr[0]);
                        params.put("name", arr[1]);
                        params.put("fb_id", arr[3]);
                        params.put("fb_access_token", arr[4]);
                        params.put("profile_image_url", arr[2]);
                        params.put("gender", "");
                        params.put("device_type", "a");
                        break;
                    }
                    case "app": {
                        params.put("via", via);
                        params.put("email", arr[0]);
                        params.put("password", arr[1]);
                        break;
                    }
                    default: {
                        params.put("via", via);
                        params.put("email", arr[0]);
                        params.put("name", arr[1]);
                        params.put("profile_image_url", arr[2]);
                        params.put("gender", "");
                        params.put("device_type", "a");
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            NetworkCallsHandler.getInstance(this).getServiceUrlLoginLive(Request.Method.POST, SERVICE_URL_LOGIN, params,30000,new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onError(Exception error) {

                    if (mGoogleApiClient.isConnected()) mGoogleApiClient.clearDefaultAccountAndReconnect();
                    error.printStackTrace();
                    mProgressDialog.dismiss();

                }

                @Override
                public void onSuccess(String response)
                {

                    CommonUtilities.log_i(TAG, "performLoginTask(): " + response);
                    try {
                        // Only a body containing '{' is parsed as JSON; any other body is only
                        // logged.
                        if (response.contains("{")) {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            // Status "1" means success. Any other status shows the invalid email
                            // or password toast.
                            if (status.equals("1")) {
                                JSONObject userData = jObj.getJSONObject("data");
                                String user_id = userData.getString("user_id");
                                String user_name = userData.getString("name");
                                String user_email = userData.getString("email");
                                String user_phone = userData.getString("phone");
                                String user_via = userData.getString("via");
                                String access_token = userData.getString("access_token");
                                String isEmailVerified = userData.getString("is_verified");
                                MyApplication.getInstance().getDatabaseHandler().updateIsEmailVerified(isEmailVerified);

                                // is_verified "0" shows the email-verification header in
                                // ActivityMain's drawer and "1" hides it. Either happens only if
                                // that view exists, and any other value leaves it unchanged.
                                if(isEmailVerified.equals("0")){
                                    if(ActivityMain.getLlDrawerHeaderEmailVerif() != null)
                                    {
                                        ActivityMain.getLlDrawerHeaderEmailVerif().setVisibility(View.VISIBLE);
                                    }

                                }else if(isEmailVerified.equals("1")) {
                                    if(ActivityMain.getLlDrawerHeaderEmailVerif() != null)
                                    {
                                        ActivityMain.getLlDrawerHeaderEmailVerif().setVisibility(View.GONE);
                                    }

                                }


                                // The session is saved before the steps below that are keyed by
                                // the user id.
                                AppPreferences.getInstance(ActivitySignIn.this).saveLoginSession(user_id, user_name, user_email, user_phone, true, user_via, access_token);

                                // Local recent searches and destinations are reassigned to the
                                // user who just signed in.
                                MyApplication.getInstance().getDatabaseHandler().updateUserIdRecentSearchSync(user_id);


                                MyApplication.getInstance().getDatabaseHandler().updateRecentSearchPhrases(user_id);
                                MyApplication.getInstance().getDatabaseHandler().updateRecentDestination(user_id);

                                Profile profile = new Profile();
                                profile.setUserId(user_id);
                                profile.setName(user_name);
                                profile.setEmail(user_email);
                                profile.setPhone(user_phone);
                                profile.setAddress(userData.getString("address"));
                                profile.setAddressX(userData.getString("x"));
                                profile.setAddressY(userData.getString("y"));
                                profile.setImageSrc(userData.getString("profile_image_url"));
                                profile.setDob(userData.getString("dob"));
                                profile.setGender(userData.getString("gender"));
                                profile.setProfession(userData.getString("profession"));
                                // The counts come as strings and are parsed to int.
                                profile.setReviewsCount(Integer.parseInt(userData.getString("reviews_count")));
                                profile.setCheckinsCount(Integer.parseInt(userData.getString("checkins_count")));
                                profile.setContributionsCount(Integer.parseInt(userData.getString("contributions_count")));
                                profile.setIsEmailVerified(isEmailVerified);

                                // city_id is stored only when StringUtils accepts it; otherwise -1
                                // is stored.
                                if (StringUtils.isValidString(userData.getString("city_id"))) {
                                    profile.setCityID(userData.getString("city_id"));
                                } else {
                                    profile.setCityID(-1);
                                }




                                // The leaderboard values are stored as strings in the order min
                                // limit, max limit, points, level name, level.
                                JSONObject leaderboardObj = userData.getJSONObject("leaderboard");
                                AppPreferences.getInstance(ActivitySignIn.this)
                                        .setLeatherBoardPref(leaderboardObj.getString("min_limit"),
                                                leaderboardObj.getString("max_limit"),
                                                leaderboardObj.getString("points"),
                                                leaderboardObj.getString("level_name"),
                                                leaderboardObj.getString("level")
                                        );


                                // Saves or refreshes the profile row, stamped with the current
                                // time.
                                MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());

                                DeviceInfoUpdateManager.getInstance(ActivitySignIn.this).updateDeviceUserStatus();

                                // Reports the login with the user id.
                                ClassILogin.getInstance().onLogin(user_id,true);

                                CommonUtilities.showToastWithLayout(ActivitySignIn.this, getString(R.string.str_login_successful_alert), R.drawable.success_icon, false);


                                mProgressDialog.dismiss();

                                // Clearing the default Google account makes the next Google
                                // sign-in show the account chooser.
                                if (mGoogleApiClient.isConnected()) mGoogleApiClient.clearDefaultAccountAndReconnect();

                                ActivityMain.showBottomBar();

                                // intro screens are marked as shown so they are skipped
                                AppPreferences.getInstance(ActivitySignIn.this).setAppIntroShown(true);
                                AppPreferences.getInstance(ActivitySignIn.this).setNewFeatureAppIntroShown(true);
                                //CNG Pack
                                AppPreferences.getInstance(ActivitySignIn.this).setCNGPakIntroShown(true);
                                // ActivityMain starts and this screen finishes before the
                                // analytics calls below. Those calls still run, because finish()
                                // only schedules the destruction.
                                Intent i = new Intent(ActivitySignIn.this, ActivityMain.class);
                                startActivity(i);

                                finish();

                                // The distinct id is the email just saved in the session, so
                                // Mixpanel events and people records are keyed by email.
                                String token = getTrackingDistinctId();

                            
                                mMixpanel.identify(token);
                                mMixpanel.getPeople().identify(token);
                                mMixpanel.getPeople().set("$name", AppPreferences.getInstance(context).getUsername());
                                mMixpanel.getPeople().set("$email", AppPreferences.getInstance(context).getUserEmail());

                                JSONObject props = new JSONObject();
                                try {
                                    // The event property depends on the `via` the server returns.
                                    // Any value other than app, facebook or google sends the event
                                    // with empty properties.
                                    if (user_via.equalsIgnoreCase("app")) {
                                        props.put("SignUp_Button_Signin", true);
                                    } else if (user_via.equalsIgnoreCase("facebook")) {
                                        props.put("SignUp_Button_Socialfacebook", true);
                                    } else if (user_via.equalsIgnoreCase("google")) {
                                        props.put("SignUp_Button_SocialGoogle", true);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mMixpanel.track("Sign In", props);



                            } else {

                                // A rejected login clears the Google default account, shows the
                                // invalid-credentials toast and dismisses the dialog.
                                if (mGoogleApiClient.isConnected()) mGoogleApiClient.clearDefaultAccountAndReconnect();

                                CommonUtilities.showToastWithLayout(ActivitySignIn.this, getString(R.string.str_invalid_email_password), R.drawable.ic_error_icon, true);

                                mProgressDialog.dismiss();

                            }

                        }

                    } catch (JSONException e) {
                        // Any missing key, even one read after the session and database updates
                        // above, lands here. Steps already done are kept, and the user sees the
                        // account-info error.
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                        CommonUtilities.toastShort(ActivitySignIn.this, getString(R.string.unable_to_receive_account_info));

                    }

                }
            });

        }
    }


    /**
     * Request code 2 is the value onActivityResult checks for Google results.
     */
    private void signInViaGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 2);
    }


    /**
     * Always signs out through GoogleSignInClient. The Auth sign-out and reconnect run only when
     * the GoogleApiClient is connected.
     */
    private void signOut() {
        mGoogleSignInClient.signOut();
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Keeps only uiMode from the requested override and takes every other setting from the base
     * context's current configuration. The screen therefore follows the requested day or night
     * mode and keeps the configuration of the wrapped base context.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * For code 2, a result other than RESULT_OK, such as the user backing out of the chooser,
     * shows the account-info error. Every result is passed to the Facebook CallbackManager, which
     * only acts on its own requests. A RESULT_OK from the forgot-password screen (code 10) closes
     * this screen as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == 2) {
            CommonUtilities.toastShort(this, getString(R.string.unable_to_receive_account_info));
        }

        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * super.onBackPressed() already finishes this activity by default. The code then starts the
     * target screen, choosing it from the extras with the same precedence as the back icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i = getIntent();
        if (i.getStringExtra(("onboard")) != null) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

            startActivity(new Intent(ActivitySignIn.this, ActivityOnboarding.class));
            finish();

        } else if (i.getStringExtra("signup") != null) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

            startActivity(new Intent(ActivitySignIn.this, ActivitySignUp.class));
            finish();
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();

        }

    }

    /**
     * Dispatches on the id of the view tapped.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_forget_pass: {
                Intent intent = new Intent(ActivitySignIn.this, ActivityForgotPassword.class);
                startActivityForResult(intent, 10);
                break;
            }

            case R.id.btn_terms: {

                Intent intent = new Intent(ActivitySignIn.this, ActivityTerms.class);
                startActivity(intent);
                break;
            }

            case R.id.btn_login_new:
                // When remember-me is checked, the current values are saved before validation, so
                // they are stored even if validation fails.
                if (checkbox2.getVisibility() == View.VISIBLE) {

                    Prefs.putBoolean("rememberme", true);
                    Prefs.putString("lastlogin", etEmail.getText().toString());
                    Prefs.putString("lastpass", etPassword.getText().toString());

                }

                MyApplication.sendActionEvent("App User LogIn", "Submit Button Click");
                // The email is lowercased before it is sent; the password is sent exactly as
                // typed.
                if (isValidEmailAddress() && isValidPassword()) {
                    performLoginTask("app", new String[]{etEmail.getText().toString().toLowerCase(), etPassword.getText().toString()});
                }

                break;

            case R.id.btn_fb:
                MyApplication.sendActionEvent("App User LogIn", "Submit Button Click");

                if (ConnectionUtils.isInternetConnectionAvailable(ActivitySignIn.this, true)) {
                    // The result comes back through onActivityResult to the CallbackManager and
                    // then to the callback registered in initFacebookSignIn.
                    LoginManager.getInstance().logInWithReadPermissions(ActivitySignIn.this, Arrays.asList("email", "public_profile", "user_friends"));
                }

                break;

            case R.id.btn_google:
                MyApplication.sendActionEvent("Google User LogIn", "Submit Button Click");

                if (ConnectionUtils.isInternetConnectionAvailable(ActivitySignIn.this, true)) {
                    signInViaGoogle();
                }

                // The "Sign In" event is tracked on every tap, even with no connection. A
                // successful login tracks it again with the same property.
                JSONObject props = new JSONObject();
                try {

                    props.put("SignUp_Button_SocialGoogle", true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMixpanel.track("Sign In", props);


                break;

            case R.id.btn_signup_new: {
                Intent intent = new Intent(ActivitySignIn.this, ActivitySignUp.class);
                startActivity(intent);
                finish();
                // Slides left, the opposite of the back navigation slide.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Connection failures are only logged; no message is shown to the user.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        CommonUtilities.log_e(TAG, "onConnectionFailed() ERROR: " + connectionResult.getErrorMessage());
    }

    /**
     * Cancels pending login requests and dismisses an open dialog, since a dialog still showing
     * when the activity is destroyed leaks its window. Then the activity is removed from
     * MyActivityManager.
     */
    @Override
    public void onDestroy() {
        RequestManager.getInstance(ActivitySignIn.this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_LOGIN);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
    }



    /**
     * Runs validation only when a field loses focus and ignores the result; only the error views
     * change. Leaving the email field with both fields empty also flags the password.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            switch (v.getId()) {

                case R.id.et_email:
                    isValidEmailAddress();
                    break;
                case R.id.et_password:
                    isValidPassword();
                    break;
                default:
            }

        }

    }



    /**
     * The up arrow finishes the screen and shows ActivityMain's bottom bar. The item is still
     * passed to super, and super's result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                ActivityMain.showBottomBar();
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume toggle the app-running flag, so it is true only while this screen
        // is in the foreground.
        AppPreferences.getInstance(ActivitySignIn.this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported under the simple class name held in TAG.
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
        AppPreferences.getInstance(ActivitySignIn.this).setIsAppRunning(true);
    }



}
