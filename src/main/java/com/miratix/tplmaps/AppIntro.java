/*
 * Onboarding screen that picks its slides from two preference checks. When the intro has not been
 * shown and this is the first install, it adds five slides; otherwise it adds only the clean-green
 * slide. The CNG intro is marked as shown either way. The activity registers itself with
 * MyActivityManager on creation and removes itself on destroy. Done and Skip both call
 * BaseIntro.loadMainActivity, which marks the intros shown, opens ActivityMain and finishes this
 * screen. Locale, uiMode and the "app running" flag are handled the same way as on the weather
 * screen.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntroFragment;

import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;
import lordario.utils.AppUtils;

public class AppIntro extends BaseIntro {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting this Intro activity as current instance in active activity manager,
		MyActivityManager.getInstance().addActivity(this);
		AppIntroFragment fragment;

		// Add the Intro slides here.
		if (!AppPreferences.getInstance(AppIntro.this).hasAppIntroShown() && AppUtils.isFirstInstall(AppIntro.this)) {
			// The full set needs both an unset intro flag and a first install; otherwise the else
			// branch adds only the clean-green slide. Each slide gets a title, description, image
			// and three colour values: white, black, black.
			fragment = AppIntroFragment.newInstance(getResources().getString(R.string.app_intro_search),
					getResources().getString(R.string.app_intro_search_desc),
					R.drawable.onboarding_search,
					ContextCompat.getColor(this, R.color.white),
					ContextCompat.getColor(this, R.color.black),
					ContextCompat.getColor(this, R.color.black));
			addSlide(fragment);
			fragment = AppIntroFragment.newInstance(getResources().getString(R.string.app_intro_navigation),
					getResources().getString(R.string.app_intro_navigation_desc),
					R.drawable.onboarding_navigation,
					ContextCompat.getColor(this, R.color.white),
					ContextCompat.getColor(this, R.color.black),
					ContextCompat.getColor(this, R.color.black));
			addSlide(fragment);
			fragment = AppIntroFragment.newInstance(getResources().getString(R.string.app_intro_reviews),
					getResources().getString(R.string.app_intro_reviews_desc),
					R.drawable.onboarding_rviews,
					ContextCompat.getColor(this, R.color.white),
					ContextCompat.getColor(this, R.color.black),
					ContextCompat.getColor(this, R.color.black));
			addSlide(fragment);
			fragment = AppIntroFragment.newInstance(getResources().getString(R.string.app_intro_w3w),
					getResources().getString(R.string.app_intro_w3w_desc),
					R.drawable.onboarding_w3w,
					ContextCompat.getColor(this, R.color.white),
					ContextCompat.getColor(this, R.color.black),
					ContextCompat.getColor(this, R.color.black));
			addSlide(fragment);
			fragment = AppIntroFragment.newInstance(getResources().getString(R.string.str_clean_green),
					getResources().getString(R.string.app_intro_cng_pak),
					R.drawable.onboarding_cng_pak,
					ContextCompat.getColor(this, R.color.white),
					ContextCompat.getColor(this, R.color.black),
					ContextCompat.getColor(this, R.color.black));
			addSlide(fragment);
		} else {
			// Returning users and installs that are not first see only this slide.
			fragment = AppIntroFragment.newInstance(getResources().getString(R.string.str_clean_green),
					getResources().getString(R.string.app_intro_cng_pak),
					R.drawable.onboarding_cng_pak,
					ContextCompat.getColor(this, R.color.white),
					ContextCompat.getColor(this, R.color.black),
					ContextCompat.getColor(this, R.color.black));
			addSlide(fragment);
		}

		// Override bar/separator color.
		ContextCompat.getColor(this, R.color.app_color_greenish);
		// Bar and separator colours are set after the slides are added.
		setBarColor(ContextCompat.getColor(this, R.color.app_color_greenish));
		setSeparatorColor(ContextCompat.getColor(this, R.color.divider_color_light_grey));

		// Set whichever branch ran, so even the full intro counts as the CNG intro being shown.
		AppPreferences.getInstance(this).setCNGPakIntroShown(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing this Intro activity from the active activity manager,
		MyActivityManager.getInstance().removeActivity(this);
	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		super.onDonePressed(currentFragment);
		// Done and Skip both lead to the same main-screen path.
		loadMainActivity();
	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		super.onSkipPressed(currentFragment);
		loadMainActivity();
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if (overrideConfiguration != null) {
			// Only uiMode is taken from the override; everything else comes from the base context.
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the context so resources load through LocaleContextWrapper.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the shared "app running" flag while paused; onResume sets it again.
		AppPreferences.getInstance(this).setIsAppRunning(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppPreferences.getInstance(this).setIsAppRunning(true);
	}
}
