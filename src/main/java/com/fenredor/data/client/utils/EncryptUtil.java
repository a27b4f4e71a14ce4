/*
 * Encrypts or decrypts bytes with AES, using a string key's UTF-8 bytes as the key.
 */
package com.fenredor.data.client.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		// The key must come to 16, 24 or 32 bytes or init throws; a 32-character ASCII key gives
		// 32 bytes.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}
}
