package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import java.io.IOException;

public class PictureEditActivity extends Activity
{
	float m_ViewScale = 0f;
	
	int m_EditDrawViewBottom = 0;
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;
	
	private AlertDialog m_WaitingHintDialog = null;	
	
	String m_strEditFile = null;		// Edit photo
	String m_strDefaultEditFile = null;	// Default edit photo
	
	SaveImage m_SaveImage = null;
	AlertDialog m_SavePictureHintDialog = null;
	
	
	// For filter view
	int m_iFilterItemSize = 0;
	
	// For brush view
	SeekBar m_BrushSeekBar = null;
	int m_iBrushItemSize = 0;
	
	// For roller view
	int m_iCurrentRollerCatalog = -1;
	boolean m_bRollerClick = false;
	int m_iSelectRoller = -1;
	int m_iRollerItemSize = 0;
	
	// For garnish view
	int m_iGarnishItemSize = 0;
	
	// For border view
	int m_iSelectBorder = -1;	
	int m_iBorderItemSize = 0;
	int m_iBorderCatalogItemSize = 0;
	
	// For border catalog view
	int m_iSelectBorderCatalog = -1;
	int m_iGarnishCatalogItemSize = 0;	
	
	AssetManager m_AssetManager = null;
	DrawView m_EditDrawView = null;	
	
	// For checking the first loaded photo is verical.
	boolean m_boFirstLoadPhotoVertical = true;
	
	boolean m_bSnowBallClicked;
	
	private GlobalVariable_UserInfo m_GVUserInfo;
	
	int m_iScreenWidth, m_iScreenHeight;
	int m_iItemSize;
	int m_iEditDrawViewWidth, m_iEditDrawViewHeight;
	
	VerifySnap m_VerifyDialog;
	
	// DEBUG
	LogManager LOG;

