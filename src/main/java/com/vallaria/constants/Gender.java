/*
 * Integer gender codes: NEVERYOUMIND 0, FEMALE 1, MALE 2.
 */
package com.vallaria.constants;

public interface Gender {

	public static final int NEVERYOUMIND = 0;
	public static final int FEMALE = 1;
	public static final int MALE = 2;
	
}
