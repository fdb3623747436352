// Stand-in for the panorama viewer's PLRoadNameReceived: told the road name of a loaded panorama.
package com.tortelio.interpreters;

/**
 * Receives the road name that a loader read for its panorama.
 */
public interface PLRoadNameReceived {

    /**
     * @param roadName   name of the road the panorama was taken on
     * @param isPortrait whether the screen was in portrait when the name arrived
     */
    void onRoadNameReceived(String roadName, boolean isPortrait);
}