	/** Called when the activity is no longer visible to the user. */
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryUtility.endTimedEvent("UI_PAGE_edit_photo_TARGET_stay_time");
		FlurryUtility.onEndSession(this);		
	}
	
	@Override  
	public void onWindowFocusChanged(boolean hasFocus)   
	{   
		super.onWindowFocusChanged(hasFocus);  
		
		// The bottom is read here because the view has a valid layout only once the window has
		// focus.
		m_EditDrawViewBottom = m_EditDrawView.getBottom();
	}

	/** Called when the activity receive a result from other activity. */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(data!=null)
		{
			switch(requestCode)
			{
				// Verify from download center
				case 12:
					
					// The download center verify result is acted on only when the result code is
					// 42 and a trigger button name came back. valueOf throws if the name is not a
					// VerifyToWhere constant.
					if(resultCode==42 && data.getExtras()!=null)
					{
						String strVerifyTriggerButton = data.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
	
						if(strVerifyTriggerButton!=null)
						{
							onDownloadCenterImageButtonClicked(null, Verify.VerifyToWhere.valueOf(strVerifyTriggerButton));
						}					
					}
					break;
					
				// Collage
				case 18:
					
					Bundle CollageActivityBundle = data.getExtras();
					
					if(CollageActivityBundle!=null)
					{
						String strNewEditFile = CollageActivityBundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");													
						
						// Called before m_strEditFile is overwritten, so it can still compare the
						// new path with the last edited photo.
						HaveInterruptLastEditPhoto(strNewEditFile);
						
						m_strEditFile = strNewEditFile;
						
						// Card info is added on a background thread only for business or greeting
						// card results, and a waiting dialog covers that work.
						if(CollageActivityBundle.getString("BUNDLE_MSG_BCI_NAME")!=null ||
						   CollageActivityBundle.getString("BUNDLE_MSG_GCI_TOSOMEONE")!=null)
						{
							// Show waiting dialog
							CreateWaitingHintDialog();
							m_WaitingHintDialog.show();							
							
							new AddCardInfoThread(CollageActivityBundle).start();
						}						
					}
					
					break;
					
				// Text
				case 25:
					AddText(data);
					break;
					
				// QR code
				case 26:
					AddQRCode(data);
					break;
					
				// Brush color paint
				case 27:
					SetBrushFromColorPaint(data);
					break;
					
				// Download center
				case 34:
					
					// Result code 35 clears every border and roller selection and removes the
					// border from the view. The catalogs are rebuilt for every download center
					// result so new downloads appear.
					if(resultCode==35)
					{
						// Reset the selected border and roller.
						m_iSelectBorder = -1;
						m_iSelectBorderCatalog = -1;
						m_iSelectRoller = -1;
						m_iCurrentRollerCatalog = -1;
						
						m_EditDrawView.RemoveBorder();
						
						m_EditDrawView.invalidate();
						
						LOG.e("RESULT_DOWNLOAD_CENTER_ACTIVITY", "RESULT_DOWNLOAD_CENTER_ACTIVITY");
					}
					
					CreateGarnishCatalog("IMG_PRINGO/cgarnish");
					CreateBorderCatalog();
					CreateRollerCatalog();
					break;
					
				// Snow globe
				case 38:
					// The snow globe flag is cleared when its result comes back, so the button
					// works again. If the result has no data, the flag is never cleared.
					SetSnowBallButtonClicked(false);
					AddSnowGlobe(data);
					break;
					
				default :
	
					break;
			}
			
			LOG.i("onActivityResult", "PictureEditActivity");
		}
	}
	
	//#################################################################################
	// Bottom Button
	//#################################################################################
	public void onBackButtonClicked(View v)
	{
		CanLeave();
	}

	//#################################################################################
	// Exit
	//#################################################################################
	@Override
	public void onBackPressed()
	{
		// Brush mode
		if(m_EditDrawView.GetMode()==96)
		{
			onCancelBrushButtonClicked(null);
		}
		// Roller mode
		else if(m_EditDrawView.GetMode()==95)
		{
			onCancelRollerButtonClicked(null);
		}
		else
		{
			onBackButtonClicked(null);
		}
	}
	
	/**
	 * An edited picture asks the user before leaving; an unedited one exits at once.
	 */
	void CanLeave()
	{
		if(m_EditDrawView.IsEdit())
			ShowLeaveAlertDialog();
		else
			Exit();
	}
	
	/**
	 * Exit returns RESULT_CANCELED, clears the draw view and deletes the app's temp folder before
	 * finishing.
	 */
	void Exit()
	{		
		LOG.i("onBackPressed", "PictureEditActivity");

		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_CANCELED,returnIntent);
		
		m_EditDrawView.Clear();
		
		// Delete temp folder
		FileUtility.DeleteFolder(FileUtility.GetSDAppRootPath(PictureEditActivity.this)+"/temp");			
		
		finish();
	}	
	
	//#################################################################################
	// Filter view
	//#################################################################################
	void onFilterImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_filter");
		
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		
		// When into filter view, change to filter mode.
		m_EditDrawView.SetMode(94);

		CreatePictureEditThumbnail();
	}	
	
	void onFilterColorSelectImageButtonClicked(View v)
	{
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
	}
	
	//#################################################################################
	// Ornament view
	//#################################################################################
	void onBorderImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_border");
		
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		
		// When into border view, change to border mode.
		m_EditDrawView.SetMode(99);
		
		CreatePictureEditThumbnail();
	}		

	void onGarnishImageButtonClicked(View v, String strGarnishCatalogPath)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_garnish");

		CreateGarnishCatalog(strGarnishCatalogPath);		
		
		DecideEditButtonState(v.getId());
		
		// When into garnish view, change to garnish mode.
		m_EditDrawView.SetMode(97);
	}	
		
	void onSnowGlobeImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_snow_globe");
		
		// The flag stops a second snow globe activity from starting before the first one returns.
		if(!GetSnowBallButtoncliked())// if current not in snow globe
		{
			SetSnowBallButtonClicked(true);
			m_EditDrawView.ResetZoom();
			
			Bundle bundle = PrepareSnowGlobeBundle();		
			Intent intent = new Intent(getApplicationContext(), SnowGlobeActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 38);
		}
	}
	
	boolean GetSnowBallButtoncliked()
	{
		return m_bSnowBallClicked;
	}
	
	void SetSnowBallButtonClicked(boolean click)
	{
		m_bSnowBallClicked = click;
	}
	
	
	void onBrushAndRollerImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_brush_and_roller");
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		
		m_EditDrawView.SetMode(100);
	}
	
	void onBrushImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_brush");
		
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		
		// When into brush view, change to brush mode.
		m_EditDrawView.SetMode(96);
		
		// Reset brush mode seek bar.
		m_BrushSeekBar.setProgress(10);
		m_EditDrawView.SetBrushSize(10.0f);
		
		CreateBrush();
	}
	
	void onRollerImageButtonClicked(View v)
	{
		SetRollerClick(true);
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_roller");
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		m_EditDrawView.SetMode(100);
		CreateRollerCatalog();
	}
	
	void SetRollerClick(boolean click)
	{
		m_bRollerClick = click;
	}
	
	boolean GetRollerClick()
	{
		return m_bRollerClick;
	}
	
	//#################################################################################
	// Run Collage
	//#################################################################################
	void onCollageImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_collage");
				
		m_EditDrawView.ResetZoom();
		
		Intent intent = new Intent(getApplicationContext(), CollageActivity.class);	
		
		Bundle bundle = new Bundle();	
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// Collage mode
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 0);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, 18);
	}
	
	void onBusinessCardAndGreetingCardImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_business_and_greeting_cards");
		m_EditDrawView.ResetZoom();
		
		DecideEditButtonState(v.getId());
		
		m_EditDrawView.SetMode(100);		
	}
	
	void onGreetingCardImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_greeting_card");
		
		m_EditDrawView.ResetZoom();
		
		Intent intent = new Intent(getApplicationContext(), CollageActivity.class);	
		
		Bundle bundle = new Bundle();	
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// Greeting card mode
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 2);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, 18);
	}
	
	void onBusinessCardImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_business_card");
		
		m_EditDrawView.ResetZoom();
		
		Intent intent = new Intent(getApplicationContext(), CollageActivity.class);	
		
		Bundle bundle = new Bundle();	
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// Business card mode
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 1);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, 18);
	}
	
	//#################################################################################
	// Decoration
	//#################################################################################
	void onTextImageButtonButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_text");
		
		Intent intent = new Intent();
		
		intent.setClass(this, TextPluginActivity.class);
		startActivityForResult(intent, 25);				
	}
	
	void onQRcodeImageButtonButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_qrcode");
		
		Intent intent = new Intent();
		
		intent.setClass(this, QRCodePluginActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("ONLYPAGE", -1);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, 26);
	}
	
	void onDeleteImageButtonClicked(View v)
	{
		m_EditDrawView.DeleteStampGarnish()	;
	}
	
	
	//#################################################################################
	// Edit
	//#################################################################################
	synchronized void onRotateImageButtonClicked(View v)
	{		
		//-----------------------------------------------------------
		// Swap the border between vertical and horizontal.
		//-----------------------------------------------------------	
		SwapVHBorder();
		//-----------------------------------------------------------
		
		int iResult = m_EditDrawView.Rotate90WithContent();
		
		// A nonzero result is a BitmapMonitor error code; the border catalog and filter are
		// rebuilt only after a successful rotate.
		if(iResult!=0)
		{		
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
		}
		else
		{
			// CreateFilter runs only when the border catalog builds, and its result is not acted
			// on.
			if(CreateBorderCatalog())
			{
				if(!CreateFilter())
				{
					
				}
			}
		}
	}
	
	/**
	 * This swaps the print width and height and then rotates the view without its content. It
	 * returns false and shows an error when the rotate result is nonzero.
	 */
	boolean RotateEditDrawViewWithoutContent()
	{
		boolean bResult = true;
		
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;
		
		
		int iResult = m_EditDrawView.Rotate90WithoutContent();
		
		if(iResult!=0)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
			
			bResult = false;
		}		
		
		return bResult;
	}
	

	/**
	 * This swaps the print width and height first, then rebuilds the border items at slots 2 and 5
	 * with their counterpart orientation. It runs before the content rotates, so IsVertical()
	 * still reports the old orientation.
	 */
	private void SwapVHBorder()
	{
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;
		
		GarnishItem CGarnishItem = m_EditDrawView.GetBorderGarnishItem(2);
		GarnishItem GSGarnishItem = m_EditDrawView.GetBorderGarnishItem(5);
		
		if(CGarnishItem!=null)
		{
			SwapVHBorderGarnish(CGarnishItem);
		}
		
		if(GSGarnishItem!=null)
		{
			SwapVHBorderGarnish(GSGarnishItem);
		}
	}

	private void SwapVHBorderGarnish(GarnishItem garnishItem)
	{
		String strBorderPath = null;		// Border path
		Long lID = 0L;										// Border id
		Long lComposeID = 0L;												// Border compose ID
		int iType;											// Border type
		int iFromType; 		
		Bitmap Borderthumbnail = null;
		GarnishItem rgarnishItem;
		
		if(garnishItem!=null)
		{
			strBorderPath = garnishItem.GetGarnishPath();		// Border path
			lID = garnishItem.GetID();							// Border id
			lComposeID = garnishItem.GetComposeID();			// Border compose ID
			iType = garnishItem.GetType();						// Border type
			iFromType = garnishItem.GetFromType(); 				// Border from type
			
			
			// The flag is the inverse of IsVertical() at this point; it reads as the orientation
			// the border is turning into, so a horizontal border path is mapped to the vertical
			// set and back.
			boolean boIsVertical = (m_EditDrawView.IsVertical()==false)?true:false;
					
			if(boIsVertical)
			{
				if(strBorderPath.contains("IMG_PRINGO/hborder"))
				{
					strBorderPath = strBorderPath.replace("IMG_PRINGO/hborder", "IMG_PRINGO/vborder");
				}
			}		
			else
			{
				if(strBorderPath.contains("IMG_PRINGO/vborder"))
				{
					strBorderPath = strBorderPath.replace("IMG_PRINGO/vborder", "IMG_PRINGO/hborder");
				}			
			}
			
			BitmapMonitorResult bmr;
			
			try
			{
				// From a file path, otherwise from the assets
				if(iFromType==2)
				{
					bmr = BitmapMonitor.CreateBitmap(strBorderPath, false);
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strBorderPath), false);
				}
				
				if(!bmr.IsSuccess())
				{
					ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, bmr.GetResult()));
					
					return;
				}
				else
				{
					Borderthumbnail = bmr.GetBitmap();
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}						
			
			rgarnishItem = new GarnishItem(this, iType);
			int iResult = rgarnishItem.InitUIView(Borderthumbnail, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), m_ViewScale, strBorderPath, iFromType);
			
			if(iResult!=0)
			{				
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
				
				return;
			}
			else
			{
				// Recycles the bitmap
				Borderthumbnail.recycle();
				
				// Set ID
				rgarnishItem.SetID(lID);
				rgarnishItem.SetComposeID(lComposeID);

				// Add garnish to draw view
				m_EditDrawView.AddGarnish(rgarnishItem);
			}
		}		
	}

	//#################################################################################
	// Save image
	//#################################################################################
	void onPrintImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_printing");
		
		m_GVUserInfo.RestoreGlobalVariable();

		// A verify value of 1 goes straight to print count selection; otherwise the verify hint
		// dialog runs first and continues to the same step.
		if(m_GVUserInfo.GetVerify()==1)
		{
			// Select print count
			SelectPrintCount();
		}
		else
		{
			m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.GeneralPrint, new VerifySnap.VerifyHintListener()
			{
				@Override
				public void ContinueProcess()
				{
					// Select print count
					SelectPrintCount();
				}
			});
		}
	}

	void onSaveImageButtonClicked(View v)
	{
		// A tap while the save dialog is showing does nothing, so only one save runs at a time.
		if(m_SavePictureHintDialog!=null && m_SavePictureHintDialog.isShowing())
		{
		}
		else
		{
			m_EditDrawView.ResetZoom();
			
			CreateSavePictureHintDialog();						
			m_SavePictureHintDialog.show();
				
			// Saving needs the SD card; if it is not ready the dialog is closed and a warning is
			// shown instead.
			if(FileUtility.SDCardState())
			{
				m_SaveImage = new SaveImage(new ISaveImage() {
					
					@Override
					public BitmapMonitorResult getEditPhoto()
					{
						// Output is rendered at the print size m_iW4x6 by m_iH4x6, not at the view
						// size.
						return m_EditDrawView.GetEditPhoto(m_iW4x6, m_iH4x6, false);
					}
					
					@Override
					public BitmapMonitorResult getGSGarnish()
					{
						return m_EditDrawView.GetGSGarnish(m_iW4x6, m_iH4x6, false);
					}
					
					@Override
					public boolean haveGSGarnish()
					{
						return m_EditDrawView.HaveGSGarnish();
					}
				});
				
				if(m_SaveImage!=null)
				{
					LOG.e("Prepare save", "Prepare save");
					m_SaveImage.execute();
				}				
			}
			else
			{
				m_SavePictureHintDialog.dismiss();
				
				ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);
			}
		}
	}
	
	/**
	 * Sizes are whole fractions of the screen width, so a 1080 pixel screen gives 216 pixel items
	 * at 1/5, 180 at 1/6 and 270 at 1/4.
	 */
	void CalculateUISize() 	
	{		
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();		
		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;
				
		// Each item takes 1/5 of the screen width
		m_iItemSize = m_iScreenWidth / 5;
		
		// For border view
		m_iBorderItemSize = m_iScreenWidth / 5;
		m_iBorderCatalogItemSize = m_iScreenWidth / 6;
		
		// For garnish view
		m_iGarnishItemSize = m_iScreenWidth / 4;
		m_iGarnishCatalogItemSize = m_iScreenWidth / 6;
		
		// For brush view
		m_iBrushItemSize = m_iScreenWidth / 5;
		
		// For roller view
		m_iRollerItemSize = m_iScreenWidth / 5;
		
		// For filter view
		m_iFilterItemSize = m_iScreenWidth / 5;
		
		// The draw view is square, with its height set to the screen width.
		m_iEditDrawViewWidth = m_iScreenWidth;
		m_iEditDrawViewHeight = m_iScreenWidth;
		
		LOG.i("Screen width", String.valueOf(dm.widthPixels));
		LOG.i("Screen height", String.valueOf(dm.heightPixels));
	}
	
	void CalculateUIScale(String strPath)
	{
		// Get scale.
		m_ViewScale = ((float)m_iH4x6)/m_iEditDrawViewHeight;
						
		//-------------------------------------------------------------------------
		// Check the photo is vertical or not.
		//-------------------------------------------------------------------------
		Uri myUri = Uri.parse("file://" + strPath);
		
		// When the photo needs an auto rotate, width and height swap so later output sizes match
		// the rotated picture, and the first photo is recorded as horizontal.
		if(DecideAutoRotate(myUri))
		{
			int temp = m_iW4x6;
			m_iW4x6 = m_iH4x6;
			m_iH4x6 = temp;
			
			m_boFirstLoadPhotoVertical = false;
		}			
		
		LOG.i("m_ViewScale", String.valueOf(m_ViewScale));			
		LOG.i("m_boFirstLoadPhotoVertical", String.valueOf(m_boFirstLoadPhotoVertical));			
	}
	
	interface ISaveImage
	{
		public BitmapMonitorResult getEditPhoto();
		public BitmapMonitorResult getGSGarnish();
		public boolean haveGSGarnish();
	}
}
