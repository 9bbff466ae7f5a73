/*
 * Item kinds as flags, each value a single distinct bit, so kinds can be OR-ed into one long mask
 * and tested with AND: ALBUM_ITEM | SONG_ITEM is 0x3, and 0x3 & SONG_ITEM is non-zero.
 */
package com.vallaria.constants;

public interface ItemTypes {

	public static final long ALBUM_ITEM           = 0x00000000000000001L;
	public static final long SONG_ITEM            = 0x00000000000000002L;
	public static final long ARTIST_ITEM          = 0x00000000000000008L;
	public static final long PROMOTION_ITEM       = 0x00000000000100000L;
	public static final long RESOURCE_ITEM        = 0x00000000000200000L;
	public static final long STYLE_ITEM           = 0x00000000000040000L;
	public static final long PRODUCT_ITEM         = 0x00000000002000000L;
	public static final long ACTION_ITEM          = 0x00000000001000000L;
	/**
	 * Declaration order does not follow bit order; GENRE_ITEM, 0x10000, lies below STYLE_ITEM and
	 * PROMOTION_ITEM.
	 */
	public static final long GENRE_ITEM           = 0x00000000000010000L;	
	public static final long MUSICSELECTION_ITEM  = 0x00000000004000000L;
	public static final long JUKEBOX_ITEM         = 0x00000000008000000L;
	public static final long NEWS_ITEM            = 0x00000000010000000L;
	public static final long PERSON_ITEM          = 0x00000000040000000L;
	/**
	 * Bit 31 is past the positive int range, so this flag needs the long type; as an int it would
	 * be negative.
	 */
	public static final long EVENT_ITEM           = 0x00000000080000000L;
	public static final long VENUE_ITEM           = 0x00000000020000000L;
}
