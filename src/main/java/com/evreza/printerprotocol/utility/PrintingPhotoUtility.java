/*
 * SendPhoto starts a HitiPPR_GetPrinterInfo request, and its result comes back as a message to
 * PrintingHandler, which turns each RequestState code into a listener call. OnPrinterInfo then
 * takes one of three paths. It runs a recovery, which afterwards restarts SendPhoto; or it offers
 * newer firmware and stops there; or it calls ContinueSendPhoto, which runs PrintJob on the same
 * socket. PrintJob encodes the pictures, sends PRINT and then polls STATUS, posting each change to
 * the same handler. The listener must be set before SendPhoto, and Stop may come at any step.
 */
package com.evreza.printerprotocol.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.printerprotocol.CheckPrintStage;
import com.evreza.printerprotocol.JobInfo;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;
import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;
import com.evreza.printerprotocol.request.HitiPPR_PrinterCommand;
import com.evreza.printerprotocol.request.HitiPPR_RecoveryPrinter;
import com.evreza.utility.Verify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * A whole print job on the printer: its information (and firmware recovery or the offer of newer
 * firmware), then the photo and its mask with the job's settings, then the printing status and
 * the printed count until the last copy is out. Each step goes to the PrintingPhotoListener, on
 * the thread that made this object.
 */
public class PrintingPhotoUtility
{
	static final String PRINTER_IP = "192.168.5.1";
	static final int PRINTER_PORT = 54321;
	/**
	 * Milliseconds between STATUS requests, so the printer is asked about twice a second while it
	 * prints.
	 */
	static final int CHECK_PRINTING_INTERVAL = 500;

	private Context m_Context;
	private String m_strPhotoPath;
	private String m_strMaskPath;
	private boolean m_boMirror;
	/**
	 * Copies, quality, type and mask colour are set here; PrintJob adds the sizes and the job id
	 * the printer returns.
	 */
	private JobInfo m_JobInfo = new JobInfo();
	private PrintingPhotoListener m_PrintingPhotoListener = null;
	private PrintingHandler m_PrintingHandler = new PrintingHandler();
	/**
	 * Kept so that Stop can close it, and so the handler can read the SSID and security key from
	 * it once the photo is sent.
	 */
	private HitiPPR_GetPrinterInfo m_HitiPPR_GetPrinterInfo = null;
	private HitiPPR_RecoveryPrinter m_HitiPPR_RecoveryPrinter = null;
	private PrintJob m_PrintJob = null;

	/**
	 * The mask is printed in the mask colour (0 silver, 1 gold) only when metal is enabled; the
	 * print method (1 to 3) is the job's quality. The print mode only tells where the photo came
	 * from, which the printer does not need.
	 */
	public PrintingPhotoUtility(Context context, String strPhotoPath, String strMaskPath, boolean boFlashCard, boolean boMirror,
			int iCopies, int iMaskColor, boolean boMetalEnable, Verify.PrintMode printMode, byte bPrintMethod)
	{
		m_Context = context;
		m_strPhotoPath = strPhotoPath;
		// Without metal there is no mask, so PrintJob sends a mask size of 0 and no mask bytes.
		m_strMaskPath = boMetalEnable ? strMaskPath : null;
		m_boMirror = boMirror;
		// Narrowed to short; the STATUS loop compares the printed count with this value.
		m_JobInfo.shCopies = (short) iCopies;
		m_JobInfo.bQlty = bPrintMethod;
		m_JobInfo.bType = (byte) (boFlashCard ? 1 : 0);
		m_JobInfo.boMaskColor = (byte) iMaskColor;
	}

	public void SetPrintingPhotoListener(PrintingPhotoListener listener)
	{
		m_PrintingPhotoListener = listener;
	}

