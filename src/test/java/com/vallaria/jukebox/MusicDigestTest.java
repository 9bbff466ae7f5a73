/*
 * Drives the music digest screen against the test server through the Screens helpers: its
 * sections, a jukebox tile opening its selection, the now-playing control dialog, and a mood
 * change whose result is handed back to the digest. Robolectric records started screens instead of
 * running them, so each test reads the recorded intent and starts or answers it itself. Effects on
 * the server are checked by scanning the machine actions it recorded.
 */
package com.vallaria.jukebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.ChangeMood;
import com.vallaria.activity.MusicSelection;
import com.vallaria.application.VallaRia;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The default qualifiers give a tall, narrow screen; the two-pane test overrides them with a wide
 * landscape one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MusicDigestTest {

	/** The Copper Kettle's digest as the venue page opens it; its machine control mask is 1 (skip). */
	private static Activity digest() {
		return Screens.start(VallaRia.getIntentFactory().getMusicDigest("101", "The Copper Kettle",
				"https://copper-kettle.example/offers", new ActionMask(true, true, true), 1));
	}

	/**
	 * True when any recorded machine action matches the user, action, venue 101 and item; a null
	 * value matches any value.
	 */
	private static boolean recorded(String user, String action, String item, String value) {
		for (Map<String, String> a : Screens.SERVER.machineActions()) {
			if (a.get("user").equals(user) && a.get("action").equals(action) && a.get("venue").equals("101")
					&& a.get("item").equals(item) && (value == null || a.get("value").equals(value))) {
				return true;
			}
		}
		return false;
	}

	@Test
	@Config(qualifiers = "w1000dp-h700dp-land")
	public void digestShowsItsSectionsInTwoPanesAndAJukeboxTileOpensItsSelection() {
		Activity digest = digest();
		Screens.await(() -> Screens.text(digest).contains("Recently Played"));
		String shown = Screens.text(digest);
		for (String part : new String[]{"Now Playing", "Jukeboxes", "Main Bar", "Moods"}) {
			assertTrue(shown, shown.contains(part));
		}
		// The first and last index agree, so the two panes show Recently Played only once.
		assertEquals(shown, shown.indexOf("Recently Played"), shown.lastIndexOf("Recently Played"));

		Screens.tap(digest, "Main Bar");
		Intent selection = shadowOf(digest).getNextStartedActivity();
		assertEquals(MusicSelection.class.getName(), selection.getComponent().getClassName());
		Uri data = selection.getData();
		assertEquals("201", data.getQueryParameter("item"));
		assertEquals("134217728", data.getQueryParameter("type"));
		assertEquals("101", data.getQueryParameter("venue"));
		// The digest's mask, with all three flags set, travels on as 56.
		assertEquals("56", data.getQueryParameter("actionmask"));
	}

	@Test
	public void nowPlayingControlOffersWhatTheMaskAllowsAndSkipsTheSong() {
		// A fresh name on each run, so actions recorded by an earlier run cannot satisfy the
		// check.
		String name = "skipper" + System.nanoTime();
		Screens.signedInUser(name);
		Activity digest = digest();
		Screens.await(() -> digest.findViewById(R.id.song_title) != null);
		// The song now playing, read from the server as the first item of the second section of a
		// one-entry history.
		String playing = Screens.get("/playhistory?venue=101&numentries=1").path("Sections").get(1).path("Items").get(0).path("SongId").asText();

		Screens.tap(digest.findViewById(R.id.song_title));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A control mask of 1 adds the skip entry after the details entry; clicking index 1 picks
		// it.
		assertArrayEquals(new CharSequence[]{"Song details", "Skip this song"}, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);

		// The skip is recorded as action 401 for this user and the playing song, and a toast then
		// confirms the request.
		Screens.await(() -> recorded(Screens.SERVER.userId(name), "401", playing, null));
		Screens.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("The jukebox at The Copper Kettle got your request"));
	}

	@Test
	public void aMoodTileChangesTheMoodAndTheDigestShowsTheReply() {
		String name = "moody" + System.nanoTime();
		Screens.signedInUser(name);
		Activity digest = digest();
		Screens.await(() -> Screens.text(digest).contains("Party"));

		Screens.tap(digest, "Party");
		Intent request = shadowOf(digest).getNextStartedActivityForResult().intent;
		assertEquals(ChangeMood.class.getName(), request.getComponent().getClassName());
		assertEquals("402", request.getData().getQueryParameter("item"));
		// The requested ChangeMood intent is started by hand, and its result is passed back to the
		// digest once it finishes.
		Activity mood = Screens.start(request);
		Screens.await(() -> Screens.text(mood).contains("Party"));

		Screens.tap(mood, "Change mood");
		Screens.await(mood::isFinishing);
		// The recorded value 45 is the duration that the digest's reply text later reports in
		// minutes.
		assertTrue(recorded(Screens.SERVER.userId(name), "400", "402", "45"));
		assertEquals(Activity.RESULT_OK, shadowOf(mood).getResultCode());

		shadowOf(digest).receiveResult(request, Activity.RESULT_OK, shadowOf(mood).getResultIntent());
		Screens.await(() -> Screens.text(digest).contains("The mood at The Copper Kettle is Party for the next 45 minutes"));
	}

	@Test
	public void aRefusedMoodChangeIsShownAndCanBeTriedAgain() {
		// Opened straight from the intent factory; once the refusal alert shows, the button and
		// the duration bar must still be enabled so the change can be tried again.
		Activity mood = Screens.start(VallaRia.getIntentFactory().getChangeMood("402", "101", "The Copper Kettle", ""));
		Screens.await(() -> Screens.text(mood).contains("Party"));
		Screens.tap(mood, "Change mood");
		Screens.await(() -> Screens.lastAlert() != null);
		assertTrue(mood.findViewById(R.id.change_mood_button).isEnabled());
		assertTrue(mood.findViewById(R.id.change_mood_duration_bar).isEnabled());
	}
}
