/*
 * Loads the feed into the RabbitList fragment declared in its layout. onCreate turns the refresh
 * spinner on and subscribes to the feed call, adding the subscription to the base class's
 * disposable so that it ends with the activity. A success stops the spinner and passes the JSON on
 * to the list.
 */
package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;
import com.vallaria.activity.fragment.RabbitList;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

/**
 * What has happened lately: people's check-ins and requests, and the venues' events.
 */
public class Rabbit extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private RabbitList rabbitList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rabbit);
		rabbitList = (RabbitList) getSupportFragmentManager().findFragmentById(R.id.frag_rabbit);
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().getRabbitFeed(getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		stopRefreshAnimation();
		JsonNode json = response.getJsonNode();
		// The JSON reaches the list only for the feed's request code with a non-null body; the
		// spinner has already been stopped either way.
		if (requestCode == VallaRiaApiObserver.SAO_RABBITFEED && json != null) {
			rabbitList.onSuccess(json);
		}
	}
}
