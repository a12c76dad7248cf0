/*
 * Tells whether an app is installed by asking the package manager for its info; a
 * NameNotFoundException means it is absent.
 */
package com.evreza.jumpinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers for handing over to other apps.
 */
public class JumpInfoUtility
{
	public static boolean CheckApkExist(Context context, String strPackageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(strPackageName, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
