/*
 * Pulls the signed-in user's check-ins, contributed places and reviews from the server, writes
 * them into the local database and reports each outcome to the ClassISyncProfile singleton. The
 * three public request methods follow the same path. With no connection they report a null list
 * and then failure(true). Otherwise they cancel any queued request of their kind, POST user_id,
 * the stored sync timestamp for that kind and the access token, and parse the JSON reply in
 * onSuccess. The private parsers build Place and Review objects and write them to the database one
 * by one, returning the places to report. Each report carries a first-sync flag that is true while
 * no valid timestamp is stored, and only a reply with status "1" replaces the stored timestamp.
 */
package lordario.helper;

import android.content.Context;

import com.android.volley.Request;
import com.miratix.tplmaps.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.interfaces.ClassISyncProfile;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

/**
 * Holds nothing but the context; every call reads the user id, access token and timestamps fresh
 * from the singletons, so one instance can be reused for repeated syncs.
 */
public class SyncProfileHelper {

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = SyncProfileHelper.class.getSimpleName();

    /**
     * Passed to cancelAll before each check-in request so that any queued request carrying this
     * tag in the Volley queue is dropped first.
     */
    private static final String REQ_TAG_SYNC_USER_CHECKINS = "request_sync_user_checkins";

    /**
     * Same cancel-before-send role as the check-in tag, for the contributions request.
     */
    private static final String REQ_TAG_SYNC_USER_CONTRIBUTIONS = "request_sync_user_contributions";

    /**
     * Same cancel-before-send role as the check-in tag, for the reviews request.
     */
    private static final String REQ_TAG_SYNC_USER_REVIEWS = "request_sync_user_reviews";

    private final Context mContext;

    /**
     * The context is used for every singleton lookup below: connection check, URLs, request queue,
     * preferences and database.
     */
    public SyncProfileHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Send request to the server to fetch the places which are checked-in by the user and sync them db
     */
    public void requestServerForUserCheckIns() {
        // Offline path: the listener still gets checkInsFetched with a null list and the
        // first-sync flag before failure. It is the only place failure receives true; every other
        // failure branch in this method passes false.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            ClassISyncProfile.getInstance().checkInsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncCheckinsTimestampForUser()));
            ClassISyncProfile.getInstance().failure(true);
            return;
        }
        CommonUtilities.log_i(TAG, "requestServerForUserCheckIns(): Fetching User Checked In Places");

        String url = URLManager.getInstance(mContext).getServiceUrlSyncCheckIns();
        // Drops a check-in sync still waiting in the queue, so two overlapping calls do not both
        // write the same rows.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_SYNC_USER_CHECKINS);

