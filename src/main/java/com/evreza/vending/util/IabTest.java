package com.evreza.vending.util;

import android.content.Context;

/**
 * Stand-in: the Play licence public key is kept xor-encoded, and this build holds neither the
 * encoded key nor its decoder. GetAPIEncode gives no key and xorDecrypt decodes nothing, so the
 * key check in IabUtility.StartIAB fails with IAB_ERROR_PUBLIC_KEY_FAIL (or stops earlier in Hello
 * without the native HelloJni library) and billing never starts.
 */
public class IabTest {

	/**
	 * Always returns an empty string, whatever the context.
	 */
	public static String GetAPIEncode(Context context) {

		return "";
	}

	/**
	 * key is not used. data comes back as passed, null included.
	 */
	public static String xorDecrypt(String data, String key) {

		return data;
	}
}
