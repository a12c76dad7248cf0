package com.evreza.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingTest
{
	public static class SettingActivity extends Activity implements ILocation.ISetting
	{
		Boolean open = null;

		public String getExplainMessage() { return null; }

		public void onLocationSettingOpen(boolean allow) { open = allow; }
	}

	SettingActivity start(boolean granted, boolean locationOn)
	{
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).create().get();
		if(granted)
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);

		LocationSetting.start(activity, LocationSetting.REQUEST_CHECK_SETTINGS);
		return activity;
	}

	@Test
	public void settingsCheckPassesWithLocationOnAndAsksWithItOff()
	{
		assertEquals(Boolean.TRUE, start(true, true).open);

		SettingActivity off = start(true, false);
		assertNull(off.open);
		ShadowActivity.IntentForResult asked = shadowOf(off).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
		assertEquals(LocationSetting.REQUEST_CHECK_SETTINGS, asked.requestCode);
	}

	@Test
	public void withoutPermissionItIsAskedForBeforeAnySettingsCheck()
	{
		SettingActivity activity = start(false, true);
		assertNull(activity.open);
		assertEquals(LocationSetting.REQUEST_CHECK_SETTINGS, shadowOf(activity).getLastRequestedPermission().requestCode);
	}
}
