package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.net.Socket;

/**
 * The printer's information before a print job: 310 when read, 311 when the printer refuses, 312
 * when it cannot be reached. After 310 its connection stays open for the job, until Stop.
 */
public class HitiPPR_GetPrinterInfo extends HitiPPR_GetAllSetting
{
	public HitiPPR_GetPrinterInfo(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
		m_iSuccessCode = RequestState.REQUEST_GET_PRINTER_INFO;
		m_iErrorCode = RequestState.REQUEST_GET_PRINTER_INFO_ERROR;
		// Keeps the connection after 310. A refusal or a lost connection clears this, and the
		// connection is closed.
		m_boKeepSocket = true;
	}

	public Socket GetSocket()
	{
		// Open only after 310 and until Stop; after an error it is already closed.
		return m_Socket;
	}
}
