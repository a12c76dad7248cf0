/*
 * Loads the native HelloJni library when the class initialises and declares two methods
 * implemented in it.
 */
package com.evreza.jni.hello;

import android.content.Context;
import android.content.res.AssetManager;

public class HelloJni {
	static {
		System.loadLibrary("HelloJni");
	}

	public native String SayHello(Context context, AssetManager asset, int accountType);
	public native String SayGoodBye(Context context, AssetManager asset, int accountType);
}
