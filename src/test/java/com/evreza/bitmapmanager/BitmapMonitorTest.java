/*
 * Saves red JPEG photos of chosen sizes in the app's temp folder. It then checks that
 * BitmapMonitor finds, loads, measures, ratio-checks and crops them, through both file and content
 * URIs. Save records the URI that FileUtility.SavePhoto returns, and the first test reads it.
 */
package com.evreza.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapMonitorTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private Uri m_SavedUri = null;

	private String Save(int iWidth, int iHeight)
	{
		Bitmap bmp = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888).GetBitmap();
		bmp.eraseColor(Color.RED);
		String strFolder = FileUtility.GetSDAppRootPath(context) + "/temp";
		FileUtility.CreateFolder(strFolder);
		String strPath = strFolder + "/" + FileUtility.GetNewNameWithExt(".jpg", "HITI_IMG");
		m_SavedUri = FileUtility.SavePhoto(context, strPath, bmp, Bitmap.CompressFormat.JPEG);
		assertNotNull(m_SavedUri);
		return strPath;
	}

	@Test
	public void savedPhotoIsFoundAgainAtItsSize()
	{
		String strPath = Save(120, 180);

		assertTrue(BitmapMonitor.BitmapExist(context, strPath));
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(strPath, false);
		assertTrue(bmr.IsSuccess());
		assertEquals(120, bmr.GetBitmap().getWidth());
		assertEquals(180, bmr.GetBitmap().getHeight());
		int iPixel = bmr.GetBitmap().getPixel(60, 90);
		// Allows a margin rather than exact pure red, since the photo went through lossy JPEG;
		// (60, 90) is the centre.
		assertTrue(Color.red(iPixel) > 240 && Color.green(iPixel) < 16);
		// The photo is 120 wide by 180 high, so it must count as vertical.
		assertTrue(BitmapMonitor.IsVertical(context, Uri.fromFile(new File(strPath))));

		// The saved photo's URI is a content URI, so cropping is checked on that kind as well as
		// on file URIs.
		assertEquals("content", m_SavedUri.getScheme());
		BitmapMonitorResult registered = BitmapMonitor.CreateCroppedBitmapNew(context, m_SavedUri, 120, 180);
		assertTrue(registered.IsSuccess());
	}

	@Test
	public void ratioCheckAcceptsAPrintablePhotoAndRejectsAPanoramaOrAMissingFile()
	{
		// 400 by 600 is 2:3 and passes, while 1000 by 200 is 5:1 and is refused; a missing file
		// gives FILE_NOT_FOUND from both the URI form and the path form.
		assertEquals(BitmapMonitorResult.SUCCESS, BitmapMonitor.IsLegalRatio(context, Uri.fromFile(new File(Save(400, 600)))).GetResult());
		assertEquals(BitmapMonitorResult.ILLEGAL_RATIO, BitmapMonitor.IsLegalRatio(context, Uri.fromFile(new File(Save(1000, 200)))).GetResult());
		assertEquals(BitmapMonitorResult.FILE_NOT_FOUND, BitmapMonitor.IsLegalRatio(context, Uri.parse("file:///no/such.jpg")).GetResult());
		assertEquals(BitmapMonitorResult.FILE_NOT_FOUND, BitmapMonitor.CreateBitmap("/no/such.jpg", false).GetResult());
	}

	@Test
	public void croppedPhotoHasExactlyTheAskedSize()
	{
		// A square 300 by 300 photo must come out at exactly 100 by 150, a different shape from
		// the source.
		BitmapMonitorResult bmr = BitmapMonitor.CreateCroppedBitmapNew(context, Uri.fromFile(new File(Save(300, 300))), 100, 150);
		assertTrue(bmr.IsSuccess());
		assertEquals(100, bmr.GetBitmap().getWidth());
		assertEquals(150, bmr.GetBitmap().getHeight());
	}
}
