/*
 * Holds one route segment as string fields that start as "", plus a PolylineGeom that starts null.
 * Every field has a setter, but only distance, name and navigation have getters in this class, so
 * gid, seq, heading, travelTime and polyline can be set through it but not read back.
 */
package lordario.structures.app;

import com.telvino.geometry.PolylineGeom;

/**
 * @brief POJO to hold Route Segments
 */
public class RouteSegment {

    private String distance = "";
    private String gid = "";

    private String seq = "";

    private String name = "";

    private String heading = "";

    private String travelTime = "";

    private String navigation = "";
    private PolylineGeom polyline = null;

    public RouteSegment(){

    }

    public String getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public void setPolyline(PolylineGeom polyline) {
        this.polyline = polyline;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }
}
