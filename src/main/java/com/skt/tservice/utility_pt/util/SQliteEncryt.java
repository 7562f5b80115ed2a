package com.skt.tservice.utility_pt.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Outer layer of the auth app list's stored values: Base64 of AES/ECB/PKCS5Padding ciphertext under a fixed key
 */
public class SQliteEncryt {
	
	public static final String KEY = "TsvcAuthList2012";
	
	public static String decrypt(String value) throws Exception {
		return aesDecrypt(value, KEY);
	}
	
	static String aesDecrypt(String base64, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), "UTF-8");
	}
}
