/*
 * Runs a web-based verification page inside a web view and reports the outcome to the activity
 * that started it. onCreate reads two extras, the verify process kind and a trigger button id,
 * then SetupWebView attaches the listener and loads the verify page with a flag chosen by that
 * process. While pages load, the listener's callbacks show and hide one shared waiting dialog.
 * Load errors swap the page for a text or image placeholder, and the page's alert and confirm
 * calls become native dialogs. A login event ends the activity through StartApp with its own
 * result code, while logout or back ends it cancelled.
 */
package com.evreza.pringo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.ui.hitiwebview.HitiWebViewListener;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.VerifySnap;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import io.fabric.sdk.android.Fabric;

public class ForceVerifyActivity extends Activity
{
	/**
	 * Found and given its listener in SetupWebView, then stopped, detached and destroyed in
	 * ReleaseWebView from onDestroy.
	 */
	private HitiWebView 		    m_HitiWebView 					= null;
	private OnHitiWebViewListener 	m_OnHitiWebViewListener 		= null;
	private ImageView 				m_HitiWebViewLoadImageView 		= null;
    private TextView				m_HitiWebViewLoadTextView		= null;
	/**
	 * Stays null until the first WebViewProgress(true), then is reused for every later load;
	 * WebViewProgress(false) relies on that null to do nothing before then.
	 */
	private AlertDialog m_WaitingHintDialog = null;
	private View					m_WaitingDialogView				= null;
    private ProgressBar				m_WaitingProgressBar			= null;
    private TextView			    m_WaitingMSGTextView			= null;	
	
	private TextView			    m_TitleTextView					= null;
	private ImageButton			    m_BackButton					= null;

  	/**
  	 * Stays LOGIN unless the intent names another process; any value other than LOGIN makes
  	 * SetupWebView call LoadVerify(true).
  	 */
  	private VerifySnap.VERIFY_PROCESS	m_VerifyProcess 			= VerifySnap.VERIFY_PROCESS.LOGIN; 
    /**
     * Taken from the caller's extras and handed back unchanged by StartApp; null means the result
     * intent carries no such extra.
     */
    String 							m_StrFromButtonId 				= null;	
    
    /**
     * Filled by the NFC callback registered in onResume, and still null if that callback has not
     * fired when onPause passes it on.
     */
    NFCInfo 						mNFCInfo						= null;  
    
