package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;

/**
 * The login form above the sign-up offer; both fragments read the "forwarding_intent" extra of the
 * launching intent.
 */
public class Login extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
	}

}
