/*
 * Registers the device for push messages and reports the token it gets to the app server. Intent
 * extras pick the app mode and the message type, which defaults to FCM. FCM fetches its token
 * directly from FirebaseInstanceId, while XGP registers an account with XGPushManager and receives
 * its token later in a callback. Both paths pass the token to RecordTokenToHitiServer, which
 * compares it with the saved register ID and sends it only when it differs, retrying I/O failures
 * with a doubling sleep. m_APPMode is read while sending, and Stop sets a flag that is checked
 * before each attempt.
 */
package com.evreza.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evreza.AppInfo.AppInfo;
import com.evreza.utility.LogManager;
import com.evreza.utility.UserInfo;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.util.Random;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    LogManager LOG = null;
    private boolean m_boStop = false;
    /**
     * Used when an intent carries no app-mode extra.
     */
    AppInfo.APP_MODE m_APPMode = AppInfo.APP_MODE.PRINGO; // default mode


    public RegistrationIntentService() {
        super(TAG);
        this.LOG = new LogManager(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // get app mode
        String appMode = intent.getStringExtra("BUNDLE_MSG_GCM_APP_MODE");
        if ( appMode != null )
            m_APPMode = AppInfo.APP_MODE.valueOf(appMode);

        LOG.d(TAG, "GCM onStartCommand appMode: " + appMode);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // get app mode
        String appMode = intent.getStringExtra("BUNDLE_MSG_GCM_APP_MODE");
        if ( appMode != null ) {
            // Set again here because onStartCommand for an intent queued later may already have
            // overwritten m_APPMode before this intent reaches the worker thread.
            m_APPMode = AppInfo.APP_MODE.valueOf(appMode);
        }

        LOG.d(TAG, "GCM onHandleIntent appMode: " + appMode);

        // get service type
        AppInfo.MessageType messageType = AppInfo.MessageType.FCM;
        String strMessageType = intent.getStringExtra("BUNDLE_MSG_CLOUD_MESSAGE_TYPE");
        if ( strMessageType != null )
            messageType = AppInfo.MessageType.valueOf(strMessageType);

        LOG.d(TAG, "GCM onHandleIntent messageType: " + messageType);


        // Read once and then compared in both branches, including later inside the XGP callback.
        String mSavedToken = AppServerUtility.GetRegisterID(getApplicationContext());
        LOG.d(TAG, "GCM saved Token : " + mSavedToken);

        if (messageType == AppInfo.MessageType.FCM)
        {
            // Make a call to Instance API
            String nowToken = FirebaseInstanceId.getInstance().getToken();
            LOG.d(TAG, "FCM get Token : " + nowToken);

            RecordTokenToHitiServer(mSavedToken, nowToken, AppInfo.MessageType.FCM);

        }
        else if (messageType == AppInfo.MessageType.XGP)
        {
            String XGP_Account = "";


            // A logged-in user registers under their own account, and anyone else registers under
            // the first element of the public pair.
            if ( UserInfo.HaveLogin(this))
            {
                XGP_Account = UserInfo.GetUser(this);
            }
            else
            {
                XGP_Account = UserInfo.GetPublicUP(this).first;
            }

            // registerPush returns before the token is known, so this method can return before
            // onSuccess runs.
            XGPushManager.registerPush(getApplicationContext(), XGP_Account, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object token, int flag) {
                    LOG.d(TAG, "XGP Register onSuccess: _XGP_token:" + token.toString());

                    String nowToken = token.toString();
                    RecordTokenToHitiServer(mSavedToken, nowToken, AppInfo.MessageType.XGP);

                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    LOG.d(TAG, "XGP Regist onFail: " + errCode + " :" + msg);
                }
            });
        }
    }


    /**
     * The token is sent only if it is non-empty and differs from the saved one. For example, saved
     * "a" and now "a" sends nothing, saved empty and now "a" sends, and now empty never sends.
     */
    void RecordTokenToHitiServer(String mSavedToken, String nowToken, AppInfo.MessageType messageType) {
        if (!TextUtils.isEmpty(nowToken))
        {

            if (TextUtils.isEmpty(mSavedToken) || (!mSavedToken.equals(nowToken)))
            {
                sendRegistrationToServer(nowToken, messageType);
            }

        }
    }


    /**
     * Sends the token to the app server, retrying with exponential backoff on failure.
     */
    private  void sendRegistrationToServer(String token, AppInfo.MessageType messageType)
    {
        Random random = new Random();


        LOG.i("GCMInfo", "sendRegistrationToServer type: " + messageType);

        // Jitter is picked once, so with a start of 2500 ms the sleeps after failures are 2500,
        // 5000, 10000 and 20000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        //Once GCM returns a registration id, we need to register on our server as well.
        for (int i = 1; i <= MAX_ATTEMPTS; i++)
        {
            // Checked only before each attempt, so Stop does not cut short a sleep already in
            // progress.
            if ( m_boStop )
                break;

            LOG.i("GCMInfo", "Attempt #" + i + " to register");

            try
            {
                String message = String.format("Trying (attempt %1$d/%2$d) to register device on Demo Server.", i
                        ,MAX_ATTEMPTS);
                LOG.i("GCMInfo", message);

                // Send the registration Id to the server
                boolean boRegistResult = AppServerUtility.Register(getApplicationContext(), token, messageType, AppInfo.GetAppModeNumber(m_APPMode));

                if ( boRegistResult )
                {
                    message = "From Server: successfully added device!";
                    LOG.i("GCMInfo", message);
                }
                // Leaves the loop after any call that did not throw, so a false result is not
                // retried.
                break;
            }
            catch (IOException e)
            {
                // retry on any I/O error
                LOG.e("GCMInfo", "Failed to register on attempt " + i + "_" + e);

                // The last failure ends the loop without sleeping.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    LOG.d("GCMInfo", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                }
                catch (InterruptedException e1) {
                    LOG.d("GCMInfo", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt status that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
    }

    public void Stop()
    {
        m_boStop = true;
    }
}
