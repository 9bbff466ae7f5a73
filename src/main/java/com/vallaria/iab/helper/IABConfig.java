/*
 * Holds one compile-time flag, DEBUG, which is fixed to false here.
 */
package com.vallaria.iab.helper;

public class IABConfig {
    public static final boolean DEBUG = false;

}
