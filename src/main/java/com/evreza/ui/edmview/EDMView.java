/*
 * Plays the folder's photos and videos in turn, with one delayed runnable on the main-thread
 * handler acting as the timer for each item. ShowEDMView stops whatever was playing, sizes the
 * picture area, gathers the folder's photo and video files and starts the loop with PlayNext. Each
 * PlayNext cancels the pending timer, moves to the next index, tells the listener, shows the item
 * and posts a new timer. For a video the timer is only a start timeout: onPrepared removes it, and
 * completion or an error calls PlayNext instead. Stop removes the timer and ends any video, and
 * the loop keeps going until it is called.
 */
package com.evreza.ui.edmview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.PringoConvenientConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ad and news playlist shown while printing: the photos and videos in the app folder's
 * PringoConvenientConst.PRINGO_EDM_FOLDER_PATH, played in name order and over again, a photo for
 * PHOTO_SECONDS and a video to its end (skipped when it has not started within
 * VIDEO_TIMEOUT_SECONDS), under three status lines the owner sets.
 */
public class EDMView extends RelativeLayout
{
	public static final int PHOTO_SECONDS = 5;
	public static final int VIDEO_TIMEOUT_SECONDS = 15;
	/**
	 * Ext lower-cases the extension before these lists are checked, so "PNG" and "Mp4" count too.
	 */
	private static final List<String> PHOTO_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "webm", "mkv");

	private final ImageView m_PhotoImageView;
	private final VideoView m_VideoView;
	private final ProgressBar m_VideoLoadProgressBar;
	private final TextView m_PrintingHintStatusTextView;
	private final TextView m_PrintingStatusTextView;
	private final TextView m_PlayCountStatusTextView;
	/**
	 * Bound to the main looper, so PlayNext runs on the UI thread when the timer fires.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	/**
	 * One runnable kept for the view's lifetime, so each removeCallbacks call finds and cancels
	 * the exact post that postDelayed made.
	 */
	private final Runnable m_PlayNext = this::PlayNext;

	private EDMViewListener m_Listener = null;
	private boolean m_boVideoLoadProgressBarEnable = true;
	private boolean m_boPlayCountState = true;
	private List<File> m_PlayList = new ArrayList<>();
	/**
	 * -1 so that the first PlayNext lands on index 0.
	 */
	private int m_iPlayIndex = -1;

	private LogManager LOG = new LogManager(0);

	public EDMView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_PhotoImageView = new ImageView(context);
		m_PhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Added first, so the video, the spinner and the status lines added after it are drawn
		// over it.
		addView(m_PhotoImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_VideoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(m_VideoView, videoParams);
		m_VideoView.setVisibility(View.GONE);

		m_VideoLoadProgressBar = new ProgressBar(context);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_IN_PARENT);
		addView(m_VideoLoadProgressBar, progressParams);
		m_VideoLoadProgressBar.setVisibility(View.GONE);

		LinearLayout statusLayout = new LinearLayout(context);
		statusLayout.setOrientation(LinearLayout.VERTICAL);
		statusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Half-transparent black behind the status lines, so the text stays readable over the
		// picture.
		statusLayout.setBackgroundColor(0x80000000);
		m_PrintingHintStatusTextView = new TextView(context);
		m_PrintingStatusTextView = new TextView(context);
		m_PlayCountStatusTextView = new TextView(context);
		statusLayout.addView(m_PrintingHintStatusTextView);
		statusLayout.addView(m_PrintingStatusTextView);
		statusLayout.addView(m_PlayCountStatusTextView);
		LayoutParams statusParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		statusParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(statusLayout, statusParams);

		m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// Once prepared, the start timeout is cancelled, so a video longer than
				// VIDEO_TIMEOUT_SECONDS still plays to its end.
				m_Handler.removeCallbacks(m_PlayNext);
				m_VideoLoadProgressBar.setVisibility(View.GONE);
				m_VideoView.start();
			}
		});
		m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				PlayNext();
			}
		});
		m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion, which would call PlayNext a second time and skip an item.
				PlayNext();
				return true;
			}
		});
	}

	public void SetEDMViewListener(EDMViewListener listener)
	{
		m_Listener = listener;
	}

	public void SetEDMVideoViewLoadProgressBarEnable(boolean boEnable)
	{
		m_boVideoLoadProgressBarEnable = boEnable;
	}

	/**
	 * The listener is no longer told the play count.
	 */
	public void SetDisablePlayCountState()
	{
		m_boPlayCountState = false;
	}

	public void SetEDMPrintingHintStatusText(String strText)
	{
		m_PrintingHintStatusTextView.setText(strText);
	}

	public void SetEDMPrintingHintStatusTextColor(int iColor)
	{
		m_PrintingHintStatusTextView.setTextColor(iColor);
	}

	public void SetEDMPrintingStatusText(String strText)
	{
		m_PrintingStatusTextView.setText(strText);
	}

	public void SetEDMPrintingStatusTextColor(int iColor)
	{
		m_PrintingStatusTextView.setTextColor(iColor);
	}

	public void SetEDMPlayCountStatusText(String strText)
	{
		m_PlayCountStatusTextView.setText(strText);
	}

	public void SetEDMPlayCountStatusTextColor(int iColor)
	{
		m_PlayCountStatusTextView.setTextColor(iColor);
	}

	/**
	 * Plays the list for the user over a backdrop, the items iWidth x iHeight on iColor; with
	 * nothing to play the listener hears NoPlayItem.
	 */
	public void ShowEDMView(String strUser, int iWidth, int iHeight, int iColor, int iBackgroundResId)
	{
		LOG.i("ShowEDMView", String.valueOf(strUser));
		// Cancels a timer left over from an earlier show, so it cannot advance the new list.
		Stop();
		setBackgroundResource(iBackgroundResId);
		m_PhotoImageView.getLayoutParams().width = iWidth;
		m_PhotoImageView.getLayoutParams().height = iHeight;
		m_PhotoImageView.setBackgroundColor(iColor);
		m_VideoView.getLayoutParams().width = iWidth;
		m_VideoView.getLayoutParams().height = iHeight;

		m_PlayList = new ArrayList<>();
		// listFiles gives null when the folder is missing or unreadable; the list then stays empty
		// and the listener hears NoPlayItem.
		File[] files = new File(FileUtility.GetSDAppRootPath(getContext()), PringoConvenientConst.PRINGO_EDM_FOLDER_PATH).listFiles();
		if(files != null)
		{
			// File sorts by path name, and all these paths share one folder, so this is name
			// order.
			Arrays.sort(files);
			for(File file : files)
			{
				if(IsPhoto(file) || IsVideo(file))
				{
					m_PlayList.add(file);
				}
			}
		}

		// Reset so that every show starts again from the first item.
		m_iPlayIndex = -1;
		if(m_PlayList.isEmpty())
		{
			if(m_Listener != null)
			{
				m_Listener.NoPlayItem();
			}
		}
		else
		{
			PlayNext();
		}
	}

	public void Stop()
	{
		m_Handler.removeCallbacks(m_PlayNext);
		m_VideoView.stopPlayback();
	}

	private void PlayNext()
	{
		// PlayNext can also come from onCompletion or onError while a timer is still pending;
		// without this removal both would fire and an item would be skipped.
		m_Handler.removeCallbacks(m_PlayNext);
		if(m_PlayList.isEmpty())
		{
			return;
		}
		// Wraps around: with 3 items, index 2 becomes (2 + 1) % 3 = 0, and the count sent is
		// "1/3".
		m_iPlayIndex = (m_iPlayIndex + 1) % m_PlayList.size();
		File item = m_PlayList.get(m_iPlayIndex);

		if(m_Listener != null && m_boPlayCountState)
		{
			m_Listener.PlayCountStatus((m_iPlayIndex + 1) + "/" + m_PlayList.size());
		}

		if(IsVideo(item))
		{
			if(m_Listener != null)
			{
				m_Listener.PreparePlayVideo(item.getPath(), VIDEO_TIMEOUT_SECONDS);
			}
			m_PhotoImageView.setVisibility(View.GONE);
			m_VideoView.setVisibility(View.VISIBLE);
			m_VideoLoadProgressBar.setVisibility(m_boVideoLoadProgressBarEnable ? View.VISIBLE : View.GONE);
			// Preparation is asynchronous; the delayed post below is the timeout that onPrepared
			// removes if the video starts in time.
			m_VideoView.setVideoPath(item.getPath());
			m_Handler.postDelayed(m_PlayNext, VIDEO_TIMEOUT_SECONDS * 1000L);
		}
		else
		{
			if(m_Listener != null)
			{
				m_Listener.PreparePlayPhoto(item.getPath(), PHOTO_SECONDS);
			}
			// Stops a video left from the previous item, so its sound ends and its completion
			// cannot call PlayNext early.
			m_VideoView.stopPlayback();
			m_VideoView.setVisibility(View.GONE);
			m_VideoLoadProgressBar.setVisibility(View.GONE);
			BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(item.getPath(), true);
			// A photo that fails to decode leaves the area blank, but it still keeps its
			// PHOTO_SECONDS slot.
			m_PhotoImageView.setImageBitmap(bmr.IsSuccess() ? bmr.GetBitmap() : null);
			m_PhotoImageView.setVisibility(View.VISIBLE);
			m_Handler.postDelayed(m_PlayNext, PHOTO_SECONDS * 1000L);
		}
	}

	private static String Ext(File file)
	{
		String strName = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is taken as the extension.
		return strName.substring(strName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	private static boolean IsPhoto(File file)
	{
		// isFile keeps out folders whose names happen to end in a listed extension.
		return file.isFile() && PHOTO_EXT.contains(Ext(file));
	}

	private static boolean IsVideo(File file)
	{
		return file.isFile() && VIDEO_EXT.contains(Ext(file));
	}
}
