package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;
import com.vallaria.images.ImageInfo;

/**
 * The choice of what to edit on your own profile. The profile's image info comes with the intent
 * and goes on to ProfileEdit.
 */
public class ProfileEditButtons extends VallaRiaFragmentActivity {

	public static final String PROFILE_IMAGE_INFO = "ProfileImageInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_profile_edit_buttons);
	}

	public ImageInfo getProfileImageInfo() {
		return getIntent().getParcelableExtra(PROFILE_IMAGE_INFO);
	}
}
