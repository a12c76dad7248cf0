package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.pringo.ForceVerifyActivity;
import com.evreza.pringo.R;
import com.evreza.service.upload.UploadUtility;
import com.evreza.ui.drawview.DrawView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;

public class PictureEditActivity extends Activity 
{
    LogManager LOG;	                     // LOG Object

    String m_strXMLPath = null;
    
    int    m_iW4x6 = 0;
    int    m_iH4x6 = 0;
    
    private AlertDialog     m_WaitingHintDialog = null;
    
    String       m_strEditFile = null; 
    Uri	         m_EditFileUri = null;
    
    AlertDialog   m_SavePictureHintDialog = null;
    
    ImageButton   m_FilterImageButton = null;
    FilterAdapter m_FilterAdapter = null;    
    
    int		m_iSelectFilter = 0;
    int		m_iSelectRollerCatalog = -1;
    int		m_iSelectRoller = -1;
    int		m_iSelectBorder = -1;
    int		m_iSelectBorderCatalog = -1;
    
    DrawView m_EditDrawView = null;
        
    boolean	m_boLastVertical = true;	// 紀錄上次的型態 直式:true
    
    Bitmap  m_DefaultOrgThumbnailNoMatrixBmp;

    Spinner m_PrintCountSpinner;
    NFCInfo mNFCInfo;

    interface IPreparePhoto
    {
	int getSelectedCopies();
    }
    
    /**
     * Renders the edited photo and optional mask to PNG files and returns a print bundle, or null
     * if any render or save of the print files fails.
     */
    Bundle PreparePrintPictureBundle(int iPrintCount)
    {
	Bundle buddle = new Bundle();
	
	BitmapMonitor.TrySystemGC();
	
	String strEditPath = FileUtility.GetSDAppRootPath(this) + "/editPhoto.png";
	String strMaskPath = FileUtility.GetSDAppRootPath(this) + "/maskPhoto.png";

	BitmapMonitorResult bmrResult = null;
	Bitmap	maskBmp = null;
	
	// 特別取出來防護框
	if( m_EditDrawView.HaveGSGarnish() ) 
	{
		bmrResult =  m_EditDrawView.GetGSGarnish(m_iW4x6, m_iH4x6, true);
		
		if( bmrResult.IsSuccess() == true )
		{
			maskBmp = bmrResult.GetBitmap();
			if ( FileUtility.SaveBitmap(strMaskPath, maskBmp, Bitmap.CompressFormat.PNG) == false )
				return null; 
			
			// Recycled only after SaveBitmap succeeds; on a failed save the method returns with
			// the mask still allocated.
			maskBmp.recycle();
			BitmapMonitor.TrySystemGC();
			LOG.e("recycle", "PreparePrintPictureBundle");
		}		
		else
		{
			return null;
		}	
	}
	else
	{
		// A null mask path in the bundle means the picture has no protective frame.
		strMaskPath = null;
	}
	
	// The print copy is rendered with the final argument true; if saving it fails the method
	// returns null, so callers must treat null as "do not print".
	bmrResult =  m_EditDrawView.GetEditPhoto(m_iW4x6, m_iH4x6, true);
	
	if( bmrResult.IsSuccess() == true )
	{
    	    Bitmap bmp = bmrResult.GetBitmap();

    	    // save image to file
    	    if ( FileUtility.SaveBitmap(strEditPath, bmp, Bitmap.CompressFormat.PNG) == false )
    	    {
		return null;
    	    }
    	    else
    	    {
    		if( bmp != null )
    		{
    		    bmp.recycle();
    		    BitmapMonitor.TrySystemGC();
    		    LOG.e("recycle", "PreparePrintPictureBundle");    		    
    		}
    	    }
	}
	else
	{
	    return null;
	}
	
	buddle.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", Verify.PrintMode.NormalPrint.toString());
	buddle.putInt("BUNDLE_MSG_PRINT_COUNT", iPrintCount);
	buddle.putString("BUNDLE_MSG_PRINT_PHOTO_PATH", strEditPath);
	buddle.putString("BUNDLE_MSG_PRINT_MASK_PATH", strMaskPath);
		
	// Upload is optional: any failure from here on still returns the bundle already filled, so
	// printing proceeds without an upload.
	if( UploadUtility.NeedUploadPhoto(this) == true )
	{
	    // The upload copy is rendered again with false, separately from the printed file, and both
	    // bitmaps are recycled after AddUploadPhoto returns.
	    bmrResult =  m_EditDrawView.GetEditPhoto(m_iW4x6, m_iH4x6, false);
	    if( bmrResult.IsSuccess() == true )
	    {
		Bitmap bmp = bmrResult.GetBitmap();
		maskBmp = null;
		
		if( m_EditDrawView.HaveGSGarnish() ) 
		{	    
		    bmrResult =  m_EditDrawView.GetGSGarnish(m_iW4x6, m_iH4x6, false);
		    if( bmrResult.IsSuccess() == true )
		    {
			maskBmp = bmrResult.GetBitmap();
		    }		
		    else
		    {
			// A failed mask for the upload skips the upload and returns the print bundle; the
			// photo bitmap from this branch is not recycled on this path.
			return buddle;
		    }		
		}
		
		UploadUtility.AddUploadPhoto(this, bmp, maskBmp);
	
    		if( bmp != null )
    		{
    		    bmp.recycle();
    		    BitmapMonitor.TrySystemGC();
    		    LOG.e("recycle", "PreparePrintPictureBundle");    		    
    		}
    		
    		if( maskBmp != null )
    		{
    		    maskBmp.recycle();
    		    BitmapMonitor.TrySystemGC();
    		    LOG.e("recycle", "PreparePrintPictureBundle");    		    
    		}
	    }
	}
	
	return buddle;
    }
    
