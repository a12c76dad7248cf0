/*
 * Hosts a web page in HitiWebView, set to the download-center view mode, and turns the events that
 * page raises into progress bars, dialogs and result codes. onCreate reads the target section and
 * the screen width and builds the title bar. SetupWebView then attaches OnHitiWebViewListener and
 * starts loading with both values. During a download the listener drives a lazily built progress
 * dialog, swaps it for a waiting dialog when installation starts, and reports failure or success
 * in alert dialogs. A successful install sets m_bHaveDownload, which picks the result code
 * whenever the screen is left through the home button, back button, back key or logout.
 */
package com.evreza.pringo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.errorstring.HitiErrorString;
import com.evreza.jumpinfo.JumpInfo;
import com.evreza.multiupload.MultiUpload;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.ui.hitiwebview.HitiWebViewListener;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.LogManager;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

/**
 * Shows the download center web page and installs packages downloaded from it.
 */
public class DownloadCenterActivity extends Activity{

    // UI - Webview
    private HitiWebView m_HitiWebView = null;
    /**
     * Created once in SetupWebView and registered on the web view; download, install and
     * JavaScript dialog events from the page arrive through this object.
     */
    private OnHitiWebViewListener m_OnHitiWebViewListener = null;
    // UI - Webview
    private TextView m_HitiWebViewLoadTextView = null;//text
    /**
     * Used only by ClearWebView: errors passed -1 show the text view, errors given a drawable show
     * this image view, and the two are never visible together.
     */
    private ImageView m_HitiWebViewLoadImageView = null;//image
    /**
     * Indeterminate spinner that WebViewProgress shows while a page loads and hides when the page
     * finishes or fails.
     */
    private ProgressBar m_HitiWebViewLoadProgressBar = null;

    // UI - TitleBar
    private TextView m_TitleTextView = null;
    private ImageButton m_BackButton = null;
    private ImageButton m_GoHomeButton = null;

    // UI For Download Photo Progress
    private AlertDialog m_DownloadZipHintDialog = null;
    private View m_DownloadZipDialogView = null;
    private Button m_CancelButton = null;
    /**
     * Exists only after CreateDownloadZipHintDialog has run; it is reset to 0 of 100 by
     * StartDownloadStamp and advanced by DownloadProgress.
     */
    private ProgressBar m_DownloadZipProgressBar = null;
    // UI For Waiting...
    private AlertDialog m_WaitingHintDialog = null;
    private View m_WaitingDialogView = null;
    private ProgressBar m_WaitingProgressBar = null;
    private TextView m_WaitingMSGTextView = null;

    /**
     * Set true only by InstallSuccess and never cleared; when true, leaving the screen returns
     * RESULT_DOWNLOAD_CENTER_ACTIVITY instead of RESULT_CANCELED.
     */
    private boolean m_bHaveDownload = false;
    /**
     * Section of the download center to open, passed to LoadDownloadCenter; it stays 1 only when
     * the intent carries no extras at all.
     */
    private int m_iToWhere = 1;

    // Screen
    private int m_iScreenWidth = 0;

    MultiUpload m_MultiUpload = null;
    /**
     * Last value delivered by the NFC check started in onResume; onPause hands it back to
     * disableForegroundDispatch.
     */
    NFCInfo mNFCInfo = null;


    // Log
    LogManager LOG = null;

