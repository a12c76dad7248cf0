package com.evreza.ui.drawview.garnishitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.utility.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One item of a DrawView: its bitmap at view scale, where it stands (centre, degree and scale),
 * its ids, its type and where it came from, and the filter shown on it.
 * Types: 0 background, 1 edit photo, 2 border colour piece, 3 colour garnish (sticker, text,
 * brush, roller), 4 QR code, 5 border GS piece, 6 GS garnish, 7 GS mask read from a file.
 * From types: 0 made by the app, 1 asset, 2 file on storage.
 */
public class GarnishItem
{
	public static final String NON_FILTER = "NON_FILTER";

	/**
	 * Seeded with the start time, so each run begins from a different number.
	 */
	private static long s_lLastID = System.currentTimeMillis();

	Context m_Context = null;
	int m_iType = 0;
	int m_iFromType = 0;
	String m_strGarnishPath = null;
	// the original bitmap saved on storage, from which the item can be made again
	String m_strORGPath = null;
	long m_lID = 0;
	long m_lComposeID = -1;

	float m_fX = 0;
	float m_fY = 0;
	float m_fOrgX = 0;
	float m_fOrgY = 0;
	float m_fDegree = 0;
	float m_fScale = 1;
	Matrix m_Matrix = new Matrix();

	Bitmap m_ViewScaleBitmap = null;
	Bitmap m_FilterViewScaleBitmap = null;
	Bitmap m_FilterColorViewScaleBitmap = null;
	Bitmap m_BackUpViewScaleBitmap = null;
	Bitmap m_BackUpFilterViewScaleBitmap = null;
	String m_strFilter = NON_FILTER;

	public GarnishItem(Context context, int iType)
	{
		m_Context = context;
		m_iType = iType;
		m_lID = NewID();
	}

	/**
	 * Synchronized so two threads never get the same id. Ids are unique only within one run,
	 * counted up from the seed.
	 */
	private static synchronized long NewID()
	{
		return ++s_lLastID;
	}

	/** A new id that links items (e.g. the colour and GS parts of one sticker). */
	public static long CreateComposeID()
	{
		return NewID();
	}

	/**
	 * Makes the view bitmap from src (print pixels divided by fViewScale) and puts its centre at
	 * center. src is not kept: the caller may recycle it. Returns 0 or a BitmapMonitorResult code.
	 */
	public int InitUIView(Bitmap src, PointF center, float fViewScale, String strPath, int iFromType)
	{
		// A recycled bitmap cannot be read, so it is treated as no photo.
		if(src == null || src.isRecycled())
		{
			return BitmapMonitorResult.NO_PHOTO;
		}

		// Print size over view scale, never under 1 pixel. For example, 3000 px at scale 2.5 gives
		// 1200, and 1 px at scale 4 rounds to 0, which becomes 1.
		int iWidth = Math.max(1, Math.round(src.getWidth() / fViewScale));
		int iHeight = Math.max(1, Math.round(src.getHeight() / fViewScale));

		try
		{
			Bitmap bmp = Bitmap.createScaledBitmap(src, iWidth, iHeight, true);
			// createScaledBitmap may hand back src itself when the size is the same. Copying keeps
			// the view bitmap alive when the caller recycles src.
			if(bmp == src)
			{
				bmp = src.copy(Bitmap.Config.ARGB_8888, false);
			}
			if(bmp == null)
			{
				// copy may return null; this is reported as a decode failure.
				return BitmapMonitorResult.DECODE_FAIL;
			}
			m_ViewScaleBitmap = bmp;
		}
		catch(OutOfMemoryError e)
		{
			return BitmapMonitorResult.OUT_OF_MEMORY;
		}

		// A new view bitmap makes any old filter or fine tuning out of date.
		m_FilterViewScaleBitmap = null;
		m_FilterColorViewScaleBitmap = null;
		m_strGarnishPath = strPath;
		m_iFromType = iFromType;
		// The centre where the item is placed first is also kept as its original point.
		m_fX = m_fOrgX = center.x;
		m_fY = m_fOrgY = center.y;
		UpdateMatrix();
		return 0;
	}

