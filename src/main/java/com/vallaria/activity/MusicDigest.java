package com.vallaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.vallaria.R;
import com.vallaria.activity.fragment.MusicDigestPrimary;
import com.vallaria.activity.fragment.MusicDigestSecondary;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

/**
 * A venue's music digest: one pane, or two in the split layout where the secondary pane takes the
 * song matrices (templates 201 and 202).
 */
public class MusicDigest extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	private MusicDigestPrimary primary;
	private MusicDigestSecondary secondary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_digest);
		FragmentManager fragmentMgr = getSupportFragmentManager();
		primary = (MusicDigestPrimary) fragmentMgr.findFragmentById(R.id.frag_music_digest_primary);
		primary.setIsSingleFragmentLayout(!shouldShowSplitLayout());
		if (shouldShowSplitLayout()) {
			secondary = (MusicDigestSecondary) fragmentMgr.findFragmentById(R.id.frag_music_digest_secondary);
			secondary.setIsSingleFragmentLayout(false);
		}
		String venueId = getIntent().getData().getQueryParameter("venue");
		disposable.add(VallaRiaApiService.getInstanceOf().getMusicDigest(venueId, getApplicationContext(), this));
	}

	/**
	 * A mood changed from one of the digest's items comes back with the reply's text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.hasExtra("toast")) {
			new VallaRiaToast(data.getStringExtra("toast")).show(getSupportFragmentManager());
		}
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		JsonNode json = response.getJsonNode();
		if (requestCode == VallaRiaApiObserver.SAO_MUSICDIGEST && json != null) {
			primary.onSuccess(json);
			if (secondary != null) {
				secondary.onSuccess(json);
			}
		} else {
			Log.d("SAPI", "MusicDigest::onVallaRiaApiSuccess - got success but JSON node empty");
		}
	}
}
