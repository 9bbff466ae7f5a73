/*
 * Like reply handler for the profile screen. The base class still sets the like button and shows
 * the pop-up. The profile header helper updates the likes display instead of the info text, and
 * nothing changes there when the helper is null.
 */
package com.vallaria.activity.fragment.liking;

import android.content.Context;

import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.helpers.ProfileHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class ProfileLikeResponseHandler extends DefaultLikeResponseHandler {

	private ProfileHeaderHelper profileHeaderHelper;
	
	public ProfileLikeResponseHandler(
			Context context, 
			LikeableView view, 
			ProfileHeaderHelper profileHeaderHelper,
			PopUpController popUpController) {
		
		super(context, view, popUpController);
		this.profileHeaderHelper = profileHeaderHelper;
	}

	

	@Override
	protected void updateLikesLabel(JsonNode jsonNode) {
		if (profileHeaderHelper != null) {
			profileHeaderHelper.updateLikes(jsonNode, view);
		}
	}
}
