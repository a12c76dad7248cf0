package com.evreza.libactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_ColorHistoryInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.LogManager;
import java.util.ArrayList;

public class PictureEditActivity extends Activity 
{
	float m_ViewScale					= 0;
	
	ImageButton m_FilterColorSelectImageButton				= null;
	FilterColorSelector m_FilterColorSelector				= null;
	RelativeLayout m_FilterRelativeLayout 					= null;
	HorizontalListView m_FilterHorizontalListView 			= null;
	FilterAdapter m_FilterAdapter 							= null;
	
	ImageButton m_BrushAndRollerImagebutton					= null;
	RelativeLayout m_BrushRelativeLayout					= null;
	HorizontalListView m_BrushHorizontalListView			= null;
	int m_BrushViewHorizontalSpacing 						= 0;
	SeekBar m_BrushSeekBar									= null;
	BrushSeekBarListener m_BrushSeekBarListener				= null;
	BrushAdapter m_BrushAdapter								= null;
	ArrayList<Integer> m_iRecentBrushList					= null;
	int m_iSelectBrush										= -1;
	int m_iBrushItemSize									= 0;		
	Button m_ApplyBrushButton								= null;
	Button m_CancelBrushButton								= null;
	Button m_ClearBrushButton								= null;
	ImageButton m_GSBrushImageButton						= null;
	ImageButton m_ColorPaintBrushImageButton				= null;
	ImageButton m_ColorGarnishImageButton					= null;
	DrawView m_EditDrawView									= null;
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp;
	
	/*
	 * Log
	 */
	LogManager LOG;
	
	/*
	 * Roller Relative Functions
	 */
	boolean AddRoller( int iType )
    {
    	// Returns false with nothing added when there is no roller region or it is empty.
    	Region retRegion = m_EditDrawView.GetRollerRegion( iType );
    	
    	if( retRegion == null )
    	{
    		return false;
    	}
    	
    	if( retRegion.isEmpty() )
    	{
    		return false;
    	}
    	
    	final int 	RENDER_ROLLER_TYPE_DRAW 		= 0;
		final int 	RENDER_ROLLER_TYPE_HIGHLIGHT 	= 1;
		final int	RENDER_ROLLER_TYPE_MULTIPLE		= 2;
		
		final int	GARNISH_ROLLER_DRAW				= 3;
		final int	GARNISH_ROLLER_HIGHLIGHT		= 6;
		
		Rect rect = retRegion.getBounds();
		
		float fEnlargedValue = 0 + m_EditDrawView.GetMaxRollerSize( iType );
		
		int iX 			= (int)( rect.left - (float)( fEnlargedValue / 2 ) );
		int iY 			= (int)( rect.top - (float)( fEnlargedValue / 2 ) );
		// The capture box is the region bounds grown by the largest roller size, half on each
		// side, so stroke edges past the region are not clipped. Example: bounds 100x40 at (50,20)
		// with max size 10 give a 110x50 box at (45,15).
		int iWidth 		= (int)( rect.width() + fEnlargedValue );
		int iHeight 	= (int)( rect.height() + fEnlargedValue );
		
		// The garnish bitmap is rescaled by m_ViewScale from view pixels to original-image pixels;
		// with a scale of 0 the target size is 0 and the scaled bitmap creation is expected to
		// fail.
		int iOrgWidth 	= (int)( iWidth * m_ViewScale );
		int iOrgHeight 	= (int)( iHeight * m_ViewScale );
		
		LOG.i( "Roller X", String.valueOf( iX ) );
		LOG.i( "Roller Y", String.valueOf( iY ) );
		LOG.i( "Roller iWidth", String.valueOf( iWidth ) );
		LOG.i( "Roller iHeight", String.valueOf( iHeight ) );
		
		/*
		 * Create View Bitmap
		 */
    	int iTimes 				= 1;
    	int iRollerType			= iType;
    	int iLoopStart			= 1;
    	int iCreateRollerType 	= iType;
    	int iChangeRollerType	= GARNISH_ROLLER_DRAW;
    	// One compose ID is shared by both garnishes of a multiple roller so they stay linked; it
    	// is passed only in the multiple case.
    	long lComposeID			= GarnishItem.CreateComposeID();
    	
    	// A multiple roller makes two garnishes, a draw layer and a highlight layer, from the same
    	// region; every other type makes one.
    	if( iRollerType == RENDER_ROLLER_TYPE_MULTIPLE )
    	{
    		iTimes = 2;
    	}
    	
    	for( int i = iLoopStart ; i <= iTimes ; i++ )
    	{
    		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap( iWidth, iHeight, Bitmap.Config.ARGB_8888 );
    		
    		// A failure on the second pass of a multiple roller returns after the first garnish
    		// was already added, so only the draw layer remains.
    		if( bmr.IsSuccess() == false )
			{
				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( PictureEditActivity.this, bmr.GetResult() ) );
				return false;
			}
    		
    		Bitmap bmp = bmr.GetBitmap();
    		
    		/*
    		 * Change Roller Type
    		 */
    		if( iRollerType == RENDER_ROLLER_TYPE_MULTIPLE )
    		{
    			// The first pass renders the draw layer and the second the highlight layer, so the
    			// highlight garnish is added after the draw garnish.
    			if( i == 1 )
    			{
    				iCreateRollerType = RENDER_ROLLER_TYPE_DRAW;
    			}
    			else
    			{
    				iCreateRollerType = RENDER_ROLLER_TYPE_HIGHLIGHT;
    			}
    		}
    		
    		m_EditDrawView.GetRollerBitmap( bmp, iX, iY, iCreateRollerType );
    		
    		bmr = BitmapMonitor.CreateScaledBitmap( bmp, iOrgWidth, iOrgHeight, true );
    		
    		if( bmr.IsSuccess() == false )
			{
				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( PictureEditActivity.this, bmr.GetResult() ) );
				return false;
			}
    		
