/*
 * Top level of the leaderboard JSON: the tabs under "list" and a numeric status. The status is a
 * boxed Integer, so it is null when the key is absent, and unboxing it then throws.
 */
package lordario.structures.app.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RootLeaderboard {

    @Expose
    @SerializedName("list")
    private List<ListTabs> listTabs = null;
    @Expose
    @SerializedName("status")
    private Integer status;

    public List<ListTabs> getListTabs() {
        return listTabs;
    }

    public Integer getStatus() {
        return status;
    }

    public void setListTabs(List<ListTabs> listTabs) {
        this.listTabs = listTabs;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