    /**
     * 初次進入時呼叫。初始化動作應在這個方法中完成。
     * 傳遞過來的參數savedInstanceState，為上一次資料儲存的Bundle。
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI Set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_center);

        //get display size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width in pixels is read before SetupWebView runs, because LoadDownloadCenter
        // receives it as an argument.
        m_iScreenWidth = dm.widthPixels;



        // Create LogManager
        LOG = new LogManager(0);

        // Get Bundle
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so extras without this key give 0, not
            // the default 1.
            m_iToWhere = bundle.getInt("BUNDLE_MSG_DOWNLOAD_CENTER_GO_TO_WHERE");
        }

        // TitleBar
        // TitleText Set
        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
        String strTitle = (String) getResources().getText(R.string.DownloadCenterActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);
        // Home Button Set OnClickListener
        m_GoHomeButton = (ImageButton) findViewById(R.id.m_GoHomeButton);
        m_GoHomeButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onGoHomeButtonClicked(v);
            }
        });
        // With in-page back navigation unsupported, the home button is hidden and the back button
        // always exits, as onBackButtonClicked shows.
        if(!HitiWebView.SupportGoBack()){
            m_GoHomeButton.setVisibility(View.GONE);
        }
        // Back Button Set OnClickListener
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });

        GetBundle(this.getIntent().getExtras());

        // Setup WebView
        SetupWebView();

        LOG.i("onCreate()", "DownloadCenterActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();

        LOG.i("onStart()", "DownloadCenterActivity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
                //check nfc
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview() {
            @Override
            public void GetNfcData(NFCInfo nfcInfo) {
                // Stores whatever NFCInfo the check reports, so that onPause can pass the same
                // object back.
                mNFCInfo = nfcInfo;
            }

            @Override
            public boolean IsStop() {
                return false;
            }
        });

        LOG.i("onResure()", "DownloadCenterActivity");

        // Focus is handed back to the web view on every resume, so input goes to the page after
        // returning from another screen.
        m_HitiWebView.requestFocus();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause and pairs with CheckNFC in onResume; it passes the last
        // NFCInfo received, which is still null if the callback has not fired yet.
        NFCInfo.disableForegroundDispatch(mNFCInfo,this);
        super.onPause();

        LOG.i("onPause()", "DownloadCenterActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();

        LOG.i("onStop()", "DownloadCenterActivity");
    }

    public void onDestroy() {
        super.onDestroy();

        LOG.i("onDestroy", "DownloadCenterActivity");

        // Runs after super.onDestroy; ReleaseWebView catches its own exceptions, so a failure
        // during teardown is printed instead of thrown.
        ReleaseWebView();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reload Page
        switch (requestCode) {
            // StartInAppBillingList uses this request code, so returning from the in-app billing
            // screen reloads the page. Results for the other request codes are ignored.
            case JumpInfo.REQUEST_VENDING_ACTIVITY:
                m_HitiWebView.ReloadPage();
                break;
            default:
                break;
        }
    }

    /**
     * OnGoHomeButtonClicked
     * */
    public void onGoHomeButtonClicked(View v) {
        // The result depends on whether an install succeeded during this visit: after
        // InstallSuccess the caller gets RESULT_DOWNLOAD_CENTER_ACTIVITY, otherwise
        // RESULT_CANCELED.
        if( m_bHaveDownload ){
            Exit(JumpInfo.RESULT_DOWNLOAD_CENTER_ACTIVITY, null);
        }
        else{
            Exit(RESULT_CANCELED, null);
        }
    }

    /**
     * OnBackButtonClicked
     * */
    public void onBackButtonClicked(View v) {
        // The checks run left to right, so GoBackInWebView is called only on a non-null view, and
        // only when back navigation is supported. If it returns true, the activity stays open.
        if(!HitiWebView.SupportGoBack()||m_HitiWebView==null||!m_HitiWebView.GoBackInWebView()){
            if( m_bHaveDownload ){
                Exit(JumpInfo.RESULT_DOWNLOAD_CENTER_ACTIVITY, null);
            }
            else{
                Exit(RESULT_CANCELED, null);
            }
        }
    }

    /**
     * onBackPressed
     */
    public void onBackPressed() {
        // The hardware back key goes through the same path as the title-bar back button; null is
        // passed because that method never reads its view argument.
        onBackButtonClicked(null);
    }

    /**
     * Exit
     * */
    private void Exit(int iResult, Intent returnIntent){
        // A null returnIntent is replaced by an empty Intent, so setResult always receives a
        // non-null data Intent.
        if(returnIntent==null)
            setResult(iResult, new Intent());
        else
            setResult(iResult, returnIntent);
        finish();
    }

    /**
     * GetBundle
     * */
    private void GetBundle(Bundle bundle) {
    }

    /**
     * OnHitiWebViewListener
     * */
    class OnHitiWebViewListener extends HitiWebViewListener{
        /**
         * URL changes and page starts both show the spinner; page finish and page errors hide it.
         */
        public void OnUrlChange(String url){
            WebViewProgress(true, m_HitiWebViewLoadProgressBar);
        }

        public void OnPageStarted(String url){
            WebViewProgress(true, m_HitiWebViewLoadProgressBar);
        }

        public void OnPageFinished(String url){
            WebViewProgress(false, m_HitiWebViewLoadProgressBar);
        }

