package com.vallaria.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallaria.Screens;
import com.zendetra.security.PasswordEncrypter;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;

import java.net.URL;
import java.time.Duration;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/** Helpers of the music tests: tapping what a screen shows, the clock, and a signed-in user. */
final class Music {

	private Music() {
	}

	/** Taps the nearest clickable view around the text, or its cell when it is in an AdapterView. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + Screens.text(activity));
		}
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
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

	/** Lets the app's delayed work (typing pauses, retries) run. */
	static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A user made at the stand-in server and added as the app's account, as a log-in does; its id. */
	static String signedInUser(String screenName) throws Exception {
		String password = new PasswordEncrypter("secret-" + screenName).encrypt();
		JsonNode answer = call("createuser?screenname=" + screenName + "&password=" + password);
		String userId = answer.get("User").asText();
		new VallaRiaAccount(VallaRia.getContext()).addAccount(screenName, password, answer.get("Token").asText(), userId);
		return userId;
	}

	static JsonNode call(String query) throws Exception {
		return new ObjectMapper().readTree(new URL(Screens.SERVER.baseUrl() + "/" + query));
	}
}
