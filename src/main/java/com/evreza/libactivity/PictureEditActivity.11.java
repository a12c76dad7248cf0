package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.pringo.R;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import java.util.ArrayList;

public class PictureEditActivity extends Activity {
	
	ImageButton	m_BackButton	=	null;
	
	/*--- Fine Button Group ---*/
	ImageButton	m_DeleteImageButton = null;
	ImageButton	m_RotateImageButton	= null;
	/*--- Garnish List ---*/
	LinearLayout			m_EditButtonGroupLinearLayout		= null;
	RelativeLayout			m_EditButtonGroupRelativeLayout		= null;
	ImageButton				m_BorderImageButton					= null;
	ImageButton				m_BrushAndRollerImagebutton			= null;
	ImageButton				m_FilterImageButton					= null;
	ImageButton				m_ColorGarnishImageButton			= null;
	ImageButton				m_BusinessCardAndGreetingCardImageButton				= null;
	
	ImageButton				m_SaveImageButton					= null;
	AlertDialog				m_SavePictureHintDialog				= null;
	View					m_SavePictureDialogView				= null;
	ProgressBar				m_SavePictureProgressBar			= null;
	TextView				m_SavePictureMSGTextView			= null;
	
	/*--- Filter ---*/
	ImageButton						m_FilterColorSelectImageButton	 	= null;
	FilterColorSelector				m_FilterColorSelector	 			= null;
	RelativeLayout					m_FilterRelativeLayout				= null;

	ArrayList<FilterColorValue>		m_FilterColorValueList			= null;
	int								m_iSelectFilter					= 0;
	
	/*--- Brush And Roller ---*/
	LinearLayout				m_BrushAndRollerLinearLayout	= null;
	RelativeLayout				m_BrushRelativeLayout			= null;
	RelativeLayout				m_RollerGroupRelativeLayout		= null;
	
	/*--- Border ---*/
	RelativeLayout				m_BorderGroupRelativeLayout		= null;
	
	/*--- Color Garnish ---*/
	Bitmap						m_bpDefaultGarnishCatalogPicture				= null;
	RelativeLayout				m_GarnishCatalogRelativeLayout				= null;
	LinearLayout				m_GarnishCatalogLinearLayout				= null;
	LinearLayout				m_GarnishCatalogGridViewLinearLayout		= null;
	class GarnishCatalogGridView extends GridView {   
        public GarnishCatalogGridView(Context context, int ItemSize) {   
            super(context);   
            setColumnWidth(ItemSize);   
            setNumColumns(GridView.AUTO_FIT);  
            setGravity(Gravity.CENTER);  
            setSelector(new ColorDrawable(0x00000000));
        }   
    }  	
	GarnishCatalogGridView		m_GarnishCatalogGridView					= null;
	GarnishCatalogAdapter 		m_GarnishCatalogAdapter						= null;
	GarnishCatalogLoader		m_GarnishCatalogLoader						= null;
	
	GarnishCatalogLoadFinishListener		m_GarnishCatalogLoadFinishListener			= null;
	class GarnishCatalogLoadFinishListener extends LoadFinishListener {
		@Override
		public void LoadFinish(){
			
			// The grid holder is sized to one item width per catalog entry, so a list of N paths
			// gives N * m_iGarnishCatalogItemSize pixels; an empty list gives zero width.
			LinearLayout.LayoutParams GarnishCatalogGridViewLinearLayout	= 	new LinearLayout.LayoutParams ( m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size(),
														                                                      LinearLayout.LayoutParams.MATCH_PARENT );
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams(GarnishCatalogGridViewLinearLayout);
			
			m_GarnishCatalogGridView.setAdapter( m_GarnishCatalogAdapter );
			m_GarnishCatalogAdapter.notifyDataSetChanged();
			
			// Only when at least one catalog path was loaded is the first catalog opened, so an
			// empty catalog leaves the garnish area unpopulated instead of calling get(0) on an
			// empty list.
			if ( m_strGarnishCatalogPathList.size() > 0 )
				CreateGarnish( m_strGarnishCatalogPathList.get(0) );
		}
	}
	ArrayList<String>			m_strGarnishCatalogPathList					= null;
	int							m_iGarnishCatalogItemSize					= 0;
	int							m_GarnishCatalogrViewHorizontalSpacing		= 0;
	