        // The stored timestamp is sent unchanged. Before any successful sync it is whatever the
        // database returns when nothing is stored, which is also the case that makes the
        // first-sync flag true.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.getInstance(mContext).getUserId());
        params.put("timestamp", DatabaseHandler.getInstance(mContext).getSyncCheckinsTimestampForUser());
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        // The callbacks run after this method has returned; all parsing, database writes and
        // listener reports happen inside them.
        NetworkCallsHandler.getInstance(mContext).getServiceUrlSyncCheckIns(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "requestServerForUserCheckIns(): Response: " + response);
                try {
                    // A reply containing no '{' is reported as a failure without parsing. A reply
                    // that contains '{' but is not valid JSON throws, and the catch below reports
                    // it the same way.
                    if (response.contains("{")) {
                        JSONObject mServiceJObject = new JSONObject(response);
                        // A missing status throws into the catch. Any status other than "1"
                        // reports nothing at all and leaves the stored timestamp untouched.
                        if (mServiceJObject.getString("status").equals("1")) {
                            JSONArray mJsonArray = mServiceJObject.getJSONArray("data");
                            // getCheckedInPlaces has already written the places and check-ins to
                            // the database by the time the listener hears of them.
                            ArrayList<Place> userCheckedInPlaces = getCheckedInPlaces(mJsonArray);
                            ClassISyncProfile.getInstance().checkInsFetched(
                                    userCheckedInPlaces,
                                    !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncCheckinsTimestampForUser()));
                            // The new timestamp is stored only after checkInsFetched, so the
                            // first-sync flag passed above still reflects the state before this
                            // reply.
                            DatabaseHandler.getInstance(mContext).updateSyncCheckInTimestampForUser(mServiceJObject.getString("timestamp"));
                        }
                    } else {
                        ClassISyncProfile.getInstance().checkInsFetched(
                                null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncCheckinsTimestampForUser()));
                        ClassISyncProfile.getInstance().failure(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ClassISyncProfile.getInstance().checkInsFetched(
                            null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncCheckinsTimestampForUser()));
                    ClassISyncProfile.getInstance().failure(false);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Network errors are reported like parse failures: a null list, the current
                // first-sync flag, then failure(false).
                ClassISyncProfile.getInstance().checkInsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncCheckinsTimestampForUser()));
                ClassISyncProfile.getInstance().failure(false);
            }
        });

    }

    /**
     * Send request to the server to fetch the places which are contributed by the user and sync then with db
     */
    public void requestServerForUserContributions() {
        // Same offline handling as the check-in sync, using the contributions timestamp for the
        // first-sync flag.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            ClassISyncProfile.getInstance().contributionsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser()));
            ClassISyncProfile.getInstance().failure(true);
            return;
        }
        CommonUtilities.log_i(TAG, "requestServerForUserContributions(): Fetching User Checked In Places");

        String url = URLManager.getInstance(mContext).getContributionsV2();
        // Cancels only queued contributions requests; check-in and review syncs are left alone.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_SYNC_USER_CONTRIBUTIONS);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.getInstance(mContext).getUserId());
        params.put("timestamp", DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser());
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());
        // Same parameter set as the check-in request, with the contributions timestamp sent in
        // place of the check-in one.
        NetworkCallsHandler.getInstance(mContext).getContributionsV2(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "requestServerForUserContributions(): Response: " + response);

                try {
                    if (response.contains("{")) {
                        JSONObject mServiceJObject = new JSONObject(response);
                        // A missing status throws into the catch. Any status other than "1"
                        // reports nothing and stores no timestamp.
                        if (mServiceJObject.getString("status").equals("1")) {
                            JSONObject dataObject = mServiceJObject.getJSONObject("data");
                            mServiceJObject.toString();
                            // The added, edited and deleted arrays under data are handled in that
                            // order. A missing array throws JSONException and jumps to the catch,
                            // skipping the later steps, while the database writes and timestamp
                            // updates already done remain.
                            ArrayList<Place> userContributedPlaces = getContributedPlaces(dataObject.getJSONArray("added"));
                            ClassISyncProfile.getInstance().contributionsFetched(
                                    userContributedPlaces, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser()));

                            // Stored right after the added list is reported, so the first-sync
                            // flag computed for the edited report below is read against this new
                            // value.
                            DatabaseHandler.getInstance(mContext).updateSyncContributionsTimestampForUser(mServiceJObject.getString("timestamp"));

                            ArrayList<Place> userEditedContributedPlaces = getEditedContributedPlaces(dataObject.getJSONArray("edited"));
                            ClassISyncProfile.getInstance().editedContributionsFetched(
                                    userEditedContributedPlaces,
                                    !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser()));

                            // The same timestamp is written again once the edited places have been
                            // applied.
                            DatabaseHandler.getInstance(mContext).updateSyncContributionsTimestampForUser(mServiceJObject.getString("timestamp"));

                            // deleteContributedPlaces returns TRUE in every case, so this branch
                            // runs whenever the deleted array exists, even if some deletions were
                            // skipped.
                            if (deleteContributedPlaces(dataObject.getJSONArray("deleted"))) {
                                ClassISyncProfile.getInstance().deleteContributionsFetched(true);
                                DatabaseHandler.getInstance(mContext).updateSyncContributionsTimestampForUser(mServiceJObject.getString("timestamp"));
                            }

                        }
                    } else {
                        ClassISyncProfile.getInstance().contributionsFetched(
                                null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser()));
                        ClassISyncProfile.getInstance().failure(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ClassISyncProfile.getInstance().contributionsFetched(
                            null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser()));
                    ClassISyncProfile.getInstance().failure(false);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ClassISyncProfile.getInstance().contributionsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncContributionsTimestampForUser()));
                ClassISyncProfile.getInstance().failure(false);
            }
        });
    }

    /**
     * Send request to the server to fetch the places which are reviewed by the user and sync them with db
     */
    public void requestServerForUserReviews() {
        // check for network connection
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            // Same offline handling as the other two syncs, using the reviews timestamp for the
            // first-sync flag.
            ClassISyncProfile.getInstance().reviewsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncReviewsTimestampForUser()));
            ClassISyncProfile.getInstance().failure(true);
            return;
        }
        CommonUtilities.log_i(TAG, "requestServerForUserReviews(): Fetching User REVIEWS");

        String url = URLManager.getInstance(mContext).getServiceUrlSyncReviews();
        // Cancels only queued review sync requests.
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(REQ_TAG_SYNC_USER_REVIEWS);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.getInstance(mContext).getUserId());
        params.put("timestamp", DatabaseHandler.getInstance(mContext).getSyncReviewsTimestampForUser());
        params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        // Same parameter set as the other syncs, carrying the reviews timestamp.
        NetworkCallsHandler.getInstance(mContext).getServiceUrlSyncReviews(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "requestServerForUserReviews(): Response: " + response);
                try {
                    if (response.contains("{")) {
                        JSONObject mServiceJObject = new JSONObject(response);
                        if (mServiceJObject.getString("status").equals("1")) {
                            // Each helper calls getJSONObject("data") on its own. If data is
                            // absent, this first call throws and the catch reports failure. A
                            // missing added, edited or deleted array inside data only yields an
                            // empty list, because each helper catches its own JSONException.
                            ArrayList<Place> userAddedReviews = getAddedReviewedPlaces(mServiceJObject.getJSONObject("data"));
                            ArrayList<Place> userEditedReviews = getEditedReviewedPlaces(mServiceJObject.getJSONObject("data"));
                            ArrayList<String> userDeletedReviews = getDeletedReviewedPlaces(mServiceJObject.getJSONObject("data"));
                            // All three lists have already been applied to the database by this
                            // point. noResult is sent only when every list is empty, for example
                            // when data holds three empty arrays or none of the three keys.
                            if (userAddedReviews.isEmpty() && userEditedReviews.isEmpty() && userDeletedReviews.isEmpty()) {

                                ClassISyncProfile.getInstance().noResult();

                            } else {
                                // The first-sync flag is read here, before the timestamp write
                                // below, so it describes the state before this reply.
                                ClassISyncProfile.getInstance().reviewsFetched(
                                        userAddedReviews,
                                        !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncReviewsTimestampForUser()));

                                // Edited and deleted results are reported even when one of them is
                                // empty, as long as at least one of the three lists had entries.
                                ClassISyncProfile.getInstance().reviewsEdited(userEditedReviews);

                                ClassISyncProfile.getInstance().reviewsDeleted(userDeletedReviews);
                            }
                            // Written whether or not there were results, so an empty sync still
                            // advances the stored reviews timestamp.
                            DatabaseHandler.getInstance(mContext).updateSyncReviewTimestampForUser(mServiceJObject.getString("timestamp"));
                        }
                    } else {
                        ClassISyncProfile.getInstance().reviewsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncReviewsTimestampForUser()));
                        ClassISyncProfile.getInstance().failure(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ClassISyncProfile.getInstance().reviewsFetched(
                            null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncReviewsTimestampForUser()));
                    ClassISyncProfile.getInstance().failure(false);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ClassISyncProfile.getInstance().reviewsFetched(null, !StringUtils.isValidString(DatabaseHandler.getInstance(mContext).getSyncReviewsTimestampForUser()));
                ClassISyncProfile.getInstance().failure(false);
            }
        });
    }

    /**
     * Removes each listed review from the local database by its numeric review_id. The entry's id
     * field is collected only when removeUserReview reports true. A JSONException stops the loop
     * and returns what was collected so far. A review_id that is not an integer throws
     * NumberFormatException, which propagates out of this method.
     */
    private ArrayList<String> getDeletedReviewedPlaces(JSONObject data_obj) {
        ArrayList<String> already_deleted_reviewed_list = new ArrayList<>();
        try {
            JSONArray array = data_obj.getJSONArray("deleted");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.getJSONObject(i);
                String review_id = jobj.getString("review_id");
                // For example, review_id "42" is parsed to 42 before the removal call; the value
                // added to the list is the entry's separate id string.
                boolean remove = DatabaseHandler.getInstance(mContext).removeUserReview(Integer.parseInt(review_id));
                if (remove) {
                    already_deleted_reviewed_list.add(jobj.getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return already_deleted_reviewed_list;
    }

    /**
     * Feeds the edited array to the shared review parser with true. If the edited key is missing,
     * the result is an empty list rather than an exception.
     */
    private ArrayList<Place> getEditedReviewedPlaces(JSONObject data_obj) {
        ArrayList<Place> edited_reviewed_list = new ArrayList<>();
        try {
            JSONArray array = data_obj.getJSONArray("edited");
            edited_reviewed_list.addAll(parseAndSyncReviewsWithDatabase(array, true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return edited_reviewed_list;
    }

    /**
     * Feeds the added array to the shared review parser with false. If the added key is missing,
     * the result is an empty list.
     */
    private ArrayList<Place> getAddedReviewedPlaces(JSONObject data_obj) {
        ArrayList<Place> added_reviewed_list = new ArrayList<>();
        try {
            JSONArray array = data_obj.getJSONArray("added");
            added_reviewed_list.addAll(parseAndSyncReviewsWithDatabase(array, false));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return added_reviewed_list;
    }

    /**
     * Walks the array from last to first, so the returned list is in reverse array order. Each
     * place and its review are written before the next entry is read. If one entry throws, it is
     * skipped and the rest are still processed; rows already written stay.
     */
    private ArrayList<Place> parseAndSyncReviewsWithDatabase(JSONArray response, boolean isEditedReview) {
        ArrayList<Place> mUserReviewedPlaces = new ArrayList<>();
        for (int i = response.length() - 1; i >= 0; i--) {
            try {
                JSONObject jObj = response.getJSONObject(i);
                Place poi = new Place();
                poi.setId(jObj.getString("id").trim());
                poi.setFKey(jObj.getString("fkey").trim());
                // The type read from JSON here is overwritten by the setType("poi") call further
                // down, so every stored review place ends up typed "poi".
                poi.setType(jObj.getString("type").trim());
                poi.setName(jObj.getString("locname").trim());
                poi.setX(jObj.getDouble("lng"));
                poi.setY(jObj.getDouble("lat"));
                poi.setCityName(jObj.getString("city").trim());
                poi.setSubArea(jObj.getString("subarea").trim());
                poi.setArea(jObj.getString("area").trim());
                poi.setProvince(jObj.getString("province").trim());
                poi.setSubCategoryId(jObj.getInt("subcategory_id"));
                poi.setSubCategoryName((jObj.getString("subcategory").trim()));
                // Marks the row as a user-review place, the same data-type scheme the contributed
                // and checked-in parsers use with "cp" and "ch".
                poi.setDataType("ur");
                poi.setType("poi");
                // The place row is written with the current time before anything about the review
                // is read, so it stays in the database even if a later step in this entry throws.
                MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(poi, DateTimeUtils.getCurrentTimeStamp());

                // The profile is fetched for every entry, and its name and image are copied onto
                // the review. If it comes back null, the getName call below throws, and the
                // per-entry catch skips the review after the place row is already written.
                Profile userProfile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppPreferences.getInstance(mContext).getUserId(), null);

                Review userReview = new Review();
                userReview.setReviewId(jObj.getInt("review_id"));
                userReview.setPlaceId(poi.getId());
                userReview.setUserName(userProfile.getName());
                userReview.setImageURL(userProfile.getImageSrc());
                // optDouble yields NaN when rating is missing, so the stored text becomes "NaN"; a
                // rating of 4 becomes "4.0".
                userReview.setRatingValue(String.valueOf(jObj.optDouble("rating")));
                // optString returns an empty string for a missing key, so a text-only review
                // stores "" as its audio URL.
                userReview.setText(jObj.optString("review").trim());
                userReview.setVoiceInputUrl(jObj.optString("audio_review").trim());
                userReview.setDateTimeCreated(jObj.optString("review_time"));
                userReview.setDateTimeModified(jObj.optString("review_time_modified"));
                // The like, vote and comment counts use optInt, so a missing count is stored as 0
                // rather than failing the entry.
                userReview.setReviewLikes(jObj.optInt("review_likes"));
                userReview.setCountLikesUp(jObj.optInt("count_likes_up"));
                userReview.setCountLikesDown(jObj.optInt("count_likes_down"));
                userReview.setCommentsCount(jObj.optInt("comments_count"));
                DatabaseHandler.getInstance(mContext).insertOrUpdateUserReview(userReview);
                mUserReviewedPlaces.add(poi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mUserReviewedPlaces;
    }

    /**
     * Updates existing contributed places only; it never inserts. temp_id becomes the local id and
     * "id" the live id. A place is returned only when updateContributedPlace does not return -1.
     * The whole loop sits in one try, so the first JSONException or NumberFormatException skips
     * all remaining entries.
     */
    private ArrayList<Place> getEditedContributedPlaces(JSONArray array) {
        ArrayList<Place> userContributedPlaces = new ArrayList<>();
        try {
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject jObj = array.getJSONObject(i);
                Place place = new Place();
                place.setId(jObj.getString("temp_id").trim());
                place.setContributedPOILiveID(jObj.getString("id").trim());
                place.setDateCreated(jObj.getString("timestamp").trim());
                // Unlike getContributedPlaces, timestamp_edited is used with no fallback. A JSON
                // null reads back as the text "null" and becomes the modified date passed to
                // updateContributedPlace.
                place.setDateModified(jObj.getString("timestamp_edited").trim());
                place.setWebsite(jObj.getString("website").trim());
                place.setEmail(jObj.getString("email").trim());
                place.setFax(jObj.getString("fax").trim());
                place.setPhone(jObj.getString("phone").trim());
                place.setAddress(jObj.getString("address").trim());
                place.setCategoryId(jObj.getString("category_id").trim());
                place.setTags(jObj.getString("tags").trim());
                // The subcategory id is set only when StringUtils.isValidString accepts the
                // trimmed text. "12" becomes 12, and non-numeric text throws
                // NumberFormatException, which ends the whole loop.
                if (StringUtils.isValidString(jObj.getString("subcategory_id").trim())) {
                    place.setSubCategoryId(Integer.parseInt(jObj.getString("subcategory_id").trim()));
                }
                place.setDescription(jObj.getString("description").trim());
                place.setName(jObj.getString("locname").trim());
                // lat and lng arrive as strings here and are parsed, so "31.5" works. Non-numeric
                // text throws NumberFormatException, which the catch below also handles.
                place.setX(Double.parseDouble(jObj.getString("lng")));
                place.setY(Double.parseDouble(jObj.getString("lat")));
                place.setContributedPOIStatus(jObj.getString("status").trim());
                // The category name is looked up in the local category table, not taken from the
                // reply.
                if (StringUtils.isValidString(place.getCategoryId())) {
                    place.setCategoryName(DatabaseHandler.getInstance(mContext).getCatNameForCatId(place.getCategoryId(), null));
                }
                // The subcategory name lookup runs only when the id is not -1, which includes the
                // case where no subcategory_id was set above.
                if (place.getSubCategoryId() != -1) {
                    place.setSubCategoryName(DatabaseHandler.getInstance(mContext).getSubCategoryForId(place.getSubCategoryId()).getSubcatName());
                }

                place.setOpeningHoursWeekendsOpenTime(jObj.getString("weekendOpenTime").trim());
                place.setOpeningHoursWeekendsCloseTime(jObj.getString("weekendCloseTime").trim());
                place.setOpeningHoursWorkDaysOpenTime(jObj.getString("weekdaysOpenTime").trim());
                place.setOpeningHoursWorkDaysCloseTime(jObj.getString("weekdaysCloseTime").trim());
                place.setDataType("cp"); // "ch" for checked in ; "cp" for contributed places; "ur" for user review
                place.setType("poi");

                if (MyApplication.getInstance().getDatabaseHandler().updateContributedPlace(place, place.getDateModified()) != -1)
                    userContributedPlaces.add(place);

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return userContributedPlaces;
    }

    /**
     * Inserts or updates each newly added contributed place, walking the array last to first. A
     * place is returned when insertOrUpdateContributedPlace does not return -1. Each entry has its
     * own try, so a malformed entry is skipped and the remaining ones are still written.
     */
    private ArrayList<Place> getContributedPlaces(JSONArray array) {
        ArrayList<Place> userContributedPlaces = new ArrayList<>();
        for (int i = array.length() - 1; i >= 0; i--) {
            try {
                JSONObject jObj = array.getJSONObject(i);
                Place place = new Place();
                place.setId(jObj.getString("temp_id").trim());
                place.setContributedPOILiveID(jObj.getString("id").trim());
                place.setDateCreated(jObj.getString("timestamp").trim());

                // A JSON null in timestamp_edited reads back as the text "null". In that case the
                // creation timestamp doubles as the modified date: timestamp "T1" with a null edit
                // time gives a modified date of "T1".
                if (jObj.getString("timestamp_edited").equals("null")) {
                    CommonUtilities.log_v(TAG, jObj.getString("locname").trim() + " TimeStamp " + jObj.getString("timestamp").trim());
                    place.setDateModified(jObj.getString("timestamp").trim());
                } else {
                    CommonUtilities.log_v(TAG, jObj.getString("locname").trim() + " TimeStamp Edited " + jObj.getString("timestamp_edited").trim());
                    place.setDateModified(jObj.getString("timestamp_edited").trim());
                }

                place.setWebsite(jObj.getString("website").trim());
                place.setEmail(jObj.getString("email").trim());
                place.setFax(jObj.getString("fax").trim());
                place.setPhone(jObj.getString("phone").trim());
                place.setAddress(jObj.getString("address").trim());
                place.setCategoryId(jObj.getString("category_id").trim());
                place.setTags(jObj.getString("tags").trim());
                // The same subcategory rule as the edited parser applies, except that a
                // NumberFormatException here skips only this entry.
                if (StringUtils.isValidString(jObj.getString("subcategory_id").trim())) {
                    place.setSubCategoryId(Integer.parseInt(jObj.getString("subcategory_id").trim()));
                }
                place.setDescription(jObj.getString("description").trim());
                place.setName(jObj.getString("locname").trim());
                // lng and lat arrive as strings and are parsed; "74.3" gives 74.3, while
                // non-numeric text throws and the entry is skipped.
                place.setX(Double.parseDouble(jObj.getString("lng")));
                place.setY(Double.parseDouble(jObj.getString("lat")));
                place.setContributedPOIStatus(jObj.getString("status").trim());
                if (StringUtils.isValidString(place.getCategoryId())) {
                    place.setCategoryName(DatabaseHandler.getInstance(mContext).getCatNameForCatId(place.getCategoryId(), null));
                }
                if (place.getSubCategoryId() != -1) {
                    place.setSubCategoryName(DatabaseHandler.getInstance(mContext).getSubCategoryForId(place.getSubCategoryId()).getSubcatName());
                }

                place.setOpeningHoursWeekendsOpenTime(jObj.getString("weekendOpenTime").trim());
                place.setOpeningHoursWeekendsCloseTime(jObj.getString("weekendCloseTime").trim());
                place.setOpeningHoursWorkDaysOpenTime(jObj.getString("weekdaysOpenTime").trim());
                place.setOpeningHoursWorkDaysCloseTime(jObj.getString("weekdaysCloseTime").trim());
                place.setDataType("cp"); // "ch" for checked in ; "cp" for contributed places; "ur" for user review
                place.setType("poi");
                // The modified date chosen above is passed along with the place, so an unedited
                // place is written with its creation time.
                if (MyApplication.getInstance().getDatabaseHandler().insertOrUpdateContributedPlace(place, place.getDateModified()) != -1)
                    userContributedPlaces.add(place);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userContributedPlaces;
    }

    /**
     * Deletes each listed contributed place using its temp_id as the local id and id as the live
     * id. The loop sits in one try, so the first malformed entry stops all remaining deletions.
     * The method returns TRUE in every case, including that one.
     */
    private Boolean deleteContributedPlaces(JSONArray array) {
        try {
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject jObj = array.getJSONObject(i);
                // The Place handed to deleteContributedPlace carries only the two ids; no other
                // field is filled.
                Place place = new Place();
                place.setId(jObj.getString("temp_id").trim());
                place.setContributedPOILiveID(jObj.getString("id").trim());
                MyApplication.getInstance().getDatabaseHandler().deleteContributedPlace(place);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Boolean.TRUE;
    }

    /**
     * Writes each checked-in place and its check-in record, last entry first. The whole loop is in
     * one try, so the first JSONException ends processing and returns only the places gathered
     * before it; rows already written stay.
     */
    private ArrayList<Place> getCheckedInPlaces(JSONArray mJsonArray) {
        ArrayList<Place> checkedInPlaces = new ArrayList<>();

        try {
            for (int i = mJsonArray.length() - 1; i >= 0; i--) {
                JSONObject jObj = mJsonArray.getJSONObject(i);
                Place poi = new Place();
                poi.setId(jObj.getString("id").trim());
                poi.setFKey(jObj.getString("fkey").trim());
                // As in the review parser, this JSON type is replaced by "poi" before the place is
                // stored.
                poi.setType(jObj.getString("type").trim());
                poi.setName(jObj.getString("locname").trim());

                // checkin_time serves as both the created and the modified date, and is later
                // passed as the check-in's own time.
                poi.setDateCreated(jObj.getString("checkin_time").trim());
                poi.setDateModified(jObj.getString("checkin_time").trim());

                poi.setX(jObj.getDouble("lng"));
                poi.setY(jObj.getDouble("lat"));
                poi.setCityName(jObj.getString("city").trim());
                poi.setSubArea(jObj.getString("subarea").trim());
                poi.setArea(jObj.getString("area").trim());
                poi.setProvince(jObj.getString("province").trim());
                poi.setSubCategoryId(jObj.getInt("subcategory_id"));
                poi.setSubCategoryName((jObj.getString("subcategory").trim()));
                // The review count and rating are stored as the trimmed strings from the reply,
                // with no numeric parsing.
                poi.setReviewsCount(jObj.getString("all_reviews").trim());
                poi.setRatingValue(jObj.getString("rating").trim());
                poi.setDataType("ch"); // "ch" for checked in ; "cp" for contributed places; "ur" for user review
                poi.setType("poi");

                // The place row is stamped with the current time, while the check-in row written
                // next is keyed by checkin_id and carries checkin_time.
                MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(poi, DateTimeUtils.getCurrentTimeStamp());

                boolean result = MyApplication.getInstance().getDatabaseHandler().insertOrUpdateCheckIn(poi, jObj.getString("checkin_id").trim(), poi.getDateCreated());
                // The place is added to the list handed to checkInsFetched only when
                // insertOrUpdateCheckIn returns false; a true result leaves it out.
                if (!result) {
                    checkedInPlaces.add(poi);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return checkedInPlaces;
    }
}
