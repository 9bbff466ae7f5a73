/*
 * Shows the optional message that comes with an API reply, parsed from its Response node. A promo
 * URL takes precedence: the fragment opens a web promo activity and passes the message along.
 * Otherwise a non-empty message is shown as a toast. If both are empty, nothing happens.
 */
package com.vallaria.activity.fragment.popup;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vallaria.factory.IntentFactory;

import org.codehaus.jackson.JsonNode;

public class PopUpController {

	public static final String KEY_TOAST_MESSAGE = "key toast message";
	private final Fragment fragment;
	private final VallaRiaToaster vallaRiaToaster;
	private final IntentFactory intentFactory;
	

	public PopUpController(Fragment fragment,
			VallaRiaToaster vallaRiaToaster,
			IntentFactory intentFactory) {
		
		this.fragment = fragment;
		this.vallaRiaToaster = vallaRiaToaster;
		this.intentFactory = intentFactory;
	}
	
	
	public void popUp(JsonNode jsonNode) {
		PopUpDetailsParser details = new PopUpDetailsParser(jsonNode);
		
		if (details.isPromoUrlValid()) {
			Intent intent = intentFactory.getWebPromo(details.promoUrl, details.toastMessage);
			fragment.startActivity(intent);
			
		} else if (details.isToastMessageValid()) {
			vallaRiaToaster.showVallaRiaToast(details.toastMessage);
		}
	}
	
	
	/**
	 * Makes the same choice as popUp, but the toast is a VallaRiaToast that finishes the host
	 * activity once it is dismissed, by tap or timeout.
	 */
	public void popupAndFinish(JsonNode jsonNode, FragmentManager fragmentManager) {
		PopUpDetailsParser details = new PopUpDetailsParser(jsonNode);
		
		if (details.isPromoUrlValid()) {
			Intent intent = intentFactory.getWebPromo(details.promoUrl, details.toastMessage);
			fragment.startActivity(intent);
			
		} else if (details.isToastMessageValid()) {
			VallaRiaToast toast = new VallaRiaToast(details.toastMessage);
			toast.showToFinishActivity(fragmentManager);
		}
	}
}
