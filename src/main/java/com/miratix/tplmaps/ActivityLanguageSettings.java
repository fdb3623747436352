/*
 * Lets the user pick the app language from a spinner, with the screen locked to portrait. A pick
 * is recorded only from the second selection callback onward. Next accepts only entries 1 and 2 of
 * the language array and shows a toast otherwise. An accepted pick marks the language screen as
 * shown, saves position minus one in the default shared preferences, re-initialises fonts and
 * finishes the ActivityMain registered at index 0 of MyActivityManager. Two seconds later it
 * dismisses a progress dialog, finishes itself and starts ActivityMain again. attachBaseContext
 * and applyOverrideConfiguration make resources resolve in the stored language while keeping the
 * system uiMode.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.DialogUtils;
import lordario.utils.StringUtils;

public class ActivityLanguageSettings extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = ActivityLanguageSettings.class.getSimpleName();

    public Spinner spnLangSelect;
    public Button btnNext;
    /**
     * Spinner reports its initial selection once when laid out. This flag swallows that first
     * callback so the default item is never taken as the user's choice.
     */
    public boolean isItemSelected = false;

    public String mItemSelected;
    /**
     * -1 means no pick yet. The value passed on is position - 1: if the spinner shows this same
     * array, index 1 stores 0 and index 2 stores 1.
     */
    public int mPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pref_screen_language_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
    }

    private void init() {

        spnLangSelect = (Spinner) findViewById(R.id.spn_lang_select);
        spnLangSelect.setOnItemSelectedListener(this);

        btnNext = (Button) findViewById(R.id.btn_lang_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The array needs at least three entries, or reading index 2 throws. Entry 0 and
                // any entry past 2 are rejected with the toast.
                String[] langValues = getResources().getStringArray(R.array.pref_language_list_titles_start);

                // check the exact value for the language change
                if (StringUtils.isValidString(mItemSelected)) {
                    if (mItemSelected.equals(langValues[1]) || mItemSelected.equals(langValues[2])) {
                        // The language screen is marked as shown before the restart starts, so the
                        // flag is set whichever way the restart ends.
                        AppPreferences.getInstance(ActivityLanguageSettings.this).setIsLanguageSettingsShown(true);
                        performLanguageChangeOperation(mPosition - 1);
                    } else
                        CommonUtilities.toastShort(ActivityLanguageSettings.this,
                                getString(R.string.please_select_valid_value));
                } else
                    CommonUtilities.toastShort(ActivityLanguageSettings.this,
                            getString(R.string.please_select_valid_value));

            }
        });
    }

    private void performLanguageChangeOperation(int langType) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The index is stored as a String, so anything reading key_app_language must parse it back
        // to a number.
        editor.putString(getString(R.string.key_app_language), String.valueOf(langType));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The restarted ActivityMain therefore sees the new value.
        editor.apply();

        restartActivityForTheLanguageChanged();
    }

    /**
     * Scenario: whenever the user change the language, we need to restart the whole application
     * from the ActivityMain, then the word will get change, which is connected to the respective
     * languages
     */
    private void restartActivityForTheLanguageChanged() {

        // first re-set the calligraphy instance
        MyApplication.getInstance().initCaligraphyFont();
        // Fonts are re-initialised before ActivityMain is recreated so the new instance picks them
        // up.
        restartActivityMain();

    }

    private void restartActivityMain() {

        // This requires that the activity at index 0 of MyActivityManager is an ActivityMain, or
        // the cast throws a ClassCastException.
        ActivityMain mainActivity = (ActivityMain) MyActivityManager.getInstance().getActivityAtIndex(0);
        if (mainActivity != null)
            mainActivity.finish();

        // show a progress dialog
        final MaterialDialog materialDialog = DialogUtils.createProgressDialog(ActivityLanguageSettings.this,
                "", getString(R.string.intro_language_setting_message), false, true);

        // start the ActivityMain class and finish the self activity
        Handler handler = new Handler();
        // The Handler is built on the click's main thread, so run() executes on the UI thread
        // after 2000 ms (2 seconds). The dialog is dismissed before finish() so its window is not
        // left attached to a finished activity.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    materialDialog.dismiss();
                                    finish();
                                    startActivity(new Intent(ActivityLanguageSettings.this, ActivityMain.class));
                                }
                            }
                , 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters this activity from MyActivityManager so index-based lookups there no longer
        // return it.
        MyActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (!isItemSelected) {
            isItemSelected = true;
        } else {
            // Both the item text and its position are kept. The Next button checks the text but
            // passes on the position.
            mItemSelected = adapterView.getItemAtPosition(position).toString();
            mPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so after finish() the call still falls through to the
                // superclass handler.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // uiMode is saved first because setTo overwrites every field with the base context's
            // configuration, which includes its locale. uiMode is then restored so night mode
            // follows the override and not the base.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context is what makes getString return text in the stored language
        // after the restart.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onPause() {
        super.onPause();

        // The running flag is cleared on pause and set again in onResume, so it follows whether
        // this screen is in the foreground.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPreferences.getInstance(this).setIsAppRunning(true);
    }
}
