/*
 * Tests the printer Wi-Fi screen against the base class's printer server. Start launches it with
 * the wireless type extra and waits until the printer's SSID appears in the SSID field, so every
 * test begins after that first request has been answered. The tests check four things: a short
 * password is refused while the printer's key stays the same; an NDEF message delivered through a
 * new intent fills the NFC SSID field; a tag that cannot take the data gives a failure toast while
 * the hold-tag dialog stays open; and without NFC hardware both tag layouts are invisible.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;

import com.evreza.printerprotocol.WirelessType;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
@RunWith(RobolectricTestRunner.class)
public class PrinterWifiSettingActivityTest extends PrinterStandInTest
{
	// as SettingActivity starts it
	private ActivityController<PrinterWifiSettingActivity> Start() throws InterruptedException
	{
		Intent intent = new Intent().putExtra("BUNDLE_MSG_WIRELESS_TYPE", WirelessType.TYPE_P231);
		// The controller is returned so tests can pause, deliver new intents and resume as the
		// system would.
		ActivityController<PrinterWifiSettingActivity> controller = Robolectric.buildActivity(PrinterWifiSettingActivity.class, intent).setup();
		EditText ssid = controller.get().findViewById(R.id.m_PrinterSSIDEditText);
		// Waiting on the field's content replaces a fixed sleep, because the SSID arrives from a
		// request thread.
		WaitFor(() -> ssid.getText().toString().equals("Pringo-StandIn"));
		return controller;
	}

	@Test
	public void aTooShortPasswordIsRefusedBeforeThePrinterIsAsked() throws Exception
	{
		PrinterWifiSettingActivity activity = Start().get();

		((EditText) activity.findViewById(R.id.m_PrinterPasswordEditText)).setText("short");
		activity.findViewById(R.id.m_ApplyToPrinterButton).performClick();
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.PASSWORD_SETTING_ALERT_MSG), shadowOf(dialog).getMessage().toString());
		assertEquals("12345678", printer.m_strSecurityKey);
		activity.onBackPressed();
		// Back must end with result code 1.
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void aTagOfThisAppHeldToThePhoneShowsItsNetwork() throws Exception
	{
		ActivityController<PrinterWifiSettingActivity> controller = Start();
		// Two external records typed under the app's package carry the SSID and the password; only
		// the SSID field is checked afterwards.
		NdefMessage message = new NdefMessage(
				NdefRecord.createExternal("com.evreza.pringo", "ssid", "Pringo-Tag".getBytes(StandardCharsets.UTF_8)),
				NdefRecord.createExternal("com.evreza.pringo", "password", "87654321".getBytes(StandardCharsets.UTF_8)));

		// as the system brings a tag to the activity in front: paused, the new intent, resumed
		controller.pause().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})).resume();

		assertEquals("Pringo-Tag", ((EditText) controller.get().findViewById(R.id.m_NFCSSIDEditText)).getText().toString());
	}

	@Test
	public void aTagThatCannotHoldTheNetworkIsReportedAndTheWriteWaitsForAnother() throws Exception
	{
		// NFC is reported as present before Start, because the screen is set up during onCreate
		// inside Start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// Saving a network beforehand lets the password field fill in when its name is typed.
		GlobalVariable_WifiAutoConnectInfo saved = new GlobalVariable_WifiAutoConnectInfo(RuntimeEnvironment.getApplication());
		saved.SetSSID("Pringo-Saved");
		saved.SetPassword("savedkey1");
		saved.SaveGlobalVariableForever();
		ActivityController<PrinterWifiSettingActivity> controller = Start();
		PrinterWifiSettingActivity activity = controller.get();

		// the saved printer network's password comes with its name
		((EditText) activity.findViewById(R.id.m_NFCSSIDEditText)).setText("Pringo-Saved");
		assertEquals("savedkey1", ((EditText) activity.findViewById(R.id.m_NFCPasswordEditText)).getText().toString());
		activity.findViewById(R.id.m_ApplyToNFCButton).performClick();
		// The positive button of the confirmation dialog leads to the hold-tag prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog hold = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NFC_WRITE_HOLD_TAG), shadowOf(hold).getMessage().toString());

		// A bare mock tag is delivered through the same pause, new intent and resume sequence, and
		// the test expects writing to it to fail.
		controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())).resume();

		assertEquals(activity.getString(R.string.NFC_WRITE_FAIL), ShadowToast.getTextOfLatestToast());
		assertTrue(hold.isShowing());
	}

	@Test
	public void withoutNfcTheTagPartIsHidden() throws Exception
	{
		// This is set before Start, so the screen already sees no NFC hardware while it is being
		// created.
		ShadowNfcAdapter.setNfcHardwareExists(false);

		PrinterWifiSettingActivity activity = Start().get();

		assertEquals(View.INVISIBLE, activity.findViewById(R.id.m_NFCTagWriteLayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.m_NFCTagReadLayout).getVisibility());
	}
}
