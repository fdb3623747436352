package lordario.databases;
import android.content.Context;
import android.database.Cursor;
import java.text.DateFormat;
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
import lordario.structures.app.AdNotification;
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.OfflineMap;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Timeline;
import lordario.utils.AppUtils;
import lordario.utils.StringUtils;

public class DatabaseHandler extends SQLiteOpenHelper {

    private Context mContext;
    private final String strDbPassword;

    /**
     * Returns an empty string when the sub-category id is invalid or has no row. An invalid id
     * returns before any query runs. With several matching rows, the last one wins.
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
     * Passing an open database reuses it; null opens a readable one. Results are ordered by
     * check-in date_modified, newest first.
     */
    public ArrayList<Place> getCheckedInPlacesForUser(SQLiteDatabase mDb) {
        ArrayList<Place> mPlaces = new ArrayList<>();
        Place mPlace;

        String selectQuery = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_CHECK_INS c ON c.p_id= p.p_id WHERE c.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' " +
                " ORDER BY c.date_modified DESC";
        SQLiteDatabase DB = mDb == null ? this.getReadableDatabase(strDbPassword) : mDb;
        Cursor cursor = DB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) do {
            mPlace = getPlaceObjectFromCursor(cursor, "ch", DB);
            mPlaces.add(mPlace);
            // The place's own date_modified is replaced with the value from getDateModified for
            // its id.
            mPlaces.get(mPlaces.size() - 1).setDateModified(getDateModified(DB, mPlaces.get(mPlaces.size() - 1).getId()));

        } while (cursor.moveToNext());

