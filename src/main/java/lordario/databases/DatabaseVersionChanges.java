package lordario.databases;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;

public class DatabaseVersionChanges {
	private final Context mContext;
	private final DatabaseHandler mDatabaseHandler;
	private static final String TAG = "DatabaseVersionChanges";

	public DatabaseVersionChanges(Context context, DatabaseHandler dbHandler) {
		mContext = context;
		mDatabaseHandler = dbHandler;
	}

	/**
	 * Delete data related to user
	 * 
	 * @param database
	 */
	private void flushAllUserData(SQLiteDatabase database) {
		mDatabaseHandler
				.dropTable(
						database,
						new String[] {
								"TABLE_ADS_NOTIFICATIONS",
								"TABLE_OFFLINE_MAPS",
								"TABLE_NOTIFICATIONS",
								"TABLE_RECENT_DESTINATIONS",
								"TABLE_USER_REVIEWS_DETAILS",
								"TABLE_CHECK_INS",
								"TABLE_FAVORITE_PLACES",
								"TABLE_PLACES_VIEWED",
								"TABLE_RECENT_SEARCHES",
								"TABLE_RECENT_SEARCH_PHRASES",
								"TABLE_USER_CONNECTION_DETAILS",
								"TABLE_USER_LOCATION_DETAILS",
								"TABLE_POI_SUBCATEGORIES",
								"TABLE_POI_CATEGORIES",
								"TABLE_POI_CONTRIBUTIONS",
								"TABLE_PLACES_POI_CONTRIBUTED",
								"TABLE_PROFILE",
								"TABLE_PLACES_POI" });
		mDatabaseHandler.onCreate(database);
		AppPreferences.getInstance(mContext).clearAll();
	}

	/**
	 * Exclusive changes required for database version 9 to 10
	 * 
	 * @param database
	 */
	private void changesFor9To10(SQLiteDatabase database) {
		/* Adding subcategory with sub_id 197 to category 26 */
		insertSubcategoryEntry(database, "197", "Acme", "26");
	}

