package com.vallaria.activity;

public class ProfileEdit extends VallaRiaFragmentActivity {
}
