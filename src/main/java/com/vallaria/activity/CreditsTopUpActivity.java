package com.vallaria.activity;

public class CreditsTopUpActivity extends VallaRiaFragmentActivity {
}
