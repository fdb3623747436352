package lordario.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands phone numbers to the platform dialer.
 */
public class DialerUtils {
	private static final String TAG = DialerUtils.class.getSimpleName();

	/**
	 * Opens the dialer with the number filled in; the user still presses call, so no permission is
	 * needed. Surrounding white space is dropped. A blank number, or a device without a dialer,
	 * is only logged.
	 */
	public static void dial(Context context, String phoneNumber) {
		if (context == null || !StringUtils.isValidString(phoneNumber)) {
			CommonUtilities.log_e(TAG, "::dial: Invalid arguments");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber.trim())));
		// Outside an activity the dialer needs a task of its own.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtilities.log_e(TAG, "::dial: no dialer found: " + e.toString());
		}
	}
}
