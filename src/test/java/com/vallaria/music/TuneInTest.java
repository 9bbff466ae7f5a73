/*
 * Reaches TuneIn the way a user does, through a selection of venue 101's jukebox, and checks its
 * actions against the test server. A request is recorded and announced. With no credits left, a
 * request opens the top-up screen and records nothing. A mask without the request flag hides the
 * request button, and saving then goes through SpotifyLogin first.
 */
package com.vallaria.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.CreditsTopUpActivity;
import com.vallaria.activity.SpotifyLogin;
import com.vallaria.activity.TuneIn;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tall screen, so that the rows below the selection's header are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TuneInTest {

	/** Tunes in to "Night Bus Home" from a selection of the venue's jukebox. */
	private static Activity tuneIn(ActionMask mask) {
		// Item 601 of type 67108864 is the selection that lists Night Bus Home.
		Activity selection = Screens.start(VallaRia.getIntentFactory().getMusicSelection("101", "The Copper Kettle", "", "601", "67108864", mask));
		Screens.await(() -> Screens.text(selection).contains("Night Bus Home"));
		Screens.tap(selection, "Night Bus Home");
		Activity tuneIn = Screens.next(selection);
		assertTrue(tuneIn instanceof TuneIn);
		return tuneIn;
	}

	private static long requestsBy(String userId) {
		// Counts the song requests the server holds for one user.
		return Screens.SERVER.songRequests().stream().filter(r -> r.get("user").equals(userId)).count();
	}

	@Test
	public void aRequestedSongIsRecordedAtTheVenue() {
		String userId = Screens.signedInUser("tunein_request");
		Activity tuneIn = tuneIn(new ActionMask(false, true, true));
		String shown = Screens.text(tuneIn);
		assertTrue(shown, shown.contains("Night Bus Home") && shown.contains("The Quiet Owls") && shown.contains("The Copper Kettle"));

		tuneIn.findViewById(R.id.tunein_request).performClick();
		// Waits for exactly one request, then reads the newest one; song 301 is the song that was
		// tapped.
		Screens.await(() -> requestsBy(userId) == 1);
		Map<String, String> request = Screens.SERVER.songRequests().get(Screens.SERVER.songRequests().size() - 1);
		assertEquals("101", request.get("venue"));
		assertEquals("301", request.get("song"));
		Screens.await(() -> Screens.text(tuneIn).contains("Night Bus Home is coming up at The Copper Kettle"));
	}

	@Test
	public void withNoCreditsLeftARequestOpensTheTopUp() {
		String userId = Screens.signedInUser("tunein_nocredits");
		String password = new VallaRiaAccount(VallaRia.getContext()).getPassword();
		for (int i = 0; i < 3; i++) {
			// Three requests made straight to the server with the stored password leave a balance
			// of zero.
			Screens.get("/requestsong?user=" + userId + "&password=" + password + "&venue=101&songid=302");
		}
		assertEquals(0, Screens.SERVER.credits(userId));
		Activity tuneIn = tuneIn(new ActionMask(false, true, true));

		tuneIn.findViewById(R.id.tunein_request).performClick();
		// A one-element array lets the lambda keep the intent it found while polling.
		Intent[] started = new Intent[1];
		Screens.await(() -> (started[0] = shadowOf(tuneIn).getNextStartedActivity()) != null);
		assertEquals(CreditsTopUpActivity.class.getName(), started[0].getComponent().getClassName());
		// Still three, so the refused click recorded no request.
		assertEquals(3, requestsBy(userId));
	}

	@Test
	public void withoutTheRightToRequestOnlySavingToSpotifyIsOfferedAndItLogsInFirst() {
		Activity tuneIn = tuneIn(new ActionMask(false, false, true));
		assertFalse(tuneIn.findViewById(R.id.tunein_request).isShown());
		// The mask's search flag is off, so the search menu item is hidden too.
		assertFalse(shadowOf(tuneIn).getOptionsMenu().findItem(R.id.action_search).isVisible());

		tuneIn.findViewById(R.id.tunein_spotify).performClick();
		Intent login = shadowOf(tuneIn).getNextStartedActivity();
		assertEquals(SpotifyLogin.class.getName(), login.getComponent().getClassName());
		// A successful login result with no data lets the save go through.
		shadowOf(tuneIn).receiveResult(login, Activity.RESULT_OK, null);
		Screens.await(() -> Screens.text(tuneIn).contains("Night Bus Home is saved to your playlist"));
	}
}
