package com.miratix.tplmaps;

import android.app.Activity;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.LiveTrafficManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;

/**
 * Robolectric makes a new Application for each test but keeps the classes loaded, so the app's
 * singletons (which a process creates once) would carry one test's context into the next: this
 * rule clears them after each test. It also starts the app as a user does.
 */
public class AppTestRule extends ExternalResource {

	/** Classes whose static {@code mInstance} is the process-wide singleton. */
	private static final String[] SINGLETONS = {
			"com.miratix.tplmaps.MyApplication", "com.miratix.tplmaps.HttpUtils.HttpRequestHandler",
			"com.privovia.library.ImageGallery", "lordario.ads.database.AdsDatabaseHandler",
			"lordario.ads.managers.AdsImageDownloadManager", "lordario.ads.preferences.AdsPreferences",
			"lordario.constants.OfflineMapConstants", "lordario.constants.URLManager",
			"lordario.databases.DatabaseHandler", "lordario.helper.EmailVerificationHelper",
			"lordario.libPackages.deviceInfo.DeviceInfo", "lordario.libPackages.fileLogger.FileSessionLogger",
			"lordario.libPackages.fileLogger.NavigationOnScreenLogger", "lordario.libPackages.okhttp.OKHttpHelper",
			"lordario.libPackages.volley.RequestManager", "lordario.loaders.SearchResultsContentLoader",
			"lordario.managers.ApplicationUpdateManager", "lordario.managers.BroadcastReceiverManager",
			"lordario.managers.MyActivityManager", "lordario.managers.NotificationManager",
			"lordario.managers.OnBoardingManager", "lordario.managers.StreetViewManager",
			"lordario.managers.ToolbarManager", "lordario.modules.deeplink.DLManager",
			"lordario.preferences.AppPreferences", "lordario.utils.GoogleAnalyticsUtils"};

	@Override
	protected void after() {
		clearSingletons();
	}

	/** Leaves the app's classes as a new process finds them. */
	static void clearSingletons() {
		for (String name : SINGLETONS) clear(name, "mInstance");
		clear("com.squareup.picasso.Picasso", "singleton");
		clear("lordario.managers.DeviceInfoUpdateManager", "mDeviceInfoUpdateManager");
		clear("lordario.managers.UserServerLoginSessionManager", "mInstance");
		clear("lordario.network.NetworkCallsHandler", "networkCallsHandler");
		clear("com.google.android.gms.gcm.GcmNetworkManager", "sInstance");
		stopWorkManager();
		TangramMapViewUtils.isCameraAnimationInProgress = false;
		LiveTrafficManager.isLiveTrafficOn = false;
		LocationService.mLocation = null;
		FragmentMap.isZoomedOnCurrentLocation = false;
	}

	/** Ends the work threads of the process's WorkManager and forgets it, as the process's end would. */
	@SuppressWarnings("deprecation")
	private static void stopWorkManager() {
		WorkManagerImpl work = WorkManagerImpl.getInstance();
		if (work != null) {
			Configuration configuration = work.getConfiguration();
			((ExecutorService) configuration.getExecutor()).shutdownNow();
			((ExecutorService) configuration.getTaskExecutor()).shutdownNow();
		}
		clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
		clear("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
		clear("androidx.startup.AppInitializer", "sInstance");
	}

	private static void clear(String className, String fieldName) {
		try {
			Field f = Class.forName(className).getDeclaredField(fieldName);
			if (!Modifier.isStatic(f.getModifiers())) return;
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className + "." + fieldName, e);
		}
	}

	/**
	 * Starts the app from its launcher as on a later run (intro, language and feature slides
	 * already seen) and returns the main screen it opens.
	 */
	public static ActivityMain startMain() {
		AppPreferences prefs = AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.setAppIntroShown(true);
		prefs.setIsLanguageSettingsShown(true);
		prefs.setNewFeatureAppIntroShown(true);
		Activity launcher = Robolectric.buildActivity(ActivityDefaultLauncher.class).setup().get();
		return (ActivityMain) Start.follow(launcher);
	}
}
