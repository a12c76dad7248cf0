package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for the Wi-Fi photo printer (a device the app reaches at 192.168.5.1:54321): a small
 * TCP server on loopback that keeps a printer's state and answers the app's printer requests
 * (com.evreza.printerprotocol.request) from it. Each request is one line of tab-separated fields,
 * raw bytes following a line that gives their length; each answer is one line, "OK" and fields or
 * "ERR" and the printer's error code. A photo job walks one printing stage a status request, a
 * copy at a time; a firmware image is checked against its CRC32 before it is taken.
 *
 * Start by hand: java -cp target/classes standin.PrinterStandIn [port]   (port 54321 by default),
 * then run the app with -Dpringo.printer.address=127.0.0.1:PORT.
 */
public class PrinterStandIn
{
	public String m_strProductID = "0504";
	public String m_strFirmwareVersion = "1.0.4.0";
	public int m_iBatteryLevel = 80;
	// 0 initializing, 1 idle, 2 printing, 3 paused
	public int m_iStatus = 1;
	// the printer's error code, "" while it has none
	public String m_strError = "";
	public int m_iAutoPowerOffSeconds = 180;
	public String m_strSSID = "Pringo-StandIn";
	public String m_strSecurityKey = "12345678";
	public boolean m_boNeedRecovery = false;
	public int m_iPrintedCount = 0;

	private static final List<Integer> AUTO_POWER_OFF_SECONDS = Arrays.asList(0, 30, 60, 120, 180, 1200, 3600);
	private static final int STAGE_TAKE_PAPER = 3;

	private final ServerSocket m_ServerSocket;
	private final List<Socket> m_Clients = new ArrayList<>();
	// job id: copies, copies printed, printing stage
	private final Map<Integer, int[]> m_Jobs = new HashMap<>();

	public PrinterStandIn(int iPort) throws IOException
	{
		m_ServerSocket = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
		new Thread(this::Accept, "PrinterStandIn").start();
	}

	public int GetPort()
	{
		return m_ServerSocket.getLocalPort();
	}

	/**
	 * Turns the printer off: it drops its connections and takes no new ones.
	 */
	public synchronized void Stop() throws IOException
	{
		m_ServerSocket.close();
		for(Socket client : m_Clients)
		{
			client.close();
		}
	}

	private void Accept()
	{
		try
		{
			while(true)
			{
				Socket client = m_ServerSocket.accept();
				synchronized(this)
				{
					m_Clients.add(client);
				}
				new Thread(() -> Serve(client), "PrinterStandIn-client").start();
			}
		}
		catch(IOException e)
		{
			// stopped
		}
	}

	private void Serve(Socket client)
	{
		try(Socket socket = client)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String strLine;
			while((strLine = ReadLine(in)) != null)
			{
				String strAnswer;
				synchronized(this)
				{
					strAnswer = Answer(strLine.split("\t", -1), in);
				}
				out.write((strAnswer + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}
		catch(IOException e)
		{
			// the app closed the connection, or the printer was stopped
		}
	}

	private String Answer(String[] request, DataInputStream in) throws IOException
	{
		switch(request[0])
		{
			case "SETTING_ALL":
				return String.join("\t", "OK", m_strFirmwareVersion, m_strProductID, String.valueOf(m_iBatteryLevel), String.valueOf(m_iStatus),
						m_strError, String.valueOf(m_iAutoPowerOffSeconds), m_strSSID, m_strSecurityKey, m_boNeedRecovery ? "1" : "0");
			case "WIFI":
				return String.join("\t", "OK", m_strSSID, m_strSecurityKey);
			case "SET_WIFI":
				// an SSID of 1 to 32 characters; no password, or a WPA one of 8 to 63
				if(request[1].isEmpty() || request[1].length() > 32 || (!request[2].isEmpty() && (request[2].length() < 8 || request[2].length() > 63)))
				{
					return "ERR";
				}
				m_strSSID = request[1];
				m_strSecurityKey = request[2];
				return "OK";
			case "SET_AUTO_POWER_OFF":
				if(!AUTO_POWER_OFF_SECONDS.contains(Integer.parseInt(request[1])))
				{
					return "ERR";
				}
				m_iAutoPowerOffSeconds = Integer.parseInt(request[1]);
				return "OK";
			case "FIRMWARE":
				return Burn(ReadBytes(in, Integer.parseInt(request[1])));
			case "RECOVER":
				m_boNeedRecovery = false;
				return "OK";
			case "PRINT":
			{
				// copies, quality, paper type, mask colour, photo size, mask size
				byte[] photo = ReadBytes(in, Integer.parseInt(request[5]));
				ReadBytes(in, Integer.parseInt(request[6]));
				if(!m_strError.isEmpty())
				{
					return "ERR\t" + m_strError;
				}
				if(photo.length == 0 || Integer.parseInt(request[1]) < 1)
				{
					return "ERR";
				}
				int iJobId = m_Jobs.size() + 1;
				m_Jobs.put(iJobId, new int[]{Integer.parseInt(request[1]), 0, -1});
				m_iStatus = 2;
				return "OK\t" + iJobId;
			}
			case "STATUS":
			{
				int[] job = m_Jobs.get(Integer.parseInt(request[1]));
				if(!m_strError.isEmpty())
				{
					return "ERR\t" + m_strError;
				}
				if(job == null)
				{
					return "ERR";
				}
				if(job[2] < STAGE_TAKE_PAPER)
				{
					job[2]++;
				}
				else if(job[1] < job[0])
				{
					// the copy is taken: the next one starts, or the job is done
					job[1]++;
					m_iPrintedCount++;
					job[2] = job[1] < job[0] ? 0 : STAGE_TAKE_PAPER;
					m_iStatus = job[1] < job[0] ? 2 : 1;
				}
				return "OK\t" + job[2] + "\t" + job[1];
			}
			default:
				return "ERR";
		}
	}

	/**
	 * An image is "version TAB CRC32 in hex" on its first line, then the rest it is the checksum of.
	 */
	private String Burn(byte[] image)
	{
		int iEnd = 0;
		while(iEnd < image.length && image[iEnd] != '\n')
		{
			iEnd++;
		}
		String[] header = new String(image, 0, iEnd, StandardCharsets.UTF_8).split("\t");
		CRC32 crc = new CRC32();
		crc.update(image, Math.min(iEnd + 1, image.length), image.length - Math.min(iEnd + 1, image.length));
		if(header.length < 2 || !header[1].equalsIgnoreCase(Long.toHexString(crc.getValue())))
		{
			m_boNeedRecovery = true;
			return "CHECKSUM";
		}
		if(header[0].equals(m_strFirmwareVersion))
		{
			return "SAME";
		}
		m_strFirmwareVersion = header[0];
		m_boNeedRecovery = false;
		return "OK";
	}

	private static byte[] ReadBytes(DataInputStream in, int iLength) throws IOException
	{
		byte[] data = new byte[iLength];
		in.readFully(data);
		return data;
	}

	private static String ReadLine(DataInputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int iByte;
		while((iByte = in.read()) != '\n')
		{
			if(iByte < 0)
			{
				if(line.size() == 0)
				{
					return null;
				}
				throw new EOFException();
			}
			line.write(iByte);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException
	{
		PrinterStandIn printer = new PrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 54321);
		System.out.println("Printer stand-in listening on 127.0.0.1:" + printer.GetPort());
	}
}
