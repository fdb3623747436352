package lordario.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.telvino.LngLat;
import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Notification;
import lordario.structures.app.OfflineMap;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * SQLCipher helper. Every database open passes strDbPassword to unlock the encrypted file.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TAG;
    private Context mContext;

    private final String strDbPassword;


    /**
     * Parses and returns ArrayList<Notifications> from database
     * @param limitNum number of notifications to return, pass -1 to return all notifications for given userid
     * @param userID user whose notifications are read, the device id is used when it is not valid
     * @return ArrayList<Notifications> from the given query
     */
    private ArrayList<Notification> getNotificationsByUserId(int limitNum, String userID){
        String userId;
        if(StringUtils.isValidString(userID)){
            userId = userID;
        } else {
            // When no valid user id is given, rows stored under the device UUID are read instead.
            userId = DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID);
        }

        ArrayList<Notification> notifications = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase(strDbPassword);

        String selectQuery = "SELECT * FROM TABLE_NOTIFICATIONS" +
                " WHERE user_id = ?" +
                "  ORDER BY date_created DESC";

        // Only a positive limit adds a LIMIT clause, so 0 and every negative value return all
        // rows, not just -1. For example, 5 appends " LIMIT 5". The value is an int, so
        // concatenating it cannot alter the query text.
        if(limitNum > 0){
            selectQuery += " LIMIT "+ limitNum;
        }
        // String.valueOf on a null id gives the text "null", which is bound as a string and not as
        // SQL NULL.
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
        // getColumnIndex gives -1 for a column absent from the result, and reading index -1
        // throws. Every column named here must therefore be in the query's select list.
        OfflineMap map = new OfflineMap();
        map.setId(cursor.getInt(cursor.getColumnIndex("map_id")));
        map.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
        map.setAreaName(cursor.getString(cursor.getColumnIndex("area_name")));
        map.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        map.setFileSize(cursor.getDouble(cursor.getColumnIndex("file_size")));
        map.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        LngLat lngLat = new LngLat();
        // x holds the longitude and y the latitude.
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

    private POICategory getPOICategoryObject(Cursor cursor){
        POICategory category = new POICategory();
        // category_id is read as text and parsed. A null or non-numeric value throws.
        category.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));
        category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
        return category;
    }

    /**
     * Pending image object from cursor
     */
    private PendingImage getPendingImageObjectFromCursor(Cursor cursor){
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
        String strQuery = "SELECT * FROM TABLE_PLACES_POI_CONTRIBUTED" +
                " WHERE user_id = ?" +
                "  AND p_id = ?" +
                "  ORDER BY date_modified DESC";

        SQLiteDatabase experienceDB = getReadableDatabase(strDbPassword);
        Cursor cursor = experienceDB.rawQuery(strQuery, new String[]{
                String.valueOf(AppPreferences.getInstance(mContext).getUserId()), String.valueOf(placeId)});
        Place place = null;
        if (cursor.moveToFirst()) {
                // Only the first row is used. Because of the DESC order, this is the most recently
                // modified contribution. The "cp" tag makes the parser read the contribution
                // columns.
                place = getPlaceObjectFromCursor(cursor,"cp",experienceDB);
        }

        cursor.close();
        // The database is closed once the single row has been parsed, since
        // getPlaceObjectFromCursor needs it open until then.
        experienceDB.close();

        return place;
    }


    /**
     * Returns Place object from DB for Favourite Item from TABLE_FAVORITE_PLACES
     * @param favoritePlaceID Serial number of the item on TABLE_FAVORITE_PLACES table
     */
    private Place getPlaceForFavoriteItem(String favoritePlaceID, int timelineDataType) {
        Place place = null;

        String strQuery;
        SQLiteDatabase experienceDB;
        Cursor cursor;

        /**
         * For Favourite DROP PIN, query is different
         */
        if (timelineDataType == Timeline.TimelineDataType.FAV_DROP_PIN.ordinal() && StringUtils.isValidString(favoritePlaceID)) {
            strQuery = "SELECT * "
                    + " FROM TABLE_FAVORITE_PLACES"
                    + " WHERE serial = ?"
                    + "  ORDER BY date_modified DESC";
            experienceDB = getReadableDatabase(strDbPassword);
            cursor = experienceDB.rawQuery(strQuery, new String[]{favoritePlaceID});

            if (cursor.moveToFirst()) {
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
                experienceDB.execSQL(strQueryForTable);
                place = new Place();

                place.setId(cursor.getString(cursor.getColumnIndex("p_id")));

                place.setFavouriteId(cursor.getString(cursor.getColumnIndex("fav_id")));
                // The serial is read as text and parsed. As an INTEGER PRIMARY KEY AUTOINCREMENT
                // it always holds an integer.
                place.setFavouriteSerial(Integer.parseInt(cursor.getString(cursor.getColumnIndex("serial"))));
                place.setFKey(cursor.getString(cursor.getColumnIndex("fkey")));
                place.setDateModified(cursor.getString(cursor.getColumnIndex("date_modified")));
                // Coordinates are stored as TEXT. A null or non-numeric value throws while
                // parsing.
                double x = Double.parseDouble(cursor.getString(cursor.getColumnIndex("x")));
                double y = Double.parseDouble(cursor.getString(cursor.getColumnIndex("y")));
                place.setX(x);
                place.setY(y);
                place.setName(cursor.getString(cursor.getColumnIndex("place_label")));
            }
            cursor.close();
            experienceDB.close();
            return place;
        }
        // The favourite's own coordinates are aliased to fpX and fpY so that x and y still name
        // the TABLE_PLACES_POI columns, which getPlaceObjectFromCursor reads for the place
        // position.
        strQuery = "SELECT p.*, fp.place_label, fp.x AS fpX, fp.y AS fpY, fp.fav_id, fp.fkey"
                + " FROM TABLE_PLACES_POI p"
                + " INNER JOIN TABLE_FAVORITE_PLACES fp"
                + " ON fp.p_id= p.p_id"
                + " WHERE fp.serial = ?"
                + "  ORDER BY fp.date_modified DESC";

        experienceDB = getReadableDatabase(strDbPassword);
        cursor = experienceDB.rawQuery(strQuery, new String[]{String.valueOf(favoritePlaceID)});

        if (cursor.moveToFirst()) {
            // The data type is the table name and not "cp", so the contribution columns are
            // neither needed nor read.
            place = getPlaceObjectFromCursor(cursor, "TABLE_FAVORITE_PLACES",experienceDB);
        }
        cursor.close();
        experienceDB.close();
        return place;
    }

    /**
     * @param itemId ID of the item on TABLE_RECENT_DESTINATIONS table
     * @return place object from the result set
     */
    private Place getPlaceForRecentDestination(String itemId) {
        // Returns an empty Place, not null, when no row matches.
        Place place = new Place();

        // Rows come newest first, so the loop below ends on the oldest modified match.
        String strQuery = "SELECT p.*"
                + " FROM TABLE_PLACES_POI p"
                + " INNER JOIN TABLE_RECENT_DESTINATIONS r ON r.p_id = p.p_id"
                + " WHERE r.serial = ?"
                + " ORDER BY r.date_modified DESC";
        SQLiteDatabase experienceDB = getReadableDatabase(strDbPassword);
        Cursor cursor = experienceDB.rawQuery(strQuery, new String[]{String.valueOf(itemId)});

        // keeps the place of the last matching row
        if (cursor.moveToFirst()) {
            do {
                place = getPlaceObjectFromCursor(cursor, "rs",experienceDB);

            } while (cursor.moveToNext());
        }
        cursor.close();
        experienceDB.close();

        return place;
    }

    /**
     * Returns place object from TABLE_RECENT_SEARCH_PHRASES
     * @param phraseId ID of the item on TABLE_RECENT_SEARCH_PHRASES
     * @return Place object
     */
    private Place getPlaceForSearchPhraseId(String phraseId) {
        // Returns an empty Place, not null, when no row matches. With several rows, the values of
        // the last row read are kept.
        Place place = new Place();

        String strQuery = "SELECT * "
                + "FROM TABLE_RECENT_SEARCH_PHRASES"
                + " WHERE "
                + "serial = ?;";
        SQLiteDatabase experienceDB = getReadableDatabase(strDbPassword);
        Cursor cursor = experienceDB.rawQuery(strQuery, new String[]{String.valueOf(phraseId)});

        if (cursor.moveToFirst()) {
            do {
                place.setName(cursor.getString(cursor.getColumnIndex("recent_search_phrase")));
                place.setBounds(cursor.getString(cursor.getColumnIndex("recent_search_bounds")));
                place.setIscs(cursor.getString(cursor.getColumnIndex("iscs")));
                place.setDateCreated(cursor.getString(cursor.getColumnIndex("date_created")));
                String subcatId = cursor.getString(cursor.getColumnIndex("subcategory_id"));
                // -1 marks a missing or invalid subcategory id.
                place.setSubCategoryId(StringUtils.isValidString(subcatId)? Integer.parseInt(subcatId) : (-1));


            } while (cursor.moveToNext());
        }
        cursor.close();
        experienceDB.close();

        return place;
    }

    /**
     * Parse the place data from cursor and return a place object
     * @param cursor result set from table query
     * @param placeDataType data type tag stored on the place, eg "cp" for a contributed place
     * @return Place
     */
    private Place getPlaceObjectFromCursor(Cursor cursor, String placeDataType, SQLiteDatabase db) {
        Place place = new Place();

        place.setId(cursor.getString(cursor.getColumnIndex("p_id")));
        place.setFKey(cursor.getString(cursor.getColumnIndex("fkey")));
        place.setType(cursor.getString(cursor.getColumnIndex("place_type")));
        place.setSubCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        // category_id must hold an integer, or parsing throws before any later field is set.
        place.setSubCategoryId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("category_id"))));

        place.setCategoryId(cursor.getString(cursor.getColumnIndex("place_parent_category_id")));
        // Runs a further query on the same database while this cursor is open, so the caller must
        // keep db open until parsing is done.
        place.setCategoryName(getCatNameForCatId(place.getCategoryId(), db));

        place.setName(cursor.getString(cursor.getColumnIndex("place_name")));
        place.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
        place.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        place.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

        // x and y must be numeric text, since parsing throws on null or on other text.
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

        place.getPolyGeom().setCoordinates_db(cursor.getString(cursor.getColumnIndex("coordinates_polygon")));
        // The same polygon text is kept twice: raw for the database and as a one-element list. The
        // text is not split into points.
        place.getPolyGeom().setCoordinates(Collections.singletonList(cursor.getString(cursor.getColumnIndex("coordinates_polygon"))));


        place.getPolyGeom().setType(cursor.getString(cursor.getColumnIndex("polygon_type")));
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
        String strQuery = "SELECT r.*"
                + " FROM TABLE_PLACES_POI p"
                + " INNER JOIN TABLE_RECENT_DESTINATIONS r ON r.p_id = p.p_id"
                + " WHERE r.p_id = ?"
                + " AND date(r.date_modified) = date(?);";
        SQLiteDatabase experienceDB = getReadableDatabase(strDbPassword);
        Cursor cursor = experienceDB.rawQuery(strQuery,
                new String[]{String.valueOf(placeId), String.valueOf(dateTimeCreated)});

        String itemId = null;
        if (cursor.moveToFirst()) {
            itemId = cursor.getString(cursor.getColumnIndex("serial"));
        }

        cursor.close();
        experienceDB.close();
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

        SQLiteDatabase experienceDB = getReadableDatabase(strDbPassword);
        // The id comes from AppUtils.getUserIdOrDeviceId here, while getPlaceForContribution uses
        // the stored user id from AppPreferences.
        Cursor cursor = experienceDB.rawQuery(strQuery, new String[]{
                String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)), String.valueOf(placeId),
                String.valueOf(dateTimeCreated)});


        String revId = null;
        if (cursor.moveToFirst()) {
            revId = cursor.getString(cursor.getColumnIndex("user_review_id"));
        }

        cursor.close();
        experienceDB.close();

        return revId;
    }

    /**
     * @return parse and return Review object from cursor
     */
    private Review getReviewObjectFromCursor(Cursor cursor, SQLiteDatabase db){
        Review review = new Review();
        review.setReviewId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_review_id"))));
        review.setPlaceId(cursor.getString(cursor.getColumnIndex("p_id")));

        // The profile is looked up on the same database, so db must still be open. The user id
        // comes from the profile and not straight from the cursor.
        Profile profile = getProfile(cursor.getString(cursor.getColumnIndex("user_id")),db);
        review.setUserId(profile.getUserId());
        review.setUserName(profile.getName());
        review.setImageURL(profile.getImageSrc());

        review.setText(cursor.getString(cursor.getColumnIndex("user_review_text")));
        review.setVoiceInputUrl(cursor.getString(cursor.getColumnIndex("user_review_voice_input_url")));
        // The rating is read as a float and kept as text, so 4 becomes "4.0".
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
        // Any failure, such as a missing column or non-numeric coordinates, makes this return
        // null. Callers must handle null.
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
            // Any positive value counts as a favourite. The column defaults to 1.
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
        // Keeps only the day part of the timeline time, so it can be compared through date(?) in
        // the review and recent destination queries.
        String dateCreated = (String) DateTimeUtils.getFormatValueFromDate(timeline.getDateTimeCreated(), "yyyy-MM-dd");
        // Only POI_VIEW_ON_EXPAND entries are rewritten, and only when a match exists. Other types
        // come back unchanged. The same timeline object is changed and returned.
        if (timeline.getDataType() == Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal()) {
            //will check if a view request for a particular place was sent as a result of a review action
            String revId = getReviewIdForPlaceId(timeline.getRefId(), dateCreated);
            String itemId = getRecentDestinationIdForPlaceId(timeline.getRefId(), dateCreated);

            // A review found for that day takes precedence over a recent destination. Both lookups
            // run even when the review matches.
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
        boolean hasTableEntry = false;
        SQLiteDatabase database;
        String strQuery;

        try {
            // A null db opens a readable database here. Neither this database nor a passed one is
            // closed by this method.
            if (db == null) {
                database = getReadableDatabase(strDbPassword);
            } else {
                database = db;
            }
            // tableName is concatenated into the SQL, so it must be a fixed table name.
            strQuery = "SELECT  * FROM " + tableName + ";";

            CommonUtilities.log_i(TAG, "hasEntry():" + strQuery);
            Cursor cursor = database.rawQuery(strQuery, null);
            if (cursor.getCount() > 0) {
                hasTableEntry = true;
            }
            cursor.close();

        } catch (Exception e) {
            // Any error is logged and reported as false, the same as an empty table.
            e.printStackTrace();
        }
        return hasTableEntry;
    }

    private void insertCheckIn(Place place, String checkInId, String dateTime) {
        try {
            SQLiteDatabase database = getWritableDatabase(strDbPassword);
            CommonUtilities.log_i(TAG, "insertCheckIn(): Query is processing ...");

            ContentValues values = new ContentValues();
            values.put("user_check_in_id", checkInId);
            values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
            // A null place id throws here. The catch below logs it, and no row is inserted.
            values.put("p_id", place.getId().trim());
            values.put("date_created", dateTime);
            values.put("date_modified", dateTime);

            // insert returns -1 on failure instead of throwing. The result is only logged, and the
            // caller is not told.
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



}
