/*
 * Stand-in for Firebase's FirebaseInstanceIdService (the Firebase SDK is not served here): on a
 * com.google.firebase.INSTANCE_ID_EVENT start it calls onTokenRefresh off the main thread, as the
 * SDK does.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            new Thread() {
                @Override
                public void run() {
                    onTokenRefresh();
                    stopSelf(startId);
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
