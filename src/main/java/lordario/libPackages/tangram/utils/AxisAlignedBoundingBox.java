package lordario.libPackages.tangram.utils;

import lordario.libPackages.tangram.structures.PointD;

/** Bounding box with axis-aligned coordinates */

public class AxisAlignedBoundingBox {

    /** min max coordinates of box */
    private PointD min;
    private PointD max;

    /** Constructor - coordinates by default are 0 */
    public AxisAlignedBoundingBox(){
        // The box starts as a zero-size box at the origin. expandTo alone would keep the origin
        // inside it, so call setCenter on a real point first.
        min = new PointD();
        max = new PointD();
    }

    /**
     * Extend bounds with new pair of coordinates
     * @param xCoord New value for x coordinate
     * @param yCoord New value for y coordinate
     */
    public void expandTo(Double xCoord, Double yCoord) {
        // Bounds only grow here; a point already inside leaves the box unchanged.
        max.x = Math.max(max.x, xCoord);
        max.y = Math.max(max.y, yCoord);

        min.x = Math.min(min.x, xCoord);
        min.y = Math.min(min.y, yCoord);
    }

    /** @return center of bounding box */
    public PointD getCenter() {
        return new PointD((max.x + min.x)*0.5,(max.y + min.y)*0.5);
    }

    /** @return height of bounding box */
    public Double getHeight() {
        return max.y - min.y;
    }

    /** @return width of bounding box */
    public Double getWidth() {
        return max.x - min.x;
    }

    /**
     * Shift box to center position
     * @param center Center position of bounding box
     */
    public void setCenter(PointD center) {
        double width = getWidth() * 0.5;
        double height = getHeight() * 0.5;

        // Moves the box without resizing it; width and height stay the same.
        max = new PointD(center.x + width, center.y + height);
        min = new PointD(center.x - width, center.y - height);
    }

    /**
     * Change height of bounding box from side centre
     * @param height New height to be set
     */
    public void setHeight(Double height) {
        PointD center = getCenter();
        // Resizes around the current center.y, e.g. center 5 and height 4 give min 3 and max 7.
        max.y = center.y + height * 0.5;
        min.y = center.y - height * 0.5;
    }

    /**
     * Change width of bounding box from side centre
     * @param width New width to be set
     */
    public void setWidth(Double width) {
        PointD center = getCenter();
        max.x = center.x + width * 0.5;
        min.x = center.x - width * 0.5;
    }
}
