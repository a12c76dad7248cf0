/*
 * Formats the current local time as fixed-pattern text stamps, reads a device identifier and a
 * last known position from system services, and keeps one country code in the app's private
 * preferences. The stamp getters differ only in the pattern they pass to one formatter helper.
 */
package com.evreza.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and time helpers.
 */
public class MobileInfo
{
	private static String Stamp(String strFormat)
	{
		// A new SimpleDateFormat on each call, because its instances hold mutable state; Locale.US
		// keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat(strFormat, Locale.US).format(new Date());
	}

	public static String GetTimeStamp()
	{
		return Stamp("yyyyMMddHHmmss");
	}

	/**
	 * Hour down to millisecond with no separators: 14:05:09.042 gives "140509042".
	 */
	public static String GetHmsSStamp()
	{
		return Stamp("HHmmssSSS");
	}

	/**
	 * Today as "yyyy-MM-dd", the form java.sql.Date.valueOf reads.
	 */
	public static String GetSQLDateStamp()
	{
		return Stamp("yyyy-MM-dd");
	}

	public static String GetMicroSecondStamp()
	{
		return Stamp("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * The phone's IMEI, or the device's Android id where the system withholds the IMEI.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String GetIMEI(Context context)
	{
		try
		{
			// Without the phone permission getDeviceId throws SecurityException, and on a device
			// with no telephony it can return null; both cases fall through to the Android id
			// below.
			String strIMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(strIMEI != null)
			{
				return strIMEI;
			}
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Latitude and longitude of the last known position, both "" when there is none.
	 */
	@SuppressLint("MissingPermission")
	public static Pair<String, String> GetLocation(Context context)
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Only enabled providers are asked, in the order the system lists them. The first one with
		// a cached fix wins, and a provider refused by permission is skipped.
		for(String strProvider : manager.getProviders(true))
		{
			try
			{
				Location location = manager.getLastKnownLocation(strProvider);
				if(location != null)
				{
					return new Pair<String, String>(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
				}
			}
			catch(SecurityException e)
			{
				e.printStackTrace();
			}
		}
		return new Pair<String, String>("", "");
	}

	public static void SetAppCountryCode(Context context, String strCountryCode)
	{
		context.getSharedPreferences("pref_mobile_info", Context.MODE_PRIVATE).edit().putString("APP_COUNTRY_CODE", strCountryCode).apply();
	}

	public static String GetAppCountryCode(Context context)
	{
		// Reads the same file and key the setter writes; the result is "" until a code has been
		// stored.
		return context.getSharedPreferences("pref_mobile_info", Context.MODE_PRIVATE).getString("APP_COUNTRY_CODE", "");
	}
}
