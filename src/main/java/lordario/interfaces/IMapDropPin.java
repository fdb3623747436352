package lordario.interfaces;

import lordario.structures.app.Place;
import lordario.structures.userActivities.UserDropPinActivity;

/**
 * Callbacks for dropping a pin on the map
 */
public interface IMapDropPin {

    void onMapDropPin(UserDropPinActivity userDropPin);

    /**
     * gamificationPoints arrives as a String, not a number.
     */
    void onMapDropPinSelected(Place loc, String gamificationPoints);
}
