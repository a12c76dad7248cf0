/*
 * Shows one album's photos as a grid of square thumbnails and returns a choice to the calling
 * activity, in one of two modes set by a destination string from saved state or the intent. In
 * single-pick mode a tap checks the photo's aspect ratio through BitmapMonitor. If it passes, the
 * activity finishes with the photo's path, its id and packed NFC data. In cloud upload mode taps
 * add photos to a MultiContainer strip, and the next button hands the selection to MultiUpload,
 * whose callbacks drive a progress dialog and finish the activity on completion. A PhotoLoader
 * fills the shared id and path lists, and its LoadFinish gives them to the grid adapter, which
 * reads them by position; each cell view's id is set to its position, and that is how the click
 * handlers learn which photo was tapped.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.errorstring.HitiErrorString;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.multiupload.MultiContainer;
import com.evreza.multiupload.MultiUpload;
import com.evreza.multiupload.WEB_UPLOAD_ERROR;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GalleryViewHolder;
import com.evreza.ui.drawview.garnishitem.PathLoader.ThumbnailLoader;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.ImageAdapter;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;

public class GalleryActivity extends Activity 
{
	// Data
	private String m_strAlbumName = null;							// album name. 
	private String m_strAlbumID = null;								// album id. 
	
	private String m_strSelectPhotoPath = "";		// the select photo path.
	private long m_lSelectPhotoID = -1;				// the select photo id.

	private int m_iTotalThumbnail = 0;							// total thumbnails.
	private boolean m_boCheckEdit = false;							// check if the selected picture is edited.
	
	private PhotoLoader m_PhotoLoader = null;						// the photo loader. 
	private GlideAdpater m_ImageAdapter = null;	// the image adapter.
	private GridView m_ImageGridView = null;						// the GridView. 

	/**
	 * Parallel lists indexed by grid position: entry i of the id list and of the path list
	 * describe the same photo. The loader fills these very instances, which is why ReLoadThumbnail
	 * clears them instead of replacing them.
	 */
	private ArrayList<Long> m_lPhotoIDList = null;					// the photo ID list.
	private ArrayList<String> m_strPhotoPathList = null;		// the photo path list.
	/**
	 * Filled by the loader only when m_boCheckEdit is set; SetItem shows the edit mark for ids
	 * found here.
	 */
	private ArrayList<Long> m_lEditPhotoIDList = null;				// the edited photo ID list.

	// Views
	private TextView m_TitleTextView = null;						// the title of activity.
	private ProgressBar m_ProgressBar = null;						// the ProgressBar to show busy. 
	
	private ImageButton m_BackButton = null;						// the back button. 
	private ImageButton m_NextButton = null;						// the next button. 
	
	private int m_iScreenWidth = 0;									// screen width. 
	private int m_iScreenHeight = 0;								// screen height.
	/**
	 * Side of each square thumbnail, a quarter of the screen width: a 1080 px wide screen gives
	 * 270 px.
	 */
	private int m_iItemSize = 0;									// ImageView size of imageAdapter. 
	
	// Dialog
	private AlertDialog m_WaitingHintDialog = null;		    		// the Waiting Dialog.
	private View m_WaitingDialogView = null;						// the Waiting Dialog view. 
	private ProgressBar m_WaitingProgressBar = null;		        // the ProgressBar of Waiting Dialog. 
	private TextView m_WaitingMSGTextView = null;                  // the TextView of message of Waiting Dialog.
	
	// Definition.
	private int m_SelectImageID = -1;								// the select image ID;
	
	// MultiSel.
	private MultiContainer m_MultiContainer = null;
	/**
	 * Grid position whose check mark SetItem hides in cloud mode after a deselect; -2 matches no
	 * position.
	 */
	private int m_RemoveItemID = -1;
	
	// Upload.
	private MultiUpload m_MultiUpload = null;		// The MultiUpload instance.
	/**
	 * When this equals the GO_TO_CLOUD_ALBUM string the activity runs in cloud upload mode. It is
	 * never null, because the restore in onCreate and GetBundle both turn null into an empty
	 * string.
	 */
	private String 		mToWhere = "";
	private String 		mAlbumPID = "";
	
	// Define of upload progress dialog views
	private ProgressBar mUploadProgressBar = null;
	private TextView 	mUploadMsgTextView = null;
	private int			mUploadTotalNumber = 0;
	/**
	 * Whole percent the upload bar gains per photo; set in SetProgressDialogView.
	 */
	private int			mUploadIncrement = 0;			
	
	// NFC Data
	NFCInfo mNFCInfo = null;
		
	// Log Tag
	private String TAG = this.getClass().getSimpleName();													// the LOG TAG.
	private LogManager LOG = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);
		LOG = new LogManager(0);
		
		m_iTotalThumbnail = 0;
		m_lPhotoIDList = new ArrayList<Long>();
		m_strPhotoPathList = new ArrayList<String>();

		m_lEditPhotoIDList = new ArrayList<Long>(); 
		
		// Saved state is read before the intent, so GetBundle keeps a non-empty destination and
		// album id restored here instead of taking the intent's values.
		if (savedInstanceState != null) 
		{
			LOG.i(TAG, "OnCreate saveInstance");
			
			long temp[] = savedInstanceState.getLongArray("BUNDLE_MSG_SELECT_PHOTO_ID_LIST"); 
			if(temp != null)
			{
				for (int i = 0; i < temp.length; i++)
					m_lPhotoIDList.add(Long.valueOf(temp[i]));
			}
			
			m_strPhotoPathList = savedInstanceState.getStringArrayList("BUNDLE_MSG_SELECT_PHOTO_PATH_LIST"); 
			m_iTotalThumbnail = savedInstanceState.getInt("BUNDLE_MSG_TOTAL_THUMBNAILS");
			
			mToWhere = savedInstanceState.getString("BUNDLE_MSG_TO_WHERE");
			mAlbumPID = savedInstanceState.getString("BUNDLE_MSG_CLOUD_ALBUM_PID");
			mToWhere = (mToWhere == null) ? "" : mToWhere;
			mAlbumPID = (mAlbumPID == null) ? "" : mAlbumPID;
		} 
		
		// Must run before the album name test and before IsCloudUploadMode below, which reads the
		// mToWhere set here or by the restore above.
		GetBundle(getIntent().getExtras());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_iScreenWidth = dm.widthPixels;
		m_iScreenHeight = dm.heightPixels;
		// Example: a screen 1080 px wide gives an item size of 1080 / 4 = 270.
		m_iItemSize = (m_iScreenWidth / 4);
		
		m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
		m_TitleTextView.setText(getString(R.string.GalleryActivity_m_TitleTextView));
		
		m_ProgressBar = (ProgressBar)findViewById(R.id.m_ProgressBar);

		m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
		m_BackButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackButtonClicked(v);
			};
		});
		
		// Albums whose name contains this string get edit marks: the flag makes ReLoadThumbnail
		// pass the edited-id list to the loader and makes SetItem check it.
		if(m_strAlbumName.contains("Pringo"))
			m_boCheckEdit = true;
		
		m_ImageGridView = (GridView)findViewById(R.id.m_ImageGridView);
		
		m_ImageAdapter = new GlideAdpater(GalleryActivity.this, ImageAdapter.Type.Gallery);
		// Only cloud upload mode shows the next button and builds the selection strip; the
		// container's InitialDone callback then starts the first thumbnail load.
		if(IsCloudUploadMode())
		{
			m_NextButton = (ImageButton)findViewById(R.id.m_NextButton);
			m_NextButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					UploadPhotoToCloudAlbum();
				}
			});
			m_NextButton.setVisibility(View.VISIBLE);
			
			m_MultiContainer = new MultiContainer(GalleryActivity.this);
			m_MultiContainer.SetListener(new MultiContainerListener());
			m_MultiContainer.CreateContainer();
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		LOG.i("onStart()", TAG);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so later getIntent calls return the newest one; GetBundle
		// itself runs only in onCreate.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() 
	{
		LOG.i("onResume()", TAG);
		
		super.onResume();
		
		// The listener stores the reported NFC state in mNFCInfo, and the print mode test below
		// reads that stored value.
		NFCInfo.CheckNFC(new NfcListener(), GalleryActivity.this, new NFCInfo.INfcPreview()
		{
			@Override
			public void GetNfcData(NFCInfo nfcInfo) 
			{
				mNFCInfo = nfcInfo;
			}

			@Override
			public boolean IsStop() 
			{
				return false;
			}
		});
		
		// Closes a waiting dialog left from an earlier pick, since the user cannot cancel it.
		if (m_WaitingHintDialog != null) 
        {
            m_WaitingHintDialog.dismiss();
        }
		
		// Thumbnails are refreshed on resume only in these two print modes; cloud mode refreshes
		// through the container, which saves and redraws its selection.
		if(mNFCInfo.mPrintMode == Verify.PrintMode.NormalMain || mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData)
		{
			if(IsCloudUploadMode())
				MultiContainerCheck();
			else
				ReLoadThumbnail();
		}
	}

	@Override
	protected void onPause()
	{
		LOG.i("onPause()", TAG);
		
		// Releases NFC foreground dispatch for this activity before the base pause runs.
		NFCInfo.disableForegroundDispatch(mNFCInfo, this);
		super.onPause();
		
		// The cloud selection is saved on each pause, as it also is before a back exit and before
		// an upload.
		if (IsCloudUploadMode())
			m_MultiContainer.SaveSelection();
		
	}

	@Override
	public void onStop() 
	{
		LOG.i("onStop", TAG);
		
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		LOG.i("onDestroy", TAG);
		super.onDestroy();
		
		// Close waiting dialog. 
        if (m_WaitingHintDialog != null) 
        {
        	m_WaitingHintDialog.dismiss();
        }
		
        try
        {
        	// The grid is detached first, so it stops asking the adapter for views while the
        	// adapter is being stopped.
        	m_ImageGridView.setAdapter(null);
    		
    		if (m_ImageAdapter != null)
    		{
    			// Clean image adapter. 
    			m_ImageAdapter.Stop();
    			m_ImageAdapter = null;
    		}

    		// Close photo loader.
    		if (m_PhotoLoader != null) 
    		{
    			m_PhotoLoader.Stop();
    			m_PhotoLoader = null;
    		}
    		
    		if (IsCloudUploadMode())
    		{
    			m_MultiContainer.CleanContainer();
    			m_MultiContainer = null;
    		}
		}
		catch(Exception e)
		{
			LOG.i("Error", "onBackButtonClicked");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		LOG.i("onActivityResult", TAG);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		LOG.i("onSaveInstanceState", TAG);

		// Stale entries are removed before the current state is written; the id list is copied
		// into a long array because that is the form putLongArray accepts.
		outState.remove("BUNDLE_MSG_SELECT_PHOTO_ID_LIST");
		outState.remove("BUNDLE_MSG_SELECT_PHOTO_PATH_LIST");
		outState.remove("BUNDLE_MSG_TOTAL_THUMBNAILS");

		long temp[] = new long[m_lPhotoIDList.size()];
		for (int i = 0; i < temp.length; i++)
			temp[i] = m_lPhotoIDList.get(i).longValue();

		outState.putLongArray("BUNDLE_MSG_SELECT_PHOTO_ID_LIST", temp);

		outState.putStringArrayList("BUNDLE_MSG_SELECT_PHOTO_PATH_LIST", m_strPhotoPathList);
		outState.putInt("BUNDLE_MSG_TOTAL_THUMBNAILS", m_iTotalThumbnail);
		
		// Saving the destination and album id lets onCreate restore cloud mode ahead of whatever
		// the intent carries.
		outState.putString("BUNDLE_MSG_TO_WHERE", mToWhere);
		outState.putString("BUNDLE_MSG_CLOUD_ALBUM_PID", mAlbumPID);
	}
	
	public void onBackButtonClicked(View v)
	{
		LOG.i("onBackButtonClicked", TAG);
		
		// In cloud mode back is a normal return: the selection is saved and the caller gets
		// RESULT_GALLERY_ACTIVITY with the cloud-album destination and album id. Single-pick mode
		// returns RESULT_CANCELED instead.
		if (IsCloudUploadMode())
		{
			m_MultiContainer.SaveSelection();
		
			Intent intent = new Intent();
			intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
			intent.putExtra("BUNDLE_MSG_CLOUD_ALBUM_PID", mAlbumPID);
			
			Exit(JumpInfo.RESULT_GALLERY_ACTIVITY, intent);
		}
		else
		{
			Exit(RESULT_CANCELED, null);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		onBackButtonClicked(null);
	}
	
	/**
	 * Every exit goes through here: the result always carries an Intent, an empty one when none is
	 * given, and the activity then finishes.
	 */
	void Exit(int iResult, Intent returnIntent)
	{
		LOG.v(TAG, "Exit: " + String.valueOf(iResult));
		setResult(iResult, returnIntent == null ? new Intent() : returnIntent);
		finish();
	}
	
	void GetBundle(Bundle bundle)
	{
		// With no extras nothing changes, so the album name and id keep their current values.
		if (bundle != null)
        {
			m_strAlbumName = bundle.getString("BUNDLE_MSG_ALBUM_NAME");
			m_strAlbumID = bundle.getString("BUNDLE_MSG_ALBUM_ID");
			
			String strToWhere = bundle.getString("BUNDLE_MSG_TO_WHERE");
			String strAlbumPID = bundle.getString("BUNDLE_MSG_CLOUD_ALBUM_PID");
				
			// Avoid override by intent.
			mToWhere = (mToWhere.isEmpty()) ? (strToWhere == null ? "" : strToWhere) : mToWhere;
			mAlbumPID = (mAlbumPID.isEmpty()) ? (strAlbumPID == null ? "" : strAlbumPID) : mAlbumPID;

			LOG.i(TAG, "GetBundle mToWhere: " + mToWhere);
			LOG.i(TAG, "GetBundle mAlbumPID: " + mAlbumPID);
        }
	}
	
	/**
	 * Restarts loading from scratch: a running loader is stopped, the grid is detached, the shared
	 * lists are cleared and the count is zeroed, so the adapter reports no items until LoadFinish.
	 * Nothing happens once onDestroy has cleared the adapter.
	 */
	void ReLoadThumbnail()
	{
		try
		{
			if (m_ImageAdapter != null) 
			{
				if (m_PhotoLoader != null) 
				{
					m_PhotoLoader.Stop();
					m_PhotoLoader = null;
				}

				LOG.i(TAG, "ReLoadThumbnail");
				// Detach the adapter before reloading.
				m_ImageGridView.setAdapter(null);
				
				// Load new content.
				m_lPhotoIDList.clear();
				m_strPhotoPathList.clear();
				m_lEditPhotoIDList.clear();
				m_iTotalThumbnail = 0;

				m_PhotoLoader = new PhotoLoader(GalleryActivity.this);
				if (m_PhotoLoader != null) 
				{
					m_ProgressBar.setVisibility(View.VISIBLE);
					m_ProgressBar.setIndeterminate(true);

					// Edited ids are collected only for marked albums; otherwise the edit list
					// stays empty.
					if (m_boCheckEdit)
					{
						m_PhotoLoader.LoadPhoto(m_strPhotoPathList, m_lPhotoIDList, m_lEditPhotoIDList, m_strAlbumName, m_strAlbumID);
					}
					else
					{
						m_PhotoLoader.LoadPhoto(m_strPhotoPathList, m_lPhotoIDList, m_strAlbumName, m_strAlbumID);
					}
					
					// LoadFinish later sets the count and attaches the adapter; the indeterminate
					// bar stays visible until then.
					m_PhotoLoader.execute("");
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void MultiSelectPhoto(View v)
	{
		// The view id is the grid position, set in SetItem.
		int index = v.getId(); 
		
		IsPhotoLegalRatio(index, new SelectListener(){

			@Override
			public void SelectDone(int index) {
				
				// Passes the path and id that IsPhotoLegalRatio has just stored for this position.
				m_MultiContainer.SelectPhoto(m_strSelectPhotoPath, m_lSelectPhotoID, index);
			}
			
		});
	}
	
	void SelectPicture(View v)
	{
		// Ignore taps once a picture has been selected.
		if(m_SelectImageID == -1) 
		{
			int index = v.getId(); 

			// Only a photo that passes the ratio check is picked: the redraw shows its check mark,
			// then the waiting dialog covers the screen while the result is built and the activity
			// exits.
			IsPhotoLegalRatio(index, new SelectListener(){

				@Override
				public void SelectDone(int index) {
					
					m_ImageAdapter.notifyDataSetChanged();
					
					// Return the selected picture for editing. 
					CreateWaitingHintDialog();
					m_WaitingHintDialog.show();
					StartPictureEdit();
				}
				
			});
		}
	}
	
	/**
	 * Built once and reused; it cannot be closed by touch or back, so only code dismisses it, in
	 * onResume and onDestroy.
	 */
	private void CreateWaitingHintDialog()
    {
		if (m_WaitingHintDialog == null)
        {
            m_WaitingHintDialog = new AlertDialog.Builder(this).create();
            m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Avoid touch else of dialog.
            m_WaitingHintDialog.setCanceledOnTouchOutside(false);
            
            // Avoid close dialog.
    		m_WaitingHintDialog.setCancelable(false);
                        
            // Layout 
            m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
            m_WaitingProgressBar = (ProgressBar)m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
            m_WaitingProgressBar.setVisibility(View.VISIBLE);
            m_WaitingProgressBar.setIndeterminate(true);
            
            m_WaitingMSGTextView = (TextView)m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
            m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
            
            // Set dialog view. 
            m_WaitingHintDialog.setView(m_WaitingDialogView);
        }
    }
	
	void StartPictureEdit()
	{
		Intent returnIntent = new Intent();
		
		// An NFC print mode is switched to PassNFCData before packing, so the caller receives
		// PassNFCData instead of NFC.
		if(mNFCInfo.mPrintMode == Verify.PrintMode.NFC)
			mNFCInfo.mPrintMode = Verify.PrintMode.PassNFCData;
		
		Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
		bundle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath);
		bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID);
		
		returnIntent.putExtras(bundle);
		// RESULT_GALLERY_ACTIVITY is also what the back button returns in cloud mode. The caller
		// tells the two apart by the extras.
		Exit(JumpInfo.RESULT_GALLERY_ACTIVITY, returnIntent);
	}
	
	/**
	 * Shows a message with one button; the OK listener does nothing beyond the dialog's own
	 * dismissal when a button is pressed.
	 */
	public void ShowAlertDialog(String strMessage, String strTitle, int iResId)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(iResId);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                
            }
        });
        alertDialog.show();
    }

	/**
	 * Compares against the enum constant's string form, the same form this class puts into the
	 * back-button result.
	 */
	boolean IsCloudUploadMode()
	{
		return mToWhere.equals(MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
	}
	
	void UploadPhotoToCloudAlbum()
	{
		LOG.i(TAG, "UploadPhoto mAlbumPID:" + mAlbumPID);

		// The next button stays disabled until UploadFail, UploadComplete or UploadCancel enables
		// it again, so a second start cannot be tapped meanwhile.
		m_NextButton.setEnabled(false);
		m_MultiContainer.SaveSelection();
		
		// The uploader is created once with the album id current at that time and is reused for
		// later uploads.
		if (m_MultiUpload == null)
			m_MultiUpload = new MultiUpload(GalleryActivity.this, new UploadPhotoListener(), mAlbumPID);
		
		m_MultiUpload.StartUpload();
	}
	
	void MultiContainerCheck()
	{
		// Clears the single-pick marker, then saves and redraws the container's selection.
		m_SelectImageID = -1;
		m_MultiContainer.SaveSelection();
		m_MultiContainer.Refresh();
	}
	
	void IsPhotoLegalRatio(int index, SelectListener m_SelectListener)
	{
		
		BitmapMonitorResult bmr = BitmapMonitor.IsLegalRatio(GalleryActivity.this, Uri.parse("file://" + m_strPhotoPathList.get(index)));
        if(bmr.GetResult() == 0)
        {
        	m_SelectImageID = index;
        	m_lSelectPhotoID = m_lPhotoIDList.get(index);
        	m_strSelectPhotoPath = m_strPhotoPathList.get(index);
    		
        	if(m_SelectListener != null)
        		m_SelectListener.SelectDone(index);
        }
        else if(bmr.GetResult() == 94)
        {
        	String strMSG = getString(R.string.ILLEGAL_PHOTO_RATIO);
            String strTitle = getString(R.string.ERROR);
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
        }
        else if(bmr.GetResult() == 97)
        {
            String strMSG = getString(R.string.ILLEGAL_PHOTO_NOT_EXIST);
            String strTitle = getString(R.string.ERROR);
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
        }
	}
	
	/**
	 * Gives the MultiContainer this screen's views, sizes and data, and passes its selection
	 * events back to the grid.
	 */
	class MultiContainerListener implements MultiContainer.ContainerInterface
	{

		@Override
		public int SetIdeaSize() 
		{
			// Strip items use the same square size as the grid thumbnails.
			return m_iItemSize;
		}

		@Override
		public HorizontalListView SetContainerListView() 
		{
			return (HorizontalListView)findViewById(R.id.m_BorderHorizontalListView);
		}

		@Override
		public CheckBox SetSellAllButton() 
		{
			return (CheckBox)findViewById(R.id.m_SelectAllCheckBox);
		}

		@Override
		public void InitialDone() 
		{
			// In cloud mode the first thumbnail load starts here, once the container is ready.
			ReLoadThumbnail();
		}

		@Override
		public View SetBorderItemView(LayoutInflater inflater) 
		{
			return inflater.inflate(R.layout.item_multi_sel, null);
		}

		@Override
		public MultiContainer.BorderViewHolder SetBorderHolder(View itemView, MultiContainer.BorderViewHolder holder) 
		{
			holder.m_DefaultImageView = (ImageView)itemView.findViewById(R.id.DefaultBorderImageView);
        	holder.m_HolderImageView = (ImageView)itemView.findViewById(R.id.BorderImageView);
        	holder.m_ProgressBar = (ProgressBar)itemView.findViewById(R.id.BorderProgressBar);
        	holder.m_DelButton = (ImageButton)itemView.findViewById(R.id.m_DelImageButton);
        	
        	return holder;
		}

		@Override
		public InputStream SetDefaultErrorPhoto() 
		{
			return getResources().openRawResource(R.drawable.default_error_picture);
		}

		@Override
		public void Refresh() 
		{
			if (m_ImageAdapter != null) 
				m_ImageAdapter.notifyDataSetChanged();
		}

		@Override
		public void SelectDone(boolean bSelected, int index) 
		{
			// One marker is set to the changed position and the other to -2, which matches no
			// position, so SetItem applies only the latest change.
			if (bSelected)
			{
				m_SelectImageID = index;
				m_RemoveItemID = -2;
			}
			else
			{
				m_RemoveItemID = index;
				m_SelectImageID = -2;
			}
		}

		@Override
		public void SelectAll() 
		{
			// Hands over the full path and id lists so the container can select every loaded
			// photo.
			m_MultiContainer.SelectAll(m_strPhotoPathList, m_lPhotoIDList);
		}
		
		@Override
		public boolean IsAllSelected(ArrayList<Long> m_MultiThumbnailIDList)
		{
			// Compares counts only: the selection counts as complete when it holds as many ids as
			// the grid has photos.
			if (m_MultiThumbnailIDList.size() == m_lPhotoIDList.size())
				return true;
			else
				return false;
		}
	}
	
	/**
	 * IsPhotoLegalRatio calls this only after a photo passes the check.
	 */
	protected interface SelectListener
	{
		public void SelectDone(int index);
	}
	
	/**
	 * Receives MultiUpload callbacks; fail, complete and cancel each enable the next button again.
	 */
	class UploadPhotoListener implements MultiUpload.MultiUploadInterface
	{
		@Override
		public void UploadFail()
		{
			m_NextButton.setEnabled(true);
			// After a failure the container selection is saved and redrawn.
			MultiContainerCheck();
		}

		@Override
		public void UploadComplete()
		{
			m_NextButton.setEnabled(true);
			
			// A finished upload exits with RESULT_OK.
			Exit(RESULT_OK, null);
		}

		@Override
		public void UploadCancel() 
		{
			m_NextButton.setEnabled(true);
		}

		@Override
		public View SetProgressDialogView(int iTotalSize) 
		{
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
			mUploadProgressBar = (ProgressBar)dialogView.findViewById(R.id.m_UploadPhotoProgressBar);
			mUploadMsgTextView = (TextView)dialogView.findViewById(R.id.m_NumberTextView);
			
			mUploadProgressBar.setMax(100);
			mUploadProgressBar.setProgress(0);			
			
			// Shows zero of the total before any photo is sent.
			mUploadMsgTextView.setText("(" + String.valueOf("0/" + iTotalSize) + ")");

			// Example: a total of 3 gives (int)(100 / 3.0f) = 33, so three steps reach 99; a total
			// of 0 gives Infinity, which the cast turns into Integer.MAX_VALUE.
			mUploadTotalNumber = iTotalSize;
			// Use float iTotalSize to keep float division.
			mUploadIncrement = (int)(100 / (float)iTotalSize);
			
			return dialogView;
		}

		@Override
		public void onProgress(int iCount, String strPreviewPath) 
		{
			// The text shows the total minus iCount: with 5 in total and iCount 3 it reads (2/5).
			String strRatio = "(" + (mUploadTotalNumber - iCount) + "/" + mUploadTotalNumber + ")";
			mUploadMsgTextView.setText(String.valueOf(strRatio));
			
			LOG.i(TAG, String.valueOf(strPreviewPath));
									
			// The bar advances and the item leaves the strip only while iCount is below the total;
			// a report with iCount equal to the total only updates the text.
			if(iCount < mUploadTotalNumber)
			{
				mUploadProgressBar.incrementProgressBy(mUploadIncrement);
				m_MultiContainer.RemoveUploadItem(strPreviewPath);
			}
			
			// Every progress report, whatever its count, asks the uploader for the next step with
			// that same count.
			m_MultiUpload.NextUpload(iCount);
		}

		@Override
		public Button SetDialogButton(View dialogView) 
		{
			return (Button)dialogView.findViewById(R.id.m_CancelButton);
		}

		@Override
		public String SetErrorAlertBtn() 
		{
			return getString(R.string.OK);
		}

		@Override
		public String SetErrorAlertMessage(WEB_UPLOAD_ERROR iErrorCode) 
		{
			return HitiErrorString.WebUploadErrorToString(GalleryActivity.this, iErrorCode);
		}

		@Override
		public void SetProgressTextView(View view, int iTotalSize) 
		{
			// Rebinds the counter to a view supplied by the uploader and resets the bar and text
			// to zero; the bar is the one created in SetProgressDialogView.
			mUploadMsgTextView = (TextView)view.findViewById(R.id.m_NumberTextView);
			mUploadProgressBar.setProgress(0);
			mUploadMsgTextView.setText("(" + String.valueOf("0/" + iTotalSize) + ")");
		}		
	}

	/**
	 * Grid adapter that builds square gallery cells, marks them from the shared lists and loads
	 * thumbnails by position.
	 */
	class GlideAdpater extends ImageAdapter
	{
		public GlideAdpater(Context context, ImageAdapter.Type type)
		{
			super(context, type);
		}
		
		@Override
		public View SetHodler(LayoutInflater inflater, BaseViewHolder mHolder)
		{
			GalleryViewHolder holder = (GalleryViewHolder)mHolder;
			View convertView = inflater.inflate(R.layout.item_gallery, null);
			holder.m_HolderImageView = (ImageView)convertView.findViewById(R.id.thumbImage);
			// All three stacked image views get the same square size, so the check and edit marks
			// cover the thumbnail.
			holder.m_HolderImageView.getLayoutParams().height = m_iItemSize;
			holder.m_HolderImageView.getLayoutParams().width = m_iItemSize;
			
			holder.m_CheckView = (ImageView)convertView.findViewById(R.id.checkImage);
			holder.m_CheckView.getLayoutParams().height = m_iItemSize;
			holder.m_CheckView.getLayoutParams().width = m_iItemSize;
			
			holder.m_EditView = (ImageView)convertView.findViewById(R.id.editImage);
			holder.m_EditView.getLayoutParams().height = m_iItemSize;
			holder.m_EditView.getLayoutParams().width = m_iItemSize;
			// Hidden until SetItem finds the photo in the edited list.
			holder.m_EditView.setVisibility(View.GONE);
			
			// Both the mark and the thumbnail take taps, each routed by mode; the view id they
			// read is set per position in SetItem.
			holder.m_CheckView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(IsCloudUploadMode()) 
						MultiSelectPhoto(v);
					else 
						SelectPicture(v);
				}
			});
			
			holder.m_HolderImageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(IsCloudUploadMode())
						MultiSelectPhoto(v);
					else
						SelectPicture(v);
				}
			});
			
			return convertView;
		}
		
		@Override
		public void SetItem(BaseViewHolder mHolder)
		{
			GalleryViewHolder holder = (GalleryViewHolder)mHolder;
			
			// m_iID is the position this holder currently shows.
			int position = holder.m_iID;
			
			// Storing the position as each view's id is how the click handlers get the tapped
			// index.
			holder.m_CheckView.setId(position);
			holder.m_EditView.setId(position);
			holder.m_HolderImageView.setId(position);
			
			if(m_boCheckEdit)
			{
				// The edit mark is shown for edited photos and hidden otherwise, so a recycled
				// holder does not keep a stale mark.
				if(m_lEditPhotoIDList.contains(m_lPhotoIDList.get(holder.m_iID))) 
				{
					holder.m_EditView.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.m_EditView.setVisibility(View.GONE);
				}
			}
			
			if(!IsCloudUploadMode())
			{
				// In single-pick mode only the position in m_SelectImageID is marked, so at most
				// one check is visible.
				if(m_SelectImageID == holder.m_iID) 
				{
					holder.m_CheckView.setVisibility(View.VISIBLE);
				} 
				else
				{
					holder.m_CheckView.setVisibility(View.GONE);
				}
			}
			else
			{
				// In cloud mode a just-removed position is unmarked at once; every other cell is
				// marked when its id is in the container's selection.
				if(m_RemoveItemID == holder.m_iID)
				{
					holder.m_CheckView.setVisibility(View.GONE);
				}
				else
				{	
					if (m_MultiContainer.SelectedContain(m_lPhotoIDList.get(holder.m_iID)))
					{
						holder.m_CheckView.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.m_CheckView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		@Override
		public void SetImageView(BaseViewHolder holder)
		{
			// Loads the file path for this position, resized and center-cropped to the cell
			// square, with a placeholder until ready; on a load error the callback hands the
			// holder to PenddingReflash.
			Picasso.with(GalleryActivity.this.getApplication()).load(Uri.parse("file://" + m_strPhotoPathList.get(holder.m_iID)))
			.resize(m_iItemSize, m_iItemSize).centerCrop()
			.placeholder(R.drawable.default_picture)
			.noFade().into(holder.m_HolderImageView, new GridCallBack(holder));
		}
		
		@Override
		public int SetTotalCount()
		{
			// This is 0 while a load runs, since ReLoadThumbnail zeroes it and only LoadFinish
			// sets it.
			return m_iTotalThumbnail;
		}
		
		@Override
		public long GetPhotoID(int id)
		{
			return m_lPhotoIDList.get(id);
		}
		
		class GridCallBack implements Callback
		{
			BaseViewHolder holder = null;
			
			public GridCallBack(BaseViewHolder holder)
			{
				this.holder = holder;
			}
			
			@Override
			public void onSuccess(){}

			@Override
			public void onError() 
			{
				PenddingReflash(holder);
			}
		}
		
	}
	
	/**
	 * Thumbnail loader bound to this activity; it fills the lists passed to LoadPhoto and calls
	 * LoadFinish when done.
	 */
	class PhotoLoader extends ThumbnailLoader 
	{
		public PhotoLoader(Context context) 
		{
			super(context, null, null);
		}

		// Load photo finish, now show the result.
		@Override
		public void LoadFinish() 
		{
			LOG.v(TAG, "LoadFinish m_ImageAdapter=" + String.valueOf(m_ImageAdapter));
			m_ProgressBar.setVisibility(View.GONE);
			
			if (m_ImageAdapter != null) 
			{
				// The count comes from the path list the loader filled.
				m_iTotalThumbnail = m_strPhotoPathList.size();
				/* Below line is only for debugging. */
				LOG.v(TAG, "LoadFinish m_iTotalThumbnail: " + String.valueOf(m_iTotalThumbnail));
				
				// The cache is dropped and the adapter gets the new id list and the error image
				// before it is attached to the grid.
				m_ImageAdapter.ClearCache();
				m_ImageAdapter.SetImageData(m_lPhotoIDList,R.drawable.default_error_picture);
				// Selects the last item; with no photos this passes -1.
				m_ImageGridView.setSelection(m_ImageAdapter.getCount() - 1);
				
				// Set adapter to GirdView.
				m_ImageGridView.setAdapter(m_ImageAdapter);
				// Reload data.
				m_ImageAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void BeforeLoadFinish() 
		{
			
		}
	}
}
