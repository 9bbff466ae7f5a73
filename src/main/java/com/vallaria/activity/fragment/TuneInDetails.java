/*
 * Builds its screen from the song JSON in the activity's intent and the venue fields of the
 * intent's data URI. The request button sends a song request to the venue. The Spotify button
 * saves the song at once when Spotify credentials are stored; otherwise it runs the Spotify login
 * first and saves when that returns OK. While a call runs, its button is disabled and the spinner
 * turns, and every answer, failure or error calls reset to undo this. A successful request may
 * open the in-app purchase screen; any other success goes to the PopUpController.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.iab.helper.TopUpTuneInDialogController;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;
import com.vallaria.social.spotify.SpotifyAccount;
import com.zendetra.loader.CompletedTask;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;

/**
 * One song, from the "song_details" extra, at the venue of the intent's data URI: the user may
 * request it there when the action mask allows it, and save it to Spotify.
 */
public class TuneInDetails extends VallaRiaFragment implements VallaRiaApiListener, View.OnClickListener {

	/**
	 * Request code for the Spotify login, matched in onActivityResult.
	 */
	private static final int SPOTIFY_LOGIN = 1;

	private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
	private JsonNode song;
	/**
	 * Lines of the song's Text value; line(index) gives an empty string past the end.
	 */
	private String[] lines;
	private Uri data;
	private Button request;
	private Button spotify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		data = intent.getData();
		String json = intent.getStringExtra("song_details");
		try {
			// JSON that cannot be parsed stops the screen with a RuntimeException that names the
			// text.
			song = VallaRia.getContext().getObjectMapper().readValue(json, JsonNode.class);
		} catch (IOException e) {
			throw new RuntimeException("Json cannot be parsed: " + json, e);
		}
		// Text holds the artist, the title and the rating, one a line.
		lines = song.path("Text").asText().split("\n");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tunein_details, container, false);
		((TextView) v.findViewById(R.id.tunein_title)).setText(getTitle());
		((TextView) v.findViewById(R.id.tunein_artist)).setText(getArtist());
		((TextView) v.findViewById(R.id.tunein_rating)).setText(line(2));
		((TextView) v.findViewById(R.id.tunein_venue)).setText(getVenueName());
		request = (Button) v.findViewById(R.id.tunein_request);
		// Shown only when the data URI's actionmask allows song requests.
		request.setVisibility(new ActionMask(data.getQueryParameter("actionmask")).allowRequestSong() ? View.VISIBLE : View.GONE);
		request.setOnClickListener(this);
		spotify = (Button) v.findViewById(R.id.tunein_spotify);
		spotify.setOnClickListener(this);

		// The cover is loaded only when the song carries valid image info; otherwise the layout's
		// own image stays.
		ImageInfo cover = new ImageInfo(song);
		if (cover.isValid()) {
			ImageTagFactory tagFactory = new ImageTagFactoryBuilder().build(AdapterFactory.getImageBucketForTemplate(getActivity(), AdapterFactory.TEMPLATE_LARGE_HEADER), R.drawable.avatar_track_loading_large, R.drawable.avatar_track_large);
			ImageView img = (ImageView) v.findViewById(R.id.tunein_img);
			img.setTag(tagFactory.build(cover, getString(R.string.bucket_full_width_image), 1));
			VallaRia.getImageLoader().load(img, true);
		}
		return v;
	}

	private String line(int index) {
		// For example, a Text of two lines (artist, then title) gives lines.length 2, so line(2),
		// the rating, is empty rather than out of bounds.
		return index < lines.length ? lines[index] : "";
	}

	public String getTitle() {
		return line(1);
	}

	public String getArtist() {
		return line(0);
	}

	public String getVenueId() {
		return data.getQueryParameter("venue");
	}

	public String getVenueName() {
		return data.getQueryParameter("venuename");
	}

	public String getVenuePromotionUrl() {
		return data.getQueryParameter("venuepromotionurl");
	}

	/**
	 * Drops the request or save that is under way, and lets the user start again.
	 */
	public void stopAndReset() {
		// clear cancels the current calls but keeps the container usable for the next click,
		// unlike dispose in onDestroy.
		disposable.clear();
		reset();
	}

	/**
	 * Undoes what onClick and saveToSpotify set up: the spinner stops and both buttons can be used
	 * again.
	 */
	private void reset() {
		stopRefreshAnimation();
		request.setEnabled(true);
		spotify.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		disposable.dispose();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the request button is taken as the Spotify button.
		if (v == request) {
			request.setEnabled(false);
			startRefreshAnimation();
			disposable.add(VallaRiaApiService.getInstanceOf().requestSong(getVenueId(), songId(), getActivity().getApplicationContext(), this));
		} else if (new SpotifyAccount(getVallaRia(), getVallaRia().getObjectMapper()).credentialsAreStored()) {
			saveToSpotify();
		} else {
			// With no stored credentials, the save waits for the login's result.
			startActivityForResult(VallaRia.getIntentFactory().getSpotifyLogin(), SPOTIFY_LOGIN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A cancelled login saves nothing and leaves the Spotify button enabled.
		if (requestCode == SPOTIFY_LOGIN && resultCode == Activity.RESULT_OK) {
			saveToSpotify();
		}
	}

	private void saveToSpotify() {
		spotify.setEnabled(false);
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().saveToSpotifyConfirmation(getVenueId(), songId(), getActivity().getApplicationContext(), this));
	}

	/**
	 * findValue searches the whole song tree and returns the first SongId field it meets.
	 */
	private String songId() {
		return song.findValue("SongId").asText();
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		// Runs first so the buttons come back whichever way the answer is shown.
		reset();
		JsonNode json = response.getJsonNode();
		// -8: no credits left, so the user is offered a top-up where the action mask allows it.
		if (requestCode == VallaRiaApiObserver.SAO_REQUESTSONG && new TopUpTuneInDialogController(json, getActivity().getIntent()).shouldShowTopUpDialog()) {
			// Only a song request's answer can lead here; a Spotify save's answer always goes to
			// the pop-up.
			startActivity(VallaRia.getIntentFactory().getInAppPurchase(0));
		} else {
			popUpController.popUp(json);
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
		reset();
		// A failure shows the server's message as a toast rather than a dialog.
		showVallaRiaToast(response.getMessage());
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable e) {
		reset();
		// reset runs before the parent's handling, so the buttons are usable whatever the parent
		// does.
		super.onVallaRiaApiError(requestCode, e);
	}

	@Override
	protected void showErrorDialog(CompletedTask.Result result) {
		// Passed to the host activity's showErrorDialog, so the activity decides whether the
		// dialog appears.
		getVallaRiaFragActivity().showErrorDialog(result);
	}
}
