package com.vallaria.activity;

public class Rabbit extends VallaRiaFragmentActivity {
}