	public void SendPhoto()
	{
		// The listener is called with no null check, so SetPrintingPhotoListener must come first.
		m_PrintingPhotoListener.StartCheckPrintInfo();
		m_HitiPPR_GetPrinterInfo = new HitiPPR_GetPrinterInfo(m_Context, PRINTER_IP, PRINTER_PORT, m_PrintingHandler);
		m_HitiPPR_GetPrinterInfo.start();
	}

	/**
	 * The job again from the start, once the user has seen to the printer's error.
	 */
	public void ReSendingPhoto()
	{
		SendPhoto();
	}

	/**
	 * Sends the photo over the connection the printer information was read on.
	 */
	public void ContinueSendPhoto(Socket socket)
	{
		// Progress starts at 0 of the job's copies before any byte is sent.
		m_PrintingPhotoListener.StartSendingPhoto(0, m_JobInfo.shCopies);
		m_PrintJob = new PrintJob(socket);
		m_PrintJob.start();
	}

	public void Stop()
	{
		// Flags the handler first, so any message still queued from a request is dropped by
		// handleMessage.
		m_PrintingHandler.SetStop(true);
		// Each request that was started is stopped and its socket closed; requests that were never
		// made are still null and are skipped.
		for(HitiPPR_PrinterCommand request : new HitiPPR_PrinterCommand[]{m_HitiPPR_GetPrinterInfo, m_HitiPPR_RecoveryPrinter, m_PrintJob})
		{
			if(request != null)
			{
				request.Stop();
				request.CloseSocket();
			}
		}
	}

	void OnPrinterInfo()
	{
		String strFWVersion = m_HitiPPR_GetPrinterInfo.GetAttrFirmwareVersionString();
		String strProductID = m_HitiPPR_GetPrinterInfo.GetAttrProductIDString();
		m_PrintingPhotoListener.EndCheckPrintInfo(strFWVersion, strProductID);

		// A printer that needs recovery is recovered first; REQUEST_RECOVERY_PRINTER then calls
		// SendPhoto to read the information again.
		if(m_HitiPPR_GetPrinterInfo.IsNeedRecovery())
		{
			m_HitiPPR_GetPrinterInfo.Stop();
			m_HitiPPR_RecoveryPrinter = new HitiPPR_RecoveryPrinter(m_Context, PRINTER_IP, PRINTER_PORT, m_PrintingHandler);
			m_HitiPPR_RecoveryPrinter.start();
		}
		else if(Integer.parseInt(strFWVersion.replace(".", "").substring(0, 4))
				< Integer.parseInt(BurnFWUtility.GetTheNewestFWVersion(m_Context, strProductID, true).second))
		{
			// The newer firmware is only offered here, and no photo is sent from this path.
			m_PrintingPhotoListener.StartBurnFW(strFWVersion, BurnFWUtility.GetTheNewestFWVersion(m_Context, strProductID, false).second, m_HitiPPR_GetPrinterInfo);
		}
		else
		{
			// The photo goes over the socket the information request already opened, not a new
			// connection.
			ContinueSendPhoto(m_HitiPPR_GetPrinterInfo.GetSocket());
		}
	}

	/**
	 * A picture file as PNG bytes, mirrored when asked; the result is a BitmapMonitorResult code.
	 */
	int Encode(String strPath, ByteArrayOutputStream out)
	{
		// Each failure returns a BitmapMonitorResult code, which PrintJob passes on as arg1 of
		// REQUEST_SEND_PHOTO_ERROR.
		if(strPath == null)
		{
			return BitmapMonitorResult.NO_PHOTO;
		}
		if(!new File(strPath).exists())
		{
			return BitmapMonitorResult.FILE_NOT_FOUND;
		}

		try
		{
			Bitmap bitmap = BitmapFactory.decodeFile(strPath);
			if(bitmap == null)
			{
				return BitmapMonitorResult.DECODE_FAIL;
			}
			if(m_boMirror)
			{
				Matrix matrix = new Matrix();
				// A scale of -1 on x flips the picture left to right; the photo and the mask are
				// flipped alike.
				matrix.preScale(-1, 1);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			}
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return BitmapMonitorResult.SUCCESS;
		}
		catch(OutOfMemoryError e)
		{
			return BitmapMonitorResult.OUT_OF_MEMORY;
		}
	}

