package com.vallaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.stubserver.StubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helpers: the stand-in server that the app is pointed at, waiting for the app's answers,
 * following the activities it opens, and reading what a screen shows.
 */
public final class Screens {

	public static final StubServer SERVER = startServer();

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
}
