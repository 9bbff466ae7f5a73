package com.vallaria.activity;

public class News extends VallaRiaFragmentActivity {
}