	/**
	 * Saves the original (print size) bitmap of item as a PNG in the app folder's strSubFolder,
	 * so that a saved edit can make the item again. Returns 0 or BitmapMonitorResult.FILE_NOT_FOUND.
	 */
	public static int SaveGarnishORGBitmap(Context context, String strSubFolder, GarnishItem item, Bitmap org)
	{
		File folder = new File(FileUtility.GetSDAppRootPath(context) + strSubFolder);
		// The result of mkdirs is not checked; a folder that cannot be made shows up as an
		// IOException when the file is opened.
		folder.mkdirs();
		// The file is named after the item's id, so the same id overwrites the earlier file.
		File file = new File(folder, item.GetID() + ".png");

		try(FileOutputStream out = new FileOutputStream(file))
		{
			if(!org.compress(Bitmap.CompressFormat.PNG, 100, out))
			{
				return BitmapMonitorResult.FILE_NOT_FOUND;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return BitmapMonitorResult.FILE_NOT_FOUND;
		}

		// Set only after the PNG is written, so a failed save leaves the old path.
		item.m_strORGPath = file.getPath();
		return 0;
	}

	// The drawing matrix: scale and turn about the bitmap's centre, then move the centre to x,y.
	void UpdateMatrix()
	{
		// The steps after the reset must stay in this order. Scaling or turning after the last
		// translate would swing the item about the view origin, not its own centre.
		m_Matrix.reset();
		if(m_ViewScaleBitmap != null)
		{
			// With no bitmap, the scale and turn are about the top left corner.
			m_Matrix.postTranslate(-m_ViewScaleBitmap.getWidth() / 2f, -m_ViewScaleBitmap.getHeight() / 2f);
		}
		m_Matrix.postScale(m_fScale, m_fScale);
		m_Matrix.postRotate(m_fDegree);
		m_Matrix.postTranslate(m_fX, m_fY);
	}

	public long GetID()
	{
		return m_lID;
	}

	public void SetID(long lID)
	{
		m_lID = lID;
	}

	public long GetComposeID()
	{
		return m_lComposeID;
	}

	public void SetComposeID(long lComposeID)
	{
		m_lComposeID = lComposeID;
	}

	public int GetType()
	{
		return m_iType;
	}

	public int GetFromType()
	{
		return m_iFromType;
	}

	public String GetGarnishPath()
	{
		return m_strGarnishPath;
	}

	public String GetORGPath()
	{
		return m_strORGPath;
	}

	public void SetORGPath(String strORGPath)
	{
		m_strORGPath = strORGPath;
	}

	/** The IMAGE_FILTER_TYPE name of the filter shown, or NON_FILTER. */
	public String GetFilter()
	{
		return m_strFilter;
	}

	public Matrix GetMatrix()
	{
		return m_Matrix;
	}

	public float GetX()
	{
		return m_fX;
	}

	public float GetY()
	{
		return m_fY;
	}

	public void SetX(float fX)
	{
		m_fX = fX;
		UpdateMatrix();
	}

	public void SetY(float fY)
	{
		m_fY = fY;
		UpdateMatrix();
	}

	/** Moves the item's centre to x,y. */
	public void SetTransMatrix(float fX, float fY)
	{
		m_fX = fX;
		m_fY = fY;
		UpdateMatrix();
	}

	/** Where the item was put when it was made. */
	public PointF GetOrgPoint()
	{
		return new PointF(m_fOrgX, m_fOrgY);
	}

	public float GetDegree()
	{
		return m_fDegree;
	}

	public void SetDegree(float fDegree)
	{
		// The sign is kept: 725 gives 5, and -370 gives -10.
		m_fDegree = fDegree % 360;
		UpdateMatrix();
	}

	public float GetScale()
	{
		return m_fScale;
	}

	public void SetScale(float fScale)
	{
		m_fScale = fScale;
		UpdateMatrix();
	}

	/** The bitmap shown: fine tuned, else filtered, else as made. */
	public Bitmap GetUIBitmap()
	{
		// Fine tuning comes before the filter, which comes before the plain bitmap.
		if(m_FilterColorViewScaleBitmap != null)
			return m_FilterColorViewScaleBitmap;
		if(m_FilterViewScaleBitmap != null)
			return m_FilterViewScaleBitmap;
		return m_ViewScaleBitmap;
	}

	/** With bOriginal true, the bitmap as made, without filter. */
	public Bitmap GetUIBitmap(boolean bOriginal)
	{
		return bOriginal ? m_ViewScaleBitmap : GetUIBitmap();
	}

	/** Keeps the unfiltered bitmap as the start of every filter. */
	public void SetBackUpViewScaleBitmap()
	{
		m_BackUpViewScaleBitmap = m_ViewScaleBitmap;
	}

	public Bitmap GetBackUpViewScaleBitmap()
	{
		return m_BackUpViewScaleBitmap;
	}

	/** Keeps the filtered bitmap, before fine tuning, as the start of every fine tuning. */
	public void SetBackUpFilterViewScaleBitmap()
	{
		// With no filter shown, fine tuning starts from the plain bitmap.
		m_BackUpFilterViewScaleBitmap = (m_FilterViewScaleBitmap != null) ? m_FilterViewScaleBitmap : m_ViewScaleBitmap;
	}

	public Bitmap GetBackUpFilterViewScaleBitmap()
	{
		return m_BackUpFilterViewScaleBitmap;
	}

	/** Shows bmp as the filtered bitmap; any fine tuning is dropped. Returns 0. */
	public int SetFilterViewScaleBitmap(Bitmap bmp, String strFilter)
	{
		m_FilterViewScaleBitmap = bmp;
		// Fine tuning is made from the filtered bitmap, so a new filter makes it stale.
		m_FilterColorViewScaleBitmap = null;
		m_strFilter = strFilter;
		return 0;
	}

	/** Shows bmp as the fine tuned bitmap (made by the caller from these values). Returns 0. */
	public int SetFilterColorViewScaleBitmap(Bitmap bmp, float fHue, float fSaturation, float fLight, float fContrast,
			float fRed, float fGreen, float fBlue)
	{
		// Only the bitmap is kept; the values are not stored on the item.
		m_FilterColorViewScaleBitmap = bmp;
		return 0;
	}

	/** Back to the bitmap as made: no filter and no fine tuning. */
	public void ResetViewScaleBitmap()
	{
		SetFilterViewScaleBitmap(null, NON_FILTER);
	}

	/** Back to the filtered bitmap without fine tuning. */
	public void ResetFilterViewScaleBitmap()
	{
		m_FilterColorViewScaleBitmap = null;
	}

	/** Drops the kept filtered bitmap, so that the next backup takes the filter now shown. */
	public void RemoveFilterViewScaleBitmap()
	{
		m_BackUpFilterViewScaleBitmap = null;
	}
}
