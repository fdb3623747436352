/*
 * Checks under Robolectric how GPSSpeed turns location fixes into a speed: zero for a null fix,
 * distance over elapsed time between the last two fixes, and the device's own reported speed when
 * a fix carries one.
 */
package lordario.libPackages.gpsSpeedo;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed that turn-by-turn navigation reads from its fixes. */
@RunWith(RobolectricTestRunner.class)
public class GPSSpeedTest {

	/**
	 * Sets only position and time, so the fix carries no device speed.
	 */
	private static Location fix(double lat, double lng, long time) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(time);
		return l;
	}

	@Test
	public void speedComesFromTheLastTwoFixesUnlessTheDeviceGivesOne() {
		GPSSpeed speed = new GPSSpeed(2);
		assertEquals(0.0, speed.getSpeedForLocation(null), 0);
		speed.getSpeedForLocation(fix(31.0, 74.0, 0));
		// 0.01 degree of latitude is 0.6 nautical miles: 1111.2 m in 100,000 ms
		assertEquals(1111.2 / 100, speed.getSpeedForLocation(fix(31.01, 74.0, 100000)), 1e-6);
		Location reported = fix(31.02, 74.0, 200000);
		// Distance over time would give the same 11.112 m/s as before, so 7.5 proves the reported
		// speed wins.
		reported.setSpeed(7.5f);
		assertEquals(7.5, speed.getSpeedForLocation(reported), 1e-6);
	}
}
