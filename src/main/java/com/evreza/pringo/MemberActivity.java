/*
 * Drives a member screen that shows account web pages in a custom web view, with a row of tab
 * buttons, an in-app billing panel and two album modes. onCreate reads the start destination from
 * the launching intent through GetBundle, then SetupWebView picks a mode. Album modes load at
 * once. Member mode first gets the last known location, asks for a country code and lets
 * MemberTabChoose open the first tab. The selected tab id (m_iSelectTab) and the billing-panel
 * flag (m_bIABTabCliked) are shared by the button handlers, the web view listener callbacks and
 * the pull-to-refresh handler. A downloaded cloud photo is handed back to the caller together with
 * the NFC data captured on resume.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.errorstring.HitiErrorString;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.multiupload.MultiUpload;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.ui.hitiwebview.HitiWebViewListener;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.evreza.vending.util.IabUtility;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;
import com.evreza.webhiti.GetCountryCode;

/**
 * Single activity that owns every view, dialog and billing helper used by the member pages; nested
 * listeners call back into its package-private methods.
 */
public class MemberActivity extends Activity
{
    /**
     * Start destinations, passed in by enum constant name under the extra "BUNDLE_MSG_TO_WHERE"
     * and rebuilt with valueOf, so a rename breaks callers that send the old string.
     */
    public static enum MEMBER_ACTIVITY_LOAD_PATH
    {
        GO_TO_MEMBER,
        GO_TO_CLOUD_ALBUM,
        GO_TO_PRINTING_SAMPLE_ALBUM,
        GO_TO_IAB,
        GO_TO_BANNER,
        GO_TO_QUERY_POINT,
    }


    /**
     * Stays GO_TO_MEMBER when the launching intent carries no destination, which routes
     * SetupWebView into the location and country-code flow.
     */
    private MEMBER_ACTIVITY_LOAD_PATH m_ToWhere = MEMBER_ACTIVITY_LOAD_PATH.GO_TO_MEMBER;


    /**
     * Its refreshing spinner is the only loading indicator: WebViewProgress toggles it, and the
     * billing helper reads it back through IsIabRunning.
     */
    private SwipeRefreshLayout m_SwipeRefreshLayout = null;


    private LinearLayout m_MemberButtonGrouplinearLayout = null;
    private Button m_PreferentialButton = null;
    private Button m_RewardPointsQureyButton = null;
    private Button m_EDMButton = null;
    private Button m_MemberInfoButton = null;
    private Button m_IABButton = null;
    private ImageView m_PreferentialImageView = null;
    private ImageView m_MemberInfoImageView = null;
    private ImageView m_RewardPointsQureyImageView = null;
    private ImageView m_IABImageView = null;

    /**
     * Main page view; m_IabInfoWebView lives inside the billing info dialog, and both report to
     * the same listener instance.
     */
    private HitiWebView m_HitiWebView = null;
    private HitiWebView m_IabInfoWebView = null;
    private OnHitiWebViewListener m_OnHitiWebViewListener = null;
    private ImageView m_HitiWebViewLoadImageView = null;
    private TextView m_HitiWebViewLoadTextView = null;

    private TextView m_TitleTextView = null;
    private ImageButton m_BackButton = null;
    private ImageButton m_GoHomeButton = null;

    /**
     * Non-cancelable "please wait" dialog shown after a cloud photo download, built lazily by
     * CreateEditPictureHintDialog.
     */
    private AlertDialog m_EditPictureHintDialog = null;
    private View m_EditPictureDialogView = null;
    private ProgressBar m_EditPictureProgressBar = null;
    private TextView m_EditPictureMSGTextView = null;

    /**
     * Progress dialog for cloud photo downloads, built lazily by CreateDownloadPhotoHintDialog;
     * its bar and cancel button are filled in at the same time.
     */
    private AlertDialog m_DownloadPhotoHintDialog = null;
    private View m_DownloadPhotoDialogView = null;
    private Button m_CancelButton = null;
    private ProgressBar m_DownloadPhotoProgressBar = null;

    /**
     * Hidden in onCreate and shown only when MemberTabChoose is told the device is in Taiwan.
     */
    private FrameLayout m_PreferentialTab = null;
    private FrameLayout m_IABTab = null;

    private GetCountryCode m_GetCountryCode = null;

    String TAG = this.getClass().getSimpleName();
    LogManager LOG = null;

    /**
     * The billing-panel views below stay null until InitialIabView runs on the first
     * SetIabLayoutState(true).
     */
    private ListView m_ProductListView = null ;
    private Dialog m_WaitingHintDialog = null ;
    private Dialog m_IabInfoDialog = null ;

    private TextView m_CouponSumTextView = null;
    private ImageButton m_IabQueryCouponImageButton = null;
    private ImageButton m_IABInfoImageButton = null;
    private RelativeLayout m_IABLayout = null ;

    /**
     * Replaced on every IABPurchaseProcess run and closed on destroy or whenever the billing panel
     * is hidden.
     */
    private IabUtility m_IabUtility = null ;
    /**
     * True from IabLoginCheckStart until the web view reports UserLogin, so that callback knows it
     * should reopen billing.
     */
    private boolean m_bIsIabLoginCheck = false ;
    /**
     * True while the billing panel replaces the web view; the page-loading callbacks leave the
     * spinner and tab highlight alone while it is set.
     */
    private boolean m_bIABTabCliked = false ;
    /**
     * Set in onResume and cleared in onPause, so billing alerts are shown only while the activity
     * is in the foreground.
     */
    private boolean m_bForeground = false;

    private GlobalVariable_OtherSetting m_GVOtherInfo = null;
    /**
     * Screen width in density-independent pixels, passed to LoadCloudAlbum.
     */
    private int m_iScreenWidthDp = 0;

