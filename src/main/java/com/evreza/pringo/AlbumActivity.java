/*
 * Lists the device's photo albums, each with a square cover thumbnail, and returns the album the
 * user picks to the calling activity. onCreate reads the launch intent, and if it carries a newly
 * detected photo path the activity exits at once with a result built from that path. Otherwise
 * onResume checks the NFC state and, in NormalMain or PassNFCData mode, starts AlbumLoader, which
 * fills four parallel lists that AlbumAdapter reads by row position. Picking a row, the back
 * button and the new-photo case all end in Exit, which stops the adapter and loader before setting
 * the result and finishing.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.jumpinfo.JumpInfo;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.cacheadapter.viewholder.AlbumViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.drawview.garnishitem.PathLoader.ThumbnailLoader;
import com.evreza.utility.ImageAdapter;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.time.PhotoDetectReciver;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumActivity extends Activity
{
	/**
	 * Background loader for the current album query; ReLoadThumbnail replaces it on each reload
	 * and Exit stops it.
	 */
	private AlbumLoader        m_AlbumLoader         = null;
	/**
	 * The four lists below are parallel: index i in each describes the same album row, so
	 * AlbumLoader must keep them aligned and the adapter reads them by row id.
	 */
	private ArrayList<String>  m_strAlbumNameList    = null;
	private ArrayList<String>  m_strAlbumIDList      = null;
	private ArrayList<String>  m_strPhotoPathList    = null;
	private ArrayList<Long>    m_lPhotoIDList        = null;
	private ListView           m_AlbumListView       = null;
	private AlbumAdapter       m_AlbumAdapter        = null;
	/**
	 * Row count the adapter reports; it stays 0 until LoadFinish sets it, so the list shows no
	 * rows while a load runs.
	 */
	private int                m_iTotalThumbnail     = 0;
	private ImageButton        m_BackButton          = null;
	private TextView           m_TitleTextView       = null;
	private ProgressBar        m_ProgressBar         = null;
	private int                m_iScreenWidth        = 0;
	/**
	 * Thumbnail edge in pixels, one fifth of the screen width; a 1080 px wide screen gives 216.
	 */
	private int                m_iItemSize           = 0;
			
	// NFC
	NFCInfo mNFCInfo             = null;
	
	// Get from Cloud
	String m_ToWhere             = "";
	/**
	 * GetBundle leaves this and m_ToWhere non-null whenever the intent has extras; SelectAlbum
	 * copies a non-empty value into the result for the cloud album path.
	 */
	String mAlbumPID             = "";
			
	// Detect Photo
	private String mNewPhotoPath = null;

	private String TAG = getClass().getSimpleName();
	
	private LogManager LOG = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		
		LOG = new LogManager(0);
		
		LOG.i(TAG, "onCreate AlbumActivity");
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_iScreenWidth = dm.widthPixels;
        m_iItemSize    = m_iScreenWidth/5;
        
        m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
        String strTitle = (String)getResources().getText(R.string.AlbumActivity_m_TitleTextView);
        m_TitleTextView.setText( strTitle );
        
        m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackButtonClicked(v);
			}
		});
        
        m_ProgressBar = (ProgressBar)findViewById(R.id.loadThumbnailProgressBar);
        m_ProgressBar.setVisibility(View.VISIBLE);
        m_ProgressBar.setIndeterminate(true);
		
        // Must run before the new-photo check at the end of onCreate, because it is what sets
        // mNewPhotoPath.
        GetBundle();
        
		// The lists start empty and are filled only through ReLoadThumbnail, which onResume calls.
		m_strAlbumNameList = new ArrayList<String>();
		m_strAlbumIDList   = new ArrayList<String>();
		m_strPhotoPathList = new ArrayList<String>();
		m_lPhotoIDList     = new ArrayList<Long>();
		
		m_AlbumListView = (ListView)findViewById(R.id.listAlbum);
		m_AlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				SelectAlbum(position);
			}
		});
		// The adapter is created but not attached to the list; LoadFinish attaches it once the
		// album data is in place.
		m_AlbumAdapter = new AlbumAdapter(AlbumActivity.this, ImageAdapter.Type.Album); // For Cache                

		// [start] update the image-detector's BroadCast
		if(mNewPhotoPath!=null)
		{
			// RESULT_ALBUM_ACTIVITY is the same code SelectAlbum returns, so the caller handles a
			// newly detected photo like a chosen album.
			Exit(JumpInfo.RESULT_ALBUM_ACTIVITY, PhotoDetectReciver.ToNewPhotoDetectAlbum(this, mNewPhotoPath));
		}
		// [end] update the image-detector's BroadCast
	}	
	
	@Override
    protected void onStart()
    {
        super.onStart();
        LOG.i( "onStart()", "AlbumActivity" );    	
    }
	
	@Override
    protected void onNewIntent(Intent intent)
    {
        // Stores the new intent so later getIntent calls return it; only onCreate parses the
        // intent, through GetBundle.
        setIntent(intent);
        super.onNewIntent(intent);
    }   	
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		LOG.i( "onResume()", "AlbumActivity" );
		
		// A pending photo path means onCreate already called Exit, so NFC setup and reloading are
		// skipped for this finishing activity and the path is cleared.
		if(mNewPhotoPath!=null)
		{
			mNewPhotoPath = null;
		}
		else
		{			
			// The next line reads mNFCInfo.mPrintMode, so it depends on GetNfcData having set
			// mNFCInfo by the time CheckNFC returns.
			NFCInfo.CheckNFC(
					new NfcListener() , this, new NFCInfo.INfcPreview() 
			{			
				@Override
				public void GetNfcData(NFCInfo mNfcInfo)
				{
					mNFCInfo = mNfcInfo;
				}
				
				@Override
				public boolean IsStop()
				{
					return false;  		
				}
			}) ;	
			
			LOG.i( "onResume()", "mPrintMode:" + mNFCInfo.mPrintMode) ;
			
			// Reload thumbnails only in normal use (NormalMain) or when passing NFC data (PassNFCData).
			if( (mNFCInfo.mPrintMode == Verify.PrintMode.NormalMain) ||
				(mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData) )
			{
				m_ProgressBar.setVisibility(View.VISIBLE);
				m_ProgressBar.setIndeterminate(true);
				
				ReLoadThumbnail();			
			}
		}	
    }
  
    @Override
    protected void onPause() 
    {  			
    	// Runs before super.onPause, in line with the platform rule that NFC foreground dispatch
    	// be turned off before the activity leaves the foreground.
    	NFCInfo.disableForegroundDispatch( mNFCInfo, this);
    	
        super.onPause();        
        LOG.i( "onPause()", "AlbumActivity" );
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	LOG.i( "onStop()", "AlbumActivity" );
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LOG.i( "onDestroy", "AlbumActivity" );
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		LOG.i( "onActivityResult", "AlbumActivity" );
    }	
	/**
	 * Both the on-screen back button and the system back key come here; for the system key v is
	 * null.
	 */
	public void onBackButtonClicked(View v)
	{
		LOG.i( TAG,"onActivityResult m_ToWhere="+m_ToWhere);
		// Returning to the cloud album gives RESULT_OK instead of RESULT_CANCELED, so the caller
		// can go on with the cloud flow even without a chosen album.
		if(m_ToWhere.equals(MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString()))
		{
			Exit( RESULT_OK, null );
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
	 * A detected-photo path takes precedence; the routing extras are read only when the intent
	 * carries no such path.
	 */
	void GetBundle()
	{
		LOG.i( TAG, "getIntent= "+getIntent());
		
		if(getIntent()!=null)
		{
			mNewPhotoPath = PhotoDetectReciver.PhotoDetectGetBundle(getIntent());

			if(mNewPhotoPath==null)
			{				
				Bundle bundle = this.getIntent().getExtras();
	        
	        	if( bundle != null )
	        	{ 
	        		// get Data which by assigned the bundle.
	
		            m_ToWhere   = bundle.getString( "BUNDLE_MSG_TO_WHERE" );
		            mAlbumPID   = bundle.getString( "BUNDLE_MSG_CLOUD_ALBUM_PID" );
		            
		            // Absent keys give null, which is replaced by an empty string so the later
		            // equals and isEmpty calls cannot throw.
		            if( m_ToWhere == null ) 
		            {
		            	m_ToWhere = "";
		            }
		            
		            if( mAlbumPID == null ) 
		            {
		            	mAlbumPID = "";
		            }          
	        	}        		
				LOG.i( TAG, "m_ToWhere: "+m_ToWhere);
				LOG.i( TAG, "mAlbumPID: "+mAlbumPID);
			}
		}
	}
	
	/**
	 * Every way of leaving this activity comes through here, so adapter and loader are always
	 * stopped before finish.
	 */
	void Exit( int iResult, Intent returnIntent )
	{
		LOG.i( TAG, "Exit iResult"+ iResult);
		
		try
		{
			// The list is detached first, so it no longer calls into the adapter that is stopped
			// next.
			m_AlbumListView.setAdapter(null);
			
			if(m_AlbumAdapter!=null)
			{   
				m_AlbumAdapter.Stop();
				m_AlbumAdapter = null;
			}			
			
			if(m_AlbumLoader!=null)
			{
				m_AlbumLoader.Stop();
				m_AlbumLoader = null;
			}
		}
		catch(Exception ex)
		{
            LOG.i( "Error", "Exit" );
			ex.printStackTrace();
		}				
		
		// setResult always gets a non-null Intent, an empty one when the caller passes none.
		if(returnIntent==null)
		{
			returnIntent = new Intent();
		}
		
		setResult(iResult,returnIntent);
		finish();
	}
	
	void ReLoadThumbnail()
	{
		try
		{
			// After Exit has cleared the adapter this returns at once, so no new load starts for a
			// finishing activity.
			if(m_AlbumAdapter==null) 
			{
				return;
			}
			
			if(m_AlbumLoader!=null)
			{
				m_AlbumLoader.Stop();
				m_AlbumLoader = null;	
			}
				
			LOG.i( "ReLoadThumbnail", "AlbumActivity" );
			
			// The old rows are detached and the lists cleared in place, because the new loader
			// writes into these same list objects.
			m_AlbumListView.setAdapter(null);
			m_strAlbumNameList.clear();
			m_strAlbumIDList.clear();
			m_strPhotoPathList.clear();
			m_lPhotoIDList.clear();
			m_iTotalThumbnail = 0;
			
			m_AlbumLoader = new AlbumLoader(this);
			if(m_AlbumLoader!=null)
			{
				// The loader receives the activity's own list instances, so what it adds is
				// exactly what the adapter later reads by position.
				m_AlbumLoader.LoadAlbum( m_strAlbumNameList, m_strAlbumIDList, m_strPhotoPathList, m_lPhotoIDList );
				
				m_AlbumLoader.execute("");
			}
		}	
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * position indexes the parallel lists directly; rows exist only after LoadFinish, so it is
	 * within their size.
	 */
	void SelectAlbum( int position )
	{
    	LOG.i( "BUNDLE_MSG_ALBUM_NAME", m_strAlbumNameList.get(position) );
    	LOG.i( "BUNDLE_MSG_ALBUM_ID", m_strAlbumIDList.get(position) );
    	
    	Intent returnIntent = new Intent();
    	
    	// A mode of NFC is rewritten to PassNFCData on the shared mNFCInfo before packing; any
    	// other mode is packed as it is.
    	if( mNFCInfo.mPrintMode == Verify.PrintMode.NFC )
    	{  
    		mNFCInfo.mPrintMode = Verify.PrintMode.PassNFCData;
        }
    	
        Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
        
        returnIntent.putExtra( "BUNDLE_MSG_ALBUM_NAME", m_strAlbumNameList.get(position) );
        returnIntent.putExtra( "BUNDLE_MSG_ALBUM_ID", m_strAlbumIDList.get(position) );
        
    	// Routing extras are added only on the cloud album path, and the album PID only when
    	// GetBundle found a non-empty one.
    	if(m_ToWhere.equals(MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString()))
    	{
    		LOG.i( TAG, "SelectAlbum ToWhere= "+m_ToWhere);
    		bundle.putString( "BUNDLE_MSG_TO_WHERE", m_ToWhere );
    		if(!mAlbumPID.isEmpty())
    		{
    			bundle.putString( "BUNDLE_MSG_CLOUD_ALBUM_PID", mAlbumPID );
    		}
    	}
        
    	returnIntent.putExtras(bundle);
		Exit( JumpInfo.RESULT_ALBUM_ACTIVITY, returnIntent );			
	}
	
	/**
	 * Reads the activity's fields directly; its row count comes from m_iTotalThumbnail, not from
	 * the list sizes.
	 */
	class AlbumAdapter extends ImageAdapter
	{
		public AlbumAdapter(Context context, ImageAdapter.Type type)
		{
			super(context, type);
		}
		
		@Override
		public int SetTotalCount()
		{
			return m_iTotalThumbnail;
		}
		
		@Override
		public View SetHodler( LayoutInflater inflater, BaseViewHolder mHolder )
		{
			AlbumViewHolder holder = (AlbumViewHolder)mHolder;

			View convertView = inflater.inflate(R.layout.item_album, null);
            
            holder.m_HolderImageView = (ImageView)convertView.findViewById(R.id.m_AlbumImageView);
            // Thumbnail is square at m_iItemSize per side and the label is one third of the screen
            // wide; a 1080 px screen gives 216 and 360.
            holder.m_HolderImageView.getLayoutParams().height = m_iItemSize;
            holder.m_HolderImageView.getLayoutParams().width  = m_iItemSize;
            
            holder.m_CheckView = (ImageView)convertView.findViewById(R.id.m_AlbumCheckImageView);
            
            holder.m_AlbumTextView = (TextView)convertView.findViewById(R.id.m_AlbumTextView);
            holder.m_AlbumTextView.setWidth(m_iScreenWidth/3);
            
            return convertView;
		}
		
		@Override
		public void SetItem( BaseViewHolder mHolder )
		{		
            AlbumViewHolder holder = (AlbumViewHolder)mHolder;
            // The holder's id is both the row index into the parallel lists and the view id given
            // to all three views.
            int             id     = holder.m_iID;
            
            holder.m_CheckView.setId(id);
            holder.m_AlbumTextView.setId(id);
            holder.m_HolderImageView.setId(id);
            
            // An id past the end of the name list leaves the label text as it was.
            if( id < m_strAlbumNameList.size() )
            {
            	String szAlbumName = m_strAlbumNameList.get(id);
            	holder.m_AlbumTextView.setText(szAlbumName);
            }
		}		
		
		@Override
		public void SetImageView( BaseViewHolder holder )
		{
			int             id     = holder.m_iID;
			
			// Loads the cover from its file path, scaled and center-cropped to the square cell,
			// showing default_picture until it arrives, with no fade-in.
			Picasso.with(AlbumActivity.this)
			.load(Uri.parse("file://" + m_strPhotoPathList.get(id)))
			.resize(m_iItemSize, m_iItemSize)
			.centerCrop()
			.placeholder(R.drawable.default_picture)
			.noFade()
			.into(holder.m_HolderImageView, new AlbumCallBack(holder));
		}
		
		class AlbumCallBack implements Callback
		{			
			BaseViewHolder holder = null;
			
			public AlbumCallBack( BaseViewHolder holder )
			{
				this.holder = holder;
			}			
			
			@Override
			public void onSuccess() 
			{
				
			}
			@Override
			public void onError() 
			{
				// On a failed load the holder is handed to PenddingReflash; success needs no
				// action.
				PenddingReflash(holder);	
			}
		}
		
		@Override
		public long GetPhotoID( int id )
		{
			// Photo ID for a row, read from the same position as the album name and cover path.
			return m_lPhotoIDList.get(id);
		}
	}
	
	class AlbumLoader extends ThumbnailLoader
	{
		public AlbumLoader(Context context)
		{
			super(context,null,null);
		}
		
		@Override
		public void BeforeLoadFinish() 
		{
			//while cache image adapter need photo id list to prepared default error image for every item.
			
			if(m_AlbumAdapter!=null)
			{   
		    	// Gives the adapter the photo ID list with default_error_picture as the fallback
		    	// image for every item.
		    	m_AlbumAdapter.SetImageData(m_lPhotoIDList,R.drawable.default_error_picture);
			}		
		}
		
		@Override
		public void LoadFinish()
		{		
			// The progress bar is hidden even when the adapter is null, which happens after Exit.
			m_ProgressBar.setVisibility(View.GONE);
			
			if(m_AlbumAdapter!=null)
			{
				// Setting the count here is what makes the rows appear, since the adapter reports
				// m_iTotalThumbnail as its size.
				m_iTotalThumbnail = m_strAlbumNameList.size();
				
		    	// The cache is cleared before notifying, because the same row positions may now
		    	// describe different albums than in the previous load.
		    	m_AlbumAdapter.ClearCache();
		    	
		        m_AlbumAdapter.notifyDataSetChanged();
		        m_AlbumListView.setAdapter(m_AlbumAdapter);   
			}
		}
	}	
}
