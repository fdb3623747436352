/*
 * Terms and conditions screen: it inflates its layout, installs a toolbar with the terms title and
 * an up arrow, and routes that arrow to the normal back behaviour. It also keeps the shared
 * activity registry, the app-running preference and the analytics screen name in step with its
 * lifecycle, and applies the same locale wrapping and uiMode-preserving configuration override as
 * the other screens.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;
import lordario.utils.GoogleAnalyticsUtils;

/**
 * This screen shows all terms and Conditions.
 */
public class ActivityTerms extends AppCompatActivity {
    /**
     * Taken from the runtime class, so the screen-view event sends "ActivityTerms".
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // The copy keeps the incoming day or night uiMode while taking locale and every other
            // field from the locale-wrapped base context.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up the toolbar by id.
        setContentView(R.layout.activty_terms);
        MyActivityManager.getInstance().addActivity(this);

        //Initialize Views
        initViews();
    }

    /**
     * Override Activity Lifecycle callbacks
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Initialize Views
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_terms);
        // Installs the toolbar as the action bar, so the up arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.str_terms));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen just like the back key. The result of super is still
            // returned, and the event is not marked as consumed here.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set on resume, so the flag stays true while another app screen
        // takes over.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }
}
