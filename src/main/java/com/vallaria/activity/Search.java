package com.vallaria.activity;

public class Search extends VallaRiaFragmentActivity {
}