    /**
     * Resource id of the last selected button, 0 until the first selection; RefreshTab and
     * onBackButtonClicked switch on it.
     */
    private int m_iSelectTab = 0;
    /**
     * Filled by the NFC callback registered in onResume; read again in onPause and when packing
     * the photo result.
     */
    NFCInfo mNFCInfo = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_member);

        LOG = new LogManager(0);

        //Flurry
        FlurryUtility.init (this, "YOUR_FLURRY_API_KEY");
        FlurryUtility.setLogEnabled(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by density gives dp, truncated by the int cast: 1080 px at density 3.0
        // gives 360, and 1080 at 2.625 gives 411.
        m_iScreenWidthDp = (int) (dm.widthPixels / dm.density);
        LOG.i("m_iScreenWidthDp", "" + m_iScreenWidthDp);

        m_TitleTextView = (TextView)findViewById(R.id.m_TitleTextView);
        String strTitle = (String)getResources().getText(R.string.MemberActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);

        m_GoHomeButton = (ImageButton)findViewById(R.id.m_GoHomeButton);
        m_GoHomeButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                Exit(Activity.RESULT_CANCELED, null);
            }
        });
        // Without go-back support, the back button already exits directly outside the billing info
        // dialog, so this duplicate exit button is hidden.
        if(HitiWebView.SupportGoBack() == false)
        {
            m_GoHomeButton.setVisibility(View.GONE);
        }

        m_BackButton = (ImageButton)findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                onBackButtonClicked(v);
            }
        });

        // Has to run before SetupWebView, which branches on the m_ToWhere it sets; an unknown name
        // makes valueOf throw and stops onCreate.
        GetBundle(getIntent().getExtras());

        m_SwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.m_MemberSwipeFreshLayout);
        m_MemberButtonGrouplinearLayout = (LinearLayout)findViewById(R.id.m_MemberButtonGrouplinearLayout);
        // Pull-to-refresh shows the spinner, then reloads either the album page or the currently
        // selected tab.
        m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                WebViewProgress(true);
                RefreshTab();
            }

        });
        // Scheme colors for animation
        m_SwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        m_PreferentialImageView = (ImageView)findViewById(R.id.m_PreferentialImageView);
        m_PreferentialButton = (Button)findViewById(R.id.m_PreferentialButton);
        m_PreferentialButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                onPreferentialButtonClicked(v);
            }
        });

        m_MemberInfoImageView = (ImageView)findViewById(R.id.m_MemberInfoImageView);
        m_MemberInfoButton = (Button)findViewById(R.id.m_MemberInfoButton);
        m_MemberInfoButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                onMemberInfoButtonClicked(v);
            }
        });

        m_RewardPointsQureyImageView = (ImageView)findViewById(R.id.m_RewardPointsQureyImageView);
        m_RewardPointsQureyButton = (Button)findViewById(R.id.m_RewardPointsQureyButton);
        m_RewardPointsQureyButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                onRewardPointsQureyButtonClicked(v);
            }
        });

        m_EDMButton = (Button)findViewById(R.id.m_EDMButton);
        m_EDMButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                onEDMButtonClicked(v);
            }
        });

        m_IABImageView = (ImageView)findViewById(R.id.m_IABImageView);
        m_IABButton = (Button)findViewById(R.id.m_IABButton);
        m_IABTab = (FrameLayout)findViewById(R.id.m_IABTab);

        // The billing tab appears only when Google Play services reports SUCCESS; otherwise its
        // button gets no click listener and all three billing views are hidden.
        if(checkPlayServices())
        {
            m_IABTab.setVisibility(View.VISIBLE);

            m_IABButton.setOnClickListener(new Button.OnClickListener(){
                public void onClick(View v){
                    onInAppBillingButtonClicked(v);
                }
            });
        }
        else
        {
            m_IABTab.setVisibility(View.GONE);
            m_IABButton.setVisibility(View.GONE);
            m_IABImageView.setVisibility(View.GONE);
        }

        m_PreferentialTab = (FrameLayout)findViewById(R.id.m_PreferentialTab);
        m_PreferentialTab.setVisibility(View.GONE);

        // Runs last because it uses the swipe layout, the tab row and the title view that were
        // looked up above.
        SetupWebView();


        LOG.i("onCreate()", TAG);
    }



    @Override
    protected void onStart()
    {
        super.onStart();

        //Flurry
        FlurryUtility.onStartSession(this, "YOUR_FLURRY_API_KEY");
        LOG.i("onStart()", TAG);
    }



	@Override
	protected void onNewIntent(Intent intent) {
		// Only the base call runs, and setIntent is not called, so getIntent() still returns the
		// original intent and new extras are not read.
		super.onNewIntent(intent);

	}

	@Override
    protected void onResume()
    {
        LOG.i("onResume()", TAG);
        super.onResume();
        m_bForeground = true;
        // Re-registers NFC handling on each resume; the callback only keeps the latest NFCInfo,
        // and IsStop returning false never asks it to stop.
        NFCInfo.CheckNFC(new NfcListener(),this,new NFCInfo.INfcPreview() {

			@Override
			public void GetNfcData(NFCInfo NFC) {
				mNFCInfo = NFC;

			}

			@Override
			public boolean IsStop() {
				return false;
			}
		});
        // Removes the non-cancelable wait dialog if it is still up when the activity comes back,
        // because no button can close it.
        if(m_EditPictureHintDialog != null)
        	m_EditPictureHintDialog.dismiss();
    }



    @Override
    protected void onPause()
    {
        m_bForeground = false;
        // The billing log is saved only while the billing panel is the active view and a helper
        // exists.
        if(IsIABTabState() && m_IabUtility != null)
            m_IabUtility.SaveLog();

        // Paired with CheckNFC in onResume and run before super.onPause().
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        super.onPause();

        LOG.i("onPause()", TAG);
    }



    @Override
    protected void onStop()
    {
        super.onStop();

        //Flurry
        FlurryUtility.onEndSession(this);
        LOG.i("onStop()", TAG);
    }


    @Override
    public void onDestroy()
    {
        // Tears down the web view and dismisses the wait dialog so no window stays attached to the
        // finished activity, then closes any billing helper.
        super.onDestroy();

        LOG.i("onDestroy", TAG);
        ReleaseWebView();

        if(m_EditPictureHintDialog != null)
        {
            m_EditPictureHintDialog.dismiss();
        }
        if(m_IabUtility != null)
        {
            m_IabUtility.CloseHelper();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing helper sees every result first. While a helper exists, the cloud-album
        // switch below is not reached, even for results the helper does not consume.
        if(m_IabUtility != null)
        {
            if (!m_IabUtility.onActivityResult(requestCode, resultCode, data))
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
            LOG.v(TAG, "requestCode: " + requestCode);
            LOG.v(TAG, "resultCode: " + resultCode);
            switch(requestCode)
            {
                // This request code is shared by JumpAlbumActivity, JumpGalleryActivity and
                // onStartCloudUploadPhotoFlow, so the result code alone decides what happens next:
                // RESULT_CANCELED reloads the cloud album, RESULT_OK reloads the current page, and
                // the gallery's or the album's result forwards the returned extras to the album or
                // gallery screen, which again reports back under this code.
                case JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM:
                    switch(resultCode)
                    {
                        case Activity.RESULT_CANCELED:
                            m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.CLOUD_ALBUM);
                            m_HitiWebView.LoadCloudAlbum("Y", m_iScreenWidthDp);
                            break;
                        case Activity.RESULT_OK:
                            m_HitiWebView.ReloadPage();
                            break;
                        case JumpInfo.RESULT_GALLERY_ACTIVITY:
                            JumpAlbumActivity(data);
                            break;
                        case JumpInfo.RESULT_ALBUM_ACTIVITY:
                            JumpGalleryActivity(data);
                            break;
                    }
                    break;
            }
        }
    }



    /**
     * Back is routed by state. If the billing info dialog is the selection, back closes it and
     * restores the billing tab highlight. Otherwise back steps through web history and exits with
     * RESULT_CANCELED when there is none. Because || short-circuits, GoBackInWebView is called
     * only when go-back is supported and the view exists.
     */
    public void onBackButtonClicked(View v)
    {

        if(m_iSelectTab == R.id.m_IABInfoImageButton)
        {
            DecideEditButtonState(R.id.m_IABButton);
            // The dialog is non-null here because m_iSelectTab holds the info button id only after
            // onIabInfoButtonClicked, which creates the dialog in the same call.
            m_IabInfoDialog.dismiss();
        }
        else
        {
            if(HitiWebView.SupportGoBack() == false || m_HitiWebView == null || m_HitiWebView.GoBackInWebView() == false)
                Exit(Activity.RESULT_CANCELED, null);
        }
    }



    @Override
    public void onBackPressed()
    {
        // Passing null is fine because onBackButtonClicked never reads its view argument.
        onBackButtonClicked(null);
    }



    /**
     * Always hands setResult a non-null intent, creating an empty one when the caller passes null,
     * and then finishes.
     */
    void Exit(int iResult, Intent returnIntent)
    {
        if (returnIntent == null)
        {
            returnIntent = new Intent();
        }
        setResult(iResult, returnIntent);
        finish();
    }



    void GetBundle (Bundle bundle)
    {
        if (bundle != null)
        {
            String strToWhere = bundle.getString("BUNDLE_MSG_TO_WHERE");
            if(strToWhere != null)
            {
                // valueOf needs the exact constant name, for example "GO_TO_IAB"; any other text
                // throws IllegalArgumentException.
                m_ToWhere = MEMBER_ACTIVITY_LOAD_PATH.valueOf(strToWhere);
            }
        }
    }



    private void SetupWebView()
    {
        LOG.i(TAG, "SetupWebView: " + m_ToWhere);

        m_HitiWebView = (HitiWebView)findViewById(R.id.m_HitiWebView);
        m_HitiWebViewLoadTextView = (TextView)findViewById(R.id.m_HitiWebViewLoadTextView);
        m_HitiWebViewLoadImageView = (ImageView)findViewById(R.id.m_HitiWebViewLoadImageView);
        m_OnHitiWebViewListener = new OnHitiWebViewListener();
        m_HitiWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);

        // Cloud album mode hides the tab row and disables pull-to-refresh, then loads the album
        // with flag "Y" at the measured dp width.
        if(m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM)
        {

            m_MemberButtonGrouplinearLayout.setVisibility(View.GONE);
            m_SwipeRefreshLayout.setEnabled(false);
            String strTitle = (String)getResources().getText(R.string.MemberActivity_m_TitleTextView_For_Cloud_Album);
            m_TitleTextView.setText(strTitle);
            m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.CLOUD_ALBUM);
            m_HitiWebView.LoadCloudAlbum("Y", m_iScreenWidthDp);
        }
        else if(m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_PRINTING_SAMPLE_ALBUM)
        {
            m_MemberButtonGrouplinearLayout.setVisibility(View.GONE);
            String strTitle = (String)getResources().getText(R.string.MemberActivity_m_TitleTextView_For_Printing_Sample_Album);
            m_TitleTextView.setText(strTitle);
            m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.CLOUD_ALBUM);
            m_HitiWebView.LoadCloudAlbum("N", m_iScreenWidthDp);
        }
        else
        {
            // Member mode starts the spinner at once; no page loads until the location and
            // country-code callbacks reach MemberTabChoose.
            m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.MEMBER);
            WebViewProgress(true);

            LocationSetting.getLastKnownLocation(this, new ILocation.IGetLastKnown()
            {
                @Override
                public String getExplainMessage()
                {
                    return null;
                }


                @Override
                public void setLocation(Location location)
                {
                    CheckCountryCode(location);
                }
            });
        }

        m_HitiWebView.setOnScrollListener(m_SwipeRefreshLayout);
    }



    /**
     * Builds a fresh lookup each call and starts it from the given location. A timeout counts as
     * outside Taiwan. A null code leaves MemberTabChoose uncalled, so no tab page is loaded.
     */
    private void CheckCountryCode(Location location)
    {
         LOG.i(TAG, "CheckCountryCode");

         m_GetCountryCode = new GetCountryCode(this);
         m_GetCountryCode.SetListener(new GetCountryCode.IGetCountryCodeListener()
         {

            @Override
            public void Timeout()
            {
                LOG.i(TAG, "Timeout");
                MemberTabChoose(false);
            }



            @Override
            public void GetCountryCodeFinish(String iCountryCode) {
                LOG.i(TAG, "GetCountryCodeFinish: " +iCountryCode);
                if(iCountryCode != null)
                {
                    // 886 is Taiwan's calling code
                    MemberTabChoose(iCountryCode.equals("886"));
                }
            }
        });
         m_GetCountryCode.Start(location);
    }



    /**
     * Shows the preferential tab only for Taiwan, then opens the first page from m_ToWhere.
     * GO_TO_IAB opens billing in any country. GO_TO_QUERY_POINT opens preferential in Taiwan and
     * reward points elsewhere. Every other destination, GO_TO_BANNER included, opens preferential
     * in Taiwan and member info elsewhere.
     */
    void MemberTabChoose(boolean bInTaiwan)
    {
        LOG.i(TAG , "MemberTabChoose: " + bInTaiwan);
        if(bInTaiwan)
            m_PreferentialTab.setVisibility(View.VISIBLE);
        else
            m_PreferentialTab.setVisibility(View.GONE);

        switch(m_ToWhere)
        {
            case GO_TO_IAB:
                onInAppBillingButtonClicked(m_IABButton);
                break;
            case GO_TO_QUERY_POINT:
                if(bInTaiwan)
                    onPreferentialButtonClicked(m_PreferentialButton);
                else
                    onRewardPointsQureyButtonClicked(m_RewardPointsQureyButton);
                break;

            default:
                if(bInTaiwan)
                    onPreferentialButtonClicked(m_PreferentialButton);
                else
                    onMemberInfoButtonClicked(m_MemberInfoButton);
                break;
        }
    }



    /**
     * Stops loading, detaches the view from its parent before destroying it, and hides the
     * placeholder views. Any exception along the way, such as a missing parent, is printed and
     * swallowed.
     */
    private void ReleaseWebView()
    {
        try
        {
            m_HitiWebView.StopLoading();
            ViewGroup parent = ((ViewGroup)m_HitiWebView.getParent());
            parent.removeView(m_HitiWebView);
            m_HitiWebView.Destroy();
            m_HitiWebViewLoadImageView.setVisibility(View.GONE);
            m_HitiWebViewLoadTextView.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * iRes == -1 is the sentinel for the "no network" text; any other value is used as a drawable
     * resource id for the placeholder image.
     */
    void ClearWebView(int iRes)
    {
        m_HitiWebView.setVisibility(View.GONE);
        m_HitiWebView.ClearWebView();
        if(iRes == -1)
        {
            m_HitiWebViewLoadTextView.setVisibility(View.VISIBLE);
            m_HitiWebViewLoadImageView.setVisibility(View.GONE);
        }
        else
        {
            m_HitiWebViewLoadTextView.setVisibility(View.GONE);
            m_HitiWebViewLoadImageView.setVisibility(View.VISIBLE);
            m_HitiWebViewLoadImageView.setBackgroundResource(iRes);
        }
    }

    /**
     * Leaves the billing panel before loading the fixed points-collection page into the main web
     * view.
     */
    public void onBannerButtonClicked()
    {
        SetIabLayoutState(false);
        m_HitiWebView.LordUrl("https://www.printshop.example/page/collectpoint/");
    }

    /**
     * Each tab handler below highlights its button through the view's id and then loads its page,
     * so callers must pass the matching button.
     */
    public void onPreferentialButtonClicked(View v)
    {
        LOG.i(TAG, "onPreferentialButtonClicked");
        DecideEditButtonState(v.getId());
        m_HitiWebView.LoadPreferential();
    }


    public void onRewardPointsQureyButtonClicked(View v)
    {
        DecideEditButtonState(v.getId());
        m_HitiWebView.LoadRewardPointsQurey();
    }


    public void onEDMButtonClicked(View v)
    {
        LOG.i(TAG, "onEDMButtonClicked");
        DecideEditButtonState(v.getId());
        m_HitiWebView.LoadEDM();
    }


    public void onMemberInfoButtonClicked(View v)
    {
        LOG.i(TAG, "onMemberInfoButtonClicked");
        DecideEditButtonState(v.getId());
        m_HitiWebView.LoadMemberInfo();
    }

    /**
     * Order matters: the panel is shown first, and the IAB branch of DecideEditButtonState does
     * not hide it again; then a fresh billing run starts.
     */
    public void onInAppBillingButtonClicked(View v)
    {
    	LOG.i(TAG + " 2131493083", "onInAppBillingButtonClicked: " + v.getId());
        FlurryUtility.logEvent("UI_PAGE_member_TARGET_iab_tab");
        SetIabLayoutState(true);
        DecideEditButtonState(v.getId());
        IABPurchaseProcess();
    }

    /**
     * The dialog and its web view are built once and reused. Cancelling it restores the billing
     * tab highlight. With the billing flag still set, the shared listener's loading callbacks
     * leave the main spinner alone while this page loads.
     */
    public void onIabInfoButtonClicked(View v)
    {
        DecideEditButtonState(v.getId());
        if(m_IabInfoDialog == null)
        {
            m_IabInfoDialog = new Dialog(this);
            m_IabInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View view = getLayoutInflater().inflate(R.layout.dialog_webview, null);

            m_IabInfoWebView = (HitiWebView)view.findViewById(R.id.m_DialogHitiWebView);
            m_IabInfoWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);
            m_IabInfoDialog.setContentView(view);
            m_IabInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    DecideEditButtonState(R.id.m_IABButton);
                    dialog.dismiss();
                }
            });
        }
        if(m_IabInfoWebView != null)
        {
            m_IabInfoWebView.LoadIabInfo();
            m_IabInfoDialog.show();
        }
    }


    /**
     * Highlights exactly one tab image and resets the other four. Every non-billing branch also
     * leaves the billing panel, which closes the helper. Ids with no branch, such as the billing
     * info button, only update m_iSelectTab.
     */
    void DecideEditButtonState(int iButton)
    {
        if(iButton == R.id.m_PreferentialButton)
        {
            SetIabLayoutState(false);
            m_PreferentialImageView.setImageResource(R.drawable.preferential_button_clicked);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
    		// The EDM tab has no separate image view, so its state is drawn as the button
    		// background.
    		m_EDMButton.setBackgroundResource(R.drawable.edm_button);
            m_IABImageView.setImageResource(R.drawable.iab_tab_button);
        }
        else if(iButton == R.id.m_RewardPointsQureyButton)
        {
            SetIabLayoutState(false);
            m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button_clicked);
    		m_EDMButton.setBackgroundResource(R.drawable.edm_button);
            m_IABImageView.setImageResource(R.drawable.iab_tab_button);
        }
    	else if(iButton == R.id.m_EDMButton)
        {
            SetIabLayoutState(false);
            m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
    		m_EDMButton.setBackgroundResource(R.drawable.edm_button_clicked);
            m_IABImageView.setImageResource(R.drawable.iab_tab_button);
        }
        else if(iButton == R.id.m_MemberInfoButton)
        {
            SetIabLayoutState(false);
            m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
            m_MemberInfoImageView.setImageResource(R.drawable.member_info_button_clicked);
            m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
    		m_EDMButton.setBackgroundResource(R.drawable.edm_button);
            m_IABImageView.setImageResource(R.drawable.iab_tab_button);
        }
        else if(iButton == R.id.m_IABButton)
        {
                m_PreferentialImageView.setImageResource(R.drawable.preferential_button);
                m_MemberInfoImageView.setImageResource(R.drawable.member_info_button);
                m_RewardPointsQureyImageView.setImageResource(R.drawable.reward_points_qurey_button);
        		m_EDMButton.setBackgroundResource(R.drawable.edm_button);
                m_IABImageView.setImageResource(R.drawable.iab_tab_button_clicked);
        }

        m_iSelectTab = iButton;
        LOG.v(TAG, "DecideEditButtonState: " + m_iSelectTab);
    }


    /**
     * Maps the loaded URL to a tab by substring, in the order shown, with the first match winning;
     * URLs matching none leave the highlight and m_iSelectTab unchanged.
     */
    void DecideEditButtonState(String strUrl)
    {
        if(strUrl == null || strUrl == "")
            return;

        if(strUrl.contains("goodies.printshop.example"))
        {
            DecideEditButtonState(R.id.m_PreferentialButton);
        }
    	else if(strUrl.contains("/mobile/user/editme1"))
    	{
            DecideEditButtonState(R.id.m_MemberInfoButton);
    	}
        else if(strUrl.contains("/mobile/bonus/home") || strUrl.contains("/mobile/bonus/bonuslist") )
        {
            DecideEditButtonState(R.id.m_RewardPointsQureyButton);
        }
    	else if(strUrl.contains("/mobile/index/home"))
        {
            DecideEditButtonState(R.id.m_EDMButton);
        }
    }


    /**
     * The video screen is started for a result, but onActivityResult only acts on the cloud-album
     * request code.
     */
    public void ShowExternalVideoView(String strPath, String strID, String strCountry, String strPoint)
    {
        Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_MSG_AD_VIDEO_PATH", strPath);
        bundle.putString("BUNDLE_MSG_AD_VIDEO_ID", strID);
        bundle.putString("BUNDLE_MSG_AD_VIDEO_COUNTRY", strCountry);
        bundle.putString("BUNDLE_MSG_AD_VIDEO_WATCH_POINT", strPoint);
        intent.putExtras(bundle);
        startActivityForResult(intent, JumpInfo.REQUEST_VIDEO_VIEW_ACTIVITY);
    }



    /**
     * Every path ends the JsResult, OK by confirm and back by cancel, because WebView keeps the
     * page's script blocked until one of them is called.
     */
    public void ShowJSAlertDialog(String strMessage, final JsResult result)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                result.confirm();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                result.cancel();
            }
        });
        alertDialog.show();
    }


    /**
     * OK confirms, while the neutral button and back both cancel, so the script's confirm()
     * returns false unless OK is pressed.
     */
    public void ShowJSConfirmDialog(String strMessage, final JsResult result)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e("ShowJSConfirmDialog" , "setPositiveButton");
                result.confirm();
            }
        });

        alertDialog.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e("ShowJSConfirmDialog" , "setNeutralButton");
                result.cancel();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                Log.e("ShowJSConfirmDialog" , "OnCancelListener");
                result.cancel();
            }
        });

        alertDialog.show();
    }



    /**
     * Routes web view events into the activity. Empty overrides are events this screen ignores.
     * The loading callbacks are gated on IsIABTabState so pages loading behind the billing panel
     * do not move the spinner or the highlight.
     */
    class OnHitiWebViewListener extends HitiWebViewListener
    {
        @Override
        public void StartLoadPreferential()
        {
        }


        @Override
        public void StartLoadRewardPointsQurey()
        {
        }

    	@Override
    	public void StartLoadMemberInfo()
    	{
    	}

        @Override
    	public void StartLoadEDM()
        {
        }


        @Override
        public void StartLoadCloudAlbum()
        {
        }



        @Override
        public void StartLoadDownloadCenter()
        {
        }



        /**
         * Stops the spinner first, since the page is handed to an outside browser and no load
         * completes here.
         */
        @Override
        public void StartDefaultBrowser(String url)
        {
            WebViewProgress(false);
            BrowserInternet(url);
        }


        @Override
        public void StartMailto(String strMailto)
        {
            MailInternet(strMailto);
        }


        @Override
        public void StartDownloadCenter()
        {
            LOG.e("StartDownloadCenter", "StartDownloadCenter");
            Intent intent = new Intent(getApplicationContext(), DownloadCenterActivity.class);
            startActivityForResult(intent, JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY);
        }



        /**
         * Resets the bar to 0 of 100 on each download so progress from an earlier download does
         * not carry over; the path and size arguments are not used here.
         */
        @Override
        public void StartDownloadCloudPhoto(String strDownloadPath, String strFilePath, int iSize)
        {
            CreateDownloadPhotoHintDialog();
            m_DownloadPhotoProgressBar.setMax(100);
            m_DownloadPhotoProgressBar.setProgress(0);

            m_DownloadPhotoHintDialog.show();
        }



        @Override
        public void StartDownloadStamp(String strDownloadPath, String strFilePath, int iSize)
        {
        }



        @Override
        public void StartInstall()
        {
        }



        @Override
        public void StartVideoView(String strPath, String strID, String strCountry, String strPoint)
        {
            WebViewProgress(false);
            ShowExternalVideoView(strPath, strID, strCountry, strPoint);
        }



        @Override
        public void UploadPhotoToCloudAlbum(String strAlbumPID)
        {
            onStartCloudUploadPhotoFlow(strAlbumPID);
        }



        /**
         * A URL change starts the spinner and re-derives the tab highlight from the new URL.
         */
        @Override
        public void OnUrlChange(String url)
        {
            if(IsIABTabState() == false)
            {
                WebViewProgress(true);
                DecideEditButtonState(url);
            }
        }



        @Override
        public void OnPageStarted(String url)
        {
            if(IsIABTabState() == false)
                WebViewProgress(true);
        }



        /**
         * While a login check is pending, the finished URL is not mapped to a tab, so m_iSelectTab
         * keeps the value it had before the check.
         */
        @Override
        public void OnPageFinished(String url)
        {
            LOG.v(TAG, "OnPageFinished");
            if(IsIABTabState() == false)
            {
                WebViewProgress(false);
                if(IsIabLoginCheck() == false)
                    DecideEditButtonState(url);
            }
        }



        /**
         * Connection failures show the text placeholder; TLS, redirect and authentication failures
         * show the maintenance image; other codes leave the page as it is.
         */
        @Override
        public void OnReceivedError(int errorCod, String description, String failingUrl)
        {
            if(IsIABTabState() == false)
            {
                WebViewProgress(false);
                switch(errorCod)
                {
                    // connection-type failures: show the "no network" text
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_UNKNOWN:
                        ClearWebView(-1);
                        break;
                    // server-side failures: show the maintenance image
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                    case WebViewClient.ERROR_AUTHENTICATION:
                        ClearWebView(R.drawable.maintenance);
                        break;
                }
            }
        }



        /**
         * Closes the progress dialog and shows the wait dialog. Only a non-null path leads to
         * StartPictureEdit, which returns the photo and finishes the activity.
         */
        @Override
        public void DownloadSuccess(String strFilePath, long lFileID)
        {
            LOG.v(TAG, "DownloadSuccess " + strFilePath);
            if(m_DownloadPhotoHintDialog != null)
            {
                m_DownloadPhotoHintDialog.dismiss();
            }

            CreateEditPictureHintDialog();
            m_EditPictureHintDialog.show();
            if(strFilePath != null)
                StartPictureEdit(strFilePath, lFileID);
        }



        /**
         * incrementProgressBy adds to the current value, capped at the max of 100: three reports
         * of 20 leave the bar at 60.
         */
        @Override
        public void DownloadProgress(String strFilePath, int iProgress)
        {
            if(m_DownloadPhotoHintDialog != null)
            {
                m_DownloadPhotoProgressBar.incrementProgressBy(iProgress);
            }
        }



        /**
         * The message is the generic download-error text followed by the readable form of the
         * error code, shown in a simple alert and logged.
         */
        @Override
        public void DownloadFail(String strFilePath, WEB_DOWNLOAD_ERROR errorCode)
        {
            if(m_DownloadPhotoHintDialog != null)
            {
                m_DownloadPhotoHintDialog.dismiss();
            }
            String strTitle = getString(R.string.ERROR);
            String strMSG = getString(R.string.WEB_DOWNLOAD_ERROR) + HitiErrorString.WebDownloadErrorToString(MemberActivity.this, errorCode);
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
            LOG.e("DownloadFail", strMSG);
        }


        @Override
        public void DownloadCancel(String strFilePath)
        {
            if(m_DownloadPhotoHintDialog != null)
            {
                m_DownloadPhotoHintDialog.dismiss();
            }

            LOG.e("DownloadCancel", "DownloadCancel" );
        }



        /**
         * Reopens billing if a login check started by the billing Logout callback is pending; any
         * other login is only logged.
         */
        @Override
        public void UserLogin()
        {
        	LOG.e("UserLogin", "IsIabLoginCheck " + IsIabLoginCheck());

            IabLoginCheckEnd();
        }



        /**
         * Resets the saved "do not ask again" hints before leaving with RESULT_CANCELED.
         */
        @Override
        public void UserLogout()
        {
            LOG.i(TAG, "UserLogout");
            ClearVerifyHintSetting();
            Exit(Activity.RESULT_CANCELED, null);
        }



        @Override
        public void StartLoadVerify()
        {
        }



        @Override
        public void InstallSuccess(String m_strTargetFolderPath)
        {
        }



        @Override
        public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error)
        {
        }



		@Override
		public void StartInAppBillingList()
		{
		}



        @Override
        public void onJsAlert(String url, String message, JsResult result)
        {
            ShowJSAlertDialog(message, result);
        }



        @Override
        public void onJsConfirm(String url, String message, JsResult result)
        {
            ShowJSConfirmDialog(message, result);
        }

    }



    /**
     * Opens the URL through ACTION_VIEW; if no app handles it, or parsing fails, the exception is
     * printed and the user stays on this screen.
     */
    void BrowserInternet(String url)
    {
        try
        {
            Intent ie = new Intent();
            ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(ie);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Uses the text after the first "mailto:" as the recipient. The second putExtra under
     * EXTRA_EMAIL replaces the plain string with a one-element array.
     */
    void MailInternet(String url)
    {
        try
        {
            String mail = url.replaceFirst("mailto:", "");
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, mail);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]
            {mail});
            startActivity(Intent.createChooser(intent, "Send Email"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * The swipe layout's spinner is the single busy indicator for both web pages and billing.
     */
    void WebViewProgress(boolean boRun)
    {
        LOG.i(TAG, "WebViewProgress " + boRun);
        if (boRun)
        {
            m_SwipeRefreshLayout.setRefreshing(true);
        }
        else
        {
            m_SwipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Built once and reused. It is non-cancelable with an indeterminate bar, so it closes only by
     * code, on resume or destroy.
     */
    void CreateEditPictureHintDialog()
    {
        if(m_EditPictureHintDialog == null)
        {
            m_EditPictureHintDialog = new AlertDialog.Builder(this).create();
            m_EditPictureHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_EditPictureHintDialog.setCanceledOnTouchOutside(false);
            m_EditPictureHintDialog.setCancelable(false);

            m_EditPictureDialogView = getLayoutInflater().inflate(R.layout.dialog_edit_picture, null);

            m_EditPictureProgressBar = (ProgressBar)m_EditPictureDialogView.findViewById(R.id.m_EditPictureProgressBar);
            m_EditPictureProgressBar.setVisibility(View.VISIBLE);
            m_EditPictureProgressBar.setIndeterminate(true);

            m_EditPictureMSGTextView = (TextView)m_EditPictureDialogView.findViewById(R.id.m_EditPictureMSGTextView);
            m_EditPictureMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_EditPictureHintDialog.setView(m_EditPictureDialogView);
        }
    }



    /**
     * Built once. Back and outside touches are disabled, so the cancel button, which also stops
     * the web view's download, is the user's only way out.
     */
    void CreateDownloadPhotoHintDialog()
    {
        if(m_DownloadPhotoHintDialog == null)
        {
            m_DownloadPhotoHintDialog = new AlertDialog.Builder(this).create();
            m_DownloadPhotoHintDialog.setCanceledOnTouchOutside(false);
            m_DownloadPhotoHintDialog.setCancelable(false);
            m_DownloadPhotoHintDialog.setTitle(getString(R.string.DOWNLOAD_PHOTO));

            m_DownloadPhotoDialogView = getLayoutInflater().inflate(R.layout.dialog_download_photo, null);
            m_DownloadPhotoProgressBar = (ProgressBar)m_DownloadPhotoDialogView.findViewById(R.id.m_DownloadPhotoProgressBar);
            m_CancelButton = (Button)m_DownloadPhotoDialogView.findViewById(R.id.m_CancelButton);
            m_CancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_DownloadPhotoHintDialog.dismiss();
                    m_HitiWebView.StopDownloadPhoto();
                }
            });

            m_DownloadPhotoHintDialog.setView(m_DownloadPhotoDialogView);
        }
    }



    /**
     * One-shot alert with an icon; the OK handler is empty because pressing a dialog button
     * already closes it.
     */
    public void ShowAlertDialog(String strMessage, String strTitle, int iResId)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(iResId);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alertDialog.show();
    }



    /**
     * Hands the downloaded photo back to the caller with RESULT_MEMBER_ACTIVITY_CLOUD_ALBUM and
     * closes this screen; the bundle starts from the packed NFC data captured in onResume, so that
     * data travels with the photo path and id.
     */
    void StartPictureEdit(String strFilePath, long lFileID)
    {
        Intent returnIntent = new Intent();
        Bundle bunddle = NFCInfo.PackNFCData(mNFCInfo);
        bunddle.putString("BUNDLE_MSG_SELECT_PHOTO_PATH", strFilePath);
        bunddle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", lFileID);
        returnIntent.putExtras(bunddle);
        Exit(JumpInfo.RESULT_MEMBER_ACTIVITY_CLOUD_ALBUM, returnIntent);
    }


    /**
     * Plain accessors for the two billing flags, used by the listener callbacks and the
     * login-check flow.
     */
    boolean IsIabLoginCheck()
    {
                    return m_bIsIabLoginCheck;
    }


    boolean IsIABTabState()
    {
            return m_bIABTabCliked;
    }


    void SetIabLoginCheck(boolean bRet)
    {
        m_bIsIabLoginCheck = bRet;
    }

    /**
     * Showing the panel builds its views on first use, hides the web view and clears the coupon
     * total and product list from any earlier run. Hiding it brings the web view back and closes
     * the helper without nulling it; IABPurchaseProcess closes it again before making a new one.
     */
    void SetIabLayoutState(boolean ret)
    {
        LOG.i(TAG, "IABLayoutLaunch Iab: " + ret);

        m_bIABTabCliked = ret ;
        if(ret)
        {
            if(m_IABLayout == null )
                InitialIabView();
            m_IABLayout.setVisibility(View.VISIBLE);
            m_HitiWebView.setVisibility(View.GONE);

            m_CouponSumTextView.setText("");
            m_ProductListView.setAdapter(null);
            m_ProductListView.setVisibility(View.GONE);
          }
          else
          {
            m_HitiWebView.setVisibility(View.VISIBLE);

            if(m_IABLayout != null )
              m_IABLayout.setVisibility(View.GONE);

            if(m_IabUtility != null)
              m_IabUtility.CloseHelper();
          }
    }

      /**
       * Looks up the billing views and wires the coupon query button to the reward points tab and
       * the info button to the info dialog; the panel starts hidden.
       */
      void InitialIabView()
      {
        m_ProductListView = (ListView)findViewById(R.id.m_ProductListView) ;
        m_IABLayout = (RelativeLayout)findViewById(R.id.m_IABLayout);
        m_CouponSumTextView = (TextView)findViewById(R.id.m_CouponSumTextView) ;
        m_IabQueryCouponImageButton = (ImageButton) findViewById(R.id.m_IabQueryCouponImageButton) ;
        m_IABInfoImageButton = (ImageButton) findViewById(R.id.m_IABInfoImageButton) ;

        m_IABLayout.setVisibility(View.GONE);

        m_IabQueryCouponImageButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
              onRewardPointsQureyButtonClicked(m_RewardPointsQureyButton);
          }
        });
        m_IABInfoImageButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
              onIabInfoButtonClicked(v);
          }
        });
      }

      /**
       * Closes and drops any earlier helper, then creates a new one whose callbacks feed this
       * screen. It gets the product list, shows alerts only in the foreground, hides a hint for
       * TWD prices, starts a login check on logout, shows the coupon total and drives the shared
       * spinner.
       */
      void IABPurchaseProcess()
      {
        LOG.v(TAG, "IABPurchaseProcess");
        if(m_IabUtility != null)
        {
          m_IabUtility.CloseHelper();
          m_IabUtility = null ;
        }
        m_IabUtility = new IabUtility (this, new IabUtility.onIabUIListener() {

            @Override
            public ListView SetProductList() {
            	return m_ProductListView ;
            }

            @Override
            public void AlertMessage(String message) {
            	 WebViewProgress(false);
            	if(m_bForeground)
            		alert(message);
            }

            @Override
            public void GetCurrencySign(String sign) {
                LOG.v(TAG,  "GetCurrencySign " + sign);
                // When prices come in TWD, the third hint text view is hidden.
                if(sign.equals("TWD"))
                    findViewById(R.id.m_Hint3TextView).setVisibility(View.GONE);
        		}

			@Override
			public void Logout() {
		        LOG.i(TAG, "IAB Logout");
				// Starts the round trip: IabLoginCheckStart loads the verify page, UserLogin calls
				// IabLoginCheckEnd, and that reopens billing.
				IabLoginCheckStart(m_IABButton);
			}

			@Override
			public void ShowTotalCoupon(int value) {
	            m_CouponSumTextView.setText(String.valueOf(value));
			}

			@Override
			public void SetWaitScreen(boolean ret) {
				WebViewProgress(ret);
			}

			@Override
			public boolean IsIabRunning() {
        return m_SwipeRefreshLayout.isRefreshing();
			}
        });

        m_IabUtility.StartIAB();
      }

      /**
       * Sets the flag before leaving the panel, so the verify page's callbacks run ungated and
       * OnPageFinished skips URL highlighting; the view argument is not used.
       */
      void IabLoginCheckStart(View v)
      {
          LOG.i(TAG, "IabLoginCheck");
          SetIabLoginCheck(true);
          SetIabLayoutState(false);

          m_HitiWebView.VerifyLoginForIab();
      }

      /**
       * Clears the flag before reopening billing, so a later UserLogin does not reopen it again.
       * Returns true only when billing was reopened.
       */
      boolean IabLoginCheckEnd()
      {
          LOG.v(TAG , "IabLoginCheckEnd " + IsIabLoginCheck());
          if(IsIabLoginCheck())
          {
              SetIabLoginCheck(false);

              onInAppBillingButtonClicked(m_IABButton);
              return true;
          }
          return false;
      }
    /**
     * A message containing "1500" shows only the text after "1500:" (for example "x1500:abc" shows
     * "abc"), and OK then logs the user out and exits. A message containing "1201" exits on OK.
     * Any other message just closes.
     */
    void alert(final String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage( message.contains("1500") ? message.split("1500:")[1] : message);
        bld.setCancelable(false);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

                if (message.contains("1500"))
                {
                    UserInfo.UserLogout(MemberActivity.this);
                    Exit(Activity.RESULT_CANCELED, null);
                }
                else if (message.contains("1201"))
                {
                    Exit(Activity.RESULT_CANCELED, null);
                }
            }
        });
        bld.create().show();
    }

    /**
     * Builds a non-cancelable indeterminate dialog on first use; true shows it and false cancels
     * it.
     */
    void setWaitScreen(boolean set)
    {
        if(m_WaitingHintDialog == null)
        {
            m_WaitingHintDialog = new Dialog(this);
            m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_WaitingHintDialog.setCanceledOnTouchOutside(false);
            m_WaitingHintDialog.setCancelable(false);

            View view = getLayoutInflater().inflate(R.layout.dialog_waiting, null);

            ProgressBar m_WaitingProgressBar = (ProgressBar)view.findViewById(R.id.m_WaitingProgressBar);
            m_WaitingProgressBar.setVisibility(View.VISIBLE);
            m_WaitingProgressBar.setIndeterminate(true);

            TextView m_WaitingMSGTextView = (TextView)view.findViewById(R.id.m_WaitingMSGTextView);
            m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_WaitingHintDialog.setContentView(view);
        }

        if(set)
        {
            m_WaitingHintDialog.show();
        }
        else
        {
        	m_WaitingHintDialog.cancel();
        }
    }


    /**
     * Copies any returned extras into AlbumActivity and reuses the cloud-album request code, so
     * its result comes back to the same case in onActivityResult.
     */
    void JumpAlbumActivity(Intent data)
    {
        Intent intent = new Intent(this, AlbumActivity.class);
        if(data != null)
        {
            Bundle bundle = data.getExtras();
            if(bundle != null)
                intent.putExtras(bundle);
        }

        startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM);
    }



    /**
     * Mirror of JumpAlbumActivity for GalleryActivity, under the same request code.
     */
    void JumpGalleryActivity(Intent data)
    {
        Intent intent = new Intent(this, GalleryActivity.class);
        if(data != null)
        {
            Bundle bundle = data.getExtras();
            if(bundle != null)
                intent.putExtras(bundle);
        }
        startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM);
    }



    /**
     * Restores the stored settings first so the save below keeps the other values, then clears
     * both "do not ask again" flags.
     */
    void ClearVerifyHintSetting()
    {
        if(m_GVOtherInfo == null)
            m_GVOtherInfo = new GlobalVariable_OtherSetting(this);
        m_GVOtherInfo.RestoreGlobalVariable();
        m_GVOtherInfo.SetEditPrintNotAskAgain(false);
        m_GVOtherInfo.SetSnapPrintNotAskAgain(false);
        m_GVOtherInfo.SaveGlobalVariable();
    }



    /**
     * Clears pending upload selections, then opens AlbumActivity in cloud-album mode, adding the
     * album id only when one is given.
     */
    public void onStartCloudUploadPhotoFlow(String strAlbumPID)
    {
        LOG.v(TAG, "onStartCloudUploadPhotoFlow url: " + m_HitiWebView.GetUrl());

        MultiUpload mMultiUpload = new MultiUpload(this);
        mMultiUpload.CleanUploadPhotoInfo();

        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("BUNDLE_MSG_TO_WHERE", MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());

        if(strAlbumPID != null)
        {
            intent.putExtra("BUNDLE_MSG_CLOUD_ALBUM_PID", strAlbumPID);
        }

        startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM);
    }

    /**
     * Album modes reload the current page. Member mode replays the handler for m_iSelectTab; with
     * 0 or the billing info id, no case matches and nothing is reloaded.
     */
    private void RefreshTab()
    {
        LOG.i(TAG, "RefreshTab " + m_iSelectTab);
        if(m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM ||
            m_ToWhere == MEMBER_ACTIVITY_LOAD_PATH.GO_TO_PRINTING_SAMPLE_ALBUM)
        {
            m_HitiWebView.ReloadPage();
        }
        else
        {
            switch(m_iSelectTab)
            {
                case R.id.m_PreferentialButton:
                    onPreferentialButtonClicked(m_PreferentialButton);
                    break;
                case R.id.m_MemberInfoButton:
                    onMemberInfoButtonClicked(m_MemberInfoButton);
                    break;
                case R.id.m_RewardPointsQureyButton:
                    onRewardPointsQureyButtonClicked(m_RewardPointsQureyButton);
                    break;
                case R.id.m_EDMButton:
                    onEDMButtonClicked(m_EDMButton);
                    break;
                case R.id.m_IABButton:
                    onInAppBillingButtonClicked(m_IABButton);
                    break;
            }
        }
    }



    /**
     * Any result other than ConnectionResult.SUCCESS, including an outdated or missing Google Play
     * services, counts as unavailable.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }
}
