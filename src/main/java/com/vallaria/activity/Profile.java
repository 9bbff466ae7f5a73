package com.vallaria.activity;

public class Profile extends VallaRiaFragmentActivity {
}
