/*
 * Builds a Place from a POI details JSON response. The first entry of the details array fills the
 * core fields, the images array becomes a PlaceImage list, and the reviews object, when its status
 * is "1", supplies rating totals and a Review list built by populateReviewsList. The subcategory
 * id is resolved to a category id and name through DatabaseHandler, which is why a Context is
 * needed. Everything runs in one try block, so the first required key that is missing stops
 * parsing and the partly filled Place is returned.
 */
package lordario.parsers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.databases.DatabaseHandler;
import lordario.structures.app.Comment;
import lordario.structures.app.Place;
import lordario.structures.app.PlaceImage;
import lordario.structures.app.Review;
import lordario.utils.CommonUtilities;
import lordario.utils.StringUtils;

public class POIDetailsResponseParser {

    private static final String TAG = POIDetailsResponseParser.class.getSimpleName();

    /**
     * Maps each element of all_reviews to a Review; an empty array gives an empty list, and any
     * missing required key throws JSONException to the caller, which then skips the rest of the
     * response.
     */
    private ArrayList<Review> populateReviewsList(JSONObject jsonObjReviews) throws JSONException {
        ArrayList<Review> listReviews = new ArrayList<>();
        JSONArray arrayReviews = jsonObjReviews.getJSONArray("all_reviews");
        if (arrayReviews.length() > 0) {

            for (int i = 0; i < arrayReviews.length(); i++) {
                JSONObject jsonObjReview = arrayReviews.getJSONObject(i);
                int reviewId = jsonObjReview.getInt("review_id");
                String reviewUserName = jsonObjReview.getString("name");
                String reviewUserId = jsonObjReview.getString("user_id");
                String profileImgUrlSmall = jsonObjReview.getString("profile_image_url");
                String reviewRating = jsonObjReview.getString("rating");
                String ratingCategory1 = jsonObjReview.getString("rating_category_1");
                String ratingCategory2 = jsonObjReview.getString("rating_category_2");
                String ratingCategory3 = jsonObjReview.getString("rating_category_3");
                String reviewDateTimeCreated = jsonObjReview.getString("review_time");
                String reviewDateTimeModified = jsonObjReview.getString("review_time_modified");
                String reviewText = jsonObjReview.getString("review");
                String voiceInputUrl = jsonObjReview.getString("audio_review");
                int reviewLikes = jsonObjReview.getInt("review_likes");
                int noOfComments = jsonObjReview.getInt("comments_count");
                // optInt returns 0 when is_spammed is absent or not numeric, so only an explicit 1
                // marks the review as spammed.
                boolean isSpammed = jsonObjReview.optInt("is_spammed") == 1;

                Comment comment = null;
                // The comments object is read only when comments_count is positive, and only one
                // comment is taken from it; with zero the review keeps a null comment.
                if (noOfComments > 0) {
                    comment = new Comment();
                    JSONObject jsonObjComment = jsonObjReview.getJSONObject("comments");
                    comment.setComment(jsonObjComment.getString("comment"));
                    comment.setUserId(jsonObjComment.getString("user_id"));
                    comment.setUserName(jsonObjComment.getString("user_name"));
                    comment.setUserProfileImg(jsonObjComment.getString("user_profile_image_url"));
                    comment.setCommentTime(jsonObjComment.getString("comment_time"));
                }

                Review review = new Review();
                review.setReviewId(reviewId);
                review.setUserId(reviewUserId);
                review.setUserName(reviewUserName);
                review.setImageURL(profileImgUrlSmall);
                review.setRatingValue(reviewRating);
                review.setRatingValueCat1(ratingCategory1);
                review.setRatingValueCat2(ratingCategory2);
                review.setRatingValueCat3(ratingCategory3);
                review.setDateTimeCreated(reviewDateTimeCreated);
                review.setDateTimeModified(reviewDateTimeModified);
                review.setText(reviewText);
                review.setVoiceInputUrl(voiceInputUrl);
                review.setCommentsCount(noOfComments);
                review.setComment(comment);
                review.setReviewLikes(reviewLikes);
                review.setSpammed(isSpammed);
                listReviews.add(review);
            }
        }
        return listReviews;
    }

