package com.evreza.fcm;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;

/**
 * Hands the content of each incoming XG push message to SetNotification, which builds the
 * notification.
 */
public class MyXGPushReceiver extends XGPushBaseReceiver
{
	private static final String TAG = "MyXGPushReceiver";

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message)
	{
		try
		{
			// The content must be the push JSON; a JSONException is logged and no notification is
			// posted.
			SetNotification.onXGPReciveMessage(context, message.getContent());
		}
		catch(JSONException e)
		{
			Log.e(TAG, "XG message is not the push JSON: " + e);
		}
	}
}
