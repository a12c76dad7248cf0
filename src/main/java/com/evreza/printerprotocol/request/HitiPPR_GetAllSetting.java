package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.IOException;

/**
 * Reads every setting of the printer: 338 when read, 339 when the printer refuses, 312 when it
 * cannot be reached. The attributes are read after 338.
 */
public class HitiPPR_GetAllSetting extends HitiPPR_PrinterCommand
{
	/**
	 * Protected so that HitiPPR_GetPrinterInfo posts its own codes over the same exchange.
	 */
	protected int m_iSuccessCode = RequestState.REQUEST_SETTING_ITEM_ALL;
	protected int m_iErrorCode = RequestState.REQUEST_SETTING_ITEM_ALL_ERROR;
	// "OK", firmware version, product id, battery level, status, error code ("" for none),
	// auto power-off seconds, SSID, security key, "1" when the firmware needs recovery
	private String[] m_strAttr = null;

	public HitiPPR_GetAllSetting(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	@Override
	protected void Request() throws IOException
	{
		String[] answer = Exchange("SETTING_ALL");

		if(Accepted(answer, m_iErrorCode))
		{
			// Kept as is, with index 0 being "OK"; the getters read fixed positions.
			m_strAttr = answer;
			Post(m_iSuccessCode, null);
		}
		else
		{
			// A refused request never keeps its connection, not even a GetPrinterInfo.
			m_boKeepSocket = false;
		}
	}

	public String GetAttrFirmwareVersionString()
	{
		return m_strAttr[1];
	}

	public String GetAttrProductIDString()
	{
		return m_strAttr[2];
	}

	public int GetAttrBatteryLevel()
	{
		return Integer.parseInt(m_strAttr[3]);
	}

	/**
	 * 0 initializing, 1 idle, 2 printing, 3 paused.
	 */
	public Byte GetAttrPrinterStatus()
	{
		return Byte.valueOf(m_strAttr[4]);
	}

	/**
	 * The printer's error code, null when it has none.
	 */
	public String GetAttrErrorDescription()
	{
		// Empty fields survive the split, so index 5 is there even when there is no error.
		return m_strAttr[5].isEmpty() ? null : m_strAttr[5];
	}

	public int GetAttrAutoPowerOffSeconds()
	{
		return Integer.parseInt(m_strAttr[6]);
	}

	public String GetAttrSSID()
	{
		return m_strAttr[7];
	}

	public String GetAttrSecurityKey()
	{
		return m_strAttr[8];
	}

	/**
	 * True while the printer's firmware needs recovery after a failed update.
	 */
	public boolean IsNeedRecovery()
	{
		return m_strAttr[9].equals("1");
	}
}
