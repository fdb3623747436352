/*
 * Gson maps one leaderboard user's JSON object onto this class. Each @SerializedName gives the
 * JSON key for its field, and @Expose keeps the field when the Gson instance reads only exposed
 * fields.
 */
package lordario.structures.app.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user in a leaderboard tab: who the user is, the score, and the counters under
 * "leader_board". Points are a string like the counters, so parse before comparing.
 */
public class UserData {
    @Expose
    @SerializedName("address")
    private String address;
    /**
     * Stays null when the JSON has no "leader_board" key, so callers check it before reading the
     * counters.
     */
    @Expose
    @SerializedName("leader_board")
    private LeaderBoard leaderBoard;
    @Expose
    @SerializedName("points")
    private String points;
    @Expose
    @SerializedName("profile_image")
    private String profileImage;
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("user_name")
    private String userName;

    /**
     * Address has no setter, so only Gson deserialization fills it.
     */
    public String getAddress() {
        return address;
    }

    public LeaderBoard getLeaderBoard() {
        return leaderBoard;
    }

    public String getPoints() {
        return points;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * These setters let code build or change an entry after Gson has parsed it.
     */
    public void setLeaderBoard(LeaderBoard leaderBoard) {
        this.leaderBoard = leaderBoard;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
