/*
 * Hex MD5 of a byte array.
 */
package dolphin.tools.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private Md5Util() {
	}

	/**
	 * MD5 of the bytes as 32 lower-case hex digits.
	 */
	public static String encrypt(byte[] data) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(data);
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Each byte gives two digits, high nibble first, and masking after the shift drops the
			// sign: byte -85 gives "a", then "b".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
