// Stand-in for the map engine's ShapePickResult (a native OpenGL renderer that cannot run here).
package com.telvino;

/**
 * A picked shape.
 */
public class ShapePickResult {
    private final Shape shape;

    ShapePickResult(Shape shape) {
        this.shape = shape;
    }

    /**
     * Returns the shape that was hit.
     */
    public Shape getShape() {
        return shape;
    }
}
