package com.evreza.printerprotocol.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.evreza.pringo.R;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.WirelessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.evreza.pringo.PrinterStandInTest;

@RunWith(RobolectricTestRunner.class)
public class PrinterRequestTest extends PrinterStandInTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final RecordingHandler handler = new RecordingHandler();

	static class RecordingHandler extends MSGHandler
	{
		final List<Integer> codes = new ArrayList<>();
		final List<String> texts = new ArrayList<>();

		@Override
		public void handleMessage(Message msg)
		{
			codes.add(msg.what);
			texts.add(msg.getData().getString(MSGHandler.MSG));
		}

		// runs the request and returns the codes it posted, up to the first of the final ones
		List<Integer> Run(HitiPPR_PrinterCommand request, Integer... finalCodes) throws InterruptedException
		{
			codes.clear();
			texts.clear();
			request.start();
			long end = System.currentTimeMillis() + 20000;
			while(codes.isEmpty() || !Arrays.asList(finalCodes).contains(codes.get(codes.size() - 1)))
			{
				assertTrue("no answer, only " + codes, System.currentTimeMillis() < end);
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			return codes;
		}
	}

	@Test
	public void readingAllSettingsGivesThePrintersValues() throws Exception
	{
		printer.m_iBatteryLevel = 55;
		printer.m_iStatus = 3;
		printer.m_strError = "0400";
		HitiPPR_GetAllSetting request = new HitiPPR_GetAllSetting(context, "192.168.5.1", 54321, handler);

		assertEquals(Arrays.asList(338), handler.Run(request, 338, 339, 312));
		assertEquals("1.0.4.0", request.GetAttrFirmwareVersionString());
		assertEquals(WirelessType.TYPE_P231, request.GetAttrProductIDString());
		assertEquals(55, request.GetAttrBatteryLevel());
		assertEquals(Byte.valueOf((byte) 3), request.GetAttrPrinterStatus());
		assertEquals(context.getString(R.string.ERROR_PRINTER_0400), request.GetErrorMSG(request.GetAttrErrorDescription()));
		assertEquals(180, request.GetAttrAutoPowerOffSeconds());
		assertEquals("Pringo-StandIn", request.GetAttrSSID());
		assertEquals("12345678", request.GetAttrSecurityKey());
	}

	@Test
	public void settingTheWifiChangesWhatIsReadNextAndARefusedKeyChangesNothing() throws Exception
	{
		HitiPPR_SetWifiSetting set = new HitiPPR_SetWifiSetting(context, "192.168.5.1", 54321, handler);
		set.SetSSID("Home printer");
		set.SetPassword("abcdefgh");
		assertEquals(Arrays.asList(327), handler.Run(set, 327, 328, 312));

		HitiPPR_SetWifiSetting refused = new HitiPPR_SetWifiSetting(context, "192.168.5.1", 54321, handler);
		refused.SetSSID("Other");
		refused.SetPassword("short");
		assertEquals(Arrays.asList(328), handler.Run(refused, 327, 328, 312));

		HitiPPR_GetWifiSetting get = new HitiPPR_GetWifiSetting(context, "192.168.5.1", 54321, handler);
		assertEquals(Arrays.asList(325), handler.Run(get, 325, 326, 312));
		assertEquals("Home printer", get.GetAttrSSID());
		assertEquals("abcdefgh", get.GetAttrSecurityKey());
	}

	@Test
	public void settingTheAutoPowerOffChangesWhatIsReadNext() throws Exception
	{
		HitiPPR_SetAutoPowerOff set = new HitiPPR_SetAutoPowerOff(context, "192.168.5.1", 54321, handler);
		set.SetAutoPowerOffSeconds(1200);
		assertEquals(Arrays.asList(340), handler.Run(set, 340, 341, 312));

		HitiPPR_SetAutoPowerOff refused = new HitiPPR_SetAutoPowerOff(context, "192.168.5.1", 54321, handler);
		refused.SetAutoPowerOffSeconds(45);
		assertEquals(Arrays.asList(341), handler.Run(refused, 340, 341, 312));

		HitiPPR_GetAllSetting get = new HitiPPR_GetAllSetting(context, "192.168.5.1", 54321, handler);
		handler.Run(get, 338, 339, 312);
		assertEquals(1200, get.GetAttrAutoPowerOffSeconds());
	}

	@Test
	public void aBadChecksumGives314AndRecoveryAGoodImageGives315ThenTheSameVersion313() throws Exception
	{
		byte[] image = Read(context.getAssets().open("FW_PRINGO/ROM_ALL.bin"));
		byte[] broken = image.clone();
		broken[broken.length - 2] ^= 1;

		HitiPPR_BurnFirmware burn = new HitiPPR_BurnFirmware(context, "192.168.5.1", 54321, handler);
		burn.SetFirmwareInputStream(new ByteArrayInputStream(broken));
		assertEquals(314, (int) Last(handler.Run(burn, 313, 314, 315, 317, 312)));
		assertTrue(printer.m_boNeedRecovery);

		HitiPPR_RecoveryPrinter recovery = new HitiPPR_RecoveryPrinter(context, "192.168.5.1", 54321, handler);
		recovery.SetSilentMode();
		assertEquals(Arrays.asList(305), handler.Run(recovery, 305, 306));
		assertFalse(printer.m_boNeedRecovery);

		burn = new HitiPPR_BurnFirmware(context, "192.168.5.1", 54321, handler);
		burn.SetFirmwareInputStream(context.getAssets().open("FW_PRINGO/ROM_ALL.bin"));
		List<Integer> codes = handler.Run(burn, 313, 314, 315, 317, 312);
		assertEquals(315, (int) Last(codes));
		int progress = 0;
		boolean passed80 = false;
		for(int i = 0; i < codes.size(); i++)
		{
			if(codes.get(i) == 316)
			{
				progress += Integer.parseInt(handler.texts.get(i));
				passed80 |= progress == 80;
			}
		}
		assertEquals(100, progress);
		assertTrue(passed80);
		assertEquals("1.0.5.0", printer.m_strFirmwareVersion);

		burn = new HitiPPR_BurnFirmware(context, "192.168.5.1", 54321, handler);
		burn.SetFirmwareInputStream(context.getAssets().open("FW_PRINGO/ROM_ALL.bin"));
		assertEquals(313, (int) Last(handler.Run(burn, 313, 314, 315, 317, 312)));
	}

	@Test
	public void aStoppedPrinterGivesTheTimeoutOrInSilentModeTheRecoveryError() throws Exception
	{
		printer.Stop();

		assertEquals(Arrays.asList(312), handler.Run(new HitiPPR_GetAllSetting(context, "192.168.5.1", 54321, handler), 338, 339, 312));
		assertEquals(context.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER), handler.texts.get(0));

		HitiPPR_RecoveryPrinter recovery = new HitiPPR_RecoveryPrinter(context, "192.168.5.1", 54321, handler);
		recovery.SetSilentMode();
		assertEquals(Arrays.asList(306), handler.Run(recovery, 305, 306, 312));
	}

	private static Integer Last(List<Integer> codes)
	{
		return codes.get(codes.size() - 1);
	}

	private static byte[] Read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while((read = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
}
