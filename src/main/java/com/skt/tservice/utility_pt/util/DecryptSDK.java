package com.skt.tservice.utility_pt.util;

/**
 * Inner layer of the auth app list's values: the 32-character key's first 16 characters,
 * Base64 of AES/ECB/PKCS5Padding ciphertext under that key, then the key's last 16 characters
 */
public class DecryptSDK {
	
	private static final int HALF_KEY_LENGTH = 16;
	
	public static String decrypt(String text) throws Exception {
		return decrypt(text, text.substring(0, HALF_KEY_LENGTH) + text.substring(text.length() - HALF_KEY_LENGTH));
	}
	
	public static String decrypt(String text, String key) throws Exception {
		return SQliteEncryt.aesDecrypt(text.substring(HALF_KEY_LENGTH, text.length() - HALF_KEY_LENGTH), key);
	}
}
