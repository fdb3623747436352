/*
 * Holds one route row as seven strings, all given at once to the constructor; only displayName can
 * change afterwards, through its setter. Values are stored as passed, including null, with no
 * parsing of distance or readings.
 */
package lordario.structures.app;

/**
 * @brief POJO to show Route List
 */
public class RouteList {

    private String distance;
    private String fromLocationName;
    private String readings;
    private String toLocationName;
    private String locationName;
    private String dateCreated;
    private String displayName;

    /**
     * The parameter order is from, to, distance, readings, locationName, displayName, dateCreated,
     * which differs from the field order, so callers passing positional strings must follow the
     * parameter list.
     */
    public RouteList(String fromLocationName, String toLocationName, String distance, String readings,
                     String locationName, String displayName, String dateCreated) {
        this.distance = distance;
        this.fromLocationName = fromLocationName;
        this.toLocationName = toLocationName;
        this.readings = readings;
        this.locationName = locationName;
        this.displayName = displayName;
        this.dateCreated = dateCreated;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDistance() {
        return distance;
    }

    public String getFromLocationName() {
        return fromLocationName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getReadings() {
        return readings;
    }

    public String getToLocationName() {
        return toLocationName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
