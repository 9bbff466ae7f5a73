package com.vallaria.activity;

/**
 * Something that can show that its data is being refreshed.
 */
public interface Refreshable {

	void startRefreshAnimation();

	void stopRefreshAnimation();
}
