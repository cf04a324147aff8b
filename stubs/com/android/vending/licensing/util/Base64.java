// A stand-in for the old market licensing library's Base64 codec (used by NativeEncrypt); it does the real work.
package com.android.vending.licensing.util;

public class Base64 {

	/** Encodes on one line, with padding. */
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/** Line breaks are skipped and bits past the last whole byte are ignored. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static byte[] decode(byte[] source) {
		return java.util.Base64.getMimeDecoder().decode(source);
	}
}
