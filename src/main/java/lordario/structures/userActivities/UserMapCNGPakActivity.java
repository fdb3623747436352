/*
 * Map activity holding toolbar settings and a drop-pin type string on top of the inherited zoom,
 * orientation and bounding box.
 */
package lordario.structures.userActivities;

import lordario.structures.app.ToolbarProperties;

public class UserMapCNGPakActivity extends BaseUserMapActivity {
    private ToolbarProperties mToolbarProperties;
    private String dropPinType;

    public UserMapCNGPakActivity() {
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
