package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.patch.HitiPatch;
import com.evreza.plugins.common.FilterColorSelector;
import com.evreza.plugins.common.OnFilterColorSelectChangedListener;
import com.evreza.plugins.drawer.QRCodeDrawer;
import com.evreza.plugins.drawer.TextDrawer;
import com.evreza.plugins.qrcode.QRCodePluginActivity;
import com.evreza.plugins.text.TextPluginActivity;
import com.evreza.pringo.DownloadCenterActivity;
import com.evreza.pringo.ForceVerifyActivity;
import com.evreza.pringo.PrinterActivity;
import com.evreza.pringo.R;
import com.evreza.service.upload.UploadUtility;
import com.evreza.trace.GlobalVariable_ColorHistoryInfo;
import com.evreza.trace.GlobalVariable_PrinterInfo;
import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BorderViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BrushViewHolder;
import com.evreza.ui.cacheadapter.viewholder.FilterViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GarnishViewHolder;
import com.evreza.ui.cacheadapter.viewholder.RollerViewHolder;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.DrawViewListener;
import com.evreza.ui.drawview.garnishitem.FilterColorValue;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerCatalogLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/*******************************************************************************
 * Edit Photo
 ******************************************************************************/
public class PictureEditActivity extends Activity
{
	//XML File
    private static final String PRINGO_EDIT_XML = "PRINGO_EDIT.xml";
    /**
     *  path for last edit xml
     */
    String m_strXMLPath = null;
    
    /**
     * save folder path
     */
    String m_strSaveFolder = null;

    
    /**
     * Output pixels per view pixel, set once in CalculateUIScale as m_iH4x6 divided by the view
     * height, before any landscape swap. With a long side of 1800 and a 1080-pixel screen it is
     * 1800 / 1080 ≈ 1.667, so a 1200 x 1800 output maps onto a 720 x 1080 view-space canvas;
     * dividing by it turns output coordinates into view coordinates and multiplying turns them
     * back.
     */
    float m_ViewScale = 0.0f;
    int m_EditDrawViewBottom = 0;
	
    //scale, ex : 4x6
    int m_iW4x6 = 0;
    /**
     * Together with m_iW4x6 this is the output size in pixels. GetMaxSizeConfig starts it portrait
     * (width is the short limit, height the long limit); CalculateUIScale, SwapVHBorder and
     * RotateEditDrawViewWithoutContent swap the pair, so every bitmap export reads the size for
     * the current orientation.
     */
    int m_iH4x6 = 0;
    /**
     * Both limits come from string resources through Integer.parseInt in GetMaxSizeConfig, so a
     * resource that is not a plain integer throws in onCreate.
     */
    int SHORT_SIDE_LIMIT = 0;	// Short side limit of the edit size
    int LONG_SIDE_LIMIT = 0;	// Long side limit of the edit size


	//EditButtonGroup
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

	/**
	 * Built once by CreateWaitingHintDialog and reused by the card thread after a collage result,
	 * by the NFC Wi-Fi connect and by StartPrint; it is dismissed by PictureEditHandler, by
	 * IsRunning(false) or by PreparePrintPicture.onPostExecute.
	 */
	private AlertDialog m_WaitingHintDialog = null;		//To show hint while creating bitmap
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;

	ImageButton m_SaveImageButton = null;
	
	/**
	 * current edit source path
	 */
	String m_strEditFile = null;
	/**
	 * default edit source path
	 */
	String m_strDefaultEditFile = null;
	
	/**
	 * Uri of the last file written by SaveImage, assigned only after SavePhoto returns a non-null
	 * Uri; the share dialog hands it to OpenShareList.
	 */
	Uri m_EditFileUri = null;

	/**
	 * The most recent save task; onSaveImageButtonClicked makes a new one for each save, since an
	 * AsyncTask instance can be executed only once.
	 */
	SaveImage m_SaveImage = null;
    
    /** Alert dialog to hint saving picture **/
    AlertDialog m_SavePictureHintDialog = null;
	/**
	 * Inflated once in CreateSavePictureHintDialog; its progress bar and message are set there and
	 * not changed afterwards.
	 */
	View m_SavePictureDialogView = null;
	
	ProgressBar m_SavePictureProgressBar = null;
	TextView m_SavePictureMSGTextView = null;

	ImageButton m_FilterImageButton = null;
	ImageButton m_FilterColorSelectImageButton = null;
	/**
	 * Looked up lazily in CreateFilter; DecideEditButtonState and the filter listeners dereference
	 * it, so CreateFilter has to run before them.
	 */
	FilterColorSelector m_FilterColorSelector = null;
	RelativeLayout m_FilterRelativeLayout = null;
	HorizontalListView m_FilterHorizontalListView = null;
	/**
	 * Fixed at 12 in CreatePictureEditThumbnail and added to each filter item width as the gap
	 * between items.
	 */
	int m_FilterViewHorizontalSpacing = 0;
	/**
	 * Entries are created in FakeLoadFilterFromSDCard and then filled in place by index, so the
	 * list holds 36 entries in display order.
	 */
	ArrayList<FilterColorValue> m_FilterColorValueList = null;
	/**
	 * Replaced on every CreateFilter call; the old one is detached, its loading stopped and its
	 * cache cleared first.
	 */
	FilterAdapter m_FilterAdapter = null;
	/**
	 * Set to 36 by FakeLoadFilterFromSDCard and returned by FilterAdapter.GetListSize, so it must
	 * equal the number of entries in m_FilterColorValueList.
	 */
	int m_iFilterCount = 0;
	/**
	 * Index into m_FilterColorValueList of the filter on the photo; 0 is the entry with
	 * IMAGE_FILTER_TYPE_NON. Saved and restored through BUNDLE_MSG_LAST_FILTER_ID, and it picks
	 * whose colour values the selector edits.
	 */
	int m_iSelectFilter = 0;

	int m_iFilterItemSize = 0;
	/**
	 * The item width and height must be set before the first FakeLoadFilterFromSDCard call.
	 * Otherwise the caption height is computed from zeros and stays 0 on later calls.
	 */
	int m_iFilterItemSizeWidth = 0;
	/**
	 * Filter thumbnail height, m_iH4x6 / m_ViewScale / 4, set in CreatePictureEditThumbnail.
	 */
	int m_iFilterItemSizeHeight = 0;
	/**
	 * Caption height under each filter thumbnail, one seventh of the larger thumbnail side; the
	 * caption text size is derived from it.
	 */
	int m_iFilterItemNameSizeHeight = 0;
	
	ImageButton m_BrushAndRollerImagebutton = null;
	LinearLayout m_BrushAndRollerLinearLayout = null;
	ImageButton m_BrushImageButton = null;
	RelativeLayout m_BrushRelativeLayout = null;
	HorizontalListView m_BrushHorizontalListView = null;
	int m_BrushViewHorizontalSpacing = 0;
	/**
	 * Its progress is passed unchanged to m_EditDrawView.SetBrushSize by BrushSeekBarListener.
	 */
	SeekBar m_BrushSeekBar = null;
    BrushSeekBarListener m_BrushSeekBarListener = null;
	BrushAdapter m_BrushAdapter = null;
	private static final int BRUSH_BITMAP_OFFSET = 30;
	/**
	 * Colours listed by BrushAdapter, one cell per entry; BrushLoader creates it empty when null,
	 * and FakeReflashBrushImage and BrushAdapter.OnClickItem read it by position.
	 */
	ArrayList<Integer> m_iRecentBrushList = null;
	/**
	 * Position in m_iRecentBrushList of the chosen brush colour, or -1 when the GS brush or no
	 * brush is chosen; the brush check mark follows it.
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
	RelativeLayout m_RollerListRelativeLayout = null;		// Roller List Layout

	RollerCatalogLoader m_RollerCatalogLoader = null;
	RollerCatalogLoadFinishListener m_RollerCatalogLoadFinishListener = null;

	/**
	 * Index into m_strRollerCatalogPathList of the catalog whose rollers are listed; -1 until
	 * RollerCatalogLoadFinishListener defaults it to 0.
	 */
	int m_iCurrentRollerCatalog = -1;			// 현재 選擇的Roller Catalog ID
	/**
	 * Catalog index in which m_iSelectRoller was chosen. A roller check mark is drawn only when
	 * this equals m_iCurrentRollerCatalog, because roller positions repeat across catalogs; the
	 * catalog row marks this entry.
	 */
	int m_iSelectRollerCatalog = -1;				// Selected State

	/**
	 * Catalog thumbnail paths filled by RollerCatalogLoader; created once and reused on every
	 * reload.
	 */
	ArrayList<String> m_strRollerCatalogPathList = null;
	
	//Garnish
	GarnishSecurity m_RollerGarnishSecurity = null;
	
	HorizontalListView m_RollerCatalogHorizontalListView = null;
	RollerCatalogAdapter m_RollerCatalogAdapter = null;	// Roller Catalog Adapter
	HorizontalListView m_RollerHorizontalListView = null;
	int m_RollerViewHorizontalSpacing = 0;
	RelativeLayout m_RollerCatalogRelativeLayout = null;

	/**
	 * Set by onRollerImageButtonClicked so the next RollerLoadFinishListener switches the view to
	 * mode 95 and clears it; roller lists loaded for any other reason leave the mode alone.
	 */
	boolean m_bRollerClick = false;
	RollerAdapter m_RollerAdapter = null;

	RollerLoader m_RollerLoader = null;
	RollerLoadFinishListener m_RollerLoadFinishListener = null;

	/**
	 * Thumbnail paths of the current roller catalog, filled by RollerLoader and indexed by
	 * RollerAdapter.
	 */
	ArrayList<String> m_strRollerThumbnailPathList = null;

	/**
	 * Position of the chosen roller in the current list, -1 for none; reset by a download center
	 * result and set to 0 each time a roller list finishes loading.
	 */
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
	/**
	 * Thumbnail paths of the current garnish catalog; CreateGarnish clears it before each load.
	 */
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

	/**
	 * Thumbnail paths of the current border catalog, filled by BorderLoader and indexed by
	 * BorderAdapter.
	 */
	ArrayList<String> m_strBorderThumbnailPathList = null;

	/**
	 * Position of the applied border, -1 for none; tapping the same position in the same catalog
	 * again removes the border.
	 */
	int m_iSelectBorder = -1;
    
    Paint m_NormalPaint = new Paint();

    /**
     * Border item width, output width / view scale / 4 plus the 12-pixel spacing, set in
     * CreatePictureEditThumbnail; 1200 wide at scale 1.667 gives 180 + 12 = 192.
     */
    int m_iBorderItemSizeWidth = 0;
	int m_iBorderItemSizeHeight = 0;
	/**
	 * Screen width / 5; the border list panel is twice this high.
	 */
	int m_iBorderItemSize = 0;
	/**
	 * Screen width / 6; used for the border and roller catalog rows and for both of their download
	 * center buttons.
	 */
	int m_iBorderCatalogItemSize = 0;

    /**
     * Set to 12 by the first CreateBorderCatalog call; CreateRollerCatalog also reads it for its
     * download button margins, so the border catalog has to be built first, as onCreate does.
     */
    int m_BorderCatalogrViewHorizontalSpacing = 0;
    RelativeLayout m_BorderGroupRelativeLayout = null;
    RelativeLayout m_BorderCatalogRelativeLayout = null;
    HorizontalListView m_BorderCatalogHorizontalListView = null;
    BorderCatalogAdapter m_BorderCatalogAdapter = null;
    BorderCatalogLoader m_BorderCatalogLoader = null;
    BorderCatalogLoadFinishListener m_BorderCatalogLoadFinishListener = null;
    ArrayList<String> m_strBorderCatalogPathList = null;

    /**
     * Catalog index in which m_iSelectBorder was picked; the border check mark needs both to
     * match, as positions repeat across catalogs.
     */
    int m_iSelectBorderCatalog = -1;
    /**
     * Index of the border catalog whose borders are listed, -1 until
     * BorderCatalogLoadFinishListener defaults it to 0.
     */
    int m_iCurrentBorderCatalog = -1;

	DragSlidingDrawer m_SlidingDrawer = null;
	
	ImageButton m_ColorGarnishImageButton = null;
	
	/**
	 * Transparent square placeholder shown in garnish catalog cells until their thumbnail loads;
	 * recycled and recreated on each CreateGarnishCatalog call.
	 */
	Bitmap m_bpDefaultGarnishCatalogPicture = null;
	
    RelativeLayout m_GarnishCatalogRelativeLayout = null;
    HorizontalScrollView m_GarnishCatalogHorizontalScrollView = null;
    LinearLayout m_GarnishCatalogLinearLayout = null;
    LinearLayout m_GarnishCatalogGridViewLinearLayout = null;
    /**
     * Lives inside m_GarnishCatalogGridViewLinearLayout, which GarnishCatalogLoadFinishListener
     * widens to item size times catalog count, so the AUTO_FIT grid lays all catalogs out in one
     * row inside the horizontal scroll view.
     */
    GarnishCatalogGridView m_GarnishCatalogGridView = null;
    GarnishCatalogAdapter m_GarnishCatalogAdapter = null;
    GarnishCatalogLoader m_GarnishCatalogLoader = null;
    GarnishCatalogLoadFinishListener m_GarnishCatalogLoadFinishListener = null;
    ArrayList<String> m_strGarnishCatalogPathList = null;
    
    /**
     * Position of the tapped garnish catalog, -1 until a tap; the catalog cell with this position
     * shows its check mark.
     */
    int m_iSelectGarnishCatalog = -1;
    int m_iGarnishCatalogItemSize = 0;

	ImageButton m_GarnishCatalogDownloadCenterImageButton = null;
	int m_GarnishCatalogrViewHorizontalSpacing = 0;
	/**
	 * Fine-adjust groups: the H groups show for a horizontal canvas and the V groups for a
	 * vertical one. All of them are bound lazily on the first ShowFineButtonGroup call.
	 */
	RelativeLayout m_H1FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineSacleUpImageButton = null;
	ImageButton m_HFineSacleDownImageButton = null;
	ImageButton m_HRecoveryImageButton = null;							//快速鍵 - 一鍵還原
	ImageButton m_HReflashImageButton = null;							//快速鍵 - 重置位置
	
	RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineUpImageButton = null;
	ImageButton m_HFineDownImageButton = null;
	ImageButton m_HFineLeftImageButton = null;
	ImageButton m_HFineRightImageButton = null;
	
	RelativeLayout m_V1FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineSacleUpImageButton = null;
	ImageButton m_VFineSacleDownImageButton = null;
	ImageButton m_VRecoveryImageButton = null;							//快速鍵 - 一鍵還原
	ImageButton m_VReflashImageButton = null;							//快速鍵 - 重置位置

	RelativeLayout m_V2FineButtonGroupRelativeLayout = null;
	ImageButton m_VFineUpImageButton = null;
	ImageButton m_VFineDownImageButton = null;
	ImageButton m_VFineLeftImageButton = null;
	ImageButton m_VFineRightImageButton = null;
	
	/**
	 * Bound lazily in ShowGarnishLayerButton; it toggles the up/down layer group that matches the
	 * orientation.
	 */
	ImageButton m_GarnishLayerButton = null;							//黏檔層次按鈕
	//Garnish Button
    RelativeLayout m_VGarnishMoveLayerRelativeLayout = null;
	ImageButton m_VGarnishLayerUpButton = null;							//上移黏檔圖
	ImageButton m_VGarnishLayerDownButton = null;							//下移黏檔圖

    RelativeLayout m_HGarnishMoveLayerRelativeLayout = null;
	ImageButton m_HGarnishLayerUpButton = null;							//上移黏檔圖
	ImageButton m_HGarnishLayerDownButton = null;							//下移黏檔圖

	/**
	 * Thumbnail cache size given to GarnishAdapter; HORIZONTAL_CACHE_BITMAP_SIZE is the cache size
	 * for the horizontal border, roller and filter lists.
	 */
	public final static int GARNISH_CACHE_BITMAP_SIZE = 32;
	public final static int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	
	/**
	 * Created in onCreate on the UI thread, so messages posted by AddCardInfoThread are handled
	 * there.
	 */
	PictureEditHandler m_PictureEditHandler = null;
	AssetManager m_AssetManager = null;
	
	RelativeLayout m_ImageRelativeLayout = null;
    //edit view drawview
    DrawView m_EditDrawView = null;
    
    /**
     * Stays true until the first photo is loaded, so the first load can be told apart from later
     * orientation changes. It is passed as the orientation hint to InitDrawView.
     */
    boolean m_boFirstLoadPhotoVertical = true;
    /**
     * Restored from BUNDLE_MSG_LAST_ROTATE; InitGarnishByLastEdit rotates the empty view when it
     * differs from the view's orientation.
     */
    boolean m_boLastVertical = true;	// 紀錄上次的型態 直式:true
    
    /**
     * The last draw view state and mode start at 2 and 5 before the first edit; mode 5 is the same
     * value the border branch sets.
     */
    int m_iLastDVLState = 2;
    int m_iLastDVLMode = 5;
    
    /**
     * A colour resource ID, not a colour value; onCreate resolves it with getColor before use.
     */
    final int m_EditDrawViewBackgroundColor = R.color.WHITE;
	/**
	 * Guards against opening the snow globe twice: set on launch, cleared when its result returns,
	 * when its bundle cannot be prepared, and in onResume.
	 */
	boolean m_bSnowBallClicked;
	LinearLayout m_EditButtonGroupLinearLayout;
	RelativeLayout m_EditButtonGroupRelativeLayout;

	FrameLayout m_HintEditButtonGroupFrameLayout;
	GifWebView m_HintEditButtonGroupWebView;
	
	/**
	 * Pending-load queue size given to the CacheAdapter lists.
	 */
	public final static int PENDDING_SIZE = 32;
	
	/**
	 * Divisor from output size to thumbnail size: a 1200 x 1800 output gives 300 x 450 thumbnails.
	 */
	int DEFAULT_ORG_THUMBNAIL_VIEW_SCALE = 4;
	/**
	 * Placed photo thumbnail drawn from GetUIBitmap(); BorderAdapter.ReflashBackground puts it
	 * behind every border preview.
	 */
	Bitmap m_DefaultUIThumbnailBmp = null;
	/**
	 * Placed photo thumbnail drawn from GetUIBitmap(true) on white;
	 * FilterAdapter.ReflashBackground puts it behind every filter preview.
	 */
	Bitmap m_DefaultOrgThumbnailBmp = null;
	/**
	 * Photo thumbnail without placement; FilterAdapter copies it and draws each filtered copy
	 * through m_DefaultOrgThumbnailMatrix.
	 */
	Bitmap m_DefaultOrgThumbnailNoMatrixBmp = null;
	/**
	 * Placement of the photo inside a thumbnail canvas; both thumbnail builders refresh it and
	 * FilterAdapter.LoadThumbnail concatenates it.
	 */
	Matrix m_DefaultOrgThumbnailMatrix = null;
	
	//Dialog
	private Dialog m_VerifyLoginAlertDialog;
	/**
	 * Views of the login dialog, built once by CreateVerifyLoginAlertDialog.
	 */
	private View m_VerifyLoginDialogView;
	private TextView m_VerifyLoginTextView;
	private Button m_VerifyLoginRegisterButton;
	private Button m_VerifyLoginOKButton;
	private Button m_VerifyLoginNoButton;

	/** Print count alert dialog view **/
	Dialog m_PrintCountAlertDialog;
	/**
	 * Views of the print count dialog, bound once in CreatePrintCountAlertDialog and refreshed
	 * from the stored printer and upload settings each time it opens.
	 */
	View m_PrintCountView;
	CheckBox m_PrintCountApplyUploadCheckbox;
	TextView m_PrintCountQuestionUploadTextView;
	TextView m_PrintCountHintUploadTextView;
	TextView m_PrintCountSelectTextView;
	Spinner m_PrintCountSpinner;
	Button m_PrintCountOKButton;
	Button m_PrintCountNoButton;

	//Metal	setting
	RelativeLayout m_MetalSettingRelativeLayout;
	//Quality	setting
	RelativeLayout m_QualityLayout;
	/**
	 * The print count OK button saves silver as mask colour 0 and anything else as 1.
	 */
	RadioButton m_SilverRadioButton;
	RadioButton m_GoldRadioButton;
	CheckBox m_SelectFlashCardCheckBox;
	/**
	 * Refine is saved as print method 1 and normal as 0.
	 */
	RadioButton m_QualityRefineRadio;
	RadioButton m_QualityNormalRadio;

	ImageButton m_InfoHODImageButton;
	/** Quality fine description dialog view **/
	Dialog m_HODinfoDialog;
	View m_HODinfoView;
	Button m_HODOKButton;

	/**
	 * Applies preset filters and saturation/light/contrast changes to bitmaps in place.
	 */
	ImageFilter m_ImageFilter;

	/**
	 * Message codes sent by AddCardInfoThread; PictureEditHandler's switch decides how msg.obj is
	 * cast for each.
	 */
	private static final int HANDLE_ADD_CARD = 1;
	private static final int HANDLE_ADD_CARD_ERROR = 2;


	/**
	 * Loader callback for the garnish catalog row, run once the path list is filled: the row is
	 * sized for every catalog, the adapter attached and the first catalog's garnish pictures
	 * loaded.
	 */
	class GarnishCatalogLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish()
		{
			// Width is catalog item size times catalog count: on a 1080-pixel screen the item is
			// 180, so 12 catalogs make a 2160-pixel row to scroll.
			LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size(), LinearLayout.LayoutParams.FILL_PARENT);
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams(Params);


			m_GarnishCatalogGridView.setAdapter(m_GarnishCatalogAdapter);
			m_GarnishCatalogAdapter.notifyDataSetChanged();

