/*
 * Checks that UploadUtility schedules and cancels its job with the platform JobScheduler. It also
 * checks that a queued photo stays in the upload folder when its upload stops. The second test
 * turns uploading on, queues a bitmap and runs the queue, then reads the latest toast and counts
 * the folder's files.
 */
package com.evreza.service.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Bitmap;

import com.evreza.AppInfo.AppInfo;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadUtilityTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void backupJobIsScheduledAndStoppedForThePrinter()
	{
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		UploadUtility.startUploadService(context, AppInfo.APP_MODE.PRINGO);
		// The job pending under JOB_ID must name UploadJobService as its service.
		assertEquals(UploadJobService.class.getName(), scheduler.getPendingJob(UploadUtility.JOB_ID).getService().getClassName());

		UploadUtility.stopUploadService(context);
		assertTrue(scheduler.getAllPendingJobs().isEmpty());
	}

	/** A printed photo waits in the queue; without HelloJni its upload stops and the user sees why. */
	@Test
	public void queuedPhotoStopsWithoutTheKeyAndStaysQueued()
	{
		UserInfo.UserLogin(context, "amy", "secret");
		GlobalVariable_UploadInfo uploadInfo = new GlobalVariable_UploadInfo(context);
		uploadInfo.RestoreGlobalVariable();
		uploadInfo.SetUpload(1);
		uploadInfo.SetUploadMethod(1);
		// NeedUploadPhoto is given only the context, so the settings are saved before it is asked.
		uploadInfo.SaveGlobalVariableForever();
		assertTrue(UploadUtility.NeedUploadPhoto(context));

		UploadUtility.AddUploadPhoto(context, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), null);
		UploadUtility.UploadQueue(context, new AtomicBoolean(false));
		// The toast is posted to the main looper and exists only after this idle.
		ShadowLooper.idleMainLooper();

		assertEquals(context.getString(R.string.UPLOAD_INTERNET_FAIL), ShadowToast.getTextOfLatestToast());
		// One file still in the folder shows that the stopped upload left the photo queued.
		assertEquals(1, new File(UploadUtility.GetUploadFolder(context)).listFiles().length);
	}
}
