/*
 * Keeps the app's login state in Android's AccountManager under ACCOUNT_TYPE: the account name is
 * the username, the password is the account password, and the token, user id and last known
 * location live in the account's user data. Each call queries the accounts of that type again and
 * uses the first one, so the getters and setToken need an existing account, which isLoggedIn
 * reports. logOut clears the application's files directory and then removes the account.
 */
package com.vallaria.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.vallaria.application.VallaRia;
import com.vallaria.constants.Authentication;
import com.zendetra.utils.FileUtils;

public class VallaRiaAccount implements Authentication {

	/**
	 * Key names inside the account's user data bundle.
	 */
	public static final String USER_ID = "user_id";
	public static final String LASTKNOWNLOCATION = "lastknowndevicelocation";
	public static final String TOKEN = "token";

	private final AccountManager manager;
	private final VallaRia vallaRia;
	
	public VallaRiaAccount(Context context) {

		manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		vallaRia = (VallaRia) context.getApplicationContext();
	}

	public boolean isLoggedIn() {

		return accountExists();
	}

	private boolean accountExists() {

		final Account allVallaRiaAccounts[] = manager.getAccountsByType(ACCOUNT_TYPE);
		return allVallaRiaAccounts.length > 0;
	}

	/**
	 * Does nothing when an account of this type already exists, so a second call keeps the old
	 * password, token and user id; setToken changes the token of an existing account.
	 */
	public void addAccount(final String username, final String password,
			final String token, final String userId) {
		if (!accountExists()) {
			addNewAccount(username, password, token, userId);
		}
	}

	private void addNewAccount(final String username, final String password,
			final String token, final String userId) {

		final Account account = new Account(/* name */username, ACCOUNT_TYPE);
		final Bundle userData = new Bundle();
		userData.putString(TOKEN, token);
		userData.putString(USER_ID, userId);
		manager.addAccountExplicitly(account, password, userData);
	}

	public String getUserName() {

		return getAccount().name;
	}

	public String getPassword() {

		return manager.getPassword(getAccount());
	}

	public String getToken() {

		return manager.getUserData(getAccount(), TOKEN);
	}

	public String getUserId() {

		return manager.getUserData(getAccount(), USER_ID);
	}

	public void setToken(final String token) {

		if (VallaRia.isInDebugMode()) {
			Log.v(getClass().getSimpleName(), "Setting new account token");
		}
		manager.setUserData(getAccount(), TOKEN, token);
	}

	public void logOut(final AccountManagerCallback<Boolean> callback) {
		FileUtils.clearFiles(vallaRia.getFilesDir());
		final Account account = getAccount();
		// Removal is asynchronous: its result reaches callback, and with a null handler
		// AccountManager runs the callback on the main thread.
		manager.removeAccount(account, callback, null /* handler */);
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when no account of the type exists; with several, the
	 * first one returned is used.
	 */
	private Account getAccount() {

		final Account allVallaRiaAccounts[] = manager.getAccountsByType(ACCOUNT_TYPE);
		return allVallaRiaAccounts[0];
	}

	private boolean haveAccount() {

		final Account allVallaRiaAccounts[] = manager.getAccountsByType(ACCOUNT_TYPE);
		return allVallaRiaAccounts.length > 0;
	}

	public Location getLastKnownLocation() {
		final Location loc = new Location(ACCOUNT_TYPE);
		{	// default when no location has been stored
			loc.setLatitude(0.d);
			loc.setLongitude(0.d);
		}
		// Example: a stored "51.5,-0.12" gives latitude 51.5 and longitude -0.12; a value without
		// exactly one comma keeps 0,0, and a non-numeric part makes parseDouble throw
		// NumberFormatException.
		if (haveAccount()) {
			final String latLng = manager.getUserData(getAccount(), LASTKNOWNLOCATION);
			if (latLng != null) {
				final String tok[] = latLng.split(",");
				if (tok.length == 2) {
					loc.setLatitude(Double.parseDouble(tok[0]));
					loc.setLongitude(Double.parseDouble(tok[1]));
				}	
			}
		}
		return loc;
	}

	public void setLastKnownLocation(final Location location) {
		// Latitude 51.5 and longitude -0.12 become "51.5,-0.12", the form getLastKnownLocation
		// splits back.
		final String newLocation = 
				Double.toString(location.getLatitude()) + "," +
				Double.toString(location.getLongitude());
		if (VallaRia.isInDebugMode()) {
			Log.v(getClass().getSimpleName(), "Setting new last known location: " + newLocation);
		}
		// Without an account the string is built and possibly logged, but not stored.
		if (haveAccount()) {
			manager.setUserData(getAccount(), LASTKNOWNLOCATION, newLocation);
		}
	}
}
