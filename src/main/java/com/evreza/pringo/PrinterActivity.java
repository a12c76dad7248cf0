/*
 * Runs one print job for a prepared photo. onCreate loads a half-size preview, with an optional
 * mask drawn over it, and then checks Wi-Fi: it connects to a network from an NFC tag or the
 * stored default, asks which network to use, or goes straight on. In Snap mode the photo is first
 * cropped by SnapPrintCrop; then a print service is started, and its startPrint callback builds a
 * PrintingPhotoUtility that sends the photo and reports through OnPrintingPhotoListener. Those
 * callbacks update the status text, the EDM overlay and the service notification, stop the service
 * on completion and on each error, and open dialogs that resend, leave, or save the printer's
 * network as the default. mbActive keeps most dialogs from appearing after Exit or onDestroy, and
 * mPrintConnection is the one handle to the service. Both exits stop every connection and, in Snap
 * mode, delete the photo's media-store row and file; Exit returns RESULT_CANCELED and SnapExit
 * returns RESULT_SNAP_DONE.
 */
package com.evreza.pringo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.printerprotocol.request.HitiPPR_GetPrinterInfo;
import com.evreza.printerprotocol.utility.PrintingPhotoListener;
import com.evreza.printerprotocol.utility.PrintingPhotoUtility;
import com.evreza.printerprotocol.utility.SnapPrintCrop;
import com.evreza.printerprotocol.utility.SnapPrintCrop.SnapCropListener;
import com.evreza.service.print.ICallback;
import com.evreza.service.print.PrintBinder;
import com.evreza.service.print.PrintConnection;
import com.evreza.service.print.PrintService;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.ui.edmview.EDMView;
import com.evreza.ui.edmview.EDMViewListener;
import com.evreza.utility.AlertDialogUtility;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.Verify.PrintMode;
import com.evreza.utility.permissionRequest.PermissionAsk;
import com.evreza.utility.wifi.WifiAutoConnect;
import com.evreza.utility.wifi.WifiSetting;

public class PrinterActivity extends Activity implements ILocation.ISetting{

	/**
	 * Asset page that GetErrorHtmlPath returns only for the ERROR_PRINTER_0400 message;
	 * ShowCancelAlertDialog then shows it in a WebView instead of plain text.
	 */
	private static final String PAPER_FEED_PATH = "file:///android_asset/ERROR_PRINGO/Paperfeed/paperfeed.html";

	/**
	 * Copies to print. GetBundle overwrites the default of 1 in normal mode, and getInt gives 0
	 * when the key is absent.
	 */
	private int	m_iPrintCount	= 1;
	/**
	 * Product id passed to BurnFirmwareActivity. It starts as TYPE_P231 and is replaced by the id
	 * the printer reports in EndCheckPrintInfo.
	 */
	private String m_strProductIDString = WirelessType.TYPE_P231;

	/**
	 * Wi-Fi connect task for the current attempt. Each attempt replaces it, and StopAllConnection
	 * tells it to stop.
	 */
	private ConnectPrinter m_ConnectPrinter	= null;

	/**
	 * Built in the service's startPrint callback, so it is null until the first print starts; the
	 * resend and continue buttons use it.
	 */
	private PrintingPhotoUtility	m_PrintingPhotoUtility = null;
	private OnPrintingPhotoListener m_OnPrintingPhotoListener = null;

	/**
	 * Photo to print. In Snap mode CropSuccess replaces it with the cropped file, which
	 * DeleteSnapPhoto(true) deletes on exit.
	 */
	private String m_strEditPath = null;
	/**
	 * Optional overlay, drawn over the preview and handed to the printer; null means no mask.
	 */
	private String m_strMaskPath = null;

	private ImageButton	m_BackButton = null;
	private TextView m_TitleTextView = null;
	private ProgressBar m_ProgressBar = null;

	private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;

	/**
	 * Screen size in pixels, read once in onCreate. The width sets both sides of the square
	 * preview, and both values go to ShowEDMView.
	 */
	private int	m_iScreenWidth = 0;
	private int	m_iScreenHeight = 0;

	private LogManager LOG = null;
	
	private TextView m_WiFiSSIDTextView = null;
	private TextView m_PrintingStatusTextView = null;
	private TextView m_PrintCountTextView = null;
	private TextView m_PrintHintTextView = null;
	private ImageView m_PreviewImageView = null;

	private AlertDialog m_CheckBurnFWAlertDialog = null;
	/**
	 * Printer-info request from the latest StartBurnFW. The dialog's cancel button passes its
	 * socket back to continue sending.
	 */
	private HitiPPR_GetPrinterInfo m_BurnFWGetInfo = null;
	private AlertDialog m_ConnectWifiHintDialog = null;
	private View m_ConnectWifiDialogView = null;
	private RadioButton m_CurrentConnectRadioButton = null;
	private RadioButton m_LastConnectRadioButton	= null;
	private Button m_CancelButton = null;
	private Button m_OKButton = null;

	/**
	 * Network reported by the printer in EndSendingPhoto. SetDefaultWifi compares it with the
	 * stored default after printing, and it stays empty until that report.
	 */
	private String m_SSID			= "";
	private String m_Password		= "";

	/**
	 * Whether the EDM overlay is shown. It is saved across state restore and cleared once the
	 * overlay is closed.
	 */
	private boolean m_boShowEDM			= true;



	private RelativeLayout	m_EMDRelativeLayout	= null;
	private EDMView m_EDMView = null;
	private ImageButton m_EDMBackImageButton	= null;

	/**
	 * Marks a Snap finish dialog that is due. ShowSnapPrintFinishDialog clears it, so onResume
	 * shows the dialog only if it did not already appear.
	 */
	private boolean mbSnapDialogWillShown		= false;
	/**
	 * Set when printing completes. In Snap mode ShowAlertDialog's OK runs the default Wi-Fi check
	 * only once this is true.
	 */
	private boolean mbPrinted					= false;
	
	Verify.PrintMode m_PrintMode			= PrintMode.NormalPrint;	
	/**
	 * Media-store row id of the Snap photo. DeleteSnapPhoto deletes the row only while the id is
	 * positive and then sets -1, so the row is deleted once.
	 */
	long 	m_PhotoID	= 0;
	

	/**
	 * Cleared by Exit and onDestroy and set again in onStart. The dialog methods and
	 * SetDefaultWifi do nothing while it is false.
	 */
	boolean mbActive	= true;
	
	/**
	 * Network read from an NFC tag. In Snap mode it takes priority over the stored default, and it
	 * is cleared after one connect attempt.
	 */
	NFCInfo mNFCInfo	= null;
	/**
	 * Returned by the NFC check's IsStop; onPause sets it so the check ends.
	 */
	boolean m_NfcCheckStop	= false;
	
	/**
	 * Non-null only between startPrintService and stopPrintService; while it is set, status text
	 * is also copied to the service notification.
	 */
	PrintConnection mPrintConnection	= null;

	/**
	 * Set when the location flow returns. The next onResume clears it and returns early, skipping
	 * the NFC check, the SSID refresh and the pending Snap dialog.
	 */
	private boolean mLocationSettingOpen	= false;

