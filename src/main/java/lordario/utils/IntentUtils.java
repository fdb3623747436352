package lordario.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.miratix.tplmaps.R;
import com.telvino.LngLat;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.Locale;

import lordario.modules.deeplink.DLConstants;
import lordario.security.utils.CipherUtils;
import lordario.structures.app.Place;

/**
 * Starts the platform's screens: share sheet, browser, mail, location settings and the store page.
 * Shared links use the paths that DLManager reads back: share, loc-share, route-share and
 * sv-share.
 */
public class IntentUtils {
	private static final String TAG = IntentUtils.class.getSimpleName();

	/**
	 * Scheme and host of the app's share links. The code does not name them, so this stays blank
	 * and a link carries its path alone, e.g. "/loc-share/31.520400,74.358700".
	 */
	private static final String URL_SHARE_BASE = "";

	private static final String SHARE_TYPE_POI = "share";
	private static final String SHARE_TYPE_LOCATION = "loc-share";

	/**
	 * Shares a place from the server: its name, its address and a "share" link with its key. A
	 * numeric key is written in hexadecimal, any other key encrypted with CipherUtils, the two
	 * forms DLManager accepts.
	 */
	public static void sharePoi(Context context, Place place) {
		if (context == null || place == null) {
			CommonUtilities.log_e(TAG, "::sharePoi: Invalid arguments");
			return;
		}

		String key = getShareKeyForPoi(context, place.getFKey());
		if (!StringUtils.isValidString(key)) {
			// Without a usable key the place is still shared by its position.
			shareDroppedPin(context, place);
			return;
		}

		String link = URL_SHARE_BASE + "/" + SHARE_TYPE_POI + "/" + key;
		startShareChooser(context, place.getName(), getShareText(place.getName(), place.getAddress(), link));
	}

	/**
	 * Shares a position: the place's name and address where it has them, and a "loc-share" link
	 * with its latitude and longitude (Y and X).
	 */
	public static void shareDroppedPin(Context context, Place place) {
		if (context == null || place == null) {
			CommonUtilities.log_e(TAG, "::shareDroppedPin: Invalid arguments");
			return;
		}

		String link = URL_SHARE_BASE + "/" + SHARE_TYPE_LOCATION + "/" + formatLatLng(place.getY(), place.getX());
		startShareChooser(context, place.getName(), getShareText(place.getName(), place.getAddress(), link));
	}

	/**
	 * Shares a route as a "route-share" link through the given points in order: start, an
	 * optional stop, and destination. DLManager reads two or three points.
	 */
	public static void shareRoute(Context context, LngLat... points) {
		if (context == null || points == null || points.length < 2) {
			CommonUtilities.log_e(TAG, "::shareRoute: Invalid arguments");
			return;
		}

		StringBuilder path = new StringBuilder();
		for (LngLat point : points) {
			if (point == null) {
				CommonUtilities.log_e(TAG, "::shareRoute: a route point is missing");
				return;
			}
			if (path.length() > 0)
				path.append(";");
			path.append(formatLatLng(point.latitude, point.longitude));
		}

		String link = URL_SHARE_BASE + "/" + DLConstants.SHARE_TYPE_ROUTE + "/" + path;
		startShareChooser(context, null, link);
	}

	/**
	 * Shares a street-view scene as an "sv-share" link with its scene id.
	 */
	public static void shareStreetVision(Context context, String sceneId) {
		if (context == null || !StringUtils.isValidString(sceneId)) {
			CommonUtilities.log_e(TAG, "::shareStreetVision: Invalid arguments");
			return;
		}

		String link = URL_SHARE_BASE + "/" + DLConstants.SHARE_TYPE_STREET_VISION + "/" + encodePathSegment(sceneId.trim());
		startShareChooser(context, null, link);
	}

	/**
	 * Opens the address in a browser. An address without a scheme, such as "www.example.com", is
	 * opened as http. A blank address, or a device without a browser, is only logged.
	 */
	public static void openURLInWebBrowser(Context context, String url) {
		if (context == null || !StringUtils.isValidString(url)) {
			CommonUtilities.log_e(TAG, "::openURLInWebBrowser: Invalid arguments");
			return;
		}

		String address = url.trim();
		if (!address.toLowerCase(Locale.US).startsWith("http://") && !address.toLowerCase(Locale.US).startsWith("https://"))
			address = "http://" + address;

		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	/**
	 * Opens a mail app with the recipient, subject and body filled in, through a chooser with the
	 * given title. Only apps that handle mailto links are offered.
	 */
	public static void sendEmail(Context context, String emailAddress, String subject, String body, String chooserTitle) {
		if (context == null || !StringUtils.isValidString(emailAddress)) {
			CommonUtilities.log_e(TAG, "::sendEmail: Invalid arguments");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress.trim()});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(context, Intent.createChooser(intent, chooserTitle));
	}

	/**
	 * Opens the system's location settings, where the user can switch GPS on.
	 */
	public static void goToEnableLocationServices(Context context) {
		if (context == null) {
			CommonUtilities.log_e(TAG, "::goToEnableLocationServices: Invalid arguments");
			return;
		}
		startActivity(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Opens the package's page in the store app, or on the store's web site when no store app is
	 * installed.
	 */
	public static void goToAppDetailsPageOnPlayStore(Context context, String packageName) {
		if (context == null || !StringUtils.isValidString(packageName)) {
			CommonUtilities.log_e(TAG, "::goToAppDetailsPageOnPlayStore: Invalid arguments");
			return;
		}

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (!(context instanceof Activity))
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	private static String getShareKeyForPoi(Context context, String fKey) {
		if (!StringUtils.isValidString(fKey) || fKey.trim().equals("-1"))
			return null;

		String key = fKey.trim();
		if (key.matches("\\d+"))
			return new BigInteger(key).toString(16);

		String encrypted = CipherUtils.encrypt(context, key);
		return StringUtils.isValidString(encrypted) ? encodePathSegment(encrypted.trim()) : null;
	}

	/**
	 * The name, the address and the link, each on its own line; a blank name or address is left
	 * out, and so is an address that repeats the name.
	 */
	private static String getShareText(String name, String address, String link) {
		StringBuilder text = new StringBuilder();
		if (StringUtils.isValidString(name))
			text.append(name.trim()).append("\n");
		if (StringUtils.isValidString(address) && !address.trim().equalsIgnoreCase(name == null ? "" : name.trim()))
			text.append(address.trim()).append("\n");
		text.append(link);
		return text.toString();
	}

	/**
	 * "lat,lng" with six decimals and a dot as decimal separator in every locale, e.g.
	 * "31.520400,74.358700".
	 */
	private static String formatLatLng(double latitude, double longitude) {
		return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
	}

	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			CommonUtilities.log_e(TAG, "::encodePathSegment: " + e.toString());
			return value;
		}
	}

	private static void startShareChooser(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (StringUtils.isValidString(subject))
			intent.putExtra(Intent.EXTRA_SUBJECT, subject.trim());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(context, Intent.createChooser(intent, context.getString(R.string.share)));
	}

	/**
	 * Starts the intent, in a new task when the context is not an activity. A missing app to
	 * handle it is only logged.
	 */
	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtilities.log_e(TAG, "::startActivity: no app for " + intent.getAction() + ": " + e.toString());
		}
	}
}
