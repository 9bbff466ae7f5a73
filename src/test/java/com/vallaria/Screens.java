package com.vallaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.stubserver.StubServer;
import com.zendetra.security.PasswordEncrypter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: the stand-in server that the app is pointed at and its users, waiting for the app's
 * answers, following the activities it opens, and reading and tapping what a screen shows.
 */
public final class Screens {

	public static final StubServer SERVER = startServer();

	/** The password of the users made here. */
	public static final String PASSWORD = "secret1";

	private static StubServer startServer() {
		try {
			StubServer server = StubServer.start();
			System.setProperty("vallaria.api.url", server.baseUrl());
			System.setProperty("vallaria.media.url", server.mediaUrl());
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Screens() {
	}

	/** What the stand-in server answers to a GET of the path and query, as "/playhistory?venue=101". */
	public static JsonNode get(String pathAndQuery) {
		try (InputStream in = new URL(SERVER.baseUrl() + pathAndQuery).openStream()) {
			return new ObjectMapper().readTree(in);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A new user on the stand-in server, not logged in: createuser with the password as its SHA-1
	 * hex, as the app sends it, and the further parameters, as "&gender=male". The server's answer.
	 */
	public static JsonNode newUser(String screenName, String parameters) {
		return get("/createuser?screenname=" + screenName + "&password=" + new PasswordEncrypter(PASSWORD).encrypt() + parameters);
	}

	/** A new user, stored as the app's account the way LoginDetails stores it; its id. */
	public static String signedInUser(String screenName, String parameters) {
		JsonNode user = newUser(screenName, parameters);
		new VallaRiaAccount(VallaRia.getContext()).addAccount(screenName, new PasswordEncrypter(PASSWORD).encrypt(),
				user.get("Token").asText(), user.get("User").asText());
		return user.get("User").asText();
	}

	public static String signedInUser(String screenName) {
		return signedInUser(screenName, "");
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's delayed work (typing pauses, retries) run. */
	public static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the activity to start another one, and starts it. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(intent[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().visible().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts that the activity's views show, one a line, in layout order. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out, "", false);
		return out.toString();
	}

	/** Each view's class, with its text, indented by depth. */
	public static String tree(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out, "", true);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out, String indent, boolean withClasses) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
		if (withClasses) {
			out.append(indent).append(view.getClass().getSimpleName()).append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
		} else if (!text.isEmpty()) {
			out.append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out, indent + "  ", withClasses);
			}
		}
	}

	/** Taps the nearest clickable view around the visible text. */
	public static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in\n" + text(activity));
		}
		tap(view);
	}

	/** Taps the nearest clickable view around the view, or its cell when it is in an AdapterView. */
	public static void tap(View view) {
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

	/** The message of the last alert the app showed; null when none. */
	public static String lastAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
