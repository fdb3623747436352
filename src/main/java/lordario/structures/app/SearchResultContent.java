/*
 * Holds four text values for one search result and carries them between Android components as a
 * Parcel or through Java serialization. writeToParcel and the private Parcel constructor must use
 * the same field order, because a Parcel is read back by position. CREATOR is what Android calls
 * to rebuild single instances and arrays from a Parcel.
 */
package lordario.structures.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SearchResultContent implements Parcelable, Serializable {

    public static final Creator<SearchResultContent> CREATOR = new Creator<SearchResultContent>() {
        @Override
        public SearchResultContent createFromParcel(Parcel in) {
            return new SearchResultContent(in);
        }

        @Override
        public SearchResultContent[] newArray(int size) {
            return new SearchResultContent[size];
        }
    };
    /**
     * All four are text, so the rating and review count stay strings and callers parse them if
     * they need numbers.
     */
    private String fkey, phone, ratingValue, reviewsCount;
    /**
     * Reads fkey, phone, ratingValue, reviewsCount in that order, matching writeToParcel; swapping
     * two reads would put values into the wrong fields.
     */
    private SearchResultContent(Parcel in) {
        fkey = in.readString();
        phone = in.readString();
        ratingValue = in.readString();
        reviewsCount = in.readString();
    }

    public SearchResultContent() {
        fkey = "";
        phone = "";
        ratingValue = "0";
        reviewsCount = "0";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public String getFkey() {
        return fkey;
    }

    public void setFkey(String fkey) {
        this.fkey = fkey;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public String getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(String reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fkey);
        dest.writeString(phone);
        dest.writeString(ratingValue);
        dest.writeString(reviewsCount);
    }
}
