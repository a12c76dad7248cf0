/*
 * Sends blocking POST requests and returns the reply's body decoded as UTF-8. PostByURLConnection
 * builds a URL-encoded form. UploadPhotoURLConnection sends multipart field parts followed by the
 * file whose path SetImageData stored. Both go through Post, which opens the connection, writes
 * the body, reads the reply and always disconnects. The connection is kept in a shared field so
 * Stop can cut a running request short. An IOException or any status other than 200 gives null.
 */
package com.evreza.web;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking requests to the app's server over HttpURLConnection: a form POST, and a multipart
 * upload of one photo with the form fields. Each returns the reply's body, or null on any error.
 */
public class WebRequestNew
{
	private static final int TIMEOUT = 30 * 1000;
	private static final String BOUNDARY = "----WebRequestNewBoundary";
	/**
	 * A system property (e.g. http://127.0.0.1:8080) that points the server's URLs at another
	 * host; without it they stay as built.
	 */
	public static final String SERVER_ADDRESS_PROPERTY = "pringo.web.address";

	/**
	 * Volatile because Stop reads it from a thread other than the one blocked in Post; it still
	 * holds the last connection after Post returns.
	 */
	private volatile HttpURLConnection m_Connection = null;
	private String m_strImagePath = null;

	public String PostByURLConnection(String strUrl, Map<String, String> params)
	{
		StringBuilder form = new StringBuilder();
		try
		{
			for(Map.Entry<String, String> entry : params.entrySet())
			{
				// The '&' goes only between entries in the map's iteration order, e.g. {a=1, b=x
				// y} becomes a=1&b=x+y; a null value is sent as the text null.
				if(form.length() > 0)
				{
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		catch(IOException e)
		{
			return null;
		}
		return Post(strUrl, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * The photo the next UploadPhotoURLConnection sends with the fields.
	 */
	public void SetImageData(Context context, Map<String, String> params, String strFilePath)
	{
		m_strImagePath = strFilePath;
	}

	/**
	 * Needs SetImageData first, since new File throws NullPointerException on a null path. Each
	 * field becomes its own part, e.g. a=1 gives a boundary line, a Content-Disposition naming a,
	 * a blank line, then 1. The file part's header ends the text, and Post appends the file bytes
	 * and the closing boundary.
	 */
	public String UploadPhotoURLConnection(String strUrl, Map<String, String> params)
	{
		StringBuilder head = new StringBuilder();
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(entry.getKey())
					.append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
		}
		File file = new File(m_strImagePath);
		head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
				.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");

		return Post(strUrl, "multipart/form-data; boundary=" + BOUNDARY, head.toString().getBytes(StandardCharsets.UTF_8), file);
	}

	public void Stop()
	{
		HttpURLConnection connection = m_Connection;
		if(connection != null)
		{
			connection.disconnect();
		}
	}

	/**
	 * The URL with its scheme and host replaced by the address in SERVER_ADDRESS_PROPERTY, when it
	 * is set.
	 */
	public static String ServerUrl(String strUrl)
	{
		String strAddress = System.getProperty(SERVER_ADDRESS_PROPERTY);
		// Replaces everything up to the first slash after the host and keeps the path and query;
		// the property value is a regex replacement string, so a $ or backslash in it is read
		// specially.
		return strAddress == null || strUrl == null ? strUrl : strUrl.replaceFirst("^https?://[^/]+", strAddress);
	}

	private String Post(String strUrl, String strContentType, byte[] body, File file)
	{
		try
		{
			m_Connection = (HttpURLConnection) new URL(ServerUrl(strUrl)).openConnection();
			m_Connection.setConnectTimeout(TIMEOUT);
			m_Connection.setReadTimeout(TIMEOUT);
			m_Connection.setRequestMethod("POST");
			m_Connection.setDoOutput(true);
			m_Connection.setRequestProperty("Content-Type", strContentType);

			try(OutputStream out = new DataOutputStream(m_Connection.getOutputStream()))
			{
				out.write(body);
				if(file != null)
				{
					try(InputStream in = new FileInputStream(file))
					{
						Copy(in, out);
					}
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
				}
			}

			// Any status but 200, other 2xx codes included, gives null without reading the body.
			if(m_Connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try(InputStream in = m_Connection.getInputStream())
			{
				Copy(in, reply);
			}
			return reply.toString("UTF-8");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(m_Connection != null)
			{
				m_Connection.disconnect();
			}
		}
	}

	/**
	 * Writes only iRead bytes each pass, because the last read may fill part of the 8192-byte
	 * buffer; stops when read returns -1.
	 */
	private static void Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int iRead;
		while((iRead = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, iRead);
		}
	}
}
