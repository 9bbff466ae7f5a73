/*
 * Tests the venue page and the screens it opens, under Robolectric, against a server reached
 * through Screens.SERVER. That server records like and check-in calls per user. Each test opens
 * venue 101, 102 or 103 by id and waits for the layout. It then clicks views or menu items and
 * checks the started intents, the recorded calls, or later screens. Server state carries across
 * openings, so reopening venue 103 shows the earlier check-in.
 */
package com.vallaria.venue;

import static com.vallaria.Screens.SERVER;
import static com.vallaria.Screens.await;
import static com.vallaria.Screens.next;
import static com.vallaria.Screens.signedInUser;
import static com.vallaria.Screens.start;
import static com.vallaria.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.vallaria.R;
import com.vallaria.activity.Checkin;
import com.vallaria.activity.Directions;
import com.vallaria.activity.MusicDigest;
import com.vallaria.activity.PlayHistory;
import com.vallaria.activity.fragment.VenueDetails;
import com.vallaria.application.VallaRia;
import com.vallaria.social.SocialPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

	/**
	 * The venue loads after the activity starts. Waiting for venue_primary, the check-in button,
	 * lets every test begin with the page laid out.
	 */
	private static Activity openVenue(String venueId) {
		Activity venue = start(VallaRia.getIntentFactory().getVenueDetails(venueId));
		await(() -> venue.findViewById(R.id.venue_primary) != null);
		return venue;
	}

	/**
	 * Returns the counter as shown, such as "1 like" or "7 likes". Callers read the leading
	 * number.
	 */
	private static String likes(Activity venue) {
		return ((TextView) venue.findViewById(R.id.venue_likes)).getText().toString();
	}

	/**
	 * Walks the recorded calls from the end, so the user's newest call is returned. It returns
	 * null when the user made none, and the await conditions use that null to wait for a call.
	 */
	private static Map<String, String> last(List<Map<String, String>> calls, String userId) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).get("user").equals(userId)) {
				return calls.get(i);
			}
		}
		return null;
	}

	@Test
	public void venuePageShowsTheVenueAndItsHeaderActionsOpenTheDigestAndHistory() {
		Activity venue = openVenue("101");
		assertEquals("The Copper Kettle", venue.getTitle().toString());
		// Only the form is fixed here: digits, then "like" or "likes".
		assertTrue(likes(venue), likes(venue).matches("\\d+ likes?"));
		assertTrue(text(venue), text(venue).contains("Like\nCheck in\nMusic digest\nPlay history"));

		venue.findViewById(R.id.venue_secondary_left).performClick();
		Intent digest = shadowOf(venue).getNextStartedActivity();
		assertEquals(MusicDigest.class.getName(), digest.getComponent().getClassName());
		Uri data = digest.getData();
		assertEquals("101", data.getQueryParameter("venue"));
		assertEquals("The Copper Kettle", data.getQueryParameter("venuename"));
		// The digest URI carries the venue's id and name and a machine control mask of 1.
		assertEquals("1", data.getQueryParameter("machinecontrolmask"));
		// search, song requests and top-up, which the venue allows
		assertEquals("56", data.getQueryParameter("actionmask"));

		venue.findViewById(R.id.venue_secondary_right).performClick();
		Intent history = shadowOf(venue).getNextStartedActivity();
		assertEquals(PlayHistory.class.getName(), history.getComponent().getClassName());
		assertEquals("101", history.getData().getQueryParameter("venue"));

		// RecyclerView binds only rows in view. Scrolling to position 1 brings in the social-links
		// row, and the wait covers its bind after the scroll.
		RecyclerView list = venue.findViewById(android.R.id.list);
		list.scrollToPosition(1);
		await(() -> venue.findViewById(R.id.venue_social_web) != null);
		assertTrue(text(venue), text(venue).contains("Facebook\nTwitter\nWeb"));
		venue.findViewById(R.id.venue_social_web).performClick();
		Intent web = shadowOf(venue).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://copper-kettle.example", web.getDataString());
		venue.findViewById(R.id.venue_social_twitter).performClick();
		assertEquals("https://twitter.example/copperkettle", shadowOf(venue).getNextStartedActivity().getDataString());

		// Scrolling to the last adapter position brings the what's-on rows into view, where Quiz
		// night is expected.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		await(() -> text(venue).contains("Quiz night"));
	}

	@Test
	public void aLikeChangesTheCountAndCarriesNoVenueBeforeACheckin() {
		String me = signedInUser("venueliker");
		Activity venue = openVenue("102");
		// Reads the count before the like, so "4 likes" gives 4.
		int before = Integer.parseInt(likes(venue).split(" ")[0]);

		venue.findViewById(R.id.venue_like).performClick();
		// Worked example: from 0 the text must become "1 like", and from 4 it must become "5
		// likes". Only a total of 1 drops the plural s.
		await(() -> likes(venue).equals((before + 1) + (before + 1 == 1 ? " like" : " likes")));
		Map<String, String> like = last(SERVER.likeCalls(), me);
		assertEquals("102", like.get("item"));
		// With no check-in yet, the like call carries an empty venue field.
		assertEquals("", like.get("venue"));
	}

	@Test
	public void aCheckinIsRecordedAndThenALikeCarriesTheVenue() {
		String me = signedInUser("venuecheckin");
		Activity venue = openVenue("103");
		Button checkin = venue.findViewById(R.id.venue_primary);
		assertTrue(checkin.isEnabled());

		checkin.performClick();
		await(() -> last(SERVER.checkins(), me) != null);
		assertEquals("103", last(SERVER.checkins(), me).get("venue"));
		// The button turns disabled and reads "Checked in" only after the server has the check-in.
		await(() -> !checkin.isEnabled());
		assertEquals("Checked in", checkin.getText().toString());
		// a venue without a promotion only shows the reply
		await(() -> text(venue).contains("You are checked in at"));
		assertNull(shadowOf(venue).getNextStartedActivity());

		venue.findViewById(R.id.venue_like).performClick();
		await(() -> last(SERVER.likeCalls(), me) != null);
		// After the check-in, the like carries venue 103.
		assertEquals("103", last(SERVER.likeCalls(), me).get("venue"));

		// the server's checked-in flag: the venue page opened again shows the user checked in
		Activity again = openVenue("103");
		Button checkinAgain = again.findViewById(R.id.venue_primary);
		assertFalse(checkinAgain.isEnabled());
		assertEquals("Checked in", checkinAgain.getText().toString());
	}

	@Test
	public void aCheckinThatAsksForFacebookFirstChecksInWhenTheSignInEndsEvenCancelled() {
		String me = signedInUser("venuefbcheckin");
		// With Facebook posting on, the check-in click starts an activity for result. The test
		// answers it with RESULT_CANCELED and still expects the check-in to reach the server.
		new SocialPreferences(VallaRia.getContext()).enablePostToFacebook();
		Activity venue = openVenue("102");
		venue.findViewById(R.id.venue_primary).performClick();
		shadowOf(venue).receiveResult(shadowOf(venue).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		await(() -> last(SERVER.checkins(), me) != null);
		// The flow sends no like for this user.
		assertTrue(SERVER.likeCalls().stream().noneMatch(like -> like.get("user").equals(me)));
	}

	@Test
	public void linksAndWhatsOnThatAVenueLacksOpenNothing() {
		signedInUser("venuebare");
		// Iron and Oak has no Facebook page
		Activity venue = openVenue("102");
		((RecyclerView) venue.findViewById(android.R.id.list)).scrollToPosition(1);
		await(() -> venue.findViewById(R.id.venue_social_facebook) != null);
		// The missing Facebook link leaves its button disabled, and clicking it starts nothing.
		assertFalse(venue.findViewById(R.id.venue_social_facebook).isEnabled());
		venue.findViewById(R.id.venue_social_facebook).performClick();
		assertNull(shadowOf(venue).getNextStartedActivity());

		// nothing on at the Lido Terrace: no what's-on section, so the share has no map link
		Activity lido = openVenue("103");
		shadowOf(lido).clickMenuItem(R.id.action_share);
		// The share starts a chooser, so the text sits in the intent held in its EXTRA_INTENT.
		Intent share = shadowOf(lido).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).contains("maps.example"));
		// Directions still opens for a venue with nothing on.
		shadowOf(lido).clickMenuItem(R.id.action_directions);
		assertEquals(Directions.class.getName(), shadowOf(lido).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCheckinScreenChecksInWithTheChosenScope() {
		String me = signedInUser("venuescope");
		FragmentActivity venue = (FragmentActivity) openVenue("102");
		VenueDetails details = (VenueDetails) venue.getSupportFragmentManager().findFragmentById(R.id.frag_venue_details);
		// Opens Checkin straight from the VenueDetails fragment's data for venue 102, with the
		// what's-happening node passed as a JSON string.
		Activity checkin = start(VallaRia.getIntentFactory().getCheckinIntent(details.getVenueDetails(), details.getWhatsHappeningNode().toString()));
		assertTrue(checkin instanceof Checkin);
		assertTrue(text(checkin), text(checkin).contains("Iron and Oak\n3 Mill Lane\n"));

		((RadioButton) checkin.findViewById(R.id.checkin_no_one)).performClick();
		checkin.findViewById(R.id.checkin_button).performClick();
		await(() -> last(SERVER.checkins(), me) != null);
		assertEquals("102", last(SERVER.checkins(), me).get("venue"));
		// Choosing "no one" sends scope 2. The venue id is then stored under last_checkin_venue in
		// the default preferences.
		assertEquals("2", last(SERVER.checkins(), me).get("scope"));
		await(() -> "102".equals(PreferenceManager.getDefaultSharedPreferences(checkin).getString("last_checkin_venue", null)));
	}

	@Test
	public void directionsShowTheVenueOnTheMapWithTheUser() {
		Location user = new Location("test");
		user.setLatitude(51.52);
		user.setLongitude(-0.1);
		// The user's position, 51.52, -0.1, is stored before the venue opens so Directions can use
		// it.
		VallaRia.storeLastKnownLocation(user);
		Activity venue = openVenue("101");

		shadowOf(venue).clickMenuItem(R.id.action_directions);
		Activity directions = next(venue);
		assertTrue(directions instanceof Directions);
		assertTrue(text(directions), text(directions).contains("The Copper Kettle\n12 Harbour Street\n"));

		// A one-element array holds the map, because a lambda cannot assign a local variable. The
		// wait covers getMapAsync answering later and the camera being set.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((FragmentActivity) directions).getSupportFragmentManager().findFragmentById(R.id.directions_map))
				.getMapAsync(m -> map[0] = m);
		await(() -> map[0] != null && map[0].camera != null);
		// One marker sits on the venue at 51.5079, -0.0877. The bounds span the user and the
		// venue. Southwest takes the lower latitude 51.5079 and the lower longitude -0.1, and
		// northeast takes 51.52 and -0.0877.
		assertEquals(1, map[0].markers.size());
		assertEquals(51.5079, map[0].markers.get(0).position.latitude, 1e-9);
		assertEquals(-0.0877, map[0].markers.get(0).position.longitude, 1e-9);
		assertEquals(51.5079, map[0].camera.bounds.southwest.latitude, 1e-9);
		assertEquals(-0.1, map[0].camera.bounds.southwest.longitude, 1e-9);
		assertEquals(51.52, map[0].camera.bounds.northeast.latitude, 1e-9);
		assertEquals(-0.0877, map[0].camera.bounds.northeast.longitude, 1e-9);
	}

	@Test
	public void shareBuildsTheMeetMeText() {
		signedInUser("venuesharer");
		Activity venue = openVenue("101");

		shadowOf(venue).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(venue).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The expected text joins the venue's name and address, a maps link with the marker's
		// coordinates 51.5079,-0.0877, and the sharer's user name.
		assertEquals("Meet me at\n\nThe Copper Kettle, 12 Harbour Street\n\nSee you there!\n\n"
				+ "https://maps.example/?q=51.5079,-0.0877\n\nFrom venuesharer via VallaRia",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
