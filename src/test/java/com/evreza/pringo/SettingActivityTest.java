/*
 * Tests the printer settings screen. Start returns only once the back button is enabled, which the
 * tests take as the sign that the printer's reply or its failure has been handled. Row reads the
 * activity's text list directly rather than its views. The tests check the status row for a
 * printer error and the result an unreachable printer leaves behind.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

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
	public void aPrinterErrorIsShownAsItsStatus() throws Exception
	{
		printer.m_strFirmwareVersion = "1.0.5.0";
		printer.m_strError = "0400";

		SettingActivity activity = Start().get();

		assertEquals(activity.getString(R.string.PRINTER_STATUS) + activity.getString(R.string.ERROR_PRINTER_0400), Row(activity, 2));
	}

	@Test
	public void anUnreachablePrinterIsReportedAndBackReturnsNoNetwork() throws Exception
	{
		printer.Stop();

		SettingActivity activity = Start().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An unreachable printer must produce this dialog once Start returns.
		assertEquals(activity.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), shadowOf(dialog).getMessage().toString());
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// Back must end with result code 24 and a result intent with no extras.
		assertEquals(24, shadowOf(activity).getResultCode());
		assertEquals(null, shadowOf(activity).getResultIntent().getExtras());
	}
}
