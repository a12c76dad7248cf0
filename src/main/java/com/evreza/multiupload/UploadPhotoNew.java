/*
 * Sends one photo file to the album service as a blocking request and reports the outcome through
 * IUpload on the calling thread. UploadPhoto checks credentials and the file, builds an encrypted
 * credential parameter with MakeParams, posts the file through WebRequestNew, and maps the
 * response code to success or failure. The latest connection is kept in a field so that Stop can
 * end it from another call.
 */
package com.evreza.multiupload;

import android.content.Context;

import com.evreza.jni.hello.Hello;
import com.evreza.utility.EncryptAndDecryptAES;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.util.HashMap;
import java.util.Map;

public class UploadPhotoNew
{
	/**
	 * On success, RemoveRecord is called before GetResponse; a missing file also triggers
	 * RemoveRecord, with an empty code.
	 */
	public interface IUpload
	{
		void RemoveRecord(String code);
		void GetResponse(WEB_UPLOAD_ERROR errorCode, String strPreviewPath);
		void GetError(String strError);
		void TimeOut();
	}
	
	
	private Context mContext = null;
	private String mAlbumPID = null;
	
	private String mUser = null;
	private String mPassword = null;

	private WebRequestNew mPostUrlConnection = null;
	
	private LogManager LOG = null;
	private String TAG = "UploadVolley";
	
	public UploadPhotoNew(Context context, String strU, String strP, String albumPID)
	{
		mContext = context;
		mAlbumPID = albumPID;
		
		mUser = strU;
		mPassword = strP;
		
		LOG = new LogManager(0);
	}
	
	public void Stop()
	{
		if (mPostUrlConnection!= null)
		{
			mPostUrlConnection.Stop();
		}
	}
	
	/**
	 * Replaces the map's content with two entries. option1 holds the user, password, timestamp and
	 * device IMEI joined by a separator and AES-encrypted with values from Hello. album_pid holds
	 * the PID, where a null PID becomes the text "null". Only the length of option1 is logged.
	 */
	private void MakeParams(Map<String, String> paramlist)
	{
		String strUploadTime = MobileInfo.GetTimeStamp();
		
		String data = mUser+"SEPARATOR_SECRET_PLACEHOLDER"+mPassword+"SEPARATOR_SECRET_PLACEHOLDER"+strUploadTime+"SEPARATOR_SECRET_PLACEHOLDER"+MobileInfo.GetIMEI(mContext)+"SEPARATOR_SECRET_PLACEHOLDER";
		
		String value = EncryptAndDecryptAES.EncryptStr(data, Hello.SayGoodBye(mContext, 1289), Hello.SayHello(mContext, 1289));
		
		paramlist.clear();
		paramlist.put("option1", value);
		paramlist.put("album_pid", String.valueOf(mAlbumPID));
		
		LOG.i(TAG, "MakeParams option1 length: "+(value == null ? 0 : value.length()));
	}
    
	/**
	 * Runs synchronously, and a null listener makes it do nothing. Null credentials, a null path,
	 * a missing file, a null option1, a null response code, or any code other than s01 each give
	 * UPLOAD_INTERNET_FAIL.
	 */
	public void UploadPhoto(String strUploadPath, IUpload Ilistener)
	{
		if (Ilistener != null)
		{
			if (mUser != null && mPassword != null)
			{
				if (strUploadPath == null)
				{
					Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, strUploadPath);
				}
				else if (FileUtility.FileExist(strUploadPath) == false)
				{
					// The missing file's entry is removed first so the caller's list can move past
					// it.
					Ilistener.RemoveRecord("");
					Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, strUploadPath);
				}
				else
				{
					LOG.i(TAG, "UploadPhoto path:\n"+strUploadPath);

					Map<String, String> paramlist = new HashMap<String, String>();
			        
					MakeParams(paramlist);
					if (paramlist.get("option1") == null)
					{
						// No key from HelloJni: the upload stops here and is reported as failed.
						Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, strUploadPath);
						return;
					}

			        WebPostRequest webPostRequest = new WebPostRequest();
			        
			        mPostUrlConnection = new WebRequestNew();
			        mPostUrlConnection.SetImageData(mContext, paramlist, strUploadPath);
					String strResponse = mPostUrlConnection.UploadPhotoURLConnection("https://www.photoservice.example/app/albumapi/photoadd/",
																					 paramlist);
					
					LOG.i(TAG, "GetResponse:\n "+strResponse);
					
					String retCode = webPostRequest.GetResponseCode(strResponse);

					if (retCode != null)
					{
						if (retCode.equals("s01"))
						{
							paramlist.clear();
							
							
							// Removal comes first so the caller's list no longer holds the sent
							// photo when the success handler counts what remains.
							Ilistener.RemoveRecord(retCode);
							Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_SUCCESS, strUploadPath);
							
							
						}
						else
						{
							Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, strUploadPath);
						}
						
					}
					else
					{
						Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, strUploadPath);
					}
					
				}
			}
			else
			{
				Ilistener.GetResponse(WEB_UPLOAD_ERROR.UPLOAD_INTERNET_FAIL, strUploadPath);
			}
		}
	}
}
