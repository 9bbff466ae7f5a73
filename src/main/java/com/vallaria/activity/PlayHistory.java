package com.vallaria.activity;

public class PlayHistory extends VallaRiaFragmentActivity {
}
