/*
 * Holds one computed route: its name, impedance attribute, type, times and lengths, plus its
 * bounding envelope, line geometry, turn-by-turn directions and waypoints. It can be sent through
 * an Android Parcel or Java serialization. The parcel carries only the string and number fields,
 * written and read in one fixed order.
 */
package lordario.modules.tplrouting.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvino.geometry.PolylineGeom;

import java.io.Serializable;
import java.util.ArrayList;

import lordario.structures.app.Place;

public class TPLRoute implements Parcelable, Serializable {
    /**
     * Strings start empty and numbers start at -1, so an unset field can be spotted without null
     * checks; the parcel constructor overwrites all nine.
     */
    private String name = "";
    private String impedanceAttrName = "";
    private double totalMinutes = -1;
    private int startTime = -1;
    private int endTime = -1;
    private double shapeLength = -1;
    private double totalLength = -1;
    private double totalTime = -1;
    private String routeType = "";

    private TPLEnvelope envelope = null;
    private PolylineGeom geomPolyline = null;

    /**
     * The public constructor creates both lists empty. Directions have no setter, so they are
     * filled by adding to the list that getListRouteDirections returns.
     */
    private ArrayList<TPLRouteDirection> listRouteDirections;
    private ArrayList<Place> mListWayPoints;

    /**
     * The read order must match writeToParcel exactly: two strings, four doubles, one string, then
     * startTime and endTime as ints. Reading one value out of step shifts every later field.
     */
    private TPLRoute(Parcel in) {
        name = in.readString();
        impedanceAttrName = in.readString();
        totalMinutes = in.readDouble();
        shapeLength = in.readDouble();
        totalLength = in.readDouble();
        totalTime = in.readDouble();
        routeType = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    public int getEndTime() {
        return endTime;
    }

    public String getImpedanceAttrName() {
        return impedanceAttrName;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this route.
     */
    public ArrayList<TPLRouteDirection> getListRouteDirections() {
        return listRouteDirections;
    }

    public ArrayList<Place> getListWayPoints() {
        return mListWayPoints;
    }

    public String getName() {
        return name;
    }

    public String getRouteType() {
        return routeType;
    }

    public int getStartTime() {
        return startTime;
    }

    public double getTotalLength() {
        return totalLength;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setEnvelope(TPLEnvelope envelope) {
        this.envelope = envelope;
    }

    public void setGeomPolyline(PolylineGeom geomPolyline) {
        this.geomPolyline = geomPolyline;
    }

    public void setImpedanceAttrName(String impedanceAttrName) {
        this.impedanceAttrName = impedanceAttrName;
    }

    /**
     * Replaces the list reference and stores the passed list as is, so later edits the caller
     * makes to it affect this route.
     */
    public void setListWaypoints(ArrayList<Place> listWaypoints) {
        this.mListWayPoints = listWaypoints;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public void setShapeLength(double shapeLength) {
        this.shapeLength = shapeLength;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTotalLength(double totalLength) {
        this.totalLength = totalLength;
    }

    public void setTotalMinutes(double totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Starting with empty lists lets callers add directions and waypoints without null checks.
     */
    public TPLRoute() {
        listRouteDirections = new ArrayList<>();
        mListWayPoints = new ArrayList<>();
    }

    public static final Creator<TPLRoute> CREATOR = new Creator<TPLRoute>() {
        @Override
        public TPLRoute createFromParcel(Parcel in) {
            return new TPLRoute(in);
        }

        @Override
        public TPLRoute[] newArray(int size) {
            return new TPLRoute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(impedanceAttrName);
        parcel.writeDouble(totalMinutes);
        parcel.writeDouble(shapeLength);
        parcel.writeDouble(totalLength);
        parcel.writeDouble(totalTime);
        parcel.writeString(routeType);
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);
    }
}
