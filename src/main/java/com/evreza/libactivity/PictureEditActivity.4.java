package com.evreza.libactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.TypedValue;
import android.widget.ImageButton;
import com.google.zxing.common.BitMatrix;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.drawer.QRCodeDrawer;
import com.evreza.plugins.drawer.TextDrawer;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_ColorHistoryInfo;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

public class PictureEditActivity extends Activity 
{
	LogManager LOG;	
	/**************************************************************/
	
	//scale, ex : 4x6
	int m_iW4x6 = 0;
	int m_iH4x6 = 0;
	
	/*********************************************************************************/
	//edit view drawview
	DrawView m_EditDrawView = null;
	
	boolean m_boLastVertical = true;
	
	//==================================================================================
	/**
	 * Short side limit of the edit size
	 */
	int SHORT_SIDE_LIMIT;
	/**
	 * Long side limit of the edit size
	 */
 	int LONG_SIDE_LIMIT;
 	
	/**
	 * The edit canvas takes its size from the configured limits, with the short side as width and
	 * the long side as height.
	 */
	void GetMaxSizeConfig( )
 	{
 		SHORT_SIDE_LIMIT = Integer.parseInt( getString( R.string.SHORT_SIDE_LIMIT ) );
 		LONG_SIDE_LIMIT = Integer.parseInt( getString( R.string.LONG_SIDE_LIMIT ) );
 		
 		m_iW4x6 = SHORT_SIDE_LIMIT;
 		m_iH4x6 = LONG_SIDE_LIMIT;
 	}
 	
 	/*********************************************************************************/	
 	//intent from others
 	void GetBundle( Bundle savedInstanceState )
 	{
 		//get bundle
        Bundle buddle = getIntent( ).getExtras( );
        
        // A direct photo path takes priority over a shared stream, which in turn takes priority
        // over the intent data URI.
        if( buddle != null && buddle.getString( "BUNDLE_MSG_SELECT_PHOTO_PATH" ) != null )
        {
        	m_strEditFile = buddle.getString( "BUNDLE_MSG_SELECT_PHOTO_PATH" );
        	
        	m_strDefaultEditFile = m_strEditFile;
        }
        else if( buddle != null && buddle.get( Intent.EXTRA_STREAM ) != null )
        {
        	LOG.i( "onCreate", "android.intent.extra.STREAM" );
        	
        	Set<String> strKeySet = buddle.keySet( );
        	for( String key : strKeySet )
        	{
        		LOG.i( "key", key );
        	}
        	
        	Uri contentUri = (Uri)buddle.get( Intent.EXTRA_STREAM );
            String[] proj = { ImageColumns.DATA };
            // The content resolver is asked for the DATA column to get a file path. If no cursor
            // comes back, the URI path is used directly.
            Cursor cursor = getContentResolver( ).query( 
            	contentUri, proj, null, null, null );
            
            if( cursor != null )
            {
            	cursor.moveToFirst( );
                
            	if( cursor.getCount( ) > 0 )
            	{
            		int iIndex = cursor.getColumnIndex( proj[ 0 ] );                
            		m_strEditFile = cursor.getString( iIndex );
            	}
            	cursor.close( );
            }
            else
            {
            	m_strEditFile = contentUri.getPath( );
            }
            
            // When no file path was found, the full URI string is used instead, because its path
            // alone would lose the scheme and authority.
            if(m_strEditFile==null)
            {
            	//uri.path and uri.toString is not the same.
            	Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            	m_strEditFile = uri.toString();
            	LOG.e("FUCK", m_strEditFile);
            }
        }
        else if( getIntent( ).getData( ) != null)
        {
        	LOG.i( "onCreate", "getIntent().getData()" );
        	
        	Uri uri = getIntent( ).getData( );
        	m_strEditFile = uri.getPath( );
        }
         
        //restore view
        if( savedInstanceState != null )
        {
           	//get an edit source path
            m_strEditFile = savedInstanceState.getString( "BUNDLE_MSG_SELECT_PHOTO_PATH" );
        }
        
        LOG.i( "m_strEditFile", m_strEditFile );
 	}
 	