	ImageButton					m_GarnishCatalogDownloadCenterImageButton	= null;
	
	/*--- Garnish ---*/
	DragSlidingDrawer			m_SlidingDrawer	 			= null;

	/*--- BusinessCardAndGreetingCard ---*/
	LinearLayout						m_BusinessCardAndGreetingCardLinearLayout	= null;
	
	GarnishSecurity				m_GarnishCatalogSecurity		= null;
	
	LogManager	LOG	= null;
	
	/**************************************************************************
	 * boolean CreateGarnishCatalog( String strGarnishCatalogPath )
	 * Purpose:     Create Garnish Catalog
	 * Pre-subProgram: 
	 * Post-subProgram: 
	 **************************************************************************/
	boolean CreateGarnishCatalog( String strGarnishCatalogPath )
	{
		/*--- Create Garnish Catalog Page ---*/
		if ( m_bpDefaultGarnishCatalogPicture != null ){						
			// The previous placeholder bitmap is released before a new one is allocated, so
			// repeated calls do not hold two square bitmaps at once.
			m_bpDefaultGarnishCatalogPicture.recycle();
			m_bpDefaultGarnishCatalogPicture	=	null;
		}								
		
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_iGarnishCatalogItemSize, m_iGarnishCatalogItemSize, Bitmap.Config.ARGB_8888);
			
