package com.evreza.printerprotocol.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import com.evreza.utility.FileUtility;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.utility.PringoConvenientConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a camera shot about its centre to the print's side ratio and scales it to the print size
 * (short side by long side, turned the way the shot is), saved as a new JPEG in the app's temp
 * folder. The listener gets the new path, or the error: null when memory ran out.
 */
public class SnapPrintCrop extends AsyncTask<String, Void, String>
{
	public interface SnapCropListener
	{
		void SetProgress(boolean bRet);

		void CropSuccess(String strSnapPhotoPath);

		void CropFail(String strError);
	}

	private Context m_Context;
	private int m_iShortSide;
	private int m_iLongSide;
	private SnapCropListener m_SnapCropListener = null;
	private String m_strError = null;

	public SnapPrintCrop(Context context, int iShortSide, int iLongSide)
	{
		m_Context = context;
		m_iShortSide = iShortSide;
		m_iLongSide = iLongSide;
	}

	public void SetSnaplistener(SnapCropListener listener)
	{
		m_SnapCropListener = listener;
	}

	@Override
	protected void onPreExecute()
	{
		// The listener must be set before execute; it is called with no null check.
		m_SnapCropListener.SetProgress(true);
	}

	@Override
	protected String doInBackground(String... strPath)
	{
		try
		{
			Bitmap photo = BitmapFactory.decodeFile(strPath[0]);
			if(photo == null)
			{
				// decodeFile returns null both for a missing file and for an unreadable one;
				// checking existence tells the two apart.
				int iError = new File(String.valueOf(strPath[0])).exists() ? BitmapMonitorResult.DECODE_FAIL : BitmapMonitorResult.FILE_NOT_FOUND;
				m_strError = BitmapMonitorResult.GetError(m_Context, iError);
				return null;
			}

			// A square shot counts as portrait.
			boolean boLandscape = photo.getWidth() > photo.getHeight();
			int iWidth = boLandscape ? m_iLongSide : m_iShortSide;
			int iHeight = boLandscape ? m_iShortSide : m_iLongSide;
			// the largest part of the shot with the print's ratio
			int iCropWidth = Math.min(photo.getWidth(), (int) ((long) photo.getHeight() * iWidth / iHeight));
			int iCropHeight = Math.min(photo.getHeight(), (int) ((long) photo.getWidth() * iHeight / iWidth));
			int iLeft = (photo.getWidth() - iCropWidth) / 2;
			int iTop = (photo.getHeight() - iCropHeight) / 2;

			Bitmap print = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
			new Canvas(print).drawBitmap(photo, new Rect(iLeft, iTop, iLeft + iCropWidth, iTop + iCropHeight), new Rect(0, 0, iWidth, iHeight), null);

			File folder = new File(FileUtility.GetSDAppRootPath(m_Context), PringoConvenientConst.PRINGO_TEMP_FOLDER);
			// The result is not checked; a missing folder shows up as an IOException from
			// FileOutputStream.
			folder.mkdirs();
			File file = new File(folder, FileUtility.GetNewNameWithExt(".jpg", PringoConvenientConst.NEW_FILE_NAME_IMG));
			try(FileOutputStream out = new FileOutputStream(file))
			{
				print.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			return file.getPath();
		}
		catch(IOException e)
		{
			m_strError = e.getMessage();
			return null;
		}
		catch(OutOfMemoryError e)
		{
			// m_strError stays null, so CropFail gets null when memory runs out.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String strSnapPhotoPath)
	{
		m_SnapCropListener.SetProgress(false);
		if(strSnapPhotoPath != null)
		{
			m_SnapCropListener.CropSuccess(strSnapPhotoPath);
		}
		else
		{
			m_SnapCropListener.CropFail(m_strError);
		}
	}
}
