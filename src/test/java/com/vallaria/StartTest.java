/*
 * Builds the Splash activity under Robolectric, takes the activity it opens next and checks that
 * it is the Dashboard. Once the play feed's "Now playing at" line shows, the Dashboard's text must
 * also hold each of the four buttons: Nearby, Profile, News and Events.
 */
package com.vallaria;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vallaria.activity.Dashboard;
import com.vallaria.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheDashboardWithItsButtonsAndThePlayFeed() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Activity dashboard = Screens.next(splash);
		assertTrue(dashboard instanceof Dashboard);
		Screens.await(() -> Screens.text(dashboard).contains("Now playing at"));
		String shown = Screens.text(dashboard);
		for (String button : new String[]{"Nearby", "Profile", "News", "Events"}) {
			assertTrue(shown, shown.contains(button));
		}
	}
}
