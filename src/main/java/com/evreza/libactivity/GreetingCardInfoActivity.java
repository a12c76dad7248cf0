/*
 * Collects a greeting card's three text fields (to, content, from), prefilled from
 * GlobalVariable_GreetingCardInfo, and returns them to the calling activity. onCreate restores the
 * store and fills the EditTexts from its getters. Next requires at least one non-empty field,
 * writes the three values back, saves, and finishes with result code 37 plus the bundle from
 * CreateGreetingCardInfoBundle. Back finishes with RESULT_CANCELED without saving. NFC is checked
 * on each resume, and the NFCInfo it hands back is passed to disableForegroundDispatch on pause.
 */
package com.evreza.libactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_GreetingCardInfo;
import com.evreza.utility.AlertDialogUtility;
import com.evreza.utility.LogManager;

public class GreetingCardInfoActivity extends Activity {
	
	private EditText	m_GCIToSomeoneEditText = null;
	private EditText	m_GCIContentTypeEditText = null;
	private EditText	m_GCIFromSomeoneEditText = null;

	private ImageView 			m_TitleImageView = null;
	private ImageButton 		m_BackButton = null;
	private ImageButton 		m_NextButton = null;		
	private TextView 			m_TitleTextView = null;

	/**
	 * Must be created and restored in onCreate before its getters fill the fields; Next is the
	 * only path that calls its setters and SaveGlobalVariable.
	 */
	private GlobalVariable_GreetingCardInfo	mGVGreetingCardInfo	= null;

	NFCInfo mNFCInfo	= null;
	LogManager LOG		= null;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		setContentView(R.layout.activity_greeting_card_info);
		
		LOG = new LogManager(0);
		GetBundle(getIntent().getExtras());

