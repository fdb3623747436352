/*
 * One leaderboard row decoded by Gson, with each field bound to the JSON key of the same name. The
 * rank and all counts are Strings, so sorting rows or comparing counts needs parsing first. A key
 * missing from the JSON leaves its field null.
 */
package lordario.structures.app.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaderBoard {
    @Expose
    @SerializedName("contributions")
    private String contributions;
    @Expose
    @SerializedName("miles")
    private String miles;
    @Expose
    @SerializedName("photos")
    private String photos;
    /**
     * The rank is text as well; compared as strings, "10" sorts before "3".
     */
    @Expose
    @SerializedName("rank")
    private String rank;
    @Expose
    @SerializedName("reviews")
    private String reviews;

    public String getContributions() {
        return contributions;
    }

    public String getMiles() {
        return miles;
    }

    public String getPhotos() {
        return photos;
    }

    public String getRank() {
        return rank;
    }

    public String getReviews() {
        return reviews;
    }

    public void setContributions(String contributions) {
        this.contributions = contributions;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }
}
