package com.vallaria.activity;

public class Directions extends VallaRiaFragmentActivity {
}
