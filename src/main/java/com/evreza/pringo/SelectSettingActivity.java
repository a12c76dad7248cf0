/*
 * Lets the user open the printer setting, other setting or cloud setting screens, checking Wi-Fi
 * before the printer setting screen. onSettingButtonClicked either opens SettingActivity directly,
 * asks whether to keep the current network or switch to the saved default, or auto-connects to the
 * saved network through ConnectPrinter behind a progress dialog. On API 23 and later, switching
 * networks first goes through LocationSetting, whose outcome arrives via
 * onRequestPermissionsResult, onActivityResult or onLocationSettingOpen and ends in changeSSID.
 * When SettingActivity returns an SSID and password, onResume stores them as the saved default or
 * asks before replacing it. The shared flag mLocationSettingOpen makes onResume skip its NFC and
 * default-network work while it is true.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evreza.jumpinfo.JumpInfo;
import com.evreza.location.ILocation;
import com.evreza.location.LocationSetting;
import com.evreza.location.PermissionCheck;
import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.VerifySnap;
import com.evreza.utility.wifi.WifiAutoConnect;
import com.evreza.utility.wifi.WifiSetting;

/**
 * Implements ILocation.ISetting so LocationSetting can call getExplainMessage and
 * onLocationSettingOpen on this activity.
 */
public class SelectSettingActivity extends Activity implements ILocation.ISetting {

    Button m_SettingButton					= null;
    Button m_OtherSettingButton				= null;
    Button m_CloudSettingButton				= null;

    /**
     * The auto-connect task currently running, if any; the progress dialog's cancel listener stops
     * it through this reference.
     */
    ConnectPrinter m_ConnectPrinter 		= null;

    /**
     * Built lazily by CreateConnectWifiHintDialog and reused; only the radio button labels change
     * between showings.
     */
    AlertDialog m_ConnectWifiHintDialog 	= null;
    View m_ConnectWifiDialogView			= null;
    RadioGroup m_ConnectWifiRadioGroup		= null;
    RadioButton m_CurrentConnectRadioButton	= null;
    RadioButton m_LastConnectRadioButton    = null;
    Button m_CancelButton					= null;
    Button m_OKButton						= null;

    /**
     * Built lazily by CreateConnectPrinterHintDialog and shared by the direct auto-connect path
     * and changeSSID.
     */
    AlertDialog m_ConnectPrinterHintDialog  = null;
    View m_ConnectPrinterDialogView         = null;
    ProgressBar m_ConnectPrinterProgressBar = null;
    TextView m_ConnectPrinterMSGTextView    = null;

    ImageView m_TitleImageView 		= null;
    ImageButton m_BackButton		= null;
    TextView m_TitleTextView		= null;

    LogManager LOG = null;
    TextView m_AppVersionTextView = null;

