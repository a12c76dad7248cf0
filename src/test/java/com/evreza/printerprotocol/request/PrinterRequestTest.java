/*
 * Runs a printer recovery request against a stopped printer and checks the message codes it posts.
 * RecordingHandler keeps each message's what value, and Run starts a request, then idles the main
 * looper until the newest recorded code is one of the given final codes.
 */
package com.evreza.printerprotocol.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.evreza.printerprotocol.MSGHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

		@Override
		public void handleMessage(Message msg)
		{
			codes.add(msg.what);
		}

		// runs the request and returns the codes it posted, up to the first of the final ones
		List<Integer> Run(HitiPPR_PrinterCommand request, Integer... finalCodes) throws InterruptedException
		{
			codes.clear();
			request.start();
			long end = System.currentTimeMillis() + 20000;
			// The wait ends only on a final code; the 20 s deadline turns a request that never
			// finishes into a failed assertion listing what did arrive. The list returned is the
			// live one, which the next Run clears.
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
	public void aStoppedPrinterInSilentModeGivesTheRecoveryErrorNotTheTimeout() throws Exception
	{
		printer.Stop();

		HitiPPR_RecoveryPrinter recovery = new HitiPPR_RecoveryPrinter(context, "192.168.5.1", 54321, handler);
		recovery.SetSilentMode();
		// Any of 305, 306 or 312 ends the wait, and the whole list must then be 306 alone.
		assertEquals(Arrays.asList(306), handler.Run(recovery, 305, 306, 312));
	}
}