 	/*********************************************************************************/
 	/**
 	 *  path for last edit xml
 	 */
 	String m_strXMLPath = null;
 	/**
 	 * current edit source path
 	 */
 	String m_strEditFile = null;
 	/**
 	 * default edit source path
 	 */
 	String m_strDefaultEditFile = null;
 	
 	//================================================================================
 	/**
 	 * save folder path
 	 */
 	String m_strSaveFolder = null;
 	
 	//============================================================================================================
 	boolean InitGarnish( )
 	{
 		//add Garnish
 		if( !InitGarnish_Background( ) 					||
 			!InitGarnish_EditPhoto( m_strEditFile )	 	 )
 			return false;
 			
 		return true;
 	}
 	
 	//=========================================================================================================
 	boolean InitGarnish_Background( )
 	{
 		//edit view init, set Background
 		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap( m_iW4x6, m_iH4x6, Bitmap.Config.ARGB_8888 );
 		
 		if( !bmr.IsSuccess( ) )
 		{
 			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult( ) ) );
 			
 			return false; 
 		}
         bmr.GetBitmap( ).eraseColor( getResources( ).getColor( R.color.WHITE ) );
         
         //draw background
         //add Garnish
 		if( 0 >= 
 		m_EditDrawView.AddGarnish( bmr.GetBitmap( ), 
 			new PointF( m_EditDrawView.GetViewWindowCenterX( ), 
 				m_EditDrawView.GetViewWindowCenterY( ) ), 
 				0, null, 0 ) )
 		{
 			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
 		
 			return false;
 		}
 		
 		// The background bitmap is recycled once AddGarnish has returned, and a return of 0 or
 		// less is treated as out of memory.
 		bmr.GetBitmap( ).recycle( );
 		bmr = null;
 		
 		return true;
 	}
 	
 	/**
 	 * initial edit photo
 	 * @param strEditFile : Photo Path
 	 * @return true on success
 	 */
 	boolean InitGarnish_EditPhoto( String strEditFile )
 	{
 		boolean boResult = true;
 		int iResult;
 		
 		// The file's existence is checked before decoding, so a missing source gets its own error
 		// message rather than a generic decode failure.
 		if( !BitmapMonitor.BitmapExist( PictureEditActivity.this, strEditFile ) )
 		{
 			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_SOURCE_NOT_FOUND ) );
 			
 			return false;
 		}
 		
 		//Init photo
 		BitmapMonitorResult bmr = 
 			BitmapMonitor.CreateCroppedBitmapNew( 	PictureEditActivity.this, 
 				Uri.parse( "file://" + strEditFile ), 
 				m_iW4x6, 
 				m_iH4x6);
 		
 		if( !bmr.IsSuccess( ) )
 		{
 			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult( ) ) );
 			
 			return false; 
 		}
 		
 		Bitmap editPicture = bmr.GetBitmap( );
 		
 		//init garnish item
 		GarnishItem photoGarnishItem = new GarnishItem( PictureEditActivity.this, 1 );
		iResult = photoGarnishItem.InitUIView( 
			editPicture, 
			new PointF( m_EditDrawView.GetViewWindowCenterX( ), 
				m_EditDrawView.GetViewWindowCenterY( ) ),
			m_ViewScale,
			"file://" + strEditFile,
			2 );
		
		if( iResult != 0 )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, iResult ) );
			
			return false; 
		}
		
		m_EditDrawView.AddGarnish( photoGarnishItem );
		
		// The size is read before the bitmap is recycled, because the mask step below needs it.
		int iEditPhotoWidth = editPicture.getWidth( );
		int iEditPhotoHeight = editPicture.getHeight( );
		
		editPicture.recycle( );
		editPicture = null;
		
        // The mask lookup runs only for the collage file, or for a path containing Pringo whose
        // file name also exists in the save folder.
        if( strEditFile.contains( "PRINGO_COLLAGE_FILE.png" ) ||
        	( strEditFile.contains( "Pringo" ) && 
        	FileUtility.FileExist( m_strSaveFolder + "/" + FileUtility.GetFileName( strEditFile ) ) ) )
        {
        	//try to find mask file
            bmr = BitmapMonitor.CreateBitmap( iEditPhotoWidth, iEditPhotoHeight, Bitmap.Config.ARGB_8888 );
            
            if( !bmr.IsSuccess( ) )
    		{
    			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult( ) ) );
    			
    			return false; 
    		}
            
            Bitmap maskBitmap = bmr.GetBitmap( );
            
            if( HitiChunkUtility.GetMaskFromFile( 
            	strEditFile, 
            	maskBitmap, 
            	getResources( ).getColor( R.color.GS_COLOR_NO_ALPHA ) ) )
            {
            	GarnishItem maskItem = new GarnishItem( PictureEditActivity.this, 7 );
        		iResult = maskItem.InitUIView( 
        			maskBitmap, 
        			new PointF( m_EditDrawView.GetViewWindowCenterX( ), 
        				m_EditDrawView.GetViewWindowCenterY( ) ),
        			m_ViewScale, 
        			null, 
        			0 );
        		
        		if( iResult != 0 )
        		{
        			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, iResult ) );
        			
        			return false; 
        		}
        		
        		// The mask's original bitmap is saved before the mask item is added and before
        		// maskBitmap is recycled below.
        		GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, "/temp", maskItem, maskBitmap );
        		
        		m_EditDrawView.AddGarnish( maskItem );
            }
 
            // The mask bitmap is recycled whether or not a mask was found in the file, but not
            // when creating the mask item fails and the method returns early.
            maskBitmap.recycle( );
            maskBitmap = null;           
        }
		
		return boResult;
 	}
 	
 	//============================================================================================================	
 	boolean InitGarnishByLastEdit( )
 	{
 		boolean boResult = false;
 		// The background result is ignored here, so loading the last edit goes on even if the
 		// white background could not be made.
 		InitGarnish_Background( );
 		
        //get bitmap from last edit
        LOG.e( "InitGarnishByLastEdit", m_strXMLPath );
        
		try 
		{
			Uri uri = Uri.parse( "file://" + m_strXMLPath );
			
			InputStream inStream = new BufferedInputStream( getContentResolver( ).openInputStream( uri ) );
			
			//init garnish item
        	ArrayList< GarnishItem > GarnishList = GarnishItemXMLCreator.ReadGarnishXML(inStream, PictureEditActivity.this, m_iW4x6, m_iH4x6);
        	
        	//try to adjust filter
        	for( GarnishItem garnishItem : GarnishList )
        	{
        		// Items whose filter name contains NON_FILTER are skipped. Any other name must
        		// match an IMAGE_FILTER_TYPE constant, or valueOf throws and the catch below
        		// reports a missing source.
        		if( !garnishItem.GetFilter( ).contains( "NON_FILTER" ) )
        		{
        			ImageFilter.IMAGE_FILTER_TYPE filterType = 
                		ImageFilter.IMAGE_FILTER_TYPE.valueOf( garnishItem.GetFilter( ) );
        		
        			//filter first
        			garnishItem.SetBackUpViewScaleBitmap( );
        			SetImageFilter( garnishItem, filterType );
        		}
        	}
        	
        	// Rotation runs before the loaded list is added, so the saved orientation applies to
        	// an empty view. If rotation fails, the loaded items are dropped.
        	if( m_boLastVertical != m_EditDrawView.IsVertical( ) )
        	{
        		//rotate immediately without show rotate button
        		if( !RotateEditDrawViewWithoutContent( ) )
        		{
        			return boResult;
        		}
        	}
        	
        	m_EditDrawView.AddGarnish( GarnishList );
			
		} 
		catch (Exception e) 
		{
			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_SOURCE_NOT_FOUND ) );
			e.printStackTrace( );
			
			return boResult;
		}
		
		// This is reached only when the whole list was read, filtered and added. Every failure
		// path returns false before editing is switched off.
		m_EditDrawView.SetEdit( false );		
		
		return true;
 	}
 	
 	/*********************************************************************************/
 	float m_ViewScale = 0;
 	
 	/*********************************************************************************/
 	ImageButton m_ColorGarnishImageButton = null;
 	
 	/*********************************************************************************/
 	AssetManager m_AssetManager = null;
 	
	/*********************************************************************************/ 	
 	void AddSnowGlobe( Intent data )
 	{
 		//force change to color garnish
 		onGarnishImageButtonClicked( m_ColorGarnishImageButton, 
 			"IMG_PRINGO/cgarnish" );
 		
 		//create garnish item
 		Bundle bundle = data.getExtras(); 
 		
 		if( bundle != null )
 		{
 			String strEditPath = bundle.getString( "BUNDLE_MSG_PARTICLE_COLOR_PATH" );
 			String strMaskPath = bundle.getString( "BUNDLE_MSG_PARTICLE_GS_PATH" );
 			
 			ArrayList< String > strGarnishList = new ArrayList< String >( );
 			
 			if( strEditPath != null )
 				strGarnishList.add( strEditPath );
 			
 			if( strMaskPath != null )
 				strGarnishList.add( strMaskPath );
 			
 			// With neither extra present there is nothing to add, so the method stops after the
 			// forced switch to color garnish.
 			if( strGarnishList.size( ) == 0 )
 				return;
 			
 			PointF pointF = new PointF( m_EditDrawView.GetViewWindowCenterX( ), 
 				m_EditDrawView.GetViewWindowCenterY( ) );
 			long lComposeID = -1;
 			
 			if( strGarnishList.size( ) > 1 )
 			{
 				lComposeID = GarnishItem.CreateComposeID( );
 			}
 			
 			for( int i = 0 ; i < strGarnishList.size( ) ; i++ )
 			{
 				String GarnishPath = strGarnishList.get( i );
 				LOG.i( "GarnishPath", GarnishPath );
 				
 	    		InputStream inStream = null;
 	    		int iFromWhere;
 	    		long lGarnishID;
 	    		BitmapMonitorResult bmr;
 	    		Bitmap thumbnails;
 	    		
    			try 
    			{
    				// iFromWhere records where the garnish was loaded from: 2 for an SD-card file,
    				// 1 for an asset opened through the AssetManager.
    				if( FileUtility.IsFromSDCard( PictureEditActivity.this, GarnishPath ) )
    				{
    					iFromWhere = 2;
    					bmr = BitmapMonitor.CreateBitmap( GarnishPath, false );    					
    				}
    				else
    				{
    					iFromWhere = 1;
    					inStream = m_AssetManager.open( GarnishPath );
        				bmr = BitmapMonitor.CreateBitmap( inStream, false );
    				}
    				
					if( !bmr.IsSuccess( ) )
					{
						ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult( ) ) );
						
						return; 
					}
					
					thumbnails = bmr.GetBitmap( );
					
					// The mask path marks the second item of a pair. Both items share lComposeID,
					// which stays -1 when only one path was given.
					if( strMaskPath != null && strGarnishList.get( i ).contains( strMaskPath ) )
					{
						lGarnishID = m_EditDrawView.AddGarnish(
	    		    		thumbnails, pointF, 6, 
	    		    		GarnishPath, iFromWhere, lComposeID );
					}
					else
					{					
						lGarnishID = m_EditDrawView.AddGarnish(
	    		    		thumbnails, pointF, 3, 
	    		    		GarnishPath, iFromWhere, lComposeID );
					}
					
	    			// The source bitmap is recycled right after AddGarnish, before the returned ID
	    			// is checked.
	    			thumbnails.recycle( );
	    			thumbnails = null;
	    			
	    			if( 0 >= lGarnishID )
	    			{
	    				ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
	    				
	    				return;
	    			}
	    			
	    			m_EditDrawView.invalidate( );
				} 
    			catch (Exception e) 
				{
					e.printStackTrace( );
				}    			
 			}
 		}
 	}
	/*********************************************************************************/
 	void AddText( Intent data )
 	{
 		//force change to color garnish
 		onGarnishImageButtonClicked( m_ColorGarnishImageButton, 
 			"IMG_PRINGO/cgarnish" );

		String strMSG = data.getStringExtra("message");
		String strFontPath = data.getStringExtra("font_path");
		int iSize = 80;
		int iColor = data.getIntExtra("font_color", 0);
		int type = data.getIntExtra("color_type", 0);
		int iGarnishType = 3;
		
		if(type==1)
		{
			iGarnishType = 6;
		}
		
		GarnishItem garnishItem = new GarnishItem(PictureEditActivity.this, iGarnishType);
		
		int iResult = InitTextGarnishItem(
			garnishItem, 
			new PointF( m_EditDrawView.GetViewWindowCenterX( ), m_EditDrawView.GetViewWindowCenterY( ) ), 
			strMSG, 
			strFontPath, 
			iSize, 
			iColor,
			1,	/*default is center*/
			true);
		
		// A failed init only shows the error. The item is still added, because garnishItem is
		// never null at this point.
		if( iResult != 0 )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, iResult ) );
		}
		
		if( garnishItem != null )
		{
			m_EditDrawView.AddGarnish(garnishItem);
			m_EditDrawView.invalidate();
		}
		
		// Only color_type 0 is recorded in the color history, and the history is restored before
		// the new color is added so earlier entries are kept.
		if(type==0)
		{
			GlobalVariable_ColorHistoryInfo GVColorHistoryInfo = new GlobalVariable_ColorHistoryInfo(PictureEditActivity.this);
	    	GVColorHistoryInfo.RestoreGlobalVariable();
	    	GVColorHistoryInfo.AddNewColor(iColor);
	    	GVColorHistoryInfo.SaveGlobalVariableForever();
		}
 	}
 	
	/*********************************************************************************/	
	int InitTextGarnishItem(
		GarnishItem garnishItem,
		PointF pointF, 
		String strMSG, 
		String strFontPath, 
		int iSize, 
		int iColor, 
		int iAlign,
		boolean boPadding)
	{
 		TextDrawer td = new TextDrawer(PictureEditActivity.this);
        td.setText(strMSG);
        // An empty font path falls back to the normal monospace face. strFontPath must not be null
        // here.
        if(strFontPath.length()>0)
        {
        	td.setFontFromPath(strFontPath);
        }
        else
        {
            td.setFont(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        }
        td.setTextColor(iColor);
        td.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSize);
        
        LOG.e("TEXT SIZE", String.valueOf(iSize));
        
        int iWidth = td.getBitmapWidth();
        int iHeight = td.getBitmapHeight();
        
        // Padding is on by default. Passing false sizes the bitmap to the text without padding.
        if(boPadding==false)
        {
        	iWidth = td.getBitmapWidthNoPadding();
        	iHeight = td.getBitmapHeightNoPadding();
        }
        
        LOG.e("TEXT SIZE iHeight", String.valueOf(iHeight));
        
        BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        
		if( !bmr.IsSuccess( ) )
 		{
 			return bmr.GetResult( );
 		}
 		
		Bitmap bmp = bmr.GetBitmap( );
		
		td.drawBitmap(bmp);
        
		int iResult = garnishItem.InitUIView( bmp, pointF, m_ViewScale, null, 0 );
		
		if( iResult != 0 )
		{
			return iResult;
		}
		
        if(iAlign==0)
        {
        	// For left alignment (iAlign 0) the item moves right and down by half its UI bitmap,
        	// so a 200x80 bitmap centred at (500,300) ends up with X and Y at (600,340). The
        	// transform matrix and the stored X/Y must get the same values, or drawing and
        	// hit-testing disagree.
        	float x = garnishItem.GetX()+(garnishItem.GetUIBitmap().getWidth()/2);
        	float y = garnishItem.GetY()+(garnishItem.GetUIBitmap().getHeight()/2);
        	garnishItem.SetTransMatrix(x, y);
	        garnishItem.SetX(x);
	        garnishItem.SetY(y);
        }
        else if(iAlign==2)
        {
        	// For right alignment (iAlign 2) X moves left by half the width while Y still moves
        	// down by half the height. Any other value, including the default 1, leaves the item
        	// where InitUIView placed it.
        	float x = garnishItem.GetX()-(garnishItem.GetUIBitmap().getWidth()/2);
        	float y = garnishItem.GetY()+(garnishItem.GetUIBitmap().getHeight()/2);
        	garnishItem.SetTransMatrix(x, y);
        	garnishItem.SetX(x);
        	garnishItem.SetY(y);
        }
        
        // The original bitmap is saved before it is recycled, so the item can rebuild its image
        // later. Recycling bmp first would save an unusable bitmap.
        GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, 
        	"/temp", garnishItem, bmp );
		bmp.recycle( );
		
 		return 0;

 	}	
	/*********************************************************************************/	
 	void AddQRCode( Intent data )
 	{
 		//force change to color garnish
 		onGarnishImageButtonClicked( m_ColorGarnishImageButton, 
 			"IMG_PRINGO/cgarnish" );

 		BitMatrix bitmatrix = (BitMatrix) data.getSerializableExtra("qrcode");
 		// When no color extra is sent, the QR code color defaults to opaque black.
 		int iColor = data.getIntExtra("color", 0xFF000000);
 		String strImaagePath = data.getStringExtra("image");
 		
 		if(bitmatrix!=null)
 		{
 	 		GarnishItem garnishItem = new GarnishItem(PictureEditActivity.this, 4);
 	 		
 	 		int iResult = InitQRCodeGarnishItem(garnishItem, 
 	 			new PointF( m_EditDrawView.GetViewWindowCenterX( ), m_EditDrawView.GetViewWindowCenterY( ) ), 
 	 			bitmatrix, 
 	 			iColor, 
 	 			strImaagePath, 
 	 			1, /*default is center*/
 	 			-1,
 	 			-1);
 	 		
 	 		// As with text, the item is added even after an error. The color history is updated
 	 		// for every QR code.
 	 		if( iResult != 0 )
 			{
 				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, iResult ) );
 			}
 			
 			if( garnishItem != null )
 			{
 				m_EditDrawView.AddGarnish(garnishItem);
 				m_EditDrawView.invalidate();
 			}
 			
 			GlobalVariable_ColorHistoryInfo GVColorHistoryInfo = new GlobalVariable_ColorHistoryInfo(PictureEditActivity.this);
 	    	GVColorHistoryInfo.RestoreGlobalVariable();
 	    	GVColorHistoryInfo.AddNewColor(iColor);
 	    	GVColorHistoryInfo.SaveGlobalVariableForever();        
 		}
 	}
 	
	/*********************************************************************************/	

	int InitQRCodeGarnishItem(
			GarnishItem garnishItem, 
			PointF pointF,
			BitMatrix bitmatrix, 
			int iColor, 
			String strImaagePath, 
			int iAlign,
			int iWidth,
			int iHeight)
	{		
 		QRCodeDrawer qd = new QRCodeDrawer(PictureEditActivity.this, bitmatrix, iColor, strImaagePath);
         
        //init empty bitmap
 		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(qd.getBitmapWidth(), qd.getBitmapHeight(), Bitmap.Config.ARGB_8888);
        
		if( !bmr.IsSuccess( ) )
 		{
 			return bmr.GetResult( );
 		}
 		
		Bitmap bmp = bmr.GetBitmap( );
		qd.drawBitmap(bmp);
		
		// Scaling happens only when both sizes are given. A -1 in either one keeps the drawer's
		// natural size.
		if(iWidth!=-1 && iHeight!=-1)
		{
			bmr = BitmapMonitor.CreateScaledBitmap(bmp, iWidth, iHeight, true);
			
			if( !bmr.IsSuccess( ) )
	 		{
	 			return bmr.GetResult( );
	 		}
			
			// The unscaled bitmap is recycled only after the scaled copy exists. If scaling fails,
			// the method returns early without recycling it.
			bmp.recycle();
			bmp=null;
			
			bmp = bmr.GetBitmap();
		}

		int iResult = garnishItem.InitUIView( bmp, pointF, m_ViewScale, null, 0 );
		
		if( iResult != 0 )
		{
			return iResult;
		}
		
        if(iAlign==0)
        {
        	// Same alignment rule as for text items: 0 shifts right and down by half the UI
        	// bitmap, 2 shifts left and down, and any other value keeps the centre position.
        	float x = garnishItem.GetX()+(garnishItem.GetUIBitmap().getWidth()/2);
        	float y = garnishItem.GetY()+(garnishItem.GetUIBitmap().getHeight()/2);
        	garnishItem.SetTransMatrix(x, y);
	        garnishItem.SetX(x);
	        garnishItem.SetY(y);
        }
        else if(iAlign==2)
        {
        	float x = garnishItem.GetX()-(garnishItem.GetUIBitmap().getWidth()/2);
        	float y = garnishItem.GetY()+(garnishItem.GetUIBitmap().getHeight()/2);
        	garnishItem.SetTransMatrix(x, y);
        	garnishItem.SetX(x);
        	garnishItem.SetY(y);
        }
		
        GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, 
        	"/temp", garnishItem, bmp );
		bmp.recycle( );
		
 		return 0;
 	}
}
