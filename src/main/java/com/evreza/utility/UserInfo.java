package com.evreza.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;

/**
 * The account logged in on this device, kept in the app's preferences: its user and password,
 * the uploader (the account whose photos are uploaded) and the verified flag. The public
 * account, used when nobody is logged in, is read from the same preferences.
 */
public class UserInfo
{
	private static SharedPreferences Pref(Context context)
	{
		return context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
	}

	public static String GetUser(Context context)
	{
		return Pref(context).getString("USER", null);
	}

	public static boolean HaveLogin(Context context)
	{
		// Logout removes USER, so this is false afterwards.
		return GetUser(context) != null;
	}

	/**
	 * Never null: empty strings when no public account is stored.
	 */
	public static Pair<String, String> GetPublicUP(Context context)
	{
		return new Pair<String, String>(Pref(context).getString("PUBLIC_USER", ""), Pref(context).getString("PUBLIC_PASSWORD", ""));
	}

	/**
	 * The user and password of the uploader, or null when it is not the logged-in account.
	 */
	public static Pair<String, String> GetUP(Context context, String strUploader)
	{
		String strUser = GetUser(context);
		// An empty or null uploader never matches, even when a user is logged in.
		if(strUploader == null || strUploader.length() == 0 || !strUploader.equals(strUser))
		{
			return null;
		}
		return new Pair<String, String>(strUser, Pref(context).getString("PASSWORD", ""));
	}

	public static String GetUploader(Context context)
	{
		GlobalVariable_UploadInfo uploadInfo = new GlobalVariable_UploadInfo(context);
		uploadInfo.RestoreGlobalVariable();
		return uploadInfo.GetUploader();
	}

	/**
	 * Keeps the account the web login accepted; it becomes the uploader and is verified.
	 */
	public static void UserLogin(Context context, String strUser, String strPassword)
	{
		// commit writes before returning, so the reads in SetUploaderAndVerify and later calls see
		// the new account.
		Pref(context).edit().putString("USER", strUser).putString("PASSWORD", strPassword).commit();
		SetUploaderAndVerify(context, strUser, 1);
	}

	public static void UserLogout(Context context)
	{
		Pref(context).edit().remove("USER").remove("PASSWORD").commit();
		// The uploader becomes "" and the verify flag 0, so VerifySnap asks for login again.
		SetUploaderAndVerify(context, "", 0);
	}

	/**
	 * Another app now uses the account named uploader: a different account here is
	 * logged out, so the user logs in again.
	 */
	public static void ChangeUserDueToOtherApp(Context context, String strUploader)
	{
		// strUploader must not be null. With nobody logged in this still runs the logout and
		// clears the uploader.
		if(!strUploader.equals(GetUser(context)))
		{
			UserLogout(context);
		}
	}

	private static void SetUploaderAndVerify(Context context, String strUploader, int iVerify)
	{
		GlobalVariable_UploadInfo uploadInfo = new GlobalVariable_UploadInfo(context);
		// Each store is restored before one field is set, so the fields left untouched are saved
		// unchanged.
		uploadInfo.RestoreGlobalVariable();
		uploadInfo.SetUploader(strUploader);
		uploadInfo.SaveGlobalVariableForever();

		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(context);
		userInfo.RestoreGlobalVariable();
		userInfo.SetVerify(iVerify);
		userInfo.SaveGlobalVariableForever();
	}
}
