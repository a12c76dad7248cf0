/*
 * Robolectric tests of WifiConnect and WifiAutoConnect against the shadowed Wi-Fi and connectivity
 * services: joining a network turns Wi-Fi on and stores a configuration holding the key, an
 * invalid cipher stores nothing, and the auto-connect wait ends when asked to stop whether there
 * is no network or only mobile data.
 */
package com.evreza.utility.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	@Test
	public void printerNetworkIsAddedWithItsKeyAndJoined()
	{
		// Wi-Fi starts off, so the assert below shows Connect turns it on itself.
		wifiManager.setWifiEnabled(false);

		assertTrue(new WifiConnect(context, wifiManager).Connect("Printer-1234", "secret12", WifiCipherType.WIFICIPHER_WEP));

		assertTrue(wifiManager.isWifiEnabled());
		WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
		// SSID and WEP key are stored wrapped in double quotes, e.g. Printer-1234 becomes
		// "Printer-1234".
		assertEquals("\"Printer-1234\"", config.SSID);
		assertEquals("\"secret12\"", config.wepKeys[0]);
	}

	@Test
	public void theWaitForAJoinEndsWhenAskedOffWiFiToo() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// no network at all, then mobile data
		for(NetworkInfo network : new NetworkInfo[]{null, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)})
		{
			shadowOf(connectivity).setActiveNetworkInfo(network);
			// A one-element array lets the anonymous subclass set a flag, since it can capture
			// only effectively final locals.
			final boolean[] stopped = {false};
			new WifiAutoConnect(context, "Printer-1234", "secret12")
			{
				// Asking to stop at once means the task should end its wait and call
				// ConnectionStop without any Wi-Fi join.
				@Override public boolean IsStop() { return true; }
				@Override public void ConnectionStop() { stopped[0] = true; }
			}.execute();
			for(int i = 0; i < 500 && !stopped[0]; i++)
			{
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(stopped[0]);
		}
	}

	@Test
	public void invalidCipherIsNotJoined()
	{
		assertFalse(new WifiConnect(context, wifiManager).Connect("Printer-1234", "secret12", WifiCipherType.WIFICIPHER_INVALID));
		// A refused cipher must leave no configured network behind.
		assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
	}
}
