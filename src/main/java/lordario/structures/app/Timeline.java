/*
 * Describes one timeline entry: whose it is, what it refers to, what kind of entry it is and when
 * it was created. Gson maps each field to a snake_case JSON key through @SerializedName. @Expose
 * marks the fields Gson includes when it is set to require that annotation. The kind is stored as
 * an int ordinal of TimelineDataType, not as the enum itself.
 */
package lordario.structures.app;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Timeline implements Serializable {

    @Expose
    @SerializedName("serial")
    private int serial;
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("ref_id")
    private String refId;
    @Expose
    @SerializedName("data_type")
    private int dataType;
    @Expose
    @SerializedName("date_created")
    private String dateTimeCreated;

    /**
     * Defaults: serial and both ids are -1, and dataType is NONE.ordinal(), which is 0.
     */
    public Timeline() {
        serial = -1;
        userId = "-1";
        refId = "-1";
        dataType = TimelineDataType.NONE.ordinal();
        dateTimeCreated = "";
    }

    public int getDataType() {
        return dataType;
    }

    public String getDateTimeCreated() {
        return dateTimeCreated;
    }

    public String getRefId() {
        return refId;
    }

    public int getSerial() {
        return serial;
    }

    public String getUserId() {
        return userId;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDateTimeCreated(String dateTimeCreated) {
        this.dateTimeCreated = dateTimeCreated;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Timeline(int serial, String userId, String refId, int dataType, String dateTimeCreated) {
        this.serial = serial;
        this.userId = userId;
        this.refId = refId;
        this.dataType = dataType;
        this.dateTimeCreated = dateTimeCreated;
    }

    /**
     * Leaves serial unset.
     */
    public Timeline(String userId, String refId, int dataType, String dateTimeCreated) {
        // serial keeps the int default 0 here, not the -1 that the no-argument constructor sets.
        this.userId = userId;
        this.refId = refId;
        this.dataType = dataType;
        this.dateTimeCreated = dateTimeCreated;
    }


    /**
     * Stored dataType values are these ordinals, so inserting or reordering constants changes what
     * saved values mean; SEARCH_PHRASE, for example, is 2.
     */
    public enum TimelineDataType {
        NONE,
        DATE_HEADER,
        SEARCH_PHRASE,
        NAVIGATION_1KM,
        POI_VIEW_ON_EXPAND,
        ADD_TEXT_REVIEW,
        ADD_AUDIO_REVIEW,
        ADD_PLACE,
        EDIT_PLACE,
        FAV_DROP_PIN,
        FAV_POI,
        LIVE_LOCATION_SHARE
    }
}
