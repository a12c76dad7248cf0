package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's web server (www.printshop.example and the other hosts the app names): a
 * small HTTP server on loopback serving what the app's Java code fetches. GET /files/NAME answers
 * the file NAME of its folder (a cloud photo, a zip pack, an ad video). POST
 * /mobile/api/adwatched/ credits a watched ad video: the folder's ads.properties gives each ad id
 * its points; the reply is {"code":"s01","msg":POINTS}, or code "e01" for an ad it does not know.
 * The pages themselves are not served.
 *
 * Start by hand: java -cp target/classes standin.WebStandIn [port] [folder]   (8080 and the
 * current folder by default), then run the app with -Dpringo.web.address=http://127.0.0.1:PORT.
 */
public class WebStandIn
{
	private final HttpServer m_Server;
	private final File m_Folder;

	public WebStandIn(int iPort, File folder) throws IOException
	{
		m_Folder = folder;
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		m_Server.createContext("/files/", this::File);
		m_Server.createContext("/mobile/api/adwatched/", this::AdWatched);
		m_Server.start();
	}

	public int GetPort()
	{
		return m_Server.getAddress().getPort();
	}

	public void Stop()
	{
		m_Server.stop(0);
	}

	private void File(HttpExchange exchange) throws IOException
	{
		File file = new File(m_Folder, exchange.getRequestURI().getPath().substring("/files/".length()));
		if(!file.isFile())
		{
			Reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Reply(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private void AdWatched(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = Form(exchange.getRequestBody());
		Properties ads = new Properties();
		File adFile = new File(m_Folder, "ads.properties");
		if(adFile.isFile())
		{
			try(Reader reader = Files.newBufferedReader(adFile.toPath(), StandardCharsets.UTF_8))
			{
				ads.load(reader);
			}
		}
		String strPoints = ads.getProperty(String.valueOf(form.get("id")));
		String strReply = strPoints == null ? "{\"code\":\"e01\",\"msg\":\"unknown ad\"}"
				: "{\"code\":\"s01\",\"msg\":\"" + strPoints.trim() + "\"}";
		Reply(exchange, 200, strReply.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> Form(InputStream in) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new HashMap<>();
		for(String strPair : body.toString("UTF-8").split("&"))
		{
			int iEqual = strPair.indexOf('=');
			if(iEqual > 0)
			{
				form.put(URLDecoder.decode(strPair.substring(0, iEqual), "UTF-8"), URLDecoder.decode(strPair.substring(iEqual + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void Reply(HttpExchange exchange, int iCode, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(iCode, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		WebStandIn standIn = new WebStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "."));
		System.out.println("WebStandIn on 127.0.0.1:" + standIn.GetPort());
	}
}
