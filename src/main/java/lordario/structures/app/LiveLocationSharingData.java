/*
 * Holds one sharer entry: ID, name, image URL, expiry, latitude and longitude, the expiry and
 * selection flags, all as strings, plus an integer counter. It can be created empty and filled
 * through setters, or filled in one step by the nine-argument constructor at the end of the class.
 */
package lordario.structures.app;

public class LiveLocationSharingData {
    private String sharerId;
    private String sharerName;
    private String isExpired;
    /**
     * isExpired and isSelected are kept as text, so this class gives them no boolean meaning and
     * leaves comparison to whoever reads them.
     */
    private String isSelected;
    private String imageUrl;
    private String expiry;
    private String lat;
    private String lng;
    private int counter;

    /**
     * Leaves every string null and counter at 0 until setters run.
     */
    public LiveLocationSharingData() {
    }

    public int getCounter() {
        return counter;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getSharerId() {
        return sharerId;
    }

    public String getSharerName() {
        return sharerName;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsExpired(String isExpired) {
        this.isExpired = isExpired;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setSharerId(String sharerId) {
        this.sharerId = sharerId;
    }

    public void setSharerName(String sharerName) {
        this.sharerName = sharerName;
    }

    /**
     * Arguments map one-to-one, in order, onto the nine fields, so swapping two String arguments
     * still compiles but stores values in the wrong fields.
     */
    public LiveLocationSharingData(String sharerId, String sharerName, String isExpired, String isSelected, String imageUrl, String expiry, String lat, String lng, int counter) {
        this.sharerId = sharerId;
        this.sharerName = sharerName;
        this.isExpired = isExpired;
        this.isSelected = isSelected;
        this.imageUrl = imageUrl;
        this.expiry = expiry;
        this.lat = lat;
        this.lng = lng;
        this.counter=counter;
    }
}
