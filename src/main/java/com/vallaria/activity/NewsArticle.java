package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;

/**
 * One news article: the web page at the intent's data Uri, shown in the WebViewFragment.
 */
public class NewsArticle extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
	}
}
