package lordario.utils;

import android.location.Location;

import com.telvino.LngLat;

/**
 * Plane geometry on coordinate pairs and distances between map points.
 */
public class MathUtils {
	private static final String TAG = MathUtils.class.getSimpleName();

	/**
	 * Distance from pointC to the line through pointA and pointB, in the units of the inputs; each
	 * point is {x, y}. With isSegment the line ends at A and B, so a point beyond an end is
	 * measured to that end. When A and B coincide, the distance to A is returned.
	 */
	public static double lineToPointDistance2D(double[] pointA, double[] pointB, double[] pointC, boolean isSegment) {
		double lengthAB = distance(pointA, pointB);
		if (lengthAB == 0)
			return distance(pointA, pointC);

		if (isSegment) {
			// C lies past B when the angle at B is obtuse, and past A when the angle at A is.
			if (dot(pointA, pointB, pointC) > 0)
				return distance(pointB, pointC);
			if (dot(pointB, pointA, pointC) > 0)
				return distance(pointA, pointC);
		}

		return Math.abs(cross(pointA, pointB, pointC) / lengthAB);
	}

	/**
	 * Distance in meters between two map points over the earth's surface. A missing point gives
	 * 0.
	 */
	public static float pointToPointDistance(LngLat first, LngLat second) {
		if (first == null || second == null) {
			CommonUtilities.log_e(TAG, "::pointToPointDistance: Invalid arguments");
			return 0;
		}

		float[] results = new float[1];
		Location.distanceBetween(first.latitude, first.longitude, second.latitude, second.longitude, results);
		return results[0];
	}

	/**
	 * Dot product of AB and BC.
	 */
	private static double dot(double[] pointA, double[] pointB, double[] pointC) {
		double abX = pointB[0] - pointA[0];
		double abY = pointB[1] - pointA[1];
		double bcX = pointC[0] - pointB[0];
		double bcY = pointC[1] - pointB[1];
		return abX * bcX + abY * bcY;
	}

	/**
	 * Cross product of AB and AC, which is twice the signed area of the triangle ABC.
	 */
	private static double cross(double[] pointA, double[] pointB, double[] pointC) {
		double abX = pointB[0] - pointA[0];
		double abY = pointB[1] - pointA[1];
		double acX = pointC[0] - pointA[0];
		double acY = pointC[1] - pointA[1];
		return abX * acY - abY * acX;
	}

	private static double distance(double[] pointA, double[] pointB) {
		double dX = pointA[0] - pointB[0];
		double dY = pointA[1] - pointB[1];
		return Math.sqrt(dX * dX + dY * dY);
	}
}
