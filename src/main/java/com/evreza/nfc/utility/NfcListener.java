package com.evreza.nfc.utility;

import android.content.Context;

/**
 * The default answers to the NFC flow: nothing happens, except that a printer network read from a
 * tag is joined when a Wi-Fi listener has been set.
 */
public class NfcListener implements NFCInerface {
    /**
     * Null until SetNfcListener, and while it stays null a successful read only returns.
     */
    private ConnectPrinter.WiFiListener m_WiFiListener = null;

    public void SetNfcListener(ConnectPrinter.WiFiListener listener) {
        m_WiFiListener = listener;
    }

    /**
     * Subclasses override only the callbacks they need.
     */
    @Override
    public void WriteDialogClose() {
    }

    @Override
    public void PasswordRuleError() {
    }

    @Override
    public void SetSSID(NFCInfo.NFCMode nfcMode) {
    }

    @Override
    public void ReadNFCSuccess(Context context, NFCInfo mNFCInfo) {
        if (m_WiFiListener != null) {
            ConnectPrinter.NfcAutoConnect(mNFCInfo, context, m_WiFiListener);
        }
    }

    @Override
    public void ReadNFCFail(Context context, NFCInfo mNFCInfo) {
    }
}
