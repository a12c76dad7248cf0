/*
 * Runs ImageFilter on a 4 by 4 bitmap of one colour, so any pixel stands for all, and checks both
 * the return codes and the resulting colour.
 */
package com.evreza.ImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest
{
	private final ImageFilter filter = new ImageFilter(RuntimeEnvironment.getApplication());

	private static Bitmap Photo()
	{
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(120, 80, 200));
		return bmp;
	}

	@Test
	public void eachFilterTypeChangesThePixelsInItsOwnWay()
	{
		Set<Integer> results = new HashSet<Integer>();
		// NON and the S_B_C fine-tuning type are skipped: NON is checked below to change nothing,
		// and the fine-tuning type goes through ProcessImage_HSBC.
		for(ImageFilter.IMAGE_FILTER_TYPE type : ImageFilter.IMAGE_FILTER_TYPE.values())
		{
			if(type == ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON
					|| type == ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new)
				continue;
			Bitmap bmp = Photo();
			assertEquals(0, filter.ProcessImage(bmp, type));
			assertNotEquals(type.toString(), Color.rgb(120, 80, 200), bmp.getPixel(1, 1));
			results.add(bmp.getPixel(1, 1));
		}
		// The set keeps distinct colours only, so this size proves that no two of the remaining
		// filters give the same result.
		assertEquals(ImageFilter.IMAGE_FILTER_TYPE.values().length - 2, results.size());
	}

	@Test
	public void noFilterLeavesThePixels()
	{
		Bitmap bmp = Photo();
		assertEquals(0, filter.ProcessImage(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON));
		assertEquals(Color.rgb(120, 80, 200), bmp.getPixel(1, 1));
	}

	@Test
	public void fineTuningWithZeroOffsetsLeavesThePixelsAndLightRaisesThem()
	{
		Bitmap bmp = Photo();
		// Zero offsets must return the exact starting colour; the next call's offsets must give
		// equal red and blue, with red above the original 120.
		filter.ProcessImage_HSBC(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, 0, 0, 0);
		assertEquals(Color.rgb(120, 80, 200), bmp.getPixel(1, 1));

		filter.ProcessImage_HSBC(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, -100, 20, 0);
		int pixel = bmp.getPixel(1, 1);
		assertEquals(Color.red(pixel), Color.blue(pixel));
		assertEquals(true, Color.red(pixel) > 120);
	}

	@Test
	public void aBitmapThatCannotBeWrittenIsRefused()
	{
		// copy with false gives an immutable bitmap; ProcessImage returns -1 for it and for null,
		// and leaves its pixels untouched.
		Bitmap bmp = Photo().copy(Bitmap.Config.ARGB_8888, false);
		assertEquals(-1, filter.ProcessImage(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1));
		assertEquals(-1, filter.ProcessImage(null, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1));
		assertEquals(Color.rgb(120, 80, 200), bmp.getPixel(1, 1));
	}
}
