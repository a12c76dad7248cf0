/*
 * Shows and edits two stored upload preferences: whether cloud backup upload is on, and whether it
 * goes over Wi-Fi or the other network option. onCreate loads them from GlobalVariable_UploadInfo
 * into a checkbox and two radio buttons. The OK button reloads the stored values, writes back the
 * current choices, saves them permanently and confirms with a toast while staying on screen. Back
 * leaves with RESULT_CANCELED without saving anything.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.utility.LogManager;

public class CloudSettingActivity extends Activity 
{
	Button m_OKButton = null;
	
	ScrollView m_CloudBackupDescScrollView = null;
	
	CheckBox m_CloudBackupApplyUploadCheckBox = null;
	RadioButton m_WifiUploadRadioButton = null;
	RadioButton m_NetworkUploadRadioButton = null;
	
	/**
	 * Holds the upload flag (1 on, 0 off) and the upload method (0 for the Wi-Fi radio, 1 for the
	 * other).
	 */
	private GlobalVariable_UploadInfo m_GVUploadInfo = null;
	
	ImageView m_TitleImageView = null;
	ImageButton m_BackButton = null;
	TextView m_TitleTextView = null;
	
	NFCInfo mNFCInfo = null;
	
	LogManager LOG = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloud_setting);
		
		LOG = new LogManager(0);
		LOG.i("CloudSettingActivity", "onCreate");
		
		m_GVUploadInfo = new GlobalVariable_UploadInfo(this);
		
		// Title
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		String strTitle = (String) getResources().getText(R.string.CloudSettingActivity_m_TitleTextView);
		m_TitleTextView.setText(strTitle);
		
		m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { onBackButtonClicked(v); }
		});
		
		m_CloudBackupApplyUploadCheckBox = (CheckBox)findViewById(R.id.m_CloudBackupApplyUploadCheckBox);
		m_WifiUploadRadioButton = (RadioButton)findViewById(R.id.m_WifiUploadRadioButton);
		m_NetworkUploadRadioButton = (RadioButton)findViewById(R.id.m_NetworkUploadRadioButton);
		
		m_CloudBackupDescScrollView = (ScrollView)findViewById(R.id.m_CloudBackupDescScrollView);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The description area takes a third of the screen height, e.g. a 1920 px tall screen
		// gives 640 px.
		m_CloudBackupDescScrollView.getLayoutParams().height = (dm.heightPixels / 3);
		
		m_OKButton = (Button)findViewById(R.id.m_OKButton);
		m_OKButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { onOKButtonClicked(v); }
		});
		
		m_GVUploadInfo.RestoreGlobalVariable();
		// Only a stored 1 checks the box; any other value leaves it as laid out.
		if(m_GVUploadInfo.GetUpload() == 1)
			m_CloudBackupApplyUploadCheckBox.setChecked(true);
		
		// Wi-Fi is selected unless the stored method is exactly 1, so any other value falls back
		// to Wi-Fi.
		m_WifiUploadRadioButton.setChecked(true);
		m_NetworkUploadRadioButton.setChecked(false);
		if(m_GVUploadInfo.GetUploadMethod() == 1)
		{
			m_WifiUploadRadioButton.setChecked(false);
			m_NetworkUploadRadioButton.setChecked(true);
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		LOG.i("CloudSettingActivity", "onStart()");
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// setIntent makes later getIntent calls return this newest intent instead of the one that
		// started the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
			
			@Override
			public void GetNfcData(NFCInfo oNfcInfo) { mNFCInfo = oNfcInfo; }
			
			@Override
			public boolean IsStop() { return false; }
		});
		
		LOG.i("CloudSettingActivity", "onResure()");
	}
	
	@Override
	protected void onPause() 
	{
		// Turned off before super.onPause, while the activity is still in the foreground.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		super.onPause();
		LOG.i("CloudSettingActivity", "onPause()");
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		LOG.i("CloudSettingActivity", "onStop()");
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		LOG.i("CloudSettingActivity", "onDestroy");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackButtonClicked(View v)
	{
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}
	
	public void onOKButtonClicked(View v)
	{
		// Reloads the stored values first, so only the upload flag and method set below change
		// before the whole set is saved.
		m_GVUploadInfo.RestoreGlobalVariable();
		
		if(m_CloudBackupApplyUploadCheckBox.isChecked())
			m_GVUploadInfo.SetUpload(1);
		else
			m_GVUploadInfo.SetUpload(0);
		
		if(m_WifiUploadRadioButton.isChecked())
			m_GVUploadInfo.SetUploadMethod(0);
		else
			m_GVUploadInfo.SetUploadMethod(1);
		
		m_GVUploadInfo.SaveGlobalVariableForever();
		
		// The activity stays open after saving; only Back closes it.
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.SETTING_COMPLETE), Toast.LENGTH_SHORT);
		toast.show();
	}
}
