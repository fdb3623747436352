/*
 * Drives the app's account flows under Robolectric by clicking real views and then checking two
 * things: the form that reached the TestServer rule, and what the screen shows afterwards.
 * Requests are looked up by tag through net.last and net.sent, and net.answer sets the reply for a
 * tag before the click that sends it. net.settle runs before any check that depends on a reply. A
 * screen opened by a click is reached with Start.follow, and AccountTestSupport.signIn sets the
 * stored login before AppTestRule.startMain. The static helpers at the bottom type into fields,
 * read text and search view trees, and those without private can be called from other classes in
 * the package.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lordario.preferences.AppPreferences;

/**
 * Sign in, sign up, OTP, forgot and change password, the account screen
 * with log out, device registration and the email verification banner, each started from the
 * app's start. Every request goes to TestServer's network, which lets none leave.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * JUnit applies public rule fields around every test. The tests also read net directly to
	 * inspect and answer requests.
	 */
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	@Test
	public void signInSendsTheFormAndGoogleAndFacebookSignNoOneIn() throws Exception {
		Activity signIn = openSignIn(AppTestRule.startMain());
		// The email is typed with capitals and is expected lower-cased in the form, while the
		// password is sent exactly as typed.
		type(signIn, R.id.et_email, "Ann@Example.com");
		type(signIn, R.id.et_password, "Secret1!");
		signIn.findViewById(R.id.btn_login_new).performClick();
		TestServer.Sent login = net.last("request_server_login");
		assertEquals(Request.Method.POST, login.request.getMethod());
		// Map.equals needs the form to match exactly, so any extra or missing field fails here.
		assertEquals(Map.of("via", "app", "email", "ann@example.com", "password", "Secret1!"), login.form());
		// The progress dialog is captured before settling, so the same dialog can be checked as
		// dismissed once the reply is handled.
		Dialog progress = ShadowDialog.getLatestDialog();
		net.settle();
		// The hidden URL fails in Volley: the wait ends and the screen stays, signed out.
		assertFalse(progress.isShowing());
		assertFalse(signIn.isFinishing());

		signIn.findViewById(R.id.btn_google).performClick();
		// Google sign-in is started for a result with request code 2. The hub activity is built
		// from that intent, and its result is fed back to the sign-in screen, which here produces
		// the "unable to receive account info" toast.
		ShadowActivity.IntentForResult google = shadowOf(signIn).getNextStartedActivityForResult();
		assertEquals(2, google.requestCode);
		Activity hub = Robolectric.buildActivity(SignInHubActivity.class, google.intent).setup().get();
		shadowOf(signIn).receiveResult(google.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
		assertEquals(signIn.getString(R.string.unable_to_receive_account_info), ShadowToast.getTextOfLatestToast());

		signIn.findViewById(R.id.btn_fb).performClick();
		// The Facebook attempt reports through the main looper, so queued main-thread work is run
		// before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("We are unable to sign in you via facebook", ShadowToast.getTextOfLatestToast());
		assertFalse(AppPreferences.getInstance(signIn).isUserLoggedIn());
	}

	@Test
	public void aGoodEmailLoginStoresTheSessionAndOpensTheMapSignedIn() {
		// This reply is queued before logIn clicks, so the login request gets it when net.settle
		// runs. Status "1" with a data object is read as success, and later checks use its
		// access_token and name.
		net.answer("request_server_login", "{\"status\":\"1\",\"data\":{\"user_id\":\"7\",\"name\":\"Ann Lee\","
				+ "\"email\":\"ann@example.com\",\"phone\":\"03001234567\",\"via\":\"app\",\"access_token\":\"token-7\","
				+ "\"is_verified\":\"1\",\"address\":\"\",\"x\":\"\",\"y\":\"\",\"profile_image_url\":\"\",\"dob\":\"1990-05-07\","
				+ "\"gender\":\"Female\",\"profession\":\"\",\"reviews_count\":\"2\",\"checkins_count\":\"1\","
				+ "\"contributions_count\":\"3\",\"city_id\":\"\",\"leaderboard\":{\"min_limit\":\"0\",\"max_limit\":\"100\","
				+ "\"points\":\"40\",\"level_name\":\"Explorer\",\"level\":\"1\"}}}");
		Activity signIn = logIn();
		// The success toast has a custom layout, so its text is read through toastText rather than
		// ShadowToast.getTextOfLatestToast.
		assertEquals(signIn.getString(R.string.str_login_successful_alert), toastText());
		assertTrue(signIn.isFinishing());
		// The sign-in screen finishing and starting the main activity is what Start.follow picks
		// up; the cast fails if another screen was started.
		ActivityMain main = (ActivityMain) Start.follow(signIn);
		assertTrue(AppPreferences.getInstance(main).isUserLoggedIn());
		assertEquals("token-7", AppPreferences.getInstance(main).getUserAccessToken());
		// Opening without animation makes the header hold its final state straight away, so the
		// name can be read.
		main.getDrawerLayout().openDrawer(GravityCompat.START, false);
		assertEquals("Ann Lee", text(header(main), R.id.tv_drawer_header_main_name));
	}

	@Test
	public void aWrongPasswordIsToldAndTheSignInScreenStays() {
		// Status "0" is treated as refused credentials: a toast, no stored session, and the screen
		// remains.
		net.answer("request_server_login", "{\"status\":\"0\"}");
		Activity signIn = logIn();
		assertEquals(signIn.getString(R.string.str_invalid_email_password), toastText());
		assertFalse(signIn.isFinishing());
		assertFalse(AppPreferences.getInstance(signIn).isUserLoggedIn());
	}

	/** From the start, the drawer header's sign-in screen sends an email and password, and the answer is delivered. */
	private Activity logIn() {
		// Callers must queue any answer with net.answer first. Otherwise settle delivers whatever
		// the server gives by default.
		Activity signIn = openSignIn(AppTestRule.startMain());
		type(signIn, R.id.et_email, "ann@example.com");
		type(signIn, R.id.et_password, "Secret1!");
		signIn.findViewById(R.id.btn_login_new).performClick();
		net.settle();
		// The dismissed progress dialog shows the reply, or the failure, was handled before the
		// caller checks anything.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return signIn;
	}

	/** The text of the latest toast, which the app lays out itself. */
	private static String toastText() {
		// The message is assumed to be the last child of the toast's custom root view, and it must
		// be a TextView.
		ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void signInRefusesEmptyAndMalformedFieldsWithItsOwnMessages() {
		// The screen is built on its own, not from the start, because only local checks are
		// tested; the final assertNull shows none of these clicks sent a login.
		Activity signIn = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		signIn.findViewById(R.id.btn_login_new).performClick();
		assertShown(signIn, R.id.tv_error_email, R.string.str_email_is_field);
		assertShown(signIn, R.id.tv_error_pass, R.string.str_password_is_empty);

		// "ann@example" has no dot after the @ and is rejected as invalid rather than empty. With
		// "x" in it, the password passes the empty check.
		type(signIn, R.id.et_email, "ann@example");
		type(signIn, R.id.et_password, "x");
		signIn.findViewById(R.id.btn_login_new).performClick();
		assertShown(signIn, R.id.tv_error_email, R.string.str_email_is_invalid);

		type(signIn, R.id.et_email, "ann@example.com");
		type(signIn, R.id.et_password, "");
		signIn.findViewById(R.id.btn_login_new).performClick();
		// Once the email is valid its error view is hidden again, while the empty password still
		// shows its error.
		assertEquals(View.GONE, signIn.findViewById(R.id.tv_error_email).getVisibility());
		assertShown(signIn, R.id.tv_error_pass, R.string.str_password_is_empty);
		assertNull(net.last("request_server_login"));
	}

	@Test
	public void signUpAsksRecaptchaWhichFailsHereSoNothingIsSent() {
		Activity signIn = openSignIn(AppTestRule.startMain());
		signIn.findViewById(R.id.btn_signup_new).performClick();
		Activity signUp = Start.follow(signIn);
		assertEquals(ActivitySignUp.class, signUp.getClass());
		fillSignUp(signUp, "03001234567", "Abcdef1!");
		signUp.findViewById(R.id.btn_submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog is showing straight after the click, so the submit began before any network
		// step.
		assertTrue(progress.isShowing());
		ShadowLooper.idleMainLooper();
		// No site key and no Play services here: the check fails, so neither the token check nor
		// the sign-up request is sent, and the form can be sent again.
		assertFalse(progress.isShowing());
		assertNull(net.last("request_server_signup"));
		assertNull(net.sent("recaptcha"));
		// A second click opens a new showing dialog, proving the failed check left the form
		// usable.
		signUp.findViewById(R.id.btn_submit).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(AppPreferences.getInstance(signUp).isUserLoggedIn());
	}

	@Test
	public void signUpChecksNameEmailPhoneAndPassword() {
		Activity signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		signUp.findViewById(R.id.btn_submit).performClick();
		// With every field empty, all four errors appear together after one click.
		assertShown(signUp, R.id.tv_error_name, R.string.str_error_valid_username);
		assertShown(signUp, R.id.tv_error_email, R.string.str_email_is_field);
		assertShown(signUp, R.id.tv_error_phone, R.string.str_phone_is_required);
		assertShown(signUp, R.id.tv_error_pass, R.string.str_password_is_empty);
		fillSignUp(signUp, "03001234567", "Abcdef1!");
		// The other fields stay valid from fillSignUp, so each of the next cases tests a single
		// rule.
		type(signUp, R.id.et_signup_email_new, "ann@");
		signUp.findViewById(R.id.btn_submit).performClick();
		assertShown(signUp, R.id.tv_error_email, R.string.str_email_is_invalid);
		type(signUp, R.id.et_signup_email_new, "ann@example.com");
		// "05..." and "+92..." are both refused, so only the 03 local form used in fillSignUp is
		// accepted here.
		type(signUp, R.id.et_signup_phone, "05001234567");
		signUp.findViewById(R.id.btn_submit).performClick();
		assertEquals("Invalid phone number", text(signUp, R.id.tv_error_phone));
		type(signUp, R.id.et_signup_phone, "+923001234567");
		signUp.findViewById(R.id.btn_submit).performClick();
		assertEquals("Invalid phone number", text(signUp, R.id.tv_error_phone));
		type(signUp, R.id.et_signup_phone, "");
		// Eight lower-case letters are refused as a password, while "Abcdef1!" passes.
		type(signUp, R.id.et_signup_pass_new, "abcdefgh");
		signUp.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please input a valid password", text(signUp, R.id.tv_error_pass));
		// No dialog at all means no submit ever began in this test.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void otpScreenAsksForACodeChecksItsFormAndSendsIt() throws Exception {
		// With "app" and "1" the login is stored as an email login with a verified address, as the
		// banner tests below rely on. Its email and token are the ones asserted later.
		AccountTestSupport.signIn("app", "1");
		ActivityMain main = AppTestRule.startMain();
		Fragment edit = openProfileEdit(main, net);
		edit.getView().findViewById(R.id.tv_change_password).performClick();
		// Tapping change password in profile edit opens the OTP screen, which asks for a code at
		// once with type CHANGE_PASSWORD.
		Activity otp = Start.follow(main);
		assertEquals(ActivityVerificationOTP.class, otp.getClass());
		Map<String, String> asked = net.last("request_server_otp").form();
		assertEquals("ann@example.com", asked.get("email"));
		assertEquals("CHANGE_PASSWORD", asked.get("type"));
		assertEquals("token-7", asked.get("access_token"));
		// Nothing is answered, so the send fails: the error shows and resend is enabled.
		net.settle();
		assertShown(otp, R.id.tv_error_otp, R.string.str_otp_error_send);
		assertTrue(otp.findViewById(R.id.tv_resend_otp).isEnabled());

		// "12a" fails the form check, whose message is formatted with the code length 4, and
		// nothing is sent.
		type(otp, R.id.et_otp, "12a");
		otp.findViewById(R.id.btn_verify_otp).performClick();
		assertEquals(otp.getString(R.string.str_otp_error_form, 4), text(otp, R.id.tv_error_otp));
		assertNull(net.last("request_server_verify"));
		type(otp, R.id.et_otp, "1234");
		otp.findViewById(R.id.btn_verify_otp).performClick();
		assertEquals("1234", net.last("request_server_verify").form().get("otp"));
		// The verify request also gets no good answer, so the verify error shows and the screen
		// stays open.
		net.settle();
		assertShown(otp, R.id.tv_error_otp, R.string.str_otp_error_verify);
		assertFalse(otp.isFinishing());
	}

	@Test
	public void forgotAndChangePasswordCheckTheirFieldsAndSend() throws Exception {
		Activity signIn = openSignIn(AppTestRule.startMain());
		signIn.findViewById(R.id.btn_forget_pass).performClick();
		Activity forgot = Start.follow(signIn);
		assertEquals(ActivityForgotPassword.class, forgot.getClass());
		forgot.findViewById(R.id.btn_login_new).performClick();
		assertShown(forgot, R.id.tv_error_email, R.string.str_email_is_field);
		type(forgot, R.id.et_email, "ann@example");
		forgot.findViewById(R.id.btn_login_new).performClick();
		assertShown(forgot, R.id.tv_error_email, R.string.str_email_is_invalid);
		assertNull(net.last("request_forget_pass"));
		type(forgot, R.id.et_email, "ann@example.com");
		forgot.findViewById(R.id.btn_login_new).performClick();
		// The forgot form carries only the email.
		assertEquals(Map.of("email", "ann@example.com"), net.last("request_forget_pass").form());
		net.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Captured requests are cleared because change password uses the same request_forget_pass
		// tag. The assertNull below can then only be about the sheet.
		net.sent().clear();
		AccountTestSupport.signIn("app", "1");
		Fragment account = openAccount(AppTestRule.startMain(), net);
		account.getView().findViewById(R.id.tv_change_pass).performClick();
		// The sheet opens through the main looper, so it is idled before the latest dialog is
		// taken.
		ShadowLooper.idleMainLooper();
		Dialog sheet = ShadowDialog.getLatestDialog();
		type(sheet.findViewById(R.id.et_current_pass), "Abcdef1!");
		type(sheet.findViewById(R.id.et_new_pass), "Bcdefg2@");
		// The repeat differs from the new password only in its last character, which must be
		// enough to refuse it.
		type(sheet.findViewById(R.id.et_repeat_pass), "Bcdefg2#");
		sheet.findViewById(R.id.tv_submit).performClick();
		assertNotNull(((TextInputLayout) sheet.findViewById(R.id.til_repeat_pass)).getError());
		assertNull(net.sent("request_forget_pass"));
		type(sheet.findViewById(R.id.et_repeat_pass), "Bcdefg2@");
		sheet.findViewById(R.id.tv_submit).performClick();
		// The form adds the signed-in user's email to the three password fields.
		assertEquals(Map.of("current_password", "Abcdef1!", "new_password", "Bcdefg2@", "retype_password", "Bcdefg2@",
				"email", "ann@example.com"), net.last("request_forget_pass").form());
		// The sheet closes as soon as it sends, without waiting for a reply.
		assertFalse(sheet.isShowing());
	}

	@Test
	public void accountScreenShowsTheLoginAndLogOutEndsTheSession() throws Exception {
		AccountTestSupport.signIn("app", "1");
		ActivityMain main = AppTestRule.startMain();
		Fragment account = openAccount(main, net);
		View view = account.getView();
		assertEquals("Ann Lee", text(view, R.id.tv_name));
		assertEquals("03001234567", text(view, R.id.tv_phone));
		assertEquals(View.VISIBLE, view.findViewById(R.id.tv_change_pass).getVisibility());
		// For an email login the password row shows and the Google row is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.rl_google_bar).getVisibility());

		view.findViewById(R.id.tv_logout).performClick();
		// Log out first sends a request under this tag with the user id and token.
		Map<String, String> stop = net.last("BottomSHeetshareLocation").form();
		assertEquals("7", stop.get("user_id"));
		assertEquals("token-7", stop.get("access_token"));
		net.settle();
		AppPreferences prefs = AppPreferences.getInstance(main);
		// After settling the session is cleared: no user id and an empty token rather than null.
		assertFalse(prefs.isUserLoggedIn());
		assertNull(prefs.getUserId());
		assertEquals("", prefs.getUserAccessToken());
		// The navigator keeps one entry after log out.
		assertEquals(1, ActivityMain.getUserActivityNavigator().getCount());
		ActivityMain.getFragmentForTag(FragmentMap.TAG).getView().findViewById(R.id.iv_menu).performClick();
		// Robolectric draws no frames, so the drawer's slide is completed at once.
		main.getDrawerLayout().openDrawer(GravityCompat.START, false);
		// The header now shows the guest label instead of the user's name.
		assertEquals(main.getString(R.string.main_drawer_guest), text(header(main), R.id.tv_drawer_header_main_name));
	}

	@Test
	public void accountScreenShowsOnlyTheSocialLoginUsed() {
		AccountTestSupport.signIn("google", "1");
		// For a Google login only that row shows as connected; Facebook and change password are
		// hidden.
		View view = openAccount(AppTestRule.startMain(), net).getView();
		assertEquals("Connected", text(view, R.id.tv_google_connected));
		assertEquals(View.GONE, view.findViewById(R.id.rl_fb_bar).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.tv_change_pass).getVisibility());
	}

	@Test
	public void aGuestIsToldToSignInAndTheAccountScreenCloses() {
		// For a guest the accounts fragment is never found, so openAccount returns null and a
		// toast explains why.
		assertNull(openAccount(AppTestRule.startMain(), net));
		assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startRegistersTheDeviceAndTheBannerResendsOrChangesTheEmail() throws Exception {
		// An email login with an unverified address makes the start send device details, the login
		// status and an email verification check.
		AccountTestSupport.signIn("app", "0");
		ActivityMain main = AppTestRule.startMain();
		Map<String, String> device = net.last("req_tag_update_device_details").form();
		// Only presence is checked, since the device id comes from the running environment.
		assertFalse(device.get("device_id").isEmpty());
		assertEquals("token-7", device.get("access_token"));
		assertEquals("1", net.last("req_tag_user_login_status").form().get("is_login"));
		assertEquals("token-7", net.last("request_tag_email_verif").form().get("access_token"));
		View header = header(main);
		assertEquals(View.VISIBLE, header.findViewById(R.id.ll_drawer_header_email_verif).getVisibility());

		header.findViewById(R.id.tv_drawer_header_email_resend).performClick();
		assertEquals("token-7", net.last("request_tag_email_resend").form().get("access_token"));
		// "new@example" is refused by the dialog, so no change request is sent.
		changeEmail(header, "new@example");
		assertNull(net.last("request_tag_email_change"));
		changeEmail(header, "new@example.com");
		assertEquals("new@example.com", net.last("request_tag_email_change").form().get("email"));
		net.settle();
		// Every answer is an error here: nothing is stored and the banner stays.
		assertEquals("ann@example.com", AppPreferences.getInstance(main).getUserEmail());
		assertFalse(AppPreferences.getInstance(main).isDeviceDetailsPosted());
		assertEquals(View.VISIBLE, header.findViewById(R.id.ll_drawer_header_email_verif).getVisibility());
	}

	@Test
	public void bannerIsShownOnlyToUnverifiedEmailAccounts() {
		// A Google login with an unverified flag still gets no banner and no verification request.
		AccountTestSupport.signIn("google", "0");
		ActivityMain main = AppTestRule.startMain();
		assertEquals(View.GONE, header(main).findViewById(R.id.ll_drawer_header_email_verif).getVisibility());
		assertNull(net.last("request_tag_email_verif"));
		// The first main activity is finished before the next start, so each header belongs to its
		// own run.
		main.finish();
		AccountTestSupport.signIn("app", "1");
		main = AppTestRule.startMain();
		assertEquals(View.GONE, header(main).findViewById(R.id.ll_drawer_header_email_verif).getVisibility());
	}

	static View header(ActivityMain main) {
		// The drawer has one header view, at index 0.
		return ((NavigationView) main.findViewById(R.id.main_navigation_view)).getHeaderView(0);
	}

	/** The drawer header's profile row, as a guest taps it. */
	private static Activity openSignIn(ActivityMain main) {
		// For a guest the profile row opens the sign-in screen; the class check fails otherwise.
		header(main).findViewById(R.id.ll_drawer_header_profile).performClick();
		Activity signIn = Start.follow(main);
		assertEquals(ActivitySignIn.class, signIn.getClass());
		return signIn;
	}

	/** Drawer, Settings, Account. */
	private static Fragment openAccount(ActivityMain main, TestServer net) {
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.mi_drawer_item_settings, 0);
		// Settling after each navigation lets the fragment's requests finish before its views are
		// looked up.
		net.settle();
		ActivityMain.getFragmentForTag(FragmentSettings.TAG).getView().findViewById(R.id.ll_account).performClick();
		net.settle();
		// The key must match how the fragment was registered: the simple name here and the full
		// class name for profile edit.
		return ActivityMain.getFragmentForTag(FragmentAccounts.class.getSimpleName());
	}

	/** Drawer, Profile, Edit. */
	static Fragment openProfileEdit(ActivityMain main, TestServer net) {
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.mi_drawer_item_profile, 0);
		net.settle();
		// The score fragment is looked up by its TAG constant before its edit link is clicked.
		ActivityMain.getFragmentForTag(FragmentUserProfileScore.TAG).getView().findViewById(R.id.tv_edit).performClick();
		net.settle();
		return ActivityMain.getFragmentForTag(FragmentProfileEdit.class.getName());
	}

	private static void fillSignUp(Activity signUp, String phone, String password) {
		type(signUp, R.id.et_signup_name_new, "Ann Lee");
		type(signUp, R.id.et_signup_email_new, "ann@example.com");
		type(signUp, R.id.et_signup_phone, phone);
		type(signUp, R.id.et_signup_pass_new, password);
		// The confirmation is set to the same password, so only the given phone or password can
		// cause an error.
		type(signUp, R.id.et_signup_confirm_pass_new, password);
	}

	/** The banner's "change": its dialog takes the new address (an alert's buttons answer through the looper). */
	private static void changeEmail(View header, String address) {
		header.findViewById(R.id.tv_drawer_header_email_change).performClick();
		AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
		// The field is found by searching the dialog's decor view for the first EditText, since no
		// id is used for it.
		find(change.getWindow().getDecorView()).setText(address);
		change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The alert's button answers through the looper, so it is idled before the request is
		// checked.
		ShadowLooper.idleMainLooper();
	}

	private static EditText find(View view) {
		// The search is depth-first in child order and returns null when the tree holds no
		// EditText.
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		type(activity.findViewById(id), text);
	}

	static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	static String text(Activity activity, int id) {
		// Searching from the decor view finds ids anywhere in the window, not just in the content.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void assertShown(Activity activity, int id, int message) {
		// Checks both that the error view is visible and that it holds the given string resource.
		assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		assertEquals(activity.getString(message), text(activity, id));
	}
}
