package com.evreza.jni.hello;

import android.content.Context;
import android.util.Log;

/**
 * Static entry to the strings the native library HelloJni keeps, chosen by a code. Without the
 * library there is no string: the error is logged and null is returned, so the job that needs
 * it stops there.
 */
public class Hello
{
	public static String SayHello(Context context, int iCode)
	{
		try
		{
			return new HelloJni().SayHello(context, context.getAssets(), iCode);
		}
		catch(LinkageError e)
		{
			Log.e("Hello", "native library HelloJni missing: " + e);
			return null;
		}
	}

	public static String SayGoodBye(Context context, int iCode)
	{
		try
		{
			return new HelloJni().SayGoodBye(context, context.getAssets(), iCode);
		}
		catch(LinkageError e)
		{
			Log.e("Hello", "native library HelloJni missing: " + e);
			return null;
		}
	}
}
