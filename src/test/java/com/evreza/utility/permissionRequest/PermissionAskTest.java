/*
 * Checks PermissionAsk.RequestList against Robolectric's record of granted permissions. It is
 * expected to request only the listed permissions not yet granted and return true when it asks. It
 * is expected to return false without any request when all of them are granted.
 */
package com.evreza.utility.permissionRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionAskTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void asksOnlyForWhatIsNotGranted()
	{
		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);

		assertTrue(new PermissionAsk().RequestList(activity, 5, "why", PermissionAsk.CAMERA, PermissionAsk.WRITE_EXTERNAL_STORAGE));

		// With CAMERA already granted, only the storage permission should appear in the request.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
	}

	@Test
	public void asksNothingWhenAllIsGranted()
	{
		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);

		assertFalse(new PermissionAsk().RequestList(activity, 5, "why", PermissionAsk.CAMERA));
		// getLastRequestedPermission gives null when the activity made no request in this test.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
