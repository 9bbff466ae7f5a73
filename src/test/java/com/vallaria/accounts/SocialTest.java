/*
 * Exercises Facebook authorisation from the sign-up picture step, the Spotify login screen, and a
 * venue check-in that opens a promotion page, all against the server in Screens. The Facebook
 * session is driven by setting AccessToken's current token directly, and the @After method clears
 * it so that no test inherits a session. authorise runs one authorisation round and returns the
 * result code its caller received.
 */
package com.vallaria.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.activity.FacebookAuthorisation;
import com.vallaria.activity.WebPromo;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookController;
import com.vallaria.social.spotify.SpotifyAccount;

import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Facebook authorisation, Spotify log in and promotions. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private final VallaRia app = (VallaRia) RuntimeEnvironment.getApplication();

	@After
	public void signOutOfTheFacebookStandIn() {
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void facebookAuthorisationFromTheSignUpPictureStepAnswersItsCaller() {
		FacebookController facebook = VallaRia.getFacebook();
		// Starting with no stored Facebook session means the first isUserLoggedIn check reflects
		// the cancelled round alone.
		facebook.logout();
		Activity signUp = Screens.start(VallaRia.getIntentFactory().getSignUp(null));
		signUp.findViewById(R.id.signup_gender_male_pic).performClick();
		Screens.await(() -> signUp.findViewById(R.id.signup_picture_btn_facebook) != null);

		// cancelled: the caller is told so and no session is stored
		assertEquals(Activity.RESULT_CANCELED, authorise(signUp));
		assertFalse(facebook.isUserLoggedIn());

		// logged in: the session is stored and the caller goes on to fetch the Facebook picture,
		// which the stand-in has not got
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", new Date(System.currentTimeMillis() + 3600000)));
		assertEquals(Activity.RESULT_OK, authorise(signUp));
		assertTrue(facebook.isUserLoggedIn());
		// Without a picture from Facebook the message shows, yet Next stays enabled so that
		// sign-up can go on.
		Screens.await(() -> Screens.text(signUp).contains("Sorry, Facebook didn't return a picture."));
		assertTrue(signUp.findViewById(R.id.signup_picture_btn_next).isEnabled());
	}

	/** Taps the picture step's Facebook button, runs the authorisation and hands its result back. */
	private static int authorise(Activity signUp) {
		signUp.findViewById(R.id.signup_picture_btn_facebook).performClick();
		Intent intent = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// Confirms that the button starts FacebookAuthorisation before running it.
		assertEquals(FacebookAuthorisation.class.getName(), intent.getComponent().getClassName());
		Activity authorisation = Screens.start(intent);
		// The authorisation activity finishes by itself; its result code and intent go back to the
		// sign-up screen, as onActivityResult would receive them.
		Screens.await(authorisation::isFinishing);
		int result = shadowOf(authorisation).getResultCode();
		shadowOf(signUp).receiveResult(intent, result, shadowOf(authorisation).getResultIntent());
		return result;
	}

	@Test
	public void spotifyLogInStoresTheCredentialsButARefusedOneShowsTheMessage() {
		SpotifyAccount spotify = new SpotifyAccount(app, app.getObjectMapper());
		Activity login = Screens.start(VallaRia.getIntentFactory().getSpotifyLogin());
		((EditText) login.findViewById(R.id.spotify_login_username)).setText("ada");
		((EditText) login.findViewById(R.id.spotify_login_password)).setText("abc");
		// The password "abc" is refused with the incorrect-details text, nothing is stored, and
		// the screen stays open.
		login.findViewById(R.id.spotify_login_submit).performClick();
		Screens.await(() -> Screens.text(login).contains(app.getString(R.string.spotify_login_incorrect_details)));
		assertFalse(spotify.credentialsAreStored());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.spotify_login_password)).setText("abcdef");
		// "abcdef" is accepted: the screen finishes with RESULT_OK and the credentials are stored.
		login.findViewById(R.id.spotify_login_submit).performClick();
		Screens.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(spotify.credentialsAreStored());
	}

	@Test
	public void aCheckinAtAVenueWithAPromotionOpensItsPageWithTheReplyAsToast() {
		Screens.signedInUser("promo_fan");
		// A signed-in user opens venue 101, whose check-in leads to a promotion on the test
		// server.
		Activity venue = Screens.start(VallaRia.getIntentFactory().getVenueDetails("101"));
		Screens.await(() -> venue.findViewById(R.id.venue_primary) != null);
		// Tapping venue_primary checks in and opens WebPromo, which shows the check-in reply and
		// loads the promotion's page.
		venue.findViewById(R.id.venue_primary).performClick();
		Activity promo = Screens.next(venue);
		assertTrue(promo instanceof WebPromo);
		Screens.await(() -> Screens.text(promo).contains("You are checked in at The Copper Kettle"));
		// The WebView is the root view of the frag_web fragment; its shadow reports the last URL
		// it was asked to load.
		assertEquals("https://copper-kettle.example/offers", shadowOf((WebView) ((FragmentActivity) promo).getSupportFragmentManager().findFragmentById(R.id.frag_web).getView()).getLastLoadedUrl());
	}
}
