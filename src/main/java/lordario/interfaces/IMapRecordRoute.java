/*
 * Callback that hands a listener the UserRecordRouteActivity for a recorded route.
 */
package lordario.interfaces;

import lordario.structures.userActivities.UserRecordRouteActivity;

public interface IMapRecordRoute {
    void onRecordRoute(UserRecordRouteActivity recordRouteObject);
}
