package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.PrinterActivity;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

public class PictureEditActivity extends Activity{
	
	/** Log **/
	LogManager LOG;
	
	interface ISaveImage
	{
		BitmapMonitorResult getEditPhoto();
		boolean haveGSGarnish();
		BitmapMonitorResult getGSGarnish();
	}
	
	/**
	 * Saves the edited photo, plus an optional chunk built from the garnish bitmap, off the UI
	 * thread. It returns null on success or an error message.
	 */
	class SaveImage extends AsyncTask<Void, String, String>
	{
		ISaveImage callBack;
		SaveImage(ISaveImage callBack) {
			this.callBack =callBack;
		}			
		@Override
		protected String doInBackground(Void... params)
		{		
			/** Save Photo **/
			String m_strSaveName = FileUtility.GetNewName(FileUtility.ChangeFileExt(FileUtility.GetFileName(m_strEditFile) , ".png") , "HITI_EDIT");
			String m_strSavePath = m_strSaveFolder + "/" + m_strSaveName;			
			
			/** Create Folder **/
			FileUtility.CreateFolder(m_strSaveFolder);
			
			BitmapMonitor.TrySystemGC();
			
			BitmapMonitorResult bmr = callBack.getEditPhoto();
			String result = null ;
			// A null result means success. onPostExecute relies on this: any non-null string is
			// shown as an error.
			if( !bmr.IsSuccess() )
			{
				result =  bmr.GetError(PictureEditActivity.this);
			} else {
				Bitmap bmp =bmr.GetBitmap();
				Uri ds =  FileUtility.SavePhoto(PictureEditActivity.this , m_strSavePath , bmp , Bitmap.CompressFormat.PNG);
				if( ds == null )
				{
					result =  getString(R.string.SAVE_FILE_ERROR);
				} else {
					m_EditFileUri = ds;
					// The edit bitmap is recycled before the garnish bitmap is loaded, so the two
					// never need to be in memory at the same time.
					bmp.recycle();
					BitmapMonitor.TrySystemGC();
					
					if( callBack.haveGSGarnish() )
					{
						bmr = callBack.getGSGarnish();
						if( !bmr.IsSuccess() ){
							// This returns early while the edited PNG is already saved and
							// m_EditFileUri is already set, so onPostExecute shows the error
							// dialog instead of the share dialog.
							return result =  bmr.GetError(PictureEditActivity.this) ;
						}
						bmp = bmr.GetBitmap();
						/**  Save as HitiChunkType.PNG default **/
						HitiChunkUtility.AddHiTiChunk(m_strSavePath, bmp, HitiChunk.ChunkType.PNG);
						bmp.recycle();
						BitmapMonitor.TrySystemGC();
					}
					
					LOG.i("Save complete", m_strSavePath);
				}
			}			
			return result;
		}
		@Override
		public void onProgressUpdate(String... values) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			// This assumes m_SavePictureHintDialog was created and shown before the task was
			// executed; a null dialog would throw here.
			m_SavePictureHintDialog.dismiss();
			
			/** Set edit flag to false **/
			m_EditDrawView.SetEdit(false);
			
