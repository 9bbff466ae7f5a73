/*
 * Drives the credits top-up flow under Robolectric. Each test signs a user in, works the purchase
 * screen, then checks the shown text and the balance kept by Screens.SERVER. TestBilling.setPaid
 * decides whether a purchase is paid. The last test calls the top-up helper classes directly,
 * without a screen.
 */
package com.vallaria.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.InAppBilling;
import com.android.vending.billing.TestBilling;
import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.CreditsTopUpActivity;
import com.vallaria.activity.MusicDigest;
import com.vallaria.activity.Profile;
import com.vallaria.application.VallaRia;
import com.vallaria.iab.helper.TopUpActionAllower;
import com.vallaria.iab.helper.TopUpActionDisabler;
import com.vallaria.iab.helper.TopUpTuneInDialogController;
import com.vallaria.iab.topupnotify.UnconsumedSkusPreferences;
import com.vallaria.iab.util.Sku;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	/**
	 * Runs after every test, pass or fail, so the paid billing set by one test is not seen by a
	 * later one.
	 */
	@After
	public void billingUnpaidAgain() {
		TestBilling.setPaid(false);
	}

	/**
	 * Opens the purchase screen with argument 0. It waits for the 12-credit offer because the
	 * offers appear after start, and a click made sooner would find no view.
	 */
	private static Activity topUpScreen() {
		Activity topUp = Screens.start(VallaRia.getIntentFactory().getInAppPurchase(0));
		Screens.await(() -> Screens.text(topUp).contains("12 song credits"));
		return topUp;
	}

	/**
	 * findViewsWithText matches views whose text contains the given text, ignoring case, and the
	 * first match in tree order is clicked. With no match, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void theTopUpItemOfYourProfileOpensTheOffer() {
		Screens.signedInUser("tuAnn", "&gender=female");
		Activity profile = Screens.start(VallaRia.getIntentFactory().getLoggedInUserProfile(VallaRia.getContext()));
		Screens.await(() -> shadowOf(profile).getOptionsMenu().findItem(R.id.action_topup).isVisible());
		shadowOf(profile).clickMenuItem(R.id.action_topup);
		Activity topUp = Screens.next(profile);
		assertTrue(topUp instanceof CreditsTopUpActivity);
		// A newly signed-in test user starts at 3 credits, and the sums in the other tests build
		// on this balance.
		Screens.await(() -> Screens.text(topUp).contains("You have 3 credits"));
		String shown = Screens.text(topUp);
		assertTrue(shown, shown.contains("5 song credits") && shown.contains("12 song credits"));
	}

	@Test
	public void aPurchaseEndsUnpaidWhileBillingAnswersUnpaid() {
		String id = Screens.signedInUser("tuBob", "&gender=male");
		Activity topUp = topUpScreen();
		clickText(topUp, "12 song credits");
		Screens.await(() -> "No purchase was made.".equals(Screens.lastAlert()));
		assertEquals(3, Screens.SERVER.credits(id));
		// The test also expects the screen's requested orientation to be back to unspecified once
		// the unpaid flow ends.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, topUp.getRequestedOrientation());
	}

	@Test
	public void aPaidPurchaseIsToldToTheServerThenConsumed() {
		String id = Screens.signedInUser("tuCid", "&gender=unspecified");
		TestBilling.setPaid(true);
		Activity topUp = topUpScreen();
		clickText(topUp, "12 song credits");
		// Worked sum: the starting 3 credits plus the 12 bought give the 15 waited for here. The
		// server is checked for the same number.
		Screens.await(() -> Screens.text(topUp).contains("You have 15 credits"));
		assertTrue(Screens.text(topUp).contains("12 credits added. You have 15 credits."));
		assertEquals(15, Screens.SERVER.credits(id));
		// An empty list of owned purchases shows that the bought item was consumed after the
		// server recorded it.
		assertTrue(InAppBilling.getPurchases(topUp.getPackageName()).isEmpty());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, topUp.getRequestedOrientation());
	}

	@Test
	public void aVoucherIsRedeemedOnceAndRefusedTheSecondTime() {
		String id = Screens.signedInUser("tuDan", "&gender=male");
		Activity topUp = topUpScreen();
		EditText code = topUp.findViewById(R.id.topup_voucher_code);
		code.setText("welcome5");
		topUp.findViewById(R.id.topup_voucher_redeem).performClick();
		// The starting 3 credits plus the voucher's 5 give 8.
		Screens.await(() -> Screens.text(topUp).contains("5 credits added. You have 8 credits."));
		assertEquals(8, Screens.SERVER.credits(id));
		// The same code in upper case is still refused as already used, and the balance stays at
		// 8.
		code.setText("WELCOME5");
		topUp.findViewById(R.id.topup_voucher_redeem).performClick();
		Screens.await(() -> "You have used that voucher already".equals(Screens.lastAlert()));
		assertEquals(8, Screens.SERVER.credits(id));
	}

	@Test
	public void rulesOfTheTopUpItemTheNoCreditsDialogAndTheUnconsumedSkus() throws Exception {
		Bundle wants = new Bundle();
		wants.putBoolean(TopUpActionAllower.WANT_TO_DISPLAY_TOP_UP_ACTION, true);
		// The top-up item is allowed on MusicDigest with empty extras. On Profile it is allowed
		// only when the bundle sets WANT_TO_DISPLAY_TOP_UP_ACTION.
		assertTrue(new TopUpActionAllower(MusicDigest.class, new Bundle()).isAllowed());
		assertFalse(new TopUpActionAllower(Profile.class, new Bundle()).isAllowed());
		assertTrue(new TopUpActionAllower(Profile.class, wants).isAllowed());

		ObjectMapper mapper = new ObjectMapper();
		// The mask travels in the URI's actionmask parameter as ActionMask.toString. The two
		// intents differ only in the third flag.
		Intent topUpAllowed = new Intent().setData(Uri.parse("content://vallaria.com/tunein?actionmask=" + new ActionMask(true, true, true)));
		Intent noTopUp = new Intent().setData(Uri.parse("content://vallaria.com/tunein?actionmask=" + new ActionMask(true, true, false)));
		String noCredits = "{\"Response\":{\"Text\":\"No credits\",\"ReturnCode\":-8}}";
		// Of these four cases, the dialog is expected only for text with return code -8 under the
		// allowing mask. A mask without top-up, a return code of 0, or empty text with no code
		// each give false.
		assertTrue(new TopUpTuneInDialogController(mapper.readTree(noCredits), topUpAllowed).shouldShowTopUpDialog());
		assertFalse(new TopUpTuneInDialogController(mapper.readTree(noCredits), noTopUp).shouldShowTopUpDialog());
		assertFalse(new TopUpTuneInDialogController(mapper.readTree("{\"Response\":{\"ReturnCode\":0}}"), topUpAllowed).shouldShowTopUpDialog());
		assertFalse(new TopUpTuneInDialogController(mapper.readTree("{\"Response\":{\"Text\":\"\"}}"), topUpAllowed).shouldShowTopUpDialog());
		// Sections titled Profile, untitled and Venue are expected to make the disabler refuse the
		// top-up item.
		assertFalse(new TopUpActionDisabler(mapper.readTree("{\"Sections\":[{\"Title\":\"Profile\"},{},{\"Title\":\"Venue\"}]}")).isAllowed());

		SharedPreferences preferences = VallaRia.getContext().getSharedPreferences("skus", Context.MODE_PRIVATE);
		UnconsumedSkusPreferences unconsumed = new UnconsumedSkusPreferences(preferences);
		unconsumed.addUnconsumedSku(new Sku("credits_12"));
		unconsumed.addUnconsumedSku(new Sku("credits_5"));
		assertTrue(unconsumed.isUnconsumed(new Sku("credits_12")));
		// credits_1 was never added, yet it counts as not yet notified.
		assertTrue(unconsumed.hasNotBeenNotified(new Sku("credits_1")));
		// Removing credits_12 leaves it reported as not notified and keeps credits_5 unconsumed.
		unconsumed.removeUnconsumedSku(new Sku("credits_12"));
		assertTrue(unconsumed.hasNotBeenNotified(new Sku("credits_12")));
		assertTrue(unconsumed.isUnconsumed(new Sku("credits_5")));
	}
}
