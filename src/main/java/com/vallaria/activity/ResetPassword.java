package com.vallaria.activity;

public class ResetPassword extends VallaRiaFragmentActivity {
}
