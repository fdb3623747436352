// Stand-in for the panorama viewer's PLTransitionBlend: the new panorama fades in over the given
// number of seconds (PLView runs the fade).
package com.tortelio.transitions;

/**
 * Fades the new panorama in.
 */
public class PLTransitionBlend implements PLITransition {
    private final float mDuration;

    /**
     * @param duration length of the fade, in seconds; 0 or less shows the panorama at once
     */
    public PLTransitionBlend(float duration) {
        mDuration = Math.max(0f, duration);
    }

    @Override
    public float getDuration() {
        return mDuration;
    }
}
