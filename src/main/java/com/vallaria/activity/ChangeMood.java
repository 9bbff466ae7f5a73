package com.vallaria.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.vallaria.R;
import com.vallaria.activity.fragment.ChangeMoodDetails;
import com.vallaria.activity.fragment.header.ChangeMoodHeaderFragment;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.zendetra.loader.CompletedTask;

import org.codehaus.jackson.JsonNode;

/**
 * Sets a venue's mood for a while. The mood ("item") and the venue come in the intent URI; the
 * reply's text goes back to the caller as the result (ChangeMoodHeaderHelper).
 */
public class ChangeMood extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private ChangeMoodDetails changeMoodDetails;
	private ChangeMoodHeaderFragment changeMoodHeaderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_mood);
		FragmentManager fragmentMgr = getSupportFragmentManager();
		changeMoodDetails = (ChangeMoodDetails) fragmentMgr.findFragmentById(R.id.frag_change_mood_details);
		if (shouldShowSplitLayout()) {
			changeMoodHeaderFragment = (ChangeMoodHeaderFragment) fragmentMgr.findFragmentById(R.id.frag_change_mood_header);
		}
		changeMoodDetails.hideHeader(changeMoodHeaderFragment != null);
		String venueId = getIntent().getData().getQueryParameter("venue");
		String item = getIntent().getData().getQueryParameter("item");
		disposable.add(VallaRiaApiService.getInstanceOf().getStyleInfo(venueId, item, getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		JsonNode json = response.getJsonNode();
		if (requestCode == VallaRiaApiObserver.SAO_STYLEINFO && json != null) {
			if (changeMoodHeaderFragment != null) {
				changeMoodHeaderFragment.handleResponse(new CompletedTask(CompletedTask.Result.SUCCESS, json));
			}
			changeMoodDetails.onSuccess(json);
		} else {
			Log.d("SAPI", "ChangeMood::onVallaRiaApiSuccess - got success but JSON node empty");
		}
	}
}
