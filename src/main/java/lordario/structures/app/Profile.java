/*
 * Holds a set of string fields and four int counters and moves them between components in two
 * ways: Android's Parcel, through writeToParcel and the CREATOR, and plain Java serialization
 * through Serializable. The no-argument constructor fills every String with "" and cityID with -1,
 * and setters then overwrite fields one at a time. writeToParcel and the private Parcel
 * constructor share one fixed field order, so a Profile written by one is rebuilt by the other.
 * Some fields have no getters here: dateCreated and dateModified have only setters, while the
 * seekbar and level fields are touched only by the constructors and the parcel code.
 */
package lordario.structures.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Profile implements Parcelable, Serializable {

    private String address;
    private String addressX;
    private String addressY;
    private String seekbarPoints;
    private int checkinsCount;
    /**
     * Starts at -1 in the no-argument constructor, not 0 like the counters; setCityID(String) can
     * also set it from text.
     */
    private int cityID;
    private int contributionsCount;
    private String dateCreated;
    private String dateModified;
    private String dob;
    private String email;
    private String gender;
    private String imageSrc;
    /**
     * Kept as a String, not a boolean, and passed through unparsed; its default is "".
     */
    private String isEmailVerified;
    private String levelName;
    private String levelNo;
    private String name;
    private String phone;
    private String profession;
    private int reviewsCount;
    private String seekbarMaxLimit;
    private String seekbarMinLimit;
    private String syncCheckinsTimestamp;
    private String syncContributionsTimestamp;
    private String syncFavoritesTimestamp;
    private String syncReviewsTimestamp;
    /**
     * user_Id and userId are independent fields with separate accessors, so setting one leaves the
     * other untouched. Only userId is written to the parcel, so user_Id is null in a Profile
     * rebuilt from a Parcel, while Java serialization keeps both.
     */
    private String user_Id;
    private String userId;

    /**
     * Gives every String field the value "", so getters on a fresh instance return "" rather than
     * null; the counters start at 0 and cityID at -1.
     */
    public Profile() {
        userId = "";
        user_Id = "";
        name = "";
        address = "";
        addressX = "";
        addressY = "";
        imageSrc = "";
        dob = "";
        gender = "";
        email = "";
        profession = "";
        phone = "";

        dateCreated = "";
        dateModified = "";

        cityID = -1;

        reviewsCount = 0;
        checkinsCount = 0;
        contributionsCount = 0;

        syncReviewsTimestamp = "";
        syncCheckinsTimestamp = "";
        syncContributionsTimestamp = "";
        syncFavoritesTimestamp = "";

        isEmailVerified = "";

        seekbarMinLimit = "";
        seekbarMaxLimit = "";
        seekbarPoints = "";
        levelName = "";
        levelNo = "";

    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them: 13 strings, then 4 ints,
     * then 10 strings. Parcel reads are positional, so adding, removing or reordering a field on
     * one side only shifts every later value; an extra string written before cityID, for example,
     * would make readInt consume string data. Being private, it is reached through CREATOR.
     */
    private Profile(Parcel in) {
        userId = in.readString();
        name = in.readString();
        address = in.readString();
        addressX = in.readString();
        addressY = in.readString();
        imageSrc = in.readString();
        dob = in.readString();
        gender = in.readString();
        email = in.readString();
        profession = in.readString();
        dateCreated = in.readString();
        dateModified = in.readString();
        phone = in.readString();
        cityID = in.readInt();
        reviewsCount = in.readInt();
        checkinsCount = in.readInt();
        contributionsCount = in.readInt();
        syncReviewsTimestamp = in.readString();
        syncCheckinsTimestamp = in.readString();
        syncContributionsTimestamp = in.readString();
        syncFavoritesTimestamp = in.readString();
        isEmailVerified = in.readString();
        seekbarMinLimit = in.readString();
        seekbarMaxLimit = in.readString();
        seekbarPoints = in.readString();
        levelName = in.readString();
        levelNo = in.readString();

    }

    /**
     * Android requires this static field named CREATOR on every Parcelable; the framework uses it
     * to rebuild Profile objects from a Parcel.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills the
            // slots when unparceling arrays of Profile.
            return new Profile[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getAddressX() {
        return addressX;
    }

    public String getAddressY() {
        return addressY;
    }

    public int getCheckinsCount() {
        return checkinsCount;
    }

    public int getCityID() {
        return cityID;
    }

    public int getContributionsCount() {
        return contributionsCount;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getIsEmailVerified() {
        return isEmailVerified;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfession() {
        return profession;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public String getSyncCheckinsTimestamp() {
        return syncCheckinsTimestamp;
    }

    public String getSyncContributionsTimestamp() {
        return syncContributionsTimestamp;
    }

    public String getSyncFavoritesTimestamp() {
        return syncFavoritesTimestamp;
    }

    public String getSyncReviewsTimestamp() {
        return syncReviewsTimestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUser_Id() {
        return user_Id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressX(String addressX) {
        this.addressX = addressX;
    }

    public void setAddressY(String addressY) {
        this.addressY = addressY;
    }

    public void setCheckinsCount(int checkinsCount) {
        this.checkinsCount = checkinsCount;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    /**
     * Parses the text with Integer.valueOf and unboxes the result, so "42" sets cityID to 42 and
     * "-1" restores the default. Null, "" or text such as "12a" throws NumberFormatException and
     * leaves cityID unchanged.
     */
    public void setCityID(String cityID) {
        this.cityID = Integer.valueOf(cityID);
    }

    public void setContributionsCount(int contributionsCount) {
        this.contributionsCount = contributionsCount;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setIsEmailVerified(String isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public void setSyncCheckinsTimestamp(String syncCheckinsTimestamp) {
        this.syncCheckinsTimestamp = syncCheckinsTimestamp;
    }

    public void setSyncContributionsTimestamp(String syncContributionsTimestamp) {
        this.syncContributionsTimestamp = syncContributionsTimestamp;
    }

    public void setSyncFavoritesTimestamp(String syncFavoritesTimestamp) {
        this.syncFavoritesTimestamp = syncFavoritesTimestamp;
    }

    public void setSyncReviewsTimestamp(String syncReviewsTimestamp) {
        this.syncReviewsTimestamp = syncReviewsTimestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }


    @Override
    public int describeContents() {
        // Returns 0 because none of the parceled values is a file descriptor.
        return 0;
    }

    /**
     * Writes 27 values in the order the Parcel constructor reads them, and user_Id is not among
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.addressX);
        dest.writeString(this.addressY);
        dest.writeString(this.imageSrc);
        dest.writeString(this.dob);
        dest.writeString(this.gender);
        dest.writeString(this.email);
        dest.writeString(this.profession);
        dest.writeString(this.dateCreated);
        dest.writeString(this.dateModified);
        dest.writeString(this.phone);
        // The four int fields sit together between the two string groups; keep this block aligned
        // with the readInt calls in the Parcel constructor.
        dest.writeInt(this.cityID);
        dest.writeInt(this.reviewsCount);
        dest.writeInt(this.checkinsCount);
        dest.writeInt(this.contributionsCount);
        dest.writeString(this.syncReviewsTimestamp);
        dest.writeString(this.syncCheckinsTimestamp);
        dest.writeString(this.syncContributionsTimestamp);
        dest.writeString(this.syncFavoritesTimestamp);
        dest.writeString(this.isEmailVerified);
        dest.writeString(this.seekbarMinLimit);
        dest.writeString(this.seekbarMaxLimit);
        dest.writeString(this.seekbarPoints);
        dest.writeString(this.levelName);
        dest.writeString(this.levelNo);

    }


}
