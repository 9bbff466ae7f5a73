/*
 * Appends a signature parameter to a request URI, computed from the stored account's token and
 * keyed with its password; getInstance builds a new account reader each time.
 */
package com.vallaria.server;

import android.content.Context;

import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.constants.Params;
import com.zendetra.security.TokenSigner;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Signs a request URI with the account's token, keyed with its password.
 */
public class URISignature {

	private final VallaRiaAccount account;

	private URISignature(Context context) {
		account = new VallaRiaAccount(context);
	}

	public static URISignature getInstance(Context context) {
		return new URISignature(context);
	}

	public URI createURIWithSignature(URI uri) throws URISyntaxException {
		String signature = TokenSigner.getInstance(account.getPassword()).generateSignature(account.getToken(), VallaRia.isInDebugMode());
		// With an existing query the signature follows "&"; with none it is the whole query, so
		// "/a?x=1" becomes "/a?x=1&" plus the parameter, and "/a" becomes "/a?" plus it.
		String query = (uri.getQuery() == null ? "" : uri.getQuery() + "&") + Params.SIG_PARAM + "=" + signature;
		return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), query, uri.getFragment());
	}
}
