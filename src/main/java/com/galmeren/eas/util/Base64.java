package com.galmeren.eas.util;

import java.io.IOException;

/**
 * Base64 of the stored values and keys, handed on to the platform's codec.
 */
public class Base64 {

	/**
	 * Encodes length bytes of data from offset, on one line.
	 */
	public static String encode(byte[] data, int offset, int length) {
		return android.util.Base64.encodeToString(data, offset, length, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes a Base64 string; bits past the last whole byte are ignored.
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
