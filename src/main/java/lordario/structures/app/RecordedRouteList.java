/*
 * Holds one recorded-route entry: a route name, a creation date, from and to addresses, a display
 * name and an int recording flag. toAddress and displayName start as "", while fromAddress,
 * routeName and dateCreated start null unless the three-argument constructor or the setters fill
 * them.
 */
package lordario.structures.app;

/**
 * POJO The purpose of this Class to store the recorded route data
 */
public class RecordedRouteList {

    private String fromAddress;
    private String toAddress = "";
    private String displayName = "";
    private String routeName;
    private String dateCreated;

    /**
     * Kept as an int rather than a boolean and stored unchecked; the no-argument constructor
     * leaves it at 0.
     */
    private int isRecording;

    public RecordedRouteList() {
    }

    public RecordedRouteList(String routeName, String dateCreated, int isRecording) {
        this.routeName = routeName;
        this.dateCreated = dateCreated;
        this.isRecording = isRecording;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public int getIsRecording() {
        return isRecording;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setIsRecording(int isRecording) {
        this.isRecording = isRecording;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
}
