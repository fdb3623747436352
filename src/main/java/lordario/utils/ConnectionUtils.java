/*
 * Reports whether the device's active network is connected, using the system ConnectivityManager.
 * When the caller asks for a message and the device is offline, it also logs the fact and shows an
 * InternetCheckDialog with a transparent window background.
 */
package lordario.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lordario.dialogs.InternetCheckDialog;

public class ConnectionUtils {
	private static final String TAG = "ConnectionUtils";

	/**
	 * Any exception thrown while querying the network, or while building and showing the dialog,
	 * is swallowed and reported as no connection.
	 */
	public static boolean isInternetConnectionAvailable(Context mContext, boolean isShowMessage) {
		boolean connected = false;
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			connected = activeNetInfo != null && activeNetInfo.isConnected();

			if (!connected && isShowMessage) {
				CommonUtilities.log_e(TAG, "No internet connection");
				final Dialog dialog = new InternetCheckDialog(mContext);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.show();
			}
		} catch (Exception e) {
			return false;
		}
		return connected;
	}

}
