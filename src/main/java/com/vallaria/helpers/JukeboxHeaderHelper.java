/*
 * Fills a jukebox header from a JSON section: it sets the title, shows a description only when one
 * is present, and loads a header image described by the section's Custom node through the app's
 * image loader. init must first be given an Activity, because setChildren and startTuneInActivity
 * both use the activity field. startTuneInActivity opens a tune-in screen, passing the venue and
 * machine details read from the query string of the activity's starting intent.
 */
package com.vallaria.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.application.VallaRia;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;

import org.codehaus.jackson.JsonNode;

public class JukeboxHeaderHelper
{
	private static final int INTERMISSION_STATE_ID = 0;

	private Context context;
	private Activity activity;
	private JsonNode section;
	private ImageInfo jukeboxImageInfo;
	private int jukeboxId = INTERMISSION_STATE_ID;

	public void init(Context context)
	{
		this.context = context;
		if (context instanceof Activity)
			activity = (Activity) context;
	}

	public void setChildren(JsonNode section, View rootView, boolean justCreated)
	{
		Resources resources = activity.getResources();

		this.section = section;

		String title = section.findValue("Title").asText();
		((TextView) rootView.findViewById(R.id.jukebox_title)).setText(title);

		String description = section.findValue("Description").asText().trim();
		TextView tvDescription = (TextView) rootView.findViewById(R.id.jukebox_description);
		// Trimming first means a description made only of whitespace counts as empty; the view is
		// then set to GONE, so it takes no space in the layout.
		tvDescription.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
		tvDescription.setText(description);

		JsonNode custom = section.get("Custom");
		// jukeboxImageInfo is replaced only when Custom has an Image field; otherwise the value
		// from an earlier call stays in place. section.get returns only a direct child of the
		// section.
		if (custom.has("Image"))
			jukeboxImageInfo = new ImageInfo(custom);

		// Loading image data is expected for Jukeboxes, but if for some reason it's not
		// present then we just don't load the image
		if (jukeboxImageInfo != null && jukeboxImageInfo.isValid())
		{
			ImageTagFactory imageTagFactory = new ImageTagFactoryBuilder().build(AdapterFactory.getImageBucketForTemplate(context, AdapterFactory.TEMPLATE_LARGE_HEADER), R.drawable.avatar_jukebox_loading, R.drawable.avatar_jukebox_missing);

			// The force_composite_header_images boolean resource chooses whether the header image
			// is always composited or only when needed.
			int actualReason = context.getResources().getBoolean(R.bool.force_composite_header_images) ? ImageCompositer.ALWAYS : ImageCompositer.IF_NEEDED;
			ImageTag tag = imageTagFactory.build(jukeboxImageInfo, resources.getString(R.string.bucket_full_width_image), actualReason);

			ImageView imgFace = (ImageView) rootView.findViewById(R.id.jukebox_img);
			// The tag tells the image loader what to fetch. The load is started only when the view
			// was just created; later calls only replace the tag.
			imgFace.setTag(tag);

			if (justCreated)
				VallaRia.getImageLoader().load(imgFace, true);
		}
	}

	public void startTuneInActivity(JsonNode tuneInNode)
	{
		// Nothing happens unless SongId is present and non-zero.
		if (tuneInNode != null && tuneInNode.findValue("SongId") != null)
		{
			if (tuneInNode.findValue("SongId").asInt() != 0)
			{
				// get the data members for venue and machine

				Intent startingIntent = activity.getIntent();
				// The starting intent must carry a data URI; any query parameter that is absent
				// comes back as null from getQueryParameter and is passed on as null.
				Uri startingUri = startingIntent.getData();

				String venueId = startingUri.getQueryParameter("venue");
				String venueName = startingUri.getQueryParameter("venuename");
				String venuePromotionUrl = startingUri.getQueryParameter("venuepromotionurl");
				String machineControlMask = startingUri.getQueryParameter("machinecontrolmask");
				ActionMask actionMask = new ActionMask(startingUri.getQueryParameter("actionmask"));

				Intent tuneInActivity = VallaRia.getIntentFactory().getTuneIn(tuneInNode, venueId, venueName, venuePromotionUrl, actionMask, machineControlMask);
				activity.startActivity(tuneInActivity);
			}
		}
	}

	public int jukeboxId()
	{
		return jukeboxId;
	}

	public ImageInfo jukeboxImageInfo()
	{
		return jukeboxImageInfo;
	}

	public void setJson(JsonNode section)
	{
		this.section = section;
	}
}
