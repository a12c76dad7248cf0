package com.evreza.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and calls OnShake when the phone is shaken: an acceleration of more
 * than SHAKE_GRAVITY times the earth's gravity, at most once in SHAKE_INTERVAL_NS.
 */
public abstract class AccelerometerSensorEventListener implements SensorEventListener
{
	public static final float SHAKE_GRAVITY = 2.0f;
	public static final long SHAKE_INTERVAL_NS = 500000000L;

	private long m_lLastShakeTime = 0;

	public abstract void OnShake(SensorEvent event);

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float fX = event.values[0], fY = event.values[1], fZ = event.values[2];
		// The length of the acceleration in g; gravity is included, so a phone at rest reads about
		// 1.
		double dGravity = Math.sqrt(fX * fX + fY * fY + fZ * fZ) / SensorManager.GRAVITY_EARTH;
		// The first shake always passes; timestamps are in nanoseconds, so the gap is 0.5 s.
		if(dGravity > SHAKE_GRAVITY && (m_lLastShakeTime == 0 || event.timestamp - m_lLastShakeTime > SHAKE_INTERVAL_NS))
		{
			m_lLastShakeTime = event.timestamp;
			OnShake(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int iAccuracy)
	{
	}
}
