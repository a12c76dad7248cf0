package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.LogManager;
import com.evreza.utility.VerifySnap;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	//XML File
    private static final String PRINGO_EDIT_XML = "PRINGO_EDIT.xml";
    String m_strXMLPath = null;
    
    String m_strSaveFolder = null;

    
    float m_ViewScale = 0.0f;
    int m_EditDrawViewBottom = 0;
	
    int m_iW4x6 = 0;
    int m_iH4x6 = 0;
    /**
     * Side limits start at zero and are meant to be set before any size check uses them.
     */
    int SHORT_SIDE_LIMIT = 0;
    int LONG_SIDE_LIMIT = 0;


	ImageButton m_BackButton = null;
	ImageButton m_RecoverImageButton = null;
	ImageButton m_DeleteImageButton = null;
	ImageButton m_RotateImageButton = null;
	ImageButton m_PrintImageButton = null;
	ImageButton m_SnowGlobeImageButton = null;
	ImageButton m_CollageImageButton = null;
	ImageButton m_BusinessCardImageButton = null;
	ImageButton m_GreetingCardImageButton = null;
	ImageButton m_BusinessCardAndGreetingCardImageButton = null;
	LinearLayout m_BusinessCardAndGreetingCardLinearLayout = null;

	private AlertDialog m_WaitingHintDialog = null;
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;

	ImageButton m_SaveImageButton = null;
	
	String m_strEditFile = null;
	String m_strDefaultEditFile = null;
	
	Uri m_EditFileUri = null;

	SaveImage m_SaveImage = null;
    
    AlertDialog m_SavePictureHintDialog = null;
	View m_SavePictureDialogView = null;
	
	ProgressBar m_SavePictureProgressBar = null;
	TextView m_SavePictureMSGTextView = null;

	ImageButton m_FilterImageButton = null;
	ImageButton m_FilterColorSelectImageButton = null;
	FilterColorSelector m_FilterColorSelector = null;
	RelativeLayout m_FilterRelativeLayout = null;
	HorizontalListView m_FilterHorizontalListView = null;
	int m_FilterViewHorizontalSpacing = 0;
	ArrayList<FilterColorValue> m_FilterColorValueList = null;
	FilterAdapter m_FilterAdapter = null;
	int m_iFilterCount = 0;
	int m_iSelectFilter = 0;

	int m_iFilterItemSize = 0;
	int m_iFilterItemSizeWidth = 0;
	int m_iFilterItemSizeHeight = 0;
	int m_iFilterItemNameSizeHeight = 0;
	
	ImageButton m_BrushAndRollerImagebutton = null;
	LinearLayout m_BrushAndRollerLinearLayout = null;
	ImageButton m_BrushImageButton = null;
	RelativeLayout m_BrushRelativeLayout = null;
	HorizontalListView m_BrushHorizontalListView = null;
	int m_BrushViewHorizontalSpacing = 0;
	SeekBar m_BrushSeekBar = null;
    BrushSeekBarListener m_BrushSeekBarListener = null;
	BrushAdapter m_BrushAdapter = null;
	private static final int BRUSH_BITMAP_OFFSET = 30;
	ArrayList<Integer> m_iRecentBrushList = null;
	/**
	 * Selection indexes start at -1, meaning nothing is selected yet.
	 */
	int m_iSelectBrush = -1;
	int m_iBrushItemSize = 0;
	
	Button m_ApplyBrushButton = null;
	Button m_CancelBrushButton = null;
	Button m_ClearBrushButton = null;
    
	ImageButton m_GSBrushImageButton = null;
	ImageButton m_ColorPaintBrushImageButton = null;
	ImageButton m_OpenRollerListImageButton = null;
	ImageButton m_RollerImageButton = null;
	RelativeLayout m_RollerGroupRelativeLayout = null;
	ImageButton m_RollerDownloadCenterImageButton = null;
	RelativeLayout m_RollerListRelativeLayout = null;

	RollerCatalogLoader m_RollerCatalogLoader = null;
	RollerCatalogLoadFinishListener m_RollerCatalogLoadFinishListener = null;

	/**
	 * A catalog index of -1 means no roller catalog is current or selected yet.
	 */
	int m_iCurrentRollerCatalog = -1;
	int m_iSelectRollerCatalog = -1;

	ArrayList<String> m_strRollerCatalogPathList = null;
	
	//Garnish
	GarnishSecurity m_RollerGarnishSecurity = null;
	
	HorizontalListView m_RollerCatalogHorizontalListView = null;
	RollerCatalogAdapter m_RollerCatalogAdapter = null;
	HorizontalListView m_RollerHorizontalListView = null;
	int m_RollerViewHorizontalSpacing = 0;
	RelativeLayout m_RollerCatalogRelativeLayout = null;

	boolean m_bRollerClick = false;
	RollerAdapter m_RollerAdapter = null;

	RollerLoader m_RollerLoader = null;
	RollerLoadFinishListener m_RollerLoadFinishListener = null;

	ArrayList<String> m_strRollerThumbnailPathList = null;

	int m_iSelectRoller = -1;
	
	int m_iRollerItemSize = 0;

	Button m_ApplyRollerButton = null;
	Button m_CancelRollerButton = null;
	Button m_ClearRollerButton = null;
	private static final int ROLLER_BITMAP_OFFSET = 0;

	ImageButton m_TextImageButton = null;
	ImageButton m_QRCodeImageButton = null;
    
	GarnishLoadFinishListener m_GarnishLoadFinishListener = null;
	GarnishLoader m_GarnishLoader = null;
	ArrayList<String> m_strGarnishThumbnailPathList = null;
	GarnishAdapter m_GarnishAdapter = null;
	GridView m_GarnishGridView = null;
	int m_iGarnishItemSize = 0;

	ImageButton m_BorderImageButton = null;
	ImageButton m_OpenBorderListImageButton = null;
	RelativeLayout m_BorderListRelativeLayout = null;
	ImageButton m_BorderDownloadCenterImageButton = null;
	
	HorizontalListView m_BorderHorizontalListView = null;
	int m_BorderViewHorizontalSpacing = 0;

	BorderAdapter m_BorderAdapter = null;

	BorderLoader m_BorderLoader = null;
	BorderLoadFinishListener m_BorderLoadFinishListener = null;

	ArrayList<String> m_strBorderThumbnailPathList = null;

	int m_iSelectBorder = -1;
    
    Paint m_NormalPaint = new Paint();

    int m_iBorderItemSizeWidth = 0;
	int m_iBorderItemSizeHeight = 0;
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

    /**
     * A border catalog index of -1 means no border catalog is selected or current yet.
     */
    int m_iSelectBorderCatalog = -1;
    int m_iCurrentBorderCatalog = -1;

	DragSlidingDrawer m_SlidingDrawer = null;
	
	ImageButton m_ColorGarnishImageButton = null;
	
	Bitmap m_bpDefaultGarnishCatalogPicture = null;
	
    RelativeLayout m_GarnishCatalogRelativeLayout = null;
    HorizontalScrollView m_GarnishCatalogHorizontalScrollView = null;
    LinearLayout m_GarnishCatalogLinearLayout = null;
    LinearLayout m_GarnishCatalogGridViewLinearLayout = null;
    GarnishCatalogGridView m_GarnishCatalogGridView = null;
    GarnishCatalogAdapter m_GarnishCatalogAdapter = null;
    GarnishCatalogLoader m_GarnishCatalogLoader = null;
    GarnishCatalogLoadFinishListener m_GarnishCatalogLoadFinishListener = null;
    ArrayList<String> m_strGarnishCatalogPathList = null;
    
    int m_iSelectGarnishCatalog = -1;
    int m_iGarnishCatalogItemSize = 0;

	ImageButton m_GarnishCatalogDownloadCenterImageButton = null;
	int m_GarnishCatalogrViewHorizontalSpacing = 0;
	RelativeLayout m_H1FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineSacleUpImageButton = null;
	ImageButton m_HFineSacleDownImageButton = null;
	ImageButton m_HRecoveryImageButton = null;
	ImageButton m_HReflashImageButton = null;
	
	RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineUpImageButton = null;
	ImageButton m_HFineDownImageButton = null;
	ImageButton m_HFineLeftImageButton = null;
	ImageButton m_HFineRightImageButton = null;
	
	RelativeLayout m_V1FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineSacleUpImageButton = null;
	ImageButton m_VFineSacleDownImageButton = null;
	ImageButton m_VRecoveryImageButton = null;
	ImageButton m_VReflashImageButton = null;

	RelativeLayout m_V2FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineUpImageButton = null;
	ImageButton m_VFineDownImageButton = null;
	ImageButton m_VFineLeftImageButton = null;
	ImageButton m_VFineRightImageButton = null;
	
	ImageButton m_GarnishLayerButton = null;
	//Garnish Button
    RelativeLayout m_VGarnishMoveLayerRelativeLayout = null;
	ImageButton m_VGarnishLayerUpButton = null;
	ImageButton m_VGarnishLayerDownButton = null;

    RelativeLayout m_HGarnishMoveLayerRelativeLayout = null;
	ImageButton m_HGarnishLayerUpButton = null;
	ImageButton m_HGarnishLayerDownButton = null;

	/**
	 * Cache sizes shared as public constants with other classes.
	 */
	public final static int GARNISH_CACHE_BITMAP_SIZE = 32;
	public final static int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	
	PictureEditHandler m_PictureEditHandler = null;
	AssetManager m_AssetManager = null;
	
	RelativeLayout m_ImageRelativeLayout = null;
    DrawView m_EditDrawView = null;
    
    /**
     * Stays true until the first photo is loaded, so the first load can be told apart from later
     * orientation changes.
     */
    boolean m_boFirstLoadPhotoVertical = true;
    boolean m_boLastVertical = true;
    
    /**
     * The last draw view state and mode start at 2 and 5 before the first edit.
     */
    int m_iLastDVLState = 2;
    int m_iLastDVLMode = 5;
    
    /**
     * Final with no initializer here, so every constructor must assign it.
     */
    final int m_EditDrawViewBackgroundColor;
	boolean m_bSnowBallClicked;
	LinearLayout m_EditButtonGroupLinearLayout;
	RelativeLayout m_EditButtonGroupRelativeLayout;

	FrameLayout m_HintEditButtonGroupFrameLayout;
	GifWebView m_HintEditButtonGroupWebView;
	
	public final static int PENDDING_SIZE = 32;
	
	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;
	Bitmap m_DefaultUIThumbnailBmp = null;
	Bitmap m_DefaultOrgThumbnailBmp = null;
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;
	Matrix m_DefaultOrgThumbnailMatrix = null;
	
	private Dialog m_VerifyLoginAlertDialog;
	private View m_VerifyLoginDialogView;
	private TextView m_VerifyLoginTextView;
	private Button m_VerifyLoginRegisterButton;
	private Button m_VerifyLoginOKButton;
	private Button m_VerifyLoginNoButton;

	Dialog m_PrintCountAlertDialog;
	View m_PrintCountView;
	CheckBox m_PrintCountApplyUploadCheckbox;
	TextView m_PrintCountQuestionUploadTextView;
	TextView m_PrintCountHintUploadTextView;
	TextView m_PrintCountSelectTextView;
	Spinner m_PrintCountSpinner;
	Button m_PrintCountOKButton;
	Button m_PrintCountNoButton;

	RelativeLayout m_MetalSettingRelativeLayout;
	RelativeLayout m_QualityLayout;
	RadioButton m_SilverRadioButton;
	RadioButton m_GoldRadioButton;
	CheckBox m_SelectFlashCardCheckBox;
	RadioButton m_QualityRefineRadio;
	RadioButton m_QualityNormalRadio;

	ImageButton m_InfoHODImageButton;
	Dialog m_HODinfoDialog;
	View m_HODinfoView;
	Button m_HODOKButton;

	ImageFilter m_ImageFilter;

	/**
	 * Message codes for adding a card; each must stay distinct from the handler's other codes.
	 */
	private static final int HANDLE_ADD_CARD = 1;
	private static final int HANDLE_ADD_CARD_ERROR = 2;


	class GarnishCatalogLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{
			// The strip is as wide as every catalog item laid side by side (item size times
			// catalog count), so the grid shows one row that scrolls sideways. With an empty
			// catalog list the width is zero.
			LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size(), LinearLayout.LayoutParams.FILL_PARENT);
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams(Params);


			// The adapter is attached only after the catalog paths have loaded, so the grid never
			// draws from a half-filled list.
			m_GarnishCatalogGridView.setAdapter(m_GarnishCatalogAdapter);
			m_GarnishCatalogAdapter.notifyDataSetChanged();

			// Only when at least one catalog loaded is the first catalog's garnish list built; an
			// empty list leaves the garnish grid as it was.
			if ( m_strGarnishCatalogPathList.size() > 0 )
			{
				CreateGarnish(m_strGarnishCatalogPathList.get(0));
			}
		}
	}
	
	class GarnishCatalogGridView extends GridView
	{
		public GarnishCatalogGridView(Context context, int iItemSize)
		{
			super(context);

			// Columns are sized to one catalog item and fit automatically; combined with the width
			// set on load, this gives a single row of items.
			setColumnWidth(iItemSize);
			setNumColumns(GridView.AUTO_FIT);
			setGravity(Gravity.CENTER);

			// A transparent selector hides the grid's default highlight on selected items.
			setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
	}
	
	class GarnishLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{
			// The adapter is attached only when the garnish paths have finished loading.
			m_GarnishGridView.setAdapter(m_GarnishAdapter);
			m_GarnishAdapter.notifyDataSetChanged();
		}
	}

	class BorderLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{
			// The list height is set to the border item height before the adapter is attached, so
			// the first layout already uses the right row height.
			m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight;
			m_BorderHorizontalListView.setAdapter(m_BorderAdapter);
			m_BorderHorizontalListView.setVisibility(View.VISIBLE);

			// Once the list is shown, the toggle button switches to its close image so the button
			// matches the list's open state.
			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
			
			m_BorderAdapter.notifyDataSetChanged();
		}

	}
	
	class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// The seek bar's progress goes straight to the draw view as the brush size, so the
			// bar's range is the brush size range.
			m_EditDrawView.SetBrushSize(progress);
		}
	}

	private GlobalVariable_UserInfo m_GVUserInfo = null;
	private GlobalVariable_UploadInfo m_GVUploadInfo = null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;

	GarnishSecurity m_GarnishCatalogSecurity = null;
	GarnishSecurity m_VBorderGarnishSecurity = null;
	GarnishSecurity m_HBorderGarnishSecurity = null;
    
    int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	
	int m_iItemSize = 0;
	
	int m_iEditDrawViewWidth = 0;
	int m_iEditDrawViewHeight = 0;

	VerifySnap m_VerifyDialog = null;
	NFCInfo mNFCInfo = null;
	NfcListener mNfcListener = null;

	LogManager LOG;
}
