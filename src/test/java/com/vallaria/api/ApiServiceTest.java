/*
 * Calls the API service classes directly, without screens, against the server in Screens: it
 * creates a user, logs in with the right and then a wrong password hash, and reads the user's
 * details. Answer records which listener callback ran and with what response, and await returns
 * once one of them has. The last step stores the account first, so that the common parameters
 * added to the request identify the user.
 */
package com.vallaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import com.vallaria.Screens;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.base.VallaRiaBaseApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.auth.VallaRiaAccount;
import com.zendetra.security.PasswordEncrypter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

	/** What reached the listener: "success", "failure" or "error", with the response. */
	private static class Answer implements VallaRiaApiListener {
		/**
		 * Stays null until a callback runs, which is what await's condition rests on.
		 */
		String kind;
		VallaRiaApiResponse response;

		@Override
		public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
			kind = "success";
			this.response = response;
		}

		@Override
		public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
			kind = "failure";
			this.response = response;
		}

		@Override
		public void onVallaRiaApiError(int requestCode, Throwable t) {
			// An error carries no response, so response stays null in that case.
			kind = "error";
		}
	}

	private static Answer await(Answer answer) {
		Screens.await(() -> answer.kind != null);
		return answer;
	}

	@Test
	public void signInChecksThePasswordOfAUserThatCreateUserMade() {
		VallaRiaBaseApiService base = VallaRiaBaseApiService.getInstanceOf();
		// Creation and both logins are given hashes from PasswordEncrypter, never the plain
		// password.
		String hash = new PasswordEncrypter("secret1").encrypt();
		Answer created = new Answer();
		base.createUserWithoutAvatar("Ann", "Lee", "annlee", hash, "ann@example.com", "female", null, created);
		assertEquals("success", await(created).kind);

		Answer good = new Answer();
		base.login("annlee", hash, null, good);
		assertEquals("success", await(good).kind);
		// The user id is read from the User field of the login response's JSON.
		String userId = good.response.getJsonNode().get("User").asText();

		Answer wrong = new Answer();
		base.login("annlee", new PasswordEncrypter("secret2").encrypt(), null, wrong);
		assertEquals("failure", await(wrong).kind);
		assertFalse(wrong.response.getMessage().isEmpty());

		// the common parameters that the interceptor adds identify the user to the service
		new VallaRiaAccount(RuntimeEnvironment.getApplication()).addAccount("annlee", hash, good.response.getToken(), userId);
		Answer details = new Answer();
		VallaRiaApiService.getInstanceOf().readUserDetails(hash, RuntimeEnvironment.getApplication(), details);
		assertEquals("success", await(details).kind);
		assertEquals("Ann", details.response.getJsonNode().get("FirstName").asText());
	}
}
