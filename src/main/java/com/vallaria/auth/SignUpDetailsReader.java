/*
 * Collects the sign-up form's six text fields from a given layout into one Bundle, each value
 * trimmed and stored under its parameter name, with gender added by a separate call. getDetails
 * remembers the layout, fills the Bundle through prepareDetails and add, and returns it.
 */
package com.vallaria.auth;

import static com.vallaria.constants.Params.CONFIRMATIONPASSWORD_PARAM;
import static com.vallaria.constants.Params.EMAIL_PARAM;
import static com.vallaria.constants.Params.FIRSTNAME_PARAM;
import static com.vallaria.constants.Params.GENDER_PARAM;
import static com.vallaria.constants.Params.LASTNAME_PARAM;
import static com.vallaria.constants.Params.PASSWORD_PARAM;
import static com.vallaria.constants.Params.SCREENNAME_PARAM;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallaria.R;

public class SignUpDetailsReader {

	/**
	 * One Bundle per reader, returned by every getDetails call, so values from addGender and from
	 * earlier calls stay in it.
	 */
	private final Bundle details = new Bundle();
	private View layout;

	public Bundle getDetails(final View layout) {

		this.layout = layout;
		prepareDetails();
		return details;
	}

	private void prepareDetails() {

		add(FIRSTNAME_PARAM, R.id.signup_firstname);
		add(LASTNAME_PARAM, R.id.signup_lastname);
		add(EMAIL_PARAM, R.id.signup_email);
		add(SCREENNAME_PARAM, R.id.signup_username);
		add(PASSWORD_PARAM, R.id.signup_password);
		add(CONFIRMATIONPASSWORD_PARAM, R.id.signup_password_confirmation);
	}

	private void add(final String key, final int id) {

		final EditText editText = layout.findViewById(id);
		// A field missing from the layout leaves its key absent, or holding an earlier call's
		// value; trimming turns " Ann " into "Ann".
		if (editText != null) {
			details.putString(key, editText.getText().toString().trim());
		}
	}

	/**
	 * Usable before or after getDetails, since both write into the same Bundle.
	 */
	public void addGender(final String gender) {

		details.putString(GENDER_PARAM, gender);
	}

}
