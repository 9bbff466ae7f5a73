package com.vallaria.activity;

public class Settings extends VallaRiaFragmentActivity {
}
