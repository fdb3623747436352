/*
 * Stateless numeric helpers that truncate and format doubles, print a meter distance as meters or
 * kilometers, and wrap a longitude/latitude pair in an Android Location. They also round a long to
 * a multiple and convert miles at 1609.34 meters each.
 */
package lordario.utils;

import android.location.Location;

import com.telvino.LngLat;

public class ConversionUtils {

	/**
	 * Floors toward negative infinity at one decimal: 3.47 becomes 3.4, while -3.41 becomes -3.5.
	 */
	public static double discardUpToOneDecimalPoint(double v) {
		v *= 10;
		v = Math.floor(v);
		v /= 10;
		return v;
	}

	public static String formatUpToDecimalPoints(double value, int decimalPoints) {
		String format = "%." + decimalPoints + "f";
		return String.format(format, value);
	}

	/**
	 * Below 1000 the raw double is printed, as in 250.0 meters. From 1000 up it is divided and
	 * shown to one decimal, so 1549 gives 1.5 kilometers.
	 */
	public static String getMetersInConvertedUnitValueString(double distanceInMeters) {
		String finalValue = "";
		if (distanceInMeters < 1000) {
			finalValue = String.valueOf(distanceInMeters) + " meters";
		} else {
			distanceInMeters = distanceInMeters / 1000;
			finalValue = formatUpToDecimalPoints(distanceInMeters, 1) + " kilometers";
		}
		return finalValue;
	}

	public static String getStringUptoDecimalPlaces(double value, int precision) {
		String format = "%." + precision + "f";
		return String.format(format, value);
	}

	public static Location lngLatToLocation(LngLat lngLatCurrLoc) {
		Location currentLocation = new Location("");
		currentLocation.setLongitude(lngLatCurrLoc.longitude);
		currentLocation.setLatitude(lngLatCurrLoc.latitude);
		return currentLocation;
	}

	/**
	 * The divisor is just under 2, so the cut-off sits a hair above half a multiple. With multiple
	 * 100, 1234 gives 1200, 1250 also gives 1200, and -1267 gives -1300. A multiple of zero throws
	 * ArithmeticException at the modulus.
	 */
	public static long roundValueAsMultipleOf(long input, long multiple) {
		double doubleMultiple = (multiple / 1.999999999999999);
		boolean isNegative = (input < 0);
		long absValue = Math.abs(input);
		long mod = absValue % multiple;
		if (mod != 0) {
			if (mod < doubleMultiple) {
				absValue = absValue - mod;
			} else {
				absValue = absValue + (multiple - mod);
			}
		} else {
			return absValue;
		}

		return isNegative ? -absValue : absValue;
	}

	public static double milesToMeters(double miles) {
		return miles * 1609.34;
	}

	/*1mile = 1.60934 kilometers*/
	public static double milesToKilometers(double miles) {
		return (miles * 1609.34) / 1000;

	}

}
