/*
 * Callback that delivers a UserMapCngResultListActivity for display on the map view.
 */
package lordario.interfaces;

import lordario.structures.userActivities.UserMapCngResultListActivity;

public interface ICngContribution {
    void onCngResultListForMapView(UserMapCngResultListActivity userMapCngResultList);
}
