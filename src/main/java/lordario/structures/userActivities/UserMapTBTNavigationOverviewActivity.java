/*
 * Extends the routing overview with a selected direction index and a toolbar field of its own.
 * getToolbar and setToolbar here use that field, not the parent's private one.
 */
package lordario.structures.userActivities;

import lordario.structures.app.ToolbarProperties;

public class UserMapTBTNavigationOverviewActivity extends UserMapRoutingOverviewActivity {

    private int mSelectedRouteDirectionIndex;
    private ToolbarProperties mToolbarProperties;

    public UserMapTBTNavigationOverviewActivity() {
        resetValues();
    }

    @Override
    public ToolbarProperties getToolbar() {
        return mToolbarProperties;
    }

    @Override
    public void resetValues() {
        mSelectedRouteDirectionIndex = -1;
    }

    @Override
    public void setBaseUserMapActivity(BaseUserMapActivity baseUserMapActivity) {
        super.setBaseUserMapActivity(baseUserMapActivity);
    }

    public void setSelectedRouteDirectionIndex(int selectedRouteDirectionIndex) {
        mSelectedRouteDirectionIndex = selectedRouteDirectionIndex;
    }

    @Override
    public void setToolbar(ToolbarProperties toolbar) {
        mToolbarProperties = toolbar;
    }

    @Override
    public void setUserMapRoutingActivity(UserMapRoutingOverviewActivity userMapRoutingActivity) {
        super.setUserMapRoutingActivity(userMapRoutingActivity);
    }
}
