/*
 * Runs a snow-globe screen. It loads the passed photo and optional mask as the view's background
 * and foreground layers, fills a horizontal strip with catalog thumbnails from assets, and then
 * waits for an accelerometer shake. A shake loads the selected catalog's particle images into the
 * ParticleView and starts the animation. ParticleView messages show or hide the Next button. Next
 * renders the color image, and a grayscale mask if one applies, to PNG files on a background task
 * and returns their paths to the caller. Scale and size fields set in onCreate are shared by every
 * later loading step.
 */
package com.evreza.libactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.pringo.R;
import com.evreza.sensor.AccelerometerSensorEventListener;
import com.evreza.snowglobe.ParticleView;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.SnowGlobeViewHolder;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.SnowGlobeCatalogItemLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.SnowGlobeLoader;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SnowGlobeActivity extends Activity 
{
	/**
	 * Passed to CacheAdapter as its bitmap cache size and pending-request size when the catalog
	 * adapter is built.
	 */
	public static final int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	public static final int PENDDING_SIZE = 32;
	
	private AlertDialog			m_WaitingHintDialog		= null;
	private View				m_WaitingDialogView		= null;
	private ProgressBar			m_WaitingProgressBar	= null;
	private TextView			m_WaitingMSGTextView	= null;
	
	TextView          			m_TitleTextView				= null;
	ProgressBar					m_ProgressBar				= null;
	ImageButton					m_BackButton				= null;
	ImageButton      			m_NextButton				= null;
	RelativeLayout				m_ImageRelativeLayout		= null;
	
	Bitmap						m_BackgroundBitmap			= null;
	Bitmap						m_ForegroundBitmap			= null;
	
	RelativeLayout				m_SnowGlobeRelativeLayout		= null;
	HorizontalListView			m_SnowGlobeHorizontalListView	= null;
	int		                   	m_SnowGlobeViewHorizontalSpacing = 0;
	SnowGlobeAdapter		   	m_SnowGlobeAdapter				= null;
	
	SnowGlobeCatalogItemLoader			m_SnowGlobeCatalogItemLoader				= null;
	SnowGlobeCatalogItemLoadFinishListener	m_SnowGlobeCatalogItemLoadFinishListener	= null;
	ArrayList<String>					m_strSnowGlobeCatalogItemPathList			= null;

	SnowGlobeLoader				m_SnowGlobeLoader				= null;
	SnowGlobeLoadFinishListener	m_SnowGlobeLoadFinishListener	= null;
	ArrayList<String>			m_strSnowGlobeThumbnailPathList	= null;
	
	
	/**
	 * Index into m_strSnowGlobeCatalogItemPathList of the chosen catalog. It stays -1 until the
	 * catalog load finishes and selects item 0.
	 */
	int                        	m_iSelectSnowGlobe       = -1;
	int				   	       	m_iSnowGlobeItemSize 	  = 0;
	
	String						m_strSnowGlobeFolderPath	= "";
	String						m_strEditPath				= null;
	String						m_strMaskPath				= null;

	int       	m_iScreenWidth      = 0;
	int       	m_iScreenHeight     = 0;
	
	int       	m_iW4x6          	= 0;
	int       	m_iH4x6          	= 0;
	int       	m_iSnowGlobeViewWidth	= 0;
	int       	m_iSnowGlobeViewHeight	= 0;
	/**
	 * Ratio of the long-side limit to the on-screen view height. Full-size bitmaps are divided by
	 * it for display, and the save task passes it back to render at full size.
	 */
	float        m_fViewScale        = 0;
	
	LogManager	LOG						= null;
	AssetManager m_AssetManager 		= null;
	
	ParticleView 		m_SnowGlobeView = null;
	SnowGlobeViewHandler m_SnowGlobeViewHandler = null;
	SaveImage			m_SaveImage  	  = null;
	
	SensorManager             m_SensorManager  				= null;
	Sensor                    m_AccelerometerSensor  		= null;
	AccelerometerSensorEventListener   m_AccelerometerSensorEventListener   	= null;
	
	View          m_HintSnowGlobeDialogView       	= null;
	Button        m_CancelButton               		= null;
	CheckBox	  m_SnowGlobeHintCheckBox			= null;
	Dialog        m_HintSnowGlobeDialog           	= null; 
	RelativeLayout   m_HintSnowGlobeRelativeLayout  	= null;
	
	NFCInfo mNFCInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snow_globe);
	
        // LOG is created first because CalculateUISize and CalculateUIScale log through it.
        LOG = new LogManager(0);
        LOG.e("onCreate", "SnowGlobeActivity");
        
        m_AssetManager = getAssets();
        m_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        m_SnowGlobeViewHandler = new SnowGlobeViewHandler();
        
        // The order of these calls matters. GetBundle supplies m_strEditPath for the rotation
        // check. CalculateUISize reads the size limits and sets the view height. CalculateUIScale
        // divides by that height, and it must run before SetBackgroundAndForeground scales the
        // bitmaps.
        GetBundle();
        
        CalculateUISize();
        
        CalculateUIScale();
		
		// Set up the TextViews
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		m_TitleTextView.setText(getString(R.string.SnowGlobeActivity_m_TitleTextView));   
				
		m_ProgressBar		= (ProgressBar)findViewById(R.id.m_ProgressBar);
				
		m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				onBackButtonClicked(v);
				
			}
		});
		
 		m_NextButton = (ImageButton)findViewById(R.id.m_NextButton);
 		m_NextButton.setOnClickListener(new ImageButton.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				onNextButtonClicked(v);
				
			}
		});
		
		m_ProgressBar.setVisibility(View.GONE);
		
		m_strSnowGlobeFolderPath = "IMG_PRINGO/snowglobe";
		m_ImageRelativeLayout = (RelativeLayout)findViewById(R.id.m_ImageRelativeLayout);
		
		m_SnowGlobeView = new ParticleView(this);
		
		RelativeLayout.LayoutParams imageRelativeLayoutParams = (RelativeLayout.LayoutParams) m_ImageRelativeLayout.getLayoutParams();
		imageRelativeLayoutParams.width = m_iScreenWidth;
		imageRelativeLayoutParams.height = m_iScreenWidth;
		imageRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_ImageRelativeLayout.setLayoutParams(imageRelativeLayoutParams); 
		
		m_ImageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.COLLAGE_VIEW_BACKGROUND_COLOR));
		
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// For example, with a long-side limit of 1800, a short side of 1200 and a screen width of
		// 1080, the scale is 1800/1080 ≈ 1.667. The view is then 720x1080 for a portrait photo, or
		// 1080x720 after the swap for a landscape one.
		imageViewParams.width = (int)(m_iW4x6 / m_fViewScale);
		imageViewParams.height = (int)(m_iH4x6 / m_fViewScale);
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_SnowGlobeView.setLayoutParams(imageViewParams);  
		
		SetBackgroundAndForeground();
		m_SnowGlobeView.SetBackgroundBitmap(m_BackgroundBitmap);
		m_SnowGlobeView.SetForegroundBitmap(m_ForegroundBitmap);
		
		m_ImageRelativeLayout.addView(m_SnowGlobeView);
		
		// Starts the asynchronous catalog load. Its finish listener installs the adapter and
		// registers the shake sensor.
		CreateSnowGlobeCatalogItem();
		
		ShowHintAlertDialog();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		LOG.i("onStart()", "SnowGlobeActivity"); 
		
		// Next stays hidden until the ParticleView reports PARTICLE_VIEW_END through the handler.
		m_NextButton.setVisibility(View.GONE);
	}
	
	@Override
    protected void onNewIntent(Intent intent) 
    {
       // Later getIntent calls see the new intent, but GetBundle reads extras only in onCreate, so
       // the edit and mask paths are not re-read.
       setIntent(intent);
       
       super.onNewIntent(intent);
    }

	@Override
    protected void onResume() 
	{
        super.onResume();
        
        // The listener exists only after CreateSensor has run. Before the catalog finishes loading
        // there is nothing to re-register, and CreateSensor registers the listener itself the
        // first time.
        if(m_AccelerometerSensorEventListener != null)
        {
        	m_SensorManager.registerListener(m_AccelerometerSensorEventListener, m_AccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        
        // The callback stores the NFC info that onPause needs to turn off foreground dispatch.
        // IsStop returning false keeps the check running.
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
			
			@Override
			public void GetNfcData(NFCInfo info)
			{
				mNFCInfo = info;
			}

			@Override
			public boolean IsStop() 
			{
				return false;
			}
		});
    }
	
	@Override
    protected void onPause() 
	{
        NFCInfo.disableForegroundDispatch(mNFCInfo, this); 
        
        if(m_AccelerometerSensorEventListener != null)
        {
        	m_SensorManager.unregisterListener(m_AccelerometerSensorEventListener);
        }
        
        super.onPause();
    }
	
	public void onBackButtonClicked(View v)
    {
		Exit(RESULT_CANCELED, null);
    }
	
	void Exit(int iResult, Intent returnIntent)
	{
        // Callers may pass null, in which case an empty Intent is returned.
        setResult(iResult, returnIntent != null ? returnIntent : new Intent());
        finish();
	}
	
	public void onNextButtonClicked(View v)
    {
		// Saving starts only once the view holds particles, which means a shake has loaded a snow
		// globe.
		if(m_SnowGlobeView.HaveParticle())
		{
			CreateWaitingHintDialog();
	        m_WaitingHintDialog.show();
        
			m_SaveImage = new SaveImage();
			m_SaveImage.execute();
		}
    }
	
	void GetBundle()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if(bundle != null)
		{
			m_strEditPath = bundle.getString("BUNDLE_MSG_PRINT_PHOTO_PATH");
			m_strMaskPath = bundle.getString("BUNDLE_MSG_PRINT_MASK_PATH");
		}
	}
	
	private void CalculateUISize()
	{
		GetMaxSizeConfig();
		
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		
		m_iScreenWidth		= dm.widthPixels;
		m_iScreenHeight 	= dm.heightPixels;
		
		m_iSnowGlobeViewWidth		= m_iScreenWidth;
		m_iSnowGlobeViewHeight		= m_iScreenWidth;
		m_iSnowGlobeItemSize			= m_iScreenWidth/5;
		
		LOG.i("Screen width", String.valueOf(dm.widthPixels));
		LOG.i("Screen height", String.valueOf(dm.heightPixels));
	}
	
	private void CalculateUIScale()
	{
		m_fViewScale = (float)m_iH4x6/(float)m_iSnowGlobeViewHeight;
		
		LOG.i("m_fViewScale", String.valueOf(m_fViewScale));
	
		// The scale is computed before this swap, so it always uses the long side. Only the target
		// width and height are exchanged for a landscape photo.
		if(DecideAutoRotate(Uri.parse("file://" + m_strEditPath)) == true)
		{
			int temp = m_iW4x6;
			
			m_iW4x6 = m_iH4x6;
			m_iH4x6 = temp;
		}
	}
	
	public boolean DecideAutoRotate(Uri uri) 
	{
		boolean boRotate = false;
		
		// A photo that is not vertical needs the width and height limits swapped.
		if(!BitmapMonitor.IsVertical(this, uri))
		{
			boRotate = true;
		}
		
		return boRotate;
	}
	
	private void GetMaxSizeConfig()
    {
    	// Both resource strings must parse as integers, or parseInt throws and onCreate fails.
    	m_iW4x6 = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
    	m_iH4x6 = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
    }
	
	private void SetBackgroundAndForeground()
	{
		// Each step runs only if the one before it succeeded. If any load or scale fails, the
		// matching bitmap field stays null and no error is shown. The mask is tried only after the
		// background succeeds.
		if(m_strEditPath != null)
		{
			BitmapMonitorResult bmr;
			
			bmr = BitmapMonitor.CreateBitmap(m_strEditPath, false);
			
			if(bmr.IsSuccess() == true)
			{
				Bitmap bmp = bmr.GetBitmap();
				
				// The full-size source is scaled down by m_fViewScale and then recycled, so only
				// the display-size copy is kept. For example, a 1200x1800 photo with a scale of
				// 1.667 becomes 720x1080.
				bmr = BitmapMonitor.CreateScaledBitmap(bmp, (int)(bmp.getWidth()/m_fViewScale), (int)(bmp.getHeight()/m_fViewScale), true);
				bmp.recycle();
				
				if(bmr.IsSuccess() == true)
				{
					m_BackgroundBitmap = bmr.GetBitmap();
					
					if(m_strMaskPath != null)
					{
						bmr = BitmapMonitor.CreateBitmap(m_strMaskPath, false);
						
						if(bmr.IsSuccess() == true)
						{
							bmp = bmr.GetBitmap();
							
							bmr = BitmapMonitor.CreateScaledBitmap(bmp, (int)(bmp.getWidth()/m_fViewScale), (int)(bmp.getHeight()/m_fViewScale), true);
							bmp.recycle();
							
							if(bmr.IsSuccess() == true)
							{
								m_ForegroundBitmap = bmr.GetBitmap();
							}
						}
					}
				}
			}
		}
	}
	
	boolean CreateSnowGlobeCatalogItem()
	{
		// The views are looked up and the 12-pixel item spacing is set only on the first call.
		if(m_SnowGlobeRelativeLayout == null)
		{
			m_SnowGlobeViewHorizontalSpacing = 12;
			
			m_SnowGlobeRelativeLayout = (RelativeLayout)findViewById(R.id.m_SnowGlobeRelativeLayout);
			m_SnowGlobeHorizontalListView = (HorizontalListView)findViewById(R.id.m_SnowGlobeHorizontalListView);
		}
		
		// An existing adapter is detached and its thumbnail refresh and cache are cleared before
		// it is replaced.
		if(m_SnowGlobeAdapter != null)
		{
			m_SnowGlobeHorizontalListView.setAdapter(null);
			
			m_SnowGlobeAdapter.StopReflashThumbnail();
			m_SnowGlobeAdapter.ClearCache();
			m_SnowGlobeAdapter = null;
		}
		
		m_SnowGlobeAdapter = new SnowGlobeAdapter(this,
									         m_SnowGlobeHorizontalListView, 
									         HORIZONTAL_CACHE_BITMAP_SIZE, 
									         PENDDING_SIZE);
		
		if(m_strSnowGlobeCatalogItemPathList == null)
		{
			m_strSnowGlobeCatalogItemPathList = new ArrayList<String>();
		} 
		
		// The loader fills this list in place. Clearing it first keeps paths from a previous load
		// from adding up.
		m_strSnowGlobeCatalogItemPathList.clear();
	
		String strSnowGlobePath = "IMG_PRINGO/snowglobe";
		

		// Any loader still running is stopped so that only the newest load calls the shared finish
		// listener.
		if(m_SnowGlobeCatalogItemLoader != null)
		{
			m_SnowGlobeCatalogItemLoader.Stop();
			m_SnowGlobeCatalogItemLoader = null;
		}
		
		if(m_SnowGlobeCatalogItemLoadFinishListener == null)
		{
			m_SnowGlobeCatalogItemLoadFinishListener = new SnowGlobeCatalogItemLoadFinishListener();
		}
		
		m_SnowGlobeCatalogItemLoader = new SnowGlobeCatalogItemLoader(this, null, m_SnowGlobeCatalogItemLoadFinishListener);
		
		// The catalog thumbnails are read from the "catthumb" folder under the snow-globe asset
		// path.
		m_SnowGlobeCatalogItemLoader.LoadThumbnailFromAssets(strSnowGlobePath + "/" + "catthumb", 
														m_strSnowGlobeCatalogItemPathList);
		
		m_SnowGlobeCatalogItemLoader.execute();
		
		return true;
	}
	
	/**
	 * Called on every shake with the selected catalog's thumbnail path. That path decides both the
	 * draw method and the folder whose "thumb" thumbnails are listed, and loading is handed to
	 * SnowGlobeLoadFinishListener.
	 */
	boolean CreateSnowGlobe(String strCatlogItem)
	{
		if(m_strSnowGlobeThumbnailPathList == null)
		{
			m_strSnowGlobeThumbnailPathList = new ArrayList<String>();
		} 
		
		m_strSnowGlobeThumbnailPathList.clear();
		
		String strSnowGlobePath = "IMG_PRINGO/snowglobe";
		
		if(m_SnowGlobeLoader != null)
		{
			m_SnowGlobeLoader.Stop();
			m_SnowGlobeLoader = null;
		}
		
		if(m_SnowGlobeLoadFinishListener == null)
		{
			m_SnowGlobeLoadFinishListener = new SnowGlobeLoadFinishListener();
		}
		
		// The method is stored on the listener before execute, so LoadFinish passes it to
		// SetParticle.
		int iMethod = GarnishItemUtility.GetSnowGlobeMethod(strCatlogItem);
		m_SnowGlobeLoadFinishListener.SetMethod(iMethod);
		
		m_SnowGlobeLoader = new SnowGlobeLoader(this, null, m_SnowGlobeLoadFinishListener);
		
		m_SnowGlobeLoader.LoadThumbnailFromAssets(strSnowGlobePath + "/" + GarnishItemUtility.GetSnowGlobeCatalogFolderName(strCatlogItem) + "/" + "thumb", 
															m_strSnowGlobeThumbnailPathList);
		
		m_SnowGlobeLoader.execute();
		
		return true;
	}
	
	void SetSnowGlobeMethod(int iMethod)
	{
	}
	
	void ShowGetBitmapErrorAlertDialog(String MSG)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		// The dialog cannot be dismissed by the back key or an outside touch, so its OK button,
		// which closes the activity, is the only way out.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
 
		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.ERROR));
 
		// Setting Dialog Message
		alertDialog.setMessage(MSG);
 
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				//Directly close SnowGlobeActivity and return
				onBackButtonClicked(null);
			}
		});
 
		alertDialog.show();
	}
	
	private void CreateWaitingHintDialog()
	{
		// The dialog and its views are built once and then reused by every later save.
		if(m_WaitingHintDialog == null)
		{
			
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
			
			m_WaitingDialogView =  getLayoutInflater().inflate(R.layout.dialog_waiting, null);
			
			m_WaitingProgressBar = (ProgressBar)m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility(ProgressBar.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);
			
			
			m_WaitingMSGTextView = (TextView)m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
			m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
			
			m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}
	
	/**
	 * Renders the edited image off the main thread, saves it as PNG, and then returns to the
	 * caller. Its own m_strEditPath and m_strMaskPath hide the activity's fields of the same
	 * names, so the input paths from the bundle are left unchanged.
	 */
	class SaveImage extends AsyncTask<Void, String, String>
	{
		String m_strEditPath = null;
		String m_strMaskPath = null;
		
		@Override
		protected String doInBackground(Void... params) 
		{
			BitmapMonitorResult bmr;
			String strError = null;
			
			// Both paths are reset so that a mask path is returned only when this run wrote a
			// mask.
			m_strEditPath = null;
			m_strMaskPath = null;
			
			// Get photo editor bitmap
			bmr = m_SnowGlobeView.GetOrgBitmap(0, m_fViewScale, m_iW4x6, m_iH4x6);
			if(!bmr.IsSuccess())
			{
				strError = bmr.GetError(SnowGlobeActivity.this);
			}
			else
			{
				Bitmap bmp = bmr.GetBitmap();
				
				m_strEditPath = FileUtility.GetSDAppRootPath(SnowGlobeActivity.this) + "/" + "temp" + 
						"/" + FileUtility.GetNewNameWithExt(".png", "editSnowGlobe");
				
				FileUtility.SaveBitmap(m_strEditPath, bmp, Bitmap.CompressFormat.PNG);
				bmp.recycle();
				
				// A mask is rendered and saved only when the loaded particles include a grayscale
				// set. Otherwise the mask path stays null.
				if(m_SnowGlobeView.HaveGSParticle())
				{
					bmr = m_SnowGlobeView.GetOrgBitmap(1, m_fViewScale, m_iW4x6, m_iH4x6);
					if(!bmr.IsSuccess())
					{
						strError = bmr.GetError(SnowGlobeActivity.this);
					}
					else
					{
						bmp = bmr.GetBitmap();
						
						m_strMaskPath = FileUtility.GetSDAppRootPath(SnowGlobeActivity.this) + "/" + "temp" + 
								"/" + FileUtility.GetNewNameWithExt(".png", "maskSnowGlobe");
						
						FileUtility.SaveBitmap(m_strMaskPath, bmp, Bitmap.CompressFormat.PNG);
						bmp.recycle();
						
					}
				}
			}
			
			// A null result means success. Otherwise it holds the message from the first failed
			// render.
			return strError;
		}
		
		@Override
	    public void onProgressUpdate(String... progress) 
		{
	    }
		
		@Override
	    protected void onPostExecute(String result) 
	    {
			// The waiting dialog is closed before either the error dialog opens or the activity
			// finishes.
			if(m_WaitingHintDialog != null)
			{
				m_WaitingHintDialog.dismiss();
			}
		
			if(result != null)
			{
				ShowGetBitmapErrorAlertDialog(result);
			}
			else
			{
				StartPictureEdit(m_strEditPath, m_strMaskPath);
			}
	    }
	}
	
	void StartPictureEdit(String strEditPath, String strMaskPath)
	{
		Intent returnIntent = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_MSG_PARTICLE_COLOR_PATH", strEditPath);
		bundle.putString("BUNDLE_MSG_PARTICLE_GS_PATH", strMaskPath);
		
		returnIntent.putExtras(bundle);
		
		// The two PNG paths are returned under the particle bundle keys with result code 38, and
		// the activity finishes.
		Exit(38, returnIntent);
	}
	
	public class SnowGlobeAdapter extends CacheAdapter
	{
		public SnowGlobeAdapter(Context context, AdapterView<?> adapterView, int iCacheSize, int iPenddingSize) {
			super(context, adapterView, iCacheSize, iPenddingSize);
		}
		
		@Override
		public View InitItem(int position, View itemView, ViewGroup parent)
		{
			// A new holder is made on every call, but it is replaced by the tagged holder when a
			// row view is reused.
			SnowGlobeViewHolder holder = new SnowGlobeViewHolder();
			
			if (itemView == null)
			{
				itemView = m_Inflater.inflate(R.layout.item_snow_globe, null);
				
				holder.m_HolderImageView = (ImageView) itemView.findViewById(R.id.SnowGlobeImageView);
				holder.m_CheckView = (ImageView) itemView.findViewById(R.id.SnowGlobeCheckImageView);
				holder.m_ProgressBar = (ProgressBar)itemView.findViewById(R.id.SnowGlobeProgressBar);
				
				itemView.setTag(holder);
			}
			else
			{
				holder = (SnowGlobeViewHolder) itemView.getTag();
			}
			
			// Each cell is square at screen width / 5, with 12 pixels of extra width for spacing.
			// A 1080-pixel-wide screen gives cells 216 high and 228 wide.
			holder.m_HolderImageView.getLayoutParams().height = m_iSnowGlobeItemSize;
			holder.m_HolderImageView.getLayoutParams().width = m_iSnowGlobeItemSize + m_SnowGlobeViewHorizontalSpacing;
	
			holder.m_CheckView.getLayoutParams().height = m_iSnowGlobeItemSize;
			holder.m_CheckView.getLayoutParams().width = m_iSnowGlobeItemSize + m_SnowGlobeViewHorizontalSpacing;
			
			// The spinner shows until a thumbnail arrives through GetCachePhoto or
			// LoadThumbnailSuccess.
			holder.m_ProgressBar.setVisibility(View.VISIBLE);
			holder.m_CheckView.setImageResource(R.drawable.snow_globe_select);
			
			return itemView;
		}
		
		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp) 
		{
			SnowGlobeViewHolder rVH = (SnowGlobeViewHolder)holder;
			
			// A null cached bitmap leaves the spinner showing and clears the image.
			if(bmp != null)
			{
				rVH.m_ProgressBar.setVisibility(View.GONE);
			}
			
			rVH.m_HolderImageView.setImageBitmap(bmp);
		}
		
		@Override//return resource bitmap
		public BitmapMonitorResult LoadThumbnail(int iID) 
		{
			BitmapMonitorResult bmr = new BitmapMonitorResult();
			
			try 
			{
				// Opens the asset at position iID of the catalog list. An open failure is reported
				// as result code 97, which CacheAdapter can pass to LoadThumbnailFail.
				bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strSnowGlobeCatalogItemPathList.get(iID)), false);
			} 
			catch (IOException e) 
			{
				bmr.SetResult(97);
				e.printStackTrace();
			}
		
			return bmr;
		}
		
		@Override
		public void OnClickItem(int iID) 
		{
			// Only the index is recorded here. The check marks change through ReflashCheckState,
			// and the next shake uses this index.
			m_iSelectSnowGlobe = iID;
		}
		
		@Override
		public void LoadThumbnailFail(int iResult) 
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(SnowGlobeActivity.this, iResult));
		}
		
		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp) 
		{
			SnowGlobeViewHolder rVH = (SnowGlobeViewHolder)holder;
			
			rVH.m_ProgressBar.setVisibility(View.GONE);
			rVH.m_HolderImageView.setImageBitmap(bmp);
		}
		
		@Override
		public void ReflashCheckState(BaseViewHolder SelectHolder) 
		{
			SnowGlobeViewHolder rVH = (SnowGlobeViewHolder)SelectHolder;
			
			// Every holder is hidden first, so the check mark shows on the selected item only.
			rVH.m_CheckView.setVisibility(View.INVISIBLE);
			
			if(m_iSelectSnowGlobe == rVH.m_iID)
			{
				rVH.m_CheckView.setVisibility(View.VISIBLE);
				
				LOG.e("m_iSelectSnowGlobe", String.valueOf(m_iSelectSnowGlobe));
			}
		}
		
		@Override
		public void ReflashBackground(BaseViewHolder SelectHolder) 
		{
		
		}

		@Override
		public int GetListSize() 
		{
			// The count comes from the shared catalog path list, which is filled by the catalog
			// loader before the adapter is attached.
			return m_strSnowGlobeCatalogItemPathList.size();
		}
	}
	
	class SnowGlobeCatalogItemLoadFinishListener extends LoadFinishListener
	{
		public void LoadFinish()
		{
			// Runs after the catalog paths are loaded. Item 0 is selected before CreateSensor, so
			// a shake always finds a valid index in m_iSelectSnowGlobe.
			m_SnowGlobeHorizontalListView.getLayoutParams().height = m_iSnowGlobeItemSize;
			m_SnowGlobeHorizontalListView.setAdapter(m_SnowGlobeAdapter);
			m_SnowGlobeAdapter.OnClickItem(0);
			m_SnowGlobeAdapter.notifyDataSetChanged();
			
			CreateSensor();
		}
	}
	
	class SnowGlobeLoadFinishListener extends LoadFinishListener
	{
		private int m_iMethod = -1;
		
		public void SetMethod(int iMethod)
		{
			m_iMethod = iMethod;
		}
		
		public void LoadFinish()
		{	
			// The three lists are built side by side, one entry per thumbnail in the first two,
			// and passed together to SetParticle.
			ArrayList<Pair<String,String>> strPathPairArrayList = new ArrayList<Pair<String,String>>();
			ArrayList<Pair<Bitmap,Bitmap>> bmpPairArrayList = new ArrayList<Pair<Bitmap,Bitmap>>();
			ArrayList<Integer> typeArrayList = new ArrayList<Integer>();
			
			for(int iID = 0; iID < m_strSnowGlobeThumbnailPathList.size(); iID++)
			{
				ArrayList<String> strSnowGlobeList;
				String strSnowGlobeFolderName;
				String strSnowGlobeFolderPath;
				String SnowGlobePath;
				
				// Each thumbnail stands for a folder of particle images. This lists the images and
				// finds the folder next to the "thumb" directory.
				strSnowGlobeList = GarnishItemUtility.GetAllGarnishPictureName(m_strSnowGlobeThumbnailPathList.get(iID), 4);
				
				strSnowGlobeFolderName = GarnishItemUtility.GetGarnishFolderName(m_strSnowGlobeThumbnailPathList.get(iID), 4);

				strSnowGlobeFolderPath = FileUtility.GetFolderFullPath(m_strSnowGlobeThumbnailPathList.get(iID)); 
				strSnowGlobeFolderPath = strSnowGlobeFolderPath.replace("/" + "thumb", "");
				
				Bitmap bmpFirst = null, bmpSecond = null;
				String strPathFirst = null, strPathSecond = null;
				
				for(int i = 0; i < strSnowGlobeList.size(); i++)
				{
					SnowGlobePath = strSnowGlobeFolderPath + "/" + strSnowGlobeFolderName + "/" + strSnowGlobeList.get(i);
					LOG.i("SnowGlobePath", SnowGlobePath);
					
					try
					{
						BitmapMonitorResult bmr;
						
						// Images are read from the file system when the path is on the SD card and
						// from assets otherwise.
						if(FileUtility.IsFromSDCard(SnowGlobeActivity.this, SnowGlobePath))
						{
							bmr = BitmapMonitor.CreateBitmap(SnowGlobePath, false);
						}
						else
						{
							bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(SnowGlobePath), false);
						}
						
						if(!bmr.IsSuccess())
						{
							ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(SnowGlobeActivity.this, bmr.GetResult()));
							// Any load or scale error shows the closing error dialog and returns
							// before SetParticle, so no partial set is drawn.
							return;
						}
						else
						{
							Bitmap bmp = bmr.GetBitmap();
							
							bmr = BitmapMonitor.CreateScaledBitmap(bmp, (int)(bmp.getWidth()/m_fViewScale), (int)(bmp.getHeight()/m_fViewScale), true);
							
							if(!bmr.IsSuccess())
							{
								ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(SnowGlobeActivity.this, bmr.GetResult()));
								return;
							}
							else
							{
								Bitmap thumbnails = bmr.GetBitmap();
								
								boolean contains = m_strSnowGlobeThumbnailPathList.get(iID).contains("tys");
								
								// Thumbnails whose paths contain "tys" or "tyc" put their images
								// in the first slot. For "tya", grayscale images go in the second
								// slot and the others go in the first. A later image in the same
								// folder overwrites an earlier one in the same slot.
								if (!contains
										&& !m_strSnowGlobeThumbnailPathList.get(iID).contains("tyc")
										&& (!m_strSnowGlobeThumbnailPathList.get(iID).contains("tya")
										|| GarnishItemUtility.IsGSGarnish(SnowGlobePath)))
								{
									if (m_strSnowGlobeThumbnailPathList.get(iID).contains("tya")
											&& GarnishItemUtility.IsGSGarnish(SnowGlobePath)) {
										bmpSecond = thumbnails;
										strPathSecond = SnowGlobePath;
									}
								}
								else
								{
									bmpFirst = thumbnails;
									strPathFirst = SnowGlobePath;
								}
								
								// The unscaled source is recycled, and only the scaled copy goes
								// into the pair.
								bmp.recycle();
								
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				
				Pair<Bitmap,Bitmap> bmpPair = new Pair<Bitmap,Bitmap>(bmpFirst, bmpSecond); 
				bmpPairArrayList.add(bmpPair);
				Pair<String,String> strPathPair = new Pair<String,String>(strPathFirst, strPathSecond);
				strPathPairArrayList.add(strPathPair);
				
				// "tyc" maps to type 0, "tys" to 1 and "tya" to 2.
				if(m_strSnowGlobeThumbnailPathList.get(iID).contains("tyc"))//seperate different GS & no GS snow-globe
				{
					typeArrayList.add(0);
				}
				else if(m_strSnowGlobeThumbnailPathList.get(iID).contains("tys"))
				{
					typeArrayList.add(1);
				}
				else if(m_strSnowGlobeThumbnailPathList.get(iID).contains("tya"))
				{					
					typeArrayList.add(2);
				}
			}
			
			// The handler is passed so that the view can post the START and END messages that
			// toggle the Next button.
			m_SnowGlobeView.SetParticle(m_SnowGlobeViewHandler, m_iMethod, strPathPairArrayList, bmpPairArrayList, typeArrayList);
			m_SnowGlobeView.StratDraw();
		}
	}
	
	void CreateSensor()
	{
		// The null check means the listener is created at most once for the activity's
		// lifetime.
		if(m_AccelerometerSensor == null)
		{
			m_AccelerometerSensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			
			m_AccelerometerSensorEventListener = new ASEventListener();
			
			m_SensorManager.registerListener(m_AccelerometerSensorEventListener, m_AccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	class ASEventListener extends AccelerometerSensorEventListener
	{
		
		@Override
		public void OnShake(SensorEvent event) 
		{
			// Reloads the selected catalog on every shake, which stops any loader still running.
			// The hint dialog is closed once the user has shaken.
			CreateSnowGlobe(m_strSnowGlobeCatalogItemPathList.get(m_iSelectSnowGlobe));

			if(m_HintSnowGlobeDialog != null)
			{
				m_HintSnowGlobeDialog.dismiss();
			}

		}
	}
	
    /**
     * Created in onCreate on the main thread, so the handler's messages run there and can change
     * the Next button.
     */
    class SnowGlobeViewHandler extends Handler 
    {
    	@Override
       public void handleMessage(Message msg) 
    	{
    		switch(msg.what)
    		{
	    	case ParticleView.PARTICLE_VIEW_START:
	    		m_NextButton.setVisibility(View.GONE);
	    		LOG.e("START", "ParticleView.PARTICLE_VIEW_START");
	    		break;
	    		
	    	case ParticleView.PARTICLE_VIEW_END:
	    		m_NextButton.setVisibility(View.VISIBLE);
	    		LOG.e("END", "ParticleView.PARTICLE_VIEW_END");
	    		break;
    		}
        }
    }
    
    void ShowHintAlertDialog()
    {
    	GlobalVariable_UserInfo UserInfo = new GlobalVariable_UserInfo(this);
		UserInfo.RestoreGlobalVariable();
		
		// A stored value of 1 means the user chose not to see the hint again. Any other value
		// shows it.
		if(UserInfo.GetShowSnowGlobeHint() != 1)
		{
		
			if(m_HintSnowGlobeDialog == null)
			{
				m_HintSnowGlobeDialog = new Dialog(this);
				
				m_HintSnowGlobeDialog.setCancelable(true);
				m_HintSnowGlobeDialog.setCanceledOnTouchOutside(true);
				
				m_HintSnowGlobeDialogView = View.inflate(this, R.layout.dialog_snow_globe_hint, null);
				
				m_CancelButton = (Button)m_HintSnowGlobeDialogView.findViewById(R.id.m_CancelButton);
				m_SnowGlobeHintCheckBox = (CheckBox)m_HintSnowGlobeDialogView.findViewById(R.id.m_SnowGlobeHintCheckBox);
				m_HintSnowGlobeRelativeLayout = (RelativeLayout)m_HintSnowGlobeDialogView.findViewById(R.id.m_HintSnowGlobeRelativeLayout);
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				DisplayMetrics dm = new DisplayMetrics();
		    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		    	
		    	// The dialog's content is inset on all four sides by one fifth of the screen
		    	// width.
		    	int iMargin = dm.widthPixels/5;
		    	
		    	layoutParams.setMargins(iMargin, iMargin, iMargin, iMargin);
				m_HintSnowGlobeRelativeLayout.setLayoutParams(layoutParams);
				
				m_HintSnowGlobeDialog.setContentView(m_HintSnowGlobeDialogView);
				// A transparent window background lets only the inflated layout show inside its
				// margins.
				m_HintSnowGlobeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//setting background's color ...
				
				m_CancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						m_HintSnowGlobeDialog.dismiss();
					}
				});
				
				m_SnowGlobeHintCheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						GlobalVariable_UserInfo UserInfo = new GlobalVariable_UserInfo(SnowGlobeActivity.this);
						UserInfo.RestoreGlobalVariable();
						
						// The choice is saved on every click, so unchecking the box clears the
						// flag again right away.
						if(m_SnowGlobeHintCheckBox.isChecked())
						{
							UserInfo.SetShowSnowGlobeHint(1);//Don't show hint dialog again.
						}
						else
						{
							UserInfo.SetShowSnowGlobeHint(0);
						}
						
						UserInfo.SaveGlobalVariableForever();
					}
				});
			}
			
			m_HintSnowGlobeDialog.show();
		}
    }

}
