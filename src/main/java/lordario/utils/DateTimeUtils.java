/*
 * Parses, formats and compares date-time strings, mostly in the yyyy-MM-dd HH:mm:ss pattern, and
 * turns durations into phrases built from string resources. Most methods share two static
 * SimpleDateFormat instances. getLocalTimeMillisFromGMT sets GMT on its formatter itself, so the
 * conversion does not depend on the constructor having run. For a GMT timestamp,
 * getConvertedLocalTimeFromGMT0 chains the GMT-to-local helpers, a minute difference from now and
 * the duration formatter, then appends the ago string. SimpleDateFormat keeps mutable state, so
 * the shared instances assume one caller at a time.
 */
package lordario.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.miratix.tplmaps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	private static final String TAG = DateTimeUtils.class.getSimpleName();
	/**
	 * English locale for caller-supplied patterns and the dd-MM-yyyy and yyyy-MM-dd conversions,
	 * so month names and digits do not follow the device language.
	 */
	public static final Locale locale = Locale.ENGLISH;
	/**
	 * Shared formatter read in the device's default zone; the pattern has no milliseconds, so any
	 * value passed through it loses them.
	 */
	private static final SimpleDateFormat LocalTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Same pattern read as GMT; its zone is set in the constructor and again before each GMT
	 * parse.
	 */
	private static final SimpleDateFormat GMTTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public DateTimeUtils() {
		// Each construction reassigns the zone on the shared static formatter; static callers
		// never need an instance.
		GMTTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Formatting now as hh:mm a and parsing it back drops the date and the seconds, so the sum is
	 * a clock time alone and wraps past midnight: at 10:45 PM, adding 5400000 ms gives 12:15 AM.
	 * Returns null if the reparse fails.
	 */
	public static String addTimeToCurrentTime(double timeToAdd /* in milli secs*/) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
		Date cur_date = new Date();
		String currentTime = sdf.format(cur_date);
		Date updatedDate = null;
		String updatedTime = null;

		try {
			updatedDate = sdf.parse(currentTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(updatedDate);
			calendar.add(Calendar.MILLISECOND, (int) timeToAdd);
			updatedTime = sdf.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return updatedTime;

	}

	/**
	 * The K pattern yields hours 0 to 11, so a leading 0 is replaced by 12 after splitting on the
	 * colon: 00:30 becomes 0:30 AM and then 12:30 AM, and 13:05 becomes 1:05 PM.
	 */
	public static String convert24HoursTimeTo12HoursTime(String timeIn24hoursFormat) {
		String time12hoursFormat = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			Date date = sdf.parse(timeIn24hoursFormat);
			time12hoursFormat = (new SimpleDateFormat("K:mm a", Locale.US)).format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		String[] segments = time12hoursFormat.split(":");
		if (segments[0].equalsIgnoreCase("00") || segments[0].equalsIgnoreCase("0")) {
			segments[0] = "12";
		}
		time12hoursFormat = segments[0] + ":" + segments[1];
		return time12hoursFormat;
	}

	public static String getConvertedLocalTimeFromGMT0(Context context, String dateTime) {
		// A string that StringUtils.isValidString rejects returns the localized invalid-datetime
		// text before any parsing.
		if (!StringUtils.isValidString(dateTime)) {
			return context.getString(R.string.invalid_datetime);
		}
		// The GMT timestamp becomes local millis, is formatted back to a local string, and is
		// measured in whole minutes against now. A timestamp 90 minutes old gives 90, then 5400000
		// ms, which reads as 1 hour plus the ago text.
		long local = getLocalTimeMillisFromGMT(dateTime);
		String date = getLocalTimeString(local);
		double minuteDiff = getTimeDiffInMinsFromCurrentTime(date);
		String stringAgo = context.getString(R.string.str_ago);
		return getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(context, minuteDiff, false) + stringAgo;
	}

	/**
	 * @return current time stamp in 'yyyy-MM-dd HH:mm:ss' format
	 */
	public static String getCurrentTimeStamp() {
		// Uses the shared local formatter, whose zone this class only ever sets to the device
		// default.
		Date date = new Date();
		return LocalTimeFormatter.format(date);
	}

	public static String getCurrentTimeStampInFormat(String dateFormat) {
		Date date = new Date();
		// Any SimpleDateFormat pattern is accepted; an invalid one throws
		// IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
		return formatter.format(date);
	}

	public static Date getDate(String timeString) {

		// Returns today's date at the given clock time with seconds and milliseconds zeroed. Hours
		// come from characters 0-1 and minutes from 3-4, so 09:30 gives today at 09:30:00.000. A
		// string shorter than five characters, or one with non-digits in those places, throws.
		Calendar cal = Calendar.getInstance();
		// expects time in HH:mm format
		int hours = Integer.parseInt(timeString.substring(0, 2));
		int minutes = Integer.parseInt(timeString.substring(3, 5));

		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * @return date in format 'yyyy-MM-dd'
	 */
	public static String getDateForDatabaseTypeFormat(String date) {
		// Reorders a dd-MM-yyyy string into yyyy-MM-dd and returns null when parsing fails.
		// Parsing is lenient, so an out-of-range day rolls into the next month instead of failing.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", locale);
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", locale);
		String dateNew = null;
		try {

			dateNew = simpleDateFormat1.format(simpleDateFormat.parse(date));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateNew;
	}

	public static String getDateForProfileTypeFormat(String date) {
		// The reverse conversion: yyyy-MM-dd in, dd-MM-yyyy out, null when parsing fails.
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", locale);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", locale);
		String dateNew = null;
		try {

			dateNew = simpleDateFormat.format(simpleDateFormat1.parse(date));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateNew;
	}

	public static Date getDateFromDateString(String dateString) throws ParseException {
		// Unlike the overloads below, a parse failure propagates as ParseException.
		return LocalTimeFormatter.parse(dateString);
	}

	public static Date getDateObjectForStringFormattedValue(String dateString) {
		Date date = null;
		try {
			date = LocalTimeFormatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date getDateObjectForStringFormattedValue(String dateString, String formatPattern) {
		// Parses with the caller's pattern in the English locale and returns null on a mismatch.
		SimpleDateFormat format = new SimpleDateFormat(formatPattern, locale);
		Date date = null;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns 1 when either string is invalid and -1 when either date does not parse. A start in
	 * the past is moved up to today. Clock times are cleared, and the fractional day count is
	 * rounded to the nearest whole day.
	 */
	public static int getDiffOfDaysBetweenDates(String d1, String d2) {
		if (!StringUtils.isValidString(d1) || !StringUtils.isValidString(d2)) {
			return 1;
		}
		Date dateStart = null;
		Date dateEnd = null;
		Date dateCurrent = null;
		//LocalTimeFormatter format is "yyyy-MM-dd HH:mm:ss"
		try {
			dateStart = LocalTimeFormatter.parse(d1);
			dateEnd = LocalTimeFormatter.parse(d2);
			// Formatting and reparsing now drops its milliseconds, so a start in the current
			// second does not count as after it and is replaced by today.
			dateCurrent = LocalTimeFormatter.parse(LocalTimeFormatter.format(new Date()));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dateStart == null || dateEnd == null) {
			return -1;
		}
		int startDateYear = 0, startDateMonth = 0, startDateDay = 0;
		int endDateYear = 0, endDateMonth = 0, endDateDay = 0;
		if (dateStart.after(dateCurrent)) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(dateStart);
			startDateYear = cal1.get(Calendar.YEAR);
			startDateMonth = cal1.get(Calendar.MONTH);
			startDateDay = cal1.get(Calendar.DATE);
		} else {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(dateCurrent);
			startDateYear = cal1.get(Calendar.YEAR);
			startDateMonth = cal1.get(Calendar.MONTH);
			startDateDay = cal1.get(Calendar.DATE);
		}

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(dateEnd);
		endDateYear = cal2.get(Calendar.YEAR);
		endDateMonth = cal2.get(Calendar.MONTH);
		endDateDay = cal2.get(Calendar.DATE);

		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();

		// clear() removes the time fields, so both calendars sit at local midnight after the
		// three-field set.
		date1.clear();
		date1.set(startDateYear, startDateMonth, startDateDay);
		date2.clear();
		date2.set(endDateYear, endDateMonth, endDateDay);

		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

		// Across a daylight-saving change a day spans 23 or 25 hours, which is why the quotient is
		// rounded: 2 days and 23 hours reads 2.96 and rounds to 3. An end before the start yields
		// a negative count.
		float dayCount = (float) diff / (24 * 60 * 60 * 1000);

		return Math.round(dayCount);
	}

	/**
	 * Android's DateFormat expands the pattern in the device locale. Any exception, including a
	 * failure to parse the input string, returns null.
	 */
	public static String getFormatValueFromDate(String date, String pattern) {
		try {
			return DateFormat.format(pattern, getDateFromDateString(date)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getFormatValueFromDate(Date date, String pattern) {
		try {
			return DateFormat.format(pattern, date).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses in the device's zone and returns 0 on failure. Setting the zone here also sets it for
	 * every other user of the shared formatter.
	 */
	private static long getLocalTimeMillis(String localTimeString) {
		long localTimeMillis = 0;
		try {
			LocalTimeFormatter.setTimeZone(TimeZone.getDefault());
			Date mDate = LocalTimeFormatter.parse(localTimeString);
			localTimeMillis = mDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return localTimeMillis;

	}

	/**
	 * Parses the string as GMT, then formats that instant in the local zone and reparses it, which
	 * yields the same instant at second precision. Noon GMT on a UTC+5 device is written as
	 * 17:00:00 and read back unchanged. Returns 0 when the input does not parse.
	 */
	private static long getLocalTimeMillisFromGMT(String gmtTimeString) {
		long milliSec = 0;
		Date mDate;
		try {
			GMTTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			mDate = GMTTimeFormatter.parse(gmtTimeString);
			LocalTimeFormatter.setTimeZone(TimeZone.getDefault());
			milliSec = getLocalTimeMillis(LocalTimeFormatter.format(mDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliSec;
	}

	private static String getLocalTimeString(long dateMillis) {
		LocalTimeFormatter.setTimeZone(TimeZone.getDefault());
		// DateFormat.format accepts a Number and treats it as epoch milliseconds.
		return LocalTimeFormatter.format(dateMillis);
	}

	public static String getMonthYearStringFromDateString(String dateString, String pattern) {

		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			Date date = format.parse(dateString);
			// Builds the full month name, a comma and the four-digit year, each formatted by
			// Android's DateFormat in the device locale.
			return getFormatValueFromDate(date, "MMMM") + ", " + getFormatValueFromDate(date, "yyyy");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Takes milliseconds. A unit appears only when the remainder strictly exceeds it, so exactly
	 * one day prints 24 hours. Seconds never appear, and 1000 ms or less returns an empty string.
	 */
	public static String getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(Context context, double time) {

		long timeInMiliSec = (long) time;
		long days = 0;
		StringBuilder mDuration = new StringBuilder();
		if (timeInMiliSec > 86400000L) {
			String str_days_sh;
			days = timeInMiliSec / 86400000L;
			if (days == 1) {
				str_days_sh = " " + context.getString(R.string.str_day) + " ";
			} else {
				str_days_sh = " " + context.getString(R.string.str_days) + " ";
			}
			mDuration.append(days).append(str_days_sh);
			timeInMiliSec = timeInMiliSec % 86400000L;
		}

		if (timeInMiliSec > 3600000L) {
			String str_hours_sh;
			long hours = timeInMiliSec / 3600000L;
			if (hours == 1) {
				str_hours_sh = " " + context.getString(R.string.str_hour) + " ";
			} else {
				str_hours_sh = " " + context.getString(R.string.str_hours) + " ";
			}
			mDuration.append(hours).append(str_hours_sh);

			timeInMiliSec = timeInMiliSec % 3600000L;
		}

		// Minutes are shown only when no day count was. A remainder over a second but under a
		// minute rounds up to 1 min. For 93784000 ms, 1 day and 2 hours are appended and the 3
		// minutes are dropped; 5430000 ms gives 1 hour 30 mins.
		if (timeInMiliSec > 1000 && days <= 0) {
			String str_mins_sh;
			long minutes = timeInMiliSec / 60000L;
			if (minutes == 0) {
				minutes = 1;
			}
			if (minutes == 1) {
				str_mins_sh = " " + context.getString(R.string.str_min) + " ";
			} else {
				str_mins_sh = " " + context.getString(R.string.str_mins) + " ";
			}
			mDuration.append(minutes).append(str_mins_sh);
			timeInMiliSec = timeInMiliSec % 60000L;
		}

		return mDuration.toString();
	}

	/**
	 * Whole days from the parsed start to now, truncated toward zero: a start 36 hours ago gives
	 * 1, and one 36 hours ahead gives -1. An unparseable start counts as 0.
	 */
	public static int getTimeDiffInDaysFromCurrentTime(String startTime) {
		Date dateStart = null;

		try {
			dateStart = LocalTimeFormatter.parse(startTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date dateCurrent = new Date(System.currentTimeMillis());

		long currentMillis = dateCurrent.getTime();
		long diffMillis = dateStart != null ? currentMillis - dateStart.getTime() : 0;
		return (int) (diffMillis / 86400000L);
	}

	/**
	 * Same rule in minutes: a start 90.5 minutes ago gives 90, and an unparseable start gives 0.
	 */
	public static int getTimeDiffInMinsFromCurrentTime(String startTime) {
		Date dateStart = null;

		try {
			dateStart = LocalTimeFormatter.parse(startTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date dateCurrent = new Date(System.currentTimeMillis());

		long currentMillis = dateCurrent.getTime();
		long diffMillis = dateStart != null ? currentMillis - dateStart.getTime() : 0;
		return (int) (diffMillis / 60000L);
	}

	/**
	 * Only the largest nonzero unit is shown. Year, month and week come from the duration read as
	 * an epoch timestamp in GMT. So 40 days lands in the second month of 1970 and reads
	 * "1 month". Negative input returns the invalid-time string, and zero reads as a few seconds.
	 */
	private static String getTimeInHoursMinsSecondsFormatFromMilliSecondsWithLocalizedString(Context context, double time, boolean shortStrings) {

		// Starts as the invalid-time text plus two spaces, which negative input keeps.
		String formatedOutput = context.getString(R.string.str_invalid_time) + "  ";

		if (time > 0) {
			// Minutes and hours wrap at 60 and 24, while dayInt counts all whole days. 90000000 ms
			// (25 hours) has dayInt 1 and hourInt 1, falls on day 2 of the epoch month with week
			// 0, and reads 1 day.
			int minuteInt = (int) (time / 60000.0 % 60);
			int hourInt = (int) (time / 3600000.0 % 24);
			int dayInt = (int) (time / (24 * 60 * 60 * 1000));
			Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			mCalendar.setTimeInMillis((long) time);
			int month = mCalendar.get(Calendar.MONTH);
			// Week is the zero-based week within the calendar month: 7 days lands on day 8 and
			// reads 1 week, while 6 days reads 6 days.
			int week = (mCalendar.get(Calendar.DAY_OF_MONTH) - 1) / 7;
			int year = mCalendar.get(Calendar.YEAR) - 1970;

			// shortStrings picks abbreviated labels for years, months, days and the few-seconds
			// text; week, hour and minute labels are always the full ones.
			if (year > 0) {
				String delimiter = " ";
				String tempTime = "" + year;
				if (year > 1) {
					formatedOutput = tempTime + delimiter + (!shortStrings ? context.getString(R.string.str_years) : context.getString(R.string.str_years_short)) + " ";
				} else {
					formatedOutput = tempTime + delimiter + (!shortStrings ? context.getString(R.string.str_year) : context.getString(R.string.str_year_short)) + " ";
				}

			} else if (month > 0) {
				String delimiter = " ";
				String tempTime = "" + month;
				if (month > 1) {
					formatedOutput = tempTime + delimiter + (!shortStrings ? context.getString(R.string.str_months) : context.getString(R.string.str_months_short)) + " ";
				} else {
					formatedOutput = tempTime + delimiter + (!shortStrings ? context.getString(R.string.str_month) : context.getString(R.string.str_months_short)) + " ";
				}

			} else if (week > 0) {
				String delimiter = " ";
				String tempTime = "" + week;
				if (week > 1) {
					formatedOutput = tempTime + delimiter + context.getString(R.string.str_weeks) + " ";
				} else {
					formatedOutput = tempTime + delimiter + context.getString(R.string.str_week) + " ";
				}

			} else if (dayInt > 0) {
				String delimiter = " ";
				String tempTime = "" + dayInt;
				if (dayInt > 1) {
					formatedOutput = tempTime + delimiter + (!shortStrings ? context.getString(R.string.str_days) : context.getString(R.string.str_days_short)) + " ";
				} else {
					formatedOutput = tempTime + delimiter + (!shortStrings ? context.getString(R.string.str_day) : context.getString(R.string.str_days_short)) + " ";
				}

			} else if (hourInt > 0) {
				String delimiter = " ";
				String tempTime = "" + hourInt;
				if (hourInt > 1) {
					formatedOutput = tempTime + delimiter + context.getString(R.string.str_hours) + " ";
				} else {
					formatedOutput = tempTime + delimiter + context.getString(R.string.str_hour) + " ";
				}
			} else if (minuteInt > 0) {
				String delimiter = " ";
				String tempTime = "" + minuteInt;
				if (minuteInt > 1) {
					formatedOutput = tempTime + delimiter + context.getString(R.string.str_mins) + " ";
				} else {
					formatedOutput = tempTime + delimiter + context.getString(R.string.str_min) + " ";
				}
			} else {
				// A positive span under one minute also reads as a few seconds.
				formatedOutput = " " + (!shortStrings ? context.getString(R.string.str_few_seconds) : context.getString(R.string.str_few_seconds_short)) + " ";
			}
		} else if (time == 0) {
			formatedOutput = " " + (!shortStrings ? context.getString(R.string.str_few_seconds) : context.getString(R.string.str_few_seconds_short)) + " ";

		}
		formatedOutput.equalsIgnoreCase(context.getString(R.string.str_invalid_time));
		return formatedOutput;
	}

	public static String getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(Context context, double time, boolean shortStrings) {
		// Converts minutes to milliseconds for the formatter above: 2.5 minutes becomes 150000 ms
		// and reads 2 mins.
		time = time * 60 * 1000;
		return getTimeInHoursMinsSecondsFormatFromMilliSecondsWithLocalizedString(context, time, shortStrings);
	}

	public static String getTimeMilliSecToFormat(long milliSeconds) {

		// Formats epoch milliseconds with the shared local formatter, dropping the millisecond
		// part.
		Date date = new Date(milliSeconds);
		return LocalTimeFormatter.format(date);
	}

	/**
	 * True when now lies between the two parsed timestamps, with both ends inclusive at one-second
	 * resolution, since the current time also passes through the formatter. A parse failure
	 * returns false and skips the log line.
	 */
	public static boolean isDateWithInRange(String startingTime, String endingTime) {

		boolean isDateWithinRange = false;
		try {
			Date startDate = LocalTimeFormatter.parse(startingTime);
			Date endDate = LocalTimeFormatter.parse(endingTime);
			Date currentDate = LocalTimeFormatter.parse(getCurrentTimeStamp());

			if (!currentDate.before(startDate) && !currentDate.after(endDate)) {
				isDateWithinRange = true;
			}

			CommonUtilities.log_i(TAG, "Start Date: " + startDate.toString() + " End date: " + endDate.toString() + " Current: " + currentDate.toString() + "IsInRange: " + isDateWithinRange);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isDateWithinRange;
	}


}
