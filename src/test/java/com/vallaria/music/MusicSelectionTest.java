/*
 * Opens a jukebox's music selection for venue 101, follows one of its selections into a nested
 * MusicSelection screen and checks the songs shown there. It then checks that the top-up menu item
 * follows the top-up flag of the action mask.
 */
package com.vallaria.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.MusicSelection;
import com.vallaria.application.VallaRia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
/** A tall screen, so that the rows below the selection's header are laid out. */
@Config(qualifiers = "h1200dp")
public class MusicSelectionTest {

	@Test
	public void aJukeboxShowsItsSelectionsAndASelectionItsSongs() {
		Activity jukebox = Screens.start(VallaRia.getIntentFactory().getMusicSelection("101", "The Copper Kettle", "", "201", "134217728", new ActionMask(false, true, true)));
		Screens.await(() -> Screens.text(jukebox).contains("Big Night Out"));
		assertTrue(Screens.text(jukebox).contains("Easy Evening"));

		Screens.tap(jukebox, "Easy Evening");
		Activity selection = Screens.next(jukebox);
		assertTrue(selection instanceof MusicSelection);
		// The tapped tile passes its image info along to the next screen.
		assertNotNull(selection.getIntent().getParcelableExtra("imageinfo"));
		Screens.await(() -> Screens.text(selection).contains("Night Bus Home"));
		String shown = Screens.text(selection);
		// The nested screen shows the selection's description together with its songs.
		assertTrue(shown, shown.contains("Quiet songs for a long evening.") && shown.contains("Copper Sky"));
		assertFalse(shown, shown.contains("Jump the Queue"));
	}

	@Test
	public void theTopUpItemFollowsTheVenuesLeaveInTheActionMask() {
		// The jukebox at venue 103 is opened twice, once for each flag value, and the item's
		// visibility must equal the flag.
		for (boolean topUp : new boolean[]{true, false}) {
			Activity jukebox = Screens.start(VallaRia.getIntentFactory().getMusicSelection("103", "Lido Terrace", "", "203", "134217728", new ActionMask(false, true, topUp)));
			assertEquals(topUp, shadowOf(jukebox).getOptionsMenu().findItem(R.id.action_topup).isVisible());
		}
	}
}
