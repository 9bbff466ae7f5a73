/*
 * Like reply handler for the play history screen. The base class still sets the like button and
 * shows the pop-up. The likes display is updated by the play history header helper instead of from
 * the info text, and is left unchanged when no helper was given.
 */
package com.vallaria.activity.fragment.liking;

import android.content.Context;

import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.helpers.PlayHistoryHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class PlayHistoryLikeResponseHandler extends DefaultLikeResponseHandler {

	private PlayHistoryHeaderHelper playHistoryHeaderHelper;
	
	public PlayHistoryLikeResponseHandler(
			Context context, 
			LikeableView view, 
			PlayHistoryHeaderHelper playHistoryHeaderHelper,
			PopUpController popUpController) {
		
		super(context, view, popUpController);
		this.playHistoryHeaderHelper = playHistoryHeaderHelper;
	}

	

	@Override
	protected void updateLikesLabel(JsonNode jsonNode) {
		if (playHistoryHeaderHelper != null) {
			playHistoryHeaderHelper.updateLikes(jsonNode, view);
		}
	}
}
