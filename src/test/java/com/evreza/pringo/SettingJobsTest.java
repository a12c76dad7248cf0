/*
 * Walks the settings flows from the main menu, with the phone joined to the printer network named
 * by the printer server. Before each test, openSettings starts main and follows it into the
 * settings menu. PrinterSettings opens the printer's settings and waits until the back button is
 * enabled. The tests cover the settings list and the saved default network, the auto power-off
 * time, the printer's network and firmware burn, and the other and cloud settings, which need a
 * login. The last test covers the connection choice and the mobile-data refusal. Saved values are
 * checked by restoring a fresh settings object.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings, from the main menu's settings button, with the phone on the printer's network.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends PrinterStandInTest
{
	private AppRun app;
	private MainActivity main;
	/**
	 * Replaced in cloudSettingsAreKeptOnceLoggedIn when the menu is opened again after going back.
	 */
	private SelectSettingActivity settings;

	@Before
	public void openSettings() throws Exception
	{
		app = new AppRun();
		// The SSID is quoted, in the form Wi-Fi info reports it.
		AppRun.JoinWifi("\"Pringo-StandIn\"");
		main = app.StartMain();
		main.findViewById(R.id.m_SelectSettingImageButton).performClick();
		settings = app.Follow(main, SelectSettingActivity.class);
	}

	/** The printer's settings, once the printer has told them. */
	private SettingActivity PrinterSettings() throws Exception
	{
		settings.findViewById(R.id.m_SettingButton).performClick();
		SettingActivity printerSettings = app.Follow(settings, SettingActivity.class);
		// Enabled back is the sign the printer has answered, so the rows read by callers are
		// filled in.
		AppRun.WaitFor(() -> printerSettings.m_BackButton.isEnabled());
		return printerSettings;
	}

	@Test
	public void thePrintersSettingsAreShownAndItsNetworkBecomesTheDefault() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		SettingActivity printerSettings = PrinterSettings();
		// Row 0 holds the version and row 1 the battery level of 80, each after its label and a
		// space.
		assertEquals(printerSettings.getString(R.string.FIRMWARE_VERSION) + " 1.0.5.0", printerSettings.m_strSettingList.get(0));
		assertEquals(printerSettings.getString(R.string.PRINTER_BATTERY_LEVEL) + " 80", printerSettings.m_strSettingList.get(1));
		printerSettings.onBackPressed();
		app.Return(settings, printerSettings);
		// A new object restored from storage shows what was kept, not an in-memory copy.
		GlobalVariable_WifiAutoConnectInfo saved = new GlobalVariable_WifiAutoConnectInfo(main);
		saved.RestoreGlobalVariable();
		assertEquals("Pringo-StandIn", saved.GetSSID());
		assertEquals("12345678", saved.GetPassword());
	}

	@Test
	public void theAutoPowerOffTimeIsSetOnThePrinter() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		SettingActivity printerSettings = PrinterSettings();
		ListView list = printerSettings.findViewById(R.id.m_SettingListView);
		// Position 3 is the auto power-off row; the same number is passed as the id.
		list.performItemClick(null, 3, 3);
		SetAutoPowerOffActivity powerOff = app.Follow(printerSettings, SetAutoPowerOffActivity.class);
		SetAutoPowerOffActivityTest.Pick(powerOff, "20 mins");
		AppRun.WaitFor(powerOff::isFinishing);
		// "20 mins" becomes 20 × 60 = 1200 seconds on the printer.
		assertEquals(1200, printer.m_iAutoPowerOffSeconds);
	}

	@Test
	public void thePrintersNetworkIsChangedOnThePrinter() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		SettingActivity printerSettings = PrinterSettings();
		ListView list = printerSettings.findViewById(R.id.m_SettingListView);
		// Position 4 is the printer network row.
		list.performItemClick(null, 4, 4);
		PrinterWifiSettingActivity wifi = app.Follow(printerSettings, PrinterWifiSettingActivity.class);
		// The fields are edited only after the printer's password has arrived, so a late reply
		// cannot overwrite the typed values.
		AppRun.WaitFor(() -> "12345678".equals(((EditText)wifi.findViewById(R.id.m_PrinterPasswordEditText)).getText().toString()));
		((EditText)wifi.findViewById(R.id.m_PrinterSSIDEditText)).setText("Home printer");
		((EditText)wifi.findViewById(R.id.m_PrinterPasswordEditText)).setText("abcdefgh");
		wifi.findViewById(R.id.m_ApplyToPrinterButton).performClick();
		AppRun.WaitFor(() -> "Home printer".equals(printer.m_strSSID));
		assertEquals("abcdefgh", printer.m_strSecurityKey);
	}

	@Test
	public void theNewerFirmwareIsBurnedOnThePrinter() throws Exception
	{
		// With the version left unset, the settings screen is expected to offer a firmware update.
		SettingActivity printerSettings = PrinterSettings();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(printerSettings.getString(R.string.SUGGEST_UPDATE_FIRMWARE), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle runs the work the click posted, so the burn screen's start is recorded before
		// Follow.
		AppRun.Idle();
		BurnFirmwareActivity burn = app.Follow(printerSettings, BurnFirmwareActivity.class);
		burn.findViewById(R.id.m_ApplyToPrinterButton).performClick();
		String strDone = burn.getString(R.string.BURN_FIRMWARE_SUCCESS);
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strDone.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("1.0.5.0", printer.m_strFirmwareVersion);
		assertEquals(100, burn.m_BurnFirmwareProgressBar.getProgress());
	}

	@Test
	public void otherSettingsAreKept() throws Exception
	{
		settings.findViewById(R.id.m_OtherSettingButton).performClick();
		OtherSettingActivity other = app.Follow(settings, OtherSettingActivity.class);
		((CheckBox)other.findViewById(R.id.m_MirrorCheckBox)).setChecked(true);
		other.findViewById(R.id.m_OKButton).performClick();
		assertEquals(other.getString(R.string.SETTING_COMPLETE), ShadowToast.getTextOfLatestToast());
		GlobalVariable_PrinterInfo info = new GlobalVariable_PrinterInfo(other);
		info.RestoreGlobalVariable();
		// The mirror flag must be restored from storage as true.
		assertTrue(info.GetMirror());
	}

	@Test
	public void cloudSettingsAreKeptOnceLoggedIn() throws Exception
	{
		// not logged in: a hint, and no settings
		settings.findViewById(R.id.m_CloudSettingButton).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		// Without a login the cloud button shows a hint dialog instead of a screen.
		assertEquals(main.getString(R.string.VERIFY_HINT_CLOUD_BACK), ((TextView)hint.findViewById(R.id.m_VerifyHintTextView)).getText().toString());
		hint.findViewById(R.id.m_VerifyHintOKButton).performClick();
		// After OK on the hint, no screen has been started for a result.
		assertNull(shadowOf(settings).getNextStartedActivityForResult());

		// the member's login, from the main menu
		settings.onBackPressed();
		app.Return(main, settings);
		main.findViewById(R.id.m_MemberImageButton).performClick();
		app.LogIn(main);
		MemberActivity member = app.Follow(main, MemberActivity.class);
		member.onBackPressed();
		app.Return(main, member);

		main.findViewById(R.id.m_SelectSettingImageButton).performClick();
		// The menu is opened again because the earlier one was left through back.
		settings = app.Follow(main, SelectSettingActivity.class);
		settings.findViewById(R.id.m_CloudSettingButton).performClick();
		CloudSettingActivity cloud = app.Follow(settings, CloudSettingActivity.class);
		((CheckBox)cloud.findViewById(R.id.m_CloudBackupApplyUploadCheckBox)).setChecked(true);
		cloud.findViewById(R.id.m_OKButton).performClick();
		GlobalVariable_UploadInfo info = new GlobalVariable_UploadInfo(cloud);
		info.RestoreGlobalVariable();
		// The upload setting must be restored as 1 once the box is checked.
		assertEquals(1, info.GetUpload());
	}

	@Test
	public void onAnotherNetworkTheUserChoosesWhichOneAndWithoutWifiMobileDataMustGo() throws Exception
	{
		GlobalVariable_WifiAutoConnectInfo saved = new GlobalVariable_WifiAutoConnectInfo(main);
		saved.SetSSID("Pringo-StandIn");
		saved.SaveGlobalVariableForever();
		// The saved network differs from the joined one, which is expected to make the settings
		// button ask which connection to use.
		AppRun.JoinWifi("\"Home\"");
		settings.findViewById(R.id.m_SettingButton).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.SELECT_CONNECTION), shadowOf(choice).getTitle().toString());
		((RadioButton)choice.findViewById(R.id.m_CurrentConnectRadioButton)).setChecked(true);
		choice.findViewById(R.id.m_OKButton).performClick();
		// the current network it is
		app.Follow(settings, SettingActivity.class);

		// mobile data on, no Wi-Fi
		shadowOf((ConnectivityManager)main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		settings.findViewById(R.id.m_SettingButton).performClick();
		// With only mobile data, the user must be asked to turn it off, and no settings screen
		// opens.
		assertEquals(main.getString(R.string.MOBILE_SIGNAL_NEED_CLOSE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
	}
}
