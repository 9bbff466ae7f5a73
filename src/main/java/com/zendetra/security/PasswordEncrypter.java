/*
 * Hashes a password with SHA-1 and returns the 20-byte digest as a 40-character lowercase hex
 * string.
 */
package com.zendetra.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class PasswordEncrypter {

	private static final String HEX_STRING_FORMAT = "%02x";
	private static final String ALGORITHM = "SHA1";
	private final byte[] plainPassword;

	public PasswordEncrypter(String password) {
		// The bytes come from the platform default charset, so for non-ASCII input the hash
		// depends on that charset.
		this.plainPassword = password.getBytes();
	}

	public String encrypt() {
		try {
			return encryptedPassword();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private String encryptedPassword() throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
		byte[] encryptedPassword = digest.digest(plainPassword);
		return byteArray2Hex(encryptedPassword);
	}

	private String byteArray2Hex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte encodedByte : hash) {
			// %02x pads each byte to two digits and prints negative bytes in unsigned form, so -1
			// becomes ff.
			formatter.format(HEX_STRING_FORMAT, encodedByte);
		}
		return formatter.toString();
	}

}