			if( result != null ) {
				ShowGetBitmapErrorAlertDialog(result);
			} else {
				// The share dialog is offered only when a saved URI exists.
				if(m_EditFileUri != null){
					/** Show alert dialog **/
					ShowSharePhotoAlertDialog();
				}				
			}
		}
	}
	
	interface IPreparePhoto {
		int getSelectedCopies();
	}
	
	/**
	 * Builds the print Bundle off the UI thread, then starts PrinterActivity. A null Bundle is
	 * treated as running out of memory.
	 */
	class PreparePrintPicture extends AsyncTask<Void, String, Bundle>
	{
		IPreparePhoto callBack;
		PreparePrintPicture(IPreparePhoto callBack) {
			this.callBack =callBack;
		}
		@Override
		protected Bundle doInBackground(Void... params)
		{	
			// User info is reloaded before the copy count is read, so the Bundle is built from the
			// stored state.
			m_GVUserInfo.RestoreGlobalVariable();
			int iPrintCount = callBack.getSelectedCopies();
			LOG.e("m_PrintCountSpinner", String.valueOf(iPrintCount));
			return PreparePrintPictureBundle(iPrintCount);
		}
		
		@Override
		public void onProgressUpdate(String... values) {
		}
		
		@Override
		protected void onPostExecute(Bundle extras) {		
			if(m_WaitingHintDialog!=null)
				m_WaitingHintDialog.dismiss();
			
			if(extras == null)
			{
				ShowGetBitmapErrorAlertDialog( getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY) );
			}
			else
			{
				/** Enter print activity **/
				Intent intent = new Intent(getApplicationContext(), PrinterActivity.class);
				intent.putExtras(extras);
				// The result comes back to onActivityResult with request code 19.
				startActivityForResult(intent, 19 );
			}
		}
	}
	
	/** Handle GlobalVariable_UserInfo **/
	private GlobalVariable_UserInfo				m_GVUserInfo 					= null;
	private GlobalVariable_UploadInfo			m_GVUploadInfo 					= null;
	private GlobalVariable_PrinterInfo			m_GVPrinterInfo 				= null;
	
	/** Folder to save edited photo **/
	String m_strSaveFolder = null;
	
	private AlertDialog 						m_WaitingHintDialog 			= null;		//To show hint while creating bitmap
	

	String m_strEditFile =null;
	Uri m_EditFileUri =null;
	
	/** Alert dialog to hint saving picture **/
	AlertDialog 					m_SavePictureHintDialog 		= null;
	
	DrawView m_EditDrawView = null;
	
	/** Print count alert dialog view **/
	Dialog 							m_PrintCountAlertDialog			=null;
	View 							m_PrintCountView;
	CheckBox 						m_PrintCountApplyUploadCheckbox;
	TextView 						m_PrintCountQuestionUploadTextView;
	TextView 						m_PrintCountHintUploadTextView;
	TextView 						m_PrintCountSelectTextView;
	Spinner 						m_PrintCountSpinner;
	Button 							m_PrintCountOKButton;
	Button 							m_PrintCountNoButton;
	RelativeLayout 					m_MetalSettingRelativeLayout;
	RelativeLayout 					m_QualityLayout;
	RadioButton 					m_SilverRadioButton;
	RadioButton 					m_GoldRadioButton;
	CheckBox 						m_SelectFlashCardCheckBox;
	RadioButton 					m_QualityRefineRadio;
	RadioButton 					m_QualityNormalRadio;
	ImageButton 					m_InfoHODImageButton;
	
	/** Quality fine description dialog view **/
	Dialog 							m_HODinfoDialog					= null;
	View 							m_HODinfoView;
	Button 							m_HODOKButton;
	
	/**
	 * The dialog and its listeners are built only on the first call. Every later call still
	 * refreshes visibility, radio states and the spinner from the stored settings.
	 */
	public void CreatePrintCountAlertDialog()
	{
		/** Create print count dialog **/
		if(m_PrintCountAlertDialog == null)
		{			
			/** Inflate layout **/
			m_PrintCountAlertDialog = new Dialog(PictureEditActivity.this);
			m_PrintCountAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PrintCountView = View.inflate(PictureEditActivity.this, R.layout.dialog_print_count, null);
			
			/** Handle widget from custom layout **/
			m_PrintCountApplyUploadCheckbox = (CheckBox) m_PrintCountView.findViewById(R.id.m_PrintCountApplyUploadCheckbox);
			m_PrintCountApplyUploadCheckbox.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountApplyUploadCheckbox.setText(R.string.APPLY_UPLOAD);
			
			m_PrintCountQuestionUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountQuestionUploadTextView);
			m_PrintCountQuestionUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountQuestionUploadTextView.setText(R.string.QUESTION_UPLOAD);
			
			m_PrintCountHintUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountHintUploadTextView);
			m_PrintCountHintUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountHintUploadTextView.setText(R.string.QUESTION_UPLOAD_HINT);
			
			m_PrintCountSelectTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountSelectTextView);
			m_PrintCountSelectTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountSelectTextView.setText(R.string.PRINT_COUNT_SELECT);
			
			m_PrintCountSpinner = (Spinner) m_PrintCountView.findViewById(R.id.m_PrintCountSpinner);
			m_PrintCountSpinner.setPrompt(getString(R.string.PRINT_COUNT_SELECT));
			
			m_MetalSettingRelativeLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_MetalSettingRelativeLayout);
			m_SilverRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_SilverRadioButton);
			m_GoldRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_GoldRadioButton);
			
			m_SelectFlashCardCheckBox = (CheckBox) m_PrintCountView.findViewById(R.id.m_SelectFlashCardCheckBox);
			m_QualityLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_QualityLayout);
			m_QualityRefineRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityRefineRadio);
			m_QualityNormalRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityNormalRadio);
			m_InfoHODImageButton = (ImageButton) m_PrintCountView.findViewById(R.id.m_InfoHODImageButton);
			
			// The flash card option is always hidden, and a stored true flag is cleared once, when
			// the dialog is first built.
			m_SelectFlashCardCheckBox.setVisibility(View.GONE);
			if( m_GVPrinterInfo.GetFlashCard())
			{
				m_GVPrinterInfo.SetFlashCard(false);				
				m_GVPrinterInfo.SaveGlobalVariable();
			}
			
			m_PrintCountOKButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountOKButton);
			m_PrintCountNoButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountNoButton);
			
			m_PrintCountAlertDialog.setContentView(m_PrintCountView);
			m_PrintCountAlertDialog.setCancelable(false);
			m_PrintCountAlertDialog.setCanceledOnTouchOutside(false);
			
			/** Set button on click listener **/
			m_InfoHODImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CreateHODinfoDialog();
				}
			});

			m_PrintCountOKButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** Load upload information from global variable **/
					m_GVUploadInfo.RestoreGlobalVariable();
					
					/** Set upload **/
					if(m_PrintCountApplyUploadCheckbox.isShown())
					{
						/** Check upload settings if need to apply current setting **/
						if(m_PrintCountApplyUploadCheckbox.isChecked())
							m_GVUploadInfo.SetUpload(1);
						else
							m_GVUploadInfo.SetUpload(0);					

						/** Save global variable **/
						m_GVUploadInfo.SaveGlobalVariableForever();
					}
					
					/** Load printer information **/
					m_GVPrinterInfo.RestoreGlobalVariable(); 
					
					/** Set metal color **/
					if(m_SilverRadioButton.isChecked())
						m_GVPrinterInfo.SetMaskColor(0);
					else
						m_GVPrinterInfo.SetMaskColor(1);
					
					
					/** Flash card setting **/
					if( m_SelectFlashCardCheckBox.isChecked() )
					{
						m_GVPrinterInfo.SetFlashCard(true);				
					}else{
						m_GVPrinterInfo.SetFlashCard(false);					
					}
					
					/** Print quality **/
					if( m_QualityRefineRadio.isChecked() )
					{
						m_GVPrinterInfo.SetPrintMethod(1);
					}else{
						m_GVPrinterInfo.SetPrintMethod(0);
					}
					
					/** Save global variable **/
					m_GVPrinterInfo.SaveGlobalVariableForever();					
					
					// The dialog is dismissed only after both settings objects are saved, so
					// CheckNfcWifi sees the new values.
					m_PrintCountAlertDialog.dismiss();
										
					/** Check NFC and Wi-Fi **/
					CheckNfcWifi();
				}
			});
			
			m_PrintCountNoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_PrintCountAlertDialog.dismiss();
				}
			});
		}
		
		/** Show upload options only for a verified user **/
		m_GVUserInfo.RestoreGlobalVariable();
		// Upload widgets are shown only when the verify value is exactly 1.
		if(m_GVUserInfo.GetVerify()!=1){
			HideBakeUpButton(View.GONE);
		}else{
			HideBakeUpButton(View.VISIBLE);
		}
		
		/** Hide layout from printer setting **/
		m_GVPrinterInfo.RestoreGlobalVariable();
		// This only hides the metal layout. Because the view is reused, it stays hidden even if
		// metal is later enabled.
		if(m_GVPrinterInfo.GetMetalEnable() == false)
			m_MetalSettingRelativeLayout.setVisibility(View.GONE);
		
		/** Set metal color **/
		if(m_GVPrinterInfo.GetMaskColor() == 0)
		{
			m_SilverRadioButton.setChecked(true);
		}
		else if(m_GVPrinterInfo.GetMaskColor() == 1)
		{
			m_GoldRadioButton.setChecked(true);
		}
		
		/** Flash Card **/
		if( m_GVPrinterInfo.GetFlashCard() )
			m_SelectFlashCardCheckBox.setChecked(true);
		else
			m_SelectFlashCardCheckBox.setChecked(false);
		
		
		/** Quality **/
		if(m_GVPrinterInfo.GetPrintMethod() == 1)
		{
			m_QualityRefineRadio.setChecked(true);
		}
		else if(m_GVPrinterInfo.GetPrintMethod() == 0)
		{
			m_QualityNormalRadio.setChecked(true);
		}
		
		// MAX_PRINT_COUNT must be a numeric string, or Integer.valueOf throws
		// NumberFormatException. A value of 3 gives items "1", "2", "3".
		int iCount =Integer.valueOf(getString(R.string.MAX_PRINT_COUNT));
		String[] spinnerItem=new String[iCount];
		for (int i = 0; i < iCount; i++)
		{
			spinnerItem[i] = String.valueOf(i+1);
		}		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,spinnerItem);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_PrintCountSpinner.setAdapter(spinnerAdapter);
        // Selection resets to index 0, which is one copy, each time the dialog is prepared.
        m_PrintCountSpinner.setSelection(0);
        /** Show upload hint **/
		ShowUploadHint();
	}
	

	void SelectPrintCount()
	{
		/** Create dialog to select print count **/
		CreatePrintCountAlertDialog();
		
		/** Show dialog **/
		m_PrintCountAlertDialog.show();
	}
	/**
	 * Visibility is applied to all three upload widgets together. ShowUploadHint runs after this
	 * and may hide two of them again.
	 */
	void HideBakeUpButton(int v){
		m_PrintCountHintUploadTextView.setVisibility(v);
		m_PrintCountQuestionUploadTextView.setVisibility(v);
		m_PrintCountApplyUploadCheckbox.setVisibility(v);
	}
	/** Show upload status hint **/
	void ShowUploadHint()
	{
		/** Show upload information **/
		m_GVUploadInfo.RestoreGlobalVariable();
		// Both -1 and 0 pre-check the box, so confirming the dialog with no change stores upload
		// as 1.
		if(m_GVUploadInfo.GetUpload()== -1)
		{
			m_PrintCountApplyUploadCheckbox.setChecked(true);
		}
		else if(m_GVUploadInfo.GetUpload()== 0)
		{
			m_PrintCountApplyUploadCheckbox.setChecked(true);
		}
		else if(m_GVUploadInfo.GetUpload()== 1)
		{
			// When upload is already 1 the checkbox is hidden, so the OK handler does not
			// overwrite the setting.
			m_PrintCountQuestionUploadTextView.setText(R.string.USING_AUTO_UPLOAD);
			m_PrintCountApplyUploadCheckbox.setVisibility(View.GONE);
			m_PrintCountHintUploadTextView.setVisibility(View.GONE);
		}
	}

	
	public void CreateHODinfoDialog()
	{
		// This dialog is built once and reused; every call shows it.
		if(m_HODinfoDialog == null)
		{			
			/** Inflate layout **/
			m_HODinfoDialog = new Dialog(PictureEditActivity.this);
			m_HODinfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_HODinfoView = View.inflate(PictureEditActivity.this, R.layout.dialog_hod_info, null);
			
			/** Handle widget from custom layout **/
			m_HODOKButton = (Button) m_HODinfoView.findViewById(R.id.m_HODOKButton);
			
			m_HODOKButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_HODinfoDialog.dismiss(); 
				}
			});
			m_HODinfoDialog.setContentView(m_HODinfoView);
			m_HODinfoDialog.setCancelable(true);
			m_HODinfoDialog.setCanceledOnTouchOutside(true);
			
		}

		m_HODinfoDialog.show();
				
	}
	
	
}
