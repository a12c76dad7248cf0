/*
 * Prints a small photo through PrintingPhotoUtility to the printer object PrinterStandInTest
 * provides, then checks that printer's state. writePhoto saves a red 60 x 90 PNG before each test.
 * Print builds the utility, attaches a RecordingListener and starts sending, and WaitFor idles the
 * main looper until the listener's newest entry has the wanted prefix. Native graphics mode gives
 * the bitmap real pixels and PNG output.
 */
package com.evreza.printerprotocol.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.evreza.pringo.PrinterStandInTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingPhotoUtilityTest extends PrinterStandInTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private File photo;

	/**
	 * Records each callback as a line; like PrinterActivity's Cancel, it goes on printing when
	 * offered newer firmware.
	 */
	static class RecordingListener extends PrintingPhotoListener
	{
		final List<String> calls = new ArrayList<>();
		/**
		 * Print sets this before SendPhoto, because StartBurnFW uses it to carry on.
		 */
		PrintingPhotoUtility utility;

		private void Add(String call, Message msg)
		{
			// Callbacks that get a Message log the MSG string from its data bundle after their
			// name.
			calls.add(call + " " + msg.getData().getString(MSGHandler.MSG));
		}

		@Override public void StartCheckPrintInfo() { calls.add("StartCheckPrintInfo"); }
		@Override public void EndCheckPrintInfo(String fw, String productId) { calls.add("EndCheckPrintInfo " + fw + " " + productId); }
		@Override public void ErrorCheckPrintInfo(Message msg) { Add("ErrorCheckPrintInfo", msg); }
		@Override public void StartBurnFW(String printerFw, String appFw, HitiPPR_GetPrinterInfo getInfo)
		{
			calls.add("StartBurnFW " + printerFw + " " + appFw);
			// Continuing on the socket the info request already holds takes the flow past the
			// firmware offer and on to sending the photo.
			utility.ContinueSendPhoto(getInfo.GetSocket());
		}
		@Override public void StartSendingPhoto(int current, int total) { calls.add("StartSendingPhoto " + current + "/" + total); }
		@Override public void ErrorPreparePhoto(int error) { calls.add("ErrorPreparePhoto " + error); }
		@Override public void EndSendingPhoto(String ssid, String key) { calls.add("EndSendingPhoto " + ssid + " " + key); }
		@Override public void ErrorSendingPhotoDuetoPrinter(Message msg) { Add("ErrorSendingPhotoDuetoPrinter", msg); }
		@Override public void ErrorSendingPhoto(Message msg) { Add("ErrorSendingPhoto", msg); }
		@Override public void StartCheckPrinting() { calls.add("StartCheckPrinting"); }
		@Override public void OnPrintingStatusChange(Message msg) { Add("OnPrintingStatusChange", msg); }
		@Override public void OnPrintingCountChange(int current, int total) { calls.add("OnPrintingCountChange " + current + "/" + total); }
		@Override public void EndCheckPrinting(String msg) { calls.add("EndCheckPrinting " + msg); }
		@Override public void ErrorCheckPrintingDuetoPrinter(Message msg) { Add("ErrorCheckPrintingDuetoPrinter", msg); }
		@Override public void ErrorCheckPrinting(Message msg) { Add("ErrorCheckPrinting", msg); }
		@Override public void ErrorTimeOut(Message msg) { Add("ErrorTimeOut", msg); }
		@Override public void ErrorRecoveryPrinter(Message msg) { Add("ErrorRecoveryPrinter", msg); }

		void WaitFor(String prefix) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 30000;
			// Only the newest entry is checked, so if another callback lands after the wanted one
			// before the check, the wait runs on until the 30 s deadline fails it with the whole
			// list.
			while(calls.isEmpty() || !calls.get(calls.size() - 1).startsWith(prefix))
			{
				assertTrue("no " + prefix + " in " + calls, System.currentTimeMillis() < end);
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
		}
	}

	@Before
	public void writePhoto() throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		photo = new File(context.getCacheDir(), "photo.png");
		try(FileOutputStream out = new FileOutputStream(photo))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private RecordingListener Print(String path, int copies)
	{
		RecordingListener listener = new RecordingListener();
		listener.utility = new PrintingPhotoUtility(context, path, null, false, true, copies, 0, false, null, (byte) 1);
		// The listener is attached before SendPhoto so that no early callback is missed.
		listener.utility.SetPrintingPhotoListener(listener);
		listener.utility.SendPhoto();
		return listener;
	}

	@Test
	public void aPrinterNeedingRecoveryIsRecoveredBeforeThePrint() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		printer.m_boNeedRecovery = true;

		RecordingListener listener = Print(photo.getPath(), 1);
		// EndCheckPrinting must be the last callback recorded, so an error callback after it makes
		// the wait time out.
		listener.WaitFor("EndCheckPrinting");
		assertFalse(printer.m_boNeedRecovery);
		assertEquals(1, printer.m_iPrintedCount);
	}
}
