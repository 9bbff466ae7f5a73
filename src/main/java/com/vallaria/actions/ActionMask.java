package com.vallaria.actions;

import android.text.TextUtils;

/**
 * What the user may do on a screen, as bits that travel in the "actionmask" URI parameter.
 */
public class ActionMask {

	private static final int SEARCH = 8;
	private static final int REQUEST_SONG = 16;
	private static final int TOPUP = 32;

	private int mask;

	public ActionMask() {
		this(0);
	}

	/**
	 * A null or empty value allows nothing.
	 */
	public ActionMask(String value) {
		this(TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value));
	}

	public ActionMask(int mask) {
		this.mask = mask;
	}

	public ActionMask(boolean search, boolean requestSong, boolean topup) {
		this(0);
		allowSearch(search);
		allowRequestSong(requestSong);
		set(TOPUP, topup);
	}

	public boolean allowTopup() {
		return (mask & TOPUP) != 0;
	}

	public boolean allowSearch() {
		return (mask & SEARCH) != 0;
	}

	public boolean allowRequestSong() {
		return (mask & REQUEST_SONG) != 0;
	}

	public void allowSearch(boolean allow) {
		set(SEARCH, allow);
	}

	public void allowRequestSong(boolean allow) {
		set(REQUEST_SONG, allow);
	}

	private void set(int bit, boolean on) {
		mask = on ? (mask | bit) : (mask & ~bit);
	}

	@Override
	public String toString() {
		return String.valueOf(mask);
	}
}
