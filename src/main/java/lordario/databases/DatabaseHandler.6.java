package lordario.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
import lordario.structures.app.LiveLocationSharingData;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.Place;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.RecordedRouteList;
import lordario.structures.app.RecordedRouteWayPoints;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.StringUtils;

/**
 * Every read and write opens the SQLCipher database with strDbPassword. Most queries are scoped to
 * the current user through AppUtils.getUserIdOrDeviceId, which falls back to a device id.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TAG;
    private Context mContext;
    private final String strDbPassword;

    public ArrayList<Place> getRecentDestinations(int i) {
        ArrayList<Place> arrayList = new ArrayList<>();
        String str = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_RECENT_DESTINATIONS r ON r.p_id = p.p_id WHERE r.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY r.date_modified DESC";
        // A limit of zero or less returns every matching row.
        if (i > 0) {
            str = str + " LIMIT " + i;
        }
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery = readableDatabase.rawQuery(str, null);
        if (rawQuery.moveToFirst()) {
            do {
                // The open database is passed along so the place can be built from the same
                // connection.
                arrayList.add(getPlaceObjectFromCursor(rawQuery, "rs", readableDatabase));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    public ArrayList<Place> getRecentDestinationsSearches(int i) {
        ArrayList<Place> arrayList = new ArrayList<>();
        // Merges place ids from recent searches and recent destinations, dropping duplicates and
        // null ids. Unlike the other recent lists, this query has no user_id filter. LIMIT is
        // added only when i is positive.
        String str = i > 0 ? "SELECT p.* FROM TABLE_PLACES_POI p  INNER JOIN ( SELECT DISTINCT p_id FROM ( SELECT rs.p_id, rs.date_modified FROM TABLE_RECENT_SEARCHES rs  UNION ALL SELECT rd.p_id, rd.date_modified FROM TABLE_RECENT_DESTINATIONS rd ORDER BY rd.date_modified DESC) WHERE p_id IS NOT NULL) r ON r.p_id = p.p_id LIMIT " + i : "SELECT p.* FROM TABLE_PLACES_POI p  INNER JOIN ( SELECT DISTINCT p_id FROM ( SELECT rs.p_id, rs.date_modified FROM TABLE_RECENT_SEARCHES rs  UNION ALL SELECT rd.p_id, rd.date_modified FROM TABLE_RECENT_DESTINATIONS rd ORDER BY rd.date_modified DESC) WHERE p_id IS NOT NULL) r ON r.p_id = p.p_id";
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery = readableDatabase.rawQuery(str, null);
        if (rawQuery.moveToFirst()) {
            do {
                arrayList.add(getPlaceObjectFromCursor(rawQuery, "rs", readableDatabase));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Recent phrases are not POI rows. Each Place carries only the phrase, bounds, iscs and
     * subcategory.
     */
    public ArrayList<Place> getRecentSearchPhrases(int i) {
        ArrayList<Place> arrayList = new ArrayList<>();
        String str = "SELECT * FROM TABLE_RECENT_SEARCH_PHRASES WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY date_modified DESC";
        if (i > 0) {
            str = str + " LIMIT " + i;
        }
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery(str, null);
        if (rawQuery.moveToFirst()) {
            do {
                Place place = new Place();
                place.setName(rawQuery.getString(rawQuery.getColumnIndex("recent_search_phrase")));
                place.setBounds(rawQuery.getString(rawQuery.getColumnIndex("recent_search_bounds")));
                place.setIscs(rawQuery.getString(rawQuery.getColumnIndex("iscs")));
                String string = rawQuery.getString(rawQuery.getColumnIndex("subcategory_id"));
                // The subcategory stays -1 when the column is null or not a valid string.
                int i2 = -1;
                if (StringUtils.isValidString(string)) {
                    i2 = Integer.parseInt(string);
                }
                place.setSubCategoryId(i2);
                arrayList.add(place);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    public ArrayList<Place> getRecentSearches(int i) {
        ArrayList<Place> arrayList = new ArrayList<>();
        String str = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_RECENT_SEARCHES r ON r.p_id = p.p_id WHERE r.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY r.date_modified DESC";
        // The query is logged before LIMIT is added, so the log never shows the limit.
        CommonUtilities.log_i(TAG, "getRecentSearches() QUERY: " + str);
        if (i > 0) {
            str = str + " LIMIT " + i;
        }
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery = readableDatabase.rawQuery(str, null);
        if (rawQuery.moveToFirst()) {
            do {
                Place placeObjectFromCursor = getPlaceObjectFromCursor(rawQuery, "rs", readableDatabase);
                // Places from recent searches are marked with 0 here, unlike the other recent
                // lists.
                placeObjectFromCursor.setIsNeedToFetchReviewsCountData(0);
                arrayList.add(placeObjectFromCursor);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    public ArrayList<Place> getRecentSearchesAsSuggestions(String str, int i) {
        // Single quotes are doubled so the phrase stays inside the SQL string literal, e.g. Joe's
        // becomes Joe''s. LIKE wildcards such as % and _ in the phrase still act as wildcards.
        String replace = str.replace("'", "''");
        ArrayList<Place> arrayList = new ArrayList<>();
        String str2 = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_RECENT_SEARCHES r ON r.p_id = p.p_id WHERE p.place_name LIKE '%" + replace + "%' AND r.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY r.date_modified DESC";
        if (i > 0) {
            str2 = str2 + " LIMIT " + i;
        }
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery = readableDatabase.rawQuery(str2, null);
        if (rawQuery.moveToFirst()) {
            do {
                arrayList.add(getPlaceObjectFromCursor(rawQuery, "rs", readableDatabase));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    public int getRecentlySearchedPlacesCount() {
        // Counts by fetching every matching row. Returns 0 when the user has none.
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECENT_SEARCHES WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "';", null);
        int count = rawQuery.getCount();
        rawQuery.close();
        return count;
    }

    public List<RecordedRouteData> getRecorderRouteData(String str) {
        ArrayList arrayList = new ArrayList();
        // route_name is the key that links route data, the route list and waypoints.
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECORDED_ROUTES_DATA WHERE route_name = ?;", new String[]{String.valueOf(str)});
        if (rawQuery.moveToFirst()) {
            do {
                RecordedRouteData recordedRouteData = new RecordedRouteData();
                recordedRouteData.setRouteName(rawQuery.getString(rawQuery.getColumnIndex("route_name")));
                recordedRouteData.setRouteLat(rawQuery.getString(rawQuery.getColumnIndex("route_lat")));
                recordedRouteData.setRouteLng(rawQuery.getString(rawQuery.getColumnIndex("route_lng")));
                arrayList.add(recordedRouteData);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    public List<RecordedRouteList> getRecorderRouteList() {
        ArrayList arrayList = new ArrayList();
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECORDED_ROUTES_LIST ORDER BY date_created DESC;", null);
        if (rawQuery.moveToFirst()) {
            do {
                RecordedRouteList recordedRouteList = new RecordedRouteList();
                recordedRouteList.setRouteName(rawQuery.getString(rawQuery.getColumnIndex("route_name")));
                recordedRouteList.setIsRecording(rawQuery.getInt(rawQuery.getColumnIndex("is_route")));
                recordedRouteList.setFromAddress(rawQuery.getString(rawQuery.getColumnIndex("route_from_name")));
                recordedRouteList.setToAddress(rawQuery.getString(rawQuery.getColumnIndex("route_to_name")));
                recordedRouteList.setDisplayName(rawQuery.getString(rawQuery.getColumnIndex("route_display_name")));
                recordedRouteList.setDateCreated(rawQuery.getString(rawQuery.getColumnIndex("date_created")));
                arrayList.add(recordedRouteList);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns an empty RecordedRouteList when no row matches. If several rows share the name, the
     * last one read wins.
     */
    public RecordedRouteList getRecorderRouteListRow(String str) {
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_RECORDED_ROUTES_LIST WHERE route_name = ?;", new String[]{String.valueOf(str)});
        RecordedRouteList recordedRouteList = new RecordedRouteList();
        if (rawQuery.moveToFirst()) {
            do {
                recordedRouteList.setRouteName(rawQuery.getString(rawQuery.getColumnIndex("route_name")));
                recordedRouteList.setIsRecording(rawQuery.getInt(rawQuery.getColumnIndex("is_route")));
                recordedRouteList.setFromAddress(rawQuery.getString(rawQuery.getColumnIndex("route_from_name")));
                recordedRouteList.setToAddress(rawQuery.getString(rawQuery.getColumnIndex("route_to_name")));
                recordedRouteList.setDisplayName(rawQuery.getString(rawQuery.getColumnIndex("route_display_name")));
                recordedRouteList.setDateCreated(rawQuery.getString(rawQuery.getColumnIndex("date_created")));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return recordedRouteList;
    }

    public List<RecordedRouteWayPoints> getRecorderRouteWayPoints(String str) {
        ArrayList arrayList = new ArrayList();
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT  * FROM TABLE_ROUTE_WAYPOINTS WHERE route_name = ?;", new String[]{String.valueOf(str)});
        if (rawQuery.moveToFirst()) {
            do {
                RecordedRouteWayPoints recordedRouteWayPoints = new RecordedRouteWayPoints();
                // The waypoint's own name is stored through setRouteName.
                recordedRouteWayPoints.setRouteName(rawQuery.getString(rawQuery.getColumnIndex("waypoint_name")));
                recordedRouteWayPoints.setRouteDesc(rawQuery.getString(rawQuery.getColumnIndex("desc")));
                recordedRouteWayPoints.setRouteLat(rawQuery.getString(rawQuery.getColumnIndex("route_lat")));
                recordedRouteWayPoints.setRouteLng(rawQuery.getString(rawQuery.getColumnIndex("route_lng")));
                arrayList.add(recordedRouteWayPoints);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    public Review getReviewForUser(String str) {
        Review review = new Review();
        // Rows are read oldest first and each one replaces the previous one, so the most recently
        // modified review is returned. An empty Review comes back when the user has none for this
        // place.
        String str2 = "SELECT * FROM TABLE_USER_REVIEWS_DETAILS WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' AND p_id = ? ORDER BY date_modified ASC";
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery = readableDatabase.rawQuery(str2, new String[]{String.valueOf(str)});
        if (rawQuery.moveToFirst()) {
            do {
                review = getReviewObjectFromCursor(rawQuery, readableDatabase);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return review;
    }

    /**
     * With no ORDER BY, the id of whichever row the cursor reads last is returned. Returns null
     * when the user has no reviews.
     */
    public String getReviewIDForUser() {
        String str = "SELECT user_review_id FROM TABLE_USER_REVIEWS_DETAILS WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ";
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery = readableDatabase.rawQuery(str, null);
        String str2 = null;
        if (rawQuery.moveToFirst()) {
            do {
                str2 = rawQuery.getString(rawQuery.getColumnIndex("user_review_id"));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return str2;
    }

    public ArrayList<Place> getReviewedPlacesForUser(int i, SQLiteDatabase sQLiteDatabase) {
        ArrayList<Place> arrayList = new ArrayList<>();
        String str = "SELECT p.* FROM TABLE_PLACES_POI p INNER JOIN TABLE_USER_REVIEWS_DETAILS ur ON ur.p_id = p.p_id WHERE ur.user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY ur.date_modified DESC";
        if (i > 0) {
            str = str + " LIMIT " + i;
        }
        // A caller can pass an already open database to reuse it. Null opens a readable one.
        if (sQLiteDatabase == null) {
            sQLiteDatabase = getReadableDatabase(this.strDbPassword);
        }
        Cursor rawQuery = sQLiteDatabase.rawQuery(str, null);
        if (rawQuery.moveToFirst()) {
            do {
                arrayList.add(getPlaceObjectFromCursor(rawQuery, "ur", sQLiteDatabase));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns an empty POISubcategory when no row has this id.
     */
    public POISubcategory getSubCategoryForId(int i) {
        POISubcategory pOISubcategory = new POISubcategory();
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT * FROM TABLE_POI_SUBCATEGORIES WHERE subcategory_id = '" + i + "'", null);
        if (rawQuery.moveToFirst()) {
            do {
                pOISubcategory = getSubcatObjectFromCursor(rawQuery);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return pOISubcategory;
    }

    public String getSyncCheckinsTimestampForUser() {
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_checkins_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
        // The empty string is returned only when there is no profile row. A stored null column
        // still comes back as null.
        String str = "";
        if (rawQuery.moveToFirst()) {
            str = rawQuery.getString(rawQuery.getColumnIndex("user_sync_checkins_timestamp"));
        }
        rawQuery.close();
        return str;
    }

    public String getSyncContributionsTimestampForUser() {
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_contributions_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
        String str = "";
        if (rawQuery.moveToFirst()) {
            str = rawQuery.getString(rawQuery.getColumnIndex("user_sync_contributions_timestamp"));
        }
        rawQuery.close();
        return str;
    }

    public String getSyncFavoritesTimestampForUser() {
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_favorites_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
        String str = "";
        if (rawQuery.moveToFirst()) {
            str = rawQuery.getString(rawQuery.getColumnIndex("user_sync_favorites_timestamp"));
        }
        rawQuery.close();
        return str;
    }

    public String getSyncReviewsTimestampForUser() {
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT user_sync_reviews_timestamp FROM TABLE_PROFILE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ", null);
        String str = "";
        if (rawQuery.moveToFirst()) {
            str = rawQuery.getString(rawQuery.getColumnIndex("user_sync_reviews_timestamp"));
        }
        rawQuery.close();
        return str;
    }

    public ArrayList<Timeline> getTimeline() {
        ArrayList<Timeline> arrayList = new ArrayList<>();
        Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery("SELECT * FROM TABLE_USER_TIMELINE WHERE user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "' ORDER BY date_created DESC", null);
        if (rawQuery.moveToFirst()) {
            do {
                Timeline timeline = new Timeline();
                timeline.setSerial(rawQuery.getInt(rawQuery.getColumnIndex("serial")));
                timeline.setRefId(rawQuery.getString(rawQuery.getColumnIndex("ref_id")));
                timeline.setDataType(rawQuery.getInt(rawQuery.getColumnIndex("data_type")));
                timeline.setDateTimeCreated(rawQuery.getString(rawQuery.getColumnIndex("date_created")));
                arrayList.add(timeline);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns the current user's favourites. Pins (tag 'fav_pins') are read only when z is true.
     * Regular favourites need an empty tag and is_favourite_place '1'. When str is not a valid
     * string, rows are returned regardless of modification time.
     */
    public ArrayList<Place> getUpdatedFavoritePlaces(String str, boolean z) {
        ArrayList<Place> arrayList = new ArrayList<>();
        String userId = String.valueOf(AppUtils.getUserIdOrDeviceId(this.mContext));
        boolean hasTimestamp = StringUtils.isValidString(str);
        // Both favourite queries share these arguments because their placeholders come in the same
        // order: user id first, then the timestamp when one is given.
        String[] selectionArgs = !hasTimestamp ? new String[]{userId} : new String[]{userId, str};
        if (z) {
            // The timestamp filter compares date_modified as text. This matches time order only
            // while every stored value uses the fixed-width "yyyy-MM-dd HH:mm:ss" form that the
            // sort below parses.
            String str2 = !hasTimestamp ? "SELECT * FROM TABLE_FAVORITE_PLACES WHERE user_id = ?  AND tag = 'fav_pins' ORDER BY date_modified DESC" : "SELECT * FROM TABLE_FAVORITE_PLACES WHERE user_id = ?  AND tag = 'fav_pins'  AND date_modified > ? ORDER BY date_modified DESC";
            Cursor rawQuery = getReadableDatabase(this.strDbPassword).rawQuery(str2, selectionArgs);
            if (rawQuery.moveToFirst()) {
                do {
                    arrayList.add(getSharePlaceObjectFromCursor(rawQuery));
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
        }
        // p.x, p.y, p.p_id and p.fkey are selected again after fp.*, so these shared names appear
        // once more at the end of the row with the place table's values.
        String str3 = !hasTimestamp ? "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = ? AND fp.tag = '' AND fp.is_favourite_place = '1' ORDER BY fp.date_modified DESC" : "SELECT p.*, fp.*, p.x, p.y, p.p_id, p.fkey FROM TABLE_PLACES_POI p INNER JOIN TABLE_FAVORITE_PLACES fp ON fp.p_id = p.p_id WHERE fp.user_id = ? AND fp.tag = '' AND fp.is_favourite_place = '1' AND fp.date_modified > ? ORDER BY fp.date_modified DESC";
        SQLiteDatabase readableDatabase = getReadableDatabase(this.strDbPassword);
        Cursor rawQuery2 = readableDatabase.rawQuery(str3, selectionArgs);
        if (rawQuery2.moveToFirst()) {
            do {
                arrayList.add(getFavouritePlaceObjectFromCursor(rawQuery2, "f", readableDatabase));
            } while (rawQuery2.moveToNext());
        }
        rawQuery2.close();
        // Newest modification date first, across pins and favourite places
        Collections.sort(arrayList, new Comparator<Place>() {
            public int compare(Place place, Place place2) {
                Date date;
                Date date2 = null;
                // The pattern and Locale.US must match how date_modified is stored, or parsing
                // fails.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    date2 = simpleDateFormat.parse(place.getDateModified());
                    date = simpleDateFormat.parse(place2.getDateModified());
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }
                return date.compareTo(date2);
            }
        });
        return arrayList;
    }

    /**
     * Probes for a column by selecting it from the table. str is the column and str2 the table. A
     * missing column or table makes the query throw, which is turned into false.
     */
    public boolean hasColumn(SQLiteDatabase sQLiteDatabase, String str, String str2) {
        try {
            if (sQLiteDatabase == null) {
                sQLiteDatabase = getReadableDatabase(this.strDbPassword);
            }
            String str3 = "SELECT  " + str + " FROM " + str2 + ";";
            CommonUtilities.log_i(TAG, "hasColumn():" + str3);
            Cursor rawQuery = sQLiteDatabase.rawQuery(str3, null);
            int columnIndex = rawQuery.getColumnIndex(str);
            rawQuery.close();
            return columnIndex > -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pins are never written to TABLE_PLACES_POI. Other favourites upsert the place first, so the
     * join in getUpdatedFavoritePlaces can find it. Returns the result of the insert or update, or
     * -1 if anything throws.
     */
    public long insertFavoritePlaceByConstraints(Place place, String str) {
        long j;
        try {
            if (!place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
                insertOrUpdatePlace(place, str);
            }
            // An existing favourite for this user gets its label and modification date updated
            // instead of a second row.
            if (!isFavoritePlaceForUser(place)) {
                j = insertFavorite(place, "", str);
            } else {
                j = updateFavouriteLabel(place, place.getDateModified());
                CommonUtilities.log_i(TAG, "insertFavoritePlaceByConstraints(): Favorite place already exists with this id");
            }
            return j;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Only updates the existing row matched by serial and the current user. When no row matches,
     * nothing is written.
     */
    public void insertFavouriteId(int i, String str, String str2) {
        SQLiteDatabase writableDatabase = getWritableDatabase(this.strDbPassword);
        ContentValues contentValues = new ContentValues();
        String str3 = "serial= '" + i + "' AND user_id = '" + AppUtils.getUserIdOrDeviceId(this.mContext) + "'";
        contentValues.put("fav_id", str);
        contentValues.put("date_modified", str2);
        writableDatabase.update("TABLE_FAVORITE_PLACES", contentValues, str3, null);
        CommonUtilities.log_i(TAG, "updateFavouriteLabel(): Updated favourite place label");
    }

    /**
     * Does nothing when the sharer id is not a valid string. A failed insert or an exception is
     * only logged, never reported to the caller.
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
                // Latitude goes into y and longitude into x, the same pairing the place queries
                // use.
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
}
