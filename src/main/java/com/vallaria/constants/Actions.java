/*
 * Intent action strings naming the login and sign-up actions.
 */
package com.vallaria.constants;

public interface Actions {
	
	public static final String LOGIN = "com.vallaria.action.LOGIN";
	public static final String SIGNUP = "com.vallaria.action.SIGNUP";

}
