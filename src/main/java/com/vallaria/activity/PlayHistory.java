package com.vallaria.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.vallaria.R;
import com.vallaria.activity.fragment.PlayHistoryDetails;
import com.vallaria.activity.fragment.header.PlayHistoryHeaderFragment;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

/**
 * What a venue's jukebox is playing and has played. In the split layout the now-playing header has
 * its own pane.
 */
public class PlayHistory extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private PlayHistoryDetails playHistoryDetails;
	private PlayHistoryHeaderFragment playHistoryHeaderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_play_history);
		FragmentManager fragmentMgr = getSupportFragmentManager();
		playHistoryDetails = (PlayHistoryDetails) fragmentMgr.findFragmentById(R.id.frag_play_history_details);
		if (shouldShowSplitLayout()) {
			playHistoryHeaderFragment = (PlayHistoryHeaderFragment) fragmentMgr.findFragmentById(R.id.frag_play_history_header);
		}
		playHistoryDetails.hideHeader(playHistoryHeaderFragment != null);
		String venueId = getIntent().getData().getQueryParameter("venue");
		disposable.add(VallaRiaApiService.getInstanceOf().getPlayHistory(venueId, getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		JsonNode json = response.getJsonNode();
		if (requestCode == VallaRiaApiObserver.SAO_PLAYHISTORY && json != null) {
			if (playHistoryHeaderFragment != null) {
				playHistoryHeaderFragment.onSuccess(json);
			}
			playHistoryDetails.onSuccess(json);
		} else {
			Log.d("SAPI", "PlayHistory::onVallaRiaApiSuccess - got success but JSON node empty");
		}
	}
}
