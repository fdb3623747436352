package lordario.utils;

/**
 * Reads coordinates typed or stored as text.
 */
public class LatLngUtils {

	/**
	 * True for "lat,lng" or "lat lng" with a latitude from -90 to 90 and a longitude from -180 to
	 * 180, e.g. "31.5204, 74.3587". When the text has a comma, it is split on the comma, otherwise
	 * on a single space, and each part must be a plain number after trimming; so "31.5 74.3" passes
	 * but "31.5  74.3" with two spaces does not.
	 */
	public static boolean isValidLatLng(String latLng) {
		if (!StringUtils.isValidString(latLng))
			return false;

		String[] parts;
		if (latLng.contains(","))
			parts = latLng.split(",");
		else if (latLng.contains(" "))
			parts = latLng.split(" ");
		else
			return false;

		if (parts.length != 2)
			return false;

		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			return isNumberText(parts[0]) && isNumberText(parts[1])
					&& lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Double.parseDouble also takes forms such as "NaN", "1e3" or "12f"; only digits with an
	 * optional sign and decimal point count as coordinates here.
	 */
	private static boolean isNumberText(String part) {
		return part.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}
}
