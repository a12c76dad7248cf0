/*
 * Stand-in for Firebase's FirebaseMessagingService (the Firebase SDK and its push server are not
 * served here): on a com.google.firebase.MESSAGING_EVENT start it hands the intent's extras as a
 * RemoteMessage to onMessageReceived off the main thread, as the SDK does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())
                && intent.getExtras() != null) {
            new Thread() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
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
