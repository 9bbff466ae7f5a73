/*
 * Dashboard fragment whose four buttons open the nearby, profile, news and rabbit screens through
 * intents from the app's IntentFactory. The profile button's label is refreshed on every onResume
 * from the account's login state. Tapping that button goes to the login screen, carrying the
 * profile intent, when no user is logged in.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallaria.R;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;

public class DashboardButtons extends Fragment {
 
	/**
	 * Held so onResume can relabel the profile button after the user logs in or out elsewhere.
	 */
	private TextView profileButtonText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.frag_dashboard_buttons, container, false);
		profileButtonText = (TextView) v.findViewById(R.id.dashboard_btn_profile);
		registerButtonClicks(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, not just on creation, so the label follows login changes made in
		// other screens.
		setProfileButtonLabel();
	}

	private void setProfileButtonLabel() {
		VallaRiaAccount account = new VallaRiaAccount(getActivity());
		// Guards the case where the layout has no profile label view.
		if (profileButtonText != null) {
			if (account.isLoggedIn()) {
				profileButtonText.setText(getActivity().getString(R.string.ic_dashboard_btn_profile_logged_user));
			} else {
				profileButtonText.setText(getActivity().getString(R.string.ic_dashboard_btn_profile));
			}
		}
	}

	private void registerButtonClicks(View v) {
		setClickListener(v, R.id.dashboard_btn_nearby, new NearbyListener());
		setClickListener(v, R.id.dashboard_btn_profile, new ProfileListener());
		setClickListener(v, R.id.dashboard_btn_news, new NewsListener());
		setClickListener(v, R.id.dashboard_btn_rabbit, new RabbitListener());
	}

	private void setClickListener(View v, int id, View.OnClickListener clickListener) {
		// The id must exist in the inflated layout, otherwise setOnClickListener throws
		// NullPointerException.
		View button = v.findViewById(id);
		button.setOnClickListener(clickListener);
	}

	private class NearbyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent nearbyActivityIntent = VallaRia.getIntentFactory().getNearby();
			startActivity(nearbyActivityIntent);
		}
	}

	private class ProfileListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent nextIntent = VallaRia.getIntentFactory().getLoggedInUserProfile(getActivity());
			startProfileActivityOrLogin(nextIntent);
		}
	}

	private class NewsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent nextIntent = VallaRia.getIntentFactory().getNews();
			startActivity(nextIntent);
		}
	}

	private class RabbitListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent rabbitActivityIntent = VallaRia.getIntentFactory().getRabbit();
			startActivity(rabbitActivityIntent);
		}
	}

	private void startProfileActivityOrLogin(Intent nextIntent) {
		Intent intent;
		// The login intent wraps nextIntent, so after logging in the user can continue to the
		// profile instead of returning to the dashboard.
		VallaRiaAccount account = new VallaRiaAccount(getActivity());
		if(!account.isLoggedIn()) {
			 intent = VallaRia.getIntentFactory().getLogin(nextIntent);
		} else {
			 intent = nextIntent;
		}
		startActivity(intent);
	}
}
