package com.evreza.service.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.evreza.AppInfo.AppInfo;
import com.evreza.errorstring.HitiErrorString;
import com.evreza.multiupload.MultiUpload;
import com.evreza.multiupload.UploadPhotoNew;
import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.service.JobScheduleService;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.utility.FileUtility;
import com.evreza.utility.PringoConvenientConst;
import com.evreza.utility.wifi.WifiSetting;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The automatic cloud backup: edited photos wait in the app folder's "upload" queue until
 * UploadService (before Lollipop) or UploadJobService uploads them to the uploader's cloud album.
 */
public class UploadUtility
{
	static final int JOB_ID = 1001;

	public static boolean HaveVerify(GlobalVariable_UserInfo gvUserInfo)
	{
		return gvUserInfo.GetVerify() == 1;
	}

	public static boolean NeedUploadPhoto(Context context)
	{
		GlobalVariable_UploadInfo gvUploadInfo = new GlobalVariable_UploadInfo(context);
		gvUploadInfo.RestoreGlobalVariable();
		return gvUploadInfo.GetUpload() == 1;
	}

	/**
	 * Queues the photo, with the mask's items drawn on it when there is a mask.
	 */
	public static void AddUploadPhoto(Context context, Bitmap photo, Bitmap mask)
	{
		Bitmap bmp = photo;
		if(mask != null)
		{
			// A mutable copy, so the caller's photo stays unchanged; the mask is drawn unscaled at
			// the top left corner.
			bmp = photo.copy(Bitmap.Config.ARGB_8888, true);
			new Canvas(bmp).drawBitmap(mask, 0, 0, null);
		}
		String strFolder = GetUploadFolder(context);
		FileUtility.CreateFolder(strFolder);
		FileUtility.SaveBitmap(strFolder + File.separator + FileUtility.GetNewNameWithExt(".jpg", PringoConvenientConst.NEW_FILE_NAME_EDIT), bmp, Bitmap.CompressFormat.JPEG);
		// Only the copy is recycled; the photo belongs to the caller.
		if(bmp != photo)
		{
			bmp.recycle();
		}
	}

	public static void startUploadService(Context context, AppInfo.APP_MODE mode)
	{
		// Before Lollipop there is no JobScheduler, so a plain service runs the queue.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			context.startService(new Intent(context, UploadService.class));
		}
		else
		{
			startJobService(context, mode);
		}
	}

	public static void startJobService(Context context, AppInfo.APP_MODE mode)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			UploadJobService.Schedule(context);
		}
	}

	/**
	 * Stops the uploads, for example while the phone is on the printer's network.
	 */
	public static void stopUploadService(Context context)
	{
		// Both are stopped, because either one may have been started.
		context.stopService(new Intent(context, UploadService.class));
		stopJobService(context);
	}

	public static void stopJobService(Context context)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			JobScheduleService.cancel(context, JOB_ID);
		}
	}

	static String GetUploadFolder(Context context)
	{
		return FileUtility.GetSDAppRootPath(context) + File.separator + "upload";
	}

	/**
	 * Uploads the queued photos one by one; each leaves the queue once the server has it. Stops
	 * at the first failure, whose message the user sees, and between photos once bStop is set.
	 * Nothing is uploaded without a logged-in uploader, with backup off, or off Wi-Fi when the
	 * backup is set to Wi-Fi only. Blocking: runs off the main thread.
	 */
	static void UploadQueue(final Context context, AtomicBoolean bStop)
	{
		GlobalVariable_UploadInfo gvUploadInfo = new GlobalVariable_UploadInfo(context);
		gvUploadInfo.RestoreGlobalVariable();
		Pair<String, String> userPair = MultiUpload.GetUserInfo(context);
		// listFiles gives null when the folder does not exist, and then nothing is uploaded.
		File[] files = new File(GetUploadFolder(context)).listFiles();
		// Upload method 0 means Wi-Fi only.
		if(userPair == null || files == null || gvUploadInfo.GetUpload() != 1
				|| (gvUploadInfo.GetUploadMethod() == 0 && !WifiSetting.IsWifiConnected(context)))
		{
			return;
		}

		UploadPhotoNew upload = new UploadPhotoNew(context, userPair.first, userPair.second, null);
		for(final File file : files)
		{
			// Read as soon as UploadPhoto returns, so only a result given during that call counts;
			// otherwise the loop ends.
			final AtomicBoolean bUploaded = new AtomicBoolean(false);
			if(bStop.get())
			{
				return;
			}
			upload.UploadPhoto(file.getPath(), new UploadPhotoNew.IUpload()
			{
				@Override
				public void RemoveRecord(String code)
				{
					// This is the only place a photo leaves the queue.
					FileUtility.DeleteFile(file.getPath());
				}

				@Override
				public void GetResponse(WEB_UPLOAD_ERROR errorCode, String strPreviewPath)
				{
					bUploaded.set(errorCode == WEB_UPLOAD_ERROR.UPLOAD_SUCCESS);
					if(!bUploaded.get())
					{
						ShowError(context, errorCode);
					}
				}

				@Override
				public void GetError(String strError)
				{
					ShowError(context, WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL);
				}

				@Override
				public void TimeOut()
				{
					ShowError(context, WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL);
				}
			});
			if(!bUploaded.get())
			{
				return;
			}
		}
	}

	private static void ShowError(final Context context, final WEB_UPLOAD_ERROR errorCode)
	{
		// Toasts need the main looper, and this runs on a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, HitiErrorString.WebUploadErrorToString(context, errorCode), Toast.LENGTH_LONG).show();
			}
		});
	}
}
