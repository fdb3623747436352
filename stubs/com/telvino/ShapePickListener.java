// Stand-in for the map engine's ShapePickListener (a native OpenGL renderer that cannot run here).
package com.telvino;

/**
 * Receives the answer to {@link MapController#pickShape(float, float)}.
 */
public interface ShapePickListener {
    /**
     * @param shapePickResult the interactive shape under the screen point, or null when there is none
     * @param positionX       screen x that was picked
     * @param positionY       screen y that was picked
     */
    void onShapePick(ShapePickResult shapePickResult, float positionX, float positionY);
}
