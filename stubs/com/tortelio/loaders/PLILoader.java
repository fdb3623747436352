// Stand-in for the panorama viewer's PLILoader: loads a panorama into a view.
package com.tortelio.loaders;

import com.tortelio.PLIView;
import com.tortelio.transitions.PLITransition;

/**
 * Loads a panorama and hands it to a view.
 */
public interface PLILoader {

    /**
     * Starts loading. The loader later calls the view's didCompleteLoader or didErrorLoader on the
     * main thread.
     */
    void load(PLIView view, PLITransition transition);

    /**
     * Stops a running load; the view then hears nothing from it.
     */
    void cancel();
}
