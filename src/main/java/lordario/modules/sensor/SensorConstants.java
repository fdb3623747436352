/*
 * Intent action names and extra keys used by MySensorEventListener, plus the sampling rate for
 * sensor listeners.
 */
package lordario.modules.sensor;

import android.hardware.SensorManager;

public class SensorConstants
{
	/**
	 * Each sensor type gets its own action, so a receiver can filter by sensor.
	 */
	public static final String BROADCAST_ACTION_AM = "TYPE_ACCELEROMETER.BroadcastData";
	public static final String BROADCAST_ACTION_GYR = "TYPE_GYROSCOPE.BroadcastData";
	public static final String BROADCAST_ACTION_MF = "TYPE_MAGNETIC_FIELD.BroadcastData";
	public static final String BROADCAST_ACTION_LA = "TYPE_LINEAR_ACCELERATION.BroadcastData";
	public static final String BROADCAST_ACTION_RV = "TYPE_ROTATION_VECTOR.BroadcastData";
	public static final String BROADCAST_ACTION_GRV = "TYPE_GRAVITY.BroadcastData";

	public static final String KEY_SENSOR_TYPE = "key_sensor_type";
	public static final String KEY_SENSOR_VALUES = "key_sensor_values";

	/**
	 * Sensors are sampled at the platform's normal rate.
	 */
	public static final int SENSOR_DELAY = SensorManager.SENSOR_DELAY_NORMAL;
	public static final int DELAY_FILE_WRITE_LOG = 500; // 500 ms
}
