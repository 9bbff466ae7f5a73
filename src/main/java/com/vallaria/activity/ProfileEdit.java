package com.vallaria.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.vallaria.R;
import com.vallaria.activity.fragment.ProfileEditDetails;
import com.vallaria.activity.fragment.ProfileEditGender;
import com.vallaria.activity.fragment.ProfileEditPhoto;
import com.vallaria.activity.fragment.ProfileEditSocial;
import com.vallaria.images.ImageInfo;

/**
 * Edits one part of your profile, chosen by the "MODE" extra: 0 gender, 1 details, 2 photo,
 * 3 social networks.
 */
public class ProfileEdit extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_profile_edit);
		// The edit fragments are retained, so they are added only the first time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frag_container, createEditFragment(getIntent().getIntExtra("MODE", 0))).commit();
		}
	}

	private Fragment createEditFragment(int mode) {
		switch (mode) {
		case 1:
			return new ProfileEditDetails();
		case 2:
			return new ProfileEditPhoto();
		case 3:
			return new ProfileEditSocial();
		default:
			return new ProfileEditGender();
		}
	}

	public ImageInfo getProfileImageInfo() {
		return getIntent().getParcelableExtra(ProfileEditButtons.PROFILE_IMAGE_INFO);
	}
}
