package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.LocaleList;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lordario.preferences.AppPreferences;

/** The launcher, the process start, onboarding, the feature intro and the language picker. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	private AppPreferences prefs;
	private LocaleList locales;

	@Before
	public void setUp() {
		prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		locales = LocaleList.getDefault();
	}

	@After
	public void restoreLocale() {
		// The language picker sets the process locale, which Robolectric keeps for the next test.
		LocaleList.setDefault(locales);
	}

	private static Activity launch() {
		return Robolectric.buildActivity(ActivityDefaultLauncher.class).setup().get();
	}

	/** The next screen started (the platform's permission prompts, which Robolectric records too, are skipped). */
	private static Intent next(Activity from) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** The splash waits its 500 ms before it routes a first run to onboarding and closes. */
	@Test
	public void launcherRoutesOnlyAfterItsDelay() {
		Activity launcher = launch();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertNull(next(launcher));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(ActivityOnboarding.class.getName(), next(launcher).getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	/** The process start sets up the database, image loaders and preferences it hands the screens. */
	@Test
	public void processStartSetsUpItsLibraries() {
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(application, MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		Prefs.putString("key_h10", "v");
		assertEquals("v", Prefs.getString("key_h10", ""));
		assertNotNull(application.getDatabaseHandler().getRecentSearches(10));
	}

	/** Sign in and sign up each open their screen (marked as coming from onboarding) and close onboarding; back leaves the app. */
	@Test
	public void onboardingSignInSignUpAndBack() {
		Activity onboarding = Start.follow(launch());
		onboarding.findViewById(R.id.btn_login_new).performClick();
		Intent signIn = next(onboarding);
		assertEquals(ActivitySignIn.class.getName(), signIn.getComponent().getClassName());
		assertEquals("onboard", signIn.getStringExtra("onboard"));
		assertTrue(onboarding.isFinishing());

		onboarding = Start.follow(launch());
		onboarding.findViewById(R.id.btn_signup_new).performClick();
		Intent signUp = next(onboarding);
		assertEquals(ActivitySignUp.class.getName(), signUp.getComponent().getClassName());
		assertEquals("onboard", signUp.getStringExtra("onboard"));
		assertFalse(prefs.hasAppIntroShown());

		onboarding = Start.follow(launch());
		onboarding.onBackPressed();
		assertTrue(onboarding.isFinishing());
		assertNull(next(onboarding));
	}

	/** The main screen opens the feature intro once; after onboarding it holds the one slide, and done returns to the map. */
	@Test
	public void featureIntroRunsOnceFromTheMainScreen() {
		prefs.setAppIntroShown(true);
		prefs.setIsLanguageSettingsShown(true);
		Activity main = Start.follow(launch());
		Activity intro = Start.follow(main);
		assertEquals(AppIntro.class, intro.getClass());
		ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(prefs.isCNGPakIntroShown());

		intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
		assertEquals(ActivityMain.class.getName(), next(intro).getComponent().getClassName());
		assertTrue(intro.isFinishing());
		assertTrue(prefs.hasNewFeatureAppIntroShown());
		Activity again = Start.follow(launch());
		assertNull(next(again));
	}

	/** The first main screen asks for the language; a pick is required, and Urdu restarts the main screen in Urdu. */
	@Test
	public void languagePickerRestartsTheMainScreenInTheChosenLanguage() {
		prefs.setAppIntroShown(true);
		Activity main = Start.follow(launch());
		Activity picker = Start.follow(main);
		assertEquals(ActivityLanguageSettings.class, picker.getClass());

		picker.findViewById(R.id.btn_lang_next).performClick();
		assertEquals(picker.getString(R.string.please_select_valid_value), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.isLanguageSettingsShown());

		Spinner languages = picker.findViewById(R.id.spn_lang_select);
		languages.setSelection(2);
		ShadowLooper.idleMainLooper();
		picker.findViewById(R.id.btn_lang_next).performClick();
		assertTrue(main.isFinishing());
		assertTrue(prefs.isUrduEnabled());
		assertTrue(prefs.isLanguageSettingsShown());
		assertNull(next(picker));

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity restarted = Robolectric.buildActivity(ActivityMain.class, next(picker)).setup().get();
		assertEquals("ur", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertTrue(picker.isFinishing());
	}
}
