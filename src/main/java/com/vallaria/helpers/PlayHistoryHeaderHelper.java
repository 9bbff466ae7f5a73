/*
 * Fills a play-history header from the first entry of a section's Items: the like checkbox,
 * artist, title and rating lines, and the track image. It keeps the song id and image info for
 * callers, and updateLikes writes like results back into the section. startTuneInActivity opens a
 * tune-in screen, but only for a song with a positive id. init must be called with an Activity
 * first.
 */
package com.vallaria.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.application.VallaRia;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class PlayHistoryHeaderHelper
{
	private static final int INTERMISSION_STATE_ID = 0;

	private Context context;
	private Activity activity;
	private JsonNode section;
	private int songId = INTERMISSION_STATE_ID;
	private ImageInfo songImageInfo;

	public void init(Context context)
	{
		this.context = context;
		if (context instanceof Activity)
			activity = (Activity) context;
	}

	public void setChildren(JsonNode section, View rootView, boolean justCreated)
	{
		activity.getResources();

		this.section = section;
		JsonNode data = section.findValue("Data");
		JsonNode items = section.findValue("Items");

		// A missing Items node, or one with no element at index 0, leaves the views and songId
		// unchanged.
		if (items != null)
		{
			JsonNode item = items.get(0);
			if (item != null)
			{
				// The first item's SongId controls whether the like button is visible and is what
				// songId() returns.
				songId = item.findValue("SongId").asInt();

				CheckBox likeButton = (CheckBox) rootView.findViewById(R.id.tunein_btn_like);
				if (likeButton != null)
				{
					// we only show the like button if the songId is > 0
					boolean isLiked = data.findValue("LikedByYou").asBoolean();
					likeButton.setChecked(isLiked);
					likeButton.setVisibility(songId > 0 ? View.VISIBLE : View.GONE);
				}

				String title = item.findValue("Text").asText();
				// Text holds newline-separated lines in the order artist, title, rating; "A\nB\nC"
				// fills all three labels. With fewer than three lines the labels are left
				// untouched, and lines after the third are ignored.
				String[] titles = title.split("\n");
				if (titles.length >= 3)
				{
					((TextView) rootView.findViewById(R.id.tunein_audio_artist)).setText(titles[0]);
					((TextView) rootView.findViewById(R.id.tunein_audio_title)).setText(titles[1]);
					((TextView) rootView.findViewById(R.id.tunein_audio_rating)).setText(titles[2]);
				}

				// Image info is built from the whole section. The same drawable is used for both
				// the loading and the missing placeholder, and the same bucket is used for the
				// factory and the tag.
				songImageInfo = new ImageInfo(section);
				if (songImageInfo.isValid())
				{
					String imageBucket = AdapterFactory.getImageBucketForTemplate(context, AdapterFactory.TEMPLATE_LARGE_HEADER);
					ImageTagFactory imageTagFactory = new ImageTagFactoryBuilder().build(imageBucket, R.drawable.avatar_track_loading_large, R.drawable.avatar_track_loading_large);
					int actualReason = context.getResources().getBoolean(R.bool.force_composite_header_images) ? ImageCompositer.ALWAYS : ImageCompositer.IF_NEEDED;
					ImageTag tag = imageTagFactory.build(songImageInfo, imageBucket, actualReason);

					ImageView imgFace = (ImageView) rootView.findViewById(R.id.nearby_now_playing_audio_img);
					imgFace.setTag(tag);

					if (justCreated)
						VallaRia.getImageLoader().load(imgFace, true);
				}
			}
		}
	}

	/**
	 * Shows the Info text as the likes value. It then writes LikedByYou into the section's
	 * LikeInfo node so later reads of the section see the new state; LikeInfo must be a JSON
	 * object for the cast.
	 */
	public void updateLikes(JsonNode json, LikeableView likeableView)
	{
		String likeInfo = json.findValue("Info").asText();

		likeableView.getLikesValue().setText(likeInfo);

		if (section != null)
		{
			boolean likedByYou = json.findValue("LikedByYou").asBoolean();
			((ObjectNode) section.findValue("LikeInfo")).put("LikedByYou", likedByYou);
		}
	}

	public void startTuneInActivity(JsonNode tuneInNode)
	{
		// tuneInNode must contain SongId; ids of zero or below start nothing.
		if (tuneInNode.findValue("SongId").asInt() > 0)
		{
			// get the data members for venue and machine

			String venueId = "";
			// The venue and machine values stay empty strings when the starting intent has no data
			// URI. Any parameter missing from an existing URI becomes null.
			String venueName = "";
			String venuePromotionUrl = "";
			String machineControlMask = "";

			Intent startingIntent = activity.getIntent();
			Uri startingUri = startingIntent.getData();
			if (startingUri != null)
			{
				venueId = startingUri.getQueryParameter("venue");
				venueName = startingUri.getQueryParameter("venuename");
				venuePromotionUrl = startingUri.getQueryParameter("venuepromotionurl");
				machineControlMask = startingUri.getQueryParameter("machinecontrolmask");
			}

			// A default ActionMask is passed because this screen reads no action mask from the
			// starting URI.
			Intent tuneInActivity = VallaRia.getIntentFactory().getTuneIn(tuneInNode, venueId, venueName, venuePromotionUrl, new ActionMask(), machineControlMask);
			activity.startActivity(tuneInActivity);
		}
	}

	public int songId()
	{
		return songId;
	}

	public ImageInfo songImageInfo()
	{
		return songImageInfo;
	}

	public void setJson(JsonNode section)
	{
		this.section = section;
	}
}
