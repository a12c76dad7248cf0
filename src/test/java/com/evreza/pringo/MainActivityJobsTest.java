/*
 * Robolectric tests that start the app's main menu and follow it through its jobs: the info
 * screen, leaving the app, picking photos, notifications for new photos and nearby printers,
 * snapshot printing, printer tags, and jumps from other apps. Each test drives screens through the
 * AppRun helper. It taps views, follows the activity each screen starts, and then checks dialogs,
 * toasts, notifications, results and Wi-Fi state. The printer object inherited from
 * PrinterStandInTest is set or stopped before the main menu starts whenever a test prints. Photos
 * are added before StartMain, so the gallery lists them. Native graphics mode makes the bitmaps
 * the app decodes and draws real.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.evreza.beacon.BeaconTest;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.time.PhotoDetectReciver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu's jobs, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityJobsTest extends PrinterStandInTest
{
	/**
	 * A new AppRun is made before each test, so no screens carry over from one test to the next.
	 */
	private AppRun app;

	@Before
	public void prepare()
	{
		app = new AppRun();
	}

	@Test
	public void theInfoScreenShowsTheVersionAndGoesBack() throws Exception
	{
		MainActivity main = app.StartMain();
		// the opening animation was drawn over the whole screen
		assertEquals(main.getResources().getDisplayMetrics().heightPixels, main.findViewById(R.id.m_AnimatePhotoRelativeLayout).getLayoutParams().height);
		// The info button has to open InfoActivity, and its back button has to hand control back
		// to the main menu.
		main.findViewById(R.id.m_InfoImageButton).performClick();
		InfoActivity info = app.Follow(main, InfoActivity.class);
		assertEquals(info.getString(R.string.INFO_VERSION, "1.0"), ((TextView)info.findViewById(R.id.m_InfoVersionTextView)).getText().toString());
		info.findViewById(R.id.m_InfoBackButton).performClick();
		app.Return(main, info);
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception
	{
		MainActivity main = app.StartMain();
		// The first Back only shows the hint toast and keeps the menu open.
		main.onBackPressed();
		assertEquals(main.getString(R.string.BACK_HINT), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Because checkExit throws, the app's System.exit becomes a SecurityException the test can
		// catch, and the JVM running the tests keeps going; checkPermission allows everything
		// else.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm)
			{
			}
		});
		try
		{
			main.onBackPressed();
			// Reached only if the second Back did not call exit.
			throw new AssertionError("stayed");
		}
		catch(SecurityException e)
		{
			// The app has to exit with status 0.
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Restored in finally, so later tests run under the manager that was there before.
			System.setSecurityManager(before);
		}
		// finish was called on the activity before the exit call.
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutStorageThePhotoButtonWarns() throws Exception
	{
		MainActivity main = app.StartMain();
		// Storage is removed only after the menu has started, so only the photo button's own check
		// sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.m_PhotoImageButton).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.SD_CARD_NOT_READYING), shadowOf(warning).getMessage().toString());
		// After the warning, no picker is started.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void aPhotoTooLongToPrintIsRefused() throws Exception
	{
		// A 300 x 1200 photo, at a 1:4 ratio, has to be refused when tapped.
		AppRun.AddPhoto("Camera", 300, 1200);
		MainActivity main = app.StartMain();
		main.findViewById(R.id.m_PhotoImageButton).performClick();
		SelectSourceAlbumActivity source = app.Follow(main, SelectSourceAlbumActivity.class);
		GalleryActivity gallery = app.OpenGallery(source);
		AppRun.TapPhoto(gallery, 0);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.ILLEGAL_PHOTO_RATIO), shadowOf(error).getMessage().toString());
		// The gallery stays open, so another photo can be picked.
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void aNewPhotoIsAnnouncedAndItsAlbumOpens() throws Exception
	{
		String strPhoto = AppRun.AddPhoto("Camera", 400, 600);
		Context context = RuntimeEnvironment.getApplication();
		// The receiver is called directly with the new-picture broadcast for content id 1, as the
		// system would deliver it.
		new PhotoDetectReciver().onReceive(context, new Intent("android.hardware.action.NEW_PICTURE",
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(2);
		assertEquals(context.getString(R.string.NEW_PHOTO_TITLE), shadowOf(notification).getContentTitle().toString());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's saved intent starts the main menu, as tapping the notification would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		SelectSourceAlbumActivity source = app.Follow(main, SelectSourceAlbumActivity.class);
		AlbumActivity album = app.Follow(source, AlbumActivity.class);
		// The album list opens first; once it returns, the source screen opens the gallery of the
		// photo's album.
		app.Return(source, album);
		GalleryActivity gallery = app.Follow(source, GalleryActivity.class);
		assertEquals("Camera", gallery.getIntent().getStringExtra("BUNDLE_MSG_ALBUM_NAME"));
		// the gallery shows it, to be picked for editing
		AppRun.TapPhoto(gallery, 0);
		// Tapping the photo has to return its path as the gallery's result.
		assertEquals(strPhoto, shadowOf(gallery).getResultIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH"));
	}

	/** The camera opened from the main menu takes a shot; gives the camera's start. */
	private static IntentForResult TakeSnapshot(MainActivity main) throws Exception
	{
		main.findViewById(R.id.m_CameraImageButton).performClick();
		// The hint dialog's OK has to be pressed before the camera starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyHintOKButton).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// the camera app takes the shot
		try(OutputStream out = main.getContentResolver().openOutputStream((Uri)camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
		{
			// Writes a 400 x 600 photo into the output URI, as the camera app would.
			AppRun.WritePhoto(out, 400, 600);
		}
		// The result carries an empty data intent, so the app must read the shot from the
		// EXTRA_OUTPUT URI it chose.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// Lets the main looper run the work the result posted.
		AppRun.Idle();
		return camera;
	}

	@Test
	public void aPhotoGoneBeforeItsBroadcastIsPassedOver() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		new PhotoDetectReciver().onReceive(context, new Intent("android.hardware.action.NEW_PICTURE",
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same broadcast with no photo added must leave no notification with id 2.
		assertNull(shadowOf(manager).getNotification(2));
	}

	@Test
	public void aSnapshotIsPrintedAndTheCameraOpensAgain() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		// The phone is on the printer's network and the print service is hosted before the menu
		// starts.
		AppRun.JoinWifi("Pringo-StandIn");
		AppRun.HostPrintService();
		MainActivity main = app.StartMain();
		IntentForResult camera = TakeSnapshot(main);
		PrinterActivity snap = app.Follow(main, PrinterActivity.class);
		// WaitFor polls until the printer has counted one print.
		AppRun.WaitFor(() -> printer.m_iPrintedCount == 1);
		String strDone = snap.getString(R.string.PRINTTING_COMPLETE);
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strDone.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Pressing OK on the completion dialog ends the print screen and sends control back to the
		// main menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.Idle();
		app.Return(main, snap);
		// the shot is not kept
		long lShot = ContentUris.parseId((Uri)camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The first element of each PHOTOS entry is its id, and none may match the shot, so the
		// shot is gone.
		assertTrue(AppRun.PHOTOS.stream().noneMatch(photo -> photo[0].equals(lShot)));
		// After the print, the main menu starts the camera again.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aSnapshotThePrinterNeverGotIsNotReportedPrinted() throws Exception
	{
		// The printer is stopped before the print, so the connection fails.
		printer.Stop();
		AppRun.JoinWifi("Pringo-StandIn");
		AppRun.HostPrintService();
		MainActivity main = app.StartMain();
		TakeSnapshot(main);
		PrinterActivity snap = app.Follow(main, PrinterActivity.class);
		String strError = snap.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER);
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strError.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.Idle();
		// no word of a finished print: the screen stays, and leaving it is no Snap print done
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Leaving the screen after the error has to give RESULT_CANCELED.
		snap.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(snap).getResultCode());
	}

	@Test
	public void aSnapshotPrintScreenMadeAnewStaysASnapPrint() throws Exception
	{
		AppRun.JoinWifi("Pringo-StandIn");
		AppRun.HostPrintService();
		MainActivity main = app.StartMain();
		TakeSnapshot(main);
		// The print screen is rebuilt, and it has to keep Snap as its print mode and stay open.
		PrinterActivity snap = app.Recreate(app.Follow(main, PrinterActivity.class));
		assertEquals(Verify.PrintMode.Snap, snap.m_PrintMode);
		assertFalse(snap.isFinishing());
	}

	@Test
	public void anInterruptedPermissionRequestCountsAsRefused() throws Exception
	{
		MainActivity main = app.StartMain();
		// the system answers a request cut short with no results
		for(int iRequest : new int[]{1, 3, 6, 99, 101})
		{
			// Each listed request code gets empty arrays, as the system answers a request that was
			// cut short; none of them may close the menu.
			main.onRequestPermissionsResult(iRequest, new String[0], new int[0]);
		}
		assertFalse(main.isFinishing());
	}

	/**
	 * The timeout bounds the wait for the beacon notification.
	 */
	@Test(timeout = 60000)
	public void aNearbyPrinterIsAnnouncedAndItsNotificationLeadsToTheAlbums() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		GlobalVariable_WifiAutoConnectInfo printerNetwork = new GlobalVariable_WifiAutoConnectInfo(context);
		printerNetwork.SetSSID("Pringo-StandIn");
		printerNetwork.SetPassword("12345678");
		// The printer's network is saved as known, so a nearby printer can be joined.
		printerNetwork.SaveGlobalVariableForever();
		// The phone starts out on another network.
		AppRun.JoinWifi("Home");
		BeaconTest.PrinterNearby(context).stoptMonitoringBeaconsInRegion();
		Notification notification = BeaconTest.waitForNotification(context, context.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE));
		// Tapping the notification is played by starting NotificationActivity with its saved
		// intent; that activity starts the next screen with a bundle that CheckBLEBundle accepts.
		NotificationActivity tapped = Robolectric.buildActivity(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		Intent open = shadowOf(tapped).getNextStartedActivity();
		assertTrue(BeaconReciver.CheckBLEBundle(open.getExtras()));
		MainActivity main = app.StartMain(open);
		SelectSourceAlbumActivity source = app.Follow(main, SelectSourceAlbumActivity.class);
		// the phone goes over to the printer's network
		assertTrue(source.getIntent().getBooleanExtra("BLE", false));
		// By now the source screen is already connecting to the printer's network.
		assertTrue(source.mWifi.IsConnecting());
		source.findViewById(R.id.m_AlbumImageButton).performClick();
		app.Follow(source, AlbumActivity.class);
	}

	@Test
	public void aPrinterTagHeldToTheMainMenuJoinsItsNetwork() throws Exception
	{
		MainActivity main = app.StartMain();
		AppRun.JoinWifi("Pringo-Tag");
		// The tag is delivered to the running main menu as a new intent.
		app.NewIntent(main, PrinterTag());
		JoinsTheTagsNetwork(main);
	}

	@Test
	public void aPrinterTagStartsTheAppAndItsNetworkIsJoined() throws Exception
	{
		Intent tag = PrinterTag();
		// the system hands the tag to the screen whose filter takes its first record
		tag.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0).activityInfo.name));
		AppRun.JoinWifi("Pringo-Tag");
		JoinsTheTagsNetwork(app.StartMain(tag));
	}

	/** A printer's tag as the system reads it: its network, model and app records, the first one's type as its data. */
	private static Intent PrinterTag()
	{
		NdefMessage message = new NdefMessage(
				NdefRecord.createExternal("com.evreza.pringo", "ssid", "Pringo-Tag".getBytes(StandardCharsets.UTF_8)),
				NdefRecord.createExternal("com.evreza.pringo", "password", "87654321".getBytes(StandardCharsets.UTF_8)),
				NdefRecord.createExternal("com.evreza.pringo", "model", "P-231".getBytes(StandardCharsets.UTF_8)),
				NdefRecord.createApplicationRecord("com.evreza.pringo"));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, message.getRecords()[0].toUri()).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
	}

	/**
	 * The app asks the phone to join the tag's network, and its wait for it ends: the phone, already
	 * there, stands for one that reaches the network as soon as it is asked.
	 */
	private static void JoinsTheTagsNetwork(MainActivity main) throws InterruptedException
	{
		WifiManager wifi = (WifiManager)RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// WifiConfiguration keeps an SSID in double quotes, so the quoted form is compared.
		AppRun.WaitFor(() -> main.mWifiFlag == MainActivity.SnapWifi.Normal && shadowOf(wifi).getLastEnabledNetwork() != null
				&& wifi.getConfiguredNetworks().stream().anyMatch(config -> config.networkId == shadowOf(wifi).getLastEnabledNetwork().first
				&& config.SSID.equals("\"Pringo-Tag\"")));
	}

	@Test
	public void anotherAppsJumpOpensTheDownloadCentreAtOnce() throws Exception
	{
		// An intent carrying BUNDLE_MSG_JUMP_INFO is enough for the main menu to go straight to
		// the download centre.
		MainActivity main = app.StartMain(new Intent().putExtra("BUNDLE_MSG_JUMP_INFO", 34));
		app.Follow(main, DownloadCenterActivity.class);
	}

	@Test
	public void aPhotoGoneSinceTheGalleryListedItIsReported() throws Exception
	{
		String strPhoto = AppRun.AddPhoto("Camera", 400, 600);
		MainActivity main = app.StartMain();
		main.findViewById(R.id.m_PhotoImageButton).performClick();
		GalleryActivity gallery = app.OpenGallery(app.Follow(main, SelectSourceAlbumActivity.class));
		// The photo is deleted after the gallery has listed it but before it is tapped.
		new File(strPhoto).delete();
		AppRun.TapPhoto(gallery, 0);
		assertEquals(gallery.getString(R.string.ILLEGAL_PHOTO_NOT_EXIST), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(gallery.isFinishing());
	}
}
