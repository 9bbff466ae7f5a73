package com.vallaria.machinecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.fragment.popup.PopUpDetailsParser;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * What a venue lets its users do to the song its jukebox is playing. The mask's bits: 1 skip the
 * song, 2 dislike it. A choice goes to the jukebox as a machine action (401 skip, 402 dislike) and
 * the reply's text is shown.
 */
public class MachineControl implements VallaRiaApiListener {

	private static final int SKIP_SONG = 1;
	private static final int DISLIKE_SONG = 2;
	private static final int SKIP_SONG_ACTION = 401;
	private static final int DISLIKE_SONG_ACTION = 402;

	private final int mask;
	private Activity activity;

	public MachineControl(int mask) {
		this.mask = mask;
	}

	/**
	 * Offers the song's details (tune-in) and whatever the mask allows on it.
	 */
	public void onNowPlayingClick(final Activity activity, final JsonNode item, final String venueId, final String venueName, final String venuePromotionUrl) {
		this.activity = activity;
		final String songId = item.findValue("SongId").asText();
		final List<Integer> choices = new ArrayList<>();
		choices.add(R.string.machine_control_song_details);
		if ((mask & SKIP_SONG) != 0)
			choices.add(R.string.machine_control_skip_song);
		if ((mask & DISLIKE_SONG) != 0)
			choices.add(R.string.machine_control_dislike_song);

		CharSequence[] labels = new CharSequence[choices.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = activity.getString(choices.get(i));

		// the song's artist and title are the first two lines of its text
		String[] lines = item.path("Text").asText().split("\n");
		new AlertDialog.Builder(activity)
				.setTitle(lines.length > 1 ? lines[0] + " - " + lines[1] : lines[0])
				.setItems(labels, (dialog, which) -> {
					VallaRiaApiService api = VallaRiaApiService.getInstanceOf();
					switch (choices.get(which)) {
						case R.string.machine_control_skip_song:
							api.skipSong(SKIP_SONG_ACTION, venueId, songId, "", activity, this);
							break;
						case R.string.machine_control_dislike_song:
							api.dislikeSong(DISLIKE_SONG_ACTION, venueId, songId, "", activity, this);
							break;
						default:
							ActionMask actionMask = new ActionMask(activity.getIntent().getData().getQueryParameter("actionmask"));
							activity.startActivity(VallaRia.getIntentFactory().getTuneIn(item, venueId, venueName, venuePromotionUrl, actionMask, String.valueOf(mask)));
							break;
					}
				})
				.show();
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		JsonNode json = response.getJsonNode();
		if (json != null) {
			PopUpDetailsParser popUp = new PopUpDetailsParser(json);
			if (popUp.isToastMessageValid())
				Toast.makeText(activity, popUp.toastMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
		Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable error) {
		Log.d("SAPI", "MachineControl::onVallaRiaApiError: " + error);
	}
}
