/*
 * Shows a list of printer settings and refreshes it from the printer. Each time the page starts,
 * it launches a request that reads all settings over a socket, and a cancelable wait dialog keeps
 * the back button disabled until an answer arrives. Results come back as Messages to
 * SettingHandler, which rewrites rows of m_strSettingList in place, decides whether newer firmware
 * exists, and stores the printer's SSID and key. SettingAdapter draws that list, and list
 * positions equal the REQUEST_SETTING_ITEM_ constants, so a click maps straight to a sub-screen
 * started for result. Leaving through back, the wait dialog's cancel, or the error dialog's OK
 * returns result code 24 with the SSID and key. The same exit sets m_bBackSettingPage, which both
 * silences late messages and makes onStart finish instead of reading again.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;
import com.evreza.printerprotocol.WirelessType;
import com.evreza.printerprotocol.request.HitiPPR_GetAllSetting;
import com.evreza.printerprotocol.utility.BurnFWUtility;
import com.evreza.service.upload.UploadUtility;
import com.evreza.utility.LogManager;

import java.util.LinkedList;

public class SettingActivity extends Activity
{

    /**
     * These six constants serve as row positions in m_strSettingList and as request codes for
     * startActivityForResult. SetSettingItem adds rows in exactly this order, so the values must
     * stay 0 to 5 and in step with it.
     */
    final int REQUEST_SETTING_ITEM_FIRMWARE_VERSION = 0;
    final int REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL = 1;
    final int REQUEST_SETTING_ITEM_PRINTER_STATUS = 2;
    final int REQUEST_SETTING_ITEM_AUTO_POWER_OFF = 3;
    final int REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS = 4;
    final int REQUEST_SETTING_ITEM_ABOUT_APP = 5;
    /**
     * Localized row labels, filled by SetSettingItem. They stay null until onCreate runs.
     */
    String SETTING_ITEM_FIRMWARE_VERSION = null;
    String SETTING_ITEM_PRINTER_BATTERY_LEVEL = null;
    String SETTING_ITEM_PRINTER_STATUS = null;
    String SETTING_ITEM_AUTO_POWER_OFF = null;
    String SETTING_ITEM_PRINTER_WIFI_SETTINGS = null;
    String SETTING_ITEM_ABOUT_APP = null;
    /**
     * The wait dialog is built once by CreateSettingHintDialog and shown again on every onStart.
     */
    AlertDialog m_SettingHintDialog = null;
    View m_SettingDialogView = null;
    ProgressBar m_SettingProgressBar = null;
    TextView m_SettingMSGTextView = null;
    /**
     * One display string per row. SettingHandler replaces entries by index once printer data
     * arrives, so the list must keep exactly one entry per REQUEST_SETTING_ITEM_ constant.
     */
    LinkedList<String> m_strSettingList = null;
    SettingAdapter m_SettingAdapter = null;
    ListView m_SettingListView = null;
    /**
     * Row count reported by SettingAdapter.getCount. It is fixed at 6 after SetSettingItem, since
     * rows are later replaced and never added.
     */
    private int m_iTotalSetting = 0;
    SettingHandler m_SettingHandler = null;
    AlertDialog m_CheckBurnFWAlertDialog = null;

    ImageView m_TitleImageView = null;
    ImageButton m_BackButton = null;
    TextView m_TitleTextView = null;
    ProgressBar m_ProgressBar = null;

    /**
     * Screen size in pixels, read once in onCreate. SettingAdapter uses it to size rows.
     */
    int m_iScreenWidth = 0;
    int m_iScreenHeight = 0;
    /**
     * Row height, one sixth of the screen width. For example, a 1080-pixel-wide screen gives
     * 180-pixel rows, and the About row gets 360.
     */
    int m_iItemSize = 0;
    /**
     * Set by SettingHandler when the printer's firmware is older than the newest known version. It
     * enables the firmware row's click and its arrow and update icons.
     */
    boolean m_boNewFW = false;

    HitiPPR_GetAllSetting m_HitiPPR_GetAllSetting = null;
    /**
     * Product ID sent to the firmware and Wi-Fi screens. It holds this default until the printer
     * reports its own ID.
     */
    String m_strProductIDString = WirelessType.TYPE_P231;

    /**
     * Wi-Fi credentials read from the printer. They are returned to the caller on exit only when
     * the SSID is not empty.
     */
    String m_SSID = "";
    String m_Password = "";
    /**
     * Once true, SettingHandler ignores every message and onStart finishes the page. Back, the
     * wait dialog's cancel, and a Wi-Fi cancel that carries extras all set it.
     */
    boolean m_bBackSettingPage = false;

    /**
     * Kept from the NFC check in onResume so onPause can pass it to disableForegroundDispatch.
     */
    NFCInfo mNFCInfo = null;

    LogManager LOG = null;
    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the static list of six labelled rows before any printer data exists. Reading from
        // the printer is left to onStart, so it repeats each time the page becomes visible.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        LOG = new LogManager(0);
        LOG.i(TAG, "onCreate SettingActivity");
        // Stops the upload service while this page talks to the printer.
        UploadUtility.stopUploadService(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_iScreenWidth = dm.widthPixels;
        m_iScreenHeight = dm.heightPixels;
        // Every row's height derives from this value, including the About row, which gets twice
        // this height.
        m_iItemSize = m_iScreenWidth / 6;
        m_TitleImageView = (ImageView) findViewById(R.id.m_TitleImageView);
        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
        String strTitle = (String) getResources().getText(R.string.SettingActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);
        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(v -> onBackButtonClicked(v));
        m_ProgressBar = (ProgressBar) findViewById(R.id.loadThumbnailProgressBar);
        m_ProgressBar.setVisibility(View.VISIBLE);
        m_ProgressBar.setVisibility(View.GONE);
        m_ProgressBar.setIndeterminate(true);
        // The list must exist before SetSettingItem fills it and before the adapter is attached,
        // because getCount and getView read it.
        m_strSettingList = new LinkedList<>();
        SetSettingItem();
        m_SettingListView = (ListView) findViewById(R.id.m_SettingListView);
        m_SettingListView.setOnItemClickListener(
            (parent, v, position, id) -> onSettingListViewItemClicked(
                parent,
                v,
                position,
                id
            ));
        m_SettingListView.setCacheColorHint(Color.TRANSPARENT);
        if (m_SettingAdapter == null)
        {
            m_SettingAdapter = new SettingAdapter();
        }
        m_SettingListView.setAdapter(m_SettingAdapter);
        m_SettingAdapter.notifyDataSetChanged();
        // Created last. Only onStart uses it, so it exists before any request can post to it.
        m_SettingHandler = new SettingHandler();
    }

    @Override
    protected void onStart()
    {
        LOG.i("onStart()", TAG);
        super.onStart();
        // When returning from a sub-screen after an exit was requested, the page closes instead of
        // querying the printer again.
        if (m_bBackSettingPage)
        {
            finish();
        }
        else
        {
            // Keeps the screen on while waiting for the printer. Each handler case clears this
            // flag when a result arrives.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Stops a reader left from an earlier start, so only one request posts to the handler
            // at a time.
            if (m_HitiPPR_GetAllSetting != null)
            {
                m_HitiPPR_GetAllSetting.Stop();
            }
            m_HitiPPR_GetAllSetting = new HitiPPR_GetAllSetting(
                this,
                "192.168.5.1",
                54321,
                m_SettingHandler
            );
            m_HitiPPR_GetAllSetting.start();
            // Closes a firmware prompt left from the previous read, since a new read may show it
            // again.
            if (m_CheckBurnFWAlertDialog != null && m_CheckBurnFWAlertDialog.isShowing())
            {
                m_CheckBurnFWAlertDialog.cancel();
            }
            CreateSettingHintDialog();
            m_SettingHintDialog.show();
            // Back stays disabled until SettingHandler gets a result. Until then, the wait
            // dialog's cancel is the way out.
            m_BackButton.setEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers NFC handling while the page is in front. Only the delivered NFCInfo is kept,
        // and IsStop always answers false.
        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview()
        {
            @Override
            public void GetNfcData(NFCInfo nci)
            {
                mNFCInfo = nci;
            }

            @Override
            public boolean IsStop()
            {
                return false;
            }
        });
        LOG.i("onResume()", "SettingActivity");
    }

    @Override
    protected void onPause()
    {
        // Undoes the NFC registration from onResume before the page leaves the foreground.
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        super.onPause();
        LOG.i("onPause()", "SettingActivity");
        // Stops the settings request and closes its socket, so a paused page does not keep the
        // connection open. onStart will create a fresh request.
        if (m_HitiPPR_GetAllSetting != null)
        {
            m_HitiPPR_GetAllSetting.Stop();
            m_HitiPPR_GetAllSetting.CloseSocket();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LOG.i("onStop()", "SettingActivity");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.i("onDestroy", "SettingActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.i("SettingActivity onActivityResult ", "" + data);
        // A cancel from the printer Wi-Fi settings screen that carries extras is passed up
        // unchanged, and this page then closes itself in onStart.
        if (requestCode == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS && resultCode == Activity.RESULT_CANCELED)
        {
            setResult(Activity.RESULT_CANCELED, data);
            if (data != null && data.getExtras() != null)
            {
                m_bBackSettingPage = true;
            }
        }
    }

    /**
     * Also called with a null view by onBackPressed, the wait dialog's cancel and the error
     * dialog's OK, so it must not use v. It sets the exit flag first so that late handler messages
     * are ignored.
     */
    public void onBackButtonClicked(View v)
    {
        m_bBackSettingPage = true;
        Intent intent = new Intent();
        // Credentials are attached only after the printer has reported a non-empty SSID. Otherwise
        // the caller gets result 24 with no extras.
        if (m_SSID.length() > 0)
        {
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_MSG_SSID", m_SSID);
            bundle.putString("BUNDLE_MSG_PASSWORD", m_Password);
            intent.putExtras(bundle);
        }
        setResult(24, intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        LOG.i("onBackPressed", "SettingActivity");
        onBackButtonClicked(null);
    }

    /**
     * The add order fixes row positions 0 to 5, which must match the REQUEST_SETTING_ITEM_
     * constants. SettingHandler and DispatchCommand both index by those constants.
     */
    void SetSettingItem()
    {
        SETTING_ITEM_FIRMWARE_VERSION = getString(R.string.FIRMWARE_VERSION);
        SETTING_ITEM_PRINTER_BATTERY_LEVEL = getString(R.string.PRINTER_BATTERY_LEVEL);
        SETTING_ITEM_PRINTER_STATUS = getString(R.string.PRINTER_STATUS);
        SETTING_ITEM_AUTO_POWER_OFF = getString(R.string.AUTO_POWER_OFF);
        SETTING_ITEM_PRINTER_WIFI_SETTINGS = getString(R.string.PRINTER_WIFI_SETTINGS);
        SETTING_ITEM_ABOUT_APP = getString(R.string.ABOUT_APP);
        m_strSettingList.add(SETTING_ITEM_FIRMWARE_VERSION);
        m_strSettingList.add(SETTING_ITEM_PRINTER_BATTERY_LEVEL);
        m_strSettingList.add(SETTING_ITEM_PRINTER_STATUS);
        m_strSettingList.add(SETTING_ITEM_AUTO_POWER_OFF);
        m_strSettingList.add(SETTING_ITEM_PRINTER_WIFI_SETTINGS);
        m_strSettingList.add(SETTING_ITEM_ABOUT_APP);
        m_iTotalSetting = m_strSettingList.size();
    }

    /**
     * The clicked position serves directly as the command, because rows are in constant order.
     */
    public void onSettingListViewItemClicked(AdapterView<?> parent, View v, int position, long id)
    {
        LOG.i("SettingName", m_strSettingList.get(position));
        DispatchCommand(position);
    }

    /**
     * Maps a row id onto the matching REQUEST_SETTING_ITEM_ value. Ids 0 to 5 come back unchanged,
     * and any other id gives -1, which matches no row.
     */
    int GetWhatSettingItem(int id)
    {
        int iSelectItem = -1;
        if (id == REQUEST_SETTING_ITEM_FIRMWARE_VERSION)
        {
            iSelectItem = REQUEST_SETTING_ITEM_FIRMWARE_VERSION;
        }
        else if (id == REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL)
        {
            iSelectItem = REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL;
        }
        else if (id == REQUEST_SETTING_ITEM_PRINTER_STATUS)
        {
            iSelectItem = REQUEST_SETTING_ITEM_PRINTER_STATUS;
        }
        else if (id == REQUEST_SETTING_ITEM_AUTO_POWER_OFF)
        {
            iSelectItem = REQUEST_SETTING_ITEM_AUTO_POWER_OFF;
        }
        else if (id == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS)
        {
            iSelectItem = REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS;
        }
        else if (id == REQUEST_SETTING_ITEM_ABOUT_APP)
        {
            iSelectItem = REQUEST_SETTING_ITEM_ABOUT_APP;
        }
        return iSelectItem;
    }

    /**
     * Only three positions do anything. Firmware (0) opens the firmware screen only when m_boNewFW
     * is true, auto power off (3) opens its screen, and Wi-Fi settings (4) opens its screen with
     * the product ID. Battery, status and About rows ignore clicks. Each screen is started with
     * its position as the request code, which onActivityResult checks.
     */
    void DispatchCommand(int position)
    {
        Intent intent = null;
        Bundle bundle = null;
        if (position == REQUEST_SETTING_ITEM_FIRMWARE_VERSION)
        {
            if (m_boNewFW)
            {
                intent = new Intent(getApplicationContext(), BurnFirmwareActivity.class);
                bundle = new Bundle();
                bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SETTING_ITEM_FIRMWARE_VERSION);
            }
        }
        else if (position == REQUEST_SETTING_ITEM_AUTO_POWER_OFF)
        {
            intent = new Intent(getApplicationContext(), SetAutoPowerOffActivity.class);
            startActivityForResult(intent, REQUEST_SETTING_ITEM_AUTO_POWER_OFF);
        }
        else if (position == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS)
        {
            intent = new Intent(getApplicationContext(), PrinterWifiSettingActivity.class);
            bundle = new Bundle();
            bundle.putString("BUNDLE_MSG_WIRELESS_TYPE", m_strProductIDString);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS);
        }
    }

    /**
     * Builds the dialog only on first use and afterwards reuses it with its progress view.
     * Cancelling it by touch or back stops the request and leaves the page as the back button
     * does.
     */
    void CreateSettingHintDialog()
    {
        if (m_SettingHintDialog == null)
        {
            m_SettingHintDialog = new AlertDialog.Builder(this).create();
            m_SettingHintDialog.setCanceledOnTouchOutside(true);
            m_SettingHintDialog.setCancelable(true);
            m_SettingHintDialog.setTitle(R.string.GETTING_DATA_FROM_PRINTER);
            m_SettingDialogView = getLayoutInflater().inflate(R.layout.dialog_setting, null);
            m_SettingProgressBar = (ProgressBar) m_SettingDialogView.findViewById(R.id.m_SettingProgressBar);
            m_SettingProgressBar.setVisibility(View.VISIBLE);
            m_SettingProgressBar.setIndeterminate(true);
            m_SettingMSGTextView = (TextView) m_SettingDialogView.findViewById(R.id.m_SettingMSGTextView);
            m_SettingMSGTextView.setText("\n" + getString(R.string.PLEASE_WAIT) + "\n");
            m_SettingHintDialog.setView(m_SettingDialogView);
            m_SettingHintDialog.setOnCancelListener(dialog -> {
                if (m_HitiPPR_GetAllSetting != null)
                {
                    m_HitiPPR_GetAllSetting.Stop();
                }
                dialog.dismiss();
                onBackButtonClicked(null);
            });
        }
    }

    /**
     * Bitwise AND of two bytes, for example 11 and 2 give 2, so a non-zero result means a masked
     * bit is set.
     */
    byte CheckBit(byte bCheck, byte bMask)
    {
        return (byte) (bCheck & bMask);
    }

    /**
     * Posts a code to SettingHandler, adding the text under the key "MSG" only when it is not
     * null. This is the key the handler's error cases read.
     */
    void SendMessage(int iMsg, String strMsg)
    {
        Message msg = Message.obtain();
        msg.what = iMsg;
        if (strMsg != null)
        {
            Bundle buddle = new Bundle();
            buddle.putString("MSG", strMsg);
            msg.setData(buddle);
        }
        m_SettingHandler.sendMessage(msg);
    }

    /**
     * Informational dialog whose OK only closes it, so the user stays on the page.
     */
    public void ShowAlertDialog(String strMessage, String strTitle, int iResId)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(iResId);
        alertDialog.setTitle(strTitle);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(
            getString(R.string.OK),
            (dialog, which) -> { });
        alertDialog.show();
    }

    /**
     * Not cancelable, and OK leaves the page through onBackButtonClicked. This is used when the
     * settings could not be read at all.
     */
    public void ShowErrorDialog(String strMessage, String strTitle, int iResId)
    {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
        errorDialog.setCancelable(false);
        errorDialog.setIcon(iResId);
        errorDialog.setTitle(strTitle);
        errorDialog.setMessage(strMessage);
        errorDialog.setPositiveButton(
            getString(R.string.OK),
            (dialog, which) -> onBackButtonClicked(null));
        errorDialog.show();
    }

    /**
     * Translates printer state codes 0 to 3 into text. Any other code gives null.
     */
    String GetPrinterStatus(Byte bStatus)
    {
        String reStr = null;
        if (bStatus.byteValue() == 0)
        {
            reStr = getString(R.string.PRINTER_STATUS_INITIALIZING);
        }
        else if (bStatus.byteValue() == 1)
        {
            reStr = getString(R.string.PRINTER_STATUS_IDLE);
        }
        else if (bStatus.byteValue() == 2)
        {
            reStr = getString(R.string.PRINTER_STATUS_PRINTING);
        }
        else if (bStatus.byteValue() == 3)
        {
            reStr = getString(R.string.PRINTER_STATUS_PAUSED);
        }
        return reStr;
    }

    /**
     * Only these seven durations have text, and any other count gives null. Each string starts
     * with a space because it is appended directly after the label. For example, 120 seconds gives
     * " 2 " followed by the minutes word.
     */
    String GetAutoPowerOff(int iSeconds)
    {
        String reStr = null;
        if (iSeconds == 30)
        {
            reStr = " 30 " + getString(R.string.SECS);
        }
        else if (iSeconds == 60)
        {
            reStr = " 1 " + getString(R.string.MIN);
        }
        else if (iSeconds == 120)
        {
            reStr = " 2 " + getString(R.string.MINS);
        }
        else if (iSeconds == 180)
        {
            reStr = " 3 " + getString(R.string.MINS);
        }
        else if (iSeconds == 1200)
        {
            reStr = " 20 " + getString(R.string.MINS);
        }
        else if (iSeconds == 3600)
        {
            reStr = " 60 " + getString(R.string.MINS);
        }
        else if (iSeconds == 0)
        {
            reStr = " " + getString(R.string.OFF);
        }
        return reStr;
    }

    /**
     * The dialog is built once and reused. OK runs DispatchCommand(0), which opens the firmware
     * screen because this prompt is only shown once m_boNewFW is set.
     */
    public void ShowBurnFWDialog()
    {
        String strTitle = getString(R.string.ERROR);
        String strMessage = getString(R.string.SUGGEST_UPDATE_FIRMWARE);
        if (m_CheckBurnFWAlertDialog == null)
        {
            m_CheckBurnFWAlertDialog = new AlertDialog.Builder(this).create();
            m_CheckBurnFWAlertDialog.setCancelable(false);
            m_CheckBurnFWAlertDialog.setCanceledOnTouchOutside(false);
            m_CheckBurnFWAlertDialog.setIcon(android.R.drawable.ic_menu_info_details);
            m_CheckBurnFWAlertDialog.setTitle(strTitle);
            m_CheckBurnFWAlertDialog.setMessage(strMessage);
            m_CheckBurnFWAlertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        DispatchCommand(0);
                    }
                });
            m_CheckBurnFWAlertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL),
                (dialog, which) -> { });
        }
        m_CheckBurnFWAlertDialog.show();
    }

    /**
     * Runs each result posted by the settings request. All cases dismiss the wait dialog,
     * re-enable back and clear the keep-screen-on flag. Every message is dropped once an exit has
     * started, because the views may be finishing.
     */
    class SettingHandler extends MSGHandler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!m_bBackSettingPage)
            {
                Bundle buddle = null;
                String strTitle = null;
                String strMSG = null;
                String strTemp = null;
                String strGetVersion = null;
                String strUpdateVersion = null;
                Pair<Integer, String> retPair = null;
                switch (msg.what)
                {
                    // Reading the settings was cancelled
                    case RequestState.REQUEST_TIMEOUT_ERROR:
                    {
                        // A timeout leaves the user on the page with a plain alert, unlike the
                        // read error below, which exits.
                        m_SettingHintDialog.dismiss();
                        m_BackButton.setEnabled(true);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        buddle = msg.getData();
                        strTitle = getString(R.string.ERROR);
                        strMSG = null;
                        if (buddle != null)
                        {
                            strMSG = buddle.getString("MSG");
                        }
                        ShowAlertDialog(strMSG, strTitle, android.R.drawable.ic_menu_info_details);
                        break;
                    }
                    // Settings received from the printer
                    case RequestState.REQUEST_SETTING_ITEM_ALL:
                    {
                        m_SettingHintDialog.dismiss();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        m_BackButton.setEnabled(true);
                        // Each row is updated by removing its entry and inserting the new text at
                        // the same index, so positions and the row count stay fixed.
                        strTemp =
                            getString(R.string.FIRMWARE_VERSION) + " " + m_HitiPPR_GetAllSetting.GetAttrFirmwareVersionString();
                        m_strSettingList.remove(REQUEST_SETTING_ITEM_FIRMWARE_VERSION);
                        m_strSettingList.add(
                            REQUEST_SETTING_ITEM_FIRMWARE_VERSION,
                            strTemp
                        );
                        // The version is made comparable by deleting dots and keeping the first
                        // four characters as a number. For example, "1.05.02" becomes "10502",
                        // then "1050", which is compared numerically with the newest version's
                        // string.
                        strGetVersion =
                            m_HitiPPR_GetAllSetting.GetAttrFirmwareVersionString().replace(".", "").substring(
                                0,
                                4
                            );
                        LOG.i("strGetVersion", strGetVersion);
                        // The printer's real product ID replaces the default and selects which
                        // firmware list is checked.
                        m_strProductIDString = m_HitiPPR_GetAllSetting.GetAttrProductIDString();
                        retPair = BurnFWUtility.GetTheNewestFWVersion(
                            SettingActivity.this,
                            m_strProductIDString,
                            true
                        );
                        strUpdateVersion = retPair.second;
                        LOG.i("strUpdateVersion", strUpdateVersion);
                        // Reset before comparing, so a printer already updated clears the flag
                        // left by an earlier read.
                        m_boNewFW = false;
                        if (Integer.parseInt(strGetVersion) < Integer.parseInt(strUpdateVersion))
                        {
                            m_boNewFW = true;
                        }
                        strTemp = getString(R.string.PRINTER_BATTERY_LEVEL) + " " + m_HitiPPR_GetAllSetting
                            .GetAttrBatteryLevel();
                        m_strSettingList.remove(REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL);
                        m_strSettingList.add(
                            REQUEST_SETTING_ITEM_PRINTER_BATTERY_LEVEL,
                            strTemp
                        );
                        strTemp = getString(R.string.PRINTER_STATUS);
                        // An error description takes priority over the plain state code when
                        // building the status row.
                        if (m_HitiPPR_GetAllSetting.GetAttrErrorDescription() != null)
                        {
                            strTemp += m_HitiPPR_GetAllSetting
                                .GetErrorMSG(m_HitiPPR_GetAllSetting.GetAttrErrorDescription());
                        }
                        else
                        {
                            strTemp += GetPrinterStatus(m_HitiPPR_GetAllSetting.GetAttrPrinterStatus());
                        }
                        m_strSettingList.remove(REQUEST_SETTING_ITEM_PRINTER_STATUS);
                        m_strSettingList.add(
                            REQUEST_SETTING_ITEM_PRINTER_STATUS,
                            strTemp
                        );
                        m_SettingAdapter.notifyDataSetChanged();
                        strTemp = getString(R.string.AUTO_POWER_OFF) + GetAutoPowerOff(
                            m_HitiPPR_GetAllSetting
                                .GetAttrAutoPowerOffSeconds()
                        );
                        m_strSettingList.remove(REQUEST_SETTING_ITEM_AUTO_POWER_OFF);
                        m_strSettingList.add(
                            REQUEST_SETTING_ITEM_AUTO_POWER_OFF,
                            strTemp
                        );
                        m_SettingAdapter.notifyDataSetChanged();
                        // The firmware prompt appears only after the list is refreshed, so the
                        // firmware row already shows its update icon behind it.
                        if (m_boNewFW)
                        {
                            ShowBurnFWDialog();
                        }
                        if (m_HitiPPR_GetAllSetting != null)
                        {
                            m_SSID = m_HitiPPR_GetAllSetting.GetAttrSSID();
                            // A missing key is stored as empty, so the exit bundle never carries a
                            // null password.
                            if (m_HitiPPR_GetAllSetting.GetAttrSecurityKey() == null)
                            {
                                m_Password = "";
                            }
                            else
                            {
                                m_Password = m_HitiPPR_GetAllSetting.GetAttrSecurityKey();
                            }
                        }
                        break;
                    }
                    // Reading the settings failed
                    case RequestState.REQUEST_SETTING_ITEM_ALL_ERROR:
                    {
                        // A failed read shows the non-cancelable error dialog, whose OK leaves the
                        // page.
                        m_SettingHintDialog.dismiss();
                        m_BackButton.setEnabled(true);
                        buddle = msg.getData();
                        strTitle = getString(R.string.ERROR);
                        strMSG = null;
                        if (buddle != null)
                        {
                            strMSG = buddle.getString("MSG");
                        }
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        ShowErrorDialog(
                            strMSG,
                            strTitle,
                            android.R.drawable.ic_menu_info_details
                        );
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Binds m_strSettingList to the list view. Row position is also the item and id, and the About
     * row ignores the list text and builds its own styled content.
     */
    public class SettingAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        SettingAdapter()
        {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // Uses the count fixed in SetSettingItem instead of the list size. Both are 6, because
            // rows are only ever replaced.
            return m_iTotalSetting;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position rather than the row text. Callers that need the text read
            // m_strSettingList.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row is inflated and sized only when no recycled view is offered. Otherwise the
            // cached holder is reused, so every per-row value below must be set again on each
            // call.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_setting, null);
                holder.textView =
                    (TextView) convertView.findViewById(R.id.txtSettingName);
                holder.textView.setHeight(m_iItemSize);
                holder.textView.setWidth(m_iScreenWidth / 3);
                holder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.checkView =
                    (ImageView) convertView.findViewById(R.id.CheckView);
                holder.checkView.setImageResource(0);
                holder.updateView =
                    (ImageView) convertView.findViewById(R.id.UpdateView);
                holder.updateView.setImageResource(0);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position is stored on the holder and as view ids, so the helper methods can
            // choose row behaviour from holder.id.
            holder.updateView.setId(position);
            holder.checkView.setId(position);
            holder.textView.setId(position);
            holder.id = position;

            SetItemText(holder);
            SetNextStepPhoto(holder);
            SetItemHeight(holder);
            return convertView;
        }

        void SetItemText(ViewHolder holder)
        {
            // The About row shows a normal-weight title, then the app version and description in
            // gray, all in one TextView. If the package lookup fails, only the version line is
            // left out.
            if (GetWhatSettingItem(holder.id) == REQUEST_SETTING_ITEM_ABOUT_APP)
            {
                SpannableString textSpannedTitle = new SpannableString(getString(R.string.ABOUT_APP));
                textSpannedTitle.setSpan(
                    new StyleSpan(Typeface.NORMAL), 0, getString(R.string.ABOUT_APP).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                holder.textView.setText(textSpannedTitle);
                try
                {
                    PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String strtVersion =
                        getString(R.string.ABOUT_APP_VERSION) + pkgInfo.versionName;
                    SpannableString textSpannedVersion = new SpannableString(strtVersion);
                    textSpannedVersion.setSpan(
                        new ForegroundColorSpan(Color.GRAY), 0, strtVersion.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    holder.textView.append(textSpannedVersion);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
                SpannableString textSpannedContent =
                    new SpannableString(getString(R.string.ABOUT_APP_CONTENT));
                textSpannedContent.setSpan(
                    new ForegroundColorSpan(Color.GRAY), 0,
                    getString(R.string.ABOUT_APP_CONTENT).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                holder.textView.append(textSpannedContent);
            }
            else
            {
                // Every other row shows its current text, which SettingHandler may have replaced
                // with the printer's values.
                holder.textView.setText(m_strSettingList.get(holder.id));
            }
        }

        void SetNextStepPhoto(ViewHolder holder)
        {
            int iSelect = GetWhatSettingItem(
                holder.id
            );
            // Both images are cleared first, because a recycled view may still show the arrow or
            // update icon from another row.
            holder.checkView.setImageResource(0);
            holder.updateView.setImageResource(0);
            // An arrow is shown on the rows that open another screen. The firmware row gets one
            // only when an update exists, matching when DispatchCommand will act on it.
            if (iSelect == REQUEST_SETTING_ITEM_AUTO_POWER_OFF || iSelect == REQUEST_SETTING_ITEM_PRINTER_WIFI_SETTINGS)
            {
                holder.checkView.setImageResource(R.drawable.arrow);
            }
            if (iSelect == REQUEST_SETTING_ITEM_FIRMWARE_VERSION)
            {
                if (m_boNewFW)
                {
                    holder.checkView.setImageResource(R.drawable.arrow);
                    holder.updateView.setImageResource(R.drawable.one_update);
                }
            }
        }

        void SetItemHeight(ViewHolder holder)
        {
            int iSelect = GetWhatSettingItem(
                holder.id
            );
            // The height is reset on each bind, since a recycled view may come from the
            // double-height About row.
            holder.textView.setHeight(m_iItemSize);
            if (iSelect == REQUEST_SETTING_ITEM_ABOUT_APP)
            {
                holder.textView.setHeight(m_iItemSize * 2);
            }
        }

        /**
         * Caches one row's views and its position, which is stored in the view's tag and reused
         * when the row is recycled.
         */
        class ViewHolder
        {
            TextView textView;
            ImageView checkView;
            ImageView updateView;
            int id;
        }
    }


}
