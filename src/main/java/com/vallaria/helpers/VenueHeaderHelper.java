package com.vallaria.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.fragment.checkin.CheckinableView;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.Preferences;
import com.vallaria.facebook.FacebookCheckinDetails;
import com.vallaria.facebook.FacebookVenueLikeDetails;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;
import com.vallaria.social.SocialPreferences;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Venue header helper. It fills the venue header, maps its buttons to the music digest (1), play
 * history (2) and check-in (3) actions, and keeps the like and checked-in state in the section.
 */
public class VenueHeaderHelper
{
	private static final int ACTION_MUSIC_DIGEST = 1;
	private static final int ACTION_PLAY_HISTORY = 2;
	private static final int ACTION_CHECKIN = 3;

	private Context context;
	private Activity activity;
	private JsonNode section;
	private String venueId;
	private Button checkinButton;

	/**
	 * context should be an Activity whose intent data carries a "venue" parameter.
	 */
	public void init(Context context)
	{
		this.context = context;
		if (context instanceof Activity)
		{
			activity = (Activity) context;
			venueId = activity.getIntent().getData().getQueryParameter("venue");
		}
	}

	public String venueId()
	{
		return venueId;
	}

	public void setJson(JsonNode section)
	{
		this.section = section;
	}

	/**
	 * The list adapter binds the venue image itself, so the image is only loaded for the header
	 * fragment, which also passes the listener for the action buttons.
	 */
	public void setChildren(JsonNode section, View rootView, boolean isHeaderFragment, View.OnClickListener listener)
	{
		this.section = section;
		JsonNode likeInfo = section.findValue("LikeInfo");

		activity.setTitle(getCustom("VenueName"));
		((TextView) rootView.findViewById(R.id.venue_likes)).setText(likeInfo.findValue("Info").asText());
		((CheckBox) rootView.findViewById(R.id.venue_like)).setChecked(likeInfo.findValue("LikedByYou").asBoolean());

		checkinButton = (Button) rootView.findViewById(R.id.venue_primary);
		showCheckedIn(checkinButton, amCheckedIn());

		if (listener != null)
		{
			checkinButton.setOnClickListener(listener);
			rootView.findViewById(R.id.venue_secondary_left).setOnClickListener(listener);
			rootView.findViewById(R.id.venue_secondary_right).setOnClickListener(listener);
		}

		ImageInfo venueImageInfo = new ImageInfo(section);
		if (isHeaderFragment && venueImageInfo.isValid())
		{
			String imageBucket = AdapterFactory.getImageBucketForTemplate(context, AdapterFactory.TEMPLATE_LARGE_HEADER);
			ImageTagFactory imageTagFactory = new ImageTagFactoryBuilder().build(imageBucket, R.drawable.avatar_venue_loading_large, R.drawable.avatar_venue_large);
			int reason = context.getResources().getBoolean(R.bool.force_composite_header_images) ? ImageCompositer.ALWAYS : ImageCompositer.IF_NEEDED;
			ImageTag tag = imageTagFactory.build(venueImageInfo, imageBucket, reason);

			ImageView imgVenue = (ImageView) rootView.findViewById(R.id.venue_img);
			imgVenue.setTag(tag);
			VallaRia.getImageLoader().load(imgVenue, true);
		}
	}

	/**
	 * The check-in button shows whether the user is checked in here, and is disabled once they are.
	 */
	private void showCheckedIn(Button button, boolean checkedIn)
	{
		button.setEnabled(!checkedIn);
		button.setText(checkedIn ? R.string.venue_checked_in : R.string.checkin);
	}

	private String getCustom(String name)
	{
		return section.findValue("Custom").findValue(name).asText();
	}

	public int getActionId(View view)
	{
		switch (view.getId())
		{
			case R.id.venue_secondary_left:
				return ACTION_MUSIC_DIGEST;
			case R.id.venue_secondary_right:
				return ACTION_PLAY_HISTORY;
			case R.id.venue_primary:
				return ACTION_CHECKIN;
			default:
				return 0;
		}
	}

