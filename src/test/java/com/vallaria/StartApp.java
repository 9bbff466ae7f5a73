package com.vallaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would (the README's start command): the launcher activity from the
 * manifest, against the stand-in server, then each activity that the app opens by itself. Prints
 * every screen and saves the last one as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		System.out.println("stand-in server: " + Screens.SERVER.baseUrl());
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Screens.start(launcher);
		while (true) {
			Intent next = settle(activity);
			System.out.println("== " + activity.getClass().getSimpleName() + "\n" + Screens.tree(activity));
			if (next == null) {
				break;
			}
			activity = Screens.start(next);
		}
		save(activity.getWindow().getDecorView(), new File("target/screen.png"));
	}

	/** Lets the screen load for up to five seconds; returns the activity it opens, if any. */
	private static Intent settle(Activity activity) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/** The lists fade in; the picture shows them as they end. */
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).setLayoutAnimation(null);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void save(View view, File file) throws IOException {
		endAnimations(view);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
