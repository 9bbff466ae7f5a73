/*
 * Turns a throwable into a Bundle holding its printed stack trace plus a title taken from its
 * localized message. For a logged-in account it also builds a Bundle that pairs a request URI,
 * signed when possible, with a signature over the account token. All methods are static and keep
 * no state, and the 403 path runs the login check, then URI signing, then signature generation.
 */
package com.vallaria.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.server.URISignature;
import com.zendetra.security.TokenSigner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

public class AnalyticsUtils {

	public static void sendStackTrace(Context context, Throwable throwable) {
		Bundle details = getDetails(throwable);
		String title = getStackTraceTitle(throwable);
		Context applicationContext = context.getApplicationContext();
	}

	private static Bundle getDetails(Throwable throwable) {
		Bundle bundle = new Bundle();
		// The full trace, including any cause chain that printStackTrace writes, is stored under
		// the StackTrace key.
		bundle.putString("StackTrace", getStackTrace(throwable));
		return bundle;
	}

	private static String getStackTrace(Throwable throwable) {
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		throwable.printStackTrace(printWriter);

		return result.toString();
	}

	private static String getStackTraceTitle(Throwable throwable) {
		String localizedMessage = throwable.getLocalizedMessage();
		// A null or empty message becomes an empty string, so callers never get null.
		return TextUtils.isEmpty(localizedMessage) ? "" : localizedMessage;
	}
	
	public static void send403Analytics(Context context, URI reqUri) {
		VallaRiaAccount account = new VallaRiaAccount(context);
		
		if (account.isLoggedIn()) {
			try {
				// Any signing failure is swallowed and the unsigned URI is kept, so the details
				// are still built.
				reqUri = URISignature.getInstance(context).createURIWithSignature(reqUri);
			} catch (Exception x) {
			}
			
			Bundle details = get403Details(account, reqUri);
		}
	}

	private static Bundle get403Details(VallaRiaAccount account, URI requestUri) {
		Bundle bundle = new Bundle();
		
		String signature = TokenSigner.getInstance(account.getPassword()).generateSignature(account.getToken(), VallaRia.isInDebugMode());
		bundle.putString("SignedUri", requestUri.toString());
		bundle.putString("Signature", signature);
		return bundle;
	}

	
}
