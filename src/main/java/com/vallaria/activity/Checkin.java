package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;

/**
 * Checks the user in at a venue: hosts CheckinDetails, which reads the venue from the intent's
 * venue_details and custom_node extras (IntentFactory.getCheckinIntent).
 */
public class Checkin extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_checkin);
	}
}
