package com.vallaria.helpers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.vallaria.activity.fragment.checkin.CheckinableView;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.facebook.FacebookCheckinDetails;
import com.vallaria.facebook.FacebookVenueLikeDetails;

import org.codehaus.jackson.JsonNode;

/**
 * WIP: signatures only; the venue work fills it in.
 */
public class VenueHeaderHelper {

	public void init(Context context) { }

	public String venueId() { return null; }

	public void setJson(JsonNode json) { }

	public void setChildren(JsonNode section, View rootView, boolean isHeaderFragment, View.OnClickListener listener) { }

	public int getActionId(View view) { return 0; }

	public Intent buildMusicDigestIntent(boolean isVenueAllowedTopUp) { return null; }

	public Intent buildPlayHistoryIntent(boolean isVenueAllowedTopUp) { return null; }

	public boolean amCheckedIn() { return false; }

	public Intent buildFacebookAuthIntentIfRequired(boolean required) { return null; }

	public FacebookVenueLikeDetails buildFacebookLikeDetails() { return null; }

	public FacebookCheckinDetails buildFacebookCheckinDetails(JsonNode custom) { return null; }

	public void onCheckin(boolean success, CheckinableView view) { }

	public void updateLikes(JsonNode json, LikeableView view) { }

	public JsonNode getVenueDetails() { return null; }

	public String getVenueNameAndAddress() { return null; }

	public Button getCheckinButton() { return null; }
}
