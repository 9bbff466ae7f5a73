package com.vallaria.activity;

public class Login extends VallaRiaFragmentActivity {
}
