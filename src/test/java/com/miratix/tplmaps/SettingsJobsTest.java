/*
 * Robolectric tests, run with native graphics, cover the preference screen opened from the drawer
 * and the drawer's settings menu fragment. Each test starts the main activity, seeds the database
 * or a login session, opens the PreferenceFragmentCompat hosted in android.R.id.content, and works
 * the preferences through their real dialogs with pick. It idles the main looper between steps, so
 * dialogs, database writes and restarts finish before the assertions. The static
 * KeyValueConstants.IS_LANG is set and reset around the one test that needs the language row.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import lordario.constants.KeyValueConstants;
import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;

/** The settings screen from the drawer; the settings menu's rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
	@Rule public AppTestRule app = new AppTestRule();

	@Test
	public void settingsStoreMapStyleAndAlertsAndClearTheSearchHistory() {
		ActivityMain main = AppTestRule.startMain();
		// A device's id, under which a guest's searches are kept.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a1c0ffee42");
		DatabaseHandler db = DatabaseHandler.getInstance(main);
		// A stored phrase makes the later clearing visible as a change from 1 to 0.
		db.insertOrUpdateRecentlySearchedPhrase("bank", "", "2024-01-01 10:00:00", "0", "-1");
		assertEquals(1, db.getRecentSearchPhrases(0).size());

		PreferenceFragmentCompat settings = openSettings(main);
		ListPreference mapStyle = settings.findPreference(main.getString(R.string.key_map_style_setting));
		// Entry index 2 is stored as the value "12" with the summary "Night", so the stored value
		// is not the index.
		pick(mapStyle, 2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("12", prefs.getString(main.getString(R.string.key_map_style_setting), ""));
		assertEquals("Night", mapStyle.getSummary().toString());
		// The map takes the chosen style.
		int night = Color.parseColor("#242f3e");
		// mapColourBecomes reports the colour the map takes, which must equal the night style's
		// #242f3e.
		assertEquals(night, JobSteps.mapColourBecomes(night));

		settings.findPreference(main.getString(R.string.key_sehar_notification_pref)).performClick();
		settings.findPreference(main.getString(R.string.key_azan_pref)).performClick();
		// The true default in getBoolean means a missing key would fail, so one click on each
		// switch must leave it stored as false.
		assertFalse(prefs.getBoolean(main.getString(R.string.key_sehar_notification_pref), true));
		assertFalse(prefs.getBoolean(main.getString(R.string.key_azan_pref), true));

		settings.findPreference(main.getString(R.string.key_clear_search_history)).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirmed clearing run before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getRecentSearchPhrases(0).size());
	}

	@Test
	public void languageChangeIsRefusedWhileAMapLoadsElseRestartsTheAppInIt() {
		// The language row shows only where KeyValueConstants.IS_LANG is set.
		KeyValueConstants.IS_LANG = true;
		// The finally block resets the static flag, so later tests in the same JVM do not see the
		// language row.
		try {
			ActivityMain main = AppTestRule.startMain();
			int map = insertMap(main, "en");
			// With the map in status 2, the language pick below is refused with the
			// download-in-progress message and English stays selected.
			db(main).updateMapStatus(map, 2, "2024-01-01 10:00:00");
			PreferenceFragmentCompat settings = openSettings(main);
			ListPreference language = settings.findPreference(main.getString(R.string.key_app_language));

			// Index 1 is Urdu, as the "ur" locale after the restart shows.
			pick(language, 1);
			TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			assertEquals(main.getString(R.string.str_download_in_progress_cant_switch_language), message.getText().toString());
			assertFalse(AppPreferences.getInstance(main).isUrduEnabled());
			assertEquals("English", language.getSummary().toString());

			// With status 0, the same pick goes through and restarts the app.
			db(main).updateMapStatus(map, 0, "2024-01-01 10:00:00");
			pick(language, 1);
			assertTrue(main.isFinishing());
			Activity screen = settings.requireActivity();
			// Two seconds of looper time let the delayed restart start its next activity, which
			// Start.follow then builds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Activity restarted = Start.follow(screen);
			assertTrue(screen.isFinishing());
			assertTrue(restarted instanceof ActivityMain);
			assertEquals("ur", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
		} finally {
			KeyValueConstants.IS_LANG = false;
		}
	}

	@Test
	public void changePasswordChecksTheFieldsThenTakesTheErrorPathOfItsHiddenAddress() throws Exception {
		AppPreferences prefs = AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// A logged-in email session.
		prefs.saveLoginSession("42", "Asma", "asma@example.com", "", true, "email", "token42");
		ActivityMain main = AppTestRule.startMain();
		PreferenceFragmentCompat settings = openSettings(main);
		settings.findPreference(main.getString(R.string.key_change_password)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

		// An empty form is refused first on the current-password field.
		dialog.findViewById(R.id.tv_submit).performClick();
		assertEquals(main.getString(R.string.str_password_is_incorrect), error(dialog, R.id.til_current_pass));
		type(dialog, R.id.et_current_pass, "secret1");
		type(dialog, R.id.et_new_pass, "secret22");
		// "secret22" and "secret2" differ, so the repeat field is flagged.
		type(dialog, R.id.et_repeat_pass, "secret2");
		dialog.findViewById(R.id.tv_submit).performClick();
		assertEquals(main.getString(R.string.pass_didnt_match), error(dialog, R.id.til_repeat_pass));

		type(dialog, R.id.et_repeat_pass, "secret22");
		dialog.findViewById(R.id.tv_submit).performClick();
		// Once the repeat matches, its error clears and the request is sent behind a progress
		// dialog.
		assertNull(error(dialog, R.id.til_repeat_pass));
		MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The request fails: only the progress closes, the form stays for another try.
		JobSteps.await(() -> !progress.isShowing());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void settingsMenuOpensAccountAndReplacesItselfWithMapStyle() {
		AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.saveLoginSession("42", "Asma", "asma@example.com", "", true, "email", "token42");
		ActivityMain main = AppTestRule.startMain();
		// A screen of the main screen itself: nothing to follow.
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.mi_drawer_item_settings, 0);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentSettings menu = (FragmentSettings) ActivityMain.getFragmentForTag(FragmentSettings.TAG);
		// The navigator's depth before any row is clicked, compared after each row below.
		int depth = ActivityMain.getUserActivityNavigator().getCount();

		menu.ll_account.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ActivityMain.getFragmentForTag(FragmentAccounts.class.getSimpleName()) instanceof FragmentAccounts);
		// The account row pushes exactly one navigator entry, which the back press then pops.
		assertEquals(depth + 1, ActivityMain.getUserActivityNavigator().getCount());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		menu.ll_darkMode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ActivityMain.getFragmentForTag(FragmentDarkMode.class.getSimpleName()) instanceof FragmentDarkMode);
		// Dark mode replaces the settings menu: its fragment is gone and the navigator depth is
		// unchanged.
		assertNull(ActivityMain.getFragmentForTag(FragmentSettings.TAG));
		assertEquals(depth, ActivityMain.getUserActivityNavigator().getCount());
	}

	private static PreferenceFragmentCompat openSettings(ActivityMain main) {
		// The drawer opens a separate screen whose content view holds the preference fragment.
		AppCompatActivity screen = (AppCompatActivity) JobSteps.openFromDrawer(main, R.id.mi_drawer_item_preferences);
		return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Picks an entry of a list preference through its dialog, as the user does. */
	private static void pick(ListPreference preference, int index) {
		preference.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the language preference asks for confirmation before it applies, so only it needs
		// the extra positive click.
		if (preference.getKey().equals(preference.getContext().getString(R.string.key_app_language))) {
			// "Changing the language restarts the app": yes.
			((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static DatabaseHandler db(Activity activity) {
		return DatabaseHandler.getInstance(activity);
	}

	private static int insertMap(Activity activity, String language) {
		lordario.structures.app.OfflineMap map = new lordario.structures.app.OfflineMap();
		// The returned id 7 is what the tests pass to updateMapStatus.
		map.setId(7);
		map.setAreaId(7);
		map.setAreaName("Lahore");
		map.setFileName("lahore.zip");
		map.setLanguageType(language);
		map.setDownloadId(-1L);
		map.setMapCenter(new com.telvino.LngLat());
		java.util.ArrayList<lordario.structures.app.OfflineMap> maps = new java.util.ArrayList<>();
		maps.add(map);
		db(activity).insertOrUpdateOfflineMaps(maps);
		return map.getId();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static String error(AlertDialog dialog, int id) {
		CharSequence error = ((TextInputLayout) dialog.findViewById(id)).getError();
		// Null when the layout shows no error, so assertNull checks that an earlier error was
		// cleared.
		return error == null ? null : error.toString();
	}
}
