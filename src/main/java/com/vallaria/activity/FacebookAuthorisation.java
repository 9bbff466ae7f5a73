package com.vallaria.activity;

public class FacebookAuthorisation extends VallaRiaFragmentActivity {
}
