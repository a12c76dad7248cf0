package com.evreza.AppInfo;

/**
 * The app's flavour and the push channel it registers with.
 */
public class AppInfo
{
	public enum APP_MODE
	{
		PRINGO
	}

	public enum MessageType
	{
		FCM, XGP
	}

	/**
	 * The number the app server knows the flavour by.
	 */
	public static int GetAppModeNumber(APP_MODE mode)
	{
		// Follows declaration order, so adding or reordering modes changes the number sent to the
		// server.
		return mode.ordinal();
	}
}
