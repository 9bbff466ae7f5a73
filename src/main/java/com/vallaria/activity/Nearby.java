package com.vallaria.activity;

import android.os.Bundle;

import com.vallaria.R;
import com.vallaria.activity.fragment.NearbyList;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

/**
 * The venues near the user's last known location.
 */
public class Nearby extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private NearbyList nearbyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby);
		nearbyList = (NearbyList) getSupportFragmentManager().findFragmentById(R.id.frag_nearby);
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().getPlacesNearby(getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		stopRefreshAnimation();
		JsonNode json = response.getJsonNode();
		if (requestCode == VallaRiaApiObserver.SAO_NEARBY && json != null) {
			nearbyList.onSuccess(json);
		}
	}
}
