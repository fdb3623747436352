package lordario.interfaces;

import lordario.structures.app.Place;

public interface ISearchRouteWayPoint {
    /**
     * Passes the selected Place together with its way-point tag.
     */
    void onRouteWayPointSelected(Place selectedWayPoint, String wayPointTag);
}
