// Stand-in for the maker's framework class com.garbenor.utils.Encrypter, written from the app's calls.
package com.garbenor.utils;

import java.security.MessageDigest;

public class Encrypter {

	/** Lower-case hex SHA-1 of the UTF-8 bytes of the text. */
	public static String encryptBySHA1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
