/*
 * Shows four profile edit buttons and sends each tap to the ProfileEdit activity, with a MODE
 * extra and the host activity's profile image info. The modes are gender 0, details 1, photo 2 and
 * social 3.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vallaria.R;
import com.vallaria.activity.ProfileEdit;
import com.vallaria.activity.ProfileEditButtons;

public class ProfileEditButtonsFragment extends Fragment {

	/**
	 * Android uses this public no-argument constructor to re-create the fragment.
	 */
	public ProfileEditButtonsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.frag_profile_edit_buttons, container, false);
		registerButtonClicks(v);
		setSocialButtonEnabledState(v);
		return v;
	}

	private void registerButtonClicks(View v) {
		// The order here does not matter, because the buttons differ only in the mode their
		// listener passes.
		setClickListener(v, R.id.profile_edit_btn_gender, new ProfileEditGenderListener());
		setClickListener(v, R.id.profile_edit_btn_photo, new ProfileEditPhotoListener());
		setClickListener(v, R.id.profile_edit_btn_details, new ProfileEditDetailsListener());
		setClickListener(v, R.id.profile_edit_btn_social, new ProfileEditSocialListener());
	}

	private void setSocialButtonEnabledState(View v) {
	}

	/**
	 * Each id must exist in the inflated layout, because the result of findViewById is used
	 * without a null check.
	 */
	private void setClickListener(View v, int id, View.OnClickListener listener) {
		v.findViewById(id).setOnClickListener(listener);
	}

	private class ProfileEditDetailsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToEditScreen(1);
		}
	}

	private class ProfileEditPhotoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToEditScreen(2);
		}
	}

	private class ProfileEditGenderListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToEditScreen(0);
		}

	}

	private class ProfileEditSocialListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goToEditScreen(3);
		}

	}

	private void goToEditScreen(int mode) {
		Intent intent = new Intent(getActivity().getApplicationContext(), ProfileEdit.class);
		// ProfileEdit receives the mode under the "MODE" key; for example, the photo button sends
		// 2.
		intent.putExtra("MODE", mode);
		// The host activity must be a ProfileEditButtons, or the cast throws before anything is
		// started.
		intent.putExtra("ProfileImageInfo", ((ProfileEditButtons) getActivity()).getProfileImageInfo());
		getActivity().startActivity(intent);
	}
}
