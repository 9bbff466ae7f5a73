/*
 * Only sets its layout; the menu items and error dialogs come from VallaRiaFragmentActivity.
 */
package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;

/**
 * Hosts the reset password form.
 */
public class ResetPassword extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset_password);
	}

}
