/*
 * Tells whether the active network is Wi-Fi or mobile data, reads the name of the joined Wi-Fi
 * network and opens the system Wi-Fi settings screen.
 */
package com.evreza.utility.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Network state helpers.
 */
public class WifiSetting
{
	private static boolean IsConnected(Context context, int iType)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the active network counts, so IsWifiConnected is false when Wi-Fi is joined but
		// another network carries the traffic. The active info is null when no network is up.
		return info != null && info.getType() == iType && info.isConnected();
	}

	public static boolean IsWifiConnected(Context context)
	{
		return IsConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean IsMobileSignalConnected(Context context)
	{
		return IsConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * The SSID of the joined network as the system gives it (it may be quoted), or "" when none.
	 */
	public static String GetSSID(Context context)
	{
		WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String strSSID = info == null ? null : info.getSSID();
		// UNKNOWN_SSID is what the system reports when it cannot or will not name the network, so
		// it is turned into "" just like a missing name.
		return strSSID == null || strSSID.equals(WifiManager.UNKNOWN_SSID) ? "" : strSSID;
	}

	public static void ShowWifiPage(Activity activity)
	{
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
