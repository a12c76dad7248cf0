/*
 * Loads the printer's current Wi-Fi SSID and password when the screen opens, lets the user edit
 * and send them back, and can also write an SSID and password to a separate NFC tag. Both network
 * requests go to a fixed address and port and report through the inner handler, which closes the
 * shared progress dialog and updates the fields or shows errors. The Apply buttons hand the text
 * to NFCInfo.ChangeSSID with the inner listener. That listener's SetSSID override starts the
 * printer request or asks before a tag write. The shared mNFCInfo holds the current NFC mode,
 * which onResume reads to choose between resuming a write and checking for a tag to read. After a
 * successful change, result code 0 and the new SSID and password are returned to the caller.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NFCInfo.INfcPreview;
import com.evreza.nfc.utility.NFCInfo.NFCMode;
import com.evreza.nfc.utility.NFCWrite;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;
import com.evreza.printerprotocol.request.HitiPPR_GetWifiSetting;
import com.evreza.printerprotocol.request.HitiPPR_SetWifiSetting;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify.HintType;
import com.evreza.utility.VerifySnap;

/**
 * Activity callbacks, button clicks, handler messages and NFC callbacks all run here and share the
 * fields below.
 */
public class PrinterWifiSettingActivity extends Activity
{
    /**
     * Receives the result messages of both the get and the set request, so one switch handles
     * both.
     */
    PrinterWifiSettingHandler m_PrinterWifiSettingHandler = null;
    /**
     * One progress dialog reused by the get and the set request; it is created lazily, and each
     * caller sets its title before showing it.
     */
    AlertDialog m_PrinterWifiSettingHintDialog = null;
    View m_PrinterWifiSettingDialogView = null;
    ProgressBar m_PrinterWifiSettingProgressBar = null;
    TextView m_PrinterWifiSettingMSGTextView = null;

    EditText m_PrinterPasswordEditText = null;
    EditText m_NFCSSIDEditText = null;
    EditText m_PrinterSSIDEditText = null;
    EditText m_NFCPasswordEditText = null;

    Button m_ApplyToPrinterButton = null;
    Button mApplyToNFCButton = null;
    ImageView m_TitleImageView = null;
    ImageView m_dividerLine = null;
    ImageButton m_BackButton = null;
    ImageButton m_NFCReadInfoButton = null;
    TextView m_TitleTextView = null;

    LinearLayout m_NFCTagWriteLayout = null;
    RelativeLayout m_NFCTagReadLayout = null;

    // Progress bar
    ProgressBar m_ProgressBar = null;

    /**
     * Saved auto-connect settings; after a successful set, the password is updated here only when
     * the saved SSID equals the new one.
     */
    private GlobalVariable_WifiAutoConnectInfo m_WifiAutoConnectInfo = null;

    int m_iScreenWidth = 0;
    int m_iScreenHeight = 0;
    int m_iItemSize = 0;
    HitiPPR_GetWifiSetting m_HitiPPR_GetWifiSetting = null;
    HitiPPR_SetWifiSetting m_HitiPPR_SetWifiSetting = null;
    /**
     * Read from the intent extra in GetBundle, kept across onNewIntent, and turned into the NFC
     * printer model when a tag is written.
     */
    private String m_strProductIDString = null;
    /**
     * Becomes true only after the printer accepts new settings; it then blocks further printer
     * writes and keeps the success result when leaving.
     */
    private boolean m_bWifiChanged = false;

    /**
     * mNFCTag holds the current NFC mode, which onResume branches on; a null mNfcAdapter hides the
     * NFC sections of the screen.
     */
    NFCInfo mNFCInfo = null;
    /**
     * There are two writers, one per SSID/password pair, so each text watcher and each write is
     * tied to its own pair of fields.
     */
    NFCWrite mNFCWritePrinter = null;
    NFCWrite mNFCWriteTag = null;
    NFCListener mNFCListener = null;

    VerifySnap mVerifySnap = null;

