/*
 * Lets the user burn new firmware onto a connected printer over the network and reports the
 * outcome. onCreate reads the product ID from the launching intent and shows a matching
 * description and the newest firmware version. The apply button opens a non-cancelable progress
 * dialog, picks the bundled asset image or a downloaded image on app storage for that product, and
 * starts the burn request. The request reports back as messages to BurnFirmwareHandler, which
 * moves the progress bar or, on a final result, closes the dialog, clears keep-screen-on and shows
 * an alert. A checksum failure leads on to a silent printer recovery through the same handler.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.printerprotocol.request.HitiPPR_BurnFirmware;
import com.evreza.printerprotocol.request.HitiPPR_RecoveryPrinter;
import com.evreza.printerprotocol.utility.BurnFWUtility;
import com.evreza.service.upload.UploadUtility;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BurnFirmwareActivity extends Activity 
{
	/**
	 * Built once by CreateBurnFirmwareHintDialog and reused for every burn; the handler dismisses
	 * it on each result that ends a burn.
	 */
	AlertDialog m_BurnFirmwareHintDialog = null;
	View m_BurnFirmwareDialogView = null;
	ProgressBar m_BurnFirmwareProgressBar = null;
	TextView m_BurnFirmwareMSGTextView = null;
	/**
	 * Receives both burn and recovery messages; onCreate creates it before any click can reach the
	 * apply button.
	 */
	BurnFirmwareHandler m_BurnFirmwareHandler = null;
	
	Button m_ApplyToPrinterButton = null;
	
	ImageView m_TitleImageView = null;
	ImageButton m_BackButton = null;
	TextView m_TitleTextView = null;
	ProgressBar m_ProgressBar = null;
	
	int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	int m_iItemSize = 0;
	
	/**
	 * Replaced by a new request on each apply click; only the newest one is held.
	 */
	HitiPPR_BurnFirmware m_HitiPPR_BurnFirmware = null;
	/**
	 * Set only by RecoveryPrinter; the handler's recovery cases call Stop on it.
	 */
	HitiPPR_RecoveryPrinter m_HitiPPR_RecoveryPrinter = null;
	
	AssetManager m_AssetManager = null;
	
	/**
	 * Keeps this default when the launching intent has no extras; GetBundle overwrites it
	 * otherwise, and every product branch compares against it.
	 */
	String m_strProductIDString = WirelessType.TYPE_P231;
	
	TextView m_BurnFirmwareFeatureDescriptionTextView = null;
	TextView m_BurnFirmwareVersionTextView = null;
	
	/**
	 * Filled by the NFC callback registered in onResume and handed back in onPause to turn off
	 * foreground dispatch.
	 */
	NFCInfo mNFCInfo = null;
	
	LogManager LOG = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_burn_firmware);	
		
		LOG = new LogManager(0);
		LOG.i("onCreate BurnFirmwareActivity", "onCreate BurnFirmwareActivity");
		
		// Stop Upload Service
		UploadUtility.stopUploadService(this);
		
		// Must run before the product branches below, which read m_strProductIDString.
		GetBundle();
		
		// Get Screen Width / Height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;
		// One sixth of the screen width, e.g. a 1080 px wide screen gives 180.
		m_iItemSize = m_iScreenWidth / 6;
		
		// Title
		m_TitleImageView = (ImageView)findViewById(R.id.m_TitleImageView);
		
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		String strTitle = (String) getResources().getText(R.string.BurnFirmwareActivity_m_TitleTextView);
		m_TitleTextView.setText(strTitle);
		
		m_ApplyToPrinterButton = (Button)findViewById(R.id.m_ApplyToPrinterButton);
		m_ApplyToPrinterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { onApplyToPrinterButtonClicked(v); }
		});
		
		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { onBackButtonClicked(v); }
		});
		
		m_ProgressBar = (ProgressBar) findViewById(R.id.loadThumbnailProgressBar);
		m_ProgressBar.setVisibility(View.VISIBLE);
		m_ProgressBar.setVisibility(View.GONE);
		m_ProgressBar.setIndeterminate(true);
		
		m_BurnFirmwareHandler = new BurnFirmwareHandler();
		
		m_AssetManager = this.getAssets();
		
		// For P-231.
		if(m_strProductIDString.equals(WirelessType.TYPE_P231))
		{
			m_BurnFirmwareFeatureDescriptionTextView = (TextView)findViewById(R.id.m_BurnFirmwareFeatureDescriptionTextView);
			m_BurnFirmwareFeatureDescriptionTextView.setText(getString(R.string.descriptions));
			
			m_BurnFirmwareVersionTextView = (TextView)findViewById(R.id.m_BurnFirmwareVersionTextView);
			// retPair.second is appended after the label text; false is passed here, while the
			// apply path passes true.
			Pair<Integer, String> retPair = BurnFWUtility.GetTheNewestFWVersion(this, 4, false);
			String strVersion = getString(R.string.THE_LAST_FIRMWARE) + retPair.second;
			m_BurnFirmwareVersionTextView.setText(strVersion);
		}
		
		// For P-232.
		if(m_strProductIDString.equals(WirelessType.TYPE_P232))
		{
			m_BurnFirmwareFeatureDescriptionTextView = (TextView)findViewById(R.id.m_BurnFirmwareFeatureDescriptionTextView);
			m_BurnFirmwareFeatureDescriptionTextView.setText(getString(R.string.descriptions_p232));
			
			m_BurnFirmwareVersionTextView = (TextView)findViewById(R.id.m_BurnFirmwareVersionTextView);
			Pair<Integer, String> retPair = BurnFWUtility.GetTheNewestFWVersion(this, 5, false);
			String strVersion = getString(R.string.THE_LAST_FIRMWARE) + retPair.second;
			m_BurnFirmwareVersionTextView.setText(strVersion);
		}
		
		// For P-235.
		if(m_strProductIDString.equals(WirelessType.TYPE_P235))
		{
			m_BurnFirmwareFeatureDescriptionTextView = (TextView)findViewById(R.id.m_BurnFirmwareFeatureDescriptionTextView);
			m_BurnFirmwareFeatureDescriptionTextView.setText(getString(R.string.descriptions_p235));
			
			m_BurnFirmwareVersionTextView = (TextView)findViewById(R.id.m_BurnFirmwareVersionTextView);
			Pair<Integer, String> retPair = BurnFWUtility.GetTheNewestFWVersion(this, 17, false);
			String strVersion = getString(R.string.THE_LAST_FIRMWARE) + retPair.second;
			m_BurnFirmwareVersionTextView.setText(strVersion);
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		LOG.i("onStart()", "BurnFirmwareActivity");
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Registers NFC handling on every resume; the callback stores the NFCInfo that onPause
		// needs, and IsStop returning false never asks it to stop.
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
			
			@Override
			public void GetNfcData(NFCInfo oNfcInfo) { mNFCInfo = oNfcInfo; }
			
			@Override
			public boolean IsStop() { return false; }
		});
		
		LOG.i("onResure()", "BurnFirmwareActivity");
	}
	
	@Override
	protected void onPause() 
	{
		// Foreground dispatch is turned off before super.onPause, since Android requires this
		// while the activity is still resumed.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		super.onPause();
		LOG.i("onPause()", "BurnFirmwareActivity");
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		LOG.i("onStop()", "BurnFirmwareActivity");
	}

	@Override
	public void onDestroy() 
	{
		LOG.i("onDestroy", "BurnFirmwareActivity");
	    super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackButtonClicked(View v)
	{
		// The caller gets RESULT_CANCELED with an empty intent, so no data comes back.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}
	
	void GetBundle()
	{
		// Without extras the default product ID stays in place.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) 
		{
			m_strProductIDString = bundle.getString("BUNDLE_MSG_WIRELESS_TYPE");
		}
	}
	
	public void onApplyToPrinterButtonClicked(View v)
	{
		// The dialog is shown and the screen kept on before any firmware is opened; every final
		// handler case, and each failed open of a downloaded image, undoes both.
		CreateBurnFirmwareHintDialog();
		m_BurnFirmwareHintDialog.show();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A fresh request per click, bound to the shared handler so its progress and result
		// messages update this dialog.
		m_HitiPPR_BurnFirmware = 
				new HitiPPR_BurnFirmware(this, 
										 "192.168.5.1", 
										 54321, 
										 m_BurnFirmwareHandler);
		
		InputStream firmwareInputStream = null;
		try 
		{
			if(m_strProductIDString.equals(WirelessType.TYPE_P231))
			{
				Pair<Integer, String> retPair = BurnFWUtility.GetTheNewestFWVersion(this, 4, true);
				// A first value of 0 burns the bundled asset image; any other value reads the same
				// relative path under the app's storage root instead.
				if(retPair.first == 0)	// Default Version
				{
					firmwareInputStream = m_AssetManager.open("FW_PRINGO/ROM_ALL.bin");
					m_HitiPPR_BurnFirmware.SetFirmwareInputStream(firmwareInputStream);
				}
				else // Update Version
				{
					try 
					{
						File file = new File(FileUtility.GetSDAppRootPath(this) + "/FW_PRINGO/ROM_ALL.bin");
						
						LOG.e("BurnFW", file.getPath());
						
						InputStream is = new BufferedInputStream(new FileInputStream(file));
			        	m_HitiPPR_BurnFirmware.SetFirmwareInputStream(is);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						// When the downloaded image cannot be opened, the request is never
						// started and no handler message will arrive, so the hint dialog and
						// the keep-screen-on flag are cleared here.
						m_BurnFirmwareHintDialog.dismiss();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						return;
					}
				}
			}
			
			// Same asset-or-storage choice as above, with this product's code and image name, and
			// the same cleanup if the downloaded file cannot be opened.
			if(m_strProductIDString.equals(WirelessType.TYPE_P232))
			{
				Pair<Integer, String> retPair = BurnFWUtility.GetTheNewestFWVersion(this, 5, true);
				if(retPair.first == 0)	// Default Version
				{
					firmwareInputStream = m_AssetManager.open("FW_PRINGO/ROM_ALL_p232.bin");
					m_HitiPPR_BurnFirmware.SetFirmwareInputStream(firmwareInputStream);
				}
				else // Update Version
				{
					try 
					{
						File file = new File(FileUtility.GetSDAppRootPath(this) + "/FW_PRINGO/ROM_ALL_p232.bin");
						InputStream is = new BufferedInputStream(new FileInputStream(file));
			        	m_HitiPPR_BurnFirmware.SetFirmwareInputStream(is);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						m_BurnFirmwareHintDialog.dismiss();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						return;
					}
				}
			}
			
			if(m_strProductIDString.equals(WirelessType.TYPE_P235))
			{
				Pair<Integer, String> retPair = BurnFWUtility.GetTheNewestFWVersion(this, 17, true);
				if(retPair.first == 0)	// Default Version
				{
					firmwareInputStream = m_AssetManager.open("FW_PRINGO/ROM_ALL_p235.bin");
					m_HitiPPR_BurnFirmware.SetFirmwareInputStream(firmwareInputStream);
				}
				else // Update Version
				{
					try 
					{
						File file = new File(FileUtility.GetSDAppRootPath(this) + "/FW_PRINGO/ROM_ALL_p235.bin");
						InputStream is = new BufferedInputStream(new FileInputStream(file));
			        	m_HitiPPR_BurnFirmware.SetFirmwareInputStream(is);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						m_BurnFirmwareHintDialog.dismiss();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						return;
					}
				}
			}
			
			// Reached only when no open threw; from here every result arrives asynchronously as a
			// message to m_BurnFirmwareHandler.
			m_HitiPPR_BurnFirmware.start();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	void CreateBurnFirmwareHintDialog()
	{
		// The dialog and its views are built once; later calls reuse them, so only the progress
		// reset and title below run each time.
		if(m_BurnFirmwareHintDialog == null)
		{
			m_BurnFirmwareHintDialog = new AlertDialog.Builder(this).create();
			m_BurnFirmwareHintDialog.setCanceledOnTouchOutside(false);
			// Non-cancelable, so only the handler closes it once a result arrives.
			m_BurnFirmwareHintDialog.setCancelable(false);
			m_BurnFirmwareDialogView = getLayoutInflater().inflate(R.layout.dialog_burn_firmware, null);
			m_BurnFirmwareProgressBar = (ProgressBar)m_BurnFirmwareDialogView.findViewById(R.id.m_BurnFirmwareProgressBar);
			m_BurnFirmwareProgressBar.setVisibility(View.VISIBLE);
			m_BurnFirmwareMSGTextView = (TextView)m_BurnFirmwareDialogView.findViewById(R.id.m_BurnFirmwareMSGTextView);
			m_BurnFirmwareMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
			m_BurnFirmwareHintDialog.setView(m_BurnFirmwareDialogView);
		}
		
		// ProgressBar clamps at zero, so subtracting 100 resets a bar left at up to 100 by a
		// previous burn, e.g. 100 - 100 = 0.
		m_BurnFirmwareProgressBar.incrementProgressBy(-100);
		// Each run starts with the setting-data title; the progress case switches it when the bar
		// reaches 80.
		m_BurnFirmwareHintDialog.setTitle(R.string.SETTING_DATA_TO_PRINTER);
	}
	
	public void ShowAlertDialog(String strMessage, String strTitle, int iResId)
	{
		// Informational alert; the empty OK listener relies on the dialog dismissing itself when
		// its button is pressed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(iResId);		
		alertDialog.setTitle(strTitle);   
		alertDialog.setMessage(strMessage);   
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
		{   
			public void onClick(DialogInterface dialog, int which) 
			{   
			}   
		});   
		
		alertDialog.show();
	}
	
	/**
	 * Error alert that can only be closed with OK, and OK always starts a printer recovery. This
	 * is how a failed burn (REQUEST_COMPLETE_DUETO_CHECK_SUM_ERROR) hands over to recovery.
	 */
	public void ShowCancelAlertDialog(String strMessage, String strTitle, int iResId)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setIcon(iResId);
		alertDialog.setTitle(strTitle);
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), 
		new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	RecoveryPrinter();
		    }
		});
		
		alertDialog.show();
	}
	
	void RecoveryPrinter()
	{
		// Same host and port as the burn request, and the same handler receives its messages.
		m_HitiPPR_RecoveryPrinter = 
			new HitiPPR_RecoveryPrinter(this, 
					 			  		"192.168.5.1", 
					 			  		54321, 
					 			  		m_BurnFirmwareHandler);
		
		// Recovery reports back through the same handler; REQUEST_RECOVERY_PRINTER and
		// REQUEST_RECOVERY_PRINTER_ERROR stop it.
		m_HitiPPR_RecoveryPrinter.SetSilentMode();
		m_HitiPPR_RecoveryPrinter.start();
	}
	
	/**
	 * Runs on the thread that created it, which is the UI thread in onCreate, so it can update the
	 * views directly. Every case except REQUEST_RECOVERY_PRINTER, REQUEST_RECOVERY_PRINTER_ERROR
	 * and REQUEST_BURN_FIRMWARE_PROGRESS ends the burn: it closes the dialog and clears the
	 * keep-screen-on flag before showing an alert.
	 */
	class BurnFirmwareHandler extends MSGHandler
	{	
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				// Recovery finished
				case RequestState.REQUEST_RECOVERY_PRINTER:
				case RequestState.REQUEST_RECOVERY_PRINTER_ERROR:
					LOG.i("REQUEST_RECOVERY_PRINTER", "Finish");
					m_HitiPPR_RecoveryPrinter.Stop();
					
					break;
				// Error with message from printer
				case RequestState.REQUEST_TIMEOUT_ERROR:
				{
					m_BurnFirmwareHintDialog.dismiss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					// The printer's text comes in the MSG entry; without a bundle the alert is
					// shown with a null message.
					Bundle buddle = msg.getData();
					String strTitle = getString(R.string.ERROR);
					String strMSG = null;
					
					if(buddle != null)
						strMSG = buddle.getString("MSG");
					
					ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
					break;
				}
				// Same firmware version
				case RequestState.REQUEST_COMPLETE_DUETO_SAME_VERSION:
				{
					m_BurnFirmwareHintDialog.dismiss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					String strMSG = getString(R.string.BURN_FIRMWARE_SAME_VERSION);
					String strTitle = getString(R.string.COMPLETE);
					ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
					
					break;
				}
				// Burn firmware failed, offer printer recovery
				case RequestState.REQUEST_COMPLETE_DUETO_CHECK_SUM_ERROR:
				{
					m_BurnFirmwareHintDialog.dismiss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);					
					
					String strTitle = getString(R.string.ERROR);
					String strMSG = getString(R.string.ERROR_PRINTER_FIRMWARE_UPDATE);
					ShowCancelAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
					
					break;
				}
				// Burn firmware succeeded
				case RequestState.REQUEST_BURN_FIRMWARE:
				{
					m_BurnFirmwareHintDialog.dismiss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					String strMSG = getString(R.string.BURN_FIRMWARE_SUCCESS);
					String strTitle = getString(R.string.COMPLETE);
					ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
					
					break;
				}
				// Progress update
				case RequestState.REQUEST_BURN_FIRMWARE_PROGRESS:
				{
					// MSG holds an integer step that is added to the bar; without a bundle the
					// default "0" leaves the bar unchanged.
					Bundle buddle = msg.getData();
					String strMSG = "0";
				
					if(buddle != null)
						strMSG = buddle.getString("MSG");
					
					m_BurnFirmwareProgressBar.incrementProgressBy(Integer.parseInt(strMSG));
					
					// Exact comparison: steps of 20 pass 20, 40, 60, 80 and switch the title to
					// the check-data text, but steps of 30 go 30, 60, 90 and never do.
					if(m_BurnFirmwareProgressBar.getProgress() == 80)
					{
						m_BurnFirmwareHintDialog.setTitle(R.string.BURN_FIRMWARE_CHECK_DATA);
					}
					
					break;
				}
				// General error message
				case RequestState.REQUEST_BURN_FIRMWARE_ERROR:
				{
					// Same handling as the timeout case, shown with the close/cancel icon instead
					// of the info icon.
					m_BurnFirmwareHintDialog.dismiss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					Bundle buddle = msg.getData();
					String strTitle = getString(R.string.ERROR);
					String strMSG = null;
					
					if(buddle != null)
						strMSG = buddle.getString("MSG");
					
					ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_close_clear_cancel);
					break;
				}
				default:
					break;
			}
		}
	}
}
