/*
 * Drives the profile screens against the test server: your own profile reached from the dashboard,
 * another person's profile with its like button, the split landscape header, and the four edit
 * choices for gender, details, photo and social posting. Users are created through Screens with
 * extra sign-up fields such as gender. Each edit is checked both on screen and by what the server
 * or the stored account holds afterwards. Robolectric records started activities instead of
 * running them, so the results of the pick, crop and login screens are handed back by hand.
 */
package com.vallaria.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.novoda.imageloader.core.model.ImageTag;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.activity.FacebookAuthorisation;
import com.vallaria.activity.Profile;
import com.vallaria.activity.ProfileEdit;
import com.vallaria.activity.ProfileEditButtons;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.social.SocialPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Starts a profile and waits for a text that appears only once its data has loaded.
	 */
	private static Activity openProfile(String userId, String shows) {
		Activity profile = Screens.start(VallaRia.getIntentFactory().getProfile(userId));
		Screens.await(() -> Screens.text(profile).contains(shows));
		return profile;
	}

	private static boolean menuItemVisible(Activity activity, int id) {
		// Reads the options menu that Robolectric built for the activity.
		return shadowOf(activity).getOptionsMenu().findItem(id).isVisible();
	}

	/** Your own profile, its Edit item, then the given button of the edit choices. */
	private static Activity editScreen(String userId, int button) {
		// People like you is the label your own profile shows, and your own profile is the one
		// that offers the Edit item.
		Activity profile = openProfile(userId, "people like you");
		shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
		Activity buttons = Screens.next(profile);
		buttons.findViewById(button).performClick();
		return Screens.next(buttons);
	}

	private static String photoUrl(Activity profile) {
		// The image loader keeps the requested address in the view's tag.
		return ((ImageTag) profile.findViewById(R.id.profile_img).getTag()).url;
	}

	private static String likes(Activity profile) {
		return ((TextView) profile.findViewById(R.id.profile_liked)).getText().toString();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	@Test
	public void yourOwnProfileFromTheDashboardShowsYourDetailsAndOpensTheEditChoices() {
		// The second argument adds sign-up fields, here the gender.
		Screens.signedInUser("pfAnn", "&gender=female");
		Activity dashboard = Screens.start(VallaRia.getIntentFactory().getDashboard());
		dashboard.findViewById(R.id.dashboard_btn_profile).performClick();
		Activity profile = Screens.next(dashboard);
		assertTrue(profile instanceof Profile);
		Screens.await(() -> Screens.text(profile).contains("pfAnn"));
		String shown = Screens.text(profile);
		for (String text : new String[]{"Travelling incognito...", "places visited", "songs selected", "people like you"}) {
			assertTrue(shown, shown.contains(text));
		}
		// Your own profile hides the like button but keeps its space.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.profile_like).getVisibility());
		assertTrue(menuItemVisible(profile, R.id.action_edit_profile));
		shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
		Activity edit = Screens.next(profile);
		assertTrue(edit instanceof ProfileEditButtons);
		// The edit choices receive the profile's image info, which must be valid.
		assertTrue(((ProfileEditButtons) edit).getProfileImageInfo().isValid());
	}

	@Test
	public void likingAPersonChangesTheirCount() {
		// newUser creates a second account without signing in as it; its User field holds the id.
		String bob = Screens.newUser("pfBob", "&gender=male").get("User").asText();
		Screens.signedInUser("pfCid", "&gender=unspecified");
		Activity profile = openProfile(bob, "people like him");
		assertFalse(menuItemVisible(profile, R.id.action_edit_profile));
		profile.findViewById(R.id.profile_like).performClick();
		// One like switches the label to the singular person likes him and sets the count to 1; a
		// second click goes back to 0 and people like him.
		Screens.await(() -> Screens.text(profile).contains("person likes him"));
		assertEquals("1", likes(profile));
		profile.findViewById(R.id.profile_like).performClick();
		Screens.await(() -> Screens.text(profile).contains("people like him"));
		assertEquals("0", likes(profile));
	}

	@Test
	@Config(qualifiers = "land")
	public void theSplitLayoutsHeaderLabelsLikesByGender() {
		String her = Screens.newUser("pfHal", "&gender=female").get("User").asText();
		String them = Screens.newUser("pfIvy", "&gender=unspecified").get("User").asText();
		Screens.signedInUser("pfJon", "&gender=male");
		// An unspecified gender is labelled them, and the female profile opened next says her.
		openProfile(them, "people like them");
		Activity profile = openProfile(her, "people like her");
		// In the landscape layout the like button sits in the header fragment, so it is looked up
		// there.
		View like = ((Profile) profile).getSupportFragmentManager().findFragmentById(R.id.frag_profile_header)
				.getView().findViewById(R.id.profile_like);
		assertEquals(View.VISIBLE, like.getVisibility());
		like.performClick();
		Screens.await(() -> Screens.text(profile).contains("person likes her"));
	}

	@Test
	public void genderEditReachesTheServerAndYourProfileShowsIt() {
		String id = Screens.signedInUser("pfDan", "&gender=unspecified");
		Activity edit = editScreen(id, R.id.profile_edit_btn_gender);
		// Tapping the male picture sends the change at once, with no separate save.
		edit.findViewById(R.id.signup_gender_male_pic).performClick();
		Screens.await(() -> Screens.text(edit).contains("Your profile has been updated."));
		// With that gender, the profile photo address contains /male.png.
		assertTrue(photoUrl(openProfile(id, "people like you")).contains("/male.png"));
	}

	@Test
	public void detailsEditRefusesAWrongOldPasswordThenStoresTheNewName() {
		String id = Screens.signedInUser("pfEve", "&firstname=pfEve&gender=female");
		Activity edit = editScreen(id, R.id.profile_edit_btn_details);
		EditText firstName = edit.findViewById(R.id.signup_firstname);
		// The form fills from the server, so the test waits for the first name before typing.
		Screens.await(() -> firstName.getText().toString().equals("pfEve"));
		type(edit, R.id.signup_username, "pfEve2");
		type(edit, R.id.profile_edit_old_password, "wrong1");
		edit.findViewById(R.id.profile_edit_submit_btn).performClick();
		Screens.await(() -> "The old password is not right.".equals(Screens.lastAlert()));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// refused details are not sent again when the screen comes back
		Fragment form = ((ProfileEdit) edit).getSupportFragmentManager().findFragmentById(R.id.frag_container);
		// Pausing and resuming the form must not resend: the same alert stays the latest, and the
		// server does not know the new name.
		form.onPause();
		form.onResume();
		Screens.idleFor(100);
		assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(Screens.SERVER.userId("pfEve2"));
		// With the right old password, the submit goes through.
		type(edit, R.id.profile_edit_old_password, Screens.PASSWORD);
		edit.findViewById(R.id.profile_edit_submit_btn).performClick();
		Screens.await(() -> Screens.text(edit).contains("Your profile has been updated."));
		VallaRiaAccount account = new VallaRiaAccount(VallaRia.getContext());
		// The stored account takes the new user name, and the server maps that name to the same
		// id.
		Screens.await(() -> account.isLoggedIn() && account.getUserName().equals("pfEve2"));
		assertEquals(id, Screens.SERVER.userId("pfEve2"));
		openProfile(id, "pfEve2");
	}

	@Test
	public void photoEditUploadsTheCroppedPictureAndYourProfileShowsIt() throws Exception {
		String id = Screens.signedInUser("pfFay", "&gender=female");
		Activity edit = editScreen(id, R.id.profile_edit_btn_photo);
		// an interrupted permission request answers with empty arrays, taken as cancelled
		((ProfileEdit) edit).getSupportFragmentManager().findFragmentById(R.id.frag_container).onRequestPermissionsResult(101, new String[0], new int[0]);
		File picked = new File(edit.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 600 by 500 PNG in the cache directory serves as the picked gallery image.
			Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		edit.findViewById(R.id.signup_picture_btn_choose_from_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// The gallery result is answered with the file's URI, and the screen then starts the
		// cropper for a result.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		// The cropper runs on the picked image and finishes by itself; its result intent is passed
		// back.
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		Screens.await(cropper::isFinishing);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		Button save = edit.findViewById(R.id.signup_picture_btn_next);
		// Save must be enabled once the cropped picture is back.
		assertTrue(save.isEnabled());
		save.performClick();
		Screens.await(() -> Screens.text(edit).contains("Your photo has been updated."));
		// The uploaded photo's address contains the user's id, and the profile shows that address.
		assertTrue(photoUrl(openProfile(id, "people like you")).contains("/" + id + "-1.jpg"));
	}

	@Test
	public void socialEditTurnsPostingOnAndLogsInAndOutOfFacebook() {
		String id = Screens.signedInUser("pfGus", "&gender=male");
		Activity edit = editScreen(id, R.id.profile_edit_btn_social);
		edit.findViewById(R.id.profile_edit_social_toggle_btn_facebook).performClick();
		// The toggle writes the posting choice to SocialPreferences at once.
		assertTrue(new SocialPreferences(edit).isPostToFacebookOn());
		assertTrue(Screens.text(edit).contains("Post to Facebook"));
		Button facebook = edit.findViewById(R.id.profile_edit_social_login_btn_facebook);
		assertEquals("Log in", facebook.getText().toString());
		facebook.performClick();
		ShadowActivity.IntentForResult login = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(FacebookAuthorisation.class.getName(), login.intent.getComponent().getClassName());
		// what the authorisation screen keeps after a login through the Facebook stand-in
		AccessToken.setCurrentAccessToken(new AccessToken("token", new Date(System.currentTimeMillis() + 3600000)));
		VallaRia.getFacebook().saveTokenDetails(new LoginResult(AccessToken.getCurrentAccessToken()));
		// With the token saved, an OK result turns the button into Log out.
		shadowOf(edit).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals("Log out", facebook.getText().toString());
		facebook.performClick();
		assertEquals("Log in", facebook.getText().toString());
		// Logging out clears the login that the Facebook helper reports.
		assertFalse(VallaRia.getFacebook().isUserLoggedIn());
	}
}
