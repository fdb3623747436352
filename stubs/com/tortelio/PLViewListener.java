// Stand-in for the panorama viewer's PLViewListener: told of loads, transitions and hotspot taps.
// Every method does nothing unless overridden.
package com.tortelio;

import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.loaders.PLILoader;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;

/**
 * Events of a PLView, all on the main thread.
 */
public abstract class PLViewListener {

    public void onDidBeginLoader(PLIView pView, PLILoader pLoader) {
    }

    public void onDidCompleteLoader(PLIView pView, PLILoader pLoader) {
    }

    public void onDidErrorLoader(PLIView pView, PLILoader pLoader, String pMessage) {
    }

    public void onDidBeginTransition(PLIView pView, PLITransition pTransition) {
    }

    /**
     * A transition was cut short by the next load, at the given percent.
     */
    public void onDidStopTransition(PLIView pView, PLITransition pTransition, int pPercent) {
    }

    public void onDidEndTransition(PLIView pView, PLITransition pTransition) {
    }

    /**
     * @param pScreenHotspotTouchPoint where the screen was touched, in pixels
     * @param pHotspotRealPosition     the hotspot's point on the unit sphere around the viewer
     */
    public void onDidClickHotspot(PLIView pView, PLIHotspot pHotspot, CGPoint pScreenHotspotTouchPoint, PLPosition pHotspotRealPosition) {
    }
}
