/*
 * Checks which firmware version GetTheNewestFWVersion reports before and after image files are
 * written to the FW_PRINGO folder under the app root. The first element of each pair is expected
 * to be 1 only where a written image wins.
 */
package com.evreza.printerprotocol.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.evreza.utility.FileUtility;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BurnFWUtilityTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aDownloadedImageIsTheNewestOnlyWhenItsVersionIsHigher() throws Exception
	{
		assertEquals(Pair.create(0, "1050"), BurnFWUtility.GetTheNewestFWVersion(context, "0504", true));
		assertEquals(Pair.create(0, "1.0.3.0"), BurnFWUtility.GetTheNewestFWVersion(context, 5, false));

		File folder = new File(FileUtility.GetSDAppRootPath(context), "FW_PRINGO");
		folder.mkdirs();
		try(FileOutputStream out = new FileOutputStream(new File(folder, "ROM_ALL.bin")))
		{
			out.write("1.1.0.0\t0\n".getBytes());
		}
		try(FileOutputStream out = new FileOutputStream(new File(folder, "ROM_ALL_p235.bin")))
		{
			out.write("1.0.1.0\t0\n".getBytes());
		}
		assertEquals(Pair.create(1, "1100"), BurnFWUtility.GetTheNewestFWVersion(context, 4, true));
		assertEquals(Pair.create(0, "1020"), BurnFWUtility.GetTheNewestFWVersion(context, "050B", true));
	}
}
