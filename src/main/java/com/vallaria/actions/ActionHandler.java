package com.vallaria.actions;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.JsonKeys;
import com.vallaria.factory.IntentFactory;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

/**
 * Runs the actions an item carries in Data.Actions, each {Id, ItemId, ItemTypeId, Value, Url}, at
 * the venue of the screen that shows the item.
 */
public class ActionHandler {

	/** Opens the item the action names (a jukebox's music selection). */
	public static final int GOTO_ITEM = 1;
	/** Opens the change-mood screen for the mood the action names; its reply comes back as a result. */
	public static final int CHANGE_MOOD = 2;

	private final JsonNode actions;

	public ActionHandler(JsonNode item) {
		actions = item.path(JsonKeys.V_DATA).path(JsonKeys.V_ACTIONS);
	}

	public int numActions() {
		return actions.size();
	}

	/**
	 * The venue, its name, promotion url and action mask come from the activity's intent URI.
	 * Unknown action ids are skipped.
	 */
	public void performActions(FragmentActivity activity) {
		Uri data = activity.getIntent().getData();
		String venueId = data.getQueryParameter("venue");
		String venueName = data.getQueryParameter("venuename");
		String venuePromotionUrl = data.getQueryParameter("venuepromotionurl");
		IntentFactory intentFactory = VallaRia.getIntentFactory();

		for (JsonNode action : actions) {
			switch (action.path(JsonKeys.V_ID).asInt()) {
				case GOTO_ITEM:
					Intent intent = intentFactory.getGotoItem(action.path(JsonKeys.V_ITEMID).asInt(), action.path(JsonKeys.V_ITEMTYPEID).asInt(),
							venueId, venueName, venuePromotionUrl, new ActionMask(data.getQueryParameter("actionmask")));
					// only item types that have a screen give an intent
					if (intent != null)
						activity.startActivity(intent);
					break;
				case CHANGE_MOOD:
					activity.startActivityForResult(intentFactory.getChangeMood(action.path(JsonKeys.V_ITEMID).asText(), venueId, venueName, venuePromotionUrl), CHANGE_MOOD);
					break;
			}
		}
	}

	/**
	 * Sends a machine action (400 changes the mood) for the venue; the reply arrives under
	 * VallaRiaApiService.changeMood's request code.
	 */
	public static void performApiCall(int action, String venueId, String item, String value, VallaRiaApiListener listener, CompositeDisposable disposable) {
		disposable.add(VallaRiaApiService.getInstanceOf().changeMood(action, venueId, item, value, VallaRia.getContext(), listener));
	}

	/**
	 * The "more" overlay marks the last item of a list when that item leads on to more through its
	 * actions.
	 */
	public static boolean showMore(long itemTypeId, JsonNode item, int position, int count) {
		return position == count - 1 && new ActionHandler(item).numActions() > 0;
	}
}
