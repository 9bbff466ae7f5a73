package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;

/**
 * Lists an artist's songs, which SongListDetails reads from the "JSON" extra.
 */
public class SongsByArtist extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_songs_by_artist);
	}
}
