package com.evreza.patch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-off fixes of data kept by earlier versions, each run once per install at start. No earlier
 * layout of the app's data is known to this version, so there is nothing to convert: each patch
 * is only recorded as done.
 */
public class HitiPatch
{
	/**
	 * @return true the first time the patch runs on this install
	 */
	private static boolean RunOnce(Context context, String strPatch)
	{
		SharedPreferences pref = context.getSharedPreferences("pref_hiti_patch", Context.MODE_PRIVATE);
		// The flag is set on the first run. The return value is ignored by both patches.
		if(pref.getBoolean(strPatch, false))
		{
			return false;
		}
		pref.edit().putBoolean(strPatch, true).apply();
		return true;
	}

	public static void Patch001(Context context)
	{
		RunOnce(context, "PATCH_001");
	}

	/**
	 * @return whether the patch changed the user's data, so that the editor tells the user; with
	 *         nothing to convert it never does
	 */
	public static boolean Patch002(Context context)
	{
		// The patch is recorded as done whatever happens, and the answer is always false.
		RunOnce(context, "PATCH_002");
		return false;
	}
}
