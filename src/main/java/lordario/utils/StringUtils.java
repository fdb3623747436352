package lordario.utils;

import android.util.Patterns;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and small conversions. Every method is static and accepts null where a string is
 * expected.
 */
public class StringUtils {
	private static final String TAG = StringUtils.class.getSimpleName();

	private static final Pattern HEX_PATTERN = Pattern.compile("^[0-9a-fA-F]+$");

	/**
	 * Added after a cut string, so the reader sees that it goes on.
	 */
	private static final String ELLIPSIS = "...";

	/**
	 * True for a non-null string with at least one character that is not white space. The text
	 * "null" counts as valid here, so callers that get it from a server check it themselves.
	 */
	public static boolean isValidString(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Joins the valid parts, each trimmed, with ", " in the given order; null and blank parts are
	 * left out. For example ("Gulberg", null, "Lahore") gives "Gulberg, Lahore". No valid part
	 * gives "".
	 */
	public static String concatenateStrings(String... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts == null)
			return "";

		for (String part : parts) {
			if (!isValidString(part))
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(part.trim());
		}
		return sb.toString();
	}

	/**
	 * True for an absolute http or https URL with a host, such as an image or service address.
	 * Blank strings, relative paths and other schemes are rejected.
	 */
	public static boolean isValidWebURL(String url) {
		if (!isValidString(url))
			return false;

		try {
			URL parsed = new URL(url.trim());
			String protocol = parsed.getProtocol();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
					&& isValidString(parsed.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Check for a web address typed by a user. Unlike isValidWebURL it also accepts an address
	 * without a scheme, such as "www.example.com".
	 */
	public static boolean isValidWebURL2(String url) {
		return isValidString(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
	}

	/**
	 * Check for an email address typed by a user. Surrounding white space is ignored.
	 */
	public static boolean isValidEmail2(String email) {
		return isValidString(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * The text after the first occurrence of source in str. For example ("place?", "place?pid=1")
	 * gives "pid=1". Returns "" when source does not occur or nothing follows it.
	 */
	public static String getSubStringAfterSource(String source, String str) {
		if (str == null || source == null) {
			CommonUtilities.log_e(TAG, "::getSubStringAfterSource: Invalid arguments");
			return "";
		}

		int index = str.indexOf(source);
		if (index < 0)
			return "";
		return str.substring(index + source.length());
	}

	/**
	 * The text before the first occurrence of source in str. For example ("&", "q?coffee&x=1")
	 * gives "q?coffee". When source does not occur, the whole of str is returned.
	 */
	public static String getSubStringBeforeSource(String source, String str) {
		if (str == null || source == null) {
			CommonUtilities.log_e(TAG, "::getSubStringBeforeSource: Invalid arguments");
			return "";
		}

		int index = str.indexOf(source);
		if (index < 0)
			return str;
		return str.substring(0, index);
	}

	/**
	 * Cuts the string to at most maxLength characters and adds "..." when anything was cut. A
	 * shorter string is returned as it is, and null gives "".
	 */
	public static String getEllipsizedSubstring(String str, int maxLength) {
		if (str == null)
			return "";
		if (maxLength < 0 || str.length() <= maxLength)
			return str;
		return str.substring(0, maxLength).trim() + ELLIPSIS;
	}

	/**
	 * The initials shown in a text image for a user without a photo: the first letter of the first
	 * two words, upper-cased. "john smith" gives "JS", "Ali" gives "A", and a blank name gives "".
	 */
	public static String getTextDawableText(String name) {
		if (!isValidString(name))
			return "";

		StringBuilder initials = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			if (word.length() == 0)
				continue;
			initials.appendCodePoint(word.codePointAt(0));
			if (initials.codePointCount(0, initials.length()) == 2)
				break;
		}
		return initials.toString().toUpperCase(Locale.getDefault());
	}

	/**
	 * Repairs Urdu or Arabic text whose bytes in charsetName were read as ISO-8859-1, as some
	 * server replies are. Text that cannot be such a misreading, or does not decode cleanly, is
	 * returned unchanged. Null gives "".
	 */
	public static String convertStringToArabicForCharset(String text, String charsetName) {
		if (text == null)
			return "";

		boolean hasHighByte = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A character above 0xFF cannot come from one ISO-8859-1 byte, so the text is already
			// decoded properly.
			if (c > 0xFF)
				return text;
			if (c >= 0x80)
				hasHighByte = true;
		}
		if (!hasHighByte)
			return text;

		try {
			Charset charset = Charset.forName(charsetName);
			CharsetDecoder decoder = charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			CharBuffer decoded = decoder.decode(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1)));
			return decoded.toString();
		} catch (CharacterCodingException | IllegalArgumentException e) {
			CommonUtilities.log_e(TAG, "::convertStringToArabicForCharset: " + e.toString());
			return text;
		}
	}

	/**
	 * True for a string made only of the digits 0-9 and the letters a-f or A-F.
	 */
	public static boolean isValidHexString(String str) {
		return str != null && HEX_PATTERN.matcher(str).matches();
	}

	/**
	 * The decimal number written by a hexadecimal string, e.g. "1f4" gives "500". A string that
	 * isValidHexString rejects gives "".
	 */
	public static String getNumberString(String hexString) {
		if (!isValidHexString(hexString)) {
			CommonUtilities.log_e(TAG, "::getNumberString: not a hex string");
			return "";
		}
		return new BigInteger(hexString, 16).toString();
	}
}
