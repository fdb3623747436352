/*
 * Holds one review as Android Parcelable data: string fields, int counters, a nested Comment and a
 * boolean spam flag. Fields get their defaults twice, from their initializers and again in the
 * no-argument constructor, with the rating strings starting at "0" rather than "". writeToParcel
 * and the Parcel constructor share one field order, and the nested Comment travels inside that
 * stream as its own Parcelable. Unlike Profile, Review is not Serializable.
 */
package lordario.structures.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief POJO to hold place Review
 */
public class Review implements Parcelable {

    /**
     * Has no initializer and is set to a new Comment only by the no-argument constructor; the
     * Parcel constructor stores whatever readParcelable returns.
     */
    private Comment comment;
    private int commentsCount;
    private int countLikesDown;
    private int countLikesUp;
    private String dateTimeCreated = "";
    private String dateTimeModified = "";
    private String imageURL = "";
    private boolean isSpammed;
    private String placeId = "";
    /**
     * The rating fields are Strings defaulting to "0", not numbers; nothing here parses or
     * range-checks them.
     */
    private String ratingValue = "0";
    private String ratingValueCat1 = "0";
    private String ratingValueCat2 = "0";
    private String ratingValueCat3 = "0";
    private String text = "";
    private String voiceInputUrl = "";
    /**
     * Has no initializer and is not set by the no-argument constructor, so it stays 0 until
     * setReviewId or a Parcel gives it a value.
     */
    private int reviewId;
    private int reviewLikes;
    private String userId = "";
    private String userName = "";

    public Review() {
        imageURL = "";
        userName = "";
        text = "";
        voiceInputUrl = "";
        dateTimeCreated = "";
        dateTimeModified = "";
        ratingValue = "0";
        commentsCount = 0;
        reviewLikes = 0;
        countLikesUp = 0;
        countLikesDown = 0;
        comment = new Comment();
        placeId = "";
        userId = "";
        isSpammed = false;
        ratingValueCat1 = "0";
        ratingValueCat2 = "0";
        ratingValueCat3 = "0";
    }

    /**
     * Field initializers run before this body, and then every field is overwritten from the
     * Parcel, so a null string written by writeToParcel comes back as null, not "". The read order
     * must match writeToParcel exactly: an int, 7 strings, 4 ints, the Comment, 2 strings, a byte,
     * then 3 strings.
     */
    public Review(Parcel in) {

        reviewId = in.readInt();
        imageURL = in.readString();
        userName = in.readString();
        text = in.readString();
        voiceInputUrl = in.readString();
        dateTimeCreated = in.readString();
        dateTimeModified = in.readString();
        ratingValue = in.readString();
        commentsCount = in.readInt();
        reviewLikes = in.readInt();
        countLikesUp = in.readInt();
        countLikesDown = in.readInt();
        // Passes Comment's class loader so the framework can find and create the nested Comment's
        // class; a null comment written by writeParcelable reads back as null.
        comment = in.readParcelable(Comment.class.getClassLoader());
        placeId = in.readString();
        userId = in.readString();
        // Decodes the spam flag from one byte: writeToParcel stores 1 for true and 0 for false,
        // and any non-zero byte reads back as true.
        isSpammed = in.readByte() != 0;

        ratingValueCat1 = in.readString();
        ratingValueCat2 = in.readString();
        ratingValueCat3 = in.readString();

    }

    /**
     * The static CREATOR Android uses to rebuild Review objects and arrays from a Parcel; newArray
     * returns slots that are all null.
     */
    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    public Comment getComment() {
        return comment;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getCountLikesDown() {
        return countLikesDown;
    }

    public int getCountLikesUp() {
        return countLikesUp;
    }

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public String getDateTimeModified() {
        return dateTimeModified;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public String getRatingValueCat1() {
        return ratingValueCat1;
    }

    public String getRatingValueCat2() {
        return ratingValueCat2;
    }

    public String getRatingValueCat3() {
        return ratingValueCat3;
    }

    public int getReviewId() {
        return reviewId;
    }

    public int getReviewLikes() {
        return reviewLikes;
    }

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVoiceInputUrl() {
        return voiceInputUrl;
    }

    public boolean isSpammed() {
        return isSpammed;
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

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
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

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public void setReviewLikes(int reviewLikes) {
        this.reviewLikes = reviewLikes;
    }

    public void setSpammed(boolean spammed) {
        isSpammed = spammed;
    }

    public void setText(String text) {
        this.text = text;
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

    @Override
    public int describeContents() {
        // Returns 0 because no parceled field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.reviewId);
        dest.writeString(this.imageURL);
        dest.writeString(this.userName);
        dest.writeString(this.text);
        dest.writeString(this.voiceInputUrl);
        dest.writeString(this.dateTimeCreated);
        dest.writeString(this.dateTimeModified);
        dest.writeString(this.ratingValue);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.reviewLikes);
        dest.writeInt(this.countLikesUp);
        dest.writeInt(this.countLikesDown);
        // Writes the Comment's class name before its data, which lets readParcelable recreate it;
        // flags is handed on to Comment's own writeToParcel.
        dest.writeParcelable(this.comment, flags);
        dest.writeString(this.placeId);
        dest.writeString(this.userId);
        dest.writeByte((byte) (this.isSpammed ? 1 : 0));

        dest.writeString(this.ratingValueCat1);
        dest.writeString(this.ratingValueCat2);
        dest.writeString(this.ratingValueCat3);
    }

}
