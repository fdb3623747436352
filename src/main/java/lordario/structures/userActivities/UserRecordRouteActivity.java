/*
 * Holds one toolbar properties reference on top of BaseUserMapActivity; it starts null and changes
 * only through setToolbar or resetValues.
 */
package lordario.structures.userActivities;

import lordario.structures.app.ToolbarProperties;

public class UserRecordRouteActivity extends BaseUserMapActivity
{
    private ToolbarProperties mToolbarProperties;

    public UserRecordRouteActivity()
    {
        // Until setToolbar runs, getToolbar returns null.
        resetValues();
    }

    public ToolbarProperties getToolbar()
    {
        return mToolbarProperties;
    }

    @Override
    public void resetValues()
    {
        mToolbarProperties = null;
    }

    public void setToolbar(ToolbarProperties toolbar_properties)
    {
        mToolbarProperties = toolbar_properties;
    }
}
