/*
 * Plain mutable holder for a user's profile figures: counts of contributions, photos, reviews and
 * points, the level and its name, miles, lower and upper limits, and a status. Every value is a
 * String that starts as null, so callers must parse numbers themselves and allow for fields that
 * were never set. Nothing here checks or converts what the setters receive.
 */
package lordario.structures.app;

public class UserProfile {
    /**
     * max_limit and min_limit keep snake-case names, but getMaxLimit, getMinLimit, setMaxLimit and
     * setMinLimit reach them.
     */
    private String cleanAndGreen, contributions, level,
            levelName, max_limit, miles, min_limit, photos, points, reviews, status;

    public String getCleanAndGreen() {
        return cleanAndGreen;
    }

    public String getContributions() {
        return contributions;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getMaxLimit() {
        return max_limit;
    }

    public String getMiles() {
        return miles;
    }

    public String getMinLimit() {
        return min_limit;
    }

    public String getPhotos() {
        return photos;
    }

    public String getPoints() {
        return points;
    }

    public String getReviews() {
        return reviews;
    }

    public void setCleanAndGreen(String cleanAndGreen) {
        this.cleanAndGreen = cleanAndGreen;
    }

    public void setContributions(String contributions) {
        this.contributions = contributions;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setMaxLimit(String max_limit) {
        this.max_limit = max_limit;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public void setMinLimit(String min_limit) {
        this.min_limit = min_limit;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
