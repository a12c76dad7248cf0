package com.evreza.libactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.patch.HitiPatch;
import com.evreza.pringo.R;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.VerifySnap;
import java.io.File;

public class PictureEditActivity extends Activity
{
	String		m_strSaveFolder						=null;
	
	float m_ViewScale								=0.0f;
	int m_iW4x6										=0;
	int m_iH4x6										=0;

	int SHORT_SIDE_LIMIT							= 0;
	int LONG_SIDE_LIMIT								= 0;

	//EditButtonGroup
	ImageButton m_BackButton						=null;
	ImageButton m_DeleteImageButton					=null;
	ImageButton m_RotateImageButton					=null;
	ImageButton m_PrintImageButton					=null;
	ImageButton m_SnowGlobeImageButton				=null;
	ImageButton m_CollageImageButton				=null;
	ImageButton m_BusinessCardImageButton			=null;
	ImageButton m_GreetingCardImageButton			=null;
	ImageButton m_BusinessCardAndGreetingCardImageButton	=null;
	LinearLayout m_BusinessCardAndGreetingCardLinearLayout	=null;
	ImageButton m_SaveImageButton					=null;
	
	String m_strEditFile							=null;

	ImageButton m_FilterImageButton					=null;
	ImageButton m_FilterColorSelectImageButton		=null;

	ImageButton m_BrushAndRollerImagebutton			= null;
	LinearLayout m_BrushAndRollerLinearLayout		= null;
	ImageButton m_BrushImageButton					= null;
	ImageButton m_RollerImageButton					= null;
	GarnishSecurity m_RollerGarnishSecurity			= null;

	ImageButton m_TextImageButton					=null;
	
	ImageButton m_QRCodeImageButton					=null;
	
	ImageButton m_BorderImageButton					=null;
	Paint m_NormalPaint								=new Paint();
	
	ImageButton m_ColorGarnishImageButton			=null;
	
	PictureEditHandler m_PictureEditHandler			=null;
	AssetManager m_AssetManager						=null;
	
	RelativeLayout m_ImageRelativeLayout			=null;
	DrawView m_EditDrawView							=null;
	
	/**
	 * Starts true and is passed as the orientation hint to InitDrawView.
	 */
	boolean m_boFirstLoadPhotoVertical				=true;

	/**
	 * This holds a colour resource id, not a colour value; it is resolved through
	 * getResources().getColor when applied.
	 */
	final int m_EditDrawViewBackgroundColor 		=R.color.WHITE;
	
	boolean m_bSnowBallClicked						= false;
	
	
	LinearLayout m_EditButtonGroupLinearLayout		=null;
	RelativeLayout m_EditButtonGroupRelativeLayout	=null;

	FrameLayout m_HintEditButtonGroupFrameLayout	= null;
	GifWebView m_HintEditButtonGroupWebView			= null;

	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE			= 4;
	Bitmap m_DefaultUIThumbnailBmp 					=null;
	Bitmap m_DefaultOrgThumbnailBmp					=null;
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp			=null;
	Matrix m_DefaultOrgThumbnailMatrix				=null;

	
	
	//Dialog	
	private Dialog m_VerifyLoginAlertDialog					= null;
	private View m_VerifyLoginDialogView					= null;
	private TextView m_VerifyLoginTextView					= null;
	private Button m_VerifyLoginRegisterButton				= null;
	private Button m_VerifyLoginOKButton					= null;
	private Button m_VerifyLoginNoButton					= null;
	
	Dialog		m_PrintCountAlertDialog						=null;
	View		m_PrintCountView							=null;
	CheckBox	m_PrintCountApplyUploadCheckbox 			=null;
	TextView 	m_PrintCountQuestionUploadTextView			=null;
	TextView 	m_PrintCountHintUploadTextView				=null;
	TextView	m_PrintCountSelectTextView					=null;
	Spinner 	m_PrintCountSpinner							=null;
	Button		m_PrintCountOKButton						=null;
	Button		m_PrintCountNoButton						=null;
	
	//Metal	setting
	RelativeLayout m_MetalSettingRelativeLayout				= null;
	
	//Quality	setting
	RelativeLayout m_QualityLayout							= null;
	RadioButton m_SilverRadioButton				= null;
	RadioButton m_GoldRadioButton				= null;
	
