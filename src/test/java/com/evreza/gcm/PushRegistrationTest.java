/*
 * Checks that push tokens are registered with the app server, using a loopback HTTP server whose
 * address is stored as the server URL. Each form the server gets is URL-decoded and queued, the
 * test reads the queue to see what was sent, and the reply field sets the code returned. The cases
 * cover a refreshed Firebase token, app start through FCM or, with country code 86, through XGP,
 * skipping an unchanged token, and a refused token.
 */
package com.evreza.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evreza.AppInfo.AppInfo;
import com.evreza.fcm.MyFirebaseInstanceIDService;
import com.evreza.utility.MobileInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest
{
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Filled on the server's thread and read on the test thread, so take blocks until a request
	 * arrives and poll returns null when none came.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	/**
	 * Volatile so that a reply set by a test is seen on the server's handler thread; the default
	 * code is the one under which the tests expect registration to succeed.
	 */
	private volatile String reply = "{\"code\":\"s01\"}";
	private HttpServer server;

	/** A loopback app server that keeps each form it gets and answers with the reply. */
	@Before
	public void startServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				// The \A delimiter makes the Scanner return the whole body as one token; decoding
				// it lets the tests match token= and type= as plain text.
				requests.add(URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8"));
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		// commit writes the URL synchronously, so it is in place before any test sends a request.
		context.getSharedPreferences("pref_app_server", Context.MODE_PRIVATE).edit()
				.putString(AppServerUtility.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test(timeout = 20000)
	public void refreshedFirebaseTokenIsRegisteredWithTheAppServer() throws InterruptedException
	{
		Robolectric.buildService(MyFirebaseInstanceIDService.class,
				new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);

		String form = requests.take();
		String token = FirebaseInstanceId.getInstance().getToken();
		assertTrue(form, form.contains("token=" + token));
		assertTrue(form, form.contains("type=FCM"));
		// The stored ID may change only after the request is answered, so the test polls until it
		// equals the token.
		while(!token.equals(AppServerUtility.GetRegisterID(context)))
			Thread.sleep(50);
	}

	Intent startGCM()
	{
		new GCMUtility(context, AppInfo.APP_MODE.PRINGO).StartGCM();
		return shadowOf(context).getNextStartedService();
	}

	@Test
	public void appStartRegistersItsTokenOnceThroughFirebaseOrXgInChina() throws InterruptedException
	{
		Intent intent = startGCM();
		RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent).create().get();
		// onHandleIntent is called directly, so the request is finished when it returns and poll
		// needs no wait.
		service.onHandleIntent(intent);
		assertTrue(requests.poll().contains("type=FCM"));

		service.onHandleIntent(startGCM());
		assertNull("an unchanged token is not sent again", requests.poll());

		MobileInfo.SetAppCountryCode(context, "86");
		// With the app's country code set to 86, the same start registers through XGP instead, and
		// the token sent is the one then stored.
		service.onHandleIntent(startGCM());
		String form = requests.poll();
		assertTrue(form, form.contains("type=XGP"));
		assertTrue(form, form.contains("token=" + AppServerUtility.GetRegisterID(context)));
	}

	@Test
	public void tokenRefusedByTheServerIsNotKept() throws IOException
	{
		reply = "{\"code\":\"e03\"}";
		assertFalse(AppServerUtility.Register(context, "refused", AppInfo.MessageType.FCM, 0));
		assertEquals("", AppServerUtility.GetRegisterID(context));
	}
}
