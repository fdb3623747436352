/*
 * Runs the sign-up screen: it binds the form, checks name, email, phone and password as the user
 * types and when a field loses focus, and on submit passes the entered values through a reCAPTCHA
 * check before sending the account request. Submitting runs onClick, then showCaptcha, then
 * sendVerificationRequest, then requestToServerForSignup, and each step forwards the same four
 * values and one progress dialog, which every stopping branch dismisses. The isCaptchaRequested
 * flag is set when a captcha round starts and cleared when that round ends or fails, so a second
 * tap meanwhile only shows a wait message. On a successful reply the session, profile and
 * leaderboard values are stored locally, login listeners are told, and the OTP screen opens.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputLayout;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.URLEncoder;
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
import lordario.utils.StringUtils;
import lordario.utils.TypeFaceUtils;

/**
 * Acts as its own click, focus and Google API connection listener, so onClick and onFocusChange
 * below are shared by several views and switch on the view id.
 */
public class ActivitySignUp extends AppCompatActivity implements OnClickListener, OnFocusChangeListener,
		ConnectionCallbacks, OnConnectionFailedListener {

	public Button btnSubmit;
	
	public ImageView ic_back_arrow;
	/**
	 * Each password rule has a pair of rows: lN is shown while the rule is unmet and lN_ while it
	 * is met. The password watcher toggles them, and isValidPassword reads the lN_ visibility to
	 * decide whether the password passes.
	 */
	public LinearLayout l1,l1_,l2,l2_,l3,l3_,l4,l4_;
	private Context context;
    private MixpanelAPI mMixpanel;

	/**
	 * Preference key under which getTrackingDistinctId keeps the analytics id in this activity's
	 * private preferences.
	 */
	public static final String MIXPANEL_DISTINCT_ID_NAME = "Mixpanel Example $distinctid";
	
	private final String TAG = getClass().getSimpleName();

	/**
	 * Volley tag for the sign-up request; requestToServerForSignup and onDestroy cancel every
	 * queued request under this tag.
	 */
	private static final String SERVICE_REQ_TAG_SIGNUP = "request_server_signup";
	/**
	 * Filled from URLManager at the start of each sign-up attempt, not when the class loads.
	 */
	private static String SERVICE_URL_SIGNUP;

	private TextInputLayout tilPass;

	private EditText etUserName, etEmail, etPhone, etPass,etConfirmPass;
	
	/**
	 * True from the moment showCaptcha starts until the captcha or its server verification
	 * finishes; while it is set, onClick starts no new round.
	 */
	private boolean isCaptchaRequested = false;

	private GoogleApiClient googleApiClient;
	
	private ImageView iv_cross_email, iv_cross_name;
	public TextView tv_error_pass,tv_signup,tv_error_name,tv_error_phone,btn_signin_new;
	public TextView tv_error_email,tv_email_label,tv_name_label,tv_pass_label,tv_confirm_pass,tv_phn_number, tv_connect_with;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

	/**
	 * Returns false only when name, email, phone and password are all blank, and then flags all
	 * four fields at once; one filled field is enough to hand over to the per-field checks in
	 * isDataValid. Name and password are trimmed first, the email is not, and the phone counts as
	 * blank when StringUtils.isValidString rejects it.
	 */
	private boolean isAnyFieldFilled() {
		if (TextUtils.isEmpty(etUserName.getText().toString().trim())&&
		TextUtils.isEmpty(etEmail.getText().toString())&&!(StringUtils.isValidString(etPhone.getText().toString()))&&TextUtils.isEmpty(etPass.getText().toString().trim()))
		{
			tv_error_email.setVisibility(View.VISIBLE);
			tv_error_name.setVisibility(View.VISIBLE);
			tv_error_phone.setVisibility(View.VISIBLE);
			tv_error_pass.setVisibility(View.VISIBLE);
			etPass.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			etUserName.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return false;
		}
		return true;
	}


	/**
	 * A method to get the tracking id.
	 */
	private String getTrackingDistinctId() {
		// getPreferences is scoped to this activity class, so this id is stored apart from the
		// shared AppPreferences store.
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);

		// if no tracking id is stored, or it is another user's, use the user's email. otherwise return the tracking id directly
		String trackingId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
		// retrieve email from the user settings.
		String userEmail = AppPreferences.getInstance(this).getUserEmail();

		// Example: if the stored id equals the current email, it is returned unchanged; if another
		// email was stored, the current one replaces it and is committed synchronously before
		// returning.
		if (trackingId == null || !trackingId.equals(userEmail)) {
			trackingId = userEmail;
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(MIXPANEL_DISTINCT_ID_NAME, trackingId);
			editor.commit();
		}
		return trackingId;
	}


	/**
	 * Counts every character, spaces included: "Abcdefg1" has 8 and passes, "Abc1" fails.
	 */
	private static boolean hasLength(CharSequence string) {
		return (String.valueOf(string).length() >= 8);
	}

	/**
	 * Detects a lowercase letter by checking whether uppercasing changes the text: "ABC1" stays
	 * the same and fails, "aBC" passes. Digits and symbols alone count as neither case.
	 */
	private static boolean hasLowerCase(CharSequence string) {
		String str = String.valueOf(string);
		return !str.equals(str.toUpperCase());
	}
	/**
	 * Any character outside ASCII letters, digits and space counts as a symbol: "Pass 123" fails,
	 * "Pass@123" passes, and so would an accented letter.
	 */
	private static boolean hasSymbol(CharSequence string) {
		String str = String.valueOf(string);
		return !str.matches("[A-Za-z0-9 ]*");
	}

	/**
	 * Mirror of hasLowerCase: "abc1" is unchanged by lowercasing and fails, "aBc" passes.
	 */
	private static boolean hasUpperCase(CharSequence string) {
		String str = String.valueOf(string);
		return !str.equals(str.toLowerCase());
	}

	/**
	 * Sets font weights on the title, labels, buttons and inputs through TypeFaceUtils. Every view
	 * it uses is bound in initViews, so that must run first.
	 */
	private void initFonts() {
		TypeFaceUtils typeFaceUtils = new TypeFaceUtils(this);
		typeFaceUtils.setPoppinsseSemiBold600(tv_signup);
		typeFaceUtils.setPoppinsMedium500(tv_name_label);
		typeFaceUtils.setPoppinsMedium500(tv_email_label);
		typeFaceUtils.setPoppinsMedium500(tv_pass_label);
		typeFaceUtils.setPoppinsMedium500(tv_confirm_pass);
		typeFaceUtils.setPoppinsMedium500(tv_phn_number);
		typeFaceUtils.setPoppinsMedium500(tv_connect_with);
		typeFaceUtils.setPoppinsMedium500(btnSubmit);
		typeFaceUtils.setPoppinsRegular400(btn_signin_new);
		typeFaceUtils.setPoppinsRegular400(etUserName);
		typeFaceUtils.setPoppinsRegular400(etEmail);
		typeFaceUtils.setPoppinsRegular400(etPhone);
		typeFaceUtils.setPoppinsRegular400(etPass);
		typeFaceUtils.setPoppinsRegular400(etConfirmPass);
	}

	/**
	 * Binds every view and attaches all listeners. It must run after setContentView, and before
	 * any validation method, because those methods read these fields.
	 */
	private void initViews() {
		Toolbar toolbar = findViewById(R.id.toolbar_sign_up);
		tv_signup = findViewById(R.id.tv_signup);
		tv_error_pass = findViewById(R.id.tv_error_pass);
		tv_error_phone = findViewById(R.id.tv_error_phone);
		tv_error_name = findViewById(R.id.tv_error_name);
		tv_error_email = findViewById(R.id.tv_error_email);
		tv_name_label = findViewById(R.id.tv_name_label);
		tv_phn_number = findViewById(R.id.tv_phn_number);
		tv_pass_label = findViewById(R.id.tv_pass_label);
		tv_confirm_pass = findViewById(R.id.tv_confirm_pass);
		ic_back_arrow = findViewById(R.id.ic_back_arrow);
		iv_cross_name = findViewById(R.id.iv_cross_name);
		iv_cross_email = findViewById(R.id.iv_cross_email);
		etUserName = findViewById(R.id.et_signup_name_new);
		etEmail = findViewById(R.id.et_signup_email_new);
		etPhone = findViewById(R.id.et_signup_phone);
		etPass = findViewById(R.id.et_signup_pass_new);
		etConfirmPass = findViewById(R.id.et_signup_confirm_pass_new);
		btnSubmit =  findViewById(R.id.btn_submit);
		btn_signin_new = findViewById(R.id.btn_signin_new);
		tilPass = findViewById(R.id.til_signup_pass_new);
		tv_email_label = findViewById(R.id.tv_email_label);
		l1 = findViewById(R.id.l1);
		l1_ = findViewById(R.id.l1_);
		l2 = findViewById(R.id.l2);
		l2_ = findViewById(R.id.l2_);
		l3 = findViewById(R.id.l3);
		l3_ = findViewById(R.id.l3_);
		l4 = findViewById(R.id.l4);
		l4_ = findViewById(R.id.l4_);


		// Installs the toolbar as the action bar, so its home-up item reaches
		// onOptionsItemSelected.
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.str_sign_up));
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		if(btnSubmit !=null)
		{
			btnSubmit.setOnClickListener(this);
		}
		
		ic_back_arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.sendActionEvent("Sign up", "Sign_up_back");
				// The "onboard" extra decides the way back: with it the user returns to
				// onboarding, without it to sign-in. Either way this screen finishes.
				if(getIntent().getStringExtra("onboard")!=null)
				{
					startActivity(new Intent(ActivitySignUp.this, ActivityOnboarding.class));
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

				}
				else
				{
					startActivity(new Intent(ActivitySignUp.this, ActivitySignIn.class));
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

				}

			}
		});

		btn_signin_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Opens sign-in with a "signup" extra, then finishes this screen, so the
					// request code 10 has no live caller to report to.
					Intent i = new Intent(ActivitySignUp.this, ActivitySignIn.class);
					i.putExtra("signup","signup");
					startActivityForResult(i,10);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

			}
		});

		// When any of these fields loses focus, onFocusChange runs that field's own check. The
		// confirm-password field is registered too, but it falls to the default case there.
		etUserName.setOnFocusChangeListener(this);
		etEmail.setOnFocusChangeListener(this);
		etPhone.setOnFocusChangeListener(this);
		etPass.setOnFocusChangeListener(this);
		etConfirmPass.setOnFocusChangeListener(this);

		etPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every edit re-checks all four rules against the full current text. An empty
					// field resets every rule to unmet rather than leaving the old state shown.
					if(etPass.getText().toString().length()>0) {
						if (hasLength(etPass.getText().toString())) {
							l1.setVisibility(View.GONE);
							l1_.setVisibility(View.VISIBLE);
						} else {
							l1_.setVisibility(View.GONE);
							l1.setVisibility(View.VISIBLE);

						}
						if (hasUpperCase(etPass.getText().toString())) {
							l2.setVisibility(View.GONE);
							l2_.setVisibility(View.VISIBLE);
						} else {
							l2_.setVisibility(View.GONE);
							l2.setVisibility(View.VISIBLE);
						}
						if (hasLowerCase(etPass.getText().toString())) {
							l3.setVisibility(View.GONE);
							l3_.setVisibility(View.VISIBLE);
						} else {
							l3_.setVisibility(View.GONE);
							l3.setVisibility(View.VISIBLE);
						}
						if (hasSymbol(etPass.getText().toString())) {
							l4.setVisibility(View.GONE);
							l4_.setVisibility(View.VISIBLE);
						} else {
							l4_.setVisibility(View.GONE);
							l4.setVisibility(View.VISIBLE);
						}
					}
					else{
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

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any typing hides a previous email error at once; the error only returns on focus
				// loss or submit.
				tv_error_email.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear icon is shown only while the field has text; tapping it empties the
				// field, and the emptied text then hides the icon again.
				if (s.length() > 0) {
					iv_cross_email.setVisibility(View.VISIBLE);
				} else {
					iv_cross_email.setVisibility(View.GONE);
				}

			}
		});
		iv_cross_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etEmail.setText("");
			}
		});

		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same pattern as the email field: typing hides the name error, and the clear icon
				// follows whether the field is empty.
				tv_error_name.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					iv_cross_name.setVisibility(View.VISIBLE);
				} else {
					iv_cross_name.setVisibility(View.GONE);
				}

			}
		});
		iv_cross_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etUserName.setText("");
			}
		});
	}

	/**
	 * Runs the checks in order and stops at the first failure, so later fields keep their earlier
	 * error state. Example: with a blank name, the email, phone and password checks do not run on
	 * this pass.
	 */
	private boolean isDataValid() {
		return isValidUserName() && isValidEmailAddress() && isValidPhone()&&isValidPassword();
	}
	/**
	 * The phone field is optional: blank input is accepted at once. Otherwise the trimmed text
	 * needs at least 11 characters, the first three characters must be digits, the first digit
	 * must be 0, the second at most 3 and the third at most 4.
	 */
	private boolean isValidPhone()
	{
		if (!(StringUtils.isValidString(etPhone.getText().toString())))
		{
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext));
			return true;
		}
		// The length uses the trimmed text, while the digit checks below index into the untrimmed
		// text.
		if(etPhone.getText().toString().trim().length()<11){
			tv_error_phone.setVisibility(View.VISIBLE);
			tv_error_phone.setText("Invalid phone number");
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return false;
		}else if(!(etPhone.getText().toString().trim().length()<11)){
			tv_error_phone.setVisibility(View.GONE);
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext));
		}
		// Example: "03001234567" gives the digits 0, 3, 0 and passes every check; "03501234567"
		// fails here because its third digit, 5, is greater than 4.
		if(!TextUtils.isDigitsOnly(etPhone.getText().toString().substring(0,3)) || Integer.parseInt(etPhone.getText().toString().substring(2,3))>4){
			tv_error_phone.setVisibility(View.VISIBLE);
			tv_error_phone.setText("Invalid phone number");
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return  false;
		}else if(!(Integer.parseInt(etPhone.getText().toString().substring(2,3))>4)){
			tv_error_phone.setVisibility(View.GONE);
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext));

		}
		// Example: "13001234567" fails here because its first digit is 1, not 0.
		if(Integer.parseInt(etPhone.getText().toString().substring(0,1))>0){
			tv_error_phone.setVisibility(View.VISIBLE);
			tv_error_phone.setText("Invalid phone number");
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return  false;
		}else if(!(Integer.parseInt(etPhone.getText().toString().substring(0,1))>0)){
			tv_error_phone.setVisibility(View.GONE);
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext));

		}
		// Example: "04001234567" fails here because its second digit, 4, is greater than 3.
		if(Integer.parseInt(etPhone.getText().toString().substring(1,2))>3){
			tv_error_phone.setVisibility(View.VISIBLE);
			tv_error_phone.setText("Invalid phone number");
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return  false;
		}else if(!(Integer.parseInt(etPhone.getText().toString().substring(1,2))>3)){
			tv_error_phone.setVisibility(View.GONE);
			etPhone.setBackground(getResources().getDrawable(R.drawable.background_edittext));

		}
		return true;

	}

	/**
	 * A blank field shows the "required" message. Otherwise the text must fully match Android's
	 * Patterns.EMAIL_ADDRESS, or the "invalid" message is shown.
	 */
	private boolean isValidEmailAddress() {
		if(!TextUtils.isEmpty(etEmail.getText().toString()))
		{
			tv_error_email.setVisibility(View.GONE);
			etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext));
			if(Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches())
			{
				tv_error_email.setVisibility(View.GONE);
				etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext));
				return true;
			}else {
				tv_error_email.setText(getString(R.string.str_email_is_invalid));
				tv_error_email.setVisibility(View.VISIBLE);
				etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
				return false;
			}
		}else{
			tv_error_email.setVisibility(View.VISIBLE);
			tv_error_email.setText(getString(R.string.str_email_is_field));
			etEmail.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return false;
		}

	}
	/**
	 * A password that is blank after trimming is rejected as empty. Otherwise it passes only when
	 * all four met-rule rows are visible.
	 */
	private boolean isValidPassword()
	{
		if(!(TextUtils.isEmpty(etPass.getText().toString().trim())))
		{
			tv_error_pass.setVisibility(View.GONE);
			etPass.setBackground(getResources().getDrawable(R.drawable.background_edittext));
			// This reads the rows set by the password TextWatcher, not the text itself, so the
			// result reflects the last text change seen by that watcher.
			if(l1_.getVisibility()!=View.GONE&&l2_.getVisibility()!=View.GONE&&l3_.getVisibility()!=View.GONE&&l4_.getVisibility()!=View.GONE) {
				tv_error_pass.setVisibility(View.GONE);
				etPass.setBackground(getResources().getDrawable(R.drawable.background_edittext));
				return true;
			}else {
				tv_error_pass.setVisibility(View.VISIBLE);
				tv_error_pass.setText("Please input a valid password");
				etPass.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
				return false;
			}
		}else{
				tv_error_pass.setVisibility(View.VISIBLE);
				tv_error_pass.setText(getString(R.string.str_password_is_empty));
				etPass.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
				return false;
			}

	}

	/**
	 * A name made only of spaces counts as empty.
	 */
	private boolean isValidUserName() {
		if (TextUtils.isEmpty(etUserName.getText().toString().trim())) {
			tv_error_name.setVisibility(View.VISIBLE);
			tv_error_name.setText(getString(R.string.str_error_valid_username));
			etUserName.setBackground(getResources().getDrawable(R.drawable.background_edittext_error));
			return false;
		} else {
			tv_error_name.setVisibility(View.GONE);
			etUserName.setBackground(getResources().getDrawable(R.drawable.background_edittext));
			return true;
		}
	}

	/**
	 * Keeps only the uiMode of the requested override and takes every other setting from the base
	 * context's current configuration. A null override is passed on unchanged.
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

	/**
	 * The default back handling runs first, and then the extras choose a follow-up screen.
	 * "onboard" is checked before "signup"; with neither extra, only the default behaviour
	 * happens.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = getIntent();
		if(i.getStringExtra("onboard")!=null)
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			startActivity(new Intent(ActivitySignUp.this,ActivityOnboarding.class));
			finish();
		}
		else if(i.getStringExtra("signup")!=null)
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			startActivity(new Intent(ActivitySignUp.this, ActivitySignIn.class));
			finish();
		}

	}
	/**
	 * Starts a round of the submit chain: it sets isCaptchaRequested, creates the progress dialog
	 * that the later steps receive and must dismiss, and asks SafetyNet for a reCAPTCHA token.
	 */
	private void showCaptcha(final String name, final String email, final String phone, final String password) {
		isCaptchaRequested = true;
		final MaterialDialog pDialog = DialogUtils.createProgressDialog(this, null,
				getString(R.string.dialog_please_wait), false, true);
		
		Task<SafetyNetApi.RecaptchaTokenResponse> recaptcha;
		try {
			recaptcha = SafetyNet.getClient(this).verifyWithRecaptcha(getResources().getString(R.string.recaptcha_site_key));
		} catch (IllegalArgumentException e) { // a blank site key is refused at once: it fails like a refused check
			recaptcha = Tasks.forException(e);
		}
		// The listeners are registered with this activity, so the Tasks API drops them when the
		// activity stops.
		recaptcha
				.addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
					@Override
					public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
						String userResponseToken = response.getTokenResult();
						
						// A non-empty token is sent for verification. An empty token ends the
						// round silently: the flag is cleared and the dialog closed.
						if (!userResponseToken.isEmpty()) {
							sendVerificationRequest(userResponseToken, name, email, phone, password, pDialog);
						} else {
							isCaptchaRequested = false;
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						isCaptchaRequested = false;
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// An ApiException from the captcha service is shown to the user as a
						// toast; any other failure is only logged.
						if (e instanceof ApiException) {
							ApiException apiException = (ApiException) e;
							apiException.getStatusCode();
							CommonUtilities.toastLong(ActivitySignUp.this, e.getMessage());
						} else {
							CommonUtilities.log_e(TAG, "Error: " + e.getMessage());
						}
					}
				});
	}
	
	
	/**
	 * Sends the sign-up request once the captcha has been verified. When the device is offline it
	 * only dismisses the dialog.
	 */
	private void requestToServerForSignup(final String name, final String email, final String phone,
                                          final String password, final MaterialDialog pDialog) {
		boolean isDeviceConnected = ConnectionUtils.isInternetConnectionAvailable(ActivitySignUp.this, true);
		if (isDeviceConnected) {
			try {

				SERVICE_URL_SIGNUP = URLManager.getInstance(this).getServiceUrlSignUpLive();
				
				// Cancels any earlier sign-up request still queued, so only the latest attempt can
				// answer.
				RequestManager.getInstance(ActivitySignUp.this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_SIGNUP);
				
				// The dob and gender fields are sent empty; the name, email and password are sent
				// as the user entered them.
				Map<String, String> params = new HashMap<>();
				params.put("via", "app");
				params.put("email", email);
				params.put("name", name);
				params.put("password", password);
				params.put("dob", "");
				params.put("gender", "");
				params.put("device_type", "a");
				// The phone is sent URL-encoded only when it has at least 11 characters; otherwise
				// an empty phone is sent.
				if (StringUtils.isValidString(phone) && phone.length() >= 11) {
					params.put("phone", URLEncoder.encode(phone.trim(), "UTF-8"));
				} else {
					params.put("phone", "");
				}
				
				// The request times out after 30000 ms, which is 30 seconds.
				NetworkCallsHandler.getInstance(ActivitySignUp.this).getServiceUrlSignUpLive(
						Request.Method.DEPRECATED_GET_OR_POST, SERVICE_URL_SIGNUP, params, 30000,
						new NetworkCallsProvider.NetworkCallBacks() {

							@Override
							public void onSuccess(String response) {

								try {
									// A reply that contains no "{" is not parsed at all; the only
									// thing that happens is that the dialog closes.
									if (response.contains("{")) {
										JSONObject jsonObj = new JSONObject(response);
										String errorDetails;
										// A status of "1" means success. Any other status shows
										// the server's "error" text as a toast.
										if (jsonObj.getString("status").equals("1")) {
											JSONObject dataObj = jsonObj.getJSONObject("data");
											String userId = dataObj.getString("userid");
											String userName = dataObj.getString("name");
											String userEmail = dataObj.getString("email");
											String userPhone = dataObj.getString("phone");
											String token = dataObj.getString("access_token");
											String is_verified = dataObj.getString("is_verified");

											// Stores the verification status before saving the
											// session, and it is saved again on the profile below.
											MyApplication.getInstance().getDatabaseHandler().updateIsEmailVerified(is_verified);
											
											AppPreferences.getInstance(ActivitySignUp.this).saveLoginSession(userId,
													userName, userEmail, userPhone, true, "app",
													token);

											// Assign stored recent searches to the new user
											MyApplication.getInstance().getDatabaseHandler().updateUserIdRecentSearchSync(userId);
											// Recent search phrases and destinations are moved to
											// the new user id, as the recent searches were on the
											// line above.
											MyApplication.getInstance().getDatabaseHandler().updateRecentSearchPhrases(userId);
											MyApplication.getInstance().getDatabaseHandler().updateRecentDestination(userId);
											
											// Saving user profile in local
											// DB:
											Profile profile = new Profile();
											profile.setUserId(userId);
											profile.setName(userName);
											profile.setEmail(userEmail);
											profile.setPhone(userPhone);
											
											profile.setAddress(dataObj.getString("address"));
											profile.setAddressX(dataObj.getString("x"));
											profile.setAddressY(dataObj.getString("y"));
											
											profile.setImageSrc(dataObj.getString("profile_image_url"));
											
											profile.setDob(dataObj.getString("dob"));
											profile.setGender(dataObj.getString("gender"));
											profile.setProfession(dataObj.getString("profession"));
											profile.setCityID(-1);

											profile.setIsEmailVerified(is_verified);
											
											// Copies the five leaderboard values into preferences
											// as strings.
											JSONObject leaderObj = dataObj.getJSONObject("leaderboard");
											AppPreferences.getInstance(ActivitySignUp.this)
													.setLeatherBoardPref(leaderObj.getString("min_limit"), leaderObj.getString("max_limit"),
															leaderObj.getString("points"), leaderObj.getString("level_name"),
															leaderObj.getString("level"));
											
											MyApplication.getInstance().getDatabaseHandler()
													.updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
											// Updating device user status
											DeviceInfoUpdateManager.getInstance(ActivitySignUp.this).updateDeviceUserStatus();
											
											// Notifying login listeners
											ClassILogin.getInstance().onLogin(userId, true);

											// Marks all three intro screens as shown, so a newly
											// signed-up user skips them.
											AppPreferences.getInstance(ActivitySignUp.this).setAppIntroShown(true);
											AppPreferences.getInstance(ActivitySignUp.this).setNewFeatureAppIntroShown(true);
											AppPreferences.getInstance(ActivitySignUp.this).setCNGPakIntroShown(true);
											
											// Going to OTP verification screen:
											Intent intent=new Intent(ActivitySignUp.this, ActivityVerificationOTP.class);
											// The email handed to the OTP screen is the raw field
											// text, not the lowercased value that was sent to the
											// server.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra("email",etEmail.getText().toString());
											startActivity(intent);
											// finish() only schedules the close, so the tracking
											// code below still runs afterwards.
											finish();
											// The tracking id is read after saveLoginSession has
											// run.
											final String distinctId = getTrackingDistinctId();
											// Identify the user and set people properties.
											mMixpanel.identify(distinctId);
											mMixpanel.getPeople().identify(distinctId);
											mMixpanel.getPeople().set("$name", AppPreferences.getInstance(context).getUsername());
											mMixpanel.getPeople().set("$email", AppPreferences.getInstance(context).getUserEmail());

											JSONObject properties=new JSONObject();
											properties.put("SignUp_Button_Signup",true);
											mMixpanel.track("Sign Up",properties);

										} else {
											errorDetails = jsonObj.getString("error");
											CommonUtilities.toastLong(getApplicationContext(), errorDetails);
										}
									}
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							}
							

							@Override
							public void onError(Exception e) {
								e.printStackTrace();
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Posts the captcha token with the key from resources to the reCAPTCHA verification service,
	 * and goes on to sign-up only when the reply reports success.
	 */
	private void sendVerificationRequest(final String userResponseToken, final String name, final String email,
			final String phone, final String password, final MaterialDialog pDialog) {
		boolean isDeviceConnected = ConnectionUtils.isInternetConnectionAvailable(ActivitySignUp.this, true);
		if (isDeviceConnected) {
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("secret", getResources().getString(R.string.recaptcha_secret_key));
			params.put("response", userResponseToken);
			
			NetworkCallsHandler.getInstance(ActivitySignUp.this).captchaVerification(Request.Method.POST,
					"https://www.google.com/recaptcha/api/siteverify", params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
						
						@Override
						public void onSuccess(String responses) {
							try {
								// The flag is cleared as soon as any reply arrives, before it is
								// parsed.
								isCaptchaRequested = false;
								
								MyApplication.sendActionEvent("Button_Signup", "Sign up");
								
								JSONObject resJObject = new JSONObject(responses);
								String success = resJObject.getString("success");
								
								if (success.equals("true")) {
									// Connectivity is checked again here, because time has passed
									// since the first check.
									if (ConnectionUtils.isInternetConnectionAvailable(ActivitySignUp.this, true)) {
										// Sign-up proceeds only while this activity is still
										// registered with MyActivityManager; onDestroy removes it,
										// so a reply that arrives after the screen is gone is
										// dropped.
										if (MyActivityManager.getInstance().isActivityAdded(ActivitySignUp.this)) {
											requestToServerForSignup(name, email, phone, password, pDialog);
										}
									} else {
										if (pDialog != null && pDialog.isShowing()) {
											pDialog.dismiss();
										}
									}
								} else {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}
						
						@Override
						public void onError(Exception e) {
							isCaptchaRequested = false;
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							CommonUtilities.toastLong(ActivitySignUp.this, e.getMessage());
						}
					});
		} else {
			isCaptchaRequested = false;
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Submit runs the all-blank check first, then the per-field checks, then the connectivity
	 * check, and starts a captcha round only if none is already running.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (isAnyFieldFilled()) {
				if (isDataValid()) {

					boolean isDeviceConnected = ConnectionUtils.isInternetConnectionAvailable(this, true);
					if (isDeviceConnected) {
						if (!isCaptchaRequested) {
							String userName = etUserName.getText().toString();
							// Only the email is lowercased. The password is sent untrimmed,
							// exactly as typed.
							String email = etEmail.getText().toString().toLowerCase();
							String phone = etPhone.getText().toString();
							String password = etPass.getText().toString();

							// Request to server for signup
							showCaptcha(userName, email, phone, password);

						} else {
							CommonUtilities.toastLong(this, getResources().getString(R.string.please_wait));
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * The order matters here: the context is stored for the Mixpanel code, the layout is set
	 * before initViews binds views from it, and registration with MyActivityManager lets
	 * sendVerificationRequest confirm that the screen still exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize the SDK.
		this.context = this;
		mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN", false);


		setContentView(R.layout.activity_sign_up);

		// Adding current Activity to ActivityManager
		MyActivityManager.getInstance().addActivity((Activity) this);
		
		initViews();

		// Builds and connects a client for the SafetyNet API; the three connection callbacks below
		// do nothing.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(SafetyNet.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		googleApiClient.connect();
	}

	/**
	 * Cancels any pending sign-up request, disconnects the API client and unregisters the
	 * activity, so late replies can no longer start a sign-up.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_TAG_SIGNUP);

		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}

		// Removing current Activity from ActivityManager
		MyActivityManager.getInstance().removeActivity((Activity) this);
	}

	/**
	 * Validation runs only when a field loses focus, never when it gains focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.et_signup_name_new:
				isValidUserName();
				break;
			case R.id.et_signup_email_new:
				isValidEmailAddress();
				break;
			case R.id.et_signup_phone:
				isValidPhone();
				break;
				case R.id.et_signup_pass_new:
					isValidPassword();
					break;
			default:
				break;
			}
		}
	}

	/**
	 * The home-up item sets a cancelled result, opens sign-in and finishes this screen; the
	 * superclass still gets to handle the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			Intent resultIntent = new Intent();
			setResult(AppCompatActivity.RESULT_CANCELED, resultIntent);
			startActivityForResult(new Intent(ActivitySignUp.this, ActivitySignIn.class),10);
			finish();

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The app-running flag is false while this screen is paused and true again in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppPreferences.getInstance(this).setIsAppRunning(false);
	}

	/**
	 * Reports a screen view named after the class, then marks the app as running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
		AppPreferences.getInstance(this).setIsAppRunning(true);
	}

	/**
	 * Connection events are ignored; the captcha path does not wait for this client to connect.
	 */
	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
}
