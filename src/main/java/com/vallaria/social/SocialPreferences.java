/*
 * Keeps the Facebook-posting switch in its own private preferences file, apart from the app's
 * default preferences.
 */
package com.vallaria.social;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choice of whether likes and check-ins are posted to Facebook.
 */
public class SocialPreferences {

	private static final String FILE = "social";
	private static final String POST_TO_FACEBOOK = "post_to_facebook";

	private final SharedPreferences preferences;

	public SocialPreferences(Context context) {
		preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public boolean isPostToFacebookOn() {
		// Off until enablePostToFacebook has been called; apply updates the in-memory value at
		// once and writes to disk later.
		return preferences.getBoolean(POST_TO_FACEBOOK, false);
	}

	public void enablePostToFacebook() {
		preferences.edit().putBoolean(POST_TO_FACEBOOK, true).apply();
	}

	public void disablePostToFacebook() {
		preferences.edit().putBoolean(POST_TO_FACEBOOK, false).apply();
	}
}
