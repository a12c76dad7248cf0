/*
 * Tests the auto power-off screen when the printer is unreachable. Pick, which SettingJobsTest
 * also uses, clicks the radio button whose text equals the given label. After the error dialog the
 * screen must stay open with no choice checked and the printer's time unchanged.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetAutoPowerOffActivityTest extends PrinterStandInTest
{
	static void Pick(Activity activity, String strTime)
	{
		RadioGroup group = activity.findViewById(R.id.m_AutoPowerOffRadioGroup);
		for(int i = 0; i < group.getChildCount(); i++)
		{
			// The match is exact and every match is clicked; if nothing matches, nothing is
			// clicked and the caller's later wait runs out of time.
			if(((RadioButton) group.getChildAt(i)).getText().toString().equals(strTime))
			{
				((RadioButton) group.getChildAt(i)).performClick();
			}
		}
	}

	@Test
	public void anUnreachablePrinterIsReportedAndTheScreenStays() throws Exception
	{
		// The printer is stopped before the screen starts, so the request the choice triggers
		// cannot connect.
		printer.Stop();
		SetAutoPowerOffActivity activity = Robolectric.buildActivity(SetAutoPowerOffActivity.class, new Intent()).setup().get();

		Pick(activity, "Off");
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.ERROR).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		// -1 is RadioGroup's value for no checked button, so the failed choice must not stay
		// selected, and the printer keeps its 180 seconds.
		assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.m_AutoPowerOffRadioGroup)).getCheckedRadioButtonId());
		assertEquals(180, printer.m_iAutoPowerOffSeconds);
	}
}
