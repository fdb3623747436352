/*
 * Maps point-of-interest categories to int ids. The ids are unique but not contiguous, so code
 * must not treat them as array indexes or loop over a range.
 */
package lordario.constants;

public class SearchCategoryConstants {
	/**
	 * Category ids for POI
	 */
	public final static int CAT_ID_AIRPORT = 1;
	public final static int CAT_ID_BANK = 3;
	public final static int CAT_ID_CULTURE = 4;
	public final static int CAT_ID_EMERGENCY = 5;
	public final static int CAT_ID_FINANCIAL = 7;
	public final static int CAT_ID_FUEL = 9;
	/**
	 * Unlike the other ids, this one is neither final nor initialized. It is 0 until assigned and
	 * cannot be a switch case label, because case labels need compile-time constants.
	 */
	public static int CAT_ID_LOCATION;
	public final static int CAT_ID_MEDICAL = 12;
	public final static int CAT_ID_HOTEL = 13;
	public final static int CAT_ID_MEDIA = 14;
	public final static int CAT_ID_MISC = 15;
	public final static int CAT_ID_PARKING = 16;
	public final static int CAT_ID_WORSHIP = 18;
	public final static int CAT_ID_POLICE = 19;
	public final static int CAT_ID_POSTAL = 20;
	public final static int CAT_ID_GOVT = 21;
	public final static int CAT_ID_RAILWAY = 22;
	public final static int CAT_ID_RESIDENTIAL = 24;
	public final static int CAT_ID_RESTAURANT = 25;
	public final static int CAT_ID_EDUCATION = 26;
	public final static int CAT_ID_SHOPPING = 27;
	public final static int CAT_ID_SPORT = 28;
	public final static int CAT_ID_TOURIST = 29;
	public final static int CAT_ID_TRANSPORT = 30;
	public final static int CAT_ID_TRAVEL = 31;
	public final static int CAT_ID_REPAIR = 32;
	public final static int CAT_ID_OFFICE = 33;

}
