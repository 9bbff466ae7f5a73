package com.vallaria.actions;

import androidx.fragment.app.FragmentActivity;

import com.vallaria.api.base.VallaRiaApiListener;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

/**
 * WIP: signatures only; the jukebox work fills it in.
 */
public class ActionHandler {

	public ActionHandler(JsonNode item) { }

	public int numActions() { return 0; }

	public void performActions(FragmentActivity activity) { }

	public static void performApiCall(int action, String venueId, String item, String value, VallaRiaApiListener listener, CompositeDisposable disposable) { }

	public static boolean showMore(long itemTypeId, JsonNode item, int position, int count) { return false; }
}