			// With no catalogs CreateGarnish is not called and the garnish grid keeps what it had.
			if ( m_strGarnishCatalogPathList.size() > 0 )
			{
				CreateGarnish(m_strGarnishCatalogPathList.get(0));
			}
		}
	}
	
	/**
	 * Catalog thumbnail grid: columns one item wide with AUTO_FIT, and a transparent selector so
	 * no press highlight is drawn.
	 */
	class GarnishCatalogGridView extends GridView
	{
		public GarnishCatalogGridView(Context context, int iItemSize)
		{
			super(context);

			setColumnWidth(iItemSize);
			setNumColumns(GridView.AUTO_FIT);
			setGravity(Gravity.CENTER);

			setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
	}
	
	/**
	 * Attaches the garnish adapter only after GarnishLoader has filled
	 * m_strGarnishThumbnailPathList, which the adapter's GetListSize reads.
	 */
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
			// Runs after the border paths have loaded; the adapter is attached only now, so
			// GetListSize never reads the path list before it is filled.
			// The list height is set to the border item height before the adapter is attached, so
			// the first layout already uses the right row height.
			m_BorderHorizontalListView.getLayoutParams().height = m_iBorderItemSizeHeight;
			m_BorderHorizontalListView.setAdapter(m_BorderAdapter);
			// Showing the list and switching the toggle to its close icon keep both in step with
			// onOpenBorderListImageButton, which decides by isShown.
			m_BorderHorizontalListView.setVisibility(View.VISIBLE);

			m_OpenBorderListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
			
			m_BorderAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * onBrushImageButtonClicked resets both this bar and the view's brush size to 10.
	 */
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
			m_EditDrawView.SetBrushSize(progress);
		}
	}

	/** Handle GlobalVariable_UserInfo **/
	private GlobalVariable_UserInfo m_GVUserInfo = null;
	/**
	 * Each holder re-reads its stored values with RestoreGlobalVariable right before use, so
	 * values changed by other screens are picked up.
	 */
	private GlobalVariable_UploadInfo m_GVUploadInfo = null;
	private GlobalVariable_PrinterInfo m_GVPrinterInfo = null;

	/**
	 * One checker each for garnish catalogs, vertical borders, horizontal borders and rollers;
	 * every catalog loader and CheckItemVerify call uses the one for its folder.
	 */
	GarnishSecurity m_GarnishCatalogSecurity = null;
	GarnishSecurity m_VBorderGarnishSecurity = null;
	GarnishSecurity m_HBorderGarnishSecurity = null;
    
    /**
     * Display size from DisplayMetrics, set in CalculateUISize; every list item size is a fraction
     * of the width.
     */
    int m_iScreenWidth = 0;
	int m_iScreenHeight = 0;
	
	int m_iItemSize = 0;
	
	/**
	 * The edit view is a square, screen width on both sides.
	 */
	int m_iEditDrawViewWidth = 0;
	int m_iEditDrawViewHeight = 0;

	/**
	 * Shows the verify hint before printing and the verify login dialog before the download
	 * center.
	 */
	VerifySnap m_VerifyDialog = null;
	//NFC
	NFCInfo mNFCInfo = null;
	NfcListener mNfcListener = new NfcListener();

	/**
	 * Created first in onCreate; nearly every method logs through it.
	 */
	LogManager LOG;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
  		
		// No title bar; requestWindowFeature must come before setContentView or the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_edit);

		LOG = new LogManager(0);
		LOG.e("onCreate", "PictureEditActivity");

		// The upload service is stopped as soon as the editor opens.
		UploadUtility.stopUploadService(this);
		
		HitiPatch.Patch001(this);
		// Whether patch 002 ran decides, at the end of a successful start, whether its hint dialog
		// is shown.
		boolean boDoPatch002 = HitiPatch.Patch002(this);
		
		FlurryUtility.init(this, "YOUR_FLURRY_API_KEY");
		FlurryUtility.setLogEnabled(true);
		
		m_VerifyDialog		= new VerifySnap(this); 
		m_GVUserInfo		= new GlobalVariable_UserInfo(this);
		m_GVUploadInfo		= new GlobalVariable_UploadInfo(this);
		m_GVPrinterInfo		= new GlobalVariable_PrinterInfo(this);
		
		m_AssetManager							=getAssets();
		// The no-argument Handler binds to the looper of the thread it is created on, here the UI
		// thread.
		m_PictureEditHandler					=new PictureEditHandler();
		
		m_ImageFilter	= new ImageFilter(this);
		
		m_GarnishCatalogSecurity			= new GarnishSecurity(this);
		m_VBorderGarnishSecurity			= new GarnishSecurity(this);
		m_HBorderGarnishSecurity			= new GarnishSecurity(this);
		m_RollerGarnishSecurity				= new GarnishSecurity(this);
		
		
		// Order matters: the limits set the output size, GetBundle finds the photo path,
		// CalculateUISize sets the square view size, and CalculateUIScale divides by that height
		// and checks the photo's orientation.
		GetMaxSizeConfig();
		GetBundle(savedInstanceState);
		CalculateUISize();
		CalculateUIScale(m_strEditFile);
		
		
		// Square layout params, screen width on both sides, shared by the draw view and its
		// container.
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.height = m_iEditDrawViewHeight;
		params1.width = m_iEditDrawViewWidth;
		
		m_EditDrawView =new DrawView(this);
		m_EditDrawView.setLayoutParams(params1);

		m_GVPrinterInfo.RestoreGlobalVariable();
		// The view gets the output size in view pixels: 1200 x 1800 at scale 1.667 is 720 x 1080
		// inside a 1080 x 1080 view, or 1080 x 720 after a landscape swap. A non-zero result is an
		// error code; the dialog shows it and nothing else is set up.
		int iResult = m_EditDrawView.InitDrawView( (m_iW4x6/m_ViewScale), (m_iH4x6/m_ViewScale), m_iEditDrawViewWidth, m_iEditDrawViewHeight, m_boFirstLoadPhotoVertical,SHORT_SIDE_LIMIT,LONG_SIDE_LIMIT);
		if(0!=iResult)
		{
			//Pop BitmapManager's Result Alert Dialog
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
		}
		else
		{
			m_EditDrawView.SetViewScale(m_ViewScale);
			m_EditDrawView.SetDrawViewListener(new OnDrawViewListener());
			// setBackgroundColor needs a colour value, so the resource ID is resolved here.
			m_EditDrawView.setBackgroundColor(this.getResources().getColor(m_EditDrawViewBackgroundColor));		
			
			m_ImageRelativeLayout=(RelativeLayout)findViewById(R.id.m_ImageRelativeLayout);	
			m_ImageRelativeLayout.addView(m_EditDrawView);
			m_ImageRelativeLayout.setLayoutParams(params1);	
			
			File sdFile = Environment.getExternalStorageDirectory();
			// Folder for saved pictures: SaveImage writes there and InitGarnish_EditPhoto checks
			// it when deciding whether to read a mask.
			m_strSaveFolder=sdFile.getPath()+File.separator+"Pringo";
			
			// Each button below only forwards its click to the handler method of the same name.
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
					// The colour garnish root path is passed so the catalog row rebuilds from it.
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

			// True when the saved state holds an edit XML path; the items are then rebuilt from
			// that XML, otherwise a fresh background and photo are added.
			boolean bLastEditBitmaplIsCreated = HaveLastEdit(savedInstanceState);
			
			if(bLastEditBitmaplIsCreated)
			{
				bLastEditBitmaplIsCreated=InitGarnishByLastEdit();
			}
			else
			{
				bLastEditBitmaplIsCreated=InitGarnish();
			}	
			
			// The panels are built only when the items loaded; on failure an error dialog is
			// already showing and its OK button leads out.
			if (bLastEditBitmaplIsCreated)
			{
				m_EditButtonGroupLinearLayout=(LinearLayout)findViewById(R.id.m_EditButtonGroupLinearLayout);
				m_EditButtonGroupRelativeLayout=(RelativeLayout)findViewById(R.id.m_EditButtonGroupRelativeLayout);
			
				// Anti-aliased, bitmap-filtered paint used for all thumbnail drawing.
				m_NormalPaint.setAntiAlias(true);
				m_NormalPaint.setFilterBitmap(true);
				
				// CreateFilter runs first and builds the photo thumbnails. All five Create calls
				// must come before DecideEditButtonState, which dereferences the filter, border,
				// garnish catalog, drawer, brush and roller layouts they bind.
				CreateFilter();
				CreateBorderCatalog();
				CreateGarnishCatalog("IMG_PRINGO/cgarnish");
				CreateBrush();
				CreateRollerCatalog();
				
				CreateHint();
				
				// The editor opens on the filter panel.
				DecideEditButtonState(R.id.m_FilterImageButton);
				
				if(boDoPatch002)
				{
					ShowAlertDialog(getString(R.string.HINT_PATCH_002),getString(R.string.WARNNING),android.R.drawable.ic_menu_info_details,false);
				}
			}
		}
	}
	
	
	/**
	 * Starts the FlurryUtility session and, for verified users only, the stay-time event that
	 * onStop ends.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		//Flurry
		FlurryUtility.onStartSession(this, "YOUR_FLURRY_API_KEY");
		m_GVUserInfo.RestoreGlobalVariable();
		if(m_GVUserInfo.GetVerify() ==1)
		{
			String strUser = UserInfo.GetUser(this);
			FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_stay_time", "User", strUser);
		}
		LOG.i("onStart()", "PictureEditActivity");
	}
	
	/**
	 * Stores the new intent so later getIntent calls return it; the photo path itself is read from
	 * the intent only in onCreate through GetBundle.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * Checks NFC on each resume; GetNfcData keeps the latest data in mNFCInfo for CheckNfcWifi,
	 * and IsStop always answers false.
	 */
	@Override
	protected void onResume()
	{
		// NFC
		super.onResume();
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
		// Returning to the screen clears the snow globe guard, so its button works again even when
		// no result arrived.
		if(GetSnowBallButtoncliked())
		{
			SetSnowBallButtonClicked(false);
		}
		LOG.i("onResume()", "PictureEditActivity");
	}

	
	/**
	 * Foreground dispatch is turned off with the NFC data kept in onResume.
	 */
	@Override
	protected void onPause()
	{
		// NFC
		NFCInfo.disableForegroundDispatch(this.mNFCInfo, this);
		super.onPause();
		LOG.i("onPause()", "PictureEditActivity");
	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	protected void onStop()
	{
		// Ends the stay-time event started in onStart and closes the FlurryUtility session.
		super.onStop();
		FlurryUtility.endTimedEvent("UI_PAGE_edit_photo_TARGET_stay_time");
		FlurryUtility.onEndSession(this);		
	}
	
	/**
	 * Records the draw view's bottom edge each time the window gains or loses focus, after layout
	 * has placed the view.
	 */
	@Override  
	public void onWindowFocusChanged(boolean hasFocus)   
	{   
		super.onWindowFocusChanged(hasFocus);  
		
		m_EditDrawViewBottom = m_EditDrawView.getBottom();
	}

	/** Called when the activity receive a result from other activity. */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data)
	{
		// Results that come back without a data intent are ignored entirely, cancelled ones
		// included, so no branch below runs for them.
		super.onActivityResult(requestCode, resultCode, data);

		if(data!=null)
		{
			switch(requestCode)
			{
				// Verify from download center
				case JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY:
					
					// The download center verify result is acted on only when the result code is
					// RESULT_FORCE_VERIFY_ACTIVITY and a trigger button name came back. valueOf
					// throws if the name is not a VerifyToWhere constant.
					if(resultCode==JumpInfo.RESULT_FORCE_VERIFY_ACTIVITY && data.getExtras()!=null)
					{
						String strVerifyTriggerButton = data.getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
	
						if(strVerifyTriggerButton!=null)
						{
							onDownloadCenterImageButtonClicked(null, Verify.VerifyToWhere.valueOf(strVerifyTriggerButton));
						}					
					}
					break;
					
				// Collage
				case JumpInfo.REQUEST_COLLAGE_ACTIVITY:
					
					// The collage result replaces the photo: HaveInterruptLastEditPhoto clears all
					// items and loads the new file before m_strEditFile is updated.
					Bundle CollageActivityBundle = data.getExtras();
					
					if(CollageActivityBundle!=null)
					{
						String strNewEditFile = CollageActivityBundle.getString("BUNDLE_MSG_SELECT_PHOTO_PATH");													
						
						HaveInterruptLastEditPhoto(strNewEditFile);
						
						m_strEditFile = strNewEditFile;
						
						// Card text comes back in the same bundle; a name or a recipient means
						// text items must be built, which happens on a worker thread behind the
						// waiting dialog.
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
				case JumpInfo.REQUEST_TEXT_PLUGIN_ACTIVITY:
					// Text, QR code and brush colour results each build or apply their item from
					// the returned extras.
					AddText(data);
					break;
					
				// QR code
				case JumpInfo.REQUEST_QRCODE_PLUGIN_ACTIVITY:
					AddQRCode(data);
					break;
					
				// Brush color paint
				case JumpInfo.REQUEST_QRCODE_PLUGIN_ACTIVITY_ONLYPAGE:
					// The colour page of the QR code plugin returns here with the colour for the
					// brush.
					SetBrushFromColorPaint(data);
					break;
					
				// Download center
				case JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY:
					
					// RESULT_DOWNLOAD_CENTER_ACTIVITY clears every border and roller selection and
					// removes the border from the view. The catalogs are rebuilt for every download
					// center result so new downloads appear.
					if(resultCode==JumpInfo.RESULT_DOWNLOAD_CENTER_ACTIVITY)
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
				case JumpInfo.REQUEST_SNOW_GLOBE_ACTIVITY:
					// The guard is cleared before the snow globe items are added.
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
		// The toolbar back button goes through the unsaved-edit check.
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
			// Outside brush and roller modes, back leaves through the same check as the toolbar
			// button.
			onBackButtonClicked(null);
		}
	}
	
	/**
	 * IsEdit is cleared after a save and after restoring saved state, so leaving then needs no
	 * confirmation.
	 */
	void CanLeave()
	{
		if(m_EditDrawView.IsEdit())
			ShowLeaveAlertDialog();
		else
			Exit();
	}
	
	/**
	 * Leaves with RESULT_CANCELED in every case, clears the draw view and deletes the temp folder
	 * under the app root, where the snow globe files and the saved edit XML are written.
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
		// Zoom is reset and the thumbnails rebuilt so the filter list previews the photo as it is
		// placed now.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_filter");
		
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		
		// When into filter view, change to filter mode.
		m_EditDrawView.SetMode(94);

		CreatePictureEditThumbnail();
	}	
	
	/**
	 * Opens the colour selector over the filter panel; DecideEditButtonState also sets the
	 * selector's OK button state.
	 */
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
		// Border previews are drawn over the photo thumbnail, so the thumbnails are rebuilt on
		// entry.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_border");
		
		m_EditDrawView.ResetZoom();		
		
		DecideEditButtonState(v.getId());
		
		// When into border view, change to border mode.
		m_EditDrawView.SetMode(99);
		
		CreatePictureEditThumbnail();
	}		

	/**
	 * Rebuilds the garnish catalog from the given root every time and sets mode 97. Text, QR code,
	 * snow globe, brush, roller and card results call this first so their new items land while the
	 * garnish panel is open.
	 */
	void onGarnishImageButtonClicked(View v, String strGarnishCatalogPath)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_garnish");

		CreateGarnishCatalog(strGarnishCatalogPath);		
		
		DecideEditButtonState(v.getId());
		
		// When into garnish view, change to garnish mode.
		m_EditDrawView.SetMode(97);
	}	
		
	/**
	 * Saves the current picture to temp files and opens the snow globe screen with their paths;
	 * its result comes back as REQUEST_SNOW_GLOBE_ACTIVITY.
	 */
	void onSnowGlobeImageButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_snow_globe");
		
		if(!GetSnowBallButtoncliked())// if current not in snow globe
		{
			SetSnowBallButtonClicked(true);
			m_EditDrawView.ResetZoom();
			
			Bundle bundle = PrepareSnowGlobeBundle();		
			// A null bundle means a bitmap could not be made or a PNG could not be written.
			if(bundle == null)
			{
				SetSnowBallButtonClicked(false);
				ShowAlertDialog(getString(R.string.SAVE_FILE_ERROR), getString(R.string.WARNNING), android.R.drawable.ic_menu_info_details);
				return;
			}
			Intent intent = new Intent(getApplicationContext(), SnowGlobeActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, JumpInfo.REQUEST_SNOW_GLOBE_ACTIVITY);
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
	
	
	/**
	 * Shows the brush/roller chooser in mode 100 without starting either tool.
	 */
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
		// The view's size is also set directly, because setProgress does not call the listener
		// when the bar already reads 10.
		m_EditDrawView.SetBrushSize(10.0f);
		
		// Rebinds the brush list and reselects the last brush colour or the GS brush.
		CreateBrush();
	}
	
	/**
	 * The view stays in mode 100 here; RollerLoadFinishListener switches to roller mode once the
	 * first roller is picked, using the flag set first.
	 */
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
		
		// The collage screen gets the current and the original photo paths; its result comes back
		// as REQUEST_COLLAGE_ACTIVITY.
		Intent intent = new Intent(getApplicationContext(), CollageActivity.class);	
		
		Bundle bundle = new Bundle();	
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		bundle.putString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH", m_strDefaultEditFile);
		// Collage mode
		bundle.putInt("BUNDLE_MSG_COLLAGE_MODE", 0);
		intent.putExtras(bundle);	
		
		startActivityForResult(intent, JumpInfo.REQUEST_COLLAGE_ACTIVITY);
	}
	
	/**
	 * Shows the business and greeting card chooser in mode 100; those card buttons open the
	 * collage screen in modes 1 and 2.
	 */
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
		
		startActivityForResult(intent, JumpInfo.REQUEST_COLLAGE_ACTIVITY);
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
		
		startActivityForResult(intent, JumpInfo.REQUEST_COLLAGE_ACTIVITY);
	}
	
	//#################################################################################
	// Decoration
	//#################################################################################
	void onTextImageButtonButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_text");
		
		// The text plugin's result carries message, font_path, font_color and color_type, which
		// AddText reads.
		Intent intent = new Intent();
		
		intent.setClass(this, TextPluginActivity.class);
		startActivityForResult(intent, JumpInfo.REQUEST_TEXT_PLUGIN_ACTIVITY);				
	}
	
	void onQRcodeImageButtonButtonClicked(View v)
	{
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_qrcode");
		
		Intent intent = new Intent();
		
		intent.setClass(this, QRCodePluginActivity.class);
		
		Bundle bundle = new Bundle();
		// ONLYPAGE is -1 here and 2 from the brush colour button, and the two launches use
		// different request codes.
		bundle.putInt("ONLYPAGE", -1);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, JumpInfo.REQUEST_QRCODE_PLUGIN_ACTIVITY);
	}
	
	void onDeleteImageButtonClicked(View v)
	{
		// Removes the focused garnish item from the draw view.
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
		
		// The borders are swapped before the view rotates because SwapVHBorderGarnish reads the
		// pre-rotation orientation and inverts it. On success the border catalog and the filter
		// thumbnails are rebuilt for the new orientation; CreateFilter's result is not acted on.
		if(iResult!=0)
		{		
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, iResult));
		}
		else
		{
			if(CreateBorderCatalog())
			{
				if(!CreateFilter())
				{
					
				}
			}
		}
	}
	
	/**
	 * Used when restoring saved state: swaps the output size and rotates the empty view before the
	 * saved items are added. Returns false after showing an error dialog when the rotation fails.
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
	 * Swaps the output size and rebuilds each border layer, type 2 and type 5, from the folder of
	 * the other orientation; must run before Rotate90WithContent.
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

	/**
	 * Rebuilds one border item from the other orientation's picture: only the IMG_PRINGO/hborder
	 * or IMG_PRINGO/vborder path segment changes, so the same file name must exist in both
	 * folders. Type, source type, ID and compose ID are carried over so paired border layers stay
	 * linked.
	 */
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
			
			
			// Inverted because this runs before the view rotates: a view that is not vertical now
			// will be vertical after the rotation.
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
			
			// The new item is centred in the view window at the current view scale and added with
			// the old item's IDs.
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
		// Verified users go straight to the print count dialog; others see the verify hint first,
		// whose ContinueProcess leads to the same dialog.
		FlurryUtility.logEvent("UI_PAGE_edit_photo_TARGET_click_printing");
		
		m_GVUserInfo.RestoreGlobalVariable();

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
		// While the save dialog is showing, a click does nothing, so a second save is not started
		// during one that is running.
		if(m_SavePictureHintDialog!=null && m_SavePictureHintDialog.isShowing())
		{
		}
		else
		{
			m_EditDrawView.ResetZoom();
			
			// The dialog is shown before the SD card check and dismissed again when the card is
			// not ready.
			CreateSavePictureHintDialog();						
			m_SavePictureHintDialog.show();
				
			if(FileUtility.SDCardState())
			{
				// The callbacks read the output size when the background task calls them, not when
				// the task is created.
				m_SaveImage = new SaveImage(new ISaveImage() {
					
					@Override
					public BitmapMonitorResult getEditPhoto()
					{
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
	
	void CalculateUISize() 	
	{		
		// Item sizes are fractions of the screen width; on a 1080-pixel screen general, border,
		// brush, roller and filter items are 216, border and garnish catalog items 180, and
		// garnish items 270.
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
		
		// The edit view is square, so CalculateUIScale divides by the screen width.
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
		
		// The scale was taken before this swap, from the long side. When the photo is not
		// vertical, width and height swap, 1200 x 1800 becoming 1800 x 1200, and
		// m_boFirstLoadPhotoVertical turns false for InitDrawView.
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
	
	/**
	 * Lets SaveImage pull the picture, the GS mask and the mask flag from the draw view when its
	 * background work runs.
	 */
	interface ISaveImage
	{
		public BitmapMonitorResult getEditPhoto();
		public BitmapMonitorResult getGSGarnish();
		public boolean haveGSGarnish();
	}

	/**************************************************************/

	void GetMaxSizeConfig( )
 	{
 		SHORT_SIDE_LIMIT = Integer.parseInt( getString( R.string.SHORT_SIDE_LIMIT ) );
 		LONG_SIDE_LIMIT = Integer.parseInt( getString( R.string.LONG_SIDE_LIMIT ) );
 		
 		// The output starts portrait, short side as width and long side as height;
 		// CalculateUIScale swaps it for a landscape photo.
 		m_iW4x6 = SHORT_SIDE_LIMIT;
 		m_iH4x6 = LONG_SIDE_LIMIT;
 	}
 	
 	/*********************************************************************************/	
 	//intent from others
 	void GetBundle( Bundle savedInstanceState )
 	{
 		//get bundle
        Bundle buddle = getIntent( ).getExtras( );
        
        // Source priority: an explicit path extra, then a shared EXTRA_STREAM Uri, then the
        // intent's data Uri; a path in the saved state, checked last, overrides them all. Only the
        // first source also sets m_strDefaultEditFile, which the collage screens receive.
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
        	
        	// The content Uri is resolved to a file path through the DATA column.
        	Uri contentUri = (Uri)buddle.get( Intent.EXTRA_STREAM );
            String[] proj = { ImageColumns.DATA };
            Cursor cursor = getContentResolver( ).query( 
            	contentUri, proj, null, null, null );
            
            // A null cursor falls back to the Uri's path; an empty cursor leaves the path null for
            // the check below.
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
            
            // As a last resort the whole Uri string is used, which keeps the scheme that getPath
            // drops.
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

 	//============================================================================================================
 	boolean InitGarnish( )
 	{
 		//add Garnish
 		if( !InitGarnish_Background( ) 					||
 			!InitGarnish_EditPhoto( m_strEditFile )	 	 )
 			return false;
 			
 		// Reached only when both steps succeed; the || stops at the first failure, so the photo is
 		// not loaded when the background fails.
 		return true;
 	}
 	
 	//=========================================================================================================
 	boolean InitGarnish_Background( )
 	{
 		//edit view init, set Background
 		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap( m_iW4x6, m_iH4x6, Bitmap.Config.ARGB_8888 );
 		
 		// The background is a white bitmap of the full output size, added as type 0 at the view
 		// window centre.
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
 			// AddGarnish returns the new item's ID; zero or below counts as failure.
 			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
 		
 			return false;
 		}
 		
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
 		// Stays true; every failure returns false early instead.
 		boolean boResult = true;
 		int iResult;
 		
 		// A missing source file is reported before any bitmap is made.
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
 		
 		// The cropped bitmap is requested at exactly the output size, so the photo item starts as
 		// W x H.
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
		
		// The size is kept before recycling so the mask bitmap below matches the photo.
		int iEditPhotoWidth = editPicture.getWidth( );
		int iEditPhotoHeight = editPicture.getHeight( );
		
		editPicture.recycle( );
		editPicture = null;
		
        // A mask is looked for only in collage output or in a file whose name also exists in the
        // save folder where SaveImage writes. SaveImage adds the GS mask to its PNG with
        // AddHiTiChunk, and GetMaskFromFile fills maskBitmap from the file; a found mask becomes a
        // type 7 item.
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
        		
        		// The mask's original bitmap is saved under /temp before the item is added.
        		GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, "/temp", maskItem, maskBitmap );
        		
        		m_EditDrawView.AddGarnish( maskItem );
            }
 
            // Recycled whether or not a mask was found.
            maskBitmap.recycle( );
            maskBitmap = null;           
        }
		
		return boResult;
 	}
 	
 	//============================================================================================================	
 	boolean InitGarnishByLastEdit( )
 	{
 		boolean boResult = false;
 		// The background's result is not checked here; the other items come from the XML written
 		// by onSaveInstanceState.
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
        		// SetImageFilter stores the filter with the enum's toString, so valueOf parses it
        		// back; an unknown name throws and lands in the catch below.
        		if( !garnishItem.GetFilter( ).contains( "NON_FILTER" ) )
        		{
        			ImageFilter.IMAGE_FILTER_TYPE filterType = 
                		ImageFilter.IMAGE_FILTER_TYPE.valueOf( garnishItem.GetFilter( ) );
        		
        			//filter first
        			garnishItem.SetBackUpViewScaleBitmap( );
        			SetImageFilter( garnishItem, filterType );
        		}
        	}
        	
        	// When the saved orientation differs from the freshly built view, the empty view is
        	// rotated, which also swaps the output size, before the items are added.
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
			// Any failure while opening or parsing the XML is reported as a missing source.
			ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_SOURCE_NOT_FOUND ) );
			e.printStackTrace( );
			
			return boResult;
		}
		
		// Re-applied filters mark the view as edited; clearing the flag means a restore alone does
		// not trigger the leave prompt.
		m_EditDrawView.SetEdit( false );		
		
		return true;
 	}

	/*********************************************************************************/ 	
 	void AddSnowGlobe( Intent data )
 	{
 		//force change to color garnish
 		onGarnishImageButtonClicked( m_ColorGarnishImageButton, 
 			"IMG_PRINGO/cgarnish" );
 		
 		//create garnish item
 		Bundle bundle = data.getExtras(); 
 		
 		// The garnish panel is opened above so the snow globe items appear while it is showing.
 		if( bundle != null )
 		{
 			String strEditPath = bundle.getString( "BUNDLE_MSG_PARTICLE_COLOR_PATH" );
 			String strMaskPath = bundle.getString( "BUNDLE_MSG_PARTICLE_GS_PATH" );
 			
 			ArrayList< String > strGarnishList = new ArrayList< String >( );
 			
 			if( strEditPath != null )
 				strGarnishList.add( strEditPath );
 			
 			if( strMaskPath != null )
 				strGarnishList.add( strMaskPath );
 			
 			if( strGarnishList.size( ) == 0 )
 				return;
 			
 			PointF pointF = new PointF( m_EditDrawView.GetViewWindowCenterX( ), 
 				m_EditDrawView.GetViewWindowCenterY( ) );
 			// A single picture gets compose ID -1; the colour and mask pictures share a new
 			// compose ID so they act as one group.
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
    				// Paths on the SD card are read as files with source 2; anything else is
    				// opened from assets with source 1.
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
					
					// The mask picture becomes a type 6 item and the colour picture a type 3 item.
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
					
	    			thumbnails.recycle( );
	    			thumbnails = null;
	    			
	    			// IDs of zero or below count as out of memory and stop the loop.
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
		// Text is rendered at a fixed 80 pixels; the plugin sends no size.
		int iSize = 80;
		int iColor = data.getIntExtra("font_color", 0);
		int type = data.getIntExtra("color_type", 0);
		int iGarnishType = 3;
		
		// color_type 1 makes a type 6 item instead of type 3.
		if(type==1)
		{
			iGarnishType = 6;
		}
		
		GarnishItem garnishItem = new GarnishItem(PictureEditActivity.this, iGarnishType);
		
		// Align 1 keeps the item centred on the view window centre; padding true keeps the
		// drawer's padded size.
		int iResult = InitTextGarnishItem(
			garnishItem, 
			new PointF( m_EditDrawView.GetViewWindowCenterX( ), m_EditDrawView.GetViewWindowCenterY( ) ), 
			strMSG, 
			strFontPath, 
			iSize, 
			iColor,
			1,	/*default is center*/
			true);
		
		if( iResult != 0 )
		{
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, iResult ) );
		}
		
		if( garnishItem != null )
		{
			m_EditDrawView.AddGarnish(garnishItem);
			m_EditDrawView.invalidate();
		}
		
		// Only type 0 colours go into the colour history.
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
 		// Draws the text into a new bitmap with TextDrawer, builds the item's view bitmap at the
 		// current scale, moves it for the alignment and saves the original under /temp. Returns 0
 		// or a BitmapMonitor error code.
 		TextDrawer td = new TextDrawer(PictureEditActivity.this);
        td.setText(strMSG);
        // An empty font path selects the monospace typeface.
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
        
        // Card text passes false and gets the unpadded size; typed text passes true.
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
		
        // The point starts as the item centre. Align 0 moves the centre right and down by half the
        // view bitmap, making the point the top-left corner; align 2 moves it left and down,
        // making the point the top-right corner; align 1 leaves it centred. A 200 x 60 view bitmap
        // at (100, 50) with align 0 ends centred at (200, 80).
        if(iAlign==0)
        {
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
        
        // The full-size bitmap is saved under /temp for the item and then recycled.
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

 		String strQRCode = data.getStringExtra("qrcode");
 		// The plugin sends the matrix as text; BitMatrix.parse rebuilds it with the plugin's set
 		// and unset markers, and a missing extra means nothing is added.
 		BitMatrix bitmatrix = strQRCode == null ? null : BitMatrix.parse(strQRCode, QRCodePluginActivity.QRCODE_SET, QRCodePluginActivity.QRCODE_UNSET);
 		int iColor = data.getIntExtra("color", Color.BLACK);
 		String strImaagePath = data.getStringExtra("image");
 		
 		if(bitmatrix!=null)
 		{
 	 		GarnishItem garnishItem = new GarnishItem(PictureEditActivity.this, 4);
 	 		
 	 		// Width and height -1 keep the drawer's own bitmap size; type 4 is used for QR code
 	 		// items.
 	 		int iResult = InitQRCodeGarnishItem(garnishItem, 
 	 			new PointF( m_EditDrawView.GetViewWindowCenterX( ), m_EditDrawView.GetViewWindowCenterY( ) ), 
 	 			bitmatrix, 
 	 			iColor, 
 	 			strImaagePath, 
 	 			1, /*default is center*/
 	 			-1,
 	 			-1);
 	 		
 	 		if( iResult != 0 )
 			{
 				ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(PictureEditActivity.this, iResult ) );
 			}
 			
 			if( garnishItem != null )
 			{
 				m_EditDrawView.AddGarnish(garnishItem);
 				m_EditDrawView.invalidate();
 			}
 			
 			// Unlike text, the QR colour goes into the colour history whatever its type.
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
 		// Draws the matrix, optional image and colour with QRCodeDrawer, optionally scales the
 		// result, then builds, aligns and saves the item the same way as InitTextGarnishItem.
 		QRCodeDrawer qd = new QRCodeDrawer(PictureEditActivity.this, bitmatrix, iColor, strImaagePath);
         
        //init empty bitmap
 		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(qd.getBitmapWidth(), qd.getBitmapHeight(), Bitmap.Config.ARGB_8888);
        
		if( !bmr.IsSuccess( ) )
 		{
 			return bmr.GetResult( );
 		}
 		
		Bitmap bmp = bmr.GetBitmap( );
		qd.drawBitmap(bmp);
		
		// Scaling happens only when both sizes are given; -1 in either keeps the natural size.
		if(iWidth!=-1 && iHeight!=-1)
		{
			bmr = BitmapMonitor.CreateScaledBitmap(bmp, iWidth, iHeight, true);
			
			if( !bmr.IsSuccess( ) )
	 		{
	 			return bmr.GetResult( );
	 		}
			
			// The unscaled bitmap is recycled only after the scaled copy succeeded.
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

    /**
     * Joins the non-empty business card fields, each followed by a newline, in a fixed order:
     * name, telephone, mobile, email, website, company, title, misc. With only a name and an email
     * it returns the name, a newline, the email and a newline; with no fields it returns an empty
     * string.
     */
    String MakeBusinessCardInfoString(Bundle dataBundle)
    {
        String outputString = "";

        String strTemp = dataBundle.getString("BUNDLE_MSG_BCI_NAME");

        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_TELEPHONE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_EMAIL");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_WEBSITE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";


        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_COMPANY");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_TITLE");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        strTemp = dataBundle.getString("BUNDLE_MSG_BCI_MISC");
        if (strTemp != null && strTemp.length() > 0)
            outputString += strTemp + "\n";

        return outputString;
    }

    /**
     * Encodes the card text as a UTF-8 QR code and builds a QR item at the position and size given
     * in the bundle. Returns -1 when the text is empty, the encoder returns nothing or anything
     * throws, otherwise the InitQRCodeGarnishItem result.
     */
    int CreateBCIQRCordGarnishItem( Bundle garnishBundle, GarnishItem garnishItem )
    {
        QRCodeWriter Writer = new QRCodeWriter();

        try
        {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();

            String bcInfoString = MakeBusinessCardInfoString( garnishBundle );

            if( bcInfoString.length() <= 0 )
            {
                return -1;
            }

            hints.put( EncodeHintType.CHARACTER_SET, "UTF-8" );

            // A 1 x 1 request lets the writer return its minimum size; the size from the bundle is
            // applied later by scaling.
            BitMatrix cBitMatrix = Writer.encode( bcInfoString, BarcodeFormat.QR_CODE, 1, 1, hints );

            if ( cBitMatrix == null )
            {
                return -1;
            }

            int qrCodeAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", 0);

            // Bundle positions are in output pixels: dividing by the view scale and adding
            // GetBoundX/GetBoundY gives view coordinates. At scale 1.667 with GetBoundX 180, a
            // left of 300 becomes 300 / 1.667 + 180 = 360.
            float qrCodeLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_QRCODE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float qrCodeTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_QRCODE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int iQRCodeWidth = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_WIDTH", 0);
            int iQRCodeHeight = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_HEIGHT", 0);

            return InitQRCodeGarnishItem( garnishItem, new PointF(qrCodeLeft, qrCodeTop), cBitMatrix, Color.BLACK, null, qrCodeAlign, iQRCodeWidth, iQRCodeHeight );

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * -999 is a sentinel default: a QR code is wanted only when the align key is present in the
     * bundle.
     */
    boolean NeedCreateQRCode( Bundle garnishBundle )
    {
        int qrCodeAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", -999);
        if( qrCodeAlign != -999 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds one text item per non-empty card field, business fields then greeting fields, each
     * positioned like the QR code and drawn unpadded in the default font. Returns 0, or the first
     * error code at once; items made before the error stay in the list, but the thread then sends
     * only the error.
     */
    int CreateTextGarnishItemList( Bundle garnishBundle, ArrayList<GarnishItem> garnishItemList )
    {
        // An empty font path makes InitTextGarnishItem use monospace.
        String strDefaultFont = "";

        // garnish type of a text item
        int iGarnishType = 3;

        // =================================================================================
        // business card
        // =================================================================================
        // name
        String strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_NAME");
        if( strTemp!= null && strTemp.length() > 0 )
        {
            // create graphic Item
            LOG.e("name strMSG", strTemp);
            // Each field has its own align, position, size and colour keys; missing ones read as
            // 0.
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_NAME_ALIGN", 0);

            float bciNameLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_NAME_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciNameTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_NAME_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciNameSize = garnishBundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", 0);
            int bciNameColor = garnishBundle.getInt("BUNDLE_MSG_BCI_NAME_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciNameLeft, bciNameTop), strTemp, strDefaultFont, bciNameSize, bciNameColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }

        }

        // Telephone
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_TELEPHONE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            // create graphic Item
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_ALIGN", 0);

            float bciTelephoneLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciTelephoneTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_TELEPHONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciTelephoneSize = garnishBundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE", 0);
            int bciTelephoneColor = garnishBundle.getInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciTelephoneLeft, bciTelephoneTop), strTemp, strDefaultFont, bciTelephoneSize, bciTelephoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Mobile Phone
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_MOBILE_PHONE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            // create graphic Item
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN", 0);

            float bciMobilePhoneLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciMobilePhoneTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciMobilePhoneSize = garnishBundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE", 0);
            int bciMobilePhoneColor = garnishBundle.getInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciMobilePhoneLeft, bciMobilePhoneTop), strTemp, strDefaultFont, bciMobilePhoneSize, bciMobilePhoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // email
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_EMAIL");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_EMAIL_ALIGN", 0);

            float bciEmailLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_EMAIL_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciEmailTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_EMAIL_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciEmailSize = garnishBundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_SIZE", 0);
            int bciEmailColor = garnishBundle.getInt("BUNDLE_MSG_BCI_EMAIL_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciEmailLeft, bciEmailTop), strTemp, strDefaultFont, bciEmailSize, bciEmailColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // website
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_WEBSITE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_WEBSITE_ALIGN", 0);

            float bciWebsiteLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciWebsiteTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_WEBSITE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciWebsiteSize = garnishBundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE", 0);
            int bciWebsiteColor = garnishBundle.getInt("BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciWebsiteLeft, bciWebsiteTop), strTemp, strDefaultFont, bciWebsiteSize, bciWebsiteColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Company
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_COMPANY");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_COMPANY_ALIGN", 0);

            float bciCompanyLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_COMPANY_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciCompanyTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_COMPANY_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciCompanySize = garnishBundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_SIZE", 0);
            int bciCompanyColor = garnishBundle.getInt("BUNDLE_MSG_BCI_COMPANY_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciCompanyLeft, bciCompanyTop), strTemp, strDefaultFont, bciCompanySize, bciCompanyColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Title
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_TITLE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_TITLE_ALIGN", 0);

            float bciTitleLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_TITLE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciTitleTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_TITLE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciTitleSize = garnishBundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_SIZE", 0);
            int bciTitleColor = garnishBundle.getInt("BUNDLE_MSG_BCI_TITLE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciTitleLeft, bciTitleTop), strTemp, strDefaultFont, bciTitleSize, bciTitleColor, iTextAlign, false );
            if( iRetCode == 0 )
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // misc
        strTemp = garnishBundle.getString("BUNDLE_MSG_BCI_MISC");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_BCI_MISC_ALIGN", 0);

            float bciMiscLeft = (garnishBundle.getFloat("BUNDLE_MSG_BCI_MISC_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float bciMiscTop = (garnishBundle.getFloat("BUNDLE_MSG_BCI_MISC_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int bciMiscSize = garnishBundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_SIZE", 0);
            int bciMiscColor = garnishBundle.getInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(bciMiscLeft, bciMiscTop), strTemp, strDefaultFont, bciMiscSize, bciMiscColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // =================================================================================
        // greeting card
        // =================================================================================
        // to someone
        strTemp = garnishBundle.getString("BUNDLE_MSG_GCI_TOSOMEONE");
        // Greeting card fields follow the same pattern and are added after the business card
        // fields.
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_ALIGN", 0);

            float gciTosomeoneLeft = (garnishBundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float gciTosomeoneTop = (garnishBundle.getFloat("BUNDLE_MSG_GCI_TOSOMEONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int gciTosomeoneSize = garnishBundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE", 0);
            int gciTosomeoneColor = garnishBundle.getInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(gciTosomeoneLeft, gciTosomeoneTop), strTemp, strDefaultFont, gciTosomeoneSize, gciTosomeoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // Content : greeting card
        strTemp = garnishBundle.getString("BUNDLE_MSG_GCI_CONTENTTYPE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", 0);

            float gciContentTypeLeft = (garnishBundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float gciContentTypeTop = (garnishBundle.getFloat("BUNDLE_MSG_GCI_CONTENTTYPE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int gciContentTypeSize = garnishBundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE", 0);
            int gciContentTypeColor = garnishBundle.getInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(gciContentTypeLeft, gciContentTypeTop), strTemp, strDefaultFont, gciContentTypeSize, gciContentTypeColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        // from someone
        strTemp = garnishBundle.getString("BUNDLE_MSG_GCI_FROMSOMEONE");
        if((strTemp!= null) && (strTemp.length() > 0))
        {
            int iTextAlign = garnishBundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN", 0);

            float gciFromsomeoneLeft = (garnishBundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_LEFT", 0)/m_ViewScale) + m_EditDrawView.GetBoundX();
            float gciFromsomeoneTop = (garnishBundle.getFloat("BUNDLE_MSG_GCI_FROMSOMEONE_TOP", 0)/m_ViewScale) + m_EditDrawView.GetBoundY();

            int gciFromsomeoneSize = garnishBundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE", 0);
            int gciFromsomeoneColor = garnishBundle.getInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR", 0);

            GarnishItem garnishItem = new GarnishItem(this, iGarnishType);
            // use default font path
            int iRetCode = InitTextGarnishItem( garnishItem, new PointF(gciFromsomeoneLeft, gciFromsomeoneTop), strTemp, strDefaultFont, gciFromsomeoneSize, gciFromsomeoneColor, iTextAlign, false );
            if(iRetCode == 0)
            {
                garnishItemList.add(garnishItem);
            }
            else
            {
                return iRetCode;
            }
        }

        return 0;
    }

	/**
	 * Shows the animated edit-button hint only the first time: the flag is stored before the hint
	 * appears, so it is not shown again even if the app stops while it is up.
	 */
	void CreateHint()
	{
		GlobalVariable_UserInfo GVUserInfo = new GlobalVariable_UserInfo(this);
		
		GVUserInfo.RestoreGlobalVariable();
		
		if(0 == GVUserInfo.GetShowEditHint())
		{
			GVUserInfo.SetShowEditHint( 1 );		
			GVUserInfo.SaveGlobalVariable();
		    
	        m_HintEditButtonGroupFrameLayout = (FrameLayout)this.findViewById(R.id.m_HintEditButtonGroupFrameLayout);
	        m_HintEditButtonGroupFrameLayout.setOnClickListener( new android.view.View.OnClickListener()
	        	{								    	            	
					public void onClick( View v )
					{
						onHintEditButtonGroupRelativeLayoutClicked(v);
					}
				});        
	        
	        m_HintEditButtonGroupFrameLayout.setVisibility(View.VISIBLE);
	        
	        m_HintEditButtonGroupWebView = (GifWebView) findViewById(R.id.m_HintEditButtonGroupWebView);				    
			WebSettings websettings = m_HintEditButtonGroupWebView.getSettings();
			websettings.setSupportZoom(false);
			websettings.setBuiltInZoomControls(false);
			
			// From Lollipop on the web view height is set to wrap content.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
				android.view.ViewGroup.LayoutParams params = m_HintEditButtonGroupWebView.getLayoutParams();
				params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
	         }
			// The background colour and its alpha are both cleared so the page shows over the
			// editor.
			m_HintEditButtonGroupWebView.setBackgroundColor(Color.TRANSPARENT);
			m_HintEditButtonGroupWebView.getBackground().setAlpha(0);
			m_HintEditButtonGroupWebView.loadUrl("file:///android_asset/HINT_PRINGO/edit_button_group_hint.html");			
		}
	}
					
	/**
	 * Tapping the hint stops the page load, hides the frame and removes its children, the web view
	 * included.
	 */
	public void onHintEditButtonGroupRelativeLayoutClicked(View v)
	{
        m_HintEditButtonGroupWebView.stopLoading();
		m_HintEditButtonGroupFrameLayout.setVisibility(View.GONE);
		m_HintEditButtonGroupFrameLayout.removeAllViews();
	}
	
	/**
	 * Binds every fine-adjust button on the first call, then shows the H or the V pair of groups
	 * for the current orientation, or hides all four.
	 */
	void ShowFineButtonGroup( boolean boShow )
	{		
		if( null == m_H1FineButtonGroupRelativeLayout )
		{
			m_H1FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_H1FineButtonGroupRelativeLayout);
			m_HFineSacleDownImageButton = (ImageButton)findViewById(R.id.m_HFineSacleDownImageButton);
			m_HFineSacleDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					// Scale buttons change the focused item's scale by 0.1 per tap.
					m_EditDrawView.SetFocusGarnishScale( -( 1f / 10f ) );
	            }
			});
			
			m_HFineSacleUpImageButton = (ImageButton)findViewById(R.id.m_HFineSacleUpImageButton);
			m_HFineSacleUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishScale( 1f / 10f );
	            }
			});			
		
			m_HRecoveryImageButton = (ImageButton)findViewById(R.id.m_HRecoveryImageButton);
			m_HRecoveryImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					// Recovery and Reflash act on the focused item through the draw view.
					m_EditDrawView.Recovery();
	            }
			});
			
			m_HReflashImageButton = (ImageButton)findViewById(R.id.m_HReflashImageButton);
			m_HReflashImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Reflash();
	            }
			});	
			
			m_H2FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_H2FineButtonGroupRelativeLayout);
			
			m_HFineDownImageButton = (ImageButton)findViewById(R.id.m_HFineDownImageButton);
			m_HFineDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					// Move buttons shift the focused item by 3 pixels per tap, with the sign
					// written in each listener.
					m_EditDrawView.SetFocusGarnishTrans( 0f, 3f );
	            }
			});
		
			m_HFineUpImageButton = (ImageButton)findViewById(R.id.m_HFineUpImageButton);
			m_HFineUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 0f, -3f );
	            }
			});
		
			m_HFineLeftImageButton = (ImageButton)findViewById(R.id.m_HFineLeftImageButton);
			m_HFineLeftImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 3f, 0f );
	            }
			});
			
			m_HFineRightImageButton = (ImageButton)findViewById(R.id.m_HFineRightImageButton);
			m_HFineRightImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( -3f, 0f );
	            }
			});
					
			m_V1FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_V1FineButtonGroupRelativeLayout);			
			m_VFineSacleDownImageButton = (ImageButton)findViewById(R.id.m_VFineSacleDownImageButton);
			m_VFineSacleDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishScale( -( 1f / 10f ) );
	            }
			});
			
			m_VFineSacleUpImageButton = (ImageButton)findViewById(R.id.m_VFineSacleUpImageButton);
			m_VFineSacleUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishScale( 1f / 10f );
	            }
			});			
		
			m_VRecoveryImageButton = (ImageButton)findViewById(R.id.m_VRecoveryImageButton);
			m_VRecoveryImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Recovery();
	            }
			});
			
			m_VReflashImageButton = (ImageButton)findViewById(R.id.m_VReflashImageButton);
			m_VReflashImageButton.setOnClickListener( new android.view.View.OnClickListener()
			{								    	            	
				public void onClick( View v )
	            {					
					m_EditDrawView.Reflash();
	            }
			});	
			
			m_V2FineButtonGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_V2FineButtonGroupRelativeLayout);
			
			m_VFineDownImageButton = (ImageButton)findViewById(R.id.m_VFineDownImageButton);
			m_VFineDownImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 0f, 3f );
	            }
			});
		
			m_VFineUpImageButton = (ImageButton)findViewById(R.id.m_VFineUpImageButton);
			m_VFineUpImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 0f, -3f );
	            }
			});
		
			m_VFineLeftImageButton = (ImageButton)findViewById(R.id.m_VFineLeftImageButton);
			m_VFineLeftImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( 3f, 0f );
	            }
			});
			
			m_VFineRightImageButton = (ImageButton)findViewById(R.id.m_VFineRightImageButton);
			m_VFineRightImageButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					m_EditDrawView.SetFocusGarnishTrans( -3f, 0f );
	            }
			});
	
		}
					
		if( false == boShow )
		{
			m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
		}
		else
		{
			if( m_EditDrawView.IsVertical() )
			{
				m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_V1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_V2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);			
			}
			else
			{
				m_H1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_H2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);			
			}		
		}
	}

	//黏檔層次按鈕
	void ShowGarnishLayerButton( boolean boShow )
	{
		// Binds the layer button and both orientation groups on the first call; hiding the button
		// also hides both groups.
		if( null == m_GarnishLayerButton )
		{		
			m_GarnishLayerButton = (ImageButton)findViewById(R.id.m_GarnishLayerButton);
			m_GarnishLayerButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {
					OnShowVHGarnishLayerButtonClicked();
	            }
			});						
		
			//垂直		
			m_VGarnishMoveLayerRelativeLayout = (RelativeLayout)findViewById(R.id.m_VGarnishMoveLayerRelativeLayout);
			m_VGarnishLayerUpButton = (ImageButton)findViewById(R.id.m_VGarnishLayerUpButton);
			m_VGarnishLayerUpButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {				
					// After a swap the group is reopened so the up/down enable states follow the
					// item's new layer.
					m_EditDrawView.SwapGarnishLayer(true);
					OpenVHGarnishLayerButton();
	            }
			});
						
			m_VGarnishLayerDownButton = (ImageButton)findViewById(R.id.m_VGarnishLayerDownButton);
			m_VGarnishLayerDownButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {					
					m_EditDrawView.SwapGarnishLayer(false);
					OpenVHGarnishLayerButton();
	            }
			});
			
			//水平
			m_HGarnishMoveLayerRelativeLayout = (RelativeLayout)findViewById(R.id.m_HGarnishMoveLayerRelativeLayout);
			m_HGarnishLayerUpButton = (ImageButton)findViewById(R.id.m_HGarnishLayerUpButton);
			m_HGarnishLayerUpButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {				
					m_EditDrawView.SwapGarnishLayer(true);
					OpenVHGarnishLayerButton();
	            }
			});
						
			m_HGarnishLayerDownButton = (ImageButton)findViewById(R.id.m_HGarnishLayerDownButton);
			m_HGarnishLayerDownButton.setOnClickListener(new View.OnClickListener()
			{								    	            	
				public void onClick(View v) 
	            {					
					m_EditDrawView.SwapGarnishLayer(false);
					OpenVHGarnishLayerButton();
	            }
			});
		}
		
		if( boShow == true )
		{
			m_GarnishLayerButton.setVisibility(View.VISIBLE);
		}
		else
		{
			m_GarnishLayerButton.setVisibility(View.GONE);
			m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
			m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes when either group is visible and opens the right one when neither is.
	 */
	void OnShowVHGarnishLayerButtonClicked()
	{			
		if( ( true == m_VGarnishMoveLayerRelativeLayout.isShown() ) ||
			( true == m_HGarnishMoveLayerRelativeLayout.isShown() ) )
		{
			CloseVHGarnishLayerButton();
		}
		else if( ( false == m_VGarnishMoveLayerRelativeLayout.isShown() ) &&
			     ( false == m_HGarnishMoveLayerRelativeLayout.isShown() ) )
		{
			OpenVHGarnishLayerButton();
		}
	}
	
	void CloseVHGarnishLayerButton()
	{
		m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
		m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both groups are hidden first so only the one for the current orientation ends up visible.
	 */
	void OpenVHGarnishLayerButton()
	{
		m_VGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
		m_HGarnishMoveLayerRelativeLayout.setVisibility(View.GONE);
			
		SetVHGarnishLayerButtonEnableState();			
	}
	
	/**
	 * Each button is disabled, then enabled again only when the draw view says the focused item
	 * can move that way.
	 */
	void SetVHGarnishLayerButtonEnableState()
	{		
		if( m_EditDrawView.IsVertical() )
		{
			m_VGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);
								
			m_VGarnishLayerUpButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveUpLayer() )
				m_VGarnishLayerUpButton.setEnabled(true);			
			
			m_VGarnishLayerDownButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveDownLayer() )
				m_VGarnishLayerDownButton.setEnabled(true);
		}
		else
		{
			m_HGarnishMoveLayerRelativeLayout.setVisibility(View.VISIBLE);
								
			m_HGarnishLayerUpButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveUpLayer() )
				m_HGarnishLayerUpButton.setEnabled(true);
			
			m_HGarnishLayerDownButton.setEnabled(false);
			if( m_EditDrawView.CanGarnishMoveDownLayer() )
				m_HGarnishLayerDownButton.setEnabled(true);
		}
	}

    /**
     * Builds two photo thumbnails at a quarter of output size: m_DefaultOrgThumbnailBmp, the photo
     * placed as in the view on white, and m_DefaultOrgThumbnailNoMatrixBmp, the photo without
     * placement. fScale is m_ViewScale / 4 and turns view pixels into thumbnail pixels. Returns
     * false when a bitmap cannot be made.
     */
    boolean CreateDefaultOrgThumbnail(float fScale, float fBoundX, float fBoundY) {
        LOG.i("CreateDefaultOrgThumbnail", "CreateDefaultOrgThumbnail");
        float fPhotoX = 0, fPhotoY = 0;

        float[] MatrixValue;
        MatrixValue = new float[9];

        GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();

        garnishItem.GetMatrix().getValues(MatrixValue);

        // To draw by offscreen bitmap canvas, because bitmap size has changed.
        // Scale and move back to top-left first, because bitmap size has
        // changed.
        // Calculate translate factor
        fPhotoX = MatrixValue[Matrix.MTRANS_X] * fScale;
        fPhotoY = MatrixValue[Matrix.MTRANS_Y] * fScale;

        // The translation is made relative to the bound: with fScale 0.417, a photo translate of
        // 180 and GetBoundX of 180 give 0.
        fPhotoX -= fBoundX * fScale;
        fPhotoY -= fBoundY * fScale;

        Matrix cm = new Matrix();

        // Rotation and item scale are pre-applied, so they act on the bitmap before the
        // translation moves it.
        cm.setTranslate(fPhotoX, fPhotoY);
        cm.preRotate(garnishItem.GetDegree());
        cm.preScale(garnishItem.GetScale(), garnishItem.GetScale());

        CreateDefaultOrgThumbnailMatrix(cm);
        // The old bitmap is recycled only after the field points at the new one.
        Bitmap DeleteDefaultOrgThumbnailBmp = m_DefaultOrgThumbnailBmp;

        // draw bitmap
        BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_iW4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,
                m_iH4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        if (!bmr.IsSuccess()) {
            return false;
        }
        Bitmap DefaultOrgThumbnailBmp = bmr.GetBitmap();
        DefaultOrgThumbnailBmp.eraseColor(getResources().getColor(R.color.WHITE));

        Canvas canvas = new Canvas(DefaultOrgThumbnailBmp);

        // draw background
        canvas.setMatrix(cm);
        // The scale after the placement matrix turns the view bitmap into thumbnail pixels.
        canvas.scale(fScale, fScale);

        canvas.drawBitmap(garnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);

        // replace
        m_DefaultOrgThumbnailBmp = DefaultOrgThumbnailBmp;

        if (null != DeleteDefaultOrgThumbnailBmp) {
            DeleteDefaultOrgThumbnailBmp.recycle();
        }

        if (null != m_DefaultOrgThumbnailNoMatrixBmp) {
            m_DefaultOrgThumbnailNoMatrixBmp.recycle();
        }

        m_DefaultOrgThumbnailNoMatrixBmp = null;

        if (null == m_DefaultOrgThumbnailNoMatrixBmp) {
            // The unplaced thumbnail is the view bitmap times view scale / 4: a 720-pixel-wide
            // view bitmap at scale 1.667 gives 300, and drawing it at fScale fills that size.
            int iUIWidth = (int)(garnishItem.GetUIBitmap(true).getWidth() * m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);
            int iUIHeight = (int)(garnishItem.GetUIBitmap(true).getHeight() * m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

            bmr = BitmapMonitor.CreateBitmap(iUIWidth, iUIHeight, Bitmap.Config.ARGB_8888);
            if (!bmr.IsSuccess()) {
                return false;
            }

            m_DefaultOrgThumbnailNoMatrixBmp = bmr.GetBitmap();
            if (null == m_DefaultOrgThumbnailNoMatrixBmp)
                return false;

            Canvas canvas1 = new Canvas(m_DefaultOrgThumbnailNoMatrixBmp);

            canvas1.scale(fScale, fScale);

            canvas1.drawBitmap(garnishItem.GetUIBitmap(true), 0, 0, m_NormalPaint);
        }

        return true;
    }

    /**
     * Keeps one Matrix instance and copies the latest placement into it, so FilterAdapter reads
     * the current one.
     */
    void CreateDefaultOrgThumbnailMatrix(Matrix matrix) {
        if (null == m_DefaultOrgThumbnailMatrix) {
            m_DefaultOrgThumbnailMatrix = new Matrix();
        }

        m_DefaultOrgThumbnailMatrix.reset();
        m_DefaultOrgThumbnailMatrix.set(matrix);
    }

    /**
     * Same placement as CreateDefaultOrgThumbnail, but draws GetUIBitmap() without the true
     * argument into m_DefaultUIThumbnailBmp, the border item background, and refreshes the shared
     * matrix.
     */
    boolean CreateDefaultUIThumbnail(float fScale, float fBoundX, float fBoundY) {
        LOG.i("CreateDefaultUIThumbnail", "CreateDefaultUIThumbnail");
        float fPhotoX = 0, fPhotoY = 0;

        float[] MatrixValue;
        MatrixValue = new float[9];

        GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();

        garnishItem.GetMatrix().getValues(MatrixValue);

        // To draw by offscreen bitmap canvas, because bitmap size has changed.
        // Scale and move back to top-left first, because bitmap size has
        // changed.
        // Calculate translate factor
        fPhotoX = MatrixValue[Matrix.MTRANS_X] * fScale;
        fPhotoY = MatrixValue[Matrix.MTRANS_Y] * fScale;

        fPhotoX -= fBoundX * fScale;
        fPhotoY -= fBoundY * fScale;

        Matrix cm = new Matrix();

        cm.setTranslate(fPhotoX, fPhotoY);
        cm.preRotate(garnishItem.GetDegree());
        cm.preScale(garnishItem.GetScale(), garnishItem.GetScale());

        CreateDefaultOrgThumbnailMatrix(cm);

        Bitmap DeleteDefaultIUThumbnailBmp = m_DefaultUIThumbnailBmp;

        // draw bitmap
        BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_iW4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,
                m_iH4x6 / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
        if (!bmr.IsSuccess()) {
            return false;
        }
        Bitmap DefaultUIThumbnailBmp = bmr.GetBitmap();
        DefaultUIThumbnailBmp.eraseColor(getResources().getColor(R.color.WHITE));

        Canvas canvas = new Canvas(DefaultUIThumbnailBmp);

        // draw background
        canvas.setMatrix(cm);
        canvas.scale(fScale, fScale);

        canvas.drawBitmap(garnishItem.GetUIBitmap(), 0, 0, m_NormalPaint);

        // replace
        m_DefaultUIThumbnailBmp = DefaultUIThumbnailBmp;

        if (null != DeleteDefaultIUThumbnailBmp) {
            DeleteDefaultIUThumbnailBmp.recycle();
        }

        return true;
    }

    /**
     * Recomputes border and filter item sizes and both thumbnails, then refreshes whichever lists
     * exist. Called on entering the filter or border panel, from CreateFilter and CreateBorder,
     * and from the draw view listener.
     */
    boolean CreatePictureEditThumbnail() {
        LOG.i("CreatePictureEditThumbnail", "CreatePictureEditThumbnail");
        boolean boResult = false;

        float fScale = m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE;

        m_BorderViewHorizontalSpacing = 12;
        m_FilterViewHorizontalSpacing = 12;

        //
        // Photo Thumbnail
        //
        // create a default thumbnail to toolbar or border
        m_iBorderItemSizeWidth = (int)(m_iW4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_BorderViewHorizontalSpacing;
        // 1200 x 1800 at scale 1.667 gives items 180 + 12 = 192 wide and 270 high; after rotation
        // they become 282 x 180.
        m_iBorderItemSizeHeight = (int)(m_iH4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

        m_iFilterItemSizeWidth = (int)(m_iW4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE) + m_FilterViewHorizontalSpacing;
        m_iFilterItemSizeHeight = (int)(m_iH4x6 / m_ViewScale / DEFAULT_ORG_THUMBNAIL_VIEW_SCALE);

        boResult = CreateDefaultOrgThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY());
        if (!boResult) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }

        boResult = CreateDefaultUIThumbnail(fScale, m_EditDrawView.GetBoundX(), m_EditDrawView.GetBoundY());
        if (!boResult) {
            ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
            return false;
        }

        // Border items get their backgrounds redrawn; filter items lose their cached previews and
        // get the new unplaced thumbnail.
        if (null != m_BorderAdapter) {
            m_BorderAdapter.ReflashViewScope();
        }
        if (null != m_FilterAdapter) {
            m_FilterAdapter.ClearCache();
            m_FilterAdapter.SetOrgThumbnail(m_DefaultOrgThumbnailNoMatrixBmp);
            m_FilterAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Binds the roller panel on the first call, then replaces the catalog adapter and starts a new
     * loader over the SD config folder and the assets catthumb folder;
     * RollerCatalogLoadFinishListener attaches the adapter and loads the current catalog's
     * rollers.
     */
    boolean CreateRollerCatalog() {
        if (null == m_RollerGroupRelativeLayout) {
            m_RollerViewHorizontalSpacing = 12;
            m_RollerCatalogHorizontalListView = (HorizontalListView) findViewById(R.id.m_RollerCatalogHorizontalListView);
            m_RollerCatalogRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerCatalogRelativeLayout);

            m_RollerListRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerListRelativeLayout);
            // The list panel is one roller item plus four spacings high: 216 + 48 = 264 on a
            // 1080-pixel screen.
            RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    m_iRollerItemSize + m_RollerViewHorizontalSpacing * 4);
            paramList.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            paramList.addRule(RelativeLayout.ABOVE, R.id.m_RollerCatalogRelativeLayout);
            m_RollerListRelativeLayout.setLayoutParams(paramList);

            m_OpenRollerListImageButton = (ImageButton) findViewById(R.id.m_OpenRollerListImageButton);
            m_OpenRollerListImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenRollerListImageButton(v);
                }
            });

            m_RollerDownloadCenterImageButton = (ImageButton) findViewById(R.id.m_RollerDownloadCenterImageButton);
            // The download button takes the border catalog item size and spacing, so it matches
            // the border panel's button.
            m_RollerDownloadCenterImageButton.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_RollerDownloadCenterImageButton.getLayoutParams().width = m_iBorderCatalogItemSize;

            ((RelativeLayout.LayoutParams) m_RollerDownloadCenterImageButton.getLayoutParams()).setMargins(
                    m_BorderCatalogrViewHorizontalSpacing, 0, m_BorderCatalogrViewHorizontalSpacing, 0);

            m_RollerDownloadCenterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVerifyBeforeDownloadCeneter(Verify.VerifyToWhere.RollerPage);
                }
            });

            m_RollerGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerGroupRelativeLayout);
            m_RollerHorizontalListView = (HorizontalListView) findViewById(R.id.m_RollerHorizontalListView);

            m_ApplyRollerButton = (Button) findViewById(R.id.m_ApplyRollerButton);
            m_ApplyRollerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApplyRollerButtonClicked(v);
                }
            });

            m_CancelRollerButton = (Button) findViewById(R.id.m_CancelRollerButton);
            m_CancelRollerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelRollerButtonClicked(v);
                }
            });

            m_ClearRollerButton = (Button) findViewById(R.id.m_ClearRollerButton);
            m_ClearRollerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClearRollerButtonClicked(v);
                }
            });

            m_RollerGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_RollerGroupRelativeLayout);
        }

        // The roller list stays hidden until RollerLoadFinishListener shows the new catalog's
        // rollers.
        m_RollerHorizontalListView.setVisibility(View.INVISIBLE);

        if (null != m_RollerCatalogAdapter) {
            m_RollerCatalogHorizontalListView.setAdapter(null);

            m_RollerCatalogAdapter.StopReflashThumbnail();
            m_RollerCatalogAdapter.ClearCache();
            m_RollerCatalogAdapter = null;
        }

        m_RollerCatalogAdapter = new RollerCatalogAdapter(
                this
                , m_RollerCatalogHorizontalListView
                , HORIZONTAL_CACHE_BITMAP_SIZE
                , PENDDING_SIZE);

        String strRollerCatalogPath = "IMG_PRINGO/roller";
        GarnishSecurity security = m_RollerGarnishSecurity;

        if (null != m_RollerCatalogLoader) {
            m_RollerCatalogLoader.Stop();
            m_RollerCatalogLoader = null;
        }

        if (null == m_RollerCatalogLoadFinishListener) {
            m_RollerCatalogLoadFinishListener = new RollerCatalogLoadFinishListener();
        }

        if (null == m_strRollerCatalogPathList) {
            m_strRollerCatalogPathList = new ArrayList<>();
        }

        m_RollerCatalogLoader = new RollerCatalogLoader(
                this
                , security
                , m_RollerCatalogLoadFinishListener);
        // The first argument is the config folder under the app's SD root, the second the
        // thumbnail folder inside assets; the loader fills m_strRollerCatalogPathList.
        m_RollerCatalogLoader.LoadThumbnailFromSDCardAndAssets(FileUtility.GetSDAppRootPath(this) + "/"
                        + strRollerCatalogPath + "/config"
                , strRollerCatalogPath + "/catthumb"
                , m_strRollerCatalogPathList);
        m_RollerCatalogLoader.execute();

        return true;
    }

    /**
     * Toggles the roller list panel and matches the button icon, deciding by whether the roller
     * list itself is shown.
     */
    public void onOpenRollerListImageButton(View v) {
        if (m_RollerHorizontalListView.isShown()) {
            m_RollerListRelativeLayout.setVisibility(View.GONE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_open_border_list);
        } else {
            m_RollerListRelativeLayout.setVisibility(View.VISIBLE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_close_border_list);
        }
    }

    /**
     * Replaces the roller adapter and, when the catalog passes CheckItemVerify, loads its roller
     * thumbnails. A failed check returns false before any loader starts, so the new adapter is not
     * attached.
     */
    boolean CreateRoller(String strCatalogFilePath) {
        if (null != m_RollerAdapter) {
            m_RollerHorizontalListView.setAdapter(null);

            m_RollerAdapter.StopReflashThumbnail();
            m_RollerAdapter.ClearCache();
            m_RollerAdapter = null;
        }

        m_RollerAdapter = new RollerAdapter(
                this
                , m_RollerHorizontalListView
                , HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE);

        GarnishSecurity security = m_RollerGarnishSecurity;

        if (null == m_strRollerThumbnailPathList) {
            m_strRollerThumbnailPathList = new ArrayList<>();
        }

        // thumbnails sit in <catalog root>/<catalog folder>/thumb
        String strRollerFolder = GarnishItemUtility.GetCatalogFolderName(strCatalogFilePath);
        // For IMG_PRINGO/roller/catthumb/a.png the folder path becomes IMG_PRINGO/roller before
        // the catalog folder and /thumb are appended.
        String strRollerFolderPath = FileUtility.GetFolderFullPath(strCatalogFilePath).replace("/catthumb", "");

        strRollerFolderPath += "/" + strRollerFolder + "/thumb";

        if (null != m_RollerLoader) {
            m_RollerLoader.Stop();

            m_RollerLoader = null;
        }

        if (null == m_RollerLoadFinishListener) {
            m_RollerLoadFinishListener = new RollerLoadFinishListener();
        }

        LOG.i("CheckItemVerify strCatalogFilePath", strCatalogFilePath);
        if (!security.CheckItemVerify(strCatalogFilePath)) {
            return false;
        }
        m_RollerLoader = new RollerLoader(
                this
                , null
                , m_RollerLoadFinishListener);
        m_RollerLoader.LoadThumbnailFromSDCardAndAssets(strRollerFolderPath
                , strRollerFolderPath
                , m_strRollerThumbnailPathList);
        m_RollerLoader.execute();

        return true;
    }

    public void onApplyRollerButtonClicked(View v) {
        // Type 2 strokes are added alone; otherwise type 0 and type 1 are each added when present.
        // The garnish panel opens before each add and the strokes are cleared afterwards.
        m_EditDrawView.ResetZoom();

        if (HaveRoller(2)) {
            onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
            AddRoller(2);
        } else {
            if (HaveRoller(0)) {
                onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
                AddRoller(0);
            }

            if (HaveRoller(1)) {
                onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
                AddRoller(1);
            }
        }

        m_EditDrawView.ClearRoller();
    }

    boolean HaveRoller(int iType) {
        boolean boRet = false;

        if (m_EditDrawView.HaveRoller(iType)) {
            boRet = true;
        }
        return boRet;
    }

	/*
	 * Roller Relative Functions
	 */
	boolean AddRoller( int iType )
    {
    	// Turns the strokes of one roller type into garnish items: the region bounds are grown by
    	// the largest roller size, drawn at view size, scaled to output size and added at the
    	// region centre; type 2 is rendered twice under one compose ID. Returns false for an empty
    	// region or a bitmap failure.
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
		
		// Bounds 100 x 40 at (200, 300) with a largest roller of 20 give x 190, y 290 and 120 x
		// 60; at scale 1.667 the stored bitmap is 200 x 100.
		float fEnlargedValue = 0 + m_EditDrawView.GetMaxRollerSize( iType );
		
		int iX 			= (int)( rect.left - ( fEnlargedValue / 2 ) );
		int iY 			= (int)( rect.top - ( fEnlargedValue / 2 ) );
		int iWidth 		= (int)( rect.width() + fEnlargedValue );
		int iHeight 	= (int)( rect.height() + fEnlargedValue );
		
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
    	long lComposeID			= GarnishItem.CreateComposeID();
    	
    	// Type 2 loops twice: pass 1 renders type 0 into a type 3 item, pass 2 renders type 1 into
    	// a type 6 item.
    	if( iRollerType == RENDER_ROLLER_TYPE_MULTIPLE )
    	{
    		iTimes = 2;
    	}
    	
    	for( int i = iLoopStart ; i <= iTimes ; i++ )
    	{
    		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap( iWidth, iHeight, Bitmap.Config.ARGB_8888 );
    		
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
			
			// Only the paired type 2 items get a compose ID.
			if( iRollerType == RENDER_ROLLER_TYPE_MULTIPLE )
			{
				lGarnishID = m_EditDrawView.AddGarnish( OrgBmp, new PointF( rect.centerX(), rect.centerY() ), iChangeRollerType, null, 0, lComposeID );
			}
			else
			{
				lGarnishID = m_EditDrawView.AddGarnish( OrgBmp, new PointF( rect.centerX(), rect.centerY() ), iChangeRollerType, null, 0 );
			}

			// Only -1 is treated as failure here.
			if( lGarnishID == -1 )
			{
				ShowGetBitmapErrorAlertDialog( getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY ) );
				return false;
			}
			
			GarnishItem retGarnishItem = m_EditDrawView.GetGarnishFromLast( lGarnishID );
			
			// The output-size bitmap is saved under /temp for the new item, then both bitmaps are
			// recycled.
			GarnishItem.SaveGarnishORGBitmap( PictureEditActivity.this, "/temp", retGarnishItem, OrgBmp );
			
			OrgBmp.recycle();
			bmp.recycle();
    	}
		
    	return true;
    }
    
    /**
     * Returns to the brush/roller chooser and discards the strokes.
     */
    public void onCancelRollerButtonClicked( View view )
    {
    	m_EditDrawView.ResetZoom();
    	onBrushAndRollerImageButtonClicked( m_BrushAndRollerImagebutton );
    	m_EditDrawView.ClearRoller();
    }
    
    /**
     * Clears the strokes on screen without leaving roller mode.
     */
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
		// Binds the brush panel on the first call; the adapter is replaced and BrushLoader rebinds
		// it on every call.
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
	        // Both fixed buttons are one brush item square with a spacing gap on the right.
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
     * Colour for a brush position, or 0, fully transparent, past the end of the list.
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

	public void onApplyBrushButtonClicked( View view )
    {	
		// Both brush types can be present; each one found is added as its own item after opening
		// the garnish panel, then the strokes are cleared.
		m_EditDrawView.ResetZoom();
		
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
		
		m_EditDrawView.ClearBrush();
    }
    
    /**
     * Returns to the brush/roller chooser and discards the strokes.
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
    
    /**
     * Selects the GS brush: GS_COLOR with brush type 1 and no recent colour checked.
     */
    public void onGSBrushImageButtonClicked( View view )
    {
    	SetBrushColor( getResources().getColor( R.color.GS_COLOR ) );
    	SetBrushType( 1 );
    	m_iSelectBrush = -1;
    	m_BrushAdapter.ReflashViewScope();
    }
    
    public void onColorPaintBrushImageButtonClicked( View view )
    {
    	Intent intent = new Intent();
		intent.setClass( PictureEditActivity.this, QRCodePluginActivity.class );
		Bundle bundle = new Bundle();	
		// Page 2 of the plugin is the colour page used for the brush.
		bundle.putInt( "ONLYPAGE", 2 );	
		intent.putExtras( bundle );
		// REQUEST_QRCODE_PLUGIN_ACTIVITY_ONLYPAGE is expected to come back through the activity
		// result and reach SetBrushFromColorPaint.
		startActivityForResult( intent, JumpInfo.REQUEST_QRCODE_PLUGIN_ACTIVITY_ONLYPAGE );
    }
    
    /**
     * color_type 0 gives a type 0 brush and goes into the colour history; any other value gives
     * type 1.
     */
    public void SetBrushFromColorPaint( Intent data )
    {
    	int color = data.getIntExtra( "color", Color.BLACK );
    	int iType = data.getIntExtra( "color_type", 0 );
    	  	
    	SetBrushColor( color );
    	
    	if( iType == 0 )
    	{	
    		SetBrushType( 0 );
    	}
    	else
    	{
    		SetBrushType( 1 );
    	}
    	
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
    
    /**
     * Turns the strokes of one brush type into a garnish item, type 0 into item type 3 and type 1
     * into item type 6: the region bounds grow by 30 plus the largest brush size, are drawn at
     * view size and scaled to output size. Returns false for an empty region or a bitmap failure.
     */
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
		
		// Bounds 100 x 50 at (200, 300) with a largest brush of 20 grow by 50 to x 175, y 275 and
		// 150 x 100; at scale 1.667 the stored bitmap is 250 x 166.
		float fEnlargedValue = 30 + m_EditDrawView.GetMaxBrushSize( iType );
		
		int iX 			= (int)( rect.left - ( fEnlargedValue / 2 ) );
		int iY 			= (int)( rect.top - ( fEnlargedValue / 2 ) );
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
		
		// Placed at the region centre in view coordinates; only -1 is treated as failure.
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
		// Thumbnails come first because the new adapter copies m_DefaultOrgThumbnailNoMatrixBmp
		// and the list height uses the item sizes.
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
		
		// The old adapter is detached, stopped and cleared before a new one is made.
		if( m_FilterAdapter != null )
		{
			m_FilterHorizontalListView.setAdapter( null );
			m_FilterAdapter.StopReflashThumbnail();
	    	m_FilterAdapter.ClearCache();
	    	m_FilterAdapter = null;
		}		
		
		m_FilterAdapter = new FilterAdapter( PictureEditActivity.this, m_FilterHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE );
		m_FilterAdapter.SetOrgThumbnail( m_DefaultOrgThumbnailNoMatrixBmp );
		FakeLoadFilterFromSDCard();

		return true;
	}

    //----------------------------------------------------------------------------------------------------
	// Methods
	//----------------------------------------------------------------------------------------------------
	/** 
	 * Fill the filter list with the built-in filter names and types,
	 * then size the filter list view and bind its adapter
	 */
	void FakeLoadFilterFromSDCard()
	{
		// Fixed at 36 on every call; FilterAdapter reports this count.
		m_iFilterCount = 36;
		
		if(m_FilterColorValueList == null)
		{
			// Built only once: names in a first pass and filter types in a second, both by
			// position, so entry i pairs the i-th name with the i-th type. A new filter needs a
			// line in both passes and a larger count; 1 + 33 + 2 names match 1 + 11 + 22 + 2
			// types.
			m_FilterColorValueList = new ArrayList<FilterColorValue>();
			
			for(int i=0; i<m_iFilterCount; i++)
				m_FilterColorValueList.add(new FilterColorValue());
			
			int iArrayIndex = 0;
			
			// first entry (no filter) has no name resource
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = -1;
			
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DREAM;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_PINK;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DEW;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BLOOM;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_MORNING;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_MODEL;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_NIGHT;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_NEPTUNE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DAWN;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FOREST;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BABY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_JOYFUL;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FOOD;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FOG;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_HAPPY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_STRONG;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BRIGHT;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_WARM;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SHY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_CANDY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DARK;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_FAIRY;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SMILE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_GREEN;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_WORN;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_LIGHT;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BEIGE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SUNSET;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_STAR;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_BLUSH;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_LOVE;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SNOW;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_DUSK;
			
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_SEPIA;
			m_FilterColorValueList.get(iArrayIndex++).m_iFilterName = R.string.FN_RANDW;
						
			iArrayIndex = 0;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON;
			
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_28;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_29;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_30;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_31;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_32;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_33;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_34;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_35;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_36;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_37;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_38;
			
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP1;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP2;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP3;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP4;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP5;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP6;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP7;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP8;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP9;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP10;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP11;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP12;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP13;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP14;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP15;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP16;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP17;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP18;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP19;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP20;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP21;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP22;
			
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1;
			m_FilterColorValueList.get(iArrayIndex++).m_FilterType 		= ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1;
			
			// One seventh of the larger thumbnail side: 270 / 7 = 38 for a 192 x 270 item, 282 / 7
			// = 40 for a 282 x 180 item.
			m_iFilterItemNameSizeHeight = m_iFilterItemSizeHeight / 7;
			
			if(m_iFilterItemSizeHeight < m_iFilterItemSizeWidth)
				m_iFilterItemNameSizeHeight = m_iFilterItemSizeWidth / 7;
		}
		
		// List height is thumbnail plus caption, e.g. 270 + 38 = 308.
		m_FilterHorizontalListView.getLayoutParams().height = (m_iFilterItemSizeHeight + m_iFilterItemNameSizeHeight);
		
		m_FilterHorizontalListView.setAdapter(m_FilterAdapter);
		m_FilterAdapter.notifyDataSetChanged();
	}

	//*******************************************************************************************************
	//	function : Image Filter
	//*******************************************************************************************************
	void SetImageFilter(GarnishItem garnishItem , ImageFilter.IMAGE_FILTER_TYPE filterType)
	{		
		// Works on a copy of the backed-up unfiltered view bitmap, so a new filter replaces the
		// old one rather than stacking on it; the filter is stored by its toString name, which
		// InitGarnishByLastEdit parses back.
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
		// Runs only when the values differ from the defaults. It starts from the backed-up
		// filtered bitmap, so the changes sit on top of the chosen filter without stacking on
		// earlier changes; hue goes to the image filter as 0 but is stored with the item along
		// with the rest.
		if(filterColorValue.HaveModifyHSLCValue())
		{			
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
		// Values are kept per filter entry, so each filter keeps its own changes when the user
		// switches.
		m_FilterColorValueList .get(iID).m_fHue = fHue;
		m_FilterColorValueList .get(iID).m_fSaturation = fSaturation;
		m_FilterColorValueList .get(iID).m_fLight = fLight;
		m_FilterColorValueList .get(iID).m_fContrast = fContrast;
		LOG.e("FilterColorSelectorListener", " fHue " + String.valueOf(fHue) + " fSaturation " + String.valueOf(fSaturation) +
				" fLight " + String.valueOf(fLight) + " fContrast " + String.valueOf(fContrast));
    }
	
   void InitFilterColorHSLCPosition(int iID)
   {
	   // Moves the selector's controls to the stored values of that filter.
	   m_FilterColorSelector.SetHSLCAndPostion(m_FilterColorValueList .get(iID).m_fHue, m_FilterColorValueList .get(iID).m_fSaturation,
		   m_FilterColorValueList .get(iID).m_fLight, m_FilterColorValueList .get(iID).m_fContrast);
   }
   
   //*******************************************************************************************************
   //	function : Border function
   //*******************************************************************************************************
   boolean CreateBorderCatalog()
	{
		// Binds the border panel on the first call, then replaces the catalog adapter and starts a
		// loader over the vertical or horizontal border folders, with the matching checker, chosen
		// by the view's current orientation.
		boolean boSuccess = true;
		
		boolean boVertical = true;
		
		if(m_BorderGroupRelativeLayout == null)
		{
			m_BorderCatalogrViewHorizontalSpacing = 12;
			
			m_BorderGroupRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderGroupRelativeLayout);
			m_BorderCatalogRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderCatalogRelativeLayout);
			m_BorderCatalogHorizontalListView= (HorizontalListView)findViewById(R.id.m_BorderCatalogHorizontalListView);
			
			m_BorderListRelativeLayout = (RelativeLayout)findViewById(R.id.m_BorderListRelativeLayout);
			// The border list panel is two border items high and sits above the catalog row.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, m_iBorderItemSize * 2);
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			param.addRule(RelativeLayout.ABOVE, R.id.m_BorderCatalogRelativeLayout);
			m_BorderListRelativeLayout.setLayoutParams(param);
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
		
		
		// The border list stays hidden until BorderLoadFinishListener shows the new catalog's
		// borders.
		m_BorderHorizontalListView.setVisibility(View.INVISIBLE);
		if(m_BorderCatalogAdapter != null)
		{
			m_BorderCatalogHorizontalListView.setAdapter(null);
			m_BorderCatalogAdapter.StopReflashThumbnail();
			m_BorderCatalogAdapter.ClearCache();
			m_BorderCatalogAdapter = null;
		}	
		
		m_BorderCatalogAdapter = new BorderCatalogAdapter(this, m_BorderCatalogHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE);
		
		
		String strBorderCatalogPath = "IMG_PRINGO/vborder";
		GarnishSecurity security = m_VBorderGarnishSecurity;
		
		boVertical = m_EditDrawView.IsVertical();
		
		if(!boVertical)
		{
			strBorderCatalogPath = "IMG_PRINGO/hborder";
			security = m_HBorderGarnishSecurity;
		}
			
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
		m_BorderCatalogLoader.LoadThumbnailFromSDCardAndAssets(FileUtility.GetSDAppRootPath(this) + "/" + strBorderCatalogPath + "/config", 
																strBorderCatalogPath + "/catthumb", m_strBorderCatalogPathList);
		
		m_BorderCatalogLoader.execute();   		
		
		return boSuccess;
	}

	/**
	 * Rebuilds the photo thumbnails, since border previews are drawn over them, then loads the
	 * borders of one catalog when it passes CheckItemVerify. Returns false when either step fails.
	 */
	boolean CreateBorder(String strCatalogFilePath)
	{
		boolean boSuccess = true;
		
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
			
			m_BorderAdapter = new BorderAdapter(this, m_BorderHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE);
			
			
			GarnishSecurity security = m_VBorderGarnishSecurity;
			
			// Any path outside IMG_PRINGO/vborder uses the horizontal border checker.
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
    	// Verified users go straight to the download center; others go to the verify page, and
    	// when that result returns with a button name the download center opens on the same page.
    	m_VerifyDialog.ShowVerifyLoginDialog(iFromButtn, new VerifySnap.VerifyListener()
        {
        	@Override
            public void HaveVerified(Verify.VerifyToWhere iFromButtn)
            {
        		onDownloadCenterImageButtonClicked(null , iFromButtn);                
            }

            @Override
            public void GoToVerifyPage(Intent intent)
            {
                // REQUEST_FORCE_VERIFY_ACTIVITY marks the return from the verify page, and
                // REQUEST_DOWNLOAD_CENTER_ACTIVITY the return from the download center.
                startActivityForResult(intent , JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY);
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
    	// The download center opens on the page number from GetToWhere.
    	int iToWhere = GetToWhere(ToWhere);
    	
        Intent intent = new Intent();
        intent.setClass(PictureEditActivity.this, DownloadCenterActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE" , iToWhere);
        intent.putExtras(bundle);
        
        startActivityForResult(intent, JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY);
    }
    
    private int GetToWhere(Verify.VerifyToWhere ToWhere)
    {
    	// Border page 1, stamp page 2, roller page 6; null or any other value gives -1.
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
    	
    	// Decides by whether the border list itself is shown and sets the button icon to match.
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
    	// Replaces the garnish adapter, clears the path list and, when the catalog passes
    	// CheckItemVerify, starts a loader on the catalog's thumb folder. A failed check leaves
    	// the grid without an adapter and the list empty.
    	LOG.i("strCatalogFilePath", strCatalogFilePath);
    	
    	if(m_GarnishGridView == null)
    	{
    		m_GarnishGridView = (GridView)findViewById(R.id.m_GarnishGridView);
    		m_GarnishGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	}
    	
    	if(m_GarnishAdapter != null)
		{
			m_GarnishGridView.setAdapter(null);
			m_GarnishAdapter.StopReflashThumbnail();
			m_GarnishAdapter.ClearCache();
			m_GarnishAdapter = null;
		}
		
		m_GarnishAdapter = new GarnishAdapter(this, m_GarnishGridView, GARNISH_CACHE_BITMAP_SIZE, PENDDING_SIZE);
		
		if(m_strGarnishThumbnailPathList == null)
		{
			m_strGarnishThumbnailPathList = new ArrayList<String>(); 
		}
		
		m_strGarnishThumbnailPathList.clear();
			
		String strGarnishFolder = GarnishItemUtility.GetCatalogFolderName(strCatalogFilePath);
		
		String strGarnishFolderPath = FileUtility.GetFolderFullPath(strCatalogFilePath);
		strGarnishFolderPath = strGarnishFolderPath.replace("/catthumb", "");
		
		strGarnishFolderPath +=  "/" + strGarnishFolder + "/thumb";
		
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
		if(m_GarnishCatalogSecurity.CheckItemVerify(strCatalogFilePath))
		{
			m_GarnishLoader = new GarnishLoader(this, null, m_GarnishLoadFinishListener);
			m_GarnishLoader.LoadThumbnailFromSDCardAndAssets(strGarnishFolderPath, strGarnishFolderPath, m_strGarnishThumbnailPathList);
			m_GarnishLoader.execute();
		}		
    }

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
			m_bpDefaultGarnishCatalogPicture.recycle();
			m_bpDefaultGarnishCatalogPicture	=	null;
		}								
		
		// A fresh transparent placeholder the size of one catalog item is made on every call.
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(m_iGarnishCatalogItemSize, m_iGarnishCatalogItemSize, Bitmap.Config.ARGB_8888);
			
		if( !bmr.IsSuccess() )
		{
			/**** Report the bitmap creation error ****/
			ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError(this, bmr.GetResult()) );
			
			return false;
		}
		else
        	m_bpDefaultGarnishCatalogPicture = bmr.GetBitmap();
		
        m_bpDefaultGarnishCatalogPicture.eraseColor(Color.TRANSPARENT);
		
		// The catalog row is built once: a code-made LinearLayout holding GarnishCatalogGridView
		// is added inside m_GarnishCatalogLinearLayout.
		if ( m_GarnishCatalogRelativeLayout == null){
			m_GarnishCatalogrViewHorizontalSpacing = (12);
			
			m_SlidingDrawer		= (DragSlidingDrawer) findViewById(R.id.m_SlidingDrawer);
			
			m_GarnishCatalogRelativeLayout = (RelativeLayout) findViewById(R.id.m_GarnishCatalogRelativeLayout);
			m_GarnishCatalogLinearLayout = (LinearLayout) findViewById(R.id.m_GarnishCatalogLinearLayout);
			m_GarnishCatalogGridViewLinearLayout = new LinearLayout(this);

		    m_GarnishCatalogLinearLayout.addView( m_GarnishCatalogGridViewLinearLayout );
		    
			m_GarnishCatalogGridView = new GarnishCatalogGridView(this, m_iGarnishCatalogItemSize);
			m_GarnishCatalogGridViewLinearLayout.addView( m_GarnishCatalogGridView );
			
			m_GarnishCatalogDownloadCenterImageButton    	= (ImageButton) findViewById(R.id.m_GarnishCatalogDownloadCenterImageButton);	
			m_GarnishCatalogDownloadCenterImageButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onGarnishCatalogDownloadCenterImageButtonClicked( v );
				}
			} );
			
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().height	=	m_iGarnishCatalogItemSize;
			m_GarnishCatalogDownloadCenterImageButton.getLayoutParams().width	=	m_iGarnishCatalogItemSize;
			
			( (RelativeLayout.LayoutParams)m_GarnishCatalogDownloadCenterImageButton.getLayoutParams() ).setMargins(m_GarnishCatalogrViewHorizontalSpacing, 0, m_GarnishCatalogrViewHorizontalSpacing, 0);
		}
		
		/*--- Release GarnishCatalogAdapter ---*/
		if ( m_GarnishCatalogAdapter != null ){
			
			// This adapter is a plain BaseAdapter, so its teardown is done here: a running load
			// task is cancelled and flagged, pending holders dropped, cached bitmaps recycled and
			// IDs cleared.
			m_GarnishCatalogGridView.setAdapter( null );
			
			/*--- Cancel thread if it alive. ---*/
			if ( m_GarnishCatalogAdapter.m_ReflashThread != null ){	
				if ( m_GarnishCatalogAdapter.m_ReflashThread.getStatus() != AsyncTask.Status.FINISHED ){
					m_GarnishCatalogAdapter.m_ReflashThread.cancel( true );
					m_GarnishCatalogAdapter.m_boCancel	= true;
				}
			}
			m_GarnishCatalogAdapter.m_ReflashThread	=	null;
			
			m_GarnishCatalogAdapter.m_PenddingGroup.clear();
			
			for ( int i = 0; i < m_GarnishCatalogAdapter.m_BitmapGroup.size(); i++ )
				m_GarnishCatalogAdapter.m_BitmapGroup.get(i).recycle();				
			
			m_GarnishCatalogAdapter.m_IDGroup.clear();
			
			m_GarnishCatalogAdapter	= null;
		}
		
		m_GarnishCatalogAdapter = new GarnishCatalogAdapter();
		
		if ( m_GarnishCatalogLoader != null ){
			m_GarnishCatalogLoader.Stop();
			m_GarnishCatalogLoader	= null;
		}
		
		if ( m_GarnishCatalogLoadFinishListener == null )
			m_GarnishCatalogLoadFinishListener	=	new GarnishCatalogLoadFinishListener();
		
		if ( m_strGarnishCatalogPathList == null )
			m_strGarnishCatalogPathList	= new ArrayList<String>();
		// Cleared so the loader fills it from scratch; the adapter reads it for its count.
		m_strGarnishCatalogPathList.clear();
		
		m_GarnishCatalogLoader	=	new GarnishCatalogLoader( this, m_GarnishCatalogSecurity, m_GarnishCatalogLoadFinishListener );
		// Config under the app's SD root, thumbnails under the catalog root's catthumb folder in
		// assets.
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

	void DecideEditButtonState(int iButton)
	{
		// Every control and panel is hidden and every icon reset first, then the branch for the
		// given button shows its own set. m_iLastDVLMode records the panel for OnDrawViewListener:
		// border 5, filter 8, garnish 4, brush/roller and card chooser 0, brush 6, roller 7,
		// business card 6, greeting card 7, colour selector 7.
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
		
		// The drawer is closed as well as hidden, so it starts closed when shown again.
		m_SlidingDrawer.setVisibility(View.GONE);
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
		
		// Brush and roller only add their own panel; back, save and the edit button groups stay
		// hidden.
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
		
		// Shows the filter panel plus the colour selector and sets the selector's OK state.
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
			m_iLastDVLMode	= 7;
			
			DecideFilterColorButtonState();
		}
	}
	
	void DecideFilterColorButtonState()
	{
		// OK is enabled only when the selected filter already has changed values.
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
			// Built once and not cancelable; SaveImage.onPostExecute dismisses it.
			m_SavePictureHintDialog = new AlertDialog.Builder(this).create();
	        	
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

	private void CreateWaitingHintDialog(){
		
		// Built once with no title, not cancelable, then reused.
		if ( m_WaitingHintDialog == null ){
			
			m_WaitingHintDialog = new AlertDialog.Builder( this ).create();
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

    interface IPreparePhoto
    {
	/**
	 * Supplies the number of copies when PreparePrintPicture runs.
	 */
	int getSelectedCopies();
    }
    
    Bundle PreparePrintPictureBundle(int iPrintCount)
    {
	// Runs on the print task's worker thread. Writes the print picture and, when there is a GS
	// item, its mask as PNGs at fixed paths in the app root, replacing earlier ones, and returns
	// their paths with the mode and count; null on any bitmap or write failure. When upload is
	// needed a second copy made with false is queued for upload.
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
		// Without a GS item the mask path in the bundle is null.
		strMaskPath = null;
	}
	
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
		
	// If the upload mask cannot be made the print bundle is returned as it is, so printing goes
	// ahead without queuing the upload.
	if( UploadUtility.NeedUploadPhoto(this) == true )
	{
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
    
    Bundle PrepareSnowGlobeBundle()
    {
	// Writes the picture and optional GS mask into the temp folder for the snow globe screen,
	// using the same path keys as the print bundle; null on any failure.
	Bundle buddle = new Bundle();
	BitmapMonitor.TrySystemGC();
	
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
    
    public PointF GetCenterPoint(int width, int height, double iScale)
    {
	    // Top-left offset that centres a width x height item in the output at the given scale,
	    // with a zero scale treated as 1: output width 1200, width 600 and scale 2 give x = (1200
	    // - 600) / 4 = 150.
	    if( iScale == 0 ) iScale = 1;
	    
		float x = (float) ((m_iW4x6 - width)/(2*iScale));
		float y = (float) ((m_iH4x6 - height)/(2*iScale));
		return new PointF(x, y);
    }
    
    public boolean DecideAutoRotate(Uri uri)
    {
	// True, meaning width and height must swap, whenever BitmapMonitor does not report the photo
	// as vertical.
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
	// Plain message dialog; OK only closes it.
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
    
    void ShowAlertDialog(String strMessage, String strTitle, int iResId, boolean boCanceledOnTouchOutside)
    {	
	// Cancel and touch-outside behaviour both follow the flag; OK only closes the dialog.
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
	// OK leaves through Exit without saving; Cancel keeps editing.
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
	// Not cancelable; OK runs the back button path, so after the error the user is offered the way
	// out.
	AlertDialog alertDialog = new AlertDialog.Builder(this).create();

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
	// Offered after a successful save; OK opens the share chooser for the saved file.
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
	// Sends the Uri with ACTION_SEND through the system chooser.
	Intent shareIntent = new Intent();
	shareIntent.setAction(Intent.ACTION_SEND);
	shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	shareIntent.setType("image/jpeg");

	startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.SHARE_PHOTO_TO)));	
    }
    
    boolean SaveLastEditProgress(String strXMLPath )
    {    	
	// Saves items with no original path into temp first, then writes the XML; false when either
	// step fails.
	if( m_EditDrawView.SaveNonORGPathGarnishItam( FileUtility.GetSDAppRootPath(this)+ "/temp" ) != 0 )
		return false;
	if(	m_EditDrawView.SaveGarnish2XML( strXMLPath ) ==  false )
		return false;
	
	return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {	    
	// Stores the photo path, the XML path, the orientation and the selection indices, then writes
	// the items to that XML so onCreate can rebuild them; the write's result is not checked.
	LOG.i("onSaveInstanceState", "PictureEditActivity");

	//remove last edit state
	outState.remove("BUNDLE_MSG_LAST_EDIT");
	outState.remove("BUNDLE_MSG_LAST_ROTATE");
	outState.remove("BUNDLE_MSG_LAST_BORDER");
	outState.remove("BUNDLE_MSG_LAST_BORDER_CATALOG");		
	outState.remove("BUNDLE_MSG_LAST_FILTER_ID");
	
	outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH");
	outState.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strEditFile);
		
	// Always the same file under temp, so each save replaces the last one.
	m_strXMLPath = FileUtility.GetSDAppRootPath(this) + "/temp/PRINGO_EDIT.xml";		
	
	outState.putString("BUNDLE_MSG_LAST_EDIT", m_strXMLPath);
	outState.putBoolean("BUNDLE_MSG_LAST_ROTATE", m_EditDrawView.IsVertical());
	outState.putInt("BUNDLE_MSG_LAST_BORDER", m_iSelectBorder);
	outState.putInt("BUNDLE_MSG_LAST_ROLLER", m_iSelectRoller);
	outState.putInt("BUNDLE_MSG_LAST_BORDER_CATALOG", m_iSelectBorderCatalog);			
	outState.putInt("BUNDLE_MSG_LAST_ROLLER_CATALOG", m_iSelectRollerCatalog);			
	outState.putInt("BUNDLE_MSG_LAST_FILTER_ID", m_iSelectFilter);			
	
	// The folder must exist before SaveLastEditProgress writes into it.
	FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(this)+"/temp");	
	SaveLastEditProgress(m_strXMLPath);
    }

    boolean HaveLastEdit(Bundle savedInstanceState)
    {
	boolean boRet = false;

	// Reset first so a fresh start reports no last edit.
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

	    // A saved state without an XML path counts as no last edit.
	    if ( m_strXMLPath != null )
		boRet = true;
	}

	return boRet;
    }
    
    void HaveInterruptLastEditPhoto(String strNewEditFile)
    {	
	//清除Garnish物件內所有的資料
	LOG.e("HaveInterruptLastEditPhoto",strNewEditFile);
	// Replaces the photo: clears all items, rotates when the new photo's orientation differs,
	// loads it, and resets the filter panel to no filter.
	m_EditDrawView.DeleteALLGarnish();

	boolean boNewVertical = BitmapMonitor.IsVertical(this, Uri.parse("file://" + strNewEditFile));

	if( m_EditDrawView.IsVertical() != boNewVertical )
	    onRotateImageButtonClicked(null);

	InitGarnish_EditPhoto(strNewEditFile);

	m_EditDrawView.invalidate();

	// The unplaced thumbnail is recycled and nulled here; onFilterImageButtonClicked then rebuilds
	// every thumbnail from the new photo.
	m_DefaultOrgThumbnailNoMatrixBmp.recycle();
	m_DefaultOrgThumbnailNoMatrixBmp = null;

	onFilterImageButtonClicked(m_FilterImageButton);
	
	// Tapping item 0 returns the photo to no filter.
	if( m_FilterAdapter != null )
	    m_FilterAdapter.OnClickItem(0);
    }

    private void CreateVerifyLoginAlertDialog()
    {
	// Built once; OK starts login, Register starts registration, No only closes.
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
	
	// The verify page is told whether to register or to log in.
	if( boRegister == true )
	    bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.REGISTER.toString());
	else
	    bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.LOGIN.toString());	// for Verify Login
	
        final Intent intent = new Intent(getApplicationContext(), ForceVerifyActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY);
    }
    
    void CheckNfcWifi()
    {	    	
	// With NFC printer data, an automatic Wi-Fi connect runs first and printing starts whether it
	// succeeds or fails, while IsRunning shows and hides the waiting dialog; otherwise printing
	// starts at once.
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
	// Printing is not started while a save is running.
	if( m_SavePictureHintDialog != null )
	{
	    if( m_SavePictureHintDialog.isShowing() == true )
	    {
        	    return;
	    }
	}

	m_EditDrawView.ResetZoom();

	CreateWaitingHintDialog();
	m_WaitingHintDialog.show();

	LOG.i("onPrintImageButtonClicked", "StartPrint");

        PreparePrintPicture  preparePrintPicture = new PreparePrintPicture(new IPreparePhoto() {

	    public int getSelectedCopies() 
	    {
		// Spinner position 0 means 1 copy.
		return m_PrintCountSpinner.getSelectedItemPosition()+1;
	    }
	});

        if( preparePrintPicture != null )
        {
        	preparePrintPicture.execute();	//start async task
        }
    }   

	/**
	 * Saves the edited picture as a new PNG in the save folder on a worker thread and, when there
	 * is a GS item, adds its mask to the same file with HitiChunkUtility. doInBackground returns
	 * null on success or an error message.
	 */
	class SaveImage extends AsyncTask<Void, String, String>
	{
		ISaveImage callBack;
		SaveImage(ISaveImage callBack) {
			this.callBack =callBack;
		}			
		@Override
		protected String doInBackground(Void... params)
		{		
			/** Save Photo **/
			String m_strSaveName = FileUtility.GetNewName(FileUtility.ChangeFileExt(FileUtility.GetFileName(m_strEditFile) , ".png") , "HITI_EDIT");
			// The name is the source file name with a .png extension, made unique with the
			// HITI_EDIT tag by GetNewName.
			String m_strSavePath = m_strSaveFolder + "/" + m_strSaveName;			
			
			/** Create Folder **/
			FileUtility.CreateFolder(m_strSaveFolder);
			
			BitmapMonitor.TrySystemGC();
			
			BitmapMonitorResult bmr = callBack.getEditPhoto();
			String result = null ;
			if( !bmr.IsSuccess() )
			{
				result =  bmr.GetError(PictureEditActivity.this);
			} else {
				Bitmap bmp =bmr.GetBitmap();
				Uri ds =  FileUtility.SavePhoto(PictureEditActivity.this , m_strSavePath , bmp , Bitmap.CompressFormat.PNG);
				// A null Uri from SavePhoto means the write failed.
				if( ds == null )
				{
					result =  getString(R.string.SAVE_FILE_ERROR);
				} else {
					m_EditFileUri = ds;
					bmp.recycle();
					BitmapMonitor.TrySystemGC();
					
					if( callBack.haveGSGarnish() )
					{
						// If the mask cannot be made the file stays saved without it and the error
						// is returned.
						bmr = callBack.getGSGarnish();
						if( !bmr.IsSuccess() ){
							return result =  bmr.GetError(PictureEditActivity.this) ;
						}
						bmp = bmr.GetBitmap();
						/**  Save as HitiChunkType.PNG default **/
						HitiChunkUtility.AddHiTiChunk(m_strSavePath, bmp, HitiChunk.ChunkType.PNG);
						bmp.recycle();
						BitmapMonitor.TrySystemGC();
					}
					
					LOG.i("Save complete", m_strSavePath);
				}
			}			
			return result;
		}
		@Override
		public void onProgressUpdate(String... values) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The edit flag is cleared even when saving failed.
			m_SavePictureHintDialog.dismiss();
			
			/** Set edit flag to false **/
			m_EditDrawView.SetEdit(false);
			
			if( result != null ) {
				ShowGetBitmapErrorAlertDialog(result);
			} else {
				// The share prompt appears only with no error and a saved Uri.
				if(m_EditFileUri != null){
					/** Show alert dialog **/
					ShowSharePhotoAlertDialog();
				}				
			}
		}
	}

	class PreparePrintPicture extends AsyncTask<Void, String, Bundle>
	{
		IPreparePhoto callBack;
		PreparePrintPicture(IPreparePhoto callBack) {
			this.callBack =callBack;
		}
		@Override
		protected Bundle doInBackground(Void... params)
		{	
			// Reloads user info, reads the copy count through the callback and builds the bundle
			// off the UI thread.
			m_GVUserInfo.RestoreGlobalVariable();
			int iPrintCount = callBack.getSelectedCopies();
			LOG.e("m_PrintCountSpinner", String.valueOf(iPrintCount));
			return PreparePrintPictureBundle(iPrintCount);
		}
		
		@Override
		public void onProgressUpdate(String... values) {
		}
		
		@Override
		protected void onPostExecute(Bundle extras) {		
			if(m_WaitingHintDialog!=null)
				m_WaitingHintDialog.dismiss();
			
			// A null bundle from any failure is reported as out of memory.
			if(extras == null)
			{
				ShowGetBitmapErrorAlertDialog( getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY) );
			}
			else
			{
				/** Enter print activity **/
				Intent intent = new Intent(getApplicationContext(), PrinterActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, JumpInfo.REQUEST_PRINTER_ACTIVITY );
			}
		}
	}

	/**
	 * Inflates and wires the print count dialog once; every call then reloads the upload, metal,
	 * flash card and quality settings and rebuilds the count spinner.
	 */
	public void CreatePrintCountAlertDialog()
	{
		/** Create print count dialog **/
		if(m_PrintCountAlertDialog == null)
		{			
			/** Inflate layout **/
			m_PrintCountAlertDialog = new Dialog(PictureEditActivity.this);
			m_PrintCountAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PrintCountView = View.inflate(PictureEditActivity.this, R.layout.dialog_print_count, null);
			
			/** Handle widget from custom layout **/
			m_PrintCountApplyUploadCheckbox = (CheckBox) m_PrintCountView.findViewById(R.id.m_PrintCountApplyUploadCheckbox);
			m_PrintCountApplyUploadCheckbox.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountApplyUploadCheckbox.setText(R.string.APPLY_UPLOAD);
			
			m_PrintCountQuestionUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountQuestionUploadTextView);
			m_PrintCountQuestionUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountQuestionUploadTextView.setText(R.string.QUESTION_UPLOAD);
			
			m_PrintCountHintUploadTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountHintUploadTextView);
			m_PrintCountHintUploadTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountHintUploadTextView.setText(R.string.QUESTION_UPLOAD_HINT);
			
			m_PrintCountSelectTextView = (TextView) m_PrintCountView.findViewById(R.id.m_PrintCountSelectTextView);
			m_PrintCountSelectTextView.setTextColor(getResources().getColor(R.color.DARK_GRAY));
			m_PrintCountSelectTextView.setText(R.string.PRINT_COUNT_SELECT);
			
			m_PrintCountSpinner = (Spinner) m_PrintCountView.findViewById(R.id.m_PrintCountSpinner);
			m_PrintCountSpinner.setPrompt(getString(R.string.PRINT_COUNT_SELECT));
			
			m_MetalSettingRelativeLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_MetalSettingRelativeLayout);
			m_SilverRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_SilverRadioButton);
			m_GoldRadioButton = (RadioButton) m_PrintCountView.findViewById(R.id.m_GoldRadioButton);
			
			m_SelectFlashCardCheckBox = (CheckBox) m_PrintCountView.findViewById(R.id.m_SelectFlashCardCheckBox);
			m_QualityLayout = (RelativeLayout) m_PrintCountView.findViewById(R.id.m_QualityLayout);
			m_QualityRefineRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityRefineRadio);
			m_QualityNormalRadio = (RadioButton) m_PrintCountView.findViewById(R.id.m_QualityNormalRadio);
			m_InfoHODImageButton = (ImageButton) m_PrintCountView.findViewById(R.id.m_InfoHODImageButton);
			
			// The flash card option is hidden and its stored setting forced off when the dialog is
			// first built.
			m_SelectFlashCardCheckBox.setVisibility(View.GONE);
			if( m_GVPrinterInfo.GetFlashCard())
			{
				m_GVPrinterInfo.SetFlashCard(false);				
				m_GVPrinterInfo.SaveGlobalVariable();
			}
			
			m_PrintCountOKButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountOKButton);
			m_PrintCountNoButton = (Button) m_PrintCountView.findViewById(R.id.m_PrintCountNoButton);
			
			m_PrintCountAlertDialog.setContentView(m_PrintCountView);
			m_PrintCountAlertDialog.setCancelable(false);
			m_PrintCountAlertDialog.setCanceledOnTouchOutside(false);
			
			/** Set button on click listener **/
			m_InfoHODImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CreateHODinfoDialog();
				}
			});

			// OK saves in a fixed order: upload only when its checkbox is visible, then metal
			// colour, flash card and print method, and moves on to CheckNfcWifi.
			m_PrintCountOKButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** Load upload information from global variable **/
					m_GVUploadInfo.RestoreGlobalVariable();
					
					/** Set upload **/
					if(m_PrintCountApplyUploadCheckbox.isShown())
					{
						/** Check upload settings if need to apply current setting **/
						if(m_PrintCountApplyUploadCheckbox.isChecked())
							m_GVUploadInfo.SetUpload(1);
						else
							m_GVUploadInfo.SetUpload(0);					

						/** Save global variable **/
						m_GVUploadInfo.SaveGlobalVariableForever();
					}
					
					/** Load printer information **/
					m_GVPrinterInfo.RestoreGlobalVariable(); 
					
					/** Set metal color **/
					if(m_SilverRadioButton.isChecked())
						m_GVPrinterInfo.SetMaskColor(0);
					else
						m_GVPrinterInfo.SetMaskColor(1);
					
					
					/** Flash card setting **/
					if( m_SelectFlashCardCheckBox.isChecked() )
					{
						m_GVPrinterInfo.SetFlashCard(true);				
					}else{
						m_GVPrinterInfo.SetFlashCard(false);					
					}
					
					/** Print quality **/
					if( m_QualityRefineRadio.isChecked() )
					{
						m_GVPrinterInfo.SetPrintMethod(1);
					}else{
						m_GVPrinterInfo.SetPrintMethod(0);
					}
					
					/** Save global variable **/
					m_GVPrinterInfo.SaveGlobalVariableForever();					
					
					m_PrintCountAlertDialog.dismiss();
										
					/** Check NFC and Wi-Fi **/
					CheckNfcWifi();
				}
			});
			
			m_PrintCountNoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_PrintCountAlertDialog.dismiss();
				}
			});
		}
		
		/** Show upload options only for a verified user **/
		m_GVUserInfo.RestoreGlobalVariable();
		// Only verified users see the upload options.
		if(m_GVUserInfo.GetVerify()!=1){
			HideBakeUpButton(View.GONE);
		}else{
			HideBakeUpButton(View.VISIBLE);
		}
		
		/** Hide layout from printer setting **/
		m_GVPrinterInfo.RestoreGlobalVariable();
		if(m_GVPrinterInfo.GetMetalEnable() == false)
			m_MetalSettingRelativeLayout.setVisibility(View.GONE);
		
		/** Set metal color **/
		if(m_GVPrinterInfo.GetMaskColor() == 0)
		{
			m_SilverRadioButton.setChecked(true);
		}
		else if(m_GVPrinterInfo.GetMaskColor() == 1)
		{
			m_GoldRadioButton.setChecked(true);
		}
		
		/** Flash Card **/
		if( m_GVPrinterInfo.GetFlashCard() )
			m_SelectFlashCardCheckBox.setChecked(true);
		else
			m_SelectFlashCardCheckBox.setChecked(false);
		
		
		/** Quality **/
		if(m_GVPrinterInfo.GetPrintMethod() == 1)
		{
			m_QualityRefineRadio.setChecked(true);
		}
		else if(m_GVPrinterInfo.GetPrintMethod() == 0)
		{
			m_QualityNormalRadio.setChecked(true);
		}
		
		// Counts run from 1 to MAX_PRINT_COUNT: with 5 the spinner lists 1 to 5 and starts on 1.
		int iCount =Integer.valueOf(getString(R.string.MAX_PRINT_COUNT));
		String[] spinnerItem=new String[iCount];
		for (int i = 0; i < iCount; i++)
		{
			spinnerItem[i] = String.valueOf(i+1);
		}		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,spinnerItem);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_PrintCountSpinner.setAdapter(spinnerAdapter);
        m_PrintCountSpinner.setSelection(0);
        /** Show upload hint **/
		ShowUploadHint();
	}
	

	void SelectPrintCount()
	{
		/** Create dialog to select print count **/
		CreatePrintCountAlertDialog();
		
		/** Show dialog **/
		m_PrintCountAlertDialog.show();
	}
	/**
	 * Shows or hides the three upload widgets together.
	 */
	void HideBakeUpButton(int v){
		m_PrintCountHintUploadTextView.setVisibility(v);
		m_PrintCountQuestionUploadTextView.setVisibility(v);
		m_PrintCountApplyUploadCheckbox.setVisibility(v);
	}
	/** Show upload status hint **/
	void ShowUploadHint()
	{
		/** Show upload information **/
		m_GVUploadInfo.RestoreGlobalVariable();
		// Upload -1 and 0 both pre-check the box. Upload 1 shows the auto-upload text and hides
		// the box and hint, so OK then leaves the stored setting alone.
		if(m_GVUploadInfo.GetUpload()== -1)
		{
			m_PrintCountApplyUploadCheckbox.setChecked(true);
		}
		else if(m_GVUploadInfo.GetUpload()== 0)
		{
			m_PrintCountApplyUploadCheckbox.setChecked(true);
		}
		else if(m_GVUploadInfo.GetUpload()== 1)
		{
			m_PrintCountQuestionUploadTextView.setText(R.string.USING_AUTO_UPLOAD);
			m_PrintCountApplyUploadCheckbox.setVisibility(View.GONE);
			m_PrintCountHintUploadTextView.setVisibility(View.GONE);
		}
	}

	
	public void CreateHODinfoDialog()
	{
		// Built once; closed by its OK button, back or a touch outside.
		if(m_HODinfoDialog == null)
		{			
			/** Inflate layout **/
			m_HODinfoDialog = new Dialog(PictureEditActivity.this);
			m_HODinfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_HODinfoView = View.inflate(PictureEditActivity.this, R.layout.dialog_hod_info, null);
			
			/** Handle widget from custom layout **/
			m_HODOKButton = (Button) m_HODinfoView.findViewById(R.id.m_HODOKButton);
			
			m_HODOKButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_HODinfoDialog.dismiss(); 
				}
			});
			m_HODinfoDialog.setContentView(m_HODinfoView);
			m_HODinfoDialog.setCancelable(true);
			m_HODinfoDialog.setCanceledOnTouchOutside(true);
			
		}

		m_HODinfoDialog.show();
				
	}

	/**
	 * Garnish catalog adapter with its own thumbnail cache: m_IDGroup and m_BitmapGroup are
	 * parallel lists mapping positions to bitmaps, m_PenddingGroup queues holders waiting for a
	 * bitmap, and one ReflashImage task runs at a time, each starting the next from onPostExecute.
	 */
	public class GarnishCatalogAdapter extends BaseAdapter
	{
		class ViewHolder 
	    {
	        ImageView 	checkview;
	        ImageView 	imageview;
	        ProgressBar progressBar;
	        int id;
	    }
		private LayoutInflater mInflater;
		
		public GarnishCatalogAdapter (){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			m_IDGroup = new ArrayList<Integer>();
			m_BitmapGroup = new ArrayList<Bitmap>();
			m_PenddingGroup = new ArrayList<ViewHolder>();
		}


		public int getCount() {

			return m_strGarnishCatalogPathList.size();
		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached positions get their bitmap at once; others show the placeholder and join the load
		 * queue.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
		
			 final ViewHolder holder;
		        if (convertView == null) {
		            holder = new ViewHolder();
		            convertView = mInflater.inflate(R.layout.item_garnish_catalog, parent, false);
		            holder.imageview = (ImageView) convertView.findViewById(R.id.GarnishCatalogImageView);
		            holder.imageview.getLayoutParams().height = m_iGarnishCatalogItemSize;
		            holder.imageview.getLayoutParams().width = m_iGarnishCatalogItemSize;
		            holder.checkview = (ImageView) convertView.findViewById(R.id.GarnishCatalogCheckImageView);
		            holder.checkview.getLayoutParams().height = m_iGarnishCatalogItemSize;
		            holder.checkview.getLayoutParams().width = m_iGarnishCatalogItemSize;
		            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.GarnishCatalogProgressBar);
		            holder.progressBar.setVisibility(View.VISIBLE);
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder) convertView.getTag();
		            holder.progressBar.setVisibility(View.VISIBLE);	          	            
		        }
		
		        holder.checkview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectGarnishCatalog(v);
					}
				});
		        
		        holder.imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectGarnishCatalog(v);
					}
				});
		        
		        // View IDs carry the position, which SelectGarnishCatalog reads back with getId.
		        holder.checkview.setId(position);
		        holder.imageview.setId(position);
		        holder.imageview.setTag(holder.checkview);
		        holder.checkview.setVisibility(View.INVISIBLE);

		        if (m_iSelectGarnishCatalog == position){
			            holder.checkview.setVisibility(View.VISIBLE);
			        }
		        
		        holder.id = position;
				try {	
					if (!m_IDGroup.contains(holder.id))
					{
						holder.imageview.setImageBitmap(m_bpDefaultGarnishCatalogPicture);
						PenddingReflash(holder);
					}else{
						holder.imageview.setImageBitmap(m_BitmapGroup.get(m_IDGroup.indexOf(holder.id)));
						holder.progressBar.setVisibility(View.GONE);
					}
									
				} catch (Exception e) {
					LOG.i("Error", "ReflashImage");
					e.printStackTrace();
				}
			
				return convertView;
		}
		
		ReflashImage m_ReflashThread = null;

		/**
		 * Queues a holder, dropping the oldest once more than 64 are waiting, and starts a task
		 * only when none is running; nothing is queued after cancel.
		 */
		void PenddingReflash(ViewHolder holder)
		{
			if (!m_boCancel){
				if (m_PenddingGroup.size() > PENDDING_SIZE){
					m_PenddingGroup.remove(0);	
					String strRemove = "Remove " + String.valueOf(m_PenddingGroup.get(0).id);
					LOG.i("PenddingReflash", strRemove);
				}
					
				m_PenddingGroup.add(holder);			
				String strAdd = "Add " + String.valueOf(holder.id);
				LOG.i("PenddingReflash", strAdd);
				
				if (m_ReflashThread == null || m_ReflashThread.getStatus() == AsyncTask.Status.FINISHED){

					m_ReflashThread = new ReflashImage(m_PenddingGroup.get(0).id, m_PenddingGroup.get(0));
					m_ReflashThread.execute();
				}
				
				if (m_ReflashThread.getStatus() == AsyncTask.Status.RUNNING)
				{
					LOG.i("PenddingReflash", "Running");	
				}
			}	
		}
		
		/**
		 * Loads the garnish pictures of the tapped catalog, shows the drawer and, when it is
		 * closed, sets its top offset: with the handle at 1500 and 270-pixel garnish items the
		 * offset is 1500 - 675 = 825.
		 */
		void SelectGarnishCatalog(View v)
		{
			int iID = v.getId();
			m_iSelectGarnishCatalog = iID;
			m_strGarnishCatalogPathList.get(iID);
			CreateGarnish(m_strGarnishCatalogPathList.get(iID));
			
			m_SlidingDrawer.setVisibility(View.VISIBLE);
			if (!m_SlidingDrawer.isOpened())
			{
				// show about two and a half rows of garnish items above the handle
				m_SlidingDrawer.SetTopOffset((int) (m_SlidingDrawer.getHandle().getTop() - m_iGarnishItemSize * 2.5));
			}
			m_GarnishCatalogAdapter.notifyDataSetChanged();
		}
		
		ArrayList<Integer> 		m_IDGroup = null;
		ArrayList<Bitmap> 		m_BitmapGroup = null;
		ArrayList<ViewHolder> 	m_PenddingGroup = null;
		
		/**
		 * Up to 65 bitmaps stay cached, since the oldest goes only once the size passes 64; this
		 * PENDDING_SIZE hides the outer constant of 32 inside the adapter.
		 */
		public static final int CATCH_BITMAP_SIZE = 64;
		public static final int PENDDING_SIZE = 64;
		
		boolean m_boCancel = false;
		/**
		 * Loads one catalog thumbnail from a file or from assets; failures store a result code, 97
		 * for an exception, which onPostExecute shows instead of continuing the chain.
		 */
		class ReflashImage extends AsyncTask <Object, String, Bitmap> {
			
			private ViewHolder m_holder;
			public int m_ID;
			int m_iResult;
			
			public ReflashImage(int ID, ViewHolder holder) {
				m_holder = holder;
				m_ID = ID;
				m_iResult = 0;
			}

			protected Bitmap doInBackground(Object ...params) {

				Bitmap IMG = null;
				if (! isCancelled() ) {	
					try {	
						if (!m_boCancel && m_strGarnishCatalogPathList.size() > m_ID && m_strGarnishCatalogPathList.size() != 0){
							BitmapMonitorResult bmr = null;
							
							if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strGarnishCatalogPathList.get(m_ID)))
							{
								bmr = BitmapMonitor.CreateBitmap(m_strGarnishCatalogPathList.get(m_ID), 
										false);

								if(!bmr.IsSuccess()) 
								{
									m_iResult = bmr.GetResult();
									return null;
								}
							}
							else
							{
								bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strGarnishCatalogPathList.get(m_ID)), 
										false);

								if(!bmr.IsSuccess()) 
								{
									m_iResult = bmr.GetResult();
									return null;
								}
							}

							IMG = bmr.GetBitmap();	
						}
						
					} catch (Exception e) {
						m_iResult = 97;
						e.printStackTrace();
					} 
				}
				return 	IMG;
			}
			
			public void onProgressUpdate(String... progress) {}

			protected void onPostExecute(Bitmap result) {
				
				if (m_iResult != 0)
				{
					ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, m_iResult));
				}else if(!m_boCancel){
					// When the holder has been reused for another position the bitmap is dropped
					// and the holder stays queued, to be loaded again for the position it now
					// shows.
					if (m_ID == m_holder.id && result != null){	
						m_holder.imageview.setImageBitmap(result);
						m_holder.progressBar.setVisibility(View.GONE);		
						if (m_BitmapGroup.size() > CATCH_BITMAP_SIZE){
							m_BitmapGroup.remove(0);
							m_IDGroup.remove(0);			
						}
						m_BitmapGroup.add(result);
						m_IDGroup.add(m_ID);
						
						m_PenddingGroup.remove(m_holder);
					}
					
					// Starts the next queued holder, keeping one task running until the queue is
					// empty.
					if (m_PenddingGroup.size() > 0){
						m_ReflashThread = new ReflashImage(m_PenddingGroup.get(0).id,  m_PenddingGroup.get(0));
						m_ReflashThread.execute();
					}else{
						LOG.i("onPostExecute", "m_PenddingGroup < 0");
					}
				}	
			}					
		}		
	}

	/**
	 * Garnish grid adapter; CacheAdapter calls these hooks to count items, inflate cells, load
	 * thumbnails and handle taps.
	 */
	public class GarnishAdapter extends CacheAdapter
	{
		public GarnishAdapter(Context context, AdapterView<?> adapterView, int iCacheSize, int iPenddingSize) {
			super(context, adapterView, iCacheSize, iPenddingSize);
		}
		
		public int GetListSize() {
			return m_strGarnishThumbnailPathList.size();
		}
		@Override
		public View InitItem(int position, View itemView, ViewGroup parent) {
			
			if (itemView == null) 
			{
				GarnishViewHolder holder = new GarnishViewHolder();
				itemView = m_Inflater.inflate(R.layout.item_garnish, parent, false);

				holder.m_HolderImageView = (ImageView) itemView.findViewById(R.id.GarnishImageView);
				holder.m_HolderImageView.getLayoutParams().height = m_iGarnishItemSize;
				holder.m_HolderImageView.getLayoutParams().width = m_iGarnishItemSize;

				holder.m_ProgressBar = (ProgressBar) itemView.findViewById(R.id.GarnishProgressBar);
				holder.m_ProgressBar.setVisibility(View.VISIBLE);
				itemView.setTag(holder);
				
			} else {
				GarnishViewHolder holder = (GarnishViewHolder) itemView.getTag();
				holder.m_ProgressBar.setVisibility(View.VISIBLE);
			}

			return itemView;
		}
		
		/**
		 * The progress bar is hidden only when a bitmap arrived.
		 */
		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp) {
			
			GarnishViewHolder gVH = (GarnishViewHolder)holder;
			if(bmp != null) {
				gVH.m_ProgressBar.setVisibility(View.GONE);
			}
			gVH.m_HolderImageView.setImageBitmap(bmp);
		}
		@Override
		public BitmapMonitorResult LoadThumbnail(int iID) {
			
			// An IOException sets result 97; other failures come back from BitmapMonitor.
			BitmapMonitorResult bmr = new BitmapMonitorResult();
			try {
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strGarnishThumbnailPathList.get(iID)))
				{
					bmr = BitmapMonitor.CreateBitmap(m_strGarnishThumbnailPathList.get(iID), false);
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strGarnishThumbnailPathList.get(iID)), 
							false);
				}
			} catch (IOException e) {
				bmr.SetResult(97);
				e.printStackTrace();
			}
			
			return bmr;
		}
		
		@Override
		public void OnClickItem(int iID) {
					
			// Every picture of the tapped garnish is added at the view window centre, from the
			// thumbnail folder minus /thumb plus the garnish folder name; several pictures share
			// one compose ID.
			ArrayList<String> strGarnishList = GarnishItemUtility.GetAllGarnishPictureName(m_strGarnishThumbnailPathList.get(iID), 2);				
			String strGarnishFolderName = GarnishItemUtility.GetGarnishFolderName(m_strGarnishThumbnailPathList.get(iID), 2);	
			String strGarnishFolderPath = FileUtility.GetFolderFullPath(m_strGarnishThumbnailPathList.get(iID));
			strGarnishFolderPath = strGarnishFolderPath.replace("/thumb", "");
			
			PointF pointF = new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY());
			long lComposeID = -1;
			if(strGarnishList.size() > 1) {
				lComposeID = GarnishItem.CreateComposeID();
			}
			for (int i = 0; i < strGarnishList.size(); i++)
			{
				String GarnishPath = strGarnishFolderPath + "/" +
						strGarnishFolderName + "/" + strGarnishList.get(i);
				
				LOG.i("GarnishPath", GarnishPath);
				
				try {
					BitmapMonitorResult bmr = null;
					
					// 2: from SD card, 1: from assets
					int iFromWhere;
					if(FileUtility.IsFromSDCard(PictureEditActivity.this, GarnishPath))
					{
						iFromWhere = 2;
						bmr = BitmapMonitor.CreateBitmap(GarnishPath, false);
					}
					else
					{
						iFromWhere = 1;
						bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(GarnishPath), 
																			false);
					}

					if(!bmr.IsSuccess()) 
					{
						ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
						return;
					}else { 
						
						Bitmap  thumbnails = bmr.GetBitmap();
						long lGarnishID;
						// GS pictures become type 6 items, the others type 3.
						if (GarnishItemUtility.IsGSGarnish(strGarnishList.get(i)))
							lGarnishID = m_EditDrawView.AddGarnish(thumbnails, pointF, 6, 
							GarnishPath, iFromWhere, lComposeID);
						else
							lGarnishID = m_EditDrawView.AddGarnish(thumbnails, pointF, 3, 
									GarnishPath, iFromWhere, lComposeID);
						thumbnails.recycle();					
						
						// IDs above 0 succeed; any failure shows a dialog and returns before the
						// drawer closes.
						if (lGarnishID > 0){
							m_EditDrawView.invalidate();
						}else{
							ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
							return;
						}									
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}						
			}
			
			// The drawer closes after all pictures are added.
			m_SlidingDrawer.animateClose();
		}	

		public void ReflashCheckState(BaseViewHolder SelectHolder) {
		}

		public void ReflashBackground(BaseViewHolder SelectHolder) {
		}

		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp) {

			GarnishViewHolder gVH = (GarnishViewHolder)holder;
			gVH.m_HolderImageView.setImageBitmap(bmp);
			gVH.m_ProgressBar.setVisibility(View.GONE);
		}

		public void LoadThumbnailFail(int iResult) {
			
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}
	}

    /**
     * Border list adapter: each preview is a border thumbnail drawn over the photo thumbnail set
     * as the cell's background.
     */
    public class BorderAdapter extends CacheAdapter
    {
        public BorderAdapter(Context context, AdapterView<?> AdaptView, int iCacheSize, int iPenddingSize)
        {
            super(context, AdaptView, iCacheSize, iPenddingSize);
        }

        @Override
        public void GetCachePhoto(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;

            if(BMP != null)
            {
                bVH.m_ProgressBar.setVisibility(View.GONE);
            }

            bVH.m_HolderImageView.setImageBitmap(BMP);
        }

        @Override
        public void LoadThumbnailFail(int iResult)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
        }

        /**
         * The bitmap the holder showed before is recycled once the new one is in place, unless
         * they are the same bitmap.
         */
        @Override
        public void LoadThumbnailSuccess(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;
            bVH.m_ProgressBar.setVisibility(View.GONE);

            Bitmap recycleBmp = GetCurrentBmp(ViewHolder);

            bVH.m_HolderImageView.setImageBitmap(BMP);



            if(recycleBmp != null &&  recycleBmp!= BMP)
            {
                if(!recycleBmp.isRecycled())
                {
                    recycleBmp.recycle();
                }
                Log.e("Get Current Bmp","Recycle");
            }
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iID)
        {
            BitmapMonitorResult bmr = new BitmapMonitorResult();
            try
            {
                String strBorderThumbnailPath = m_strBorderThumbnailPathList.get(iID);

                if(FileUtility.IsFromSDCard(PictureEditActivity.this, strBorderThumbnailPath))
                {
                    bmr = BitmapMonitor.CreateBitmap(m_strBorderThumbnailPathList.get(iID), false);
                }
                else
                {
                    bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strBorderThumbnailPathList.get(iID)), false);
                }
            }
            catch (IOException e)
            {
                bmr.SetResult(97);
                e.printStackTrace();
            }

            return bmr;
        }

        @Override
        public void ReflashCheckState(BaseViewHolder SelectHolder)
        {
            BorderViewHolder bVH = (BorderViewHolder) SelectHolder;

            bVH.m_CheckView.setVisibility(ImageView.INVISIBLE);

            // Both index and catalog must match, since positions repeat across catalogs.
            if (m_iSelectBorder == bVH.m_iID && m_iSelectBorderCatalog == m_iCurrentBorderCatalog)
            {
                bVH.m_CheckView.setVisibility(ImageView.VISIBLE);
            }
        }

        @Override
        public int GetListSize()
        {
            return m_strBorderThumbnailPathList.size();
        }

        @Override
        public View InitItem(int iID, View ItemView, ViewGroup Parent)
        {
            BorderViewHolder BorderViewHolder = new BorderViewHolder();

            if (ItemView == null)
            {
                ItemView = m_Inflater.inflate(R.layout.item_border, Parent, false);

                BorderViewHolder.m_DefaultImageView = (ImageView) ItemView.findViewById(R.id.DefaultBorderImageView);
                BorderViewHolder.m_HolderImageView = (ImageView) ItemView.findViewById(R.id.BorderImageView);
                BorderViewHolder.m_CheckView = (ImageView) ItemView.findViewById(R.id.BorderCheckImageView);
                BorderViewHolder.m_ProgressBar = (ProgressBar) ItemView.findViewById(R.id.BorderProgressBar);

                ItemView.setTag(BorderViewHolder);
            }
            else
            {
                BorderViewHolder = (BorderViewHolder) ItemView.getTag();
            }

            // Sizes are set on every bind because they change with rotation; the check image
            // follows the orientation too.
            BorderViewHolder.m_DefaultImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            BorderViewHolder.m_DefaultImageView.getLayoutParams().width = m_iBorderItemSizeWidth;
            BorderViewHolder.m_HolderImageView.getLayoutParams().height = m_iBorderItemSizeHeight;
            BorderViewHolder.m_HolderImageView.getLayoutParams().width = m_iBorderItemSizeWidth;
            BorderViewHolder.m_CheckView.getLayoutParams().height = m_iBorderItemSizeHeight;
            BorderViewHolder.m_CheckView.getLayoutParams().width = m_iBorderItemSizeWidth;

            BorderViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);
            BorderViewHolder.m_CheckView.setImageResource(R.drawable.v_border_select);
            if (!m_EditDrawView.IsVertical())
            {
                BorderViewHolder.m_CheckView.setImageResource(R.drawable.h_border_select);
            }

            return ItemView;
        }

        @Override
        public void OnClickItem(int iID)
        {
            // Tapping the applied border removes it. Otherwise the old border is removed, the
            // selection recorded, and each picture added: names with pbc_ become type 2 items and
            // names with pbs_ type 5 items.
            if (m_iSelectBorder == iID&& m_iSelectBorderCatalog == m_iCurrentBorderCatalog)
            {
                m_iSelectBorder = -1;
                m_EditDrawView.RemoveBorder();
                m_EditDrawView.invalidate();
            }
            else
            {
                try {

                    long lCGarnishID = -1;
                    long lSGarnishID = -1;

                    ArrayList<String> borderList = GarnishItemUtility.GetAllGarnishPictureName(m_strBorderThumbnailPathList.get(iID), 1);
                    String strBorderFolder = GarnishItemUtility.GetGarnishFolderName(m_strBorderThumbnailPathList.get(iID), 1);


                    String strBorderFolderPath = FileUtility.GetFolderFullPath(m_strBorderThumbnailPathList.get(iID));
                    strBorderFolderPath = strBorderFolderPath.replace("/thumb","");


                    m_EditDrawView.ResetZoom();
                    m_EditDrawView.RemoveBorder();

                    m_iSelectBorder = iID;
                    m_iSelectBorderCatalog = m_iCurrentBorderCatalog;

                    for (int i = 0; i < borderList.size(); i++) {
                        // 1 => from Asset
                        // 2 => from sd card
                        int iFromWhere = 1;

                        String strBorderPath = strBorderFolderPath+"/"+strBorderFolder+"/"+borderList.get(i);

                        // Files on the SD card use source 2; the rest are opened from assets with
                        // source 1.
                        if(FileUtility.IsFromSDCard(PictureEditActivity.this, strBorderPath))
                        {
                            iFromWhere = 2;
                        }

                        if(strBorderPath.contains("pbc_")) {

                            BitmapMonitorResult bmr;

                            if (iFromWhere == 1) {
                                bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strBorderPath), false);

                            } else {
                                bmr = BitmapMonitor.CreateBitmap(strBorderPath, false);
                            }

                            if(bmr.IsSuccess()) {

                                Bitmap CThumbnail = bmr.GetBitmap();

                                lCGarnishID = m_EditDrawView.AddGarnish(CThumbnail, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 2, strBorderPath, iFromWhere);

                                CThumbnail.recycle();

                                if (lCGarnishID > 0) {

                                }
                                else
                                {
                                    ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                    return;
                                }
                            }
                            else
                            {
                                ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                                return;
                            }
                        }

                        if(strBorderPath.contains("pbs_")) {

                            BitmapMonitorResult bmr;

                            if (iFromWhere == 1) {
                                bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strBorderPath), false);

                            } else {
                                bmr = BitmapMonitor.CreateBitmap(strBorderPath, false);
                            }

                            if(bmr.IsSuccess()) {

                                Bitmap SThumbnail = bmr.GetBitmap();

                                lSGarnishID = m_EditDrawView.AddGarnish(SThumbnail, new PointF(m_EditDrawView.GetViewWindowCenterX(), m_EditDrawView.GetViewWindowCenterY()), 5, strBorderPath, iFromWhere);

                                SThumbnail.recycle();

                                if (lSGarnishID > 0) {

                                } else {
                                    ShowGetBitmapErrorAlertDialog(getString(R.string.CREATE_BITMAP_OUT_OF_MEMORY));
                                    return;
                                }
                            }
                            else
                            {
                                ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                                return;
                            }

                        }
                    }

                    // When both layers exist each takes the other's ID as its compose ID, keeping
                    // them paired.
                    if (lCGarnishID != -1 && lSGarnishID != -1) {
                        m_EditDrawView.GetGarnishItem(lSGarnishID).SetComposeID(lCGarnishID);
                        m_EditDrawView.GetGarnishItem(lCGarnishID).SetComposeID(lSGarnishID);
                    }

                    m_EditDrawView.invalidate();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void ReflashBackground(BaseViewHolder SelectHolder)
        {
            BorderViewHolder bVH = (BorderViewHolder) SelectHolder;

            LOG.e("ReflashBackground",String.valueOf(SelectHolder.m_iID));

            // The photo thumbnail goes behind each border preview.
            bVH.m_DefaultImageView.setImageBitmap(m_DefaultUIThumbnailBmp);
        }
    }

    /**
     * Attaches the catalog adapter, then loads the borders of the current catalog, using 0 when
     * none was picked; an index past the end of a reloaded list loads nothing.
     */
    class BorderCatalogLoadFinishListener extends LoadFinishListener {
        @Override
        public void LoadFinish()
        {
            m_BorderCatalogHorizontalListView.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_BorderCatalogHorizontalListView.setAdapter(m_BorderCatalogAdapter);
            m_BorderCatalogAdapter.notifyDataSetChanged();

            if(m_strBorderCatalogPathList.size() > 0 && m_iCurrentBorderCatalog < m_strBorderCatalogPathList.size())
            {
                if(m_iCurrentBorderCatalog == -1) m_iCurrentBorderCatalog = 0;

                CreateBorder(m_strBorderCatalogPathList.get(m_iCurrentBorderCatalog));
            }
        }
    }

    public class BorderCatalogAdapter extends CacheAdapter
    {
        public BorderCatalogAdapter(Context context, AdapterView<?> AdaptView, int iCacheSize, int iPenddingSize)
        {
            super(context, AdaptView, iCacheSize, iPenddingSize);
        }

        @Override
        public void GetCachePhoto(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;

            if(BMP != null)
            {
                bVH.m_ProgressBar.setVisibility(View.GONE);
            }

            bVH.m_HolderImageView.setImageBitmap(BMP);
        }

        @Override
        public void LoadThumbnailFail(int iResult)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder ViewHolder, Bitmap BMP)
        {
            BorderViewHolder bVH = (BorderViewHolder) ViewHolder;
            bVH.m_ProgressBar.setVisibility(View.GONE);

            Bitmap recycleBmp = GetCurrentBmp(ViewHolder);
            bVH.m_HolderImageView.setImageBitmap(BMP);

            if(recycleBmp != null &&  recycleBmp!= BMP)
            {
                if(!recycleBmp.isRecycled())
                {
                    recycleBmp.recycle();
                }
                Log.e("Get Current Bmp","Recycle");
            }
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iID)
        {
            BitmapMonitorResult bmr = new BitmapMonitorResult();
            try
            {
                if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strBorderCatalogPathList.get(iID)))
                {
                    bmr = BitmapMonitor.CreateBitmap(m_strBorderCatalogPathList.get(iID), false);

                    if(bmr.IsSuccess())
                    {

                    }
                    else
                    {

                    }
                }
                else
                {
                    bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strBorderCatalogPathList.get(iID)), false);

                    if(bmr.IsSuccess())
                    {

                    }
                    else
                    {

                    }
                }
            }
            catch (IOException e)
            {
                bmr.SetResult(97);
                e.printStackTrace();
            }

            return bmr;
        }

        @Override
        public void ReflashCheckState(BaseViewHolder SelectHolder)
        {
        }

        @Override
        public int GetListSize()
        {
            return m_strBorderCatalogPathList.size();
        }

        /**
         * Sizes are set only when a cell is inflated, as catalog items keep their size through
         * rotation.
         */
        @Override
        public View InitItem(int iID, View ItemView, ViewGroup Parent)
        {
            BorderViewHolder BorderViewHolder = new BorderViewHolder();

            if (ItemView == null)
            {
                ItemView = m_Inflater.inflate(R.layout.item_border_catalog, Parent, false);

                BorderViewHolder.m_DefaultImageView = (ImageView) ItemView.findViewById(R.id.DefaultBorderCatalogImageView);
                BorderViewHolder.m_HolderImageView = (ImageView) ItemView.findViewById(R.id.BorderCatalogImageView);
                BorderViewHolder.m_CheckView = (ImageView) ItemView.findViewById(R.id.BorderCatalogCheckImageView);
                BorderViewHolder.m_ProgressBar = (ProgressBar) ItemView.findViewById(R.id.BorderCatalogProgressBar);

                BorderViewHolder.m_DefaultImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
                BorderViewHolder.m_DefaultImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;

                BorderViewHolder.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
                BorderViewHolder.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;

                BorderViewHolder.m_CheckView.getLayoutParams().height = m_iBorderCatalogItemSize;
                BorderViewHolder.m_CheckView.getLayoutParams().width = m_iBorderCatalogItemSize + m_BorderCatalogrViewHorizontalSpacing;

                ItemView.setTag(BorderViewHolder);
            }
            else
            {
                BorderViewHolder = (BorderViewHolder) ItemView.getTag();

            }

            BorderViewHolder.m_ProgressBar.setVisibility(View.VISIBLE);

            return ItemView;
        }

        @Override
        public void OnClickItem(int iID)
        {
            // Records the tapped catalog, loads its borders and opens the list panel.
            LOG.i("SelectBorder", "SelectBorder");

            m_iCurrentBorderCatalog = iID;
            m_strBorderCatalogPathList.get(iID);
            CreateBorder(m_strBorderCatalogPathList.get(iID));

            m_BorderListRelativeLayout.setVisibility(View.VISIBLE);

            m_BorderCatalogAdapter.notifyDataSetChanged();
        }

        @Override
        public void ReflashBackground(BaseViewHolder SelectHolder) {}
    }

	//Filter
	class FilterColorSelectorListener extends OnFilterColorSelectChangedListener
	{
		/**
		 * The selector's changes are applied as they happen in onColorChanged, so OK only hides
		 * it.
		 */
		@Override
		public void onOKButtonClicked(View v)
		{
			m_FilterColorSelector.setVisibility(View.GONE);
		}

		@Override
		public void onResetButtonClicked(View v)
		{
			// Restores the filtered bitmap without changes, zeroes the selector and the stored
			// values of the selected filter, and clears only that filter's cached preview.
			m_FilterColorSelector.SetOKButtonStatus(false);
			//Reset EdigPhoto
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
            garnishItem.ResetFilterViewScaleBitmap();
            m_EditDrawView.invalidate();
			//Reset Filter HSLC Position
			m_FilterColorSelector.SetHSLCAndPostion(0,
    				0,
    				0,
    				0);
			//Reset Filter Setting value
			SetFilterColorValue(m_iSelectFilter,
					0,
					0,
					0,
					0);
			
			//Reset Filter Cache Thumbnail
			if(m_FilterAdapter != null)
			{
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onColorChanged(float fHue, float fSaturation, float fLight, float fContrast)
		{
			// Each change is stored for the selected filter and applied to the photo; clearing
			// that filter's cached preview makes LoadThumbnail redraw it with the new values.
			m_FilterColorSelector.SetOKButtonStatus(true);
			//Init EdigPhoto
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
			//Adjust Filter HSBC on EditPhoto
			SetFilterColorValue(m_iSelectFilter,
    				fHue,
    				fSaturation,
    				fLight,
    				fContrast);
			AdjustImageFilter(garnishItem, m_FilterColorValueList.get(m_iSelectFilter));
			
			if(m_FilterAdapter!=null)
			{
				m_FilterAdapter.ClearCache(m_iSelectFilter);
				m_FilterAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Filter list adapter that keeps its own copy of the unplaced photo thumbnail; every access to
	 * that copy sits in a synchronized block on m_ProtectedThumbnailBmp.
	 */
	public class FilterAdapter extends CacheAdapter
	{
		private Object m_ProtectedThumbnailBmp = new Object();
		private Bitmap m_ThumbnailBmp = null;
		
		public FilterAdapter(Context context, AdapterView<?> adapterView,int iCacheSize,int iPenddingSize)
		{
			super(context, adapterView, iCacheSize, iPenddingSize);
		}
		
		@Override
		public void ClearCache()
		{
			// Clearing the cache also recycles the thumbnail copy, so SetOrgThumbnail must run
			// again afterwards, as CreatePictureEditThumbnail does.
			super.ClearCache();
			//Recycle ThumbnailBmp
			synchronized (m_ProtectedThumbnailBmp) 
			{
				if(m_ThumbnailBmp != null && !m_ThumbnailBmp.isRecycled())
				{
					m_ThumbnailBmp.recycle();
					m_ThumbnailBmp = null;
				}
			}
		}
		
		public void SetOrgThumbnail(Bitmap srcBmp)
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				// A null source is ignored; if the copy fails the old thumbnail is kept.
				if(srcBmp == null)
					return;
				BitmapMonitorResult bmr = BitmapMonitor.Copy(srcBmp, Bitmap.Config.ARGB_8888,true);
				if(bmr.IsSuccess())
				{
					if(m_ThumbnailBmp != null && !m_ThumbnailBmp.isRecycled())
					{
						m_ThumbnailBmp.recycle();
						m_ThumbnailBmp = null;
					}
					m_ThumbnailBmp = bmr.GetBitmap();
				}
			}
		}
		
		public BitmapMonitorResult GetOrgBmpThumbnail()
		{
			synchronized (m_ProtectedThumbnailBmp) 
			{
				// Each call returns a fresh copy so filters can work on it in place; result 97
				// when there is no thumbnail.
				BitmapMonitorResult Result = new BitmapMonitorResult();
				if(m_ThumbnailBmp == null)
				{
					Result.SetResult(97);
					return Result;
				}
				//Create Thumbnail
				Result = BitmapMonitor.Copy(m_ThumbnailBmp, Bitmap.Config.ARGB_8888,true);
				return Result;
			}
		}
		
		@Override
		public View InitItem(int position, View itemView, ViewGroup parent)
		{
			FilterViewHolder holder = new FilterViewHolder();
			//init view and holder
			if(itemView == null)
			{
				//Load Items layout
				itemView = m_Inflater.inflate(R.layout.item_filter, parent, false);
				//Init views
				holder.m_DefaultImageView = (ImageView)itemView.findViewById(R.id.DefaultFilterImageView);
				holder.m_HolderImageView = (ImageView)itemView.findViewById(R.id.FilterImageView);
				holder.m_CheckView = (ImageView)itemView.findViewById(R.id.FilterCheckImageView);
				holder.m_ProgressBar = (ProgressBar)itemView.findViewById(R.id.FilterProgressBar);
				holder.m_TextView = (TextView)itemView.findViewById(R.id.m_FilterNameTextView);
				//item setTag
				itemView.setTag(holder);
			}
			else
			{
				holder = (FilterViewHolder) itemView.getTag();
			}
			
			//Set Layout
			holder.m_DefaultImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			holder.m_DefaultImageView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_HolderImageView.getLayoutParams().height = m_iFilterItemSizeHeight;
			holder.m_HolderImageView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_CheckView.getLayoutParams().height = m_iFilterItemSizeHeight;
			holder.m_CheckView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_ProgressBar.setVisibility(View.VISIBLE);
			
			//Set FilterName TextView Layout
			holder.m_TextView.getLayoutParams().height = m_iFilterItemNameSizeHeight;
			holder.m_TextView.getLayoutParams().width = m_iFilterItemSizeWidth;
			holder.m_TextView.setTextColor(getResources().getColor(R.color.FILTER_TEXT_COLOR));
			// Caption text is two thirds of the caption height: 38 / 1.5 = 25.3 pixels.
			holder.m_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(m_iFilterItemNameSizeHeight/1.5));
			holder.m_TextView.setText("");
			//Get FilterName
			if(position < m_FilterColorValueList.size())
			{
				int iResID = m_FilterColorValueList.get(position).m_iFilterName;
				// The no-filter entry has name -1 and shows no caption.
				if(iResID != -1)
				{
					String strFilterName = getResources().getString(iResID);
					LOG.e("strFilterName",strFilterName);
					holder.m_TextView.setText(strFilterName);
				}
			}
			
			//Set Check Image Src
			holder.m_CheckView.setImageResource(R.drawable.v_filter_select);
			if(!m_EditDrawView.IsVertical())
			{
				holder.m_CheckView.setImageResource(R.drawable.h_filter_select);
			}
			
			return itemView;
		}

		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp)
		{
			FilterViewHolder fVH = (FilterViewHolder)holder;
			if(bmp != null)
			{
				fVH.m_ProgressBar.setVisibility(View.GONE);
			}
			fVH.m_HolderImageView.setImageBitmap(bmp);
		}
		
		@Override
		public BitmapMonitorResult LoadThumbnail(int iID)
		{
			BitmapMonitorResult filterBmr;
			BitmapMonitorResult bmr;
			// Item 0 with no changes is a transparent bitmap, so only the photo background shows.
			// Otherwise a thumbnail copy gets its filter and any stored changes and is drawn
			// through the placement matrix onto a W/4 x H/4 canvas.
			if(iID == 0)
			{
				//Org
				if(m_FilterColorValueList.get(iID).HaveModifyHSLCValue())
				{
					//Create the target thumbnail
					bmr = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
					if(bmr.IsSuccess())
					{
						//Get OrgBitmap
						filterBmr = GetOrgBmpThumbnail();
						if(filterBmr.IsSuccess())
						{
							//Apply HS, B & C to Org Thumbnail
							m_ImageFilter.ProcessImage_HSBC(filterBmr.GetBitmap(),
									ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new,
									0.0f,
									m_FilterColorValueList.get(iID).m_fSaturation,
									m_FilterColorValueList.get(iID).m_fLight,
									m_FilterColorValueList.get(iID).m_fContrast);
							//Create Android Canvas From Bitmap
							Canvas canvas = new Canvas(bmr.GetBitmap());
							// The placement matrix puts the unplaced copy where the photo sits in
							// the view.
							canvas.concat(m_DefaultOrgThumbnailMatrix);
							canvas.drawBitmap(filterBmr.GetBitmap(), 0, 0, m_NormalPaint);
							filterBmr.GetBitmap().recycle();
						}
						else
						{
							return filterBmr;
						}
					}
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
					if(bmr.IsSuccess())
					{
						//Erase Transparent
						bmr.GetBitmap().eraseColor(Color.TRANSPARENT);
					}
				}
			}
			else
			{
				//other
				bmr = BitmapMonitor.CreateBitmap(m_iW4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE,m_iH4x6/DEFAULT_ORG_THUMBNAIL_VIEW_SCALE, Bitmap.Config.ARGB_8888);
				if(!bmr.IsSuccess())
				{
					return bmr;
				}
				//Get OrgBitmap
				filterBmr = GetOrgBmpThumbnail();
				if(!filterBmr.IsSuccess())
				{
					return filterBmr;
				}
				//Apply EffectFilter to Org Thumbnail
				m_ImageFilter.ProcessImage(filterBmr.GetBitmap(), m_FilterColorValueList.get(iID).m_FilterType);
				//Apply HSBC to Org Thumbnail
				if(m_FilterColorValueList.get(iID).HaveModifyHSLCValue())
				{
					//Apply HS, B & C to Org Thumbnail
					m_ImageFilter.ProcessImage_HSBC(filterBmr.GetBitmap(),
							ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_adjust_S_B_C_new,
							0.0f,
							m_FilterColorValueList.get(iID).m_fSaturation,
							m_FilterColorValueList.get(iID).m_fLight,
							m_FilterColorValueList.get(iID).m_fContrast);
				}
				//Create Android Canvas From Bitmap
				Canvas canvas = new Canvas(bmr.GetBitmap());
				canvas.concat(m_DefaultOrgThumbnailMatrix);
				canvas.drawBitmap(filterBmr.GetBitmap(), 0, 0, m_NormalPaint);
				filterBmr.GetBitmap().recycle();
			}
			
			return bmr;
		}
		
		@Override
		public int GetListSize()
		{
			// Reports m_iFilterCount, so the list length is 36.
			return m_iFilterCount;
		}
		
		@Override
		public void ReflashCheckState(BaseViewHolder SelectHolder)
		{
			FilterViewHolder fVH = (FilterViewHolder)SelectHolder;
			fVH.m_CheckView.setVisibility(View.INVISIBLE);
			// Only the selected filter shows its check mark.
			if(m_iSelectFilter == fVH.m_iID)
			{
				LOG.e("ReflashCheckState",String.valueOf(m_iSelectFilter));
				fVH.m_CheckView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void ReflashBackground(BaseViewHolder SelectHolder)
		{
			FilterViewHolder fVH = (FilterViewHolder)SelectHolder;
			LOG.e("ReflashBackground",String.valueOf(SelectHolder.m_iID));
			// The placed photo thumbnail goes behind each filter preview.
			fVH.m_DefaultImageView.setImageBitmap(m_DefaultOrgThumbnailBmp);
		}
		
		@Override
		public void OnClickItem(int iID)
		{
			// The unfiltered view bitmap is backed up first. Tapping the selected filter again, or
			// item 0, resets to the original; any other item applies its filter. The filtered
			// backup is then refreshed so the selected filter's stored changes are applied on the
			// new base, and the selector's state and positions follow.
			GarnishItem garnishItem = m_EditDrawView.GetEditPhotoGarnishItem();
			garnishItem.SetBackUpViewScaleBitmap();

			if(m_iSelectFilter != iID && iID != 0)
			{
				//Set current filter
				m_iSelectFilter = iID;
				//Apply Filter Image On EditPhoto
				ImageFilter.IMAGE_FILTER_TYPE filterType = m_FilterColorValueList.get(iID).m_FilterType;
				SetImageFilter(garnishItem,filterType);
			}
			else
			{	//Org
				m_iSelectFilter = 0;
				//Reset EdigPhoto
				garnishItem.ResetViewScaleBitmap();
			}
			//For ResetFilterViewScaleBitmap
			garnishItem.RemoveFilterViewScaleBitmap();
			garnishItem.SetBackUpFilterViewScaleBitmap();
			//Adjust Filter HS ,B &  C On EditPhoto
			AdjustImageFilter(garnishItem,m_FilterColorValueList.get(m_iSelectFilter));
			//Enable Or Disable Filter ColorButton
			DecideFilterColorButtonState();
			//Init Filter Color HSLC Position
			InitFilterColorHSLCPosition(m_iSelectFilter);
			//Update Garnish View
			m_EditDrawView.invalidate();
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			//Bitmap Error
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp)
		{
			FilterViewHolder fVH = (FilterViewHolder)holder;
			//Process Views
			fVH.m_ProgressBar.setVisibility(View.GONE);
			//UI set
			fVH.m_HolderImageView.setImageBitmap(bmp);
		}
	}

	/**
	 * Brush colours need no loading: this sizes and binds the list, then reselects the previous
	 * colour when one was picked and the list has entries, else the GS brush.
	 */
	class BrushLoader
	{
		void LoadThumbnail()
		{
			//Load Images
			if(m_iRecentBrushList == null)
				m_iRecentBrushList = new ArrayList<Integer>();
			//Set Layout View
			m_BrushHorizontalListView.getLayoutParams().height = m_iBrushItemSize;
			//Bind m_BrushAdapter
			m_BrushHorizontalListView.setAdapter(m_BrushAdapter);
			//When start select PenItem
			if(m_iRecentBrushList.size() != 0 && m_iSelectBrush != -1)
			{
				//Select Brush
				m_BrushAdapter.OnClickItem(m_iSelectBrush);
			}
			else
			{
				//No Brush
				m_iSelectBrush = -1;
				//Style PenStyle
				onGSBrushImageButtonClicked(null);
			}
			//Reflash View
			m_BrushAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Attaches the roller catalog adapter and loads the current catalog's rollers, using 0 when
     * none was picked.
     */
    class RollerCatalogLoadFinishListener extends LoadFinishListener
    {
        @Override
        public void LoadFinish()
        {
            m_RollerCatalogHorizontalListView.getLayoutParams().height = m_iBorderCatalogItemSize;
            m_RollerCatalogHorizontalListView.setAdapter(m_RollerCatalogAdapter);
            m_RollerCatalogAdapter.notifyDataSetChanged();

            if( m_strRollerCatalogPathList.size()  > 0 && m_iCurrentRollerCatalog < m_strRollerCatalogPathList.size()  )
            {
                if(m_iCurrentRollerCatalog == -1 ){
                    m_iCurrentRollerCatalog = 0;
                }
                CreateRoller(m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog));

            }
        }
    }

    /**
     * Shows the roller list and selects its first roller, which also records the roller and
     * catalog selection; roller mode is switched on only when the roller button started the load.
     */
    class RollerLoadFinishListener extends LoadFinishListener
    {
        @Override
        public void LoadFinish()
        {
            m_RollerHorizontalListView.getLayoutParams().height = m_iRollerItemSize + m_RollerViewHorizontalSpacing;
            m_RollerHorizontalListView.setAdapter(m_RollerAdapter);
            m_RollerHorizontalListView.setVisibility(View.VISIBLE);
            m_OpenRollerListImageButton.setBackgroundResource(R.drawable.button_close_border_list);

            LOG.e("LoadFinish", String.valueOf("OnClickItem"));

            m_RollerAdapter.OnClickItem(0);
            m_RollerAdapter.notifyDataSetChanged();

            if( GetRollerClick() ){
                m_EditDrawView.SetMode(95);
                SetRollerClick(false);
            }
        }
    }

    /**
     * Plain adapter over m_iRecentBrushList; each cell shows the brush image on a background of
     * its colour, and clicks arrive through the AdapterView listener set in the constructor.
     */
    public class BrushAdapter extends  BaseAdapter {

        boolean m_boCancel = false;
        private AdapterView<?> m_AdapterView = null;
        private LayoutInflater m_Inflater = null;

        public BrushAdapter(Context context, AdapterView<?> adapterView)
        {
            m_Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            SetAdapterView(adapterView);
        }

        private void SetAdapterView(AdapterView<?> adapterView)
        {
            m_AdapterView = adapterView;

            m_AdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3)
                {
                    ClickItem(view);
                }
            });
        }

        @Override
        public int getCount() {
            return m_iRecentBrushList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BrushViewHolder holder = new BrushViewHolder();

            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_brush, parent, false);

                holder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.BrushImageView);
                holder.m_CheckView = (ImageView)convertView.findViewById(R.id.BrushCheckImageView);
                holder.m_ProgressBar = (ProgressBar)convertView.findViewById(R.id.BrushProgressBar);

                holder.m_HolderImageView.getLayoutParams().height = m_iBrushItemSize;
                holder.m_HolderImageView.getLayoutParams().width = m_iBrushItemSize;
                holder.m_CheckView.getLayoutParams().height =  m_iBrushItemSize;
                holder.m_CheckView.getLayoutParams().width = m_iBrushItemSize + m_BrushViewHorizontalSpacing;

                holder.m_ProgressBar.setVisibility(View.VISIBLE);


                convertView.setTag(holder);
            }
            else
            {
                holder = (BrushViewHolder)convertView.getTag();
            }

            // Views carry the position as their ID so ClickItem can read it back.
            holder.m_iID = position;
            holder.m_CheckView.setId(position);
            holder.m_HolderImageView.setId(position);
            holder.m_HolderImageView.setImageResource(R.drawable.brush);
            holder.m_CheckView.setImageResource(R.drawable.brush_select);

            // check status
            ReflashCheckState(holder);

            holder.m_HolderImageView.setBackgroundColor(FakeReflashBrushImage(holder.m_iID));
            holder.m_ProgressBar.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Out-of-range positions are ignored; a valid one sets that colour with brush type 0.
         */
        void OnClickItem(int iID)
        {
            LOG.i("SelectBrush", String.valueOf(iID));
            if(iID < m_iRecentBrushList.size() ){
                SetBrushColor(m_iRecentBrushList.get(iID));
                SetBrushType(0);
                m_iSelectBrush = iID;
            }
        }

        void ClickItem(View v)
        {

            BrushViewHolder holder = (BrushViewHolder) v.getTag();
            int iID = holder.m_HolderImageView.getId();
            LOG.i("SelectBrush", String.valueOf(iID));
            OnClickItem(iID);
            ReflashViewScope();

        }
        void ReflashCheckState(BrushViewHolder SelectHolder)
        {
            SelectHolder.m_CheckView.setVisibility(View.INVISIBLE);
            if (m_iSelectBrush == SelectHolder.m_iID) {
                SelectHolder.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("m_iSelectBrush", String.valueOf(m_iSelectBrush));
            }
        }
        /**
         * Refreshes the check marks of the visible cells only.
         */
        void ReflashViewScope()
        {
            for( int i = 0 ; i < m_BrushHorizontalListView.getChildCount() ;i++){
                BrushViewHolder SelectHolder = (BrushViewHolder) m_BrushHorizontalListView.getChildAt(i).getTag();
                ReflashCheckState(SelectHolder);
            }
        }
    }
    public class RollerAdapter extends CacheAdapter {
        public RollerAdapter(Context context, AdapterView<?> adapterView, int iCacheSize, int iPenddingSize)
        {
            super(context, adapterView, iCacheSize, iPenddingSize);
        }
        /**
         * The default image is one roller item plus three spacings wide.
         */
        @Override
        public View InitItem(int position, View convertView, ViewGroup parent)
        {
            RollerViewHolder holder = new RollerViewHolder();

            if (convertView == null)
            {
                convertView = m_Inflater.inflate(R.layout.item_roller, parent, false);

                holder.m_DefaultImageView = (ImageView) convertView.findViewById(R.id.DefaultRollerImageView);
                holder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.RollerImageView);
                holder.m_CheckView = (ImageView)convertView.findViewById(R.id.RollerCheckImageView);
                holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.RollerProgressBar);

                holder.m_DefaultImageView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_DefaultImageView.getLayoutParams().width = m_iRollerItemSize + m_RollerViewHorizontalSpacing * 3;

                holder.m_HolderImageView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_HolderImageView.getLayoutParams().width = m_iRollerItemSize;

                holder.m_CheckView.getLayoutParams().height = m_iRollerItemSize;
                holder.m_CheckView.getLayoutParams().width = m_iRollerItemSize;

                holder.m_ProgressBar.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            }
            else
            {
                holder = (RollerViewHolder) convertView.getTag();
            }

            holder.m_CheckView.setImageResource(R.drawable.roller_select);

            return convertView;
        }

        @Override
        public void GetCachePhoto(BaseViewHolder SelectHolder, Bitmap bmp)
        {
            RollerViewHolder rVH = (RollerViewHolder) SelectHolder;
            // Hide the progress bar once a bitmap is available
            if( bmp != null ){
                rVH.m_ProgressBar.setVisibility(View.GONE);
            }
            rVH.m_HolderImageView.setImageBitmap(bmp);
        }

        @Override
        public BitmapMonitorResult LoadThumbnail(int iID)
        {
            BitmapMonitorResult bmr = new BitmapMonitorResult();

            try
            {
            	if( FileUtility.IsFromSDCard(PictureEditActivity.this, m_strRollerThumbnailPathList.get(iID)) ){
            		bmr = BitmapMonitor.CreateBitmap(m_strRollerThumbnailPathList.get(iID), false);
            		
            		if( !bmr.IsSuccess() )
                    {
                    }
            	}else{
            		bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerThumbnailPathList.get(iID)), false);
                    
                    if( !bmr.IsSuccess() )
                    {
                    }
            	}
  
            }
            catch( IOException e )
            {
            	bmr.SetResult(97);
                e.printStackTrace();
            }

            return bmr;
        }

        @Override
        public void LoadThumbnailFail(int iResult)
        {
            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
        }

        @Override
        public void LoadThumbnailSuccess(BaseViewHolder SelectHolder, Bitmap bmp)
        {
            RollerViewHolder rVH = (RollerViewHolder) SelectHolder;
            rVH.m_ProgressBar.setVisibility(View.GONE);
            rVH.m_HolderImageView.setImageBitmap(bmp);
        }

        @Override
        public void ReflashCheckState(BaseViewHolder baseHolder)
        {
            // The check mark needs both the roller index and the catalog to match.
            RollerViewHolder SelectHolder = (RollerViewHolder)baseHolder;
            SelectHolder.m_CheckView.setVisibility(View.INVISIBLE);
            LOG.e("ReflashCheckState-m_iSelectRoller", String.valueOf(m_iSelectRoller));
            LOG.e("m_iID", String.valueOf(SelectHolder.m_iID));
            LOG.e("m_iSelectRollerCatalog", String.valueOf(m_iSelectRollerCatalog));
            LOG.e("m_iCurrentRollerCatalog", String.valueOf(m_iCurrentRollerCatalog));
            if (m_iSelectRoller == SelectHolder.m_iID
                    && m_iSelectRollerCatalog == m_iCurrentRollerCatalog) {
                SelectHolder.m_CheckView.setVisibility(View.VISIBLE);
                LOG.e("ReflashCheckState-id", String.valueOf(m_iSelectRoller));
            }
        }

        @Override
        public void ReflashBackground(BaseViewHolder SelectHolder)
        {

        }

        /**
         * Resets the roller bitmaps, records the selection, sets the roller method and type from
         * the thumbnail name (trc_ 0, trs_ 1, tra_ 2), then adds each prc_, prs_ or pra_ picture
         * scaled for the view. Errors show a dialog and stop.
         */
        @Override
        public void OnClickItem(int iID)
        {
            m_EditDrawView.ResetRollerBitmap();

            try{

                // Create Roller
                ArrayList<String> rollerList = GarnishItemUtility.GetAllGarnishPictureName(m_strRollerThumbnailPathList.get(iID), 3, getApplicationContext());
                String strRollerFolder = GarnishItemUtility.GetGarnishFolderName(m_strRollerThumbnailPathList.get(iID), 3);

                String strRollerFolderPath = FileUtility.GetFolderFullPath(m_strRollerThumbnailPathList.get(iID)).replace("/thumb","");

                m_iSelectRoller = iID;
                m_iSelectRollerCatalog = m_iCurrentRollerCatalog;

                SetRollerMethod(GarnishItemUtility.GetRollerMethod(m_strRollerThumbnailPathList.get(iID)));

                if( m_strRollerThumbnailPathList.get(iID).contains("trc_") ) {
                    SetRollerType(0);
                }
                else if( m_strRollerThumbnailPathList.get(iID).contains("trs_") ){
                    SetRollerType(1);
                }
                else if( m_strRollerThumbnailPathList.get(iID).contains("tra_") ){
                    SetRollerType(2);
                }

                for (int i = 0; i < rollerList.size(); i++)
                {
                    String strRollerPath = strRollerFolderPath+"/"+strRollerFolder+"/"+rollerList.get(i);
                    LOG.e("Get Roller", strRollerPath);

                    if( strRollerPath.contains("prc_")
                            || strRollerPath.contains("prs_")
                            || strRollerPath.contains("pra_"))
                    {
                        BitmapMonitorResult bmr = new BitmapMonitorResult();
                        if( FileUtility.IsFromSDCard(PictureEditActivity.this, strRollerPath) ){
                            bmr = BitmapMonitor.CreateBitmap(strRollerPath, false);
                        }else{
                            bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strRollerPath), false);
                        }

                        if( !bmr.IsSuccess() )
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                            return;
                        }
                        Bitmap bmp = bmr.GetBitmap();

                        // Scale the roller bitmap down according to the view scale
                        int iIdealWidth = (int)((bmp.getWidth()/m_ViewScale)/1.5);
                        // Width is picture width / view scale / 1.5 and height keeps the ratio:
                        // 300 x 150 at scale 1.667 becomes 120 x 60.
                        bmr = BitmapMonitor.CreateScaledBitmap(bmp, iIdealWidth, iIdealWidth*bmp.getHeight()/bmp.getWidth(), true);
                        if( !bmr.IsSuccess() )
                        {
                            ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, bmr.GetResult()));
                            return;
                        }

                        Bitmap thumbnail = bmr.GetBitmap();
                        bmp.recycle();

                        Integer iType = 1;

                        // prc_ gives 0 and prs_ 1; pra_ is checked on its own last, so it wins
                        // with 2.
                        if( strRollerPath.contains("prc_") ){
                            iType = 0;
                        }
                        else if( strRollerPath.contains("prs_") ){
                            iType = 1;
                        }

                        if( strRollerPath.contains("pra_") ){
                            iType = 2;
                        }

                        m_EditDrawView.AddRoller(thumbnail, iType);

                    }
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public int GetListSize()
        {
            return m_strRollerThumbnailPathList.size();
        }
    }

	//防止DrawViewListener連續呼叫重複進入同一函數
	class OnDrawViewListener extends DrawViewListener
	{
		/**
		 * m_iLastDVLState is 1 while zooming and 2 otherwise. Back and save hide on the first zoom
		 * start and return at zoom end only in modes 3 or 4; in other panels they stay hidden
		 * until DecideEditButtonState runs again.
		 */
		@Override
		public void OnZoomStart(float fCurrentScale)
		{
			if(m_iLastDVLState != 1)
			{
				m_BackButton.setVisibility(View.GONE);
				m_SaveImageButton.setVisibility(View.GONE);
			}
			
			m_iLastDVLState = 1;
		}
	
		@Override
		public void OnZoomEnd(float fCurrentScale)
		{
			if(m_iLastDVLState != 2 && (m_iLastDVLMode == 3 || m_iLastDVLMode == 4))
			{
				m_BackButton.setVisibility(View.VISIBLE);
				m_SaveImageButton.setVisibility(View.VISIBLE);
			}
			
			m_iLastDVLState = 2;
		}
		
		public void OnFocusGarnish()
		{
			// Focusing an item opens the layer buttons for the current orientation; losing focus
			// closes them.
			OpenVHGarnishLayerButton();
		}
		
		public void OnMissFocusGarnish()
		{		
			CloseVHGarnishLayerButton();
		}

		@Override
		public void OnGSGarnishMode()
		{
			// From the border (5) or filter (8) panel, this callback rebuilds the garnish catalog
			// and moves the editor to the garnish panel.
			if(m_iLastDVLMode == 5 || m_iLastDVLMode == 8)
			{
				CreateGarnishCatalog("IMG_PRINGO/cgarnish");
				DecideEditButtonState(R.id.m_ColorGarnishImageButton);
			}
		}

		@Override
		public void OnColorGarnishMode()
		{
		}

		@Override
		public void OnBorderMode()
		{
			// Border and filter modes rebuild the photo thumbnails.
			CreatePictureEditThumbnail();
		}

		@Override
		public void OnBrushMode()
		{
		}

		@Override
		public void OnRollerMode()
		{
		}

		@Override
		public void OnFilterMode()
		{
			CreatePictureEditThumbnail();
		}

		@Override
		public void OnIDPhotoMode(Matrix transMatrix)
		{
		}
	}

	/**
	 * Roller catalog adapter; it reuses the border catalog item layout.
	 */
	public class RollerCatalogAdapter extends CacheAdapter
	{
		public RollerCatalogAdapter(Context context, AdapterView<?> AdapterView, int iCacheSize, int iPenddingSize)
		{
			super(context, AdapterView, iCacheSize, iPenddingSize);
		}

		@Override
		public View InitItem(int position, View convertView, ViewGroup parent)
		{
			RollerViewHolder holder = new RollerViewHolder();
	
	        if (convertView == null) 
	        {
	            convertView = m_Inflater.inflate(R.layout.item_border_catalog, parent, false);
	    	
	            holder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.BorderCatalogImageView);
	            holder.m_CheckView = (ImageView)convertView.findViewById(R.id.BorderCatalogCheckImageView);
	            holder.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.BorderCatalogProgressBar);
	            
	            holder.m_HolderImageView.getLayoutParams().height = m_iBorderCatalogItemSize;
	            holder.m_HolderImageView.getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;
	            
	            holder.m_CheckView .getLayoutParams().height = m_iBorderCatalogItemSize;
	            holder.m_CheckView .getLayoutParams().width = m_iBorderCatalogItemSize + m_RollerViewHorizontalSpacing;
	            
	            convertView.setTag(holder);
	        }
	        else 
	            holder = (RollerViewHolder) convertView.getTag();

	        holder.m_ProgressBar.setVisibility(View.VISIBLE);

	        return convertView;
		}

		
		@Override
		public void GetCachePhoto(BaseViewHolder Holder, Bitmap bmp)
		{
			RollerViewHolder bVH = (RollerViewHolder) Holder;
			
			if (bmp != null)
                bVH.m_ProgressBar.setVisibility(View.GONE);
            bVH.m_HolderImageView.setImageBitmap(bmp);
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(final int iID)
		{
			BitmapMonitorResult bmr = new BitmapMonitorResult();
			
			try
			{
				if(FileUtility.IsFromSDCard(PictureEditActivity.this, m_strRollerCatalogPathList.get(iID)) == true)
				{
					bmr = BitmapMonitor.CreateBitmap(m_strRollerCatalogPathList.get(iID), false);
					if(bmr.IsSuccess() == false)
					{

					}
				}
				else
				{
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(m_strRollerCatalogPathList.get(iID)), false);
					if(bmr.IsSuccess() == false)
					{

					}
				}
			}
			catch (IOException e)
			{
				bmr.SetResult(97);
				e.printStackTrace();
			}
			
			return bmr;
		}

		@Override
		public void OnClickItem(int ID)
		{
			LOG.i("SelectRoller", "SelectRoller");
			
			// Records the tapped catalog, loads its rollers and opens the list panel.
			m_iCurrentRollerCatalog = ID;
			
			String strPath = m_strRollerCatalogPathList.get(m_iCurrentRollerCatalog);
			
			CreateRoller(m_strRollerCatalogPathList.get(ID));
			m_RollerListRelativeLayout.setVisibility(View.VISIBLE);
			m_RollerCatalogAdapter.notifyDataSetChanged();
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder Holder, Bitmap bmp)
		{
			RollerViewHolder bVH = (RollerViewHolder) Holder;
			
			bVH.m_ProgressBar.setVisibility(View.GONE);
			
			Bitmap recycleBmp = GetCurrentBmp(Holder);
			
			bVH.m_HolderImageView.setImageBitmap(bmp);

			if (recycleBmp != null && recycleBmp != bmp)
			{
				if(recycleBmp.isRecycled() == false)
					recycleBmp.recycle();

				Log.e( "Get Current Bmp", "Recycle");
			}
		}

		@Override
		public void ReflashCheckState(BaseViewHolder SelectHolder)
		{
			RollerViewHolder rVH = (RollerViewHolder) SelectHolder;
			
			rVH.m_CheckView.setVisibility(View.INVISIBLE);
			// Marks the catalog holding the chosen roller, not the one being browsed.
			if(m_iSelectRollerCatalog == rVH.m_iID)
				rVH.m_CheckView.setVisibility(View.VISIBLE);
		}

		@Override
		public void ReflashBackground(BaseViewHolder SelectHolder)
		{
		}

		@Override
		public int GetListSize()
		{
			return m_strRollerCatalogPathList.size();
		}
	}

	/**
	 * Handles card results on the UI thread: HANDLE_ADD_CARD opens the garnish panel, removes any
	 * border and adds the built items, and both cases dismiss the waiting dialog.
	 */
	class PictureEditHandler extends Handler
	{
		@Override
        public void  handleMessage(Message msg)
        {
            switch(msg.what)
            {
            	case HANDLE_ADD_CARD:
            		onGarnishImageButtonClicked(m_ColorGarnishImageButton, "IMG_PRINGO/cgarnish");
            		
            		m_iSelectBorder = -1;
            		m_EditDrawView.RemoveBorder();
            		
            		// HANDLE_ADD_CARD always carries the list built in AddCardInfoThread;
            		// HANDLE_ADD_CARD_ERROR carries an Integer result code.
            		ArrayList<GarnishItem> garnishItemList  = (ArrayList<GarnishItem>)msg.obj;
            		for (GarnishItem garnishItem : garnishItemList)
            		{
            			m_EditDrawView.AddGarnish(garnishItem);
            		}
            		
            		m_EditDrawView.invalidate();
            		
            		if(m_WaitingHintDialog != null)
                		m_WaitingHintDialog.dismiss();
                		
            		break;
            		
            	case HANDLE_ADD_CARD_ERROR:
            		int iResult = (Integer)msg.obj;
            		if(m_WaitingHintDialog != null)
                		m_WaitingHintDialog.dismiss();
            		
            		ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(PictureEditActivity.this, iResult));
            		break;
            }
        }
	}
	
	/**
	 * Builds the card text items and the optional QR code off the UI thread, then posts either the
	 * list or the first error code to PictureEditHandler.
	 */
	class AddCardInfoThread extends Thread
	{
		private Bundle m_Bundle;
		
		public AddCardInfoThread(Bundle bundle)
		{
			m_Bundle = bundle;
		}
		
		public void run() 
		{
			ArrayList<GarnishItem> garnishItemList = new ArrayList<GarnishItem>();
			
			int iResult = CreateTextGarnishItemList(m_Bundle, garnishItemList);
			// A non-zero result stops here and is sent as HANDLE_ADD_CARD_ERROR with no items, so a
			// partly built list is never added.
			if(iResult != 0)
			{
				Message msg = new Message();
				msg.what = HANDLE_ADD_CARD_ERROR;
				msg.obj = iResult;
				m_PictureEditHandler.sendMessage(msg);
			}
			else
			{
				// The QR item is built only when the bundle has its align key; a failure sends an
				// error and the text items are dropped.
				if(NeedCreateQRCode(m_Bundle) == true)
				{
					GarnishItem garnishItem = new GarnishItem(PictureEditActivity.this, 4);
					iResult = CreateBCIQRCordGarnishItem(m_Bundle, garnishItem);
					if(iResult != 0)
					{
						Message msg = new Message();
						msg.what = HANDLE_ADD_CARD_ERROR;
						msg.obj = iResult;
						m_PictureEditHandler.sendMessage(msg);
						
						return;
					}
					else
						garnishItemList.add(garnishItem);
				}
				
				if(garnishItemList != null)
				{
					Message msg = new Message();
					msg.what = HANDLE_ADD_CARD;
					msg.obj = garnishItemList;
					m_PictureEditHandler.sendMessage(msg);
				}
			}	
		}
	}
}
