/*
 * Holds one point with a name, phone, ID, donation text, type label and a LngLat position. There
 * is no constructor setting defaults, so every field is null until its setter runs, and the LngLat
 * object is kept by reference, not copied.
 */
package lordario.structures.app;

import com.telvino.LngLat;

public class IftarPoint {
    private String name;
    private String phone;
    private String id;
    private String donation;
    private String poiType;
    private LngLat lngLat;

    public String getDonation() {
        return donation;
    }

    public String getId() {
        return id;
    }

    public LngLat getLngLat() {
        return lngLat;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setDonation(String donation) {
        this.donation = donation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLngLat(LngLat lngLat) {
        this.lngLat = lngLat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }
}
