/*
 * Tests the firmware burn screen against a printer server on this machine, whose address the base
 * class sets for each test. Burn starts the screen with the wireless type extra, presses the apply
 * button and polls until an alert with the wanted title shows. The test first writes an image file
 * that the burn must reject. It then expects the firmware-update error message, an unchanged
 * printer version and the printer's recovery flag set. After the positive button it waits for the
 * printer to clear that flag.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evreza.printerprotocol.WirelessType;
import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BurnFirmwareActivityTest extends PrinterStandInTest
{
	// as SettingActivity starts it, and waits for the burn's last word
	private BurnFirmwareActivity Burn(int iTitle) throws InterruptedException
	{
		Intent intent = new Intent().putExtra("BUNDLE_MSG_WIRELESS_TYPE", WirelessType.TYPE_P231);
		BurnFirmwareActivity activity = Robolectric.buildActivity(BurnFirmwareActivity.class, intent).setup().get();
		activity.findViewById(R.id.m_ApplyToPrinterButton).performClick();
		// Only the title decides the wait, so an earlier dialog with another title does not end
		// it; WaitFor also idles the main looper on each pass, so results posted by request
		// threads get handled.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(iTitle).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return activity;
	}

	@Test
	public void aDownloadedImageFailingItsChecksumLeadsToTheRecovery() throws Exception
	{
		// The file goes under the app's SD root in FW_PRINGO before the screen starts, because the
		// test expects the burn to read the image from there.
		File image = new File(FileUtility.GetSDAppRootPath(RuntimeEnvironment.getApplication()), "FW_PRINGO/ROM_ALL.bin");
		image.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(image))
		{
			out.write("1.0.6.0\t0badc0de\nbroken image".getBytes(StandardCharsets.UTF_8));
		}

		BurnFirmwareActivity activity = Burn(R.string.ERROR);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ERROR_PRINTER_FIRMWARE_UPDATE), shadowOf(dialog).getMessage().toString());
		// The test expects the version to be unchanged at 1.0.4.0.
		assertEquals("1.0.4.0", printer.m_strFirmwareVersion);
		assertTrue(printer.m_boNeedRecovery);

		// Idling after the click runs what the button posted; the wait then polls the printer
		// until recovery has cleared the flag.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		WaitFor(() -> !printer.m_boNeedRecovery);
	}
}
