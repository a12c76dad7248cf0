package com.evreza.nfc.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.evreza.printerprotocol.WirelessType;
import com.evreza.utility.Verify;

import java.nio.charset.StandardCharsets;

/**
 * The printer network read from an NFC tag (SSID and password, each an NDEF external record of
 * this app), the print mode that travels with it between screens, and the foreground dispatch
 * that brings tags to the screen in front.
 */
public class NFCInfo {
    /**
     * Tags are written and read with the external type RECORD_DOMAIN + ":" + record name. Changing
     * either part stops tags written before from being read.
     */
    static final String RECORD_DOMAIN = "com.evreza.pringo";
    static final String RECORD_SSID = "ssid";
    static final String RECORD_PASSWORD = "password";
    static final String RECORD_MODEL = "model";

    public String mSSID = null;
    public String mPassword = null;
    public Verify.PrintMode mPrintMode = Verify.PrintMode.NormalMain;
    public NFCMode mNFCTag = NFCMode.NFCRead;
    // null when the device has no NFC
    public NfcAdapter mNfcAdapter = null;
    // the tag last brought to the screen, until a write takes it
    Tag mTag = null;

    public interface INfcPreview {
        void GetNfcData(NFCInfo nfcInfo);

        boolean IsStop();
    }

    public enum NFCMode {
        NFCRead, NFCWritePrinter, NFCWriteTag
    }

    /**
     * This copies every field, and null gives the defaults. The adapter and tag are the same
     * objects, not copies.
     */
    public static NFCInfo NewNFCInfo(NFCInfo nfcInfo) {
        NFCInfo newInfo = new NFCInfo();
        if (nfcInfo != null) {
            newInfo.mSSID = nfcInfo.mSSID;
            newInfo.mPassword = nfcInfo.mPassword;
            newInfo.mPrintMode = nfcInfo.mPrintMode;
            newInfo.mNFCTag = nfcInfo.mNFCTag;
            newInfo.mNfcAdapter = nfcInfo.mNfcAdapter;
            newInfo.mTag = nfcInfo.mTag;
        }
        return newInfo;
    }

    /**
     * Reads what the activity was started with, turns on foreground dispatch and hands the result
     * to the preview at once, before returning.
     */
    public static void CheckNFC(NfcListener listener, Activity activity, INfcPreview preview) {
        // ReadIntent runs first, so the listener hears of a read success or failure before
        // dispatch is on and before the preview does.
        NFCInfo nfcInfo = NfcEnableNdefExchangeMode(ReadIntent(activity, listener), activity);
        if (!preview.IsStop()) {
            preview.GetNfcData(nfcInfo);
        }
    }

    /**
     * Like CheckNFC, without turning on foreground dispatch.
     */
    public static void PreviewNFCData(Activity activity, INfcPreview preview, NfcListener listener) {
        NFCInfo nfcInfo = ReadIntent(activity, listener);
        nfcInfo.mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (!preview.IsStop()) {
            preview.GetNfcData(nfcInfo);
        }
    }

