package com.vallaria.activity;

public class MusicSelection extends VallaRiaFragmentActivity {
}
