package com.evreza.utility;

import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device: a build signed with test keys, or an su binary on the usual paths.
 */
public class CheckRoot
{
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

	public static boolean isDeviceRooted()
	{
		// A null TAGS is skipped, and only the su paths decide. Either sign alone counts.
		if(Build.TAGS != null && Build.TAGS.contains("test-keys"))
		{
			return true;
		}

		for(String strPath : SU_PATHS)
		{
			if(new File(strPath).exists())
			{
				return true;
			}
		}
		return false;
	}
}
