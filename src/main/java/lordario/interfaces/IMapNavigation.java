/*
 * Callbacks for showing a route overview and for TBT navigation. The TBT callback also carries a
 * flag telling whether TBT has started.
 */
package lordario.interfaces;

import lordario.structures.userActivities.UserMapRoutingOverviewActivity;

public interface IMapNavigation {
    void onMapRoutingOverview(UserMapRoutingOverviewActivity userMapRoutingOverview);

    void onMapTBTNavigation(UserMapRoutingOverviewActivity userMapTBTNavigation, boolean isTBTStarted);
}
