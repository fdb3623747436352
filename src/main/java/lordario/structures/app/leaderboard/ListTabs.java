/*
 * One leaderboard tab decoded by Gson: its title, a list of UserData rows under "data", and one
 * more UserData entry under "user_data".
 */
package lordario.structures.app.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListTabs {

    @Expose
    @SerializedName("data")
    private List<UserData> data = null;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("user_data")
    private UserData userData;

    public List<UserData> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setData(List<UserData> data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
