package com.evreza.ui.hitiwebview;

import android.webkit.JsResult;

import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

/**
 * What a page shown in HitiWebView does, told to the screen that shows it. Every call comes on
 * the main thread.
 */
public abstract class HitiWebViewListener
{
	public abstract void OnUrlChange(String strUrl);
	public abstract void OnPageStarted(String strUrl);
	public abstract void OnPageFinished(String strUrl);
	/**
	 * errorCod is one of WebViewClient's ERROR_* codes.
	 */
	public abstract void OnReceivedError(int errorCod, String description, String failingUrl);
	/**
	 * The listener owns result and must call confirm or cancel on it, or the page stays blocked.
	 */
	public abstract void onJsAlert(String url, String message, JsResult result);
	public abstract void onJsConfirm(String url, String message, JsResult result);

	public abstract void StartLoadDownloadCenter();
	public abstract void StartLoadCloudAlbum();
	public abstract void StartLoadPreferential();
	public abstract void StartLoadRewardPointsQurey();
	public abstract void StartLoadMemberInfo();
	public abstract void StartLoadEDM();
	public abstract void StartLoadVerify();

	public abstract void StartDefaultBrowser(String strUrl);
	public abstract void StartVideoView(String strPath, String strID, String strCountry, String strPoint);
	public abstract void StartMailto(String strMailto);
	public abstract void StartDownloadCenter();
	/**
	 * This is the only call with a default, which does nothing.
	 */
	public void StartMember(){}
	public abstract void StartInAppBillingList();
	public abstract void UploadPhotoToCloudAlbum(String strAlbumPID);

	/**
	 * iSize is the link's size parameter, or 0 when it has none.
	 */
	public abstract void StartDownloadCloudPhoto(String strDownloadPath, String strFilePath, int iSize);
	public abstract void StartDownloadStamp(String strDownloadPath, String strFilePath, int iSize);
	/**
	 * iProgress is the percent gained since the last call.
	 */
	public abstract void DownloadProgress(String strFilePath, int iProgress);
	/**
	 * lFileID is the photo's MediaStore id, or -1 when there is none (a pack).
	 */
	public abstract void DownloadSuccess(String strFilePath, long lFileID);
	public abstract void DownloadFail(String strFilePath, WEB_DOWNLOAD_ERROR errorCode);
	/**
	 * The file has already been deleted when this arrives.
	 */
	public abstract void DownloadCancel(String strFilePath);

	/**
	 * This follows DownloadSuccess for a pack; InstallSuccess or InstallFail comes after.
	 */
	public abstract void StartInstall();
	public abstract void InstallSuccess(String strTargetFolderPath);
	public abstract void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error);

	public abstract void UserLogin();
	public abstract void UserLogout();
}
