/*
 * Starts GetCountryCode against Robolectric's TelephonyManager and waits for its listener. A
 * network country of tw is expected to give the calling code 886, and with no country known the
 * Timeout callback is expected.
 */
package com.evreza.webhiti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GetCountryCodeTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private String Lookup() throws InterruptedException
	{
		final String[] result = {null};
		GetCountryCode getCountryCode = new GetCountryCode(context);
		getCountryCode.SetListener(new GetCountryCode.IGetCountryCodeListener()
		{
			@Override public void Timeout() { result[0] = "Timeout"; }
			@Override public void GetCountryCodeFinish(String code) { result[0] = code; }
		});
		getCountryCode.Start(null);
		// Polls up to 500 times at 10 ms, about five seconds, running the main looper each time so
		// callbacks posted there are delivered. A null after that means neither callback came.
		for(int i = 0; i < 500 && result[0] == null; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return result[0];
	}

	@Test
	public void networkCountryGivesItsCallingCode() throws Exception
	{
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tw");
		assertEquals("886", Lookup());
	}

	@Test
	public void noCountryKnownTimesOut() throws Exception
	{
		assertEquals("Timeout", Lookup());
	}
}
