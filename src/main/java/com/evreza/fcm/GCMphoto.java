package com.evreza.fcm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evreza.pringo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Fetches a push message's icon and picture off the UI thread, then posts its notification.
 */
public class GCMphoto
{
	private Context m_Context = null;

	public GCMphoto(Context context)
	{
		// The application context is kept, so the worker thread holds no activity.
		m_Context = context.getApplicationContext();
	}

	/**
	 * Takes the keys ticker, title, message, icon and picture; a URL that fails leaves its image out.
	 */
	public void SendNotificaiton(final Map<String, String> map)
	{
		// The downloads block, so each message gets its own new thread.
		new Thread()
		{
			@Override
			public void run()
			{
				// A missing key gives null, which LoadBitmap takes as no image.
				Bitmap largeIcon = LoadBitmap(map.get("icon"));
				Bitmap largePicture = LoadBitmap(map.get("picture"));
				SetNotification.SendNotification(m_Context, R.drawable.gcm_icon, map.get("ticker"), map.get("title"), map.get("message"), largeIcon, largePicture);
			}
		}.start();
	}

	static Bitmap LoadBitmap(String strURL)
	{
		if(TextUtils.isEmpty(strURL))
			return null;

		try
		{
			InputStream is = new URL(strURL).openStream();
			try
			{
				// Null when the data is not an image.
				return BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
