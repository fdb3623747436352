/*
 * Map activity that adds toolbar settings and a drop-pin type string to the inherited zoom,
 * orientation and bounding box.
 */
package lordario.structures.userActivities;

import lordario.structures.app.ToolbarProperties;

public class UserDropPinActivity extends BaseUserMapActivity {
    private ToolbarProperties mToolbarProperties;
    private String dropPinType;

    public UserDropPinActivity() {
        resetValues();
    }

    public String getDropPinType() {
        return dropPinType;
    }

    public ToolbarProperties getToolbar() {
        return mToolbarProperties;
    }

    @Override
    public void resetValues() {
        mToolbarProperties = null;
    }

    public void setDropPinType(String dropPinType) {
        this.dropPinType = dropPinType;
    }

    public void setToolbar(ToolbarProperties toolbar) {
        mToolbarProperties = toolbar;
    }
}
