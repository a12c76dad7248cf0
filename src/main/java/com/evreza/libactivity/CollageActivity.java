/*
 * Runs the screen where a collage, business-card or greeting-card template is picked from a
 * horizontal thumbnail strip, filled with photos, fine-tuned and saved as a PNG for the next step.
 * onCreate sizes the UI from the screen width and two side-limit string resources. CreateCollage
 * then loads the thumbnails of the folder that matches the mode and orientation. When that load
 * finishes, the remembered thumbnail is clicked, its template is checked, CollageInfoLoader parses
 * its XML, InitCollage builds a new CollageView, and EditPhotoLoader fills it in the background
 * before swapping it into the square image area. Each new load sets the previous loader's stop
 * flag, so stale results are dropped. Tapping a cell opens an album picker whose result replaces
 * that cell's photo; Next renders the collage in SaveImage and either finishes with the file or
 * first opens a card-info screen.
 */
package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.pringo.DownloadCenterActivity;
import com.evreza.pringo.ForceVerifyActivity;
import com.evreza.pringo.R;
import com.evreza.pringo.SelectSourceAlbumActivity;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.CollageViewHolder;
import com.evreza.ui.collageview.BusinessCardInfo;
import com.evreza.ui.collageview.CollageInfoGroup;
import com.evreza.ui.collageview.CollageParser;
import com.evreza.ui.collageview.CollageView;
import com.evreza.ui.collageview.CollageViewTouchListener;
import com.evreza.ui.collageview.GreetingCardInfo;
import com.evreza.ui.drawview.garnishitem.PathLoader.CollageLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CollageActivity extends Activity {
	/**
	 * Cache size and pending size handed to the CacheAdapter base of CollageAdapter each time
	 * CreateCollage builds a new adapter.
	 */
	public static final int HORIZONTAL_CACHE_BITMAP_SIZE = 8;
	public static final int PENDDING_SIZE = 32;
	/**
	 * Sent as BUNDLE_MSG_COLLAGE_FOLLOW when the album picker is opened from a collage cell.
	 */
	public static final int IN_COLLAGE_FOLLOW_START = 1;
	public static final int IN_COLLAGE_FOLLOW_PERIOD = 2;

	/**
	 * Shared "please wait" dialog, built once by CreateWaitingHintDialog and shown while templates
	 * load and while saving. It is dismissed by the loaders' onPostExecute, by SaveImage, or by a
	 * failed template check in OnClickItem.
	 */
	private AlertDialog m_WaitingHintDialog = null;
	private View m_WaitingDialogView = null;
	private ProgressBar m_WaitingProgressBar = null;
	private TextView m_WaitingMSGTextView = null;
	
	/**
	 * Parsed template of the collage on screen. It is replaced, and the old one cleared, each time
	 * CollageInfoLoader finishes, and it supplies the layout values for the card info screens.
	 */
	private CollageInfoGroup m_CollageInfoGroup = null;	
	/**
	 * CollageView attached to m_ImageRelativeLayout. It stays null until the first EditPhotoLoader
	 * succeeds, so the fine buttons, touch handling and saving all rely on running after that.
	 */
	private CollageView m_CollageView = null;
	
	/**
	 * One photo path per template cell, with the list index matching the cell index. GetBundle
	 * seeds it, InitCollage pads it and ChangeCollageViewPhoto replaces single entries.
	 */
	private ArrayList<String> m_CollageEditPhotoPaths = null;	

	/**
	 * Temp XML files that hold each cell's garnish edits. onSaveInstanceState writes them, and
	 * EditPhotoLoader reads them back when a recreated activity restores its work.
	 */
	private ArrayList<String> m_CollageLastEditPhotoXMLs = null;
	
	/**
	 * Cell whose add-photo button was tapped last; the photo returned by the album picker is
	 * applied at this index.
	 */
	int m_iSelectCollageView = -1;	

	/**
	 * Fallback photo for the album lookup, used when the cell's own path has no MediaStore row.
	 */
	private String m_strDefaultEditFile = null;
	
	/**
	 * Value 1 selects business-card mode and 2 selects greeting-card mode; any other value gives
	 * the plain collage.
	 */
	private int m_CollageMode = 0;	
			
	//和選擇Collage有關
	int m_DefaultOrgThumbnailViewScale = 4;	
	
	/**
	 * Four fine-tuning groups, an H pair and a V pair, each pair holding scale buttons and move
	 * buttons. ShowFineButtonGroup binds them and shows only the pair that matches m_boVertical.
	 */
	RelativeLayout m_H1FineButtonGroupRelativeLayout = null;		
	ImageButton m_HFineSacleUpImageButton = null; 
	ImageButton m_HFineSacleDownImageButton = null;	
	
	RelativeLayout m_H2FineButtonGroupRelativeLayout = null;
	ImageButton m_HFineUpImageButton = null; 
	ImageButton m_HFineDownImageButton= null;
	ImageButton m_HFineLeftImageButton = null;
	ImageButton m_HFineRightImageButton = null;
	
	RelativeLayout m_V1FineButtonGroupRelativeLayout = null;		
	ImageButton m_VFineSacleUpImageButton = null; 
	ImageButton m_VFineSacleDownImageButton= null;						
	RelativeLayout m_V2FineButtonGroupRelativeLayout = null;	
	ImageButton m_VFineUpImageButton = null; 
	ImageButton m_VFineDownImageButton= null;
	ImageButton m_VFineLeftImageButton = null;
	ImageButton m_VFineRightImageButton = null;
	
	/**
	 * Verifier for vertical templates. CreateCollage hands it to the loader for v-folders, and
	 * CheckVerifyCollage uses it for paths that name a v-folder.
	 */
	GarnishSecurity m_VCollageGarnishSecurity = null;
	GarnishSecurity m_HCollageGarnishSecurity = null;
	
	/**
	 * Starts true, but onCreate's call to onRotateCollageButtonClicked flips it. The first strip
	 * shown is therefore the horizontal one unless saved state restores vertical.
	 */
	boolean m_boVertical = true;	
	ImageButton m_RotateCollageImageButton = null;
		
	RelativeLayout m_CollageRelativeLayout = null;
	HorizontalListView m_CollageHorizontalListView = null;	
	/**
	 * Extra pixels added to each strip item's width in CreateCollage, giving the gap between
	 * thumbnails.
	 */
	int m_CollageViewHorizontalSpacing = 12;	
	CollageAdapter m_CollageAdapter = null;

	String m_strCollageFolderPath = null;
	/**
	 * Folder of the template opened last. OnClickItem compares it with m_strCollageFolderPath, so
	 * the same index reopens after an orientation change, and resetting it to "" forces a reload.
	 */
	String m_strLastCollageFolderPath = "";
	CollageLoader m_CollageLoader = null;
	CollageLoadFinishListener m_CollageLoadFinishListener = null;
	/**
	 * Thumbnail paths in strip order, filled by CollageLoader. Adapter positions index straight
	 * into this list.
	 */
	ArrayList<String> m_strCollageFilePathList = null;	
	int m_iCollageFileCount = 0;	
	/**
	 * Strip position of the chosen template. It is saved across recreation and reset to 0 in both
	 * card modes whenever the strip finishes loading.
	 */
	int m_iSelectCollageFile = 0;	
	
	/**
	 * Orientation read from saved state; WillInitCollageByLastEdit applies it.
	 */
	boolean m_boLastVertical = true;	
			
	/**
	 * Strip item size in pixels, recomputed by CreateCollage for each orientation and read by
	 * CollageAdapter.InitItem and LoadFinish.
	 */
	int m_iCollageItemSizeWidth = 0;
	int m_iCollageItemSizeHeight = 0;	
	
	CollageInfoLoader m_CollageInfoLoader = null;	
	EditPhotoLoader m_EditPhotoLoader = null;	
		
	/**
	 * White placeholder that strip items show until their own thumbnail arrives; a new one is made
	 * on every CreateCollage call.
	 */
	Bitmap m_DefaultCollageThumbnailBmp = null;	
	
	/**
	 * True while a recreated activity still has to load its saved garnish XMLs. Album results that
	 * arrive during that time wait in m_InterruptLastEditPhotoPath.
	 */
	private boolean m_FromLastEdit = false;
	
	Object m_Lock = new Object();
	
	AssetManager m_AssetManager = null;
	
	TextView m_TitleTextView = null;
	ProgressBar m_ProgressBar = null;
	ImageButton m_BackButton = null;
	ImageButton m_NextButton = null;
	
	/**
	 * Square area, one screen width on each side, that hosts the CollageView.
	 */
	RelativeLayout m_ImageRelativeLayout = null;

	ImageButton m_CollageDownloadCenterImageButton = null;

	/**
	 * One sixth of the screen width; it sets the download-center button size.
	 */
	int m_iCollageItemSize = 0;
	int m_CollagerViewHorizontalSpacing = 0;	
	
	LogManager LOG = null;
	
	/**
	 * Output pixels per screen pixel: the long-side limit divided by the on-screen edit height.
	 */
	float m_ViewScale = 0;	
	
	//螢幕寬度
	int m_iScreenWidth = 0;
	//螢幕高度	
	int m_iScreenHeight = 0;	
	
	//Maximum short side
	int m_iW4x6 = 0;
	//Maximum long side
	int m_iH4x6 = 0;		

	/**
	 * On-screen edit area; both sides are set to the screen width, so it is square.
	 */
	int m_iEditDrawViewWidth = 0;		
	int m_iEditDrawViewHeight = 0;			
	
	/**
	 * Check-mark drawables for strip items. They switch to the business-card ones in either card
	 * mode.
	 */
	int m_iVSelectID = 0;
	int m_iHSelectID = 0;	
	
	VerifySnap m_VerifyDialog = null;
	
	/**
	 * NFC info captured in onResume and handed back in onPause.
	 */
	NFCInfo mNFCInfo = null;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collage);
        
        LOG = new LogManager(0);
        				
		m_AssetManager = getAssets();
		
		m_VerifyDialog = new VerifySnap(this);
		
		// Must exist before GetBundle, which adds the launching photo to it.
		m_CollageEditPhotoPaths = new ArrayList<String>();
		
		m_VCollageGarnishSecurity = new GarnishSecurity(this);
		m_HCollageGarnishSecurity = new GarnishSecurity(this);
					
		// GetBundle runs before the mode checks below, which read the m_CollageMode it sets.
		GetBundle(getIntent().getExtras());
		
		// CalculateUISize loads the side limits before CalculateUIScale divides by them. In the
		// other order m_ViewScale would be 0 and every later division by it would break.
		CalculateUISize();
		CalculateUIScale();	
		
		m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
		m_TitleTextView.setText(getString(R.string.CollageActivity_m_TitleTextView));
		m_CollageDownloadCenterImageButton = (ImageButton) findViewById(R.id.m_CollageDownloadCenterImageButton);
		m_CollageDownloadCenterImageButton.setOnClickListener(new Button.OnClickListener() {  
			public void onClick(View v) {	
				
			    	// The download center opens only after verification. HaveVerified goes there
			    	// at once, while the verify-page route comes back through onActivityResult
			    	// with REQUEST_FORCE_VERIFY_ACTIVITY.
			    	m_VerifyDialog.ShowVerifyLoginDialog(null, new VerifySnap.VerifyListener()  {  
						  public void HaveVerified(Verify.VerifyToWhere iFromButton) {	
							  CollageActivity.this.onCollageDownloadCenterImageButtonClicked(null);
						  } 
						  public Intent SetVerifyPage() {
							  return new Intent(CollageActivity.this, ForceVerifyActivity.class);
						  }
						  public void GoToVerifyPage(Intent VerifyPageIntent) {
							  startActivityForResult(VerifyPageIntent, JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY);
						  }  
					  });
			}
		});	
		// The button is a square one sixth of the screen width, for example 180 px on a 1080-px
		// screen.
		m_CollageDownloadCenterImageButton.getLayoutParams().height = m_iCollageItemSize;
		m_CollageDownloadCenterImageButton.getLayoutParams().width = m_iCollageItemSize;
		((RelativeLayout.LayoutParams)m_CollageDownloadCenterImageButton.getLayoutParams()).setMargins(m_CollagerViewHorizontalSpacing, 0, m_CollagerViewHorizontalSpacing, 0);
		
		m_iVSelectID = R.drawable.v_collage_select;
		m_iHSelectID = R.drawable.h_collage_select;	
		// Both card modes change the title and the check-mark drawables; greeting mode reuses the
		// business-card drawables.
		if(IsBusinessCardMode()) {
			m_TitleTextView.setText(getString(R.string.CollageActivity_FOR_BUSINESS_CARD_m_TitleTextView));
			m_iVSelectID = R.drawable.v_business_card_select;
			m_iHSelectID = R.drawable.h_business_card_select;
		}
		if(IsGreetingCardMode()) {
			m_TitleTextView.setText(getString(R.string.CollageActivity_FOR_GREETING_CARD_m_TitleTextView));
			m_iVSelectID = R.drawable.v_business_card_select;
			m_iHSelectID = R.drawable.h_business_card_select;
		}
				
		m_ProgressBar = (ProgressBar) findViewById(R.id.m_ProgressBar);		
		
		m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new Button.OnClickListener() {  
			public void onClick(View v) {	
				CollageActivity.this.onBackButtonClicked(v);
			}
		});
		
		m_NextButton = (ImageButton) findViewById(R.id.m_NextButton);
		m_NextButton.setOnClickListener(new Button.OnClickListener() {  
			public void onClick(View v) {	
				CollageActivity.this.onNextButtonClicked(v);
			}
		});
		
		m_ProgressBar.setVisibility(View.GONE);	
				
		// CreateCollage overwrites this with the folder that matches the mode and orientation.
		m_strCollageFolderPath = "IMG_PRINGO/vcollage";	

		m_ImageRelativeLayout = (RelativeLayout) findViewById(R.id.m_ImageRelativeLayout); 
		RelativeLayout.LayoutParams ImageRelativeLayoutParams = (RelativeLayout.LayoutParams) m_ImageRelativeLayout.getLayoutParams();
		// Square image area whose side equals the screen width, matching the square edit size from
		// CalculateUISize.
		ImageRelativeLayoutParams.height = m_iScreenWidth;
		ImageRelativeLayoutParams.width = m_iScreenWidth;
		m_ImageRelativeLayout.setLayoutParams(ImageRelativeLayoutParams);
		m_ImageRelativeLayout.setBackgroundColor(getResources().getColor(R.color.COLLAGE_VIEW_BACKGROUND_COLOR));
		
		// The first call binds every fine button and hides all of them. They are shown only after
		// a CollageView exists, because their handlers dereference it.
		ShowFineButtonGroup(false);

		// Swaps the side limits, flips m_boVertical from true to false and calls CreateCollage, so
		// the strip starts loading horizontal templates.
		onRotateCollageButtonClicked(null);
		
		// With saved state, the orientation is set back to the saved one after that first
		// CreateCollage call. EditPhotoLoader will then load the saved garnish XMLs instead of the
		// plain photos.
		if(HaveLastEdit(savedInstanceState)) {
			WillInitCollageByLastEdit();
			LOG.i("WillInitCollageByLastEdit", "OnCreate");
		}
			
		// The dialog stays up until a loader's onPostExecute, or a failed template check,
		// dismisses it.
		CreateWaitingHintDialog();				
		m_WaitingHintDialog.show();
    }

	
	@Override
	protected void onStart() {
	    super.onStart();
	    LOG.i("onStart()", "CollageActivity");
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// Later getIntent() calls return this intent; GetBundle reads the intent only in onCreate.
		setIntent(intent);
		super.onNewIntent(intent);
	}


	@Override
	protected void onResume() {		
		super.onResume();			
		// The callback stores the NFC info that onPause later passes to disableForegroundDispatch;
		// IsStop answers false each time it is asked.
		NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
			
			@Override
			public void GetNfcData(NFCInfo nfcData) {
				mNFCInfo = nfcData;	
			}
			
			@Override
			public boolean IsStop() {				
				return false;
			}
		});	
	    LOG.i("onResume()", "CollageActivity");
	}


	@Override
	protected void onPause() {
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);		
		super.onPause();		
	    LOG.i("onPause()", "CollageActivity");
	}


	@Override
	public void onStop() {
	    super.onStop();	
	    LOG.i("onStop", "CollageActivity");	    
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    LOG.i("onDestroy", "CollageActivity");
	    // Empties and detaches the collage view; the null check covers an activity destroyed
	    // before any template loaded.
	    if(m_CollageView != null) {
	    	m_CollageView.RemoveAllView();
			m_ImageRelativeLayout.removeView(m_CollageView);	
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		// A result that carries no intent is ignored, whatever its request or result code.
		if(data != null) {
			LOG.i("onActivityResult", "CollageActivity");
			switch(requestCode) {
				case JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY:
					// After the verify page, the download center opens directly, without showing
					// the verify dialog again.
					onCollageDownloadCenterImageButtonClicked(null);
				break;
				case JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY:
					// Templates may have changed, so the remembered folder is cleared, which makes
					// OnClickItem reopen the selection, and the strip is rebuilt.
					if(resultCode == JumpInfo.RESULT_DOWNLOAD_CENTER_ACTIVITY) {	
						m_strLastCollageFolderPath = "";
						LOG.e("RESULT_DOWNLOAD_CENTER_ACTIVITY", "RESULT_DOWNLOAD_CENTER_ACTIVITY");
						CreateCollage();					
					}		
				break;
				case JumpInfo.REQUEST_BUSINESS_CARD_INFO_ACTIVITY:
					if (data.getExtras() != null) {
						// The info screen's extras go out unchanged as this activity's result
						// through StartPictureEdit, which finishes the activity.
						final Bundle bundle = data.getExtras();	
						StartPictureEdit(bundle);
						if(resultCode == JumpInfo.RESULT_DOWNLOAD_CENTER_ACTIVITY) {	
							m_strLastCollageFolderPath = "";
							LOG.e("RESULT_DOWNLOAD_CENTER_ACTIVITY", "RESULT_DOWNLOAD_CENTER_ACTIVITY");
							CreateCollage();					
						}
					}
				break;
				case JumpInfo.REQUEST_GREETING_CARD_INFO_ACTIVITY:
					if (data.getExtras() != null) {
						final Bundle bundle = data.getExtras();	
						StartPictureEdit(bundle);
						if(resultCode == JumpInfo.RESULT_DOWNLOAD_CENTER_ACTIVITY) {	
							m_strLastCollageFolderPath = "";
							LOG.e("RESULT_DOWNLOAD_CENTER_ACTIVITY", "RESULT_DOWNLOAD_CENTER_ACTIVITY");
							CreateCollage();					
						}
					}					
				break;
				case JumpInfo.REQUEST_SELECT_SOURCE_ALBUM_ACTIVITY:
					switch(resultCode) {
						case JumpInfo.RESULT_SELECT_SOURCE_ALBUM_ACTIVITY:
							if(data.getExtras() != null) {
								String strPhotoPath = data.getExtras().getString("BUNDLE_MSG_SELECT_PHOTO_PATH");
								// While the restore is still pending, the path is parked;
								// HaveInterruptLastEditPhoto applies it once the restored view is
								// attached.
								if(GetFromLastEdit()) {
									m_InterruptLastEditPhotoPath = strPhotoPath;
								} else {
									ChangeCollageViewPhoto(strPhotoPath);
								}							
							}					
						break;						
					}
				break;	
			}			
		}			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{		
		// Nothing is saved before the first CollageView exists, so a recreation at that point
		// starts fresh.
		if(m_CollageView != null) {
			LOG.i("onSaveInstanceState", "CollageActivity");		
			
			int i = 0;			
			
			// The previous save's temp XMLs are deleted and the list is rebuilt, so only the
			// newest set of files is kept.
			if(m_CollageLastEditPhotoXMLs == null) {
				m_CollageLastEditPhotoXMLs = new ArrayList<String>();
			}
			for(i = 0; i < m_CollageLastEditPhotoXMLs.size(); i++) {
				FileUtility.DeleteFile(m_CollageLastEditPhotoXMLs.get(i));
			}
			m_CollageLastEditPhotoXMLs.clear();				
			
			
			outState.remove("BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS");			
			outState.remove("BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX");		
			outState.remove("BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE");	
			outState.putStringArrayList("BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS", m_CollageEditPhotoPaths);
			outState.putInt("BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX", m_iSelectCollageView);
			outState.putInt("BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE", m_iSelectCollageFile);			
			
			// One fresh temp XML path per draw view; for example, a three-cell collage gets three
			// new files under the app's temp folder.
			for(i = 0; i < m_CollageView.GetDrawViewNumbers(); i++) {
				String strXMLPath = FileUtility.GetSDAppRootPath(CollageActivity.this) + "/temp" + "/" + FileUtility.GetNewName(".xml", "");
				m_CollageLastEditPhotoXMLs.add(strXMLPath);					
			}
			
			outState.remove("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS");
			outState.remove("BUNDLE_MSG_COLLAGE_FILE_VERTICAL");
			outState.putStringArrayList("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS", m_CollageLastEditPhotoXMLs);
			outState.putBoolean("BUNDLE_MSG_COLLAGE_FILE_VERTICAL", m_boVertical);	
					
			LOG.i("onSaveInstanceState", "GetDrawViewNumbers: " + m_CollageView.GetDrawViewNumbers());				
			LOG.i("onSaveInstanceState", "m_CollageLastEditPhotoXMLs size: " + m_CollageLastEditPhotoXMLs.size());
			
			// The folder must exist before SaveLastEditProgress writes into it.
			FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(CollageActivity.this) + "/temp");	
			SaveLastEditProgress(m_CollageLastEditPhotoXMLs);	
		}		
	}
	
	/**
	 * Passes the path list to the view's SaveGarnish2XML; onSaveInstanceState ignores the returned
	 * flag.
	 */
	boolean SaveLastEditProgress(ArrayList<String> CollageLastEditPhotoXMLs) {
		return m_CollageView.SaveGarnish2XML(CollageLastEditPhotoXMLs);
	}
	
	/**
	 * Restores the selection fields from saved state. It returns true only when the garnish XML
	 * list was saved, which onSaveInstanceState does only once a CollageView existed; a null
	 * bundle returns false.
	 */
	boolean HaveLastEdit(Bundle savedInstanceState) {
		// Cleared first so that a missing key, or no bundle at all, reports no last edit.
		m_CollageLastEditPhotoXMLs = null;
		
		if (savedInstanceState != null) {	
			LOG.i("HaveLastEdit", "Get savedInstanceState");	
			ArrayList<String> savedPhotoPaths = savedInstanceState.getStringArrayList("BUNDLE_MSG_COLLAGE_EDIT_PHOTO_PATHS");
			if(savedPhotoPaths != null) {
				m_CollageEditPhotoPaths = savedPhotoPaths;
			}
			// getInt gives 0 for a missing key, so a bundle without these keys selects cell 0 and
			// template 0.
			m_iSelectCollageView = savedInstanceState.getInt("BUNDLE_MSG_COLLAGE_SELECT_VIEW_INDEX");
			m_iSelectCollageFile = savedInstanceState.getInt("BUNDLE_MSG_COLLAGE_SELECT_COLLAGE_FILE");	
			
			m_CollageLastEditPhotoXMLs = savedInstanceState.getStringArrayList("BUNDLE_MSG_COLLAGE_LAST_EDIT_PHOTO_XMLS");	
			m_boLastVertical = savedInstanceState.getBoolean("BUNDLE_MSG_COLLAGE_FILE_VERTICAL");
		}
		
		return (m_CollageLastEditPhotoXMLs != null);
	}	
	
	public void onBackButtonClicked(View v){
		LOG.i("onBackButtonClicked", "CollageActivity");
		Exit(Activity.RESULT_CANCELED, null);	
	}
	
	@Override 
	public void onBackPressed(){
		LOG.i("onBackPressed", "CollageActivity");
		 onBackButtonClicked(null);
	}
	
	/**
	 * Always sends an intent with the result, an empty one when none is given.
	 */
	void Exit(int iResult, Intent returnIntent) {
		setResult(iResult, (returnIntent == null ? new Intent() : returnIntent));
		finish();
	}
	
	public void onNextButtonClicked(View v){
		// SaveImage.onPostExecute dismisses this dialog.
		CreateWaitingHintDialog();
		m_WaitingHintDialog.show();
		
		LOG.i("onNextButtonClicked", "CollageActivity");		
		new SaveImage().execute();		
	}	
	
	public void onCollageDownloadCenterImageButtonClicked(View v){
		// The number chosen by mode is sent to the download center as
		// BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE.
		if(IsBusinessCardMode()) {
			onDownloadCenterImageButtonClicked(v, 4);
		} else if(IsGreetingCardMode()) {
			onDownloadCenterImageButtonClicked(v, 5);
		} else {
			onDownloadCenterImageButtonClicked(v, 3);
		}
	}	
	
	public void onDownloadCenterImageButtonClicked(View v, int iToWhere){			
		Intent intent = new Intent();
		intent.setClass(CollageActivity.this, DownloadCenterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE", iToWhere);
		intent.putExtras(bundle);
		startActivityForResult(intent, JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY);	
	}
	
	/**
	 * Looks up the MediaStore bucket of an image by its _data path. It returns the bucket id and
	 * bucket display name of the first matching row, or null when no row matches.
	 */
	public Pair<String, String> GetAlbumInfo(String strPhotoPath) {
		Pair<String, String> pair = null;

	    // The path is bound as a selection argument rather than pasted into the clause.
	    String course = "_data = ?";
	    String[] courseArgs = { String.valueOf(strPhotoPath) };
	    String[] columns = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
	            MediaStore.Images.Media.BUCKET_ID };
	            
	    Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, course, courseArgs, null);
		int idIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int nameIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		if (mediaCursor.moveToFirst()) {
			String strID = mediaCursor.getString(idIndex);
			String strName = mediaCursor.getString(nameIndex);
			LOG.e("1.Get Album id",  strID);
			LOG.e("2.Get Album Name",  strName);
			pair = new Pair<String, String>(strID , strName);
		}
		mediaCursor.close();
		
		return pair;
	}
	
	/**
	 * The first call binds every fine-tune button, using the H1 group as the marker that binding
	 * is done. Each handler acts on the last selected draw view of m_CollageView and does nothing
	 * when that view is missing.
	 */
	void ShowFineButtonGroup(boolean boShow) {
		if(m_H1FineButtonGroupRelativeLayout == null) {
			m_H1FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_H1FineButtonGroupRelativeLayout);					
			m_HFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_HFineSacleDownImageButton);
			// Scale steps are ±0.1 and move steps are 3 units on one axis. Down passes (0, 3), up
			// (0, -3), left (3, 0) and right (-3, 0).
			m_HFineSacleDownImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(-0.1f);
					}
				}
			});			
			m_HFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_HFineSacleUpImageButton);
			m_HFineSacleUpImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(0.1f);
					}
				}
			});
			
			
			
			m_H2FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_H2FineButtonGroupRelativeLayout);					
			m_HFineDownImageButton = (ImageButton) findViewById(R.id.m_HFineDownImageButton);
			m_HFineDownImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, 3);
					}
				}
			});			
			m_HFineUpImageButton = (ImageButton) findViewById(R.id.m_HFineUpImageButton);
			m_HFineUpImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, -3);
					}
				}
			});	
			m_HFineLeftImageButton = (ImageButton) findViewById(R.id.m_HFineLeftImageButton);
			m_HFineLeftImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(3, 0);
					}
				}
			});	
			m_HFineRightImageButton = (ImageButton) findViewById(R.id.m_HFineRightImageButton);
			m_HFineRightImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(-3, 0);
					}
				}
			});	
			// The V groups repeat the H handlers with the same steps.
			m_V1FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_V1FineButtonGroupRelativeLayout);					
			m_VFineSacleDownImageButton = (ImageButton) findViewById(R.id.m_VFineSacleDownImageButton);
			m_VFineSacleDownImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(-0.1f);
					}
				}
			});
			m_VFineSacleUpImageButton = (ImageButton) findViewById(R.id.m_VFineSacleUpImageButton);
			m_VFineSacleUpImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishScale(0.1f);
					}
				}
			});
			m_V2FineButtonGroupRelativeLayout = (RelativeLayout) findViewById(R.id.m_V2FineButtonGroupRelativeLayout);					
			m_VFineDownImageButton = (ImageButton) findViewById(R.id.m_VFineDownImageButton);
			m_VFineDownImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, 3);
					}
				}
			});			
			m_VFineUpImageButton = (ImageButton) findViewById(R.id.m_VFineUpImageButton);
			m_VFineUpImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(0, -3);
					}
				}
			});	
			m_VFineLeftImageButton = (ImageButton) findViewById(R.id.m_VFineLeftImageButton);
			m_VFineLeftImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(3, 0);
					}
				}
			});	
			m_VFineRightImageButton = (ImageButton) findViewById(R.id.m_VFineRightImageButton);
			m_VFineRightImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					if(m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()) != null) {
						m_CollageView.GetDrawView(m_CollageView.GetLastSelectDrawView()).SetEditPhotoGarnishTrans(-3, 0);
					}
				}
			});	
			
		}
		
		// false hides all four groups. true shows only the V pair for a vertical collage, or only
		// the H pair for a horizontal one.
		if(!boShow) {
			m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
		} else {		
			if(m_boVertical) {
				m_H1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_H2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_V1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_V2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				m_H1FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_H2FineButtonGroupRelativeLayout.setVisibility(View.VISIBLE);
				m_V1FineButtonGroupRelativeLayout.setVisibility(View.GONE);
				m_V2FineButtonGroupRelativeLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Swaps the side limits so m_iW4x6 and m_iH4x6 keep matching m_boVertical, then reloads the
	 * strip for the new orientation. For example, limits of 1200 by 1800 become 1800 by 1200 on a
	 * turn to horizontal. m_ViewScale is not recomputed here.
	 */
	public void onRotateCollageButtonClicked(View v){
		int temp = m_iW4x6;
		m_iW4x6 = m_iH4x6;
		m_iH4x6 = temp;

		m_boVertical = !m_boVertical ;
		
		CreateCollage();
	}
	
	/**
	 * Reads the mode, an optional starting photo and the fallback photo. A null bundle leaves
	 * plain mode with no photos.
	 */
	private void GetBundle(Bundle BundleBMSG) {
		if (BundleBMSG != null) {	
			m_CollageMode = BundleBMSG.getInt("BUNDLE_MSG_COLLAGE_MODE", 0);
			
			if(BundleBMSG.getString("BUNDLE_MSG_SELECT_PHOTO_PATH") != null) {
				m_CollageEditPhotoPaths.add(BundleBMSG.getString("BUNDLE_MSG_SELECT_PHOTO_PATH"));	
			}
			
			if (BundleBMSG.getString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH") != null) {
				m_strDefaultEditFile = BundleBMSG.getString("BUNDLE_MSG_COLLAGE_DEFAULT_PHOTO_PHOTO_PATH");
			}
		}
	}
	
	/**
	 * The side limits come from string resources parsed as integers; a value that is not numeric
	 * throws NumberFormatException.
	 */
	private void GetMaxSizeConfig() {
		m_iW4x6 = Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT));
		m_iH4x6 = Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT));
	}
	
	private void CalculateUISize() {
		GetMaxSizeConfig();
		
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;
		
		m_iEditDrawViewWidth = m_iScreenWidth;		
		m_iEditDrawViewHeight = m_iScreenWidth;
		
		// Strip-related button size; for example, 1080 / 6 gives 180.
		m_iCollageItemSize = m_iScreenWidth / 6;
		m_CollagerViewHorizontalSpacing = 12;
		
		LOG.i("Screen width",String.valueOf(dm.widthPixels));
		LOG.i("Screen height",String.valueOf(dm.heightPixels));	
	}
	
	/**
	 * m_iH4x6 still holds the long-side limit here, because onCreate rotates only afterwards. For
	 * example, 1800 / 1080 ≈ 1.667, so one screen pixel stands for about 1.667 output pixels.
	 */
	private void CalculateUIScale() {						
		m_ViewScale = (float)m_iH4x6 / m_iEditDrawViewHeight;
				
		LOG.i("m_ViewScale",String.valueOf(m_ViewScale));				
	}
	
	/**
	 * Sets the restore flag and brings the side limits and orientation in line with the saved
	 * ones. The swap happens only when they differ, which keeps the limits paired with
	 * m_boVertical. It always returns true.
	 */
	private boolean WillInitCollageByLastEdit() {
		SetFromLastEdit(true);
		
		if(m_boVertical != m_boLastVertical) {			
			int temp = m_iW4x6;
			m_iW4x6 = m_iH4x6;
			m_iH4x6 = temp;

			m_boVertical = m_boLastVertical;
		}

		return true;
	}
	
	private boolean GetFromLastEdit() {
		return m_FromLastEdit;
	}
	
	private void SetFromLastEdit(boolean fromLastEdit) {
		m_FromLastEdit = fromLastEdit;
	}
	
	/**
	 * Rebuilds the template strip for the current mode and orientation. It returns false only when
	 * the placeholder bitmap cannot be made, and true once the loader has been started.
	 */
	private boolean CreateCollage() {		

		// Example: limits of 1800 wide by 1200 high, a scale of 1800/1080 and a divisor of 4 give
		// a width of 1080/4 + 12 = 282 and a height of about 720/4 = 180.
		m_iCollageItemSizeWidth = (int) (m_iW4x6 / m_ViewScale) / m_DefaultOrgThumbnailViewScale + m_CollageViewHorizontalSpacing;
		m_iCollageItemSizeHeight = (int) (m_iH4x6 / m_ViewScale) / m_DefaultOrgThumbnailViewScale;

	
		// The placeholder is a quarter of the output size, 450 by 300 in that example. If it
		// cannot be allocated, the method returns before the old adapter and loader are touched.
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap((m_iW4x6 / m_DefaultOrgThumbnailViewScale), (m_iH4x6 / m_DefaultOrgThumbnailViewScale), Bitmap.Config.ARGB_8888);
		if(bmr.IsSuccess() == false) {
			return false;
		}
		
		m_DefaultCollageThumbnailBmp = bmr.GetBitmap();
		
		m_DefaultCollageThumbnailBmp.eraseColor(Color.WHITE);	
		
		// The strip views and the rotate button are bound only on the first call.
		if(m_CollageRelativeLayout == null) {	
			m_CollageRelativeLayout = (RelativeLayout) findViewById(R.id.m_CollageRelativeLayout);
			m_CollageHorizontalListView = (HorizontalListView) findViewById(R.id.m_CollageHorizontalListView);	
			
			m_RotateCollageImageButton = (ImageButton) findViewById(R.id.m_RotateCollageImageButton);
			m_RotateCollageImageButton.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {	
					CollageActivity.this.onRotateCollageButtonClicked(v);
				}
			});
		}
		
		// The old adapter is detached from the list before its thumbnail refresh is stopped and
		// its cache cleared, so the list stops asking it for items first.
		if(m_CollageAdapter != null) {	
			m_CollageHorizontalListView.setAdapter(null);
			m_CollageAdapter.StopReflashThumbnail();
			m_CollageAdapter.ClearCache();
			m_CollageAdapter = null;
		}
		
		m_CollageAdapter = new CollageAdapter(this, m_CollageHorizontalListView, HORIZONTAL_CACHE_BITMAP_SIZE, PENDDING_SIZE);
		
		// A loader still working on the previous folder is told to stop before the new one is
		// created.
		if(m_CollageLoader != null) {
			m_CollageLoader.Stop();
			m_CollageLoader = null;
		}
		
		if(m_CollageLoadFinishListener == null) {
			m_CollageLoadFinishListener = new CollageLoadFinishListener();
		}
		
		// The same list object is reused and cleared, so the new adapter reads whatever the new
		// loader puts into it.
		if(m_strCollageFilePathList == null) {
			m_strCollageFilePathList = new ArrayList<String>();
		}
		m_strCollageFilePathList.clear();
		
		// Orientation picks vcollage or hcollage. Each card mode then replaces that with its own v
		// or h folder, using the V verifier for vertical and the H verifier for horizontal.
		m_strCollageFolderPath = "IMG_PRINGO/vcollage";
		GarnishSecurity GS = m_VCollageGarnishSecurity;
		
		if(m_boVertical == false) {
			m_strCollageFolderPath = "IMG_PRINGO/hcollage";
			GS = m_HCollageGarnishSecurity;
		}
					
		if(IsBusinessCardMode()) {
			m_strCollageFolderPath = "IMG_PRINGO/vbusinesscard";
			GS = m_VCollageGarnishSecurity;
			
			if(m_boVertical == false) {
				m_strCollageFolderPath = "IMG_PRINGO/hbusinesscard";
				GS = m_HCollageGarnishSecurity;
			}
		}
					
		if(IsGreetingCardMode()) {
			m_strCollageFolderPath = "IMG_PRINGO/vgreetingcard";
			GS = m_VCollageGarnishSecurity;
			
			if(m_boVertical == false) {
				m_strCollageFolderPath = "IMG_PRINGO/hgreetingcard";
				GS = m_HCollageGarnishSecurity;
			}
		}

		
		m_CollageLoader = new CollageLoader(this, GS, m_CollageLoadFinishListener);
		// The config path lies under the app's external root and the thumbnail path is relative,
		// both built from the same folder name. The loader fills m_strCollageFilePathList and
		// reports to m_CollageLoadFinishListener.
		m_CollageLoader.LoadThumbnailFromSDCardAndAssets(FileUtility.GetSDAppRootPath(this) + "/" + m_strCollageFolderPath + "/config", m_strCollageFolderPath + "/thumb", m_strCollageFilePathList);
		m_CollageLoader.execute();	
		
		return true;
	}
	
	/**
	 * Stops any running CollageInfoLoader so only the newest selection is applied, then parses the
	 * given template XML in the background.
	 */
	private boolean SelectCollage(String strCollageFilePath) {		
		
		if(m_CollageInfoLoader != null) {
			m_CollageInfoLoader.Stop();
		}
				
		m_CollageInfoLoader = new CollageInfoLoader(this);
		m_CollageInfoLoader.execute(strCollageFilePath);	
		
		return true;
	}
	
	/**
	 * Builds a new CollageView for the parsed template without touching the one on screen.
	 * EditPhotoLoader swaps the new view in only if its photos load.
	 */
	private boolean InitCollage(CollageInfoGroup newCollageInfoGroup) {			
		if(m_EditPhotoLoader != null) {
			m_EditPhotoLoader.Stop();	
		}

		CollageView newCollageView = new CollageView(this);
	
		// Template pixel size divided by m_ViewScale gives the on-screen size. For example, 1800 /
		// 1.667 = 1080, the full width of the image area.
		float iCollageViewWidth = newCollageInfoGroup.GetPhotoWidth() / m_ViewScale;
		float iCollageViewHeight = newCollageInfoGroup.GetPhotoHeight() / m_ViewScale;
		newCollageView.InitCollageView(iCollageViewWidth, iCollageViewHeight, iCollageViewWidth, iCollageViewHeight);			
		newCollageView.SetGSMaskColor(getResources().getColor(R.color.GS_COLOR_NO_ALPHA));
		
		// Every cell needs a path, so cells beyond the given photos get copies of the first path.
		// For example, one photo and a four-cell template give four equal entries. The list must
		// hold at least one path here.
		for(int i = m_CollageEditPhotoPaths.size(); i < newCollageInfoGroup.GetCollageNumbers(); i++) {
			m_CollageEditPhotoPaths.add(m_CollageEditPhotoPaths.get(0));
		}
		
		// A non-zero result is a BitmapMonitorResult error code. It is shown in a dialog whose OK
		// button leaves the activity.
		int i = newCollageView.SetCollageTemplete(m_ViewScale, m_CollageEditPhotoPaths, newCollageInfoGroup, R.drawable.button_select_collage_photo, Integer.parseInt(getString(R.string.SHORT_SIDE_LIMIT)), Integer.parseInt(getString(R.string.LONG_SIDE_LIMIT)));
		if(i != 0) {						
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(this, i));
			return false;
		}
		
		m_EditPhotoLoader = new EditPhotoLoader(this);	
		m_EditPhotoLoader.SetEditPhotoInfo(newCollageView, m_CollageEditPhotoPaths);
		m_EditPhotoLoader.execute();			
		
		return true;			
	}
	
	/**
	 * Album pick that arrived while a restore was still pending.
	 */
	private String m_InterruptLastEditPhotoPath = null;
	/**
	 * Applies and clears the parked path. EditPhotoLoader calls it only after the restored view
	 * has become m_CollageView.
	 */
	void HaveInterruptLastEditPhoto() {
		if(m_InterruptLastEditPhotoPath != null) {
			ChangeCollageViewPhoto(m_InterruptLastEditPhotoPath);
			m_InterruptLastEditPhotoPath = null;
		}
	}
	
	private void ChangeCollageViewPhoto(final String strPhotoPath) {	
		if(strPhotoPath != null) {
			int iResult = m_CollageView.ChangeEditPhoto(m_iSelectCollageView, strPhotoPath);
			// A photo that cannot be loaded is reported, and the cell keeps the one it shows.
			if(iResult != 0) {
				Toast.makeText(this, BitmapMonitorResult.GetError(this, iResult), Toast.LENGTH_SHORT).show();
				return;
			}
			// Removing and then inserting at the same index replaces the entry and keeps the list
			// length equal to the cell count.
			m_CollageEditPhotoPaths.remove(m_iSelectCollageView);
			m_CollageEditPhotoPaths.add(m_iSelectCollageView, strPhotoPath);
		}
	}
	
	/**
	 * Returns the saved PNG path, with photo id -1, as result code 18 and finishes.
	 */
	void StartPictureEdit(String strPath) {
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strPath);	
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1);
		returnIntent.putExtras(bundle);	
		Exit(18, returnIntent);
	}
	
	void StartPictureEdit(Bundle bundle) {
		Intent returnIntent = new Intent();
		returnIntent.putExtras(bundle);	
		Exit(18, returnIntent);
	}
	
	/**
	 * Gives the card-info screen the current template's layout values plus the saved PNG. Its
	 * answer arrives in onActivityResult under REQUEST_BUSINESS_CARD_INFO_ACTIVITY.
	 */
	void StartBusinessCardInfo(String strPath) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), BusinessCardInfoActivity.class);	
		Bundle bundle = CreateBusinessCardInfoBundle();
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1);
		intent.putExtras(bundle);
		startActivityForResult(intent, JumpInfo.REQUEST_BUSINESS_CARD_INFO_ACTIVITY);	
	}
	
	void StartGreetingCardInfo(String strPath) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GreetingCardInfoActivity.class);	
		Bundle bundle = CreateGreetingCardInfoBundle();
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", -1);
		intent.putExtras(bundle);
		startActivityForResult(intent, JumpInfo.REQUEST_GREETING_CARD_INFO_ACTIVITY);	
	}
	
	/**
	 * Copies the alignment, position, font size and font color of the three greeting text fields
	 * from the current template. Returns null when the template has no greeting-card info.
	 */
	Bundle CreateGreetingCardInfoBundle() {
		GreetingCardInfo GCI = m_CollageInfoGroup.GetGreetingCardInfo();		
		if(GCI == null) {
			return null;			
		}		
		
		Bundle bundle = new Bundle();			
		
		bundle.putInt("BUNDLE_MSG_GCI_TOSOMEONE_ALIGN", GCI.GetToSomeoneAlign());	
		bundle.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_ALIGN", GCI.GetContentTypeAlign());	
		bundle.putInt("BUNDLE_MSG_GCI_FROMSOMEONE_ALIGN", GCI.GetFromSomeoneAlign());

		bundle.putFloat("BUNDLE_MSG_GCI_TOSOMEONE_LEFT", GCI.GetToSomeoneLeft());	
		bundle.putFloat("BUNDLE_MSG_GCI_CONTENTTYPE_LEFT", GCI.GetContentTypeLeft());	
		bundle.putFloat("BUNDLE_MSG_GCI_FROMSOMEONE_LEFT", GCI.GetFromSomeoneLeft());	

		bundle.putFloat("BUNDLE_MSG_GCI_TOSOMEONE_TOP", GCI.GetToSomeoneTop());	
		bundle.putFloat("BUNDLE_MSG_GCI_CONTENTTYPE_TOP", GCI.GetContentTypeTop());	
		bundle.putFloat("BUNDLE_MSG_GCI_FROMSOMEONE_TOP", GCI.GetFromSomeoneTop());	

		bundle.putInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_SIZE", GCI.GetToSomeoneFontSize());	
		bundle.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_SIZE", GCI.GetContentTypeFontSize());	
		bundle.putInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_SIZE", GCI.GetFromSomeoneFontSize());		
		
		bundle.putInt("BUNDLE_MSG_GCI_TOSOMEONE_FONT_COLOR", GCI.GetToSomeoneFontColor());	
		bundle.putInt("BUNDLE_MSG_GCI_CONTENTTYPE_FONT_COLOR", GCI.GetContentTypeFontColor());	
		bundle.putInt("BUNDLE_MSG_GCI_FROMSOMEONE_FONT_COLOR", GCI.GetFromSomeoneFontColor());
		
		return bundle;
	}
	
	/**
	 * Copies the business-card layout from the current template: alignment for nine fields, the QR
	 * code position and size, and position, font size and font color for eight text fields.
	 * Returns null when the template has no business-card info.
	 */
	Bundle CreateBusinessCardInfoBundle() {
		BusinessCardInfo BCI = m_CollageInfoGroup.GetBusinessCardInfo();		
		if(BCI == null) {
			return null;			
		}
		
		Bundle bundle = new Bundle();	
		
		bundle.putInt("BUNDLE_MSG_BCI_QRCODE_ALIGN", BCI.GetQRCodeAlign());	
		bundle.putInt("BUNDLE_MSG_BCI_NAME_ALIGN", BCI.GetNameAlign());
		bundle.putInt("BUNDLE_MSG_BCI_TELEPHONE_ALIGN", BCI.GetTelephoneAlign());
		bundle.putInt("BUNDLE_MSG_BCI_MOBILE_PHONE_ALIGN", BCI.GetMobilePhoneAlign());
		bundle.putInt("BUNDLE_MSG_BCI_EMAIL_ALIGN", BCI.GetEmailAlign());		
		bundle.putInt("BUNDLE_MSG_BCI_WEBSITE_ALIGN", BCI.GetWebsiteAlign());
		bundle.putInt("BUNDLE_MSG_BCI_COMPANY_ALIGN", BCI.GetCompanyAlign());
		bundle.putInt("BUNDLE_MSG_BCI_TITLE_ALIGN", BCI.GetTitleAlign());
		bundle.putInt("BUNDLE_MSG_BCI_MISC_ALIGN", BCI.GetMISCAlign());		
		
		bundle.putFloat("BUNDLE_MSG_BCI_QRCODE_LEFT", BCI.GetQRCodeLeft());	
		bundle.putFloat("BUNDLE_MSG_BCI_QRCODE_TOP", BCI.GetQRCodeTop());	
		
		bundle.putInt("BUNDLE_MSG_BCI_QRCODE_WIDTH", BCI.GetQRCodeWidth());	
		bundle.putInt("BUNDLE_MSG_BCI_QRCODE_HEIGHT", BCI.GetQRCodeHeight());	
		
		bundle.putFloat("BUNDLE_MSG_BCI_NAME_LEFT", BCI.GetNameLeft());	
		bundle.putFloat("BUNDLE_MSG_BCI_TELEPHONE_LEFT", BCI.GetTelephoneLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_LEFT", BCI.GetMobilePhoneLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_EMAIL_LEFT", BCI.GetEmailLeft());		
		bundle.putFloat("BUNDLE_MSG_BCI_WEBSITE_LEFT", BCI.GetWebsiteLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_COMPANY_LEFT", BCI.GetCompanyLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_TITLE_LEFT", BCI.GetTitleLeft());
		bundle.putFloat("BUNDLE_MSG_BCI_MISC_LEFT", BCI.GetMISCLeft());
		
		bundle.putFloat("BUNDLE_MSG_BCI_NAME_TOP", BCI.GetNameTop());	
		bundle.putFloat("BUNDLE_MSG_BCI_TELEPHONE_TOP", BCI.GetTelephoneTop());
		bundle.putFloat("BUNDLE_MSG_BCI_MOBILE_PHONE_TOP", BCI.GetMobilePhoneTop());
		bundle.putFloat("BUNDLE_MSG_BCI_EMAIL_TOP", BCI.GetEmailTop());		
		bundle.putFloat("BUNDLE_MSG_BCI_WEBSITE_TOP", BCI.GetWebsiteTop());
		bundle.putFloat("BUNDLE_MSG_BCI_COMPANY_TOP", BCI.GetCompanyTop());
		bundle.putFloat("BUNDLE_MSG_BCI_TITLE_TOP", BCI.GetTitleTop());
		bundle.putFloat("BUNDLE_MSG_BCI_MISC_TOP", BCI.GetMISCTop());
		
		bundle.putInt("BUNDLE_MSG_BCI_NAME_FONT_SIZE", BCI.GetNameFontSize());	
		bundle.putInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_SIZE", BCI.GetTelephoneFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_SIZE", BCI.GetMobilePhoneFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_EMAIL_FONT_SIZE", BCI.GetEmailFontSize());		
		bundle.putInt("BUNDLE_MSG_BCI_WEBSITE_FONT_SIZE", BCI.GetWebsiteFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_COMPANY_FONT_SIZE", BCI.GetCompanyFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_TITLE_FONT_SIZE", BCI.GetTitleFontSize());
		bundle.putInt("BUNDLE_MSG_BCI_MISC_FONT_SIZE", BCI.GetMISCFontSize());		
		
		bundle.putInt("BUNDLE_MSG_BCI_NAME_FONT_COLOR", BCI.GetNameFontColor());	
		bundle.putInt("BUNDLE_MSG_BCI_TELEPHONE_FONT_COLOR", BCI.GetTelephoneFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_MOBILE_PHONE_FONT_COLOR", BCI.GetMobilePhoneFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_EMAIL_FONT_COLOR", BCI.GetEmailFontColor());		
		bundle.putInt("BUNDLE_MSG_BCI_WEBSITE_FONT_COLOR", BCI.GetWebsiteFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_COMPANY_FONT_COLOR", BCI.GetCompanyFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_TITLE_FONT_COLOR", BCI.GetTitleFontColor());
		bundle.putInt("BUNDLE_MSG_BCI_MISC_FONT_COLOR", BCI.GetMISCFontColor());
		
		return bundle;
	}
	
	/**
	 * Modal error dialog that closes only through OK, which cancels and leaves the activity.
	 */
	private void ShowGetBitmapErrorAlertDialog(String strMSG) {		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
        alertDialog.setTitle(getString(R.string.ERROR));
        alertDialog.setMessage(strMSG);        
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
            	onBackButtonClicked(null);
            } 
        }); 
        alertDialog.show();
	}
	
	/**
	 * Built once and reused, so the layout and message are set only on the first call.
	 */
	private void CreateWaitingHintDialog() {
		if(m_WaitingHintDialog == null) {
			m_WaitingHintDialog = new AlertDialog.Builder(this).create();
			m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_WaitingHintDialog.setCanceledOnTouchOutside(false);	
			m_WaitingHintDialog.setCancelable(false);
			m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);				
			m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);	
			m_WaitingProgressBar.setVisibility(View.VISIBLE);
			m_WaitingProgressBar.setIndeterminate(true);
			m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);	
			m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
			m_WaitingHintDialog.setView(m_WaitingDialogView);
		}
	}
	
	private boolean IsBusinessCardMode() {
		return (m_CollageMode == 1);
	}
	
	private boolean IsGreetingCardMode() {
		return (m_CollageMode == 2);
	}
	
	/**
	 * Feeds the template strip. Positions index m_strCollageFilePathList, and selection is kept in
	 * m_iSelectCollageFile.
	 */
	public class CollageAdapter extends CacheAdapter {
		public CollageAdapter(Context context, AdapterView<?> AdapterViewItem, int iCacheSize, int iPenddingSize)	{
			super(context, AdapterViewItem, iCacheSize, iPenddingSize);
		}

		@Override
		public View InitItem(int position, View convertView, ViewGroup parent) {	
			CollageViewHolder CVH = new CollageViewHolder();
			if (convertView == null) {            
				convertView = m_Inflater.inflate(R.layout.item_collage, null);		
				
				CVH.m_HolderImageView = (ImageView) convertView.findViewById(R.id.CollageImageView);
				CVH.m_CheckView = (ImageView) convertView.findViewById(R.id.CollageCheckImageView);
				CVH.m_ProgressBar = (ProgressBar) convertView.findViewById(R.id.CollageProgressBar);				
															
				convertView.setTag(CVH);
		    } else {
		    	CVH = (CollageViewHolder) convertView.getTag();				    	
			}	

			CVH.m_HolderImageView.getLayoutParams().height = m_iCollageItemSizeHeight;	
			CVH.m_HolderImageView.getLayoutParams().width = m_iCollageItemSizeWidth;
			CVH.m_CheckView.getLayoutParams().height = m_iCollageItemSizeHeight;
			CVH.m_CheckView.getLayoutParams().width = m_iCollageItemSizeWidth;
			
			CVH.m_ProgressBar.setVisibility(View.VISIBLE);
			CVH.m_HolderImageView.setImageBitmap(m_DefaultCollageThumbnailBmp);	
			CVH.m_CheckView.setImageResource(m_iVSelectID);	
			if(m_boVertical == false) {
				CVH.m_CheckView.setImageResource(m_iHSelectID);
			}
			return convertView;
		}	
				
		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp) {
			CollageViewHolder CVH = (CollageViewHolder)holder;			
			// A null cached bitmap keeps the placeholder and leaves the spinner running.
			if(bmp == null) { 
				CVH.m_HolderImageView.setImageBitmap(m_DefaultCollageThumbnailBmp);	
			} else {
				CVH.m_HolderImageView.setImageBitmap(bmp);	
				CVH.m_ProgressBar.setVisibility(View.GONE);	
			}
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(int iID) {
			BitmapMonitorResult bmr = null;
			
			try {
				String strCollageThumbnailPath = m_strCollageFilePathList.get(iID);
				if(FileUtility.IsFromSDCard(CollageActivity.this, strCollageThumbnailPath)) {
					bmr = BitmapMonitor.CreateBitmap(strCollageThumbnailPath, false);	
				} else {
					bmr = BitmapMonitor.CreateBitmap(m_AssetManager.open(strCollageThumbnailPath), false);
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bmr;
		}

		@Override
		public void OnClickItem(int iID) {			
			LOG.e("OnClickItem", String.valueOf(m_iSelectCollageFile));
			if(m_iSelectCollageFile != iID || m_strLastCollageFolderPath.compareTo(m_strCollageFolderPath) != 0) {
				LOG.e("OnClickItem", "OnClickItem2");
				CreateWaitingHintDialog();
				m_WaitingHintDialog.show();
								
				// The index is stored before the check, so a rejected template still counts as the
				// selected one for the check mark.
				m_iSelectCollageFile = iID;
				if(CheckVerifyCollage(m_strCollageFilePathList.get(iID)) == false) {
					m_WaitingHintDialog.dismiss();
					return;
				}
								
				// The "/thumb" segment is cut from the thumbnail's folder. For a folder X/thumb
				// and a file name abc, the template XML is X/abc/abc.xml.
				String strCollageFile = FileUtility.GetFileNameWithoutExt(m_strCollageFilePathList.get(iID));
				String strCollageFolderPath = FileUtility.GetFolderFullPath(m_strCollageFilePathList.get(iID)).replace("/thumb", "");
				
				LOG.e("SelectCollage", strCollageFolderPath + "/" + strCollageFile + "/" + strCollageFile + ".xml");
				
				SelectCollage(strCollageFolderPath + "/" + strCollageFile + "/" + strCollageFile + ".xml");				
				// Recorded only after the check passes and the load has started.
				m_strLastCollageFolderPath = m_strCollageFolderPath;
			}
		}

		@Override
		public void LoadThumbnailFail(int iResult) {
			ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(CollageActivity.this, iResult));
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder,	Bitmap bmp) {
			CollageViewHolder CVH = (CollageViewHolder)holder;	
			CVH.m_ProgressBar.setVisibility(View.GONE);	
			CVH.m_HolderImageView.setImageBitmap(bmp);	
		}

		@Override
		public void ReflashCheckState(BaseViewHolder SelectHolder) {
			// Hides the check mark on every item, then shows it only on the selected position.
			CollageViewHolder CVH = (CollageViewHolder) SelectHolder;
			CVH.m_CheckView.setVisibility(View.INVISIBLE);
		
			if(m_iSelectCollageFile == CVH.m_iID) {
				LOG.e("ReflashCheckState", String.valueOf(m_iSelectCollageFile));
				CVH.m_CheckView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void ReflashBackground(BaseViewHolder SelectHolder) {
			LOG.e("ReflashBackground", String.valueOf(SelectHolder.m_iID));			
		}

		@Override
		public int GetListSize() {
			return m_strCollageFilePathList.size();
		}		
	}
	
	/**
	 * Touching the collage highlights the add-photo button of the draw view selected last.
	 */
	class OnCollageViewTouchListener extends CollageViewTouchListener {
		@Override
		public void onCollageViewTouch(View v) {
			ChangeSelectButtonBackground(m_CollageView.GetLastSelectDrawView());			
		}
	}
	
	private class AddPhotoImageButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onAddPhotoImageButtonClicked(v);
		}
	}
	
	/**
	 * The button's view id is used as the cell index. Nothing opens when there are no photo paths
	 * or neither path has an album. m_iSelectCollageView changes only once an album is found.
	 */
	public void onAddPhotoImageButtonClicked(View v){
		int iIndex = v.getId();
		int iSelectSourcePath = iIndex;
		
		ChangeSelectButtonBackground(iIndex);
		
		if(m_CollageEditPhotoPaths.size() == 0) {
			return;
		}
		
		//the album is looked up from the first photo when this view has none of its own
		if(iIndex >= m_CollageEditPhotoPaths.size()) {
			iSelectSourcePath = 0;
		}
		
		// For example, cell 5 with only three paths looks up the album of path 0.
		Pair<String, String> pair = GetAlbumInfo(m_CollageEditPhotoPaths.get(iSelectSourcePath));
		if(pair == null) {
			pair = GetAlbumInfo(m_strDefaultEditFile);
		}
		
		if(pair == null) {
			return;
		}
		
		m_iSelectCollageView = iIndex;		
		Intent intent = new Intent(getApplicationContext(), SelectSourceAlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_MSG_ALBUM_ID", pair.first);
		bundle.putString("BUNDLE_MSG_ALBUM_NAME", pair.second);	
		bundle.putInt("BUNDLE_MSG_COLLAGE_FOLLOW", IN_COLLAGE_FOLLOW_START);		
		intent.putExtras(bundle);
		startActivityForResult(intent, JumpInfo.REQUEST_SELECT_SOURCE_ALBUM_ACTIVITY);
	}
	
	/**
	 * With a photo-action connection, the focus and select backgrounds are applied by group with
	 * the flags true and false. Otherwise iIndex gets the focus background and every other draw
	 * view gets the select background.
	 */
	void ChangeSelectButtonBackground(int iIndex) {		
		if(m_CollageView.IsPhotoActionConnection()) {
			m_CollageView.ResetAddPhotoImageButtonBackgroundByGroup(iIndex, R.drawable.button_focus_collage_photo, true);
			m_CollageView.ResetAddPhotoImageButtonBackgroundByGroup(iIndex, R.drawable.button_select_collage_photo, false);
		} else {
			for(int i = 0; i < m_CollageView.GetDrawViewNumbers(); i++) {				
				if(iIndex == i) {
					m_CollageView.ResetAddPhotoImageButtonBackground(iIndex, R.drawable.button_focus_collage_photo);
				} else {
					m_CollageView.ResetAddPhotoImageButtonBackground(i, R.drawable.button_select_collage_photo);
				}
			}
		}
	}
	
	/**
	 * Runs when the template loader finishes. It sizes the strip's height, attaches the adapter
	 * and clicks the remembered item, so a template loads without user action; card modes always
	 * start at the first template.
	 */
	class CollageLoadFinishListener extends LoadFinishListener{		
		@Override
		public void LoadFinish() {	
			if(m_CollageAdapter != null) {
				m_CollageHorizontalListView.getLayoutParams().height = m_iCollageItemSizeHeight;	
				           
		        m_CollageHorizontalListView.setAdapter(m_CollageAdapter);	
		        
				if(IsBusinessCardMode()) {
					m_iSelectCollageFile = 0;
				}
				
				if(IsGreetingCardMode()) {
					m_iSelectCollageFile = 0;
				}
				
				m_CollageAdapter.OnClickItem(m_iSelectCollageFile);
				m_CollageAdapter.notifyDataSetChanged();		 
			}
		}
	}
	
	/**
	 * Renders the collage to a PNG in the background, then picks the next screen in onPostExecute.
	 */
	class SaveImage extends AsyncTask<Void, String, Integer> {		
		String m_strSavePath = null;
		boolean m_boSaveFail = false;
		
		@Override
		protected Integer doInBackground(Void... args) {			
			FileUtility.CreateFolder(FileUtility.GetSDAppRootPath(CollageActivity.this) + "/temp");	
			
			// The file name is fixed, so each save overwrites the previous one.
			m_strSavePath = FileUtility.GetSDAppRootPath(CollageActivity.this) + "/temp" + "/" + "PRINGO_COLLAGE_FILE.png";				
			BitmapMonitor.TrySystemGC();
			BitmapMonitorResult bmr = m_CollageView.GetCollageBitmap();
			if(bmr.IsSuccess() == false) {
				return bmr.GetResult();
			}
			
			try {
				OutputStream fout = new FileOutputStream(new File(m_strSavePath));
				// PNG is lossless, so the quality value is ignored. The stream is closed and the
				// bitmap recycled before the result is checked.
				boolean boCompressed = bmr.GetBitmap().compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.close();
				bmr.GetBitmap().recycle();
				if(!boCompressed) {
					m_boSaveFail = true;
					return 0;
				}
				
				// The view's GS mask bitmap, when there is one, is added to the same PNG as a
				// chunk by HitiChunkUtility.
				if(m_CollageView.HaveGSMask()) {
					bmr = m_CollageView.GetCollageGSMaskBitmap();
					if(bmr.IsSuccess() == false) {
						return bmr.GetResult();
					}				
					HitiChunkUtility.AddHiTiChunk(m_strSavePath, bmr.GetBitmap(), HitiChunk.ChunkType.PNG);
					bmr.GetBitmap().recycle();
					BitmapMonitor.TrySystemGC();
				}				
				return 0;
			} catch (FileNotFoundException e) {
				m_boSaveFail = true;
				e.printStackTrace();
			} catch (IOException e) {
				m_boSaveFail = true;
				e.printStackTrace();
			}
			LOG.i("Save complete", m_strSavePath);
			
			return 0;
		}
				
		@Override
		protected void onPostExecute(Integer iResult) {
			if(m_WaitingHintDialog != null) {
				m_WaitingHintDialog.dismiss();
			}
			
			// A write failure is checked first, then a bitmap error code; otherwise the next
			// screen is chosen by mode.
			if(m_boSaveFail) {
				ShowGetBitmapErrorAlertDialog(getString(R.string.ERROR));
			} else if(iResult != 0) {						
				ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(CollageActivity.this, iResult));
			} else {				
	    		
				if(IsBusinessCardMode()) {		
					StartBusinessCardInfo(m_strSavePath);
				} else if(IsGreetingCardMode()) {
					StartGreetingCardInfo(m_strSavePath);
				} else {
					StartPictureEdit(m_strSavePath);	
				}	    		    		    		
	    	}
		}			
	}	
	
	/**
	 * Parses a template XML in the background and, unless stopped, builds the collage from it on
	 * the UI thread.
	 */
	class CollageInfoLoader extends AsyncTask<String, String, Integer> {		
		private Context m_Context = null;
		private boolean m_boStop = false;
		private CollageInfoGroup m_NewCollageInfoGroup = null;
		
		CollageInfoLoader(Context context) {
			m_Context = context;
		}
		
		@Override
		protected Integer doInBackground(String... strCollageFile) {			
			if(m_boStop) {
				return 0;
			}
			
			m_NewCollageInfoGroup = CollageParser.GetCollageInfoGroup(m_Context, strCollageFile[0]);
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// A stopped loader or a failed parse leaves the current template and view unchanged.
			if(m_boStop || m_NewCollageInfoGroup == null) {
				return;
			}			
			
			// The new group becomes current even if InitCollage fails. The old group is cleared
			// only afterwards, so the card bundles read the new one.
			InitCollage(m_NewCollageInfoGroup);
			
			if(m_CollageInfoGroup != null) {	
				m_CollageInfoGroup.Clear();
			}
			m_CollageInfoGroup = m_NewCollageInfoGroup;			
		}		
		
		/**
		 * The flag is checked both before parsing and before applying, so a stop after parsing
		 * still drops the result.
		 */
		public void Stop() {
			m_boStop = true;
		}
	}
	
	/**
	 * Loads photos into a new CollageView in the background and swaps it onto the screen only if
	 * loading succeeds.
	 */
	class EditPhotoLoader extends AsyncTask<Void, String, Integer> {		
		private Context m_Context = null;
		private boolean m_boStop = false;
		private CollageView m_NewCollageView = null;
		private ArrayList<String> m_strPhotoPathList = null;
		
		EditPhotoLoader(Context context) {
			m_Context = context;
		}
		
		void SetEditPhotoInfo(CollageView CV, ArrayList<String> strPhotoPath ) {			
			m_NewCollageView = CV;	
			m_strPhotoPathList = strPhotoPath;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {			
			if(m_boStop) {
				return 0;
			}					
			
			if(m_NewCollageView != null && m_strPhotoPathList != null) {						
				// On restore, the saved garnish XMLs are loaded once; clearing the flag here makes
				// later template changes load plain photos.
				if(GetFromLastEdit()) {					
					int iResult = m_NewCollageView.LoadAllLastEditPhoto(m_CollageLastEditPhotoXMLs);
					SetFromLastEdit(false);
					return iResult;
				} else {
					return m_NewCollageView.LoadAllEditPhoto(m_strPhotoPathList);	
				}							
			}
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// A stopped loader only dismisses the dialog; the loader that replaced it does the
			// rest.
			if(m_boStop) {
				if(m_WaitingHintDialog != null) {
					m_WaitingHintDialog.dismiss();
				}
				return;
			}		
            
            if(result != 0) {						
            	ShowGetBitmapErrorAlertDialog(BitmapMonitorResult.GetError(m_Context, result));
			} else {						
				// The old view is emptied and removed before the new one is added, so the image
				// area holds a single collage view.
				if(m_CollageView != null) {
					m_CollageView.RemoveAllView();
					m_ImageRelativeLayout.removeView(m_CollageView);					
				}
				
				m_CollageView = m_NewCollageView;
				m_ImageRelativeLayout.addView(m_CollageView);
				m_CollageView.SetAddPhotoImageButtonClickListener(new AddPhotoImageButtonClickListener());
				m_CollageView.SetCollageViewTouchListener(new OnCollageViewTouchListener());
				
				m_CollageView.setBackgroundColor(Color.WHITE);
				m_CollageView.invalidate();
								
				// Must run after m_CollageView is set, because ChangeCollageViewPhoto works on it.
				HaveInterruptLastEditPhoto();
				
                if(m_WaitingHintDialog != null) {
    				m_WaitingHintDialog.dismiss();
    			}		
                
        		// The fine buttons are shown only now, because their handlers need m_CollageView.
        		ShowFineButtonGroup(true);			
        	}
		}	
		
		public void Stop() {
			m_boStop = true;
		}		
	}

	/**
	 * Paths containing vcollage, vbusinesscard or vgreetingcard use the V verifier and all others
	 * the H verifier; for example, a path in hgreetingcard uses H. A null path returns false.
	 */
	boolean CheckVerifyCollage(String strCollagePath) {
		boolean boSuccessCheck = false;
		
		if(strCollagePath == null) {
			return boSuccessCheck;
		}
		
		GarnishSecurity GS = m_HCollageGarnishSecurity;
		
		if(strCollagePath.contains("vcollage") || strCollagePath.contains("vbusinesscard") || strCollagePath.contains("vgreetingcard")) {
			GS = m_VCollageGarnishSecurity;
		}
		
		boSuccessCheck = GS.CheckItemVerify(strCollagePath);
		
		return boSuccessCheck;
	}
}
