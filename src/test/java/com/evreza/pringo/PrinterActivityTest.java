package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.service.print.PrintService;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.FileUtility;
import com.evreza.utility.PringoConvenientConst;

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
import java.util.HashSet;
import java.util.Set;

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
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrintService.class), service.get().onBind(null));
	}

	private File Photo(String strName) throws Exception
	{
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
		Intent intent = new Intent(app, PrinterActivity.class)
				.putExtra("BUNDLE_MSG_PRINT_PICTURE_MODE", "NormalPrint")
				.putExtra("BUNDLE_MSG_PRINT_PHOTO_PATH", strPath)
				.putExtra("BUNDLE_MSG_PRINT_COUNT", 1);
		return Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
	}

	private void RunPrintService() throws InterruptedException
	{
		WaitFor(() -> shadowOf(app).peekNextStartedService() != null);
		shadowOf(app).getNextStartedService();
		service.startCommand(0, 1);
	}

	private static AlertDialog WaitForDialog(String strMessage) throws InterruptedException
	{
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(strMessage));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void Click(AlertDialog dialog, int iButton)
	{
		dialog.getButton(iButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anEditedPhotoIsPrintedToTheEndWhileTheAdsPlay() throws Exception
	{
		File ads = new File(FileUtility.GetSDAppRootPath(app), PringoConvenientConst.PRINGO_EDM_FOLDER_PATH);
		ads.mkdirs();
		Bitmap ad = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try(FileOutputStream out = new FileOutputStream(new File(ads, "news.png")))
		{
			ad.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		PrinterActivity activity = StartPrint(Photo("edit.png").getPath());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.m_EMDRelativeLayout).getVisibility());
		RunPrintService();
		assertEquals(app.getString(R.string.app_name), shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));

		// the printer's firmware is older than the app's: the offer is declined and printing goes on
		Click(WaitForDialog(app.getString(R.string.SUGGEST_UPDATE_FIRMWARE)), DialogInterface.BUTTON_NEGATIVE);
		TextView status = activity.findViewById(R.id.m_PrintingStatusTextView);
		WaitFor(() -> status.getText().toString().equals(app.getString(R.string.PRINTTING_COMPLETE)));

		assertEquals(1, printer.m_iPrintedCount);
		assertEquals("1/1", ((TextView) activity.findViewById(R.id.m_PrintCountTextView)).getText().toString());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		GlobalVariable_WifiAutoConnectInfo saved = new GlobalVariable_WifiAutoConnectInfo(app);
		saved.RestoreGlobalVariable();
		assertEquals("Pringo-StandIn", saved.GetSSID());
		assertEquals("12345678", saved.GetPassword());
	}

	/**
	 * The media store, holding the camera shot's row.
	 */
	public static class MediaRows extends ContentProvider
	{
		static final Set<String> rows = new HashSet<>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return "_id=?".equals(selection) && rows.remove(args[0]) ? 1 : 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aCameraShotInSnapModeIsCroppedPrintedAndReportedDone() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaRows.class).create(media);
		MediaRows.rows.add("7");
		File shot = Photo("camera.png");
		// as MainActivity starts it after the camera
		Intent intent = new Intent(app, PrinterActivity.class)
				.putExtra("BUNDLE_MSG_SNAP_PRINT_NFC_SSID", (String) null)
				.putExtra("BUNDLE_MSG_PRINT_PICTURE_MODE", "Snap")
				.putExtra("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH", shot.getPath())
				.putExtra("BUNDLE_MSG_SELECT_PHOTO_ID", 7L);
		PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
		RunPrintService();

		Click(WaitForDialog(app.getString(R.string.PRINTTING_COMPLETE)), DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, printer.m_iPrintedCount);
		assertEquals(44, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(MediaRows.rows.isEmpty());
	}

	@Test
	public void takingTheFirmwareOfferOpensTheUpdateForThePrintersModel() throws Exception
	{
		PrinterActivity activity = StartPrint(Photo("edit.png").getPath());
		RunPrintService();

		Click(WaitForDialog(app.getString(R.string.SUGGEST_UPDATE_FIRMWARE)), DialogInterface.BUTTON_POSITIVE);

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

		printer.m_strError = "";
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		WaitFor(() -> printer.m_iPrintedCount == 1);
	}

	@Test
	public void anUnreachablePrinterIsReportedAndThePrintServiceStops() throws Exception
	{
		printer.Stop();
		PrinterActivity activity = StartPrint(Photo("edit.png").getPath());
		RunPrintService();

		WaitForDialog(app.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void withoutAPhotoError100IsShownAndOkLeaves() throws Exception
	{
		PrinterActivity activity = StartPrint(null);

		AlertDialog dialog = WaitForDialog(BitmapMonitorResult.GetError(app, 100));
		Click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(0, printer.m_iPrintedCount);
	}
}