    /**
     * Like PreparePrintPictureBundle but writes into the temp folder, renders with false and adds
     * no mode, count or upload step; returns null on any failure.
     */
    Bundle PrepareSnowGlobeBundle()
    {
	Bundle buddle = new Bundle();
	BitmapMonitor.TrySystemGC();
	
	// The temp folder must exist before SaveBitmap writes into it.
	FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this) + "/temp") ;
	String strEditPath = FileUtility.GetSDAppRootPath(this) + "/temp/SnowGlobePhoto.png";
	String strMaskPath = FileUtility.GetSDAppRootPath(this) + "/temp/SnowGlobeMaskPhoto.png";

	BitmapMonitorResult bmrResult =  m_EditDrawView.GetEditPhoto(m_iW4x6, m_iH4x6, false);
	if( bmrResult.IsSuccess() == true )
	{
    	    Bitmap bmp = bmrResult.GetBitmap();

    	    // save image to file
    	    if ( FileUtility.SaveBitmap(strEditPath, bmp, Bitmap.CompressFormat.PNG) == false )
    	    {
		return null; 
    	    }
    	    else
    	    {
    		if( bmp != null )
    		{
    		    bmp.recycle();
    		    BitmapMonitor.TrySystemGC();
    		    LOG.e("recycle", "PreparePrintPictureBundle");    		    
    		}
    	    }		
	}
	else
	{
	    return null;
	}
	
	//******************* Mask 防護框 ***********************
	if( m_EditDrawView.HaveGSGarnish() ) 
	{
		Bitmap  maskBmp = null;		
		
		bmrResult =  m_EditDrawView.GetGSGarnish(m_iW4x6, m_iH4x6, false);
		if( bmrResult.IsSuccess() == true )
		{
			maskBmp = bmrResult.GetBitmap();
				
			if ( FileUtility.SaveBitmap(strMaskPath, maskBmp, Bitmap.CompressFormat.PNG) == false )
				return null; 
				
			maskBmp.recycle();
			BitmapMonitor.TrySystemGC();
			LOG.e("recycle", "PreparePrintPictureBundle");			
		}		
		else
		{
			return null;
		}	
	}
	else
	{
		strMaskPath = null;
	}	
	
	buddle.putString("BUNDLE_MSG_PRINT_PHOTO_PATH", strEditPath);
	buddle.putString("BUNDLE_MSG_PRINT_MASK_PATH", strMaskPath);
	
	return buddle;	
    }
    
    /**
     * Offset that centres a width by height item on the 4x6 canvas, divided by the scale. For a
     * 1200x1800 canvas, a 600x900 item and scale 2, the result is (150, 225).
     */
    public PointF GetCenterPoint(int width, int height, double iScale)
    {
	    // A zero scale is treated as 1 to avoid dividing by zero.
	    if( iScale == 0 ) iScale = 1;
	    
		float x = (float) ((m_iW4x6 - width)/(2*iScale));
		float y = (float) ((m_iH4x6 - height)/(2*iScale));
		PointF pointF = new PointF(x, y);
		return pointF;
    }
    
    /**
     * Returns true for a picture that IsVertical reports as not vertical, so horizontal pictures
     * are rotated.
     */
    public boolean DecideAutoRotate(Uri uri)
    {
	boolean boRotate = false;
	
	if ( BitmapMonitor.IsVertical(this, uri) == false )
	{
	    // horizontal picture, auto rotate
	    boRotate = true;
	}

	return boRotate;
    }    

    public void ShowAlertDialog(String strMessage, String strTitle, int iResId)    
    {
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	alertDialog.setIcon(iResId);
	alertDialog.setTitle(strTitle);
	alertDialog.setMessage(strMessage);

	alertDialog.setPositiveButton(getString(R.string.OK),
	    new android.content.DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{

		}
	    });

	alertDialog.show();	
    }
    
    /**
     * The title and icon are fixed to the error style; strTitle and iResId are not used. The flag
     * sets both back-key cancel and outside-touch cancel.
     */
    void ShowAlertDialog(String strMessage, String strTitle, int iResId, boolean boCanceledOnTouchOutside)
    {	
	AlertDialog alertDialog = new AlertDialog.Builder(this).create();    
    
	alertDialog.setCancelable(boCanceledOnTouchOutside);    
	alertDialog.setCanceledOnTouchOutside(boCanceledOnTouchOutside);    
    
	alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
	alertDialog.setTitle(getString(R.string.ERROR));
	alertDialog.setMessage(strMessage);
	    
	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
	    new DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{	    		
				
		}
	    });
	
	alertDialog.show();			
    }
    
    public void ShowLeaveAlertDialog()
    {
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	alertDialog.setMessage(getString(R.string.CHECK_SAVE_PHOTO));

	alertDialog.setPositiveButton(getString(R.string.OK),
	    new android.content.DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{
		    Exit();
		}
	    });

	alertDialog.setNegativeButton(getString(R.string.CANCEL),
	    new android.content.DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{
		    // do nothing            
		}
	    });	

	alertDialog.show();
    }

    void ShowGetBitmapErrorAlertDialog(String MSG) 
    {
	AlertDialog alertDialog = new AlertDialog.Builder(this).create();

	// Not cancellable, so the only way out is OK, which leaves the screen through
	// onBackButtonClicked.
	alertDialog.setCancelable(false);
	alertDialog.setCanceledOnTouchOutside(false);

	alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
	alertDialog.setTitle(getString(R.string.ERROR));
	alertDialog.setMessage(MSG);

	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
	    new DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{
		    onBackButtonClicked(null);
		}
	    });

	alertDialog.show();
    }

    void ShowSharePhotoAlertDialog()
    {
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	alertDialog.setMessage(getString(R.string.CHECK_SHARE_PHOTO));

	alertDialog.setPositiveButton(getString(R.string.OK),
	    new android.content.DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{		    
		    OpenShareList(m_EditFileUri);
		}
	    });

	alertDialog.setNegativeButton(getString(R.string.CANCEL),
	    new android.content.DialogInterface.OnClickListener() 
	    {
		public void onClick(DialogInterface dialog, int which) 
		{
		    // do nothing            
		}
	    });	

	alertDialog.show();
    }
    
    void OpenShareList(Uri uri)
    {
	Intent shareIntent = new Intent();
	shareIntent.setAction(Intent.ACTION_SEND);
	shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	// The shared stream is declared as JPEG whatever the file at the URI is.
	shareIntent.setType("image/jpeg");

	startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.SHARE_PHOTO_TO)));	
    }
    
    /**
     * Stops at the first failure: the XML is written only after the non-original garnish items
     * were saved to the temp folder with a result of 0.
     */
    boolean SaveLastEditProgress(String strXMLPath )
    {    	
	if( m_EditDrawView.SaveNonORGPathGarnishItam( FileUtility.GetSDAppRootPath(this)+ "/temp" ) != 0 )
		return false;
	if(	m_EditDrawView.SaveGarnish2XML( strXMLPath ) ==  false )
		return false;
	
	return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {	    
	LOG.i("onSaveInstanceState", "PictureEditActivity");

	//remove last edit state
	outState.remove("BUNDLE_MSG_LAST_EDIT");
	outState.remove("BUNDLE_MSG_LAST_ROTATE");
	outState.remove("BUNDLE_MSG_LAST_BORDER");
	outState.remove("BUNDLE_MSG_LAST_BORDER_CATALOG");		
	outState.remove("BUNDLE_MSG_LAST_FILTER_ID");
	
	outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH");
	outState.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		
	// The saved state always points at this fixed file, so each save overwrites the previous one.
	m_strXMLPath = FileUtility.GetSDAppRootPath(this) + "/temp/PRINGO_EDIT.xml";		
	
	outState.putString("BUNDLE_MSG_LAST_EDIT", m_strXMLPath);
	outState.putBoolean("BUNDLE_MSG_LAST_ROTATE", m_EditDrawView.IsVertical());
	outState.putInt("BUNDLE_MSG_LAST_BORDER", m_iSelectBorder);
	// The roller keys are written without being removed first; putInt replaces any old value.
	outState.putInt("BUNDLE_MSG_LAST_ROLLER", m_iSelectRoller);
	outState.putInt("BUNDLE_MSG_LAST_BORDER_CATALOG", m_iSelectBorderCatalog);			
	outState.putInt("BUNDLE_MSG_LAST_ROLLER_CATALOG", m_iSelectRollerCatalog);			
	outState.putInt("BUNDLE_MSG_LAST_FILTER_ID", m_iSelectFilter);			
	
	// The folder is created before SaveLastEditProgress writes the garnish items and XML there;
	// its result is ignored, so a restored path can name an incomplete file.
	FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this)+"/temp");	
	SaveLastEditProgress(m_strXMLPath);
    }

    /**
     * Restores selections from the saved state and reports a last edit only when an XML path was
     * saved. Missing int keys read as 0, not the -1 defaults of the fields.
     */
    boolean HaveLastEdit(Bundle savedInstanceState)
    {
	boolean boRet = false;

	// Cleared first so a null bundle leaves no stale path from an earlier call.
	m_strXMLPath = null; //set to null first

	if ( savedInstanceState != null )
	{
	    LOG.i("OnCreate", "Get savedInstanceState");

	    m_strXMLPath = savedInstanceState.getString("BUNDLE_MSG_LAST_EDIT");
	    m_boLastVertical = savedInstanceState.getBoolean("BUNDLE_MSG_LAST_ROTATE");
	    m_iSelectBorder	         = savedInstanceState.getInt("BUNDLE_MSG_LAST_BORDER");
	    m_iSelectBorderCatalog   = savedInstanceState.getInt("BUNDLE_MSG_LAST_BORDER_CATALOG");
	    m_iSelectRoller          = savedInstanceState.getInt("BUNDLE_MSG_LAST_ROLLER");
	    m_iSelectRollerCatalog   = savedInstanceState.getInt("BUNDLE_MSG_LAST_ROLLER_CATALOG");	
	    m_iSelectFilter = savedInstanceState.getInt("BUNDLE_MSG_LAST_FILTER_ID");

	    if ( m_strXMLPath != null )
		boRet = true;
	}

	return boRet;
    }
    
    /**
     * Replaces the interrupted edit with a new photo: clears garnishes, matches orientation,
     * reloads the photo, then resets the filter to item 0.
     */
    void HaveInterruptLastEditPhoto(String strNewEditFile)
    {	
	//清除Garnish物件內所有的資料
	LOG.e("HaveInterruptLastEditPhoto",strNewEditFile);
	m_EditDrawView.DeleteALLGarnish();

	boolean boNewVertical = BitmapMonitor.IsVertical(this, Uri.parse("file://" + strNewEditFile));

	// Rotates only when the view orientation differs from the new file, because the rotate handler
	// toggles.
	if( m_EditDrawView.IsVertical() != boNewVertical )
	    onRotateImageButtonClicked(null);

	InitGarnish_EditPhoto(strNewEditFile);

	m_EditDrawView.invalidate();

	// Assumes the thumbnail is set; it is recycled and cleared so it is rebuilt for the new photo.
	m_DefaultOrgThumbnailNoMatrixBmp.recycle();
	m_DefaultOrgThumbnailNoMatrixBmp = null;

	onFilterImageButtonClicked(m_FilterImageButton);
	
	if( m_FilterAdapter != null )
	    m_FilterAdapter.OnClickItem(0);
    }
    
    private Dialog m_VerifyLoginAlertDialog;
    private View m_VerifyLoginDialogView;
    private TextView m_VerifyLoginTextView;
    private Button m_VerifyLoginRegisterButton;
    private Button m_VerifyLoginOKButton;
    private Button m_VerifyLoginNoButton;
    /**
     * Builds the dialog once and reuses it on later calls.
     */
    private void CreateVerifyLoginAlertDialog()
    {
	if( m_VerifyLoginAlertDialog == null )
	{
	    m_VerifyLoginAlertDialog = new Dialog(this);
	    m_VerifyLoginAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    m_VerifyLoginDialogView = View.inflate(this, R.layout.dialog_verify_login, null);
	    m_VerifyLoginTextView = (TextView) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginTextView);
	    m_VerifyLoginOKButton = (Button) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginOKButton);
	    m_VerifyLoginRegisterButton = (Button) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginRegisterButton);
	    m_VerifyLoginNoButton = (Button) m_VerifyLoginDialogView.findViewById(R.id.m_VerifyLoginNoButton);
	    m_VerifyLoginAlertDialog.setContentView(m_VerifyLoginDialogView);	    
	    
	    m_VerifyLoginOKButton.setOnClickListener(new View.OnClickListener() {
        	    	public void onClick(View v) {	   
        	    		VerifyProcess(false);
        	    		m_VerifyLoginAlertDialog.dismiss();
        	    	}	    	
	    		});
	    
	    m_VerifyLoginRegisterButton.setOnClickListener(new View.OnClickListener() {
        	    	public void onClick(View v) {	   
        	    		VerifyProcess(true);
        	    		m_VerifyLoginAlertDialog.dismiss();
        	    	}	    	
	    		});
	    
	    m_VerifyLoginNoButton.setOnClickListener(new View.OnClickListener() {
        	    	public void onClick(View v) {	    	
        	    		m_VerifyLoginAlertDialog.dismiss();
        	    	}	    	
	    		});	    
	}
    }    
    private void VerifyProcess(boolean boRegister)
    {
	Bundle bundle = new Bundle();
	
	if( boRegister == true )
	    bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.REGISTER.toString());
	else
	    bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.LOGIN.toString());	// for Verify Login
	
        final Intent intent = new Intent(getApplicationContext(), ForceVerifyActivity.class);
        intent.putExtras(bundle);
        // Request code 12 identifies the result from ForceVerifyActivity.
        startActivityForResult(intent, 12);
    }
    
    void CheckNfcWifi()
    {	    	
	// With NFC data the printer Wi-Fi connection is attempted first; printing starts whether it
	// succeeds or fails.
	if( mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData )
	{
	    ConnectPrinter.NfcAutoConnect(mNFCInfo, this, new ConnectPrinter.WiFiListener()
	    {
		@Override
		public void onConnectSuccess() 
		{	
		    StartPrint();
		}

		@Override
		public void onConnectFail() 
		{	
		    StartPrint();
		}

		@Override
		public void IsRunning(boolean bRet) 
		{ 	        
		    // The waiting dialog is shown while connecting and cancelled when the connection
		    // attempt ends.
		    if( bRet == true )
		    {
			CreateWaitingHintDialog();
			m_WaitingHintDialog.show();
		    }
		    else
		    {
			if( m_WaitingHintDialog != null )
				m_WaitingHintDialog.cancel();					
		    }
		}

		@Override
		public boolean SetStop() 
		{ 
		    // Returning false never asks the connection attempt to stop.
		    return false; 
		}

		@Override
		public void onConnectStop() 
		{  	        
		}	    	    
	    });
	}
	else
	{	
		StartPrint();	// go to print
	}
    }    
    
    void StartPrint()
    {
	// Does nothing while the save hint dialog is showing, so printing cannot start during a save.
	if( m_SavePictureHintDialog != null )
	{
	    if( m_SavePictureHintDialog.isShowing() == true )
	    {
        	    return;
	    }
	}

	// Zoom is reset before rendering the print so the output does not depend on the current view
	// zoom.
	m_EditDrawView.ResetZoom();

	CreateWaitingHintDialog();
	m_WaitingHintDialog.show();

	LOG.i("onPrintImageButtonClicked", "StartPrint");

        PreparePrintPicture  preparePrintPicture = new PreparePrintPicture(new IPreparePhoto() {

	    public int getSelectedCopies() 
	    {
		// The spinner position is 0-based, so position 0 means one copy.
		return m_PrintCountSpinner.getSelectedItemPosition()+1;
	    }
	});

        if( preparePrintPicture != null )
        {
        	preparePrintPicture.execute();	//start async task
        }
    }   
}