        public void OnReceivedError(int errorCod, String description, String failingUrl){
            // The spinner is hidden first, then a fallback is chosen. Authentication,
            // SSL-handshake and redirect-loop errors show the maintenance image, and the other
            // listed codes show the failure text.
            WebViewProgress(false, m_HitiWebViewLoadProgressBar);

            // Error
            switch( errorCod ){
                // ERROR_CONNECT    连接错误
                case WebViewClient.ERROR_CONNECT:
                    ClearWebView(-1);
                    break;
                // ERROR_AUTHENTICATION    服务器端的身份验证错误
                case WebViewClient.ERROR_AUTHENTICATION:
                    ClearWebView(R.drawable.maintenance);
                    break;
                // ERROR_BAD_URL    错误的url
                case WebViewClient.ERROR_BAD_URL:
                    ClearWebView(-1);
                    break;
                // ERROR_FAILED_SSL_HANDSHAKE    SSL握手失败
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    ClearWebView(R.drawable.maintenance);
                    break;
                // ERROR_HOST_LOOKUP    服务器/代理服务器的主机名查找失败
                case WebViewClient.ERROR_HOST_LOOKUP:
                    ClearWebView(-1);
                    break;
                // ERROR_IO    通信的错误
                case WebViewClient.ERROR_IO:
                    ClearWebView(-1);
                    break;
                // ERROR_PROXY_AUTHENTICATION    代理服务器上的身份验证错误
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    ClearWebView(-1);
                    break;
                // ERROR_REDIRECT_LOOP    过多定向
                case WebViewClient.ERROR_REDIRECT_LOOP:
                    ClearWebView(R.drawable.maintenance);
                    break;
                // ERROR_TIMEOUT    连接超时
                case WebViewClient.ERROR_TIMEOUT:
                    ClearWebView(-1);
                    break;
                // ERROR_UNKNOWN    一般错误
                case WebViewClient.ERROR_UNKNOWN:
                    ClearWebView(-1);
                    break;
                // Codes not listed above, such as WebViewClient.ERROR_FILE_NOT_FOUND, end here and
                // leave the web view visible.
                default:
                    break;
            }
        }

        public void onJsAlert(String url, String message,	JsResult result){
            // The JsResult must be resolved through the dialog, since the page's script waits
            // until confirm or cancel is called on it.
            ShowJSAlertDialog(message, result);
        }

        public void onJsConfirm(String url, String message, JsResult result){
            ShowJSConfirmDialog(message, result);
        }

        @Override
        public void StartLoadDownloadCenter() {

        }

        @Override
        public void StartLoadCloudAlbum() {

        }

        @Override
        public void StartLoadPreferential() {

        }

        @Override
        public void StartLoadRewardPointsQurey() {

        }

        @Override
        public void StartLoadMemberInfo() {

        }

        @Override
        public void StartLoadEDM() {

        }

        @Override
        public void StartDefaultBrowser(String url) {
            // Links the page asks to open externally are sent to the system browser through
            // BrowserInternet.
            BrowserInternet(url);
        }

        @Override
        public void StartVideoView(String strPath, String strID, String strCountry, String strPoint) {

        }

        @Override
        public void StartDownloadCloudPhoto(String strDownloadPath, String strFilePath, int iSize) {

        }

        @Override
        public void StartDownloadStamp(String strDownloadPath, String strFilePath, int iSize) {
            //Create
            CreateDownloadZipHintDialog();
            // The dialog and its bar are reused across downloads, so the bar is reset to 0 of 100
            // before each new download is shown.
            m_DownloadZipProgressBar.setMax(100);
            m_DownloadZipProgressBar.setProgress(0);
            if( m_DownloadZipHintDialog != null ){
                m_DownloadZipHintDialog.show();
            }
        }

        @Override
        public void DownloadSuccess(String strFilePath, long lFileID) {
            // The dialog closes here only when no path is reported. With a path it stays open, and
            // StartInstall is the callback that dismisses it.
            if( strFilePath == null ){
                if( m_DownloadZipHintDialog != null ){
                    m_DownloadZipHintDialog.dismiss();
                }
            }
        }

        @Override
        public void DownloadProgress(String strFilePath, int iProgress) {
            if( m_DownloadZipHintDialog != null ){
                // Each call adds iProgress to the current value rather than setting it; for
                // example, calls with 10, 20 and 30 leave the bar at 60, and ProgressBar caps the
                // value at the max of 100.
                m_DownloadZipProgressBar.incrementProgressBy(iProgress);
            }
        }

