/*
 * Like reply handler for the venue screen. The base class still sets the like button and shows the
 * pop-up. The venue header helper updates the likes display instead of the info text, and nothing
 * changes there when the helper is null.
 */
package com.vallaria.activity.fragment.liking;

import android.content.Context;

import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.helpers.VenueHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class VenueLikeResponseHandler extends DefaultLikeResponseHandler {

	private VenueHeaderHelper venueHeaderHelper;

	public VenueLikeResponseHandler(
			Context context,
			LikeableView view,
			VenueHeaderHelper venueHeaderHelper,
			PopUpController popUpController) {
		
		super(context, view, popUpController);
		this.venueHeaderHelper = venueHeaderHelper;
	}

	
	@Override
	protected void updateLikesLabel(JsonNode jsonNode) {
		if (venueHeaderHelper != null) {
			venueHeaderHelper.updateLikes(jsonNode, view);
		}
	}
}
