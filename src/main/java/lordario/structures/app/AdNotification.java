/*
 * Holds an ad notification as fourteen string fields, each starting as an empty string, so a
 * freshly built object returns no nulls from its getters. It can move between Android components
 * as a Parcelable or be written with Java serialization. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel stores values by
 * position, not by name; CREATOR hands incoming Parcels to that constructor. Only the radius is
 * converted when read, parsed to a float by its getter.
 */
package lordario.structures.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdNotification implements Parcelable,Serializable{

    private String adId;
    private String title;
    private String description;
    private String url;
    private String dateTimeStarted;
    private String dateTimeEnded;
    private String longitude;
    private String latitude;
    /**
     * Stored as text and parsed only by getRadiusOffset, so the setter accepts any string, numeric
     * or not.
     */
    private String radiusOffset;
    private String dateCreated;
    private String dateModified;
    private String dateTimeDelivered;
    private String status;
    private String statusDeleted;



    /**
     * Empty strings instead of nulls mean a default instance writes and reads back fourteen empty
     * strings through a Parcel.
     */
    public AdNotification(){
        adId="";
        title="";
        description="";
        url="";
        dateTimeStarted="";
        dateTimeEnded="";
        longitude="";
        latitude="";
        radiusOffset="";
        dateCreated="";
        dateModified="";
        dateTimeDelivered="";
        status="";
        statusDeleted="";
    }


    public String getAdId() {
        return adId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getDateTimeDelivered() {
        return dateTimeDelivered;
    }

    public String getDateTimeEnded() {
        return dateTimeEnded;
    }

    public String getDateTimeStarted() {
        return dateTimeStarted;
    }

    public String getDescription() {
        return description;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Parses the stored text on every call: "1.5" gives 1.5f, while the default empty string or
     * any non-numeric text makes Float.parseFloat throw NumberFormatException, and null throws
     * NullPointerException.
     */
    public float getRadiusOffset() {
        return Float.parseFloat(radiusOffset);
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDeleted() {
        return statusDeleted;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setDateTimeDelivered(String dateTimeDelivered) {
        this.dateTimeDelivered = dateTimeDelivered;
    }

    public void setDateTimeEnded(String dateTimeEnded) {
        this.dateTimeEnded = dateTimeEnded;
    }

    public void setDateTimeStarted(String dateTimeStarted) {
        this.dateTimeStarted = dateTimeStarted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRadiusOffset(String radiusOffset) {
        this.radiusOffset = radiusOffset;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDeleted(String statusDeleted) {
        this.statusDeleted = statusDeleted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }



  // Parcelable ******************************************************************************

    // writeToParcel method to write the item properties to the Parcel
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Writes the fields in the exact order the Parcel constructor reads them; adding, removing
        // or reordering one here without the same change there shifts every later value into the
        // wrong field.
        parcel.writeString(adId);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(url);
        parcel.writeString(dateTimeStarted);
        parcel.writeString(dateTimeEnded);
        parcel.writeString(longitude);
        parcel.writeString(latitude);
        parcel.writeString(radiusOffset);
        parcel.writeString(dateCreated);
        parcel.writeString(dateModified);
        parcel.writeString(dateTimeDelivered);
        parcel.writeString(status);
        parcel.writeString(statusDeleted);
    }

    // Creator
    public static final Parcelable.Creator<AdNotification> CREATOR =
            new Parcelable.Creator<AdNotification>() {
                // Called by the Android framework to rebuild an instance from a Parcel; it
                // delegates to the private constructor, which does the reading.
                public AdNotification createFromParcel(Parcel in) {
                    return new AdNotification(in);
                }

                // Returns an array of nulls of the requested size for the framework to fill.
                public AdNotification[] newArray(int size) {
                    return new AdNotification[size];
                }
            };

    // private constructor to read the Parcel
    private AdNotification(Parcel in) {

        // Reads in the same order writeToParcel wrote; Parcel.readString returns null where a null
        // was written, so a field set to null before parcelling comes back null rather than empty.
        adId = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        dateTimeStarted = in.readString();
        dateTimeEnded = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        radiusOffset = in.readString();
        dateCreated = in.readString();
        dateModified = in.readString();
        dateTimeDelivered = in.readString();
        status = in.readString();
        statusDeleted = in.readString();

    }

    public int describeContents()
    {
        // Zero means the parcelled data holds no file descriptors or other special objects, as
        // every field here is a plain string.
        return 0;
    }
}
