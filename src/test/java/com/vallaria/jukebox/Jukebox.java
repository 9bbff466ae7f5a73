package com.vallaria.jukebox;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.Screens;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaBaseApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.zendetra.security.PasswordEncrypter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/** The jukebox tests' steps: a signed-in user, what the server answers, and a tap on what a screen shows. */
final class Jukebox {

	private Jukebox() {
	}

	/** Signs a new user up through the app's API service and stores the account as LoginDetails does. */
	static void signIn(String screenName) {
		Screens.SERVER.baseUrl(); // the app's services read the server's address once, when first used
		String password = new PasswordEncrypter("secret99").encrypt();
		JsonNode[] reply = new JsonNode[1];
		VallaRiaBaseApiService.getInstanceOf().createUserWithoutAvatar("Jo", "Box", screenName, password,
				screenName + "@example.com", "unspecified", VallaRia.getContext(), new VallaRiaApiListener() {
					public void onVallaRiaApiSuccess(int code, VallaRiaApiResponse response) {
						reply[0] = response.getJsonNode();
					}

					public void onVallaRiaApiFailure(int code, VallaRiaApiResponse response) {
						throw new AssertionError(response.getMessage());
					}

					public void onVallaRiaApiError(int code, Throwable error) {
						throw new AssertionError(error);
					}
				});
		Screens.await(() -> reply[0] != null);
		new VallaRiaAccount(VallaRia.getContext()).addAccount(screenName, password,
				reply[0].path("Token").asText(), reply[0].path("User").asText());
	}

	/** What the stand-in server answers to a GET of the path. */
	static JsonNode get(String path) {
		try (InputStream in = new URL(Screens.SERVER.baseUrl() + path).openStream()) {
			return new ObjectMapper().readTree(in);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the nearest clickable view around the visible text. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + Screens.text(activity));
		}
		tap(view);
	}

	static void tap(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
