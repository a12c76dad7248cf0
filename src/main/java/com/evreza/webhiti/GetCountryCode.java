/*
 * Works out a country calling code as a string, e.g. region TW gives 886, by trying the geocoded
 * country of a location, then the network's country, then the SIM's. Start arms a timeout on the
 * main looper, looks the country up on a new thread and posts the result back. Finish therefore
 * runs on the main thread for both outcomes, and the m_bDone flag lets only the first of them
 * reach the listener. A lookup that finds no region also ends in Timeout, at once rather than
 * after ten seconds.
 */
package com.evreza.webhiti;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the phone's country calling code, e.g. "886": the country of the given location, else the
 * mobile network's, else the SIM's. The listener gets the code on the main thread, or Timeout
 * when no country is found within TIMEOUT.
 */
public class GetCountryCode
{
	public interface IGetCountryCodeListener
	{
		void Timeout();
		void GetCountryCodeFinish(String strCountryCode);
	}

	private static final int TIMEOUT = 10 * 1000;

	private final Context m_Context;
	private IGetCountryCodeListener m_Listener = null;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private boolean m_bDone = false;

	private final Runnable m_Timeout = new Runnable()
	{
		@Override
		public void run()
		{
			Finish(null);
		}
	};

	public GetCountryCode(Context context)
	{
		// The application context keeps the background lookup from holding on to an Activity.
		m_Context = context.getApplicationContext();
	}

	public void SetListener(IGetCountryCodeListener listener)
	{
		m_Listener = listener;
	}

	public void Start(final Location location)
	{
		m_bDone = false;
		m_Handler.postDelayed(m_Timeout, TIMEOUT);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// getCountryCodeForRegion gives 0 for an unknown or null region, and that 0 is
				// mapped to null below.
				int iCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(GetCountry(location));
				final String strCode = iCode == 0 ? null : String.valueOf(iCode);
				m_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Finish(strCode);
					}
				});
			}
		}).start();
	}

	/**
	 * The listener hears nothing more.
	 */
	public void Stop()
	{
		m_bDone = true;
		m_Handler.removeCallbacks(m_Timeout);
	}

	/**
	 * Needs SetListener before Start, since the listener is called without a null check; calling
	 * Stop first also removes a timeout that is still pending.
	 */
	private void Finish(String strCode)
	{
		if(m_bDone)
		{
			return;
		}
		Stop();
		if(strCode == null)
			m_Listener.Timeout();
		else
			m_Listener.GetCountryCodeFinish(strCode);
	}

	/**
	 * @return the ISO country, upper case, or null when none is known
	 */
	private String GetCountry(Location location)
	{
		if(location != null && Geocoder.isPresent())
		{
			try
			{
				// Asks for at most one address; an IOException falls through to the telephony
				// checks.
				List<Address> addresses = new Geocoder(m_Context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if(addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null)
				{
					return addresses.get(0).getCountryCode().toUpperCase(Locale.US);
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		TelephonyManager telephony = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		String strCountry = telephony == null ? null : telephony.getNetworkCountryIso();
		if(strCountry == null || strCountry.isEmpty())
		{
			strCountry = telephony == null ? null : telephony.getSimCountryIso();
		}
		return strCountry == null || strCountry.isEmpty() ? null : strCountry.toUpperCase(Locale.US);
	}
}
