/*
 * Drives the account screens through Robolectric against the server in Screens.SERVER: logging in
 * from the Dashboard, resetting a password, two sign-ups and logging out from Settings. Each test
 * clicks real views, types into EditTexts through type and typeDetails, and reads the outcome from
 * started intents, result codes, the latest alert dialog and a fresh VallaRiaAccount. The static
 * users counter, together with the clock, gives each test its own screen name, so names do not
 * repeat from one test to the next. awaitDialog and awaitStarted wrap Screens.await for the two
 * outcomes the tests check most.
 */
package com.vallaria.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.activity.Dashboard;
import com.vallaria.activity.Profile;
import com.vallaria.activity.ResetPassword;
import com.vallaria.activity.Settings;
import com.vallaria.activity.fragment.ResetPasswordDetails;
import com.vallaria.activity.fragment.SignUpNow;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.facebook.FacebookController;
import com.vallaria.social.spotify.SpotifyAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, reset a password, sign up and log out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Incremented before each generated name, so two names made in the same millisecond still
	 * differ. It is static so that the count carries across the separate instances JUnit creates
	 * for each test method.
	 */
	private static int users;

	/**
	 * The cast is needed for instance calls that only VallaRia has, such as getObjectMapper.
	 */
	private final VallaRia app = (VallaRia) RuntimeEnvironment.getApplication();

	@Test
	public void logInFromTheDashboardStoresTheAccountAndOpensTheForwardedScreenButAWrongPasswordIsRefused() {
		String name = newName();
		// An empty extra parameter string is passed here; the reset test passes an email parameter
		// in the same slot.
		Screens.newUser(name, "");
		Activity dashboard = Screens.start(VallaRia.getIntentFactory().getDashboard());
		// Opening the profile while signed out leads to the login screen first; the profile comes
		// back later as the intent the login screen starts.
		dashboard.findViewById(R.id.dashboard_btn_profile).performClick();
		Activity login = Screens.next(dashboard);

		type(login, R.id.login_edit_user, name);
		// A wrong password first: the refusal must show as the incorrect-details dialog and leave
		// no account stored.
		type(login, R.id.login_pass, "secret2");
		login.findViewById(R.id.login_submit).performClick();
		awaitDialog(app.getString(R.string.dialog_login_incorrect_details));
		assertFalse(new VallaRiaAccount(app).isLoggedIn());

		// Screens.PASSWORD is the password this test expects newUser to have given the account, so
		// this second attempt succeeds.
		type(login, R.id.login_pass, Screens.PASSWORD);
		login.findViewById(R.id.login_submit).performClick();
		// The login screen must start Profile with JustLoggedIn set and finish itself; the stored
		// account must carry the name and the id the server holds for that name.
		Intent next = awaitStarted(login);
		assertEquals(Profile.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("JustLoggedIn", false));
		assertTrue(login.isFinishing());
		VallaRiaAccount account = new VallaRiaAccount(app);
		assertEquals(name, account.getUserName());
		assertEquals(Screens.SERVER.userId(name), account.getUserId());
		// the profile asked for before logging in is the user's own, with its Edit item
		Activity profile = Screens.start(next);
		Screens.await(() -> Screens.text(profile).contains(name));
		assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.action_edit_profile).isVisible());
	}

	@Test
	public void resetPasswordFromTheLoginScreenShowsTheServersAnswer() {
		String name = newName();
		// The account is made with an email, so the reset form has a name and email pair to match.
		Screens.newUser(name, "&email=ada@mail.example");
		Activity login = Screens.start(VallaRia.getIntentFactory().getLogin(null));
		login.findViewById(R.id.login_forgotPassword).performClick();
		Activity reset = Screens.next(login);
		assertTrue(reset instanceof ResetPassword);
		type(reset, R.id.reset_password_user, name);
		// This email differs from the one the account was made with.
		type(reset, R.id.reset_password_email, "ada@other.example");
		// a refused answer, or no answer at all, gives the form back so that it can be sent again
		ResetPasswordDetails form = (ResetPasswordDetails) ((ResetPassword) reset).getSupportFragmentManager().findFragmentById(R.id.frag_reset_password);
		VallaRiaApiResponse refused = new VallaRiaApiResponse();
		// A response parsed from JSON with Success false, used below as the refusal handed to the
		// form.
		refused.parseResponse("{\"Success\":false,\"Message\":\"Please try again later\"}");
		View submit = reset.findViewById(R.id.reset_password_submit);
		submit.performClick();
		// After an error the submit button must be enabled again; the awaited text is the message
		// for a name and email that do not match, which the wrong email typed above gives.
		form.onVallaRiaApiError(121, new IOException("no network"));
		assertTrue(submit.isEnabled());
		Screens.await(() -> Screens.text(reset).contains("No account has that screen name and email"));
		type(reset, R.id.reset_password_email, "ada@mail.example");
		submit.performClick();
		// The same holds for a refusal: submit is enabled again, and with the matching email the
		// awaited text names the address the new password goes to.
		form.onVallaRiaApiFailure(121, refused);
		assertTrue(submit.isEnabled());
		Screens.await(() -> Screens.text(reset).contains("A new password is on its way to ada@mail.example"));
	}

	@Test
	public void signUpThroughGenderPictureAndDetailsStoresTheAccountUploadsTheAvatarAndOpensTheProfile() throws Exception {
		Activity login = Screens.start(VallaRia.getIntentFactory().getLogin(null));
		login.findViewById(R.id.signupnow_clickable_area).performClick();
		// Sign-up is started for a result, so later the login screen can be handed
		// SignUpNow.SUCCESS through receiveResult.
		Intent signUpIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity signUp = Screens.start(signUpIntent);
		// The gender step shows its three choices one per line in the screen text.
		assertTrue(Screens.text(signUp).contains("Female\nMale\nRather not say"));

		signUp.findViewById(R.id.signup_gender_female_pic).performClick();
		// Picking a gender moves on to the picture step; its gallery button is only found once
		// that step is shown.
		Screens.await(() -> signUp.findViewById(R.id.signup_picture_btn_choose_from_gallery) != null);
		signUp.findViewById(R.id.signup_picture_btn_choose_from_gallery).performClick();
		Intent pick = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// The gallery pick is answered with a 600 by 450 PNG from picture; the sign-up screen
		// answers by starting a crop activity for it.
		shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(600, 450))));
		Intent crop = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// The cropper runs as a real activity and finishes by itself; its result code and intent
		// are handed back to the sign-up screen, which must leave a non-empty profile picture
		// file.
		Activity cropper = Screens.start(crop);
		Screens.await(cropper::isFinishing);
		shadowOf(signUp).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertTrue(VallaRia.getProfilePicFile(app).length() > 0);
		signUp.findViewById(R.id.signup_picture_btn_next).performClick();
		Screens.await(() -> signUp.findViewById(R.id.signup_submit_btn) != null);

		// Built like newName, with a different prefix.
		String name = "ada" + (++users) + System.currentTimeMillis() % 100000;
		// The password "abc" is refused as not valid, and no account is stored yet.
		typeDetails(signUp, "Ada", "Lark", "ada@mail.example", name, "abc", "abc");
		signUp.findViewById(R.id.signup_submit_btn).performClick();
		awaitDialog(app.getString(R.string.dialog_signup_password_not_valid));
		assertFalse(new VallaRiaAccount(app).isLoggedIn());

		// A valid password with a different confirmation gives the mismatch dialog instead.
		type(signUp, R.id.signup_password, "secret1");
		type(signUp, R.id.signup_password_confirmation, "secret2");
		signUp.findViewById(R.id.signup_submit_btn).performClick();
		awaitDialog(app.getString(R.string.dialog_signup_confirmation_password_not_matching));

		// With matching passwords, sign-up finishes with SignUpNow.SUCCESS and stores the account
		// under the id the server gave the name.
		type(signUp, R.id.signup_password_confirmation, "secret1");
		signUp.findViewById(R.id.signup_submit_btn).performClick();
		Screens.await(signUp::isFinishing);
		assertEquals(SignUpNow.SUCCESS, shadowOf(signUp).getResultCode());
		String userId = Screens.SERVER.userId(name);
		assertEquals(userId, new VallaRiaAccount(app).getUserId());
		// The avatar must be served from the server's media path as the user id followed by
		// "-1.jpg", with a JPEG content type.
		HttpURLConnection avatar = (HttpURLConnection) new URL(Screens.SERVER.mediaUrl() + "/" + userId + "-1.jpg").openConnection();
		assertEquals("image/jpeg", avatar.getContentType());

		// Handing the success back to the login screen makes it start Profile, with the new user's
		// id in the person query parameter.
		shadowOf(login).receiveResult(signUpIntent, SignUpNow.SUCCESS, null);
		Intent profile = awaitStarted(login);
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		assertEquals(userId, profile.getData().getQueryParameter("person"));
	}

	@Test
	public void signUpWhosePhotoUploadFailedStillOpensTheProfileWithTheUsersName() {
		// Facebook is logged out first, so no session left from another test reaches the picture
		// step.
		VallaRia.getFacebook().logout();
		Activity login = Screens.start(VallaRia.getIntentFactory().getLogin(null));
		login.findViewById(R.id.signupnow_clickable_area).performClick();
		Intent signUpIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity signUp = Screens.start(signUpIntent);
		// Choosing no gender also leads on to the picture step.
		signUp.findViewById(R.id.signup_gender_undecided_btn).performClick();
		Screens.await(() -> signUp.findViewById(R.id.signup_picture_btn_facebook) != null);
		// the Facebook stand-in signs no one in: the authorisation comes back cancelled, no picture
		signUp.findViewById(R.id.signup_picture_btn_facebook).performClick();
		Intent authorisation = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// A cancelled authorisation leaves the step without a picture, yet Next still moves on to
		// the details.
		shadowOf(signUp).receiveResult(authorisation, Activity.RESULT_CANCELED, null);
		signUp.findViewById(R.id.signup_picture_btn_next).performClick();
		Screens.await(() -> signUp.findViewById(R.id.signup_submit_btn) != null);

		String name = newName();
		typeDetails(signUp, "Vera", "Lind", "vera@post.example", name, "vera123", "vera123");
		signUp.findViewById(R.id.signup_submit_btn).performClick();
		// The account is made but the avatar upload fails: the toast text must show, and the
		// screen must still finish with SUCCESS.
		Screens.await(() -> Screens.text(signUp).contains(app.getString(R.string.toast_signedup_but_avatar_failed)));
		Screens.await(signUp::isFinishing);
		assertEquals(SignUpNow.SUCCESS, shadowOf(signUp).getResultCode());

		shadowOf(login).receiveResult(signUpIntent, SignUpNow.SUCCESS, null);
		Activity profile = Screens.start(awaitStarted(login));
		Screens.await(() -> Screens.text(profile).contains(name));
		// The last alert must not be the no-internet message, so the failed upload is not reported
		// as a lost connection.
		assertNotEquals(app.getString(R.string.dialog_no_internet_connection), Screens.lastAlert());
	}

	@Test
	public void logOutFromTheSettingsClearsTheAccountFacebookAndSpotifyAndReturnsToTheDashboard() throws IOException {
		// Sets up every kind of stored state that logging out must clear: a signed-in account, a
		// Facebook token valid for an hour (3600000 ms), Spotify credentials and an empty
		// saved.json in the files directory.
		Screens.signedInUser(newName());
		VallaRiaAccount account = new VallaRiaAccount(app);
		FacebookController facebook = VallaRia.getFacebook();
		facebook.saveTokenDetails(new LoginResult(new AccessToken("fb-token", new Date(System.currentTimeMillis() + 3600000))));
		assertTrue(facebook.isUserLoggedIn());
		SpotifyAccount spotify = new SpotifyAccount(app, app.getObjectMapper());
		spotify.storeUserCredentials("ada", "blob");
		File saved = new File(app.getFilesDir(), "saved.json");
		new FileOutputStream(saved).close();

		Activity dashboard = Screens.start(VallaRia.getIntentFactory().getDashboard());
		// Settings is reached through the Dashboard's options menu.
		shadowOf(dashboard).clickMenuItem(R.id.action_settings);
		Activity settings = Screens.next(dashboard);
		assertTrue(settings instanceof Settings);
		settings.findViewById(R.id.settings_logout).performClick();
		// Logout waits on a confirmation dialog; only pressing its positive button clears the
		// state and starts the Dashboard.
		AlertDialog confirmation = awaitDialog(app.getString(R.string.dialog_logout_confirmation));
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent home = awaitStarted(settings);
		assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
		assertFalse(account.isLoggedIn());
		assertFalse(facebook.isUserLoggedIn());
		assertFalse(spotify.credentialsAreStored());
		assertFalse(saved.exists());
	}

	/** A screen name that no user has yet. */
	private static String newName() {
		// Example: if users becomes 3 and the clock's millis end in 12345, the name is
		// "lena312345"; the counter comes first and the two numbers run together.
		return "lena" + (++users) + System.currentTimeMillis() % 100000;
	}

	/**
	 * Writes a solid magenta bitmap of the given size as a PNG in the cache directory, replacing
	 * any earlier picked.png, and returns that file for the gallery result.
	 */
	private File picture(int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		File file = new File(app.getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The cast throws ClassCastException if the id is not an EditText, and a missing view makes
	 * setText throw NullPointerException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the sign-up details: first and last name, email, user name, password and its confirmation. */
	private static void typeDetails(Activity signUp, String... texts) {
		// The order of these ids matches the order of texts; texts must hold at least six entries,
		// or texts[i] throws.
		int[] ids = {R.id.signup_firstname, R.id.signup_lastname, R.id.signup_email, R.id.signup_username,
				R.id.signup_password, R.id.signup_password_confirmation};
		for (int i = 0; i < ids.length; i++) {
			type(signUp, ids[i], texts[i]);
		}
	}

	private static AlertDialog awaitDialog(String message) {
		// Matches the message that Screens.lastAlert reports and also requires the latest dialog
		// to be showing, so a dialog already dismissed in an earlier step does not satisfy it.
		Screens.await(() -> message.equals(Screens.lastAlert()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent awaitStarted(Activity activity) {
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals; getNextStartedActivity takes the intent it returns off the
		// queue, so the assignment is what keeps it.
		Intent[] started = new Intent[1];
		Screens.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
