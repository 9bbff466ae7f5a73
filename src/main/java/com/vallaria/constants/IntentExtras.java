/*
 * Intent extra key named "JSON", shared by the code that puts and reads it.
 */
package com.vallaria.constants;

public interface IntentExtras {

	public static final String JSON = "JSON";
}
