/*
 * Holds a BitmapMonitor outcome as a numeric code plus the bitmap made, and turns a code into the
 * message shown to the user.
 */
package com.evreza.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.evreza.pringo.R;

/**
 * Result of a BitmapMonitor call: a code (0 = success) and the bitmap made.
 */
public class BitmapMonitorResult
{
	public static final int SUCCESS = 0;
	public static final int ILLEGAL_RATIO = 94;
	public static final int OUT_OF_MEMORY = 95;
	public static final int DECODE_FAIL = 96;
	public static final int FILE_NOT_FOUND = 97;
	public static final int NO_PHOTO = 100;

	/**
	 * A result made with the public constructor reads as success with a null bitmap until
	 * SetResult changes the code.
	 */
	private int m_iResult = SUCCESS;
	private Bitmap m_Bitmap = null;

	public BitmapMonitorResult()
	{
	}

	/**
	 * This constructor is package-private, so results that carry a bitmap are made inside this
	 * package.
	 */
	BitmapMonitorResult(int iResult, Bitmap bitmap)
	{
		m_iResult = iResult;
		m_Bitmap = bitmap;
	}

	public boolean IsSuccess()
	{
		return m_iResult == SUCCESS;
	}

	public int GetResult()
	{
		return m_iResult;
	}

	public void SetResult(int iResult)
	{
		m_iResult = iResult;
	}

	public Bitmap GetBitmap()
	{
		return m_Bitmap;
	}

	public String GetError(Context context)
	{
		return GetError(context, m_iResult);
	}

	/**
	 * The message shown to the user for a result code; the code itself is added to it.
	 */
	public static String GetError(Context context, int iResult)
	{
		int iMessage;

		switch(iResult)
		{
			case ILLEGAL_RATIO:
				iMessage = R.string.BITMAP_ERROR_ILLEGAL_RATIO;
				break;
			case OUT_OF_MEMORY:
				iMessage = R.string.BITMAP_ERROR_OUT_OF_MEMORY;
				break;
			case DECODE_FAIL:
				iMessage = R.string.BITMAP_ERROR_DECODE_FAIL;
				break;
			case FILE_NOT_FOUND:
				iMessage = R.string.BITMAP_ERROR_FILE_NOT_FOUND;
				break;
			case NO_PHOTO:
				iMessage = R.string.BITMAP_ERROR_NO_PHOTO;
				break;
			default:
				iMessage = R.string.BITMAP_ERROR_UNKNOWN;
				break;
		}

		// A code without its own case gets the generic message. The code is always appended, e.g.
		// OUT_OF_MEMORY gives its message followed by (code:95).
		return context.getString(iMessage) + "(code:" + iResult + ")";
	}
}
