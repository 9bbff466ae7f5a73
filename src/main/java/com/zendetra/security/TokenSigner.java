/*
 * Signs tokens with HMAC-SHA1. getInstance builds a Mac keyed with the password bytes, and each
 * generateSignature call Base64-decodes the token, computes the MAC over the decoded bytes and
 * returns the result Base64-encoded. All calls on one instance share that single Mac.
 */
package com.zendetra.security;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TokenSigner {

	private static final String ALGORITHM = "HmacSHA1";
	private String password;
	private Mac mac;

	private TokenSigner(final String password) {
		this.password = password;
	}

	public static TokenSigner getInstance(final String password) {
		TokenSigner signer = new TokenSigner(password);
		signer.init();
		return signer;
	}

	private void init() {
		try {
			// Any setup failure is rethrown unchecked, so getInstance either returns a ready
			// signer or throws.
			mac = Mac.getInstance(ALGORITHM);
			SecretKeySpec secret = new SecretKeySpec(password.getBytes(), mac.getAlgorithm());
			mac.init(secret);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String generateSignature(final String token, final Boolean isLogging) {
		// isLogging is unboxed here, so it must not be null.
		if (isLogging) {
			Log.v(getClass().getSimpleName(), "Signing token");
		}
		byte[] decodedToken = decodeToken(token);
		byte[] signedToken = generateSignature(decodedToken);
		String encodedSignature = encodeSignature(signedToken);

		if (isLogging) {
			Log.v(getClass().getSimpleName(), "Signature generated");
		}

		return encodedSignature;
	}

	private byte[] decodeToken(final String token) {
		byte[] tokenArray = token.getBytes();
		if (tokenArray != null) {
			tokenArray = Base64.decodeBase64(tokenArray);
		}
		return tokenArray;
	}

	private byte[] generateSignature(final byte[] token) {
		// doFinal also resets the Mac, so the next call can reuse it.
		return mac.doFinal(token);
	}

	private String encodeSignature(final byte[] signature) {
		return new String(Base64.encodeBase64(signature));
	}
}
