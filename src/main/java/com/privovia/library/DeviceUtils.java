/*
 * Reads display, orientation and device identity values from Android services. Static methods take
 * a Context on each call, while instance methods use the Context given to the constructor. The two
 * show methods report display values as short toasts instead of returning them. Methods that cast
 * the Context to Activity need an Activity, or the cast throws ClassCastException.
 */
package com.privovia.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import lordario.utils.CommonUtilities;

public class DeviceUtils {

    /**
     * Context used only by the instance methods; the static helpers take their own.
     */
    private final Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }


    /**
     * @return gadget density
     */
    private static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * @return gadget screen height
     */
    public static float getScreenHeight(Context context) {
        // Fills the default display's metrics and returns its height in pixels, widened from int
        // to float.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    /**
     * @return gadget screen width
     */
    public static int getScreenWidth(Context context) {
        // The Context must be an Activity; the width comes from Display.getSize, in pixels.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }


    /**
     * @return gadget status bar height
     */
    public static double getStatusBarHeight(Context context) {
        // Treats the status bar as 24 dp converted to pixels, then rounds up: density 1.33 gives
        // 31.92, returned as 32.0.
        double statusBarHeight = 24 * getDisplayDensity(context);
        statusBarHeight = Math.ceil(statusBarHeight);
        return statusBarHeight;
    }


    /**
     * @return true: device in landscape orientation
     * false otherwise
     */
    public static boolean isInLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * @return true: device in portrait orientation
     * false otherwise
     */
    public static boolean isInPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * @return device unique ID
     */
    public String getDeviceAndroidID() {
        // Reads the Settings.Secure ANDROID_ID value through the stored Context's content
        // resolver.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * @return Device wifi mac address
     */
    public String getDeviceMACAddress() {
        // The WifiManager comes from the application context; trim needs getMacAddress to return a
        // non-null string.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        macAddress = macAddress.trim();
        return macAddress;
    }


    public void showDeviceDensityPixelDetails() {
        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        float density = mContext.getResources().getDisplayMetrics().density;

        // Example: densityDpi 320 and density 2.0 give "density:320dpi (2.0x)", followed by a
        // second toast "XHDPI".
        String densityString = "density:" + densityDpi + "dpi (" + density + "x)";
        CommonUtilities.toastShort(mContext, densityString);
        // Only the low, medium, high and extra-high buckets get a name toast; any other density
        // shows just the first toast.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                CommonUtilities.toastShort(mContext, "LDPI");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                CommonUtilities.toastShort(mContext, "MDPI");

                break;
            case DisplayMetrics.DENSITY_HIGH:
                CommonUtilities.toastShort(mContext, "HDPI");

                break;
            case DisplayMetrics.DENSITY_XHIGH:
                CommonUtilities.toastShort(mContext, "XHDPI");
                break;
        }
    }

    public void showScreenDetails() {
        // Needs mContext to be an Activity; shows the default display size as width x height, e.g.
        // "1080x1920".
        Display display = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        String screenDetails = width + "x" + height;
        CommonUtilities.toastShort(mContext, screenDetails);

    }
}
