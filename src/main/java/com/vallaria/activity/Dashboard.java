package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;
import com.vallaria.activity.fragment.DataFeed;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

/**
 * The home screen: the buttons to the app's areas and the play feed.
 */
public class Dashboard extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private static final int PLAY_FEED_ENTRIES = 10;

	private DataFeed dataFeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dashboard);
		dataFeed = (DataFeed) getSupportFragmentManager().findFragmentById(R.id.frag_data_feed);
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().getPlayFeed(PLAY_FEED_ENTRIES, getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		stopRefreshAnimation();
		JsonNode json = response.getJsonNode();
		if (requestCode == VallaRiaApiObserver.SAO_PLAYFEED && json != null) {
			dataFeed.onSuccess(json);
		}
	}
}
