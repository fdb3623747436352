package lordario.interfaces;

import lordario.structures.app.Place;
import lordario.structures.userActivities.UserDropPinActivity;

/**
 * Callbacks for dropping a pin on the map
 */
public interface IMapDropPin {

    void onMapDropPin(UserDropPinActivity userDropPin);

    /**
     * pathScreenshot is the path of the map screenshot taken at the pin.
     */
    void onMapDropPinSelected(Place loc, String pathScreenshot);
}
