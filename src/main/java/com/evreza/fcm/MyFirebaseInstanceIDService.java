package com.evreza.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evreza.AppInfo.AppInfo;
import com.evreza.gcm.AppServerUtility;

import java.io.IOException;

/**
 * Forwards each refreshed FCM token to the app server, registered under the PRINGO app mode.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	boolean bDebug = false;
	private static final String TAG = "MyFirebaseIIDService";

	/**
	 * Called when the InstanceID token is updated.
	 */
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		if(bDebug) Log.d(TAG, "Refreshed token: " + refreshedToken);

		// The token is sent as returned, even if it is null.
		sendRegistrationToServer(refreshedToken);
	}

	/**
	 * Registers the token with the app server.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token)
	{
		try
		{
			// An IOException from registration is only printed. The token stays unregistered until
			// the next refresh.
			AppServerUtility.Register(getApplicationContext(), token, AppInfo.MessageType.FCM, AppInfo.GetAppModeNumber(AppInfo.APP_MODE.PRINGO));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
