/*
 * Holds one waypoint of a recorded route as four strings: name, description, latitude and
 * longitude. Each starts as "", so getters return "" rather than null until a setter is passed
 * null, and the coordinates stay text without parsing or range checks.
 */
package lordario.structures.app;

/**
 * POJO to hold WayPoints of Recorded Route
 */
public class RecordedRouteWayPoints {

    private String routeName = "";
    private String routeDesc = "";
    private String routeLat = "";
    private String routeLng = "";

    public String getRouteDesc() {
        return routeDesc;
    }

    public String getRouteLat() {
        return routeLat;
    }

    public String getRouteLng() {
        return routeLng;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteDesc(String routeDesc) {
        this.routeDesc = routeDesc;
    }

    public void setRouteLat(String routeLat) {
        this.routeLat = routeLat;
    }

    public void setRouteLng(String routeLng) {
        this.routeLng = routeLng;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