	CheckBox m_SelectFlashCardCheckBox							= null;
	
	RadioButton m_QualityRefineRadio						= null;
	RadioButton m_QualityNormalRadio						= null;
	
	ImageButton m_InfoHODImageButton						= null;
	Dialog m_HODinfoDialog								= null;
	View m_HODinfoView									= null;
	Button m_HODOKButton								= null;
	
	
	
	ImageFilter m_ImageFilter								= null;
	
	private GlobalVariable_UserInfo m_GVUserInfo			= null;
	private GlobalVariable_UploadInfo m_GVUploadInfo		= null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo		= null;
	
	GarnishSecurity m_GarnishCatalogSecurity				= null;
	GarnishSecurity m_VBorderGarnishSecurity				= null;
	GarnishSecurity m_HBorderGarnishSecurity				= null;
	
	
	int m_iScreenWidth										= 0;
	int m_iScreenHeight										= 0;
	int m_iItemSize										= 0;
	int m_iEditDrawViewWidth								= 0;
	int m_iEditDrawViewHeight								= 0;
	
	VerifySnap m_VerifyDialog		= null;
	
	//NFC
	NFCInfo mNFCInfo = null;
	/**
	 * This listener is never passed to CheckNFC, which receives a new NfcListener on every resume.
	 */
	NfcListener mNfcListener = new NfcListener();
	
	LogManager LOG = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
  		
		// requestWindowFeature must run before setContentView; once content is set, Android
		// rejects a window feature request with an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_edit);

		LOG = new LogManager(0);
		LOG.e("onCreate", "PictureEditActivity");

		// Any running upload service is stopped as soon as the edit screen is created.
		UploadUtility.stopUploadService(this);
		
		HitiPatch.Patch001(this);
		boolean boDoPatch002 = HitiPatch.Patch002(this);
		
		FlurryUtility.init(this, "YOUR_FLURRY_API_KEY");
		FlurryUtility.setLogEnabled(true);
		
		m_VerifyDialog		= new VerifySnap(this); 
		m_GVUserInfo		= new GlobalVariable_UserInfo(this);
		m_GVUploadInfo		= new GlobalVariable_UploadInfo(this);
		m_GVPrinterInfo		= new GlobalVariable_PrinterInfo(this);
		
		m_AssetManager							=getAssets();
		m_PictureEditHandler					=new PictureEditHandler();
		
		m_ImageFilter	= new ImageFilter(this);
		
		m_GarnishCatalogSecurity			= new GarnishSecurity(this);
		m_VBorderGarnishSecurity			= new GarnishSecurity(this);
		m_HBorderGarnishSecurity			= new GarnishSecurity(this);
		m_RollerGarnishSecurity				= new GarnishSecurity(this);
		
		
		// The order of these four calls matters. GetMaxSizeConfig fills SHORT_SIDE_LIMIT and
		// LONG_SIDE_LIMIT, and GetBundle sets m_strEditFile before CalculateUIScale reads it.
		// CalculateUISize must also run before params1 below copies m_iEditDrawViewWidth and
		// m_iEditDrawViewHeight.
		GetMaxSizeConfig();
		GetBundle(savedInstanceState);
		CalculateUISize();
		CalculateUIScale(m_strEditFile);
		
		
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.height = m_iEditDrawViewHeight;
		params1.width = m_iEditDrawViewWidth;
		
		m_EditDrawView =new DrawView(this);
		m_EditDrawView.setLayoutParams(params1);

