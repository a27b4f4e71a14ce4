/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.fenredor.data.client.utils;

import java.security.MessageDigest;

public class MD5Util {

	public static String md5(String data) {
		try {
			StringBuilder sb = new StringBuilder(32);
			for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))) {
				// Masking maps byte -1 to 255, written "ff", and %02x keeps leading zeros, as in
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
