/*
 * Shows a screen for choosing where a photo comes from (the phone album, a cloud album or a
 * printing-sample album) and chains the child screens that follow, all started with
 * startActivityForResult and routed in onActivityResult. The usual path is album, then gallery,
 * then picture editor; returning from the editor reopens the gallery, and cancelling the gallery
 * reopens the album list. The selection state (album name and ID, photo path and ID, and the
 * collage flag) lives in fields. GetBundle merges it from the launch Intent, the saved state and
 * every returned Intent, and onSaveInstanceState writes it back. In the collage flow the screen
 * goes straight to the gallery and returns the chosen photo to its caller. Otherwise it runs
 * Flurry sessions, reads NFC data for later screens, and handles new-photo and beacon Wi-Fi
 * hand-offs.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evreza.Flurry.FlurryUtility;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.libactivity.CollageActivity;
import com.evreza.libactivity.PictureEditActivity;
import com.evreza.multiupload.MultiUpload;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.evreza.utility.time.PhotoDetectReciver;
import com.evreza.utility.wifi.ConnectWifi;

/**
 * Single activity whose private fields carry the selection from one child screen to the next. The
 * cloud and sample buttons pass through a VerifySnap login check first, while the phone album
 * button goes straight to the storage check.
 */
public class SelectSourceAlbumActivity extends Activity
{
    /*不要再新增加"pubic instance variable or public function"，沒人會要跟你一起擁有整個程式的
     method and variable!!*/

    private int                       m_iCollageFollow                   = 0;

    private ImageButton m_AlbumImageButton = null;
    private ImageButton m_CloudAlbumImageButton = null;
    private ImageButton m_PrintingSampleAlbumImageButton = null;
    private ImageButton m_BackButton = null;
    
    private TextView                  m_TitleTextView                    = null;

    private LogManager                LOG                                = null;
    private String                    TAG                                = null;
    // Get Bundle
    private String                    m_strAlbumName                     = "";
    private String                    m_strAlbumID                       = "";
    private String                    m_strSelectPhotoPath               = "";
    /**
     * -1 means no photo is selected; it is reset to -1 together with the path when the editor
     * returns.
     */
    private long                      m_lSelectPhotoID                   = -1L;

    MultiUpload                       m_MultiUpload                      = null;
    VerifySnap m_VerifyDialog = null;
    /**
     * Stays null until the NFC check in onResume reports data; when set, it is packed into the
     * extras of the album and member screens.
     */
    NFCInfo                           mNFCInfo                           = null;
    NfcListener                       mNFCListener                       = new NfcListener();
    
    /**
     * Created lazily in GetBundle when a BLE or beacon bundle arrives; onPause stops it while it
     * is still connecting.
     */
    ConnectWifi mWifi = null;
    
