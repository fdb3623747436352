/*
 * Holds a route point as latitude and longitude strings together with a route name, stored as
 * given with no parsing or range checks.
 */
package lordario.structures.app;

/**
 * @brief POJO to hold Individual item of Recorded Route
 */
public class RecordedRouteData {

    private String routeLat;
    private String routeLng;
    private String routeName;

    /**
     * Leaves all three fields null, unlike RecordedRouteWayPoints, whose fields start as ""; the
     * three-argument constructor sets them all at once.
     */
    public RecordedRouteData() {
    }

    public RecordedRouteData(String routeLat, String routeLng, String routeName) {
        this.routeLat = routeLat;
        this.routeLng = routeLng;
        this.routeName = routeName;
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
