/*
 * Carries a search query string, which is null until setQuery sets it; setQuery returns this for
 * chaining.
 */
package lordario.structures.userActivities;

public class UserDLSearchActivity extends BaseUserActivity {
    private String mQuery = null;

    public String getQuery() {
        return mQuery;
    }

    public UserDLSearchActivity setQuery(String query) {
        mQuery = query;
        return this;
    }
}
