package lordario.interfaces;

import lordario.structures.app.Place;

/**
 * Callback listener for GeoCode Results
 */
public interface IGeoCode {

    /**
     * Called with the resolved Place once an address is received.
     */
    void onAddressReceived(Place place);
}
