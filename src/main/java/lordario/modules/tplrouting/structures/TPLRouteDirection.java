/*
 * Describes one step of a route: the instruction text, maneuver code, road name, length, time,
 * roundabout exit data, arrival estimate, an optional point list, start and end indexes and a
 * segment priority. Two helpers build display text from the instruction and the road name.
 * Instances can be copied field by field or passed through an Android Parcel, whose constructor
 * and writeToParcel handle the same eleven scalar fields in the same order.
 */
package lordario.modules.tplrouting.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvino.LngLat;

import java.io.Serializable;
import java.util.ArrayList;

import lordario.utils.StringUtils;

public class TPLRouteDirection implements Parcelable, Serializable {
    /**
     * Strings default to empty and numbers to -1; the public no-argument constructor leaves these
     * values in place until the setters run.
     */
    private String text = "";
    private String maneuverType = "";
    private String roadName = "";
    private double length = -1;
    private double time = -1;
    private int roundAboutExitNumber = -1;
    private double roundAboutExitAngle = -1;
    private long eta = -1;
    /**
     * Stays null until setGeomPolyline is called; the parcel neither writes nor reads it.
     */
    private ArrayList<LngLat> geomPolyline = null;


    private int directionStartIndex = -1;
    private int directionEndIndex = -1;
    private int segmentPriority = -1;

    /**
     * The read order is three strings, two doubles, an int, a double, a long, then three ints,
     * matching writeToParcel. Any change to one side must be made on the other as well.
     */
    private TPLRouteDirection(Parcel in) {
        text = in.readString();
        maneuverType = in.readString();
        roadName = in.readString();
        length = in.readDouble();
        time = in.readDouble();
        roundAboutExitNumber = in.readInt();
        roundAboutExitAngle = in.readDouble();
        eta = in.readLong();
        directionStartIndex = in.readInt();
        directionEndIndex = in.readInt();
        segmentPriority = in.readInt();
    }

    /**
     * Joins the instruction and the road name. For text "Turn left" and road "Main St" it returns
     * "Turn left on Main St"; when StringUtils.isValidString rejects the road name, it returns the
     * text alone.
     */
    public String getCompleteText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getText());
        if (StringUtils.isValidString(getRoadName())) {
            sb.append(" on ");
            sb.append(getRoadName());
        }
        return sb.toString();
    }

    public int getDirectionEndIndex() {
        return directionEndIndex;
    }

    public int getDirectionStartIndex() {
        return directionStartIndex;
    }

    public ArrayList<LngLat> getGeomPolyline() {
        return geomPolyline;
    }

    public double getLength() {
        return length;
    }

    public String getManeuverType() {
        return maneuverType;
    }

    public String getRoadName() {
        return roadName;
    }

    /**
     * Returns the road name followed by one space, so "Main St" becomes "Main St ". When
     * StringUtils.isValidString rejects the name it returns an empty string, so the result can be
     * placed directly before other text.
     */
    public String getRoadNameWithUnNamed() {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isValidString(getRoadName()))
            sb.append(getRoadName() + " ");
        return sb.toString();
    }

    public double getRoundAboutExitAngle() {
        return roundAboutExitAngle;
    }

    public int getRoundAboutExitNumber() {
        return roundAboutExitNumber;
    }

    public int getSegmentPriority() {
        return segmentPriority;
    }

    public String getText() {
        return text;
    }

    public void setDirectionEndIndex(int directionEndIndex) {
        this.directionEndIndex = directionEndIndex;
    }

    public void setDirectionStartIndex(int directionStartIndex) {
        this.directionStartIndex = directionStartIndex;
    }

    public void setEta(long eta) {
        this.eta = eta;
    }

    public void setGeomPolyline(ArrayList<LngLat> geomPolyline) {
        this.geomPolyline = geomPolyline;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setManeuverType(String maneuverType) {
        this.maneuverType = maneuverType;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public void setRoundAboutExitAngle(double roundAboutExitAngle) {
        this.roundAboutExitAngle = roundAboutExitAngle;
    }

    public void setRoundAboutExitNumber(int roundAboutExitNumber) {
        this.roundAboutExitNumber = roundAboutExitNumber;
    }

    public void setSegmentPriority(int segmentPriority) {
        this.segmentPriority = segmentPriority;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public TPLRouteDirection() {

    }

    /**
     * Copies every field, but geomPolyline is copied by reference, so the new step and the source
     * share one point list and an edit through either shows in both.
     */
    public TPLRouteDirection(TPLRouteDirection direction) {
        this.text = direction.text;
        this.maneuverType = direction.maneuverType;
        this.roadName = direction.roadName;
        this.length = direction.length;
        this.time = direction.time;
        this.eta = direction.eta;
        this.geomPolyline = direction.geomPolyline;
        this.directionStartIndex = direction.directionStartIndex;
        this.directionEndIndex = direction.directionEndIndex;
        this.roundAboutExitNumber = direction.roundAboutExitNumber;
        this.roundAboutExitAngle = direction.roundAboutExitAngle;
        this.segmentPriority = direction.segmentPriority;
    }

    public static final Creator<TPLRouteDirection> CREATOR = new Creator<TPLRouteDirection>() {
        @Override
        public TPLRouteDirection createFromParcel(Parcel in) {
            return new TPLRouteDirection(in);
        }

        @Override
        public TPLRouteDirection[] newArray(int size) {
            return new TPLRouteDirection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. The write order here defines the layout that the private
     * Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.maneuverType);
        dest.writeString(this.roadName);
        dest.writeDouble(this.length);
        dest.writeDouble(this.time);
        dest.writeInt(this.roundAboutExitNumber);
        dest.writeDouble(this.roundAboutExitAngle);
        dest.writeLong(this.eta);
        dest.writeInt(this.directionStartIndex);
        dest.writeInt(this.directionEndIndex);
        dest.writeInt(this.segmentPriority);
    }
}
