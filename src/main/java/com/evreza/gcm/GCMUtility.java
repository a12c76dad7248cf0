/*
 * Picks XG or Firebase push from the app's country code and starts RegistrationIntentService with
 * the app mode and message type as extras. StopGCM stops that same service.
 */
package com.evreza.gcm;

import android.content.Context;
import android.content.Intent;

import com.evreza.AppInfo.AppInfo;
import com.evreza.utility.MobileInfo;

/**
 * Starts and stops the push token registration: Tencent XG push in China (country code 86),
 * Firebase elsewhere.
 */
public class GCMUtility
{
	private Context m_Context = null;
	private AppInfo.APP_MODE m_AppMode = null;

	public GCMUtility(Context context, AppInfo.APP_MODE appMode)
	{
		m_Context = context;
		m_AppMode = appMode;
	}

	public void StartGCM()
	{
		// Calling equals on the literal means a null country code picks FCM.
		AppInfo.MessageType type = "86".equals(MobileInfo.GetAppCountryCode(m_Context)) ? AppInfo.MessageType.XGP : AppInfo.MessageType.FCM;

		Intent intent = new Intent(m_Context, RegistrationIntentService.class);
		// Both extras are enum names sent as text, and a null app mode throws here.
		intent.putExtra("BUNDLE_MSG_GCM_APP_MODE", m_AppMode.name());
		intent.putExtra("BUNDLE_MSG_CLOUD_MESSAGE_TYPE", type.name());
		m_Context.startService(intent);
	}

	public void StopGCM()
	{
		m_Context.stopService(new Intent(m_Context, RegistrationIntentService.class));
	}
}
