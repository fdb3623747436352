package lordario.libPackages.tangram.structures;

/** Point as a pair of doubles */

public class PointD {
    /** Coordinates of point */
    public double x, y;

    /**
     * Constructor
     * @param xCoord Value for x coordinate
     * @param yCoord Value for y coordinate
     */
    public PointD(Double xCoord, Double yCoord) {
        // Unboxing the Double arguments throws NullPointerException if either is null.
        this.x = xCoord;
        this.y = yCoord;
    }

    /** Constructor - coordinates are set to zero */
    public PointD() {
        this.x = 0.0;
        this.y = 0.0;
    }
}
