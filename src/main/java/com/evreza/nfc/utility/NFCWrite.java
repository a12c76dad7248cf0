/*
 * SetWriteInfo must come before WriteTagProcess, which reads the three strings. ShowWriteDialog
 * builds the dialog once and reuses it. WriteTagProcess takes the tag held in the NFCInfo it is
 * given, such as the one NFCInfo.WriteNFC fills in, and clears it whatever the outcome, so each
 * attempt needs a newly delivered tag. The listener's WriteDialogClose is called either on Cancel
 * or after a successful write.
 */
package com.evreza.nfc.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_WifiAutoConnectInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a printer network (SSID, password and model) to the tag held against the phone, while a
 * dialog asks for it; the listener hears when that dialog closes.
 */
public class NFCWrite {
    private final Context m_Context;
    private final NfcListener m_Listener;
    private AlertDialog m_WriteDialog = null;
    /**
     * Written as UTF-8 payloads; the SSID and model must be set for a write, the password may be
     * null.
     */
    private String m_strSSID = null;
    private String m_strPassword = null;
    private String m_strModel = null;

    public NFCWrite(Context context, NfcListener listener) {
        m_Context = context;
        m_Listener = listener;
    }

    /**
     * strPassword null: an open network.
     */
    public void SetWriteInfo(String strSSID, String strPassword, String strModel) {
        m_strSSID = strSSID;
        m_strPassword = strPassword;
        m_strModel = strModel;
    }

    public void ShowWriteDialog() {
        // Built on the first call only; later calls show the same dialog again if it is hidden.
        if (m_WriteDialog == null) {
            m_WriteDialog = new AlertDialog.Builder(m_Context)
                    .setTitle(R.string.NFC_WRITE_TITLE)
                    .setMessage(R.string.NFC_WRITE_HOLD_TAG)
                    .setCancelable(false)
                    .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_Listener.WriteDialogClose();
                        }
                    })
                    .create();
        }
        if (!m_WriteDialog.isShowing()) {
            m_WriteDialog.show();
        }
    }

    /**
     * Without a tag yet nothing happens; a written tag closes the dialog, a failed one leaves it
     * waiting for another.
     */
    public void WriteTagProcess(NFCInfo nfcInfo) {
        if (nfcInfo.mTag == null) {
            return;
        }
        // The external types are the domain and name joined by a colon, which is the form
        // NFCInfo.ReadIntent compares against.
        NdefRecord ssid = NdefRecord.createExternal(NFCInfo.RECORD_DOMAIN, NFCInfo.RECORD_SSID, m_strSSID.getBytes(StandardCharsets.UTF_8));
        NdefRecord model = NdefRecord.createExternal(NFCInfo.RECORD_DOMAIN, NFCInfo.RECORD_MODEL, m_strModel.getBytes(StandardCharsets.UTF_8));
        // An Android Application Record naming this package, placed last in the message.
        NdefRecord app = NdefRecord.createApplicationRecord(m_Context.getPackageName());
        // A null password leaves out the password record, which gives records ssid, model, app; an
        // empty password is still written as a record with an empty payload.
        NdefMessage message = (m_strPassword == null) ? new NdefMessage(ssid, model, app)
                : new NdefMessage(ssid, NdefRecord.createExternal(NFCInfo.RECORD_DOMAIN, NFCInfo.RECORD_PASSWORD,
                m_strPassword.getBytes(StandardCharsets.UTF_8)), model, app);
        try {
            // Ndef serves tags that already hold NDEF data, NdefFormatable blank ones; a tag that
            // offers neither goes to the failure path below.
            Ndef ndef = Ndef.get(nfcInfo.mTag);
            if (ndef != null) {
                ndef.connect();
                // Closed in finally, so the connection is released even when the write throws.
                try {
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
            } else {
                NdefFormatable formatable = NdefFormatable.get(nfcInfo.mTag);
                if (formatable == null) {
                    throw new IOException("not an NDEF tag");
                }
                formatable.connect();
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
            }
            // Toast, dismissal and WriteDialogClose happen only once the write or format has
            // returned without an exception.
            Toast.makeText(m_Context, R.string.NFC_WRITE_SUCCESS, Toast.LENGTH_SHORT).show();
            if (m_WriteDialog != null) {
                m_WriteDialog.dismiss();
            }
            m_Listener.WriteDialogClose();
        } catch (IOException | FormatException e) {
            // The dialog stays open; with the tag cleared below, a retry waits for the next tag
            // delivered.
            Toast.makeText(m_Context, R.string.NFC_WRITE_FAIL, Toast.LENGTH_SHORT).show();
        } finally {
            nfcInfo.mTag = null;
        }
    }

    /**
     * On an SSID field: its password field shows the saved printer network's password while the
     * SSID is that network's, and is emptied for any other.
     */
    public class CTextWatcher implements TextWatcher {
        private final EditText m_PasswordEditText;

        public CTextWatcher(EditText passwordEditText) {
            m_PasswordEditText = passwordEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Reads the saved network again on every edit. If it is saved as "PrinterA", typing
         * "PrinterA" fills in its password and "PrinterAB" empties the field, replacing anything
         * typed there by hand.
         */
        @Override
        public void afterTextChanged(Editable s) {
            GlobalVariable_WifiAutoConnectInfo wifiInfo = new GlobalVariable_WifiAutoConnectInfo(m_Context);
            wifiInfo.RestoreGlobalVariable();
            if (s.length() > 0 && s.toString().equals(wifiInfo.GetSSID())) {
                m_PasswordEditText.setText(wifiInfo.GetPassword());
            } else {
                m_PasswordEditText.setText("");
            }
        }
    }
}
