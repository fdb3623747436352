package lordario.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times for a date and place, worked out from the sun's position. The sun's declination
 * and the equation of time give solar noon (Dhuhr); the times when the sun stands at a given
 * angle below or above the horizon give Fajr and Isha (angles of the calculation method),
 * sunrise and sunset, and Asr (the time an object's shadow reaches one or two times its length
 * plus its noon shadow, by juristic method).
 *
 * The settings are kept on the instance, so one instance serves one setting at a time.
 */
public class PrayTime {
	private static final String TAG = PrayTime.class.getSimpleName();

	/**
	 * Times as 24-hour "HH:mm", e.g. "04:05" and "19:21".
	 */
	public final int Time24 = 0;

	/**
	 * Muslim World League: Fajr at 18 degrees below the horizon, Maghrib at sunset, Isha at 17
	 * degrees.
	 */
	public final int MWL = 3;

	/**
	 * Asr when an object's shadow is twice its length plus its shadow at noon.
	 */
	public final int Hanafi = 1;

	/**
	 * For places where the sun stays close below the horizon all night: Fajr is no earlier, and
	 * Isha no later, than angle / 60 of the night away from sunrise or sunset.
	 */
	public final int AngleBased = 3;

	/**
	 * Asr when the shadow is once its length plus its noon shadow, the default.
	 */
	private static final int SHAFII = 0;

	/**
	 * No high-latitude adjustment, the default.
	 */
	private static final int NO_ADJUSTMENT = 0;

	/**
	 * The sun's upper edge touches the horizon at 0.833 degrees below it, after refraction.
	 */
	private static final double RISE_SET_ANGLE = 0.833;

	/**
	 * Order of the times in the returned list.
	 */
	private static final int FAJR = 0, SUNRISE = 1, DHUHR = 2, ASR = 3, SUNSET = 4, MAGHRIB = 5, ISHA = 6;
	private static final int TIMES_COUNT = 7;

	/**
	 * Shown in place of a time that does not occur on that day at that place.
	 */
	private static final String INVALID_TIME = "-----";

	private int timeFormat = Time24;
	private int asrJuristic = SHAFII;
	private int adjustHighLats = NO_ADJUSTMENT;

	private double fajrAngle = 18;
	private boolean isMaghribMinutes = true;
	private double maghribValue = 0;
	private boolean isIshaMinutes = false;
	private double ishaValue = 17;

	private double lat;
	private double lng;
	private double timeZone;
	private double jDate;

	/**
	 * Minutes added to each time after the calculation, in the order of the returned list.
	 */
	private final int[] offsets = new int[TIMES_COUNT];

	public void setTimeFormat(int timeFormat) {
		if (timeFormat != Time24) {
			CommonUtilities.log_e(TAG, "::setTimeFormat: unknown format " + timeFormat);
			return;
		}
		this.timeFormat = timeFormat;
	}

	/**
	 * Takes the Fajr, Maghrib and Isha rules of the method. An unknown method keeps the current
	 * one.
	 */
	public void setCalcMethod(int calcMethod) {
		if (calcMethod != MWL) {
			CommonUtilities.log_e(TAG, "::setCalcMethod: unknown method " + calcMethod);
			return;
		}
		fajrAngle = 18;
		isMaghribMinutes = true;
		maghribValue = 0;
		isIshaMinutes = false;
		ishaValue = 17;
	}

	/**
	 * Hanafi, or 0 for the default (Shafii, Maliki, Hanbali).
	 */
	public void setAsrJuristic(int asrJuristic) {
		if (asrJuristic != SHAFII && asrJuristic != Hanafi) {
			CommonUtilities.log_e(TAG, "::setAsrJuristic: unknown method " + asrJuristic);
			return;
		}
		this.asrJuristic = asrJuristic;
	}

	/**
	 * AngleBased, or 0 for no adjustment.
	 */
	public void setAdjustHighLats(int adjustHighLats) {
		if (adjustHighLats != NO_ADJUSTMENT && adjustHighLats != AngleBased) {
			CommonUtilities.log_e(TAG, "::setAdjustHighLats: unknown method " + adjustHighLats);
			return;
		}
		this.adjustHighLats = adjustHighLats;
	}