	/**
	 * @param database
	 * @param subcategoryId
	 * @param subcategoryName
	 * @param categoryId
	 */
	private void insertSubcategoryEntry(SQLiteDatabase database,
			String subcategoryId, String subcategoryName, String categoryId) {

		try {
			ContentValues subcategoryValues = new ContentValues();
			subcategoryValues.put("subcategory_id", subcategoryId);
			subcategoryValues.put("subcategory_name", subcategoryName);
			subcategoryValues.put("category_id", categoryId);

			// Inserting Row
			long result = database.insert("TABLE_POI_SUBCATEGORIES", null,
					subcategoryValues);

			if (result != -1) {
				CommonUtilities.log_i(TAG,
						"insertSubcategoryEntry(): Inserted successfully");
			} else {
				CommonUtilities.log_i(TAG,
						"insertSubcategoryEntry(): Insertion failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exclusive changes required for database version 10 to 11
	 * 
	 * @param database
	 */
	private void changesFor10To11(SQLiteDatabase database) {
		/* Add user_phone column to TABLE_PROFILE */
		database.execSQL("ALTER TABLE TABLE_PROFILE ADD COLUMN user_phone TEXT DEFAULT ''");
		/* Add user_sync_favorites_timestamp column to TABLE_PROFILE */
		database.execSQL("ALTER TABLE TABLE_PROFILE ADD COLUMN user_sync_favorites_timestamp TEXT DEFAULT ''");
		/* Add place_tags column to TABLE_PLACES_POI_CONTRIBUTED */
		database.execSQL("ALTER TABLE TABLE_PLACES_POI_CONTRIBUTED ADD COLUMN place_tags TEXT ");
		/* Add y column to TABLE_FAVORITE_PLACES */
		database.execSQL("ALTER TABLE TABLE_FAVORITE_PLACES ADD COLUMN y TEXT ");
		/* Add x column to TABLE_FAVORITE_PLACES */
		database.execSQL("ALTER TABLE TABLE_FAVORITE_PLACES ADD COLUMN x TEXT ");
		/* Add place_label column to TABLE_FAVORITE_PLACES */
		database.execSQL("ALTER TABLE TABLE_FAVORITE_PLACES ADD COLUMN place_label TEXT ");
		/* Add fav_id column to TABLE_FAVORITE_PLACES */
		database.execSQL("ALTER TABLE TABLE_FAVORITE_PLACES ADD COLUMN fav_id TEXT  DEFAULT '-1'");
		/* Add is_favourite_place column to TABLE_FAVORITE_PLACES */
		database.execSQL("ALTER TABLE TABLE_FAVORITE_PLACES ADD COLUMN is_favourite_place INTEGER NOT NULL DEFAULT 1 ");
		/* Add fkey column to TABLE_FAVORITE_PLACES */
		database.execSQL("ALTER TABLE TABLE_FAVORITE_PLACES ADD COLUMN fkey TEXT ");
	}

	/**
	 * Exclusive changes required for database version 11 to 12 Flush all data
	 * if column is_favourite_place is not available.
	 * 
	 * @param database
	 */
	private void changesFor11to12(SQLiteDatabase database) {
		/* Flush all user data when column 'is_favourite_place' not exists */
		if (!isFavColumnExists(database)) {
			flushAllUserData(database);
		}
	}

	/**
	 * Exclusive changes required for database version 13 and above: add
	 * missing columns to 'TABLE_OFFLINE_MAPS', 'TABLE_PROFILE' and
	 * 'TABLE_USER_REVIEWS_DETAILS', drop tables 'TABLE_PENDING_IMAGES' and
	 * 'TABLE_ADS_NOTIFICATIONS' and clear the ad notification preferences.
	 * 
	 * @param database
	 */
	private void changesFor13AndAbove(SQLiteDatabase database) {
		/* Add map_id column if not already exists in TABLE_OFFLINE_MAPS */
		if (!mDatabaseHandler.hasColumn(database, "map_id",
				"TABLE_OFFLINE_MAPS")) {
			database.execSQL("ALTER TABLE TABLE_OFFLINE_MAPS ADD COLUMN map_id INTEGER ");
		}
		/*
		 * Add language_type column if not already exists in TABLE_OFFLINE_MAPS
		 */
		if (!mDatabaseHandler.hasColumn(database, "language_type",
				"TABLE_OFFLINE_MAPS")) {
			database.execSQL("ALTER TABLE TABLE_OFFLINE_MAPS ADD COLUMN language_type TEXT ");
		}
		/* Add x column if not already exists in TABLE_OFFLINE_MAPS */
		if (!mDatabaseHandler.hasColumn(database, "x",
				"TABLE_OFFLINE_MAPS")) {
			database.execSQL("ALTER TABLE TABLE_OFFLINE_MAPS ADD COLUMN x TEXT ");
		}
		/* Add y column if not already exists in TABLE_OFFLINE_MAPS */
		if (!mDatabaseHandler.hasColumn(database, "y",
				"TABLE_OFFLINE_MAPS")) {
			database.execSQL("ALTER TABLE TABLE_OFFLINE_MAPS ADD COLUMN y TEXT ");
		}
		/* Add user_is_email_verified column if not already exists in TABLE_PROFILE */
		if (!mDatabaseHandler.hasColumn(database, "user_is_email_verified",
				"TABLE_PROFILE")) {
			database.execSQL("ALTER TABLE TABLE_PROFILE ADD COLUMN user_is_email_verified TEXT DEFAULT '' ");
		}
		/*
		 * Add user_review_voice_input_url column if not already exists in
		 * TABLE_USER_REVIEWS_DETAILS
		 */
		if (!mDatabaseHandler.hasColumn(database, "user_review_voice_input_url",
				"TABLE_USER_REVIEWS_DETAILS")) {
			database.execSQL("ALTER TABLE TABLE_USER_REVIEWS_DETAILS ADD COLUMN user_review_voice_input_url TEXT ");
		}
		/* Drop the tables TABLE_PENDING_IMAGES and TABLE_ADS_NOTIFICATIONS if exists */
		mDatabaseHandler.dropTable(database, new String[] {
				"TABLE_PENDING_IMAGES", "TABLE_ADS_NOTIFICATIONS" });
		/* Clear the app ad notification data from shared preferences */
		AppPreferences.getInstance(mContext).removeAppAdNotificationTimestamp();
		AppPreferences.getInstance(mContext)
				.removeAdNotificationStatSyncTimeStamp();
		AppPreferences.getInstance(mContext).setIsDeviceDetailsUpdated(false);
	}

	/**
	 * Exclusive changes required for database version 16 Add columns if not
	 * already exists: iscs, subcategory_id, place_name_ur, address_ur
	 * 
	 * @param database
	 */
	private void changesFor16(SQLiteDatabase database) {
		/* Add iscs column if not already exists in TABLE_PLACES_POI */
		if (!mDatabaseHandler.hasColumn(database, "iscs",
				"TABLE_PLACES_POI")) {
			database.execSQL("ALTER TABLE TABLE_PLACES_POI ADD COLUMN iscs TEXT DEFAULT 'n' ");
		}
		/*
		 * Add iscs column if not already exists in
		 * TABLE_RECENT_SEARCH_PHRASES
		 */
		if (!mDatabaseHandler.hasColumn(database, "iscs",
				"TABLE_RECENT_SEARCH_PHRASES")) {
			database.execSQL("ALTER TABLE TABLE_RECENT_SEARCH_PHRASES ADD COLUMN iscs TEXT DEFAULT 'n' ");
		}
		/*
		 * Add subcategory_id column if not already exists in
		 * TABLE_RECENT_SEARCH_PHRASES
		 */
		if (!mDatabaseHandler.hasColumn(database,
				"subcategory_id", "TABLE_RECENT_SEARCH_PHRASES")) {
			database.execSQL("ALTER TABLE TABLE_RECENT_SEARCH_PHRASES ADD COLUMN subcategory_id TEXT DEFAULT 'n' ");
		}
		/*
		 * Add place_name_ur column if not already exists in TABLE_PLACES_POI
		 */
		if (!mDatabaseHandler.hasColumn(database, "place_name_ur",
				"TABLE_PLACES_POI")) {
			database.execSQL("ALTER TABLE TABLE_PLACES_POI ADD COLUMN place_name_ur TEXT DEFAULT ''");
		}
		/*
		 * Add address_ur column if not already exists in TABLE_PLACES_POI
		 */
		if (!mDatabaseHandler.hasColumn(database, "address_ur",
				"TABLE_PLACES_POI")) {
			database.execSQL("ALTER TABLE TABLE_PLACES_POI ADD COLUMN address_ur TEXT DEFAULT ''");
		}

	}

	/**
	 * Exclusive changes required for database version 17 Add columns if not
	 * already exists: {@link #changesFor13AndAbove(SQLiteDatabase)}
	 * {@link #changesFor16(SQLiteDatabase)} Drop tables:
	 * 
	 * <pre>
	 * - TABLE_POI_SUBCATEGORIES
	 * - TABLE_POI_CATEGORIES
	 * </pre>
	 * 
	 * @param database
	 */
	private void changesFor17(SQLiteDatabase database) {
		if (mDatabaseHandler == null) {
			return;
		}
		/* Add columns if not already exists */
		changesFor13AndAbove(database);
		changesFor16(database);

		mDatabaseHandler.dropTable(database, new String[] {
				"TABLE_POI_SUBCATEGORIES", "TABLE_POI_CATEGORIES" });
		AppPreferences.getInstance(mContext).removeCategoriesSyncTimeStamp();
	}

	/**
	 * Exclusive changes required for database version 18 Add column
	 * is_wheelchair to TABLE_PLACES_POI
	 * 
	 * @param database
	 */
	private void changesFor18(SQLiteDatabase database) {
		if (mDatabaseHandler == null) {
			return;
		}
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "is_wheelchair",
				"TABLE_PLACES_POI")) {
			database.execSQL("ALTER TABLE TABLE_PLACES_POI ADD COLUMN is_wheelchair TEXT DEFAULT 'n' ");
		}
	}

	/**
	 * Exclusive changes required for database version 19 Add column poi_id to
	 * TABLE_NOTIFICATIONS
	 * 
	 * @param database
	 */
	private void changesFor19(SQLiteDatabase database) {
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "poi_id",
				"TABLE_NOTIFICATIONS")) {
			database.execSQL("ALTER TABLE TABLE_NOTIFICATIONS ADD COLUMN poi_id TEXT ");
		}
	}

