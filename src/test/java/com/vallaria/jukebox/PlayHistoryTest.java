/*
 * Opens the play history for venue 101 and checks it against the server's own history: every
 * play's title is listed, the like box toggles with a message each way, and tapping a title starts
 * TuneIn with that song's details and the venue.
 */
package com.vallaria.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.TuneIn;
import com.vallaria.application.VallaRia;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlayHistoryTest {

	@Test
	public void playHistoryShowsThePlaysALikeChangesTheStateAndASongOpensTuneIn() {
		Screens.signedInUser("listener" + System.nanoTime());
		Activity history = Screens.start(VallaRia.getIntentFactory().getPlayHistory("101", "The Copper Kettle",
				"https://copper-kettle.example/offers", new ActionMask(), "1"));
		Screens.await(() -> Screens.text(history).contains("Recently Played"));
		String shown = Screens.text(history);
		JsonNode plays = Screens.get("/playhistory?venue=101").path("Sections").get(1).path("Items");
		for (JsonNode play : plays) {
			// Each play's Text holds the title on its second line, so the split takes index 1.
			assertTrue(shown, shown.contains(play.path("Text").asText().split("\n")[1]));
		}

		CheckBox like = history.findViewById(R.id.tunein_btn_like);
		Screens.tap(like);
		Screens.await(() -> Screens.text(history).contains("You like "));
		// Each tap flips the checked state, and the message says which way it went.
		assertTrue(like.isChecked());
		Screens.tap(like);
		Screens.await(() -> Screens.text(history).contains("You no longer like "));
		assertTrue(!like.isChecked());

		// Index 1 is the second play; its title is found in the list text and tapped.
		String title = plays.get(1).path("Text").asText().split("\n")[1];
		Screens.tap(history, title);
		// Robolectric records the start instead of running it, so the intent is read back here.
		Intent tuneIn = shadowOf(history).getNextStartedActivity();
		assertEquals(TuneIn.class.getName(), tuneIn.getComponent().getClassName());
		assertTrue(tuneIn.getStringExtra("song_details").contains(title));
		assertEquals("101", tuneIn.getData().getQueryParameter("venue"));
	}
}
