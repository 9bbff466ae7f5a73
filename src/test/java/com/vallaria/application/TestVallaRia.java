package com.vallaria.application;

import com.vallaria.Screens;

/**
 * The application under Robolectric (which takes a "Test" class beside the manifest's one): the
 * stand-in server is started, and the app pointed at it, before any of the app's code runs.
 */
public class TestVallaRia extends VallaRia {

	@Override
	public void onCreate() {
		Screens.SERVER.baseUrl();
		super.onCreate();
	}
}
