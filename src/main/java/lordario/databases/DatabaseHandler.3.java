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
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.StringUtils;

/**
 * SQLCipher-backed helper. Every read and write opens the database with strDbPassword, and all
 * lookups bind their values as query arguments.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG;
   /**
    * Passphrase passed to every getReadableDatabase or getWritableDatabase call. Both reads and
    * writes depend on it.
    */
   private final String strDbPassword;
    /**
     * Used for user and device ids, preferences and string resources. It must be set before any
     * method here runs.
     */
    private Context mContext;


    /**
     * Stores a review for the current user, or for the device when no user id is available.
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
            // The review id is stored as text, while p_id and the rating columns keep the getters'
            // own types.
            values.put("user_review_id", String.valueOf(review.getReviewId()));

            // Insert the new row, returning the primary key value of the new row
            rowId = db.insert("TABLE_USER_REVIEWS_DETAILS", null, values);

            // On success the review id replaces the row id as the return value. Any failure or
            // exception yields -1.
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
     * Inserts a user-contributed place with both timestamps set to currentTimeStamp. Returns the
     * row id, or -1 on failure.
     */
    private long insertContributedPlace(Place place, String currentTimeStamp) {
        long rowId = -1;
        try {
            // Get the Data Repository in write mode
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // trim() on a null field throws NullPointerException. The catch below then leaves
            // rowId at -1 and nothing is inserted.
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
            // A valid category id on the Place is used as is. Otherwise the parent is looked up
            // from the subcategory id.
            values.put("place_parent_category_id", StringUtils.isValidString(place.getCategoryId()) ? place.getCategoryId() : getCategoryIdForSubcatId("" + place.getSubCategoryId()));

            // Insert the new row, returning the primary key value of the new row
            rowId = db.insert("TABLE_PLACES_POI_CONTRIBUTED", null, values);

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
     * True when at least one contributed place has this exact p_id. Query errors are not caught
     * here.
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
     * True when a check-in row has this id. Query errors are not caught here.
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
     * Inserts one favourite row for the current user or device. Returns the new row id, or -1.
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
            values.put("is_favourite_place", place.isFavourite() ? 1 : 0);
            values.put("fav_id", place.getFavouriteId());
            // The pattern "#.000000" with RoundingMode.DOWN cuts coordinates to six decimals
            // toward zero rather than rounding them. For example, 33.7123459 becomes "33.712345"
            // and -73.1234567 becomes "-73.123456". Because the integer part is "#", 0.5 is
            // written as ".500000" with no leading zero.
            DecimalFormat precision = new DecimalFormat("#.000000");
            precision.setRoundingMode(RoundingMode.DOWN);

            // Only "fav_pins" rows store coordinates, a label and the place's own tag. Every other
            // favourite stores just p_id plus the tag argument. A null favourite tag throws here,
            // and the catch returns -1.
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
                // On success the passed Place is changed as well: it gets the row id, narrowed to
                // int, and both timestamps.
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
     * Upserts each subcategory by subcategory_id. An empty list does nothing.
     */
    private void insertOrUpdateSubCategories(ArrayList<POISubcategory> subCategoriesList) {
        for (int index = 0; index < subCategoriesList.size(); index++) {
            POISubcategory subCategory = subCategoriesList.get(index);

            // The existence check sits outside the try, so an exception here ends the loop and
            // skips the remaining subcategories. Failures inside the try affect only the current
            // item.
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
     * Existence is decided by subcategory_id alone. Query errors propagate to the caller.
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
     * Upserts each category by category_id. An empty list does nothing.
     */
    private void insertOrUpdateCategories(ArrayList<POICategory> categoriesList) {
        for (int index = 0; index < categoriesList.size(); index++) {
            POICategory category = categoriesList.get(index);

            // The existence check sits outside the try, so an exception here ends the loop and
            // skips the remaining categories.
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
     * Existence is decided by category_id alone. Query errors propagate to the caller.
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
     * Keeps one recent destination per user and place. Returns the new row id, the existing
     * serial, or -1 on failure.
     */
    private long insertOrUpdateRecentDestination(Place place, String currentTimeStamp) {
        long rowId = -1;
        // The existence check runs outside the try, so an exception there propagates to the caller
        // instead of returning -1. It also queries the untrimmed place id, while the insert and
        // update use the trimmed one.
        boolean isRecentDestinationExist = isRecentDestination(place);
        try {
            // Get the Data Repository in write mode
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("p_id", place.getId().trim());
            values.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
            values.put("date_modified", currentTimeStamp);

            // Set to 0 before branching, so only a failed insert yields -1. On the update path
            // this ends up as the serial of the matching row, or stays 0 if the select finds none.
            rowId = 0;
            if (!isRecentDestinationExist) {
                // date_created is set only on insert, so an update keeps the original creation
                // time and refreshes only date_modified.
                values.put("date_created", currentTimeStamp);
                rowId = db.insert("TABLE_RECENT_DESTINATIONS", null, values);
            } else {
                String[] whereArgs = new String[]{String.valueOf(AppUtils.getUserIdOrDeviceId(mContext)), place.getId().trim()};
                db.update("TABLE_RECENT_DESTINATIONS", values, "user_id" + " = ? AND " + "p_id" + " = ?", whereArgs);
                // Return the serial of the updated row
                String selectQuery = "SELECT serial FROM TABLE_RECENT_DESTINATIONS WHERE user_id" + " = ? AND " + "p_id" + " = ?";
                Cursor cursor = db.rawQuery(selectQuery, whereArgs);
                // If several rows match user and place, the serial of the last one read is
                // returned.
                while (cursor.moveToNext()) {
                    rowId = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
                }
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

    /**
     * Match is by place id plus the current user or device id, so other users' rows are ignored.
     */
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
     * Keeps one recent search per user and place, refreshing date_modified when one already
     * exists.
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

            // Only the insert branch assigns rowId. After an update the method returns -1 and logs
            // "Insertion failed".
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
     * Match is by place id plus the current user or device id. Query errors propagate to the
     * caller.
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
     * Inserts a profile named "Demo" for this device only when no profile row with the device id
     * exists.
     */
    private void insertDemoProfileIfNotExists() {
        if (!isDemoProfileInserted())
            insertDemoProfile();
    }

    /**
     * Any exception is reported as "not inserted", so a failing read lets insertDemoProfile run
     * again.
     */
    private boolean isDemoProfileInserted() {
        try {
            String selectQuery = "SELECT * FROM TABLE_PROFILE WHERE user_id=?;";
            CommonUtilities.log_i(TAG, "isDemoProfileInserted():" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);
            // The demo profile is keyed by the device's Android ID, matching the user_id written
            // in insertDemoProfile.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(new DeviceUtils(mContext).getDeviceAndroidID())});
            boolean isInserted = cursor.getCount() > 0;
            cursor.close();
            return isInserted;
        } catch (Exception e) {
            return false;
        }
    }

    private void insertDemoProfile() {
        Profile demoProfile = new Profile();
        DeviceUtils deviceInfo = new DeviceUtils(mContext);
        demoProfile.setUserId(deviceInfo.getDeviceAndroidID());
        demoProfile.setName("Demo");
        String currentTimeStamp = DateTimeUtils.getCurrentTimeStamp();
        insertProfile(demoProfile, currentTimeStamp);
    }

    /**
     * Always inserts a new row, so repeating a phrase adds duplicates rather than updating an
     * existing one.
     */
    private long insertRecentlySearchedPhrase(String recentSearchPhrase, String recentSearchBounds, String currentTimeStamp, String iscs, String subCategoryId) {
        long rowId = -1;
        try {
            // Get the Data Repository in write mode
            SQLiteDatabase db = this.getWritableDatabase(strDbPassword);

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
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


    private boolean isFavTagExists(String currentTagName) {
        boolean confirmType = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
            String selectQuery = "SELECT * FROM TABLE_FAVORITE_PLACES WHERE tag = ? ";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(currentTagName)});
            confirmType = false;
            // Any matching row sets the flag. The loop only walks the remaining rows, and an
            // exception leaves the result false.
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
     * The insert result is only logged. Callers get no indication of failure, and a duplicate
     * user_id depends on the table's own constraints.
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


    private boolean isAdNotification(AdNotification adNotification) {
        boolean isNotificationExist = false;
        SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
        // Matches the ad id only among rows whose status_deleted equals neither of the two
        // resource status strings. Rows in either of those states count as absent.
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
     * True when the place table has a row with this exact p_id. The id is not trimmed here.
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
     * Inserts a place row with both timestamps set to currentTimeStamp. Returns the row id, or -1
     * on failure or a null field.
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
            // ContentValues keeps one value per key, so this later put replaces the trimmed
            // reviews_count and photo_count set above with the untrimmed values.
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
            // Unlike insertContributedPlace, the parent category is always derived from the
            // subcategory id, even if the Place carries its own category id.
            values.put("place_parent_category_id", getCategoryIdForSubcatId("" + place.getSubCategoryId()));
            values.put("country", place.getCountry());
            values.put("iscs", place.getIscs());
            values.put("is_wheelchair", place.getIsWheelChair());
            // Polygon columns are written only when the geometry exists. Coordinates are stored as
            // their toString() text, and the type is stored without the coordinates when the
            // coordinates are null.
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
            // This is the only method that closes the database after writing. Other methods reopen
            // it through getWritableDatabase. An exception skips this close.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

}