        cursor.close();
        return mPlaces;
    }

    /**
     * Returns the map whose status is 1 in the current language ("ur" when Urdu is enabled,
     * otherwise "en"), or null. With several matches, the last row wins.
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
     * Returns the last matching favourite for this tag and the current user, marked as favourite,
     * or null when none matches.
     */
    public Place getEnlistedFavoritePlaceForTag(String fTag) {
        String selectQuery = "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' AND fp.tag = ? " +
                " ORDER BY fp.date_modified DESC";
        Place favPlace = null;
        SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
        Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(fTag)});

        if (cursor.moveToFirst()) do {
            favPlace = getFavouritePlaceObjectFromCursor(cursor, "f", DB);
            favPlace.setIsFavourite(true);
        } while (cursor.moveToNext());

        cursor.close();
        return favPlace;
    }

    /**
     * Returns the first fav_id for the place, or an empty string. The query is not restricted to
     * the current user.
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
     * Returns the user's favourites. When favFolderEnabled is true, rows tagged 'fav_pins' come
     * first, then POI favourites with an empty tag. The final sort reorders the merged list.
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
                if (getSharePlaceObjectFromCursor(res) != null)
                    mPlaces.add(getSharePlaceObjectFromCursor(res));

            } while (res.moveToNext());
            res.close();
        }

        String selectQuery = "SELECT p.*, fp.*, p.x, p.y" +
                ", p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = '" + AppUtils.getUserIdOrDeviceId(mContext) + "' AND fp.tag = ''" +
                " AND fp.is_favourite_place = '1'" +
                " ORDER BY fp.date_modified DESC";

        // The limit applies only to the POI favourites query; the 'fav_pins' rows are never
        // limited. A page_size of zero or less means no limit.
        if (page_size > 0) selectQuery += " LIMIT " + page_size;

        SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
        Cursor cursor = DB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) do {
            mPlace = getFavouritePlaceObjectFromCursor(cursor, "f", DB);
            mPlaces.add(mPlace);

        } while (cursor.moveToNext());

        cursor.close();

        // Sorts both groups together by date_modified, newest first, parsed as "yyyy-MM-dd
        // HH:mm:ss" in Locale.US. If either date fails to parse, the pair compares as equal.
        // Collections.sort is stable, so those rows keep their insertion order.
        Collections.sort(mPlaces, new Comparator<Place>() {
            @Override
            public int compare(Place abc1, Place abc2) {

                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date d1 = null, d2 = null;
                try {
                    d1 = f.parse(abc1.getDateModified());
                    d2 = f.parse(abc2.getDateModified());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (d2 != null)
                    return d2.compareTo(d1);
                else
                    return 0;


            }
        });
        return mPlaces;
    }

    /**
     * Any exception during the read returns null rather than an empty list, so callers must check
     * for null.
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
                    // Latitude comes from column y and longitude from column x.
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
     * Returns is_expired for the sharer, or an empty string when no row matches. With duplicates,
     * the last row wins.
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
     * Returns is_selected for the sharer, or an empty string when no row matches. With duplicates,
     * the last row wins.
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
        // -1 means no row exists for this map id.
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
     * Same as getDownloadedMap, but for status 2 or 3. It returns null when there is none.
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
        // -1 means no row exists for this map id.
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
        // With no valid user id, the device UUID is used instead. It only affects the filtered
        // query.
        if (!StringUtils.isValidString(user_id))
            user_id = DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID);


        // A readStatus of -1 counts every notification for every user and ignores user_id. Any
        // other value counts only rows with that is_read value for the user.
        String countQuery = readStatus != -1 ? "SELECT * FROM TABLE_NOTIFICATIONS WHERE is_read = ? AND (user_id = ?);" : "SELECT * FROM TABLE_NOTIFICATIONS";
        String[] countArgs = readStatus != -1 ? new String[]{String.valueOf(readStatus), String.valueOf(user_id)} : null;
        SQLiteDatabase db = this.getReadableDatabase(strDbPassword);
        Cursor cursor = db.rawQuery(countQuery, countArgs);
        int notificationsCount = cursor.getCount();
        cursor.close();


        // Unread ad notifications are always added, whatever readStatus is.
        ArrayList<AdNotification> notifications = getAllUnreadAdNotifications();
        if (notifications != null && notifications.size() > 0)
            notificationsCount += notifications.size();


        return notificationsCount;
    }

    /**
     * Lists maps for the current language, newest first. A page_size of zero or less means no
     * limit.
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
     * Lists the current user's contributed places, newest first. A null gDb opens a readable
     * database here.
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
     * Returns null when no pending image has this id. With duplicates, the last row wins.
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
        Place place;
        String selectQuery = "SELECT  * FROM TABLE_PLACES_POI WHERE p_id = ?;";
        SQLiteDatabase DB = this.getReadableDatabase(strDbPassword);
        Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        cursor.moveToFirst();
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
        // The same polygon string is stored twice: as raw text, and as a one-element coordinate
        // list.
        place.getPolyGeom().setCoordinates_db(cursor.getString(cursor.getColumnIndex("coordinates_polygon")));
        place.getPolyGeom().setCoordinates(Collections.singletonList(cursor.getString(cursor.getColumnIndex("coordinates_polygon"))));
        place.getPolyGeom().setType(cursor.getString(cursor.getColumnIndex("polygon_type")));

        cursor.close();
        // This closes the database after the read. Callers then get it again through
        // getReadableDatabase.
        DB.close();
        return place;
    }

    /**
     * Returns an empty Place, not null, when the review is not found for the current user.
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
            // Text reviews take precedence. Only when the text is not a valid string is the voice
            // input URL used as the description.
            if (!StringUtils.isValidString(review))
                review = cursor.getString(cursor.getColumnIndex("user_review_voice_input_url"));

            mPlace.setDescription(review);

        } while (cursor.moveToNext());

        cursor.close();
        DB.close();
        return mPlace;
    }

    /**
     * Looks up the place behind a timeline entry. How the ref id is read depends on the data type.
     * Each check is an independent if, and a type matching none of them returns null.
     */
    public Place getPlaceForTimeline(Timeline timeline) {
        String DataId = timeline.getRefId();

        Place place = null;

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

        if (timeline.getDataType() == Timeline.TimelineDataType.FAV_POI.ordinal() || timeline.getDataType() == Timeline.TimelineDataType.FAV_DROP_PIN.ordinal()) {
            place = getPlaceForFavoriteItem(DataId, timeline.getDataType());
        }

        return place;
    }

    /**
     * Timeline entries that resolve to no place are dropped. Each kept place carries its timeline
     * entry.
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
        Profile mProfile = null;
        String selectQuery = "SELECT * FROM TABLE_PROFILE WHERE user_id = ?;";

        SQLiteDatabase DB = domSQLiteDatabase == null ? this.getReadableDatabase(strDbPassword) : domSQLiteDatabase;
        Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});

        // Columns 0 to 12 are read by position, so the column order of TABLE_PROFILE must match
        // these setters. The remaining columns are looked up by name.
        if (cursor.moveToFirst()) do {
            mProfile = new Profile();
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
}
