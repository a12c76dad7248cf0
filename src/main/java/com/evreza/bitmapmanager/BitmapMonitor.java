package com.evreza.bitmapmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Makes bitmaps without throwing: each call gives a BitmapMonitorResult with a code and the
 * bitmap, and running out of memory is a code like any other error.
 */
public class BitmapMonitor
{
	/**
	 * A photo whose long side is more than this many times its short side cannot be printed.
	 */
	public static final float MAX_LEGAL_RATIO = 3f;

	/**
	 * Long side of a preview, for the calls that ask for one.
	 */
	public static final int PREVIEW_SIDE = 1024;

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

	public static BitmapMonitorResult CreateBitmap(int iWidth, int iHeight, Bitmap.Config config)
	{
		try
		{
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, Bitmap.createBitmap(iWidth, iHeight, config));
		}
		catch(OutOfMemoryError e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.OUT_OF_MEMORY, null);
		}
	}

	/**
	 * Decodes a photo file; bPreview asks for it made smaller, down to about PREVIEW_SIDE.
	 */
	public static BitmapMonitorResult CreateBitmap(String strPath, boolean bPreview)
	{
		// A missing file is reported apart from one that exists but will not decode.
		if(strPath == null || !new File(strPath).exists())
		{
			return new BitmapMonitorResult(BitmapMonitorResult.FILE_NOT_FOUND, null);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		if(bPreview)
		{
			// The first pass reads only the size, so the sample size is picked without decoding
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, options);
			// E.g. 4000x3000 gives 2 and decodes at 2000x1500; going to 4 would put a side below
			// PREVIEW_SIDE.
			options.inSampleSize = SampleSize(options.outWidth, options.outHeight, PREVIEW_SIDE, PREVIEW_SIDE);
			options.inJustDecodeBounds = false;
		}

		try
		{
			return Decoded(BitmapFactory.decodeFile(strPath, options));
		}
		catch(OutOfMemoryError e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.OUT_OF_MEMORY, null);
		}
	}

	public static BitmapMonitorResult CreateBitmap(InputStream inStream, boolean bPreview)
	{
		try
		{
			// A stream cannot be read twice, so it is decoded in full and then scaled down.
			Bitmap bmp = BitmapFactory.decodeStream(inStream);
			if(bmp != null && bPreview)
			{
				return DownSize(bmp, PREVIEW_SIDE);
			}
			return Decoded(bmp);
		}
		catch(OutOfMemoryError e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.OUT_OF_MEMORY, null);
		}
	}

	public static BitmapMonitorResult GetBitmapFromFile(Context context, String strPath, boolean bPreview)
	{
		return CreateBitmap(strPath, bPreview);
	}

	/**
	 * Decodes a photo file, or downloads and decodes it when given an http(s) address.
	 */
	public static BitmapMonitorResult DecodeImage(String strPathOrUrl)
	{
		if(strPathOrUrl == null || !strPathOrUrl.matches("(?i)https?://.*"))
		{
			return CreateBitmap(strPathOrUrl, false);
		}

		// This read goes over the network and blocks, so the call belongs off the UI thread.
		try(InputStream in = new URL(strPathOrUrl).openStream())
		{
			return CreateBitmap(in, false);
		}
		catch(IOException e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.FILE_NOT_FOUND, null);
		}
	}

	public static BitmapMonitorResult CreateScaledBitmap(Bitmap bitmap, int iWidth, int iHeight, boolean bFilter)
	{
		if(bitmap == null)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.NO_PHOTO, null);
		}

		try
		{
			return Decoded(Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, bFilter));
		}
		catch(OutOfMemoryError e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.OUT_OF_MEMORY, null);
		}
	}

	/**
	 * The photo scaled to cover w x h and cut to it around its centre.
	 */
	public static BitmapMonitorResult CreateCroppedBitmapNew(Context context, Uri uri, int iWidth, int iHeight)
	{
		BitmapFactory.Options options = Bounds(context, uri);
		if(options == null)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.FILE_NOT_FOUND, null);
		}
		// Sampling keeps both sides at least the target, so a larger photo is then only shrunk.
		options.inSampleSize = SampleSize(options.outWidth, options.outHeight, iWidth, iHeight);
		options.inJustDecodeBounds = false;

		try(InputStream in = context.getContentResolver().openInputStream(uri))
		{
			Bitmap source = BitmapFactory.decodeStream(in, null, options);
			if(source == null)
			{
				return new BitmapMonitorResult(BitmapMonitorResult.DECODE_FAIL, null);
			}

			Bitmap cropped = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
			// The larger ratio covers the target on both sides, and the overflow is cut evenly:
			// 2000x1000 into 500x500 scales by 0.5 to 1000x500, shifted left by 250.
			float fScale = Math.max((float) iWidth / source.getWidth(), (float) iHeight / source.getHeight());
			Matrix matrix = new Matrix();
			matrix.postScale(fScale, fScale);
			matrix.postTranslate((iWidth - source.getWidth() * fScale) / 2, (iHeight - source.getHeight() * fScale) / 2);
			new Canvas(cropped).drawBitmap(source, matrix, null);
			source.recycle();
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, cropped);
		}
		catch(IOException e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.FILE_NOT_FOUND, null);
		}
		catch(OutOfMemoryError e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.OUT_OF_MEMORY, null);
		}
	}

	/**
	 * Saves the photo at strSrc as a JPEG at strDst, no wider than iMaxWidth.
	 */
	public static BitmapMonitorResult DownSizeBitmap(String strSrc, String strDst, int iMaxWidth)
	{
		BitmapMonitorResult bmr = CreateBitmap(strSrc, false);
		if(!bmr.IsSuccess())
		{
			return bmr;
		}

		Bitmap bmp = bmr.GetBitmap();
		if(bmp.getWidth() > iMaxWidth)
		{
			// Keeps the aspect ratio with integer division, e.g. 4000x3000 at 1000 wide gives
			// 1000x750.
			bmr = CreateScaledBitmap(bmp, iMaxWidth, bmp.getHeight() * iMaxWidth / bmp.getWidth(), true);
			// The full-size bitmap is recycled whether or not scaling worked.
			bmp.recycle();
			if(!bmr.IsSuccess())
			{
				return bmr;
			}
			bmp = bmr.GetBitmap();
		}

		try(FileOutputStream out = new FileOutputStream(strDst))
		{
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, null);
		}
		catch(IOException e)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.FILE_NOT_FOUND, null);
		}
		finally
		{
			// Runs on every path, including a failed open of strDst.
			bmp.recycle();
		}
	}

	public static boolean BitmapExist(Context context, String strPath)
	{
		return strPath != null && new File(strPath).isFile();
	}

	/**
	 * True when the photo is at least as high as it is wide.
	 */
	public static boolean IsVertical(Context context, Uri uri)
	{
		BitmapFactory.Options options = Bounds(context, uri);
		// A photo that cannot be opened counts as vertical.
		return options == null || options.outHeight >= options.outWidth;
	}

	/**
	 * SUCCESS when the photo can be printed; FILE_NOT_FOUND, DECODE_FAIL, or ILLEGAL_RATIO when
	 * its long side is more than MAX_LEGAL_RATIO times its short side.
	 */
	public static BitmapMonitorResult IsLegalRatio(Context context, Uri uri)
	{
		BitmapFactory.Options options = Bounds(context, uri);
		if(options == null)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.FILE_NOT_FOUND, null);
		}

		int iShort = Math.min(options.outWidth, options.outHeight);
		int iLong = Math.max(options.outWidth, options.outHeight);
		// Bounds decoding leaves -1 for a photo it cannot read, which lands here.
		if(iShort <= 0)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.DECODE_FAIL, null);
		}
		// E.g. 1000x3000 passes and 1000x3001 is ILLEGAL_RATIO.
		if(iLong > iShort * MAX_LEGAL_RATIO)
		{
			return new BitmapMonitorResult(BitmapMonitorResult.ILLEGAL_RATIO, null);
		}
		return new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, null);
	}

	public static void TrySystemGC()
	{
		System.gc();
	}

	public static void ShowHeapSize(Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Log.i("BitmapMonitor", "memory class " + manager.getMemoryClass() + "MB, max heap "
				+ Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB");
	}

	private static BitmapMonitorResult Decoded(Bitmap bmp)
	{
		return bmp == null ? new BitmapMonitorResult(BitmapMonitorResult.DECODE_FAIL, null)
				: new BitmapMonitorResult(BitmapMonitorResult.SUCCESS, bmp);
	}

	private static BitmapMonitorResult DownSize(Bitmap bmp, int iMaxSide)
	{
		int iLong = Math.max(bmp.getWidth(), bmp.getHeight());
		if(iLong <= iMaxSide)
		{
			return Decoded(bmp);
		}
		// E.g. 3000x2000 with a 1024 long side gives 1024x682.
		BitmapMonitorResult bmr = CreateScaledBitmap(bmp, bmp.getWidth() * iMaxSide / iLong, bmp.getHeight() * iMaxSide / iLong, true);
		// The source is recycled once scaled, so callers must not use it again; a photo already
		// small enough is returned as is.
		bmp.recycle();
		return bmr;
	}

	/**
	 * The photo's size, without decoding it; null when it cannot be opened.
	 */
	private static BitmapFactory.Options Bounds(Context context, Uri uri)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try(InputStream in = context.getContentResolver().openInputStream(uri))
		{
			BitmapFactory.decodeStream(in, null, options);
			return options;
		}
		catch(IOException | SecurityException e)
		{
			return null;
		}
	}

	/**
	 * The largest power of two that keeps the decoded photo at least w x h.
	 */
	private static int SampleSize(int iSrcWidth, int iSrcHeight, int iWidth, int iHeight)
	{
		int iSample = 1;
		// Doubles only while both sides stay at or above the target; 1 when the photo is already
		// smaller.
		while(iSrcWidth / (iSample * 2) >= iWidth && iSrcHeight / (iSample * 2) >= iHeight)
		{
			iSample *= 2;
		}
		return iSample;
	}
}
