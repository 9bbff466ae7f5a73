/*
 * Applies a like or unlike reply to the screen. It reads whether the user now likes the item and
 * sets the like checkbox to match, then writes the reply's info text into the likes label. Last,
 * it hands the whole node to the pop-up controller. Subclasses replace only the label step.
 */
package com.vallaria.activity.fragment.liking;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.activity.fragment.popup.PopUpController;

import org.codehaus.jackson.JsonNode;

public class DefaultLikeResponseHandler implements LikeResponseHandler {

	protected final Context context;
	protected final LikeableView view;
	private final PopUpController popUpController;
	

	public DefaultLikeResponseHandler(Context context, LikeableView view, PopUpController popUpController) {
		this.context = context.getApplicationContext();
		this.view = view;
		this.popUpController = popUpController;
	}

	
	@Override
	public void likeStatusChanged(JsonNode jsonNode) {
		// findValue searches the whole tree for the first field with this name, not just the top
		// level.
		boolean isUserLiking = jsonNode.findValue("LikedByYou").asBoolean();
		updateLikeButton(isUserLiking);
		updateLikesLabel(jsonNode);
		popUpController.popUp(jsonNode);
	}


	private void updateLikeButton(boolean isUserLiking) {
		((CheckBox)view.getLikeButton()).setChecked(isUserLiking);
	}


	
	protected void updateLikesLabel(JsonNode jsonNode) {
		String info = jsonNode.findValue("Info").asText();
		TextView likesLabel = view.getLikesLabel();
		likesLabel.setText(info);
	}
	
	

}
