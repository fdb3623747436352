/*
 * Sets up app-wide services when the process starts and keeps static state for the rest of the
 * app. onCreate first loads the SQLCipher native libraries, sets the default font, and then runs
 * init, which sets the singleton instance, fonts, Universal Image Loader, Picasso, the Facebook
 * event logger, the upload namespace and Firebase Analytics. After that it gives
 * HttpRequestHandler the application context, starts live location sharing, runs the fallback
 * request handler and builds Prefs. Static fields hold the instance, the Firebase handle, the
 * context and a flag for whether an activity is visible. getInstance returns null until onCreate
 * has run init.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.miratix.tplmaps.HttpUtils.HttpRequestHandler;

import java.io.File;

import net.gotev.uploadservice.UploadService;
import net.sqlcipher.database.SQLiteDatabase;

import lordario.databases.DatabaseHandler;
import lordario.handler.FallbackRequestHandler;
import lordario.managers.LiveLocationSharingManager;
import lordario.utils.FileUtils;
import lordario.utils.TypeFaceUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends MultiDexApplication  {

    private Tracker mTracker;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds whichever of activityResumed or activityPaused ran last; it is false before the first
     * call.
     */
    private static boolean activityVisible;

    private static Context context;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }
    /**
     * A singleton instance of the application class for easy access in other places
     */
    private static MyApplication mInstance;

    /**
     * Provides methods for loading custom fonts
     */
    private TypeFaceUtils typeFaceUtils;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext, so the base context is already set.
        MultiDex.install(this);
    }


    /**
     * Deletes everything in the app's data directory except the lib folder.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        // The app's data directory is found as the parent of its cache directory.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    String message = "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************";
                }
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries; it
     * stops at the first failed delete and returns false, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // For a plain file, or once all children are gone, the result is whether this delete
        // succeeded.
        return dir.delete();
    }

    private void init() {
        // Set first, so getInstance and sendActionEvent can reach this object from here on.
        mInstance = this;
        typeFaceUtils = new TypeFaceUtils(this);
        initUniversalImageLoader(this);
        initPicasso();

        initFacebookAppEventLogger();
        initUploadService();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initFacebookAppEventLogger(){
        // Any exception from the Facebook SDK is printed and swallowed, so startup goes on without
        // it.
        try {
            // Facebook Analytics
            AppEventsLogger.activateApp(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initPicasso() {
        // The downloader's disk cache limit is Integer.MAX_VALUE bytes.
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(this,Integer.MAX_VALUE))
                .build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(true);
        // Picasso accepts a singleton only once, before its default instance is first used, so
        // this has to run early in startup.
        Picasso.setSingletonInstance(picasso);
    }

    private static void initUniversalImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, FileUtils.getTPLMapsDirectoryPath(context) + File.separator + context.getString(R.string.app_name) + File.separator + "Ads" + File.separator + "cache" + File.separator);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb

        // sorting
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    private void initUploadService(){
        // The upload service uses the app's package name as its namespace.
        UploadService.NAMESPACE = "com.miratix.tplmaps";
    }

    /**
     * Logs a Firebase event named eventName with the string in the "event_value" parameter; if the
     * static handle is still null, it is fetched first from mInstance.
     */
    public static void sendActionEvent(String vale, String eventName) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mInstance);
        }

        Bundle params = new Bundle();
        params.putString("event_value", vale);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Provides you with the singleton application class to access the application level functions
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public DatabaseHandler getDatabaseHandler() {
        // Delegates to DatabaseHandler's own singleton and passes this application as the context.
        return DatabaseHandler.getInstance(this);
    }

    /**
     * Provides you with the TypeFaceUtils class to get the required font according to the request
     */
    public TypeFaceUtils getTypeFaceUtils() {
        return typeFaceUtils;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initCaligraphyFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/droidnaskhregular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // SQLCipher's native libraries have to be loaded before any encrypted database is opened,
        // so this runs first.
        SQLiteDatabase.loadLibs(this);
        initCaligraphyFont();
        init();

        // The assignment also stores the application context in the static field.
        HttpRequestHandler.setAndroidContext(context = getApplicationContext());

        LiveLocationSharingManager liveLocationSharingManager = new LiveLocationSharingManager(this);
        liveLocationSharingManager.startLocationSharing(5);

        new FallbackRequestHandler().executeFallbackMechanism(this, 0, null);

        // Chain the builder(s) together with other settings on it...
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();


    }

    /**
     * Synchronized, so concurrent callers share one tracker built lazily from global_tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


}