    		Bitmap OrgBmp = bmr.GetBitmap();
			
			long lGarnishID			= -1;
			
			/*
			 * Set Garnish Roller Type
			 */
			if( iCreateRollerType == RENDER_ROLLER_TYPE_DRAW )
			{
				iChangeRollerType = GARNISH_ROLLER_DRAW;
			}
			else if( iCreateRollerType == RENDER_ROLLER_TYPE_HIGHLIGHT )
			{
				iChangeRollerType = GARNISH_ROLLER_HIGHLIGHT;
			}
			
			if( iRollerType == RENDER_ROLLER_TYPE_MULTIPLE )
			{
				// Garnishes are placed at the centre of the region bounds, not at the centre of
				// the grown capture box, which is the same point.
				lGarnishID = m_EditDrawView.AddGarnish( OrgBmp, new PointF( rect.centerX(), rect.centerY() ), iChangeRollerType, null, 0, lComposeID );
			}
			else
			{
				lGarnishID = m_EditDrawView.AddGarnish( OrgBmp, new PointF( rect.centerX(), rect.centerY() ), iChangeRollerType, null, 0 );
			}

			// An ID of -1 means the garnish could not be added, which is reported as out of
			// memory.
			if( lGarnishID == -1 )
			{
				ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
				return false;
			}
			
			GarnishItem retGarnishItem = m_EditDrawView.GetGarnishFromLast( lGarnishID );
			
