/*
 * Holds the JSON field names as string constants that other code can use instead of literals. As
 * interface fields they are implicitly public static final, so the modifiers written out add
 * nothing, and a class that implements the interface may use the names unqualified.
 */
package com.vallaria.constants;

/**
 * Key names are compared exactly and case-sensitively. Changing a value changes which key is read
 * or written, not just a label.
 */
public interface JsonKeys {

	/**
	 * Singular and plural forms are separate keys, e.g. "Action" and "Actions".
	 */
	public static final String V_ACTIONS           = "Actions";
	public static final String V_ACTION            = "Action";
	public static final String V_ARTISTS           = "Artists";
	public static final String V_ARTIST            = "Artist";
	/**
	 * The value keeps the short form BgCol, as FgCol does below.
	 */
	public static final String V_BGCOL             = "BgCol";
	public static final String V_CHECKEDIN         = "CheckedIn";
	public static final String V_CUSTOM            = "Custom";
	public static final String V_DATA              = "Data";
	public static final String V_DESCRIPTION       = "Description";
	/**
	 * The value is ElapsedTime, in the same casing as the other keys.
	 */
	public static final String V_ELAPSEDTIME       = "ElapsedTime";
	public static final String V_FGCOL             = "FgCol";
	public static final String V_GENDERID          = "GenderId";
	public static final String V_HASH              = "Hash";
	/**
	 * A bare Id, separate from ItemId, ItemTypeId and SongId below.
	 */
	public static final String V_ID                = "Id";
	public static final String V_IMAGE             = "Image";
	public static final String V_INFO              = "Info";
	public static final String V_ITEMID            = "ItemId";
	public static final String V_ITEMS             = "Items";
	public static final String V_ITEMTYPEID        = "ItemTypeId";
	/**
	 * Spelled LastCheckin with a lower-case i, unlike CheckedIn above; the two cannot be swapped.
	 */
	public static final String V_LASTCHECKIN       = "LastCheckin";
	/**
	 * The value is the short "Lat", not the constant's full name.
	 */
	public static final String V_LATITUDE          = "Lat";
	/**
	 * LikedByYou, LikeInfo and Likes are three separate keys.
	 */
	public static final String V_LIKEDBYYOU        = "LikedByYou";
	public static final String V_LIKEINFO          = "LikeInfo";
	public static final String V_LIKES             = "Likes";
	public static final String V_LIVE              = "Live";
	/**
	 * The value is the short "Lng".
	 */
	public static final String V_LONGITUDE         = "Lng";
	public static final String V_MACHINECONTROL    = "MachineControl";
	public static final String V_MAX               = "Max";
	public static final String V_MIN               = "Min";
	/**
	 * The value is "Message", not "Msg".
	 */
	public static final String V_MSG               = "Message";
	public static final String V_NAME              = "Name";
	public static final String V_NUMSONGS          = "NumSongs";
	public static final String V_PLACE             = "Place";
	public static final String V_PLACES            = "Places";
	public static final String V_PROPERTIES        = "Properties";
	public static final String V_RESOLUTIONS       = "Resolutions";
	public static final String V_SECTIONS          = "Sections";
	public static final String V_SIZE              = "Size";
	/**
	 * The same name that TuneInDetails looks up with findValue as a literal.
	 */
	public static final String V_SONGID            = "SongId";
	public static final String V_SUCCESS           = "Success";
	public static final String V_TEMPLATES         = "Templates";
	/**
	 * The same name TuneInDetails reads with path and splits into artist, title and rating lines.
	 */
	public static final String V_TEXT              = "Text";
	public static final String V_TITLE             = "Title";
	/**
	 * Capitalized Token; the query parameter that ParamInserter adds is a separate lower-case
	 * token.
	 */
	public static final String V_TOKEN             = "Token";
	public static final String V_URI               = "Uri";
	public static final String V_URL               = "Url";
	public static final String V_USER              = "User";
	public static final String V_VALUE             = "Value";
	public static final String V_VENUE             = "Venue";
	public static final String V_VENUEADDRESS      = "VenueAddress";
	/**
	 * VenueName is a JSON key, separate from the lower-case venuename query parameter that
	 * TuneInDetails reads from its data URI.
	 */
	public static final String V_VENUENAME         = "VenueName";
	/**
	 * Likewise separate from the venuepromotionurl query parameter.
	 */
	public static final String V_VENUEPROMOTIONURL = "VenuePromotionUrl";
	/**
	 * Listed out of alphabetical order; its position has no effect.
	 */
	public static final String V_GRANULARITY       = "Granularity";
}
