package com.vallaria.activity;

import android.os.Bundle;
import android.view.View;

import com.vallaria.R;
import com.vallaria.auth.VallaRiaAccount;

/**
 * Offers log out, after a confirmation, while an account is stored.
 */
public class Settings extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);
		findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogManager.showLogoutConfirmation(Settings.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// VallaRiaAccount.logOut needs a stored account.
		findViewById(R.id.settings_logout).setEnabled(new VallaRiaAccount(this).isLoggedIn());
	}

}
