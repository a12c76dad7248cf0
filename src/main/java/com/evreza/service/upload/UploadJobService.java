/*
 * The JobScheduler side of the upload. Schedule registers this service under UploadUtility.JOB_ID,
 * and onStartJob uploads the queue on a new thread. onStopJob sets the shared flag, so the upload
 * ends before its next photo.
 */
package com.evreza.service.upload;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;

import com.evreza.service.JobScheduleService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The automatic cloud backup from Lollipop on: a job, run once the phone is online, that uploads
 * the queue (UploadUtility.UploadQueue).
 */
public class UploadJobService extends JobScheduleService
{
	private final AtomicBoolean m_bStop = new AtomicBoolean(false);

	public class LocalBinder extends Binder
	{
		public Service getService()
		{
			return UploadJobService.this;
		}
	}

	static void Schedule(Context context)
	{
		schedule(context, UploadUtility.JOB_ID, new ComponentName(context, UploadJobService.class));
	}

	@Override
	public boolean onStartJob(final JobParameters params)
	{
		// Cleared on each start, since the flag stays set after an earlier stop.
		m_bStop.set(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				UploadUtility.UploadQueue(UploadJobService.this, m_bStop);
				// Passing false means the finished job is not rescheduled.
				jobFinished(params, false);
			}
		}).start();
		// True tells the system the work continues on the thread until jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params)
	{
		m_bStop.set(true);
		return false;
	}
}
