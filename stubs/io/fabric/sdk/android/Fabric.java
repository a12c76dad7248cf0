package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric SDK (a remote service not rebuilt here): starting it only logs the
 * kits it was given.
 */
public class Fabric
{
	public static class Kit
	{
	}

	public static void with(Context context, Kit... kits)
	{
		for(Kit kit : kits)
		{
			Log.i("Fabric", "with " + kit.getClass().getSimpleName());
		}
	}
}
