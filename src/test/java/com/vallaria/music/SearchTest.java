/*
 * Exercises the search screen's two pages against the test server: the artists page, whose filter
 * narrows the artists and opens an artist's songs, and the songs page, which lists matches only
 * from two typed letters on. Screens that poll every 250 ms are waited on by calling idleFor
 * inside await. Along the way it checks that the venue, control mask and action mask reach TuneIn,
 * and that recreated screens and page views still show their lists.
 */
package com.vallaria.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vallaria.R;
import com.vallaria.Screens;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.SongsByArtist;
import com.vallaria.activity.TuneIn;
import com.vallaria.application.VallaRia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static Activity search() {
		// Search is opened with only top-up allowed and control mask 1.
		return Screens.start(VallaRia.getIntentFactory().getSearch("101", "The Copper Kettle", "", new ActionMask(false, false, true), "1"));
	}

	@Test
	public void anArtistsSongsAreListedAndEachOpensTuneInWithTheVenuesMasks() {
		Activity search = search();
		// The artists are asked for once the menu is there: the screen looks again every 250 ms.
		Screens.await(() -> {
			Screens.idleFor(250);
			return Screens.text(search).contains("Ada Moreno");
		});
		((EditText) search.findViewById(R.id.artist_search_filter)).setText("LANTERN");
		Screens.await(() -> {
			Screens.idleFor(250);
			return Screens.text(search).contains("Brass Lantern") && !Screens.text(search).contains("Ada Moreno");
		});

		// Artist rows end in an ellipsis, so the tap text has to include it.
		Screens.tap(search, "Brass Lantern ...");
		Activity songs = Screens.next(search);
		assertTrue(songs instanceof SongsByArtist);
		Screens.await(() -> Screens.text(songs).contains("Slow Tide"));
		assertTrue(Screens.text(songs).contains("Copper Sky"));
		// turned, the screen made again still shows the songs
		ActivityController<SongsByArtist> turned = Robolectric.buildActivity(SongsByArtist.class, songs.getIntent()).setup().visible();
		// recreate runs the teardown and rebuild that a rotation causes.
		turned.recreate();
		assertTrue(Screens.text(turned.get()).contains("Slow Tide"));

		Screens.tap(songs, "Slow Tide");
		Intent tuneIn = shadowOf(songs).getNextStartedActivity();
		assertEquals(TuneIn.class.getName(), tuneIn.getComponent().getClassName());
		assertTrue(tuneIn.getStringExtra("song_details").contains("Slow Tide"));
		assertEquals("101", tuneIn.getData().getQueryParameter("venue"));
		assertEquals("1", tuneIn.getData().getQueryParameter("machinecontrolmask"));
		ActionMask mask = new ActionMask(tuneIn.getData().getQueryParameter("actionmask"));
		// Although search was opened with requests off, the mask that reaches TuneIn allows
		// requests and top-up but not search.
		assertTrue(mask.allowRequestSong() && mask.allowTopup() && !mask.allowSearch());

		// the artists' page made again, as a pager does with a page it lets go, lists them on its new view
		FragmentManager pages = ((FragmentActivity) search).getSupportFragmentManager();
		// This is the tag FragmentPagerAdapter gives to the pager's first page.
		Fragment artists = pages.findFragmentByTag("android:switcher:" + R.id.search_pager + ":0");
		pages.beginTransaction().detach(artists).commitNow();
		pages.beginTransaction().attach(artists).commitNow();
		RecyclerView list = artists.getView().findViewById(android.R.id.list);
		Screens.await(() -> {
			Screens.idleFor(250);
			// Waits until the new view's list has an adapter holding at least one artist.
			return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
		});
	}

	@Test
	public void songsAreSearchedFromTwoLetters() {
		Activity search = search();
		((ViewPager) search.findViewById(R.id.search_pager)).setCurrentItem(1);
		Screens.idleFor(0);
		EditText filter = search.findViewById(R.id.song_search_filter);
		filter.setText("ne");
		Screens.await(() -> {
			Screens.idleFor(250);
			return Screens.text(search).contains("Neon Harbour");
		});
		// One letter is below the search threshold, so the earlier result is gone after the next
		// poll.
		filter.setText("n");
		Screens.idleFor(250);
		assertFalse(Screens.text(search).contains("Neon Harbour"));

		filter.setText("neon");
		Screens.await(() -> {
			Screens.idleFor(250);
			return Screens.text(search).contains("Neon Harbour");
		});
		Screens.tap(search, "Neon Harbour");
		Intent tuneIn = shadowOf(search).getNextStartedActivity();
		assertTrue(tuneIn.getStringExtra("song_details").contains("Neon Harbour"));
		assertEquals("1", tuneIn.getData().getQueryParameter("machinecontrolmask"));
	}
}
