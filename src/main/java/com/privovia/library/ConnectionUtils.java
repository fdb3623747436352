/*
 * Reports whether the device has a connected active network, and can warn the user with a long
 * toast when it has none.
 */
package com.privovia.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import lordario.utils.CommonUtilities;

public class ConnectionUtils {

    private static final String TAG = "ConnectionUtils";

    public static boolean isInternetConnectionAvailable(Context context, boolean shouldShowToast) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, so connected stays false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        // The toast appears only when offline and only when the caller asks for it.
        if (!connected && shouldShowToast) {
            CommonUtilities.toastLong(context, context.getString(R.string.str_no_internet));
        }
        return connected;
    }

}
