package com.evreza.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS#5 padding) of request payloads with the key and IV the caller passes; the cipher
 * text is given as Base64.
 */
public class EncryptAndDecryptAES
{
	/**
	 * @return the Base64 cipher text, in lines of 76 characters, or null when there is no key or
	 *         IV or they do not fit AES
	 */
	public static String EncryptStr(String strPlain, String strKey, String strIV)
	{
		// strPlain must not be null. As UTF-8 the key must be 16, 24 or 32 bytes and the IV 16
		// bytes; otherwise init throws and null is returned.
		if(strKey == null || strIV == null)
		{
			return null;
		}

		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(strKey.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(strIV.getBytes(StandardCharsets.UTF_8)));
			return Base64.encodeToString(cipher.doFinal(strPlain.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
		}
		catch(GeneralSecurityException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Joins the Base64 lines into the one-line value a POST field carries.
	 */
	public static String MakeGoodString(String strText)
	{
		// Base64.DEFAULT breaks lines and ends with a newline; this strips every CR and LF.
		return strText == null ? null : strText.replaceAll("[\\r\\n]", "");
	}
}