		m_GVPrinterInfo.RestoreGlobalVariable();
		// Float division maps the print size to view units. For example, with m_iW4x6 of 1800 and
		// m_ViewScale of 2.0, the draw view gets 900. This depends on CalculateUIScale having set
		// m_ViewScale before this line.
		int iResult = m_EditDrawView.InitDrawView( (m_iW4x6/m_ViewScale), (m_iH4x6/m_ViewScale), m_iEditDrawViewWidth, m_iEditDrawViewHeight, m_boFirstLoadPhotoVertical,SHORT_SIDE_LIMIT,LONG_SIDE_LIMIT);
		// A nonzero result only shows the bitmap error dialog. No button is looked up or wired in
		// that case, so every button field stays null for the rest of this activity.
		if(0!=iResult)
		{
			//Pop BitmapManager's Result Alert Dialog
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
		}
		else
		{
			m_EditDrawView.SetViewScale(m_ViewScale);
			m_EditDrawView.SetDrawViewListener(new OnDrawViewListener());
			m_EditDrawView.setBackgroundColor(this.getResources().getColor(m_EditDrawViewBackgroundColor));		
			
			m_ImageRelativeLayout=(RelativeLayout)findViewById(R.id.m_ImageRelativeLayout);	
			m_ImageRelativeLayout.addView(m_EditDrawView);
			// The container takes the same size as the draw view, so the picture area fits the
			// edit canvas exactly.
			m_ImageRelativeLayout.setLayoutParams(params1);	
			
			File sdFile = Environment.getExternalStorageDirectory();
			// Saved output goes to a "Pringo" folder at the root of external storage.
			m_strSaveFolder=sdFile.getPath()+File.separator+"Pringo";
			
			m_BackButton=(ImageButton)findViewById(R.id.m_BackButton);	
			m_BackButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackButtonClicked(v);
				}
			});
			
			m_DeleteImageButton=(ImageButton)findViewById(R.id.m_DeleteImageButton);	
			m_DeleteImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onDeleteImageButtonClicked(v);
				}
			});
			
			m_RotateImageButton=(ImageButton)findViewById(R.id.m_RotateImageButton);	
			m_RotateImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onRotateImageButtonClicked(v);
				}
			});
			
			m_SaveImageButton=(ImageButton)findViewById(R.id.m_SaveImageButton);	
			m_SaveImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSaveImageButtonClicked(v);
				}
			});
			
			m_PrintImageButton=(ImageButton)findViewById(R.id.m_PrintImageButton);	
			m_PrintImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onPrintImageButtonClicked(v);
				}
			});
			m_ColorGarnishImageButton=(ImageButton)findViewById(R.id.m_ColorGarnishImageButton);	
			m_ColorGarnishImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onGarnishImageButtonClicked(v,"IMG_PRINGO/cgarnish");
				}
			});
			
			m_SnowGlobeImageButton=(ImageButton)findViewById(R.id.m_SnowGlobeImageButton);	
			m_SnowGlobeImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSnowGlobeImageButtonClicked(v);
				}
			});
			
			m_FilterImageButton=(ImageButton)findViewById(R.id.m_FilterImageButton);	
			m_FilterImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onFilterImageButtonClicked(v);
				}
			});
			
			m_FilterColorSelectImageButton=(ImageButton)findViewById(R.id.m_FilterColorSelectImageButton);	
			m_FilterColorSelectImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onFilterColorSelectImageButtonClicked(v);
				}
			});
			
			m_BorderImageButton=(ImageButton)findViewById(R.id.m_BorderImageButton);	
			m_BorderImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBorderImageButtonClicked(v);
				}
			});
			
			m_BrushAndRollerLinearLayout = (LinearLayout)findViewById(R.id.m_BrushAndRollerLinearLayout);
			
			m_BrushAndRollerImagebutton = (ImageButton)findViewById(R.id.m_BrushAndRollerImagebutton);
			m_BrushAndRollerImagebutton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v)
				{
					onBrushAndRollerImageButtonClicked(v);
				}
			});
			
			m_BrushImageButton = (ImageButton)findViewById(R.id.m_BrushImageButton);
			m_BrushImageButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v)
				{
					onBrushImageButtonClicked(v);
				}
			});
			
			m_RollerImageButton = (ImageButton)findViewById(R.id.m_RollerImageButton);
			m_RollerImageButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v)
				{
					onRollerImageButtonClicked(v);
				}
			});
			
			
			m_BusinessCardAndGreetingCardLinearLayout = (LinearLayout)findViewById(R.id.m_BusinessCardAndGreetingCardLinearLayout);
			m_BusinessCardAndGreetingCardImageButton=(ImageButton)findViewById(R.id.m_BusinessCardAndGreetingCardImageButton);	
			m_BusinessCardAndGreetingCardImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBusinessCardAndGreetingCardImageButtonClicked(v);
				}
			});
			
			m_BusinessCardImageButton=(ImageButton)findViewById(R.id.m_BusinessCardImageButton);
			m_BusinessCardImageButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					onBusinessCardImageButtonClicked(v);
				}
			});
			
			m_GreetingCardImageButton=(ImageButton)findViewById(R.id.m_GreetingCardImageButton);
			m_GreetingCardImageButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					onGreetingCardImageButtonClicked(v);
				}
			});

			m_CollageImageButton=(ImageButton)findViewById(R.id.m_CollageImageButton);	
			m_CollageImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCollageImageButtonClicked(v);
				}
			});
			
			m_TextImageButton=(ImageButton)findViewById(R.id.m_TextImageButton);	
			m_TextImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onTextImageButtonButtonClicked(v);
				}
			});
			
			m_QRCodeImageButton=(ImageButton)findViewById(R.id.m_QRCodeImageButton);	
			m_QRCodeImageButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					onQRcodeImageButtonButtonClicked(v);
				}
			});

			// A saved edit is restored when one exists; otherwise the garnish starts fresh. If
			// either path returns false, no catalog, filter, brush or hint is built and no edit
			// button is put into a state.
			boolean bLastEditBitmaplIsCreated = HaveLastEdit(savedInstanceState);
			
			if(bLastEditBitmaplIsCreated)
			{
				bLastEditBitmaplIsCreated=InitGarnishByLastEdit();
			}
			else
			{
				bLastEditBitmaplIsCreated=InitGarnish();
			}	
			
			if (bLastEditBitmaplIsCreated)
			{
				// These layouts are looked up only after the garnish was created, so code that
				// uses them must handle them being null when creation failed.
				m_EditButtonGroupLinearLayout=(LinearLayout)findViewById(R.id.m_EditButtonGroupLinearLayout);
				m_EditButtonGroupRelativeLayout=(RelativeLayout)findViewById(R.id.m_EditButtonGroupRelativeLayout);
			
				m_NormalPaint.setAntiAlias(true);
				m_NormalPaint.setFilterBitmap(true);
				
				CreateFilter();
				CreateBorderCatalog();
				// The colour garnish catalog uses the same asset folder as the colour garnish
				// button's click handler, so the catalog and the button show the same items.
				CreateGarnishCatalog("IMG_PRINGO/cgarnish");
				CreateBrush();
				CreateRollerCatalog();
				
				CreateHint();
				
				// The filter tool is the button selected when the screen first opens.
				DecideEditButtonState(R.id.m_FilterImageButton);
				
				// The Patch002 notice is shown last, on top of the fully built edit screen. It
				// appears only when HitiPatch.Patch002 reported true at the start of onCreate.
				if(boDoPatch002)
				{
					ShowAlertDialog(getString(R.string.HINT_PATCH_002),getString(R.string.WARNNING),android.R.drawable.ic_menu_info_details,false);
				}
			}
		}
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		//Flurry
		FlurryUtility.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// User info is restored on every start, so the verify flag reflects the latest stored
		// state. The stay-time event is logged only for a verified user (value 1).
		m_GVUserInfo.RestoreGlobalVariable();
		if(m_GVUserInfo.GetVerify() ==1)
		{
			String strUser = UserInfo.GetUser(this);
			FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_stay_time", "User", strUser);
		}
		LOG.i("onStart()", "PictureEditActivity");
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// setIntent makes later getIntent calls return this newest intent instead of the one that
		// first launched the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		// NFC
		super.onResume();
		// NFC is checked again on each resume. The callback keeps the latest NFCInfo so onPause
		// can hand it back when disabling dispatch.
		NFCInfo.CheckNFC(new NfcListener(), this,new NFCInfo.INfcPreview()
		{
			
			@Override
			public boolean IsStop()
			{
				return false;
			}
			
			@Override
			public void GetNfcData(NFCInfo nfcInfo)
			{
				mNFCInfo = nfcInfo;
			}
		});
		// Coming back to this screen clears the snow globe clicked flag, so the snow globe button
		// can act again.
		if(GetSnowBallButtoncliked())
		{
			SetSnowBallButtonClicked(false);
		}
		LOG.i("onResume()", "PictureEditActivity");
	}

	
	@Override
	protected void onPause()
	{
		// NFC
		NFCInfo.disableForegroundDispatch(this.mNFCInfo, this);
		super.onPause();
		LOG.i("onPause()", "PictureEditActivity");
	}

}
