/*
 * Parameter name strings. SignUpDetailsReader uses seven of them as Bundle keys for the sign-up
 * values: firstname, lastname, email, screenname, password, confirmationpassword and gender.
 */
package com.vallaria.constants;

public interface Params {

	public static final String FIRSTNAME_PARAM            = "firstname";
	public static final String LASTNAME_PARAM             = "lastname";
	public static final String EMAIL_PARAM                = "email";
	/**
	 * Filled from the signup_username field, so the form's user name is stored under the key
	 * "screenname".
	 */
	public static final String SCREENNAME_PARAM           = "screenname";
	public static final String APPMASK_PARAM              = "appmask";
	public static final String PASSWORD_PARAM             = "password";
	public static final String OLDPASSWORD_PARAM          = "oldpassword";
	/**
	 * SignUpDetailsReader stores this next to PASSWORD_PARAM but compares neither.
	 */
	public static final String CONFIRMATIONPASSWORD_PARAM = "confirmationpassword";
	public static final String CODE_PARAM                 = "code";
	/**
	 * Set through SignUpDetailsReader.addGender rather than read from a text field.
	 */
	public static final String GENDER_PARAM               = "gender";
	public static final String SIG_PARAM                  = "sig";
	public static final String AVATARFILE_PARAM           = "avatarfile";
	public static final String VENDOR_PARAM               = "vendor";
	/**
	 * The value is the short "q", the same string as QueryParam.query, so either constant gives
	 * the same key.
	 */
	public static final String QUERY_PARAM                = "q";
	public static final String USER_PARAM                 = "user";
	public static final String COORDS_PARAM               = "coords";
	public static final String TYPE_PARAM                 = "type";
	public static final String ACTION_PARAM               = "action";
	public static final String INFO_PARAM                 = "info";
	public static final String ITEM_PARAM                 = "item";
	public static final String VALUE_PARAM                = "value";
	public static final String PERSON_PARAM               = "person";
	public static final String NUMENTRIES_PARAM           = "numentries";
	public static final String CONTEXT_PARAM              = "context";
	public static final String VENUE_PARAM                = "venue";
	public static final String TESTUSER_PARAM             = "testuser";
	public static final String SCOPE_PARAM                = "scope";
	public static final String SEARCHMASK_PARAM           = "searchmask";
	public static final String SONGID_PARAM               = "songid";
}