	/**
	 * Minutes to add to {Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha}, e.g. 2 at index 1
	 * puts sunrise two minutes later. Missing entries count as 0 and extra ones are ignored.
	 */
	public void tune(int[] offsetTimes) {
		for (int i = 0; i < TIMES_COUNT; i++)
			offsets[i] = (offsetTimes != null && i < offsetTimes.length) ? offsetTimes[i] : 0;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * The seven times of the calendar's day at the place, in the order Fajr, Sunrise, Dhuhr, Asr,
	 * Sunset, Maghrib, Isha, as local times of the given zone (hours from UTC, e.g. 5 for
	 * Pakistan). Only the calendar's year, month and day are read. A time that does not occur,
	 * such as sunrise in a polar night, is "-----".
	 */
	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double tZone) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);

		lat = latitude;
		lng = longitude;
		timeZone = tZone;
		// The day starts at local midnight of the place's own meridian.
		jDate = julianDate(year, month, day) - longitude / (15.0 * 24.0);

		return formatTimes(computeDayTimes());
	}

	private double[] computeDayTimes() {
		// First guesses of the times in hours, refined by one pass of the sun's position.
		double[] times = {5, 6, 12, 13, 18, 18, 18};
		times = computeTimes(times);
		adjustTimes(times);
		for (int i = 0; i < TIMES_COUNT; i++)
			times[i] += offsets[i] / 60.0;
		return times;
	}

	/**
	 * The times in hours of universal time on the place's meridian, before the zone is applied.
	 */
	private double[] computeTimes(double[] times) {
		double[] t = new double[TIMES_COUNT];
		for (int i = 0; i < TIMES_COUNT; i++)
			t[i] = times[i] / 24.0;

		double[] result = new double[TIMES_COUNT];
		result[FAJR] = sunAngleTime(fajrAngle, t[FAJR], true);
		result[SUNRISE] = sunAngleTime(RISE_SET_ANGLE, t[SUNRISE], true);
		result[DHUHR] = midDay(t[DHUHR]);
		result[ASR] = asrTime(1 + asrJuristic, t[ASR]);
		result[SUNSET] = sunAngleTime(RISE_SET_ANGLE, t[SUNSET], false);
		result[MAGHRIB] = isMaghribMinutes ? result[SUNSET] : sunAngleTime(maghribValue, t[MAGHRIB], false);
		result[ISHA] = isIshaMinutes ? result[MAGHRIB] : sunAngleTime(ishaValue, t[ISHA], false);
		return result;
	}

	private void adjustTimes(double[] times) {
		// Solar time on the meridian to clock time of the zone.
		for (int i = 0; i < TIMES_COUNT; i++)
			times[i] += timeZone - lng / 15.0;

		if (isMaghribMinutes)
			times[MAGHRIB] = times[SUNSET] + maghribValue / 60.0;
		if (isIshaMinutes)
			times[ISHA] = times[MAGHRIB] + ishaValue / 60.0;

		if (adjustHighLats == AngleBased)
			adjustHighLatTimes(times);
	}

	/**
	 * Keeps Fajr, and Maghrib and Isha where they are set by angle, within angle / 60 of the night
	 * from sunrise or sunset. A time that does not occur is set to that limit.
	 */
	private void adjustHighLatTimes(double[] times) {
		double nightTime = timeDiff(times[SUNSET], times[SUNRISE]);

		double fajrDiff = fajrAngle / 60.0 * nightTime;
		if (Double.isNaN(times[FAJR]) || timeDiff(times[FAJR], times[SUNRISE]) > fajrDiff)
			times[FAJR] = times[SUNRISE] - fajrDiff;

		if (!isMaghribMinutes) {
			double maghribDiff = maghribValue / 60.0 * nightTime;
			if (Double.isNaN(times[MAGHRIB]) || timeDiff(times[SUNSET], times[MAGHRIB]) > maghribDiff)
				times[MAGHRIB] = times[SUNSET] + maghribDiff;
		}

		if (!isIshaMinutes) {
			double ishaDiff = ishaValue / 60.0 * nightTime;
			if (Double.isNaN(times[ISHA]) || timeDiff(times[SUNSET], times[ISHA]) > ishaDiff)
				times[ISHA] = times[SUNSET] + ishaDiff;
		}
	}

	private ArrayList<String> formatTimes(double[] times) {
		ArrayList<String> result = new ArrayList<>();
		// 24-hour text is the only format this class writes; setTimeFormat accepts no other.
		for (double time : times)
			result.add(timeFormat == Time24 ? formatTime24(time) : String.valueOf(time));
		return result;
	}

	/**
	 * Rounds to the nearest minute, e.g. 4.0917 hours gives "04:05".
	 */
	private String formatTime24(double time) {
		if (Double.isNaN(time))
			return INVALID_TIME;

		double rounded = fixHour(time + 0.5 / 60.0);
		int hours = (int) Math.floor(rounded);
		int minutes = (int) Math.floor((rounded - hours) * 60.0);
		return String.format(Locale.US, "%02d:%02d", hours, minutes);
	}

	/**
	 * Time of day, in hours, when the sun is the given angle below the horizon: before noon when
	 * ccw is true, after noon otherwise. NaN when the sun never reaches that angle that day.
	 */
	private double sunAngleTime(double angle, double time, boolean ccw) {
		double decl = sunDeclination(jDate + time);
		double noon = midDay(time);
		double cosHourAngle = (-dSin(angle) - dSin(decl) * dSin(lat)) / (dCos(decl) * dCos(lat));
		double hourAngle = dArcCos(cosHourAngle) / 15.0;
		return noon + (ccw ? -hourAngle : hourAngle);
	}

	/**
	 * Asr: the sun's altitude at which an object's shadow is factor times its length plus its
	 * noon shadow.
	 */
	private double asrTime(int factor, double time) {
		double decl = sunDeclination(jDate + time);
		double angle = -dArcCot(factor + dTan(Math.abs(lat - decl)));
		return sunAngleTime(angle, time, false);
	}

	private double midDay(double time) {
		return fixHour(12 - equationOfTime(jDate + time));
	}

	private static double sunDeclination(double jd) {
		return sunPosition(jd)[0];
	}

	private static double equationOfTime(double jd) {
		return sunPosition(jd)[1];
	}

	/**
	 * The sun's declination in degrees and the equation of time in hours at the Julian date, by
	 * the approximate formulas for the sun's mean anomaly and ecliptic longitude, good to about a
	 * minute of time for dates near the present.
	 */
	private static double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * dSin(g) + 0.020 * dSin(2 * g));

		double e = 23.439 - 0.00000036 * d;

		double ra = dArcTan2(dCos(e) * dSin(l), dCos(l)) / 15.0;
		double decl = dArcSin(dSin(e) * dSin(l));
		double eqt = q / 15.0 - fixHour(ra);
		return new double[]{decl, eqt};
	}

	/**
	 * Julian date at 0h universal time of the Gregorian calendar date.
	 */
	private static double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	/**
	 * Hours from time1 forward to time2, wrapping past midnight.
	 */
	private static double timeDiff(double time1, double time2) {
		return fixHour(time2 - time1);
	}

	private static double fixAngle(double a) {
		return fix(a, 360.0);
	}

	private static double fixHour(double a) {
		return fix(a, 24.0);
	}

	private static double fix(double a, double b) {
		double result = a - b * Math.floor(a / b);
		return result < 0 ? result + b : result;
	}

	private static double dSin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dCos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double dTan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private static double dArcSin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	private static double dArcCos(double x) {
		return Math.toDegrees(Math.acos(x));
	}

	private static double dArcTan2(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}

	private static double dArcCot(double x) {
		return Math.toDegrees(Math.atan(1.0 / x));
	}
}
