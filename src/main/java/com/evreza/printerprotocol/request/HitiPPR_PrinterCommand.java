package com.evreza.printerprotocol.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.evreza.pringo.R;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One request to the printer, run as a thread: it connects over TCP, sends one line of
 * tab-separated fields (raw bytes follow a line that gives their length), reads the printer's
 * one-line answer, "OK" and its fields or "ERR" and the printer's error code, and posts the
 * RequestState codes to the caller's handler, any text under MSGHandler.MSG.
 *
 * The system property "pringo.printer.address" (host:port), when set, replaces the address the
 * caller gives, so that runs and tests talk to a printer stand-in on this machine.
 */
public abstract class HitiPPR_PrinterCommand extends Thread
{
	public static final String PRINTER_ADDRESS_PROPERTY = "pringo.printer.address";
	/**
	 * Milliseconds. Connecting waits up to 5 s; each read waits up to 10 s, then fails with an
	 * IOException that posts the timeout code.
	 */
	static final int CONNECT_TIMEOUT = 5000;
	static final int READ_TIMEOUT = 10000;

	protected Context m_Context;
	protected MSGHandler m_Handler;
	protected Socket m_Socket = null;
	// GetPrinterInfo leaves its connection open for the print job that follows
	protected boolean m_boKeepSocket = false;
	/**
	 * Volatile because Stop is called from a thread other than the one in run.
	 */
	protected volatile boolean m_boStop = false;
	/**
	 * RecoveryPrinter's silent mode changes it to 306.
	 */
	protected int m_iTimeoutCode = RequestState.REQUEST_TIMEOUT_ERROR;
	private String m_strIP;
	private int m_iPort;

	public HitiPPR_PrinterCommand(Context context, String strIP, int iPort, MSGHandler handler)
	{
		m_Context = context;
		m_Handler = handler;
		m_strIP = strIP;
		m_iPort = iPort;

		String strAddress = System.getProperty(PRINTER_ADDRESS_PROPERTY);
		if(strAddress != null && strAddress.contains(":"))
		{
			// The port is taken after the last colon, so the host may hold colons itself. A port
			// that is not a number throws NumberFormatException here.
			m_strIP = strAddress.substring(0, strAddress.lastIndexOf(':'));
			m_iPort = Integer.parseInt(strAddress.substring(strAddress.lastIndexOf(':') + 1));
		}
	}

	/**
	 * The exchange with the printer, over the connection already open.
	 */
	protected abstract void Request() throws IOException;

	@Override
	public void run()
	{
		try
		{
			// A socket set before run is used instead of a new one.
			if(m_Socket == null)
			{
				m_Socket = new Socket();
				m_Socket.connect(new InetSocketAddress(m_strIP, m_iPort), CONNECT_TIMEOUT);
				m_Socket.setSoTimeout(READ_TIMEOUT);
			}
			Request();
		}
		catch(IOException e)
		{
			// A failed connection is never kept, so finally closes it.
			m_boKeepSocket = false;
			Post(m_iTimeoutCode, m_Context.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER));
		}
		finally
		{
			// A kept connection is still closed when Stop came first.
			if(!m_boKeepSocket || m_boStop)
			{
				CloseSocket();
			}
		}
	}

	/**
	 * No message is posted after this; a finished request also closes its connection.
	 */
	public void Stop()
	{
		m_boStop = true;
		// While the thread runs, its own finally closes the socket, since m_boStop is now set.
		if(!isAlive())
		{
			CloseSocket();
		}
	}

	public void CloseSocket()
	{
		try
		{
			if(m_Socket != null)
			{
				m_Socket.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The text shown for a printer's error code; a code without its own text gets the unknown one.
	 */
	public String GetErrorMSG(String strError)
	{
		int iMessage;

		// A switch on a null String throws NullPointerException, so null is mapped to "" and gets
		// the unknown text.
		switch(strError == null ? "" : strError)
		{
			case "0001": iMessage = R.string.ERROR_PRINTER_0001; break;
			case "0100": iMessage = R.string.ERROR_PRINTER_0100; break;
			case "0300": iMessage = R.string.ERROR_PRINTER_0300; break;
			case "0301": iMessage = R.string.ERROR_PRINTER_0301; break;
			case "0400": iMessage = R.string.ERROR_PRINTER_0400; break;
			case "0500": iMessage = R.string.ERROR_PRINTER_0500; break;
			case "0501": iMessage = R.string.ERROR_PRINTER_0501; break;
			case "0502": iMessage = R.string.ERROR_PRINTER_0502; break;
			case "0503": iMessage = R.string.ERROR_PRINTER_0503; break;
			case "0800": iMessage = R.string.ERROR_PRINTER_0800; break;
			case "1300": iMessage = R.string.ERROR_PRINTER_1300; break;
			case "1400": iMessage = R.string.ERROR_PRINTER_1400; break;
			default: iMessage = R.string.ERROR_PRINTER_UNKNOWN; break;
		}

		return m_Context.getString(iMessage);
	}

	protected void Post(int iWhat, String strMSG)
	{
		Post(iWhat, strMSG, 0, 0);
	}

	protected void Post(int iWhat, String strMSG, int iArg1, int iArg2)
	{
		// Once either side is stopped, messages are dropped, not sent.
		if(m_boStop || m_Handler.IsStop())
		{
			return;
		}

		Message msg = m_Handler.obtainMessage(iWhat, iArg1, iArg2);
		Bundle bundle = new Bundle();
		// MSG is always in the data, null when there is no text.
		bundle.putString(MSGHandler.MSG, strMSG);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/**
	 * True for an "OK" answer; otherwise posts iErrorCode with the text of the printer's error.
	 */
	protected boolean Accepted(String[] answer, int iErrorCode)
	{
		if(answer[0].equals("OK"))
		{
			return true;
		}

		// "ERR\t0300" posts the text for 0300; an answer without a code gets the unknown text.
		Post(iErrorCode, GetErrorMSG(answer.length > 1 ? answer[1] : null));
		return false;
	}

	protected void Send(String strLine, byte[]... data) throws IOException
	{
		OutputStream out = m_Socket.getOutputStream();
		// The line ends with "\n" in UTF-8, so no field may hold a newline, nor a tab, which
		// separates fields. Raw bytes follow with nothing between.
		out.write((strLine + "\n").getBytes(StandardCharsets.UTF_8));
		for(byte[] bytes : data)
		{
			out.write(bytes);
		}
		out.flush();
	}

	protected String[] ReadAnswer() throws IOException
	{
		InputStream in = m_Socket.getInputStream();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int iByte;

		// Byte by byte, so nothing past the line end is taken from the stream, where later reads
		// still need it.
		while((iByte = in.read()) != '\n')
		{
			if(iByte < 0)
			{
				// The printer closed the connection mid-line; run posts this as unreachable.
				throw new EOFException();
			}
			line.write(iByte);
		}

		// The -1 keeps trailing empty fields, so "OK\t\t" gives three fields, not one.
		return new String(line.toByteArray(), StandardCharsets.UTF_8).split("\t", -1);
	}

	protected String[] Exchange(String strLine, byte[]... data) throws IOException
	{
		Send(strLine, data);
		return ReadAnswer();
	}
}
