package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evreza.beacon.notification.BeaconHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest
{
	@Test
	public void beaconNotificationOpensMainActivityWithItsExtras()
	{
		Intent tapped = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class);
		tapped.putExtra(BeaconHandler.NOTIFY_MODEL_TYPE, BeaconHandler.NOTIFY_BLE);

		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tapped).create().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.evreza.pringo.MainActivity", started.getComponent().getClassName());
		assertEquals(BeaconHandler.NOTIFY_BLE, started.getStringExtra(BeaconHandler.NOTIFY_MODEL_TYPE));
		assertTrue(activity.isFinishing());
	}
}