    /**
     * Filled at most once, from the photo-detect data of an incoming Intent. While non-null,
     * onCreate hands off to the new-photo flow and onResume skips the NFC check.
     */
    private String                    m_strNewPhotoPath                  = null;

    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_select_source_album );
        LOG = new LogManager( 0 );
        TAG = this.getClass().getSimpleName();
        LogBuffer.Clear( this );
        LOG.i( TAG, "onCreate" );

        // Created before the buttons so their click listeners can open the login check.
        m_VerifyDialog = new VerifySnap( this );

        m_TitleTextView = (TextView) findViewById( R.id.m_TitleTextView );
        String strTitle = (String) getResources().getText( R.string.SelectSourceAlbumActivity_m_TitleTextView );
        m_TitleTextView.setText( strTitle );
        
        m_BackButton = (ImageButton) findViewById( R.id.m_BackButton );
        m_BackButton.setOnClickListener( new View.OnClickListener() 
        {            
            @Override
            public void onClick( View v )
            {
                onBackButtonClicked( v );
            }
        } );

        m_AlbumImageButton = (ImageButton) findViewById( R.id.m_AlbumImageButton );
        m_AlbumImageButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View arg0 )
            {
                onAlbumButtonClicked( arg0 );
            }
        } );

        m_CloudAlbumImageButton = (ImageButton) findViewById( R.id.m_CloudAlbumImageButton );
        m_CloudAlbumImageButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View arg0 )
            {
                // Opening the cloud album needs a verified login. HaveVerified proceeds at once;
                // otherwise the verify page is opened, and onActivityResult resumes this same
                // action from the returned button name.
                m_VerifyDialog.ShowVerifyLoginDialog( Verify.VerifyToWhere.CloudAlbum, new VerifySnap.VerifyListener()
                {                    
                    @Override
                    public void HaveVerified( Verify.VerifyToWhere iFromButton )
                    {
                        onCloudAlbumButtonClicked( null );
                    }
                    
                    @Override
                    public void GoToVerifyPage( Intent nIntent )
                    {
                        startActivityForResult( nIntent, JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY );
                    }
                    
                    @Override
                    public Intent SetVerifyPage()
                    {
                        return new Intent( SelectSourceAlbumActivity.this, ForceVerifyActivity.class );
                    }
                } );
            }
        } );

        m_PrintingSampleAlbumImageButton = (ImageButton) findViewById( R.id.m_PrintingSampleAlbumImageButton );
        m_PrintingSampleAlbumImageButton.setOnClickListener( new View.OnClickListener() 
        {            
            @Override
            public void onClick( View arg0 )
            {
                // Same verification as the cloud button, tagged SampleAlbum so the sample album
                // resumes after the verify page returns.
                m_VerifyDialog.ShowVerifyLoginDialog( Verify.VerifyToWhere.SampleAlbum, new VerifySnap.VerifyListener()
                {                    
                    @Override
                    public void HaveVerified( Verify.VerifyToWhere iFromButton )
                    {
                        onPrintingSampleAlbumButtonClicked( null );
                    }
                    
                    @Override
                    public void GoToVerifyPage( Intent nIntent )
                    {
                        startActivityForResult( nIntent, JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY );                        
                    }
                    
                    @Override
                    public Intent SetVerifyPage()
                    {
                       
                        return new Intent( SelectSourceAlbumActivity.this, ForceVerifyActivity.class );
                    }
                } );
            }
        } );

        
        // The launch extras are read first and the saved state second, so after recreation the
        // saved album, photo and collage values override those from the Intent.
        GetBundle( getIntent(), null );
        GetBundle( null, savedInstanceState );

        // IN_COLLAGE_FOLLOW_START means the screen was entered from the collage flow. It becomes
        // IN_COLLAGE_FOLLOW_PERIOD here, and from then on that turns off Flurry sessions, NFC
        // handling and the source buttons' usual editing path, sending the chosen photo back to
        // the caller instead.
        if( m_iCollageFollow == CollageActivity.IN_COLLAGE_FOLLOW_START )
        {
            // 若是從拼圖這裡轉進來的
            // 此處直接跳轉到裡面的GralleryActivity
            m_iCollageFollow = CollageActivity.IN_COLLAGE_FOLLOW_PERIOD;
            // Opens the gallery only when the launch bundle named both an album and an album ID;
            // otherwise this screen simply stays shown.
            JumpGalleryActivity( null );
        }//if
        else
        {
            // 初始化Flurry服務
            FlurryUtility.init( this, "YOUR_FLURRY_API_KEY" );
            FlurryUtility.setLogEnabled( true );

            if( m_strNewPhotoPath != null )
            {
                // A newly detected photo is handed to the photo-detect flow with AlbumActivity as
                // its target, bypassing the source buttons.
                PhotoDetectReciver.ToNewPhotoDetectFlow( this, AlbumActivity.class, m_strNewPhotoPath );
            }//if
        }//else
    }//onCreate()

    // Report start to Flurry
    protected void onStart()
    {
        super.onStart();
        LOG.i( TAG, "onStart()" );

        // Sessions are skipped in collage mode, mirroring the check in onStop so that each start
        // has a matching end.
        if( m_iCollageFollow != CollageActivity.IN_COLLAGE_FOLLOW_PERIOD )
        {
            FlurryUtility.onStartSession( this, "YOUR_FLURRY_API_KEY" );
        }//if
    }

    protected void onNewIntent( Intent intent )
    {
        // Replacing the stored Intent makes later getIntent calls see the new extras; it does not
        // rerun GetBundle.
        setIntent( intent );

        super.onNewIntent( intent );
    }

    protected void onResume()
    {
        LOG.i( TAG, "onResume(): " + m_strNewPhotoPath );
        
        super.onResume();
        
        // NFC is read only on the normal path: not while a new-photo hand-off is pending and not
        // in collage mode.
        if( m_strNewPhotoPath == null &&
        		m_iCollageFollow != CollageActivity.IN_COLLAGE_FOLLOW_PERIOD )
        {
	        NFCInfo.CheckNFC( new NfcListener(), this, new NFCInfo.INfcPreview()
	        {
	            public void GetNfcData( NFCInfo nNFCInfo )
	            {
	                // Data read by NFC is kept for later screens, and NFC print mode is switched
	                // to PassNFCData so later screens receive it as passed-on data.
	                mNFCInfo = nNFCInfo;
	                
	                if (mNFCInfo.mPrintMode == Verify.PrintMode.NFC) 
	                {
						mNFCInfo.mPrintMode = Verify.PrintMode.PassNFCData;
					}
	            }
	
	            public boolean IsStop()
	            {
	                // Returning false lets the check keep running for as long as the screen is
	                // resumed.
	                return false;
	            }
	        } );
	        
	        LOG.i( "SelectSourceAlbumActivity", "onResure()" );
        }//if
    }
    
    protected void onPause()
    {
    		// Foreground dispatch is released before super.onPause, under the same collage
    		// condition that enabled it in onResume.
    		if( m_iCollageFollow != CollageActivity.IN_COLLAGE_FOLLOW_PERIOD )
    		{
	        NFCInfo.disableForegroundDispatch( mNFCInfo, this );
    		}//if
	    
        super.onPause();
        
        // A Wi-Fi connection still in progress is stopped when the screen leaves the foreground.
        if( mWifi != null && mWifi.IsConnecting() )
        {
        	mWifi.Stop();
        }
        
        LOG.i( "SelectSourceAlbumActivity", "onPause()" );
    }

    protected void onStop()
    {
        super.onStop();
        LOG.i( "SelectSourceAlbumActivity", "onStop()" );
        
        // Ends the Flurry session opened in onStart, under the same collage condition.
        if( m_iCollageFollow != CollageActivity.IN_COLLAGE_FOLLOW_PERIOD )
		  {
		      FlurryUtility.onEndSession( this );
		  }//if
    }

    public void onDestroy()
    {
        super.onDestroy();

        LOG.i( "SelectSourceAlbumActivity", "onDestroy" );
    }

    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Any result that comes back without an Intent is ignored, including cancellations that
        // carry no data.
        if( data == null ) return;

        LOG.i( TAG, "onActivityResult requestCode: " + requestCode );
        LOG.i( TAG, "onActivityResult resultCode: " + resultCode );

        // Merges the returned extras into the fields first, so the photo path and ID picked in the
        // child screen are current before the branches below use them.
        GetBundle( data, null );

        switch( requestCode )
        {
            // Back to Member
            case JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM:
                // The member screen returns RESULT_MEMBER_ACTIVITY_CLOUD_ALBUM when a photo was
                // picked. In the collage flow it goes back to the caller; otherwise it goes to the
                // editor.
                switch( resultCode )
                {
                    case JumpInfo.RESULT_MEMBER_ACTIVITY_CLOUD_ALBUM:
                        // 直接拿去編輯
                        if( m_iCollageFollow == CollageActivity.IN_COLLAGE_FOLLOW_PERIOD )
                        {
                            JumpCollageActivity();
                        }//if
                        else
                        {
                            // Passes the member screen's extras on to the editor, with the
                            // selected path and ID written in by JumpPictureEditActivity.
                            JumpPictureEditActivity( data.getExtras() );
                        }//else
                    break;
                }//switch
            break;
            // Get to Match Album
            case JumpInfo.REQUEST_ALBUM_ACTIVITY:
            // The album screen and REQUEST_NEW_PHOTO_DETECT both lead to the gallery when they
            // return RESULT_ALBUM_ACTIVITY.
            case JumpInfo.REQUEST_NEW_PHOTO_DETECT:
                switch( resultCode )
                {
                    case JumpInfo.RESULT_ALBUM_ACTIVITY:
                        // The returned extras travel on to the gallery; the album name and ID come
                        // from the fields that GetBundle has just updated.
                        JumpGalleryActivity( data.getExtras() );
                    break;
                }//switch
            break;

            // Back From GralleryActivity
            case JumpInfo.REQUEST_GALLERY_ACTIVITY:
                switch( resultCode )
                {
                    case RESULT_CANCELED:
                        // Clearing the album makes later JumpGalleryActivity calls no-ops until a
                        // new album is picked, and the album list is then reopened.
                        m_strAlbumName = "";
                        m_strAlbumID = "";
                        JumpAlbumActivity();
                    break;

                    // Check OK
                    case JumpInfo.RESULT_GALLERY_ACTIVITY:
                        // 直接拿去編輯
                        if( m_iCollageFollow == CollageActivity.IN_COLLAGE_FOLLOW_PERIOD )
                        {
                            JumpCollageActivity();
                        }//if
                        else
                        {
                            JumpPictureEditActivity( data.getExtras() );
                        }//else
                    break;
                }//switch
            break;

            // Any return from the editor, whatever its result code, drops the selection and
            // reopens the gallery for the same album.
            case JumpInfo.REQUEST_PICTURE_EDIT_ACTIVITY:
                // Match Activity Back(沒編輯好)
                m_strSelectPhotoPath = "";
                m_lSelectPhotoID = -1L;

                JumpGalleryActivity( null );
            break;
            
            case JumpInfo.REQUEST_OPEN_WIFI:
            	if( mWifi != null )
            	{
            		// Runs after the system Wi-Fi screen returns, so the SSID is saved once the
            		// user has had a chance to change the connection.
            		mWifi.SaveDefaultSSID();
            	}//if
            break;
            
            // The verify page was opened from a cloud or sample button.
            // RESULT_FORCE_VERIFY_ACTIVITY carries the name of the triggering button, which is
            // turned back into the enum so the original action resumes after verification.
            case JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY:
            {
                if( data != null && data.getExtras() != null )
                {
                    switch ( resultCode )
                    {
                        case JumpInfo.RESULT_FORCE_VERIFY_ACTIVITY:
                        {
                            String strVerifyToWhere = data.getStringExtra( "BUNDLE_MSG_VERIFY_TRIGGER_BUTTON" );

                            if( strVerifyToWhere != null )
                            {
                                // valueOf throws IllegalArgumentException if the string names no
                                // constant of VerifyToWhere, so the verify page must return an
                                // exact constant name.
                                switch ( Verify.VerifyToWhere.valueOf( strVerifyToWhere ) )
                                {
                                    case SampleAlbum:
                                        onPrintingSampleAlbumButtonClicked( null );
                                    break;
                                    
                                    case CloudAlbum:
                                        onCloudAlbumButtonClicked( null );
                                    break;
                                    
                                    default:
                                    break;
                                }//switch
                            }//if
                        }
                        break;
                        
                        default:
                        break;
                    }//switch
                }//if
                
                break;
            }
        }//switch
    } // onActivityResult

    protected void onSaveInstanceState( Bundle outState )
    {
        // Saves the same keys that GetBundle reads, so onCreate's second GetBundle call restores
        // them. m_strNewPhotoPath is not saved.
        LOG.i( "onSaveInstanceState", "GalleryActivity" );

        // Remove
        outState.remove( "BUNDLE_MSG_ALBUM_NAME" );
        outState.remove( "BUNDLE_MSG_ALBUM_ID" );
        outState.remove( "BUNDLE_MSG_SELECT_PHOTO_PATH" );
        outState.remove( "BUNDLE_MSG_SELECT_PHOTO_ID" );
        outState.remove( "BUNDLE_MSG_COLLAGE_FOLLOW" );

        // Add Sava
        outState.putString( "BUNDLE_MSG_ALBUM_NAME", m_strAlbumName );
        outState.putString( "BUNDLE_MSG_ALBUM_ID", m_strAlbumID );
        outState.putString( "BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath );
        outState.putLong( "BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID );
        // Saving the collage flag keeps the PERIOD value after recreation, so the START branch in
        // onCreate does not run again.
        outState.putInt( "BUNDLE_MSG_COLLAGE_FOLLOW", m_iCollageFollow );

        LOG.i( "onSaveInstanceState", "m_strSelectPhotoPath: " + m_strSelectPhotoPath );
    } // public void onSaveInstanceState

    public void onBackButtonClicked( View v )
    {
        // The hardware back key and the on-screen back button both end here with RESULT_CANCELED.
        Exit( RESULT_CANCELED );
    }//onBackButtonClicked( View v )
    
    public void onBackPressed()
    {
    	onBackButtonClicked( null );
    }//onBackPressed()
    
    void Exit( int iResult )
    {
        // The empty Intent makes sure the caller receives a non-null data Intent along with the
        // result code.
        Intent returnIntent = new Intent();
        setResult( iResult, returnIntent );
        finish();
    }//Exit( int iResult )

    /**
     * Exactly one source is used: the Intent's extras when intent is non-null, otherwise mBundle.
     * Absent keys leave the fields unchanged; for example, a bundle with only BUNDLE_MSG_ALBUM_ID
     * changes m_strAlbumID and keeps the old name, photo ID and collage flag.
     */
    void GetBundle( Intent intent, Bundle mBundle )
    {
        Bundle bundle = null;
        if( intent == null )
        {
            bundle = mBundle;
        }//if
        else
        {
            bundle = intent.getExtras();
        }//else

        LOG.i( TAG, "getBundle= " + bundle );

        if( bundle != null )
        {
            m_iCollageFollow = bundle.getInt( "BUNDLE_MSG_COLLAGE_FOLLOW", m_iCollageFollow );

            if( bundle.getString( "BUNDLE_MSG_ALBUM_NAME" ) != null )
            {
                m_strAlbumName = bundle.getString( "BUNDLE_MSG_ALBUM_NAME" );
            }//if

            if( bundle.getString( "BUNDLE_MSG_ALBUM_ID" ) != null )
            {
                m_strAlbumID = bundle.getString( "BUNDLE_MSG_ALBUM_ID" );
            }//if

            if( bundle.getString( "BUNDLE_MSG_SELECT_PHOTO_PATH" ) != null )
            {
                m_strSelectPhotoPath = bundle.getString( "BUNDLE_MSG_SELECT_PHOTO_PATH" );
            }//if

            m_lSelectPhotoID = bundle.getLong( "BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID );
            
            // The new-photo path is taken only once; later bundles cannot replace it after it is
            // set.
            if( m_strNewPhotoPath == null )
            {
            	m_strNewPhotoPath = PhotoDetectReciver.PhotoDetectGetBundle( intent );
            }//if
            
            if( m_strNewPhotoPath == null )
            {
	            // Without a new-photo hand-off, a BLE flag or a beacon bundle starts a Wi-Fi
	            // connection, reusing a single ConnectWifi instance across calls.
	            if( bundle.getBoolean( "BLE" ) || BeaconReciver.CheckBLEBundle( bundle ) )
	            {
	            	if( mWifi == null ) 
	            	{
	            		mWifi = new ConnectWifi( this, null );
	            	}
	            	
	            	mWifi.Connect( true );
	            }
	            
	            LOG.d( TAG, "GetBundle m_strSelectPhotoPath: " + m_strSelectPhotoPath );
            }
        }//if
    }

    public void onAlbumButtonClicked( View v )
    {
        // The phone album needs storage; without it a warning dialog appears and nothing is
        // launched.
        if( !FileUtility.SDCardState() )
        {
            ShowAlertDialog( getString( R.string.SD_CARD_NOT_READYING )
                , getString( R.string.WARNNING ),
                android.R.drawable.ic_menu_help );
        }//if
        else 
        {
            FlurryUtility.logEvent( "UI_PAGE_source_TARGET_photo_phone_album" );
            
            JumpAlbumActivity();
        }//else
    }//onAlbumButtonClicked( View v )

    public void onCloudAlbumButtonClicked( View v )
	 {       	
       	// Also reached after login verification or the verify-page result, so the storage check
       	// runs there as well.
       	if( !FileUtility.SDCardState() )
		  {
       		ShowAlertDialog( getString( R.string.SD_CARD_NOT_READYING )
       				, getString( R.string.WARNNING ),
					android.R.drawable.ic_menu_help );
		  }//if
    	  else 
    	  {
    		  FlurryUtility.logEvent( "UI_PAGE_source_TARGET_user_cloud_album" );
    		  
    		  JumpMemberActivity_CloudAlbum();
    	  }//else
    }//onCloudAlbumButtonClicked( View v )

    public void onPrintingSampleAlbumButtonClicked( View v )
	 {
       if( !FileUtility.SDCardState() )
		 {
			 ShowAlertDialog( getString( R.string.SD_CARD_NOT_READYING )
					 , getString( R.string.WARNNING ),
					 android.R.drawable.ic_menu_help );
		 }	
    	  else 
    	  {
    		  FlurryUtility.logEvent( "UI_PAGE_source_TARGET_sample_cloud_album" );
    		  
    		  // Both member jumps use REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM, so cloud and sample
    		  // results go through the same branch in onActivityResult.
    		  JumpMemberActivity_PrintingSampleAlbum();
    	  }
	 }//onPrintingSampleAlbumButtonClicked( View v )

    public void JumpAlbumActivity()
    {
    		// Fails silently without storage; this is also the path taken after a gallery cancel.
    		if( FileUtility.SDCardState() )
    		{
	        Intent intent = new Intent( this, AlbumActivity.class );
	        
	        if( mNFCInfo != null )
	        {
	        	intent.putExtras( NFCInfo.PackNFCData( mNFCInfo ) );
	        }//if
	        
	        startActivityForResult( intent, JumpInfo.REQUEST_ALBUM_ACTIVITY );
    		}//if
    }//JumpAlbumActivity()

    public void JumpGalleryActivity( Bundle bundle )
    {
        LOG.i( TAG, "JumpGalleryActivity" );

        // Both name and ID must be non-empty, e.g. after a gallery cancel both are "" and no
        // screen opens.
        if( !"".equals( m_strAlbumName ) && !"".equals( m_strAlbumID ) )
        {
            Intent intent = new Intent( getApplicationContext(), GalleryActivity.class );
            intent.putExtra( "BUNDLE_MSG_ALBUM_NAME", m_strAlbumName );
            intent.putExtra( "BUNDLE_MSG_ALBUM_ID", m_strAlbumID );
            
            if( bundle != null )
            {
                // The extra bundle is added after the album keys, so any album name or ID inside
                // it overrides the field values.
                intent.putExtras( bundle );
            }//if

            startActivityForResult( intent, JumpInfo.REQUEST_GALLERY_ACTIVITY );
        }//if
    }//JumpGalleryActivity( Bundle bundle )

    public void JumpPictureEditActivity( Bundle bundle )
    {
        // Get select a photo id & path
        Intent intent = new Intent( getApplicationContext(), PictureEditActivity.class );

        if( bundle == null )
        {
            bundle = new Bundle();
        }//if

        // The current selection fields overwrite any path or ID already in the passed bundle.
        bundle.putString( "BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath );
        bundle.putLong( "BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID );

        intent.putExtras( bundle );
        startActivityForResult( intent, JumpInfo.REQUEST_PICTURE_EDIT_ACTIVITY );
    }//JumpPictureEditActivity( Bundle bundle )

    public void JumpCollageActivity()
    {
        LOG.d( TAG, "JumpCollageActivity " + m_strSelectPhotoPath );
        
        Intent returnIntent = new Intent();
        // Carries NFC data, when present, back to the collage caller together with the selected
        // photo.
        Bundle extras = NFCInfo.PackNFCData( mNFCInfo );
        
        // The collage flow skips the NFC check, so PackNFCData gives null here.
        if( extras == null )
        {
        	extras = new Bundle();
        }//if
        
        extras.putString( "BUNDLE_MSG_SELECT_PHOTO_PATH", m_strSelectPhotoPath );
        extras.putLong( "BUNDLE_MSG_SELECT_PHOTO_ID", m_lSelectPhotoID );
        returnIntent.putExtras( extras );
        // Ends this screen; the caller receives the photo path and ID under
        // RESULT_SELECT_SOURCE_ALBUM_ACTIVITY.
        setResult( JumpInfo.RESULT_SELECT_SOURCE_ALBUM_ACTIVITY, returnIntent );
        finish();
    }//JumpCollageActivity()

    public void JumpMemberActivity_CloudAlbum()
    {
    	 // Repeats the storage check because this is also reached from the verification callbacks;
    	 // here it returns without any warning.
    	 if( !FileUtility.SDCardState() )
		  {
			 return;
		  }
    	 else
    	 {
    		
	        Intent intent = new Intent( getApplicationContext(), MemberActivity.class );
	        Bundle bundle = NFCInfo.PackNFCData( mNFCInfo );
	        
	        if( bundle == null )
	        {
	        	bundle = new Bundle();
	        }//if
	        
	        // MemberActivity uses this value to choose which album to open. The result is handled
	        // under REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM.
	        bundle.putString( "BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString() );
	        intent.putExtras( bundle );
	        startActivityForResult( intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM );
    	 }
    }//JumpMemberActivity_CloudAlbum()

    public void JumpMemberActivity_PrintingSampleAlbum()
    {
    	 if( !FileUtility.SDCardState() )
		  {
			 return;
		  }
    	 else
    	 {
    		 
    		 Intent intent = new Intent( getApplicationContext(), MemberActivity.class );
			 Bundle bundle = NFCInfo.PackNFCData( mNFCInfo );
			        
			 if( bundle == null )
			 {
				 bundle = new Bundle();
			 }//if
			        
			 // Same member screen as the cloud album, told by BUNDLE_MSG_TO_WHERE to open the
			 // printing-sample album.
			 bundle.putString( "BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_PRINTING_SAMPLE_ALBUM.toString() );
			 intent.putExtras( bundle );
			 startActivityForResult( intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM );
    	 }
    }//JumpMemberActivity_PrintingSampleAlbum()
    
    public void ShowAlertDialog( 
			String strMessage, 
			String strTitle,
			int iResId )
	 {
			//產生一個Builder物件
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder( this );
			//設定Dialog的圖示
		 alertDialog.setIcon( iResId );
			//設定Dialog的標題
		 alertDialog.setTitle( strTitle );
			//設定Dialog的內容
		 alertDialog.setMessage( strMessage );
			//設定Dialog的按鈕
		 alertDialog.setPositiveButton( getString( R.string.OK )
				, new DialogInterface.OnClickListener()
	    {
		   // The listener is empty, so OK only dismisses the dialog and starts nothing.
		   public void onClick( DialogInterface dialog, int which ) 
		   {
	    }
	 	});//alertDialog.setPositiveButton
	
			//顯示出該對話方塊
		 alertDialog.show();
	}//ShowAlertDialog(
}//class SelectSourceAlbumActivity extends Activity
