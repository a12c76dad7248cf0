package com.evreza.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptAndDecryptAESTest
{
	private static final String KEY = "0123456789abcdef";
	private static final String IV = "fedcba9876543210";

	@Test
	public void cipherTextDecryptsBackWithTheSameKeyAndIV() throws Exception
	{
		String strPlain = "a user name, a password and a time stamp that span more than one Base64 line of output";
		String strSent = EncryptAndDecryptAES.MakeGoodString(EncryptAndDecryptAES.EncryptStr(strPlain, KEY, IV));
		assertFalse(strSent.contains("\n"));

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		assertEquals(strPlain, new String(cipher.doFinal(Base64.decode(strSent, Base64.DEFAULT)), StandardCharsets.UTF_8));
	}

	@Test
	public void missingOrUnfitKeyGivesNoCipherText()
	{
		assertNull(EncryptAndDecryptAES.EncryptStr("text", null, null));
		assertNull(EncryptAndDecryptAES.EncryptStr("text", "short", IV));
	}
}
