package com.vallaria.activity.fragment;

/**
 * WIP: signatures only; the music work fills it in.
 */
public class TuneInDetails extends VallaRiaFragment {

	public String getTitle() { return null; }

	public String getArtist() { return null; }

	public String getVenueId() { return null; }

	public String getVenueName() { return null; }

	public String getVenuePromotionUrl() { return null; }

	public void stopAndReset() { }
}
