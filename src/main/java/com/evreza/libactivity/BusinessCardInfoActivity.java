/*
 * Collects a business card's eight text fields in a form prefilled from
 * GlobalVariable_BusinessCardInfo, and returns them to the calling activity. onCreate restores
 * that store and copies its eight getters into the EditTexts. Next checks that at least one field
 * has text, writes every field back through the setters, calls SaveGlobalVariable, and finishes
 * with result code 36 and an Intent whose extras come from CreateBusinessCardInfoBundle. Back, by
 * button or system key, finishes with RESULT_CANCELED and leaves the store untouched. While
 * resumed, NFC is checked through NFCInfo, and the handle it reports is kept for onPause.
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
import com.evreza.trace.GlobalVariable_BusinessCardInfo;
import com.evreza.utility.AlertDialogUtility;
import com.evreza.utility.LogManager;

public class BusinessCardInfoActivity extends Activity{
	private EditText	m_BCINameEditText = null;
	private EditText	m_BCITelePhoneEditText = null;
	private EditText	m_BCIMobilePhoneEditText = null;
	private EditText	m_BCIEmailEditText = null;
	private EditText	m_BCIWebSiteEditText = null;
	private EditText	m_BCICompanyEditText = null;
	private EditText	m_BCITitleEditText = null;
	private EditText	m_BCIVATNumberEditText = null;

	private ImageView 			m_TitleImageView = null;
	private ImageButton 		m_BackButton = null;
	private ImageButton 		m_NextButton = null;		
	private TextView 			m_TitleTextView = null;


	/**
	 * Holds the form's values; onCreate must create it and call RestoreGlobalVariable before any
	 * getter is read, and onNextButtonClicked calls all eight setters before SaveGlobalVariable.
	 */
	private GlobalVariable_BusinessCardInfo	m_GVBusinessCardInfo = null;

	/**
	 * Stays null until the NFCInfo.CheckNFC callback in onResume hands over a value, which is why
	 * onPause checks it before disabling dispatch.
	 */
	NFCInfo mNFCInfo = null;
	LogManager LOG = null;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		
		setContentView(R.layout.activity_business_card_info);
		
		LOG = new LogManager(0);
		GetBundle(getIntent().getExtras());

		m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		
		String strTitle = (String) getResources().getText(R.string.BusinessCardInfoActivity_m_TitleTextView);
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

		m_BCINameEditText       = (EditText) findViewById(R.id.m_BCINameEditText);    
		m_BCITelePhoneEditText       = (EditText) findViewById(R.id.m_BCITelePhoneEditText);     
		m_BCIMobilePhoneEditText  = (EditText) findViewById(R.id.m_BCIMobilePhoneEditText);      
		m_BCIEmailEditText      = (EditText) findViewById(R.id.m_BCIEmailEditText);     
		m_BCIWebSiteEditText       = (EditText) findViewById(R.id.m_BCIWebSiteEditText);     
		m_BCICompanyEditText       = (EditText) findViewById(R.id.m_BCICompanyEditText);      
		m_BCITitleEditText       = (EditText) findViewById(R.id.m_BCITitleEditText);      
		// The eighth field is bound to the layout's misc view and goes through
		// GetBusinessCardMisc, SetBusinessCardMisc and the BUNDLE_MSG_BCI_MISC key.
		m_BCIVATNumberEditText  = (EditText) findViewById(R.id.m_BCIMISCEditText);   
		
		m_GVBusinessCardInfo = new GlobalVariable_BusinessCardInfo(this);
		
		// Restore runs before the setText calls below so each getter reads restored data.
		m_GVBusinessCardInfo.RestoreGlobalVariable();
		
		m_BCINameEditText.setText(m_GVBusinessCardInfo.GetBusinessCardName());
		m_BCITelePhoneEditText.setText(m_GVBusinessCardInfo.GetBusinessCardTelephone());
		m_BCIMobilePhoneEditText.setText(m_GVBusinessCardInfo.GetBusinessCardMobile());
		m_BCIEmailEditText.setText(m_GVBusinessCardInfo.GetBusinessCardEmail());
		m_BCIWebSiteEditText.setText(m_GVBusinessCardInfo.GetBusinessCardWebsite());
		m_BCICompanyEditText.setText(m_GVBusinessCardInfo.GetBusinessCardCompany());
		m_BCITitleEditText.setText(m_GVBusinessCardInfo.GetBusinessCardTitle());
		m_BCIVATNumberEditText.setText(m_GVBusinessCardInfo.GetBusinessCardMisc());
	}
		
		
	public void onNextButtonClicked(View v)
	{
		// With every field empty, an alert whose OK listener has an empty body is shown and the
		// method returns, so nothing is saved and the activity stays open.
		boolean bValue = CheakBusinessCardInfo();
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
	
		// The store is updated and saved only after validation passes, so a rejected attempt
		// leaves the previously saved values in place.
		m_GVBusinessCardInfo.SetBusinessCardName(m_BCINameEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardTelephone(m_BCITelePhoneEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardMobile(m_BCIMobilePhoneEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardEmail(m_BCIEmailEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardWebsite(m_BCIWebSiteEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardCompany(m_BCICompanyEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardTitle(m_BCITitleEditText.getText().toString());
		m_GVBusinessCardInfo.SetBusinessCardMisc(m_BCIVATNumberEditText.getText().toString());
		m_GVBusinessCardInfo.SaveGlobalVariable();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtras(CreateBusinessCardInfoBundle());
		// The caller receives 36 as the result code in onActivityResult, together with the bundle
		// built above.
		Exit(36, returnIntent);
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
	    // The system Back key takes the same cancel path, so it never saves edits either.
	    onBackButtonClicked(null);
	}
	
	/**
	 * Single exit point: a null Intent is swapped for an empty one so setResult always gets a
	 * non-null Intent, then the activity finishes.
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
		LOG.i("onStart()", "BusinessCardInfoActivity");
	}
	
	@Override
	protected void onNewIntent ( Intent intent )
	{
		// Replaces the stored Intent so later getIntent() calls, such as in
		// CreateBusinessCardInfoBundle, read the newest extras.
		setIntent( intent );
		super.onNewIntent( intent );
	}
	
	@Override
	protected void onResume() {
		LOG.i("onResume()", "BusinessCardInfoActivity");
		super.onResume();
		// Each resume starts a fresh NFC check; the callback stores the reported NFCInfo and
		// IsStop always returns false.
		NFCInfo.CheckNFC(new NfcListener(),BusinessCardInfoActivity.this, new NFCInfo.INfcPreview() {
			@Override
			public void GetNfcData(NFCInfo nfc) {
				mNFCInfo = nfc;
			}
			
			@Override
			public boolean IsStop() {
				return false;
			}
		});
	}	

	@Override
	protected void onPause() {
		// Dispatch is turned off before super.onPause, and skipped when no NFCInfo has been
		// reported yet.
		if (mNFCInfo!=null) {
			NFCInfo.disableForegroundDispatch(mNFCInfo,BusinessCardInfoActivity.this);
		}
		super.onPause();
		LOG.i("onPause()", "BusinessCardInfoActivity");
	}
	
	@Override
	public void onStop()
	{		
		super.onStop();
		LOG.i("onStop", "BusinessCardInfoActivity");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LOG.i("onDestroy", "BusinessCardInfoActivity");
	}
	
	private void GetBundle(Bundle oBundle)
	{
	
	}
	
	/**
	 * Returns true when at least one of the eight fields has a length above zero; whitespace
	 * counts, so a single space in any field passes. The initial true is always overwritten.
	 */
	boolean CheakBusinessCardInfo()
	{
		boolean bIsEdit = true;
		
		bIsEdit = (m_BCINameEditText.getText().length() > 0) || (m_BCITelePhoneEditText.getText().length() > 0)
				||(m_BCIMobilePhoneEditText.getText().length() > 0) || (m_BCIEmailEditText.getText().length() > 0)
				||(m_BCIWebSiteEditText.getText().length() > 0) || (m_BCICompanyEditText.getText().length() > 0)
				||(m_BCITitleEditText.getText().length() > 0) || (m_BCIVATNumberEditText.getText().length() > 0)
				;
		
		return bIsEdit;
	}
	
	/**
	 * Copies the launching Intent's extras first, then puts the eight field strings, so a caller
	 * extra with one of these keys is replaced by the field's value. Each value is then logged,
	 * with an extra line when empty; getString cannot return null here because every key was just
	 * put.
	 */
	Bundle CreateBusinessCardInfoBundle()
	{
		Bundle oBCIBundle = new Bundle();
		Bundle oExtras = getIntent().getExtras();
		if(null != oExtras)
			oBCIBundle.putAll( oExtras );
		
		oBCIBundle.putString("BUNDLE_MSG_BCI_NAME", m_BCINameEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_TELEPHONE", m_BCITelePhoneEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_MOBILE_PHONE", m_BCIMobilePhoneEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_EMAIL", m_BCIEmailEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_WEBSITE", m_BCIWebSiteEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_COMPANY", m_BCICompanyEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_TITLE", m_BCITitleEditText.getText().toString());
		oBCIBundle.putString("BUNDLE_MSG_BCI_MISC", m_BCIVATNumberEditText.getText().toString());

		if(oBCIBundle.getString("BUNDLE_MSG_BCI_NAME").equals(""))
		{
			LOG.e("1.Name", " == \"\"");
		}
		LOG.e("1.Name",oBCIBundle.getString("BUNDLE_MSG_BCI_NAME"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_TELEPHONE").equals(""))
		{
			LOG.e("2.Telephone", " == \"\"");
		}
		LOG.e("2.Telphone",oBCIBundle.getString("BUNDLE_MSG_BCI_TELEPHONE"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE").equals(""))
		{
			LOG.e("3.Mobile phone", " == \"\"");
		}
		LOG.e("3.mobile phone",oBCIBundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_EMAIL").equals(""))
		{
			LOG.e("4.Email", " == \"\"");
		}
		LOG.e("4.Email",oBCIBundle.getString("BUNDLE_MSG_BCI_EMAIL"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_WEBSITE").equals(""))
		{
			LOG.e("5.Website", " == \"\"");
		}
		LOG.e("5.Website",oBCIBundle.getString("BUNDLE_MSG_BCI_WEBSITE"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_COMPANY").equals(""))
		{
			LOG.e("6.Company", " == \"\"");
		}
		LOG.e("6.Company",oBCIBundle.getString("BUNDLE_MSG_BCI_COMPANY"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_TITLE").equals(""))
		{
			LOG.e("7.Title", " == \"\"");
		}
		LOG.e("7.Title",oBCIBundle.getString("BUNDLE_MSG_BCI_TITLE"));
		
		if(oBCIBundle.getString("BUNDLE_MSG_BCI_MISC").equals(""))
		{
			LOG.e("8.VAT", " == \"\"");
		}
		LOG.e("8.VAT",oBCIBundle.getString("BUNDLE_MSG_BCI_MISC"));


		
		return oBCIBundle;
	}

}