	/**
	 * Sends the job, then asks the printer for its status until all copies are printed.
	 */
	class PrintJob extends HitiPPR_PrinterCommand
	{
		PrintJob(Socket socket)
		{
			// The super constructor takes the address, but the socket passed in replaces the one
			// the request would use.
			super(PrintingPhotoUtility.this.m_Context, PRINTER_IP, PRINTER_PORT, m_PrintingHandler);
			m_Socket = socket;
		}

		@Override
		protected void Request() throws IOException
		{
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			ByteArrayOutputStream mask = new ByteArrayOutputStream();
			// The mask is encoded only when the photo succeeded, so the first failure is the one
			// reported.
			int iResult = Encode(m_strPhotoPath, photo);
			if(iResult == BitmapMonitorResult.SUCCESS && m_strMaskPath != null)
			{
				iResult = Encode(m_strMaskPath, mask);
			}
			if(iResult != BitmapMonitorResult.SUCCESS)
			{
				Post(RequestState.REQUEST_SEND_PHOTO_ERROR, null, iResult, 0);
				return;
			}

			m_JobInfo.lSize = photo.size();
			m_JobInfo.iMaskSize = mask.size();
			// For example, a photo of 300000 bytes and a mask of 50000 give a total of 350000;
			// with no mask the total is the photo size.
			m_JobInfo.iTotalSize = photo.size() + mask.size();
			m_iTimeoutCode = RequestState.REQUEST_SEND_PHOTO_ERROR;
			// One tab-separated PRINT line, followed by the photo bytes and then the mask bytes.
			String[] answer = Exchange("PRINT\t" + m_JobInfo.shCopies + "\t" + m_JobInfo.bQlty + "\t" + m_JobInfo.bType + "\t"
					+ m_JobInfo.boMaskColor + "\t" + m_JobInfo.lSize + "\t" + m_JobInfo.iMaskSize, photo.toByteArray(), mask.toByteArray());
			if(!Accepted(answer, RequestState.REQUEST_SEND_PHOTO_ERROR_DUETO_PRINTER))
			{
				return;
			}
			// The second field of the printer's answer is the job id, which every STATUS request
			// then names.
			m_JobInfo.shJobId = Integer.parseInt(answer[1]);
			Post(RequestState.REQUEST_SEND_PHOTO, null);

			// the answer: "OK", the CheckPrintStage ordinal, the copies printed so far
			m_iTimeoutCode = RequestState.REQUEST_GET_PRINT_STATUS_ERROR;
			String[] strStages = m_Context.getResources().getStringArray(R.array.PRINT_STAGE);
			// Set to -1 so the first stage the printer reports is always posted.
			int iStage = -1;
			// Set to 0 so the count is posted only once a copy is out; for 3 copies the posts are
			// 1/3, 2/3 and 3/3, then the print is complete.
			int iPrinted = 0;
			while(!m_boStop)
			{
				try
				{
					Thread.sleep(CHECK_PRINTING_INTERVAL);
				}
				catch(InterruptedException e)
				{
					// An interrupted wait ends the polling without posting anything.
					return;
				}

				answer = Exchange("STATUS\t" + m_JobInfo.shJobId);
				if(!Accepted(answer, RequestState.REQUEST_GET_PRINT_STATUS_ERROR_DUETO_PRINTER))
				{
					return;
				}
				// A resin mismatch ends the job through EndCheckPrinting with
				// "RESIN_TYPE_NOT_MATCH" instead of null.
				if(Integer.parseInt(answer[1]) == CheckPrintStage.Resin_Type_Not_Match.ordinal())
				{
					Post(RequestState.REQUEST_CHECK_PRINT_COMPLETE, "RESIN_TYPE_NOT_MATCH");
					return;
				}
				if(Integer.parseInt(answer[1]) != iStage)
				{
					iStage = Integer.parseInt(answer[1]);
					// The stage ordinal indexes the PRINT_STAGE string array, so the array must
					// cover every ordinal the printer sends.
					Post(RequestState.REQUEST_GET_PRINT_STATUS_PROGRESS, strStages[iStage]);
				}
				if(Integer.parseInt(answer[2]) != iPrinted)
				{
					iPrinted = Integer.parseInt(answer[2]);
					Post(RequestState.REQUEST_GET_FRAME_COUNT, null, iPrinted, m_JobInfo.shCopies);
				}
				// The loop ends only here, on a reply, on an interrupt, or when m_boStop is set.
				if(iPrinted >= m_JobInfo.shCopies)
				{
					Post(RequestState.REQUEST_CHECK_PRINT_COMPLETE, null);
					return;
				}
			}
		}
	}

