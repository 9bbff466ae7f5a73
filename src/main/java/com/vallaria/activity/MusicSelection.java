package com.vallaria.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.vallaria.R;
import com.vallaria.activity.fragment.JukeboxSelections;
import com.vallaria.activity.fragment.JukeboxSongList;
import com.vallaria.activity.fragment.header.JukeboxSongListHeaderFragment;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.constants.ItemTypes;

import org.codehaus.jackson.JsonNode;

/**
 * Asks for the music selection that the intent's data URI names ("item" of "type" at "venue") and
 * shows the answer: a grid of selections when it has a selections section, else a song list, with
 * its header beside it in the split layout.
 */
public class MusicSelection extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_selection);
		Uri data = getIntent().getData();
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().getMusicSelection(data.getQueryParameter("venue"), data.getQueryParameter("item"), data.getQueryParameter("type"), getApplicationContext(), this));
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		stopRefreshAnimation();
		JsonNode json = response.getJsonNode();
		if (requestCode != VallaRiaApiObserver.SAO_MUSICSELECTION || json == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (hasSelections(json)) {
			JukeboxSelections selections = new JukeboxSelections();
			selections.setArguments(new Bundle());
			selections.setVenueId(getIntent().getData().getQueryParameter("venue"));
			selections.setJson(json);
			transaction.replace(R.id.music_selection_list, selections);
		} else {
			JukeboxSongList songList = new JukeboxSongList();
			songList.setJson(json);
			transaction.replace(R.id.music_selection_list, songList);
			if (shouldShowSplitLayout()) {
				JukeboxSongListHeaderFragment header = new JukeboxSongListHeaderFragment();
				header.setJson(json);
				transaction.replace(R.id.music_selection_header, header);
				findViewById(R.id.music_selection_header).setVisibility(View.VISIBLE);
			}
		}
		transaction.commitAllowingStateLoss();
	}

	private boolean hasSelections(JsonNode json) {
		for (JsonNode section : json.path("Sections")) {
			if (section.path("ItemTypeId").asLong() == ItemTypes.MUSICSELECTION_ITEM) {
				return true;
			}
		}
		return false;
	}
}
