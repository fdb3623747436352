/*
 * Plain data holder for one user's interaction with an ad: which ad, which user, what action was
 * taken, and when the ad appeared and closed. Its setters return the same object so calls can be
 * chained.
 */
package lordario.ads.structures;

public class AdUserInteraction {

    /**
     * Allowed values for adAction. A new object holds 0 in adAction, which equals ACTION_CLOSED
     * until setAdAction is called.
     */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_CLOSED = 0;
    public static final int ACTION_VIEWED = 1;

    private int adId;
    private int adAction;
    private int userId;
    /**
     * Appear and close times are free-form strings and are not checked against each other.
     */
    private String adAppearTime;
    private String adCloseTime;

    public int getAdAction() {
        return adAction;
    }

    public String getAdAppearTime() {
        return adAppearTime;
    }

    public String getAdCloseTime() {
        return adCloseTime;
    }

    public int getAdId() {
        return adId;
    }

    public int getUserId() {
        return userId;
    }

    public AdUserInteraction setAdAction(int adAction) {
        this.adAction = adAction;
        return this;
    }

    public AdUserInteraction setAdAppearTime(String adAppearTime) {
        this.adAppearTime = adAppearTime;
        return this;
    }

    public AdUserInteraction setAdCloseTime(String adCloseTime) {
        this.adCloseTime = adCloseTime;
        return this;
    }

    public AdUserInteraction setAdId(int adId) {
        this.adId = adId;
        return this;
    }

    public AdUserInteraction setUserId(int userId) {
        this.userId = userId;
        return this;
    }
}
