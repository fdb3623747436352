// Stand-in for the map engine's LabelPickListener (a native OpenGL renderer that cannot run here).
package com.telvino;

/**
 * Receives the answer to {@link MapController#pickLabel(float, float)}.
 */
public interface LabelPickListener {
    /**
     * @param labelPickResult the label under the screen point, or null when there is none
     * @param positionX       screen x that was picked
     * @param positionY       screen y that was picked
     */
    void onLabelPick(LabelPickResult labelPickResult, float positionX, float positionY);
}
