/*
 * Holds a rectangle's bounds as minimum and maximum x and y values, and lets it travel between
 * Android components as a Parcel or through Java serialization; the four doubles are written and
 * read back in one fixed order.
 */
package lordario.modules.tplrouting.structures;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TPLEnvelope implements Parcelable, Serializable {
    private double xMin = -1;
    private double yMin = -1;
    private double xMax = -1;
    private double yMax = -1;

    public TPLEnvelope(double xMin, double yMin, double xMax, double yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    /**
     * Reads the four bounds in the same order writeToParcel writes them: xMin, yMin, xMax, yMax.
     * Changing the order on one side only would mix up the corners.
     */
    private TPLEnvelope(Parcel in) {
        xMin = in.readDouble();
        yMin = in.readDouble();
        xMax = in.readDouble();
        yMax = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeDouble(xMin);
        dest.writeDouble(yMin);
        dest.writeDouble(xMax);
        dest.writeDouble(yMax);
    }

    public static final Creator<TPLEnvelope> CREATOR = new Creator<TPLEnvelope>() {
        @Override
        public TPLEnvelope createFromParcel(Parcel in) {
            return new TPLEnvelope(in);
        }

        @Override
        public TPLEnvelope[] newArray(int size) {
            return new TPLEnvelope[size];
        }
    };
}
