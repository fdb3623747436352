/*
 * Holds review data for Java serialization. Every field is public and also has a getter and
 * setter, so both access paths read and write the same storage. Nothing is initialized, so strings
 * and comment start null, counters at 0 and isSpammed false. Its fields differ from Review's: it
 * adds locname and has rating and review, but no ratingValue or text.
 */
package lordario.structures.app;

import java.io.Serializable;

/**
 * POJO to Hold Review data
 */

public class Reviews implements Serializable {

    /**
     * Serializing a Reviews whose comment is non-null needs Comment's runtime class to be
     * Serializable; otherwise ObjectOutputStream throws NotSerializableException.
     */
    public Comment comment;

    public int commentsCount;

    public int countLikesDown;

    public int countLikesUp;

    public String dateTimeCreated;

    public String dateTimeModified;

    public String imageURL;

    /**
     * Read by isSpammed() and written by setSpammed, and it can also be set directly because it is
     * public.
     */
    public boolean isSpammed;

    public String locname;

    public String placeId;

    /**
     * rating and the category ratings are Strings with no default here, unlike Review where they
     * start as "0", so these getters can return null.
     */
    public String rating;

    public String ratingValueCat1;

    public String ratingValueCat2;

    public String ratingValueCat3;

    public String review;

    public int reviewId;

    public int reviewLikes;

    public String userId;

    public String userName;

    public String voiceInputUrl;

    public Comment getComment() {
        return this.comment;
    }

    public int getCommentsCount() {
        return this.commentsCount;
    }

    public int getCountLikesDown() {
        return this.countLikesDown;
    }

    public int getCountLikesUp() {
        return this.countLikesUp;
    }

    public String getDateTimeCreated() {
        return this.dateTimeCreated;
    }

    public String getDateTimeModified() {
        return this.dateTimeModified;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public String getLocname() {
        return this.locname;
    }

    public String getPlaceId() {
        return this.placeId;
    }

    public String getRating() {
        return this.rating;
    }

    public String getRatingValueCat1() {
        return this.ratingValueCat1;
    }

    public String getRatingValueCat2() {
        return this.ratingValueCat2;
    }

    public String getRatingValueCat3() {
        return this.ratingValueCat3;
    }

    public String getReview() {
        return this.review;
    }

    public int getReviewId() {
        return this.reviewId;
    }

    public int getReviewLikes() {
        return this.reviewLikes;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getVoiceInputUrl() {
        return this.voiceInputUrl;
    }

    public boolean isSpammed() {
        return this.isSpammed;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCountLikesDown(int countLikesDown) {
        this.countLikesDown = countLikesDown;
    }

    public void setCountLikesUp(int countLikesUp) {
        this.countLikesUp = countLikesUp;
    }

    public void setDateTimeCreated(String dateTimeCreated) {
        this.dateTimeCreated = dateTimeCreated;
    }

    public void setDateTimeModified(String dateTimeModified) {
        this.dateTimeModified = dateTimeModified;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLocname(String locname) {
        this.locname = locname;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRatingValueCat1(String ratingValueCat1) {
        this.ratingValueCat1 = ratingValueCat1;
    }

    public void setRatingValueCat2(String ratingValueCat2) {
        this.ratingValueCat2 = ratingValueCat2;
    }

    public void setRatingValueCat3(String ratingValueCat3) {
        this.ratingValueCat3 = ratingValueCat3;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public void setReviewLikes(int reviewLikes) {
        this.reviewLikes = reviewLikes;
    }

    /**
     * The parameter shadows the field, so this.isSpammed is needed to assign the field instead of
     * assigning the parameter to itself.
     */
    public void setSpammed(boolean isSpammed) {
        this.isSpammed = isSpammed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVoiceInputUrl(String voiceInputUrl) {
        this.voiceInputUrl = voiceInputUrl;
    }
}
