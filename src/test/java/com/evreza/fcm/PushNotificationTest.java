/*
 * Feeds push messages to the app's Firebase messaging service and to its XG receiver under
 * Robolectric, then checks the notifications posted. The cases cover title and text, a large icon
 * and big picture fetched over HTTP, nothing when the push setting is off, and a tap intent that
 * opens MainActivity. Messages are plain intent extras, and notifications are read only after the
 * service has stopped itself.
 */
package com.evreza.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evreza.pringo.MainActivity;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	/** Hands the message to the service as Firebase does; returns once it is handled. */
	List<Notification> receive(Intent message, int notifications) throws InterruptedException
	{
		// The action is set on the given intent before the service is built, so the service sees
		// it as a messaging event.
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class,
				message.setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the service has stopped itself and at least the expected number of
		// notifications exist; with 0 it waits only for the stop. Only the test's 20-second
		// timeout ends a hang.
		while(!shadowOf(service).isStoppedBySelf() || shadowOf(manager).getAllNotifications().size() < notifications)
			Thread.sleep(50);
		return shadowOf(manager).getAllNotifications();
	}

	@Test(timeout = 20000)
	public void messageWithTitleAndTextIsNotified() throws InterruptedException
	{
		Notification n = receive(new Intent().putExtra("title", "Sale").putExtra("message", "Paper 20% off"), 1).get(0);
		assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Paper 20% off", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test(timeout = 20000)
	public void messageWithIconIsNotifiedWithTheFetchedIconAndPicture() throws Exception
	{
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free loopback port; every path gets the same 8 by 8 PNG
		// with a fixed length, so the icon and the picture fetches both succeed.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Notification n = receive(new Intent().putExtra("title", "New frames").putExtra("message", "Download now")
				.putExtra("icon", url + "icon.png").putExtra("picture", url + "picture.png"), 1).get(0);
		// The server is stopped only after the notification exists, because both fetches must
		// finish first.
		server.stop(0);
		assertEquals("New frames", n.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(n.getLargeIcon());
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test(timeout = 20000)
	public void nothingIsNotifiedWithPushTurnedOff() throws InterruptedException
	{
		GlobalVariable_OtherSetting setting = new GlobalVariable_OtherSetting(context);
		setting.RestoreGlobalVariable();
		setting.SetApplyGCM(0);
		setting.SaveGlobalVariableForever();
		// A count of 0 lets receive return as soon as the service stops, and the list must then be
		// empty.
		assertTrue(receive(new Intent().putExtra("title", "Sale").putExtra("message", "Paper 20% off"), 0).isEmpty());
	}

	@Test(timeout = 20000)
	public void messageWithoutTitleIsNotifiedWithItsText() throws InterruptedException
	{
		Notification n = receive(new Intent().putExtra("message", "Paper 20% off"), 1).get(0);
		assertEquals("Paper 20% off", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void xgMessageIsNotifiedAndItsTapOpensTheMainScreen() throws IOException
	{
		// The image is a real PNG in the cache folder, and its absolute path goes into the
		// message's image field.
		File image = new File(context.getCacheDir(), "xg.png");
		try(OutputStream os = new FileOutputStream(image))
		{
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		String json = "{\"data\":{\"title\":\"Sale\",\"ticker\":\"Sale\",\"message\":\"Paper 20% off\",\"image\":\"" + image + "\",\"type\":\"0\"}}";
		// setPackage limits the broadcast to this app's receivers, and idling the main looper
		// delivers it before the notification is read.
		context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, json));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Paper 20% off", n.extras.getString(Notification.EXTRA_TEXT));
		// The pending intent's saved intent must name MainActivity and carry the
		// notification-clicked flag set to true.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED", false));
	}
}
