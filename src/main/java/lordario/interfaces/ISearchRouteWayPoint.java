package lordario.interfaces;

import lordario.structures.app.Place;

public interface ISearchRouteWayPoint {
    /**
     * Passes the selected Place together with a separate location string.
     */
    void onRouteWayPointSelected(Place selectedWayPoint, String loc);
}
