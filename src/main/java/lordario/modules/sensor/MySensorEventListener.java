/*
 * Turns sensor events of six types into Intents and hands each one to a single registered
 * ISensorBroadcasts callback, not to a system broadcast. Each Intent uses a per-sensor action from
 * SensorConstants and carries the sensor type and the event's value array. Events from other
 * sensor types, and events that arrive while no callback is set, are dropped.
 */
package lordario.modules.sensor;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class MySensorEventListener implements SensorEventListener
{
	/**
	 * Holds only one callback: setting a new one replaces the old one, and removing it stops
	 * delivery.
	 */
	private ISensorBroadcasts mListenerBroadcasts;

	public MySensorEventListener()
	{
	}

	public interface ISensorBroadcasts
	{
		void onReceive(Intent intent);
	}

	public void setSensorBroadcastListener(ISensorBroadcasts listener)
	{
		mListenerBroadcasts = listener;
	}

	public void removeSensorBroadcastListener()
	{
		mListenerBroadcasts = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		final int sensorType = event.sensor.getType();

		Intent intent = null;

		switch (sensorType)
		{
			case Sensor.TYPE_ACCELEROMETER:
				intent = new Intent(SensorConstants.BROADCAST_ACTION_AM);
				intent.putExtra(SensorConstants.KEY_SENSOR_TYPE, Sensor.TYPE_ACCELEROMETER);
				intent.putExtra(SensorConstants.KEY_SENSOR_VALUES, event.values);
				break;
			case Sensor.TYPE_GYROSCOPE:
				intent = new Intent(SensorConstants.BROADCAST_ACTION_GYR);
				intent.putExtra(SensorConstants.KEY_SENSOR_TYPE, Sensor.TYPE_GYROSCOPE);
				intent.putExtra(SensorConstants.KEY_SENSOR_VALUES, event.values);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				intent = new Intent(SensorConstants.BROADCAST_ACTION_MF);
				intent.putExtra(SensorConstants.KEY_SENSOR_TYPE, Sensor.TYPE_MAGNETIC_FIELD);
				intent.putExtra(SensorConstants.KEY_SENSOR_VALUES, event.values);
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				intent = new Intent(SensorConstants.BROADCAST_ACTION_LA);
				intent.putExtra(SensorConstants.KEY_SENSOR_TYPE, Sensor.TYPE_LINEAR_ACCELERATION);
				intent.putExtra(SensorConstants.KEY_SENSOR_VALUES, event.values);
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				intent = new Intent(SensorConstants.BROADCAST_ACTION_RV);
				intent.putExtra(SensorConstants.KEY_SENSOR_TYPE, Sensor.TYPE_ROTATION_VECTOR);
				intent.putExtra(SensorConstants.KEY_SENSOR_VALUES, event.values);
				break;
			case Sensor.TYPE_GRAVITY:
				intent = new Intent(SensorConstants.BROADCAST_ACTION_GRV);
				intent.putExtra(SensorConstants.KEY_SENSOR_TYPE, Sensor.TYPE_GRAVITY);
				intent.putExtra(SensorConstants.KEY_SENSOR_VALUES, event.values);
				break;
		}

		if (mListenerBroadcasts != null && intent != null)
		{
			mListenerBroadcasts.onReceive(intent);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

}