	private LogManager				LOG 						    = null;
	private String 					TAG 						    = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

	    Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_force_verify);

		LOG = new LogManager(0);			
		TAG = this.getClass().getSimpleName();
		
		Crashlytics.log("TAG: " + TAG);

	    // Must run before SetupWebView, because m_VerifyProcess decides which verify page gets
	    // loaded.
	    GetBundle();		
		
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);	
		final String strTitle  = (String) this.getResources().getText(R.string.ForceVerifyActivity_m_TitleTextView);
		m_TitleTextView.setText(strTitle);

		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				onBackButtonClicked(v);
			}
		});		
		
		LOG.i("onCreate()","ForceVerifyActivity");	
		SetupWebView();
	}
	
    private void GetBundle()
    {
        Bundle buddle = this.getIntent().getExtras();
        if (buddle != null)
        {
			// valueOf needs the exact constant name, e.g. "LOGIN"; any other string throws
			// IllegalArgumentException and onCreate fails.
			if (buddle.getString("BUNDLE_MSG_VERIFY_PROCESS") != null)
			{
				String strVerifyProcess = buddle.getString("BUNDLE_MSG_VERIFY_PROCESS");
				
				if (strVerifyProcess != null)
				{
					m_VerifyProcess	= VerifySnap.VERIFY_PROCESS.valueOf(strVerifyProcess);
				}
			}

            // getString gives null when the extra is absent, which leaves m_StrFromButtonId null.
            m_StrFromButtonId = buddle.getString("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
        }
    }	

	@Override
	protected void onStart()
	{
		LOG.i("onStart()","ForceVerifyActivity");
		super.onStart();
	}

	// NFC
	@Override
	protected void onNewIntent(Intent intent) 
	{	
		super.onNewIntent(intent);
	}	
	
	@Override
	protected void onResume()
	{
		LOG.i("onResure()","ForceVerifyActivity");
		super.onResume();
		
		// The callback only stores the NFC info it is given, so onPause can pass the same object
		// to disableForegroundDispatch.
		NFCInfo.CheckNFC(new NfcListener(), ForceVerifyActivity.this, new NFCInfo.INfcPreview() {
			@Override
			public void GetNfcData(NFCInfo info) {
				mNFCInfo = info;
			}

			@Override
			public boolean IsStop() {
				return false;
			}
		});
	}    
	
	@Override
	protected void onPause()
	{
		LOG.i("onPause()","ForceVerifyActivity");
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		LOG.i("onStop()","ForceVerifyActivity");
		// Dismisses the waiting dialog so it does not outlive the visible screen; does nothing if
		// the dialog was never built.
		WebViewProgress(false);		
		super.onStop();
	}	

	@Override
	public void onDestroy()
	{
		LOG.i("onDestroy","ForceVerifyActivity");
		super.onDestroy();
		// Teardown runs after super.onDestroy, and any exception it meets is only printed.
		ReleaseWebView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * v is never read; onBackPressed passes null. An empty intent with RESULT_CANCELED tells the
	 * caller that verification was abandoned.
	 */
	public void onBackButtonClicked(final View v)
	{		
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
	}	
	
	@Override
    public void onBackPressed() 
	{
        
        // super is not called, so the back key always takes this cancel path instead of the
        // default finish.
        onBackButtonClicked(null);      
	}	   		
	
	// Hiti Web
	@SuppressLint("SetJavaScriptEnabled")
	private void SetupWebView()
	{
		m_HitiWebView 				= (HitiWebView) findViewById(R.id.m_HitiWebView);				
		m_HitiWebViewLoadImageView 	= (ImageView)	findViewById(R.id.m_HitiWebViewLoadImageView);
		m_HitiWebViewLoadTextView	= (TextView)	findViewById(R.id.m_HitiWebViewLoadTextView);
		m_OnHitiWebViewListener = new OnHitiWebViewListener();
		m_HitiWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);			
		m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.VERIFY);		

		if (m_VerifyProcess == VerifySnap.VERIFY_PROCESS.LOGIN)
    	{
			m_HitiWebView.LoadVerify(false);
		}   			
		else
		{
			m_HitiWebView.LoadVerify(true);
		}   
	}
	
	private void ReleaseWebView()
	{
		try
		{
			// Stops loading, removes the view from its parent, then destroys it. An exception at
			// any step, such as a null parent, skips the remaining steps, including hiding the
			// placeholders.
			m_HitiWebView.StopLoading();
			ViewGroup parent = (ViewGroup) m_HitiWebView.getParent();
			parent.removeView(m_HitiWebView);
			m_HitiWebView.Destroy();	
			
	        m_HitiWebViewLoadTextView.setVisibility(View.GONE);
	        m_HitiWebViewLoadImageView.setVisibility(View.GONE);				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}					
    }   		   
	
	/**
	 * OK answers the page's alert, so its script goes on.
	 */
	public void ShowJSAlertDialog(final String strMessage, final JsResult result) 
    {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Message
		alertDialog.setMessage(strMessage);
		// Setting OK Button
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which) 
			{
				result.confirm();
    		}
		});
		// Back key or outside tap also answers the alert, so the page's script goes on.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(final DialogInterface dialog) 
			{
				result.confirm();
			}
		});
		// Showing Alert Message
		alertDialog.show();		
	} 
	
	/**
	 * OK confirms the page's dialog, while the Cancel button, the back key or an outside tap
	 * cancels it, so the page's confirm() returns false. Each path answers the JsResult once.
	 */
	public void ShowJSConfirmDialog(final String strMessage, final JsResult result) 
    {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Message
		alertDialog.setMessage(strMessage);
		// Setting OK Button
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which) 
			{	        
		        Log.e("ShowJSConfirmDialog","setPositiveButton");	
		        result.confirm();
    		}
		}); 
		// The cancel choice sits in the neutral slot but answers the page exactly like a negative
		// button would.
		alertDialog.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(final DialogInterface dialog, final int which) 
			{
		        Log.e("ShowJSConfirmDialog","setNeutralButton");	
		        result.cancel();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{

			@Override
			public void onCancel(final DialogInterface dialog) 
			{
		        Log.e("ShowJSConfirmDialog","OnCancelListener");	            
				result.cancel();
			}
		});
		// Showing Alert Message
		alertDialog.show();		
	}
	
    /**
     * true builds the dialog if needed and shows it, so the repeated calls from OnUrlChange and
     * OnPageStarted just re-show the same dialog. false dismisses it only if it has been built.
     */
    void WebViewProgress(final boolean boRun)
    {   
		if (boRun)
		{   
			CreateWaitingHintDialog();
			m_WaitingHintDialog.show();
		}
		else
		{
			if (m_WaitingHintDialog != null) 
            {
                m_WaitingHintDialog.dismiss();
            }
        }		
	}  	
    
    void CreateWaitingHintDialog()
    {
		// Builds the dialog only once; every later call returns at once with the existing dialog.
		if (m_WaitingHintDialog == null)
		{
            m_WaitingHintDialog = new AlertDialog.Builder(this).create();
            m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The user cannot dismiss it, so it closes only through WebViewProgress(false): page
            // finished, load error, login or onStop.
            m_WaitingHintDialog.setCanceledOnTouchOutside(false);
            m_WaitingHintDialog.setCancelable(false);

            m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
            

            m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
            m_WaitingProgressBar.setVisibility(View.VISIBLE);
            m_WaitingProgressBar.setIndeterminate(true);
            m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
            m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");



            m_WaitingHintDialog.setView(m_WaitingDialogView);
        }
	}
	
    /**
     * Hides the page, then shows a placeholder. An iRes of -1 shows the text view; any other value
     * is used as a drawable resource for the image view, e.g. R.drawable.maintenance.
     */
    void ClearWebView(int iRes)
    {
    	m_HitiWebView.setVisibility(View.GONE);
    	m_HitiWebView.ClearWebView();
        if (iRes == -1)
        {      
           	m_HitiWebViewLoadTextView.setVisibility(View.VISIBLE);
           	m_HitiWebViewLoadImageView.setVisibility(View.GONE);
        }
        else
        {
           	m_HitiWebViewLoadTextView.setVisibility(View.GONE);
           	m_HitiWebViewLoadImageView.setVisibility(View.VISIBLE);
           	m_HitiWebViewLoadImageView.setBackgroundResource(iRes);		
        }
    }
    
    void StartApp()
    {
    	Intent intent = new Intent();
		// The button id is returned only when the caller supplied one.
		if (m_StrFromButtonId != null)
		{
	        intent.putExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON" , m_StrFromButtonId);
		}	
		
		// The result code must match what the caller checks; the trigger button id is returned
		// unchanged so the caller can resume that action.
		setResult(JumpInfo.RESULT_FORCE_VERIFY_ACTIVITY, intent);
		finish();	
    }
   	
	/**
	 * Turns web view events into activity actions: it toggles the waiting dialog, shows
	 * placeholders on errors, bridges JavaScript dialogs and ends the activity on login or logout.
	 * The remaining callbacks are empty.
	 */
	class OnHitiWebViewListener extends HitiWebViewListener
	{	
		@Override
		public void OnUrlChange(String strUrl)
		{
			WebViewProgress(true);			
		}
		
		@Override
		public void OnPageStarted(String strUrl)
		{
			WebViewProgress(true);
		}
		
		@Override
		public void OnPageFinished(String strUrl)
		{
			WebViewProgress(false);
		}
		
		@Override
		public void OnReceivedError(int errorCod, String description, String failingUrl)
		{
			WebViewProgress(false);	
			// Network-type errors show the text placeholder, while SSL handshake, redirect loop
			// and authentication errors show the maintenance image. Any other code, e.g.
			// ERROR_FILE_NOT_FOUND, only hides the dialog and leaves the page visible.
			switch (errorCod)
			{ 
				case WebViewClient.ERROR_BAD_URL:         
				case WebViewClient.ERROR_TIMEOUT: 
				case WebViewClient.ERROR_IO:                  
				case WebViewClient.ERROR_CONNECT:         
				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				case WebViewClient.ERROR_HOST_LOOKUP:         
				case WebViewClient.ERROR_UNKNOWN:
				{
                    ClearWebView(-1);					
					break;
				}
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				case WebViewClient.ERROR_REDIRECT_LOOP:   
				case WebViewClient.ERROR_AUTHENTICATION:  
				{
                    ClearWebView(R.drawable.maintenance);			
					break;
				}					
			}
		}
		
		@Override
		public void onJsAlert(String url, String message, JsResult result) 
		{
			//Open Alert Dialog
			ShowJSAlertDialog(message,result);
		}
		
		@Override
		public void onJsConfirm(String url, String message, JsResult result) 
		{
			//Open Confirm Dialog
			ShowJSConfirmDialog(message,result);
		}		

		@Override
		public void UserLogin()
		{	
			// The dialog is dismissed before StartApp finishes the activity, so it is not left
			// showing over a closing screen.
			LOG.i("UserLogin",String.valueOf(UserInfo.GetUser(ForceVerifyActivity.this)));
			WebViewProgress(false);
			StartApp();
		}
	
		@Override
		public void UserLogout()
		{
			LOG.i(TAG,"UserLogout");
			// Cancelled with null data, so the caller receives no intent here, unlike the back
			// path, which sends an empty one.
			setResult(RESULT_CANCELED , null);
			finish();
		}
		
		// No Use
		public void StartLoadVerify(){};
		public void StartLoadDownloadCenter(){};
		public void StartLoadCloudAlbum(){};
		public void StartLoadPreferential(){};
		public void StartLoadRewardPointsQurey(){};
		public void StartLoadMemberInfo(){};
		public void StartLoadEDM(){};
		public void StartDefaultBrowser(String strUrl){};
		public void StartVideoView(String strPath, String strID, String strCountry, String strPoint){};
		public void StartMailto(String strMailto){};
		public void StartDownloadCenter(){};
		public void StartMember(){};
		public void StartDownloadCloudPhoto(String strDownloadPath, String strFilePath, int iSize){};
		public void StartDownloadStamp(String strDownloadPath, String strFilePath, int iSize){};
		public void DownloadSuccess(String strDownloadPath, long lPhotoItemID){};
		public void DownloadProgress(String strFileID, int iProgress){};
		public void DownloadFail(String strFileID, WEB_DOWNLOAD_ERROR errorCode){};
		public void DownloadCancel(String strFileID){};
		public void StartInstall(){};
		public void InstallSuccess(String m_strTargetFolderPath){};
		public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error){};
		public void UploadPhotoToCloudAlbum(String strAlbumPID){};
		public void StartInAppBillingList(){};
    }
}
