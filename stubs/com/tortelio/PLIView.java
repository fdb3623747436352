// Stand-in for the panorama viewer's PLIView: the screen showing a panorama, as loaders and
// listeners see it.
package com.tortelio;

import android.app.Activity;

import com.tortelio.loaders.PLILoader;
import com.tortelio.transitions.PLITransition;

/**
 * Screen that shows a panorama.
 */
public interface PLIView {

    Activity getActivity();

    /**
     * The panorama shown, or null before the first load.
     */
    PLPanoramaBase getPanorama();

    /**
     * Called by a loader on the main thread when its panorama is ready.
     */
    void didCompleteLoader(PLILoader loader, PLPanoramaBase panorama, String sceneId,
                           double latitude, double longitude, PLITransition transition);

    /**
     * Called by a loader on the main thread when its panorama cannot be loaded.
     */
    void didErrorLoader(PLILoader loader, String message);
}
