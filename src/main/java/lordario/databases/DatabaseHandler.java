/*
 * Stores the app's local data in one encrypted database, reached through a single helper that
 * getInstance creates once. Construction derives the key and hands the legacy and encrypted file
 * names with that key to SQLCipherUtils. It then makes the first open, which runs onCreate or
 * passes onUpgrade to DatabaseVersionChanges, adds a demo profile for the device Android id when
 * none exists, and renames legacy favourite tags. The insertOrUpdate methods run an existence
 * query and then insert or update; composite saves such as favourites and recent destinations
 * upsert the TABLE_PLACES_POI row first so later joins find it. Readers turn rows into model
 * objects through shared cursor parsers, chiefly getPlaceObjectFromCursor, and a few update
 * methods move rows stored under the device id to a signed-in user id.
 */
package lordario.databases;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miratix.tplmaps.R;
import com.telvino.LngLat;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.preferences.AppPreferences;
import lordario.security.utils.SQLCipherUtils;
import lordario.structures.app.AdNotification;
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.Notification;
import lordario.structures.app.OfflineMap;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.RecordedRouteList;
import lordario.structures.app.RecordedRouteWayPoints;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.KeyHashUtils;
import lordario.utils.StringUtils;

/**
 * Encrypted SQLCipher store for the app's notifications, ads, places, favorites, routes, offline
 * maps and profile data. Most write methods swallow exceptions and only log the outcome.
 *
 * SQLCipher helper. Every database open passes strDbPassword to unlock the encrypted file.
 *
 * SQLCipher-backed helper. Every read and write opens the database with strDbPassword, and all
 * lookups bind their values as query arguments.
 *
 * SQLCipher-backed open helper. Every read and write opens the database with strDbPassword, so
 * this one password must match the one the file was created with.
 *
 * Every read and write opens the SQLCipher database with strDbPassword. Most queries are scoped to
 * the current user through AppUtils.getUserIdOrDeviceId, which falls back to a device id.
 *
 * Helper for the encrypted app database. Every access opens the database with strDbPassword, and
 * the methods here each write one table with a single update.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Context from the first getInstance call; later calls with another context do not replace it.
	 * It supplies string resources, preferences and device ids for the queries.
	 */
	private Context mContext;
	/**
	 * Set once under the class lock by getInstance, so every caller shares this helper, its
	 * password and its version-change handler.
	 */
	private static DatabaseHandler mInstance = null;
	/**
	 * Passphrase passed to every getReadableDatabase or getWritableDatabase call. Both reads and
	 * writes depend on it.
	 * Every read and write opens the SQLCipher database with this password.
	 */
	private final String strDbPassword;

	private static final String TAG = "DatabaseHandler";

	/**
	 * Receives the helper's onUpgrade calls. It is assigned in the constructor before the first
	 * database open, because that open may trigger onUpgrade.
	 */
	private final DatabaseVersionChanges dbVersionChanges;

	/**
	 * Builds the helper for the file "db_app_encrypt" at schema version 26. On first open, a new
	 * file gets onCreate and a file stored at a lower version gets onUpgrade.
	 */
	private DatabaseHandler(Context context) {
		// calling a constructor of a base class SQLiteOpenHelper
		super(context, "db_app_encrypt", null,
				26);
		mContext = context;
		// Derived before any open call, since every open below needs it to unlock the file.
		strDbPassword = KeyHashUtils.getKeyHashBase64(context);
		// Hands the legacy file name, the encrypted file name and the password to SQLCipherUtils.
		// Any exception is printed and construction carries on with the encrypted file as it
		// stands.
		try {
			SQLCipherUtils.convertPlainTextToSQLCipheredDB(mContext,
                    "db_tpl_maps",
                    "db_app_encrypt", strDbPassword);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Must be assigned before insertDemoProfileIfNotExists runs below: that call makes the
		// first open of the database, and an upgrade at that point is routed through this object.
		dbVersionChanges = new DatabaseVersionChanges(mContext, this);

		// First database access, so tables are created or upgraded here, before the profile query
		// runs.
		insertDemoProfileIfNotExists();

		// Runs on every construction; when no favourite carries an old tag it only performs two
		// reads.
		checkForOldFavTag();
	}

	/**
	 * Returns true when the user has at least one recent-destination row stored as a dropped pin.
	 * updateRecentDestination uses the result to decide whether to delete that user's pin rows
	 * before moving the device's rows over.
	 */
	private boolean checkForDropPins(String userID) {
		// dropped pins are stored with p_id '-1'
		String selectQuery = "SELECT  * FROM TABLE_RECENT_DESTINATIONS WHERE p_id= '-1' AND user_id = ?;";

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userID)});

		boolean result = false;

		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	/**
	 * Renames legacy tags across all users: rows tagged "favorite_home" become "home" and rows
	 * tagged "favorite_work" become "office". Each rename runs only when isFavTagExists finds a
	 * row, so repeated construction leaves converted data unchanged.
	 */
	private void checkForOldFavTag() {
		if (isFavTagExists("favorite_home")) {
			replaceFavTag("home", "favorite_home");
		}

		if (isFavTagExists("favorite_work")) {
			replaceFavTag("office", "favorite_work");
		}

	}


	/**
	 * Called from onCreate only. Every statement uses IF NOT EXISTS, so on a database that already
	 * has some of these tables only the missing ones are added and existing rows stay untouched.
	 */
	private void createTableTasks(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PLACES_POI (p_id TEXT PRIMARY KEY, fkey TEXT, place_type TEXT, category_name TEXT, category_id TEXT, place_name TEXT, place_name_ur TEXT, city_name TEXT, address TEXT, address_ur TEXT, phone TEXT, x TEXT, y TEXT, rating_value TEXT, date_created datetime, date_modified datetime, city_id TEXT, subarea TEXT, area TEXT, province TEXT, reviews_count TEXT DEFAULT '0', photo_count TEXT DEFAULT '0', email TEXT, fax TEXT, website TEXT,  workdays_opentime TEXT, workdays_closetime TEXT, weekend_opentime TEXT, weekend_closetime TEXT, description TEXT, place_parent_category_id TEXT, country TEXT, iscs TEXT, is_wheelchair TEXT, polygon_type TEXT, coordinates_polygon TEXT);");

		// getProfile reads the first thirteen columns by position, so user_id through user_cityid
		// must keep this order and stay first.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE (user_id TEXT PRIMARY KEY, user_email TEXT, user_name TEXT, user_address TEXT, user_address_x TEXT, user_address_y TEXT, user_image_src TEXT, user_dob datetime, user_gender TEXT, user_profession TEXT, date_created datetime, date_modified datetime, user_cityid TEXT, user_review_count INTEGER DEFAULT 0, user_checkins_count INTEGER DEFAULT 0, user_contributions_count INTEGER DEFAULT 0, user_sync_reviews_timestamp TEXT DEFAULT '', user_sync_checkins_timestamp TEXT DEFAULT '', user_sync_contributions_timestamp TEXT DEFAULT '', user_phone TEXT DEFAULT '', user_is_email_verified TEXT DEFAULT '', user_sync_favorites_timestamp TEXT DEFAULT '' );");

		// This table has no place_name_ur, address_ur, iscs or polygon columns. Its cursors must
		// be parsed with the "cp" data type so that getPlaceObjectFromCursor skips the polygon
		// columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PLACES_POI_CONTRIBUTED (p_id TEXT PRIMARY KEY, fkey TEXT, place_type TEXT, category_name TEXT, category_id TEXT, place_name TEXT, city_name TEXT, address TEXT, phone TEXT, x TEXT, y TEXT, rating_value TEXT, date_created datetime, date_modified datetime, city_id TEXT, subarea TEXT,reviews_count TEXT DEFAULT '0', photo_count TEXT DEFAULT '0', area TEXT,province TEXT,email TEXT, fax TEXT, website TEXT,  workdays_opentime TEXT, workdays_closetime TEXT, weekend_opentime TEXT, weekend_closetime TEXT, description TEXT, user_id TEXT, poi_contributed_status TEXT, poi_contributed_live_id TEXT, place_parent_category_id TEXT, country TEXT, place_tags TEXT, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_LOCATION_DETAILS (uld_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, x TEXT, y TEXT, speed TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_CONNECTION_DETAILS (ucd_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, connection TEXT, connected_to TEXT, device_mac_address TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECENT_SEARCH_PHRASES (serial INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, recent_search_phrase TEXT, recent_search_bounds TEXT, date_created datetime, date_modified datetime, iscs TEXT, subcategory_id TEXT, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECENT_SEARCHES (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, uld_id INTEGER, ucd_id INTEGER, date_created datetime, date_modified datetime, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(uld_id) REFERENCES TABLE_USER_LOCATION_DETAILS(uld_id), FOREIGN KEY(ucd_id) REFERENCES TABLE_USER_CONNECTION_DETAILS(ucd_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PLACES_VIEWED (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, uld_id INTEGER, ucd_id INTEGER, date_created datetime, date_modified datetime, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(uld_id) REFERENCES TABLE_USER_LOCATION_DETAILS(uld_id), FOREIGN KEY(ucd_id) REFERENCES TABLE_USER_CONNECTION_DETAILS(ucd_id));");

		// tag defaults to '' and is_favourite_place to 1. The readers select regular favourites by
		// tag '' and is_favourite_place '1', pins by tag 'fav_pins', and enlisted favourites by
		// their own tag.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_FAVORITE_PLACES (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, tag TEXT DEFAULT '', date_created datetime, date_modified datetime, x TEXT, y TEXT, place_label TEXT, fav_id TEXT, is_favourite_place INTEGER NOT NULL DEFAULT 1 , fkey TEXT, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CHECK_INS (user_check_in_id TEXT PRIMARY KEY, user_id TEXT, p_id TEXT, ucd_id TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id),FOREIGN KEY(ucd_id) REFERENCES TABLE_USER_CONNECTION_DETAILS(ucd_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_REVIEWS_DETAILS (user_review_id TEXT PRIMARY KEY, user_id TEXT, p_id TEXT, user_review_text TEXT, user_review_voice_input_url TEXT, user_review_rating FLOAT, user_review_rating_cat1 FLOAT, user_review_rating_cat2 FLOAT, user_review_rating_cat3 FLOAT, user_review_comments_count INTEGER, user_review_likes INTEGER, user_review_likes_up INTEGER, user_review_likes_down INTEGER, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECENT_DESTINATIONS (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_POI_CATEGORIES (category_id TEXT PRIMARY KEY, category_name TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_POI_SUBCATEGORIES (subcategory_id TEXT PRIMARY KEY, subcategory_name TEXT, category_id TEXT, FOREIGN KEY(category_id) REFERENCES TABLE_POI_CATEGORIES(category_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_NOTIFICATIONS (serial INTEGER PRIMARY KEY AUTOINCREMENT, notification_id TEXT, user_id TEXT, poi_id TEXT, from_sender TEXT, title TEXT, message TEXT, type TEXT, desc TEXT, data TEXT, is_read TEXT, date_created datetime, user_name TEXT, notification_type TEXT, date_modified datetime);");

		// status and download_id hold the local download state. insertOrUpdateOfflineMaps writes
		// them only for a new map_id, so refreshed map metadata keeps them.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_OFFLINE_MAPS (serial INTEGER PRIMARY KEY AUTOINCREMENT, map_id INTEGER, area_id INTEGER, area_name TEXT, file_name TEXT, file_size DOUBLE, version INTEGER, x DOUBLE, y DOUBLE, language_type TEXT, server_path TEXT, status INTEGER, download_id LONG, date_created datetime, date_modified datetime);");

		// ad_status and status_deleted are text compared against string resources; the ad readers
		// treat an empty ad_status as an ad that has no status yet.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ADS_NOTIFICATIONS (ad_id STRING PRIMARY KEY, ad_title TEXT, ad_description TEXT, ad_url TEXT, ad_start_time TEXT, ad_end_time TEXT, x TEXT, y TEXT, ad_poi_radius TEXT, ad_status TEXT, status_deleted TEXT, date_created datetime, date_modified datetime, date_delivered datetime);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PENDING_IMAGES (pending_image_id STRING PRIMARY KEY, p_id TEXT, place_name TEXT, place_edit_type TEXT, user_id TEXT, user_access_token TEXT, pending_image_uri TEXT, image_sent_status INTEGER DEFAULT 0, total_images_count INTEGER DEFAULT 0, uploaded_images_count INTEGER DEFAULT 0, date_created datetime, date_modified datetime);");

		db.execSQL("CREATE TABLE IF NOT EXISTS LIVE_LOCATION_SHARING (sharer_id TEXT PRIMARY KEY , name TEXT, is_expired TEXT, is_selected TEXT, image_url TEXT, expiry datetime, y TEXT, x TEXT, COL_Counter INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_TIMELINE (serial INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, data_type INTEGER, ref_id TEXT, date_created datetime);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECORDED_ROUTES_LIST (route_name TEXT PRIMARY KEY, is_route INTEGER, route_from_name TEXT, route_to_name TEXT, route_display_name TEXT, date_created datetime); ");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECORDED_ROUTES_DATA (id INTEGER PRIMARY KEY AUTOINCREMENT, route_lat TEXT, route_lng TEXT, route_name TEXT, FOREIGN KEY(route_name) REFERENCES TABLE_RECORDED_ROUTES_LIST(route_name));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ROUTE_WAYPOINTS (id INTEGER PRIMARY KEY AUTOINCREMENT, route_lat TEXT, route_lng TEXT, route_name TEXT, waypoint_name TEXT, desc TEXT, FOREIGN KEY(route_name) REFERENCES TABLE_RECORDED_ROUTES_LIST(route_name));");
	}

	// **************  Foreign Keys Constraint ************
	private void enableForeignKeysConstraint(SQLiteDatabase db) {
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/**
	 * Maps one TABLE_ADS_NOTIFICATIONS row by column name. x becomes the longitude and y the
	 * latitude, matching insertOrUpdateAdNotification. The cursor must sit on a row of a query
	 * that selected these columns.
	 */
	private AdNotification getAdNotificationObjectFromCursor(Cursor cursor) {
		AdNotification adNotification = new AdNotification();
		adNotification.setAdId(cursor.getString(cursor
				.getColumnIndex("ad_id")));
		adNotification.setTitle(cursor.getString(cursor
				.getColumnIndex("ad_title")));
		adNotification.setDescription(cursor.getString(cursor
				.getColumnIndex("ad_description")));
		adNotification.setUrl(cursor.getString(cursor
				.getColumnIndex("ad_url")));
		adNotification.setDateTimeStarted(cursor.getString(cursor
				.getColumnIndex("ad_start_time")));
		adNotification.setDateTimeEnded(cursor.getString(cursor
				.getColumnIndex("ad_end_time")));
		adNotification.setLongitude(cursor.getString(cursor
				.getColumnIndex("x")));
		adNotification.setLatitude(cursor.getString(cursor
				.getColumnIndex("y")));
		adNotification.setRadiusOffset(cursor.getString(cursor
				.getColumnIndex("ad_poi_radius")));
		adNotification.setStatus(cursor.getString(cursor
				.getColumnIndex("ad_status")));
		adNotification.setDateCreated(cursor.getString(cursor
				.getColumnIndex("date_created")));
		adNotification.setDateModified(cursor.getString(cursor
				.getColumnIndex("date_modified")));
		adNotification.setDateTimeDelivered(cursor.getString(cursor
				.getColumnIndex("date_delivered")));
		adNotification.setStatusDeleted(cursor.getString(cursor
				.getColumnIndex("status_deleted")));
		return adNotification;
	}

	/**
	 * Returns ads that have a status and are not dismissed, latest delivery first. In SQL a NULL
	 * compared with != yields NULL, so rows whose ad_status or status_deleted is NULL are left out
	 * as well. The dismissed value comes from resources and is placed into the query text.
	 */
	private ArrayList<AdNotification> getAllNonDismissedAdNotifications() {
		ArrayList<AdNotification> adNotificationList = new ArrayList<AdNotification>();
		String selectQuery =
				"SELECT * FROM TABLE_ADS_NOTIFICATIONS"
				+ " WHERE ad_status != ''" +
				" AND status_deleted != '"
				+ mContext.getString(R.string.status_dismissed)
				+ "' ORDER BY "
				+ "date_delivered DESC";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				adNotificationList.add(getAdNotificationObjectFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return adNotificationList;
	}

	/**
	 * Like getAllNonDismissedAdNotifications, but also drops ads whose status equals the opened
	 * string, and applies no ordering. getNotificationsCountByUserId adds the size of this list to
	 * its count.
	 */
	private ArrayList<AdNotification> getAllUnreadAdNotifications() {
		ArrayList<AdNotification> adNotificationList = new ArrayList<AdNotification>();
		String selectQuery =
				"SELECT * FROM TABLE_ADS_NOTIFICATIONS"
						+ " WHERE ad_status != ''" +
						" AND ad_status != '"
						+ mContext.getString(R.string.status_opened)
						+ "'" + " AND status_deleted != '"
						+ mContext.getString(R.string.status_dismissed)
						+ "'";

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				adNotificationList.add(getAdNotificationObjectFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return adNotificationList;
	}

	/**
	 * Walks every check-in of the place and keeps the date_modified of the last row read, or ""
	 * when the place has none. It uses the caller's handle and leaves it open, so the caller's
	 * cursor stays usable.
	 */
	private String getDateModified(SQLiteDatabase db, String vPoiId) {
		String selectQuery = "SELECT * FROM TABLE_CHECK_INS"
				+ " WHERE p_id = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(vPoiId)});
		String dateModified = "";
		if (cursor.moveToFirst()) {
			do {
				dateModified = cursor.getString(cursor
								.getColumnIndex("date_modified"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return dateModified;
	}

	/**
	 * Parses a join of TABLE_PLACES_POI with TABLE_FAVORITE_PLACES, so besides the place columns
	 * the cursor must carry is_favourite_place, fav_id, serial and tag. The category name comes
	 * from a second query on the same handle.
	 */
	private Place getFavouritePlaceObjectFromCursor(Cursor cursor,
			String dataType, SQLiteDatabase db) {
		Place place = new Place();

		place.setId(cursor.getString(cursor
				.getColumnIndex("p_id")));
		place.setFKey(cursor.getString(cursor
				.getColumnIndex("fkey")));

		place.setType(cursor.getString(cursor
				.getColumnIndex("place_type")));

		place.setSubCategoryName(cursor.getString(cursor
				.getColumnIndex("category_name")));
		// category_id is stored as TEXT. A null or non-numeric value throws NumberFormatException
		// and aborts the caller's read.
		place.setSubCategoryId(Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("category_id"))));
		place.setCategoryId(cursor.getString(cursor
				.getColumnIndex("place_parent_category_id")));
		place.setCategoryName(getCatNameForCatId(place.getCategoryId(), db));
		place.setName(cursor.getString(cursor
				.getColumnIndex("place_name")));
		place.setCityName(cursor.getString(cursor
				.getColumnIndex("city_name")));
		place.setAddress(cursor.getString(cursor
				.getColumnIndex("address")));
		place.setPhone(cursor.getString(cursor
				.getColumnIndex("phone")));
		place.setX(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("x"))));
		place.setY(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("y"))));
		place.setRatingValue(cursor.getString(cursor
				.getColumnIndex("rating_value")));
		place.setDateCreated(cursor.getString(cursor
				.getColumnIndex("date_created")));
		place.setDateModified(cursor.getString(cursor
				.getColumnIndex("date_modified")));

		place.setCityID(cursor
				.getString(cursor.getColumnIndex("city_id")));
		place.setSubArea(cursor.getString(cursor
				.getColumnIndex("subarea")));
		place.setReviewsCount(cursor
				.getString(cursor
						.getColumnIndex("reviews_count")));
		place.setPhotosCount(cursor.getString(cursor
				.getColumnIndex("photo_count")));
		place.setArea(cursor.getString(cursor
				.getColumnIndex("area")));
		place.setProvince(cursor.getString(cursor
				.getColumnIndex("province")));

		place.setDataType(dataType);

		place.setEmail(cursor.getString(cursor
				.getColumnIndex("email")));
		place.setFax(cursor.getString(cursor
				.getColumnIndex("fax")));
		place.setWebsite(cursor.getString(cursor
				.getColumnIndex("website")));
		place.setOpeningHoursWorkDaysOpenTime(cursor.getString(cursor
				.getColumnIndex("workdays_opentime")));
		place.setOpeningHoursWorkDaysCloseTime(cursor.getString(cursor
				.getColumnIndex("workdays_closetime")));
		place.setOpeningHoursWeekendsOpenTime(cursor.getString(cursor
				.getColumnIndex("weekend_opentime")));
		place.setOpeningHoursWeekendsCloseTime(cursor.getString(cursor
				.getColumnIndex("weekend_closetime")));
		place.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		place.setCountry(cursor.getString(cursor
				.getColumnIndex("country")));

		// Only contributed-place cursors carry these three columns; for other types these fields
		// keep the Place defaults.
		if (dataType.equalsIgnoreCase("cp")) {
			place.setTags(cursor.getString(cursor
					.getColumnIndex("place_tags")));
			place.setContributedPOIStatus(cursor.getString(cursor
					.getColumnIndex("poi_contributed_status")));
			place.setContributedPOILiveID(cursor.getString(cursor
					.getColumnIndex("poi_contributed_live_id")));
		}
		// Stored as 0 or 1; any positive value reads as true.
		place.setIsFavourite(cursor.getInt(cursor
				.getColumnIndex("is_favourite_place")) > 0);
		place.setFavouriteId(cursor.getString(cursor
				.getColumnIndex("fav_id")));
		place.setFavouriteSerial(cursor.getInt(cursor
				.getColumnIndex("serial")));
		place.setFavoriteTypeTag(cursor.getString(cursor
				.getColumnIndex("tag")));
		return place;
	}

	/**
	 * Creates the helper on the first call and returns the same one afterwards. It is synchronized
	 * so two threads cannot both construct it and run the file conversion twice.
	 */
	public static synchronized DatabaseHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHandler(context);
		}
		return mInstance;
	}

	/**
	 * Maps a TABLE_NOTIFICATIONS row. The data column holds the URL, as written by
	 * insertNotification.
	 */
	private Notification getNotificationObjectFromCursor(final Cursor cursor) {
		final Notification notification = new Notification();
		notification.setNotificationId(cursor.getString(cursor
				.getColumnIndex("notification_id")));
		notification.setUserId(cursor.getString(cursor
				.getColumnIndex("user_id")));
		notification.setFrom(cursor.getString(cursor
				.getColumnIndex("from_sender")));
		notification.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		notification.setMessage(cursor.getString(cursor
				.getColumnIndex("message")));
		// type is kept as TEXT. insertNotification writes String.valueOf of an int; any value that
		// does not parse throws here.
		notification.setType(Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("type"))));
		notification.setDescription(cursor.getString(cursor
				.getColumnIndex("desc")));
		notification.setUrl(cursor.getString(cursor
				.getColumnIndex("data")));
		notification.setIsRead(cursor.getString(cursor
				.getColumnIndex("is_read")));
		notification.setDateTimeCreated(cursor.getString(cursor
				.getColumnIndex("date_created")));
		notification.setDateTimeModified(cursor.getString(cursor
				.getColumnIndex("date_modified")));
		notification.setPoiId(cursor.getString(cursor
				.getColumnIndex("poi_id")));
		notification.setUsername(cursor.getString(cursor
				.getColumnIndex("user_name")));
		notification.setNotificationType(cursor.getString(cursor
				.getColumnIndex("notification_type")));
		return notification;
	}

	/**
	 * Parses and returns ArrayList<Notifications> from database
	 * @param limitNum number of notifications to return, pass -1 to return all notifications for given userid
	 * @param userID user whose notifications are read, the device id is used when it is not valid
	 * @return ArrayList<Notifications> from the given query
	 */
	private ArrayList<Notification> getNotificationsByUserId(int limitNum, String userID){
		// Falls back to the device UUID from DeviceInfo when the given id is not a valid string,
		// so notifications stored for an anonymous device are still found.
		String userId;
		if(StringUtils.isValidString(userID)){
			userId = userID;
		} else {
			userId = DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID);
		}

		ArrayList<Notification> notifications = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase(strDbPassword);

		String selectQuery = "SELECT * FROM TABLE_NOTIFICATIONS" +
				" WHERE user_id = ?" +
				"  ORDER BY date_created DESC";

		// Only a positive limit adds LIMIT, so 0 and -1 both return every row. For limitNum 5 the
		// query ends with "ORDER BY date_created DESC LIMIT 5".
		if(limitNum > 0){
			selectQuery += " LIMIT "+ limitNum;
		}
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Notification tempNotification = getNotificationObjectFromCursor(cursor);
				notifications.add(tempNotification);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return notifications;
	}

	/**
	 * @return OfflineMap object from cursor
	 */
	private OfflineMap getOfflineMapObjectFromCursor(Cursor cursor){
		// Inverse of insertOrUpdateOfflineMaps: x becomes the center's longitude and y its
		// latitude.
		OfflineMap map = new OfflineMap();
		map.setId(cursor.getInt(cursor.getColumnIndex("map_id")));
		map.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
		map.setAreaName(cursor.getString(cursor.getColumnIndex("area_name")));
		map.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
		map.setFileSize(cursor.getDouble(cursor.getColumnIndex("file_size")));
		map.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		LngLat lngLat = new LngLat();
		lngLat.longitude = cursor.getDouble(cursor.getColumnIndex("x"));
		lngLat.latitude = cursor.getDouble(cursor.getColumnIndex("y"));
		map.setMapCenter(lngLat);
		map.setLanguageType(cursor.getString(cursor.getColumnIndex("language_type")));
		map.setServerPath(cursor.getString(cursor.getColumnIndex("server_path")));
		map.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		map.setDownloadId(cursor.getLong(cursor.getColumnIndex("download_id")));
		map.setDateTimeCreated(cursor.getString(cursor.getColumnIndex("date_created")));
		map.setDateTimeModified(cursor.getString(cursor.getColumnIndex("date_modified")));
		return map;
	}

	/**
	 * category_id is TEXT; a non-numeric value throws.
	 */
	private POICategory getPOICategoryObject(Cursor cursor){
		POICategory category = new POICategory();
		category.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));
		category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
		return category;
	}

	/**
	 * Pending image object from cursor
	 */
	private PendingImage getPendingImageObjectFromCursor(Cursor cursor){
		// Maps every TABLE_PENDING_IMAGES column, including the stored access token and the URI
		// list string.
		PendingImage image = new PendingImage();

		image.setPendingId(cursor.getString(cursor.getColumnIndex("pending_image_id")));
		image.setPlaceId(cursor.getString(cursor.getColumnIndex("p_id")));
		image.setPlaceName(cursor.getString(cursor.getColumnIndex("place_name")));
		image.setPlaceEditType(cursor.getString(cursor.getColumnIndex("place_edit_type")));
		image.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		image.setUserAccessToken(cursor.getString(cursor.getColumnIndex("user_access_token")));
		image.setImageSentStatus(cursor.getInt(cursor.getColumnIndex("image_sent_status")));
		image.setTotalImages(cursor.getInt(cursor.getColumnIndex("total_images_count")));
		image.setUploadedImages(cursor.getInt(cursor.getColumnIndex("uploaded_images_count")));
		image.setImageURI(cursor.getString(cursor.getColumnIndex("pending_image_uri")));
		image.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
		image.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));

		return image;
	}

	/**
	 * Parse and return a Place object from database
	 * @param placeId ID of the place to return
	 */
	private Place getPlaceForContribution(String placeId) {
		// Looks the place up for the signed-in id from AppPreferences, not the device fallback, so
		// contributions stored under another id are not returned. The first row is the most
		// recently modified one.
		String strQuery = "SELECT * FROM TABLE_PLACES_POI_CONTRIBUTED" +
				" WHERE user_id = ?" +
				"  AND p_id = ?" +
				"  ORDER BY date_modified DESC";

		SQLiteDatabase db = getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(strQuery, new String[]{
				String.valueOf(AppPreferences.getInstance(mContext).getUserId()), String.valueOf(placeId)});
		Place place = null;
		if (cursor.moveToFirst()) {
				place = getPlaceObjectFromCursor(cursor,"cp",db);
		}

		cursor.close();
		// Closes the handle after reading; the next call through the helper opens the file again
		// with strDbPassword.
		db.close();

		return place;
	}

	/**
	 * Returns Place object from DB for Favourite Item from TABLE_FAVORITE_PLACES
	 * @param favoritePlaceID Serial number of the item on TABLE_FAVORITE_PLACES table
	 */
	private Place getPlaceForFavoriteItem(String favoritePlaceID, int timelineDataType) {
		// Returns the favourite at the given serial as a Place, or null. A drop-pin favourite with
		// stored coordinates is built from TABLE_FAVORITE_PLACES alone. Every other case, FAV_POI
		// included, takes the place details from the join with TABLE_PLACES_POI.
		Place place = null;

		String strQuery;
		SQLiteDatabase db;
		Cursor cursor;

		/**
		 * For Favourite DROP PIN, query is different
		 */
		if (timelineDataType == Timeline.TimelineDataType.FAV_DROP_PIN.ordinal() && StringUtils.isValidString(favoritePlaceID)) {
			// Selects by the serial primary key, so at most one row comes back.
			strQuery = "SELECT * "
					+ " FROM TABLE_FAVORITE_PLACES"
					+ " WHERE serial = ?"
					+ "  ORDER BY date_modified DESC";
			db = getReadableDatabase(strDbPassword);
			cursor = db.rawQuery(strQuery, new String[]{favoritePlaceID});

			// Only "fav_pins" rows hold coordinates. Any other favourite is read from its place
			// through the join below.
			if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("x"))) {
				// With IF NOT EXISTS this statement leaves the existing table and its rows
				// untouched, and the open cursor can still be read afterwards.
				String strQueryForTable = "CREATE TABLE IF NOT EXISTS TABLE_FAVORITE_PLACES ("
								+ "serial INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ "p_id TEXT, "
								+ "user_id TEXT, "
								+ "tag TEXT DEFAULT '', "
								+ "date_created datetime, "
								+ "date_modified datetime, "
								+ "x TEXT, "
								+ "y TEXT, "
								+ "place_label TEXT, "
								+ "fav_id TEXT, "
								+ "is_favourite_place INTEGER NOT NULL DEFAULT 1 , "
								+ "fkey TEXT,"
								+ " FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id),"
								+ " FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id)"
								+ ");";
				db.execSQL(strQueryForTable);
				place = new Place();

				place.setId(cursor.getString(cursor.getColumnIndex("p_id")));

				place.setFavouriteId(cursor.getString(cursor.getColumnIndex("fav_id")));
				// serial is read as text and parsed to an int.
				place.setFavouriteSerial(Integer.parseInt(cursor.getString(cursor.getColumnIndex("serial"))));
				place.setFKey(cursor.getString(cursor.getColumnIndex("fkey")));
				place.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));
				// Coordinates are stored as TEXT. A non-numeric value throws while parsing.
				double x = Double.parseDouble(cursor.getString(cursor.getColumnIndex("x")));
				double y = Double.parseDouble(cursor.getString(cursor.getColumnIndex("y")));
				place.setX(x);
				place.setY(y);
				place.setName(cursor.getString(cursor.getColumnIndex("place_label")));
			}
			cursor.close();
			db.close();
			// A pin with coordinates returns here. When the row is missing or x is NULL, the
			// handle is already closed and the join below opens it again.
			if (place != null)
				return place;
		}
		// The favourite's x and y are aliased to fpX and fpY, so the cursor has one x and one y
		// column, those of the place, which getPlaceObjectFromCursor parses.
		strQuery = "SELECT p.*, fp.place_label, fp.x AS fpX, fp.y AS fpY, fp.fav_id, fp.fkey"
				+ " FROM TABLE_PLACES_POI p"
				+ " INNER JOIN TABLE_FAVORITE_PLACES fp"
				+ " ON fp.p_id= p.p_id"
				+ " WHERE fp.serial = ?"
				+ "  ORDER BY fp.date_modified DESC";

		db = getReadableDatabase(strDbPassword);
		cursor = db.rawQuery(strQuery, new String[]{String.valueOf(favoritePlaceID)});

		if (cursor.moveToFirst()) {
			// The type string is not "cp", so the polygon columns of TABLE_PLACES_POI are read as
			// well.
			place = getPlaceObjectFromCursor(cursor, "TABLE_FAVORITE_PLACES",db);
		}
		cursor.close();
		db.close();
		return place;
	}

	/**
	 * @param itemId ID of the item on TABLE_RECENT_DESTINATIONS table
	 * @return place object from the result set
	 */
	private Place getPlaceForRecentDestination(String itemId) {
		// Starts from an empty Place rather than null, so a serial with no matching place yields
		// an empty object.
		Place place = new Place();

		String strQuery = "SELECT p.*"
				+ " FROM TABLE_PLACES_POI p"
				+ " INNER JOIN TABLE_RECENT_DESTINATIONS r ON r.p_id = p.p_id"
				+ " WHERE r.serial = ?"
				+ " ORDER BY r.date_modified DESC";
		SQLiteDatabase db = getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(strQuery, new String[]{String.valueOf(itemId)});

		// keeps the place of the last matching row
		if (cursor.moveToFirst()) {
			do {
				place = getPlaceObjectFromCursor(cursor, "rs",db);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return place;
	}

	/**
	 * Returns place object from TABLE_RECENT_SEARCH_PHRASES
	 * @param phraseId ID of the item on TABLE_RECENT_SEARCH_PHRASES
	 * @return Place object
	 */
	private Place getPlaceForSearchPhraseId(String phraseId) {
		// Returns an empty Place when the serial has no row. The phrase becomes the name, and the
		// bounds, iscs, creation date and subcategory are copied; no coordinates are set.
		Place place = new Place();

		String strQuery = "SELECT * "
				+ "FROM TABLE_RECENT_SEARCH_PHRASES"
				+ " WHERE "
				+ "serial = ?;";
		SQLiteDatabase db = getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(strQuery, new String[]{String.valueOf(phraseId)});

		if (cursor.moveToFirst()) {
			do {
				place.setName(cursor.getString(cursor.getColumnIndex("recent_search_phrase")));
				place.setBounds(cursor.getString(cursor.getColumnIndex("recent_search_bounds")));
				place.setIscs(cursor.getString(cursor.getColumnIndex("iscs")));
				place.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
				String subcatId = cursor.getString(cursor.getColumnIndex("subcategory_id"));
				// An invalid subcategory string gives -1 and "12" gives 12; a valid but
				// non-numeric string throws.
				place.setSubCategoryId(StringUtils.isValidString(subcatId)? Integer.parseInt(subcatId) : (-1));


			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return place;
	}

	/**
	 * Parse the place data from cursor and return a place object
	 * @param cursor result set from table query
	 * @param placeDataType data type tag stored on the place, eg "cp" for a contributed place
	 * @return Place
	 */
	private Place getPlaceObjectFromCursor(Cursor cursor, String placeDataType, SQLiteDatabase db) {
		// Shared parser for rows whose columns match TABLE_PLACES_POI, or
		// TABLE_PLACES_POI_CONTRIBUTED when placeDataType is "cp". It needs a numeric category_id,
		// x and y, and makes one extra query on db for the category name, so db must stay open
		// while the caller reads its cursor.
		Place place = new Place();

		place.setId(cursor.getString(cursor.getColumnIndex("p_id")));
		place.setFKey(cursor.getString(cursor.getColumnIndex("fkey")));
		place.setType(cursor.getString(cursor.getColumnIndex("place_type")));
		place.setSubCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
		// Integer.parseInt throws on a null or non-numeric category_id, which ends the caller's
		// loop.
		place.setSubCategoryId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));

		place.setCategoryId(cursor.getString(cursor.getColumnIndex("place_parent_category_id")));
		place.setCategoryName(getCatNameForCatId(place.getCategoryId(), db));

		place.setName(cursor.getString(cursor.getColumnIndex("place_name")));
		place.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
		place.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		place.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

		// Coordinates are TEXT; Double.parseDouble throws on a null or non-numeric value.
		double x = Double.parseDouble(cursor.getString(cursor.getColumnIndex("x")));
		double y = Double.parseDouble(cursor.getString(cursor.getColumnIndex("y")));
		place.setX(x);
		place.setY(y);

		place.setRatingValue(cursor.getString(cursor.getColumnIndex("rating_value")));
		place.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
		place.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));
		place.setCityID(cursor.getString(cursor.getColumnIndex("city_id")));
		place.setSubArea(cursor.getString(cursor.getColumnIndex("subarea")));

		place.setReviewsCount(cursor.getString(cursor.getColumnIndex("reviews_count")));
		place.setPhotosCount(cursor.getString(cursor.getColumnIndex("photo_count")));
		place.setArea(cursor.getString(cursor.getColumnIndex("area")));
		place.setProvince(cursor.getString(cursor.getColumnIndex("province")));
		place.setDataType(placeDataType);

		place.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		place.setFax(cursor.getString(cursor.getColumnIndex("fax")));
		place.setWebsite(cursor.getString(cursor.getColumnIndex("website")));

		place.setOpeningHoursWorkDaysOpenTime(cursor.getString(cursor.getColumnIndex("workdays_opentime")));
		place.setOpeningHoursWorkDaysCloseTime(cursor.getString(cursor.getColumnIndex("workdays_closetime")));
		place.setOpeningHoursWeekendsOpenTime(cursor.getString(cursor.getColumnIndex("weekend_opentime")));
		place.setOpeningHoursWeekendsCloseTime(cursor.getString(cursor.getColumnIndex("weekend_closetime")));
		place.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		place.setCountry(cursor.getString(cursor.getColumnIndex("country")));

		if (!placeDataType.equalsIgnoreCase("cp")) {// the contributed places table has no polygon columns
			// Assumes getPolyGeom() returns an object. The stored text is kept both raw and as a
			// one-element list; insertPlace writes a List's toString, so a list of "a" and "b"
			// comes back as the single string "[a, b]".
			place.getPolyGeom().setCoordinates_db(cursor.getString(cursor.getColumnIndex("coordinates_polygon")));
			place.getPolyGeom().setCoordinates(Collections.singletonList(cursor.getString(cursor.getColumnIndex("coordinates_polygon"))));


			place.getPolyGeom().setType(cursor.getString(cursor.getColumnIndex("polygon_type")));
		}
		if (placeDataType.equalsIgnoreCase("cp")) {// contributed places carry tags and contribution status
			place.setTags(cursor.getString(cursor.getColumnIndex("place_tags")));
			place.setContributedPOIStatus(cursor.getString(cursor.getColumnIndex("poi_contributed_status")));
			place.setContributedPOILiveID(cursor.getString(cursor.getColumnIndex("poi_contributed_live_id")));
		}

		return place;
	}

	/**
	 * gets the recent destination Id for the given place and date time
	 * @param placeId place Id of the destination
	 * @param dateTimeCreated place date time added
	 * @return recent destination id from TABLE_RECENT_DESTINATIONS
	 */
	private String getRecentDestinationIdForPlaceId(String placeId, String dateTimeCreated) {
		// The join means only destinations whose place is still in TABLE_PLACES_POI can match.
		// SQLite's date() reduces both sides to the calendar day, so any destination modified on
		// that day matches. The first row's serial is returned, or null.
		String strQuery = "SELECT r.*"
				+ " FROM TABLE_PLACES_POI p"
				+ " INNER JOIN TABLE_RECENT_DESTINATIONS r ON r.p_id = p.p_id"
				+ " WHERE r.p_id = ?"
				+ " AND date(r.date_modified) = date(?);";
		SQLiteDatabase db = getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(strQuery,
				new String[]{String.valueOf(placeId), String.valueOf(dateTimeCreated)});

		String itemId = null;
		if (cursor.moveToFirst()) {
			itemId = cursor.getString(cursor.getColumnIndex("serial"));
		}

		cursor.close();
		db.close();
		return itemId;
	}

	/**
	 * Gets the id of the review the current user wrote for the given place on the given date
	 * @return review id from TABLE_USER_REVIEWS_DETAILS or null
	 */
	private String getReviewIdForPlaceId(String placeId, String dateTimeCreated) {
		String strQuery = "SELECT ur.*"
				+ " FROM TABLE_USER_REVIEWS_DETAILS ur"
				+ " INNER JOIN TABLE_PLACES_POI p ON ur.p_id = p.p_id"
				+ " WHERE ur.user_id = ?"
				+ " AND ur.p_id = ?"
				+ " AND date(ur.date_modified) = date(?);";

		SQLiteDatabase db = getReadableDatabase(strDbPassword);
		// The owner comes from getUserIdOrDeviceId, so a device-id session finds reviews stored
		// under the device id.
		Cursor cursor = db.rawQuery(strQuery, new String[]{
				String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)), String.valueOf(placeId),
				String.valueOf(dateTimeCreated)});


		String revId = null;
		if (cursor.moveToFirst()) {
			// Only the first matching review is used; further reviews on the same day are ignored.
			revId = cursor.getString(cursor.getColumnIndex("user_review_id"));
		}

		cursor.close();
		db.close();

		return revId;
	}

	/**
	 * @return parse and return Review object from cursor
	 */
	private Review getReviewObjectFromCursor(Cursor cursor, SQLiteDatabase db){
		// Needs a TABLE_PROFILE row for the review's user_id, because the user id, name and image
		// are copied from the loaded profile. user_review_id must be numeric text.
		Review review = new Review();
		review.setReviewId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_review_id"))));
		review.setPlaceId(cursor.getString(cursor.getColumnIndex("p_id")));

		Profile profile = getProfile(cursor.getString(cursor.getColumnIndex("user_id")),db);
		review.setUserId(profile.getUserId());
		review.setUserName(profile.getName());
		review.setImageURL(profile.getImageSrc());

		review.setText(cursor.getString(cursor.getColumnIndex("user_review_text")));
		review.setVoiceInputUrl(cursor.getString(cursor.getColumnIndex("user_review_voice_input_url")));
		// The rating is read as a float and turned into text, so a stored 4 becomes "4.0".
		review.setRatingValue(String.valueOf(cursor.getFloat(cursor.getColumnIndex("user_review_rating"))));
		review.setCommentsCount(cursor.getInt(cursor.getColumnIndex("user_review_comments_count")));
		review.setReviewLikes(cursor.getInt(cursor.getColumnIndex("user_review_likes")));
		review.setCountLikesUp(cursor.getInt(cursor.getColumnIndex("user_review_likes_up")));
		review.setCountLikesDown(cursor.getInt(cursor.getColumnIndex("user_review_likes_down")));
		review.setDateTimeCreated(cursor.getString(cursor.getColumnIndex("date_created")));
		review.setDateTimeModified(cursor.getString(cursor.getColumnIndex("date_modified")));

		return review;
	}

	/**
	 * Parses the cursor and returns a place object, or null when parsing fails
	 */
	private Place getSharePlaceObjectFromCursor(Cursor cursor) {
		// Builds a Place only from favourite-table columns, for drop pins that have no
		// TABLE_PLACES_POI row; no p_id or category is set.
		try {
			Place place = new Place();

			place.setFavoriteTypeTag(cursor.getString(cursor.getColumnIndex("tag")));
			place.setName(cursor.getString(cursor.getColumnIndex("place_label")));
			double x = Double.parseDouble(cursor.getString(cursor.getColumnIndex("x")));
			double y = Double.parseDouble(cursor.getString(cursor.getColumnIndex("y")));
			place.setX(x);
			place.setY(y);
			place.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
			place.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));
			place.setFavouriteId(cursor.getString(cursor.getColumnIndex("fav_id")));
			place.setFavouriteSerial(cursor.getInt(cursor.getColumnIndex("serial")));
			place.setIsFavourite(cursor.getInt(cursor.getColumnIndex("is_favourite_place")) > 0);

			return place;
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * @return POISubcategory object parsed from cursor
	 */
	private POISubcategory getSubcatObjectFromCursor(Cursor cursor){
		// Both ids are TEXT parsed with Integer.parseInt; non-numeric values throw.
		POISubcategory subcategory = new POISubcategory();
		subcategory.setCatId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));
		subcategory.setSubcatId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("subcategory_id"))));
		subcategory.setSubcatName(cursor.getString(cursor.getColumnIndex("subcategory_name")));

		return subcategory;

	}

	/**
	 *
	 * @param timeline Timeline object from TABLE_TIMELINE
	 * @return Get the updated refId if there are any
	 */
	private Timeline getTimelineRefIdForViewPlaceId(Timeline timeline) {
		// The timeline date is cut to "yyyy-MM-dd" so that the lookups below compare calendar days
		// only.
		String dateCreated = DateTimeUtils.getFormatValueFromDate(timeline.getDateTimeCreated(), "yyyy-MM-dd");
		// Only view entries are rewritten; every other type comes back unchanged. The same object
		// is modified and returned.
		if (timeline.getDataType() == Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal()) {
			//will check if a view request for a particular place was sent as a result of a review action
			String revId = getReviewIdForPlaceId(timeline.getRefId(), dateCreated);
			String itemId = getRecentDestinationIdForPlaceId(timeline.getRefId(), dateCreated);

			// A same-day review takes precedence over a same-day navigation. The entry then points
			// to the review id or the destination serial instead of the place id.
			if (StringUtils.isValidString(revId)) {
				timeline.setDataType(Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal());
				timeline.setRefId(revId);

			} else if (StringUtils.isValidString(itemId)){
				timeline.setDataType(Timeline.TimelineDataType.NAVIGATION_1KM.ordinal());
				timeline.setRefId(itemId);
			}
		}
		return timeline;
	}

	/**
	 * Confirm if the given table has an entry
	 *
	 * @param tableName name of the table to be queried
	 */
	private boolean hasEntry(String tableName, SQLiteDatabase db) {
		// Returns true when the table has at least one row and false on any error. A passed handle
		// is reused; when it is null, the helper's readable handle is opened and left open.
		boolean hasTableEntry = false;
		SQLiteDatabase database;
		String strQuery;

		try {
			if (db == null) {
				database = getReadableDatabase(strDbPassword);
			} else {
				database = db;
			}
			// The table name goes into the SQL text unquoted, so it must be a plain identifier.
			strQuery = "SELECT  * FROM " + tableName + ";";

			CommonUtilities.log_i(TAG, "hasEntry():" + strQuery);
			Cursor cursor = database.rawQuery(strQuery, null);
			if (cursor.getCount() > 0) {
				hasTableEntry = true;
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasTableEntry;
	}

	/**
	 * Writes a new check-in row with the same value in date_created and date_modified.
	 * insertOrUpdateCheckIn passes its tag as checkInId and its checkInId as dateTime.
	 */
	private void insertCheckIn(Place place, String checkInId, String dateTime) {
		try {
			SQLiteDatabase database = getWritableDatabase(strDbPassword);
			CommonUtilities.log_i(TAG, "insertCheckIn(): Query is processing ...");

			ContentValues values = new ContentValues();
			values.put("user_check_in_id", checkInId);
			// Check-ins are owned by getUserIdOrDeviceId, so before sign-in they belong to the
			// device id.
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("p_id", place.getId().trim());
			values.put("date_created", dateTime);
			values.put("date_modified", dateTime);

			long id = database.insert("TABLE_CHECK_INS", null, values);
			if (id != -1) {
				CommonUtilities.log_i(TAG, "insertCheckIn():Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "insertCheckIn(): Insertion failed");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the review id on success and -1 on failure or exception. The review id is stored as
	 * text in the primary key column, so a second insert with the same id fails.
	 */
	private long insertUserReview(Review review) {
		long rowId = -1;
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			CommonUtilities.log_i(TAG, "insertUserReview(): Query is processing ...");

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("p_id", review.getPlaceId());
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("user_review_text", review.getText());
			values.put("user_review_voice_input_url", review.getVoiceInputUrl());
			values.put("user_review_rating", review.getRatingValue());
			values.put("user_review_rating_cat1", review.getRatingValueCat1());
			values.put("user_review_rating_cat2", review.getRatingValueCat2());
			values.put("user_review_rating_cat3", review.getRatingValueCat3());
			values.put("user_review_comments_count", review.getCommentsCount());
			values.put("user_review_likes", review.getReviewLikes());
			values.put("user_review_likes_up", review.getCountLikesUp());
			values.put("user_review_likes_down", review.getCountLikesDown());
			values.put("date_created", review.getDateTimeCreated());
			values.put("date_modified", review.getDateTimeModified());
			values.put("user_review_id", String.valueOf(review.getReviewId()));

			// Insert the new row, returning the primary key value of the new row
			rowId = db.insert("TABLE_USER_REVIEWS_DETAILS", null, values);

			// insert returns the SQLite row id, which callers do not use; the review id goes back
			// instead.
			if (rowId != -1) {
				CommonUtilities.log_i(TAG, "insertUserReview():Inserted successfully");
				// On success, return the review id instead of the row id
				rowId = review.getReviewId();
			} else
				CommonUtilities.log_i(TAG, "insertUserReview(): Insertion failed");

		} catch (Exception e) {
			e.printStackTrace();
			rowId = -1;
		}

		return rowId;
	}

	/**
	 * Inserts a contributed place for the signed-in id from AppPreferences. The trim() calls need
	 * a non-null id, fkey, name, city, address, subarea, phone and rating; a null throws and the
	 * method returns -1. A second insert with the same p_id also returns -1.
	 */
	private long insertContributedPlace(Place place, String currentTimeStamp) {
		long rowId = -1;
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("p_id", place.getId().trim());
			values.put("fkey", place.getFKey().trim());
			values.put("place_type", place.getType());
			values.put("category_name", place.getSubCategoryName());
			values.put("category_id", String.valueOf(place.getSubCategoryId()));
			values.put("place_name", place.getName().trim());
			values.put("city_name", place.getCityName().trim());
			values.put("address", place.getAddress().trim());
			values.put("subarea", place.getSubArea().trim());
			values.put("phone", place.getPhone().trim());
			values.put("x", String.valueOf(place.getX()));
			values.put("y", String.valueOf(place.getY()));
			values.put("rating_value", place.getRatingValue().trim());
			values.put("date_created", currentTimeStamp);
			values.put("date_modified", currentTimeStamp);
			values.put("city_id", String.valueOf(place.getCityID()));
			values.put("reviews_count", place.getReviewsCount());
			values.put("photo_count", place.getPhotosCount());
			values.put("area", place.getArea());
			values.put("province", place.getProvince());
			values.put("user_id", AppPreferences.getInstance(mContext).getUserId());
			values.put("email", place.getEmail());
			values.put("fax", place.getFax());
			values.put("website", place.getWebsite());
			values.put("workdays_opentime", place.getOpeningHoursWorkDaysOpenTime());
			values.put("workdays_closetime", place.getOpeningHoursWorkDaysCloseTime());
			values.put("weekend_opentime", place.getOpeningHoursWeekendsOpenTime());
			values.put("weekend_closetime", place.getOpeningHoursWeekendsCloseTime());
			values.put("description", place.getDescription());
			values.put("country", place.getCountry());
			values.put("place_tags", place.getTags());
			values.put("poi_contributed_status", place.getContributedPOIStatus());
			values.put("poi_contributed_live_id", place.getContributedPOILiveID());
			// Uses the place's own parent category when it is a valid string, otherwise derives it
			// from the subcategory. An invalid subcategory such as 0 gives "".
			values.put("place_parent_category_id", StringUtils.isValidString(place.getCategoryId()) ? place.getCategoryId() : getCategoryIdForSubcatId("" + place.getSubCategoryId()));

			// Insert the new row, returning the primary key value of the new row
			rowId = db.insert("TABLE_PLACES_POI_CONTRIBUTED", null, values);

			// rowId holds the new SQLite row id, or -1 when a constraint rejected the insert.
			if (rowId != -1)
				CommonUtilities.log_i(TAG, "insertContributedPlace(): Inserted successfully");
			else
				CommonUtilities.log_i(TAG, "insertContributedPlace(): Insertion failed");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * True when any contribution has this p_id, for any user, so the choice between insert and
	 * update does not depend on who contributed it.
	 */
	private boolean isContributedPlace(String placeId) {
		boolean isPlaceExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_PLACES_POI_CONTRIBUTED WHERE p_id=?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{placeId});
		if (cursor.getCount() > 0) {
			isPlaceExist = true;
		}
		cursor.close();
		return isPlaceExist;
	}

	/**
	 * Check-in ids are primary keys, so this result decides whether insertOrUpdateCheckIn inserts
	 * or updates.
	 */
	private boolean isCheckInExist(String checkInId) {
		boolean isCheckInExists = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_CHECK_INS WHERE user_check_in_id=?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{checkInId});
		if (cursor.getCount() > 0) {
			isCheckInExists = true;
		}
		cursor.close();
		return isCheckInExists;
	}

	/**
	 * Inserts one favourite row for getUserIdOrDeviceId. Pins store their own coordinates and
	 * label under tag 'fav_pins'; other favourites store only p_id and the given tag and rely on
	 * TABLE_PLACES_POI for details. On success the passed Place gets the new serial and
	 * timestamps.
	 */
	private long insertFavorite(Place place,String tag,String currentTimeStamp) {
		long rowId = -1;
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("date_created", currentTimeStamp);
			values.put("date_modified", currentTimeStamp);
			// Stored as 1 or 0; the regular-favourite readers require '1'.
			values.put("is_favourite_place", place.isFavourite() ? 1 : 0);
			values.put("fav_id", place.getFavouriteId());
			// Six decimals, truncated toward zero and written without a leading zero: 67.1234567
			// becomes "67.123456" and 0.5 becomes ".500000". isFavoritePlaceForUser,
			// deleteFavoritePlace and updateFavouriteLabel find pins with the same format plus a
			// LIKE wildcard.
			DecimalFormat precision = new DecimalFormat("#.000000");
			precision.setRoundingMode(RoundingMode.DOWN);

			// Pins use the tag carried by the Place itself, so the tag argument is not used for
			// them.
			if(place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")){
				values.put("p_id", place.getId().trim());
				values.put("y", precision.format((place.getY())));
				values.put("x", precision.format(place.getX()));
				values.put("place_label", place.getName());
				values.put("tag", place.getFavoriteTypeTag());
			}else {
				values.put("p_id", place.getId().trim());
				values.put("tag", tag);

			}

			// Insert the new row, returning the primary key value of the new row
			rowId = db.insert("TABLE_FAVORITE_PLACES", null, values);

			if (rowId != -1) {
				CommonUtilities.log_i(TAG, "insertFavorite(): Inserted successfully");
				// The caller's Place now carries the serial that getPlaceForFavoriteItem and
				// insertFavouriteId look the row up by.
				place.setFavouriteSerial((int)rowId);
				place.setDateModified(currentTimeStamp);
				place.setDateCreated(currentTimeStamp);
			} else {
				CommonUtilities.log_i(TAG, "insertFavorite(): Insertion failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Upserts each subcategory by id, with one existence query and one write per entry. An
	 * exception on one entry is printed and the loop goes on to the next.
	 */
	private void insertOrUpdateSubCategories(ArrayList<POISubcategory> subCategoriesList) {
		for (int index = 0; index < subCategoriesList.size(); index++) {
			POISubcategory subCategory = subCategoriesList.get(index);

			// Checked before the writable handle is opened; the read and the write are separate
			// statements, not one transaction.
			boolean isSubCategoryExist = isPOISubCategoryExist(subCategory);
			try {
				// Get the Data Repository in write mode
				SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("subcategory_id", subCategory.getSubcatId());
				values.put("subcategory_name", subCategory.getSubcatName().trim());
				values.put("category_id", subCategory.getCatId());

				// Insert the new row, returning the primary key value of the new row
				long rowId = 0;
				// rowId stays 0 on the update path, so only a failed insert logs a failure.
				if (!isSubCategoryExist) {
					rowId = db.insert("TABLE_POI_SUBCATEGORIES", null, values);
				} else {
					db.update("TABLE_POI_SUBCATEGORIES", values, "subcategory_id" + " = ?", new String[]{String.valueOf(subCategory.getSubcatId())});
				}

				if (rowId != -1)
					CommonUtilities.log_i(TAG, "insertOrUpdateSubCategories():Inserted successfully");
				else
					CommonUtilities.log_i(TAG, "insertOrUpdateSubCategories(): Insertion failed");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Existence by primary key, used to choose insert or update.
	 */
	private boolean isPOISubCategoryExist(POISubcategory subCategory) {
		boolean isPOIsubCategoryExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_POI_SUBCATEGORIES WHERE subcategory_id=?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subCategory.getSubcatId())});
		if (cursor.getCount() > 0) {
			isPOIsubCategoryExist = true;
		}

		cursor.close();
		return isPOIsubCategoryExist;
	}

	/**
	 * Same per-entry upsert as insertOrUpdateSubCategories, keyed by category_id. A null name
	 * throws at trim(), and only that entry is skipped.
	 */
	private void insertOrUpdateCategories(ArrayList<POICategory> categoriesList) {
		for (int index = 0; index < categoriesList.size(); index++) {
			POICategory category = categoriesList.get(index);

			boolean isCategoryExist = isPOICategoryExist(category);

			try {
				// Get the Data Repository in write mode
				SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("category_id", category.getId());
				values.put("category_name", category.getName().trim());

				// Insert the new row, returning the primary key value of the new row
				long rowId = 0;
				if (!isCategoryExist) {
					rowId = db.insert("TABLE_POI_CATEGORIES", null, values);
				} else {
					db.update("TABLE_POI_CATEGORIES", values, "category_id" + " = ?", new String[]{String.valueOf(category.getId())});
				}


				if (rowId != -1)
					CommonUtilities.log_i(TAG, "insertOrUpdateCategories():Inserted successfully");
				else
					CommonUtilities.log_i(TAG, "insertOrUpdateCategories(): Insertion failed");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Existence by primary key; decides insert or update.
	 */
	private boolean isPOICategoryExist(POICategory category) {
		boolean isPOICategoryExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_POI_CATEGORIES WHERE category_id=?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category.getId())});
		if (cursor.getCount() > 0) {
			isPOICategoryExist = true;
		}

		cursor.close();
		return isPOICategoryExist;
	}

	/**
	 * Keeps one row per user and place. A new pair is inserted; a known pair gets a fresh
	 * date_modified while date_created keeps its first value. Returns the row's serial in both
	 * cases, or -1 on failure.
	 */
	private long insertOrUpdateRecentDestination(Place place, String currentTimeStamp) {
		long rowId = -1;
		// Checked before the write, with the same user id and place id that the update below uses.
		boolean isRecentDestinationExist = isRecentDestination(place);
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("p_id", place.getId().trim());
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			// Set on both paths, so recent-destination lists ordered by date_modified put this
			// place first.
			values.put("date_modified", currentTimeStamp);

			rowId = 0;
			if (!isRecentDestinationExist) {
				values.put("date_created", currentTimeStamp);
				rowId = db.insert("TABLE_RECENT_DESTINATIONS", null, values);
			} else {
				String[] whereArgs = new String[]{String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)), place.getId().trim()};
				db.update("TABLE_RECENT_DESTINATIONS", values, "user_id" + " = ? AND " + "p_id" + " = ?", whereArgs);
				// Return the serial of the updated row
				String selectQuery = "SELECT serial FROM TABLE_RECENT_DESTINATIONS WHERE user_id" + " = ? AND " + "p_id" + " = ?";
				Cursor cursor = db.rawQuery(selectQuery, whereArgs);
				// Reads back the serial of the updated row, since update reports only a count; if
				// several rows match, the last one read wins.
				while (cursor.moveToNext()) {
					rowId = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
				}
				cursor.close();
			}

			if (rowId != -1)
				CommonUtilities.log_i(TAG, "insertRecentDestination():Inserted successfully");
			else
				CommonUtilities.log_i(TAG, "insertRecentDestination(): Insertion failed");

		} catch (Exception e) {
			e.printStackTrace();
			rowId = -1;
		}

		return rowId;
	}

	private boolean isRecentDestination(Place place) {
		boolean isRecentDestinationExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_RECENT_DESTINATIONS WHERE p_id=? AND user_id = ?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{place.getId(), String.valueOf(AppUtils.getUserIdOrDeviceId(mContext))});
		if (cursor.getCount() > 0) {
			isRecentDestinationExist = true;
		}

		cursor.close();
		return isRecentDestinationExist;
	}

	/**
	 * Same one-row-per-user-and-place rule as recent destinations, in TABLE_RECENT_SEARCHES.
	 * Returns the new row id on insert, and -1 on the update path or on failure;
	 * insertOrUpdateRecentlySearchedPlaceByConstraints does not use the value.
	 */
	private long insertOrUpdateRecentSearch(Place place, String currentTimeStamp) {
		long rowId = -1;
		boolean isRecentSearchExist = isRecentSearch(place.getId());
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("p_id", place.getId().trim());
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("date_modified", currentTimeStamp);

			if (!isRecentSearchExist) {
				values.put("date_created", currentTimeStamp);
				rowId = db.insert("TABLE_RECENT_SEARCHES", null, values);
			} else {
				db.update("TABLE_RECENT_SEARCHES", values, "user_id" + " = ? AND " + "p_id" + " = ?", new String[]{String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)), place.getId().trim()});
			}

			if (rowId != -1)
				CommonUtilities.log_i(TAG, "insertRecentSearch():Inserted successfully");
			else
				CommonUtilities.log_i(TAG, "insertRecentSearch(): Insertion failed");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Existence check scoped to the current user or device id, deciding insert or update.
	 */
	private boolean isRecentSearch(String placeId) {
		boolean isRecentSearchExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_RECENT_SEARCHES WHERE p_id=? AND user_id = ?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{placeId, String.valueOf(AppUtils.getUserIdOrDeviceId(mContext))});
		if (cursor.getCount() > 0) {
			isRecentSearchExist = true;
		}

		cursor.close();
		return isRecentSearchExist;
	}

	/**
	 * Inserts the demo profile only when none exists for the device Android id, so repeated
	 * construction adds no duplicate.
	 */
	private void insertDemoProfileIfNotExists() {
		if (!isDemoProfileInserted())
			insertDemoProfile();
	}

	/**
	 * Any exception yields false, which makes the caller attempt the insert; insertProfile logs
	 * instead of throwing when the user_id already exists.
	 */
	private boolean isDemoProfileInserted() {
		try {
			String selectQuery = "SELECT * FROM TABLE_PROFILE WHERE user_id=?;";
			CommonUtilities.log_i(TAG, "isDemoProfileInserted():" + selectQuery);
			// This is the first open of the file during construction, so table creation or upgrade
			// happens at this point.
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(new DeviceUtils(mContext).getDeviceAndroidID())});
			boolean isInserted = cursor.getCount() > 0;
			cursor.close();
			return isInserted;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The profile holds only the device Android id and the name "Demo"; the other columns take the
	 * Profile defaults.
	 */
	private void insertDemoProfile() {
		Profile demoProfile = new Profile();
		DeviceUtils deviceInfo = new DeviceUtils(mContext);
		demoProfile.setUserId(deviceInfo.getDeviceAndroidID());
		demoProfile.setName("Demo");
		String currentTimeStamp = DateTimeUtils.getCurrentTimeStamp();
		insertProfile(demoProfile, currentTimeStamp);
	}

	/**
	 * Inserts a new phrase row; insertOrUpdateRecentlySearchedPhrase decides when. That method
	 * passes its userId, lat, lng and enlistedPlaceId here as recentSearchBounds,
	 * currentTimeStamp, iscs and subCategoryId.
	 */
	private long insertRecentlySearchedPhrase(String recentSearchPhrase, String recentSearchBounds, String currentTimeStamp, String iscs, String subCategoryId) {
		long rowId = -1;
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			// Owned by getUserIdOrDeviceId; updateRecentSearchPhrases later moves device-owned
			// rows to the signed-in user.
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("recent_search_phrase", recentSearchPhrase);
			values.put("recent_search_bounds", recentSearchBounds);
			values.put("date_created", currentTimeStamp);
			values.put("date_modified", currentTimeStamp);
			values.put("iscs", iscs);
			values.put("subcategory_id", subCategoryId);

			// Insert the new row, returning the primary key value of the new row
			rowId = db.insert("TABLE_RECENT_SEARCH_PHRASES", null, values);

			if (rowId != -1)
				CommonUtilities.log_i(TAG, "insertRecentlySearchedPhrase(): Inserted successfully");
			else
				CommonUtilities.log_i(TAG, "insertRecentlySearchedPhrase(): Insertion failed");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * True when any favourite of any user has this tag; an exception gives false.
	 */
	private boolean isFavTagExists(String currentTagName) {
		boolean confirmType = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
			String selectQuery = "SELECT * FROM TABLE_FAVORITE_PLACES WHERE tag = ? ";
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(currentTagName)});
			confirmType = false;
			if (cursor.moveToFirst()) {
				do {
					confirmType = true;
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return confirmType;
	}

	/**
	 * Inserts a full profile row with both dates set to the given stamp. An existing user_id makes
	 * insert return -1, which is only logged.
	 */
	private void insertProfile(Profile profile, String currentTimeStamp) {
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("user_id", profile.getUserId());
			values.put("user_name", profile.getName());
			values.put("user_email", profile.getEmail());
			values.put("user_address", profile.getAddress());
			values.put("user_address_x", profile.getAddressX());
			values.put("user_address_y", profile.getAddressY());
			values.put("user_image_src", profile.getImageSrc());
			values.put("user_dob", profile.getDob());
			values.put("user_gender", profile.getGender());
			values.put("user_profession", profile.getProfession());
			values.put("date_created", currentTimeStamp);
			values.put("date_modified", currentTimeStamp);
			values.put("user_cityid", profile.getCityID());
			values.put("user_review_count", profile.getReviewsCount());
			values.put("user_checkins_count", profile.getCheckinsCount());
			values.put("user_contributions_count", profile.getContributionsCount());
			values.put("user_sync_reviews_timestamp", profile.getSyncReviewsTimestamp());
			values.put("user_sync_checkins_timestamp", profile.getSyncCheckinsTimestamp());
			values.put("user_sync_contributions_timestamp", profile.getSyncContributionsTimestamp());
			values.put("user_phone", profile.getPhone());
			values.put("user_sync_favorites_timestamp", profile.getSyncFavoritesTimestamp());
			values.put("user_is_email_verified", profile.getIsEmailVerified());

			// Insert the new row, returning the primary key value of the new row
			long rowId = db.insert("TABLE_PROFILE", null, values);

			if (rowId != -1)
				CommonUtilities.log_i(TAG, "insertProfile(): Inserted successfully");
			else
				CommonUtilities.log_i(TAG, "insertProfile(): Insertion failed");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a row with this ad_id exists and its status_deleted differs from both the
	 * opened and posted strings. A NULL status_deleted also keeps the row from counting, since the
	 * comparisons yield NULL.
	 */
	private boolean isAdNotification(AdNotification adNotification) {
		boolean isNotificationExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_ADS_NOTIFICATIONS WHERE ad_id=? AND " +
				"status_deleted != ? AND " +
				"status_deleted != ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(adNotification.getAdId()),
				mContext.getString(R.string.status_opened), mContext.getString(R.string.status_posted)});
		if (cursor.getCount() > 0) {
			isNotificationExist = true;
		}

		cursor.close();
		return isNotificationExist;
	}

	/**
	 * Existence by the p_id primary key; insertOrUpdatePlace uses it to choose insert or update.
	 */
	private boolean isPlace(String placeId) {
		boolean isPlaceExist = false;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		String selectQuery = "SELECT  * FROM TABLE_PLACES_POI WHERE p_id=?;";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{placeId});
		if (cursor.getCount() > 0) {
			isPlaceExist = true;
		}
		cursor.close();
		return isPlaceExist;
	}

	/**
	 * Inserts a full place row with both dates set to the stamp. Many fields are trimmed,
	 * including the Urdu name and address, so they must be non-null; a null throws and the method
	 * returns -1.
	 */
	private long insertPlace(Place place, String currentTimeStamp) {
		long rowId = -1;
		try {
			// Get the Data Repository in write mode
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("p_id", place.getId().trim());
			values.put("fkey", place.getFKey().trim());
			values.put("place_type", place.getType());
			values.put("category_name", place.getSubCategoryName());
			values.put("category_id", String.valueOf(place.getSubCategoryId()));
			values.put("place_name", place.getName().trim());
			values.put("place_name_ur", place.getNameUr().trim());
			values.put("city_name", place.getCityName().trim());
			values.put("address", place.getAddress().trim());
			values.put("address_ur", place.getAddressUr().trim());
			values.put("subarea", place.getSubArea().trim());
			values.put("phone", place.getPhone().trim());
			values.put("x", String.valueOf(place.getX()));
			values.put("y", String.valueOf(place.getY()));
			values.put("rating_value", place.getRatingValue().trim());
			values.put("reviews_count", place.getReviewsCount().trim());
			values.put("photo_count", place.getPhotosCount().trim());

			values.put("date_created", currentTimeStamp);
			values.put("date_modified", currentTimeStamp);
			values.put("city_id", String.valueOf(place.getCityID()));
			values.put("reviews_count", place.getReviewsCount());
			values.put("photo_count", place.getPhotosCount());
			values.put("area", place.getArea());
			values.put("province", place.getProvince());
			values.put("email", place.getEmail());
			values.put("fax", place.getFax());
			values.put("website", place.getWebsite());
			values.put("workdays_opentime", place.getOpeningHoursWorkDaysOpenTime());
			values.put("workdays_closetime", place.getOpeningHoursWorkDaysCloseTime());
			values.put("weekend_opentime", place.getOpeningHoursWeekendsOpenTime());
			values.put("weekend_closetime", place.getOpeningHoursWeekendsCloseTime());
			values.put("description", place.getDescription());
			// The parent category is derived from the subcategory table, so it is "" until the
			// subcategories have been synced.
			values.put("place_parent_category_id", getCategoryIdForSubcatId("" + place.getSubCategoryId()));
			values.put("country", place.getCountry());
			values.put("iscs", place.getIscs());
			values.put("is_wheelchair", place.getIsWheelChair());
			// The polygon list is stored as its toString, so a list holding "p1" and "p2" becomes
			// "[p1, p2]"; without a list the column stays NULL.
			if (place.getPolyGeom()!= null&&place.getPolyGeom().getCoordinates()!= null) {
				values.put("coordinates_polygon", place.getPolyGeom().getCoordinates().toString());
			}
			if (place.getPolyGeom() != null) {
				values.put("polygon_type",  place.getPolyGeom().getType());
			}

			// Insert the new row, returning the primary key value of the new row
			rowId = db.insert("TABLE_PLACES_POI", null, values);

			if (rowId != -1)
				CommonUtilities.log_i(TAG, "insertPlace(): Inserted successfully");
			else
				CommonUtilities.log_i(TAG, "insertPlace(): Insertion failed");
			// Closes the handle after the insert; later calls open it again.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Matches the phrase across all users; updateRecentlySearchedPhrase then assigns the matched
	 * rows to the current id.
	 */
	private boolean isRecentlySearchedPhrase(String recentlySearchedPhrase) {
		boolean isRecentlySearchedPhraseFound = false;
		String selectQuery = "SELECT  * FROM TABLE_RECENT_SEARCH_PHRASES WHERE recent_search_phrase= ?;";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(recentlySearchedPhrase)});
		if (cursor.getCount() > 0) {
			isRecentlySearchedPhraseFound = true;
		}
		cursor.close();
		return isRecentlySearchedPhraseFound;
	}

	/**
	 * The id is written into the SQL as a number. The TEXT column's affinity turns it into text,
	 * so 42 matches the stored "42".
	 */
	private boolean isUserReview(int reviewsUserId) {
		boolean isReviewFound = false;
		String reviewsIdQueryString = "SELECT  * FROM TABLE_USER_REVIEWS_DETAILS WHERE user_review_id=" + reviewsUserId + ";";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor reviewsCursor = db.rawQuery(reviewsIdQueryString, null);
		if (reviewsCursor.getCount() > 0) {
			isReviewFound = true;
		}
		reviewsCursor.close();
		return isReviewFound;
	}

	/**
	 * Treats null, "0", "-1" and the text "null" as no subcategory; anything else, the empty
	 * string included, counts as valid.
	 */
	private boolean isValidSubcatId(String subCatId) {
		boolean isValid = true;
		if (subCatId == null || subCatId.equalsIgnoreCase("0") || subCatId.equalsIgnoreCase("-1") || subCatId.equalsIgnoreCase("null")) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * One delete per category; an unknown id deletes nothing.
	 */
	private void removeCategories(ArrayList<POICategory> categoriesToBeDeleted) {
		SQLiteDatabase sqLiteDatabase;

		for (POICategory category : categoriesToBeDeleted) {
			sqLiteDatabase = this.getWritableDatabase(strDbPassword);
			sqLiteDatabase.delete("TABLE_POI_CATEGORIES", "category_id = ?", new String[]{String.valueOf(category.getId())});
		}
	}

	/**
	 * Same per-id deletion, for subcategories.
	 */
	private void removeSubCategories(ArrayList<POISubcategory> categoriesToBeDeleted) {
		SQLiteDatabase sqLiteDatabase;
		for (POISubcategory subcategory : categoriesToBeDeleted) {
			sqLiteDatabase = this.getWritableDatabase(strDbPassword);
			sqLiteDatabase.delete("TABLE_POI_SUBCATEGORIES", "subcategory_id = ?", new String[]{String.valueOf(subcategory.getSubcatId())});
		}
	}

	/**
	 * The serial is quoted into the clause; the INTEGER PRIMARY KEY column converts '5' to 5, so
	 * the row still matches. The handle is closed afterwards.
	 */
	private void removeTimelineEntryForSerial(int serial) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);
		sqLiteDatabase.delete("TABLE_USER_TIMELINE", "serial='" + serial + "'", null);
		sqLiteDatabase.close();
	}

	/**
	 * Rewrites the tag on every row that carries fromFav, for all users. update returns a row
	 * count, so the success log also appears when nothing matched.
	 */
	private void replaceFavTag(String toFav, String fromFav) {
		try {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);
			long updated;
			ContentValues values = new ContentValues();
			values.put("tag", toFav);
			// Which rows to update, based on the old tag
			String selection = "tag = ?";

			String[] selectionArgs = {String.valueOf(fromFav)};
			updated = sqLiteDatabase.update("TABLE_FAVORITE_PLACES", values, selection, selectionArgs);
			if (updated != -1) {
				CommonUtilities.log_i(TAG, "replaceFavTag(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "replaceFavTag(): Updation failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps one same-day view entry per place. For any new entry other than a favourite, earlier
	 * POI_VIEW_ON_EXPAND entries from the same day for the same place and user are deleted before
	 * the new one is inserted.
	 */
	private void sortTimelineForNewEntry(Timeline timelineObject) {
		if (timelineObject.getDataType() != Timeline.TimelineDataType.FAV_POI.ordinal() && timelineObject.getDataType() != Timeline.TimelineDataType.FAV_DROP_PIN.ordinal()) {
			Place place = getPlaceForTimeline(timelineObject);
			String refId;
			// Resolves the reference to a place id, since view entries store the place id while
			// reviews, destinations and contributions store their own ids.
			if (place != null) {
				refId = place.getId();
			} else {
				refId = timelineObject.getRefId();
			}
			// Cut to the day, because date(?) in the query below compares only the date part.
			String dateTimeCreatedForDB = DateTimeUtils.getFormatValueFromDate(timelineObject.getDateTimeCreated(), "yyyy-MM-dd");
			String queryToFindPreviousTimelinePlace = "SELECT * FROM TABLE_USER_TIMELINE WHERE ref_id = ?"
					+ " AND data_type = '" + Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal() + "'"
					+ " AND user_id = ?"
					+ " AND date(date_created) = date(?);";
			String[] queryArgs = {String.valueOf(refId), String.valueOf(timelineObject.getUserId()), String.valueOf(dateTimeCreatedForDB)};
			SQLiteDatabase sqLiteDatabase = this.getReadableDatabase(strDbPassword);
			Cursor cursor = sqLiteDatabase.rawQuery(queryToFindPreviousTimelinePlace, queryArgs);
			// Each deletion opens and closes the writable handle on its own.
			if (cursor.moveToFirst()) {
				do {
					removeTimelineEntryForSerial(cursor.getInt(cursor.getColumnIndex("serial")));
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqLiteDatabase.close();
		}
	}

	/**
	 * Updates the check-in matched by its id; date_created keeps its original value.
	 * insertOrUpdateCheckIn passes the existing check-in id as checkInServerId and its timestamp
	 * as checkInDateModified.
	 */
	private void updateCheckIn(Place place, String checkInServerId, String checkInDateModified) {
		long insertedRowId = -1;

		try {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);
			CommonUtilities.log_i(TAG, "updateCheckIn(): Query is processing ...");

			ContentValues values = new ContentValues();
			values.put("user_check_in_id", checkInServerId);
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("p_id", place.getId().trim());
			values.put("date_modified", checkInDateModified);

			String whereClause = "user_check_in_id = ?";
			insertedRowId = sqLiteDatabase.update("TABLE_CHECK_INS", values, whereClause, new String[]{String.valueOf(checkInServerId)});

			if (insertedRowId != -1) {
				CommonUtilities.log_i(TAG, "updateCheckIn():Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateCheckIn(): Insertion failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points every row with this tag at the new place: p_id, coordinates, owner, fav_id taken from
	 * the current favourite, and date_modified are overwritten. The match is on the tag alone, so
	 * rows of any user with that tag change. Returns the number of rows updated, or -1 on
	 * exception.
	 */
	private long updateEnlistedFavorite(Place place, Place favoritePlaceObject, String tagValue) {
		long insertedRowId = -1;

		String currentTimeStamp = DateTimeUtils.getCurrentTimeStamp();
		try {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);

			ContentValues values = new ContentValues();
			values.put("p_id", place.getId());
			values.put("x", place.getX());
			values.put("y", place.getY());
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("tag", tagValue);
			values.put("date_modified", currentTimeStamp);
			values.put("fav_id", favoritePlaceObject.getFavouriteId());
			values.put("is_favourite_place", 1);

			// Update the rows having this tag
			String whereClause = "tag = ?";
			insertedRowId = sqLiteDatabase.update("TABLE_FAVORITE_PLACES", values, whereClause, new String[]{String.valueOf(tagValue)});

			if (insertedRowId != -1) {
				CommonUtilities.log_i(TAG, "updateEnlistedFavorite(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateEnlistedFavorite(): Updation failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertedRowId;
	}

	/**
	 * Updates the TABLE_PLACES_POI row with this id and returns the number of rows changed, or -1
	 * on exception. The second argument is stored as date_modified; date_created and the polygon
	 * coordinates keep their values.
	 */
	private long updatePlace(Place place, String tagValue) {
		long insertedRowId = -1;
		try {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);

			ContentValues values = new ContentValues();
			values.put("p_id", place.getId().trim());
			values.put("fkey", place.getFKey().trim());
			values.put("place_type", place.getType());
			values.put("category_name", place.getSubCategoryName());
			values.put("category_id", String.valueOf(place.getSubCategoryId()));
			values.put("place_name", place.getName().trim());
			values.put("place_name_ur", place.getNameUr().trim());
			values.put("city_name", place.getCityName().trim());
			values.put("address", place.getAddress().trim());
			values.put("address_ur", place.getAddressUr().trim());
			values.put("subarea", place.getSubArea().trim());
			values.put("phone", place.getPhone().trim());
			values.put("x", String.valueOf(place.getX()));
			values.put("y", String.valueOf(place.getY()));
			values.put("rating_value", place.getRatingValue().trim());
			values.put("reviews_count", place.getReviewsCount().trim());
			values.put("photo_count", place.getPhotosCount().trim());
			values.put("date_modified", tagValue);
			values.put("city_id", String.valueOf(place.getCityID()));
			values.put("area", place.getArea());
			values.put("province", place.getProvince());
			values.put("description", place.getDescription());
			values.put("country", place.getCountry());
			values.put("email", place.getEmail());
			values.put("fax", place.getFax());
			values.put("website", place.getWebsite());
			values.put("workdays_opentime", place.getOpeningHoursWorkDaysOpenTime());
			values.put("workdays_closetime", place.getOpeningHoursWorkDaysCloseTime());
			values.put("weekend_opentime", place.getOpeningHoursWeekendsOpenTime());
			values.put("weekend_closetime", place.getOpeningHoursWeekendsCloseTime());
			// The parent category is re-derived from the subcategory on every update.
			values.put("place_parent_category_id", getCategoryIdForSubcatId(place.getSubCategoryId() + ""));
			values.put("iscs", place.getIscs());
			values.put("is_wheelchair", place.getIsWheelChair());
			// getPolyGeom() must return an object here, since its type is read without a null
			// check.
			values.put("polygon_type", place.getPolyGeom().getType());

			// Update the row of this place
			String whereClause = "p_id = ?";
			insertedRowId = sqLiteDatabase.update("TABLE_PLACES_POI", values, whereClause, new String[]{place.getId().trim()});

			if (insertedRowId != -1) {
				CommonUtilities.log_i(TAG, "updatePlace(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updatePlace(): Updation failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertedRowId;
	}

	/**
	 * Writes the profile's editable fields and counters for the matching user_id; email, sync
	 * timestamps and date_created are not touched. A passed handle is reused, otherwise the
	 * writable handle is opened.
	 */
	private void updateProfile(Profile profile, String dateModified, SQLiteDatabase sqLiteDatabase) {
		if (sqLiteDatabase == null) {
			sqLiteDatabase = this.getWritableDatabase(strDbPassword);
		}
		ContentValues values = new ContentValues();
		values.put("user_name", profile.getName());
		values.put("user_address", profile.getAddress());
		values.put("user_address_x", profile.getAddressX());
		values.put("user_address_y", profile.getAddressY());
		values.put("user_image_src", profile.getImageSrc());
		values.put("user_dob", profile.getDob());
		values.put("user_gender", profile.getGender());
		values.put("user_profession", profile.getProfession());
		values.put("date_modified", dateModified);
		values.put("user_cityid", Integer.valueOf(profile.getCityID()));
		values.put("user_review_count", Integer.valueOf(profile.getReviewsCount()));
		values.put("user_checkins_count", Integer.valueOf(profile.getCheckinsCount()));
		values.put("user_contributions_count", Integer.valueOf(profile.getContributionsCount()));
		values.put("user_phone", profile.getPhone());
		values.put("user_is_email_verified", profile.getIsEmailVerified());

		// Which row to update, based on the userId
		String selection = "user_id = ?";
		String[] selectionArgs = {String.valueOf(profile.getUserId())};
		// No row changes when no profile has this user_id, and nothing is inserted;
		// updateOrInsertProfile handles that case.
		sqLiteDatabase.update("TABLE_PROFILE", values, selection, selectionArgs);
		CommonUtilities.log_i(TAG, "updateProfile(): Updated profile for userId=" + profile.getUserId() + "City ID" + profile.getCityID());
	}

	/**
	 * Re-stamps every row holding this phrase and assigns it to the current user or device id.
	 * Returns the serial of the last matching row, or -1 when none matched or an exception
	 * occurred.
	 */
	private long updateRecentlySearchedPhrase(String recentSearchedTrimmedPhrase, String recentSearchedBounds, String dateModified, String iscs, String subcatId) {
		long insertedRowId = -1;
		try {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);

			ContentValues values = new ContentValues();
			values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			values.put("recent_search_phrase", recentSearchedTrimmedPhrase);
			values.put("recent_search_bounds", recentSearchedBounds);
			values.put("date_modified", dateModified);
			values.put("iscs", iscs);
			values.put("subcategory_id", subcatId);

			// Which row to update, based on the search phrase
			String selection = "recent_search_phrase = ?";
			String[] selectionArgs = {String.valueOf(recentSearchedTrimmedPhrase)};
			sqLiteDatabase.update("TABLE_RECENT_SEARCH_PHRASES", values, selection, selectionArgs);
			// Get serial for auto-generated recently searched phrase
			String queryToFindId = "SELECT serial FROM TABLE_RECENT_SEARCH_PHRASES WHERE recent_search_phrase = ?";
			// Uses the same argument array as the update, so the lookup targets the same rows.
			Cursor cursor = sqLiteDatabase.rawQuery(queryToFindId, selectionArgs);
			insertedRowId = -1;
			while (cursor.moveToNext()) {
				insertedRowId = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
			}
			// Closes the handle; later calls open it again.
			sqLiteDatabase.close();

			if (insertedRowId != -1) {
				CommonUtilities.log_i(TAG, "updateRecentlySearchedPhrase(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateRecentlySearchedPhrase(): Updation failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertedRowId;
	}

	/**
	 * Only view entries can be rejected. When a same-day review or navigation exists for the
	 * place, getTimelineRefIdForViewPlaceId changes the type and the entry is not stored. The
	 * passed timeline keeps the changed type and ref id.
	 */
	private boolean validateItemForDbInsertion(Timeline timelineObject) {
		boolean isValid = true;
		if (timelineObject.getDataType() == Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal()) {
			int dataType = timelineObject.getDataType();
			// dataType is captured before this call because the call changes the same object.
			Timeline timeLineEntryForPlace = getTimelineRefIdForViewPlaceId(timelineObject);
			if (dataType != timeLineEntryForPlace.getDataType()) {
				isValid = false;
			}
		}
		return isValid;

	}

	/**
	 * True when a sharing row exists for this sharer id.
	 */
	public boolean checkLiveLocationSharingData(String senderId) {
		String selectQuery = "SELECT  * FROM LIVE_LOCATION_SHARING WHERE sharer_id = ?;";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(senderId)});
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Resets status to 0 for every map of the current app language; maps of the other language
	 * keep their state.
	 */
	public void clearAllMapsStatus(Context context) {
		String language;
		if (AppPreferences.getInstance(context).isUrduEnabled()) {
			language = "ur";
		} else {
			language = "en";
		}
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("status", 0);
		db.update("TABLE_OFFLINE_MAPS", cv, "language_type = '" + language + "'", null);
		CommonUtilities.log_i(TAG, "clearAllMapsStatus(): Updated");
	}

	/**
	 * Deletes the contribution with this p_id for any user, then closes the handle. delete returns
	 * a row count, so the success log also appears when nothing matched.
	 */
	public void deleteContributedPlace(Place place) {
		try {
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			String whereClause = "p_id = ?";
			String[] whereArgs = {place.getId().trim()};
			long deleteStatus = db.delete("TABLE_PLACES_POI_CONTRIBUTED", whereClause, whereArgs);
			db.close();
			if (deleteStatus != -1) {
				CommonUtilities.log_i(TAG, "updateContributedPlace(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateContributedPlace(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a favourite of the current user or device id. The Place must carry a non-null
	 * favourite id and tag.
	 */
	public void deleteFavoritePlace(Place placeObject) {

		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		String whereClause;
		String[] whereArgs;
		// An empty or "-1" favourite id means the row cannot be found by fav_id, so pins are
		// matched by coordinates and other places by place id.
		if (placeObject.getFavouriteId().isEmpty() || placeObject.getFavouriteId().equalsIgnoreCase("") ||
				placeObject.getFavouriteId().length() <= 0 || placeObject.getFavouriteId().equalsIgnoreCase("-1")) {
			// Pin coordinates are truncated the way insertFavorite stores them and used as LIKE
			// prefixes: x 67.1234567 gives "67.123456%", which matches the stored "67.123456".
			// This branch does not filter by user.
			if (placeObject.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
				// Dropped pins are matched by their coordinates truncated to six decimals
				DecimalFormat decimalFormat = new DecimalFormat("#.000000");
				decimalFormat.setRoundingMode(RoundingMode.DOWN);
				String x = decimalFormat.format(placeObject.getX());
				String y = decimalFormat.format(placeObject.getY());

				whereClause = "y LIKE ? AND x LIKE ? AND tag = 'fav_pins'";
				whereArgs = new String[]{y + "%", x + "%"};
			} else {
				// Removes every favourite row of this user for the place, whatever its tag.
				whereClause = "p_id = ? AND user_id = ?";
				whereArgs = new String[]{String.valueOf(placeObject.getId()), String.valueOf(AppUtils.getUserIdOrDeviceId(mContext))};

			}
		} else {
			// A known fav_id selects that favourite of this user.
			whereClause = "fav_id = ? AND user_id = ?";
			whereArgs = new String[]{placeObject.getFavouriteId(), String.valueOf(AppUtils.getUserIdOrDeviceId(mContext))};

		}
		// delete returns the number of rows removed; 0 means nothing matched and nothing is
		// logged.
		int deleteStatus = db.delete("TABLE_FAVORITE_PLACES", whereClause, whereArgs);
		if (deleteStatus > 0) {
			CommonUtilities.log_i(TAG, "deleteFavoritePlace(): Deleted favorite place with id = " + placeObject.getId());
		}
	}

	/**
	 * Removes the sharer's row and closes the handle.
	 */
	public void deleteLiveLocationSharerData(String id) {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

		String whereClause = "sharer_id = ?";
		String[] whereArgs = {id};

		db.delete("LIVE_LOCATION_SHARING", whereClause, whereArgs);
		db.close();
	}

	/**
	 * The "1" clause matches every row, so both recent-search tables are emptied for all users and
	 * devices.
	 */
	public void deleteRecentlySearchedHistory() {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		db.delete("TABLE_RECENT_SEARCHES", "1", null);
		db.delete("TABLE_RECENT_SEARCH_PHRASES", "1", null);
	}

	/**
	 * Deletes the recorded points of the route; its TABLE_RECORDED_ROUTES_LIST row and its
	 * waypoints stay.
	 */
	public void deleteRecordedRouteData(String routeName) {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

		String whereClause = "route_name = ?";
		String[] whereArgs = {routeName};

		db.delete("TABLE_RECORDED_ROUTES_DATA", whereClause, whereArgs);
		db.close();
	}

	/**
	 * Deletes only the list row; rows in TABLE_RECORDED_ROUTES_DATA and TABLE_ROUTE_WAYPOINTS with
	 * that route_name are not touched.
	 */
	public void deleteRecordedRouteList(String routeName) {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

		String whereClause = "route_name = ?";
		String[] whereArgs = {routeName};

		db.delete("TABLE_RECORDED_ROUTES_LIST", whereClause, whereArgs);
		db.close();
	}

	/**
	 * Drops each named table on the given handle. An exception stops the loop and leaves the later
	 * names in place. Names go into the SQL text unquoted.
	 */
	public void dropTable(SQLiteDatabase sqLiteDatabase, String[] names) {
		try {
			for (String name : names) {
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + name);
				CommonUtilities.log_i(TAG, "dropTable(): TABLE NAMED" + name + " has been DROPPED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every sharing row whose is_expired holds the text "false".
	 */
	public void flushLiveLocationSharingExpiredData() {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

		String whereClause = "is_expired = ?";
		String[] whereArgs = {"false"};

		db.delete("LIVE_LOCATION_SHARING", whereClause, whereArgs);
		db.close();
	}

	/**
	 * Returns ads that have no status yet and whose status_deleted equals the none string, in no
	 * particular order.
	 */
	public ArrayList<AdNotification> getAllAdNotifications() {
		ArrayList<AdNotification> adNotifications = new ArrayList<>();

		String selectQuery = "SELECT * FROM TABLE_ADS_NOTIFICATIONS WHERE ad_status = '" + "'" + " AND " +
				"status_deleted = '" + mContext.getString(R.string.status_none) + "'";

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				AdNotification adNotification = getAdNotificationObjectFromCursor(cursor);
				adNotifications.add(adNotification);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return adNotifications;
	}

	/**
	 * Returns ads that have a status and are not deleted; once a sync stamp is stored, only those
	 * modified after it. Timestamps are compared as text, so they must share a format that sorts
	 * in time order.
	 */
	public ArrayList<AdNotification> getAllAdNotificationsStatDataToSync() {
		String selectQuery = "SELECT * FROM TABLE_ADS_NOTIFICATIONS WHERE ad_status != '" + "'" + " AND " +
				"status_deleted != '" + mContext.getString(R.string.status_deleted) + "'";
		String[] selectionArgs = null;
		// Without a stored stamp, selectionArgs stays null, matching a query that has no
		// placeholder.
		if (StringUtils.isValidString(AppPreferences.getInstance(mContext).getAdNotificationStatSyncTimeStamp())) {
			selectQuery = selectQuery + " AND date_modified > ?";
			selectionArgs = new String[]{String.valueOf(AppPreferences.getInstance(mContext).getAdNotificationStatSyncTimeStamp())};
		}
		ArrayList<AdNotification> adNotifications = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				AdNotification adNotification = getAdNotificationObjectFromCursor(cursor);
				adNotifications.add(adNotification);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return adNotifications;
	}

	/**
	 * Concatenates the user's notifications with the non-dismissed ads, user notifications first.
	 * The int argument is passed on as the row limit and the String as the user id, so 0 or -1
	 * returns all notifications.
	 */
	public ArrayList<Notification> getAllNotifications(Context context, int userId, String userName) {
		ArrayList<Notification> notifications = new ArrayList<>();
		notifications.addAll(getNotificationsByUserId(userId, userName));
		// Ads are turned into Notification objects by Notification.makeArrayListNotifications;
		// dismissed ads are already left out by the query.
		notifications.addAll(Notification.makeArrayListNotifications(context, getAllNonDismissedAdNotifications()));
		return notifications;
	}

	/**
	 * Returns all categories in table order; an empty table gives an empty list.
	 */
	public ArrayList<POICategory> getAllPOICategories() {
		String selectQuery = "SELECT * FROM TABLE_POI_CATEGORIES";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		ArrayList<POICategory> poiCategories = new ArrayList<>();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				POICategory poiCategory = getPOICategoryObject(cursor);
				poiCategories.add(poiCategory);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poiCategories;
	}

	public ArrayList<POISubcategory> getAllPOISubCategories() {
		String selectQuery = "SELECT * FROM TABLE_POI_SUBCATEGORIES";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		ArrayList<POISubcategory> poiSubCategories = new ArrayList<>();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				POISubcategory poiSubcategory = getSubcatObjectFromCursor(cursor);
				poiSubCategories.add(poiSubcategory);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poiSubCategories;
	}

	/**
	 * Returns images whose image_sent_status is 0, the default for new rows.
	 * updatePendingImageStatusToDone sets 1, which removes a row from this list.
	 */
	public ArrayList<PendingImage> getAllPendingImages() {
		String selectQuery = "SELECT * FROM TABLE_PENDING_IMAGES WHERE image_sent_status = 0";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		ArrayList<PendingImage> pendingImages = new ArrayList<>();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				PendingImage pendingImage = getPendingImageObjectFromCursor(cursor);
				pendingImages.add(pendingImage);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pendingImages;
	}

	/**
	 * Returns "" for an invalid id or when no category matches, otherwise the name from the last
	 * matching row. The caller's handle is reused when given, so the caller's cursor stays valid.
	 */
	public String getCatNameForCatId(String catIdForQuery, SQLiteDatabase sqLiteDatabase) {

		if (!StringUtils.isValidString(catIdForQuery)) {
			return "";
		}
		String catName = "";
		String selectQuery = "SELECT * FROM TABLE_POI_CATEGORIES WHERE category_id = ?";
		if (sqLiteDatabase == null) {
			sqLiteDatabase = this.getReadableDatabase(strDbPassword);
		}
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{catIdForQuery});
		if (cursor.moveToFirst()) {
			do {
				catName = cursor.getString(cursor.getColumnIndex("category_name"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return catName;
	}

	/**
	 * Same lookup as getCatNameForCatId, on its own readable handle.
	 */
	public String getCatNameForCategoryId(String catIdForQuery) {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase(strDbPassword);

		if (!StringUtils.isValidString(catIdForQuery)) {
			return "";
		}
		String catName = "";
		String selectQuery = "SELECT * FROM TABLE_POI_CATEGORIES WHERE category_id = ?";
		if (sqLiteDatabase == null) {
			sqLiteDatabase = this.getReadableDatabase(strDbPassword);
		}
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{catIdForQuery});
		if (cursor.moveToFirst()) {
			do {
				catName = cursor.getString(cursor.getColumnIndex("category_name"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return catName;
	}

	/**
	 * Returns an empty POICategory, not null, when the id is unknown.
	 */
	public POICategory getCategoryForId(int categoryId) {
		POICategory poiCategory = new POICategory();
		String selectQuery = "SELECT * FROM TABLE_POI_CATEGORIES WHERE category_id = '" + categoryId + "'";
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				poiCategory = getPOICategoryObject(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poiCategory;

	}

	/**
	 * Returns the parent category id of a subcategory, or "" when the id is invalid per
	 * isValidSubcatId or unknown. insertPlace, updatePlace and updateContributedPlace store this
	 * value.
	 */
	public String getCategoryIdForSubcatId(String subCatId) {
		String category_id = "";

		if (!isValidSubcatId(subCatId)) {
			return category_id;
		}

		String selectQuery = "SELECT * FROM TABLE_POI_SUBCATEGORIES WHERE subcategory_id = ?";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);

		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(subCatId)});

		if (cursor.moveToFirst()) do {
			category_id = cursor.getString(cursor.getColumnIndex("category_id"));
		} while (cursor.moveToNext());

		cursor.close();

		return category_id;
	}

	/**
	 * Returns one Place per check-in of the current user or device id, latest check-in first, so a
	 * place checked in twice appears twice. Each place's date_modified is then replaced with a
	 * check-in date from getDateModified.
	 */
	public ArrayList<Place> getCheckedInPlacesForUser(SQLiteDatabase mDb) {
		ArrayList<Place> mPlaces = new ArrayList<>();
		Place mPlace;

		String selectQuery = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_CHECK_INS c ON c.p_id= p.p_id WHERE c.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' " +
				" ORDER BY c.date_modified DESC";
		// A passed handle is reused so that the nested lookups share it.
		SQLiteDatabase DB = mDb == null ? this.getReadableDatabase(strDbPassword) : mDb;
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) do {
			mPlace = getPlaceObjectFromCursor(cursor, "ch", DB);
			mPlaces.add(mPlace);
			// Replaces the place's own modification date with a check-in date for that place.
			mPlaces.get(mPlaces.size() - 1).setDateModified(getDateModified(DB, mPlaces.get(mPlaces.size() - 1).getId()));

		} while (cursor.moveToNext());

		cursor.close();
		return mPlaces;
	}

	/**
	 * Returns a map of the current language with status 1, the value isMapDownloaded also checks.
	 * With several, the last row read wins; with none, null.
	 */
	public OfflineMap getDownloadedMap(Context context) {
		OfflineMap offlineMap = null;
		String selectQuery = "SELECT  * FROM TABLE_OFFLINE_MAPS WHERE language_type = '" + (AppPreferences.getInstance(context).isUrduEnabled() ? "ur" : "en") + "' AND status = 1;";

		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.getCount() > 0 && cursor.moveToFirst()) do {
			offlineMap = getOfflineMapObjectFromCursor(cursor);
		} while (cursor.moveToNext());

		cursor.close();

		return offlineMap;
	}

	/**
	 * The join means only tags whose place is in TABLE_PLACES_POI are found. Rows are ordered
	 * newest first and the loop keeps the last one, so with several matches the oldest is
	 * returned; null when none.
	 */
	public Place getEnlistedFavoritePlaceForTag(String fTag) {
		String selectQuery = "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' AND fp.tag = ? " +
				" ORDER BY fp.date_modified DESC";
		Place favPlace = null;
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(fTag)});

		// isFavourite is forced true, whatever the stored flag says.
		if (cursor.moveToFirst()) do {
			favPlace = getFavouritePlaceObjectFromCursor(cursor, "f", DB);
			favPlace.setIsFavourite(true);
		} while (cursor.moveToNext());

		cursor.close();
		return favPlace;
	}

	/**
	 * Same lookup limited to rows modified after timeStamp, compared as text; an invalid stamp
	 * falls back to the one-argument version. Here too the last row of the newest-first order is
	 * kept, but isFavourite comes from the stored flag.
	 */
	public Place getEnlistedFavoritePlaceForTag(String tag, String timeStamp){

		if(!StringUtils.isValidString(timeStamp))
			return getEnlistedFavoritePlaceForTag(tag);

		String userId = AppUtils.getUserIdOrDeviceId(mContext);
		String selectQuery = "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id"
				+ " WHERE fp.user_id = ?"
				+ " AND fp.tag = ? AND fp.date_modified > ? "
				+ " ORDER BY fp.date_modified DESC";

		SQLiteDatabase db = getReadableDatabase(strDbPassword);
		Cursor c = db.rawQuery(selectQuery, new String[]{userId, tag, timeStamp});
		Place currFavoritePlaceObject = null;

		if (c.moveToFirst()) {
			do {
				currFavoritePlaceObject = getFavouritePlaceObjectFromCursor(c,"f",db);
			} while (c.moveToNext());
		}

		c.close();

		return currFavoritePlaceObject;

	}

	/**
	 * Returns the fav_id of the first row for this place across all users, or "" when none.
	 */
	public String getFavoriteIdForPlaceId(String p_id) {
		String selectQuery = "SELECT fav_id FROM TABLE_FAVORITE_PLACES WHERE p_id = ? ";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(p_id)});
		String favId = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("fav_id")) : "";

		cursor.close();
		return favId;
	}

	/**
	 * Returns the user's favourites: pins first when favFolderEnabled, then regular favourites
	 * (tag '' and flag 1) joined with their places, all sorted by date_modified newest first.
	 * page_size limits only the regular favourites.
	 */
	public ArrayList<Place> getFavoritePlacesForUser(int page_size, boolean favFolderEnabled) {
		ArrayList<Place> mPlaces = new ArrayList<>();
		Place mPlace;
		if (favFolderEnabled) {
			String selectString = "SELECT * FROM TABLE_FAVORITE_PLACES WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' " +
					" AND tag = 'fav_pins' " +
					" AND is_favourite_place ='1' ORDER BY date_modified DESC";
			SQLiteDatabase database = this.getReadableDatabase(strDbPassword);
			Cursor res = database.rawQuery(selectString, null);

			if (res.moveToFirst()) do {
				// Pins that fail to parse are skipped; each row is parsed twice, once for the
				// check and once for the add.
				if (getSharePlaceObjectFromCursor(res) != null)
					mPlaces.add(getSharePlaceObjectFromCursor(res));

			} while (res.moveToNext());
			res.close();
		}

		String selectQuery = "SELECT p.*, fp.*, p.x, p.y" +
				", p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' AND fp.tag = ''" +
				" AND fp.is_favourite_place = '1'" +
				" ORDER BY fp.date_modified DESC";

		// Only a positive page_size adds LIMIT; 10 gives at most 10 regular favourites, while pins
		// are never limited.
		if (page_size > 0) selectQuery += " LIMIT " + page_size;

		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) do {
			mPlace = getFavouritePlaceObjectFromCursor(cursor, "f", DB);
			mPlaces.add(mPlace);

		} while (cursor.moveToNext());

		cursor.close();

		// The merged list is sorted again because pins and regular favourites come from separate
		// queries.
		Collections.sort(mPlaces, new Comparator<Place>() {
			@Override
			public int compare(Place o1, Place o2) {

				// date_modified must follow "yyyy-MM-dd HH:mm:ss"; a parse failure leaves the date
				// null.
				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date d1 = null, d2 = null;
				try {
					d1 = f.parse(o1.getDateModified());
					d2 = f.parse(o2.getDateModified());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Compares d2 with d1 so that later dates come first.
				if (d2 != null)
					return d2.compareTo(d1);
				else
					return 0;


			}
		});
		return mPlaces;
	}

	/**
	 * Reads every sharing row; y goes to the latitude and x to the longitude. Returns null, not an
	 * empty list, when any error occurs.
	 */
	public List<LiveLocationSharingData> getLiveLocationSharingData() {
		try {
			List<LiveLocationSharingData> list = new ArrayList<LiveLocationSharingData>();

			// Select All Query
			String selectQuery = "SELECT  * FROM LIVE_LOCATION_SHARING;";

			SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
			Cursor cursor = DB.rawQuery(selectQuery, null);
			LiveLocationSharingData data;

			if (cursor.moveToFirst()) {
				do {
					data = new LiveLocationSharingData();
					data.setSharerId(cursor.getString(cursor.getColumnIndex("sharer_id")));
					data.setSharerName(cursor.getString(cursor.getColumnIndex("name")));
					data.setIsExpired(cursor.getString(cursor.getColumnIndex("is_expired")));
					data.setIsSelected(cursor.getString(cursor.getColumnIndex("is_selected")));
					data.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
					data.setExpiry(cursor.getString(cursor.getColumnIndex("expiry")));
					data.setLat(cursor.getString(cursor.getColumnIndex("y")));
					data.setLng(cursor.getString(cursor.getColumnIndex("x")));
					data.setCounter(cursor.getInt(cursor.getColumnIndex("COL_Counter")));
					list.add(data);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the is_expired text of the last row read for the sharer, or "" when none.
	 */
	public String getLiveLocationSharingExpiredData(String sharer_id) {
		String expired = "";

		String selectQuery = "SELECT  * FROM LIVE_LOCATION_SHARING WHERE sharer_id = ?;";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(sharer_id)});
		if (cursor.moveToFirst()) {
			do {
				expired = cursor.getString(cursor.getColumnIndex("is_expired"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return expired;
	}

	/**
	 * Returns the is_selected text for the sharer, or "" when none.
	 */
	public String getLiveLocationSharingFollowData(String sharer_id) {
		String follow = "";

		String selectQuery = "SELECT  * FROM LIVE_LOCATION_SHARING WHERE sharer_id = ?;";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(sharer_id)});
		if (cursor.moveToFirst()) {
			do {
				follow = cursor.getString(cursor.getColumnIndex("is_selected"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return follow;
	}

	// Getting download id of a map
	public int getMapDownloadId(OfflineMap offlineMap) {
		// Stays -1 when no map has this id; the map id is written into the SQL as a number.
		int DownloadId = -1;
		String selectQuery = "SELECT  * FROM TABLE_OFFLINE_MAPS WHERE map_id=" + offlineMap.getId() + ";";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.getCount() > 0 && cursor.moveToFirst()) do {
			DownloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
		} while (cursor.moveToNext());

		cursor.close();

		return DownloadId;
	}

	/**
	 * Returns a map of the current language with status 2 or 3, or null; isMapInProgress also
	 * accepts status 4.
	 */
	public OfflineMap getMapInProgressByLanguage(Context context) {
		OfflineMap offlineMap = null;
		String selectQuery = "SELECT * FROM TABLE_OFFLINE_MAPS WHERE language_type = '" + (AppPreferences.getInstance(context).isUrduEnabled() ? "ur" : "en") + "' AND (status = 2 OR status = 3);";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) do {
			offlineMap = getOfflineMapObjectFromCursor(cursor);
		} while (cursor.moveToNext());

		cursor.close();
		return offlineMap;
	}

	// Getting status of a map
	public int getMapStatus(OfflineMap offlineMap) {
		// Stays -1 when no row has this map id.
		int mapStatus = -1;
		String selectQuery = "SELECT  * FROM TABLE_OFFLINE_MAPS WHERE map_id=" + offlineMap.getId() + ";";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.getCount() > 0 && cursor.moveToFirst()) do {
			mapStatus = cursor.getInt(cursor.getColumnIndex("status"));
		} while (cursor.moveToNext());

		cursor.close();

		return mapStatus;
	}

	// Getting notifications count
	public int getNotificationsCountByUserId(int readStatus, String user_id) {
		// An invalid user id is replaced by the device UUID, as in getNotificationsByUserId.
		if (!StringUtils.isValidString(user_id))
			user_id = DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID);


		// readStatus -1 counts all notification rows of all users; any other value filters by
		// is_read as text and by the user. readStatus 0 matches rows stored with is_read "0".
		String countQuery = readStatus != -1 ? "SELECT * FROM TABLE_NOTIFICATIONS WHERE is_read = ? AND (user_id = ?);" : "SELECT * FROM TABLE_NOTIFICATIONS";
		String[] countArgs = readStatus != -1 ? new String[]{String.valueOf(readStatus), String.valueOf(user_id)} : null;
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(countQuery, countArgs);
		int notificationsCount = cursor.getCount();
		cursor.close();


		// Unread ads are added on top: 3 matching notifications plus 2 unread ads give 5.
		ArrayList<AdNotification> notifications = getAllUnreadAdNotifications();
		if (notifications != null && notifications.size() > 0)
			notificationsCount += notifications.size();


		return notificationsCount;
	}

	/**
	 * Returns the maps of the current app language, most recently modified first; only a positive
	 * page_size adds LIMIT.
	 */
	public ArrayList<OfflineMap> getOfflineMaps(Context context, int page_size) {
		String language_type = AppPreferences.getInstance(context).isUrduEnabled() ? "ur" : "en";
		ArrayList<OfflineMap> mOfflineMaps = new ArrayList<>();
		OfflineMap mOfflineMap;

		String selectQuery = "SELECT * FROM TABLE_OFFLINE_MAPS WHERE language_type = '" + language_type + "'" +
				" ORDER BY date_modified DESC";

		if (page_size > 0) selectQuery += " LIMIT " + page_size;

		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) do {
			mOfflineMap = getOfflineMapObjectFromCursor(cursor);
			mOfflineMaps.add(mOfflineMap);

		} while (cursor.moveToNext());

		cursor.close();
		return mOfflineMaps;
	}

	/**
	 * Returns the contributions of the current user or device id, newest first. A passed handle is
	 * reused.
	 */
	public ArrayList<Place> getPOIContributions(SQLiteDatabase gDb) {
		ArrayList<Place> mPlaces = new ArrayList<>();
		Place mPlace;
		String selectQuery = "SELECT * FROM TABLE_PLACES_POI_CONTRIBUTED WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' " +
				" ORDER BY date_modified DESC";
		SQLiteDatabase DB = null == gDb ? this.getReadableDatabase(strDbPassword) : gDb;
		Cursor cursor = DB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) do {
			mPlace = getPlaceObjectFromCursor(cursor, "cp", DB);
			mPlaces.add(mPlace);

		} while (cursor.moveToNext());
		cursor.close();
		return mPlaces;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public PendingImage getPendingImageForUploadId(String imageId) {
		PendingImage pendingImage = null;
		String selectQuery = "SELECT * FROM TABLE_PENDING_IMAGES WHERE pending_image_id = ?";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(imageId)});

		if (cursor.moveToFirst()) do
			pendingImage = getPendingImageObjectFromCursor(cursor);
		while (cursor.moveToNext());

		cursor.close();
		return pendingImage;
	}

	// Retriving Place by id
	public Place getPlace(String id) {
		// Reads the place with this id from TABLE_PLACES_POI, or returns null. It parses the same
		// columns as getPlaceObjectFromCursor but sets no data type.
		Place place;
		String selectQuery = "SELECT  * FROM TABLE_PLACES_POI WHERE p_id = ?;";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(id)});
		// No matching row: cursor and handle are closed and null is returned.
		if (!cursor.moveToFirst()) {
			cursor.close();
			DB.close();
			return null;
		}
		place = new Place();
		place.setId(cursor.getString(cursor.getColumnIndex("p_id")));
		place.setFKey(cursor.getString(cursor.getColumnIndex("fkey")));
		place.setType(cursor.getString(cursor.getColumnIndex("place_type")));
		place.setSubCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
		place.setSubCategoryId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));
		place.setCategoryId(cursor.getString(cursor.getColumnIndex("place_parent_category_id")));
		place.setCategoryName(getCatNameForCatId(place.getCategoryId(), DB));
		place.setName(cursor.getString(cursor.getColumnIndex("place_name")));
		place.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
		place.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		place.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		place.setX(Double.parseDouble(cursor.getString(cursor.getColumnIndex("x"))));
		place.setY(Double.parseDouble(cursor.getString(cursor.getColumnIndex("y"))));
		place.setRatingValue(cursor.getString(cursor.getColumnIndex("rating_value")));
		place.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
		place.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));
		place.setCityID(cursor.getString(cursor.getColumnIndex("city_id")));
		place.setSubArea(cursor.getString(cursor.getColumnIndex("subarea")));
		place.setReviewsCount(cursor.getString(cursor.getColumnIndex("reviews_count")));
		place.setPhotosCount(cursor.getString(cursor.getColumnIndex("photo_count")));
		place.setArea(cursor.getString(cursor.getColumnIndex("area")));
		place.setProvince(cursor.getString(cursor.getColumnIndex("province")));
		place.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		place.setFax(cursor.getString(cursor.getColumnIndex("fax")));
		place.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
		place.setOpeningHoursWorkDaysOpenTime(cursor.getString(cursor.getColumnIndex("workdays_opentime")));
		place.setOpeningHoursWorkDaysCloseTime(cursor.getString(cursor.getColumnIndex("workdays_closetime")));
		place.setOpeningHoursWeekendsOpenTime(cursor.getString(cursor.getColumnIndex("weekend_opentime")));
		place.setOpeningHoursWeekendsCloseTime(cursor.getString(cursor.getColumnIndex("weekend_closetime")));
		place.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		place.setCountry(cursor.getString(cursor.getColumnIndex("country")));
		// Polygon columns exist only in TABLE_PLACES_POI, and getPolyGeom() must return an object.
		place.getPolyGeom().setCoordinates_db(cursor.getString(cursor.getColumnIndex("coordinates_polygon")));
		place.getPolyGeom().setCoordinates(Collections.singletonList(cursor.getString(cursor.getColumnIndex("coordinates_polygon"))));
		place.getPolyGeom().setType(cursor.getString(cursor.getColumnIndex("polygon_type")));

		cursor.close();
		DB.close();
		return place;
	}

	/**
	 * Returns the place of the current user's review with this id, with its description replaced
	 * by the review text. An unknown review gives an empty Place, not null.
	 */
	public Place getPlaceForReview(String review_id) {
		Place mPlace = new Place();
		String selectQuery = "SELECT p.*,ur.user_review_text,ur.user_review_voice_input_url FROM TABLE_USER_REVIEWS_DETAILS ur INNER JOIN TABLE_PLACES_POI p ON ur.p_id = p.p_id WHERE ur.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "'" +
				" AND ur.user_review_id = ?;";
		SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(review_id)});

		if (cursor.moveToFirst()) do {
			mPlace = getPlaceObjectFromCursor(cursor, "ur", DB);
			String review = cursor.getString(cursor.getColumnIndex("user_review_text"));
			// When the text is not a valid string, the voice input URL takes its place.
			if (!StringUtils.isValidString(review))
				review = cursor.getString(cursor.getColumnIndex("user_review_voice_input_url"));

			mPlace.setDescription(review);

		} while (cursor.moveToNext());

		cursor.close();
		DB.close();
		return mPlace;
	}

	/**
	 * Dispatches on the timeline data type to the lookup for the table its ref id points into.
	 * Types not listed leave place null.
	 */
	public Place getPlaceForTimeline(Timeline timeline) {
		String DataId = timeline.getRefId();

		Place place = null;

		// The tests are independent and compare against distinct ordinals, so at most one lookup
		// runs.
		if (timeline.getDataType() == Timeline.TimelineDataType.SEARCH_PHRASE.ordinal()) {
			place = getPlaceForSearchPhraseId(DataId);
		}

		if (timeline.getDataType() == Timeline.TimelineDataType.NAVIGATION_1KM.ordinal()) {
			place = getPlaceForRecentDestination(DataId);
		}

		if (timeline.getDataType() == Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal()) {
			place = getPlace(DataId);
		}

		if (timeline.getDataType() == Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal() ||
				timeline.getDataType() == Timeline.TimelineDataType.ADD_AUDIO_REVIEW.ordinal()) {
			place = getPlaceForReview(DataId);
		}

		if (timeline.getDataType() == Timeline.TimelineDataType.ADD_PLACE.ordinal() ||
				timeline.getDataType() == Timeline.TimelineDataType.EDIT_PLACE.ordinal()) {
			place = getPlaceForContribution(DataId);
		}

		// For favourites the ref id is a TABLE_FAVORITE_PLACES serial.
		if (timeline.getDataType() == Timeline.TimelineDataType.FAV_POI.ordinal() || timeline.getDataType() == Timeline.TimelineDataType.FAV_DROP_PIN.ordinal()) {
			place = getPlaceForFavoriteItem(DataId, timeline.getDataType());
		}

		return place;
	}

	/**
	 * Builds display items from the current user's timeline, newest first, skipping entries whose
	 * lookup yields null. Each Place carries its timeline entry.
	 */
	public ArrayList<Place> getPlacesListForTimelineItems() {
		ArrayList<Place> PlacesList = new ArrayList<>();

		for (Timeline timeline : getTimeline()) {
			Place place = getPlaceForTimeline(timeline);
			if (place != null) {
				place.setTimeline(timeline);
				PlacesList.add(place);
			}
		}
		return PlacesList;
	}

	// Getting Profile
	public Profile getProfile(String user_id, SQLiteDatabase domSQLiteDatabase) {
		// Stays null when no profile has this id.
		Profile mProfile = null;
		String selectQuery = "SELECT * FROM TABLE_PROFILE WHERE user_id = ?;";

		// Reuses the caller's handle when given, as getReviewObjectFromCursor does while its own
		// cursor is open.
		SQLiteDatabase DB = domSQLiteDatabase == null ? this.getReadableDatabase(strDbPassword) : domSQLiteDatabase;
		Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});

		if (cursor.moveToFirst()) do {
			mProfile = new Profile();
			// Indices 0 to 12 follow the column order in createTableTasks: user_id, user_email,
			// user_name, user_address, user_address_x, user_address_y, user_image_src, user_dob,
			// user_gender, user_profession, date_created, date_modified, user_cityid.
			mProfile.setUserId(cursor.getString(0));
			mProfile.setEmail(cursor.getString(1));
			mProfile.setName(cursor.getString(2));
			mProfile.setAddress(cursor.getString(3));
			mProfile.setAddressX(cursor.getString(4));
			mProfile.setAddressY(cursor.getString(5));
			mProfile.setImageSrc(cursor.getString(6));
			mProfile.setDob(cursor.getString(7));
			mProfile.setGender(cursor.getString(8));
			mProfile.setProfession(cursor.getString(9));
			mProfile.setDateCreated(cursor.getString(10));
			mProfile.setDateModified(cursor.getString(11));
			mProfile.setCityID(cursor.getString(12));

			// Later columns are read by name, so their position does not matter;
			// user_is_email_verified is not read here.
			mProfile.setReviewsCount(cursor.getInt(cursor.getColumnIndex("user_review_count")));
			mProfile.setCheckinsCount(cursor.getInt(cursor.getColumnIndex("user_checkins_count")));
			mProfile.setContributionsCount(cursor.getInt(cursor.getColumnIndex("user_contributions_count")));


			mProfile.setSyncReviewsTimestamp(cursor.getString(cursor.getColumnIndex("user_sync_reviews_timestamp")));
			mProfile.setSyncCheckinsTimestamp(cursor.getString(cursor.getColumnIndex("user_sync_checkins_timestamp")));
			mProfile.setSyncContributionsTimestamp(cursor.getString(cursor.getColumnIndex("user_sync_contributions_timestamp")));
			mProfile.setPhone(cursor.getString(cursor.getColumnIndex("user_phone")));
			mProfile.setSyncFavoritesTimestamp(cursor.getString(cursor.getColumnIndex("user_sync_favorites_timestamp")));
		} while (cursor.moveToNext());

		cursor.close();
		return mProfile;
	}

	/**
	 * Returns the current user's recent destinations whose place is in TABLE_PLACES_POI, most
	 * recently visited first; only a positive limit adds LIMIT.
	 */
	public ArrayList<Place> getRecentDestinations(int limit) {
		ArrayList<Place> arrayList = new ArrayList<>();
		String selectQuery = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_RECENT_DESTINATIONS r ON r.p_id = p.p_id WHERE r.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY r.date_modified DESC";
		if (limit > 0) {
			selectQuery = selectQuery + " LIMIT " + limit;
		}
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(getPlaceObjectFromCursor(cursor, "rs", readableDatabase));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	public ArrayList<Place> getRecentDestinationsSearches(int limit) {
		ArrayList<Place> arrayList = new ArrayList<>();
		// Merges place ids from recent searches and recent destinations, dropping duplicates and
		// null ids. Unlike the other recent lists, this query has no user_id filter. LIMIT is
		// added only when limit is positive.
		String selectQuery = limit > 0 ? "SELECT p.* FROM TABLE_PLACES_POI p  INNER JOIN ( SELECT DISTINCT p_id FROM ( SELECT rs.p_id, rs.date_modified FROM TABLE_RECENT_SEARCHES rs  UNION ALL SELECT rd.p_id, rd.date_modified FROM TABLE_RECENT_DESTINATIONS rd ORDER BY rd.date_modified DESC) WHERE p_id IS NOT NULL) r ON r.p_id = p.p_id LIMIT " + limit : "SELECT p.* FROM TABLE_PLACES_POI p  INNER JOIN ( SELECT DISTINCT p_id FROM ( SELECT rs.p_id, rs.date_modified FROM TABLE_RECENT_SEARCHES rs  UNION ALL SELECT rd.p_id, rd.date_modified FROM TABLE_RECENT_DESTINATIONS rd ORDER BY rd.date_modified DESC) WHERE p_id IS NOT NULL) r ON r.p_id = p.p_id";
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(getPlaceObjectFromCursor(cursor, "rs", readableDatabase));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns the current user's search phrases, newest first, as Places holding the phrase,
	 * bounds, iscs and subcategory; unlike getPlaceForSearchPhraseId, date_created is not copied.
	 */
	public ArrayList<Place> getRecentSearchPhrases(int limit) {
		ArrayList<Place> arrayList = new ArrayList<>();
		String selectQuery = "SELECT * FROM TABLE_RECENT_SEARCH_PHRASES WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY date_modified DESC";
		if (limit > 0) {
			selectQuery = selectQuery + " LIMIT " + limit;
		}
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				Place place = new Place();
				place.setName(cursor.getString(cursor.getColumnIndex("recent_search_phrase")));
				place.setBounds(cursor.getString(cursor.getColumnIndex("recent_search_bounds")));
				place.setIscs(cursor.getString(cursor.getColumnIndex("iscs")));
				// Empty or invalid text gives -1 and numeric text its value; non-numeric text
				// throws.
				String subcatId = cursor.getString(cursor.getColumnIndex("subcategory_id"));
				int subCategoryId = -1;
				if (StringUtils.isValidString(subcatId)) {
					subCategoryId = Integer.parseInt(subcatId);
				}
				place.setSubCategoryId(subCategoryId);
				arrayList.add(place);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns the current user's recently searched places, newest first; only a positive limit
	 * adds LIMIT.
	 */
	public ArrayList<Place> getRecentSearches(int limit) {
		ArrayList<Place> arrayList = new ArrayList<>();
		String selectQuery = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_RECENT_SEARCHES r ON r.p_id = p.p_id WHERE r.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY r.date_modified DESC";
		// The logged query is the one before LIMIT is appended.
		CommonUtilities.log_i(TAG, "getRecentSearches() QUERY: " + selectQuery);
		if (limit > 0) {
			selectQuery = selectQuery + " LIMIT " + limit;
		}
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				Place placeObjectFromCursor = getPlaceObjectFromCursor(cursor, "rs", readableDatabase);
				placeObjectFromCursor.setIsNeedToFetchReviewsCountData(0);
				arrayList.add(placeObjectFromCursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns recently searched places of the current user whose name contains the phrase, newest
	 * first. The phrase must not be null.
	 */
	public ArrayList<Place> getRecentSearchesAsSuggestions(String phrase, int limit) {
		// Doubling single quotes keeps the phrase inside the SQL literal: "cafe's" becomes
		// "cafe''s". % and _ typed in the phrase still act as LIKE wildcards.
		String escapedPhrase = phrase.replace("'", "''");
		ArrayList<Place> arrayList = new ArrayList<>();
		String selectQuery = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_RECENT_SEARCHES r ON r.p_id = p.p_id WHERE p.place_name LIKE '%" + escapedPhrase + "%' AND r.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY r.date_modified DESC";
		if (limit > 0) {
			selectQuery = selectQuery + " LIMIT " + limit;
		}
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(getPlaceObjectFromCursor(cursor, "rs", readableDatabase));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Counts the current user's recent-search rows, including those whose place is missing from
	 * TABLE_PLACES_POI.
	 */
	public int getRecentlySearchedPlacesCount() {
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECENT_SEARCHES WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "';", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns the recorded points of the route; an unknown name gives an empty list.
	 */
	public List<RecordedRouteData> getRecorderRouteData(String routeName) {
		ArrayList arrayList = new ArrayList();
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECORDED_ROUTES_DATA WHERE route_name = ?;", new String[]{String.valueOf(routeName)});
		if (cursor.moveToFirst()) {
			do {
				RecordedRouteData recordedRouteData = new RecordedRouteData();
				recordedRouteData.setRouteName(cursor.getString(cursor.getColumnIndex("route_name")));
				recordedRouteData.setRouteLat(cursor.getString(cursor.getColumnIndex("route_lat")));
				recordedRouteData.setRouteLng(cursor.getString(cursor.getColumnIndex("route_lng")));
				arrayList.add(recordedRouteData);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns all recorded routes, newest date_created first.
	 */
	public List<RecordedRouteList> getRecorderRouteList() {
		ArrayList arrayList = new ArrayList();
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECORDED_ROUTES_LIST ORDER BY date_created DESC;", null);
		if (cursor.moveToFirst()) {
			do {
				RecordedRouteList recordedRouteList = new RecordedRouteList();
				recordedRouteList.setRouteName(cursor.getString(cursor.getColumnIndex("route_name")));
				recordedRouteList.setIsRecording(cursor.getInt(cursor.getColumnIndex("is_route")));
				recordedRouteList.setFromAddress(cursor.getString(cursor.getColumnIndex("route_from_name")));
				recordedRouteList.setToAddress(cursor.getString(cursor.getColumnIndex("route_to_name")));
				recordedRouteList.setDisplayName(cursor.getString(cursor.getColumnIndex("route_display_name")));
				recordedRouteList.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
				arrayList.add(recordedRouteList);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * route_name is the primary key, so at most one row matches.
	 */
	public RecordedRouteList getRecorderRouteListRow(String routeName) {
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECORDED_ROUTES_LIST WHERE route_name = ?;", new String[]{String.valueOf(routeName)});
		// An unknown name yields this empty object, not null.
		RecordedRouteList recordedRouteList = new RecordedRouteList();
		if (cursor.moveToFirst()) {
			do {
				recordedRouteList.setRouteName(cursor.getString(cursor.getColumnIndex("route_name")));
				recordedRouteList.setIsRecording(cursor.getInt(cursor.getColumnIndex("is_route")));
				recordedRouteList.setFromAddress(cursor.getString(cursor.getColumnIndex("route_from_name")));
				recordedRouteList.setToAddress(cursor.getString(cursor.getColumnIndex("route_to_name")));
				recordedRouteList.setDisplayName(cursor.getString(cursor.getColumnIndex("route_display_name")));
				recordedRouteList.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return recordedRouteList;
	}

	/**
	 * Returns the waypoints stored for the route; an unknown name gives an empty list.
	 */
	public List<RecordedRouteWayPoints> getRecorderRouteWayPoints(String routeName) {
		ArrayList arrayList = new ArrayList();
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_ROUTE_WAYPOINTS WHERE route_name = ?;", new String[]{String.valueOf(routeName)});
		if (cursor.moveToFirst()) {
			do {
				RecordedRouteWayPoints recordedRouteWayPoints = new RecordedRouteWayPoints();
				// waypoint_name goes back into the route-name field, mirroring
				// insertRecordRouteDataWayPoints, which stores that field as waypoint_name.
				recordedRouteWayPoints.setRouteName(cursor.getString(cursor.getColumnIndex("waypoint_name")));
				recordedRouteWayPoints.setRouteDesc(cursor.getString(cursor.getColumnIndex("desc")));
				recordedRouteWayPoints.setRouteLat(cursor.getString(cursor.getColumnIndex("route_lat")));
				recordedRouteWayPoints.setRouteLng(cursor.getString(cursor.getColumnIndex("route_lng")));
				arrayList.add(recordedRouteWayPoints);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Rows are ordered oldest first and the loop keeps the last one, so the newest review of the
	 * user for the place is returned; an empty Review when none.
	 */
	public Review getReviewForUser(String placeId) {
		Review review = new Review();
		String selectQuery = "SELECT * FROM TABLE_USER_REVIEWS_DETAILS WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' AND p_id = ? ORDER BY date_modified ASC";
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{String.valueOf(placeId)});
		if (cursor.moveToFirst()) {
			do {
				review = getReviewObjectFromCursor(cursor, readableDatabase);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return review;
	}

	/**
	 * Returns the id of the last review row read for the current user, or null. There is no ORDER
	 * BY, so with several reviews the choice follows SQLite's row order.
	 */
	public String getReviewIDForUser() {
		String selectQuery = "SELECT user_review_id FROM TABLE_USER_REVIEWS_DETAILS WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ";
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
		String reviewId = null;
		if (cursor.moveToFirst()) {
			do {
				reviewId = cursor.getString(cursor.getColumnIndex("user_review_id"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return reviewId;
	}

	/**
	 * Returns the current user's reviewed places, newest review first; a place reviewed twice
	 * appears twice. A passed handle is reused.
	 */
	public ArrayList<Place> getReviewedPlacesForUser(int limit, SQLiteDatabase sQLiteDatabase) {
		ArrayList<Place> arrayList = new ArrayList<>();
		String selectQuery = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_USER_REVIEWS_DETAILS ur ON ur.p_id = p.p_id WHERE ur.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY ur.date_modified DESC";
		if (limit > 0) {
			selectQuery = selectQuery + " LIMIT " + limit;
		}
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getReadableDatabase(this.strDbPassword);
		}
		Cursor cursor = sQLiteDatabase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(getPlaceObjectFromCursor(cursor, "ur", sQLiteDatabase));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns an empty POISubcategory, not null, for an unknown id.
	 */
	public POISubcategory getSubCategoryForId(int subcategoryId) {
		POISubcategory pOISubcategory = new POISubcategory();
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT * FROM TABLE_POI_SUBCATEGORIES WHERE subcategory_id = '" + subcategoryId + "'", null);
		if (cursor.moveToFirst()) {
			do {
				pOISubcategory = getSubcatObjectFromCursor(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pOISubcategory;
	}

	/**
	 * Returns "" when the current user has no profile row; the column itself defaults to ''.
	 */
	public String getSyncCheckinsTimestampForUser() {
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_checkins_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
		String timeStamp = "";
		if (cursor.moveToFirst()) {
			timeStamp = cursor.getString(cursor.getColumnIndex("user_sync_checkins_timestamp"));
		}
		cursor.close();
		return timeStamp;
	}

	public String getSyncContributionsTimestampForUser() {
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_contributions_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
		String timeStamp = "";
		if (cursor.moveToFirst()) {
			timeStamp = cursor.getString(cursor.getColumnIndex("user_sync_contributions_timestamp"));
		}
		cursor.close();
		return timeStamp;
	}

	public String getSyncFavoritesTimestampForUser() {
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_favorites_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
		String timeStamp = "";
		if (cursor.moveToFirst()) {
			timeStamp = cursor.getString(cursor.getColumnIndex("user_sync_favorites_timestamp"));
		}
		cursor.close();
		return timeStamp;
	}

	public String getSyncReviewsTimestampForUser() {
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_reviews_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
		String timeStamp = "";
		if (cursor.moveToFirst()) {
			timeStamp = cursor.getString(cursor.getColumnIndex("user_sync_reviews_timestamp"));
		}
		cursor.close();
		return timeStamp;
	}

	/**
	 * Returns the current user's timeline entries, newest first. The data type says which table
	 * the ref id points into.
	 */
	public ArrayList<Timeline> getTimeline() {
		ArrayList<Timeline> arrayList = new ArrayList<>();
		Cursor cursor = getReadableDatabase(this.strDbPassword).rawQuery("SELECT * FROM TABLE_USER_TIMELINE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY date_created DESC", null);
		if (cursor.moveToFirst()) {
			do {
				Timeline timeline = new Timeline();
				timeline.setSerial(cursor.getInt(cursor.getColumnIndex("serial")));
				timeline.setRefId(cursor.getString(cursor.getColumnIndex("ref_id")));
				timeline.setDataType(cursor.getInt(cursor.getColumnIndex("data_type")));
				timeline.setDateTimeCreated(cursor.getString(cursor.getColumnIndex("date_created")));
				arrayList.add(timeline);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns the current user's favourites. Pins (tag 'fav_pins') are read only when
	 * favFolderEnabled is true. Regular favourites need an empty tag and is_favourite_place '1'.
	 * When timeStamp is not a valid string, rows are returned regardless of modification time.
	 */
	public ArrayList<Place> getUpdatedFavoritePlaces(String timeStamp, boolean favFolderEnabled) {
		ArrayList<Place> arrayList = new ArrayList<>();
		String userId = String.valueOf(AppUtils.getUserIdOrDeviceId(this.mContext));
		boolean hasTimestamp = StringUtils.isValidString(timeStamp);
		// Both queries below use this one array, since both have the same placeholders: the user
		// id, plus the stamp when present.
		String[] selectionArgs = !hasTimestamp ? new String[]{userId} : new String[]{userId, timeStamp};
		if (favFolderEnabled) {
			String pinsQuery = !hasTimestamp ? "SELECT * FROM TABLE_FAVORITE_PLACES WHERE user_id = ?  AND tag = 'fav_pins' ORDER BY date_modified DESC" : "SELECT * FROM TABLE_FAVORITE_PLACES WHERE user_id = ?  AND tag = 'fav_pins'  AND date_modified > ? ORDER BY date_modified DESC";
			Cursor pinsCursor = getReadableDatabase(this.strDbPassword).rawQuery(pinsQuery, selectionArgs);
			if (pinsCursor.moveToFirst()) {
				do {
					Place sharePlace = getSharePlaceObjectFromCursor(pinsCursor);
					if (sharePlace != null) {
						arrayList.add(sharePlace);
					}
				} while (pinsCursor.moveToNext());
			}
			pinsCursor.close();
		}
		String favoritesQuery = !hasTimestamp ? "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = ? AND fp.tag = '' AND fp.is_favourite_place = '1' ORDER BY fp.date_modified DESC" : "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = ? AND fp.tag = '' AND fp.is_favourite_place = '1' AND fp.date_modified > ? ORDER BY fp.date_modified DESC";
		SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
		Cursor cursor = readableDatabase.rawQuery(favoritesQuery, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				arrayList.add(getFavouritePlaceObjectFromCursor(cursor, "f", readableDatabase));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Newest modification date first, across pins and favourite places
		Collections.sort(arrayList, new Comparator<Place>() {
			public int compare(Place place, Place place2) {
				Date date = null;
				Date date2 = null;
				// The pattern and Locale.US must match how date_modified is stored, or parsing
				// fails. Places whose date cannot be parsed are placed last.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				try {
					date2 = simpleDateFormat.parse(place.getDateModified());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					date = simpleDateFormat.parse(place2.getDateModified());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (date == null || date2 == null) {
					return date == null ? (date2 == null ? 0 : -1) : 1;
				}
				return date.compareTo(date2);
			}
		});
		return arrayList;
	}

	/**
	 * Probes for a column by selecting it from the table. A missing column or table makes the
	 * query throw, which is turned into false.
	 */
	public boolean hasColumn(SQLiteDatabase sQLiteDatabase, String columnName, String tableName) {
		try {
			if (sQLiteDatabase == null) {
				sQLiteDatabase = getReadableDatabase(this.strDbPassword);
			}
			String selectQuery = "SELECT  " + columnName + " FROM " + tableName + ";";
			CommonUtilities.log_i(TAG, "hasColumn():" + selectQuery);
			Cursor cursor = sQLiteDatabase.rawQuery(selectQuery, null);
			// Reached only when the query succeeded, and in that case the column is part of the
			// result.
			int columnIndex = cursor.getColumnIndex(columnName);
			cursor.close();
			return columnIndex > -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Saves a favourite. Non-pins first get their place upserted so the favourite join finds it;
	 * then a new favourite row is inserted, or an existing one gets its label and date refreshed.
	 * Returns the insert's row id, the update's row count, or -1.
	 */
	public long insertFavoritePlaceByConstraints(Place place, String dateModified) {
		long result;
		try {
			if (!place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
				insertOrUpdatePlace(place, dateModified);
			}
			if (!isFavoritePlaceForUser(place)) {
				result = insertFavorite(place, "", dateModified);
			} else {
				// Refreshes with the Place's own date_modified, not the dateModified argument.
				result = updateFavouriteLabel(place, place.getDateModified());
				CommonUtilities.log_i(TAG, "insertFavoritePlaceByConstraints(): Favorite place already exists with this id");
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Stores the server favourite id on the current user's row with this serial, as set by
	 * insertFavorite, and re-stamps date_modified.
	 */
	public void insertFavouriteId(int serial, String favId, String timeStamp) {
		SQLiteDatabase writableDatabase = getWritableDatabase(this.strDbPassword);
		ContentValues contentValues = new ContentValues();
		String whereClause = "serial= '" + serial + "' AND user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "'";
		contentValues.put("fav_id", favId);
		contentValues.put("date_modified", timeStamp);
		writableDatabase.update("TABLE_FAVORITE_PLACES", contentValues, whereClause, null);
		CommonUtilities.log_i(TAG, "updateFavouriteLabel(): Updated favourite place label");
	}

	/**
	 * Inserts a sharing row when the sharer id is valid; COL_Counter is left NULL. sharer_id is
	 * the primary key, so a second insert for the same sharer fails and is only logged.
	 */
	public void insertLiveLocationSharingConstraints(LiveLocationSharingData liveLocationSharingData) {
		if (StringUtils.isValidString(liveLocationSharingData.getSharerId())) {
			try {
				SQLiteDatabase writableDatabase = getWritableDatabase(this.strDbPassword);
				ContentValues contentValues = new ContentValues();
				contentValues.put("sharer_id", liveLocationSharingData.getSharerId());
				contentValues.put("name", liveLocationSharingData.getSharerName());
				contentValues.put("is_expired", liveLocationSharingData.getIsExpired());
				contentValues.put("is_selected", liveLocationSharingData.getIsSelected());
				contentValues.put("image_url", liveLocationSharingData.getImageUrl());
				contentValues.put("expiry", liveLocationSharingData.getExpiry());
				contentValues.put("y", liveLocationSharingData.getLat());
				contentValues.put("x", liveLocationSharingData.getLng());
				if (writableDatabase.insert("LIVE_LOCATION_SHARING", null, contentValues) != -1) {
					CommonUtilities.log_i(TAG, "insertLLS(): Inserted successfully");
				} else {
					CommonUtilities.log_i(TAG, "insertLLS(): Insertion failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param notification The notification which needs to be added
	 * */
	public void insertNotification(Notification notification) {
		try {

			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			ContentValues values = new ContentValues();
			values.put("notification_id", notification.getNotificationId());
			values.put("user_id", notification.getUserId());
			values.put("from_sender", notification.getFrom());
			values.put("title", notification.getTitle());
			values.put("message", notification.getMessage());
			values.put("type", String.valueOf(notification.getType()));
			values.put("desc", notification.getDescription());
			// The URL is stored in the data column, which getNotificationObjectFromCursor reads
			// back with setUrl.
			values.put("data", notification.getUrl());
			// updateNotificationReadStatus writes "1" or "0" to this column, and
			// getNotificationsCountByUserId compares it as text.
			values.put("is_read", notification.isRead());
			values.put("date_created", notification.getDateTimeCreated());
			values.put("date_modified", notification.getDateTimeModified());
			values.put("poi_id", notification.getPoiId());
			values.put("user_name", notification.getUsername());
			values.put("notification_type", notification.getNotificationType());

			long insertStatus = db.insert("TABLE_NOTIFICATIONS", null, values);

			if (insertStatus != -1) {
				CommonUtilities.log_i(TAG, "Notification inserted");
				CommonUtilities.log_i(TAG, "insertNotification(): Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "Notification not inserted");
				CommonUtilities.log_i(TAG, "insertNotification(): Insertion failed");
			}
		}
		catch (Exception e) {
			CommonUtilities.log_i(TAG, "Notification exception in insertion");
			e.printStackTrace();
		}
	}

	/**
	 * @param adNotification The ads which needs to added
	 * */
	public void insertOrUpdateAdNotification(AdNotification adNotification) {
		boolean isNewNotification = false;

		// Decided before the writable handle is opened. A row counts as existing only under
		// isAdNotification's status_deleted rules.
		isNewNotification = !isAdNotification(adNotification);

		try {
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			ContentValues values = new ContentValues();
			// Every trimmed field must be non-null; a null throws, the exception is printed and
			// nothing is written.
			values.put("ad_id", adNotification.getAdId().trim());
			values.put("ad_title", adNotification.getTitle().trim());
			values.put("ad_description", adNotification.getDescription().trim());
			values.put("ad_url", adNotification.getUrl().trim());
			values.put("ad_start_time", adNotification.getDateTimeStarted().trim());
			values.put("ad_end_time", adNotification.getDateTimeEnded().trim());
			values.put("x", adNotification.getLongitude().trim());
			values.put("y", adNotification.getLatitude().trim());
			values.put("ad_poi_radius", String.valueOf(adNotification.getRadiusOffset()));
			values.put("ad_status", adNotification.getStatus());
			values.put("date_modified", adNotification.getDateModified().trim());
			values.put("date_delivered", adNotification.getDateTimeDelivered().trim());
			values.put("status_deleted", adNotification.getStatusDeleted());
			long insertStatus;
			// date_created is written only on insert, so an update keeps the first value.
			if (isNewNotification) {
				values.put("date_created", adNotification.getDateCreated());
				insertStatus = db.insert("TABLE_ADS_NOTIFICATIONS", null, values);
			} else {
				insertStatus = db.update("TABLE_ADS_NOTIFICATIONS", values, "ad_id = ?",
						new String[] { String.valueOf(adNotification.getAdId()) });
			}

			if (insertStatus != -1) {
				CommonUtilities.log_i(TAG, "insertOrUpdateAdNotification():Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "insertOrUpdateAdNotification(): Insertion failed");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a check-in with this id already existed and was updated, false when it was
	 * inserted or an error occurred. tag serves as the check-in id and checkInId as the timestamp
	 * passed on.
	 */
	public boolean insertOrUpdateCheckIn(Place place, String tag, String checkInId) {
		boolean resultFlag = false;

		try {
			if (!isCheckInExist(tag)) {
				insertCheckIn(place, tag, checkInId);
			} else {
				resultFlag = true;
				updateCheckIn(place, tag, checkInId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return resultFlag;
	}

	/**
	 * Returns the insert's row id, the update's row count, or -1.
	 */
	public long insertOrUpdateContributedPlace(Place place, String tag) {
		long returnVal;

		try {
			if (!isContributedPlace(place.getId())) {
				returnVal = insertContributedPlace(place, tag);
			} else {
				returnVal = updateContributedPlace(place, tag);
			}
		}
		catch (Exception e) {
			returnVal = -1;
			e.printStackTrace();
		}

		return returnVal;
	}

	/**
	 * Saves an enlisted favourite such as "home" or "office". Pins are inserted as a new row on
	 * each call, under tag 'fav_pins'. Other places are upserted into TABLE_PLACES_POI and then
	 * inserted under the enlist type, or, when the user already has that type, written over the
	 * existing rows.
	 */
	public long insertOrUpdateEnlistedFavorite(Place fav, String enlistType, String id) {
		long returnVal;

		try {
			if (fav.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
				returnVal = insertFavorite(fav, enlistType, id);
			} else {
				insertOrUpdatePlace(fav, id);
				// One enlisted favourite per type and user: an existing type is overwritten
				// instead of duplicated.
				if (!isEnlistedFavoritePlaceForTag(enlistType)) {
					returnVal = insertFavorite(fav, enlistType, id);
				} else {
					// The current favourite supplies the fav_id kept on the overwritten rows.
					Place currentFavorite = getEnlistedFavoritePlaceForTag(enlistType);
					returnVal = updateEnlistedFavorite(fav, currentFavorite, enlistType);
				}
			}
		}
		catch (Exception e) {
			returnVal = -1;
			e.printStackTrace();
		}

		return returnVal;
	}

	/**
	 * Upserts maps by map_id, with one existence query per map. The handle from
	 * getReadableDatabase is used for the writes and closed at the end.
	 */
	public void insertOrUpdateOfflineMaps(ArrayList<OfflineMap> offlineMapList) {
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		boolean isOfflineMapAlreadyRecorded;

		for(int i=0;i<offlineMapList.size();i++){
			OfflineMap offlineMap = offlineMapList.get(i);
			// map_id is placed into the SQL as a number.
			String selectQuery = "SELECT * FROM TABLE_OFFLINE_MAPS WHERE map_id=" + offlineMap.getId() + ";";
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.getCount() > 0) {
				isOfflineMapAlreadyRecorded = true;
			} else {
				isOfflineMapAlreadyRecorded = false;
			}

			cursor.close();
			try {
				ContentValues contentValues = new ContentValues();
				long insertStatus = 0;

				// These fields are refreshed on both paths; x takes the center's longitude and y
				// its latitude.
				contentValues.put("area_name", offlineMap.getAreaName());
				contentValues.put("file_name", offlineMap.getFileName());
				contentValues.put("file_size", offlineMap.getFileSize());
				contentValues.put("version", offlineMap.getVersion());
				contentValues.put("x", offlineMap.getMapCenter().longitude);
				contentValues.put("y", offlineMap.getMapCenter().latitude);
				contentValues.put("server_path", offlineMap.getServerPath());
				contentValues.put("date_modified", offlineMap.getDateTimeModified());

				// Only a new map gets its id, area, created date, status, download id and
				// language, so a refresh keeps the local download state.
				if (!isOfflineMapAlreadyRecorded) {
					contentValues.put("map_id", offlineMap.getId());
					contentValues.put("area_id", offlineMap.getAreaId());
					contentValues.put("date_created", offlineMap.getDateTimeCreated());
					contentValues.put("status", offlineMap.getStatus());
					contentValues.put("download_id", offlineMap.getDownloadId());
					contentValues.put("language_type", offlineMap.getLanguageType());

					insertStatus = db.insert("TABLE_OFFLINE_MAPS", null, contentValues);
				} else {
					db.update("TABLE_OFFLINE_MAPS", contentValues, "map_id = "
							+ offlineMap.getId(), null);
				}

				if (insertStatus != -1) {
					CommonUtilities.log_i(TAG, "insertOrUpdateOfflineMap():" + "Inserted successfully");
				} else {
					CommonUtilities.log_i(TAG, "insertOrUpdateOfflineMap(): Insertion failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closed after the loop; later calls open it again.
		db.close();
	}

	/**
	 * Inserts the place when p_id is unknown, otherwise overwrites it. The id argument becomes
	 * date_created and date_modified on insert, but only date_modified on update. Returns the row
	 * id, the update count, or -1.
	 */
	public long insertOrUpdatePlace(Place place, String id) {
		long returnVal = -1;

		try {
			if (!isPlace(place.getId())) {
				// Insert Place
				returnVal = insertPlace(place, id);
			} else {
				// Update Place with the new details
				returnVal = updatePlace(place, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}

	/**
	 * Upserts the place first so the destination join on TABLE_PLACES_POI finds it, then records
	 * the destination. Returns the destination's serial, or -1.
	 */
	public long insertOrUpdateRecentDestinationByConstraints(Place destination, String id) {
		long resultFlag;

		try {
			insertOrUpdatePlace(destination, id);
			resultFlag = insertOrUpdateRecentDestination(destination, id);
		}
		catch (Exception e) {
			e.printStackTrace();
			resultFlag = -1;
		}

		return resultFlag;
	}

	/**
	 * Inserts or refreshes a search phrase. userId, lat, lng and enlistedPlaceId are stored, in
	 * that order, as the bounds, the date, the iscs value and the subcategory id; the owner comes
	 * from getUserIdOrDeviceId.
	 */
	public long insertOrUpdateRecentlySearchedPhrase(String searchedVal, String userId, String lat, String lng, String enlistedPlaceId) {
		long resultFlag;

		try {
			if (!isRecentlySearchedPhrase(searchedVal)) {
				// Insert the new phrase
				resultFlag = insertRecentlySearchedPhrase(searchedVal, userId, lat, lng, enlistedPlaceId);
			} else {
				// Update the new phrase
				resultFlag = updateRecentlySearchedPhrase(searchedVal, userId, lat, lng, enlistedPlaceId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			resultFlag = -1;
		}

		return resultFlag;
	}

	/**
	 * Upserts the place, then records the search. Returns the place result, which a failed search
	 * write does not change.
	 */
	public long insertOrUpdateRecentlySearchedPlaceByConstraints(Place place, String id) {
		long resultFlag;

		try {
			resultFlag = insertOrUpdatePlace(place, id);
			insertOrUpdateRecentSearch(place, id);
		}
		catch (Exception e) {
			e.printStackTrace();
			resultFlag = -1;
		}

		return resultFlag;
	}

	/**
	 * Chooses by review id: a new id is inserted, a known one updated. Returns the review id, or
	 * -1 on failure.
	 */
	public long insertOrUpdateUserReview(Review userReview) {
		long resultFlag;

		try {
			if (!isUserReview(userReview.getReviewId())) {
				resultFlag = insertUserReview(userReview);
			} else {
				resultFlag = updateUserReview(userReview);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			resultFlag = -1;
		}

		return resultFlag;
	}

	/**
	 * method to perform queries related to types of pending images uploading.
	 *
	 * @param pendingImageData - structure which is passed to query and insert into database
	 */
	public void insertPendingImageData(PendingImage pendingImageData){

		try {
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			ContentValues values = new ContentValues();
			// Every string field is trimmed, so each must be non-null; a null throws and nothing
			// is stored. pending_image_id is the primary key, so a repeated id is rejected.
			values.put("pending_image_id", pendingImageData.getPendingId().trim());
			values.put("p_id", pendingImageData.getPlaceId().trim());
			values.put("place_name", pendingImageData.getPlaceName().trim());
			values.put("place_edit_type", pendingImageData.getPlaceEditType().trim());
			values.put("user_id", pendingImageData.getUserId().trim());
			values.put("user_access_token", pendingImageData.getUserAccessToken().trim());
			values.put("pending_image_uri", pendingImageData.getImagesURI().trim());
			values.put("total_images_count", pendingImageData.getTotalImages());
			values.put("uploaded_images_count", pendingImageData.getUploadedImages());
			values.put("date_created",DateTimeUtils.getCurrentTimeStamp());
			values.put("date_modified",DateTimeUtils.getCurrentTimeStamp());

			// image_sent_status is not set and takes its default 0, so the row appears in
			// getAllPendingImages.
			long insertStatus = db.insert("TABLE_PENDING_IMAGES", null, values);

			if (insertStatus!= -1) {
				CommonUtilities.log_i(TAG, "InsertPendingImageData():Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "InsertPendingImageData(): Insertion failed");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one point to a route; route_name links it to TABLE_RECORDED_ROUTES_LIST.
	 */
	public void insertRecordRouteDataConstraints(RecordedRouteData data) {
		try {
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

			ContentValues values = new ContentValues();
			values.put("route_lat", data.getRouteLat());
			values.put("route_lng", data.getRouteLng());
			values.put("route_name", data.getRouteName());

			long insertStatus = db.insert("TABLE_RECORDED_ROUTES_DATA", null,
					values);
			if (insertStatus != -1) {
				CommonUtilities.log_i(TAG, "insertROUTEDATA(): Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "insertROUTEDATA(): Insertion failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a waypoint to routeName; the waypoint's own route-name field is stored as
	 * waypoint_name.
	 */
	public void insertRecordRouteDataWayPoints(RecordedRouteWayPoints waypointData, String routeName) {
		try {
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			ContentValues values = new ContentValues();
			values.put("route_lat", waypointData.getRouteLat());
			values.put("route_lng", waypointData.getRouteLng());
			values.put("waypoint_name", waypointData.getRouteName());
			values.put("route_name", routeName);
			// A null description is left out, so desc stays NULL.
			if (waypointData.getRouteDesc() != null) {
				values.put("desc", waypointData.getRouteDesc());
			}
			db.insert("TABLE_ROUTE_WAYPOINTS", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the list row of a recorded route. route_name is the primary key, so a second route
	 * with the same name is rejected and only logged.
	 */
	public void insertRecordRouteListConstraints(RecordedRouteList routeSaveTime) {
		try {
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			ContentValues values = new ContentValues();
			values.put("route_name", routeSaveTime.getRouteName());
			values.put("is_route", routeSaveTime.getIsRecording());
			values.put("route_from_name", routeSaveTime.getFromAddress());
			values.put("route_to_name", routeSaveTime.getToAddress());
			values.put("date_created", routeSaveTime.getDateCreated());
			values.put("route_display_name", routeSaveTime.getDisplayName());

			long insertStatus = db.insert("TABLE_RECORDED_ROUTES_LIST",
					null, values);
			if (insertStatus != -1) {
				CommonUtilities.log_i(TAG, "insertROUTELIST(): Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG, "insertROUTELIST(): Insertion failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param timeline The timeline details which needs to inserted
	 * */
	public void insertTimeline(Timeline timeline) {
		// Declared outside the try so the catch can close it.
		SQLiteDatabase db = null;

		try {
			AppPreferences prefs = AppPreferences.getInstance(mContext);

			// Timeline entries are recorded only for signed-in users.
			if (!prefs.isUserLoggedIn()) {
				return;
			}

			// May rewrite the timeline's type and ref id; a view that maps to a same-day review or
			// navigation is dropped here.
			if (!validateItemForDbInsertion(timeline)) {
				return;
			}

			// Deletes earlier same-day view entries for the place before this one is added.
			sortTimelineForNewEntry(timeline);

			db = this.getWritableDatabase(strDbPassword);
			ContentValues values = new ContentValues();

			values.put("user_id", timeline.getUserId());
			values.put("data_type", timeline.getDataType());
			values.put("ref_id", timeline.getRefId());
			// The caller's date string is stored unchanged; the same-day checks apply date() to
			// it.
			values.put("date_created", timeline.getDateTimeCreated());

			long insertStatus = db.insert("TABLE_USER_TIMELINE", null, values);

			if (insertStatus != -1) {
				CommonUtilities.log_i(TAG, "Timeline record inserted");
			} else {
				CommonUtilities.log_i(TAG, "Timeline record not inserted");
			}
		}
		catch (Exception e) {
			CommonUtilities.log_e(TAG, "Timeline record exception in insertion");
			if (db !=null) {
				db.close();
			}
			e.printStackTrace();
		}
	}

	/**
	 * @return Returns a Boolean flag indicating whether the categories
	 * table is empty or not
	 * */
	public boolean isCategoriesTableEmpty() {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

		// COUNT(*) without GROUP BY returns exactly one row, so moveToFirst succeeds and index 0
		// holds the count.
		String selectQuery = "SELECT COUNT(*) FROM TABLE_POI_CATEGORIES";
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getInt(0) <= 0) {
				cursor.close();
				return true;
			}

			cursor.close();
		}

		db.close();

		return false;
	}

	/**
	 * Verify whether the user's email is verified or
	 * not
	 *
	 * @return Boolean flag indicating whether the email
	 * is verified or not
	 * */
	public boolean isEmailVerified() {
		try {
			AppPreferences prefs = AppPreferences.getInstance(mContext);

			// Looks up the profile of the signed-in id from AppPreferences.
			String selectQuery = "SELECT  * FROM TABLE_PROFILE WHERE user_id= ?;";
			String[] selectionArgs = new String[] { String.valueOf(prefs.getUserId()) };

			SQLiteDatabase db = this.getReadableDatabase(strDbPassword);

			Cursor cursor = null;
			boolean resultFlag = false;

			try {
				cursor = db.rawQuery(selectQuery, selectionArgs);

				// A profile row alone makes the result true; the column value below can turn it
				// back to false.
				if (cursor.getCount() > 0) {
					resultFlag = true;
				}

				if (cursor.moveToFirst()) {
					do {
						String strValue = cursor.getString(cursor.getColumnIndex("user_is_email_verified"));
						// "0" gives false and "1" true; any other value keeps true. A NULL value
						// throws here, the exception is printed and the result stays true.
						if (strValue.equals("0")) {
							resultFlag = false;
						} else if (strValue.equals("1")) {
							resultFlag = true;
						}
					} while (cursor.moveToNext());
				}

				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();

				if (cursor != null) {
					cursor.close();
				}
			}

			return resultFlag;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * @param placeId Id of the place to be checked
	 * @param enlistType The enlist type to be checked
	 * @return Returns a Boolean flag indicating whether a place exists
	 * as a enlisted favorite or not
	 * */
	public boolean isEnlistedFavoritePlaceExistsForTag(String placeId, String enlistType) {
		boolean resultFlag = false;

		// True when the user already has this place saved under this enlist type.
		String selectQuery = "SELECT  * FROM TABLE_FAVORITE_PLACES WHERE tag = ?  AND user_id = ? AND p_id = ?;";
		String[] selectionArgs = new String[] { String.valueOf(enlistType),
				String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)), String.valueOf(placeId) };

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		if (cursor.getCount() > 0) {
			resultFlag = true;
		}

		cursor.close();

		return resultFlag;
	}

	/**
	 * @param enlistType The enlisted favorite to be validated
	 * @return Returns a Boolean flag indicating whether a place exists
	 * as a enlisted favorite or not
	 * */
	public boolean isEnlistedFavoritePlaceForTag(String enlistType) {
		boolean resultFlag = false;

		// True when the user has any favourite under this enlist type;
		// insertOrUpdateEnlistedFavorite then overwrites instead of adding.
		String selectQuery = "SELECT  * FROM TABLE_FAVORITE_PLACES WHERE tag = ?  AND user_id = ?;";
		String[] selectionArgs = new String[] { String.valueOf(enlistType),
				String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)) };

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		if (cursor.getCount() > 0) {
			resultFlag = true;
		}

		cursor.close();

		return resultFlag;
	}

	/**
	 * @param place Needs to be checked as a favorite for the
	 * current user
	 * @return Returns a Boolean flag indicating whether a place is
	 * a favorite or not
	 * */
	public boolean isFavoritePlaceForUser(Place place) {
		boolean isFavoritePlace = false;
		String selectQuery;
		String[] selectionArgs;

		// Pins have no place id, so they are matched by coordinates truncated to six decimals and
		// used as LIKE prefixes, the format insertFavorite stores.
		if (place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
			DecimalFormat df = new DecimalFormat("#.000000"); // Maintain the
			// floating point
			// precision
			df.setRoundingMode(RoundingMode.DOWN);

			selectQuery = "SELECT  * FROM TABLE_FAVORITE_PLACES WHERE y"
					+ " LIKE '" + df.format(place.getY()) + "%' AND "
					+ "x LIKE '"
					+ df.format(place.getX())
					+ "%' AND tag = 'fav_pins'"
					+ " AND user_id = ? ;";
			selectionArgs = new String[] { String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)) };
		} else {
			// Other favourites are matched by place id for the current user, whatever their tag.
			selectQuery = "SELECT  * FROM TABLE_FAVORITE_PLACES WHERE p_id=?"
					+ " AND user_id = ?;";
			selectionArgs = new String[] { String.valueOf(place.getId()),
					String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)) };
		}

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		if (cursor.getCount() > 0) {
			isFavoritePlace = true;
		}

		cursor.close();

		return isFavoritePlace;
	}

	/* isMapDownloaded : To check whether the offline has been downloaded for the current app language
	@return: boolean flag. True if map is downloaded, False if not.
	 */
	public boolean isMapDownloaded(Context context) {
		try {
			AppPreferences pref = AppPreferences.getInstance(context);

			// Status 1, for the language chosen in AppPreferences, "ur" or "en".
			String selectQuery = "SELECT  * FROM TABLE_OFFLINE_MAPS WHERE language_type = '"
					+ (pref.isUrduEnabled() ? "ur" : "en")
					+ "' AND status = 1;";

			SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
			Cursor cursor = null;
			boolean mapDownloaded = false;

			try {
				cursor = db.rawQuery(selectQuery, null);

				if (cursor.getCount() > 0) {
					mapDownloaded = true;
				}

				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();

				if (cursor != null) {
					cursor.close();
				}
			}

			return mapDownloaded;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * True when a map of this language has status 2, 3 or 4; getMapInProgressByLanguage looks only
	 * for 2 or 3.
	 */
	public boolean isMapInProgress(String languageType) {
		String sql = "SELECT * FROM TABLE_OFFLINE_MAPS WHERE language_type = ?" +
				" AND (status = 2 OR status = 3 OR status = 4);";

		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(languageType) });

		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}

		cursor.close();

		return false;
	}

	/**
	 * @param userId User Id of profile to be checked
	 * @return Returns a Boolean flag indicating whether the user
	 * has a profile or not
	 * */
	public boolean isProfile(String userId) {
		boolean isProfile = false;
		String selectQuery = "SELECT  * FROM TABLE_PROFILE WHERE user_id=?;";

		// True when a TABLE_PROFILE row has this id; updateOrInsertProfile relies on it.
		SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(userId) });

		if (cursor.getCount() > 0) {
			isProfile = true;
			cursor.close();
			return isProfile;
		}

		cursor.close();

		return isProfile;
	}

	/**
	 * @return Returns a Boolean flag indicating whether the
	 * subcategories table is empty or not
	 * */
	public boolean isSubCategoriesTableEmpty() {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		// Same COUNT(*) check as isCategoriesTableEmpty, on the subcategories table.
		String selectQuery = "SELECT COUNT(*) FROM TABLE_POI_SUBCATEGORIES";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getInt(0) <= 0) {
				cursor.close();
				return true;
			}

			cursor.close();
		}

		db.close();

		return false;
	}

	/**
	 * Called by the helper on the first open of a new database. Foreign keys are switched on
	 * before the tables are created; an exception is printed and the database keeps whatever the
	 * successful statements made.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			this.enableForeignKeysConstraint(db);
			this.createTableTasks(db);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All migration steps live in DatabaseVersionChanges, which also holds a reference to this
	 * helper.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dbVersionChanges.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * @param notificationId The notification Id to be removed
	 * */
	public void removeAdNotification(String notificationId) {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		// Deletes the ad with this id; an unknown id deletes nothing and logs nothing.
		int deleteStatus = db.delete("TABLE_ADS_NOTIFICATIONS",
				"ad_id=?", new String[] { String.valueOf(notificationId) });

		if (deleteStatus > 0) {
			CommonUtilities.log_i(TAG, "removeAdNotification(): removed successfully");
		}
	}

	/**
	 * Deletes every notification with this id, for all users.
	 */
	public void removeNotification(String notificationId) {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		int deleteStatus = db.delete("TABLE_NOTIFICATIONS",
				"notification_id=?", new String[] { String.valueOf(notificationId) });

		if (deleteStatus > 0) {
			CommonUtilities.log_i(TAG, "removeNotification(): removed successfully");
		}
	}

	/**
	 * Returns true when at least one review row with this id was deleted.
	 */
	public boolean removeUserReview(int reviewId) {
		SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
		int deleteStatus = db.delete("TABLE_USER_REVIEWS_DETAILS",
				"user_review_id='" + reviewId + "'", null);

		if (deleteStatus > 0) {
			CommonUtilities.log_i(TAG, "removeUserReview(): removed successfully");
		}

		return (deleteStatus > 0);
	}

	/**
	 * Upserts run before removals, so an id present in both an upsert list and a removal list ends
	 * up deleted.
	 */
	public void syncCategoriesFromServer(ArrayList<POICategory> categories, ArrayList<POISubcategory> subCategories, ArrayList<POICategory> toRemoveCategories, ArrayList<POISubcategory> toRemoveSubCategories) {
		insertOrUpdateCategories(categories);
		insertOrUpdateSubCategories(subCategories);

		removeCategories(toRemoveCategories);
		removeSubCategories(toRemoveSubCategories);
	}

	public void updateAdNotificationDeletedStatus(String adId, String statusDeleted, String dateModified) {
		// All three values must be valid strings, otherwise nothing is written.
		if (!StringUtils.isValidString(adId) || !StringUtils.isValidString(statusDeleted) || !StringUtils.isValidString(dateModified)) {
			return;
		}
		try {
			long updateStatus = 0;
			SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
			ContentValues contentValues = new ContentValues();
			contentValues.put("status_deleted", statusDeleted);
			contentValues.put("date_modified", dateModified);

			updateStatus = db.update("TABLE_ADS_NOTIFICATIONS", contentValues, "ad_id = ?",
					new String[] { adId });
			if (updateStatus != -1) {
				CommonUtilities.log_i(TAG, "updateAdNotificationStatus(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateAdNotificationStatus(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update the status of an ad notification.
	 *
	 * @param adId         Id of the ad notification
	 * @param adStatus     New status of the ad
	 * @param dateModified Date time stamp of the modification
	 */
	public void updateAdNotificationStatus(String adId, String adStatus, String dateModified) {
		// Writes only when all three values are valid strings.
		if (StringUtils.isValidString(adId) && StringUtils.isValidString(adStatus) && StringUtils.isValidString(dateModified)) {
			try {
				SQLiteDatabase db = getWritableDatabase(strDbPassword);
				ContentValues cv = new ContentValues();
				cv.put("ad_status", adStatus);
				cv.put("date_modified", dateModified);

				long result = db.update("TABLE_ADS_NOTIFICATIONS", cv, "ad_id = ?", new String[]{adId});

				if (result != -1) {
					CommonUtilities.log_i(TAG, "updateAdNotificationStatus(): Updated successfully");
				} else {
					CommonUtilities.log_i(TAG, "updateAdNotificationStatus(): Updation failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Update POI contributed place
	 *
	 * @param newPlace       Pass the Place object which needs to be updated
	 * @param dateTimeStamp  Date time stamp of updated time stamp
	 * @return               Result of the update, -1 on failure
	 */
	public long updateContributedPlace(Place newPlace, String dateTimeStamp) {
		long result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("p_id", newPlace.getId().trim());
			cv.put("fkey", newPlace.getFKey().trim());
			cv.put("place_type", newPlace.getType());
			cv.put("category_name", newPlace.getSubCategoryName());
			cv.put("category_id", String.valueOf(newPlace.getSubCategoryId()));
			cv.put("place_name", newPlace.getName().trim());
			cv.put("city_name", newPlace.getCityName().trim());
			cv.put("address", newPlace.getAddress().trim());
			cv.put("subarea", newPlace.getSubArea().trim());
			cv.put("phone", newPlace.getPhone().trim());
			cv.put("x", String.valueOf(newPlace.getX()));
			cv.put("y", String.valueOf(newPlace.getY()));
			cv.put("rating_value", newPlace.getRatingValue().trim());
			cv.put("date_modified", dateTimeStamp);
			cv.put("city_id", String.valueOf(newPlace.getCityID()));
			cv.put("reviews_count", newPlace.getReviewsCount().trim());
			cv.put("photo_count", newPlace.getPhotosCount().trim());
			cv.put("area", newPlace.getArea());
			cv.put("province", newPlace.getProvince());
			cv.put("description", newPlace.getDescription());
			cv.put("country", newPlace.getCountry());
			cv.put("user_id", AppPreferences.getInstance(mContext).getUserId());

			cv.put("email", newPlace.getEmail());
			cv.put("fax", newPlace.getFax());
			cv.put("website", newPlace.getWebsite());
			cv.put("workdays_opentime", newPlace.getOpeningHoursWorkDaysOpenTime());
			cv.put("workdays_closetime", newPlace.getOpeningHoursWorkDaysCloseTime());
			cv.put("weekend_opentime", newPlace.getOpeningHoursWeekendsOpenTime());
			cv.put("weekend_closetime", newPlace.getOpeningHoursWeekendsCloseTime());
			cv.put("place_tags", newPlace.getTags());
			cv.put("poi_contributed_status", newPlace.getContributedPOIStatus());
			cv.put("poi_contributed_live_id", newPlace.getContributedPOILiveID());
			// The parent category is always re-derived from the subcategory here, whereas
			// insertContributedPlace first uses the place's own category id.
			cv.put("place_parent_category_id", getCategoryIdForSubcatId(newPlace.getSubCategoryId() + ""));

			// Returns the number of rows changed: 0 when no contribution has this p_id.
			result = db.update("TABLE_PLACES_POI_CONTRIBUTED", cv, "p_id = ?", new String[]{newPlace.getId().trim()});

			if (result != -1) {
				CommonUtilities.log_i(TAG, "updateContributedPlace(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateContributedPlace(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Update the label of favorite place.
	 *
	 * @param newPlaceObject Pass the new Place object against which label should be updated.
	 * @param dateTimeStamp  should pass the current timestamp.
	 * @return               Result of the update
	 */
	public long updateFavouriteLabel(Place newPlaceObject, String dateTimeStamp) {

		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		String whereClause;
		String[] whereArgs;
		// An empty or "-1" favourite id means the row is found by coordinates: only pins of the
		// current user whose truncated coordinates match as LIKE prefixes are relabelled.
		if (newPlaceObject.getFavouriteId().isEmpty() || newPlaceObject.getFavouriteId().equalsIgnoreCase("") ||
				newPlaceObject.getFavouriteId().length() <= 0 || newPlaceObject.getFavouriteId().equalsIgnoreCase("-1")) {

			DecimalFormat decForm = new DecimalFormat("#.000000");
			decForm.setRoundingMode(RoundingMode.DOWN);
			String yValue = decForm.format(newPlaceObject.getY());
			String xValue = decForm.format(newPlaceObject.getX());
			whereClause = "y LIKE ? AND x LIKE ? AND tag = 'fav_pins' AND user_id = ? ;";
			whereArgs = new String[]{yValue + "%", xValue + "%", AppUtils.getUserIdOrDeviceId(mContext)};

		} else {
			// A known fav_id selects that favourite of the current user.
			whereClause = "fav_id= ? AND user_id = ? ;";
			whereArgs = new String[]{newPlaceObject.getFavouriteId(), AppUtils.getUserIdOrDeviceId(mContext)};
		}
		cv.put("place_label", newPlaceObject.getName());
		cv.put("date_modified", dateTimeStamp);
		// update returns the number of rows relabelled, 0 when none matched.
		long result = db.update("TABLE_FAVORITE_PLACES", cv, whereClause, whereArgs);

		if (result != -1) {
			CommonUtilities.log_i(TAG, "updateFavouriteLabel(): Updated favourite place label");
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------------------------------

	public void updateIsEmailVerified(String isEmailVerified) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("user_is_email_verified", isEmailVerified);

			// Targets the signed-in id from AppPreferences, not the device fallback.
			long result = db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{String.valueOf(AppPreferences.getInstance(mContext).getUserId())});

			if (result != -1) {
				CommonUtilities.log_i(TAG, "updateIsEmailVerified(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateIsEmailVerified(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the caller's ContentValues to the sharer's row; every key in cv must be a column of
	 * LIVE_LOCATION_SHARING.
	 */
	public void updateLiveLocationSharingData(String sharerUserId, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		db.update("LIVE_LOCATION_SHARING", cv, "sharer_id = ?", new String[]{sharerUserId});
	}

	/**
	 * The map id is written into the clause as a number.
	 */
	public void updateMapDownloadId(int mapId, long downloadId){
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("download_id", downloadId);
		db.update("TABLE_OFFLINE_MAPS", cv, "map_id = "+mapId, null);
		CommonUtilities.log_i(TAG, "updateMapDownloadId(): Updated");
	}

	/**
	 * Changes only status; isMapDownloaded and getDownloadedMap look for 1, the in-progress checks
	 * for 2 to 4.
	 */
	public void updateMapStatus(int mapId, int status, String s){
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update("TABLE_OFFLINE_MAPS", cv, "map_id = "+mapId, null);
		CommonUtilities.log_i(TAG, "updateMapStatus(): Updated");
	}

	/**
	 * Updates the notification read status according to the boolean value of
	 * 'isRead'
	 */
	public boolean updateNotificationReadStatus(String notifId, String dateCreated,
												boolean isRead) {
		boolean result = false;
		if (StringUtils.isValidString(notifId) && StringUtils.isValidString(dateCreated)) {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			// Stored as "1" or "0", the text getNotificationsCountByUserId compares against.
			cv.put("is_read", isRead ? "1" : "0");
			// Only marking a notification as read re-stamps date_modified.
			if (isRead) {
				cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
			}
			// A notification is identified by its id together with its creation time.
			long updateResult = db.update("TABLE_NOTIFICATIONS", cv,
					"notification_id = ? AND date_created = ?",
					new String[]{notifId, dateCreated});

			// update returns a row count, so 0 matched rows still yields true; only -1 gives
			// false.
			result = updateResult != -1;
			if (result) {
				CommonUtilities.log_i(
						TAG,
						"updateNotificationReadStatus(): Updated notification read status = "
								+ isRead);
			}
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------------------------------

	// Group 'Profile' Table functions

	/**
	 * Updates the user's profile if it exists, otherwise inserts it
	 */
	public void updateOrInsertProfile(Profile lordarioProfile, String dateModified) {

		String userId = lordarioProfile.getUserId();
		// The user id decides whether updateProfile or insertProfile runs; updateProfile opens its
		// own writable handle.
		if (isProfile(userId)) {
			updateProfile(lordarioProfile, dateModified, null);
		} else {
			insertProfile(lordarioProfile, dateModified);
		}
	}

	/**
	 * Change the status of pending image
	 *
	 * @param id The record in the DB which is linked with some POI id and its unsent
	 *           images id.
	 */
	public void updatePendingImageStatusToDone(String id) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			// 1 takes the row out of getAllPendingImages.
			cv.put("image_sent_status", 1);

			long result = db.update("TABLE_PENDING_IMAGES", cv, "pending_image_id = ?",
					new String[]{id});

			if (result > 0) {
				CommonUtilities.log_i(TAG, "updatePendingImageStatusToDone():update successfully");
			} else {
				CommonUtilities.log_i(TAG, "InsertPendingImageData(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtilities.log_i(TAG, "InsertPendingImageData(): update failed");
		}
	}

	/**
	 * Update the uploaded image counts
	 *
	 * @param pendingImageId id for pending images
	 * @param uploadedCount  success uploaded image count
	 */
	public void updatePendingImagesUploadCount(String pendingImageId, int uploadedCount) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			// Stores the running count of uploaded images; total_images_count is not changed.
			cv.put("uploaded_images_count", uploadedCount);

			long result = db.update("TABLE_PENDING_IMAGES", cv, "pending_image_id = ?",
					new String[]{pendingImageId});

			if (result > 0) {
				CommonUtilities.log_i(TAG, "updatePendingImagesUri():update successfully");
			} else {
				CommonUtilities.log_i(TAG, "updatePendingImagesUri(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtilities.log_i(TAG, "InsertPendingImageData(): update failed");
		}
	}

	/**
	 * Update the list of pending images
	 *
	 * @param pendingImageId id for pending images
	 * @param urisListString list of uri's in json format string which needs to be uploaded
	 */
	public void updatePendingImagesUri(String pendingImageId, String urisListString) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			// Replaces the stored URI list string as a whole.
			cv.put("pending_image_uri", urisListString);

			long result = db.update("TABLE_PENDING_IMAGES", cv, "pending_image_id = ?",
					new String[]{pendingImageId});

			if (result > 0) {
				CommonUtilities.log_i(TAG, "updatePendingImagesUri():update successfully");
			} else {
				CommonUtilities.log_i(TAG, "updatePendingImagesUri(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtilities.log_i(TAG, "InsertPendingImageData(): update failed");
		}
	}

	/**
	 * Update user profile's DOB column with the provided DOB value.
	 *
	 * @param DOB value for profile's dob
	 * @return boolean value
	 */
	public Boolean updateProfileDOB(String DOB) {
		Boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("user_dob", DOB);

			// Targets the signed-in id from AppPreferences. Returns true unless update reports -1,
			// so also when no row matched.
			long dbResult = db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{String.valueOf(AppPreferences.getInstance(mContext).getUserId())});

			if (dbResult != -1) {
				CommonUtilities.log_i(TAG, "updateProfileDOB(): Updated successfully");
				result = true;
			} else {
				CommonUtilities.log_i(TAG, "updateProfileDOB(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Update user profile's email column with the provided email value.
	 *
	 * @param email Value for profile's email
	 */
	public void updateProfileEmail(String email) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("user_email", email);

			// Same signed-in id as the other single-field profile updates.
			long result = db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{String.valueOf(AppPreferences.getInstance(mContext).getUserId())});

			if (result != -1) {
				CommonUtilities.log_i(TAG, "updateProfileEmail(): Updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateProfileEmail(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update user profile's phone column with the provided phone value.
	 *
	 * @param phone Value for profile's phone
	 * @return boolean value
	 */
	public Boolean updateProfilePhoneNumber(String phone) {
		Boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("user_phone", phone);

			// As in updateProfileDOB, the result is true unless update reports -1.
			long dbResult = db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{String.valueOf(AppPreferences.getInstance(mContext).getUserId())});

			if (dbResult != -1) {
				CommonUtilities.log_i(TAG, "updateProfilePhoneNumber(): Updated successfully");
				result = true;
			} else {
				CommonUtilities.log_i(TAG, "updateProfilePhoneNumber(): Updation failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Group 'Destinations' (recent) Table functions


	/**
	 * Update new user id in recent (history) destinations
	 */
	public void updateRecentDestination(String newUserId) {
		// Rows created before sign-in carry the device Android id, so that id selects the rows to
		// move.
		String userId = new DeviceUtils(mContext).getDeviceAndroidID();
		ContentValues cv = new ContentValues();
		cv.put("user_id", newUserId);

		long result = -1;
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		try {
			// When the new user already has dropped-pin destinations, those are deleted first;
			// then all device rows, pins included, are moved to the new user.
			if (!checkForDropPins(newUserId)) {
				result = db.update("TABLE_RECENT_DESTINATIONS", cv, "user_id = ? ",
						new String[]{userId});
			} else {
				// Remove the user's dropped pin before moving the device's destinations to the user
				db.delete("TABLE_RECENT_DESTINATIONS", "user_id = ? AND p_id = '-1'", new String[]{newUserId});
				result = db.update("TABLE_RECENT_DESTINATIONS", cv, "user_id = ? ",
						new String[]{userId});


			}

			if (result != -1) {
				CommonUtilities.log_i(TAG, "updateRecentDestination(): updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateRecentDestination(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Group 'Recent Search Phrases' Table functions

	/**
	 * Update new user id in recent search text
	 */
	public void updateRecentSearchPhrases(String newUserId) {

		// Same device Android id as updateRecentDestination; only phrases stored under it move to
		// the new user.
		String userId = new DeviceUtils(mContext).getDeviceAndroidID();
		ContentValues cv = new ContentValues();
		cv.put("user_id", newUserId);

		long result;

		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			result = db.update("TABLE_RECENT_SEARCH_PHRASES", cv, "user_id = ?",
					new String[]{userId});

			if (result != -1) {
				CommonUtilities.log_i(TAG, "updateRecentSearchPhrases(): updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateRecentSearchPhrases(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a route with this name was renamed, false when none matched or an error
	 * occurred.
	 */
	public boolean updateRecordedRouteDisplayName(String routeDisplayName, String routeName){
		boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("route_display_name", routeDisplayName);
			int rowsAffected = db.update("TABLE_RECORDED_ROUTES_LIST", cv, "route_name = ?", new String[]{routeName});
			result = rowsAffected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sets the route's start name; an unknown route changes nothing and logs a failure.
	 */
	public void updateRecordedRouteFromLocationName(String routeFromLocationName, String routeName) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("route_from_name", routeFromLocationName);
			long result = db.update("TABLE_RECORDED_ROUTES_LIST", cv, "route_name = ?", new String[]{routeName});

			if (result > 0) {
				CommonUtilities.log_i(TAG, "updateRecorderRouteStatusToDone():update successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateRecorderRouteStatus(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtilities.log_i(TAG, "updateRecorderRouteStatus: update failed");
		}
	}

	/**
	 * Sets the route's end name the same way.
	 */
	public void updateRecordedRouteToLocationName(String routeToLocationName, String routeName) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("route_to_name", routeToLocationName);
			long result = db.update("TABLE_RECORDED_ROUTES_LIST", cv, "route_name = ?", new String[]{routeName});

			if (result > 0) {
				CommonUtilities.log_i(TAG, "updateRecorderRouteStatusToDone():update successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateRecorderRouteStatus(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtilities.log_i(TAG, "updateRecorderRouteStatus: update failed");
		}
	}

	/**
	 * Writes is_route, which getRecorderRouteList reads back as the recording flag.
	 */
	public void updateRecorderRouteStatus(int isRouteStatus, String routeName) {
		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			ContentValues cv = new ContentValues();
			cv.put("is_route", isRouteStatus);
			long result = db.update("TABLE_RECORDED_ROUTES_LIST", cv, "route_name = ?", new String[]{routeName});

			if (result > 0) {
				CommonUtilities.log_i(TAG, "updateRecorderRouteStatusToDone():update successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateRecorderRouteStatus(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtilities.log_i(TAG, "updateRecorderRouteStatus: update failed");
		}
	}

	/**
	 * Stores the check-in sync stamp and re-stamps the profile; a user without a profile row
	 * changes nothing.
	 */
	public void updateSyncCheckInTimestampForUser(String checkInTimestamp) {
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("user_sync_checkins_timestamp", checkInTimestamp);
		cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
		db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});
	}

	/**
	 * Same pattern for the contributions sync stamp.
	 */
	public void updateSyncContributionsTimestampForUser(String contributionTimestamp) {
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("user_sync_contributions_timestamp", contributionTimestamp);
		cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
		db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});
	}

	/**
	 * Same pattern for the favourites sync stamp, which getSyncFavoritesTimestampForUser reads
	 * back.
	 */
	public void updateSyncFavoritesTimestampForUser(String favoritesTimestamp) {
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("user_sync_favorites_timestamp", favoritesTimestamp);
		cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
		db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});
	}

	/**
	 * Same pattern for the reviews sync stamp; the number of rows changed is logged.
	 */
	public void updateSyncReviewTimestampForUser(String reviewTimestamp) {
		SQLiteDatabase db = getWritableDatabase(strDbPassword);
		ContentValues cv = new ContentValues();
		cv.put("user_sync_reviews_timestamp", reviewTimestamp);
		cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
		long result = db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});

		CommonUtilities.log_i(TAG, "updateSyncReviewTimestampForUser(): Updated review timestampo for user " + result);
	}

	//-----------------------------------------------------------------------------------------------------------------------

	// Group 'Recent Searches' Table functions

	/**
	 * Update new user id in recent searches
	 */
	public void updateUserIdRecentSearchSync(String newUserId) {

		// Moves recent searches from the device Android id to newUserId; rows of other users stay
		// as they are.
		String userId = new DeviceUtils(mContext).getDeviceAndroidID();
		ContentValues cv = new ContentValues();
		cv.put("user_id", newUserId);

		long result;

		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);
			result = db.update("TABLE_RECENT_SEARCHES", cv, "user_id = ?", new String[]{userId});

			if (result != -1) {
				CommonUtilities.log_i(TAG, "updateUserIdRecentSearchSync(): updated successfully");
			} else {
				CommonUtilities.log_i(TAG, "updateUserIdRecentSearchSync(): update failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update place's user review details
	 *
	 * @param object Pass the Review object which needs to be updated
	 * @return       Id of the review, -1 on failure
	 */
	public long updateUserReview(Review object) {
		long result, reviewId;

		try {
			SQLiteDatabase db = getWritableDatabase(strDbPassword);

			CommonUtilities.log_i(TAG, "updateUserReview(): Query is processing ...");

			// date_created and the voice input URL are not part of the update, so they keep their
			// inserted values.
			ContentValues cv = new ContentValues();
			cv.put("p_id", object.getPlaceId());
			cv.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
			cv.put("user_review_text", object.getText());
			cv.put("user_review_rating", object.getRatingValue());
			cv.put("user_review_rating_cat1", object.getRatingValueCat1());
			cv.put("user_review_rating_cat2", object.getRatingValueCat2());
			cv.put("user_review_rating_cat3", object.getRatingValueCat3());
			cv.put("user_review_comments_count", object.getCommentsCount());
			cv.put("user_review_likes", object.getReviewLikes());
			cv.put("user_review_likes_up", object.getCountLikesUp());
			cv.put("user_review_likes_down", object.getCountLikesDown());
			cv.put("date_modified", object.getDateTimeModified());
			cv.put("user_review_id", object.getReviewId() + "");

			// Matches the review by its id written as text, the form insertUserReview stores.
			result = db.update("TABLE_USER_REVIEWS_DETAILS", cv, "user_review_id = ?", new String[]{String.valueOf(object.getReviewId())});

			if (result > 0) {
				reviewId = object.getReviewId();
				CommonUtilities.log_i(TAG, "updateUserReview(): Updated successfully");
			} else {
				// The review id is returned even when no row matched; only an exception gives -1.
				reviewId = object.getReviewId();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reviewId = -1;
		}
		return reviewId;
	}

}
