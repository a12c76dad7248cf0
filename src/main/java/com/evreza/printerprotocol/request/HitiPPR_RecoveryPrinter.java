package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.IOException;

/**
 * Has the printer restore its firmware after a failed update: 305 when done, 306 when not, and
 * 312 when it cannot be reached, or 306 too in silent mode.
 */
public class HitiPPR_RecoveryPrinter extends HitiPPR_PrinterCommand
{
	public HitiPPR_RecoveryPrinter(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	public void SetSilentMode()
	{
		// A connection failure then posts 306, the same as a refusal, so the caller handles one
		// failure code.
		m_iTimeoutCode = RequestState.REQUEST_RECOVERY_PRINTER_ERROR;
	}

	@Override
	protected void Request() throws IOException
	{
		if(Accepted(Exchange("RECOVER"), RequestState.REQUEST_RECOVERY_PRINTER_ERROR))
		{
			Post(RequestState.REQUEST_RECOVERY_PRINTER, null);
		}
	}
}
