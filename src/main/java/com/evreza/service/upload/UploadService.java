/*
 * Each start runs the upload on a new thread, and the thread stops the service with its start id
 * when done. onDestroy sets the stop flag so the upload ends before its next photo.
 */
package com.evreza.service.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The automatic cloud backup before Lollipop: uploads the queue (UploadUtility.UploadQueue) once
 * when started, then stops.
 */
public class UploadService extends Service
{
	private final AtomicBoolean m_bStop = new AtomicBoolean(false);
	private final IBinder m_Binder = new LocalBinder();

	public class LocalBinder extends Binder
	{
		public Service getService()
		{
			return UploadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_Binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				UploadUtility.UploadQueue(UploadService.this, m_bStop);
				// stopSelf(startId) stops the service only if this was its latest start.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// The thread may still be uploading; this makes it stop between photos.
		m_bStop.set(true);
		super.onDestroy();
	}
}
