package com.vallaria.activity;

public class SongsByArtist extends VallaRiaFragmentActivity {
}
