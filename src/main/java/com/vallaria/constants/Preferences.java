/*
 * Holds a preference key whose stored name, last_checkin_venue, differs from the constant's name.
 */
package com.vallaria.constants;

public class Preferences {

	public static final String LAST_VISITED_VENUE = "last_checkin_venue";

}
