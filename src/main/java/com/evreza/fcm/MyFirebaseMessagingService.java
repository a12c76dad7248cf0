/*
 * Receives Firebase Cloud Messaging data messages and hands their key/value data to
 * SetNotification.onFCMReciveMessage with the application context, which decides whether and how
 * to notify. Null messages and null data maps are ignored, and while bDebug is set the sender and
 * data are logged.
 */
package com.evreza.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	SetNotification mSetNotification = null;
	boolean bDebug = true;
	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		if(remoteMessage != null)
		{
			if(bDebug) Log.d(TAG, "From: " + remoteMessage.getFrom());

			if (bDebug)
				Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

			Map<String, String> data = remoteMessage.getData();

			if(data != null)
			{
				mSetNotification = new SetNotification();
				SetNotification.onFCMReciveMessage(getApplicationContext(), data);
			}
		}
	}
}
