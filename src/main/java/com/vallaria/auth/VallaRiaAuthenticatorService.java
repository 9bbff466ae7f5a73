/*
 * Android Service that creates a VallaRiaAuthenticator in onCreate and returns its binder from
 * onBind; onCreate runs first, so the field is set by then.
 */
package com.vallaria.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VallaRiaAuthenticatorService extends Service {

	private AbstractAccountAuthenticator authenticator;

	@Override
	public void onCreate() {

		authenticator = new VallaRiaAuthenticator(this);
	}

	@Override
	public IBinder onBind(final Intent intent) {

		return authenticator.getIBinder();
	}

}
