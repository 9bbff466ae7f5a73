package com.vallaria.activity;

public class ProfileEditButtons extends VallaRiaFragmentActivity {
}
