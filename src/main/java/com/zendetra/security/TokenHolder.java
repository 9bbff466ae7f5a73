package com.zendetra.security;

/**
 * Keeps the token that the last response brought, for the requests after it.
 */
public class TokenHolder {

	private String token;

	public TokenHolder() {
	}

	public void setToken(String token) {
		this.token = token;
	}
}
