package com.evreza.printerprotocol.request;

import android.content.Context;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a firmware image to the printer. While it is sent, 316 carries steps of the progress (of
 * 100) in MSG, reaching 80 when the printer has it all; then 315 when it is burned, 313 when the
 * printer has that version already, 314 when the image fails its checksum, 317 on another error,
 * 312 when the printer cannot be reached.
 */
public class HitiPPR_BurnFirmware extends HitiPPR_PrinterCommand
{
	static final int SEND_STEPS = 8;
	static final int SEND_STEP_PROGRESS = 10;

	private InputStream m_FirmwareInputStream = null;

	public HitiPPR_BurnFirmware(Context context, String strIP, int iPort, MSGHandler handler)
	{
		super(context, strIP, iPort, handler);
	}

	/**
	 * The image is read, and the stream closed, when the request runs.
	 */
	public void SetFirmwareInputStream(InputStream firmwareInputStream)
	{
		m_FirmwareInputStream = firmwareInputStream;
	}

	@Override
	protected void Request() throws IOException
	{
		// Without an image, 317 is posted with the unknown-error text and nothing is sent.
		if(m_FirmwareInputStream == null)
		{
			Post(RequestState.REQUEST_BURN_FIRMWARE_ERROR, GetErrorMSG(null));
			return;
		}

		// The whole image is read first so that its length can go in the header line.
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[8192];
			int iRead;
			while((iRead = m_FirmwareInputStream.read(buffer)) > 0)
			{
				image.write(buffer, 0, iRead);
			}
		}
		finally
		{
			// Closed even when a read fails; that IOException then reaches run, which posts 312.
			m_FirmwareInputStream.close();
		}

		byte[] data = image.toByteArray();
		// The byte count goes first; the raw image follows with no line end.
		Send("FIRMWARE\t" + data.length);
		for(int i = 0; i < SEND_STEPS; i++)
		{
			// Slice bounds round down and the last one ends at data.length, so no byte is lost:
			// 1001 bytes go as seven slices of 125 and one of 126.
			int iFrom = data.length * i / SEND_STEPS;
			m_Socket.getOutputStream().write(data, iFrom, data.length * (i + 1) / SEND_STEPS - iFrom);
			// Each slice adds 10, so the 8 slices reach 80.
			Post(RequestState.REQUEST_BURN_FIRMWARE_PROGRESS, String.valueOf(SEND_STEP_PROGRESS));
		}
		m_Socket.getOutputStream().flush();

		String[] answer = ReadAnswer();
		// SAME and CHECKSUM are checked before Accepted, so they are not reported as 317.
		if(answer[0].equals("SAME"))
		{
			Post(RequestState.REQUEST_COMPLETE_DUETO_SAME_VERSION, null);
		}
		else if(answer[0].equals("CHECKSUM"))
		{
			Post(RequestState.REQUEST_COMPLETE_DUETO_CHECK_SUM_ERROR, null);
		}
		else if(Accepted(answer, RequestState.REQUEST_BURN_FIRMWARE_ERROR))
		{
			// The last 20 brings the progress to 100 just before 315.
			Post(RequestState.REQUEST_BURN_FIRMWARE_PROGRESS, String.valueOf(100 - SEND_STEPS * SEND_STEP_PROGRESS));
			Post(RequestState.REQUEST_BURN_FIRMWARE, null);
		}
	}
}