    /**
     * A Place is returned in every case; on an exception the fields set up to that point are kept,
     * so callers cannot tell a full parse from a partial one.
     */
    public Place getPlaceFromResponse(Context context, String serverResponse) {

        Place place = new Place();

        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            JSONArray jsonArrayDetails = jsonObject.getJSONArray("details");
            // Only the first details entry is used; an empty array skips all detail fields, but
            // images and reviews are still read.
            if (jsonArrayDetails.length() > 0) {
                JSONObject jsonObjDetails = (JSONObject) jsonArrayDetails.get(0);

                place.setPhone(jsonObjDetails.getString("phone"));
                place.setAddress(jsonObjDetails.getString("cpd_address"));

                // Keys guarded by has() are optional and their setter is simply not called;
                // unguarded getString calls need the key and throw if it is absent.
                if (jsonObjDetails.has("address_ur"))
                    place.setAddressUr(jsonObjDetails.getString("address_ur"));

                place.setProvince(jsonObjDetails.getString("province"));
                place.setCityName(jsonObjDetails.getString("city_name"));
                place.setArea(jsonObjDetails.getString("area"));
                place.setSubArea(jsonObjDetails.getString("subarea"));
                place.setName(jsonObjDetails.getString("locname"));

                if (jsonObjDetails.has("locname_ur"))
                    place.setNameUr(jsonObjDetails.getString("locname_ur"));

                place.setFKey(jsonObjDetails.getString("fkey"));
                place.setId(jsonObjDetails.getString("id"));
                place.setAddress(jsonObjDetails.getString("cpd_address"));
                place.setType(jsonObjDetails.getString("type"));
                place.setWebsite(jsonObjDetails.getString("url"));
                place.setDescription(jsonObjDetails.getString("description")); 
                place.setSubCategoryName(jsonObjDetails.getString("subcategory"));
                String subcategoryId = jsonObjDetails.getString("subcategory_id");
                place.setIsWheelChair(jsonObjDetails.getString("is_wheelchair_available"));

                if (jsonObjDetails.has("weekdays_opentime"))
                    place.setOpeningHoursWorkDaysOpenTime(jsonObjDetails
                            .getString("weekdays_opentime"));

                if (jsonObjDetails.has("weekdays_closetime"))
                    place.setOpeningHoursWorkDaysCloseTime(jsonObjDetails
                            .getString("weekdays_closetime"));

                if (jsonObjDetails.has("weekend_opentime"))
                    place.setOpeningHoursWeekendsOpenTime(jsonObjDetails
                            .getString("weekend_opentime"));

                if (jsonObjDetails.has("weekend_closetime"))
                    place.setOpeningHoursWeekendsCloseTime(jsonObjDetails
                            .getString("weekend_closetime"));

                // lat goes to Y and lng to X, the same longitude-as-x order used for points
                // elsewhere.
                if (jsonObjDetails.has("lat"))
                    place.setY(jsonObjDetails.getDouble("lat")); 
                if (jsonObjDetails.has("lng"))
                    place.setX(jsonObjDetails.getDouble("lng")); 

                if (jsonObjDetails.has("street_vision"))
                    place.setNearByStreetVisionUrl(jsonObjDetails.getString("street_vision"));

                // The literal text "null" is rejected before parseInt; any other value that passes
                // must be numeric or parseInt throws. Without a valid id the subcategory is set to
                // -1 and the category fields stay unset.
                if (!subcategoryId.equals("null") && StringUtils.isValidString(subcategoryId)) {
                    place.setSubCategoryId(Integer.parseInt(subcategoryId));
                    place.setCategoryId(DatabaseHandler.getInstance(context).getCategoryIdForSubcatId(subcategoryId));
                    // The name lookup reads the category id set on the line above, so these two
                    // calls must stay in this order.
                    place.setCategoryName(DatabaseHandler.getInstance(context).getCatNameForCatId(place.getCategoryId(),null));
                } else
                    place.setSubCategoryId(-1);
            }//if place details

            ArrayList<PlaceImage> listImages = new ArrayList<>();
            // setListImages is called only when an images key exists; otherwise the Place keeps
            // whatever image list it started with.
            if (jsonObject.has("images")) {
                JSONArray jsonArrayImages = jsonObject.getJSONArray("images");

                for (int i = 0; i < jsonArrayImages.length(); i++) {
                    JSONObject jsonObjImg = (JSONObject) jsonArrayImages.get(i);

                    PlaceImage placeImage = new PlaceImage();

                    if (jsonObjImg.has("url"))
                        placeImage.setImageUrl(jsonObjImg.getString("url"));

                    if (jsonObjImg.has("url_t"))
                        placeImage.setImageUrlThumb(jsonObjImg.getString("url_t"));

                    if (jsonObjImg.has("id"))
                        placeImage.setImageId(jsonObjImg.getString("id"));

                    // User details are optional per image, and each of their fields is copied only
                    // if present.
                    if (jsonObjImg.has("user")) {
                        JSONObject jsonObjUser = jsonObjImg.getJSONObject("user");
                        if (jsonObjUser.has("id"))
                            placeImage.setUserId(jsonObjUser.getString("id"));

                        if (jsonObjUser.has("name"))
                            placeImage.setUserName(jsonObjUser.getString("name"));

                        if (jsonObjUser.has("profile_image_url"))
                            placeImage.setUserProfileImageUrl(jsonObjUser
                                    .getString("profile_image_url"));
                    }
                    // As with reviews, only an explicit is_spammed of 1 flags the image.
                    boolean isSpammed = jsonObjImg.optInt("is_spammed") == 1;
                    placeImage.setSpammed(isSpammed);
                    listImages.add(placeImage);
                }
                place.setListImages(listImages);
            }

            // The reviews object is required; if it is absent getJSONObject throws and photo_count
            // below is never read.
            JSONObject jsonObjReviews = jsonObject.getJSONObject("reviews");

            // getString turns a numeric status into text, so both 1 and "1" pass this check.
            if (jsonObjReviews.getString("status").equalsIgnoreCase("1")) {
                String sumRating = jsonObjReviews.getString("sum_rating");
                String noOfReviews = jsonObjReviews.getString("review_count");
                place.setRatingValue(sumRating);
                place.setReview_count(noOfReviews);
                place.setListReviews(populateReviewsList(jsonObjReviews));
                // The count is the number of parsed review entries plus review_count; for example
                // 3 entries and review_count "10" give "13". A non-numeric review_count throws
                // here, after rating and list are already set.
                place.setReviewsCount(String.valueOf(place.getListReviews().size() + Integer.parseInt(noOfReviews)));
            }

            // get returns the raw value, so String.valueOf handles either a number or a string; a
            // missing photo_count throws and leaves the photos count unset.
            place.setPhotosCount(String.valueOf(jsonObject.get("photo_count")));

        } catch (Exception e) {
            // Errors are only logged as text; nothing is reported to the caller.
            CommonUtilities.log_e(TAG, e.toString());
        }
        return place;
    }
}
