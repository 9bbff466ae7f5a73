package com.vallaria.profiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.vallaria.Screens;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaBaseApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.zendetra.security.PasswordEncrypter;

import org.codehaus.jackson.JsonNode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Users made through the app's own sign-up call, and the last alert the app showed. */
final class Users {

	static final String PASSWORD = "secret1";

	private Users() {
	}

	/** A new user on the stand-in server; its id. */
	static String create(String screenName, String gender) {
		Screens.SERVER.baseUrl();
		JsonNode[] answer = new JsonNode[1];
		VallaRiaBaseApiService.getInstanceOf().createUserWithoutAvatar(screenName, "Tester", screenName,
				new PasswordEncrypter(PASSWORD).encrypt(), screenName + "@example.org", gender, VallaRia.getContext(),
				new VallaRiaApiListener() {
					@Override
					public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
						answer[0] = response.getJsonNode();
					}

					@Override
					public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
						throw new AssertionError(response.getMessage());
					}

					@Override
					public void onVallaRiaApiError(int requestCode, Throwable error) {
						throw new AssertionError(error);
					}
				});
		Screens.await(() -> answer[0] != null);
		return answer[0].get("User").asText();
	}

	/** A new user, logged in the way sign-up stores the account; its id. */
	static String logIn(String screenName, String gender) {
		String id = create(screenName, gender);
		new VallaRiaAccount(VallaRia.getContext()).addAccount(screenName, new PasswordEncrypter(PASSWORD).encrypt(), "", id);
		return id;
	}

	static String lastAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
