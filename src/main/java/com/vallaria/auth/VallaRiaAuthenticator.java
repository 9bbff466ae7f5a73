/*
 * Answers the system AccountManager for the app's account type. Adding an account returns an
 * intent for the Login activity instead of a result, so the system opens that screen. Asking for a
 * token returns the account's name and type along with the value stored in its TOKEN user data,
 * without calling a server. editProperties throws, three other operations return null, and
 * hasFeatures reports no features.
 */
package com.vallaria.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallaria.activity.Login;

/**
 * Lets the system's account settings add a VallaRia account through the app's login screen, and
 * hands out the token that the account keeps.
 */
public class VallaRiaAuthenticator extends AbstractAccountAuthenticator {

	private final Context context;

	public VallaRiaAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Bundle result = new Bundle();
		// Returning KEY_INTENT tells the account manager to start this screen for the caller.
		result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, Login.class));
		return result;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		// Returns whatever the account holds, or null if no token is stored.
		result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).getUserData(account, VallaRiaAccount.TOKEN));
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// Every feature query is answered false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
