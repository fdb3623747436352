/*
 * Map activity that adds a Location and toolbar settings. The empty constructor still runs the
 * base one, whose resetValues sets zoom and orientation to 0; the location stays null until it is
 * set.
 */
package lordario.structures.userActivities;

import android.location.Location;

import lordario.structures.app.ToolbarProperties;

public class UserMapLocationActivity extends BaseUserMapActivity {

    private ToolbarProperties mToolbarProperties;
    private Location mLocation;

    public UserMapLocationActivity() {
    }

    public Location getLocation() {
        return mLocation;
    }

    public ToolbarProperties getToolbar() {
        return mToolbarProperties;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setToolbar(ToolbarProperties toolbar) {
        mToolbarProperties = toolbar;
    }
}
