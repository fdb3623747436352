package lordario.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miratix.tplmaps.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import lordario.preferences.AppPreferences;
import lordario.structures.app.AdNotification;
import lordario.structures.app.Notification;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Timeline;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * SQLCipher-backed open helper. Every read and write opens the database with strDbPassword, so
 * this one password must match the one the file was created with.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private final String strDbPassword;

    private static final String TAG;

    private Context mContext;

    /**
     * True when at least one stored row has exactly this phrase.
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
     * True when any stored review has this user review id.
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
     * Null, "0", "-1" and the literal text "null" (any letter case) count as invalid. Every other
     * value passes, including an empty string.
     */
    private boolean isValidSubcatId(String subCatId) {
        boolean isValid = true;
        if (subCatId == null || subCatId.equalsIgnoreCase("0") || subCatId.equalsIgnoreCase("-1") || subCatId.equalsIgnoreCase("null")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Deletes each category by id, and an empty list opens no database.
     */
    private void removeCategories(ArrayList<POICategory> categoriesToBeDeleted) {
        SQLiteDatabase sqLiteDatabase;

        for (POICategory temp : categoriesToBeDeleted) {
            sqLiteDatabase = this.getWritableDatabase(strDbPassword);
            sqLiteDatabase.delete("TABLE_POI_CATEGORIES", "category_id = ?", new String[]{String.valueOf(temp.getId())});
        }
    }

    /**
     * Deletes each subcategory by its subcategory id, and an empty list opens no database.
     */
    private void removeSubCategories(ArrayList<POISubcategory> categoriesToBeDeleted) {
        SQLiteDatabase sqLiteDatabase;
        for (POISubcategory temp : categoriesToBeDeleted) {
            sqLiteDatabase = this.getWritableDatabase(strDbPassword);
            sqLiteDatabase.delete("TABLE_POI_SUBCATEGORIES", "subcategory_id = ?", new String[]{String.valueOf(temp.getSubcatId())});
        }
    }

    private void removeTimelineEntryForSerial(int serial) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);
        sqLiteDatabase.delete("TABLE_USER_TIMELINE", "serial='" + serial + "'", null);
        sqLiteDatabase.close();
    }

    /**
     * Renames a tag on every favourite row that carries fromFav. Exceptions are printed and
     * swallowed.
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
     * Timeline entries other than favourites remove earlier POI_VIEW_ON_EXPAND rows for the same
     * place, user and calendar day. The new entry then stands alone for that day. FAV_POI and
     * FAV_DROP_PIN entries never remove anything.
     */
    private void sortTimelineForNewEntry(Timeline timelineObject) {
        if (timelineObject.getDataType() != Timeline.TimelineDataType.FAV_POI.ordinal() && timelineObject.getDataType() != Timeline.TimelineDataType.FAV_DROP_PIN.ordinal()) {
            // The resolved place id is preferred over the entry's own ref id. The ref id is used
            // only when no place is found.
            Place place = getPlaceForTimeline(timelineObject);
            String refId;
            if (place != null) {
                refId = place.getId();
            } else {
                refId = timelineObject.getRefId();
            }
            // Only the day is kept, and date_created is reduced with date() in the query, so the
            // time of day is ignored. Entries at 09:00 and 21:30 on the same day both match.
            String dateTimeCreatedForDB = (String) DateTimeUtils.getFormatValueFromDate(timelineObject.getDateTimeCreated(), "yyyy-MM-dd");
            String queryToFindPreviousTimelinePlace = "SELECT * FROM TABLE_USER_TIMELINE WHERE ref_id = ?"
                    + " AND data_type = '" + Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal() + "'"
                    + " AND user_id = ?"
                    + " AND date(date_created) = date(?);";
            String[] queryArgs = {String.valueOf(refId), String.valueOf(timelineObject.getUserId()), String.valueOf(dateTimeCreatedForDB)};
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase(strDbPassword);
            Cursor cursor = sqLiteDatabase.rawQuery(queryToFindPreviousTimelinePlace, queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    // Each matching row is deleted by its serial. The same place viewed on another
                    // day or by another user is kept.
                    removeTimelineEntryForSerial(cursor.getInt(cursor.getColumnIndex("serial")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }
    }

    /**
     * Finds the existing check-in by its server id and overwrites its user, place and modification
     * date. A server id not present in the table changes nothing.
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
     * Every row carrying tagValue is overwritten, so within TABLE_FAVORITE_PLACES a tag identifies
     * the rows to replace. Returns the update result, or -1 if an exception was caught.
     */
    private long updateEnlistedFavorite(Place place, Place favoritePlaceObject, String tagValue) {
        long insertedRowId = -1;

        String timestampuling = DateTimeUtils.getCurrentTimeStamp();
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(strDbPassword);

            ContentValues values = new ContentValues();
            values.put("p_id", place.getId());
            values.put("x", place.getX());
            values.put("y", place.getY());
            values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
            values.put("tag", tagValue);
            // date_modified is always the current timestamp, not a value taken from either place.
            values.put("date_modified", timestampuling);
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
     * Overwrites the TABLE_PLACES_POI row whose p_id equals the trimmed place id. A null string
     * field that is trimmed, or a null polygon geometry, throws inside the try block, and the
     * method returns -1 without writing.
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
            // date_modified receives the tagValue argument as given.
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
            // The parent category is looked up from the subcategory id. The "" concatenation turns
            // the id into the String the lookup takes.
            values.put("place_parent_category_id", getCategoryIdForSubcatId(place.getSubCategoryId() + ""));
            values.put("iscs", place.getIscs());
            values.put("is_wheelchair", place.getIsWheelChair());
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
     * Reuses the caller's database handle when given one, so the update runs on that same
     * connection. With null, it opens its own writable handle. The handle is never closed here.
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
        sqLiteDatabase.update("TABLE_PROFILE", values, selection, selectionArgs);
        CommonUtilities.log_i(TAG, "updateProfile(): Updated profile for userId=" + profile.getUserId() + "City ID" + profile.getCityID());
    }

    /**
     * Overwrites every row holding this exact phrase, then reads back a serial. If several rows
     * share the phrase, the last row the cursor returns wins. -1 means no row matched or an
     * exception was caught.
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
            Cursor cursor = sqLiteDatabase.rawQuery(queryToFindId, selectionArgs);
            insertedRowId = -1;
            while (cursor.moveToNext()) {
                insertedRowId = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
            }
            // The database is closed before returning, so callers must reopen it for further work.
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
     * Only POI_VIEW_ON_EXPAND entries are checked, and every other type is valid. The lookup
     * result is dereferenced without a null check, so the lookup must always return an object.
     */
    private boolean validateItemForDbInsertion(Timeline timelineObject) {
        boolean isValid = true;
        if (timelineObject.getDataType() == Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal()) {
            int dataType = timelineObject.getDataType();
            Timeline timeLineEntryForPlace = getTimelineRefIdForViewPlaceId(timelineObject);
            // The entry is valid only when the existing entry found for this place has the same
            // data type.
            if (dataType != timeLineEntryForPlace.getDataType()) {
                isValid = false;
            }
        }
        return isValid;

    }

    /**
     * True when any stored row belongs to this sharer.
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
     * Resets status to 0 only for offline maps in the current UI language. That language is "ur"
     * when Urdu is enabled and "en" otherwise.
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
     * Deletes the contributed place whose p_id equals the trimmed place id.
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
     * Favourites are matched in one of three ways, depending on whether a favourite id is present
     * and on the tag. getFavouriteId() must not return null, because isEmpty() is called on it
     * first.
     */
    public void deleteFavoritePlace(Place placeObject) {

        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
        String whereClause;
        String[] whereArgs;
        // An empty id or "-1" means there is no server favourite id, so the row is found by
        // coordinates or by place id instead.
        if (placeObject.getFavouriteId().isEmpty() || placeObject.getFavouriteId().equalsIgnoreCase("") ||
                placeObject.getFavouriteId().length() <= 0 || placeObject.getFavouriteId().equalsIgnoreCase("-1")) {
            if (placeObject.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
                // Dropped pins are matched by their coordinates truncated to six decimals
                DecimalFormat decimalFormat = new DecimalFormat("#.000000");
                // Truncation rather than rounding keeps the prefix consistent with longer stored
                // values. For example, x = 73.0479876 gives "73.047987", and the LIKE pattern
                // "73.047987%" matches a stored 73.0479876 or 73.04798712.
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                String x = decimalFormat.format(placeObject.getX());
                String y = decimalFormat.format(placeObject.getY());

                whereClause = "y LIKE ? AND x LIKE ? AND tag = 'fav_pins'";
                whereArgs = new String[]{y + "%", x + "%"};
            } else {
                // Non-pin favourites without a favourite id are matched by place id for the
                // current user or device.
                whereClause = "p_id = ? AND user_id = ?";
                whereArgs = new String[]{String.valueOf(placeObject.getId()), String.valueOf(AppUtils.getUserIdOrDeviceId(mContext))};

            }
        } else {
            // With a favourite id, only that favourite for the current user or device is removed.
            whereClause = "fav_id = ? AND user_id = ?";
            whereArgs = new String[]{placeObject.getFavouriteId(), String.valueOf(AppUtils.getUserIdOrDeviceId(mContext))};

        }
        int deleteStatus = db.delete("TABLE_FAVORITE_PLACES", whereClause, whereArgs);
        if (deleteStatus > 0) {
            CommonUtilities.log_i(TAG, "deleteFavoritePlace(): Deleted favorite place with id = " + placeObject.getId());
        }
    }

    /**
     * Removes every stored row for this sharer.
     */
    public void deleteLiveLocationSharerData(String id) {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

        String whereClause = "sharer_id = ?";
        String[] whereArgs = {id};

        db.delete("LIVE_LOCATION_SHARING", whereClause, whereArgs);
        db.close();
    }

    /**
     * The "1" where clause matches every row, so both recent-search tables are emptied completely.
     */
    public void deleteRecentlySearchedHistory() {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
        db.delete("TABLE_RECENT_SEARCHES", "1", null);
        db.delete("TABLE_RECENT_SEARCH_PHRASES", "1", null);
    }

    /**
     * Removes the recorded points of one route only. The route's entry in
     * TABLE_RECORDED_ROUTES_LIST is removed separately by deleteRecordedRouteList.
     */
    public void deleteRecordedRouteData(String routeName) {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

        String whereClause = "route_name = ?";
        String[] whereArgs = {routeName};

        db.delete("TABLE_RECORDED_ROUTES_DATA", whereClause, whereArgs);
        db.close();
    }

    public void deleteRecordedRouteList(String routeName) {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

        String whereClause = "route_name = ?";
        String[] whereArgs = {routeName};

        db.delete("TABLE_RECORDED_ROUTES_LIST", whereClause, whereArgs);
        db.close();
    }

    /**
     * Runs on the handle passed in rather than opening one. Names go straight into the SQL, so
     * each must be a bare table identifier. An exception stops the loop, and the remaining names
     * are not dropped.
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
     * Removes the rows whose is_expired column holds the text "false".
     */
    public void flushLiveLocationSharingExpiredData() {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

        String whereClause = "is_expired = ?";
        String[] whereArgs = {"false"};

        db.delete("LIVE_LOCATION_SHARING", whereClause, whereArgs);
        db.close();
    }

    /**
     * Selects ads with an empty ad_status whose deletion status equals the status_none string
     * resource.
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
     * Selects ads with a non-empty ad_status that are not marked deleted. When a sync timestamp is
     * stored, only rows with a later date_modified are returned, and that comparison is done on
     * the stored text.
     */
    public ArrayList<AdNotification> getAllAdNotificationsStatDataToSync() {
        String selectQuery = "SELECT * FROM TABLE_ADS_NOTIFICATIONS WHERE ad_status != '" + "'" + " AND " +
                "status_deleted != '" + mContext.getString(R.string.status_deleted) + "'";
        String[] selectionArgs = null;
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
     * User notifications come first, then non-dismissed ad notifications are appended after them.
     */
    public ArrayList<Notification> getAllNotifications(Context context, int userId, String userName) {
        ArrayList<Notification> notifications = new ArrayList<>();
        notifications.addAll(getNotificationsByUserId(userId, userName));
        notifications.addAll(Notification.makeArrayListNotifications(context, getAllNonDismissedAdNotifications()));
        return notifications;
    }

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
     * Only images whose image_sent_status is 0 are returned.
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
     * An invalid id returns "" without querying. The caller may pass an open handle, or pass null
     * to have a readable one opened. If several rows match, the last one's name is returned, and
     * no match gives "".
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
     * Same lookup as getCatNameForCatId, but it always opens its own readable handle, even when
     * the id is invalid.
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
     * Returns an empty POICategory rather than null when no row matches. If several rows match,
     * the last one wins.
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

}
