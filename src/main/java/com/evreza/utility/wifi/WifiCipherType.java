/*
 * Wi-Fi security types passed to WifiConnect.Connect when joining a network.
 */
package com.evreza.utility.wifi;

public enum WifiCipherType 
{
	WIFICIPHER_WEP, 
	WIFICIPHER_WPA, 
	WIFICIPHER_NOPASS, 
	WIFICIPHER_INVALID
}
