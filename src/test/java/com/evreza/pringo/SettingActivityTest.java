package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.evreza.printerprotocol.WirelessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends PrinterStandInTest
{
	// as SelectSettingActivity starts it; returns once the printer's settings are in the list
	private ActivityController<SettingActivity> Start() throws InterruptedException
	{
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup();
		SettingActivity activity = controller.get();
		WaitFor(() -> activity.m_BackButton.isEnabled());
		return controller;
	}

	private static String Row(SettingActivity activity, int iRow)
	{
		return activity.m_strSettingList.get(iRow);
	}

	@Test
	public void thePrintersSettingsAreShownAndAnAutoPowerOffTimeSetIsReadBack() throws Exception
	{
		ActivityController<SettingActivity> controller = Start();
		SettingActivity activity = controller.get();
		assertEquals(activity.getString(R.string.FIRMWARE_VERSION) + " 1.0.4.0", Row(activity, 0));
		assertEquals(activity.getString(R.string.PRINTER_BATTERY_LEVEL) + " 80", Row(activity, 1));
		assertEquals(activity.getString(R.string.PRINTER_STATUS) + " " + activity.getString(R.string.PRINTER_STATUS_IDLE), Row(activity, 2));
		assertEquals(activity.getString(R.string.AUTO_POWER_OFF) + "  3 " + activity.getString(R.string.MINS), Row(activity, 3));

		// the bundled firmware is newer: the offer opens the update for this model
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.SUGGEST_UPDATE_FIRMWARE), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent firmware = shadowOf(activity).getNextStartedActivity();
		assertEquals(BurnFirmwareActivity.class.getName(), firmware.getComponent().getClassName());
		assertEquals(WirelessType.TYPE_P231, firmware.getStringExtra("BUNDLE_MSG_WIRELESS_TYPE"));

		ListView list = activity.findViewById(R.id.m_SettingListView);
		list.performItemClick(null, 3, 3);
		Intent powerOff = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetAutoPowerOffActivity.class.getName(), powerOff.getComponent().getClassName());
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		SetAutoPowerOffActivity picker = Robolectric.buildActivity(SetAutoPowerOffActivity.class, powerOff).setup().get();
		SetAutoPowerOffActivityTest.Pick(picker, "20 mins");
		WaitFor(picker::isFinishing);

		// back on the settings, they are read again
		controller.pause().stop().restart().start().resume();
		WaitFor(() -> Row(activity, 3).endsWith(" 20 " + activity.getString(R.string.MINS)));
		assertEquals(1200, printer.m_iAutoPowerOffSeconds);
	}

	@Test
	public void aPrinterErrorIsShownAsItsStatus() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		printer.m_strError = "0400";

		SettingActivity activity = Start().get();

		assertEquals(activity.getString(R.string.PRINTER_STATUS) + " " + activity.getString(R.string.ERROR_PRINTER_0400), Row(activity, 2));
	}

	@Test
	public void anUnreachablePrinterIsReportedAndBackReturnsNoNetwork() throws Exception
	{
		printer.Stop();

		SettingActivity activity = Start().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), shadowOf(dialog).getMessage().toString());
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(24, shadowOf(activity).getResultCode());
		assertEquals(null, shadowOf(activity).getResultIntent().getExtras());
	}
}
