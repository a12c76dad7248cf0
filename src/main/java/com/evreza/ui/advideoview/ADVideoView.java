/*
 * Plays a video from a server path and reports its completion. ShowExternalVideoView installs the
 * player callbacks, then sets the URI, which starts preparation. Once prepared, the video plays;
 * buffering events toggle the loading state, and completion calls NotifyServer. NotifyServer posts
 * a form on a worker thread and hands the result to the main thread through m_Handler. There
 * m_bStop, set by Stop, drops it.
 */
package com.evreza.ui.advideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.evreza.AppInfo.AppInfo;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays an ad video; once it has been watched to the end, it tells the app server, which answers
 * with the points it credited the user.
 */
public class ADVideoView extends VideoView
{
	private static final String WATCHED_URL = "https://www.printshop.example/mobile/api/adwatched/";

	private ADVideoViewListener m_Listener = null;
	/**
	 * Read in the runnable posted to the main thread; volatile so a write from another thread is
	 * seen there.
	 */
	private volatile boolean m_bStop = false;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public ADVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetADVideoViewListener(ADVideoViewListener listener)
	{
		m_Listener = listener;
	}

	/**
	 * The listener must be set first, since it is called at once; each call replaces the callbacks
	 * of an earlier one.
	 */
	public void ShowExternalVideoView(final String strPath, final String strID, final String strCountry, final String strPoint, final AppInfo.APP_MODE mode)
	{
		m_bStop = false;
		m_Listener.StartLoading();
		setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				m_Listener.StopLoading();
				start();
			}
		});
		setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					m_Listener.Loading();
				else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					m_Listener.StopLoading();
				return false;
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				m_Listener.Error(what);
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				NotifyServer(strID, strCountry, strPoint, mode);
			}
		});
		// Callbacks are set before the URI so none of the preparation events are missed.
		setVideoURI(Uri.parse(WebRequestNew.ServerUrl(strPath)));
	}

	public void Stop()
	{
		m_bStop = true;
		stopPlayback();
	}

	private void NotifyServer(String strID, String strCountry, String strPoint, AppInfo.APP_MODE mode)
	{
		m_Listener.StartNotifyServer();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("id", strID);
		params.put("country", strCountry);
		params.put("point", strPoint);
		params.put("app", String.valueOf(AppInfo.GetAppModeNumber(mode)));
		params.put("user", UserInfo.GetUser(getContext()));

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The network post runs off the main thread; its response is parsed here before
				// being handed back.
				String strResponse = new WebRequestNew().PostByURLConnection(WATCHED_URL, params);
				final WebPostRequest reply = new WebPostRequest();
				final boolean bSuccess = reply.Success(strResponse);
				final String strCredited = reply.GetResponseMSG(strResponse);
				m_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A reply arriving after Stop reaches no listener.
						if(m_bStop)
							return;
						if(bSuccess)
							m_Listener.NotifyServerSuccess(strCredited);
						else
							m_Listener.NotifyServerFail();
					}
				});
			}
		}).start();
	}
}
