package lordario.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.StringUtils;

/**
 * Helper for the encrypted app database. Every access opens the database with strDbPassword, and
 * the methods here each write one table with a single update.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG;

    private Context mContext;
    private final String strDbPassword;

    /**
     * Update the status of an ad notification.
     *
     * @param adId         Id of the ad notification
     * @param adStatus     New status of the ad
     * @param dateModified Date time stamp of the modification
     */
    public void updateAdNotificationStatus(String adId, String adStatus, String dateModified) {
        // If any argument is null or not a valid string, nothing is written and nothing is logged.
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
            // trim() is called on id, fkey, name, city, address, subarea, phone, rating, review
            // count and photo count. If any of these is null, the exception is caught and -1 is
            // returned with nothing written.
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
            // The parent category is looked up from the subcategory id on every update. This keeps
            // place_parent_category_id in step with category_id.
            cv.put("place_parent_category_id", getCategoryIdForSubcatId(newPlace.getSubCategoryId() + ""));

            // The row is matched on the trimmed id, the same value written to p_id above.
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
        // An empty id or "-1" counts as having no favourite id, so the row is found by
        // coordinates, tag 'fav_pins' and owner instead. getFavouriteId() must not be null,
        // because nothing here catches the exception.
        if (newPlaceObject.getFavouriteId().isEmpty() || newPlaceObject.getFavouriteId().equalsIgnoreCase("") ||
                newPlaceObject.getFavouriteId().length() <= 0 || newPlaceObject.getFavouriteId().equalsIgnoreCase("-1")) {

            // Six fixed decimals with RoundingMode.DOWN truncate instead of rounding, so
            // 31.5204789 becomes "31.520478". With the trailing "%" this matches any stored value
            // that begins with those digits. Rounding would give "31.520479" and miss the row.
            DecimalFormat decForm = new DecimalFormat("#.000000");
            decForm.setRoundingMode(RoundingMode.DOWN);
            String yValue = decForm.format(newPlaceObject.getY());
            String xValue = decForm.format(newPlaceObject.getX());
            whereClause = "y LIKE ? AND x LIKE ? AND tag = 'fav_pins' AND user_id = ? ;";
            whereArgs = new String[]{yValue + "%", xValue + "%", AppUtils.getUserIdOrDeviceId(mContext)};

        } else {
            // With a real favourite id the match is exact, and the owner must also match. A
            // favourite id from another user or device therefore updates nothing.
            whereClause = "fav_id= ? AND user_id = ? ;";
            whereArgs = new String[]{newPlaceObject.getFavouriteId(), AppUtils.getUserIdOrDeviceId(mContext)};
        }
        cv.put("place_label", newPlaceObject.getName());
        cv.put("date_modified", dateTimeStamp);
        // No try/catch around this call, so database errors reach the caller. This differs from
        // most updates in this class.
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

            // The profile is keyed by the signed-in user id from preferences, not the device-id
            // fallback used by the sync timestamp methods. With no user id set, no row matches.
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

    public void updateLiveLocationSharingData(String sharerUserId, ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        // Callers choose the columns through cv. Every row for the sharer id is updated, and
        // exceptions reach the caller.
        db.update("LIVE_LOCATION_SHARING", cv, "sharer_id = ?", new String[]{sharerUserId});
    }

    public void updateMapDownloadId(int mapId, long downloadId){
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        ContentValues cv = new ContentValues();
        cv.put("download_id", downloadId);
        // mapId is an int, so the where clause holds only digits and needs no bound argument.
        db.update("TABLE_OFFLINE_MAPS", cv, "map_id = "+mapId, null);
        CommonUtilities.log_i(TAG, "updateMapDownloadId(): Updated");
    }

    public void updateMapStatus(int mapId, int status, String s){
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Only status is written, and the third argument plays no part in the update.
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
            cv.put("is_read", isRead ? "1" : "0");
            // date_modified is set only when marking as read. Marking unread keeps the previous
            // modification time.
            if (isRead) {
                cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
            }
            // Both notification_id and date_created must match, so the same id with another
            // creation date is a different row.
            long updateResult = db.update("TABLE_NOTIFICATIONS", cv,
                    "notification_id = ? AND date_created = ?",
                    new String[]{notifId, dateCreated});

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
        // A profile row exists for this user id, so it is updated in place rather than inserted
        // twice.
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
            // 1 marks the pending image row as sent. Rows are matched on pending_image_id.
            cv.put("image_sent_status", 1);

            long result = db.update("TABLE_PENDING_IMAGES", cv, "pending_image_id = ?",
                    new String[]{id});

            // result counts matched rows, so zero matches are logged as a failure, the same as an
            // exception.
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
            // The stored count is replaced, not added to. Callers pass the running total of
            // uploaded images.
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
            // Replaces the whole stored list. urisListString should hold every URI still to
            // upload, not just new ones.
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
            // Keyed by the signed-in user id. True means no -1 came back and no exception was
            // thrown, even if no profile row exists for that id.
            cv.put("user_dob", DOB);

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
        String userId = new DeviceUtils(mContext).getDeviceAndroidID();
        ContentValues cv = new ContentValues();
        cv.put("user_id", newUserId);

        long result = -1;
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        try {
            // Only rows owned by the device Android ID move to newUserId. Rows already owned by
            // newUserId stay, apart from the dropped pins deleted below.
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

        // Rows saved under the device Android ID are handed to newUserId. Afterwards they are no
        // longer found by the device id.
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

    public boolean updateRecordedRouteDisplayName(String routeDisplayName, String routeName){
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDatabase(strDbPassword);
            ContentValues cv = new ContentValues();
            cv.put("route_display_name", routeDisplayName);
            int rowsAffected = db.update("TABLE_RECORDED_ROUTES_LIST", cv, "route_name = ?", new String[]{routeName});
            // True only when at least one recorded route with this route_name was changed.
            // Exceptions give false.
            result = rowsAffected > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void updateRecordedRouteFromLocationName(String routeFromLocationName, String routeName) {
        try {
            SQLiteDatabase db = getWritableDatabase(strDbPassword);
            ContentValues cv = new ContentValues();
            cv.put("route_from_name", routeFromLocationName);
            // Routes are keyed by route_name, so every row with that name gets the new start
            // location name.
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

    public void updateRecordedRouteToLocationName(String routeToLocationName, String routeName) {
        try {
            SQLiteDatabase db = getWritableDatabase(strDbPassword);
            ContentValues cv = new ContentValues();
            cv.put("route_to_name", routeToLocationName);
            // Routes are keyed by route_name, so every row with that name gets the new destination
            // name.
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

    public void updateRecorderRouteStatus(int isRouteStatus, String routeName) {
        try {
            SQLiteDatabase db = getWritableDatabase(strDbPassword);
            ContentValues cv = new ContentValues();
            // isRouteStatus is stored as given, and every row with this route_name is affected.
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

    public void updateSyncCheckInTimestampForUser(String checkInTimestamp) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        ContentValues cv = new ContentValues();
        cv.put("user_sync_checkins_timestamp", checkInTimestamp);
        cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
        // Keyed by user id or, if there is none, device id, so a sync time can be stored before
        // sign-in. Exceptions are not caught here.
        db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});
    }

    public void updateSyncContributionsTimestampForUser(String contributionTimestamp) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        ContentValues cv = new ContentValues();
        cv.put("user_sync_contributions_timestamp", contributionTimestamp);
        cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
        db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});
    }

    public void updateSyncFavoritesTimestampForUser(String favoritesTimestamp) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        ContentValues cv = new ContentValues();
        cv.put("user_sync_favorites_timestamp", favoritesTimestamp);
        cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
        db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});
    }

    public void updateSyncReviewTimestampForUser(String reviewTimestamp) {
        SQLiteDatabase db = getWritableDatabase(strDbPassword);
        ContentValues cv = new ContentValues();
        cv.put("user_sync_reviews_timestamp", reviewTimestamp);
        cv.put("date_modified", DateTimeUtils.getCurrentTimeStamp());
        // The logged result is the number of profile rows changed, 0 when no profile exists for
        // the current id.
        long result = db.update("TABLE_PROFILE", cv, "user_id = ?", new String[]{AppUtils.getUserIdOrDeviceId(mContext)});

        CommonUtilities.log_i(TAG, "updateSyncReviewTimestampForUser(): Updated review timestampo for user " + result);
    }
    //-----------------------------------------------------------------------------------------------------------------------

    // Group 'Recent Searches' Table functions

    /**
     * Update new user id in recent searches
     */
    public void updateUserIdRecentSearchSync(String newUserId) {

        // Same ownership move as the search phrases: rows keyed by the device Android ID are
        // reassigned to newUserId.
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

            // The row is found by the old review id, and the same id is written back, so the key
            // never changes.
            result = db.update("TABLE_USER_REVIEWS_DETAILS", cv, "user_review_id = ?", new String[]{String.valueOf(object.getReviewId())});

            // The same review id is returned whether or not a row matched, so a return value other
            // than -1 does not mean a row changed. Only an exception gives -1.
            if (result > 0) {
                reviewId = object.getReviewId();
                CommonUtilities.log_i(TAG, "updateUserReview(): Updated successfully");
            } else {
                reviewId = object.getReviewId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reviewId = -1;
        }
        return reviewId;
    }

    public Place getEnlistedFavoritePlaceForTag(String tag, String timeStamp){

        // Without a usable timestamp, the lookup falls back to the overload that takes only the
        // tag, with no date filter.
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

        // Each row overwrites the previous one. Rows are ordered by date_modified DESC, so the
        // result is the last row read: the oldest favourite modified after timeStamp. The result
        // is null when no rows match.
        if (c.moveToFirst()) {
            do {
                currFavoritePlaceObject = getFavouritePlaceObjectFromCursor(c,"f",db);
            } while (c.moveToNext());
        }

        c.close();

        return currFavoritePlaceObject;

    }

}
