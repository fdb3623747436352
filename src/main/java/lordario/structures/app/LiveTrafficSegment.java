/*
 * Holds one coloured line segment as a list of LngLat points with a colour string and a priority
 * kept as text.
 */
package lordario.structures.app;

import com.telvino.LngLat;

import java.util.ArrayList;

public class LiveTrafficSegment {
    private String color;
    private ArrayList<LngLat> polyline;
    private String priority;

    public LiveTrafficSegment(){
        color = "#000000";
        // Starts null rather than empty, so getPolyline returns null until setPolyline is called;
        // the list is then stored by reference.
        polyline = null;
        priority = "0";
    }

    public String getColor() {
        return color;
    }

    public ArrayList<LngLat> getPolyline() {
        return polyline;
    }

    public String getPriority() {
        return priority;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPolyline(ArrayList<LngLat> polyline) {
        this.polyline = polyline;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
