package com.evreza.pringo;

import static org.junit.Assert.assertTrue;

import com.evreza.printerprotocol.request.HitiPPR_PrinterCommand;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

/**
 * The printer screens' tests: each runs against its own printer stand-in on this machine.
 */
public abstract class PrinterStandInTest
{
	protected PrinterStandIn printer;

	@Before
	public void startPrinter() throws Exception
	{
		// Port 0 gives each test its own printer, read back with GetPort, and the property sends
		// the app's printer requests to it.
		printer = new PrinterStandIn(0);
		System.setProperty(HitiPPR_PrinterCommand.PRINTER_ADDRESS_PROPERTY, "127.0.0.1:" + printer.GetPort());
	}

	@After
	public void stopPrinter() throws Exception
	{
		// The printer is stopped and the property cleared, so the next test never reaches this
		// test's printer.
		printer.Stop();
		System.clearProperty(HitiPPR_PrinterCommand.PRINTER_ADDRESS_PROPERTY);
	}

	/**
	 * Runs the main looper until done, as the request threads answer.
	 */
	static void WaitFor(BooleanSupplier done) throws InterruptedException
	{
		// The wait gives up after 20 seconds with a failed assertion. Each pass sleeps 10 ms for
		// the request threads, then runs what they posted to the main looper.
		long end = System.currentTimeMillis() + 20000;
		while(!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}
}