			// The unscaled-to-original bitmap is saved before both bitmaps are recycled; recycling
			// first would leave nothing to save.
			GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, "/temp", retGarnishItem, OrgBmp );
			
			OrgBmp.recycle();
			bmp.recycle();
    	}
		
    	return true;
    }
    
    /**
     * Same order as the brush cancel: reset zoom, toggle the panel, then drop the roller strokes.
     */
    public void onCancelRollerButtonClicked( View view )
    {
    	m_EditDrawView.ResetZoom();
    	onBrushAndRollerImageButtonClicked( m_BrushAndRollerImagebutton );
    	m_EditDrawView.ClearRoller();
    }
    
    public void onClearRollerButtonClicked( View view )
    {
    	m_EditDrawView.ClearRollerScreen();
    }
    
    void SetRollerType( int iType )
    {
    	m_EditDrawView.SetRollerType( iType );
    }
    
    void SetRollerMethod( int iMethod )
    {
    	m_EditDrawView.SetRollerMethod( iMethod );
    }
    
	/*
	 * Brush Relative Functions
	 */
	void CreateBrush()
	{	
		// View lookup and listener setup run once; later calls only rebuild the adapter and reload
		// thumbnails.
		if( m_BrushRelativeLayout == null )
		{
			m_BrushViewHorizontalSpacing = 12;
			
			m_BrushRelativeLayout = (RelativeLayout)findViewById( R.id.m_BrushRelativeLayout );
			
			m_BrushHorizontalListView = (HorizontalListView)findViewById( R.id.m_BrushHorizontalListView );
			
			m_BrushSeekBarListener = new BrushSeekBarListener();
			
			m_BrushSeekBar = (SeekBar)findViewById( R.id.m_BrushSeekBar );
			
			m_BrushSeekBar.setOnSeekBarChangeListener( m_BrushSeekBarListener );
			
			m_ApplyBrushButton = (Button)findViewById( R.id.m_ApplyBrushButton );
	        m_ApplyBrushButton.setOnClickListener( new android.view.View.OnClickListener()
	                                               {
	                                                 @Override
	                                                 public void onClick(View v)
	                                                 {
	                                                        onApplyBrushButtonClicked( v );
	                                                 }
	                                               } );
	        
	        m_CancelBrushButton = (Button)findViewById( R.id.m_CancelBrushButton );
	        m_CancelBrushButton.setOnClickListener( new android.view.View.OnClickListener()
                                                    {
                                                      @Override
                                                      public void onClick(View v)
                                                      {
                                                             onCancelBrushButtonClicked( v );
                                                      }
                                                    } );
	        
	        m_ClearBrushButton = (Button)findViewById( R.id.m_ClearBrushButton );
	        m_ClearBrushButton.setOnClickListener( new android.view.View.OnClickListener()
                                                   {
                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                            onClearBrushButtonClicked( v );
                                                     }
                                                   } );
	        
	        m_GSBrushImageButton = (ImageButton)findViewById( R.id.m_GSBrushImageButton );
	        m_GSBrushImageButton.setOnClickListener( new android.view.View.OnClickListener()
                                                   {
                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                            onGSBrushImageButtonClicked( v );
                                                     }
                                                   } );
	        // The brush buttons take m_iBrushItemSize, which is 0 unless set before this first
	        // call.
	        m_GSBrushImageButton.getLayoutParams().height = m_iBrushItemSize;
			m_GSBrushImageButton.getLayoutParams().width = m_iBrushItemSize;
			((RelativeLayout.LayoutParams)m_GSBrushImageButton.getLayoutParams()).setMargins( 0, 0, m_BrushViewHorizontalSpacing, 0 );
	        
	        m_ColorPaintBrushImageButton = (ImageButton)findViewById( R.id.m_ColorPaintBrushImageButton );
	        m_ColorPaintBrushImageButton.setOnClickListener( new android.view.View.OnClickListener()
                                                             { 
	        													@Override
                                                             	public void onClick( View v )
                                                             	{
	        														onColorPaintBrushImageButtonClicked( v );
                                                             	}
                                                           } );
	        m_ColorPaintBrushImageButton.getLayoutParams().height = m_iBrushItemSize;
	        m_ColorPaintBrushImageButton.getLayoutParams().width = m_iBrushItemSize;
			((RelativeLayout.LayoutParams)m_ColorPaintBrushImageButton.getLayoutParams()).setMargins( 0, 0, m_BrushViewHorizontalSpacing, 0 );
		}
		
		if( m_BrushAdapter != null )
		{	
			m_BrushAdapter = null;
		}
		
		m_BrushAdapter = new BrushAdapter( PictureEditActivity.this, m_BrushHorizontalListView );
		
		BrushLoader bl = new BrushLoader();
		bl.LoadThumbnail();
	}
	
    /**
     * Returns the recent brush entry at iId, or 0 when iId is past the end of the list. A negative
     * iId is not guarded.
     */
    int FakeReflashBrushImage( int iId )
    {
    	int iRet = 0;
    	
    	if( iId < m_iRecentBrushList.size() )
		{
    		iRet = m_iRecentBrushList.get(iId);
		}
    	
    	return iRet;
    }
    
	class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			m_EditDrawView.SetBrushSize( progress );
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			
	    }
	
		@Override
	    public void onStopTrackingTouch(SeekBar seekBar)
		{
	    }
	}
	
	public void onApplyBrushButtonClicked( View view )
    {	
		m_EditDrawView.ResetZoom();
		
		// Both brush layers are checked, and each existing layer becomes its own garnish before
		// the brush strokes are cleared.
		if( HaveBrush( 0 ) )
		{
			onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
			AddBrush( 0 );
		}
		
		if( HaveBrush( 1 ) )
		{
			onGarnishImageButtonClicked( m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish" );
			AddBrush( 1 );
		}
		
		// The strokes are cleared even if adding a garnish failed, so a failed layer is dropped.
		m_EditDrawView.ClearBrush();
    }
    
    /**
     * Zoom is reset before the panel is toggled and the strokes are dropped, so the view returns
     * to its unzoomed state.
     */
    public void onCancelBrushButtonClicked( View view )
    {
    	m_EditDrawView.ResetZoom();
    	onBrushAndRollerImageButtonClicked( m_BrushAndRollerImagebutton );   	
    	m_EditDrawView.ClearBrush();
    }
    
    public void onClearBrushButtonClicked( View view )
    {
    	m_EditDrawView.ClearBrush();
    }
    
    public void onGSBrushImageButtonClicked( View view )
    {
    	SetBrushColor( getResources().getColor( R.color.GS_COLOR ) );
    	// The grey-scale brush uses type 1 and clears the selection, so no recent brush stays
    	// highlighted.
    	SetBrushType( 1 );
    	m_iSelectBrush = -1;
    	m_BrushAdapter.ReflashViewScope();
    }
    
    public void onColorPaintBrushImageButtonClicked( View view )
    {
    	Intent intent = new Intent();
		intent.setClass( PictureEditActivity.this, QRCodePluginActivity.class );
		Bundle bundle = new Bundle();	
		bundle.putInt( "ONLYPAGE", 2 );	
		intent.putExtras( bundle );
		// Request code 27 is expected to come back through the activity result and reach
		// SetBrushFromColorPaint.
		startActivityForResult( intent, 27 );
    }
    
    public void SetBrushFromColorPaint( Intent data )
    {
    	// A missing colour falls back to black and a missing type to 0.
    	int color = data.getIntExtra( "color", Color.BLACK );
    	int iType = data.getIntExtra( "color_type", 0 );
    	  	
    	SetBrushColor( color );
    	
    	// Type 0 gives a type-0 brush; any other value gives a type-1 brush.
    	if( iType == 0 )
    	{	
    		SetBrushType( 0 );
    	}
    	else
    	{
    		SetBrushType( 1 );
    	}
    	
    	// Only type-0 colours are stored in the colour history, which is restored first so the new
    	// colour is added to the saved list, then written back.
    	if( iType == 0 )
    	{	
    		GlobalVariable_ColorHistoryInfo GVColorHistoryInfo = new GlobalVariable_ColorHistoryInfo( PictureEditActivity.this );
    		GVColorHistoryInfo.RestoreGlobalVariable();
    		GVColorHistoryInfo.AddNewColor( color );
    		GVColorHistoryInfo.SaveGlobalVariableForever();
    	}
    }
    
    void SetBrushColor( int iColor )
    {
    	m_EditDrawView.SetBrushColor( iColor );
    }
    
    void SetBrushType( int iType )
    {
    	m_EditDrawView.SetBrushType( iType );
    }
    
    boolean HaveBrush( int iType )
    {
    	boolean boRet = false;
    	
    	if( m_EditDrawView.HaveBrush( iType ) )
    	{
    		boRet = true;
    	}
    	
    	return boRet;
    }
    
    boolean AddBrush( int iType )
    {
    	Region retRegion = m_EditDrawView.GetBrushRegion( iType );
    	
    	if( retRegion == null )
    	{
    		return false;
    	}
    	
    	if( retRegion.isEmpty() )
    	{
    		return false;
    	}
    	
    	final int 	GARNISH_BRUSH_DRAW				= 3;
		final int	GARNISH_BRUSH_HIGHLIGHT			= 6;
		
		Rect rect = retRegion.getBounds();
		
		// Brushes grow the capture box by a fixed 30 plus the largest brush size. Example: bounds
		// 100x40 at (50,20) with max size 10 give a 140x80 box at (30,0).
		float fEnlargedValue = 30 + m_EditDrawView.GetMaxBrushSize( iType );
		
		int iX 			= (int)( rect.left - (float)( fEnlargedValue / 2 ) );
		int iY 			= (int)( rect.top - (float)( fEnlargedValue / 2 ) );
		int iWidth 		= (int)( rect.width() + fEnlargedValue );
		int iHeight 	= (int)( rect.height() + fEnlargedValue );
		
		int iOrgWidth 	= (int)( iWidth * m_ViewScale );
		int iOrgHeight 	= (int)( iHeight * m_ViewScale );
		
		LOG.i( "Brush X", String.valueOf( iX ) );
		LOG.i( "Brush Y", String.valueOf( iY ) );
		LOG.i( "Brush iWidth", String.valueOf( iWidth ) );
		LOG.i( "Brush iHeight", String.valueOf( iHeight ) );
		
		/*
		 * Create View Bitmap
		 */
    	BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap( iWidth, iHeight, Bitmap.Config.ARGB_8888 );
		
		if( bmr.IsSuccess() == false )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( PictureEditActivity.this, bmr.GetResult() ) );
			return false;
		}
		
		Bitmap bmp = bmr.GetBitmap();
    			
		m_EditDrawView.GetBrushBitmap( bmp, iX, iY, iType );
		
		bmr = BitmapMonitor.CreateScaledBitmap( bmp, iOrgWidth, iOrgHeight, true );
		
		if( bmr.IsSuccess() == false )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( PictureEditActivity.this, bmr.GetResult() ) );
			return false;
		}
		
		Bitmap OrgBmp = bmr.GetBitmap();
		
		long lGarnishID			= -1;
		int iGarnishType		= GARNISH_BRUSH_DRAW;
		
		/*
		 * Set Garnish Type
		 */
		if( iType == 0 )
		{
			iGarnishType = GARNISH_BRUSH_DRAW;
		}
		else if( iType == 1 )
		{
			iGarnishType = GARNISH_BRUSH_HIGHLIGHT;
		}
		
		lGarnishID = m_EditDrawView.AddGarnish( OrgBmp, new PointF( rect.centerX(), rect.centerY() ), iGarnishType, null, 0 );

		if( lGarnishID == -1 )
		{
			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
			return false;
		}
		
		GarnishItem retGarnishItem = m_EditDrawView.GetGarnishFromLast( lGarnishID );
		
		GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, "/temp", retGarnishItem, OrgBmp );
		
		OrgBmp.recycle();
		bmp.recycle();
    	
    	return true;
    }
	
	/*
	 * Filter Relative Functions
	 */
	boolean CreateFilter()
	{
		// Without a thumbnail no filter list is built and false is returned.
		if( !CreatePictureEditThumbnail() )
		{
			return false;
		}
		
		if( m_FilterColorSelector == null )
		{
			m_FilterColorSelector = (FilterColorSelector)findViewById(R.id.m_FilterColorSelector);
			m_FilterColorSelector.setOnColorChangedListener(new FilterColorSelectorListener());
		}
		
		if( m_FilterColorSelectImageButton == null )
		{
			m_FilterColorSelectImageButton = (ImageButton)findViewById( R.id.m_FilterColorSelectImageButton );
		}
		
		if( m_FilterRelativeLayout == null )
		{
			m_FilterRelativeLayout = (RelativeLayout)findViewById( R.id.m_FilterRelativeLayout );
			m_FilterHorizontalListView = (HorizontalListView)findViewById( R.id.m_FilterHorizontalListView );
		}
		
		// The old adapter is detached and its thumbnail refresh stopped before its cache is
		// cleared, so no refresh runs against a cleared cache.
		if( m_FilterAdapter != null )
		{
			m_FilterHorizontalListView.setAdapter( null );
			m_FilterAdapter.StopReflashThumbnail();
	    	m_FilterAdapter.ClearCache();
	    	m_FilterAdapter = null;
		}		
		
		m_FilterAdapter = new FilterAdapter( PictureEditActivity.this, m_FilterHorizontalListView, 8, 32 );
		// The new adapter takes the unmatrixed original thumbnail made by
		// CreatePictureEditThumbnail.
		m_FilterAdapter.SetOrgThumbnail( m_DefaultOrgThumbnailNoMatrixBmp );
		FakeLoadFilterFromSDCard();

		return true;
	}

}
