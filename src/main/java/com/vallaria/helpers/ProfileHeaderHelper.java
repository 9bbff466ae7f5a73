/*
 * Fills a person's profile header: like checkbox, screen name, last-seen venue, counts of places
 * visited, song requests and likes with plural labels, and the profile image. init reads the
 * profile id from the "person" query parameter of the starting intent and decides whether the
 * profile is the logged-in user's own. That decision, together with the gender set during
 * setChildren, picks the wording of the likes label. updateLikes later refreshes that label and
 * count and writes LikedByYou back into the section. init must run with an Activity before
 * setChildren.
 */
package com.vallaria.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.constants.Gender;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class ProfileHeaderHelper
{
    private Context context;
    private Activity parentActivity;
    private boolean isYou = false;

    private JsonNode section;
    private String profileId;
    private ImageInfo profileImageInfo;
    private int genderId = 0;
    /**
     * Set from the starting intent's JustLoggedIn extra; it is treated like an own profile when
     * hiding the like button and in isYou().
     */
    private boolean justLoggedIn = false;

    private VallaRiaAccount account;

    public void init(Context context)
    {
        this.context = context;
        this.account = new VallaRiaAccount(context);

        if (context instanceof Activity)
        {
            parentActivity = (Activity) this.context;
            setupProfileId(parentActivity);

            Bundle extras = parentActivity.getIntent().getExtras();
            if (extras != null)
                justLoggedIn = extras.getBoolean("JustLoggedIn", false);
        }
    }

    /**
     * The starting intent must have a data URI. The profile counts as the user's own when the
     * account is logged in and its user id matches the person parameter ignoring case. An empty id
     * throws RuntimeException.
     */
    private void setupProfileId(Activity activity)
    {
        Intent startingIntent = activity.getIntent();
        Uri startingUri = startingIntent.getData();
        profileId = startingUri.getQueryParameter("person");
        if (account.isLoggedIn())
            isYou = profileId.toLowerCase().equals(account.getUserId().toLowerCase());

        if (TextUtils.isEmpty(profileId))
            throw new RuntimeException("Profile Id must be set in the intent's data uri");
    }

    /**
     * The wording is chosen from the own-profile plurals or the male, female or default plurals by
     * genderId, which starts at 0 and is set by setGender. getQuantityString then picks the plural
     * form for numLikes under the locale's rules, such as 1 against 5.
     */
    private String buildLikesLabelText(int numLikes)
    {
        String likesLabelText;
        Resources resources = parentActivity.getResources();

        if (isYou)
            likesLabelText = resources.getQuantityString(R.plurals.profile_likes_you, numLikes);
        else
        {
            switch (genderId)
            {
                case Gender.MALE:
                    likesLabelText = resources.getQuantityString(R.plurals.profile_male_liked, numLikes);
                    break;
                case Gender.FEMALE:
                    likesLabelText = resources.getQuantityString(R.plurals.profile_female_liked, numLikes);
                    break;
                default:
                    likesLabelText = resources.getQuantityString(R.plurals.profile_nogender_liked, numLikes);
                    break;
            }
        }
        return likesLabelText;
    }


    public void setChildren(JsonNode section, View rootView, boolean justCreated)
    {
        Resources resources = parentActivity.getResources();

        this.section = section;
        JsonNode data = section.findValue("Data");
        JsonNode custom = section.findValue("Custom");
        String temp;
        int val;

        // Must run before buildLikesLabelText is called below, so that the label uses this
        // profile's gender.
        setGender(data);

        // INVISIBLE hides the like checkbox on the user's own profile but keeps its space, so the
        // header layout does not shift.
        if (isYou || justLoggedIn)
            rootView.findViewById(R.id.profile_like).setVisibility(View.INVISIBLE);
        else
        {
            boolean isLiked = data.findValue("LikedByYou").asBoolean();
            ((CheckBox) rootView.findViewById(R.id.profile_like)).setChecked(isLiked);
        }

        String name = data.findValue("ScreenName").asText();
        ((TextView) rootView.findViewById(R.id.profile_name)).setText(name);

        temp = "";
        if (!custom.findValue("LastCheckin").isNull()) // first check using LastCheckin as it is null if away
            temp = custom.findValue("VenueName").asText();
        // An empty venue name, or a null LastCheckin, shows the incognito text; otherwise the
        // last-seen text is followed by the venue name.
        if (TextUtils.isEmpty(temp))
            ((TextView) rootView.findViewById(R.id.profile_last_seen_label)).setText(resources.getString(R.string.profile_travelling_incognito) + "...");    // Travelling incognito...
        else
            ((TextView) rootView.findViewById(R.id.profile_last_seen_label)).setText(resources.getString(R.string.profile_last_seen) + " " + temp);

        // Counts arrive as text and are parsed with Integer.parseInt, which throws
        // NumberFormatException on empty or non-numeric text; the parsed number also selects the
        // plural form of the label.
        val = Integer.parseInt(custom.findValue("PlacesVisited").asText());
        ((TextView) rootView.findViewById(R.id.profile_visited)).setText(String.valueOf(val));
        temp = resources.getQuantityString(R.plurals.profile_visited, val);
        ((TextView) rootView.findViewById(R.id.profile_visited_label)).setText(temp);

        val = Integer.parseInt(custom.findValue("SongRequests").asText());
        ((TextView) rootView.findViewById(R.id.profile_selected)).setText(String.valueOf(val));
        temp = resources.getQuantityString(R.plurals.profile_selected, val);
        ((TextView) rootView.findViewById(R.id.profile_selected_label)).setText(temp);

		// The like count is shown both as a number and in the gender-aware label built from the
		// same value.
		int numLikes = Integer.parseInt(custom.findValue("NumPeopleWhoLikeUser").asText());
        ((TextView) rootView.findViewById(R.id.profile_liked)).setText(String.valueOf(numLikes));
        String likesLabelText = buildLikesLabelText(numLikes);
		((TextView) rootView.findViewById(R.id.profile_liked_label)).setText(likesLabelText);

		// Image info is built from the whole section; the same unisex drawable serves as both the
		// loading and the missing placeholder.
		profileImageInfo = new ImageInfo(section);
		if (profileImageInfo.isValid())
		{
			String imageBucket = AdapterFactory.getImageBucketForTemplate(context, AdapterFactory.TEMPLATE_LARGE_HEADER);
			ImageTagFactory imageTagFactory = new ImageTagFactoryBuilder().build(imageBucket, R.drawable.avatar_unisex_loading_large, R.drawable.avatar_unisex_loading_large);
			int reason = context.getResources().getBoolean(R.bool.force_composite_header_images) ? ImageCompositer.ALWAYS : ImageCompositer.IF_NEEDED;
			ImageTag tag = imageTagFactory.build(profileImageInfo, imageBucket, reason);

			ImageView imgFace = (ImageView) rootView.findViewById(R.id.profile_img);
			imgFace.setTag(tag);

			if (justCreated)
				VallaRia.getImageLoader().load(imgFace, true);
		}
	}

	public void updateLikes(JsonNode likeInfoNode, LikeableView likeableView)
	{
		// With no likeableView only the section is updated. Otherwise the Likes count drives both
		// the label wording and the number shown.
		if (likeableView != null)
		{
			int numLikes = likeInfoNode.findValue("Likes").asInt();
			String likesText = buildLikesLabelText(numLikes);

			likeableView.getLikesLabel().setText(likesText);
			likeableView.getLikesValue().setText(String.valueOf(numLikes));
		}

		if (section != null)
		{
			// LikedByYou is written into the section's LikeInfo node, which must be a JSON object
			// for the cast.
			boolean likedByYou = likeInfoNode.findValue("LikedByYou").asBoolean();
			((ObjectNode) section.findValue("LikeInfo")).put("LikedByYou", likedByYou);
		}
	}

	public String profileId()
	{
		return profileId;
	}

	/**
	 * Just logged in, the profile is the user's own, as for the like button.
	 */
	public boolean isYou()
	{
		return isYou || justLoggedIn;
	}


	public ImageInfo profileImageInfo()
	{
		return profileImageInfo;
	}

    public void setGender(JsonNode data)
    {
        // Null data gives 0. Otherwise the GenderId text is parsed, and non-numeric text throws
        // NumberFormatException.
        this.genderId = data != null ? Integer.parseInt(data.findValue("GenderId").asText()) : 0;
    }

    public void setJson(JsonNode section)
    {
        this.section = section;
    }
}
