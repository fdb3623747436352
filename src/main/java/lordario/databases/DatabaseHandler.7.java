package lordario.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import lordario.preferences.AppPreferences;
import lordario.structures.app.AdNotification;
import lordario.structures.app.Notification;
import lordario.structures.app.OfflineMap;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.RecordedRouteList;
import lordario.structures.app.RecordedRouteWayPoints;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * Encrypted SQLCipher store for the app's notifications, ads, places, favorites, routes, offline
 * maps and profile data. Most write methods swallow exceptions and only log the outcome.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG;

    /**
     * Every read and write opens the SQLCipher database with this password.
     */
    private final String strDbPassword;
    private Context mContext;

    private final DatabaseVersionChanges dbVersionChanges;

    /**
     * @param notification The notification which needs to be added
     * */
    public void insertNotification(Notification notification) {
        try {

            // Any exception, including a null notification, is logged and swallowed, so callers
            // get no failure signal.
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
            ContentValues values = new ContentValues();
            values.put("notification_id", notification.getNotificationId());
            values.put("user_id", notification.getUserId());
            values.put("from_sender", notification.getFrom());
            values.put("title", notification.getTitle());
            values.put("message", notification.getMessage());
            // The type is stored as its string form.
            values.put("type", String.valueOf(notification.getType()));
            values.put("desc", notification.getDescription());
            values.put("data", notification.getUrl());
            // A Boolean is stored by SQLite as 1 or 0.
            values.put("is_read", notification.isRead());
            values.put("date_created", notification.getDateTimeCreated());
            values.put("date_modified", notification.getDateTimeModified());
            values.put("poi_id", notification.getPoiId());
            values.put("user_name", notification.getUsername());
            values.put("notification_type", notification.getNotificationType());

            long insertStatus = db.insert("TABLE_NOTIFICATIONS", null, values);

            // insert() returns -1 on failure; otherwise it returns the new row id.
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

        // The existence check runs before the try block, so an exception there escapes to the
        // caller instead of being swallowed.
        isNewNotification = !isAdNotification(adNotification);

        try {
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
            ContentValues values = new ContentValues();
            // Every string field is trimmed, so a null field throws. The exception is caught and
            // no row is written.
            values.put("ad_id", adNotification.getAdId().trim());
            values.put("ad_title", adNotification.getTitle().trim());
            values.put("ad_description", adNotification.getDescription().trim());
            values.put("ad_url", adNotification.getUrl().trim());
            values.put("ad_start_time", adNotification.getDateTimeStarted().trim());
            values.put("ad_end_time", adNotification.getDateTimeEnded().trim());
            values.put("x", adNotification.getLongitude().trim());
            values.put("y", adNotification.getLatitude().trim());
            // The radius is stored as text.
            values.put("ad_poi_radius", String.valueOf(adNotification.getRadiusOffset()));
            values.put("ad_status", adNotification.getStatus());
            values.put("date_modified", adNotification.getDateModified().trim());
            values.put("date_delivered", adNotification.getDateTimeDelivered().trim());
            values.put("status_deleted", adNotification.getStatusDeleted());
            long insertStatus;
            if (isNewNotification) {
                // date_created is set only on insert, so updating an existing ad keeps its
                // original creation date.
                values.put("date_created", adNotification.getDateCreated());
                insertStatus = db.insert("TABLE_ADS_NOTIFICATIONS", null, values);
            } else {
                // update() returns the number of rows changed, never -1, so on this path the
                // failure message below can't be logged.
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
     * Returns true when an existing check-in was updated. It returns false when a new one was
     * inserted, or when an exception occurred.
     */
    public boolean insertOrUpdateCheckIn(Place place, String tag, String checkInId) {
        boolean resultFlag = false;

        try {
            // An existing check-in is found by tag alone.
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
     * Returns the result of the insert or update, or -1 when an exception is thrown.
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

    public long insertOrUpdateEnlistedFavorite(Place fav, String enlistType, String id) {
        long returnVal;

        try {
            // A "fav_pins" favorite is always inserted as a new row, so one user can have many
            // pins. Every other type first upserts the place record, then keeps at most one
            // favorite per enlist-type tag for the current user, replacing the existing one.
            if (fav.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
                returnVal = insertFavorite(fav, enlistType, id);
            } else {
                // The place upsert result is ignored; returnVal comes only from the favorite
                // insert or update.
                insertOrUpdatePlace(fav, id);
                if (!isEnlistedFavoritePlaceForTag(enlistType)) {
                    returnVal = insertFavorite(fav, enlistType, id);
                } else {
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

    public void insertOrUpdateOfflineMaps(ArrayList<OfflineMap> offlineMapList) {
        // One handle serves the whole loop, both for the lookups and for the writes, and is closed
        // once after the last map.
        SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
        boolean isOfflineMapAlreadyRecorded;

        for(int i=0;i<offlineMapList.size();i++){
            OfflineMap offlineMap = offlineMapList.get(i);
            // Existence is decided by map_id alone, one query per map in the list.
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
                // On the update path insertStatus stays 0, so the success message is logged for
                // every update.
                long insertStatus = 0;

                contentValues.put("area_name", offlineMap.getAreaName());
                contentValues.put("file_name", offlineMap.getFileName());
                contentValues.put("file_size", offlineMap.getFileSize());
                contentValues.put("version", offlineMap.getVersion());
                contentValues.put("x", offlineMap.getMapCenter().longitude);
                contentValues.put("y", offlineMap.getMapCenter().latitude);
                contentValues.put("server_path", offlineMap.getServerPath());
                contentValues.put("date_modified", offlineMap.getDateTimeModified());

                // map_id, area_id, date_created, status, download_id and language_type are written
                // only when the map is first recorded. Later syncs change only the descriptive
                // fields, so a map's download status and download id survive a server refresh.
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
        db.close();
    }

    /**
     * Returns -1 if an exception is thrown; otherwise it returns whatever insertPlace or
     * updatePlace produced.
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

    public long insertOrUpdateRecentDestinationByConstraints(Place destination, String id) {
        long resultFlag;

        try {
            // The place is upserted first and its result is discarded; the returned value comes
            // from the recent-destination write.
            insertOrUpdatePlace(destination, id);
            resultFlag = insertOrUpdateRecentDestination(destination, id);
        }
        catch (Exception e) {
            e.printStackTrace();
            resultFlag = -1;
        }

        return resultFlag;
    }

    public long insertOrUpdateRecentlySearchedPhrase(String searchedVal, String userId, String lat, String lng, String enlistedPlaceId) {
        long resultFlag;

        try {
            // An existing phrase is identified by its text alone; userId, lat, lng and the place
            // id only fill the row.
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

    public long insertOrUpdateRecentlySearchedPlaceByConstraints(Place place, String id) {
        long resultFlag;

        try {
            // Here the returned value is the place upsert result, and the recent-search result is
            // discarded, the reverse of insertOrUpdateRecentDestinationByConstraints.
            resultFlag = insertOrUpdatePlace(place, id);
            insertOrUpdateRecentSearch(place, id);
        }
        catch (Exception e) {
            e.printStackTrace();
            resultFlag = -1;
        }

        return resultFlag;
    }

    public long insertOrUpdateUserReview(Review userReview) {
        long resultFlag;

        try {
            // An existing review is identified by review id only.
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
            // As with the other trimmed inserts, a null field aborts the whole insert through the
            // catch below.
            values.put("pending_image_id", pendingImageData.getPendingId().trim());
            values.put("p_id", pendingImageData.getPlaceId().trim());
            values.put("place_name", pendingImageData.getPlaceName().trim());
            values.put("place_edit_type", pendingImageData.getPlaceEditType().trim());
            values.put("user_id", pendingImageData.getUserId().trim());
            values.put("user_access_token", pendingImageData.getUserAccessToken().trim());
            values.put("pending_image_uri", pendingImageData.getImagesURI().trim());
            values.put("total_images_count", pendingImageData.getTotalImages());
            values.put("uploaded_images_count", pendingImageData.getUploadedImages());
            // date_created and date_modified get the current time at insertion; the two calls may
            // differ slightly.
            values.put("date_created",DateTimeUtils.getCurrentTimeStamp());
            values.put("date_modified",DateTimeUtils.getCurrentTimeStamp());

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

    public void insertRecordRouteDataWayPoints(RecordedRouteWayPoints waypointData, String routeName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
            ContentValues values = new ContentValues();
            values.put("route_lat", waypointData.getRouteLat());
            values.put("route_lng", waypointData.getRouteLng());
            values.put("waypoint_name", waypointData.getRouteName());
            values.put("route_name", routeName);
            // desc is written only when present, so a null description leaves the column unset
            // rather than writing an explicit value.
            if (waypointData.getRouteDesc() != null) {
                values.put("desc", waypointData.getRouteDesc());
            }
            db.insert("TABLE_ROUTE_WAYPOINTS", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        SQLiteDatabase db = null;

        try {
            AppPreferences prefs = AppPreferences.getInstance(mContext);

            // Timeline entries are stored only for a logged-in user; otherwise the call returns
            // without writing anything.
            if (!prefs.isUserLoggedIn()) {
                return;
            }

            if (!validateItemForDbInsertion(timeline)) {
                return;
            }

            // Runs before the insert, so it works on the table as it stands without the new entry.
            sortTimelineForNewEntry(timeline);

            db = this.getWritableDatabase(strDbPassword);
            ContentValues values = new ContentValues();

            values.put("user_id", timeline.getUserId());
            values.put("data_type", timeline.getDataType());
            values.put("ref_id", timeline.getRefId());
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
            // The handle is closed only when an exception occurs; a successful insert leaves it
            // open.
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

        // COUNT(*) always yields exactly one row, so reading column 0 after moveToFirst() is
        // always possible.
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

            String selectQuery = "SELECT  * FROM TABLE_PROFILE WHERE user_id= ?;";
            String[] selectionArgs = new String[] { String.valueOf(prefs.getUserId()) };

            SQLiteDatabase db = this.getReadableDatabase(strDbPassword);

            Cursor cursor = null;
            boolean resultFlag = false;

            try {
                cursor = db.rawQuery(selectQuery, selectionArgs);

                // Any matching profile row starts the flag at true. Each row's
                // "user_is_email_verified" then sets it to false for "0" or true for "1", and any
                // other value leaves it unchanged, so the last such row decides. A null column
                // value throws here and the flag is returned as it stood.
                if (cursor.getCount() > 0) {
                    resultFlag = true;
                }

                if (cursor.moveToFirst()) {
                    do {
                        String strValue = cursor.getString(cursor.getColumnIndex("user_is_email_verified"));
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
            // Any failure outside the cursor block, such as reading preferences or opening the
            // database, reports the email as not verified.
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

        // Matches on tag, user and place together. The user key is the user id or the device id,
        // so a user who isn't logged in still gets their own rows.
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

        // Checks only whether the current user has any favorite under this tag, whatever the
        // place.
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

        // Pins are matched by coordinates, not by place id. Each coordinate is cut (not rounded)
        // to six decimals and used as a LIKE prefix, so a stored value with more digits still
        // matches. For example, y = 33.6844219 formats as "33.684421", and LIKE '33.684421%'
        // matches the stored 33.6844219. The "#" pattern drops a leading zero, so 0.5 formats as
        // ".500000".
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

            // The language comes from preferences: "ur" when Urdu is enabled, otherwise "en".
            // Status 1 is the only value counted as downloaded.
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

    public boolean isMapInProgress(String languageType) {
        // Statuses 2, 3 and 4 all count as in progress for the given language.
        String sql = "SELECT * FROM TABLE_OFFLINE_MAPS WHERE language_type = ?" +
                " AND (status = 2 OR status = 3 OR status = 4);";

        SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(languageType) });

        if (cursor.getCount() > 0) {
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

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Foreign-key enforcement is switched on before the tables are created. Any exception
            // during creation is printed and swallowed.
            this.enableForeignKeysConstraint(db);
            this.createTableTasks(db);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All schema migration is delegated to dbVersionChanges.
        dbVersionChanges.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * @param notificationId The notification Id to be removed
     * */
    public void removeAdNotification(String notificationId) {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
        int deleteStatus = db.delete("TABLE_ADS_NOTIFICATIONS",
                "ad_id=?", new String[] { String.valueOf(notificationId) });

        if (deleteStatus > 0) {
            CommonUtilities.log_i(TAG, "removeAdNotification(): removed successfully");
        }
    }

    public void removeNotification(String notificationId) {
        SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
        int deleteStatus = db.delete("TABLE_NOTIFICATIONS",
                "notification_id=?", new String[] { String.valueOf(notificationId) });

        if (deleteStatus > 0) {
            CommonUtilities.log_i(TAG, "removeNotification(): removed successfully");
        }
    }

    /**
     * Returns true only if at least one review row was deleted.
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

    public void syncCategoriesFromServer(ArrayList<POICategory> categories, ArrayList<POISubcategory> subCategories, ArrayList<POICategory> toRemoveCategories, ArrayList<POISubcategory> toRemoveSubCategories) {
        // Inserts and updates run before removals, so an id present in both the update list and
        // the removal list ends up removed.
        insertOrUpdateCategories(categories);
        insertOrUpdateSubCategories(subCategories);

        removeCategories(toRemoveCategories);
        removeSubCategories(toRemoveSubCategories);
    }

    public void updateAdNotificationDeletedStatus(String adId, String statusDeleted, String dateModified) {
        // All three values must be valid strings; otherwise the call does nothing.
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
            // update() returns a row count, never -1, so this branch always logs success, even
            // when no ad matched.
            if (updateStatus != -1) {
                CommonUtilities.log_i(TAG, "updateAdNotificationStatus(): Updated successfully");
            } else {
                CommonUtilities.log_i(TAG, "updateAdNotificationStatus(): Updation failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
