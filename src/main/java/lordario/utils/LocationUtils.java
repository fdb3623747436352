package lordario.utils;

import android.location.Location;

import com.telvino.LngLat;

/**
 * Checks and conversions for positions.
 */
public class LocationUtils {

	/**
	 * True for a latitude from -90 to 90 and a longitude from -180 to 180. The point 0,0 counts as
	 * invalid, because the app stores it for a position that was never set.
	 */
	public static boolean isValidLocation(double latitude, double longitude) {
		if (Double.isNaN(latitude) || Double.isNaN(longitude))
			return false;
		if (latitude == 0 && longitude == 0)
			return false;
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	/**
	 * A Location at the map point, for distanceTo and bearingTo. Only latitude and longitude are
	 * set.
	 */
	public static Location makeLocationObjFromGeoPoint(LngLat geoPoint) {
		Location location = new Location("");
		location.setLatitude(geoPoint.latitude);
		location.setLongitude(geoPoint.longitude);
		return location;
	}
}
