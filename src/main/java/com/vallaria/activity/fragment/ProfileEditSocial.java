/*
 * Lets the user switch posting to Facebook on or off and log in or out of Facebook from the
 * profile editor. The toggle mirrors a flag in SocialPreferences: it is restored from that flag
 * when the view is built, and its listener writes the flag back on each change and swaps the label
 * beside it. The button reads log in or log out from the current Facebook session. Logging in runs
 * a separate activity whose result comes back to onActivityResult, where a success refreshes the
 * button and switches posting on.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vallaria.R;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookController;
import com.vallaria.factory.IntentFactory;
import com.vallaria.social.SocialPreferences;

public class ProfileEditSocial extends VallaRiaFragment {
	private ToggleButton facebookSocialPost;
	private TextView facebookSocialText;
	private Button facebookButton;
	/**
	 * Both helpers are taken from VallaRia when the fragment object is created, before any view
	 * exists.
	 */
	private final FacebookController facebook = VallaRia.getFacebook();
	private final SocialPreferences socialPreferences = new SocialPreferences(VallaRia.getContext());
	/**
	 * Request code that ties the login activity started by the button to the result checked in
	 * onActivityResult.
	 */
	private static final int FACEBOOK_LOGIN = 101;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_profile_edit_social, null, false);
		
		findViews(view);
		setupFacebookViews();
		
		return view;
	}
	
	private void findViews(final View view) {
		facebookSocialPost = (ToggleButton) view.findViewById(R.id.profile_edit_social_toggle_btn_facebook);
		facebookSocialText = (TextView) view.findViewById(R.id.profile_edit_social_toggle_text_facebook);
		facebookButton = (Button) view.findViewById(R.id.profile_edit_social_login_btn_facebook);
	}
	
	private void setupFacebookViews() {
		setupFacebookSocialPostToggle();
		setupFacebookButton();
	}
	
	private void setupFacebookSocialPostToggle() {
		final boolean checked = socialPreferences.isPostToFacebookOn();
		// The stored state is applied before the listener is attached, so restoring it does not
		// write the preference back.
		facebookSocialPost.setChecked(checked);
		updateSocialPostText(checked);
		facebookSocialPost.setOnCheckedChangeListener(facebookSocialStateChanged);
	}
	private final CompoundButton.OnCheckedChangeListener facebookSocialStateChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			updateSocialPreferences(isChecked);
			updateSocialPostText(isChecked);
		}
		private void updateSocialPreferences(final boolean isChecked) {
			if (isChecked) {
				socialPreferences.enablePostToFacebook();
			} else {
				socialPreferences.disablePostToFacebook();
			}
		}
	};
	
	private void updateSocialPostText(final boolean isChecked) {
		if (isChecked) {
			facebookSocialText.setText(R.string.profile_edit_social_post_to_network);
		} else {
			facebookSocialText.setText(R.string.profile_edit_social_dont_post_to_network);
		}
	}
	
	private void setupFacebookButton() {
		updateFacebookButtonText();
		facebookButton.setOnClickListener(facebookButtonAction);
	}
	private final View.OnClickListener facebookButtonAction = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Facebook login / logout
			if (facebook.isUserLoggedIn()) {
                facebook.logout();
                // Logging out only changes the button label; the posting toggle keeps its state.
                updateFacebookButtonText();
            } else {
            	Intent login = new IntentFactory(getVallaRia()).getFacebookAuth();
            	startActivityForResult(login, FACEBOOK_LOGIN);
            }
		}
	};
	
	private void updateFacebookButtonText() {
		final int text = (facebook.isUserLoggedIn()) ? R.string.action_logout : R.string.action_login;
		facebookButton.setText(text);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful Facebook login, refresh the button and turn posting on
		if (requestCode == FACEBOOK_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK refreshes the views; a cancelled login leaves the button and
				// toggle unchanged.
				updateFacebookButtonText();
				
				// The listener is already attached here, so checking the toggle also saves the
				// preference and updates the label.
				facebookSocialPost.setChecked(true);
			}
		}
	}
}
