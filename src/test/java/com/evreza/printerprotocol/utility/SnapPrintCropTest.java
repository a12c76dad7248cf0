/*
 * Crops a landscape shot with SnapPrintCrop and checks the saved result's size and the colour at
 * both of its edges. The listener writes the result path, or "fail" and the error, into a
 * one-element array. The test polls that array for up to 20 s while idling the main looper.
 */
package com.evreza.printerprotocol.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapPrintCropTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aLandscapeShotIsCroppedAboutItsCentreToTheLandscapePrintSize() throws Exception
	{
		// 400 x 200 with blue 40 px bands at both ends: the 300 x 200 middle has the print's 3:2
		Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(shot).drawRect(0, 0, 40, 200, blue);
		new Canvas(shot).drawRect(360, 0, 400, 200, blue);
		File file = new File(context.getCacheDir(), "shot.png");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		String[] result = new String[1];
		// Height 120 and width 180, and the result must come out 180 wide and 120 high.
		SnapPrintCrop crop = new SnapPrintCrop(context, 120, 180);
		crop.SetSnaplistener(new SnapPrintCrop.SnapCropListener()
		{
			@Override public void SetProgress(boolean bRet) { }
			@Override public void CropSuccess(String path) { result[0] = path; }
			@Override public void CropFail(String error) { result[0] = "fail " + error; }
		});
		crop.execute(file.getPath());
		long end = System.currentTimeMillis() + 20000;
		while(result[0] == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}

		Bitmap print = BitmapFactory.decodeFile(result[0]);
		assertEquals(180, print.getWidth());
		assertEquals(120, print.getHeight());
		// A centred 3:2 crop of the 200 px height is 300 wide, x 50 to 350 of the shot, and
		// scaling it to 180 is a factor of 0.6. Output column 2 then maps to about x 53 and column
		// 177 to about x 345, both red, while a crop starting at x 0 or ending at 400 would put
		// blue there. The thresholds leave room for blended pixels.
		assertTrue(Color.red(print.getPixel(2, 60)) > 200 && Color.blue(print.getPixel(2, 60)) < 60);
		assertTrue(Color.red(print.getPixel(177, 60)) > 200 && Color.blue(print.getPixel(177, 60)) < 60);
	}
}
