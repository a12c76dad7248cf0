/*
 * Drives the snow globe screen in Robolectric with native graphics. Start writes a 1200 x 1800
 * white PNG into the app folder's temp directory and passes its path as the print photo extra.
 * Accelerometer readings are pushed through the sensor manager shadow. The before-step makes
 * AsyncTasks run on the calling thread and registers the accelerometer ahead of every start. The
 * test checks two things: a small sideways reading starts no particles, and ticking the hint's
 * checkbox before cancelling keeps the hint from showing on the next start.
 */
package com.evreza.libactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.evreza.pringo.R;
import com.evreza.utility.FileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The snow globe made over the editor's photo, as PictureEditActivity starts it: the photo saved
 * at print size in the app folder's temp, the bundled catalogs, the phone shaken through the
 * sensor shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowGlobeActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void RunTasksAtOnce()
	{
		// With Runnable::run as the executor, each AsyncTask body runs inline. Loading work is
		// therefore done by the time Start returns, without real waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The accelerometer is added here, before any Start, so it is already listed when the
		// activity comes up.
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	private SnowGlobeActivity Start() throws Exception
	{
		File photo = new File(FileUtility.GetSDAppRootPath(context) + "/temp/SnowGlobePhoto.png");
		// mkdirs creates the temp folder when it is missing. Its return value is ignored, because
		// it is false when the folder already exists.
		photo.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		try(FileOutputStream out = new FileOutputStream(photo))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(context, SnowGlobeActivity.class).putExtra("BUNDLE_MSG_PRINT_PHOTO_PATH", photo.getPath());
		SnowGlobeActivity activity = Robolectric.buildActivity(SnowGlobeActivity.class, intent).setup().get();
		// Idling the main looper runs whatever the activity posted while starting, so any dialog
		// is already up before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void Shake(long lTime, float fX)
	{
		ShadowSensorManager shadow = shadowOf(sensorManager);
		// Each event carries x = fX, y = 0 and z = Earth's gravity, so only the x axis differs
		// from a phone lying flat. The timestamp is in nanoseconds: 1000000000 is one second.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(lTime).setValues(new float[]{fX, 0, SensorManager.GRAVITY_EARTH}).build());
		// Ten seconds of fake time let any delayed work posted by the event run before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
	}

	@Test
	public void aGentleMoveIsNoShakeAndTheHintCanBeTurnedOff() throws Exception
	{
		SnowGlobeActivity activity = Start();
		// A reading of x = 1 beside gravity counts as the gentle move. After it, the globe must
		// have no particles.
		Shake(1000000000L, 1);
		assertFalse(activity.m_SnowGlobeView.HaveParticle());

		Dialog hint = ShadowDialog.getLatestDialog();
		hint.findViewById(R.id.m_SnowGlobeHintCheckBox).performClick();
		hint.findViewById(R.id.m_CancelButton).performClick();
		assertFalse(hint.isShowing());
		// Reset clears the remembered dialog. A null latest dialog after the second Start then
		// shows that no hint appeared.
		ShadowDialog.reset();
		Start();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
