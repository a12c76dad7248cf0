/*
 * Plays an ad video in a full-screen, title-less activity and tells the user how many ad points it
 * is worth. onCreate first reads the path, ID, country and point strings from the launching
 * intent's extras. It then shows the points message, wires the back button and hands those strings
 * to the ADVideoView in PRINGO mode. Loading, error and server-notification events come back
 * through the inner listener, which rewrites the one message view or raises an alert. Each way out
 * of the activity stops here with RESULT_CANCELED.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evreza.AppInfo.AppInfo;
import com.evreza.ui.advideoview.ADVideoView;
import com.evreza.ui.advideoview.ADVideoViewListener;

public class VideoViewActivity extends Activity 
{	
	private ADVideoView m_ADVideoView = null;
	private TextView m_VideoTextView = null;
	private ImageButton m_ExternalVideoViewBackImageButton = null;
	
	/**
	 * These defaults hold only until GetBundle runs; a missing extra key replaces them with null,
	 * since Bundle.getString returns null for absent keys.
	 */
	private String m_strPath = "";
	private String m_strID = "";
	private String m_strCountry = "";
	private String m_strPoint = "";
	
	int m_LastPos = 0;
	
	//==========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//set no title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Window features must be requested before the content view is set, so the title and
		// fullscreen setup comes first.
		setContentView(R.layout.activity_video_view);
		
		//Get Bundle		
		Bundle bundle = this.getIntent().getExtras();
		// Must run before the message text and the video call below, since both read the fields it
		// fills.
		GetBundle(bundle);

		//---------------------------------------------------------------------------------
		// Display Message		
		m_VideoTextView = (TextView) findViewById(R.id.m_VideoTextView);
		m_VideoTextView.setVisibility(View.VISIBLE);
		
		// With a point extra of "10" this reads as the watch text, then " 10 ", then the
		// point-unit text; a missing extra shows as "null".
		String strMsg = getString(R.string.WATCH_VIDEO_CAN_GET_AD_POINT) + " " + m_strPoint + " " + getString(R.string.AD_POINT);
		m_VideoTextView.setText(strMsg);
		
		//---------------------------------------------------------------------------------
		// Back Button		
		m_ExternalVideoViewBackImageButton = 
			(ImageButton) this.findViewById(R.id.m_ExternalVideoViewBackImageButton);
		
		// Goes through the handler that stops the video before closing, not straight to Exit.
		m_ExternalVideoViewBackImageButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				onExternalVideoViewBackImageButtonClicked(v);
			}
		});
		//---------------------------------------------------------------------------------
		
		//Video View
		m_ADVideoView = (ADVideoView) findViewById(R.id.m_ADVideoView); 
		// The listener is attached before playback is requested.
		m_ADVideoView.SetADVideoViewListener(new OnADVideoViewListener());
		m_ADVideoView.ShowExternalVideoView(m_strPath, m_strID, m_strCountry, m_strPoint, AppInfo.APP_MODE.PRINGO);
	} //onCreate
	//==========================================================================


	//==========================================================================
	void GetBundle(Bundle bundle)
	{
		// Without extras the fields keep their empty-string defaults rather than null.
		if(bundle!=null)
		{
			m_strPath = bundle.getString("BUNDLE_MSG_AD_VIDEO_PATH");
			m_strID = bundle.getString("BUNDLE_MSG_AD_VIDEO_ID");
			m_strCountry = bundle.getString("BUNDLE_MSG_AD_VIDEO_COUNTRY");
			m_strPoint = bundle.getString("BUNDLE_MSG_AD_VIDEO_WATCH_POINT");
		}
	} //GetBundle
	//==========================================================================
	
	
	public void onBackButtonClicked(View v)
	{
		Exit(RESULT_CANCELED, null);
	}

	@Override
	public void onBackPressed()
	{
		// The system back key exits through the same path as onBackButtonClicked, which closes
		// without calling Stop on the video.
		onBackButtonClicked(null);
	}

	//==================================================================================
	void Exit(int iResult, Intent returnIntent)
	{
		// Replacing null ensures setResult always gets a non-null intent.
		if (null == returnIntent)
			returnIntent = new Intent();
				
		setResult(iResult, returnIntent);
		finish();
	}
	//==================================================================================	
	
	public void onExternalVideoViewBackImageButtonClicked(View v)
	{
		//-----------------------------------------------------------
		m_ADVideoView.Stop();
		//-----------------------------------------------------------
		Exit(RESULT_CANCELED, null);
	}
	
	//=================================================================================
	public void ShowAlertDialog(String strMessage, String strTitle, int iResId)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(VideoViewActivity.this).create();
		
		// Setting Dialog Title
		alertDialog.setIcon(iResId);
		alertDialog.setTitle(strTitle);
		
		// Setting Dialog Message
		alertDialog.setMessage(strMessage);
		
		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Pressing OK stops the video and closes the activity, so an ad that cannot play
				// ends the screen.
				onExternalVideoViewBackImageButtonClicked(null);
            }
		});
		
		
		// Showing Alert Message
		alertDialog.show();
	} //ShowAlertDialog
	//=================================================================================
	
	//==================================================
    class OnADVideoViewListener extends ADVideoViewListener
    {
    	@Override
        public void StartLoading()
        {
    		// Hides the points message once loading begins; the notify callbacks below make it
    		// visible again.
    		m_VideoTextView.setVisibility(View.GONE);
        }
    	
    	@Override
    	public void Loading()
    	{	    		
    	}
    	
    	@Override
        public void StopLoading()
        {	    		
        }
    	
    	@Override
        public void Error(int error)
        {
    		// The error code is not inspected, so every error shows the same warning.
    		String strTitle = getString(R.string.WARNNING); 
			String strMSG  = getString(R.string.CAN_NOT_PLAY_AD);
			ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
        }
    	
    	@Override
    	public void StartNotifyServer()
    	{
    		// Reuses the message view that StartLoading hid, so it must be made visible before new
    		// text is set.
    		m_VideoTextView.setVisibility(View.VISIBLE);
    		String strMsg = getString(R.string.SENDDINF_AD_POINT);
    		m_VideoTextView.setText(strMsg);
    	}
    	
    	
    	@Override
    	public void NotifyServerSuccess(String strPoint)
    	{
    		// strPoint is the value passed by the video view, which can differ from the m_strPoint
    		// shown at start.
    		m_VideoTextView.setVisibility(View.VISIBLE);
    		// Shows the points the server credited.
    		String strMsg = getString(R.string.GET_AD_POINT) + ": " + strPoint + " " + getString(R.string.AD_POINT);
    		m_VideoTextView.setText(strMsg);
    	}
    	
    	@Override
    	public void NotifyServerFail()
    	{
    		// On failure the message replaces the sending text, and the activity stays open until
    		// the user goes back.
    		m_VideoTextView.setVisibility(View.VISIBLE);
    		String strMsg = getString(R.string.SEND_AD_POINT_FAIL);
    		m_VideoTextView.setText(strMsg);
    	}
    	
    } //OnADVideoViewListener
    //==================================================
}
