/*
 * Plain data holder for one ad. It holds the ad's id and screen number, the image URL and local
 * file name, the link and sponsor, and insert and display-window times kept as strings. Every
 * setter returns the same object, so one ad can be filled in a single chained expression.
 */
package lordario.ads.structures;

public class Ad {

    /**
     * The int fields start at 0 and the String fields start at null until set. No format or range
     * is checked for any of them.
     */
    private int adId;
    private int adScreen;
    private String adImageURL;
    private String adImageLocalFileName;
    private String adLink;
    private String adSponsor;
    /**
     * These three times are kept as plain strings. No format is checked here, so any comparison
     * between them is up to the code that reads them.
     */
    private String adInsertDateTime;
    private String adDurationStartTime;
    private String adDurationFinishTime;

    public String getAdDurationFinishTime() {
        return adDurationFinishTime;
    }

    public String getAdDurationStartTime() {
        return adDurationStartTime;
    }

    public int getAdId() {
        return adId;
    }

    public String getAdImageLocalFileName() {
        return adImageLocalFileName;
    }

    public String getAdImageURL() {
        return adImageURL;
    }

    public String getAdInsertDateTime() {
        return adInsertDateTime;
    }

    public String getAdLink() {
        return adLink;
    }

    public int getAdScreen() {
        return adScreen;
    }

    public String getAdSponsor() {
        return adSponsor;
    }

    /**
     * Each setter stores its value and returns this. For example, new
     * Ad().setAdId(5).setAdScreen(2) yields one Ad with both fields set.
     */
    public Ad setAdDurationFinishTime(String adDurationFinishTime) {
        this.adDurationFinishTime = adDurationFinishTime;
        return this;
    }

    public Ad setAdDurationStartTime(String adDurationStartTime) {
        this.adDurationStartTime = adDurationStartTime;
        return this;
    }

    public Ad setAdId(int adId) {
        this.adId = adId;
        return this;
    }

    public Ad setAdImageLocalFileName(String adImageLocalFileName) {
        this.adImageLocalFileName = adImageLocalFileName;
        return this;
    }

    public Ad setAdImageURL(String adImageURL) {
        this.adImageURL = adImageURL;
        return this;
    }

    public Ad setAdInsertDateTime(String adInsertDateTime) {
        this.adInsertDateTime = adInsertDateTime;
        return this;
    }

    public Ad setAdLink(String adLink) {
        this.adLink = adLink;
        return this;
    }

    public Ad setAdScreen(int adScreen) {
        this.adScreen = adScreen;
        return this;
    }

    public Ad setAdSponsor(String adSponsor) {
        this.adSponsor = adSponsor;
        return this;
    }
}
