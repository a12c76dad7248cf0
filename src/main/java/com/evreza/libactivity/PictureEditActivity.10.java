package com.evreza.libactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.pringo.DownloadCenterActivity;
import com.evreza.pringo.ForceVerifyActivity;
import com.evreza.pringo.R;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{   
	//###########################################
	//	filter relate field
	//=========================================== 
	FilterColorSelector m_FilterColorSelector = null;
	
	ArrayList<FilterColorValue> m_FilterColorValueList = null;
	//###########################################
	//	Garnish relate field
	//===========================================
	GarnishLoadFinishListener m_GarnishLoadFinishListener = null;
	GarnishLoader m_GarnishLoader = null;
	ArrayList<String> m_strGarnishThumbnailPathList = null;
	GarnishAdapter m_GarnishAdapter = null;
	GridView m_GarnishGridView = null;
	
	//###########################################
	//	Border relate field
	//===========================================
	ImageButton m_OpenBorderListImageButton = null;
	RelativeLayout m_BorderListRelativeLayout = null;
	ImageButton m_BorderDownloadCenterImageButton = null;

	HorizontalListView m_BorderHorizontalListView = null;
	BorderAdapter m_BorderAdapter = null;
	
	BorderLoader m_BorderLoader = null;
	
	BorderLoadFinishListener m_BorderLoadFinishListener = null;
	ArrayList<String> m_strBorderThumbnailPathList = null;

	int m_iBorderItemSize = 0;
	int m_iBorderCatalogItemSize = 0;
	int m_BorderCatalogrViewHorizontalSpacing = 0;
	
	RelativeLayout m_BorderGroupRelativeLayout = null;
	RelativeLayout m_BorderCatalogRelativeLayout = null;
	
	
	HorizontalListView m_BorderCatalogHorizontalListView = null;
	BorderCatalogAdapter m_BorderCatalogAdapter = null;
	BorderCatalogLoader m_BorderCatalogLoader = null;
	
	BorderCatalogLoadFinishListener m_BorderCatalogLoadFinishListener = null;
	ArrayList<String> m_strBorderCatalogPathList = null;
	//###########################################
	//	views
	//===========================================
	DrawView m_EditDrawView = null;
	//###########################################
	//	other
	//===========================================
	ImageFilter m_ImageFilter;
	
	GarnishSecurity m_GarnishCatalogSecurity;
	GarnishSecurity m_VBorderGarnishSecurity;
	GarnishSecurity m_HBorderGarnishSecurity;
	
	VerifySnap m_VerifyDialog;
	
	LogManager LOG;
	//*******************************************************************************************************
	// class
	//*******************************************************************************************************
	class GarnishLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{			
			m_GarnishGridView.setAdapter(m_GarnishAdapter);
			
			m_GarnishAdapter.notifyDataSetChanged();
		}
	}
	
	class BorderLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{
			// The list height is set before the adapter is attached, so that the first layout uses
			// the item height.
			m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight;
			m_BorderHorizontalListView.setAdapter(m_BorderAdapter);
			
			m_BorderHorizontalListView.setVisibility(View.VISIBLE);
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);

			m_BorderAdapter.notifyDataSetChanged();
		}
	}
	
	//*******************************************************************************************************
	//	function : Image Filter
	//*******************************************************************************************************
	void SetImageFilter(GarnishItem garnishItem , ImageFilter.IMAGE_FILTER_TYPE filterType)
	{		
		// The filter always starts from the backed-up unfiltered bitmap, so applying one filter
		// after another does not stack. The copy is mutable because ProcessImage writes into it in
		// place.
		BitmapMonitorResult bmr = BitmapMonitor.Copy(garnishItem.GetBackUpViewScaleBitmap() , Bitmap.Config.ARGB_8888 , true);
		
		if(!bmr.IsSuccess())
		{
			int iResult = bmr.GetResult();
	         ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));		
		}
		else
		{
			Bitmap bmp = bmr.GetBitmap();
			m_ImageFilter.ProcessImage(bmp , filterType);
			int iResult = garnishItem.SetFilterViewScaleBitmap(bmp , filterType.toString());
			
			// A nonzero result is an error code that BitmapMonitorResult turns into a message.
			// Only on 0 is the view marked edited and redrawn.
			if(iResult != 0)
	        {
	            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
	        }
	        else
	        {
	        	m_EditDrawView.SetEdit(true);
	        	m_EditDrawView.invalidate();
	        }
		}		
	}
	
	void AdjustImageFilter(GarnishItem garnishItem , FilterColorValue filterColorValue)
	{
		// Nothing happens unless a hue, saturation, light or contrast value was changed.
		if(filterColorValue.HaveModifyHSLCValue())
		{			
			// Both backups are created lazily, so the colour adjustment always works from the
			// filtered image before any colour change, not from the previous adjustment.
			if(garnishItem.GetBackUpViewScaleBitmap() == null)
			{
				garnishItem.SetBackUpViewScaleBitmap();
			}
			
			if(garnishItem.GetBackUpFilterViewScaleBitmap() == null)
			{
				garnishItem.SetBackUpFilterViewScaleBitmap();
			}
			
			BitmapMonitorResult bmr = BitmapMonitor.Copy(garnishItem.GetBackUpFilterViewScaleBitmap() , Bitmap.Config.ARGB_8888 , true);
			
			if(!bmr.IsSuccess())
			{
				int iResult = bmr.GetResult();
		         ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));		
			}
			else
			{
				Bitmap bmp = bmr.GetBitmap();
				// Hue is passed as 0, so only saturation, light and contrast change the pixels.
				// Hue and the RGB values are only stored on the item.
				m_ImageFilter.ProcessImage_HSBC(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new, 0, 
						filterColorValue.m_fSaturation, filterColorValue.m_fLight, filterColorValue.m_fContrast);
				
				int iResult = garnishItem.SetFilterColorViewScaleBitmap(bmp, filterColorValue.m_fHue, filterColorValue.m_fSaturation,
						filterColorValue.m_fLight, filterColorValue.m_fContrast, filterColorValue.m_fRed, filterColorValue.m_fGreen, filterColorValue.m_fBlue);
				
				if(iResult != 0)
		        {
		            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		        }
		        else
		        {
		        	m_EditDrawView.SetEdit(true);
		        	m_EditDrawView.invalidate();
		        }
			}		
		}		
	}
	
	//*******************************************************************************************************
	//	function : Garnish init / filter function
	//*******************************************************************************************************
	void SetFilterColorValue(int iID, float fHue, float fSaturation, float fLight, float fContrast)
    {
		// iID indexes the list directly. It must be in range, or get throws.
		m_FilterColorValueList .get(iID).m_fHue = fHue;
		m_FilterColorValueList .get(iID).m_fSaturation = fSaturation;
		m_FilterColorValueList .get(iID).m_fLight = fLight;
		m_FilterColorValueList .get(iID).m_fContrast = fContrast;
		LOG.e("FilterColorSelectorListener", " fHue " + String.valueOf(fHue) + " fSaturation " + String.valueOf(fSaturation) +
				" fLight " + String.valueOf(fLight) + " fContrast " + String.valueOf(fContrast));
    }
	
   void InitFilterColorHSLCPosition(int iID)
   {
	   m_FilterColorSelector.SetHSLCAndPostion(m_FilterColorValueList .get(iID).m_fHue, m_FilterColorValueList .get(iID).m_fSaturation,
		   m_FilterColorValueList .get(iID).m_fLight, m_FilterColorValueList .get(iID).m_fContrast);
   }
   
   //*******************************************************************************************************
   //	function : Border function
   //*******************************************************************************************************
   boolean CreateBorderCatalog()
	{
		boolean boSuccess = true;
		
		boolean boVertical = true;
		
		// View lookup and listener setup run only on the first call, using the group layout as the
		// marker. Later calls only reload the catalog.
		if(m_BorderGroupRelativeLayout == null)
		{
			m_BorderCatalogrViewHorizontalSpacing = 12;
			
			m_BorderGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderGroupRelativeLayout);
			m_BorderCatalogRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderCatalogRelativeLayout);
			m_BorderCatalogHorizontalListView= (HorizontalListView)findViewById(R.id.m_BorderCatalogHorizontalListView);
			
			m_BorderListRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderListRelativeLayout);
			// The border list is twice the border item height and is placed above the catalog row.
			// The item size must be set before the first call, because at 0 the list has zero
			// height.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, m_iBorderItemSize * 2);
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			param.addRule(RelativeLayout.ABOVE, R.id.m_BorderCatalogRelativeLayout);
			m_BorderListRelativeLayout.setLayoutParams(param);
			// The list is made clickable so that taps on its empty area are taken by it and not
			// passed to views underneath.
			m_BorderListRelativeLayout.setClickable(true);
            m_BorderHorizontalListView = (HorizontalListView)findViewById(R.id.m_BorderHorizontalListView);
            
            m_OpenBorderListImageButton = (ImageButton)findViewById(R.id.m_OpenBorderListImageButton);
            m_OpenBorderListImageButton.setOnClickListener(new View.OnClickListener()
	        { 
		        public void onClick(View v)
		        {		        	 
		        	onOpenBorderListImageButton(v);
		        }
	        });
	        
	        m_BorderDownloadCenterImageButton = (ImageButton)findViewById(R.id.m_BorderDownloadCenterImageButton);
	        m_BorderDownloadCenterImageButton.getLayoutParams().height = m_iBorderCatalogItemSize;
	        m_BorderDownloadCenterImageButton.getLayoutParams().width = m_iBorderCatalogItemSize;
	        ((RelativeLayout.LayoutParams)m_BorderDownloadCenterImageButton.getLayoutParams()).setMargins(m_BorderCatalogrViewHorizontalSpacing, 0, m_BorderCatalogrViewHorizontalSpacing, 0);
	        
	        m_BorderDownloadCenterImageButton.setOnClickListener(new View.OnClickListener()
	        {
		        public void onClick(View v)
		        {
		        	onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere.BorderPage);
		        }
	        });
	        
		}
		
		
		// The border item list stays hidden until its own loader finishes and shows it again.
		m_BorderHorizontalListView.setVisibility(View.INVISIBLE);
		// The catalog adapter is rebuilt on every call because the catalog depends on the current
		// orientation of the draw view.
		if(m_BorderCatalogAdapter != null)
		{
			m_BorderCatalogHorizontalListView.setAdapter(null);
			m_BorderCatalogAdapter.StopReflashThumbnail();
			m_BorderCatalogAdapter.ClearCache();
			m_BorderCatalogAdapter = null;
		}	
		
		m_BorderCatalogAdapter = new BorderCatalogAdapter(this, m_BorderCatalogHorizontalListView, 8, 32);
		
		
		String strBorderCatalogPath = "IMG_PRINGO/vborder";
		GarnishSecurity security = m_VBorderGarnishSecurity;
		
		// Orientation selects both the asset folder and the security object. Vertical uses the
		// vertical border set, and horizontal uses the horizontal one.
		boVertical = m_EditDrawView.IsVertical();
		
		if(!boVertical)
		{
			strBorderCatalogPath = "IMG_PRINGO/hborder";
			security = m_HBorderGarnishSecurity;
		}
			
		// Only one catalog loader runs at a time. A previous one is stopped so that it cannot
		// write into the shared path list after the orientation has changed.
		if(m_BorderCatalogLoader != null)
		{
			m_BorderCatalogLoader.Stop();
			m_BorderCatalogLoader = null;
		}
		
		if(m_BorderCatalogLoadFinishListener == null)
		{
			m_BorderCatalogLoadFinishListener = new BorderCatalogLoadFinishListener();
		}
		
		if(m_strBorderCatalogPathList == null)
		{
			m_strBorderCatalogPathList = new ArrayList<String>(); 
		}
		
		m_BorderCatalogLoader = new BorderCatalogLoader(this, security, m_BorderCatalogLoadFinishListener , boVertical);				
		// The SD card config folder and the asset "catthumb" folder are passed so that the loader
		// can combine thumbnails from both sources.
		m_BorderCatalogLoader.LoadThumbnailFromSDCardAndAssets(FileUtility.GetSDAppRootPath(this) + "/" + strBorderCatalogPath + "/config", 
																strBorderCatalogPath + "/catthumb", m_strBorderCatalogPathList);
		
		m_BorderCatalogLoader.execute();   		
		
		return boSuccess;
	}

	boolean CreateBorder(String strCatalogFilePath)
	{
		boolean boSuccess = true;
		
		// Border creation is abandoned when the edit thumbnail cannot be built, and the method
		// returns false.
		if(!CreatePictureEditThumbnail())
		{
			boSuccess = false;
		}
		else
		{
			if(m_BorderAdapter != null)
			{
				m_BorderHorizontalListView.setAdapter(null);
				m_BorderAdapter.StopReflashThumbnail();
				m_BorderAdapter.ClearCache();
				m_BorderAdapter = null;
			}	
			
			m_BorderAdapter = new BorderAdapter(this, m_BorderHorizontalListView, 8, 32);
			
			
			GarnishSecurity security = m_VBorderGarnishSecurity;
			
			// Borders from the vertical folder are checked with the vertical security object. Any
			// other catalog path, including a horizontal one, falls back to the horizontal
			// security object.
			if(!strCatalogFilePath.contains("IMG_PRINGO/vborder"))
			{
				security = m_HBorderGarnishSecurity;
			}
			
			if(m_strBorderThumbnailPathList == null)
			{
				m_strBorderThumbnailPathList = new ArrayList<String>(); 
			}
						
			String strBorderFolder = GarnishItemUtility.GetCatalogFolderName(strCatalogFilePath);
			
				String strBorderFolderPath = FileUtility.GetFolderFullPath(strCatalogFilePath);
				// The catalog thumbnail sits in a "/catthumb" folder beside the item folders.
				// Removing that segment gives the border root, so "root/catthumb" becomes
				// "root/NAME/thumb" below. Every "/catthumb" occurrence in the path is replaced,
				// not only the last one.
				strBorderFolderPath = strBorderFolderPath.replace("/catthumb", "");
				
				strBorderFolderPath +=  "/" + strBorderFolder + "/thumb";
				
			if(m_BorderLoader != null)
			{
				m_BorderLoader.Stop();
				m_BorderLoader = null;
			}	
			
			if(m_BorderLoadFinishListener == null)
			{
				m_BorderLoadFinishListener = new BorderLoadFinishListener();
			}				
			
			LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
			// If the catalog fails verification, no loader is started and the method returns
			// false. The border list then keeps whatever adapter and loader state was cleared
			// above.
			if(!security.CheckItemVerify(strCatalogFilePath))
			{
				boSuccess = false;
			}
			else
			{
				m_BorderLoader = new BorderLoader(this, null, m_BorderLoadFinishListener);
				m_BorderLoader.LoadThumbnailFromSDCardAndAssets(strBorderFolderPath, strBorderFolderPath, m_strBorderThumbnailPathList);
				m_BorderLoader.execute();  
			}				
		}

		return boSuccess; 	
	}
	
	/**
     * Verify Library
     */
    private void onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere iFromButtn)
    {  
    	m_VerifyDialog.ShowVerifyLoginDialog(iFromButtn, new VerifySnap.VerifyListener()
        {
        	@Override
            public void HaveVerified(Verify.VerifyToWhere iFromButtn)
            {
        		// The view argument is unused in the handler, so null is passed.
        		onDownloadCenterImageButtonClicked(null , iFromButtn);                
            }

            @Override
            public void GoToVerifyPage(Intent intent)
            {
                // Request code 12 marks the return from the verify page, and 34 marks the return
                // from the download center.
                startActivityForResult(intent , 12);
            }
        	
        	@Override
        	public Intent SetVerifyPage()
        	{
        		return new Intent(PictureEditActivity.this, ForceVerifyActivity.class);
        	}
        });                 
    }
    
    //###########################################
    //  onDownloadCenterImageButtonClicked
    //  Download Center
    //===========================================
    public void onDownloadCenterImageButtonClicked(View v , Verify.VerifyToWhere ToWhere)
    {
    	int iToWhere = GetToWhere(ToWhere);
    	
        Intent intent = new Intent();
        intent.setClass(PictureEditActivity.this, DownloadCenterActivity.class);

        Bundle bundle = new Bundle();
        // The download center reads this key to decide which page to open.
        bundle.putInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE" , iToWhere);
        intent.putExtras(bundle);
        
        startActivityForResult(intent, 34);
    }
    
    private int GetToWhere(Verify.VerifyToWhere ToWhere)
    {
    	// -1 means no target page, for null or an unlisted value. BorderPage maps to 1, StampPage
    	// to 2 and RollerPage to 6.
    	int iToWhere = -1;

        if (ToWhere != null)
        {
            switch (ToWhere)
            {
                case BorderPage:
                	iToWhere = 1;
                    break;

                case StampPage:
                	iToWhere = 2;
                    break;
				case RollerPage:
					iToWhere = 6;
					break;
                default:
                    break;
            }
        }
        
        return iToWhere;
    }
    
    //******************************************
    //	toggle the border list
    //******************************************
    public void onOpenBorderListImageButton(View v) 
	{
    	
    	// The toggle checks the list view but hides or shows its parent layout. isShown is false
    	// whenever any ancestor is hidden, so both states flip together.
    	if(m_BorderHorizontalListView.isShown())
		{
    		m_BorderListRelativeLayout.setVisibility(View.GONE);
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_open_border_list);
		}
		else
		{
			m_BorderListRelativeLayout.setVisibility(View.VISIBLE);
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
		}
	}  

    
    //*******************************************************************************************************
	//	function : garnish  function	
    //*******************************************************************************************************
    void CreateGarnish(String strCatalogFilePath)
    {
    	LOG.i("strCatalogFilePath", strCatalogFilePath);
    	
    	if(m_GarnishGridView == null)
    	{
    		m_GarnishGridView = (GridView)findViewById(R.id.m_GarnishGridView);
    		// A fully transparent selector hides the default highlight on grid items.
    		m_GarnishGridView.setSelector(new ColorDrawable(0x00000000));
    	}
    	
    	// The old adapter is detached from the grid before its thumbnail refresh is stopped and
    	// its cache is cleared. This keeps the grid from drawing through an adapter whose cache is
    	// being emptied.
    	if(m_GarnishAdapter != null)
		{
			m_GarnishGridView.setAdapter(null);
			m_GarnishAdapter.StopReflashThumbnail();
			m_GarnishAdapter.ClearCache();
			m_GarnishAdapter = null;
		}
		
		m_GarnishAdapter = new GarnishAdapter(this, m_GarnishGridView, 32, 32);
		
		if(m_strGarnishThumbnailPathList == null)
		{
			m_strGarnishThumbnailPathList = new ArrayList<String>(); 
		}
		
		// The path list object is reused across catalogs, so it is emptied first. Without this,
		// thumbnails from the previous catalog would remain in the list.
		m_strGarnishThumbnailPathList.clear();
			
		String strGarnishFolder = GarnishItemUtility.GetCatalogFolderName(strCatalogFilePath);
		
		String strGarnishFolderPath = FileUtility.GetFolderFullPath(strCatalogFilePath);
		// This is the same path rewrite as for borders: "root/catthumb" becomes "root/NAME/thumb",
		// where NAME is the catalog folder name taken from the file path.
		strGarnishFolderPath = strGarnishFolderPath.replace("/catthumb", "");
		
		strGarnishFolderPath +=  "/" + strGarnishFolder + "/thumb";
		
		// Any running loader is stopped before a new one is created. An earlier load that finishes
		// late would otherwise fill the shared path list and fire the finish listener for the
		// wrong catalog.
		if(m_GarnishLoader != null)
		{
			m_GarnishLoader.Stop();
			m_GarnishLoader = null;
		}
		
		if(m_GarnishLoadFinishListener == null)
		{
			m_GarnishLoadFinishListener = new GarnishLoadFinishListener();
		}
		
		LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
		// Thumbnails load only when the catalog passes verification. Otherwise the grid keeps no
		// adapter, since it was detached above, and the path list stays empty.
		if(m_GarnishCatalogSecurity.CheckItemVerify(strCatalogFilePath))
		{
			m_GarnishLoader = new GarnishLoader(this, null, m_GarnishLoadFinishListener);
			m_GarnishLoader.LoadThumbnailFromSDCardAndAssets(strGarnishFolderPath, strGarnishFolderPath, m_strGarnishThumbnailPathList);
			m_GarnishLoader.execute();
		}		
    }
}