	/**
	 * Search and song requests are allowed at the venue; top-up only where the venue allows it.
	 */
	private ActionMask buildActionMask(boolean isVenueAllowedTopUp)
	{
		return new ActionMask(true, true, isVenueAllowedTopUp);
	}

	public Intent buildMusicDigestIntent(boolean isVenueAllowedTopUp)
	{
		return VallaRia.getIntentFactory().getMusicDigest(venueId, getCustom("VenueName"), getCustom("VenuePromotionUrl"),
				buildActionMask(isVenueAllowedTopUp), Integer.parseInt(getCustom("MachineControl")));
	}

	public Intent buildPlayHistoryIntent(boolean isVenueAllowedTopUp)
	{
		return VallaRia.getIntentFactory().getPlayHistory(venueId, getCustom("VenueName"), getCustom("VenuePromotionUrl"),
				buildActionMask(isVenueAllowedTopUp), getCustom("MachineControl"));
	}

	/**
	 * The server's CheckedIn flag, which onCheckin sets after a successful check-in.
	 */
	public boolean amCheckedIn()
	{
		return section.findValue("Custom").findValue("CheckedIn").asBoolean();
	}

	/**
	 * An action that posts to Facebook (required) needs a Facebook login first when posting is on
	 * and no Facebook token is stored. Returns null otherwise.
	 */
	public Intent buildFacebookAuthIntentIfRequired(boolean required)
	{
		if (required && new SocialPreferences(context).isPostToFacebookOn() && VallaRia.getFacebook().isUserNotLoggedIn())
			return VallaRia.getIntentFactory().getFacebookAuth();
		return null;
	}

	public FacebookVenueLikeDetails buildFacebookLikeDetails()
	{
		String picture = new ImageInfo(section).buildImageUrl(ImageInfo.IMG_PREFIX_LARGE);
		return new FacebookVenueLikeDetails(getCustom("VenueName"), picture, getCustom("VenuePromotionUrl"));
	}

	/**
	 * custom is the what's-happening Custom node; its Places.Facebook.Place is the Facebook place
	 * of the venue. Without it the place is empty.
	 */
	public FacebookCheckinDetails buildFacebookCheckinDetails(JsonNode custom)
	{
		String place = "";
		if (custom != null && custom.has("Places") && custom.get("Places").has("Facebook"))
			place = custom.get("Places").get("Facebook").path("Place").asText();

		JsonNode data = getVenueDetails().findValue("Data");
		return new FacebookCheckinDetails(VallaRia.getFacebook(), "", place,
				(float) data.findValue("Lat").asDouble(), (float) data.findValue("Lng").asDouble());
	}

	/**
	 * A successful check-in stores the venue as the last checked-in one (the venue that likes are
	 * sent with), marks the section checked in and disables the view's check-in button.
	 */
	public void onCheckin(boolean success, CheckinableView view)
	{
		if (success)
		{
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Preferences.LAST_VISITED_VENUE, venueId).apply();
			((ObjectNode) section.findValue("Custom")).put("CheckedIn", true);
			showCheckedIn(view.getCheckinButton(), true);
		}
	}

	/**
	 * Shows the server's Info text and copies LikedByYou and Info into the section's LikeInfo
	 * node, so a rebound header matches the result.
	 */
	public void updateLikes(JsonNode json, LikeableView likeableView)
	{
		String likeInfo = json.findValue("Info").asText();

		likeableView.getLikesValue().setText(likeInfo);

		if (section != null)
		{
			ObjectNode likeInfoNode = (ObjectNode) section.findValue("LikeInfo");
			likeInfoNode.put("LikedByYou", json.findValue("LikedByYou").asBoolean());
			likeInfoNode.put("Info", likeInfo);
		}
	}

	/**
	 * The venue's item: Text (name, address and likes on three lines), Venue, Image and Data with
	 * Lat and Lng. Null until the section is set.
	 */
	public JsonNode getVenueDetails()
	{
		return section == null ? null : section.get("Items").get(0);
	}

	public String getVenueNameAndAddress()
	{
		return getCustom("VenueName") + ", " + getCustom("VenueAddress");
	}

	public Button getCheckinButton()
	{
		return checkinButton;
	}
}
