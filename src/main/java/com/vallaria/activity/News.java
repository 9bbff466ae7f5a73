package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;
import com.vallaria.activity.fragment.NewsList;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

/**
 * The news feed; a tap on an item opens its article.
 */
public class News extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private NewsList newsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news);
		newsList = (NewsList) getSupportFragmentManager().findFragmentById(R.id.frag_news);
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().getNewsfeed(getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		stopRefreshAnimation();
		JsonNode json = response.getJsonNode();
		if (requestCode == VallaRiaApiObserver.SAO_NEWSFEED && json != null) {
			newsList.onSuccess(json);
		}
	}
}
