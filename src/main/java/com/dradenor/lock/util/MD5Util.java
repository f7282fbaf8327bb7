/*
 * Hashes the UTF-8 bytes of a string. SystemInfo uses it to build User_id.
 */
package com.dradenor.lock.util;

import java.security.MessageDigest;

public class MD5Util {

	/*
	 * 字符串的MD5值，32位小写十六进制
	 */
	public static String getMd5Value(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes each byte unsigned, and %02x keeps leading zeros, so 16 bytes give
				// 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
