/*
 * Plain holder of one leaderboard user's text values. Each setter stores its argument unchanged
 * and each getter returns it as stored, with no checks, conversion or defaults.
 */
package lordario.structures.app;

/**
 * One user's leaderboard entry: who the user is and the counters behind the score. Every value
 * is the server's text, so numeric use needs parsing. All fields start null until set.
 */
public class UserGamifiedProfile {
    /**
     * None of the ten fields has an initializer, so a getter called before its setter returns
     * null. Because rank and points are text, sorting by them compares characters, so "10" comes
     * before "9".
     */
    private String contributions, miles, photos, points, rank, reviews,
            userCity, userId, userImageUrl, userName;

    public String getContributions() {
        return contributions;
    }

    public String getMiles() {
        return miles;
    }

    public String getPhotos() {
        return photos;
    }

    public String getPoints() {
        return points;
    }

    public String getRank() {
        return rank;
    }

    public String getReviews() {
        return reviews;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Null and empty text are stored as given. A caller wanting a number parses the text itself,
     * e.g. Integer.parseInt(getPoints()), which throws NumberFormatException for null or for text
     * that is not digits.
     */
    public void setContributions(String contributions) {
        this.contributions = contributions;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
