package com.evreza.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evreza.AppInfo.AppInfo;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the push token with the app server and keeps the last one it took.
 */
public class AppServerUtility
{
	private static final String PREFS_NAME = "pref_app_server";
	private static final String KEY_REGISTER_ID = "REGISTER_ID";
	/** The server's address; a run or test may point it at another server in the same file. */
	public static final String KEY_SERVER_URL = "SERVER_URL";
	private static final String SERVER_URL = "https://api.example/mobile/api/pushtoken/";

	/**
	 * Returns whether the server took the token; throws when the server could not be reached, so
	 * that the caller tries again.
	 */
	public static boolean Register(Context context, String token, AppInfo.MessageType type, int iAppMode) throws IOException
	{
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type.name());
		params.put("app", String.valueOf(iAppMode));
		params.put("platform", "2");

		// A URL stored under KEY_SERVER_URL replaces the built-in one.
		String strResponse = new WebRequestNew().PostByURLConnection(pref.getString(KEY_SERVER_URL, SERVER_URL), params);
		// A null answer counts as unreachable and throws; a refusal returns false instead.
		if(strResponse == null)
			throw new IOException("no answer from the app server");

		boolean bRet = new WebPostRequest().Success(strResponse);
		if(bRet)
			pref.edit().putString(KEY_REGISTER_ID, token).apply();
		return bRet;
	}

	public static String GetRegisterID(Context context)
	{
		// Empty until a token has been accepted.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTER_ID, "");
	}
}
