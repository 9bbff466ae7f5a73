package com.vallaria.activity;

public class MusicDigest extends VallaRiaFragmentActivity {
}
