package com.vallaria.activity;

public class ChangeMood extends VallaRiaFragmentActivity {
}
