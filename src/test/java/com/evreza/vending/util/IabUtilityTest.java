/*
 * Runs IabUtility's start-up checks under Robolectric with a UI listener that records alert texts
 * and wait-screen calls. Build tags of test-keys are expected to stop billing with the
 * rooted-device alert. With release-keys, StartIAB is expected to throw a NullPointerException
 * before any wait screen is shown. onActivityResult is then expected to return false for the
 * purchase request code.
 */
package com.evreza.vending.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evreza.prinfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabUtilityTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> alerts = new ArrayList<String>();
	private final List<Boolean> waitScreens = new ArrayList<Boolean>();

	private final IabUtility.onIabUIListener ui = new IabUtility.onIabUIListener() {
		public boolean IsIabRunning() { return false; }
		public void ShowTotalCoupon(int iTotal) { }
		public void GetCurrencySign(String strCurrencySign) { }
		public void SetWaitScreen(boolean bWait) { waitScreens.add(bWait); }
		public void AlertMessage(String strMessage) { alerts.add(strMessage); }
		public void Logout() { }
		public ListView SetProductList() { return new ListView(activity); }
	};

	@Test
	public void rootedDeviceIsToldPurchasesAreRefused()
	{
		// ShadowBuild.setTags changes Build.TAGS for this test only; Robolectric resets it
		// afterwards.
		ShadowBuild.setTags("test-keys");
		new IabUtility(activity, ui).StartIAB();

		assertEquals(1, alerts.size());
		assertEquals(activity.getString(R.string.IAB_ERROR_DEVICE_ROOTED), alerts.get(0));
	}

	@Test
	public void withoutTheNativeKeyBillingStopsAtTheKeyCheck()
	{
		ShadowBuild.setTags("release-keys");
		IabUtility iab = new IabUtility(activity, ui);

		assertThrows(NullPointerException.class, iab::StartIAB);
		assertTrue(waitScreens.isEmpty());
		assertFalse(iab.onActivityResult(IabUtility.RC_REQUEST, Activity.RESULT_OK, null));
	}
}
