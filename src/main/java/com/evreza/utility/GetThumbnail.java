package com.evreza.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;

/**
 * Fetches the MediaStore thumbnail of one holder's photo in the background and hands it to the
 * listener on the UI thread; the listener's default picture stands in when there is none.
 */
public class GetThumbnail extends AsyncTask<BaseViewHolder, Void, Bitmap>
{
	public interface IThumbnailCheck
	{
		void Next(BaseViewHolder baseViewHolder, Bitmap bmpDownLoadThumbnail);
		Bitmap GetDefaultPhoto();
		long GetPhotoId(int position);
	}

	private final Context m_Context;
	private final IThumbnailCheck m_Listener;
	private BaseViewHolder m_ViewHolder = null;
	private volatile boolean m_boStop = false;

	public GetThumbnail(Context context, IThumbnailCheck listener)
	{
		m_Context = context;
		m_Listener = listener;
	}

	public void Stop()
	{
		m_boStop = true;
	}

	@Override
	protected Bitmap doInBackground(BaseViewHolder... viewHolders)
	{
		// Only the first holder is used; each task runs once.
		m_ViewHolder = viewHolders[0];
		Bitmap bmp = null;

		try
		{
			// GetPhotoId gets the holder's m_iID and runs on the background thread, as
			// GetDefaultPhoto does below.
			bmp = MediaStore.Images.Thumbnails.getThumbnail(m_Context.getContentResolver(),
					m_Listener.GetPhotoId(m_ViewHolder.m_iID), MediaStore.Images.Thumbnails.MINI_KIND, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return bmp != null ? bmp : m_Listener.GetDefaultPhoto();
	}

	@Override
	protected void onPostExecute(Bitmap bmp)
	{
		// Stop only suppresses the callback; the fetch itself still finishes.
		if(!m_boStop)
		{
			m_Listener.Next(m_ViewHolder, bmp);
		}
	}
}
