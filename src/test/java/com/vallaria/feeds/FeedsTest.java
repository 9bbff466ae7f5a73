/*
 * Checks the Dashboard's Nearby, News and Events (Rabbit) screens against the server in Screens.
 * Each test opens a screen with fromDashboard, waits through row for the list row whose text holds
 * a given title, taps it with tap, and checks the intent that the tap started. texts gathers a
 * row's TextView texts one per line for that match, and find walks the view tree for the first
 * view of a class, here the article's WebView.
 */
package com.vallaria.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.activity.Login;
import com.vallaria.activity.Nearby;
import com.vallaria.activity.News;
import com.vallaria.activity.NewsArticle;
import com.vallaria.activity.Rabbit;
import com.vallaria.activity.Venue;
import com.vallaria.application.VallaRia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Dashboard's Nearby, News and Events screens against the stand-in server: each shows the
 * server's items, and a tap opens the screen the item leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	@Test
	public void nearbyShowsTheVenuesWithTheirImagesAndATapOpensTheVenue() throws IOException {
		// Nearby is opened by a signed-in user here, while News and Events are opened without one.
		Screens.signedInUser("nearbyfan");
		Activity nearby = fromDashboard(R.id.dashboard_btn_nearby);
		assertTrue(nearby instanceof Nearby);
		View row = row(nearby, "Iron and Oak");
		assertTrue(Screens.text(nearby).contains("3 Mill Lane"));

		// the venue's own image, from the server's /media in the list bucket ("large", 130 px)
		ImageView image = row.findViewById(R.id.nearby_img);
		// The awaited drawable must be a bitmap 130 pixels wide, the size of the list bucket.
		Screens.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 130);
		// The centre pixel (65, 65) of the 130 px image is compared with the same pixel of the
		// file the server serves, which shows the row holds that venue's own image.
		try (InputStream in = new URL(Screens.SERVER.mediaUrl() + "/venues/large/venue-102.png").openStream()) {
			int served = BitmapFactory.decodeStream(in).getPixel(65, 65);
			assertEquals(served, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(65, 65));
		}

		Intent opened = tap(nearby, row);
		assertEquals(Venue.class.getName(), opened.getComponent().getClassName());
		// The venue id travels as the venue query parameter of the intent's data URI.
		assertEquals("102", opened.getData().getQueryParameter("venue"));
	}

	@Test
	public void newsShowsTheArticlesAndATapOpensTheArticlesPage() {
		Activity news = fromDashboard(R.id.dashboard_btn_news);
		assertTrue(news instanceof News);
		Intent opened = tap(news, row(news, "Twelve songs to end the night"));
		assertEquals(NewsArticle.class.getName(), opened.getComponent().getClassName());
		// The article's link travels as the intent's data string.
		assertEquals("https://news.example/last-orders", opened.getDataString());

		Activity article = Screens.start(opened);
		WebView page = find(article.getWindow().getDecorView(), WebView.class);
		assertEquals("https://news.example/last-orders", shadowOf(page).getLastLoadedUrl());
		// a press of Back, down and up, goes one page back
		for (String url : new String[] {"https://news.example/a", "https://news.example/b", "https://news.example/c"}) {
			// Three more pages are pushed so that there is history to go back through.
			shadowOf(page).pushEntryToHistory(url);
		}
		// (Robolectric's WebView hands keys to no listener, so the press goes to the page's own)
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The down and up events together must make one go-back, not two.
		assertEquals(1, shadowOf(page).getGoBackInvocations());
	}

	@Test
	public void eventsShowTheVenuesEventsAndATapOpensTheEventsLinkAfterLogin() {
		Activity rabbit = fromDashboard(R.id.dashboard_btn_rabbit);
		assertTrue(rabbit instanceof Rabbit);
		Intent opened = tap(rabbit, row(rabbit, "Open mic"));
		// Opening the event while signed out starts Login, which carries an ACTION_VIEW intent for
		// the event's link in its forwarding_intent extra.
		assertEquals(Login.class.getName(), opened.getComponent().getClassName());
		Intent forwarded = opened.getParcelableExtra("forwarding_intent");
		assertEquals(Intent.ACTION_VIEW, forwarded.getAction());
		assertEquals("https://iron-and-oak.example/open-mic", forwarded.getDataString());
	}

	/**
	 * Each call starts a new Dashboard and returns the activity its button opens.
	 */
	private static Activity fromDashboard(int button) {
		Activity dashboard = Screens.start(VallaRia.getIntentFactory().getDashboard());
		dashboard.findViewById(button).performClick();
		return Screens.next(dashboard);
	}

	/** Waits for the list to show a row with the text. */
	private static View row(Activity activity, String text) {
		// Each of these screens holds its RecyclerView under the platform id android.R.id.list.
		RecyclerView list = activity.findViewById(android.R.id.list);
		View[] found = new View[1];
		Screens.await(() -> {
			// Scans only the children attached at this moment; the loop stops at the first match,
			// and found keeps it across the awaited polls.
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Intent tap(Activity activity, View row) {
		row.performClick();
		// The tap must start an activity at once; there is no waiting here.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue(started != null);
		return started;
	}

	private static String texts(View view) {
		// A TextView ends its branch and adds its text plus a newline; other views add their
		// children's texts in order, so a row reads as its lines joined.
		if (view instanceof android.widget.TextView) {
			return ((android.widget.TextView) view).getText() + "\n";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no view in the tree is of the type.
		return null;
	}
}
