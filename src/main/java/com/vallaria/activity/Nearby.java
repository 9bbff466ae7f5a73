package com.vallaria.activity;

public class Nearby extends VallaRiaFragmentActivity {
}
