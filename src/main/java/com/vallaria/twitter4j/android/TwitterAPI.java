package com.vallaria.twitter4j.android;

import android.content.Context;

/**
 * The app's one link to Twitter. Venues' Twitter pages open as links (IntentFactory), so it
 * holds only the application context.
 */
public class TwitterAPI {

	private static TwitterAPI instance;

	private final Context context;

	private TwitterAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized TwitterAPI getInstance(Context context) {
		if (instance == null) {
			instance = new TwitterAPI(context);
		}
		return instance;
	}
}
