package com.evreza.utility.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Adds a network to the system's list and asks to join it; WifiAutoConnect then waits for the
 * connection.
 */
public class WifiConnect
{
	private final WifiManager m_WifiManager;

	public WifiConnect(Context context, WifiManager wifiManager)
	{
		m_WifiManager = wifiManager;
	}

	/**
	 * @return whether the system accepted the network and the request to join it
	 */
	public boolean Connect(String strSSID, String strPassword, WifiCipherType type)
	{
		if(strSSID == null || type == WifiCipherType.WIFICIPHER_INVALID)
		{
			return false;
		}

		if(!m_WifiManager.isWifiEnabled())
		{
			// Enabling is asynchronous, so addNetwork may still fail just after this.
			m_WifiManager.setWifiEnabled(true);
		}

		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration wants ASCII values in double quotes; unquoted keys are read as hex.
		config.SSID = "\"" + strSSID + "\"";

		switch(type)
		{
			case WIFICIPHER_WPA:
				config.preSharedKey = "\"" + strPassword + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				break;
			case WIFICIPHER_WEP:
				// The key sits in slot 0 and is the one sent. Both open and shared authentication
				// are allowed.
				config.wepKeys[0] = "\"" + strPassword + "\"";
				config.wepTxKeyIndex = 0;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				break;
			default:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
		}

		int iNetworkId = m_WifiManager.addNetwork(config);
		// true asks the system to turn off the other networks while joining this one.
		return iNetworkId != -1 && m_WifiManager.enableNetwork(iNetworkId, true);
	}
}
