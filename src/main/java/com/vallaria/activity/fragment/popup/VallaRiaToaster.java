/*
 * Shows a message as a toast; PopUpController uses it for plain messages.
 */
package com.vallaria.activity.fragment.popup;

public interface VallaRiaToaster {
			
	public void showVallaRiaToast(String message);
}
