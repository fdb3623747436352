/*
 * Holds a route overview on the map: the candidate routes, the waypoint places, the selected route
 * index and toolbar settings, plus a GPS navigation flag and a via value.
 * setUserMapRoutingActivity copies all of these from another instance. The inherited zoom,
 * orientation and bounding box are copied separately, through setBaseUserMapActivity.
 */
package lordario.structures.userActivities;

import java.util.ArrayList;

import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;

/**
 * Common structure for user activities related to routing overview
 */

public class UserMapRoutingOverviewActivity extends BaseUserMapActivity {

    private ArrayList<TPLRoute> mListRoutes;
    private ArrayList<Place> listWayPointPlaces;
    /**
     * Set to -1 by a reset, which lies outside mListRoutes' index range.
     */
    private int mSelectedRouteIndex;
    private boolean isGPSNavigation;
    private ToolbarProperties mToolbarProperties;

    private String mVia;

    public UserMapRoutingOverviewActivity() {
        mListRoutes = new ArrayList<>();
        listWayPointPlaces = new ArrayList<>();
        resetValues();
    }

    public ArrayList<TPLRoute> getListRoutes() {
        return mListRoutes;
    }

    public ArrayList<Place> getListWayPointPlaces() {
        return listWayPointPlaces;
    }

    public int getSelectedRouteIndex() {
        return mSelectedRouteIndex;
    }

    public ToolbarProperties getToolbar() {
        return mToolbarProperties;
    }

    @Override
    public void resetValues() {
        mSelectedRouteIndex = -1;
        isGPSNavigation = false;
        mVia = null;
    }

    public void setListRoutes(ArrayList<TPLRoute> listRoutes) {
        mListRoutes = listRoutes;
    }

    public void setListWayPointPlaces(ArrayList<Place> listWayPointPlaces) {
        this.listWayPointPlaces = listWayPointPlaces;
    }

    public void setSelectedRouteIndex(int selectedRouteIndex) {
        mSelectedRouteIndex = selectedRouteIndex;
    }

    public void setToolbar(ToolbarProperties toolbar) {
        mToolbarProperties = toolbar;
    }

    public void setUserMapRoutingActivity(UserMapRoutingOverviewActivity userMapRoutingActivity) {
        // A null argument throws NullPointerException here. The lists are shared by reference, not
        // copied, so later edits through either instance affect both.
        mToolbarProperties = userMapRoutingActivity.mToolbarProperties;
        mListRoutes = userMapRoutingActivity.mListRoutes;
        listWayPointPlaces = userMapRoutingActivity.listWayPointPlaces;
        mSelectedRouteIndex = userMapRoutingActivity.mSelectedRouteIndex;
        isGPSNavigation = userMapRoutingActivity.isGPSNavigation;
        mVia = userMapRoutingActivity.mVia;
    }
}
