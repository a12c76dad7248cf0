package com.evreza.utility.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	@Test
	public void printerNetworkIsAddedWithItsKeyAndJoined()
	{
		// Wifi starts off, so the test shows that Connect turns it on.
		wifiManager.setWifiEnabled(false);

		assertTrue(new WifiConnect(context, wifiManager).Connect("Printer-1234", "secret12", WifiCipherType.WIFICIPHER_WEP));

		assertTrue(wifiManager.isWifiEnabled());
		WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
		// SSID and WEP key are stored inside double quotes, as WifiConfiguration expects for
		// plain-text values.
		assertEquals("\"Printer-1234\"", config.SSID);
		assertEquals("\"secret12\"", config.wepKeys[0]);
	}

	@Test
	public void invalidCipherIsNotJoined()
	{
		// An invalid cipher returns false and adds no network.
		assertFalse(new WifiConnect(context, wifiManager).Connect("Printer-1234", "secret12", WifiCipherType.WIFICIPHER_INVALID));
		assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
	}
}
