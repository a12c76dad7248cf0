/*
 * Uploads the photos in a multi-select list one at a time, each on a new background thread, while
 * a non-cancelable progress dialog is shown. StartUpload shows the dialog and calls NextUpload,
 * which completes, cancels, or starts StartUploadProcess for list item 0. That step writes the
 * photo into one shared temp file and hands it to UploadPhotoNew. Progress and failures are posted
 * through the Handler to the caller-supplied MultiUploadInterface, which also builds the dialog
 * views and error texts.
 */
package com.evreza.multiupload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MultiUpload 
{
	// Dialog
	private AlertDialog m_UploadPhotoHintDialog = null;
	private View m_UploadPhotoDialogView = null;
	private Button m_CancelButton = null;
	
	/**
	 * Error alert, built on first use and then reused; only its message changes per error.
	 */
	AlertDialog m_AlertDialog = null; 
	
	UploadPhotoNew m_WebUpload = null;
	MultiSelectInfo m_MultiSelectInfo = null;
	MultiUploadInterface m_MultiUploadListener = null;
	GlobalVariable_UploadInfo m_GVUploadInfo = null;
	
	Pair<String, String> m_userPair = null;
	
	Context m_Context = null;
	
	int m_iUploadIncrement = 0;
	int m_iUpLoadTotalNumber = 0;
	/**
	 * Set by the cancel button and read only by NextUpload, so a cancel takes effect after the
	 * current upload returns.
	 */
	boolean m_bUploadCancel = false;
	
	/**
	 * Single temp JPEG path that every photo is written to before upload; set only by the full
	 * constructor.
	 */
	private String m_strUploadTempPath = "";
	
	/**
	 * Created in the constructor, so it posts to that thread's looper; worker-thread callbacks
	 * reach the UI through it.
	 */
	Handler mHandler = null;
	
	LogManager LOG = null;
	String TAG = "MultiUpload";
	
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; a larger file is downsized to width UPOLAD_WIDTH_LIMTI
	 * rather than re-encoded at full size.
	 */
	private static final int UPOLAD_IMAGE_MAX_SIZE_LIMIT = 20 * 1024 * 1024;
	private static final int UPOLAD_WIDTH_LIMTI = 1500;
	
	// init
	public MultiUpload(Context context)
	{
		// Only loads the selection list; logger, handler, temp path, uploader and dialogs are left
		// unset.
		m_Context = context;
		m_MultiSelectInfo = new MultiSelectInfo(context);
		m_MultiSelectInfo.RestorePhotoList();
	}
	
	public MultiUpload(Context context, MultiUploadInterface listener, String albumPID)
	{
		m_Context = context;
		m_MultiUploadListener = listener;
		m_MultiSelectInfo = new MultiSelectInfo(context);
		
		LOG = new LogManager(0);
		
		// The temp path becomes the app root plus temp/uploadcloudalbum.jpg; the folder is created
		// before the file name is appended.
		m_strUploadTempPath = FileUtility.GetSDAppRootPath(m_Context);
		m_strUploadTempPath =  m_strUploadTempPath + File.separator + "temp";
		
		// mkdir
		FileUtility.CreateFolder(m_strUploadTempPath);
		
		m_strUploadTempPath = m_strUploadTempPath + File.separator + "uploadcloudalbum.jpg";
		
		mHandler = new Handler();
		
		m_userPair = GetUserInfo(context);
		
		// With no stored user pair m_WebUpload stays null, and StartUploadProcess then reports
		// a failure instead of uploading.
		if (m_userPair != null)
		{
			m_WebUpload = new UploadPhotoNew(context, m_userPair.first, m_userPair.second, albumPID);
		}
		
		// The dialog view and cancel button come from the listener, so it must be non-null here.
		CreateProgressHintDialog();
	}
	
	/**
	 * Reloads the stored upload info and asks UserInfo for the pair belonging to its uploader;
	 * first is passed on as user, second as password.
	 */
	public static Pair<String, String> GetUserInfo(Context context)
	{
		GlobalVariable_UploadInfo mGVUploadInfo = new GlobalVariable_UploadInfo(context);
		mGVUploadInfo.RestoreGlobalVariable();

		return UserInfo.GetUP(context, mGVUploadInfo.GetUploader());
	}

	/**
	 * Host UI callbacks: they supply the progress view, cancel button and texts, and receive
	 * progress, completion, cancel and failure events.
	 */
	public interface MultiUploadInterface
	{
		Button SetDialogButton(View view);
		View SetProgressDialogView(int iTotalSize);
		void SetProgressTextView(View view, int iTotalSize);
		void onProgress(int iProgress, String strPreviewPath);
		void UploadComplete();
		void UploadCancel();
		void UploadFail();
		String SetErrorAlertMessage(WEB_UPLOAD_ERROR error);
		String SetErrorAlertBtn();
	}
	
	// process
	private void StartUploadProcess()
	{
		m_MultiSelectInfo.RestorePhotoList();

		if (m_WebUpload == null)
		{
			onUploadFail(m_MultiUploadListener.SetErrorAlertMessage(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL));
			return;
		}

		// Item 0 is always the next photo, since RemoveRecord drops the head entry after each sent
		// or missing file.
		String strNowPath = m_MultiSelectInfo.GetItem(0);

		File uploadImage = new File(strNowPath);
		long imageSize = uploadImage.length();

		LOG.i("CreateNewUpload", "" + strNowPath);
				

		// Write the photo (downsized if too large) to the temp upload file.
		strNowPath = CompressPhoto(imageSize, strNowPath);

		// Upload the prepared file.
		if (strNowPath != null)
		{
			// UploadPhoto blocks on the network and calls these callbacks on this background
			// thread.
			m_WebUpload.UploadPhoto(strNowPath, new UploadPhotoNew.IUpload()
			{
				@Override
				public void RemoveRecord(String code)
				{
					m_MultiSelectInfo.RemoveItem(0);
				}

				@Override
				public void GetResponse(WEB_UPLOAD_ERROR errorCode, String strPreviewPath)
				{
					if (errorCode == WEB_UPLOAD_ERROR.UPLOAD_SUCCESS)
					{
						// Deletes the temp copy on both outcomes; an original photo path is left
						// alone because it does not contain the temp path.
						RemoveTooLargeUploadPhoto(strPreviewPath);
						
						onUploadSuccess(strPreviewPath);
						
					}
					else
					{
						RemoveTooLargeUploadPhoto(strPreviewPath);
						
						onUploadFail(m_MultiUploadListener.SetErrorAlertMessage(errorCode));
					}
				}

				@Override
				public void GetError(String strError)
				{
					onUploadFail(m_MultiUploadListener.SetErrorAlertMessage(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL));
				}

				@Override
				public void TimeOut()
				{
					onUploadFail(m_MultiUploadListener.SetErrorAlertMessage(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL));
				}
			});
		}
	}
	
	/**
	 * Returns the path to upload: the temp path after a downsize or a full JPEG re-encode, or null
	 * after a failed downsize, which has already been reported. If reading or saving throws, the
	 * original path comes back and that file is uploaded as is. A 25,000,000-byte file logs
	 * 25000KB and takes the downsize branch.
	 */
	private String CompressPhoto(long imageSize, String strNowPath)
	{
		LOG.i(TAG, "CompressPhoto size: "+imageSize/1000L+"KB");
		
		if (imageSize > UPOLAD_IMAGE_MAX_SIZE_LIMIT)
		{
			BitmapMonitorResult bmr = BitmapMonitor.DownSizeBitmap(strNowPath, m_strUploadTempPath, UPOLAD_WIDTH_LIMTI);
			
			if (bmr.IsSuccess())
			{
				strNowPath = m_strUploadTempPath;
			}
			else
			{
				onUploadFail(bmr.GetError(m_Context));
				
				strNowPath = null;
			}
		}
		else
		{
			
			try
			{
				Bitmap bmp = MediaStore.Images.Media.getBitmap(m_Context.getContentResolver(), Uri.parse("file://" + strNowPath));
				FileUtility.SaveBitmap(m_strUploadTempPath, bmp, Bitmap.CompressFormat.JPEG);
				
				strNowPath = m_strUploadTempPath;
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return strNowPath;
	}
	
	private void RemoveTooLargeUploadPhoto(String strPreviewPath)
	{
		if (strPreviewPath.contains(m_strUploadTempPath) && FileUtility.FileExist(strPreviewPath))
		{
			FileUtility.DeleteFile(strPreviewPath);
		}
		
	}
	
	/**
	 * Shows the dialog directly, so it must run on the UI thread.
	 */
	private void ShowProgressInit()
	{
		m_MultiSelectInfo.RestorePhotoList(); // make sure multi select photo list is same to m_UploadPhotoHintDialog.
		m_MultiUploadListener.SetProgressTextView(m_UploadPhotoDialogView, m_MultiSelectInfo.GetListSize());
		
		m_UploadPhotoHintDialog.show();
	}
	
	public void StartUpload()
	{
		LOG.i(TAG, "StartUpload");

		// Clearing the flag also re-enables the cancel button greyed out by an earlier cancel.
		SetUploadCancel(false);

		ShowProgressInit();

		m_MultiSelectInfo.RestorePhotoList();

		// An empty list completes at once without starting a thread.
		NextUpload(m_MultiSelectInfo.GetListSize());
	}
	
	/**
	 * iLastSize is the number of photos still listed; 0 completes, otherwise any previous
	 * connection is stopped and either a cancel is reported or a new thread sends the next photo.
	 */
	public void NextUpload(int iLastSize)
	{
		if (iLastSize == 0)
		{
			onUploadComplete();
		}
		else
		{
			if (m_WebUpload != null)
			{
				m_WebUpload.Stop();
			}
			
			if (IsUploadCancel())
			{
				onUploadCancel();
			}
			else
			{
				 new Thread(new Runnable() 
				 {
					@Override
					public void run() 
					{
						StartUploadProcess();
					}
				}).start();
			}
		}
	}
	
	private void onUploadSuccess(String strPreviewPath)
	{
		// Reloaded after RemoveRecord so the count excludes the photo just sent, e.g. 3 queued
		// gives 2 here.
		m_MultiSelectInfo.RestorePhotoList();

		int iNowSize = m_MultiSelectInfo.GetListSize();

		LOG.i("onUploadSuccess", "" + strPreviewPath);

		onProgress(iNowSize, strPreviewPath);
	}
	
	private void onProgress(final int iLastSize, final String strPreviewPath)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if (m_MultiUploadListener != null)
				{
					m_MultiUploadListener.onProgress(iLastSize, strPreviewPath);
				}
			}
		});
	}
	
	private void onUploadFail(final String strErr)
	{
		LOG.i(TAG, "onUploadFail: "+strErr);
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if (m_UploadPhotoHintDialog != null)
				{
					m_UploadPhotoHintDialog.dismiss();
				}
				
				if (m_MultiUploadListener != null)
				{
					m_MultiUploadListener.UploadFail();
				}
				
				ShowErrorAlertDialog(strErr);
			}
		});
	}
	
	/**
	 * Clears the whole selection list before the listener is told. Unlike progress and failure,
	 * this runs on the thread that called NextUpload.
	 */
	private void onUploadComplete()
	{
		CleanUploadPhotoInfo();

		if (m_UploadPhotoHintDialog != null)
		{
			m_UploadPhotoHintDialog.dismiss();
		}
		
		if (m_MultiUploadListener != null)
		{
			m_MultiUploadListener.UploadComplete();
		}
	}

	private void onUploadCancel()
	{
		if (m_UploadPhotoHintDialog != null)
		{
			m_UploadPhotoHintDialog.dismiss();
		}
		
		if (m_MultiUploadListener != null)
		{
			m_MultiUploadListener.UploadCancel();
		}
	}
	
	public void CleanUploadPhotoInfo()
	{
		m_MultiSelectInfo.ClearInfo();
	}
	
	// flag
	private void SetUploadCancel(boolean bUploadCancel)
	{
		// Only clearing the flag restores the button; setting it keeps the greyed state the click
		// handler applied.
		m_bUploadCancel = bUploadCancel;

		if (bUploadCancel == false)
		{
			if (m_UploadPhotoHintDialog != null)
			{
				m_CancelButton.setEnabled(true);
				m_CancelButton.setAlpha(1.0f);
			}
		}
	}
	
	private boolean IsUploadCancel()
	{
		return m_bUploadCancel;
	}

	/**
	 * Builds the dialog once; later calls keep the first view and button, and ShowProgressInit
	 * refreshes the total before each show.
	 */
	void CreateProgressHintDialog()
	{
		LOG.i(TAG, "CreateProgressHintDialog");
		
		if (m_UploadPhotoHintDialog == null)
		{
			m_UploadPhotoHintDialog = new AlertDialog.Builder(m_Context).create();
			// Touch and back cannot close it; only completion, cancel or failure dismiss it.
			m_UploadPhotoHintDialog.setCanceledOnTouchOutside(false);
			m_UploadPhotoHintDialog.setCancelable(false);
			
			m_MultiSelectInfo.RestorePhotoList();
			
			m_UploadPhotoDialogView = m_MultiUploadListener.SetProgressDialogView(m_MultiSelectInfo.GetListSize());
			m_CancelButton = m_MultiUploadListener.SetDialogButton(m_UploadPhotoDialogView);
			
			m_CancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Greys out the button as a visible sign; the running upload is not
					// interrupted.
					m_CancelButton.setEnabled(false);
		            m_CancelButton.setAlpha(0.7f);
					
					SetUploadCancel(true);
				}
			});
			
			m_UploadPhotoHintDialog.setView(m_UploadPhotoDialogView);
			
		}
	}
	
	/**
	 * The button text is read on every call but applied only when the dialog is first built.
	 */
	public void ShowErrorAlertDialog(String strErr)
	{
		String strBtn = m_MultiUploadListener.SetErrorAlertBtn();
		
		LOG.i(TAG, "ShowErrorAlertDialog: "+strErr);
		
		if (m_AlertDialog == null)
		{
			m_AlertDialog = new AlertDialog.Builder(m_Context).create();
			m_AlertDialog.setIcon(android.R.drawable.ic_menu_info_details);
			m_AlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, strBtn, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
		
		m_AlertDialog.setMessage(strErr);
		m_AlertDialog.show();
	}

}
