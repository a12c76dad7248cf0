package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.IOException;

/**
 * Gives the printer a new Wi-Fi network name and password: 327 when taken, 328 when the printer
 * refuses them, 312 when it cannot be reached.
 */
public class HitiPPR_SetWifiSetting extends HitiPPR_PrinterCommand
{
	/**
	 * Empty unless set. Both go as tab-separated fields, so neither may hold a tab or newline.
	 */
	private String m_strSSID = "";
	private String m_strPassword = "";

	public HitiPPR_SetWifiSetting(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	public void SetSSID(String strSSID)
	{
		m_strSSID = strSSID;
	}

	public void SetPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}

	@Override
	protected void Request() throws IOException
	{
		// SSID "Net" with password "pass" sends "SET_WIFI\tNet\tpass".
		if(Accepted(Exchange("SET_WIFI\t" + m_strSSID + "\t" + m_strPassword), RequestState.REQUEST_SET_WIFI_SETTING_ERROR))
		{
			Post(RequestState.REQUEST_SET_WIFI_SETTING, null);
		}
	}
}
