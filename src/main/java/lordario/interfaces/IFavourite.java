/*
 * Callbacks fired when a Place is added to or removed from favourites, or when its label changes.
 */
package lordario.interfaces;

import lordario.structures.app.Place;

public interface IFavourite {
    void onFavouriteAdded(Place favouriteWrapper);

    void onFavouriteRemoved(Place favouriteWrapper);

    void onFavouriteLabelUpdate(Place favouriteWrapper);
}
