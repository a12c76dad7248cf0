package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.IOException;

/**
 * Sets after how many idle seconds the printer turns itself off (0 never): 340 when taken, 341
 * when the printer refuses the value, 312 when it cannot be reached.
 */
public class HitiPPR_SetAutoPowerOff extends HitiPPR_PrinterCommand
{
	/**
	 * Stays 0 unless SetAutoPowerOffSeconds is called.
	 */
	private int m_iSeconds = 0;

	public HitiPPR_SetAutoPowerOff(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	public void SetAutoPowerOffSeconds(int iSeconds)
	{
		m_iSeconds = iSeconds;
	}

	@Override
	protected void Request() throws IOException
	{
		// 300 seconds sends "SET_AUTO_POWER_OFF\t300".
		if(Accepted(Exchange("SET_AUTO_POWER_OFF\t" + m_iSeconds), RequestState.REQUEST_AUTO_POWER_OFF_ERROR))
		{
			Post(RequestState.REQUEST_AUTO_POWER_OFF, null);
		}
	}
}
