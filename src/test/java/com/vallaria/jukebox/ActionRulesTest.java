/*
 * Checks, offline, how ActionHandler turns the actions of a JSON reply into started screens, when
 * showMore marks a list item, and how ActionMask keeps its three flags through its text. The first
 * test hosts the handler in a bare activity built from a music digest intent, so the screens it
 * starts take that digest's venue and mask.
 */
package com.vallaria.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.vallaria.actions.ActionHandler;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.ChangeMood;
import com.vallaria.activity.MusicSelection;
import com.vallaria.application.VallaRia;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionRulesTest {

	/**
	 * Every single quote becomes a double quote, so replies can be written without escapes; a
	 * quote inside a value would be swapped too, so the test data holds none.
	 */
	private static JsonNode json(String text) throws Exception {
		return new ObjectMapper().readTree(text.replace('\'', '"'));
	}

	@Test
	public void eachKnownActionOpensItsScreenAtTheScreensVenue() throws Exception {
		Intent screen = VallaRia.getIntentFactory().getMusicDigest("101", "The Copper Kettle", "https://promo.example",
				new ActionMask(true, false, false), 0);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, screen).create().get();
		ActionHandler handler = new ActionHandler(json("{'Text':'t','Data':{'Actions':["
				+ "{'Id':1,'ItemId':'201','ItemTypeId':134217728},"
				+ "{'Id':1,'ItemId':'301','ItemTypeId':2},"
				+ "{'Id':7,'ItemId':'201','ItemTypeId':134217728},"
				+ "{'Id':2,'ItemId':'402','ItemTypeId':262144}]}}"));
		// All four entries count, though only two of them start a screen; a reply whose Data has
		// no Actions array counts zero.
		assertEquals(4, handler.numActions());
		assertEquals(0, new ActionHandler(json("{'Text':'t','Data':{'Id':5}}")).numActions());

		handler.performActions(activity);
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult a = shadow.getNextStartedActivityForResult(), b = shadow.getNextStartedActivityForResult();
		// There is no third start, so the Id 1 action with item type 2 and the Id 7 action start
		// nothing.
		assertNull(shadow.getNextStartedActivityForResult());
		// The two starts are matched by class name, so their order does not matter.
		ShadowActivity.IntentForResult mood = ChangeMood.class.getName().equals(a.intent.getComponent().getClassName()) ? a : b;
		ShadowActivity.IntentForResult selection = mood == a ? b : a;
		assertEquals(MusicSelection.class.getName(), selection.intent.getComponent().getClassName());
		// A request code of -1 means the selection was started plainly, not for a result.
		assertEquals(-1, selection.requestCode);
		assertEquals("201", selection.intent.getData().getQueryParameter("item"));
		assertEquals("134217728", selection.intent.getData().getQueryParameter("type"));
		assertEquals("8", selection.intent.getData().getQueryParameter("actionmask"));
		// the mood is changed for a result, which carries the reply's text back
		assertEquals(ChangeMood.class.getName(), mood.intent.getComponent().getClassName());
		assertTrue(mood.requestCode >= 0);
		assertEquals("402", mood.intent.getData().getQueryParameter("item"));
		assertEquals("101", mood.intent.getData().getQueryParameter("venue"));
		assertEquals("The Copper Kettle", mood.intent.getData().getQueryParameter("venuename"));
	}

	@Test
	public void theMoreOverlayMarksOnlyALastItemThatLeadsOn() throws Exception {
		JsonNode leadsOn = json("{'Text':'t','Data':{'Actions':[{'Id':1,'ItemId':'201','ItemTypeId':134217728}]}}");
		// Index 2 of 3 is the last item and the reply leads on, so it is marked; index 1 is not
		// the last, and a reply without actions is not marked either.
		assertTrue(ActionHandler.showMore(67108864L, leadsOn, 2, 3));
		assertFalse(ActionHandler.showMore(67108864L, leadsOn, 1, 3));
		assertFalse(ActionHandler.showMore(67108864L, json("{'Text':'t','Data':{'Id':5}}"), 2, 3));
	}

	@Test
	public void anActionMaskKeepsItsBitsThroughItsText() {
		// Search alone gives 8, as the first test shows, so request and top-up together add 48,
		// which the text after the two setters confirms.
		assertEquals("56", new ActionMask(true, true, true).toString());
		ActionMask mask = new ActionMask(new ActionMask(true, false, true).toString());
		assertTrue(mask.allowSearch());
		assertFalse(mask.allowRequestSong());
		assertTrue(mask.allowTopup());
		mask.allowSearch(false);
		mask.allowRequestSong(true);
		assertEquals("48", mask.toString());
		for (ActionMask none : new ActionMask[]{new ActionMask((String) null), new ActionMask(""), new ActionMask()}) {
			assertFalse(none.allowSearch() || none.allowRequestSong() || none.allowTopup());
		}
	}
}
