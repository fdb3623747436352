package lordario.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks on Google Play services.
 */
public class GoogleUtils {
	private static final String TAG = GoogleUtils.class.getSimpleName();

	/**
	 * Request code of the dialog that lets the user install or update Play services.
	 */
	private static final int REQUEST_CODE_PLAY_SERVICES_RESOLUTION = 9000;

	/**
	 * True when a usable Play services version is installed. When it is not, and the error is one
	 * the user can fix, isShowErrorDialog shows the system's dialog for it; that needs an
	 * Activity context. A failure of the check itself counts as not available.
	 */
	public static boolean isGooglePlayServicesAvailable(Context context, boolean isShowErrorDialog) {
		try {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
			if (resultCode == ConnectionResult.SUCCESS)
				return true;

			CommonUtilities.log_e(TAG, "::isGooglePlayServicesAvailable: " + googleApiAvailability.getErrorString(resultCode));
			if (isShowErrorDialog && context instanceof Activity && googleApiAvailability.isUserResolvableError(resultCode)) {
				Dialog dialog = googleApiAvailability.getErrorDialog((Activity) context, resultCode, REQUEST_CODE_PLAY_SERVICES_RESOLUTION);
				if (dialog != null)
					dialog.show();
			}
		} catch (Exception e) {
			CommonUtilities.log_e(TAG, "::isGooglePlayServicesAvailable: " + e.toString());
		}
		return false;
	}
}
