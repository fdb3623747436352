package lordario.databases;
import android.content.Context;
import android.database.Cursor;

import com.miratix.tplmaps.R;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import lordario.security.utils.SQLCipherUtils;
import lordario.structures.app.AdNotification;
import lordario.structures.app.Notification;
import lordario.structures.app.Place;
import lordario.utils.KeyHashUtils;

public class DatabaseHandler extends SQLiteOpenHelper {

	private Context mContext;
	private static DatabaseHandler mInstance = null;
	private final String strDbPassword;

	private static final String TAG = "DatabaseHandler";

	private final DatabaseVersionChanges dbVersionChanges;

	private DatabaseHandler(Context context) {
		// calling a constructor of a base class SQLiteOpenHelper
		super(context, "db_app_encrypt", null,
				26);
		mContext = context;
		// The password has to be set before the conversion and before any getReadableDatabase
		// call, since every open of the encrypted file passes it.
		strDbPassword = KeyHashUtils.getKeyHashBase64(context);
		try {
			// The plain database "db_tpl_maps" is converted into the encrypted "db_app_encrypt"
			// before anything opens the encrypted file, so its rows are there by the time
			// dbVersionChanges and the demo-profile and tag checks below read or write it.
			SQLCipherUtils.convertPlainTextToSQLCipheredDB(mContext,
                    "db_tpl_maps",
                    "db_app_encrypt", strDbPassword);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Created before the demo-profile and tag checks, so those run with the version-change
		// handler already built.
		dbVersionChanges = new DatabaseVersionChanges(mContext, this);

		insertDemoProfileIfNotExists();

		checkForOldFavTag();
	}

	/**
	 * True when the user has at least one recent destination with p_id '-1'. String.valueOf on a
	 * null userID yields the text "null", which only matches a row stored with that literal
	 * user_id.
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
	 * Legacy favourite tags are rewritten: "favorite_home" becomes "home" and "favorite_work"
	 * becomes "office". The existence check skips the update when no row carries the old tag. It
	 * runs on each construction.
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
	 * Every statement uses IF NOT EXISTS, so calling this again leaves existing tables and their
	 * data alone. A column added here never reaches a table that already exists on a device.
	 */
	private void createTableTasks(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PLACES_POI (p_id TEXT PRIMARY KEY, fkey TEXT, place_type TEXT, category_name TEXT, category_id TEXT, place_name TEXT, place_name_ur TEXT, city_name TEXT, address TEXT, address_ur TEXT, phone TEXT, x TEXT, y TEXT, rating_value TEXT, date_created datetime, date_modified datetime, city_id TEXT, subarea TEXT, area TEXT, province TEXT, reviews_count TEXT DEFAULT '0', photo_count TEXT DEFAULT '0', email TEXT, fax TEXT, website TEXT,  workdays_opentime TEXT, workdays_closetime TEXT, weekend_opentime TEXT, weekend_closetime TEXT, description TEXT, place_parent_category_id TEXT, country TEXT, iscs TEXT, is_wheelchair TEXT, polygon_type TEXT, coordinates_polygon TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE (user_id TEXT PRIMARY KEY, user_email TEXT, user_name TEXT, user_address TEXT, user_address_x TEXT, user_address_y TEXT, user_image_src TEXT, user_dob datetime, user_gender TEXT, user_profession TEXT, date_created datetime, date_modified datetime, user_cityid TEXT, user_review_count INTEGER DEFAULT 0, user_checkins_count INTEGER DEFAULT 0, user_contributions_count INTEGER DEFAULT 0, user_sync_reviews_timestamp TEXT DEFAULT '', user_sync_checkins_timestamp TEXT DEFAULT '', user_sync_contributions_timestamp TEXT DEFAULT '', user_phone TEXT DEFAULT '', user_is_email_verified TEXT DEFAULT '', user_sync_favorites_timestamp TEXT DEFAULT '' );");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PLACES_POI_CONTRIBUTED (p_id TEXT PRIMARY KEY, fkey TEXT, place_type TEXT, category_name TEXT, category_id TEXT, place_name TEXT, city_name TEXT, address TEXT, phone TEXT, x TEXT, y TEXT, rating_value TEXT, date_created datetime, date_modified datetime, city_id TEXT, subarea TEXT,reviews_count TEXT DEFAULT '0', photo_count TEXT DEFAULT '0', area TEXT,province TEXT,email TEXT, fax TEXT, website TEXT,  workdays_opentime TEXT, workdays_closetime TEXT, weekend_opentime TEXT, weekend_closetime TEXT, description TEXT, user_id TEXT, poi_contributed_status TEXT, poi_contributed_live_id TEXT, place_parent_category_id TEXT, country TEXT, place_tags TEXT, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_LOCATION_DETAILS (uld_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, x TEXT, y TEXT, speed TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_CONNECTION_DETAILS (ucd_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, connection TEXT, connected_to TEXT, device_mac_address TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECENT_SEARCH_PHRASES (serial INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, recent_search_phrase TEXT, recent_search_bounds TEXT, date_created datetime, date_modified datetime, iscs TEXT, subcategory_id TEXT, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECENT_SEARCHES (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, uld_id INTEGER, ucd_id INTEGER, date_created datetime, date_modified datetime, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(uld_id) REFERENCES TABLE_USER_LOCATION_DETAILS(uld_id), FOREIGN KEY(ucd_id) REFERENCES TABLE_USER_CONNECTION_DETAILS(ucd_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PLACES_VIEWED (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, uld_id INTEGER, ucd_id INTEGER, date_created datetime, date_modified datetime, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(uld_id) REFERENCES TABLE_USER_LOCATION_DETAILS(uld_id), FOREIGN KEY(ucd_id) REFERENCES TABLE_USER_CONNECTION_DETAILS(ucd_id));");

		// Rows inserted without is_favourite_place count as favourites, because of the NOT NULL
		// DEFAULT 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_FAVORITE_PLACES (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, tag TEXT DEFAULT '', date_created datetime, date_modified datetime, x TEXT, y TEXT, place_label TEXT, fav_id TEXT, is_favourite_place INTEGER NOT NULL DEFAULT 1 , fkey TEXT, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CHECK_INS (user_check_in_id TEXT PRIMARY KEY, user_id TEXT, p_id TEXT, ucd_id TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id),FOREIGN KEY(ucd_id) REFERENCES TABLE_USER_CONNECTION_DETAILS(ucd_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_USER_REVIEWS_DETAILS (user_review_id TEXT PRIMARY KEY, user_id TEXT, p_id TEXT, user_review_text TEXT, user_review_voice_input_url TEXT, user_review_rating FLOAT, user_review_rating_cat1 FLOAT, user_review_rating_cat2 FLOAT, user_review_rating_cat3 FLOAT, user_review_comments_count INTEGER, user_review_likes INTEGER, user_review_likes_up INTEGER, user_review_likes_down INTEGER, date_created datetime, date_modified datetime, FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id), FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id));");

		// Dropped pins share this table with real places and are marked by p_id '-1'.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RECENT_DESTINATIONS (serial INTEGER PRIMARY KEY AUTOINCREMENT, p_id TEXT, user_id TEXT, date_created datetime, date_modified datetime, FOREIGN KEY(p_id) REFERENCES TABLE_PLACES_POI(p_id), FOREIGN KEY(user_id) REFERENCES TABLE_PROFILE(user_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_POI_CATEGORIES (category_id TEXT PRIMARY KEY, category_name TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_POI_SUBCATEGORIES (subcategory_id TEXT PRIMARY KEY, subcategory_name TEXT, category_id TEXT, FOREIGN KEY(category_id) REFERENCES TABLE_POI_CATEGORIES(category_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_NOTIFICATIONS (serial INTEGER PRIMARY KEY AUTOINCREMENT, notification_id TEXT, user_id TEXT, poi_id TEXT, from_sender TEXT, title TEXT, message TEXT, type TEXT, desc TEXT, data TEXT, is_read TEXT, date_created datetime, user_name TEXT, notification_type TEXT, date_modified datetime);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_OFFLINE_MAPS (serial INTEGER PRIMARY KEY AUTOINCREMENT, map_id INTEGER, area_id INTEGER, area_name TEXT, file_name TEXT, file_size DOUBLE, version INTEGER, x DOUBLE, y DOUBLE, language_type TEXT, server_path TEXT, status INTEGER, download_id LONG, date_created datetime, date_modified datetime);");

		// STRING is not a SQLite type name, so ad_id gets NUMERIC affinity. An id that looks like
		// a number is stored as one, e.g. '0012' is read back as '12'. The same holds for
		// pending_image_id and for download_id, declared LONG.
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
	 * Every column read here has to be in the result set, which the SELECT * queries on
	 * TABLE_ADS_NOTIFICATIONS provide. Column x is the longitude and y the latitude.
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
	 * Rows whose ad_status or status_deleted is NULL are left out too, because a != comparison
	 * with NULL is never true in SQL. Newest delivered first.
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
	 * Unread means a non-empty status that is neither opened nor dismissed. NULL status or
	 * status_deleted drops the row, as above. With no ORDER BY, the row order is whatever SQLite
	 * returns.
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
	 * Every matching check-in is visited and the last one's date_modified is kept. Without ORDER
	 * BY, which row is last is up to SQLite. Returns "" when the place has no check-ins.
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
	 * The cursor must carry both the place columns and the favourite columns (is_favourite_place,
	 * fav_id, serial, tag). The "cp" columns exist only in TABLE_PLACES_POI_CONTRIBUTED.
	 * category_id, x and y must hold numbers: "12" parses to 12, while null or "" throws.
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
		place.setSubCategoryId(Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("category_id"))));
		place.setCategoryId(cursor.getString(cursor
				.getColumnIndex("place_parent_category_id")));
		// Runs on the caller's db, so the category lookup uses the same connection as the cursor.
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

		// The match is case-insensitive, so "CP" also reads the contributed-place columns.
		if (dataType.equalsIgnoreCase("cp")) {
			place.setTags(cursor.getString(cursor
					.getColumnIndex("place_tags")));
			place.setContributedPOIStatus(cursor.getString(cursor
					.getColumnIndex("poi_contributed_status")));
			place.setContributedPOILiveID(cursor.getString(cursor
					.getColumnIndex("poi_contributed_live_id")));
		}
		// A stored 0 means not a favourite. Any positive value, including the column default 1,
		// means favourite.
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
	 * One instance per process. Only the context from the first call is stored; contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized DatabaseHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHandler(context);
		}
		return mInstance;
	}

	/**
	 * The type column must hold an integer string; null or non-numeric text makes parseInt throw.
	 * Column desc fills the description and data fills the url.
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

}
