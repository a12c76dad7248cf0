package com.evreza.printerprotocol.utility;

import android.os.Message;

import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;

/**
 * The steps of a print job, as PrintingPhotoUtility reports them. Each Message carries its text
 * under MSGHandler.MSG.
 */
public abstract class PrintingPhotoListener
{
	public abstract void StartCheckPrintInfo();

	public abstract void EndCheckPrintInfo(String strPrintFWVersion, String strProductID);

	public abstract void ErrorCheckPrintInfo(Message msg);

	/**
	 * The printer's firmware is older than the app's. The job waits: ContinueSendPhoto with the
	 * request's socket goes on printing, Stop on the request ends it.
	 */
	public abstract void StartBurnFW(String strPrintFWVersion, String strAPPFWVersion, HitiPPR_GetPrinterInfo getInfo);

	public abstract void StartSendingPhoto(int iCurrentPrintingCount, int iPrintingCount);

	/**
	 * iError is a BitmapMonitorResult code.
	 */
	public abstract void ErrorPreparePhoto(int iError);

	public abstract void EndSendingPhoto(String strAttrSSID, String strAttrSecurityKey);

	public abstract void ErrorSendingPhotoDuetoPrinter(Message msg);

	public abstract void ErrorSendingPhoto(Message msg);

	public abstract void StartCheckPrinting();

	public abstract void OnPrintingStatusChange(Message msg);

	public abstract void OnPrintingCountChange(int iCurrentPrintingCount, int iPrintingCount);

	/**
	 * strMSG holds "RESIN_TYPE_NOT_MATCH" when the printer ended the job for that.
	 */
	public abstract void EndCheckPrinting(String strMSG);

	public abstract void ErrorCheckPrintingDuetoPrinter(Message msg);

	public abstract void ErrorCheckPrinting(Message msg);

	public abstract void ErrorTimeOut(Message msg);

	public abstract void ErrorRecoveryPrinter(Message msg);
}
