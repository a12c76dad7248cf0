/*
 * Callbacks for NFC dialog closing, password-rule errors, SSID mode, and read success or failure.
 */
package com.evreza.nfc.utility;

import android.content.Context;

public interface NFCInerface {
    void WriteDialogClose();

    void PasswordRuleError();

    void SetSSID(NFCInfo.NFCMode nfcMode);

    void ReadNFCSuccess(Context context, NFCInfo mNFCInfo);

    void ReadNFCFail(Context context, NFCInfo mNFCInfo);
}
