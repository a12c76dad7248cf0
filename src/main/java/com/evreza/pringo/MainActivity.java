/*
 * Runs the home screen, which starts a photo print flow. onCreate wires the buttons, reads saved
 * or launch state and starts the location-setting check. Once that check has set locationChecked,
 * onResume previews NFC data: it may jump straight to another screen, or it plays an intro
 * animation whose end (FlurryRecord) unlocks the buttons and starts the country-code lookup. That
 * lookup then registers GCM, starts the upload jobs and asks for phone-state permission. A camera
 * shot is written into a MediaStore row created beforehand and handed to PrinterActivity,
 * sometimes after waiting for a printer Wi-Fi connection tracked by mWifiFlag.
 */
package com.evreza.pringo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.evreza.AppInfo.AppInfo;
import com.evreza.Flurry.FlurryUtility;
import com.evreza.animation.Animation;
import com.evreza.beacon.Utils;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.beacon.service.PringoBeaconService;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.gcm.GCMUtility;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.jumpinfo.JumpInfoUtility;
import com.evreza.libactivity.PictureEditActivity;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.nfc.utility.ConnectPrinter;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.patch.HitiPatch;
import com.evreza.service.upload.UploadUtility;
import com.evreza.sql.oadc.OADCItemUtility;
import com.evreza.sql.offlineaddownloadinfo.OfflineADDownloadItemUtility;
import com.evreza.sql.printerInfo.PrintingInfoUtility;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.gifwebview.GifWebView;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import com.evreza.utility.MobileInfo;
import com.evreza.utility.UserInfo;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.evreza.utility.permissionRequest.PermissionAsk;
import com.evreza.utility.time.PhotoDetectReciver;
import com.evreza.webhiti.GetCountryCode;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements ILocation.ISetting {

    /**
     * The MediaStore row created by OpenCamera for the next capture. A null path and an ID of -1
     * mean no capture is pending; DeleteTmpFile, StartPictureEdit and StartSnapPrint reset these
     * values.
     */
    private Uri m_TmpFileUri = null;
    private String m_TmpFilePath = null;
    private long m_TmpFileID = -1;
    /**
     * When true, normalFlow plays the intro animation before unlocking the buttons. It is set
     * false by onNewIntent, NFC modes, some activity results, BLE launches and the end of the
     * animation, and it is kept across recreation.
     */
    private boolean m_boShowBeginningOfAnimation = true;
    /**
     * Comes from the launch extras. JumpOtherActivity compares it with one value and resets it to
     * -1, so the jump fires once.
     */
    private int m_iJumpInfo = -1;
    /**
     * Non-empty only when the launch extras carry an uploader. ChangeUserDueToOtherApp consumes it
     * in onCreate and then empties it.
     */
    private String m_strUploader = "";

    private LinearLayout m_MenuLinearLayout = null;
    private RelativeLayout m_MainTitleFrameLayout = null;
    private ImageButton m_InfoImageButton = null;
    private ImageButton m_SelectSettingImageButton = null;
    private ImageButton m_PhotoImageButton = null;
    private ImageButton m_CameraImageButton = null;
    private ImageButton m_DownloadCenterImageButton = null;
    private ImageButton m_LikodaImageButton = null;
    private ImageButton m_TranLikodaImageButton = null;
    private ImageButton m_MemberImageButton = null;
    private RelativeLayout m_BonusBannerLayout = null;
    private ImageView m_BonusBannerImageView = null;
    private ImageView m_NewDownloadImageView = null;
    private Toast m_Toast = null;
    /**
     * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
     * closes the app.
     */
    private long m_lExitTime = 0;
    // 0: web animation, otherwise photo animation
    private int m_iAnimateType = 1;
    private RelativeLayout m_AnimateRelativeLayout = null;
    private RelativeLayout m_AnimatePhotoRelativeLayout = null;
    private GifWebView m_AnimationWebView = null;
    /**
     * The intro task that is running. It is kept so that TrulyCloseApp can Stop it before its
     * onPostExecute touches the UI.
     */
    private BeginningOfAnimation m_ShowBeginningOfAnimation = null;
    /**
     * Built lazily once by CreateVerifyLoginAlertDialog and reused for every later login prompt.
     */
    private Dialog m_VerifyLoginAlertDialog = null;
    private View m_VerifyLoginDialogView = null;
    private Button m_VerifyLoginOKButton = null;
    private Button m_VerifyLoginRegisterButton = null;
    private Button m_VerifyLoginNoButton = null;
    private ImageView m_LoginHintImageView = null;
    private GlobalVariable_UserInfo m_GVUserInfo = null;
    private GlobalVariable_OtherSetting m_GVOtherSetting = null;
    private GCMUtility m_GCMUtility = null;
    private GetCountryCode m_GetCountryCode = null;
    private VerifySnap m_VerifyDialog = null;
    // screen width and height
    private int m_iScreenWidth = 0;
    private int m_iScreenHeight = 0;
    /**
     * Starts true, and while it is true the album, camera, member, banner, download-center and
     * settings handlers do nothing. FlurryRecord, NfcCheck in NFC mode and JumpBLEActivity clear
     * it.
     */
    private boolean m_boProtected = true;
    //nfc
    NFCInfo mNFCInfo = null;
    /**
     * Passed to NFCInfo.PreviewNFCData. InitNFCListener attaches the Wi-Fi callbacks that move
     * mWifiFlag.
     */
    NfcListener mNfcListener = new NfcListener();
    /**
     * Normal means idle, WifiSearching means a printer connection is running, and WifiConnected is
     * set on success. AfterCamera means a photo was taken while still searching, so the print
     * starts when the connection callback arrives.
     */
    SnapWifi mWifiFlag = SnapWifi.Normal;
    /**
     * Created only by ShowSnapWifiWaitingHintDialog and shown by onResume, so it is null until the
     * first snap Wi-Fi wait.
     */
    private AlertDialog m_WaitingHintDialog = null;
    private View m_WaitingDialogView = null;
    private ProgressBar m_WaitingProgressBar = null;
    private TextView m_WaitingMSGTextView = null;

    /**
     * Opened through BrowserInternet by the Likoda button.
     */
    private static final String INSTALL_LIKODA_PATH = "https://play.google.com/store/apps/details?id=com.evreza.likoda&hl=zh_TW";

    /**
     * True from onPause until the next onResume. The IsStop callbacks return it, so NFC checks
     * stop while the screen is not in front.
     */
    private boolean m_NfcCheckStop = false;

    /**
     * Set when the launch extras mark a notification click. onStart logs it on each start until
     * ShowNewDownload uses it for the badge and clears it.
     */
    private boolean m_bGCMClicked = false;
    /**
     * Set from a beacon launch bundle. JumpBLEActivity then opens the album directly, and the flag
     * is passed on once as the "BLE" extra.
     */
    private boolean m_bBLEClicked = false;
    /**
     * Path from a new-photo-detect launch. onCreate forwards it to the album flow, and the first
     * onCheckNFC clears it instead of previewing NFC data.
     */
    private String m_strNewPhotoPath = null;
    private Animation mAnimation = null;
    PermissionAsk mPermissionAsk = null;
    /**
     * Set by TrulyCloseApp, after which PermissionAsk does nothing.
     */
    boolean mLeave = false;
    /**
     * Set by PermissionAsk and kept across recreation. Once it is true, country-code results and
     * returning activities only restart the upload service instead of repeating GCM registration
     * and the permission request.
     */
    boolean AfterPermissionChecked = false;
    /**
     * onResume does nothing while this is false. Location results, permission results, onNewIntent
     * and pre-M devices set it true; CheckNFC and a forced-verify result set it false.
     */
    boolean locationChecked = false;
    private String TAG = getClass().getSimpleName();
    private LogManager LOG = null;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Fabric.with(this , new Crashlytics());
        this.setContentView(R.layout.activity_main);
        // Cached so that PrepareAnimation can size the animation layouts to the full screen.
        m_iScreenWidth = getResources().getDisplayMetrics().widthPixels;
        m_iScreenHeight = getResources().getDisplayMetrics().heightPixels;

        LOG = new LogManager(0);
        LOG.d(TAG, "onCreate savedInstanceState: " + savedInstanceState);

        BitmapMonitor.ShowHeapSize(this);
        // Persistence is switched on only when at least one FirebaseApp is initialised, because
        // FirebaseDatabase.getInstance needs a default app.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }
        FlurryUtility.init(this, "YOUR_FLURRY_API_KEY");
        FlurryUtility.setLogEnabled(true);
        m_VerifyDialog = new VerifySnap(this);
        HitiPatch.Patch001(this);

        m_GVUserInfo = new GlobalVariable_UserInfo(this);
        m_GVOtherSetting = new GlobalVariable_OtherSetting(this);
        // GetBundle has to run first: it fills m_strUploader for the user switch below and
        // m_strNewPhotoPath for the check further down.
        GetBundle(savedInstanceState);
        ChangeUserDueToOtherApp();

        m_InfoImageButton = (ImageButton) findViewById(R.id.m_InfoImageButton);
        m_InfoImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onInfoImageButtonClicked(v);
            }
        });
        m_SelectSettingImageButton = (ImageButton) findViewById(R.id.m_SelectSettingImageButton);
        m_SelectSettingImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSelectSettingImageButtonClicked(v);
            }
        });
        m_MenuLinearLayout = (LinearLayout) findViewById(R.id.m_MenuLinearLayout);
        m_MainTitleFrameLayout = (RelativeLayout) findViewById(R.id.m_MainTitleFrameLayout);
        m_PhotoImageButton = (ImageButton) findViewById(R.id.m_PhotoImageButton);
        m_PhotoImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request returns true when it had to ask. In that case the album is opened later
                // by AskSataCallback, once onResume sees the granted result.
                if (!PermissionAsk.Request(MainActivity.this, PermissionAsk.WRITE_EXTERNAL_STORAGE)) {
                    onPhotoImageButtonClicked();
                }
            }
        });
        m_CameraImageButton = (ImageButton) findViewById(R.id.m_CameraImageButton);
        m_CameraImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mPermissionAsk is assigned near the end of onCreate, which is before any click
                // can arrive. If the request is pending, onCameraVerify is run later by
                // AskSataCallback.
                if (!mPermissionAsk.RequestList(MainActivity.this, PermissionAsk.CAMERA_CLICK,
                        getString(R.string.permission_phone_state),
                        PermissionAsk.CAMERA,
                        PermissionAsk.WRITE_EXTERNAL_STORAGE)) {
                    onCameraVerify();
                }
            }
        });
        m_MemberImageButton = (ImageButton) findViewById(R.id.m_MemberImageButton);
        m_MemberImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true result means the login dialog was shown because the user is not verified.
                // The member screen is then opened from onActivityResult after ForceVerifyActivity
                // returns.
                if (!ShowVerifyLoginAlertDialog(Verify.VerifyToWhere.Member)) {
                    onMemberImageButtonClicked();
                }
            }
        });
        m_DownloadCenterImageButton = (ImageButton) findViewById(R.id.m_DownloadCenterImageButton);
        m_DownloadCenterImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ShowVerifyLoginAlertDialog(Verify.VerifyToWhere.DownLoadCenter)) {
                    onDownloadCenterImageButtonClicked();
                }
            }
        });
        m_LikodaImageButton = (ImageButton) findViewById(R.id.m_LikodaImageButton);
        m_LikodaImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLikodaImageButtonClicked(v);
            }
        });
        // This button gets no listener here. The intro task shows it in place of the Likoda button
        // when ShowLikoda is false.
        m_TranLikodaImageButton = (ImageButton) findViewById(R.id.m_TranLikodaImageButton);
        m_NewDownloadImageView = (ImageView) findViewById(R.id.m_NewDownloadImageView);
        m_AnimateRelativeLayout = (RelativeLayout) findViewById(R.id.m_AnimateRelativeLayout);
        // Both animation layouts stay hidden until PrepareAnimation picks one of them.
        m_AnimateRelativeLayout.setVisibility(View.GONE);
        m_AnimatePhotoRelativeLayout = (RelativeLayout) findViewById(R.id.m_AnimatePhotoRelativeLayout);
        m_AnimatePhotoRelativeLayout.setVisibility(View.GONE);
        m_BonusBannerLayout = (RelativeLayout) findViewById(R.id.BonusBannerLayout);
        // The banner stays hidden until a country-code result decides its visibility.
        m_BonusBannerLayout.setVisibility(View.GONE);
        m_BonusBannerImageView = (ImageView) findViewById(R.id.m_BonusBannerImageView);
        m_BonusBannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ShowVerifyLoginAlertDialog(Verify.VerifyToWhere.Member)) {
                    onBannerImageButtonClicked();
                }
            }
        });
        m_LoginHintImageView = (ImageView) findViewById(R.id.m_LoginHintImageView);
        mAnimation = new Animation(this);
        // The shine on the login hint starts straight away. CheckLoginAnimation removes it once
        // the user is logged in, and onPause removes it too.
        mAnimation.Set(m_LoginHintImageView, R.anim.shine);


        // Only the listener is set up here; FlurryRecord starts the lookup after the intro.
        PrepareGetCountryCode();
        InitNFCListener();

        // The beacon service is restarted only when it is not already running.
        if (!Utils.isServiceActivate(this, PringoBeaconService.class)) {
            BeaconReciver.RestartService(this, true);
        }

        // A new-photo-detect launch goes straight into the album flow with that path.
        if (m_strNewPhotoPath != null) {
            PhotoDetectReciver.ToNewPhotoDetectFlow(this, SelectSourceAlbumActivity.class, m_strNewPhotoPath);
        }

        mPermissionAsk = new PermissionAsk();
        // The default photo is created here only if storage access is already granted; otherwise
        // it is created when the grant arrives in onRequestPermissionsResult.
        if (PermissionAsk.IsGranted(this, PermissionAsk.WRITE_EXTERNAL_STORAGE)) {
            CreateHitiDefaultPhoto();
        }

        // On M and later the location-setting check runs first, and its outcome sets
        // locationChecked through onActivityResult, onRequestPermissionsResult or
        // onLocationSettingOpen. Older devices skip the check and are marked done at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationSetting.start(this, LocationSetting.REQUEST_CHECK_SETTINGS);
        } else {
            locationChecked = true;
        }
    }

    /**
     * Both callbacks share one follow-up. Before AfterPermissionChecked is set, a result registers
     * GCM, schedules the upload job and calls PermissionAsk, which sets the flag. Every later
     * result only restarts the upload service.
     */
    private void PrepareGetCountryCode() {
        LOG.d(TAG, "PrepareGetCountryCode");
        m_GetCountryCode = new GetCountryCode(this);
        m_GetCountryCode.SetListener(new GetCountryCode.IGetCountryCodeListener() {

            @Override
            public void Timeout() {
                LOG.i(TAG, "PrepareGetCountryCode Timeout");
                // A timeout stores an empty string as the country code and leaves the banner's
                // visibility unchanged.
                MobileInfo.SetAppCountryCode(MainActivity.this, "");
                if (!AfterPermissionChecked) {
                    GCMRegister();
                    UploadUtility.startJobService(MainActivity.this, AppInfo.APP_MODE.PRINGO);
                    PermissionAsk();
                } else {
                    startUploadService();
                }
            }

            @Override
            public void GetCountryCodeFinish(String strCountryCode) {
                LOG.i(TAG, "GetCountryCodeFinish: " + strCountryCode);
                // A null result keeps the stored code and, further down, leaves the banner as it
                // was.
                if (strCountryCode != null) {
                    MobileInfo.SetAppCountryCode(MainActivity.this, strCountryCode);
                }
                if (!AfterPermissionChecked) {
                    GCMRegister();
                    UploadUtility.startJobService(MainActivity.this, AppInfo.APP_MODE.PRINGO);
                    PermissionAsk();
                } else {
                    startUploadService();
                }
                if (strCountryCode != null) {
                    // the bonus banner is only shown for Taiwan
                    if (strCountryCode.equals("886")) {
                        m_BonusBannerLayout.setVisibility(View.VISIBLE);
                    } else {
                        m_BonusBannerLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    void startUploadService() {
        LOG.i(TAG, "startUploadService");
        UploadUtility.startUploadService(this, AppInfo.APP_MODE.PRINGO);
    }

    @Override
    public void onStart() {
        LOG.i(getClass().getSimpleName(), "onStart");
        // Each start opens a Flurry session. A notification launch is logged on every start until
        // ShowNewDownload clears m_bGCMClicked.
        FlurryUtility.onStartSession(this, "YOUR_FLURRY_API_KEY");

        if (m_bGCMClicked) {
            FlurryUtility.logEvent("GCM_TARGET_send_notification");
        }
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LOG.i(TAG, "onNewIntent");
        // A new intent reaches an activity that is already running, so the intro is skipped and
        // the location gate is opened. setIntent makes later getIntent calls return the new
        // intent.
        m_boShowBeginningOfAnimation = false;
        locationChecked = true;
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing runs until the location or permission step has returned and set locationChecked.
        if (locationChecked) {
            LOG.i(TAG, "onResume ");
            // In Snap mode a camera or print flow is in progress. The waiting dialog, which
            // onPause dismissed, is shown again only while the Wi-Fi wait is still pending.
            if (mNFCInfo != null && mNFCInfo.mPrintMode == Verify.PrintMode.Snap) {
                if ((mWifiFlag == SnapWifi.AfterCamera || mWifiFlag == SnapWifi.WifiSearching)
                        && !m_WaitingHintDialog.isShowing()) {
                    m_WaitingHintDialog.show();
                }
            } else {
                // The stop flag is cleared so NFC callbacks run again. A pending permission result
                // is handled first, and onCheckNFC runs only when PermissionStateCheck reports
                // that nothing was handled.
                m_NfcCheckStop = false;
                if (!PermissionStateCheck()) {
                    onCheckNFC();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // Set first, so that NFC checks that are already running see IsStop as true.
        m_NfcCheckStop = true;
        LOG.i(TAG, "onPause");
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        mAnimation.Remove(m_LoginHintImageView, R.anim.shine);

        // The dialog is dismissed on pause; onResume shows it again if the wait is still going.
        if (m_WaitingHintDialog != null) {
            m_WaitingHintDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        LOG.i(getClass().getSimpleName(), "onStop");
        super.onStop();

        if (m_VerifyLoginAlertDialog != null) {
            m_VerifyLoginAlertDialog.dismiss();
        }

        if (m_GCMUtility != null) {
            m_GCMUtility.StopGCM();
        }

        if (m_GetCountryCode != null) {
            m_GetCountryCode.Stop();
        }
        // Hidden on every stop; the next country-code result decides whether it shows again.
        m_BonusBannerLayout.setVisibility(View.GONE);
        // The Flurry session and the stay-time event end only when the NFC info belongs to this
        // app.
        if (NFCInfo.IsNFCForHitiApp(mNFCInfo)) {
            FlurryUtility.endTimedEvent("UI_PAGE_main_TARGET_stay_time");
            FlurryUtility.onEndSession(this);
        }
    }

    @Override
    public void onDestroy() {
        LOG.i(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
        // GCM is stopped here as well as in onStop.
        if (m_GCMUtility != null) {
            m_GCMUtility.StopGCM();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // The menu is inflated and then every item is hidden, so no options are visible.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.i(TAG, "onActivityResult " + requestCode);

        // Any returning activity restarts uploads once the start-up permission step is done.
        // StartSnapPrint stops them before it opens the printer.
        if (AfterPermissionChecked) {
            startUploadService();
        }
        switch (requestCode) {
            case JumpInfo.REQUEST_OPEN_CAMARA:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A good shot is processed only when NFC info exists. A cancelled shot
                        // removes the placeholder row that OpenCamera created.
                        if (mNFCInfo != null) {
                            GetCameraPhoto();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        DeleteTmpFile();
                        if (mNFCInfo != null) {
                            mNFCInfo.mPrintMode = Verify.PrintMode.NormalMain;
                        }
                        break;
                }
                break;
            case JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY:
                if (resultCode == JumpInfo.RESULT_FORCE_VERIFY_ACTIVITY) {
                    if (data != null) {
                        // Cleared so that onResume skips its NFC check until something sets the
                        // flag again.
                        locationChecked = false;
                        String strButtonId = data
                                .getStringExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON");
                        if (strButtonId != null) {
                            // The name was written by VerifyProcess; valueOf throws on a name that
                            // is not a VerifyToWhere constant.
                            switch (Verify.VerifyToWhere.valueOf(strButtonId)) {
                                case Member:
                                    onMemberImageButtonClicked();
                                    break;
                                case DownLoadCenter:
                                    onDownloadCenterImageButtonClicked();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case JumpInfo.REQUEST_SELECT_SOURCE_ALBUM_ACTIVITY:
                if (mNFCInfo != null) {
                    mNFCInfo.mPrintMode = Verify.PrintMode.NormalMain;
                }
                break;
            case JumpInfo.REQUEST_SNAP_PRINT:
                // RESULT_SNAP_DONE opens the camera again for another shot, while a cancel returns
                // the print mode to NormalMain.
                if (resultCode == JumpInfo.RESULT_SNAP_DONE) {
                    onCameraImageButtonClicked(null);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (mNFCInfo != null) {
                        mNFCInfo.mPrintMode = Verify.PrintMode.NormalMain;
                    }
                }
                break;
            case JumpInfo.REQUEST_NEW_PHOTO_DETECT:
                m_boShowBeginningOfAnimation = false;
                break;
            case LocationSetting.REQUEST_CHECK_SETTINGS:
                locationChecked = true;
                m_boShowBeginningOfAnimation = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LOG.i(TAG, "onSaveInstanceState");
        // 清除資料
        outState.remove("BUNDLE_MSG_TEMP_FILE_PATH");
        outState.remove("BUNDLE_MSG_TEMP_FILE_ID");
        outState.remove("BUNDLE_MSG_BEGINNING_OF_ANIMATION");
        outState.remove("BUNDLE_MSG_JUMP_INFO");
        outState.remove("BUNDLE_MSG_JUMP_INFO_UPLOADER");

        outState.remove("BUNDLE_MSG_PRINT_PICTURE_MODE");
        outState.remove("BUNDLE_MSG_SNAP_PRINT_NFC_SSID");
        outState.remove("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD");
        outState.remove("BUNDLE_MSG_PRINT_MODE");

        outState.remove("BUNDLE_MSG_PERMISSIN_CHECK");

        // The bundle is wiped, so it holds only the keys written below.
        outState.clear();
        if (mNFCInfo != null) {
            outState.putString("BUNDLE_MSG_SNAP_PRINT_NFC_SSID", mNFCInfo.mSSID);
            outState.putString("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD", mNFCInfo.mPassword);
            // The print mode is stored by its enum name, and GetBundle parses it back with
            // valueOf.
            outState.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", mNFCInfo.mPrintMode.toString());
        }
        // Path and ID are saved only as a pair, when a capture is pending.
        if (m_TmpFilePath != null && m_TmpFileID != -1) {
            outState.putString("BUNDLE_MSG_TEMP_FILE_PATH", m_TmpFilePath);
            outState.putLong("BUNDLE_MSG_TEMP_FILE_ID", m_TmpFileID);
        }
        outState.putBoolean("BUNDLE_MSG_BEGINNING_OF_ANIMATION", m_boShowBeginningOfAnimation);
        outState.putInt("BUNDLE_MSG_JUMP_INFO", m_iJumpInfo);
        outState.putString("BUNDLE_MSG_JUMP_INFO_UPLOADER", m_strUploader);

        // Kept so that a recreated activity does not repeat GCM registration and the permission
        // request.
        outState.putBoolean("BUNDLE_MSG_PERMISSIN_CHECK", AfterPermissionChecked);
    }

    void GetBundle(Bundle savedInstanceState) {
        LOG.i(TAG, "GetBundle savedInstanceState: " + savedInstanceState);
        if (savedInstanceState != null) {
            m_TmpFilePath = savedInstanceState
                    .getString("BUNDLE_MSG_TEMP_FILE_PATH");
            m_TmpFileID = savedInstanceState
                    .getLong("BUNDLE_MSG_TEMP_FILE_ID");
            m_boShowBeginningOfAnimation = savedInstanceState
                    .getBoolean("BUNDLE_MSG_BEGINNING_OF_ANIMATION", true);
            m_iJumpInfo = savedInstanceState.getInt("BUNDLE_MSG_JUMP_INFO");
            m_strUploader = savedInstanceState.getString("BUNDLE_MSG_JUMP_INFO_UPLOADER");
            // After recreation a fresh NFCInfo is always built, so mNFCInfo is non-null even when
            // no NFC data had been saved.
            mNFCInfo = NFCInfo.NewNFCInfo(null);
            mNFCInfo.mSSID = savedInstanceState.getString("BUNDLE_MSG_SNAP_PRINT_NFC_SSID");
            mNFCInfo.mPassword = savedInstanceState.getString("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD");
            String strPrintMode = savedInstanceState.getString("BUNDLE_MSG_PRINT_PICTURE_MODE");
            if (strPrintMode != null) {
                mNFCInfo.mPrintMode = Verify.PrintMode.valueOf(strPrintMode);
            }
            AfterPermissionChecked = savedInstanceState.getBoolean("BUNDLE_MSG_PERMISSIN_CHECK");
        } else {
            Bundle bundle = null;
            if (getIntent() != null) {
                bundle = getIntent().getExtras();
            }
            m_strNewPhotoPath = PhotoDetectReciver.PhotoDetectGetBundle(getIntent());
            // A new-photo-detect launch takes priority, and the other launch extras are read only
            // when there is no such path.
            if (m_strNewPhotoPath == null) {
                if (bundle != null) {
                    // -1 is the default for a missing key, so only a present jump value overwrites
                    // the field.
                    if (bundle.getInt("BUNDLE_MSG_JUMP_INFO",
                            -1) != -1) {
                        m_iJumpInfo = bundle.getInt("BUNDLE_MSG_JUMP_INFO");
                    }
                    if (bundle.getString("BUNDLE_MSG_JUMP_INFO_UPLOADER") != null) {
                        m_strUploader = bundle.getString("BUNDLE_MSG_JUMP_INFO_UPLOADER");
                    }
                    if (bundle.getBoolean("BUNDLE_MSG_GCM_NOTIFICATIO_CLICKED")) {
                        m_bGCMClicked = true;
                    }
                    // The BLE flag is recomputed from the bundle on every fresh launch.
                    m_bBLEClicked = BeaconReciver.CheckBLEBundle(bundle);
                }
            }
        }
    }

    private void ChangeUserDueToOtherApp() {
        // Change User DUE TO other App
        if (m_strUploader != null && m_strUploader.length() > 0) {
            // Stop Service
            UploadUtility.stopUploadService(this);
            UserInfo.ChangeUserDueToOtherApp(this, m_strUploader);
            m_strUploader = "";
        }
    }

    @Override
    public void onBackPressed() {
        Exit();
    }

    // -------------------------- functions ----------------------------------

    public void Exit() {
        LOG.i("Exit()", "Exit()");
        // Example: with m_lExitTime at 0, a press at 10000 ms shows the hint and stores 10000. A
        // press at 11500 ms (1500 later) closes the app, while one at 12500 ms shows the hint
        // again.
        if ((System.currentTimeMillis() - m_lExitTime) > 2000) {
            if (m_Toast == null) {
                m_Toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.BACK_HINT), Toast.LENGTH_SHORT);
            }
            m_Toast.show();
            m_lExitTime = System.currentTimeMillis();
            // The first press already stops the upload service and job, even if the user stays.
            UploadUtility.stopUploadService(this);
            UploadUtility.stopJobService(this);
        } else {
            TrulyCloseApp();
        }
    }

    private void TrulyCloseApp() {
        LOG.v(TAG, "TrulyCloseApp");
        // Blocks any later PermissionAsk from restarting uploads.
        mLeave = true;
        //destroy resource
        if (m_Toast != null) {
            m_Toast.cancel();
        }
        if (m_ShowBeginningOfAnimation != null) {
            // Stopping the intro keeps its onPostExecute from restoring the UI after finish.
            m_ShowBeginningOfAnimation.Stop();
        }
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        BeaconReciver.RestartService(this, false);

        finish();
        System.exit(0);// 目前設定為殺掉進程，可考慮換成記錄狀態
    }

    // ------------------------- Jump to other APP--------------------
    private void onLikodaImageButtonClicked(View v) {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_likoda");
        BrowserInternet(INSTALL_LIKODA_PATH);
    }

    private void onInfoImageButtonClicked(View v) {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_user_info");
        // This button is not blocked by m_boProtected; it only needs external storage to be ready.
        if (!FileUtility.SDCardState()) {
            ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING),
                    getString(R.string.WARNNING),
                    android.R.drawable.ic_menu_info_details);
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    InfoActivity.class);
            startActivityForResult(intent, JumpInfo.REQUEST_INFO_ACTIVITY);
        }
    }

    private void onPhotoImageButtonClicked() {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_album");
        if (!m_boProtected) {
            if (!FileUtility.SDCardState()) {
                ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING),
                        getString(R.string.WARNNING),
                        android.R.drawable.ic_menu_info_details);
            } else {
                Intent intent = new Intent(getApplicationContext(),
                        SelectSourceAlbumActivity.class);
                // The BLE flag is used once and passed to the album as the "BLE" extra. If storage
                // is not ready the flag stays set.
                if (m_bBLEClicked) {
                    m_bBLEClicked = false;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BLE", true);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, JumpInfo.REQUEST_SELECT_SOURCE_ALBUM_ACTIVITY);
            }
        }
    }

    private void onCameraImageButtonClicked(View v) {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_open_camera_snapprint");
        if (!m_boProtected) {
            if (!FileUtility.SDCardState()) {
                ShowAlertDialog(getString(R.string.SD_CARD_NOT_READYING),
                        getString(R.string.WARNNING),
                        android.R.drawable.ic_menu_info_details);
            } else {
                // The Pringo folder is made sure to exist because OpenCamera builds the capture
                // path inside it.
                File sdFile = Environment.getExternalStorageDirectory();
                String path = sdFile.getPath() + File.separator + "Pringo";
                FileUtility.CreateFolder(path);

                OpenCamera();
            }
        }
    }

    private void GoToPrinsnap() {
        String strAppName = "com.evreza.prinsnap";

        // Launches the installed package if there is one. Otherwise it opens the Play Store market
        // URI, and if no app handles that, the store's web page.
        if (JumpInfoUtility.CheckApkExist(this, strAppName)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(strAppName);
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppName));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + strAppName));
                startActivity(intent);
            }
        }
    }

    private void onBannerImageButtonClicked() {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_member_center");
        if (!m_boProtected) {
            // Gated by m_boProtected; the page is opened through HitiWebView.
            HitiWebView.BrowserInternet(this, "https://www.photoprint.example/page/collectpoint/");
        }
    }

    private void onMemberImageButtonClicked() {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_member_center");
        if (!m_boProtected) {
            Intent intent = new Intent(getApplicationContext(),
                    MemberActivity.class);
            intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_MEMBER.toString());
            startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY);
        }
    }

    private void onDownloadCenterImageButtonClicked() {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_prinfan_store");
        if (!m_boProtected) {
            // Opening the download center resets the stored GCM type to -1, which hides the
            // new-download badge that ShowNewDownload shows for type 1. The value is saved only
            // when it was not already -1.
            m_GVOtherSetting.RestoreGlobalVariable();
            if (m_GVOtherSetting.GetGCMType() != -1) {
                m_GVOtherSetting.SetGCMType(-1);
                m_GVOtherSetting.SaveGlobalVariableForever();
            }

            Intent intent = new Intent(getApplicationContext(), DownloadCenterActivity.class);
            startActivityForResult(intent, JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY);
        }
    }

    private void onSelectSettingImageButtonClicked(View v) {
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_setting");
        if (!m_boProtected) {
            Intent intent = new Intent(getApplicationContext(),
                    SelectSettingActivity.class);
            startActivityForResult(intent,
                    JumpInfo.REQUEST_SELECT_SETTING_ACTIVITY);
        }
    }

    // -----------------------functions------------------------------------------
    private void ShowAlertDialog(String strMessage, String strTitle, int iResId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(iResId);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        // The OK handler is empty because AlertDialog buttons already dismiss the dialog.
        alertDialog.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    // ------------------------- 啟動相機 --------------------
    private void OpenCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File sdFile = Environment.getExternalStorageDirectory();
        String path = sdFile.getPath() + File.separator + "Pringo";
        // Builds <external storage>/Pringo/<generated name>.jpg.
        m_TmpFilePath = path + File.separator
                + FileUtility.GetNewNameWithExt(
                ".jpg", "HITI_IMG");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.TITLE, m_TmpFilePath);
        values.put(MediaStore.Images.Media.DATA, m_TmpFilePath);
        // The MediaStore row is inserted before the camera starts, so the camera writes to that
        // URI. The ID parsed from it is used later to update or delete the row.
        m_TmpFileUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        m_TmpFileID = ContentUris.parseId(m_TmpFileUri);

        LOG.i("OpenCamera m_TmpFilePath", m_TmpFilePath);
        LOG.i("OpenCamera m_TmpFileUri", "-> uri=" + m_TmpFileUri);

        // Path, URI and ID stay in fields because the result arrives later in onActivityResult,
        // possibly after recreation.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_TmpFileUri);

        startActivityForResult(intent, JumpInfo.REQUEST_OPEN_CAMARA);
    }

    // ------------------------- 取得相機檔案 --------------------
    private void GetCameraPhoto() {
        LOG.i(TAG, "GetCameraPhoto " + m_TmpFilePath);
        LOG.i(TAG, "GetCameraPhoto mNFCInfo:" + (mNFCInfo != null ? "exist" : "null"));

        if (m_TmpFilePath == null) {
            DeleteTmpFile();
        } else {

            // A result of 0 accepts the photo. Any other value asks the user to pick another
            // camera app and removes the placeholder row.
            BitmapMonitorResult bmr = BitmapMonitor.IsLegalRatio(this, Uri.parse("file://" + m_TmpFilePath));

            if (bmr.GetResult() == 0) {
                if (mNFCInfo != null) {
                    mNFCInfo.mPrintMode = Verify.PrintMode.Snap;
                }

                // The row is updated with the final size and capture time, found by the ID saved
                // in OpenCamera.
                ContentValues Value_Image = new ContentValues();
                File file = new File(m_TmpFilePath);
                Value_Image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                Value_Image.put(MediaStore.Images.Media.SIZE, file.length());
                MainActivity.this.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Value_Image,
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{String.valueOf(m_TmpFileID)});
                // Scans the storage root so the gallery picks up the new file; nothing is done on
                // completion.
                MediaScannerConnection.scanFile(MainActivity.this,
                        new String[]{Environment.getExternalStorageDirectory().toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                if (mNFCInfo != null) {
                    if (mWifiFlag == SnapWifi.WifiConnected) {
                        // WifiInfo usually returns the SSID in quotes, which is why contains is
                        // used. For example, an NFC SSID of Printer01 matches "\"Printer01\"".
                        // When the SSIDs differ, nothing starts and the file stays.
                        if (mNFCInfo.mSSID != null && GetSSID().contains(mNFCInfo.mSSID)) {
                            StartSnapPrint();
                        }
                    } else if (mWifiFlag == SnapWifi.Normal) {
                        StartSnapPrint();

                    } else if (mWifiFlag == SnapWifi.WifiSearching) {
                        mWifiFlag = SnapWifi.AfterCamera;
                        ShowSnapWifiWaitingHintDialog();
                    }
                }
            } else {
                ShowAlertDialog(getString(R.string.PLEASE_SELECT_OTHER_CAMERA_APP),
                        getString(R.string.WARNNING),
                        android.R.drawable.ic_menu_info_details);
                DeleteTmpFile();
            }
        }
    }

    // ------------------------- 刪除相機相關檔案 --------------------
    private void DeleteTmpFile() {
        LOG.i("DeleteTmpFile", "" + m_TmpFileUri);
        // The MediaStore row is removed only when a URI is pending. Print mode, Wi-Fi state and
        // the waiting dialog are reset in every case.
        if (m_TmpFileUri != null) {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?",
                    new String[]{String.valueOf(m_TmpFileID)});
            m_TmpFileUri = null;
            m_TmpFileID = -1;
            m_TmpFilePath = null;
        }
        if (mNFCInfo != null) {
            mNFCInfo.mPrintMode = Verify.PrintMode.NormalMain;
        }
        mWifiFlag = SnapWifi.Normal;
        if (m_WaitingHintDialog != null) {
            m_WaitingHintDialog.dismiss();
        }
    }

    // ------------------------- 進入 照片編輯 --------------------
    private void StartPictureEdit() {
        try {
            Intent intent = new Intent(getApplicationContext(),
                    PictureEditActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString(
                    "BUNDLE_MSG_SELECT_PHOTO_PATH",
                    m_TmpFilePath);
            bundle.putLong(
                    "BUNDLE_MSG_SELECT_PHOTO_ID",
                    m_TmpFileID);
            intent.putExtras(bundle);

            startActivityForResult(intent, JumpInfo.REQUEST_PICTURE_EDIT_ACTIVITY);

            // Once the path and ID are handed to the editor, they are cleared here, so they are
            // neither saved with state nor used again.
            m_TmpFilePath = null;
            m_TmpFileID = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartSnapPrint() {
        LOG.i(TAG, "StartSnapPrint");
        // Reset first, so that later Wi-Fi callbacks, which ignore Normal, cannot start a second
        // print.
        mWifiFlag = SnapWifi.Normal;
        try {
            Intent intent = new Intent(getApplicationContext(), PrinterActivity.class);
            // PackNFCData supplies the NFC fields, and the print mode, photo path and row ID are
            // added to them.
            Bundle bundle = NFCInfo.PackNFCData(mNFCInfo);
            if (bundle != null) {
                if (mNFCInfo != null) {
                    bundle.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", mNFCInfo.mPrintMode.toString());
                }
                bundle.putString("BUNDLE_MSG_SNAP_PRINT_PICTURE_PATH", m_TmpFilePath);
                bundle.putLong("BUNDLE_MSG_SELECT_PHOTO_ID", m_TmpFileID);
            }
            intent.putExtras(bundle);

            startActivityForResult(intent, JumpInfo.REQUEST_SNAP_PRINT);

            m_TmpFilePath = null;
            m_TmpFileID = -1;
            FlurryUtility.logEvent("UI_PAGE_main_TARGET_go_to_snapprint");
            // Uploads pause while printing; onActivityResult restarts them when the printer screen
            // returns.
            UploadUtility.stopUploadService(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while launching returns the print mode to NormalMain.
            mNFCInfo.mPrintMode = Verify.PrintMode.NormalMain;
        }
    }

    // ------------------------- webViewt --------------------
    private void BrowserInternet(String url) {
        try {
            Intent intent = new Intent();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A URL that no app can open throws, and the error is only logged.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------- WebView Likoda --------------------
    @SuppressLint({"NewApi", "SimpleDateFormat"})
    private boolean ShowLikoda() {
        boolean boRet = false;

        // Examples: a zh_TW locale gives "zh" and returns true, while en returns false, so the
        // intro swaps in the Tran Likoda button.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            boRet = true;
        }

        return boRet;
    }

    private void ShowNewDownload() {
        // The badge is hidden first and then shown when the stored GCM type is 1 or the app was
        // opened from a notification. The notification flag is used up here.
        m_NewDownloadImageView.setVisibility(View.GONE);
        m_GVOtherSetting.RestoreGlobalVariable();
        LOG.i(TAG, "ShowNewDownload GetGCMType:" + m_GVOtherSetting.GetGCMType());
        if (m_GVOtherSetting.GetGCMType() == 1
                || m_bGCMClicked) {
            m_NewDownloadImageView.setVisibility(View.VISIBLE);
        }
        m_bGCMClicked = false;
    }

    void FlurryRecord() {
        LOG.i(TAG, "FlurryRecord");
        // This ends the start-up sequence: it refreshes the login shine, unlocks the buttons and
        // logs the stay-time event. The user falls back to the public name when none is stored.
        CheckLoginAnimation();
        m_boProtected = false;
        String strU = UserInfo.GetUser(this);
        if (strU == null) {
            strU = UserInfo.GetPublicUP(this).first;
        }
        FlurryUtility.logEvent("UI_PAGE_main_TARGET_stay_time", "User", String.valueOf(strU));
        LOG.i(TAG, "m_GetCountryCode");
        // The lookup's callbacks continue start-up in PrepareGetCountryCode.
        m_GetCountryCode.Start(null);
    }

    // ------------------------- Animation --------------------
    @SuppressLint("SetJavaScriptEnabled")
    void PrepareAnimation() {

        // Title and menu are hidden while the intro plays, and the task's onPostExecute brings
        // them back.
        m_MainTitleFrameLayout.setVisibility(View.GONE);
        m_MenuLinearLayout.setVisibility(View.GONE);
        // Type 0 plays a full-screen transparent web view loading an asset page for 4 s, and any
        // other type shows the photo layout for 3 s. Nothing in this class changes the initial
        // value of 1.
        if (m_iAnimateType == 0) {
            m_AnimateRelativeLayout.setVisibility(View.VISIBLE);
            m_AnimateRelativeLayout.getLayoutParams().height = m_iScreenHeight;
            m_AnimateRelativeLayout.getLayoutParams().width = m_iScreenWidth;
            m_AnimationWebView = (GifWebView) findViewById(R.id.m_AnimationWebView);
            m_AnimationWebView.getLayoutParams().height = m_iScreenHeight;
            m_AnimationWebView.getLayoutParams().width = m_iScreenWidth;

            WebSettings websettings = m_AnimationWebView.getSettings();
            websettings.setSupportZoom(false);
            websettings.setBuiltInZoomControls(false);
            websettings.setJavaScriptEnabled(true);
            m_AnimationWebView.setBackgroundColor(Color.TRANSPARENT);
            m_AnimationWebView.getBackground().setAlpha(0);

            m_AnimationWebView.loadUrl("file:///android_asset/ANIM_PRINGO/main_animation.html");
            m_ShowBeginningOfAnimation = new BeginningOfAnimation();
        } else {
            m_AnimatePhotoRelativeLayout.setVisibility(View.VISIBLE);
            m_AnimatePhotoRelativeLayout.getLayoutParams().height = m_iScreenHeight;
            m_AnimatePhotoRelativeLayout.getLayoutParams().width = m_iScreenWidth;
            m_ShowBeginningOfAnimation = new BeginningOfAnimationPhoto();
        }
        if (m_ShowBeginningOfAnimation != null) {
            m_ShowBeginningOfAnimation.execute("");
        }
    }

    class BeginningOfAnimation extends AsyncTask<String, Integer, Object> {
        /**
         * Once Stop sets this, onPostExecute leaves the UI as it is and skips FlurryRecord.
         */
        protected boolean m_boStop = false;

        public void Stop() {
            m_boStop = true;
        }

        // 执行长时间操作的方法，执行在非主線程裡，所以不应该在这里进行跟UI有关系的操作，不然会出错，切记
        @Override
        protected Object doInBackground(String... AlbumName) {
            try {
                // An interrupt is only logged, and the task then finishes normally.
                Thread.sleep(4000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        // 在后台執行一次方法運行完畢並返回結果后執行該方法 執行在主線程中可直接改變UI控件
        @Override
        protected void onPostExecute(Object result) {
            if (!m_boStop) {
                m_boShowBeginningOfAnimation = false;
                m_MenuLinearLayout.setVisibility(View.VISIBLE);
                m_MainTitleFrameLayout.setVisibility(View.VISIBLE);
                // A locale that is not Chinese replaces the Likoda button with the Tran Likoda
                // button.
                if (ShowLikoda() != true) {
                    m_LikodaImageButton.setVisibility(View.GONE);
                    m_TranLikodaImageButton.setVisibility(View.VISIBLE);
                }
                m_AnimateRelativeLayout.setVisibility(View.GONE);
                if (m_AnimationWebView != null) {
                    m_AnimationWebView.stopLoading();
                }
                // Only a completed intro that was not stopped unlocks the buttons and starts the
                // country-code lookup.
                FlurryRecord();
            }
        }
    }

    class BeginningOfAnimationPhoto extends BeginningOfAnimation {
        @Override
        protected Object doInBackground(String... AlbumName) {
            // SystemClock.sleep ignores interrupts, so this task always waits the full 3000 ms.
            SystemClock.sleep(3000L);
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!m_boStop) {
                m_boShowBeginningOfAnimation = false;
                m_MenuLinearLayout.setVisibility(View.VISIBLE);
                m_MainTitleFrameLayout.setVisibility(View.VISIBLE);
                if (ShowLikoda() != true) {
                    m_LikodaImageButton.setVisibility(View.GONE);
                    m_TranLikodaImageButton.setVisibility(View.VISIBLE);
                }
                // The animation_main animation is attached before the photo layout is hidden.
                m_AnimatePhotoRelativeLayout.setAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.animation_main));
                m_AnimatePhotoRelativeLayout.setVisibility(View.GONE);
                FlurryRecord();
            }
        }
    }

    // ------------------------- jump --------------------

    private boolean JumpOtherActivity() {
        boolean boRet = false;
        // Fires once, since the value is reset to -1. It goes straight to the download center
        // without the m_boProtected or login checks, and returning true makes onCheckNFC skip
        // CheckNFC and normalFlow.
        if (m_iJumpInfo
                == 34) {
            m_iJumpInfo = -1;
            Intent intent = new Intent(getApplicationContext(),
                    DownloadCenterActivity.class);
            startActivityForResult(intent, JumpInfo.REQUEST_DOWNLOAD_CENTER_ACTIVITY);
            boRet = true;
            LOG.e("JumpOtherActivity", "JUMP REQUEST_DOWNLOAD_CENTER_ACTIVITY");
        }

        return boRet;
    }

    private boolean JumpBLEActivity() {
        boolean boRet = false;
        if (m_bBLEClicked) {
            // A beacon launch unlocks the buttons, skips the intro and opens the album directly.
            m_boProtected = false;
            m_boShowBeginningOfAnimation = false;
            onPhotoImageButtonClicked();
            boRet = true;
        }
        return boRet;
    }

    // ------------------------- Verify Login --------------------

    private boolean ShowVerifyLoginAlertDialog(Verify.VerifyToWhere iButtn) {
        boolean boRet = false;

        // The user info is reloaded first so that the latest stored verification is checked. True
        // means the dialog was shown and the caller must not open its target.
        m_GVUserInfo.RestoreGlobalVariable();
        if (!UploadUtility.HaveVerify(m_GVUserInfo)) {
            CreateVerifyLoginAlertDialog(iButtn);
            m_VerifyLoginAlertDialog.show();
            boRet = true;
        }

        return boRet;
    }

    private void ShowVerifyLoginAlertDialog() {
        m_GVUserInfo.RestoreGlobalVariable();
        // The no-argument variant checks GetVerify for 1 and shows the dialog with no target.
        if (!(m_GVUserInfo.GetVerify()
                == 1)) {
            CreateVerifyLoginAlertDialog(null);
            m_VerifyLoginAlertDialog.show();
        }
    }

    private void CreateVerifyLoginAlertDialog(final Verify.VerifyToWhere iButtn) {
        // The dialog, its view and the No button are built only once.
        if (m_VerifyLoginAlertDialog == null) {
            m_VerifyLoginAlertDialog = new Dialog(MainActivity.this);
            m_VerifyLoginAlertDialog
                    .requestWindowFeature(Window.FEATURE_NO_TITLE);

            m_VerifyLoginDialogView = View.inflate(MainActivity.this,
                    R.layout.dialog_verify_login, null);

            m_VerifyLoginOKButton = (Button) m_VerifyLoginDialogView
                    .findViewById(R.id.m_VerifyLoginOKButton);
            m_VerifyLoginRegisterButton = (Button) m_VerifyLoginDialogView
                    .findViewById(R.id.m_VerifyLoginRegisterButton);
            m_VerifyLoginNoButton = (Button) m_VerifyLoginDialogView
                    .findViewById(R.id.m_VerifyLoginNoButton);
            m_VerifyLoginAlertDialog.setContentView(m_VerifyLoginDialogView);
            m_VerifyLoginNoButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_VerifyLoginAlertDialog.dismiss();
                        }
                    });
        }

        // OK and Register are re-bound on every call so that they carry the latest target.
        m_VerifyLoginOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyProcess(false, iButtn);
                m_VerifyLoginAlertDialog.dismiss();
            }
        });

        m_VerifyLoginRegisterButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VerifyProcess(true, iButtn);
                        m_VerifyLoginAlertDialog.dismiss();
                    }
                });
        m_GVUserInfo.RestoreGlobalVariable();

    }

    private void VerifyProcess(boolean boRegister, final Verify.VerifyToWhere iButtn) {
        Bundle bundle = new Bundle();
        if (boRegister) {
            bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.REGISTER.toString());
        } else {
            bundle.putString("BUNDLE_MSG_VERIFY_PROCESS", VerifySnap.VERIFY_PROCESS.LOGIN.toString());
        }
        // The target's enum name travels to ForceVerifyActivity and comes back in the result that
        // onActivityResult reads.
        bundle.putString("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON", iButtn.toString());
        Intent intent = new Intent(getApplicationContext(), ForceVerifyActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, JumpInfo.REQUEST_FORCE_VERIFY_ACTIVITY);
    }

    // ------------------------- Default Photo --------------------
    class CreateDefaultPringoPhoto extends Thread {
        Context m_Context = null;
        String m_strSavePath = null;

        public CreateDefaultPringoPhoto(Context context, String strSavePath) {
            m_Context = context;
            m_strSavePath = strSavePath;
        }

        @Override
        public void run() {
            // The size comes from string resources parsed with Integer.valueOf, which throws
            // NumberFormatException on text that is not a number.
            int iWidth = Integer.valueOf(getString(R.string.SHORT_SIDE_LIMIT));
            int iHeight = Integer.valueOf(getString(R.string.LONG_SIDE_LIMIT));

            BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(iWidth,
                    iHeight,
                    Bitmap.Config.ARGB_8888);
            if (bmr.IsSuccess()) {
                // The bitmap is filled white and saved as a JPEG to the given path on this
                // background thread.
                Bitmap bmp = bmr.GetBitmap();
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(getResources().getColor(R.color.WHITE));

                // 保存圖片
                FileUtility.SavePhoto(MainActivity.this, m_strSavePath, bmp, Bitmap.CompressFormat.JPEG);
            }
        }

    }

    public void CreateHitiDefaultPhoto() {
        // Both the folder and Default.jpg are created only when they are missing. That way the
        // calls from onCreate and the storage grant never overwrite an existing file.
        if (FileUtility.SDCardState()) {
            String strPath = FileUtility.GetSDRootPath() + File.separator + "Pringo";
            if (!FileUtility.FileExist(strPath)) {
                FileUtility.CreateFolder(strPath);
            }
            strPath = strPath + File.separator + "Default.jpg";
            if (!FileUtility.FileExist(strPath)) {
                new CreateDefaultPringoPhoto(this, strPath).start();
            }
        }
    }

    // TEST code
    void Test() {
        // Logs the uploader and the GOTO extra, then dumps three local tables, closing each helper
        // after its dump.
        String strUploader = UserInfo.GetUploader(this);
        LOG.e("UserInfo.GetUploader(context)", strUploader);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            LOG.e("GET GET GET",
                    String.valueOf(bundle
                            .getInt("GOTO")));
        }

        PrintingInfoUtility piu = new PrintingInfoUtility(getBaseContext());
        piu.PrintPrintingInfo();
        piu.Close();

        OfflineADDownloadItemUtility oaddiu = new OfflineADDownloadItemUtility(
                getBaseContext());
        oaddiu.PrintOADDI("_AD_SHOW_COUNT");
        oaddiu.Close();
        OADCItemUtility oadciu = new OADCItemUtility(getBaseContext());
        oadciu.PrintOADC();
        oadciu.Close();

        /* Hello JNI PG*/
        String strDisplay = "";
        PackageInfo pkgInfo = null;
        strDisplay += pkgInfo.signatures[0].hashCode() + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayHello(this, 0x13A) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayHello(this, 0x3f5) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayHello(this, 0x4C5) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayHello(this, 0x25C) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayHello(this, 0x399) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayHello(this, 0x33F) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayGoodBye(this, 0x13A) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayGoodBye(this, 0x3f5) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayGoodBye(this, 0x4C5) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayGoodBye(this, 0x25C) + "\n";
        strDisplay += com.evreza.jni.hello.Hello.SayGoodBye(this, 0x399) + "\n";
        LOG.e("Hello", strDisplay);
    }

    //---------------------nfc--------------------------------
    void CheckNFC() {
        LOG.i(TAG, "CheckNFC " + mNFCInfo.mPrintMode.name());
        // Cleared so that onResume skips NFC checks until a later result sets the flag again.
        locationChecked = false;
        if (mNFCInfo != null) {
            // With a print mode already set, NDEF exchange is enabled and the intro is skipped. In
            // NormalMain a fresh NFC check runs instead, and its result clears the activity intent
            // after the data is taken.
            if (mNFCInfo.mPrintMode != Verify.PrintMode.NormalMain) {
                mNFCInfo = NFCInfo.NfcEnableNdefExchangeMode(mNFCInfo, this);
                m_boShowBeginningOfAnimation = false;
                NfcCheck();
            } else {
                NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {

                    @Override
                    public void GetNfcData(NFCInfo nfcInfo) {
                        mNFCInfo = nfcInfo;
                        NfcCheck();
                        setIntent(null);
                    }

                    @Override
                    public boolean IsStop() {
                        return m_NfcCheckStop;
                    }

                });
            }
        }
    }

    void NfcCheck() {
        LOG.i(TAG, "NfcCheck");
        // NFC mode is handled once: the mode returns to NormalMain, the buttons unlock, the intro
        // is skipped, and camera plus storage permission are requested before onCameraVerify. Init
        // mode only skips the intro.
        if (mNFCInfo.mPrintMode == Verify.PrintMode.NFC) {

            if (mNFCInfo != null) {
                mNFCInfo.mPrintMode = Verify.PrintMode.NormalMain;
            }
            m_boProtected = false;
            m_boShowBeginningOfAnimation = false;
            if (!mPermissionAsk.RequestList(MainActivity.this, PermissionAsk.CAMERA_CLICK,
                    getString(R.string.permission_phone_state),
                    PermissionAsk.CAMERA,
                    PermissionAsk.WRITE_EXTERNAL_STORAGE)) {
                onCameraVerify();
            }
        } else if (mNFCInfo.mPrintMode == Verify.PrintMode.Init) {
            m_boShowBeginningOfAnimation = false;
        }
    }

    private void AfterWifiConnect() {
        LOG.i(TAG, "AfterWifiConnect: " + mWifiFlag);
        // Runs on both connect success and failure, so a photo taken while searching goes to print
        // either way. Any other state drops back to Normal and closes the waiting dialog.
        if (mWifiFlag == SnapWifi.AfterCamera) {
            mNFCInfo.mPrintMode = Verify.PrintMode.Snap;
            StartSnapPrint();
        } else {
            mWifiFlag = SnapWifi.Normal;
            if (m_WaitingHintDialog != null) {
                m_WaitingHintDialog.dismiss();
            }
        }
    }

    private void ShowSnapWifiWaitingHintDialog() {
        // The dialog is only created here, once; onResume shows it.
        if (m_WaitingHintDialog == null) {
            m_WaitingHintDialog = new AlertDialog.Builder(this).create();
            m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_WaitingHintDialog.setCanceledOnTouchOutside(true);
            m_WaitingHintDialog.setCancelable(true);

            m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);

            m_WaitingProgressBar = (ProgressBar) m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
            m_WaitingProgressBar.setVisibility(View.VISIBLE);
            m_WaitingProgressBar.setIndeterminate(true);

            m_WaitingMSGTextView = (TextView) m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
            m_WaitingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_WaitingHintDialog.setView(m_WaitingDialogView);
            // Cancelling resets the flag to Normal, so later connection callbacks are ignored and
            // SetStop returns true.
            m_WaitingHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                    mWifiFlag = SnapWifi.Normal;
                }
            });
        }
    }

    enum SnapWifi {
        Normal,
        WifiSearching,
        WifiConnected,
        AfterCamera,
    }

    private String GetSSID() {
        String strSSID = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // A null SSID becomes an empty string, so callers can call contains on the result without
        // a null check.
        if (wifiInfo.getSSID() == null) {
            strSSID = "";
        } else {
            strSSID = wifiInfo.getSSID();
        }

        LOG.i("GetSSID", "mSSID=" + strSSID);

        return strSSID;
    }

    void GCMRegister() {
        LOG.d(TAG, "GCM register");
        // A new GCMUtility is built on every call; onStop and onDestroy stop the most recent one.
        m_GCMUtility = new GCMUtility(this, AppInfo.APP_MODE.PRINGO);
        m_GCMUtility.StartGCM();
    }

    void InitNFCListener() {
        mNfcListener.SetNfcListener(new ConnectPrinter.WiFiListener() {

            @Override
            public void onConnectSuccess() {
                LOG.i(TAG, "mNfcListener onConnectSuccess : " + mWifiFlag);
                // Example: WifiSearching becomes WifiConnected, and AfterWifiConnect then resets
                // it to Normal and dismisses the dialog. AfterCamera is left unchanged so that the
                // print starts.
                if (mWifiFlag != SnapWifi.Normal) {
                    if (mWifiFlag != SnapWifi.AfterCamera) {
                        mWifiFlag = SnapWifi.WifiConnected;
                    }
                    AfterWifiConnect();
                }
            }

            @Override
            public void onConnectFail() {
                LOG.i(TAG, "mNfcListener onConnectFail : " + mWifiFlag);
                if (mWifiFlag != SnapWifi.Normal) {
                    AfterWifiConnect();
                }
            }

            @Override
            public void onConnectStop() {
                LOG.i(TAG, "mNfcListener onConnectStop : " + mWifiFlag);
                // Reset before AfterWifiConnect, which therefore takes its branch that dismisses
                // the dialog.
                mWifiFlag = SnapWifi.Normal;
                AfterWifiConnect();
            }

            @Override
            public boolean SetStop() {
                // True tells the listener to stop once the flow is idle or the dialog was
                // cancelled.
                return mWifiFlag == SnapWifi.Normal;
            }

            @Override
            public void IsRunning(boolean bRet) {
                if (bRet) {
                    mWifiFlag = SnapWifi.WifiSearching;
                }
                LOG.i(TAG, "mNfcListener IsRunning : " + mWifiFlag);
            }
        });
    }

    void onCheckNFC() {
        LOG.i(TAG,
                "onCheckNFC "
                        + (mNFCInfo == null ? "nfc info null" : mNFCInfo.mPrintMode
                        .name()));

        // A new-photo-detect launch uses up the path and skips one NFC preview.
        if (m_strNewPhotoPath != null) {
            m_strNewPhotoPath = null;
        } else {
            NFCInfo.PreviewNFCData(this,
                    new NFCInfo.INfcPreview() {
                        @Override
                        public void GetNfcData(NFCInfo nfcInfo) {
                            mNFCInfo = nfcInfo;
                            LOG.i(TAG, "onResume GetNfcData:" + mNFCInfo.mPrintMode);
                            // NFC data that is not for this app closes the screen. Otherwise the
                            // badge is updated, a pending jump or BLE launch wins, and only then
                            // do CheckNFC (when in front) and normalFlow run.
                            if (NFCInfo.IsNFCForHitiApp(mNFCInfo)) {
                                ShowNewDownload();
                                if (!JumpOtherActivity() && !JumpBLEActivity()) {
                                    if (Utils.isAppProcessForeground(MainActivity.this)) {
                                        CheckNFC();
                                    }
                                    normalFlow();
                                }
                            } else {
                                MainActivity.this.finish();
                            }
                        }

                        @Override
                        public boolean IsStop() {
                            return m_NfcCheckStop;
                        }
                    }, mNfcListener);
        }
    }

    void normalFlow() {
        if (m_boShowBeginningOfAnimation) {
            PrepareAnimation();
        } else {
            FlurryRecord();
        }
    }

    void CheckLoginAnimation() {
        LOG.i(TAG, "CheckLoginAnimation " + UserInfo.HaveLogin(this));
        // The shine is set or removed only when its state differs, so it is never added twice or
        // removed twice.
        if (!UserInfo.HaveLogin(this)) {
            if (mAnimation.IsStop()) {
                mAnimation.Set(m_LoginHintImageView, R.anim.shine);
            }
        } else {
            if (!mAnimation.IsStop()) {
                mAnimation.Remove(m_LoginHintImageView, R.anim.shine);
            }
        }
    }

    void PermissionAsk() {
        if (!mLeave) {
            // Set before asking, which makes later country-code results and activity results only
            // restart uploads.
            AfterPermissionChecked = true;
            LOG.e(TAG, "PermissionAsk");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startUploadService();
            } else {
                // When a request is needed, onRequestPermissionsResult starts uploads under
                // PAGE_START, whether or not the permission was granted.
                if (!mPermissionAsk.RequestList(MainActivity.this, PermissionAsk.PAGE_START,
                        getString(R.string.permission_phone_state),
                        PermissionAsk.READ_PHONE_STATE)) {
                    startUploadService();
                }
            }
        }
    }

    void onCameraVerify() {
        LOG.i(TAG, "onCameraVerify");
        m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.SnapPrint, new VerifySnap.VerifyHintListener() {

            @Override
            public void ContinueProcess() {
                // Continuing opens the camera; m_boProtected and the storage check still apply
                // there.
                onCameraImageButtonClicked(null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        LOG.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // Each result is recorded as an ask state and as the pending code. onResume then acts on
        // it through PermissionStateCheck.
        mPermissionAsk.SetRequestState(false);
        mPermissionAsk.SetNowRequestCheck(requestCode);
        switch (requestCode) {
            case PermissionAsk.WRITE_EXTERNAL_STORAGE: {
                locationChecked = true;
                // An empty grantResults, as in a cancelled request, counts as denied.
                boolean IsGrant = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                mPermissionAsk.SetAskState(requestCode, IsGrant ? PermissionAsk.asked_grant
                        : PermissionAsk.asked_denied);
                if (IsGrant) {
                    CreateHitiDefaultPhoto();
                }
            }
            break;
            case PermissionAsk.CAMERA: {
                locationChecked = true;
                boolean IsGrant = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                mPermissionAsk.SetAskState(requestCode, IsGrant ? PermissionAsk.asked_grant
                        : PermissionAsk.asked_denied);
            }
            break;
            case PermissionAsk.PAGE_START: {
                startUploadService();
            }
            break;
            case PermissionAsk.CAMERA_CLICK: {
                locationChecked = true;

                for (String permission : permissions) {
                    LOG.d(TAG, "permission: " + permission);
                }

                for (int grant : grantResults) {
                    LOG.d(TAG, "grant: " + grant);
                }

                int i = 0;
                // Permissions and grants are matched by index. Example: [CAMERA, WRITE] with
                // grants [0, -1] records CAMERA as granted and storage as denied.
                for (String permission : permissions) {
                    if (permission.equals(PermissionAsk.GetPermission(PermissionAsk.CAMERA))) {
                        mPermissionAsk.SetAskState(PermissionAsk.CAMERA,
                                grantResults[i] == PackageManager.PERMISSION_GRANTED ?
                                        PermissionAsk.asked_grant : PermissionAsk.asked_denied);
                    }
                    if (permission.equals(PermissionAsk.GetPermission(PermissionAsk.WRITE_EXTERNAL_STORAGE))) {
                        mPermissionAsk.SetAskState(PermissionAsk.WRITE_EXTERNAL_STORAGE,
                                grantResults[i] == PackageManager.PERMISSION_GRANTED ?
                                        PermissionAsk.asked_grant : PermissionAsk.asked_denied);
                    }
                    i++;
                }
            }
            break;
            case LocationSetting.REQUEST_CHECK_SETTINGS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once location permission is granted, the setting check continues and reports
                    // back through onLocationSettingOpen. A denial opens the gate and skips the
                    // intro.
                    LocationSetting.settingCheck(this, this);
                } else {
                    locationChecked = true;
                    m_boShowBeginningOfAnimation = false;
                }
                break;
            case LocationSetting.REQUEST_LOCATION_PERMISSION:
                if (mNFCInfo != null) {
                    // A denial marks the NFC print mode LocationPermissionDenied.
                    mNFCInfo.mPrintMode = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                            Verify.PrintMode.NormalMain : Verify.PrintMode.LocationPermissionDenied;
                }
                if (mNFCInfo != null) {
                    LOG.i(TAG, "mNFCInfo: printMode: " + mNFCInfo.mPrintMode.name());
                }
                break;
            default:
                break;
        }
    }

    boolean PermissionStateCheck() {
        boolean check = false;
        LOG.d(TAG, "PermissionStateCheck");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int requestCode = mPermissionAsk.GetNowRequestCheck();
            // The pending code is read and reset to 0 so that it is handled once. True means a
            // result was handled, and onResume then skips onCheckNFC.
            mPermissionAsk.SetNowRequestCheck(0);
            check = mPermissionAsk.CheckAskedState(requestCode, new AskSataCallback());
        }
        return check;
    }

    class AskSataCallback implements PermissionAsk.IState {

        @Override
        public void AskStateGrant(int iPermissionCode) {
            LOG.d(TAG, "AskStateGrant: " + iPermissionCode);
            // The state is reset to ask_not_yet, and the action that asked is then resumed: the
            // camera codes reopen the camera hint and storage reopens the album.
            mPermissionAsk.SetAskState(iPermissionCode, PermissionAsk.ask_not_yet);

            if (iPermissionCode == PermissionAsk.CAMERA_CLICK) {
                onCameraVerify();
            } else if (iPermissionCode == PermissionAsk.WRITE_EXTERNAL_STORAGE) {
                onPhotoImageButtonClicked();
            } else if (iPermissionCode == PermissionAsk.CAMERA) {
                onCameraVerify();
            }
        }

        @Override
        public void AskStateDenied(int iPermissionCode) {
            LOG.d(TAG, "AskStateDenied: " + iPermissionCode);
            mPermissionAsk.SetAskState(iPermissionCode, PermissionAsk.ask_not_yet);
        }
    }

    @Override
    public String getExplainMessage() {
        // Supplies the hint text to the ILocation.ISetting caller.
        return getString(R.string.NFC_LOCATION_SETTING_OPEN_HINT);
    }

    @Override
    public void onLocationSettingOpen(boolean open) {
        // With location off only a toast appears. With it on, the NFC check runs directly without
        // waiting for onResume.
        locationChecked = true;
        LOG.i(TAG, "onLocationSettingOpen " + open);
        if (!open) {
            Toast.makeText(this, "we cannot switch wifi due to the location setting close.", Toast.LENGTH_SHORT).show();
        } else {
            onCheckNFC();
        }
    }
}