        @Override
        public void DownloadFail(String strFilePath, WEB_DOWNLOAD_ERROR errorCode) {
            if( m_DownloadZipHintDialog != null ){
                m_DownloadZipHintDialog.dismiss();
            }

            // HitiErrorString turns the error enum into text, which is logged and then appended to
            // the generic download-error message shown to the user.
            String strResult = HitiErrorString.WebDownloadErrorToString(DownloadCenterActivity.this, errorCode);
            LOG.e("DownloadFail", strResult);

            String strTitle = getString(R.string.ERROR);
            String strMSG = getString(R.string.WEB_DOWNLOAD_ERROR) + strResult;
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
        }

        @Override
        public void DownloadCancel(String strFilePath) {
            if( m_DownloadZipHintDialog != null ){
                m_DownloadZipHintDialog.dismiss();
            }
            // Only closes the dialog and logs; no message reaches the user, and m_bHaveDownload is
            // unchanged.
            LOG.e("DownloadCancel", "DownloadCancel");
        }

        @Override
        public void UserLogout() {
            // Logging out leaves the screen the same way the home button does, including the
            // choice of result code.
            onGoHomeButtonClicked(null);
        }

        @Override
        public void StartInstall() {
            // The waiting dialog is built on first use and shown before the download dialog is
            // dismissed, so one dialog is on screen throughout the switch.
            CreateWaitingHintDialog();
            m_WaitingHintDialog.show();

            if( m_DownloadZipHintDialog != null ){
                m_DownloadZipHintDialog.dismiss();
            }
        }

        @Override
        public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error) {
            // Closes the waiting dialog opened by StartInstall. A failure does not touch
            // m_bHaveDownload, so an earlier success in the same visit still sets the result code.
            if( m_WaitingHintDialog != null ){
                m_WaitingHintDialog.dismiss();
            }

            String strResult = HitiErrorString.DownloadFrameInstallErrorToString(DownloadCenterActivity.this, error);
            // ShowAlertDialog
            String strTitle = getString(R.string.ERROR);
            String strMSG = getString(R.string.INSTALL_PHOTO_FAIL) + strResult;
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
        }

        @Override
        public void InstallSuccess(String m_strTargetFolderPath) {
            if( m_WaitingHintDialog != null ){
                m_WaitingHintDialog.dismiss();
            }

            // ShowAlertDialog
            String strTitle = getString(R.string.COMPLETE);
            String strMSG = getString(R.string.INSTALL_PHOTO_SUCCESS);
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);

