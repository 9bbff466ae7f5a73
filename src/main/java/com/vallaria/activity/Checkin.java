package com.vallaria.activity;

public class Checkin extends VallaRiaFragmentActivity {
}
