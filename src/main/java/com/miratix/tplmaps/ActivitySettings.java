/*
 * Runs the settings screen. The activity swaps in SettingsFragment, whose preferences are loaded
 * from XML and bound to one shared static change listener. That listener updates list summaries,
 * restyles the map and starts the notification service when an alert switch turns on. Static
 * fields (context, the language key, the language ListPreference and the preference store) are how
 * the static listener and the nested fragment reach activity state, so init sets them before the
 * fragment binds. A language change reaches onLanguagePrefChanged through a SharedPreferences
 * listener that is registered only while the activity is resumed. It may ask for confirmation,
 * then either restarts into ActivityMain or writes back an index with ignoreChange set so the echo
 * is swallowed.
 */
package com.miratix.tplmaps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.KeyValueConstants;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.NamazSeharNotificationService;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;

public class ActivitySettings extends AppCompatActivity {
    /**
     * Set in onCreate and read by the static listener and by SettingsFragment, which have no
     * activity reference of their own; each new instance overwrites it.
     */
    private static Context context;
    private static String KEY_PREF_LANGUAGE;
    /**
     * True from onCreate until the map-style ListPreference is first bound; that first bind clears
     * it, which tells the listener the call is the initial summary fill and not a user change.
     */
    private static boolean isSettingLaunched;
    /**
     * One-shot flag: set just before this class writes the language key itself, so the next change
     * callback for that key returns early and clears it.
     */
    private boolean ignoreChange = false;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Captured by the static listener when the language ListPreference is bound, so
     * resetPrefValueForAppLanguage can move its selection and summary; stays null until that bind.
     */
    private static ListPreference listPreferenceAppLangugae;
    private static SharedPreferences preferences;

