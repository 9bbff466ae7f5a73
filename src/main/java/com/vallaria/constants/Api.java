/*
 * API constants: the user-creation path and three gender strings defined alongside it.
 */
package com.vallaria.constants;

public interface Api {

	public interface CreateUser {
		
		public static final String PATH = "/createuser";
		public static final String UNDECIDED_GENDER = "unspecified";
		public static final String MALE_GENDER = "male";
		public static final String FEMALE_GENDER = "female";
		
	}
}