		if( !bmr.IsSuccess() )
		{
			/**** Report the bitmap creation error ****/
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, bmr.GetResult()) );
			
			return false;
		}
		else
        	m_bpDefaultGarnishCatalogPicture = bmr.GetBitmap();
		
        // The new bitmap is cleared to transparent so the placeholder shows nothing until a real
        // thumbnail replaces it.
        m_bpDefaultGarnishCatalogPicture.eraseColor(Color.TRANSPARENT);
		
		// This block runs only on the first call; later calls reuse the same views and only
		// replace the adapter and the loader.
		if ( m_GarnishCatalogRelativeLayout == null){
			m_GarnishCatalogrViewHorizontalSpacing = (12);
			
			m_SlidingDrawer		= (DragSlidingDrawer) findViewById(R.id.m_SlidingDrawer);
			
			m_GarnishCatalogRelativeLayout = (RelativeLayout) findViewById(R.id.m_GarnishCatalogRelativeLayout);
			m_GarnishCatalogLinearLayout = (LinearLayout) findViewById(R.id.m_GarnishCatalogLinearLayout);
			m_GarnishCatalogGridViewLinearLayout = new LinearLayout(this);

		    m_GarnishCatalogLinearLayout.addView( m_GarnishCatalogGridViewLinearLayout );
		    
			// The grid is built with the current item size, so m_iGarnishCatalogItemSize must be
			// set before the first call; later changes to it do not resize the existing grid.
			m_GarnishCatalogGridView = new GarnishCatalogGridView(this, m_iGarnishCatalogItemSize);
			m_GarnishCatalogGridViewLinearLayout.addView( m_GarnishCatalogGridView );
			
			m_GarnishCatalogDownloadCenterImageButton    	= (ImageButton) findViewById(R.id.m_GarnishCatalogDownloadCenterImageButton);	
			m_GarnishCatalogDownloadCenterImageButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onGarnishCatalogDownloadCenterImageButtonClicked( v );
				}
			} );
			
			// The download button is sized to match a catalog item so it lines up with the
			// thumbnails, with the same horizontal spacing on each side.
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().height	=	m_iGarnishCatalogItemSize;
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().width	=	m_iGarnishCatalogItemSize;
			
			( (RelativeLayout.LayoutParams)m_GarnishCatalogDownloadCenterImageButton.getLayoutParams() ).setMargins(m_GarnishCatalogrViewHorizontalSpacing, 0, m_GarnishCatalogrViewHorizontalSpacing, 0);
		}
		
		/*--- Release GarnishCatalogAdapter ---*/
		if ( m_GarnishCatalogAdapter != null ){
			
			// The adapter is detached from the grid before its bitmaps are recycled, so the grid
			// cannot draw a recycled bitmap while the old adapter is torn down.
			m_GarnishCatalogGridView.setAdapter( null );
			
			/*--- Cancel thread if it alive. ---*/
			if ( m_GarnishCatalogAdapter.m_ReflashThread != null ){	
				// A task that is still pending or running is cancelled, and m_boCancel is set as
				// well so the adapter can see the cancellation through its own flag.
				if ( m_GarnishCatalogAdapter.m_ReflashThread.getStatus() != AsyncTask.Status.FINISHED ){
					m_GarnishCatalogAdapter.m_ReflashThread.cancel( true );
					m_GarnishCatalogAdapter.m_boCancel	= true;
				}
			}
			m_GarnishCatalogAdapter.m_ReflashThread	=	null;
			
			// Pending work is cleared before the bitmaps are recycled, so no queued entry refers
			// to a bitmap that is about to be released.
			m_GarnishCatalogAdapter.m_PenddingGroup.clear();
			
			for ( int i = 0; i < m_GarnishCatalogAdapter.m_BitmapGroup.size(); i++ )
				m_GarnishCatalogAdapter.m_BitmapGroup.get(i).recycle();				
			
			m_GarnishCatalogAdapter.m_IDGroup.clear();
			
			m_GarnishCatalogAdapter	= null;
		}
		
		m_GarnishCatalogAdapter = new GarnishCatalogAdapter();
		
		if ( m_GarnishCatalogLoader != null ){
			// Any loader from an earlier call is stopped first; otherwise two loaders could fill
			// the same path list and both call LoadFinish.
			m_GarnishCatalogLoader.Stop();
			m_GarnishCatalogLoader	= null;
		}
		
		if ( m_GarnishCatalogLoadFinishListener == null )
			m_GarnishCatalogLoadFinishListener	=	new GarnishCatalogLoadFinishListener();
		
		if ( m_strGarnishCatalogPathList == null )
			m_strGarnishCatalogPathList	= new ArrayList<String>();
		// The path list is cleared, not replaced, so the same list object is reused across calls
		// and is filled by the new loader.
		m_strGarnishCatalogPathList.clear();
		
		m_GarnishCatalogLoader	=	new GarnishCatalogLoader( this, m_GarnishCatalogSecurity, m_GarnishCatalogLoadFinishListener );
		// The config path lives under the app root on the SD card, while the thumbnail path stays
		// relative: for a catalog path "x" this gives "<root>/x/config" and "x/catthumb".
		m_GarnishCatalogLoader.LoadThumbnailFromSDCardAndAssets( FileUtility.GetSDAppRootPath(this) + '/' + strGarnishCatalogPath + "/" + "config", strGarnishCatalogPath + "/" + "catthumb", m_strGarnishCatalogPathList );
		m_GarnishCatalogLoader.execute();
		
		return true;
	}
	
	/**************************************************************************
	 * public void onGarnishCatalogDownloadCenterImageButtonClicked( View v )
	 * Purpose:     on show download screen button clicked
	 * Pre-subProgram: 
	 * Post-subProgram: 
	 **************************************************************************/
	public void onGarnishCatalogDownloadCenterImageButtonClicked( View v )
	{
		onVerifyBeforeDownloadCeneter( Verify.VerifyToWhere.StampPage );
	}
	
	/**
	 * Starts at 5, the same value the border branch sets.
	 */
	int			m_iLastDVLMode	= 5;
	/**
	 * Hides every edit control and resets every tool button image, then shows only the group for
	 * iButton and records its mode in m_iLastDVLMode. An id that matches no branch leaves
	 * everything hidden.
	 */
	void DecideEditButtonState(int iButton)
	{
		m_BackButton.setVisibility(View.GONE);
		m_SaveImageButton.setVisibility(View.GONE);
		m_RotateImageButton.setVisibility( View.GONE );
		m_DeleteImageButton.setVisibility( View.GONE );
		m_FilterColorSelectImageButton.setVisibility(View.GONE);
		ShowFineButtonGroup(false);
		ShowGarnishLayerButton(false);
	
		m_EditButtonGroupLinearLayout.setVisibility(View.GONE);
		m_EditButtonGroupRelativeLayout.setVisibility(View.GONE);
		m_BorderGroupRelativeLayout.setVisibility(View.GONE);
		m_FilterRelativeLayout.setVisibility(View.GONE);
		m_FilterColorSelector.setVisibility( View.GONE );
		m_BrushRelativeLayout.setVisibility(View.GONE);
		m_RollerGroupRelativeLayout.setVisibility(View.GONE);
		m_GarnishCatalogRelativeLayout.setVisibility(View.GONE);
		
		m_SlidingDrawer.setVisibility(View.GONE);
		// The drawer is closed as well as hidden, so it is never open when its tool is shown
		// again.
		m_SlidingDrawer.close();		
	
		m_BrushAndRollerLinearLayout.setVisibility(View.GONE);
		
		
		m_BusinessCardAndGreetingCardLinearLayout.setVisibility(View.GONE);
		
		// Reset button
		m_BorderImageButton.setImageResource(R.drawable.border_button);
		m_ColorGarnishImageButton.setImageResource(R.drawable.color_garnish_button);
		m_BrushAndRollerImagebutton.setImageResource(R.drawable.brush_and_roller_button);
		m_FilterImageButton.setImageResource(R.drawable.filter_button);
		m_BusinessCardAndGreetingCardImageButton.setImageResource(R.drawable.business_card_and_greeting_card_button);
		
		
		if (iButton == R.id.m_BorderImageButton) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility( View.VISIBLE );
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			m_BorderGroupRelativeLayout.setVisibility(View.VISIBLE);
			
			m_BorderImageButton
					.setImageResource(R.drawable.border_button_clicked);

			m_iLastDVLMode	= 5;
			m_RotateImageButton.setVisibility( View.VISIBLE );
		}

		if (iButton == R.id.m_FilterImageButton) {
			
			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility( View.VISIBLE );
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_FilterColorSelectImageButton.setVisibility(View.VISIBLE);
			
			m_FilterRelativeLayout.setVisibility(View.VISIBLE);			
			m_FilterImageButton
					.setImageResource(R.drawable.filter_button_clicked);

			m_iLastDVLMode	= 8;
			
			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
		}
		
		if ( iButton == R.id.m_ColorGarnishImageButton) {
			
			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);
			m_DeleteImageButton.setVisibility( View.VISIBLE );
			ShowFineButtonGroup(true);			
			ShowGarnishLayerButton(true);
			
			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			
			m_GarnishCatalogRelativeLayout.setVisibility(View.VISIBLE);
			
			m_SlidingDrawer.setVisibility(View.VISIBLE);
					
			m_ColorGarnishImageButton.setImageResource(R.drawable.color_garnish_button_clicked);

			m_iLastDVLMode	= 4;
		}	
		
		if ( iButton == R.id.m_BrushAndRollerImagebutton) {
			
			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);			
			
			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			
			m_BrushAndRollerLinearLayout.setVisibility(View.VISIBLE);
			
			m_BrushAndRollerImagebutton
					.setImageResource(R.drawable.brush_and_roller_button_clicked);

			m_iLastDVLMode	= 0;
		}		
		
		// The brush and roller sub-buttons change only their own panel and the mode; the
		// surrounding group keeps whatever visibility the caller gave it after the reset above.
		if (iButton == R.id.m_BrushImageButton) {
			m_BrushRelativeLayout.setVisibility(View.VISIBLE);

			m_iLastDVLMode	= 6;
		}		
		
		if (iButton == R.id.m_RollerImageButton) {
			m_RollerGroupRelativeLayout.setVisibility(View.VISIBLE);
			
			m_iLastDVLMode	= 7;
		}
		
		if ( iButton == R.id.m_BusinessCardAndGreetingCardImageButton ) {
			
			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility(View.VISIBLE);			
			
			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			
			m_BusinessCardAndGreetingCardLinearLayout.setVisibility(View.VISIBLE);
			
			m_BusinessCardAndGreetingCardImageButton
					.setImageResource(R.drawable.business_card_and_greeting_card_button_clicked);

			m_iLastDVLMode	= 0;
		}
		
		if ( iButton == R.id.m_BusinessCardImageButton) {
			m_iLastDVLMode	= 6;
		}		
		
		if ( iButton == R.id.m_GreetingCardImageButton) {
			m_iLastDVLMode	= 7;
		}
		
		if ( iButton == R.id.m_FilterColorSelectImageButton ) {

			m_BackButton.setVisibility(View.VISIBLE);
			m_SaveImageButton.setVisibility( View.VISIBLE );
			m_RotateImageButton.setVisibility(View.VISIBLE);
			m_FilterColorSelectImageButton.setVisibility(View.VISIBLE);
			
			m_FilterRelativeLayout.setVisibility(View.VISIBLE);			
			m_FilterImageButton
					.setImageResource(R.drawable.filter_button_clicked);

			m_iLastDVLMode	= 8;
			
			m_EditButtonGroupLinearLayout.setVisibility(View.VISIBLE);
			m_EditButtonGroupRelativeLayout.setVisibility(View.VISIBLE);						
			
			m_FilterColorSelector.setVisibility( View.VISIBLE );
			// This overrides the 8 set a few lines above, so the color-select button finally
			// leaves the mode at 7.
			m_iLastDVLMode	= 7;
			
			// This must come after the selector is made visible, because the OK button state is
			// only updated while the selector is shown.
			DecideFilterColorButtonState();
		}
	}
	
	/**
	 * Enables the selector's OK button only when the selected filter has changed HSLC values.
	 * m_iSelectFilter must be a valid index into m_FilterColorValueList while the selector is
	 * shown.
	 */
	void DecideFilterColorButtonState()
	{
		if ( m_FilterColorSelector.isShown())
		{
			if ( m_FilterColorValueList.get(m_iSelectFilter).HaveModifyHSLCValue())
			{
				LOG.e("HaveModifyColorValue", "true");
				m_FilterColorSelector.SetOKButtonStatus(true);
			}
			else
			{
				LOG.e("HaveModifyColorValue", "false");
				m_FilterColorSelector.SetOKButtonStatus(false);
			}
		}
	}
	
	/**************************************************************************
	 * void CreateSavePictureHintDialog()
	 * Purpose:     Create save hint dialog
	 * Pre-subProgram: 
	 * Post-subProgram: 
	 **************************************************************************/
	void CreateSavePictureHintDialog()
	{
    	/**** set up hint dialog ****/
		if ( m_SavePictureHintDialog == null )
		{
			m_SavePictureHintDialog = new AlertDialog.Builder(this).create();
	        	
			// The dialog cannot be dismissed by touch or back, so it stays up until the code
			// closes it.
			m_SavePictureHintDialog.setCanceledOnTouchOutside(false);
			m_SavePictureHintDialog.setCancelable(false);
			m_SavePictureHintDialog.setTitle(R.string.SAVE_PICTURE);        
	        
		    /*--- Assign layout ---*/
		    m_SavePictureDialogView = getLayoutInflater().inflate( R.layout.dialog_save_picture, null );	        
		    
		    m_SavePictureProgressBar	= (ProgressBar) m_SavePictureDialogView.findViewById(R.id.m_SavePictureProgressBar);
		    m_SavePictureProgressBar.setVisibility( View.VISIBLE );
		    m_SavePictureProgressBar.setIndeterminate( true );
	        	
			m_SavePictureMSGTextView	= (TextView) m_SavePictureDialogView.findViewById(R.id.m_SavePictureMSGTextView);
			m_SavePictureMSGTextView.setText( "\n" + getString( R.string.PLEASE_WAIT ) + "\n" );
	        
			m_SavePictureHintDialog.setView( m_SavePictureDialogView );
		}
	}
	
	/*--- Waiting Hint ---*/
	private AlertDialog m_WaitingHintDialog = null;
	private View 		m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;
	
	/**
	 * Builds the waiting dialog once; later calls keep the existing instance.
	 */
	private void CreateWaitingHintDialog(){
		
		if ( m_WaitingHintDialog == null ){
			
			m_WaitingHintDialog = new AlertDialog.Builder( this ).create();
			// The title feature is removed before the dialog is shown, since window features must
			// be requested before the content is set.
			m_WaitingHintDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);
			m_WaitingHintDialog.setCancelable(false);
			m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
			
			m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
			m_WaitingProgressBar.setVisibility( View.VISIBLE );
			m_WaitingProgressBar.setIndeterminate( true );
	            
			m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
			m_WaitingMSGTextView.setText( "\n" + getString( R.string.PLEASE_WAIT ) + "\n" );
			
			m_WaitingHintDialog.setView( m_WaitingDialogView );
			
		}
	}
}