	String TAG	= getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_printer);

		LOG = new LogManager(0);
		LOG.i(TAG, "onCreate");

		UploadUtility.stopUploadService(this);

		m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(this);
		m_GVPrinterInfo = new GlobalVariable_PrinterInfo(this);
		m_OnPrintingPhotoListener = new OnPrintingPhotoListener();

		// Must run before SetPreviewBitmap and CheckWifiAndReadyPrint, because it sets the paths,
		// the copy count and the print mode that both read.
		GetBundle(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;

		m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
		String strTitle = (String) getResources().getText(R.string.PrinterActivity_m_TitleTextView);
		m_TitleTextView.setText(strTitle);

		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(
				new OnClickListener() {
					@Override	
					public void onClick(View v) {
						onBackButtonClicked(v);
					}
				}
		);

		m_WiFiSSIDTextView = (TextView) findViewById(R.id.m_WiFiSSIDTextView);
		SetWifiSSID();

		m_ProgressBar = (ProgressBar) findViewById(R.id.loadThumbnailProgressBar);
		m_ProgressBar.setVisibility(View.VISIBLE);	
		m_ProgressBar.setIndeterminate(true);
		m_PrintingStatusTextView = (TextView) findViewById(R.id.m_PrintingStatusTextView);
		m_PrintCountTextView = (TextView) findViewById(R.id.m_PrintCountTextView);
		m_PrintHintTextView = (TextView) findViewById(R.id.m_PrintHintTextView);
		m_PreviewImageView = (ImageView) findViewById(R.id.m_PreviewImageView);
		// The preview is square, with both sides equal to the screen width.
		m_PreviewImageView.getLayoutParams().height =  m_iScreenWidth;
		m_PreviewImageView.getLayoutParams().width =  m_iScreenWidth;

		// Always null in a new instance, so the overlay views are looked up and wired on every
		// onCreate.
		if(m_EMDRelativeLayout == null){
			m_EMDRelativeLayout = (RelativeLayout) findViewById(R.id.m_EMDRelativeLayout);

			m_EDMView = (EDMView) findViewById(R.id.m_EDMView);
			m_EDMView.SetEDMViewListener(new OnEDMViewListener());

			m_EDMBackImageButton = (ImageButton)findViewById(R.id.m_EDMBackImageButton);
			m_EDMBackImageButton.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							onEDMBackImageButtonClicked(v);
						}
					}
			);

			// The overlay's back button stays hidden; the overlay is closed through NoPlayItem,
			// which calls onEDMBackImageButtonClicked.
			m_EDMBackImageButton.setVisibility(View.GONE);
		}

		// A non-zero result means the preview failed. The user can then only leave, and no Wi-Fi
		// check or print is started.
		int iResult = SetPreviewBitmap();

		if(iResult != 0){
			ShowLeaveAlertDialog(BitmapMonitorResult.GetError(this, iResult));
		}
		else{
			CheckWifiAndReadyPrint();
		}
	}
	
	@Override
	protected void	onStart(){		
		LOG.i("onStart()", "PrinterActivity");
		mbActive	= true;
		super.onStart();

		// Runs on every start, so the overlay returns after the activity comes back unless
		// m_boShowEDM has been cleared.
		ShowEDM();
	}
	
	
	@Override
	protected void	onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();

		if (mLocationSettingOpen) {
			mLocationSettingOpen = false;
			return;
		}
		m_NfcCheckStop = false;
		// The NFC check restarts on each resume. Tag data arrives later in mNFCInfo and is read by
		// the next CheckWifiAndReadyPrint.
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
			@Override
			public void GetNfcData(NFCInfo nfcInfo) {
				mNFCInfo = nfcInfo;
			}

			@Override
			public boolean IsStop() {
				return m_NfcCheckStop;
			}
		});
		
		LOG.i("onResume()", "PrinterActivity");
		
		SetWifiSSID();

		// Shows a Snap finish dialog that was flagged while isFinishing() was true, so
		// ShowSnapPrintFinishDialog did not run then.
		if(mbSnapDialogWillShown){
			ShowSnapPrintFinishDialog();
		}
    }
	
	@Override
    protected void onPause() {
		// NFC polling is told to stop before foreground dispatch is disabled.
		m_NfcCheckStop = true;
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		
        super.onPause();
		
		LOG.i("onPause()", "PrinterActivity");
        
        // The screen may sleep while the activity is in the background; CheckWifiAndReadyPrint and
        // StartSendingPhoto set this flag again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        m_EDMView.Stop();
    }

	@Override
	protected void onStop(){		
		super.onStop();
		
		LOG.i("onStop()", "PrinterActivity");

		// Runs on every stop, so mPrintConnection is null once the activity leaves the screen.
		stopPrintService();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		LOG.i("onDestroy", "PrinterActivity");
		m_EDMView.Stop();
		mbActive	= false;

		// The preview bitmap was created in SetPreviewBitmap and set only on this view, so it is
		// recycled here after the overlay is stopped.
		Drawable drawable = m_PreviewImageView.getDrawable(); 
		if (drawable instanceof BitmapDrawable) { 
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable; 
			Bitmap bitmap = bitmapDrawable.getBitmap(); 
			bitmap.recycle();
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LOG.i("onActivityResult", "PrinterActivity");
		
		switch(requestCode){
			case JumpInfo.REQUEST_OPEN_WIFI:
				LOG.i("REQUEST_OPEN_WIFI", " REQUEST_OPEN_WIFI");
				// This request is the Wi-Fi settings screen from OpenWifi; on return the whole check
				// runs again, whatever the result code.
				CheckWifiAndReadyPrint();
				break;
			case LocationSetting.REQUEST_CHECK_SETTINGS:
				// Set before switching networks so the onResume that follows skips the NFC check
				// and the SSID refresh.
				mLocationSettingOpen = true;
				onLocationSettingOpen(true);
				break;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LOG.i("onSaveInstanceState", "PrinterActivity");
        // Lets GetBundle restore whether the overlay was already closed.
        outState.remove("BUNDLE_MSG_SHOW_EDM");
        outState.putBoolean("BUNDLE_MSG_SHOW_EDM", m_boShowEDM);		
        
        // Each mode saves exactly the keys GetBundle reads for it. Snap saves its mode string too,
        // so on restore the Snap branch in GetBundle is taken.
        if(m_PrintMode == PrintMode.NormalPrint){
            outState.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", m_PrintMode.toString());
            outState.putString("BUNDLE_MSG_PRINT_PHOTO_PATH", m_strEditPath);
            outState.putString("BUNDLE_MSG_PRINT_MASK_PATH",  m_strMaskPath);
            outState.putInt	  ("BUNDLE_MSG_PRINT_COUNT",  m_iPrintCount);
        }
        else if(m_PrintMode == PrintMode.Snap){
        	outState.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", m_PrintMode.toString());
        	outState.putString("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH", m_strEditPath);
        	outState.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_PhotoID);
        }
        
    }

	private void Exit(){
		// Cleared before shutdown so that callbacks arriving while the activity closes show no
		// dialogs.
		mbActive	= false;

		StopAllConnection();
				
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);

		finish();
	}

	private void SnapExit(){
		StopAllConnection();
				
		Intent returnIntent = new Intent();
		// RESULT_SNAP_DONE tells the caller that a Snap print completed, unlike the RESULT_CANCELED
		// sent by Exit.
		setResult(JumpInfo.RESULT_SNAP_DONE, returnIntent);

		finish();
	}

	public void onBackButtonClicked(View v){
		Exit();
	}

	@Override
	public void onBackPressed() {
		LOG.i("onBackPressed", "PrinterActivity");
		onBackButtonClicked(null);
	}

	private void GetBundle(Bundle savedInstanceState){
		// Saved state takes priority over the launching intent, and only saved state restores
		// m_boShowEDM.
		Bundle bundle	= null;
		
		LOG.i("GetBundle() saveinStance", "=" + savedInstanceState);
		
		if(savedInstanceState != null){
			bundle	= savedInstanceState;
			
			m_boShowEDM = bundle.getBoolean("BUNDLE_MSG_SHOW_EDM");
		}
		else if(getIntent() != null) bundle	= getIntent().getExtras();
		
		if(bundle != null){
			String strPictureMode	= bundle.getString("BUNDLE_MSG_PRINT_PICTURE_MODE");
			
			// A missing mode string counts as NormalPrint. Any other unknown string leaves every
			// field at its default.
			if(strPictureMode == null || strPictureMode.equals(PrintMode.NormalPrint.toString())){
				m_PrintMode		= PrintMode.NormalPrint;
				m_strEditPath   = bundle.getString("BUNDLE_MSG_PRINT_PHOTO_PATH");
				m_strMaskPath	= bundle.getString("BUNDLE_MSG_PRINT_MASK_PATH");
				m_iPrintCount   = bundle.getInt("BUNDLE_MSG_PRINT_COUNT");
			}
			else if(strPictureMode.equals(PrintMode.Snap.toString())  ){
				m_PrintMode		= PrintMode.Snap;
				m_strEditPath = bundle.getString("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH");
				m_PhotoID		= bundle.getLong("BUNDLE_MSG_SELECT_PHOTO_ID");
				
				// NFC data is read from the launching intent even when state is being restored.
				// When there is none, an empty NFCInfo is created, and CheckWifiAndReadyPrint
				// still checks its mSSID before using it.
				mNFCInfo	= NFCInfo.GetNFCPackData(getIntent());
				if (mNFCInfo == null){
					mNFCInfo	= new NFCInfo();
				}

				LOG.i("GetBundle:PrintMode", String.valueOf(m_PrintMode));
				LOG.i("GetBundle:path", String.valueOf(m_strEditPath));
			}
		}
	}


	/**
	 * Stops work in this order: photo sending, the connect task, the print service, then deletion
	 * of the Snap photo with its file.
	 */
	private void StopAllConnection(){
		if(m_PrintingPhotoUtility != null){
			m_PrintingPhotoUtility.Stop();
		}
		
		if(m_ConnectPrinter != null){
			m_ConnectPrinter.SetStop(true);
		}

		stopPrintService();

		DeleteSnapPhoto(true);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void ShowEDM(){
		GlobalVariable_UserInfo GVUserInfo = new GlobalVariable_UserInfo(this);
		GVUserInfo.RestoreGlobalVariable();
		if (!UploadUtility.HaveVerify(GVUserInfo)){
			m_PrintHintTextView.setVisibility(View.GONE);
		}
		LOG.i("ShowEDM HaveVerify", String.valueOf(UploadUtility.HaveVerify(GVUserInfo)));

		if(m_boShowEDM){
			m_EMDRelativeLayout.setVisibility(View.VISIBLE);
			GlobalVariable_UploadInfo GVUploadInfo	= new GlobalVariable_UploadInfo(this);
			GVUploadInfo.RestoreGlobalVariable();
			String strUser	= null;
			// The user passed to ShowEDMView is the first element of the uploader's pair, or of
			// the public pair when GetUP returns null.
			Pair<String, String> pair	= UserInfo.GetUP(this, GVUploadInfo.GetUploader());
			
			if(pair != null)
				strUser = pair.first;
			else {
				strUser = UserInfo.GetPublicUP(this).first;
			}
			m_EDMView.setBackgroundColor(getResources().getColor(R.color.BLACK));
			m_EDMView.SetEDMVideoViewLoadProgressBarEnable(false);
			m_EDMView.SetDisablePlayCountState();
			if (!UploadUtility.HaveVerify(GVUserInfo)) {
				m_EDMView.SetEDMPrintingHintStatusText("");
			} else {
				m_EDMView.SetEDMPrintingHintStatusText(getString(R.string.PRINTTING_HINT));
			}
			m_EDMView.SetEDMPrintingHintStatusTextColor(getResources().getColor(R.color.WHITE));
			m_EDMView.SetEDMPrintingStatusTextColor(getResources().getColor(R.color.WHITE));
			m_EDMView.SetEDMPlayCountStatusTextColor(getResources().getColor(R.color.WHITE));
			m_EDMView.ShowEDMView(strUser, m_iScreenWidth, m_iScreenHeight, Color.WHITE, R.drawable.edm_background);			
		}
		else{
			m_EMDRelativeLayout.setVisibility(View.GONE);
		}		
	}

	/**
	 * Returns to portrait, clears m_boShowEDM so later ShowEDM calls hide the overlay, and removes
	 * the overlay's child views before stopping playback.
	 */
	public void onEDMBackImageButtonClicked(View v){
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		m_boShowEDM = false;
		m_EMDRelativeLayout.setVisibility(View.GONE);
		m_EMDRelativeLayout.removeAllViews();
		
		m_EDMView.Stop();
		
	}
	
	/**
	 * Returns 0 on success, the BitmapMonitorResult code when loading or scaling fails, or 100
	 * when there is no edit path. Photo and mask are each halved, for example 2000x1500 to
	 * 1000x750. The mask is drawn at 0,0 over the photo, so the two line up when the source images
	 * are the same size. Each source bitmap is recycled once its scaled copy exists.
	 */
	private int SetPreviewBitmap() {
		Bitmap EditPhotoBitmap	= null;
		int iResult	= 0;

		if(m_strEditPath != null){
			BitmapMonitorResult bmr = BitmapMonitor.GetBitmapFromFile(this, m_strEditPath, false);

			if (!bmr.IsSuccess())
				return bmr.GetResult();

			EditPhotoBitmap = bmr.GetBitmap();
		}

		// No path gives 100, which onCreate turns into a message through
		// BitmapMonitorResult.GetError.
		if (EditPhotoBitmap == null) {
			iResult = 100;
		} else {
			BitmapMonitorResult bmr = BitmapMonitor.CreateScaledBitmap(EditPhotoBitmap, EditPhotoBitmap.getWidth()/2, EditPhotoBitmap.getHeight()/2, true);

			if(!bmr.IsSuccess())
				return bmr.GetResult();

			Bitmap previewEditPhotoBitmap	= bmr.GetBitmap();
			EditPhotoBitmap.recycle();

			if(m_strMaskPath != null){
				bmr = BitmapMonitor.GetBitmapFromFile(this, m_strMaskPath, false);

				if (!bmr.IsSuccess())
					return bmr.GetResult();

				Bitmap GSMaskBitmap = bmr.GetBitmap();

				bmr = BitmapMonitor.CreateScaledBitmap(GSMaskBitmap, GSMaskBitmap.getWidth()/2, GSMaskBitmap.getHeight()/2, true);

				if(!bmr.IsSuccess())
					return bmr.GetResult();

				Bitmap previewGSMaskBitmap	= bmr.GetBitmap();
				GSMaskBitmap.recycle();

				Canvas canvas		= new Canvas(previewEditPhotoBitmap);
				canvas.drawBitmap(previewGSMaskBitmap, 0, 0, null);
				previewGSMaskBitmap.recycle();
			}

			m_PreviewImageView.setBackgroundColor(Color.TRANSPARENT);
			m_PreviewImageView.setImageBitmap(previewEditPhotoBitmap);
		}
		
		return iResult;
	}

	/**
	 * One status goes to three places: the overlay with the PRINTER_STATUS prefix, the plain text
	 * view, and the service notification while a connection exists.
	 */
	private void SetPrintingStatusTextView(String strMSG){
		if(m_EDMView != null){
			m_EDMView.SetEDMPrintingStatusText(getString(R.string.PRINTER_STATUS) + strMSG);
		}
		
		m_PrintingStatusTextView.setText(strMSG);
		if (mPrintConnection != null) {
			PrintBinder.updateNotification(mPrintConnection, strMSG);
		}
	}


	private void SetPrintCountTextView(String strMSG){
		if(m_EDMView != null){
			m_EDMView.SetEDMPlayCountStatusText(getString(R.string.PRINT_COUNT) + strMSG);
		}

		m_PrintCountTextView.setText(strMSG);
	}

	private void CheckWifiAndReadyPrint() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SetPrintingStatusTextView(getString(R.string.CONNECT_PRINTER));
		// The count starts at zero, for example "0/3" for three copies.
		SetPrintCountTextView("0/" + String.valueOf(m_iPrintCount));
		m_WifiAutoConnectInfo.RestoreGlobalVariable();

		LOG.i(TAG, "CheckWifiAndReadyPrint connected:" + WifiSetting.IsWifiConnected(this));
		if(WifiSetting.IsWifiConnected(this)){
			String strSSID	= GetSSID();

			// In Snap mode a network read from an NFC tag decides the connection before the stored
			// default is considered.
			if(m_PrintMode.equals(PrintMode.Snap) && mNFCInfo != null && mNFCInfo.mSSID != null){
				ConnectWithNFCInfo(strSSID);
			}
			else if(strSSID.contains(m_WifiAutoConnectInfo.GetSSID()) == false){

				CreateConnectWifiHintDialog(strSSID, m_WifiAutoConnectInfo.GetSSID());
				m_ConnectWifiHintDialog.show();
			}
			else{
				SetWifiSSID();
				if(m_PrintMode.equals(PrintMode.Snap)){
					CropSnapPicture();
				}
				else{
					StartPrintingProcess();
				}
			}
		}
		else {
			// With Wi-Fi off and mobile data on, the user is asked to turn mobile data off, and
			// closing that explanation leaves the activity.
			if (WifiSetting.IsMobileSignalConnected(this)) {
				showNoMobileSignalDialog();
				return;
			}
			String ssid = "";
			String password = "";

			// Preference order: the tag's network, which is cleared so it is used for one attempt,
			// then the stored default. With neither, the no-Wi-Fi dialog offers the Wi-Fi
			// settings.
			if(m_PrintMode.equals(PrintMode.Snap) && mNFCInfo != null && mNFCInfo.mSSID != null) {
				ssid = mNFCInfo.mSSID;
				password = mNFCInfo.mPassword;
				mNFCInfo = null;
			}

			if (ssid.length() == 0) {
				ssid = m_WifiAutoConnectInfo.GetSSID();
				password = m_WifiAutoConnectInfo.GetPassword();
			}

			if (ssid.length() != 0) {
				m_ConnectPrinter = new ConnectPrinter(this, ssid, password);
				m_ConnectPrinter.execute();
			} else {
				ShowNoWiFiDialog();
			}
		}
	}
	
	/**
	 * Connects to the tag's network unless the current network name already contains it, in which
	 * case cropping starts at once. Either way mNFCInfo is cleared, so the tag is used for one
	 * attempt.
	 */
	private void ConnectWithNFCInfo(String strSSID){
		LOG.i("ConnectWithNFCInfo", String.valueOf(strSSID));
		
		if(strSSID.contains(mNFCInfo.mSSID) == false){
			m_ConnectPrinter	= new ConnectPrinter(this, mNFCInfo.mSSID, mNFCInfo.mPassword);
			m_ConnectPrinter.execute();		
		}
		else{
			SetWifiSSID();
			
			CropSnapPicture();
		}
		
		mNFCInfo	= null;
	}
	
	
	/**
	 * The old connection is stopped before the new one starts, so only one exists. Sending begins
	 * later, in the service's startPrint callback.
	 */
	private void StartPrintingProcess(){
		LOG.i("StartPrintingProcess", "Mode:" + m_PrintMode);
		SetPrintingStatusTextView(getString(R.string.CHECK_PRINTER_STATUS));
		stopPrintService();
		startPrintService();
	}
	
	/**
	 * Like IsMirror, GetMaskColor and GetMetalEnable, this reloads the stored printer settings on
	 * each call and gives false or 0 when m_GVPrinterInfo is null.
	 */
	private boolean IsFlashCard(){
		boolean boFlashCard	= false;
		
		if(m_GVPrinterInfo != null ){
			m_GVPrinterInfo.RestoreGlobalVariable();
			boFlashCard	= m_GVPrinterInfo.GetFlashCard();
		}
		
		return boFlashCard;
	}
	
	private boolean IsMirror(){
		boolean boMirror	= false;
		
		if(m_GVPrinterInfo != null ){
			m_GVPrinterInfo.RestoreGlobalVariable();
			boMirror	= m_GVPrinterInfo.GetMirror();
		}
		
		return boMirror;
	}
	
	/**
	 * For example, a stored quality of 2 gives method 3. Any value other than 0, 1 or 2 keeps the
	 * starting value of 1.
	 */
	private byte GetPrintMethod(){
		int iPrintMethod	= 1;
		int iQuality		= iPrintMethod;

		if(m_GVPrinterInfo != null ){
			m_GVPrinterInfo.RestoreGlobalVariable();
			iQuality		= m_GVPrinterInfo.GetPrintMethod();
		}
		
		LOG.i("GetPrintMethod Method", "=" + iQuality);
		
		// Map the stored quality setting to the method code sent to the printer
		if (iQuality == 0) 		iPrintMethod = 1;
		else if (iQuality == 1) 	iPrintMethod = 2;
		else if (iQuality == 2) iPrintMethod = 3;
		
		return (byte) iPrintMethod;
	}
	
	private int GetMaskColor(){
		int iMaskColor	= 0;
		
		if(m_GVPrinterInfo != null ){
			m_GVPrinterInfo.RestoreGlobalVariable();
			iMaskColor	= m_GVPrinterInfo.GetMaskColor();
		}	
		
		return iMaskColor;
	}

	private boolean GetMetalEnable(){
		boolean boMetalEnable	= false;

		if(m_GVPrinterInfo != null ){
			m_GVPrinterInfo.RestoreGlobalVariable();
			boMetalEnable	= m_GVPrinterInfo.GetMetalEnable();
		}

		return boMetalEnable;
	}

	/**
	 * Compares the whole localized message with each error string. Only ERROR_PRINTER_0400 yields
	 * a page; every other message, matched or not, gives null, and the dialog then shows plain
	 * text.
	 */
	private String GetErrorHtmlPath(String strMSG){
		String strHtmlPath	= null;

		if(strMSG.equals(getString(R.string.ERROR_PRINTER_0100))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0300))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0301))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0400))){			
			strHtmlPath	= PAPER_FEED_PATH;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0500))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0501))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0502))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0503))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_1300))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_1400))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0001))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_0800))){			
			strHtmlPath	= null;
		}
		else if(strMSG.equals(getString(R.string.ERROR_PRINTER_UNKNOWN))){			
			strHtmlPath	= null;
		}
		
		return strHtmlPath;
	}
	
    private void OpenWifi(){ 
		Intent settingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		// The result arrives in onActivityResult under REQUEST_OPEN_WIFI, which runs the Wi-Fi
		// check again.
		startActivityForResult(settingsIntent, JumpInfo.REQUEST_OPEN_WIFI);
	}
    
    /**
     * Shows the current network name, or an empty string when WifiInfo has none. Same lookup as
     * GetSSID.
     */
    private void SetWifiSSID(){
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo	= wifiManager.getConnectionInfo();
		String strSSID		= "";
				
		if(wifiInfo.getSSID() == null){
			strSSID	= "";
		}
		else{
			strSSID	= wifiInfo.getSSID();
		}
		m_WiFiSSIDTextView.setText(strSSID);
	}
    
    private String GetSSID(){
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo	= wifiManager.getConnectionInfo();
		String strSSID		= "";
				
		if(wifiInfo.getSSID() == null){
			strSSID	= "";
		}
		else{
			strSSID	= wifiInfo.getSSID();
		}
		
		return strSSID;
	}
    
    /**
     * With boforce false (from EndSendingPhoto) it records the printer's network in m_SSID and
     * m_Password, and saves it as the default only when none is stored yet. With boforce true
     * (after printing) it asks to replace the default when both a default and m_SSID exist and
     * they differ by name or password. Otherwise in Snap mode it goes on to the finish dialog.
     * Example: default "Home" and m_SSID "Booth" gives the replace prompt.
     */
    private void SetDefaultWifi(boolean boforce, String strAttrSSID, String strAttrSecurityKey){
    	if(mbActive){																								  
			m_WifiAutoConnectInfo.RestoreGlobalVariable();
			
			LOG.i("SetDefaultWifi", "strAttrSSID:" + strAttrSSID);
			
			if(boforce){
				if(m_WifiAutoConnectInfo.GetSSID().length() > 0 && m_SSID.length() > 0){				
					// Containment rather than equality, so a stored name with quotes still matches
					// the bare m_SSID.
					if(m_WifiAutoConnectInfo.GetSSID().contains(m_SSID) == false){
						String strTitle	= getString(R.string.WARNNING);
						String strMSG   = getString(R.string.MODIFY_DEFAULT_CONNECTION_1) + m_SSID + getString(R.string.MODIFY_DEFAULT_CONNECTION_2);					
						ShowModifyDefaultWifiAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);

					}
					else{
						// A null stored password skips the password comparison and counts as a
						// match.
						if(m_WifiAutoConnectInfo.GetPassword() != null){
							LOG.e("m_MyGlobal.m_Password", m_WifiAutoConnectInfo.GetPassword());
							LOG.e("m_Password", m_Password);
							
							if(m_WifiAutoConnectInfo.GetPassword().equals(m_Password) == false){
								String strTitle	= getString(R.string.WARNNING);
								String strMSG   = getString(R.string.MODIFY_DEFAULT_CONNECTION_1) + m_SSID + getString(R.string.MODIFY_DEFAULT_CONNECTION_2);

								ShowModifyDefaultWifiAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
							}
							else if(m_PrintMode.equals(PrintMode.Snap)){
								mbSnapDialogWillShown	= true;
								
								if(isFinishing() == false){
									ShowSnapPrintFinishDialog();	
								}
							}
						}
						else if(m_PrintMode.equals(PrintMode.Snap)){
							mbSnapDialogWillShown	= true;
							
							if(isFinishing() == false){
								ShowSnapPrintFinishDialog();	
							}
						}							
					}
				}
				else if(m_PrintMode.equals(PrintMode.Snap)){
					mbSnapDialogWillShown	= true;
					
					if(isFinishing() == false){
						ShowSnapPrintFinishDialog();	
					}
				}		
			}
			else{
				if(strAttrSSID != null){
					m_SSID = strAttrSSID;					

					// A null key is stored as "", so the later equals check in the forced path
					// compares two strings.
					if (strAttrSecurityKey == null){
						m_Password = "";
					}
					else{
						m_Password = strAttrSecurityKey;
					}				
				}
				
				if(m_WifiAutoConnectInfo.GetSSID().length() == 0 && m_SSID.length() != 0){
					m_WifiAutoConnectInfo.SetSSID(m_SSID);
					m_WifiAutoConnectInfo.SetPassword(m_Password);
					m_WifiAutoConnectInfo.SaveGlobalVariableForever();

					LOG.i("Set Default m_MyGlobal.m_SSID ", m_WifiAutoConnectInfo.GetSSID());
				}
			}
    	}
	}
    
	private void ShowBurnFWDialog(HitiPPR_GetPrinterInfo getInfo) {
		String strTitle		= getString(R.string.ERROR);			
		String strMessage	= getString(R.string.SUGGEST_UPDATE_FIRMWARE);
		
		// The dialog is built once and reused; the listeners read the getInfo from the latest
		// call.
		m_BurnFWGetInfo = getInfo;
		// The listeners are attached only on the first call.
		if(m_CheckBurnFWAlertDialog == null){
			m_CheckBurnFWAlertDialog = new AlertDialog.Builder(this).create();
			m_CheckBurnFWAlertDialog.setCancelable(false);
			m_CheckBurnFWAlertDialog.setCanceledOnTouchOutside(false);

			m_CheckBurnFWAlertDialog.setIcon(android.R.drawable.ic_menu_info_details);				
			m_CheckBurnFWAlertDialog.setTitle(strTitle);
			m_CheckBurnFWAlertDialog.setMessage(strMessage);

			m_CheckBurnFWAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {		
					// Stops the info request before handing control to BurnFirmwareActivity, which
					// gets the product id; this activity then finishes.
					if(m_BurnFWGetInfo != null){
						m_BurnFWGetInfo.Stop();
					}

                    Intent intent = new Intent(getApplicationContext(), BurnFirmwareActivity.class);
                    Bundle bundle = new Bundle();                                        
                    bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					finish();	
				} 
			});

			m_CheckBurnFWAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {						
					// Cancel skips the update and continues sending the photo over the socket of
					// the info request.
					m_PrintingPhotoUtility.ContinueSendPhoto(m_BurnFWGetInfo.GetSocket());
				} 
			});
		}
		
		m_CheckBurnFWAlertDialog.show();
	}


	private void ShowNoWiFiDialog(){
		// OK opens the Wi-Fi settings, whose return runs the check again; Cancel leaves through
		// Exit.
		if (mbActive) {
			DialogInterface.OnClickListener OkAlertListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OpenWifi();
				}
			};

			DialogInterface.OnClickListener CancelAlertListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackButtonClicked(null);
				}
			};

			AlertDialogUtility.ShowAlertDialog(this,
					getString(R.string.PLEASE_SELECT_NETWORK),
					getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER),
					android.R.drawable.ic_menu_info_details, OkAlertListener,
					CancelAlertListener, false);
		}
	}

	/**
	 * A non-cancelable, one-button dialog for errors whose only way forward is the post-print
	 * default Wi-Fi check.
	 */
	private void ShowAlertDialog(String strMessage, String strTitle, int iResId){
		if (mbActive) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setIcon(iResId);
			alertDialog.setTitle(strTitle);
			alertDialog.setMessage(strMessage);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Every plain error dialog ends by running the post-print default Wi-Fi check,
					// which in Snap mode leads to the finish dialog, so there only once printed.
					if(m_PrintMode.equals(PrintMode.Snap) == false || mbPrinted){
						SetDefaultWifi(true, null, null);
					}
				}
			});

			alertDialog.show();
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void ShowCancelAlertDialog(String strMessage, String strHtmlPath, String strTitle, int iResId){
		if(mbActive){
			AlertDialog alertDialog	= new AlertDialog.Builder(this).create();

			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setIcon(iResId);
			alertDialog.setTitle(strTitle);
			
			if(strHtmlPath != null){
				View showErrorByHtmlView			= getLayoutInflater().inflate(R.layout.dialog_show_error_by_html, null);
				WebView showErrorWebView			= (WebView)showErrorByHtmlView.findViewById(R.id.m_ShowErrorWebView);
				showErrorWebView.getSettings().setJavaScriptEnabled(true);
				showErrorWebView.loadUrl(strHtmlPath);

				alertDialog.setView(showErrorByHtmlView);
			}
			else{
				alertDialog.setMessage(strMessage);
			}

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					if(m_PrintingPhotoUtility != null){
						m_PrintingPhotoUtility.ReSendingPhoto();
					}				
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackButtonClicked(null);
				}
			});
			
			LOG.i("ShowCancelAlertDialog", String.valueOf(strMessage));
			
			alertDialog.show();
		}
	}

	/**
	 * OK overwrites the stored default with m_SSID and m_Password. In Snap mode both buttons lead
	 * to the finish dialog.
	 */
	private void ShowModifyDefaultWifiAlertDialog(String strMessage, String strTitle, int iResId){
		if(mbActive){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();	
			alertDialog.setIcon(iResId);	
			alertDialog.setTitle(strTitle);
			alertDialog.setMessage(strMessage);

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					m_WifiAutoConnectInfo.RestoreGlobalVariable();
					m_WifiAutoConnectInfo.SetSSID(m_SSID);
					m_WifiAutoConnectInfo.SetPassword(m_Password);	
					m_WifiAutoConnectInfo.SaveGlobalVariableForever();

					LOG.i("Set Default m_WifiAutoConnectInfo.GetSSID()", m_WifiAutoConnectInfo.GetSSID());

					if(m_PrintMode.equals(PrintMode.Snap)){
						ShowSnapPrintFinishDialog();
					}				
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(m_PrintMode.equals(PrintMode.Snap)){
						ShowSnapPrintFinishDialog();
					}					
				}
			});
						
			alertDialog.show();
		}
	}


	/**
	 * Built once and reused, and the radio-button texts are refreshed on each call. It has no
	 * plain OK or cancel buttons; the inflated layout supplies Cancel, which leaves, and OK, which
	 * acts on the chosen radio button.
	 */
	private void CreateConnectWifiHintDialog(String strCurrentConnect, String strLastConnect){
		if (mbActive) {
			if (m_ConnectWifiHintDialog == null) {
				m_ConnectWifiHintDialog = new AlertDialog.Builder(this).create();
				m_ConnectWifiHintDialog.setCanceledOnTouchOutside(false);
				m_ConnectWifiHintDialog.setCancelable(false);
				m_ConnectWifiHintDialog.setTitle(getString(R.string.SELECT_CONNECTION));

				m_ConnectWifiDialogView = getLayoutInflater().inflate(R.layout.dialog_connect_wifi, null);
				m_CurrentConnectRadioButton = (RadioButton) m_ConnectWifiDialogView.findViewById(R.id.m_CurrentConnectRadioButton);
				m_LastConnectRadioButton    = (RadioButton) m_ConnectWifiDialogView.findViewById(R.id.m_LastConnectRadioButton);
				m_CancelButton              = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_CancelButton);
				m_OKButton                  = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_OKButton);

				m_CancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_ConnectWifiHintDialog.dismiss();
						onBackButtonClicked(v);
					}
				});

				m_OKButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keep the current network and continue at once, with cropping first in
						// Snap mode.
						if(m_CurrentConnectRadioButton.isChecked()){
							SetWifiSSID();

							if(m_PrintMode.equals(PrintMode.Snap)){
								CropSnapPicture();
							}
							else{
								StartPrintingProcess();
							}
						}

						if (m_LastConnectRadioButton.isChecked()) {
							// From Android M on, location must be enabled before switching
							// networks, so the switch waits for the result of REQUEST_CHECK_SETTINGS in
							// onActivityResult or onRequestPermissionsResult.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								LocationSetting.start(PrinterActivity.this, LocationSetting.REQUEST_CHECK_SETTINGS);
							} else {
								changeSSID();
							}
						}

						// Dismissed after either choice; the network switch, when chosen,
						// continues through ConnectPrinter.
						m_ConnectWifiHintDialog.dismiss();
					}
				});

				m_ConnectWifiHintDialog.setView(m_ConnectWifiDialogView);				
			}	
			
			m_CurrentConnectRadioButton.setText(getString(R.string.CURRENT_CONNECTION) + strCurrentConnect);
			m_LastConnectRadioButton.setText(getString(R.string.LAST_CONNECTION) + strLastConnect);
		}
	}

	/**
	 * Reloads the stored default and starts a connect task to it; ConnectPrinter's callbacks then
	 * continue the print or show the no-Wi-Fi dialog.
	 */
	void changeSSID(){
		m_WifiAutoConnectInfo.RestoreGlobalVariable();										
		m_ConnectPrinter	= new ConnectPrinter(this, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword());
		m_ConnectPrinter.execute();
	}
	
	/**
	 * Used when there is nothing to retry, such as a failed preview or photo preparation; OK
	 * leaves through Exit.
	 */
	private void ShowLeaveAlertDialog(String strMSG){
		if(mbActive){
			AlertDialog alertDialog	= new AlertDialog.Builder(this).create();

			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
			alertDialog.setTitle(getString(R.string.ERROR));
			alertDialog.setMessage(strMSG);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {			
					onBackButtonClicked(null);
				}
			});

			alertDialog.show();
		}
		
	}
	
	/**
	 * Clears the pending flag first, so onResume does not show the dialog a second time. Unlike
	 * the other dialogs it does not check mbActive. OK ends with SnapExit.
	 */
	private void ShowSnapPrintFinishDialog(){	
		mbSnapDialogWillShown	= false;
		
		AlertDialog alertDialog	= new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		alertDialog.setMessage(getString(R.string.PRINTTING_COMPLETE));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				dialog.dismiss();	
				
				SnapExit();
		    } 
		});
		
		alertDialog.show();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    		
        	return;
        }
    	if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
    		
    	}
    }
	
	void CropSnapPicture(){
		// The crop limits are read from string resources and parsed as integers.
		int SHORT_SIDE_LIMIT = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		int LONG_SIDE_LIMIT = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
		
		SnapPrintCrop snapCropPhoto = new SnapPrintCrop(this, SHORT_SIDE_LIMIT, LONG_SIDE_LIMIT);
		snapCropPhoto.SetSnaplistener(new SnapCropListener() {						
			@Override
			public void SetProgress(boolean bRet) {

			}
			
			@Override
			public void CropSuccess(String strSnapPhotoPath) {
				// Deletes only the media-store row; the file is kept until exit.
				DeleteSnapPhoto(false);
				
				// From here on the edit path is the cropped file, which the print and the exit
				// cleanup both use.
				m_strEditPath = strSnapPhotoPath;

				StartPrintingProcess();
			}
			
			@Override
			public void CropFail(String strError) {
				String strTitle	= getString(R.string.ERROR);
				String strMSG	= strError;

				DeleteSnapPhoto(false);
				
				// A null error is reported as an out-of-memory message.
				if(strError == null){
					strMSG	= getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY);
				}

				ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);

			}
		});

		if (snapCropPhoto != null){
			// Cropping starts from the original photo path; the result arrives in CropSuccess or
			// CropFail.
			snapCropPhoto.execute(m_strEditPath);	
		}
	}

	/**
	 * Does nothing outside Snap mode. bExit true also deletes the file at the current edit path,
	 * which is the cropped copy once a crop has succeeded.
	 */
	void DeleteSnapPhoto(boolean bExit){
		if(m_PrintMode.equals(PrintMode.Snap)){
			if(m_PhotoID > 0){
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(m_PhotoID)});
				m_PhotoID	= -1;
			}
			if(bExit){
				FileUtility.DeleteFile(String.valueOf(m_strEditPath));	
			}
		}
	}

	/**
	 * With no connection it only leaves the field null, so every handler can call it whatever
	 * state the service is in.
	 */
	void stopPrintService(){
		if (mPrintConnection != null){
			PrintBinder.stopService(this, mPrintConnection);
		}
		mPrintConnection	= null;
	}

	/**
	 * The service handle is stored at once, but sending starts only when the service calls
	 * startPrint. That is when the printer settings are read, so changes made before then apply.
	 */
	void startPrintService(){
		mPrintConnection	= PrintBinder.startService(this, new ICallback.IBinder() {
			@Override
			public void startPrint() {
				LOG.d("PrinterActivity", "SendPhoto");
				
				// A new utility is built for each start, so a resend from ShowCancelAlertDialog
				// uses whichever utility is current.
				m_PrintingPhotoUtility = new PrintingPhotoUtility(PrinterActivity.this, m_strEditPath, m_strMaskPath, IsFlashCard(), IsMirror(), m_iPrintCount, GetMaskColor(), GetMetalEnable(), m_PrintMode, GetPrintMethod());
				m_PrintingPhotoUtility.SetPrintingPhotoListener(m_OnPrintingPhotoListener);
				m_PrintingPhotoUtility.SendPhoto();
			}

			@Override
			public PrintService.NotifyInfo setNotifyInfo(PrintService.NotifyInfo notifyInfo) {
				// Initial notification; SetPrintingStatusTextView replaces its message as the
				// status changes.
				notifyInfo.icon = R.drawable.gcm_icon;
				notifyInfo.title = getString(R.string.app_name);
				notifyInfo.message = getString(R.string.PRINTER_STATUS_INITIALIZING);
				return notifyInfo;
			}
		});
	}

	/**
	 * Receives each stage of a print job and maps it onto the shared status views, the service
	 * handle and the dialogs. Every error stops the service before showing a dialog.
	 */
	class OnPrintingPhotoListener extends PrintingPhotoListener{
		
		@Override
		public void StartCheckPrintInfo() {
			SetPrintingStatusTextView(getString(R.string.CHECK_PRINTER_STATUS));
		}
		
		@Override
		public void EndCheckPrintInfo(String strPrintFWVersion, String strProductID) {
			// Kept for the firmware dialog, which passes it on to BurnFirmwareActivity.
			m_strProductIDString = strProductID;
		}

		@Override
		public void ErrorCheckPrintInfo(Message msg) {
			Bundle buddle = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strMSG = null;				

			if(buddle != null){
				strMSG = buddle.getString("MSG");
			}

			// The service is stopped even when no dialog can be shown because the activity is
			// inactive.
			stopPrintService();
			
			if(mbActive){
				ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
			}
		}

		@Override
		public void StartBurnFW(String strPrintFWVersion, String strAPPFWVersion, HitiPPR_GetPrinterInfo getInfo) {
			if(mbActive){
				// Asks whether to update the firmware; sending waits until the user picks either
				// button.
				ShowBurnFWDialog(getInfo);
			}
		}
		
		@Override
		public void StartSendingPhoto(int iCurrentPrintingCount, int iPrintingCount) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			SetPrintingStatusTextView(getString(R.string.SENDDING));
			SetPrintCountTextView(String.valueOf(iCurrentPrintingCount) + "/" + String.valueOf(iPrintingCount));
		}
		

		@Override
		public void ErrorPreparePhoto(int iError) {			
			stopPrintService();

			if(mbActive){
				// A failed photo preparation cannot be retried here, so the only choice is to
				// leave.
				ShowLeaveAlertDialog(BitmapMonitorResult.GetError(PrinterActivity.this, iError));
			}
	}
		
		@Override
		public void EndSendingPhoto(String strAttrSSID, String strAttrSecurityKey) {	
			LOG.i("EndSendingPhoto",  ":" + strAttrSSID);
			// Passes the printer's network on for storage; the print itself continues.
			SetDefaultWifi(false, strAttrSSID, strAttrSecurityKey);	
		}

		@Override
		public void ErrorSendingPhotoDuetoPrinter(Message msg) {
			stopPrintService();

			if(mbActive){
				LOG.i("ErrorSendingPhotoDuetoPrinter", String.valueOf(msg));
				Bundle buddle = msg.getData();
				String strTitle = getString(R.string.ERROR);
				String strMSG = null;
				String strHtmlPath	= null;

				if(buddle != null){
					// The reported message gets the ERROR_PRINTER_CHECKED hint appended, while the
					// page lookup uses the unaltered message.
					strMSG = buddle.getString("MSG") + "\n" + getString(R.string.ERROR_PRINTER_CHECKED);
					strHtmlPath	= GetErrorHtmlPath(buddle.getString("MSG"));
				}

				ShowCancelAlertDialog(strMSG, strHtmlPath, strTitle, android.R.drawable.ic_menu_info_details);
			}
		}

		@Override
		public void ErrorSendingPhoto(Message msg) {
			stopPrintService();
			
			if(mbActive){
				Bundle buddle = msg.getData();
				String strTitle = getString(R.string.ERROR);
				String strMSG = null;		

				if(buddle != null){
					strMSG = buddle.getString("MSG");
				}

				ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
			}			
		}

		@Override
		public void StartCheckPrinting() {
			SetPrintingStatusTextView(getString(R.string.FEED_CONSUMABLE));
		}

		@Override
		public void OnPrintingStatusChange(Message msg) {
			Bundle buddle = msg.getData();
			String strMSG = null;

			if(buddle != null){
				strMSG = buddle.getString("MSG");
			}
			
			LOG.e("OnPrintingStatusChange", "" + strMSG);

			SetPrintingStatusTextView(strMSG);
		}

		@Override
		public void OnPrintingCountChange(int iCurrentPrintingCount, int iPrintingCount) {
			SetPrintCountTextView(String.valueOf(iCurrentPrintingCount) + "/" + String.valueOf(iPrintingCount));
		}

		@Override
		public void EndCheckPrinting(String strMSG) {
			stopPrintService();
			
			if(mbActive){
				m_ProgressBar.setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				SetPrintingStatusTextView(getString(R.string.PRINTTING_COMPLETE));
				mbPrinted	= true;

				// A resin mismatch shows a warning. Because mbPrinted is already true, its OK
				// still runs the default Wi-Fi check, in Snap mode too.
				if(strMSG!= null && strMSG.contains("RESIN_TYPE_NOT_MATCH")){
					ShowAlertDialog(getString(R.string.RESIN_NOT_MATCH), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);
				}
				else{
					// Normal end: check the stored default, which in Snap mode ends at the finish
					// dialog.
					SetDefaultWifi(true, null, null);	
				}
			}
		}

		@Override
		public void ErrorCheckPrintingDuetoPrinter(Message msg) {
			stopPrintService();
			
			if(mbActive){
				Bundle buddle = msg.getData();
				String strTitle = getString(R.string.ERROR);
				String strMSG = null;
				String strHtmlPath	= null;

				if(buddle != null){
					strMSG = buddle.getString("MSG") + "\n" + getString(R.string.ERROR_PRINTER_CHECKED);
					strHtmlPath	= GetErrorHtmlPath(buddle.getString("MSG"));
					LOG.e("ErrorCheckPrintingDuetoPrinter", "" + strHtmlPath);
				}

				ShowCancelAlertDialog(strMSG, strHtmlPath, strTitle, android.R.drawable.ic_menu_info_details);	
			}
		}

		@Override
		public void ErrorCheckPrinting(Message msg) {
			stopPrintService();
			
			if(mbActive){
				Bundle buddle = msg.getData();
				String strTitle = getString(R.string.ERROR);
				String strMSG = null;

				if(buddle != null){
					strMSG = buddle.getString("MSG");
				}

				ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
			}
		}

		@Override
		public void ErrorTimeOut(Message msg) {			
			stopPrintService();
			
			if(mbActive){
				Bundle buddle = msg.getData();
				String strTitle = getString(R.string.ERROR);
				String strMSG = null;

				if(buddle != null){
					strMSG = buddle.getString("MSG");
				}

				ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
			}
		}

		@Override
		public void ErrorRecoveryPrinter(Message msg) {
			Bundle buddle = msg.getData();
			String strTitle = getString(R.string.ERROR);
			String strMSG = null;
			
			if(buddle != null){
				strMSG = buddle.getString("MSG");
			}

			// ShowAlertDialog checks mbActive itself.
			stopPrintService();
			ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
		}
	}
	
	/**
	 * Connect task for a given network. On success it continues the same way as a network that was
	 * already connected; on failure it offers the Wi-Fi settings.
	 */
	public class ConnectPrinter extends WifiAutoConnect{

		ConnectPrinter(Context context, String strSSID, String strPassword) {
			super(context, strSSID, strPassword);
		}

		@Override
		public void ConnectionSuccess() {
			LOG.e("ConnectionSuccess", String.valueOf(GetSSID()));
			
			SetWifiSSID();
			// Snap photos are cropped before printing; other modes print straight away.
			if(m_PrintMode.equals(PrintMode.Snap)){
				CropSnapPicture();
			}
			else{
				StartPrintingProcess();
			}			
		}

		@Override
		public void ConnectionFail() {
			LOG.e("ConnectionFail", String.valueOf(GetSSID()));
			ShowNoWiFiDialog();
		}
	}
	
	/**
	 * Keeps the screen orientation matched to the overlay's content. A fixed orientation is
	 * switched only from its opposite, so a video asks for landscape only when portrait was
	 * requested.
	 */
	private class OnEDMViewListener extends EDMViewListener{
		@Override
		public void PreparePlayVideo(String strPath, int iTimeOut) {
			if(PrinterActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				PrinterActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void PreparePlayPhoto(String strPath, int iTimeOut) {
			if(PrinterActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				PrinterActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		public void NoPlayItem() {
			// With nothing left to play, the overlay is closed just as its back button would close
			// it.
			onEDMBackImageButtonClicked(null);
		}

		@Override
		public void PlayCountStatus(String strStatus) {
				
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Set so the onResume that follows returns early.
		mLocationSettingOpen = true;

		if (requestCode == LocationSetting.REQUEST_CHECK_SETTINGS) {
			// Either result goes on to switch networks.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onLocationSettingOpen(true);
			} else {
				onLocationSettingOpen(true);
			}
		}
	}

	@Override
	public String getExplainMessage() {
		// Explanation text for the location request.
		return getString(R.string.LOCATION_SETTING_OPEN_HINT);
	}

	@Override
	public void onLocationSettingOpen(boolean open) {
		// true switches to the stored default network, false leaves.
		if(open) {
			changeSSID();
		}else {
			onBackButtonClicked(null);
		}
	}

	private void showNoMobileSignalDialog() {
		// Closing the explanation leaves the activity.
		PermissionAsk.ShowExplanationDialog(this, new PermissionAsk.IShowExplain() {
			@Override
			public void explainClose() {
				onBackButtonClicked(null);
			}

			@Override
			public String getMessage() {
				return getString(R.string.MOBILE_SIGNAL_NEED_CLOSE);
			}
		});
	}

}
