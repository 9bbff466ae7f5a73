/*
 * Shows two ViewPager pages, artists first and songs second, with the adapter building each page's
 * fragment and title from its position. Only the page in view is resumed. The pages can read the
 * venue through getVenueId, which takes the venue query parameter of the intent's data URI.
 */
package com.vallaria.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallaria.R;
import com.vallaria.activity.fragment.ArtistSearch;
import com.vallaria.activity.fragment.SongSearch;

/**
 * Searches the music of the venue in the intent's data URI: artists on the first page, songs on
 * the second.
 */
public class Search extends VallaRiaFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		ViewPager pager = findViewById(R.id.search_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets a one-based number: position 0 gives ArtistSearch.newInstance(1),
				// and position 1 gives SongSearch.newInstance(2).
				return position == 0 ? ArtistSearch.newInstance(position + 1) : SongSearch.newInstance(position + 1);
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.search_page_artists : R.string.search_page_songs);
			}
		});
	}

	public String getVenueId() {
		return getIntent().getData().getQueryParameter("venue");
	}
}
