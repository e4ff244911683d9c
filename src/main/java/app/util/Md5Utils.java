/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters, with
 * toHexChars doing the step from bytes to hex.
 */
package app.util;

import java.security.MessageDigest;

/**
 * md5工具
 */
public class Md5Utils {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

	public static char[] toHexChars(byte[] data) {
		int l = data.length;
		char[] out = new char[l << 1];
		// two characters form the hex value.
		char hexDigits[] = HEX_DIGITS;
		for (int i = 0, j = 0; i < l; i++) {
			// The high nibble comes first: byte 0x3F gives '3' then 'f'. The mask before >>> stops
			// negative bytes from sign-extending.
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = hexDigits[0x0F & data[i]];
		}
		return out;
	}
	public static String md5Hex(String text) {
		if (text == null) {
			return null;
		}
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// that charset.
			messageDigest.update(text.getBytes());
			result = new String(toHexChars(messageDigest.digest()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}
}
