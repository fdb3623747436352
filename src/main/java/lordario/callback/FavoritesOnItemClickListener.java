package lordario.callback;

import lordario.structures.app.Place;

/**
 * Actions on the saved favourite places list.
 */
public interface FavoritesOnItemClickListener {

    /**
     * Called when the favourites entry of the sheet is tapped.
     */
    void onItemClickListener();

    /**
     * Called when the favourite at position is to be edited.
     */
    void onItemEditListener(Place place, int position);

    /**
     * Called when the favourite at position is to be deleted.
     */
    void onItemDeleteListener(Place place, int position);
}
