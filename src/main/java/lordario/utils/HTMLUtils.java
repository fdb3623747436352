package lordario.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text from the server into styled text for views and dialogs.
 */
public class HTMLUtils {

	/**
	 * The HTML as styled text: tags become bold, lists, line breaks and so on, and entities such
	 * as &amp;amp; become their characters. Null gives empty text.
	 */
	@SuppressWarnings("deprecation")
	public static Spanned getStringFromHTML(String html) {
		String source = html == null ? "" : html;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		return Html.fromHtml(source);
	}
}
