/*
 * Only sets the act_spotify_login layout; everything else is inherited from the base fragment
 * activity.
 */
package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;

public class SpotifyLogin extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_spotify_login);
	}	

}
