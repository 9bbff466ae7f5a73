/*
 * Shows one venue, named by the required "venue" query parameter of the intent data, and fetches
 * its details through the shared API service. The success callback passes the JSON to the header
 * fragment when present and to the details fragment, then reveals the directions and share menu
 * items. In the split layout the venue JSON and name are read from the header fragment, otherwise
 * from the details fragment. The menu actions use these values to build the directions and share
 * intents.
 */
package com.vallaria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.vallaria.R;
import com.vallaria.activity.fragment.VenueDetails;
import com.vallaria.activity.fragment.header.VenueHeaderFragment;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.factory.ShareFactory;

import org.codehaus.jackson.JsonNode;

public class Venue extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_venue);
		setupVenueId();
		setupFragments();
		// The result arrives in onVallaRiaApiSuccess with request id SAO_VENUEDETAILS.
		disposable.add(VallaRiaApiService.getInstanceOf().getVenueDetails(venueId, getApplicationContext(), this));
		setActionItemsVisibility();
	}

	private void setupFragments() {
		FragmentManager fragmentMgr = getSupportFragmentManager();
		venueDetails = (VenueDetails) fragmentMgr.findFragmentById(R.id.frag_venue_details);
		// In the split layout a separate header fragment shows the venue header, so the details
		// fragment hides its own.
		if(shouldShowSplitLayout()) {
			venueHeaderFragment = (VenueHeaderFragment) fragmentMgr.findFragmentById(R.id.frag_venue_header);
			venueDetails.hideHeader(true);
		}
		else { 
			venueDetails.hideHeader(false);			
		}
	}

	private JsonNode getVenueDetails() {
		if(shouldShowSplitLayout()) { 
			return venueHeaderFragment.getVenueDetails();
		}
		return venueDetails.getVenueDetails();
	}

	private String getVenueNameAndAddress() {
		if(shouldShowSplitLayout()) { 
			return venueHeaderFragment.getVenueNameAndAddress();
		}
		return venueDetails.getVenueNameAndAddress();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.venue, menu);
		directions = menu.findItem(R.id.action_directions);
		share = menu.findItem(R.id.action_share);
		setActionItemsVisibility();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_directions:
			startActivity(VallaRia.getIntentFactory().getDirectionsIntent(getVenueDetails(), venueDetails.getWhatsHappeningNode()));
			return true;
		case R.id.action_share:
			Intent meetMeShareIntent = ShareFactory.shareMeetMeAtVenue(this, getVenueNameAndAddress(), venueDetails.getVenueGoogleMapsUrl());
			startActivity(Intent.createChooser(meetMeShareIntent, getString(R.string.venue_send_via)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupVenueId() {
		Uri data = getIntent().getData();
		this.venueId = data.getQueryParameter("venue");
		// TextUtils.isEmpty covers both a missing parameter and an empty one such as venue=, so
		// either case fails immediately here.
		if(TextUtils.isEmpty(this.venueId)) { 
			throw new RuntimeException("Venue Id must be set in the intent's data uri");
		}
	}

	private void setActionItemsVisibility() {
		// The menu items are null until onCreateOptionsMenu runs, so the call from onCreate
		// changes nothing. The calls after inflation and after data arrives set the real state,
		// and the items stay hidden until venue JSON is present.
		if(venueDetails != null && directions != null && share != null) { 
			boolean isVisible = false;
			if(shouldShowSplitLayout()) { 
				isVisible = (venueHeaderFragment.getVenueDetails() != null);
			}
			else { 
				isVisible = (venueDetails.getVenueDetails() != null);
			}
			directions.setVisible(isVisible);
			share.setVisible(isVisible);
		}
	}

	@Override
	public void onVallaRiaApiSuccess(int requestId, VallaRiaApiResponse apiResponse) {
		// Responses for any other request id are ignored.
		if(requestId == VallaRiaApiObserver.SAO_VENUEDETAILS) { 
			JsonNode jsonNode = apiResponse.getJsonNode();
			if(jsonNode != null) {
				// venueHeaderFragment is looked up only in the split layout, so it is null
				// otherwise.
				if(venueHeaderFragment != null) { 
					venueHeaderFragment.onSuccess(jsonNode); 					
				}
				venueDetails.onSuccess(jsonNode);
				setActionItemsVisibility();
				Log.d("SAPI", jsonNode.toString());
			}
			else { 
				// A success without a JSON body leaves the fragments and menu items as they were.
				Log.d("SAPI", "Venue::onVallaRiaApiSuccess - got success but JSON node empty");
			}
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestId, VallaRiaApiResponse apiResponse) {
		super.onVallaRiaApiFailure(requestId, apiResponse);
	}

	@Override
	public void onVallaRiaApiError(int requestId, Throwable error) {
		super.onVallaRiaApiError(requestId, error);
	}

	private String venueId;
	private VenueHeaderFragment venueHeaderFragment;
	private VenueDetails venueDetails;
	private MenuItem share;
	private MenuItem directions;
}
