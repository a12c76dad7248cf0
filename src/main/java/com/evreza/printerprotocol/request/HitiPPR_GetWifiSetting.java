/*
 * Sends the "WIFI" line and, on an "OK" answer, stores the next two fields as the SSID and the key
 * before posting success. The getters therefore hold values only after that message.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.IOException;

/**
 * Reads the printer's Wi-Fi network: 325 when read, 326 when the printer refuses, 312 when it
 * cannot be reached.
 */
public class HitiPPR_GetWifiSetting extends HitiPPR_PrinterCommand
{
	/**
	 * Both stay null until an "OK" answer is read.
	 */
	private String m_strSSID = null;
	private String m_strSecurityKey = null;

	public HitiPPR_GetWifiSetting(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	@Override
	protected void Request() throws IOException
	{
		String[] answer = Exchange("WIFI");

		if(Accepted(answer, RequestState.REQUEST_GET_WIFI_SETTING_ERROR))
		{
			// answer[0] is "OK"; the SSID and the key follow in that order.
			m_strSSID = answer[1];
			m_strSecurityKey = answer[2];
			Post(RequestState.REQUEST_GET_WIFI_SETTING, null);
		}
	}

	public String GetAttrSSID()
	{
		return m_strSSID;
	}

	public String GetAttrSecurityKey()
	{
		return m_strSecurityKey;
	}
}
