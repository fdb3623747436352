/*
 * Holds a follower record as eleven string fields. The constructor fills nine of them;
 * FollowerNumber and FollowersImage start as null and change only through their setters.
 * Coordinates and the guest flag stay text, and no parsing happens in this class.
 */
package lordario.structures.app;

public class LSFollower {

    private String sharerId, FollowerName, Distance,FollowerNumber, Address, Udid,Profileimg,lat_,lng_,Isguest, FollowersImage;

    /**
     * Parameters go to fields by meaning, not by position: ShareId lands in sharerId, and the
     * argument order (name, distance, address, Udid, share ID, image, lat, lng, guest) differs
     * from the field declaration, so calls must follow this signature exactly.
     */
    public LSFollower(String followerName,String Distance,String Address,String Udid, String ShareId, String Profileimg, String lat_, String lng_, String Isguest) {
        this.FollowerName = followerName;
        this.Distance = Distance;
        this.Address = Address;
        this.Udid = Udid;
        this.sharerId = ShareId;
        this.Profileimg =Profileimg;
        this.lat_ =lat_;
        this.lng_ =lng_;
        this.Isguest =Isguest;
    }

    public String getAddress() {
        return Address;
    }

    public String getDistance() {
        return Distance;
    }

    public String getFollowerName() {
        return FollowerName;
    }

    public String getFollowerNumber() {
        return FollowerNumber;
    }

    public String getFollowersImage() {
        return FollowersImage;
    }
    /**
     * Returns the guest flag as the raw string given, with no conversion to boolean.
     */
    public String getIsguest() { return Isguest;}

    public String getLat_() {
        return lat_;
    }
    public String getLng_() {
        return lng_;
    }

    public String getProfileimg() { return Profileimg; }

    public String getSharerId() {
        return sharerId;
    }

    public String getUdid() {
        return Udid;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public void setFollowerName(String followerName) {
        this.FollowerName = followerName;
    }

    public void setFollowerNumber(String followerNumber) {
        FollowerNumber = followerNumber;
    }

    public void setFollowersImage(String followersImage) {
        FollowersImage = followersImage;
    }
    public void setIsguest(String isguest) {
        Isguest = isguest;
    }

    public void setLat_(String lat) {
        lat_ = lat;
    }
    public void setLng_(String lng_) {
        this.lng_ = lng_;
    }

    public void setProfileimg(String profileimg) {
        Profileimg = profileimg;
    }

    public void setSharerId(String sharerId) {
        this.sharerId = sharerId;
    }

    public void setUdid(String udid) {
        Udid = udid;
    }
}