		m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		
		String strTitle = (String) getResources().getText(R.string.GreetingCardInfoActivity_m_TitleTextView);
		m_TitleTextView.setText(strTitle); //改变标题
		
		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackButtonClicked(v);
			}
		});
		
		m_NextButton = (ImageButton) findViewById(R.id.m_NextButton);
		m_NextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onNextButtonClicked(v);
			}
		});

		m_GCIToSomeoneEditText       = (EditText) findViewById(R.id.m_GCIToSomeoneEditText);    
		m_GCIContentTypeEditText       = (EditText) findViewById(R.id.m_GCIContentTypeEditText);     
		m_GCIFromSomeoneEditText  = (EditText) findViewById(R.id.m_GCIFromSomeoneEditText);   
		
		mGVGreetingCardInfo = new GlobalVariable_GreetingCardInfo(this);
		
		// Restore precedes the setText calls so each getter reads restored data.
		mGVGreetingCardInfo.RestoreGlobalVariable();
		
		m_GCIToSomeoneEditText.setText(mGVGreetingCardInfo.GetGreetingCardToSomeone());
		m_GCIContentTypeEditText.setText(mGVGreetingCardInfo.GetGreetingCardContent());
		m_GCIFromSomeoneEditText.setText(mGVGreetingCardInfo.GetGreetingCardFromSomeone());

	}
		
		
	public void onNextButtonClicked(View v)
	{
		// With all three fields empty, an alert with an empty OK listener is shown and the method
		// returns, leaving the store unchanged and the activity open.
		boolean bValue = CheakGreetingCardInfo();
		if(bValue == false)
		{
			DialogInterface.OnClickListener OkAlertListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			};
			
			AlertDialogUtility.ShowAlertDialog(this, getString(R.string.error_empty_qr_message), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details, OkAlertListener, null, true);
			return;			
		}
	
		// Only reached after validation; the setters run before SaveGlobalVariable so the save
		// includes the current edits.
		mGVGreetingCardInfo.SetGreetingCardToSomeone(m_GCIToSomeoneEditText.getText().toString());
		mGVGreetingCardInfo.SetGreetingCardContent(m_GCIContentTypeEditText.getText().toString());
		mGVGreetingCardInfo.SetGreetingCardFromsome(m_GCIFromSomeoneEditText.getText().toString());
		
		mGVGreetingCardInfo.SaveGlobalVariable();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtras(CreateGreetingCardInfoBundle());
		// The caller receives 37 as the result code in onActivityResult, together with the bundle
		// built above.
		Exit(37, returnIntent);
	}	

	
	/**
	 * Leaves with RESULT_CANCELED and an empty Intent, without saving any edits.
	 */
	public void onBackButtonClicked(View v)
	{
		Exit(RESULT_CANCELED, null);
	}
	
	@Override
	public void onBackPressed()
	{
	    // The system Back key uses the same cancel path, so edits are not saved.
	    onBackButtonClicked(null);
	}
	
	/**
	 * A null Intent becomes an empty one so setResult always receives an Intent; finish follows.
	 */
	void Exit(int iResult, Intent returnIntent)
	{	
		LOG.i("Error", "Exit");
		
		if(null == returnIntent)
			returnIntent = new Intent();
		setResult(iResult, returnIntent);
		this.finish();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();	
		LOG.i("onStart()", "GreetingCardInfoActivity");
	}
	
	@Override
	protected void onNewIntent ( Intent intent )
	{
		// Keeps getIntent() current so CreateGreetingCardInfoBundle copies the newest extras.
		setIntent( intent );
		super.onNewIntent( intent );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume asks NFCInfo to check NFC; the callback keeps the reported NFCInfo in
		// mNFCInfo, and IsStop always answers false.
		NFCInfo.CheckNFC(new NfcListener(), GreetingCardInfoActivity.this, new NFCInfo.INfcPreview (){
			@Override
			public void GetNfcData(NFCInfo nfc) {
				mNFCInfo = nfc;
			}
			@Override
			public boolean IsStop() {
				return false;
			}
		});
		
		LOG.i("onResume()", "GreetingCardInfoActivity");
	}	

	@Override
	protected void onPause() {
		// Dispatch is disabled before super.onPause, using the NFCInfo last stored by the onResume
		// callback.
		NFCInfo.disableForegroundDispatch(mNFCInfo, GreetingCardInfoActivity.this);
		super.onPause();
		LOG.i("onPause()", "GreetingCardInfoActivity");
	}
	
	@Override
	public void onStop()
	{		
		super.onStop();
		LOG.i("onStop", "GreetingCardInfoActivity");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LOG.i("onDestroy", "GreetingCardInfoActivity");
	}

	private void GetBundle(Bundle oBundle)
	{
	
	}
	

	/**
	 * True when any of the three fields has a length above zero; whitespace-only text passes, for
	 * example a single space in the "to" field.
	 */
	boolean CheakGreetingCardInfo()
	{
		 boolean bIsEdit = true;
		 bIsEdit = (m_GCIToSomeoneEditText.getText().length() > 0) || (m_GCIContentTypeEditText.getText().length() > 0)
				 ||(m_GCIFromSomeoneEditText.getText().length() > 0);
		
		 return bIsEdit;
	}

	
	/**
	 * Caller extras go in first, then the three field strings overwrite any same-named keys; each
	 * value is logged, plus an extra line when it is empty.
	 */
	Bundle CreateGreetingCardInfoBundle()
	{
		Bundle oGCIBundle = new Bundle();
		
		Bundle oExtras = getIntent().getExtras();
		if(null != oExtras)
			oGCIBundle.putAll( oExtras );

		oGCIBundle.putString("BUNDLE_MSG_GCI_TOSOMEONE", m_GCIToSomeoneEditText.getText().toString());
		oGCIBundle.putString("BUNDLE_MSG_GCI_CONTENTTYPE", m_GCIContentTypeEditText.getText().toString());
		oGCIBundle.putString("BUNDLE_MSG_GCI_FROMSOMEONE", m_GCIFromSomeoneEditText.getText().toString());

		if(oGCIBundle.getString("BUNDLE_MSG_GCI_TOSOMEONE").equals(""))
		{
			LOG.e("1.ToSomeone", " == \"\"");
		}
		LOG.e("1.ToSomeone",oGCIBundle.getString("BUNDLE_MSG_GCI_TOSOMEONE"));
		
		if(oGCIBundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE").equals(""))
		{
			LOG.e("2.ContentType", " == \"\"");
		}
		LOG.e("2.ContentType",oGCIBundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE"));
		
		if(oGCIBundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE").equals(""))
		{
			LOG.e("3.FromSomeone", " == \"\"");
		}
		LOG.e("3.FromSomeone",oGCIBundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE"));

		return oGCIBundle;
	}
	
}
