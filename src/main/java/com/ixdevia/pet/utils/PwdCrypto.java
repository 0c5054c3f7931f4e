/*
 * A single static helper whose result is always 40 hex characters, because SHA-1 gives 20 bytes.
 */
package com.ixdevia.pet.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password form that login and register send and LoginInfoServer saves: lower-case hex SHA-1
 * of the UTF-8 text.
 */
public class PwdCrypto {

	public static String encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff removes the sign, and %02x keeps the leading zero, so byte -1 prints
				// "ff" and 5 prints "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
