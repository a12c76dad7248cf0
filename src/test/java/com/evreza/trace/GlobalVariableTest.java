/*
 * Adds red, green and red again to the colour history, then checks the string saved to shared
 * preferences. Java prints these ints signed, so the expected value is "-65536,-16711936": red was
 * added last, so it comes first and appears only once.
 */
package com.evreza.trace;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalVariableTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void colourHistoryKeepsEachColourOnceNewestFirst()
	{
		GlobalVariable_ColorHistoryInfo history = new GlobalVariable_ColorHistoryInfo(context);
		history.RestoreGlobalVariable();
		history.AddNewColor(0xffff0000);
		history.AddNewColor(0xff00ff00);
		history.AddNewColor(0xffff0000);
		history.SaveGlobalVariableForever();

		assertEquals(String.valueOf(0xffff0000) + "," + 0xff00ff00,
				context.getSharedPreferences("pref_gv_color_history_info", Context.MODE_PRIVATE).getString("GV_M_COLOR_HISTORY", null));
	}
}
