/*
 * Hashes the UTF-8 bytes of a string with SHA-512 or MD5 and returns the digest as lowercase
 * hexadecimal, 128 or 32 characters long.
 */
package de.o33.sfm.xmlrpc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class DigestUtil {

	public static String toSHA512(final String input) {
		return digest("SHA-512", input);
	}

	public static String toMD5(final String input) {
		return digest("MD5", input);
	}

	private static String digest(final String algorithm, final String input) {
		try {
			final byte[] hash = MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(hash);
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(algorithm + " is not available", e);
		}
	}
}
