package com.evreza.bitmapmanager;

import android.graphics.Bitmap;

/**
 * Makes bitmaps without throwing: each call gives a BitmapMonitorResult with a code and the
 * bitmap, and running out of memory is a code like any other error.
 */
public class BitmapMonitor
{
	public static BitmapMonitorResult Copy(Bitmap bitmap, Bitmap.Config config, boolean bMutable)
	{
		if(bitmap == null)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.NO_PHOTO, null);
		}

		try
		{
			Bitmap copy = bitmap.copy(config, bMutable);
			if(copy == null)
			{
				return new BitmapMonitorResult(BitmapMonitorResult.DECODE_FAIL, null);
			}
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, copy);
		}
		catch(OutOfMemoryError e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.OUT_OF_MEMORY, null);
		}
	}
}
