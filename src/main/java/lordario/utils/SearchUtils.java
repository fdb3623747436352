package lordario.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Tells the kinds of search text apart.
 */
public class SearchUtils {

	/**
	 * Three words of letters joined by dots, optionally after "///", e.g. "index.home.raft" or
	 * "///index.home.raft". Letters of any script count; digits and spaces do not.
	 */
	private static final Pattern W3W_PATTERN = Pattern.compile("^(?:///)?[\\p{L}\\p{M}]+\\.[\\p{L}\\p{M}]+\\.[\\p{L}\\p{M}]+$");

	/**
	 * True when the text is a what3words address, which the search resolves on the server
	 * instead of searching places. Surrounding white space is ignored. The check reads the text
	 * only; the context is not needed for it.
	 */
	public static boolean isW3WSearch(String text, Context context) {
		return StringUtils.isValidString(text) && W3W_PATTERN.matcher(text.trim()).matches();
	}
}
