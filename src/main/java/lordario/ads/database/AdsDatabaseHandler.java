/*
 * Keeps ads and the user's interactions with them in an SQLCipher-encrypted SQLite database,
 * shared through one lazily created instance. The constructor derives the password once and first
 * migrates any plain-text copy. Each access then opens the database with that password. Ad rows
 * arrive in batches and are read back by active time window or by a missing local image; the image
 * downloader later fills that image in by ad id. Interaction rows are inserted or updated keyed by
 * ad id plus appear time, and are read back or cleared all at once. Most failures are printed and
 * swallowed rather than thrown.
 */
package lordario.ads.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import lordario.ads.structures.Ad;
import lordario.ads.structures.AdUserInteraction;
import lordario.security.utils.SQLCipherUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.KeyHashUtils;

public class AdsDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Single shared handler; getInstance creates it on first call and every later call gets this
     * object back, whatever context is passed.
     */
    private static AdsDatabaseHandler mInstance = null;
    private static final String TAG = "AdsDatabaseHandler";

    /**
     * Password used for every getReadableDatabase/getWritableDatabase call; set once in the
     * constructor from KeyHashUtils.
     */
    private final String strDbPassword;

    // Database Version is used to identify updated scheme version
    private static final int DATABASE_VERSION = 1;

    private AdsDatabaseHandler(Context context) {
        super(context, "db_ads_encrypt", null, DATABASE_VERSION);

        // The password must be known before the migration below, which encrypts with it, and
        // before any database is opened.
        strDbPassword = KeyHashUtils.getKeyHashBase64(context);

        try {
            // Migrate an existing plain-text database into the encrypted one.
            SQLCipherUtils.convertPlainTextToSQLCipheredDB(context, "db_tpl_maps_ads", "db_ads_encrypt", strDbPassword);
        } catch (Exception e) {
            // A failed migration is only printed, so the handler is still built and later calls
            // use the encrypted database as it stands.
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads racing on first use cannot both construct the handler and run
     * the migration twice.
     */
    public static synchronized AdsDatabaseHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdsDatabaseHandler(context);
        }
        return mInstance;
    }

    private void dropTable(String[] tablesArr) {
        try {
            SQLiteDatabase db = getWritableDatabase(strDbPassword);
            for (String table :
                    tablesArr) {
                // IF EXISTS lets the drop succeed on a database where a table was never created.
                db.execSQL("DROP TABLE IF EXISTS " + table);
                CommonUtilities.log_i(TAG, "dropTable(): TABLE NAMED" + table + " has been DROPPED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Foreign key constraint enabling for consistency
    private void enableForeignKeysConstraint(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Reads columns by position, so it depends on SELECT * returning the TABLE_SERVER_ADS columns
     * in their CREATE order: id, link, image URL, screen, sponsor, insert, start, finish, local
     * file name. ad_screen is stored as TEXT and parsed back with Integer.valueOf, which throws if
     * that column is null or not numeric. The cursor is closed here, so callers must not use it
     * afterwards; an empty cursor yields an empty list.
     */
    private ArrayList<Ad> getListAdsFromCursor(Cursor cursor) {
        ArrayList<Ad> listAds = new ArrayList<Ad>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Ad ad = new Ad()
                        .setAdId(cursor.getInt(0))
                        .setAdLink(cursor.getString(1))
                        .setAdImageURL(cursor.getString(2))
                        .setAdScreen(Integer.valueOf(cursor.getString(3)))
                        .setAdSponsor(cursor.getString(4))
                        .setAdInsertDateTime(cursor.getString(5))
                        .setAdDurationStartTime(cursor.getString(6))
                        .setAdDurationFinishTime(cursor.getString(7))
                        .setAdImageLocalFileName(cursor.getString(8));
                // Adding Ad to list
                listAds.add(ad);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listAds;
    }

    /**
     * Same positional mapping for TABLE_USER_INTERACTIONS: ad_id, user_id, appear time, close
     * time, action. user_id and ad_action go through Integer.valueOf, so a null in either column
     * throws. The cursor is closed before returning.
     */
    private ArrayList<AdUserInteraction> getListUserInteractionsFromCursor(Cursor cursor) {
        ArrayList<AdUserInteraction> listAds = new ArrayList<AdUserInteraction>();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AdUserInteraction adUserInteraction = new AdUserInteraction()
                        .setAdId(cursor.getInt(0))
                        .setUserId(Integer.valueOf(cursor.getString(1)))
                        .setAdAppearTime(cursor.getString(2))
                        .setAdCloseTime(cursor.getString(3))
                        .setAdAction(Integer.valueOf(cursor.getString(4)));
                // Add AdUserInteraction to list
                listAds.add(adUserInteraction);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listAds;
    }

    private void insertAdUserInteraction(AdUserInteraction adUserInteraction) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        try {
            ContentValues values = new ContentValues();
            values.put("ad_id", adUserInteraction.getAdId());
            values.put("user_id", adUserInteraction.getUserId());
            values.put("ad_appear_time", adUserInteraction.getAdAppearTime());
            values.put("ad_close_time", adUserInteraction.getAdCloseTime());
            values.put("ad_action", adUserInteraction.getAdAction());
            // Because ad_id references TABLE_SERVER_ADS, the row is rejected if foreign keys are
            // enforced on this connection and the ad is missing.
            db.insert("TABLE_USER_INTERACTIONS", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close(); // Closing database connection
        }
    }

    /**
     * An interaction is identified by ad_id together with ad_appear_time. For example, ad 7 shown
     * at the same appear time twice counts as one existing row, while ad 7 shown at two different
     * times gives two rows.
     */
    private boolean isAdAlreadyInteractedByUser(AdUserInteraction adUserInteraction) {
        SQLiteDatabase db = getReadableDatabase(strDbPassword);
        boolean isAlreadyExists = false;
        try {
            String selectQuery = "SELECT  * FROM TABLE_USER_INTERACTIONS WHERE "
                    + "ad_id=" + adUserInteraction.getAdId()
                    + " AND ad_appear_time=?;";
            CommonUtilities.log_i(TAG, "isAdAlreadyInteractedByUser():" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(adUserInteraction.getAdAppearTime())});
            // Any matching row is enough; the count is only compared with zero.
            isAlreadyExists = (cursor.getCount() > 0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close(); // Closing database connection
        return isAlreadyExists;
    }

    private void updateAdUserInteraction(AdUserInteraction adUserInteraction) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);

        ContentValues values = new ContentValues();
        values.put("ad_appear_time", adUserInteraction.getAdAppearTime());
        values.put("ad_close_time", adUserInteraction.getAdCloseTime());
        values.put("user_id", adUserInteraction.getUserId());
        values.put("ad_action", adUserInteraction.getAdAction());

        // The WHERE uses the same ad_id plus ad_appear_time key as the existence check, so only
        // that showing is rewritten; ad_appear_time is also set to the value it already matched.
        db.update("TABLE_USER_INTERACTIONS",
                values,
                "ad_id = '" + adUserInteraction.getAdId()
                        + "' AND ad_appear_time = ?",
                new String[]{String.valueOf(adUserInteraction.getAdAppearTime())});

        db.close(); // Closing database connection

        CommonUtilities.log_i(TAG, "updateAdUserInteraction(): Record Updated");
    }

    public void deleteAdsDataBeforeDateTime(String dateTime) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        // SQLite's Datetime() normalises the argument to "YYYY-MM-DD HH:MM:SS" text, and the
        // comparison with the stored text is lexical. Ordering is only correct when stored finish
        // times use that same layout. Ads finishing exactly at dateTime are kept.
        int affected = db.delete("TABLE_SERVER_ADS",
                "ad_finish_datetime < Datetime(?)",
                new String[]{String.valueOf(dateTime)});

        if (affected > 0) {
            CommonUtilities.log_i(TAG, "deleteAdsDataBeforeDateTime(): Deleted ads data before " + dateTime);
        }
    }

    public void deleteUserInteractionsData() {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        // A null where clause removes every row, and delete then returns how many were removed.
        int affected = db.delete("TABLE_USER_INTERACTIONS", null, null);

        if (affected > 0) {
            CommonUtilities.log_i(TAG, "deleteUserInteractionsData(): Deleted " + affected + " records");
        }
    }

    /**
     * Returns ads whose window contains dateTime, with the start inclusive and the finish
     * exclusive. An ad running from 10:00 to 12:00 on the queried day is returned for 10:00 and
     * 11:59, but not for 12:00.
     */
    public ArrayList<Ad> getAdsForDurationDateTime(String dateTime) {
        String selectQuery = "SELECT * FROM TABLE_SERVER_ADS WHERE "
                + "ad_start_datetime <= Datetime(?)" +
                " AND ad_finish_datetime > Datetime(?);";
        SQLiteDatabase db = getReadableDatabase(strDbPassword);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dateTime), String.valueOf(dateTime)});
        ArrayList<Ad> listAds = getListAdsFromCursor(cursor);
        db.close(); // Closing database connection
        return listAds;
    }

    /**
     * Selects ads whose image has not been saved locally yet. Once updateAdImageLocalFileName
     * stores a name for an ad, that ad drops out of this result.
     */
    public ArrayList<Ad> getAdsForImageDownloader() {
        String selectQuery = "SELECT * FROM TABLE_SERVER_ADS WHERE "
                + "ad_image_local_file_name IS NULL"
                + " OR ad_image_local_file_name == ''"
                + " ;";
        SQLiteDatabase db = getReadableDatabase(strDbPassword);
        Cursor cursor = db.rawQuery(selectQuery, null);
        CommonUtilities.log_i(TAG, "getAdsForDateTime():" + selectQuery);
        ArrayList<Ad> listAds = getListAdsFromCursor(cursor);
        db.close(); // Closing database connection
        return listAds;
    }

    public ArrayList<AdUserInteraction> getAdsUserInteractionsData() {
        String selectQuery = "SELECT * FROM TABLE_USER_INTERACTIONS;";
        SQLiteDatabase db = getReadableDatabase(strDbPassword);
        Cursor cursor = db.rawQuery(selectQuery, null);
        CommonUtilities.log_i(TAG, "getAdsForDateTime():" + selectQuery);
        ArrayList<AdUserInteraction> listAds = getListUserInteractionsFromCursor(cursor);
        db.close(); // Closing database connection
        return listAds;
    }

    /**
     * Builds every ContentValues first and only then inserts them one by one. ad_id is the primary
     * key, so a row whose id already exists is not inserted and does not replace the stored one.
     * The log line is written whenever the list is non-empty, whether or not each insert
     * succeeded.
     */
    public void insertAds(ArrayList<Ad> listAds) {
        try {
            ContentValues values;
            SQLiteDatabase db = getWritableDatabase(strDbPassword);
            ArrayList<ContentValues> listValues = new ArrayList<>();
            for (Ad ad : listAds) {
                values = new ContentValues();
                values.put("ad_id", ad.getAdId());
                values.put("ad_link", ad.getAdLink());
                // String.valueOf turns a null URL into the text "null" rather than a SQL NULL.
                values.put("ad_image_url", String.valueOf(ad.getAdImageURL()));
                values.put("ad_screen", ad.getAdScreen());
                values.put("ad_sponsor", ad.getAdSponsor());
                values.put("ad_insert_datetime", ad.getAdInsertDateTime());
                values.put("ad_start_datetime", ad.getAdDurationStartTime());
                values.put("ad_finish_datetime", ad.getAdDurationFinishTime());
                values.put("ad_image_local_file_name", ad.getAdImageLocalFileName());
                // Add Ad values to list
                listValues.add(values);
            }
            for (ContentValues contentValues : listValues) {
                // Inserting Row
                db.insert("TABLE_SERVER_ADS", null, contentValues);
            }
            if (listValues.size() > 0) {
                CommonUtilities.log_i(TAG, "insertAds() STATUS: Records inserted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as an upsert on the ad_id and appear-time key. The existence check and the write each
     * open and close the database separately. Any exception from either step is printed and not
     * rethrown.
     */
    public void manageAdUserInteraction(AdUserInteraction adUserInteraction) {
        try {
            if (isAdAlreadyInteractedByUser(adUserInteraction)) {
                updateAdUserInteraction(adUserInteraction);
            } else {
                insertAdUserInteraction(adUserInteraction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // Runs before the CREATE statements so the foreign key declared in
            // TABLE_USER_INTERACTIONS is enforced on this connection.
            enableForeignKeysConstraint(sqLiteDatabase);
            String CREATE_TABLE_SERVER_ADS = "CREATE TABLE IF NOT EXISTS TABLE_SERVER_ADS ("
                    + "ad_id INTEGER PRIMARY KEY, "
                    + "ad_link TEXT, "
                    + "ad_image_url TEXT, "
                    + "ad_screen TEXT, "
                    + "ad_sponsor TEXT, "
                    + "ad_insert_datetime datetime, "
                    + "ad_start_datetime datetime, "
                    + "ad_finish_datetime datetime, "
                    + "ad_image_local_file_name TEXT "
                    + ");";

            String CREATE_TABLE_USER_INTERACTIONS = "CREATE TABLE IF NOT EXISTS TABLE_USER_INTERACTIONS ("
                    + "ad_id INTEGER, "
                    + "user_id INTEGER, "
                    + "ad_appear_time datetime, "
                    + "ad_close_time datetime,"
                    + "ad_action INTEGER, "
                    + "FOREIGN KEY(ad_id)"
                    + " REFERENCES TABLE_SERVER_ADS(ad_id)"
                    + ");";

            sqLiteDatabase.execSQL(CREATE_TABLE_SERVER_ADS);
            sqLiteDatabase.execSQL(CREATE_TABLE_USER_INTERACTIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops the referencing TABLE_USER_INTERACTIONS before TABLE_SERVER_ADS, then rebuilds
        // both empty, so all stored data is lost on a version change.
        dropTable(new String[]{"TABLE_USER_INTERACTIONS", "TABLE_SERVER_ADS"});
        onCreate(sqLiteDatabase);
    }

    /**
     * imagePath is stored as given. AdsImageDownloadManager passes only the file's name, not its
     * full path.
     */
    public void updateAdImageLocalFileName(int adId, String imagePath) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);

        ContentValues values = new ContentValues();
        values.put("ad_image_local_file_name", imagePath);
        db.update("TABLE_SERVER_ADS",
                values,
                "ad_id = " + adId,
                null);
        db.close(); // Closing database connection
        CommonUtilities.log_i(TAG, "updateAdImageLocalFileName(): Record Updated for adId=" + adId + " & localFileName=" + imagePath);
    }
}
