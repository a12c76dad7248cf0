/*
 * Runs the print screen against the base class's printer server. The phone is made to look as if
 * it is on the printer's Wi-Fi, and the print service is wired up by hand. setUp creates the
 * service and registers its binder, so bindService reaches it. Robolectric only records started
 * services, so RunPrintService waits for the screen's start and calls startCommand itself. The
 * tests cover the firmware offer, an error help page followed by a resend, an unreachable printer
 * and a missing photo, and they count the jobs the printer printed.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.service.print.PrintService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterActivityTest extends PrinterStandInTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PrintService> service;

	@Before
	public void setUp() throws Exception
	{
		// the phone is on the printer's Wi-Fi
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID("Pringo-StandIn");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

		// the system runs the print service: binding gives its binder, starting it runs onStartCommand
		service = Robolectric.buildService(PrintService.class).create();
		// onBind(null) is called once here, and that binder answers every bind to the component;
		// without it the screen's bindService would never connect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrintService.class), service.get().onBind(null));
	}

	private File Photo(String strName) throws Exception
	{
		// A small blue 120x180 PNG in the cache folder is enough to act as the edited photo.
		Bitmap bitmap = Bitmap.createBitmap(120, 180, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File photo = new File(app.getCacheDir(), strName);
		try(FileOutputStream out = new FileOutputStream(photo))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	// as PictureEditActivity starts it
	private PrinterActivity StartPrint(String strPath)
	{
		// These extras are what the screen gets when the edit screen starts it; a count of 1 is
		// why printed-count waits look for 1.
		Intent intent = new Intent(app, PrinterActivity.class)
				.putExtra("BUNDLE_MSG_PRINT_PICTURE_MODE", "NormalPrint")
				.putExtra("BUNDLE_MSG_PRINT_PHOTO_PATH", strPath)
				.putExtra("BUNDLE_MSG_PRINT_COUNT", 1);
		return Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
	}

	private void RunPrintService() throws InterruptedException
	{
		// peek leaves the recorded start in place; getNextStartedService then removes it, so a
		// later wait sees only new starts; startCommand runs with flags 0 and start id 1.
		WaitFor(() -> shadowOf(app).peekNextStartedService() != null);
		shadowOf(app).getNextStartedService();
		service.startCommand(0, 1);
	}

	private static AlertDialog WaitForDialog(String strMessage) throws InterruptedException
	{
		// Only a dialog that is showing counts, and a prefix match accepts messages that add
		// detail after the resource text.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(strMessage));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void Click(AlertDialog dialog, int iButton)
	{
		dialog.getButton(iButton).performClick();
		// Idling after the click runs whatever the button handler posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void takingTheFirmwareOfferOpensTheUpdateForThePrintersModel() throws Exception
	{
		PrinterActivity activity = StartPrint(Photo("edit.png").getPath());
		RunPrintService();

		Click(WaitForDialog(app.getString(R.string.SUGGEST_UPDATE_FIRMWARE)), DialogInterface.BUTTON_POSITIVE);

		// The positive answer must start BurnFirmwareActivity for TYPE_P231, and since the printed
		// count stays 0 the print did not go ahead.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BurnFirmwareActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(WirelessType.TYPE_P231, started.getStringExtra("BUNDLE_MSG_WIRELESS_TYPE"));
		assertEquals(0, printer.m_iPrintedCount);
	}

	@Test
	public void aPaperJamShowsItsHelpPageAndOkSendsThePhotoAgain() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		printer.m_strError = "0400";
		PrinterActivity activity = StartPrint(Photo("edit.png").getPath());
		RunPrintService();

		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.m_ShowErrorWebView) != null);
		WebView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.m_ShowErrorWebView);
		assertEquals("file:///android_asset/ERROR_PRINGO/Paperfeed/paperfeed.html", shadowOf(help).getLastLoadedUrl());

		// The error is cleared before OK so that the resend can succeed and the count can reach 1.
		printer.m_strError = "";
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		WaitFor(() -> printer.m_iPrintedCount == 1);
	}

	@Test
	public void theFirmwareOfferDeclinedAgainAfterAPaperJamStillPrints() throws Exception
	{
		printer.m_strError = "0400";
		StartPrint(Photo("edit.png").getPath());
		RunPrintService();
		// Declining the offer lets the job go on until the printer's error shows up.
		Click(WaitForDialog(app.getString(R.string.SUGGEST_UPDATE_FIRMWARE)), DialogInterface.BUTTON_NEGATIVE);

		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.m_ShowErrorWebView) != null);
		printer.m_strError = "";
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// the job starts again with a new look at the printer, which offers the update once more
		Click(WaitForDialog(app.getString(R.string.SUGGEST_UPDATE_FIRMWARE)), DialogInterface.BUTTON_NEGATIVE);
		WaitFor(() -> printer.m_iPrintedCount == 1);
	}

	@Test
	public void anUnreachablePrinterIsReportedAndThePrintServiceStops() throws Exception
	{
		// The printer is stopped before the screen starts, so connecting fails; the service is
		// then expected to have stopped itself.
		printer.Stop();
		PrinterActivity activity = StartPrint(Photo("edit.png").getPath());
		RunPrintService();

		WaitForDialog(app.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void withoutAPhotoError100IsShownAndOkLeaves() throws Exception
	{
		// With a null path no service start is awaited; the expected text is BitmapMonitorResult's
		// message for error 100.
		PrinterActivity activity = StartPrint(null);

		AlertDialog dialog = WaitForDialog(BitmapMonitorResult.GetError(app, 100));
		Click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(0, printer.m_iPrintedCount);
	}
}
