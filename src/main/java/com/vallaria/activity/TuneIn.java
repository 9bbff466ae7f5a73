/*
 * Hosts the TuneInDetails fragment declared in the layout and builds its menu from an action mask
 * taken from the "actionmask" query parameter of the intent data URI. Share sends the fragment's
 * title and artist as plain text, and search opens the search screen for the fragment's venue. The
 * fragment's stopAndReset is called when the user leaves the screen and also, while the activity
 * is resumed, when the phone starts ringing.
 */
package com.vallaria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.fragment.TuneInDetails;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.utils.AnalyticsUtils;

public class TuneIn extends VallaRiaFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tunein);
		tuneInDetails = (TuneInDetails) getSupportFragmentManager().findFragmentById(R.id.frag_tunein);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tunein, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The mask is re-read on every menu preparation, so the top-up and search items follow the
		// mask in the current intent.
		ActionMask actionMask = new ActionMask(getIntent().getData().getQueryParameter("actionmask"));
		setTopUpActionNewState(menu, actionMask.allowTopup());
		menu.findItem(R.id.action_search).setVisible(actionMask.allowSearch());
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh listener is registered on each resume and kept in a field, because onPause must
		// pass the same instance with LISTEN_NONE to unregister it.
		teleListener = new TeleListener(tuneInDetails);
		telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		telephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_share:
			VallaRiaAccount acc = new VallaRiaAccount(getApplicationContext());
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// For title Song and artist Band this yields the first message, then "Song", a line
			// break, by "Band", a line break, the second message, and finally the account user
			// name followed by the via text.
			String shareText = getString(R.string.tunein_share_message) + " \"" + tuneInDetails.getTitle() + "\"\n by \"" + tuneInDetails.getArtist() + "\"\n" + getString(R.string.tunein_share_message2) + "\n" + acc.getUserName() + " " + getString(R.string.venue_share_via_vallaria);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.news_share_message_subj));
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.venue_send_via)));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void search() {
		Uri data = getIntent().getData();
		ActionMask actionMask = new ActionMask(data.getQueryParameter("actionmask"));
		// Only the copy forwarded to search has search turned off; machinecontrolmask is passed
		// through unchanged.
		actionMask.allowSearch(false);
		startActivity(VallaRia.getIntentFactory().getSearch(tuneInDetails.getVenueId(), tuneInDetails.getVenueName(), tuneInDetails.getVenuePromotionUrl(), actionMask, data.getQueryParameter("machinecontrolmask")));
	}

	@Override
	public void onUserLeaveHint() {
		// Failures are printed in debug mode and otherwise sent to analytics; they never propagate
		// out of this callback.
		try {
			tuneInDetails.stopAndReset();
		} catch (Exception e) {
			if(VallaRia.isInDebugMode()) { 
				e.printStackTrace();
			}
			else { 
				AnalyticsUtils.sendStackTrace(this, e);
			}
		}
	}

	/**
	 * Static, so it holds only the fragment and not the activity; only the ringing state triggers
	 * stopAndReset.
	 */
	private static class TeleListener extends PhoneStateListener {

		public TeleListener(TuneInDetails tuneInDetails) {
			this.tuneInDetails = tuneInDetails;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state) {
			case TelephonyManager.CALL_STATE_RINGING:
				phoneIsRinging();
				break;
			default:
				super.onCallStateChanged(state, incomingNumber);
				break;
			}
		}

		private void phoneIsRinging() {
			try {
				tuneInDetails.stopAndReset();
			} catch (Exception e) {
				if(VallaRia.isInDebugMode()) { 
					e.printStackTrace();
				}
				else { 
					// The fragment may already be detached, in which case there is no activity to
					// report with and the error is dropped.
					Activity activity = tuneInDetails.getActivity();
					if(activity != null) { 
						AnalyticsUtils.sendStackTrace(activity, e);
					}
				}
			}
		}

		private final TuneInDetails tuneInDetails;
	}

	private TuneInDetails tuneInDetails;
	private TelephonyManager telephonyMgr;
	private TeleListener teleListener;
}