    LogManager LOG = null;
    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_printer_wifi_setting);

        LOG = new LogManager(0);
        LOG.i(TAG, "onCreate PrinterWifiSettingActivity");

        // Get wifi auto connect pre settings
        m_WifiAutoConnectInfo = new GlobalVariable_WifiAutoConnectInfo(this);

        // Must run after LOG is created, because GetBundle logs the product ID.
        GetBundle();

        m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);
        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
        String strTitle = (String) this.getResources().getText(R.string.PrinterWiFiSettingActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);
        m_dividerLine = (ImageView) findViewById(R.id.m_dividerLine);

        m_NFCTagWriteLayout = (LinearLayout) findViewById(R.id.m_NFCTagWriteLayout);
        m_NFCTagReadLayout = (RelativeLayout) findViewById(R.id.m_NFCTagReadLayout);

        mApplyToNFCButton = (Button) findViewById(R.id.m_ApplyToNFCButton);
        // Both Apply buttons go through onApplyToPrinterButtonClicked; only the mode passed in
        // tells printer and tag apart.
        mApplyToNFCButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onApplyToPrinterButtonClicked(NFCMode.NFCWriteTag);
            }
        });

        m_ApplyToPrinterButton = (Button) findViewById(R.id.m_ApplyToPrinterButton);
        m_ApplyToPrinterButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onApplyToPrinterButtonClicked(NFCMode.NFCWritePrinter);
            }
        });

        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new ImageButton.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonClicked(v);
            }
        });

        m_NFCReadInfoButton = (ImageButton) findViewById(R.id.m_NFCReadInfoButton);
        mVerifySnap = new VerifySnap(this);
        m_NFCReadInfoButton.setOnClickListener(new ImageButton.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mVerifySnap.ShowVerifyHintDialog(HintType.NFCRead, null);
            }
        });

        // Control Setting(Progress Bar)
        m_ProgressBar = (ProgressBar) findViewById(R.id.loadThumbnailProgressBar);
        // The later GONE call wins, so this bar starts hidden.
        m_ProgressBar.setVisibility(ProgressBar.VISIBLE);
        m_ProgressBar.setVisibility(View.GONE);
        m_ProgressBar.setIndeterminate(true);

        m_PrinterSSIDEditText = (EditText) findViewById(R.id.m_PrinterSSIDEditText);
        m_PrinterPasswordEditText = (EditText) findViewById(R.id.m_PrinterPasswordEditText);
        m_NFCSSIDEditText = (EditText) findViewById(R.id.m_NFCSSIDEditText);
        m_NFCPasswordEditText = (EditText) findViewById(R.id.m_NFCPasswordEditText);

        // Initiation
        m_PrinterWifiSettingHandler = new PrinterWifiSettingHandler();
        // The get request runs in the background and reports to the handler with
        // REQUEST_GET_WIFI_SETTING or one of the error states.
        m_HitiPPR_GetWifiSetting = new HitiPPR_GetWifiSetting(this, "192.168.5.1", 54321, m_PrinterWifiSettingHandler);

        // The dialog must exist before the request starts, because every handler branch dismisses
        // it; this title replaces the default one set at creation.
        CreatePrinterWifiSettingHintDialog();
        m_PrinterWifiSettingHintDialog.show();
        m_PrinterWifiSettingHintDialog.setTitle(R.string.GETTING_DATA_FROM_PRINTER);
        m_HitiPPR_GetWifiSetting.start();

        // NFC
        mNFCInfo = NFCInfo.NewNFCInfo(mNFCInfo);
        mNFCListener = new NFCListener();
        {
            mNFCWritePrinter = new NFCWrite(this, mNFCListener);
            // NFC write to a separate tag
            mNFCWriteTag = new NFCWrite(this, mNFCListener);
        }

        // Each watcher is an inner object of its writer and gets the matching password field.
        m_PrinterSSIDEditText.addTextChangedListener(mNFCWritePrinter.new CTextWatcher(m_PrinterPasswordEditText));
        m_NFCSSIDEditText.addTextChangedListener(mNFCWriteTag.new CTextWatcher(m_NFCPasswordEditText));
        m_NFCPasswordEditText.setEnabled(false);

    }

    @Override
    protected void onStart()
    {
        LOG.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent Intent)
    {
        LOG.i(TAG, "onNewIntent =" + m_strProductIDString);

        // Keep the product ID in the new intent
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
        Intent.putExtras(bundle);
        setIntent(Intent);

        super.onNewIntent(Intent);
    }

    @Override
    protected void onResume()
    {
        LOG.i("onResume()", "PrinterWifiSettingActivity");
        super.onResume();

        // Any mode other than NFCRead means a write was pending when the activity paused; NFC is
        // set up for writing again and SetWriteStaus shows the write dialog once more. Otherwise
        // NFC is checked for reading, and the callback never asks to stop.
        if (mNFCInfo.mNFCTag != NFCMode.NFCRead)
        {
            mNFCInfo = NFCInfo.WriteNFC(mNFCInfo, this);
            mNFCListener.SetWriteStaus(mNFCInfo.mNFCTag);
        } else
        {
            NFCInfo.CheckNFC(mNFCListener, this, new INfcPreview()
            {

                @Override
                public void GetNfcData(NFCInfo nfcInfo)
                {
                    mNFCInfo = nfcInfo;
                    if (mNFCInfo.mNfcAdapter == null)
                    {
                        m_NFCTagWriteLayout.setVisibility(View.INVISIBLE);
                        m_dividerLine.setVisibility(View.GONE);
                        m_NFCTagReadLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public boolean IsStop()
                {
                    return false;
                }
            });
        }

        // Checked after both branches as well, because the read-branch callback may only hide the
        // layouts when it runs.
        if (mNFCInfo.mNfcAdapter == null)
        {
            m_NFCTagWriteLayout.setVisibility(View.INVISIBLE);
            m_NFCTagReadLayout.setVisibility(View.INVISIBLE);
            m_dividerLine.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause()
    {
        LOG.i("onPause()", "PrinterWifiSettingActivity");
        // NFC dispatch is turned off on every pause; onResume sets NFC up again each time.
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        LOG.i("onStop()", "PrinterWifiSettingActivity");
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        LOG.i("onDestroy", "PrinterWifiSettingActivity");
        super.onDestroy();
    }

    // Receive data from other activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If the intent or its extras are missing, the product ID stays null.
     */
    private void GetBundle()
    {
        if (getIntent() != null)
        {
            // Get product ID
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                m_strProductIDString = bundle.getString("BUNDLE_MSG_WIRELESS_TYPE");
            }
        }

        LOG.i("GetBundle() m_strProductIDString", "=" + m_strProductIDString);
    }

    /**
     * Result code 0 carries the new SSID and password. onBackButtonClicked leaves it in place
     * because the changed flag is now true.
     */
    private void SetDefaultWifiInfo(String strSSID, String strPassword)
    {
        m_bWifiChanged = true;

        Intent Intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_MSG_SSID", strSSID);
        bundle.putString("BUNDLE_MSG_PASSWORD", strPassword);
        Intent.putExtras(bundle);

        setResult(0, Intent);
    }

    /**
     * Result code 1 means nothing changed; otherwise the result from SetDefaultWifiInfo is kept.
     * The view argument is not used, so onBackPressed and the alert's OK can pass null.
     */
    public void onBackButtonClicked(View v)
    {
        if (m_bWifiChanged == false)
        {
            setResult(1);
        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        onBackButtonClicked(null);
    }

    /**
     * For the printer, a second write after a successful change is refused with the WiFiChanged
     * alert, and pressing OK on it closes the activity. Tag writes are never blocked and use the
     * NFC fields.
     */
    public void onApplyToPrinterButtonClicked(NFCMode mNFCMode)
    {
        if (mNFCMode == NFCMode.NFCWritePrinter)
        {
            if (m_bWifiChanged == true)
            {
                String strTitle = getString(R.string.ERROR);
                String strMSG = getString(R.string.WiFiChanged);
                ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
            } else
            {
                NFCInfo.ChangeSSID(mNFCMode, mNFCListener, m_PrinterSSIDEditText.getText().toString(), m_PrinterPasswordEditText.getText().toString());
            }

        } else
        {
            NFCInfo.ChangeSSID(mNFCMode, mNFCListener, m_NFCSSIDEditText.getText().toString(), m_NFCPasswordEditText.getText().toString());
        }
    }

    /**
     * The null check means the dialog and its view are built only once; later calls reuse them.
     */
    void CreatePrinterWifiSettingHintDialog()
    {
        if (m_PrinterWifiSettingHintDialog == null)
        {
            // create AlertDialog and set title
            m_PrinterWifiSettingHintDialog = (new AlertDialog.Builder(PrinterWifiSettingActivity.this)).create();
            m_PrinterWifiSettingHintDialog.setCanceledOnTouchOutside(false);
            m_PrinterWifiSettingHintDialog.setCancelable(false);
            m_PrinterWifiSettingHintDialog.setTitle(R.string.SETTING_DATA_TO_PRINTER);

            // set content view for adjust gui
            m_PrinterWifiSettingDialogView = getLayoutInflater().inflate(R.layout.dialog_printer_wifi_setting, null);

            m_PrinterWifiSettingProgressBar = (ProgressBar) m_PrinterWifiSettingDialogView.findViewById(R.id.m_PrinterWifiSettingProgressBar);
            m_PrinterWifiSettingProgressBar.setVisibility(ProgressBar.VISIBLE);
            m_PrinterWifiSettingProgressBar.setIndeterminate(true);

            m_PrinterWifiSettingMSGTextView = (TextView) m_PrinterWifiSettingDialogView.findViewById(R.id.m_PrinterWifiSettingMSGTextView);
            m_PrinterWifiSettingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");

            m_PrinterWifiSettingHintDialog.setView(m_PrinterWifiSettingDialogView);
        }
    }

    /**
     * Every branch dismisses the progress dialog and clears the keep-screen-on flag that SetSSID
     * sets before a write.
     */
    class PrinterWifiSettingHandler extends MSGHandler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // On success, the result for the caller is stored, the saved auto-connect password
                // is updated if the SSID matches, and the user is offered an NFC write of the same
                // values.
                case RequestState.REQUEST_SET_WIFI_SETTING:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();

                    String strTitle = getString(R.string.COMPLETE);
                    String strMSG = getString(R.string.SET_SSID_AND_PASSWORD_SUCCESS);

                    if (mNFCInfo.mNfcAdapter != null)
                    {
                        // The extra NFC line is added only on devices with an NFC adapter, the
                        // same condition under which the dialog's OK starts a write.
                        strMSG = strMSG + "\n" + getString(R.string.NFC_SET_SSID_AND_PASSWORD_MSG);
                    }

                    m_bWifiChanged = true;
                    SetDefaultWifiInfo(m_PrinterSSIDEditText.getText().toString(), m_PrinterPasswordEditText.getText().toString());
                    // Reloads the saved settings first, so the comparison below uses the stored
                    // SSID. Example: stored SSID "Printer-A" and field "Printer-A" store the
                    // field's password; stored "Printer-B" leaves everything untouched.
                    m_WifiAutoConnectInfo.RestoreGlobalVariable();

                    LOG.i("m_WifiAutoConnectInfo.GetSSID() ", "" + m_WifiAutoConnectInfo.GetSSID());
                    if (m_WifiAutoConnectInfo.GetSSID() != null)
                    {
                        if (m_WifiAutoConnectInfo.GetSSID().equals(m_PrinterSSIDEditText.getText().toString()))
                        {
                            if (m_PrinterPasswordEditText.getText().length() == 0)
                            {
                                m_WifiAutoConnectInfo.SetPassword("");
                            } else
                            {
                                m_WifiAutoConnectInfo.SetPassword(m_PrinterPasswordEditText.getText().toString());
                            }

                            m_WifiAutoConnectInfo.SaveGlobalVariableForever();
                        }

                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // With an adapter, OK here calls SetWriteStaus(NFCWritePrinter), which writes
                    // the printer's values to a tag.
                    mNFCListener.ShowNFCWriteDialog(strMSG, strTitle, NFCMode.NFCWritePrinter);
                }
                    break;
                case RequestState.REQUEST_TIMEOUT_ERROR:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The error text comes from the "MSG" extra; if it is absent, the alert shows
                    // a title only.
                    Bundle buddle = msg.getData();
                    String strTitle = getString(R.string.ERROR);
                    String strMSG = null;

                    if (buddle != null)
                    {
                        strMSG = buddle.getString("MSG");
                    }

                    ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
                }
                    break;
                // Get and set failures share one path and show the message sent with the error.
                case RequestState.REQUEST_GET_WIFI_SETTING_ERROR:
                case RequestState.REQUEST_SET_WIFI_SETTING_ERROR:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();
                    Bundle buddle = msg.getData();
                    String strTitle = getString(R.string.ERROR);
                    String strMSG = null;

                    if (buddle != null)
                    {
                        strMSG = buddle.getString("MSG");
                    }

                    ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                    break;
                // A null SSID or key from the printer is shown as an empty field, not as the text
                // "null".
                case RequestState.REQUEST_GET_WIFI_SETTING:
                {
                    m_PrinterWifiSettingHintDialog.dismiss();
                    m_PrinterSSIDEditText.setText(m_HitiPPR_GetWifiSetting.GetAttrSSID() == null ? "" : m_HitiPPR_GetWifiSetting.GetAttrSSID());
                    m_PrinterPasswordEditText.setText(m_HitiPPR_GetWifiSetting.GetAttrSecurityKey() == null ? "" : m_HitiPPR_GetWifiSetting.GetAttrSecurityKey());
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                    break;
            }
        }
    }

    /**
     * The OK handler compares the message with the WiFiChanged string. Only that alert also leaves
     * the activity, through onBackButtonClicked.
     */
    public void ShowAlertDialog(final String strMessage, final String strTitle, final int iResId)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrinterWifiSettingActivity.this);
        alertDialog.setIcon(iResId);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);

        // Add the buttons
        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                if (getString(R.string.WiFiChanged).equals(strMessage))
                {
                    onBackButtonClicked(null);
                }
            }
        });

        // Create the AlertDialog
        alertDialog.show();
    }

    /**
     * Receives NFC read, write and password-check callbacks and writes the SSID and password from
     * the current field text.
     */
    class NFCListener extends NfcListener
    {

        @Override
        public void ReadNFCSuccess(Context context, NFCInfo mNFCInfo)
        {
            // Only the SSID is filled from a read tag; the password field is left as it is.
            m_NFCSSIDEditText.setText(mNFCInfo.mSSID == null ? "" : mNFCInfo.mSSID);
        }

        @Override
        public void WriteDialogClose()
        {
            // Going back to read mode makes the next onResume check for tags to read instead of
            // resuming a write.
            SetWriteStaus(NFCMode.NFCRead);
        }

        /**
         * Records the mode in the shared mNFCInfo before writing, so onResume can resume the
         * write. NFCRead only records the mode.
         */
        void SetWriteStaus(NFCMode nfcMode)
        {
            mNFCInfo.mNFCTag = nfcMode;
            if (nfcMode == NFCMode.NFCWritePrinter)
            {
                RunNFCWrite(mNFCWritePrinter, m_PrinterSSIDEditText.getText().toString(), m_PrinterPasswordEditText.getText().toString());
            } else if (nfcMode == NFCMode.NFCWriteTag)
            {
                RunNFCWrite(mNFCWriteTag, m_NFCSSIDEditText.getText().toString(), m_NFCPasswordEditText.getText().toString());
            }
        }

        void RunNFCWrite(NFCWrite mNFCWriter, String strSSID, String strPassword)
        {
            // An empty password is sent as null, and the printer model is taken from the product
            // ID given by the caller.
            mNFCWriter.SetWriteInfo(strSSID, "".equals(strPassword) ? null : strPassword, NFCInfo.GetPrinterModelForNFC(m_strProductIDString));
            mNFCWriter.ShowWriteDialog();
            mNFCWriter.WriteTagProcess(mNFCInfo);
        }

        /**
         * Printer mode keeps the screen on, shows the progress dialog and starts a new set request
         * built from the current field text. Tag mode asks for confirmation first.
         */
        @Override
        public void SetSSID(NFCMode nfcMode)
        {
            if (nfcMode == NFCMode.NFCWritePrinter)
            {

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                CreatePrinterWifiSettingHintDialog();
                m_PrinterWifiSettingHintDialog.setTitle(R.string.SETTING_DATA_TO_PRINTER);
                m_PrinterWifiSettingHintDialog.show();

                m_HitiPPR_SetWifiSetting = new HitiPPR_SetWifiSetting(PrinterWifiSettingActivity.this, "192.168.5.1", 54321,
                        m_PrinterWifiSettingHandler);

                m_HitiPPR_SetWifiSetting.SetSSID(m_PrinterSSIDEditText.getText().toString());
                m_HitiPPR_SetWifiSetting.SetPassword(m_PrinterPasswordEditText.getText().toString());

                m_HitiPPR_SetWifiSetting.start();

            } else if (nfcMode == NFCMode.NFCWriteTag)
            {
                ShowNFCWriteDialog(getString(R.string.NFC_WRITE_DIALOG), getString(R.string.WARNNING), nfcMode);
            }
        }

        /**
         * With no NFC adapter, only OK is shown and it just closes the dialog. With an adapter, OK
         * starts a write in the given mode and Cancel returns to read mode. A null title leaves
         * out both the title and the icon.
         */
        public void ShowNFCWriteDialog(final String strMessage, final String strTitle, final NFCMode nfcMode)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrinterWifiSettingActivity.this);
            if (strTitle != null)
            {
                alertDialog.setIcon(android.R.drawable.ic_menu_info_details);
                alertDialog.setTitle(strTitle);
            }
            alertDialog.setMessage(strMessage);

            // Add the buttons
            alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    if (mNFCInfo.mNfcAdapter != null)
                    {
                        SetWriteStaus(nfcMode);
                    }
                    dialog.dismiss();
                }
            });

            // Set other dialog properties
            if (mNFCInfo.mNfcAdapter != null)
            {
                alertDialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        SetWriteStaus(NFCMode.NFCRead);
                        dialog.dismiss();
                    }
                });
            }

            // Create the AlertDialog
            alertDialog.show();
        }

        /**
         * Shows the password-rule alert; no request or write is started from here.
         */
        @Override
        public void PasswordRuleError()
        {
            String strTitle = getString(R.string.PASSWORD_SETTING);
            String strMSG = getString(R.string.PASSWORD_SETTING_ALERT_MSG);
            ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
        }

    }

}