	/**
	 * No changes are required for database version 20
	 * 
	 * @param database
	 */
	private void changesFor20(SQLiteDatabase database) {

	}

	/**
	 * Exclusive changes required for database version 21 Add columns user_name
	 * and notification_type to TABLE_NOTIFICATIONS
	 * 
	 * @param database
	 */
	private void changesFor21(SQLiteDatabase database) {
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "user_name",
				"TABLE_NOTIFICATIONS")) {
			database.execSQL("ALTER TABLE TABLE_NOTIFICATIONS ADD COLUMN user_name TEXT ");
		}
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "notification_type",
				"TABLE_NOTIFICATIONS")) {
			database.execSQL("ALTER TABLE TABLE_NOTIFICATIONS ADD COLUMN notification_type TEXT ");
		}
	}

	/**
	 * Exclusive changes required for database version 22 Add columns
	 * user_review_likes_up and user_review_likes_down to
	 * TABLE_USER_REVIEWS_DETAILS
	 * 
	 * @param database
	 */
	private void changesFor22(SQLiteDatabase database) {
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "user_review_likes_up",
				"TABLE_USER_REVIEWS_DETAILS")) {
			database.execSQL("ALTER TABLE TABLE_USER_REVIEWS_DETAILS ADD COLUMN user_review_likes_up INTEGER ");
		}
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "user_review_likes_down",
				"TABLE_USER_REVIEWS_DETAILS")) {
			database.execSQL("ALTER TABLE TABLE_USER_REVIEWS_DETAILS ADD COLUMN user_review_likes_down INTEGER ");
		}
	}

	/**
	 * Exclusive changes required for database version 23 Add column
	 * photo_count to TABLE_PLACES_POI and TABLE_PLACES_POI_CONTRIBUTED
	 * 
	 * @param database
	 */
	private void changesFor23(SQLiteDatabase database) {
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "photo_count",
				"TABLE_PLACES_POI")) {
			database.execSQL("ALTER TABLE TABLE_PLACES_POI ADD COLUMN photo_count TEXT DEFAULT '0' ");
		}
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "photo_count",
				"TABLE_PLACES_POI_CONTRIBUTED")) {
			database.execSQL("ALTER TABLE TABLE_PLACES_POI_CONTRIBUTED ADD COLUMN photo_count TEXT DEFAULT '0' ");
		}
	}

	/**
	 * Exclusive changes required for database version 24 Add columns
	 * user_review_rating_cat1, user_review_rating_cat2 and
	 * user_review_rating_cat3 to TABLE_USER_REVIEWS_DETAILS
	 * 
	 * @param database
	 */
	private void changesFor24(SQLiteDatabase database) {
		/* Add column 1 if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "user_review_rating_cat1",
				"TABLE_USER_REVIEWS_DETAILS")) {
			database.execSQL("ALTER TABLE TABLE_USER_REVIEWS_DETAILS ADD COLUMN user_review_rating_cat1 FLOAT ");
		}
		/* Add column 2 if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "user_review_rating_cat2",
				"TABLE_USER_REVIEWS_DETAILS")) {
			database.execSQL("ALTER TABLE TABLE_USER_REVIEWS_DETAILS ADD COLUMN user_review_rating_cat2 FLOAT ");
		}
		/* Add column 3 if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "user_review_rating_cat3",
				"TABLE_USER_REVIEWS_DETAILS")) {
			database.execSQL("ALTER TABLE TABLE_USER_REVIEWS_DETAILS ADD COLUMN user_review_rating_cat3 FLOAT ");
		}
	}

	/**
	 * Exclusive changes required for database version 25 Add column
	 * recent_search_bounds to TABLE_RECENT_SEARCH_PHRASES
	 * 
	 * @param database
	 */
	private void changesFor25(SQLiteDatabase database) {
		/* Add column if not already exists */
		if (!mDatabaseHandler.hasColumn(database, "recent_search_bounds",
				"TABLE_RECENT_SEARCH_PHRASES")) {
			database.execSQL("ALTER TABLE TABLE_RECENT_SEARCH_PHRASES ADD COLUMN recent_search_bounds TEXT ");
		}
	}

	private boolean isFavColumnExists(SQLiteDatabase database) {
		Cursor cursor;
		cursor = database.rawQuery("SELECT * FROM TABLE_FAVORITE_PLACES",
				null);
		return cursor.getColumnIndex("is_favourite_place") > -1;
	}

	private void preOnCreateTasks(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Each case falls through so every later version's changes are applied
		switch (oldVersion) {
		case 9:
			changesFor9To10(db);
		case 10:
			changesFor10To11(db);
		case 11:
			changesFor11to12(db);
		case 12:
		case 13:
			changesFor13AndAbove(db);
		case 14:
		case 15:
			changesFor16(db);
		case 16:
			changesFor17(db);
		case 17:
			changesFor18(db);
		case 18:
			changesFor19(db);
		case 19:
			changesFor20(db);
		case 20:
			changesFor21(db);
		case 21:
			changesFor22(db);
		case 22:
			changesFor23(db);
		case 23:
			changesFor24(db);
		case 24:
			changesFor25(db);
			break;
		default:
			break;
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 8) {
			// Databases of version 8 or older are flushed and recreated
			flushAllUserData(db);
			return;
		}

		preOnCreateTasks(db, oldVersion, newVersion);
		mDatabaseHandler.onCreate(db);
		postOnCreateTasks(db, oldVersion, newVersion);

	}

	/**
	 * Version specific changes after create method is called and tables gets
	 * created. Use this method for structural changes
	 */
	private void postOnCreateTasks(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
}
