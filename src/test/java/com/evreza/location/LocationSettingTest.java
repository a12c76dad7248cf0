/*
 * Checks LocationSetting.start when the network provider is on but no location permission has been
 * granted. It must request the permission under the given request code and not yet call
 * onLocationSettingOpen. SettingActivity is a bare activity implementing ILocation.ISetting, and
 * its open field stays null until that callback runs.
 */
package com.evreza.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingTest
{
	public static class SettingActivity extends Activity implements ILocation.ISetting
	{
		Boolean open = null;

		public String getExplainMessage() { return null; }

		public void onLocationSettingOpen(boolean allow) { open = allow; }
	}

	@Test
	public void withoutPermissionItIsAskedForBeforeAnySettingsCheck()
	{
		// Only create runs here. The activity is never started or resumed before
		// LocationSetting.start.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).create().get();
		// location is on: only the missing permission holds the check back
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		LocationSetting.start(activity, LocationSetting.REQUEST_CHECK_SETTINGS);
		assertNull(activity.open);
		// The request code read back must be the same one passed to start.
		assertEquals(LocationSetting.REQUEST_CHECK_SETTINGS, shadowOf(activity).getLastRequestedPermission().requestCode);
	}
}
