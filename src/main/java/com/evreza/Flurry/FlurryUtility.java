package com.evreza.Flurry;

import android.content.Context;

import com.evreza.utility.LogManager;

/**
 * The app's analytics calls. There is no analytics service here, so each call is written to the
 * log while logging is enabled.
 */
public class FlurryUtility
{
	private static final String TAG = "FlurryUtility";
	private static final LogManager LOG = new LogManager(0);

	public static void init(Context context, String strKey)
	{
		LOG.i(TAG, "init");
	}

	public static void setLogEnabled(boolean boEnable)
	{
		// SetEnable takes 1 for on and 0 for off.
		LOG.SetEnable(boEnable ? 1 : 0);
	}

	public static void onStartSession(Context context, String strKey)
	{
		// The context must not be null, since its class name is read for the log line.
		LOG.i(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		LOG.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String strEvent)
	{
		LOG.i(TAG, "logEvent " + strEvent);
	}

	public static void logEvent(String strEvent, String strParamKey, String strValue)
	{
		// Null parts are written as "null" in the log line, not skipped.
		LOG.i(TAG, "logEvent " + strEvent + " " + strParamKey + "=" + strValue);
	}

	public static void endTimedEvent(String strEvent)
	{
		LOG.i(TAG, "endTimedEvent " + strEvent);
	}
}
