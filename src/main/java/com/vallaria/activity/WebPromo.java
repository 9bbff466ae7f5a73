/*
 * Shows the web layout plus a one-time toast when the intent carries a toast message extra.
 */
package com.vallaria.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.vallaria.R;
import com.vallaria.activity.fragment.popup.VallaRiaToast;

public class WebPromo extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		String toastMessage = getIntent().getStringExtra("key toast message");
		if(!TextUtils.isEmpty(toastMessage)) { 
			// Removing the extra stops the toast from reappearing when the activity is recreated
			// with the same intent.
			getIntent().removeExtra("key toast message");
			new VallaRiaToast(toastMessage).show(getSupportFragmentManager());
		}
	}

}
