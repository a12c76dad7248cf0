package com.evreza.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
	public void settingSavedByOneInstanceIsReadByANewOne()
	{
		GlobalVariable_WifiAutoConnectInfo saved = new GlobalVariable_WifiAutoConnectInfo(context);
		saved.RestoreGlobalVariable();
		saved.SetSSID("Pringo-1234");
		saved.SetPassword("secret12");
		saved.SaveGlobalVariableForever();

		GlobalVariable_WifiAutoConnectInfo read = new GlobalVariable_WifiAutoConnectInfo(context);
		read.RestoreGlobalVariable();
		assertEquals("Pringo-1234", read.GetSSID());
		assertEquals("secret12", read.GetPassword());
	}

	@Test
	public void unsetValuesRestoreAsTheirDefaults()
	{
		GlobalVariable_OtherSetting other = new GlobalVariable_OtherSetting(context);
		other.RestoreGlobalVariable();
		assertEquals("", other.GetNewPhotoAddTime());
		assertEquals(-1, other.GetGCMType());

		GlobalVariable_UploadInfo upload = new GlobalVariable_UploadInfo(context);
		upload.RestoreGlobalVariable();
		assertEquals(-1, upload.GetUpload());
	}

	@Test
	public void nothingIsWrittenWithoutASetterAndRestoreDropsUnsavedValues()
	{
		GlobalVariable_PrinterInfo printer = new GlobalVariable_PrinterInfo(context);
		printer.RestoreGlobalVariable();
		printer.SetMaskColor(1);
		assertEquals(1, printer.GetMaskColor());
		printer.RestoreGlobalVariable();
		assertEquals(0, printer.GetMaskColor());
		assertFalse(printer.IsEdit());
	}

	@Test
	public void greetingCardKeepsItsOwnFileWhenTheBusinessCardIsSaved()
	{
		GlobalVariable_GreetingCardInfo greeting = new GlobalVariable_GreetingCardInfo(context);
		greeting.SetGreetingCardToSomeone("Ann");
		greeting.SaveGlobalVariable();

		GlobalVariable_BusinessCardInfo card = new GlobalVariable_BusinessCardInfo(context);
		card.SetBusinessCardName("Bob");
		card.SaveGlobalVariable();

		GlobalVariable_GreetingCardInfo read = new GlobalVariable_GreetingCardInfo(context);
		read.RestoreGlobalVariable();
		assertEquals("Ann", read.GetGreetingCardToSomeone());
	}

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
				context.getSharedPreferences("pref_gv_color_history_info", 0).getString("GV_M_COLOR_HISTORY", null));
	}
}
