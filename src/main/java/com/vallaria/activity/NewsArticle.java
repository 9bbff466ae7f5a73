package com.vallaria.activity;

public class NewsArticle extends VallaRiaFragmentActivity {
}
