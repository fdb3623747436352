// Stand-in for the panorama viewer's PLIHotspot: a tappable spot in a panorama that leads to the
// next panorama, carrying the service addresses and parameters that load it.
package com.tortelio.hotspots;

import java.util.HashMap;

/**
 * Tappable spot in a panorama, leading to a neighbouring panorama.
 */
public interface PLIHotspot {

    /**
     * Direction of the spot from the viewer, in degrees clockwise from north.
     */
    float getYaw();

    /**
     * Height of the spot above the horizon, in degrees (negative below it).
     */
    float getPitch();

    /**
     * Service that returns the neighbouring panorama.
     */
    String getURLService();

    /**
     * Parameters sent to getURLService().
     */
    HashMap<String, String> getParamsNearPanoService();

    /**
     * Service for the panoramas after the neighbouring one.
     */
    String getURLNextPanoService();

    /**
     * Base address of the panorama images.
     */
    String getBaseUrlPanoramas();
}
