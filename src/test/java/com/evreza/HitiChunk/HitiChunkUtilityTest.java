/*
 * Checks that a mask bitmap written into a saved PNG photo reads back pixel for pixel and that the
 * photo still decodes with its colours. It also checks that a photo without a mask, or a path with
 * no file, yields no mask. Robolectric's native graphics mode is used so that PNG encoding and
 * decoding really take place.
 */
package com.evreza.HitiChunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HitiChunkUtilityTest
{
	private static final int GS_COLOR = 0xC0C0C0;
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Saves a 40 by 60 solid blue PNG under the app root, with a fresh name on each call.
	 */
	private String SavePhoto()
	{
		Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		String strPath = FileUtility.GetSDAppRootPath(context) + "/" + FileUtility.GetNewNameWithExt(".png", "edit");
		assertTrue(FileUtility.SaveBitmap(strPath, photo, Bitmap.CompressFormat.PNG));
		return strPath;
	}

	private static int[] Pixels(Bitmap bmp)
	{
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return pixels;
	}

	@Test
	public void maskWrittenIntoThePhotoIsReadBackEqualAndThePhotoStaysAPng()
	{
		String strPath = SavePhoto();
		Bitmap mask = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		// Only rows 0 to 29 get the opaque grey; the lower half stays fully transparent as
		// created, so the read-back must keep both kinds of pixel.
		for(int y = 0; y < 30; y++)
		{
			for(int x = 0; x < 40; x++)
			{
				mask.setPixel(x, y, 0xFF000000 | GS_COLOR);
			}
		}

		assertTrue(HitiChunkUtility.AddHiTiChunk(strPath, mask, HitiChunk.ChunkType.PNG));
		// Writing the mask a second time must still succeed and leave the same mask readable.
		assertTrue(HitiChunkUtility.AddHiTiChunk(strPath, mask, HitiChunk.ChunkType.PNG));

		Bitmap readBack = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		assertTrue(HitiChunkUtility.GetMaskFromFile(strPath, readBack, GS_COLOR));
		assertArrayEquals(Pixels(mask), Pixels(readBack));

		Bitmap photo = BitmapFactory.decodeFile(strPath);
		assertNotNull(photo);
		// (20, 50) lies in the lower, unmasked half, so the photo pixel there must still be plain
		// blue.
		assertTrue(photo.getPixel(20, 50) == Color.BLUE);
	}

	@Test
	public void photoWithoutMaskOrNotAPngGivesNoMask()
	{
		Bitmap readBack = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		assertFalse(HitiChunkUtility.GetMaskFromFile(SavePhoto(), readBack, GS_COLOR));
		assertFalse(HitiChunkUtility.GetMaskFromFile("/no/such.png", readBack, GS_COLOR));
	}
}
