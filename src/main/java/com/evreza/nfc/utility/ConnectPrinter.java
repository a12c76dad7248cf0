/*
 * Connects to a Wi-Fi network using credentials read over NFC: it runs the inherited connect task
 * and passes the outcome to a WiFiListener. NFCConnectPrinter gives toast feedback, and
 * NfcAutoConnect takes the caller's own listener; each builds an instance, attaches the listener,
 * then calls execute(). The success and fail hooks set the stop flag, clear the listener's running
 * state, then report the result.
 */
package com.evreza.nfc.utility;

import android.content.Context;
import android.widget.Toast;

import com.evreza.utility.wifi.WifiAutoConnect;

public class ConnectPrinter extends WifiAutoConnect {
    /**
     * Null until SetListener is called; every hook and IsStop check for null, so with no listener
     * the results are dropped and no stop is requested.
     */
    private WiFiListener m_WiFiListener = null;
    public ConnectPrinter(final Context context, String strSSID, String strPassword) {
        super(context, strSSID, strPassword);
    }

    public void SetListener(WiFiListener listner) {
        m_WiFiListener = listner;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return super.doInBackground(params);
    }

    /**
     * The listener here only shows strSuccess or strFail as a short toast, and its SetStop always
     * returns false, so it never asks the task to cancel.
     */
    public static void NFCConnectPrinter(NFCInfo mNFCInfo, final Context context, final String strSuccess, final String strFail) {
        ConnectPrinter m_WifiConnect = new ConnectPrinter(context, mNFCInfo.mSSID, mNFCInfo.mPassword);
        m_WifiConnect.SetListener(new ConnectPrinter.WiFiListener() {
            @Override
            public void onConnectSuccess() {
                Toast.makeText(context, String.valueOf(strSuccess), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFail() {
                Toast.makeText(context, String.valueOf(strFail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectStop() {

            }

            @Override
            public boolean SetStop() {
                return false;
            }

            @Override
            public void IsRunning(boolean bRet) {

            }
        });
        m_WifiConnect.execute();
    }

    public static void NfcAutoConnect(NFCInfo mNFCInfo, final Context context, WiFiListener listener) {
        ConnectPrinter m_WifiConnect = new ConnectPrinter(context, mNFCInfo.mSSID, mNFCInfo.mPassword);
        // The caller is told the task is running before it starts; each result hook below resets
        // this to false.
        listener.IsRunning(true);
        m_WifiConnect.SetListener(listener);
        m_WifiConnect.execute();
    }

    @Override
    public void ConnectionSuccess() {
        SetStop(true);
        if (m_WiFiListener != null) {
            m_WiFiListener.IsRunning(false);
        }
        if (m_WiFiListener != null) {
            m_WiFiListener.onConnectSuccess();
        }
    }

    @Override
    public void ConnectionFail() {
        SetStop(true);
        if (m_WiFiListener != null) {
            m_WiFiListener.IsRunning(false);
        }
        if (m_WiFiListener != null) {
            m_WiFiListener.onConnectFail();
        }
    }

    @Override
    public void ConnectionStop() {
        if (m_WiFiListener != null) {
            m_WiFiListener.IsRunning(false);
        }
        if (m_WiFiListener != null) {
            m_WiFiListener.onConnectStop();
        }
    }

    @Override
    public boolean IsStop() {
        // A stop is requested only when a listener is set and its SetStop returns true.
        return (m_WiFiListener == null) ? false : m_WiFiListener.SetStop();
    }

    public interface WiFiListener {
        void onConnectSuccess();

        void onConnectFail();

        void onConnectStop();

        boolean SetStop();

        void IsRunning(boolean bRet);
    }
}
