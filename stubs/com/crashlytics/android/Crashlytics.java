package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the Crashlytics crash-reporting kit (a remote service not rebuilt here): no report
 * leaves the device, each logged line goes to the Android log.
 */
public class Crashlytics extends Fabric.Kit
{
	public static void log(String msg)
	{
		Log.i("Crashlytics", msg);
	}
}
