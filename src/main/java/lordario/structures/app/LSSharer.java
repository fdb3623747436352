/*
 * Holds one sharer record filled in a single constructor call and read only through getters; with
 * no setters, the values cannot change once built. The constructor sets seven of the eight string
 * fields, leaving SharerImage null.
 */
package lordario.structures.app;

/**
 * Model Class
 * Live Location Sharers
 */

public class LSSharer {
    private String sharerName, expiry, sharerId, Distance, address, Udid, ImageUrl, SharerImage;

    /**
     * The Distanace argument is stored in Distance and shareId in sharerId; the order is name,
     * expiry, share ID, distance, address, Udid, image URL.
     */
    public LSSharer(String sharerName, String expiry, String shareId, String Distanace,String address,String Udid,String imageUrl) {
        this.sharerName = sharerName;
        this.expiry = expiry;
        this.sharerId = shareId;
        this.Distance = Distanace;
        this.address =address;
        this.Udid = Udid;
        this.ImageUrl =imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return Distance;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getSharerId() {
        return sharerId;
    }

    public String getSharerName() {
        return sharerName;
    }

    public String getUdid() {
        return Udid;
    }
}