            // Marks this visit as having installed something; the home, back and logout exits read
            // this flag to choose the result code.
            m_bHaveDownload = true;
        }

        @Override
        public void StartDownloadCenter() {

        }

        @Override
        public void StartMember() {
            // Show
            LOG.e("StartMemberCenter", "StartMemberCenter");

            Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
            intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_QUERY_POINT.toString());
            // Uses REQUEST_MEMBER_ACTIVITY, which onActivityResult ignores, so the page is not
            // reloaded when the member screen returns.
            startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY);
        }

        @Override
        public void StartMailto(String strMailto) {

        }

        @Override
        public void StartLoadVerify() {

        }

        @Override
        public void UserLogin() {

        }

        @Override
        public void StartInAppBillingList() {
            Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
            intent.putExtra("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_IAB.toString());
            startActivityForResult(intent, JumpInfo.REQUEST_VENDING_ACTIVITY);
        }

        @Override
        public void UploadPhotoToCloudAlbum(String strAlbumPID) {

        }
    }

    /**
     * SetupWebView()
     * */
    @SuppressLint("SetJavaScriptEnabled")
    private void SetupWebView(){
        // HitiWebView
        m_HitiWebView = (HitiWebView) findViewById(R.id.m_HitiWebView);

        // ProgressBar
        m_HitiWebViewLoadProgressBar = (ProgressBar) findViewById(R.id.m_HitiWebViewLoadProgressBar);
        // Image
        m_HitiWebViewLoadImageView = (ImageView) findViewById(R.id.m_HitiWebViewLoadImageView);
        // Text
        m_HitiWebViewLoadTextView = (TextView) findViewById(R.id.m_HitiWebViewLoadTextView);

        // OnHitiWebViewListener
        m_OnHitiWebViewListener = new OnHitiWebViewListener();
        // The listener is attached before the view mode is set and the page is loaded, so start
        // and finish events for the first page reach it.
        m_HitiWebView.SetHitiWebViewListener(m_OnHitiWebViewListener);

        // ViewMode
        m_HitiWebView.SetViewMode(HitiWebView.VIEW_MODE.DOWNLOAD_CENTER);
        // LoadPage
        m_HitiWebView.LoadDownloadCenter(1, m_iToWhere, 1, m_iScreenWidth);
    }

    private void ReleaseWebView(){
        try {
            // Loading stops and the view is detached from its parent before Destroy. An exception
            // in any of these steps, for example a null parent, is printed, and the remaining
            // steps are skipped.
            m_HitiWebView.StopLoading();
            ViewGroup parent = (ViewGroup)m_HitiWebView.getParent();
            parent.removeView(m_HitiWebView);
            m_HitiWebView.Destroy();

            m_HitiWebViewLoadTextView.setVisibility(View.GONE);
            m_HitiWebViewLoadImageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ClearWebView()
     * */
    void ClearWebView(int iRes){
        m_HitiWebView.setVisibility(View.GONE);
        // Both branches below start from a hidden, cleared web view, so the failed page never
        // stays on screen behind the fallback.
        m_HitiWebView.ClearWebView();

        // -1 selects the failure text. Any other value is treated as a drawable id and shown as
        // the image background, as OnReceivedError does with R.drawable.maintenance.
        if( iRes == -1 ){
            m_HitiWebViewLoadTextView.setVisibility(View.VISIBLE);

            m_HitiWebViewLoadImageView.setVisibility(View.GONE);
        }
        else{
            m_HitiWebViewLoadTextView.setVisibility(View.GONE);

            m_HitiWebViewLoadImageView.setVisibility(View.VISIBLE);
            m_HitiWebViewLoadImageView.setBackgroundResource(iRes);
        }
    }

    /**
     * WebViewProgress
     * */
    private void WebViewProgress(boolean boRun, ProgressBar progressBar){
        if( boRun ){
            progressBar.setVisibility(View.VISIBLE);
            // The spinner is indeterminate because no progress value is passed in. Hiding it uses
            // GONE, so the bar takes no layout space.
            progressBar.setIndeterminate(true);
        }
        else{
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * JS Alert Dialog
     * */
    public void ShowJSAlertDialog(String strMessage, JsResult result) {
        AlertDialog.Builder AlertDialog = new AlertDialog.Builder(this);
        AlertDialog.setMessage(strMessage);
        AlertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // OK confirms the JavaScript alert. Dismissing with the back key or an outside
                // touch calls cancel instead, so the script is also resolved on those paths.
                result.confirm();
            }
        });
        AlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog){
                result.cancel();
            }
        });
        AlertDialog.show();
    }

    /**
     * JS Confirm Dialog
     * */
    public void ShowJSConfirmDialog(String strMessage, final JsResult result) {
        AlertDialog.Builder AlertDialog = new AlertDialog.Builder(this);
        AlertDialog.setMessage(strMessage);
        AlertDialog.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                Log.e("ShowJSConfirmDialog", "setPositiveButton");
                result.confirm();
            }
        });
        // The neutral slot carries the cancel label. It and the cancel listener both call cancel,
        // so the page's confirm() sees false, while OK makes it see true.
        AlertDialog.setNeutralButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                Log.e("ShowJSConfirmDialog", "setNeutralButton");
                result.cancel();
            }
        });
        AlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog){
                Log.e("ShowJSConfirmDialog", "OnCancelListener");
                result.cancel();
            }
        });
        AlertDialog.show();
    }

    private void BrowserInternet(String url) {
        try {
            Intent ie = new Intent();
            // Opens the parsed URL with an ACTION_VIEW intent. A failure, such as no installed app
            // being able to handle it, is printed rather than thrown.
            ie = new Intent("android.intent.action.VIEW",Uri.parse(url));
            startActivity(ie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void CreateDownloadZipHintDialog() {
        // Built once and then reused; later calls do nothing, so the progress bar and cancel
        // button keep their first bindings.
        if( m_DownloadZipHintDialog == null ){
            // Title
            m_DownloadZipHintDialog = new AlertDialog.Builder(DownloadCenterActivity.this).create();
            // Outside touches are ignored as well, which leaves the cancel button as the only way
            // for the user to close the dialog during a download.
            m_DownloadZipHintDialog.setCanceledOnTouchOutside(false);
            // 按返回键無效
            m_DownloadZipHintDialog.setCancelable(false);
            m_DownloadZipHintDialog.setTitle(getString(R.string.DOWNLOADING));

            // Add View
            m_DownloadZipDialogView = getLayoutInflater().inflate(R.layout.dialog_download_photo, null);

            // Progress
            m_DownloadZipProgressBar = (ProgressBar)m_DownloadZipDialogView.findViewById(R.id.m_DownloadPhotoProgressBar);

            // Cancel
            m_CancelButton = (Button)m_DownloadZipDialogView.findViewById(R.id.m_CancelButton);
            m_CancelButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Closes the dialog first, then asks the web view to stop the zip download.
                    m_DownloadZipHintDialog.dismiss();

                    // Stop download
                    m_HitiWebView.StopDownloadZip();
                }
            });

            m_DownloadZipHintDialog.setView(m_DownloadZipDialogView);
        }
    }

    private void CreateWaitingHintDialog(){
        // Alert Dialog
        if( m_WaitingHintDialog == null ){
            // Built only once. requestWindowFeature is called before setView and show, because
            // window features must be requested before the dialog's content is created.
            m_WaitingHintDialog = new AlertDialog.Builder(DownloadCenterActivity.this).create();
            // No Title
            m_WaitingHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancel Touch Out Side
            m_WaitingHintDialog.setCanceledOnTouchOutside(false);
            // 按返回键無效
            m_WaitingHintDialog.setCancelable(false);

            // Add View
            m_WaitingDialogView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
            // progress bar
            m_WaitingProgressBar = (ProgressBar)m_WaitingDialogView.findViewById(R.id.m_WaitingProgressBar);
            m_WaitingProgressBar.setVisibility(View.VISIBLE);
            m_WaitingProgressBar.setIndeterminate(true);
            // Message
            m_WaitingMSGTextView = (TextView)m_WaitingDialogView.findViewById(R.id.m_WaitingMSGTextView);
            // The blank lines above and below the please-wait text pad it vertically inside the
            // dialog.
            String strWaiting = "\n" + getString(R.string.PLEASE_WAIT) + "\n";
            m_WaitingMSGTextView.setText(strWaiting);

            // Add View
            m_WaitingHintDialog.setView(m_WaitingDialogView);
        }
    }

    /**
     * ShowAlertDialog
     * */
    public void ShowAlertDialog(String strMessage, String strTitle, int iResId){
        // A fresh dialog is created on every call, so several messages can stack up. The empty OK
        // listener relies on AlertDialog closing itself when a button is pressed.
        AlertDialog ad = new AlertDialog.Builder(DownloadCenterActivity.this).create();
        ad.setIcon(iResId);
        ad.setTitle(strTitle);
        ad.setMessage(strMessage);
        ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
            }
        });
        ad.show();
    }

    void JumpAlbumActivity(){
        Intent intent = new Intent(getApplicationContext(), AlbumActivity.class);
        // The cloud-album request code falls to the default branch of onActivityResult, so
        // returning from the album screen causes no reload.
        startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM);
    }

    void JumpGalleryActivity(Intent data){
        // data must not be null. A null extras bundle makes the method do nothing.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // Both values start as empty strings, so a missing extra stays empty. The gallery
            // opens only when name and id are both non-empty; for example, a name without an id
            // opens nothing.
            String m_strAlbumName = "";
            String m_strAlbumID = "";

            if(bundle.getString("BUNDLE_MSG_ALBUM_NAME") != null){
                m_strAlbumName = bundle.getString("BUNDLE_MSG_ALBUM_NAME");
            }
            if(bundle.getString("BUNDLE_MSG_ALBUM_ID") != null){
                m_strAlbumID = bundle.getString("BUNDLE_MSG_ALBUM_ID");
            }

            if(!m_strAlbumName.isEmpty() && !m_strAlbumID.isEmpty()){
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("BUNDLE_MSG_ALBUM_NAME", m_strAlbumName);
                intent.putExtra("BUNDLE_MSG_ALBUM_ID", m_strAlbumID);
                startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM);
            }
        }
    }


    /**
     * GoToCloudPage()
     * */
    public void GoToCloudPage(){
        Intent intent = new Intent(getApplicationContext(), MemberActivity.class);
        Bundle bundle = new Bundle();
        // Same BUNDLE_MSG_TO_WHERE key as StartMember, but packed in a Bundle instead of set with
        // putExtra; the value is the enum constant's name, here GO_TO_CLOUD_ALBUM.
        bundle.putString("BUNDLE_MSG_TO_WHERE", MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, JumpInfo.REQUEST_MEMBER_ACTIVITY_CLOUD_ALBUM);
    }
}