    /**
     * Network returned by SettingActivity; a non-empty value makes onResume compare it with the
     * saved default, and declining the replacement dialog resets both to "".
     */
    String m_SSID 		= "";
    String m_Password 	= "";
    private GlobalVariable_UserInfo m_GVUserInfo = null;
    private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null;
    NFCInfo mNFCInfo = null;
    VerifySnap m_VerifyDialog = null;
    String TAG = getClass().getSimpleName();
    /**
     * Set true by onRequestPermissionsResult and by a successful onLocationSettingOpen, reset to
     * false when SettingActivity returns; while true, onResume does nothing beyond logging.
     */
    boolean mLocationSettingOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_setting);
        LOG = new LogManager(0);
        LOG.i(TAG, "onCreate");

        // Wrappers over stored user and auto-connect settings; their getters reflect stored data
        // only after RestoreGlobalVariable, which is why callers restore before reading.
        m_GVUserInfo = new GlobalVariable_UserInfo(this);
        m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(this);
        m_VerifyDialog = new VerifySnap(this);

        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
        String strTitle = (String) getResources().getText(R.string.SelectSettingActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);

        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });

        m_SettingButton = (Button) findViewById(R.id.m_SettingButton);
        m_SettingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view argument is not used by onSettingButtonClicked, so null is passed.
                onSettingButtonClicked(null);
            }
        });

        m_OtherSettingButton = (Button) findViewById(R.id.m_OtherSettingButton);
        m_OtherSettingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOtherSettingButtonClicked(v);
            }
        });

        m_CloudSettingButton = (Button) findViewById(R.id.m_CloudSettingButton);
        m_CloudSettingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reloads the stored user info so the verify flag read next is current rather than
                // the value from onCreate.
                m_GVUserInfo.RestoreGlobalVariable();

                // 1 means the user is verified
                if (m_GVUserInfo.GetVerify() == 1) {
                    onCloudSettingButtonClicked(v);
                } else {
                    // Unverified users get the verify hint instead of the cloud screen.
                    m_VerifyDialog.ShowVerifyHintDialog(Verify.HintType.CloudBack, null);
                }
            }
        });

        m_AppVersionTextView = (TextView) findViewById(R.id.m_AppVersionTextView);

        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Strips newlines from the label before appending the version name; a label
            // "Version\n" with versionName "1.0" shows "Version1.0".
            String strtVersion = getString(R.string.ABOUT_APP_VERSION).replace("\n", "");
            strtVersion = strtVersion + pkgInfo.versionName;
            m_AppVersionTextView.setText(strtVersion);
            m_AppVersionTextView.setGravity(Gravity.TOP);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.i(TAG, "onStart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.i(TAG, "onResume() " + mLocationSettingOpen);
        if (!mLocationSettingOpen) {
            // Registers NFC handling and keeps the NFCInfo it reports so onPause can disable
            // foreground dispatch with it.
            NFCInfo.CheckNFC(new NfcListener(), SelectSettingActivity.this, new NFCInfo.INfcPreview() {

                @Override
                public void GetNfcData(NFCInfo info) {
                    mNFCInfo = info;
                }

                @Override
                public boolean IsStop() {
                    return false;
                }
            });
            // Runs only after a SettingActivity result supplied an SSID.
            if (m_SSID.length() > 0) {
                m_WifiAutoConnectInfo.RestoreGlobalVariable();
                // No saved default yet, so the returned network is stored without asking.
                if ("".equals(m_WifiAutoConnectInfo.GetSSID())) {
                    m_WifiAutoConnectInfo.SetSSID(m_SSID);
                    m_WifiAutoConnectInfo.SetPassword(m_Password);
                    m_WifiAutoConnectInfo.SaveGlobalVariableForever();
                } else if (!m_WifiAutoConnectInfo.GetSSID().contains(m_SSID)) {
                    String strTitle = getString(R.string.WARNNING);
                    String strMSG = getString(R.string.MODIFY_DEFAULT_CONNECTION_1) + m_SSID + getString(R.string.MODIFY_DEFAULT_CONNECTION_2);
                    ShowModifyDefaultWifiAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
                } else if (m_WifiAutoConnectInfo.GetSSID().contains(m_SSID)
                        && m_WifiAutoConnectInfo.GetPassword() != null
                        && !m_WifiAutoConnectInfo.GetPassword().equals(m_Password)) {
                    String strTitle = getString(R.string.WARNNING);
                    String strMSG = getString(R.string.MODIFY_DEFAULT_CONNECTION_1) + m_SSID + getString(R.string.MODIFY_DEFAULT_CONNECTION_2);
                    ShowModifyDefaultWifiAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Done before super.onPause so the foreground dispatch registered in onResume is released
        // while this activity is still in the foreground.
        NFCInfo.disableForegroundDispatch(mNFCInfo, SelectSettingActivity.this);
        super.onPause();
        LOG.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.i("SelectSettingActivity", "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.i("SelectSettingActivity", "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.e(TAG, "onActivityResult " + requestCode);
        switch (requestCode) {
            // StartSetting uses this request code for SettingActivity; its result may carry
            // the SSID and password to offer as the new default in onResume.
            case JumpInfo.REQUEST_SETTING_ACTIVITY:
                LOG.i("REQUEST_SETTING_ACTIVITY ", "" + data);
                // Clearing the flag lets the next onResume run the NFC check and the
                // default-network comparison with the SSID read below.
                mLocationSettingOpen = false;
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        m_SSID = bundle.getString("BUNDLE_MSG_SSID");
                        m_Password = bundle.getString("BUNDLE_MSG_PASSWORD");
                        LOG.i("Set Default SSID ", m_SSID);
                    }
                }
                break;
            // The request code passed to LocationSetting.start; a result for it is treated
            // as location having been turned on.
            case LocationSetting.REQUEST_CHECK_SETTINGS:
                onLocationSettingOpen(true);
                break;
            default:
                break;
        }
    }

    public void onBackButtonClicked(View v) {
        // Returns RESULT_CANCELED with an empty intent to the caller.
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public void onCloudSettingButtonClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), CloudSettingActivity.class);
        startActivityForResult(intent, JumpInfo.REQUEST_CLOUD_SETTING_ACTIVITY);
    }

    public void onOtherSettingButtonClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), OtherSettingActivity.class);
        startActivityForResult(intent, JumpInfo.REQUEST_OTHER_SETTING_ACTIVITY);
    }


    public void onSettingButtonClicked (View v) {
        // Keeps the screen on while a connection may be attempted; StartSetting and ConnectionFail
        // clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reloads the saved default so the comparison uses the latest stored SSID and password.
        m_WifiAutoConnectInfo.RestoreGlobalVariable();
        LOG.i(TAG, "GetSSID: " + WifiSetting.GetSSID(this));
        if (WifiSetting.IsWifiConnected(this)) {
            // String.contains("") is true, so with no saved default any connected network goes
            // straight to StartSetting.
            if (!WifiSetting.GetSSID(this).contains(m_WifiAutoConnectInfo.GetSSID())) {
                CreateConnectWifiHintDialog(WifiSetting.GetSSID(this), m_WifiAutoConnectInfo.GetSSID());
                m_ConnectWifiHintDialog.show();
            } else {
                StartSetting();
            }
        } else {
            // Not on Wi-Fi: mobile data must be closed first, otherwise the saved network is
            // tried, and with no saved network the user is sent toward Wi-Fi settings.
            if (WifiSetting.IsMobileSignalConnected(this)) {
                PermissionCheck.showExplainDialog(SelectSettingActivity.this, getString(R.string.MOBILE_SIGNAL_NEED_CLOSE));
            } else if (m_WifiAutoConnectInfo.GetSSID().length() != 0) {
                CreateConnectPrinterHintDialog();
                m_ConnectPrinterHintDialog.show();
                // The progress dialog is shown before the task starts; the task's success or
                // failure callback dismisses it.
                m_ConnectPrinter = new ConnectPrinter(this, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword());
                m_ConnectPrinter.execute();
            } else {
                ShowNoWiFiDialog();
            }
        }
    }

    /**
     * Builds the dialog on first use and refreshes both labels on every call, since the current
     * and saved SSIDs can change between clicks. It cannot be cancelled by touch or back, so the
     * user must press Cancel or OK.
     */
    void CreateConnectWifiHintDialog(String strCurrentConnect, String strLastConnect) {
        if (m_ConnectWifiHintDialog == null) {
            m_ConnectWifiHintDialog = new AlertDialog.Builder(SelectSettingActivity.this).create();
            m_ConnectWifiHintDialog.setCanceledOnTouchOutside(false);
            m_ConnectWifiHintDialog.setCancelable(false);
            m_ConnectWifiHintDialog.setTitle(getString(R.string.SELECT_CONNECTION));
            m_ConnectWifiDialogView = getLayoutInflater().inflate(R.layout.dialog_connect_wifi, null);
            m_ConnectWifiRadioGroup = (RadioGroup) m_ConnectWifiDialogView.findViewById(R.id.m_ConnectWifiRadioGroup);
            m_CurrentConnectRadioButton = (RadioButton) m_ConnectWifiDialogView.findViewById(R.id.m_CurrentConnectRadioButton);
            m_LastConnectRadioButton = (RadioButton) m_ConnectWifiDialogView.findViewById(R.id.m_LastConnectRadioButton);
            m_CancelButton = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_CancelButton);
            m_OKButton = (Button) m_ConnectWifiDialogView.findViewById(R.id.m_OKButton);

            m_CancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_ConnectWifiHintDialog.dismiss();
                }
            });

            m_OKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two radio buttons are checked independently, and the dialog is dismissed
                    // after whichever action runs.
                    if (m_CurrentConnectRadioButton.isChecked()) {
                        StartSetting();
                    }
                    // On API 23 and later, location must be on to switch networks, so the switch
                    // runs after LocationSetting reports back through onLocationSettingOpen or
                    // REQUEST_CHECK_SETTINGS.
                    if (m_LastConnectRadioButton.isChecked()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            LocationSetting.start(SelectSettingActivity.this, LocationSetting.REQUEST_CHECK_SETTINGS);
                        } else {
                            changeSSID();
                        }
                    }
                    m_ConnectWifiHintDialog.dismiss();
                }
            });

            m_ConnectWifiHintDialog.setView(m_ConnectWifiDialogView);
        }
        m_CurrentConnectRadioButton.setText(getString(R.string.CURRENT_CONNECTION) + strCurrentConnect);
        m_LastConnectRadioButton.setText(getString(R.string.LAST_CONNECTION) + strLastConnect);
    }

    /**
     * Reloads the saved default and runs the same auto-connect sequence as the not-connected path;
     * each call creates a new ConnectPrinter and replaces the stored reference.
     */
    void changeSSID() {
        LOG.i(TAG, "changeSSID");
        m_WifiAutoConnectInfo.RestoreGlobalVariable();
        CreateConnectPrinterHintDialog();
        m_ConnectPrinterHintDialog.show();
        m_ConnectPrinter = new ConnectPrinter(this, m_WifiAutoConnectInfo.GetSSID(), m_WifiAutoConnectInfo.GetPassword());
        m_ConnectPrinter.execute();
    }

    /**
     * Creates the progress dialog once. Cancelling it by back press or outside touch stops the
     * running task through both cancel(true) and SetStop(true).
     */
    void CreateConnectPrinterHintDialog() {
        if (m_ConnectPrinterHintDialog == null) {
            m_ConnectPrinterHintDialog = new AlertDialog.Builder(SelectSettingActivity.this).create();
            m_ConnectPrinterHintDialog.setTitle(R.string.CONNECT_PRINTER);
            m_ConnectPrinterDialogView = getLayoutInflater().inflate(R.layout.dialog_connect_printer, null);
            m_ConnectPrinterHintDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (m_ConnectPrinter != null) {
                        m_ConnectPrinter.cancel(true);
                        m_ConnectPrinter.SetStop(true);
                    }
                }
            });

            m_ConnectPrinterProgressBar = (ProgressBar) m_ConnectPrinterDialogView.findViewById(R.id.m_ConnectPrinterProgressBar);
            m_ConnectPrinterProgressBar.setVisibility(View.VISIBLE);
            m_ConnectPrinterProgressBar.setIndeterminate(true);

            m_ConnectPrinterMSGTextView = (TextView) m_ConnectPrinterDialogView.findViewById(R.id.m_ConnectPrinterMSGTextView);
            // Blank lines above and below the text pad the message inside the dialog.
            m_ConnectPrinterMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_ConnectPrinterHintDialog.setView(m_ConnectPrinterDialogView);
        }
    }

    /**
     * Common exit toward SettingActivity for the direct path, the keep-current choice and a
     * successful auto-connect. It dismisses the progress dialog when one exists and clears
     * keep-screen-on before starting SettingActivity with the request code handled in
     * onActivityResult.
     */
    void StartSetting() {
        LOG.d(TAG, "StartSetting");
        if (m_ConnectPrinterHintDialog != null) {
            m_ConnectPrinterHintDialog.dismiss();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivityForResult(intent, JumpInfo.REQUEST_SETTING_ACTIVITY);
    }

    /**
     * Inner auto-connect task for a given SSID and password, started with execute. Its callbacks
     * use the enclosing activity's dialog and window, so both creation sites build the progress
     * dialog before executing it.
     */
    public class ConnectPrinter extends WifiAutoConnect {
        ConnectPrinter(Context context, String strSSID, String strPassword) {
            super(context, strSSID, strPassword);
        }

        @Override
        public void ConnectionSuccess() {
            LOG.i(TAG, "ConnectPrinter ConnectionSuccess");
            // Success continues straight into the setting screen, which also dismisses the
            // progress dialog.
            StartSetting();
        }

        @Override
        public void ConnectionFail() {
            LOG.i(TAG, "ConnectionFail");
            // Failure undoes what the connect path set up (progress dialog and keep-screen-on)
            // before offering the Wi-Fi page.
            m_ConnectPrinterHintDialog.dismiss();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ShowNoWiFiDialog();
        }
    }

    /**
     * Built fresh on each call. OK opens the system Wi-Fi page through WifiSetting, and NO only
     * closes the dialog.
     */
    public void ShowNoWiFiDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectSettingActivity.this);
        alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
        alertDialog.setTitle(R.string.UNABLE_TO_CONNECT_TO_PRINTER);
        alertDialog.setMessage(R.string.PLEASE_SELECT_NETWORK);
        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WifiSetting.ShowWifiPage(SelectSettingActivity.this);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * OK reloads the stored settings and then overwrites and persists the default with m_SSID and
     * m_Password. Cancel empties both fields, so later onResume calls skip the comparison until
     * SettingActivity returns a network again.
     */
    public void ShowModifyDefaultWifiAlertDialog(String strMessage, String strTitle, int iResId) {
        AlertDialog alertDialog = new AlertDialog.Builder(SelectSettingActivity.this).create();
        alertDialog.setIcon(iResId);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_WifiAutoConnectInfo.RestoreGlobalVariable();
                m_WifiAutoConnectInfo.SetSSID(m_SSID);
                m_WifiAutoConnectInfo.SetPassword(m_Password);
                m_WifiAutoConnectInfo.SaveGlobalVariableForever();
                LOG.i("Set Default SSID ", m_WifiAutoConnectInfo.GetSSID());
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_SSID = "";
                m_Password = "";
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so there is nothing to handle.
        if (grantResults.length == 0) {
            return;
        }
        // grantResults[0] is safe to read here because the empty case returned above.
        LOG.i(TAG, "onRequestPermissionsResult " + requestCode + " " + grantResults[0]);
        // Set before checking the request code, so the onResume that follows the permission dialog
        // skips its NFC and default-network work.
        mLocationSettingOpen = true;
        if (requestCode == LocationSetting.REQUEST_CHECK_SETTINGS) {
            // Any value other than PERMISSION_GRANTED skips the settings check
            // and goes straight on to the SSID change.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Passes this activity as the ISetting callback, so the check ends in
                // onLocationSettingOpen or in onActivityResult with REQUEST_CHECK_SETTINGS.
                LocationSetting.settingCheck(SelectSettingActivity.this, this);
            } else {
                onLocationSettingOpen(true);
            }
        }
    }

    @Override
    public String getExplainMessage() {
        return getString(R.string.LOCATION_SETTING_OPEN_HINT);
    }

    @Override
    public void onLocationSettingOpen(boolean isSuccess) {
        mLocationSettingOpen = isSuccess;
        if (isSuccess) {
            changeSSID();
        }
    }
}
