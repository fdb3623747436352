// Stand-in for the panorama viewer's PLITransition: the change from one panorama to the next.
package com.tortelio.transitions;

/**
 * Change shown when a newly loaded panorama replaces the current one.
 */
public interface PLITransition {

    /**
     * Length of the change, in seconds.
     */
    float getDuration();
}