    public static NFCInfo NfcEnableNdefExchangeMode(NFCInfo nfcInfo, Activity activity) {
        NFCInfo newInfo = NewNFCInfo(nfcInfo);
        newInfo.mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // With no NFC, or NFC turned off, dispatch stays off. A device that has NFC still keeps
        // its adapter in the result.
        if (newInfo.mNfcAdapter != null && newInfo.mNfcAdapter.isEnabled()) {
            // Because of SINGLE_TOP, a tag comes back to this activity while it is on top, instead
            // of starting another one.
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // Null filters and tech lists send every tag to this activity while it is in front.
            newInfo.mNfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
        return newInfo;
    }

    public static void disableForegroundDispatch(NFCInfo nfcInfo, Activity activity) {
        if (nfcInfo != null && nfcInfo.mNfcAdapter != null) {
            nfcInfo.mNfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Dispatch stays on for the write, and the tag the activity was last given is taken for it,
     * once.
     */
    public static NFCInfo WriteNFC(NFCInfo nfcInfo, Activity activity) {
        NFCInfo newInfo = NfcEnableNdefExchangeMode(nfcInfo, activity);
        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            newInfo.mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // the intent no longer brings this tag, to be written or read again
            intent.removeExtra(NfcAdapter.EXTRA_TAG);
            intent.setAction(null);
        }
        return newInfo;
    }

    /**
     * An SSID of 1 to 32 characters, and no password or a WPA one of 8 to 63.
     */
    public static void ChangeSSID(NFCMode nfcMode, NfcListener listener, String strSSID, String strPassword) {
        // Lengths are counted in Java chars, not bytes. An empty password counts as no password.
        boolean boSSID = strSSID != null && strSSID.length() > 0 && strSSID.length() <= 32;
        boolean boPassword = strPassword == null || strPassword.length() == 0
                || (strPassword.length() >= 8 && strPassword.length() <= 63);
        if (boSSID && boPassword) {
            listener.SetSSID(nfcMode);
        } else {
            listener.PasswordRuleError();
        }
    }

    /**
     * Any other product id, null included, gives "P-231".
     */
    public static String GetPrinterModelForNFC(String strProductID) {
        if (WirelessType.TYPE_P232.equals(strProductID)) {
            return "P-232";
        }
        if (WirelessType.TYPE_P235.equals(strProductID)) {
            return "P-235";
        }
        return "P-231";
    }

    /**
     * A tag read without this app's SSID record is another app's; anything else is this app's.
     */
    public static boolean IsNFCForHitiApp(NFCInfo nfcInfo) {
        // Only a tag read (mode NFC) can be another app's. Data packed by a screen or a plain
        // start counts as this app's.
        return nfcInfo != null && (nfcInfo.mPrintMode != Verify.PrintMode.NFC || nfcInfo.mSSID != null);
    }

    public static Bundle PackNFCData(NFCInfo nfcInfo) {
        if (nfcInfo == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_MSG_SNAP_PRINT_NFC_SSID", nfcInfo.mSSID);
        bundle.putString("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD", nfcInfo.mPassword);
        bundle.putString("BUNDLE_MSG_PRINT_PICTURE_MODE", nfcInfo.mPrintMode.toString());
        return bundle;
    }

    /**
     * Null when the intent carries no packed NFC data.
     */
    public static NFCInfo GetNFCPackData(Intent intent) {
        Bundle bundle = (intent == null) ? null : intent.getExtras();
        // The presence of the SSID key decides, even when its value is null. The mode is packed by
        // name, so an unknown name throws in valueOf.
        if (bundle == null || !bundle.containsKey("BUNDLE_MSG_SNAP_PRINT_NFC_SSID")) {
            return null;
        }
        NFCInfo nfcInfo = new NFCInfo();
        nfcInfo.mSSID = bundle.getString("BUNDLE_MSG_SNAP_PRINT_NFC_SSID");
        nfcInfo.mPassword = bundle.getString("BUNDLE_MSG_SNAP_PRINT_NFC_PASSWORD");
        String strMode = bundle.getString("BUNDLE_MSG_PRINT_PICTURE_MODE");
        if (strMode != null) {
            nfcInfo.mPrintMode = Verify.PrintMode.valueOf(strMode);
        }
        return nfcInfo;
    }

    /**
     * A tag brought to the activity gives mode NFC, and its network when it is this app's; else
     * the data another screen packed, else a plain NormalMain.
     */
    static NFCInfo ReadIntent(Activity activity, NfcListener listener) {
        Intent intent = activity.getIntent();
        String strAction = (intent == null) ? null : intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strAction) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(strAction)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strAction)) {
            NFCInfo nfcInfo = new NFCInfo();
            nfcInfo.mPrintMode = Verify.PrintMode.NFC;
            // A tag without NDEF messages brings no SSID, and so ends in ReadNFCFail.
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            for (int i = 0; messages != null && i < messages.length; i++) {
                for (NdefRecord record : ((NdefMessage) messages[i]).getRecords()) {
                    String strType = new String(record.getType(), StandardCharsets.UTF_8);
                    // Payloads are read as UTF-8, as NFCWrite writes them. When a record repeats,
                    // the last one wins, and the model record is not read here.
                    String strValue = new String(record.getPayload(), StandardCharsets.UTF_8);
                    if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE && strType.equals(RECORD_DOMAIN + ":" + RECORD_SSID)) {
                        nfcInfo.mSSID = strValue;
                    } else if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE && strType.equals(RECORD_DOMAIN + ":" + RECORD_PASSWORD)) {
                        nfcInfo.mPassword = strValue;
                    }
                }
            }
            if (nfcInfo.mSSID != null) {
                listener.ReadNFCSuccess(activity, nfcInfo);
            } else {
                listener.ReadNFCFail(activity, nfcInfo);
            }
            return nfcInfo;
        }
        NFCInfo nfcInfo = GetNFCPackData(intent);
        // A new NFCInfo is in mode NormalMain.
        return (nfcInfo == null) ? new NFCInfo() : nfcInfo;
    }
}
