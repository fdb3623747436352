/*
 * Callbacks for search. They deliver result lists and detail objects for the map view, report each
 * change of the search text, and pass suggestion results together with the search key they belong
 * to.
 */
package lordario.interfaces;

import java.util.List;

import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;

/**
 * Interface for Search
 */

public interface ISearch {
    void onSearchResultListForMapView(UserMapSearchResultListActivity userMapSearchResultList);

    void onSearchResultDetailForMapView(UserMapSearchResultDetailActivity userMapSearchResultDetail);

    void onSearchTextChanged(String searchKey);

    void onSearchResultsForSuggestions(String searchKey, List<Place> placeWrapperArrayList);
}