	class PrintingHandler extends MSGHandler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// After Stop, every message is ignored, including ones from a restarted SendPhoto.
			if(IsStop())
			{
				return;
			}

			switch(msg.what)
			{
				case RequestState.REQUEST_GET_PRINTER_INFO:
					OnPrinterInfo();
					break;
				case RequestState.REQUEST_GET_PRINTER_INFO_ERROR:
					m_PrintingPhotoListener.ErrorCheckPrintInfo(msg);
					break;
				case RequestState.REQUEST_RECOVERY_PRINTER:
					// After a recovery the whole job starts again from the printer information.
					SendPhoto();
					break;
				case RequestState.REQUEST_RECOVERY_PRINTER_ERROR:
					m_PrintingPhotoListener.ErrorRecoveryPrinter(msg);
					break;
				case RequestState.REQUEST_SEND_PHOTO:
					m_PrintingPhotoListener.EndSendingPhoto(m_HitiPPR_GetPrinterInfo.GetAttrSSID(), m_HitiPPR_GetPrinterInfo.GetAttrSecurityKey());
					m_PrintingPhotoListener.StartCheckPrinting();
					break;
				case RequestState.REQUEST_SEND_PHOTO_ERROR:
					// A picture that could not be prepared is told apart from a failed send by its
					// BitmapMonitorResult code in arg1.
					if(msg.arg1 != BitmapMonitorResult.SUCCESS)
					{
						m_PrintingPhotoListener.ErrorPreparePhoto(msg.arg1);
					}
					else
					{
						m_PrintingPhotoListener.ErrorSendingPhoto(msg);
					}
					break;
				case RequestState.REQUEST_SEND_PHOTO_ERROR_DUETO_PRINTER:
					m_PrintingPhotoListener.ErrorSendingPhotoDuetoPrinter(msg);
					break;
				case RequestState.REQUEST_GET_PRINT_STATUS_PROGRESS:
					m_PrintingPhotoListener.OnPrintingStatusChange(msg);
					break;
				case RequestState.REQUEST_GET_FRAME_COUNT:
					m_PrintingPhotoListener.OnPrintingCountChange(msg.arg1, msg.arg2);
					break;
				case RequestState.REQUEST_CHECK_PRINT_COMPLETE:
					m_PrintingPhotoListener.EndCheckPrinting(msg.getData().getString(MSG));
					break;
				case RequestState.REQUEST_GET_PRINT_STATUS_ERROR_DUETO_PRINTER:
					m_PrintingPhotoListener.ErrorCheckPrintingDuetoPrinter(msg);
					break;
				case RequestState.REQUEST_GET_PRINT_STATUS_ERROR:
					m_PrintingPhotoListener.ErrorCheckPrinting(msg);
					break;
				case RequestState.REQUEST_TIMEOUT_ERROR:
					m_PrintingPhotoListener.ErrorTimeOut(msg);
					break;
				default:
					break;
			}
		}
	}
}