    @Override
    public void attachBaseContext(Context context) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applied after super so the slide animation is used for the finish that super performs.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with MyActivityManager puts this activity in the list that restartActivity
        // reads by index.
        MyActivityManager.getInstance().addActivity(this);
        context = ActivitySettings.this;
        // init runs before the flag is set, but commit() only schedules the fragment, so the
        // fragment's onCreate and its binds run later and still see isSettingLaunched as true.
        initSettings();
        isSettingLaunched = true;
    }

    /**
     * Handles the buttons of the session warning shown before a language switch. POSITIVE applies
     * the switch; NEGATIVE restores the earlier selection.
     */
    private void onLanguageDialogAction(
            SharedPreferences prefs, com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
        // A ticked prompt checkbox turns the warning off for later changes, whichever button was
        // pressed.
        if (dialog.isPromptCheckBoxChecked()) AppPreferences.getInstance(context).setShouldShowAppSessionDialog(false);
        switch (which) {
            case POSITIVE: {
                dialog.dismiss();
                performLanguageChangeFunction(prefs);
                MyApplication.sendActionEvent("Settings Language selection", "Settings_Feature");
                break;
            }
            case NEGATIVE: {
                // Set before the write-back so the change callback it causes is swallowed and does
                // not reopen this dialog.
                ignoreChange = true;
                dialog.dismiss();
                int index = listPreferenceAppLangugae.findIndexOfValue(listPreferenceAppLangugae.getValue());
                // XOR with 1 maps index 0 to 1 and 1 to 0, so a selection just moved to entry 1 is
                // put back on entry 0, and the other way round.
                index = index ^ 1;
                resetPrefValueForAppLanguage(prefs, index);

                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // The activity is finished here, and the item is still passed to super afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here and registered in onResume, so language writes made while the screen
        // is paused reach no handler.
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(listener);
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }

    /**
     * Sets the shared listener on the preference, then calls it once with the stored value so
     * summaries and side effects match the saved state. Keys for language, map style and clear
     * history are read as strings with an empty default; every other key is read as a boolean
     * defaulting to false.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        if (preference.getKey().equalsIgnoreCase(context.getString(R.string.key_app_language))) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        } else if (preference.getKey().equalsIgnoreCase(context.getString(R.string.key_map_style_setting))) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        } else if (preference.getKey().equalsIgnoreCase(context.getString(R.string.key_clear_search_history))) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        } else {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), false));
        }
    }

    /**
     * Shared by every bound preference. Returning true always lets the new value be stored. Keys
     * that are neither an alert switch nor a ListPreference pass through with no effect.
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {

                    if (preference.getKey()
                            .equalsIgnoreCase(context.getString(R.string.key_sehar_notification_pref))
                            || preference.getKey().equalsIgnoreCase(context.getString(R.string.key_azan_pref))) {
                        // An alert switched on (re)schedules the prayer and sehar alarms.
                        if ((Boolean) value) context.startService(new Intent(context, NamazSeharNotificationService.class));
                    } else if (preference instanceof ListPreference) {
                        if (preference.getKey().equalsIgnoreCase(KEY_PREF_LANGUAGE)) {
                            ListPreference listPreference = (ListPreference) preference;
                            // Kept for later resets. The summary shows the entry label that
                            // matches the stored value; for example, value "1" with entries
                            // {English, Urdu} shows the second label.
                            listPreferenceAppLangugae = listPreference;
                            int index = listPreference.findIndexOfValue(value.toString());
                            CharSequence entries[] = listPreference.getEntries();
                            preference.setSummary(entries[index]);
                        } else {
                            // The analytics event fires only for real changes, because the initial
                            // bind still sees the flag as true.
                            if (!isSettingLaunched)
                                MyApplication.sendActionEvent("Settings Night Mode", "Settings_Feature");
                            // Captured before the flag is cleared, so this call can tell whether
                            // it is the initial bind.
                            boolean isInitialBind = isSettingLaunched;
                            isSettingLaunched = false;
                            String stringValue = value.toString();
                            ListPreference listPreference = (ListPreference) preference;
                            int index = listPreference.findIndexOfValue(stringValue);
                            CharSequence entries[] = listPreference.getEntries();
                            preference.setSummary(entries[index]);

                            // A change restyles the map, which keeps the style as its map mode.
                            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
                            // The map is restyled only when the main activity holds a FragmentMap
                            // and the call is a real change. The value string is parsed as the
                            // integer map mode, e.g. "2" becomes 2.
                            if (fragmentMap != null && !isInitialBind)
                                fragmentMap.mapType(Integer.parseInt(stringValue));
                        }
                    }
                    return true;
                }
            };

    /**
     * language is "en" when Urdu is enabled and "ur" otherwise, and index is 0 for "en" and 1
     * otherwise. If the database reports a map in progress for that language, the switch is
     * refused and the preference is rewritten to that index; otherwise the app reloads.
     */
    private void performLanguageChangeFunction(SharedPreferences prefs) {
        int index;
        String language =
                AppPreferences.getInstance(context).isUrduEnabled() ? "en" : "ur";

        index = language.equalsIgnoreCase("en") ? 0 : 1;

        if (MyApplication.getInstance().getDatabaseHandler().isMapInProgress(language)) {
            // Map in progress, Do not allow to change language
            showDialogUnableToChangeLanguage();
            // Set before the write so the callback it triggers returns early.
            ignoreChange = true;
            resetPrefValueForAppLanguage(prefs, index);
        } else {
            refreshLayout();
        }
    }

    /**
     * Called for every key change while resumed, but only the language key is handled. A pending
     * ignoreChange is consumed once here, and the lambda passes the prefs on so any later
     * write-back goes to the same store.
     */
    private void onLanguagePrefChanged(SharedPreferences prefs, String key) {
        if (key.equals(KEY_PREF_LANGUAGE)) {
            if (ignoreChange == true) {
                ignoreChange = false;
                return;
            } else {
                // While the session warning is enabled, the switch waits for the dialog answer in
                // onLanguageDialogAction; otherwise it is applied at once.
                if (AppPreferences.getInstance(context).shouldShowAppSessionDialog()) {
                    DialogUtils.createAppSessionVoidDialog(
                            context,
                            context.getString(R.string.pref_title_language_title),
                            context.getString(R.string.app_session_void),
                            (dialog, which) -> {
                                onLanguageDialogAction(prefs, dialog, which);
                            });
                } else performLanguageChangeFunction(prefs);
            }
        }
    }

    private void refreshLayout() {
        // The font is re-initialised before the restart so the new activities pick it up.
        MyApplication.getInstance().initCaligraphyFont();
        restartActivity();
    }

    private void init() {
        // Read from resources before the fragment is committed, so the static listener compares
        // against it during the first bind.
        KEY_PREF_LANGUAGE = getString(R.string.key_app_language);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        // The same default store that bindPreferenceSummaryToValue reads, and the one the listener
        // is registered on in onResume.
        preferences = PreferenceManager.getDefaultSharedPreferences(ActivitySettings.this);
    }

    private void initListener() {
        // Created once per activity; onResume and onPause register and unregister this same
        // instance.
        listener = (sharedPreferences, key) -> {
            ActivitySettings.this.onLanguagePrefChanged(sharedPreferences, key);
        };
    }

    private void initSettings() {
        init();
        initListener();
    }

    /**
     * Finishes the activity at index 0 of MyActivityManager (cast to ActivityMain), shows a
     * progress dialog, then after 2000 ms closes this screen and starts a fresh ActivityMain.
     */
    private void restartActivity() {

        // The cast assumes the first managed activity is ActivityMain; a null result skips the
        // finish.
        ActivityMain activityMain = (ActivityMain)
                MyActivityManager.getInstance().getActivityAtIndex(0);
        if (activityMain != null) activityMain.finish();

        ProgressDialog progressDialog = new DialogUtils()
                .createProgressDialogCustomTheme(
                        this,
                        null,
                        getResources().getString(R.string.please_wasit_app_session),
                        true,
                        true);
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                finishAndOpenMain(progressDialog);
                            }
                        },
                        2000);
    }

    private void finishAndOpenMain(ProgressDialog progressDialog) {
        // Dismissed before this activity finishes, since the dialog is attached to it.
        if (progressDialog != null) progressDialog.dismiss();
        finish();
        Intent intent = new Intent(context, ActivityMain.class);
        startActivity(intent);
    }

    /**
     * Titles the action bar with the settings label and shows the Up arrow, which
     * onOptionsItemSelected answers by finishing.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.drawer_item_settings));
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Moves the bound ListPreference, when present, to the given entry and updates its summary,
     * then stores the index as a string (index 1 is stored as "1"). Callers set ignoreChange first
     * so the resulting callback is ignored.
     */
    private void resetPrefValueForAppLanguage(SharedPreferences prefs, int index) {
        if (listPreferenceAppLangugae != null) {

            listPreferenceAppLangugae.setValueIndex(index);
            listPreferenceAppLangugae.setSummary(listPreferenceAppLangugae.getEntries()[index]);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREF_LANGUAGE, "" + index);
        editor.apply();
    }

    private void showDialogUnableToChangeLanguage() {
        // A one-button alert; the OK press only dismisses it.
        DialogUtils.createAlertDialog(
                this,
                0,
                getString(R.string.str_unable_to_change_langugage),
                getString(R.string.str_download_in_progress_cant_switch_language),
                true,
                true,
                new String[] {getString(R.string.ok)},
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            dialog.dismiss();
                            break;
                        }
                    }
                });
    }

    /**
     * Builds the preference list, hides either the language or the map-style entry, and handles
     * the clear-history and change-password entries. The password dialog's views are kept in
     * fields, so the validators always act on the dialog opened most recently.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener, View.OnFocusChangeListener {

        private TextView tvCancel;
        private TextView tvSubmit;
        private final String SERVICE_REQ_TAG_CHANGE_PASS = "request_change_pass";
        /**
         * Filled from URLManager on each submit rather than at construction.
         */
        private String SERVICE_URL_CHANGE_PASS = null;

        private EditText etCurrentPass, etNewPass, etRepeatPass;
        private TextInputLayout tilCurrentPass, tilNewPass, tilRepeatPass;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen is inflated here instead of in onCreatePreferences, which is left empty,
            // and is installed with setPreferenceScreen at the end.
            addPreferencesFromResource(R.xml.layout_pref_screen_settings);
            final PreferenceScreen preferenceScreen =
                    (PreferenceScreen) findPreference(getString(R.string.key_pref_screen_settings));
            Preference listPreferenceMapType = findPreference(getString(R.string.key_map_style_setting));
            Preference preferenceAppLanguage = findPreference(getString(R.string.key_app_language));
            Preference preferenceClearSearchHistory =
                    findPreference(getString(R.string.key_clear_search_history));
            Preference preferenceChangePassword =
                    findPreference(getString(R.string.key_change_password));

            // The constant shows exactly one of the two list entries: the language list when it is
            // true, the map-style list otherwise.
            if (KeyValueConstants.IS_LANG) {
                preferenceAppLanguage.setVisible(true);
                listPreferenceMapType.setVisible(false);
            } else {
                listPreferenceMapType.setVisible(true);
                preferenceAppLanguage.setVisible(false);
            }
            String userLoggedVia =
                    AppPreferences.getInstance(context).getUserLoggedVia();
            // Users with no recorded login source, or who logged in through facebook or google, do
            // not get the change-password entry.
            if (userLoggedVia == null
                    || userLoggedVia.equals("facebook")
                    || userLoggedVia.equals("google"))
                preferenceScreen.removePreference(preferenceChangePassword);

            preferenceClearSearchHistory.setOnPreferenceClickListener(
                    preference -> onClearSearchHistoryClick(preference));

            preferenceChangePassword.setOnPreferenceClickListener(
                    preference -> onChangePasswordClick(preference));
            // Each bind runs the shared listener once; the map-style bind is the one that clears
            // isSettingLaunched.
            bindPreferenceSummaryToValue(listPreferenceMapType);
            bindPreferenceSummaryToValue(preferenceAppLanguage);
            bindPreferenceSummaryToValue(preferenceClearSearchHistory);
            bindPreferenceSummaryToValue(preferenceChangePassword);
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_azan_pref)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_sehar_notification_pref)));
            setPreferenceScreen(preferenceScreen);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // Only the clear-history key reacts here, with a short toast; any other key falls
            // through, and every click reports as handled.
            switch (key) {
                case "key_clear_search_history": {
                    CommonUtilities.toastShort(context, "Clear Search history");
                    break;
                }
            }
            return true;
        }

        private boolean onChangePasswordClick(Preference preference) {
            AppPreferences appPrefs = AppPreferences.getInstance(context);
            // A logged-in user gets the change-password dialog; anyone else gets the sign-in
            // dialog.
            if (appPrefs.isUserLoggedIn()) {
                showChangePasswordDialog(context);
            } else {
                DialogUtils.showSignInDialog(context);
            }
            return true;
        }

        private boolean onClearSearchHistoryClick(Preference preference) {
            MyApplication.sendActionEvent("Settings Clear Search History", "Settings_Feature");
            DialogUtils.createAlertDialog(
                    context,
                    0,
                    getString(R.string.confirm),
                    getString(R.string.confirm_clear_search_history),
                    true,
                    true,
                    new String[] {getString(R.string.yes), getString(R.string.no)},
                    (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Yes deletes the stored recent searches and confirms with a
                                // toast; No only dismisses.
                                DatabaseHandler.getInstance(context).deleteRecentlySearchedHistory();
                                CommonUtilities.toastLong(
                                        context, context.getString(R.string.search_history_cleared));
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    });
            return true;
        }

        private void showChangePasswordDialog(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
            AlertDialog changePasswordDialog = new AlertDialog.Builder(context).create();
            changePasswordDialog.setView(view);

            // Must run before the listeners below are attached, since it assigns the fields they
            // use.
            initViews(view);

            etCurrentPass.setOnFocusChangeListener(this);
            etNewPass.setOnFocusChangeListener(this);
            etRepeatPass.setOnFocusChangeListener(this);

            tvCancel.setOnClickListener(v -> changePasswordDialog.dismiss());
            tvSubmit.setOnClickListener(
                    v -> {
                        // Nothing is sent unless all three fields pass validation; the dialog
                        // stays open until the request answers.
                        submitPasswordChangeIfValid(context, changePasswordDialog, v);
                    });
            changePasswordDialog.show();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A field is checked when it loses focus, so its error shows before submit is pressed.
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.et_current_pass: {
                        isValidCurrentPassword();
                        break;
                    }
                    case R.id.et_new_pass: {
                        isValidNewPassword();
                        break;
                    }
                    case R.id.et_repeat_pass: {
                        isValidConfirmPassword();
                        break;
                    }
                }
            }
        }

        private void submitPasswordChangeIfValid(Context context, AlertDialog changePasswordDialog, View v) {
            // && stops at the first failing check, so only that field's error is refreshed on this
            // press; for example, an empty current password leaves the other two fields unchecked.
            if (isValidCurrentPassword() && isValidNewPassword() && isValidConfirmPassword()) {
                String userCurrentPass = etCurrentPass.getText().toString();
                String userNewPass = etNewPass.getText().toString();
                String userConfirmPass = etRepeatPass.getText().toString();
                // The account email comes from AppPreferences, not from the dialog.
                String email = AppPreferences.getInstance(context).getUserEmail();
                submitChangePassRequest(
                        userCurrentPass, userNewPass, userConfirmPass, email, changePasswordDialog);
            }
        }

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

        private boolean isValidCurrentPassword() {
            // The empty check trims, but the length check below counts the raw text. "  abc"
            // passes the first check and fails the second with 5 characters, while "     a" passes
            // both with 6.
            if (TextUtils.isEmpty(etCurrentPass.getText().toString().trim())) {
                tilCurrentPass.setError(getString(R.string.str_password_is_incorrect));
                tilCurrentPass.setErrorEnabled(true);
                return false;
            } else {
                tilCurrentPass.setErrorEnabled(false);
            }

            if (etCurrentPass.getText().length() < 6) {
                tilCurrentPass.setError(getString(R.string.str_password_is_less_than_six));
                tilCurrentPass.setErrorEnabled(true);
                return false;
            } else {
                tilCurrentPass.setErrorEnabled(false);
                return true;
            }
        }

        /**
         * Same two checks as the current password, applied to the new password field.
         */
        private boolean isValidNewPassword() {
            if (TextUtils.isEmpty(etNewPass.getText().toString().trim())) {
                tilNewPass.setError(getString(R.string.str_password_is_incorrect));
                tilNewPass.setErrorEnabled(true);
                return false;
            } else {
                tilNewPass.setErrorEnabled(false);
            }

            if (etNewPass.getText().length() < 6) {
                tilNewPass.setError(getString(R.string.str_password_is_less_than_six));
                tilNewPass.setErrorEnabled(true);
                return false;
            } else {
                tilNewPass.setErrorEnabled(false);
                return true;
            }
        }

        private boolean isValidConfirmPassword() {
            if (TextUtils.isEmpty(etRepeatPass.getText().toString().trim())) {
                tilRepeatPass.setError(getString(R.string.invalid_confirm_pass));
                tilRepeatPass.setErrorEnabled(true);
                return false;
            } else {
                tilRepeatPass.setErrorEnabled(false);
            }

            // Compared exactly without trimming, so a trailing space on one side causes a mismatch
            // error.
            if (!etNewPass.getText().toString().equals(etRepeatPass.getText().toString())) {
                tilRepeatPass.setError(getString(R.string.pass_didnt_match));
                tilRepeatPass.setErrorEnabled(true);
                return false;
            } else {
                tilRepeatPass.setErrorEnabled(false);
                return true;
            }
        }

        private void submitChangePassRequest(
                String currentPass,
                String newPass,
                String confirmPass,
                String email,
                final AlertDialog changePasswordDialog) {
            // Without a connection only a toast is shown and no request is built.
            if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
                SERVICE_URL_CHANGE_PASS =
                        URLManager.getInstance(context).getServiceChangePassword();

                Map<String, String> params = new HashMap<>();
                // The parameter names are the form fields the change-password service receives.
                params.put("current_password", currentPass);
                params.put("new_password", newPass);
                params.put("retype_password", confirmPass);
                params.put("email", email);

                //  Show progress dialog
                final com.afollestad.materialdialogs.MaterialDialog pDialog =
                        DialogUtils.createProgressDialog(
                                context, null, getString(R.string.dialog_please_wait), false, true);

                //  Cancel Request if created previously
                RequestManager.getInstance(context).getRequestQueue().cancelAll(SERVICE_REQ_TAG_CHANGE_PASS);

                //  Handle Change Password service
                NetworkCallsHandler.getInstance(context).getServiceUrlForgetPass(
                        Request.Method.POST,
                        SERVICE_URL_CHANGE_PASS,
                        params,
                        30000,
                        new NetworkCallsProvider.NetworkCallBacks() {

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // Only a body containing "{" is parsed. Any other body
                                    // dismisses just the progress dialog and leaves the password
                                    // dialog open.
                                    if (response.contains("{")) {
                                        JSONObject json = new JSONObject(response);

                                        // Status "1" shows the server's "message"; any other
                                        // status shows its "error". Both close the password
                                        // dialog. A missing field raises JSONException, which is
                                        // printed, and the dialog stays open.
                                        if (json.getString("status").equals("1")) {
                                            changePasswordDialog.dismiss();
                                            CommonUtilities.toastLong(
                                                    context, json.getString("message"));
                                        } else {
                                            changePasswordDialog.dismiss();
                                            CommonUtilities.toastLong(
                                                    context, json.getString("error"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after the try block, so the progress dialog is dismissed even
                                // when parsing fails.
                                pDialog.dismiss();
                            }

                            @Override
                            public void onError(Exception e) {
                                // On a network error only the progress dialog is dismissed. The
                                // password dialog stays open for another attempt.
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        });
            } else {
                // The password dialog stays open so the user can retry once online.
                CommonUtilities.toastLong(context, getString(R.string.str_no_internet));
            }
        }

    }
}
